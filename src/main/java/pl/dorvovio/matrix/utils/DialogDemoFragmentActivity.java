/*
 * FragmentActivity base that shows the demo notice when resumed from outside the app, with no lock
 * screens. Navigation methods set DataContext.isInApp so that the next onResume skips the notice
 * and resets the flag. onCreate loads contact-sync settings while syncCategoryId is 0 and locks
 * orientation: landscape on tablets, portrait elsewhere.
 */
package pl.dorvovio.matrix.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.utils.obscuredSharedPreferences.ObscuredSharedPreferences;

public class DialogDemoFragmentActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        if(!DataContext.isInApp){
            DemoDialogCreatorHelper.createDialog(this);
        }
        // Cleared before super.onResume on every resume, so each in-app navigation suppresses the
        // notice only once.
        DataContext.isInApp=false;
        super.onResume();

    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        if(DataContext.syncCategoryId == 0){
            SharedPreferences sharedPref = new ObscuredSharedPreferences(this, this.getSharedPreferences("Contacts Sync", Context.MODE_PRIVATE));
            DataContext.syncCategoryId = sharedPref.getInt("CetegoryId", 0);
            DataContext.syncMerge = sharedPref.getBoolean("ContactMerge", false);
        }
        setOrientation();
    }

    @Override
    public void startActivity(Intent intent) {
        DataContext.isInApp=true;
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        DataContext.isInApp=true;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        // Back navigation also counts as in-app.
        DataContext.isInApp=true;
        super.onBackPressed();
    }

    void setOrientation()
    {
        boolean is_tablet = getResources().getBoolean(R.bool.is_tablet);
        if(is_tablet)	setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
