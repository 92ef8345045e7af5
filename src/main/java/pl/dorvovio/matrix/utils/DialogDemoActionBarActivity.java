/*
 * Base AppCompat activity that shows a PIN or pattern screen when the app is returned to from
 * outside, and then shows the demo notice. The shared flag DataContext.isInApp carries the state.
 * startActivity, startActivityForResult and onBackPressed set it before navigating. onResume reads
 * it to tell an in-app return from an outside one, then resets it. onCreate loads contact-sync
 * settings, registers the first activity with ActivityMediator and fixes orientation by device
 * type.
 */
package pl.dorvovio.matrix.utils;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.accountManagement.ExternalSettingsManager;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.externalSettings.ExternalSettingsKeys;
import pl.dorvovio.matrix.model.user.realmModel.AppUser;
import pl.dorvovio.matrix.utils.obscuredSharedPreferences.ObscuredSharedPreferences;
import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.activities.security.ConfirmPinActivity;
import pl.dorvovio.matrix.view.activities.security.pattern.sample.SampleConfirmPatternActivity;

public class DialogDemoActionBarActivity extends AppCompatActivity{

    @Override
    protected void onResume() {
        String pin = ExternalSettingsManager.getStringValue(ExternalSettingsKeys.pin);
        String pattern = ExternalSettingsManager.getStringValue(ExternalSettingsKeys.pattern);

        AppUser currentUser = AccountsService.getCurrentUser();
        // With no current user, onResume only calls super. Otherwise, any PIN or pattern, whether
        // on the user or in external settings, sets FLAG_SECURE, and this class never clears that
        // flag.
        if (null != currentUser) {
            // hide screen contents when any pin or pattern protection is set
            if ((currentUser.getPatternSha1() != null && !currentUser.getPatternSha1().isEmpty()) || (currentUser.getPin() != null && !currentUser.getPin().isEmpty()) || (pin != null && !pin.isEmpty()) || (pattern != null && !pattern.isEmpty()))
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

            super.onResume();
            // The user's own PIN takes precedence over their pattern. Failing both, external
            // settings decide, where only a null pin or "0" means no PIN. A PIN with a pattern, or
            // a PIN alone, opens ConfirmPinActivity. A pattern alone opens
            // SampleConfirmPatternActivity.
            if (!DataContext.isInApp) {
                AppUser user = AccountsService.setCurrentUser();
                if (user != null && user.getPin() != null && !user.getPin().isEmpty()){
                    Intent i = new Intent(DialogDemoActionBarActivity.this, ConfirmPinActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i);
                } else if (user != null && user.getPatternSha1() != null && !user.getPatternSha1().isEmpty()) {
                    Intent intent = new Intent(DialogDemoActionBarActivity.this, SampleConfirmPatternActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                } else  if(pattern!=null && pin!=null && !pattern.isEmpty() && pin.compareTo("0")!=0){
                    if(pin.compareTo("0")!=0){
                        Intent i = new Intent(DialogDemoActionBarActivity.this, ConfirmPinActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(i);
                    }
                }else if(pin!=null && pin.compareTo("0")!=0 &&  (pattern==null || pattern.isEmpty())){
                    if(pin.compareTo("0")!=0){
                        Intent i = new Intent(DialogDemoActionBarActivity.this, ConfirmPinActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        DataContext.isInApp=true;
                        startActivity(i);
                        overridePendingTransition(0, 0);
                    }

                }else if(pattern!=null && (!pattern.isEmpty()) && (pin==null || pin.compareTo("0")==0)){
                    Intent i = new Intent(DialogDemoActionBarActivity.this, SampleConfirmPatternActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i);
                }
                DemoDialogCreatorHelper.createDialog(this);
            }
            // Cleared on every resume with a user, even after a lock screen was started above,
            // whose startActivity set it. The next resume therefore checks again unless in-app
            // navigation sets the flag first.
            DataContext.isInApp = false;
        } else {
            super.onResume();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the flag set by the launching activity's startActivity, so a newly created
        // instance runs the lock checks in its first onResume.
        DataContext.isInApp = false;
        // Sync settings are read from the obscured "Contacts Sync" preferences only while
        // syncCategoryId is 0, so a stored id of 0 causes a reread on each creation.
        if(DataContext.syncCategoryId == 0){
            SharedPreferences sharedPref = new ObscuredSharedPreferences(this, this.getSharedPreferences("Contacts Sync", Context.MODE_PRIVATE));
            DataContext.syncCategoryId = sharedPref.getInt("CetegoryId", 0);
            DataContext.syncMerge = sharedPref.getBoolean("ContactMerge", false);
        }
        // Only an activity created while the mediator holds no activity is registered; later ones
        // leave it unchanged.
        if (ActivityMediator.getInstance().getActivity() == null) {
            ActivityMediator.getInstance().setActivity(this);
        }
        setOrientation();
    }

    @Override
    public void startActivity(Intent intent) {
        // Marks the navigation as in-app; whichever onResume runs next consumes the flag.
        DataContext.isInApp = true;
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        DataContext.isInApp = true;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        // Back navigation counts as in-app, so the activity resumed next skips the lock checks.
        DataContext.isInApp = true;
        super.onBackPressed();
        DataContext.isInApp = true;
    }

    void setOrientation()
    {
        boolean is_tablet = getResources().getBoolean(R.bool.is_tablet);
        if(is_tablet)	setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    @Override
    protected void onDestroy() {
        // The LogonFragment is removed with commitAllowingStateLoss because state may already be
        // saved at destruction. executePendingTransactions runs the removal before
        // super.onDestroy.
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("LogonFragment");
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        super.onDestroy();
    }

    public void checkSecurityActivity(){
    }
}
