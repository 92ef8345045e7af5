/*
 * Fetches the user's information from the server on a background thread and turns any failure into
 * feedback for the user. doInBackground asks LoginClient for the data and, on any error, cancels
 * itself, so the framework passes the returned string to onCancelled instead of the normal
 * completion path. The caught exception is kept in a field for that same step. onCancelled reads
 * both the string (looking for "Check" and "Auth") and the stored exception to choose which
 * dialogs to show. The activity is captured once at construction and used for every dialog,
 * preference write and broadcast.
 */
package pl.dorvovio.matrix.services.logon;

import android.accounts.AuthenticatorException;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Base64;

import com.cyravia.m42mobile.R;
import com.cyravia.mcm.controls.matierialdialogs.MaterialDialogCompat;
import com.brivivel.android.lib.common.utils.Log_OC;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.accountManagement.ExternalSettingsManager;
import pl.dorvovio.matrix.dataManagement.databaseManagement.UserData;
import pl.dorvovio.matrix.io.net.CallbackAsyncTask;
import pl.dorvovio.matrix.model.externalSettings.ExternalSettingsKeys;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.UserInfoException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.utils.obscuredSharedPreferences.ObscuredSharedPreferences;
import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.activities.RemoteConfiguration;
import pl.dorvovio.matrix.view.activities.StartActivity;
import pl.dorvovio.matrix.view.fragments.logon.LogonFragmentForActivity;

public class GetUserInfoTask extends CallbackAsyncTask<Void, Void, String> {
    private static final String USER_ID = "UserFragmentId";
    /**
     * Set only for maintenance, connection and server errors; onCancelled uses its type to pick
     * the maintenance or connection dialog.
     */
    private Exception exception;
    /**
     * Taken from the mediator when the task is built, not from the fragment, so it is whichever
     * activity was current at that moment.
     */
    private Activity activity;
    /**
     * May be null; onCancelled re-enables its window only when one is present, and setFragment
     * lets it be swapped while the task runs.
     */
    private LogonFragmentForActivity fragment;

    public GetUserInfoTask(CallbackAsyncTask.Callback<String> callback,
                        CallbackAsyncTask.ErrorListener errorListener,
                        LogonFragmentForActivity logFragment)
    {
        super(callback, errorListener);
        this.fragment = logFragment;
        this.activity = ActivityMediator.getInstance().getActivity();
    }

    @Override
    protected String doInBackground(Void... params) {
        LoginClient client = new LoginClient(activity);
        String logonData = null;
        try{

            logonData = client.getUserInformation();
            // Runs after the download, so when the MaintenanceException is caught, logonData
            // already holds the raw response.
            MaintenanceException.isMaintenanceMode(logonData);

        }catch (MaintenanceException e){
            cancel(true);
            exception = e;
        }catch (WebConnectionException e) {
            exception = e;
            cancel(true);
            logonData = e.getMessage();
        }catch (ServerErrorException e) {
            exception = e;
            cancel(true);
        }catch (AuthenticatorException e) {
            cancel(true);
            logonData = "Auth";

        }catch (UserInfoException e) {
            cancel(true);
            logonData = e.getMessage();
        }
        catch (Exception e) {
            cancel(true);
        }
        // On success the raw response is returned and the task is not cancelled.
        return logonData;
    }

    @Override
    protected void onCancelled(String result) {
        // Runs before any dialog, whenever the account list is null or empty.
        if(AccountsService.getAccount() == null || AccountsService.getAccount().size() == 0){
            UserData.deactivateUsers(activity);
        }
        // A RuntimeException from the fragment is swallowed so the dialogs below still run.
        try{
            if(fragment != null)fragment.disableWindow(false);
        }catch(RuntimeException e){

        }
        // Uses contains, not equals. Example: an unresolved host yields "Check internet connection
        // or server name", which lands here.
        if(result != null && result.contains("Check")){ //if error with wrong server name
            MaterialDialogCompat.Builder alertDialog = new  MaterialDialogCompat.Builder(activity);
            alertDialog.setTitle(activity.getResources().getText(R.string.logon_error));
            alertDialog.setIcon(R.drawable.ic_warning_amber_24dp);
            alertDialog.setMessage(activity.getResources().getString(R.string.check_internet_or_server_name));
            alertDialog.setPositiveButton(activity.getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        }else if(result != null && result.contains("Auth")){ //if error with bad credentials
            // Without a configured service store name only the plain wrong-credentials dialog is
            // shown; otherwise the configured account data is recorded as failed first.
            if(ExternalSettingsManager.getStringValue(ExternalSettingsKeys.serviceStoreName) == null){
                MaterialDialogCompat.Builder alertDialog = new  MaterialDialogCompat.Builder(activity);
                alertDialog.setTitle(activity.getResources().getText(R.string.logon_error));
                alertDialog.setIcon(R.drawable.ic_warning_amber_24dp);
                alertDialog.setMessage(activity.getResources().getString(R.string.wrong_credentials));
                alertDialog.setPositiveButton(activity.getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialog.show();
            }else{
                // Joins name, password, server, domain and port with colons; a missing setting
                // appears as the text "null" through string concatenation.
                String inputString = ExternalSettingsManager.getStringValue(ExternalSettingsKeys.serviceStoreName) + ":" +
                                     ExternalSettingsManager.getStringValue(ExternalSettingsKeys.serviceStorePassword) + ":" +
                                     ExternalSettingsManager.getStringValue(ExternalSettingsKeys.serviceStoreServer) + ":" +
                                     ExternalSettingsManager.getStringValue(ExternalSettingsKeys.serviceStoreDomain) + ":" +
                                     ExternalSettingsManager.getStringValue(ExternalSettingsKeys.serviceStorePort);


                // Encoded on one line with URL-safe characters, so the whole value is stored as a
                // single preference string.
                String encodedTest = Base64.encodeToString(inputString.getBytes(), Base64.NO_WRAP | Base64.DEFAULT | Base64.URL_SAFE);

                // Written through the ObscuredSharedPreferences wrapper into the configuration
                // preferences, together with a flag marking the last login as failed; apply()
                // commits asynchronously.
                SharedPreferences sharedPrefferencesNew = new ObscuredSharedPreferences(activity, activity.getSharedPreferences(RemoteConfiguration.MDM_CONFIGURATION,  Context.MODE_PRIVATE));
                SharedPreferences.Editor ppEditor = sharedPrefferencesNew.edit();
                ppEditor.putString("failed_login_credentials", encodedTest);
                ppEditor.putBoolean("failed_last_login", true);
                ppEditor.apply();

                try{
                    MaterialDialogCompat.Builder alertDialog = new  MaterialDialogCompat.Builder(activity);
                    alertDialog.setTitle(activity.getResources().getText(R.string.logon_error));
                    alertDialog.setIcon(R.drawable.ic_warning_amber_24dp);
                    alertDialog.setMessage(activity.getResources().getString(R.string.incorrect_predeifned_account_data));
                    alertDialog.setPositiveButton(activity.getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // On OK, the predefined account is marked unverified and the global
                            // settings are refreshed before the next screen is chosen.
                            ExternalSettingsManager.setServiceStoreAccountConnectionVerification(false);

                            AccountsService.updateGlobalSettings();

                            // If accounts remain, then after one second the start screen is
                            // launched when it is not running; otherwise the navigation is told to
                            // redraw. If none remain, the login form is opened without the
                            // predefined account.
                            if(AccountsService.getAccount().size() > 0){
                                Handler mHandler = new Handler();
                                mHandler.postDelayed(new Runnable() {
                                    public void run() {

                                        Log_OC.i("actovotyLife","isActivityStarted " + StartActivity.isActivityStarted());
                                        if(activity != null && !StartActivity.isActivityStarted()){
                                            Intent i = new Intent(activity, StartActivity.class);
                                            // NEW_TASK with CLEAR_TOP, a zero transition and
                                            // finish() replace the current screen with the start
                                            // screen without animation.
                                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            activity.startActivity(i);
                                            activity.overridePendingTransition(0, 0);
                                            activity.finish();
                                        }else if(activity != null){
                                            Intent i = new Intent("REDRAWNAVIGATION");
                                            activity.sendBroadcast(i);

                                        }

                                    }
                                }, 1000);
                            }else{
                                Intent customizationIntent = new Intent("OPEN_LOGIN_FORM");
                                customizationIntent.putExtra("PREDEFINED_ACCOUNT", false);
                                activity.sendBroadcast(customizationIntent);
                            }


                        }
                    });
                    alertDialog.show();
                }catch(Exception e){
                    Log_OC.e("GetUserInfoTask", e.getMessage());
                }
            }
        }

        // These checks are independent of the string checks above, so both kinds of dialog can
        // appear for one failure.
        if(exception instanceof MaintenanceException){
            AlertDialogHelper.showDialog(activity);
        }
        if(exception instanceof WebConnectionException){
            showErrorDialog();
        }
        if(exception instanceof ServerErrorException){
            showErrorDialog();
        }
        // Calls the base class's no-argument cancel hook after all dialogs are queued.
        super.onCancelled();

    }


    /**
     * Shows the same connection message as the "Check" branch; nothing is shown when no activity
     * was captured.
     */
    private void showErrorDialog(){
        if(activity != null) {
            MaterialDialogCompat.Builder alertDialog = new  MaterialDialogCompat.Builder(activity);
            alertDialog.setTitle(activity.getResources().getText(R.string.logon_error));
            alertDialog.setIcon(R.drawable.ic_warning_amber_24dp);
            alertDialog.setMessage(activity.getResources().getString(R.string.check_internet_or_server_name));
            alertDialog.setPositiveButton(activity.getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                }
            });
            alertDialog.show();


        }
    }

    public LogonFragmentForActivity getFragment(){
        return this.fragment;
    }

    public void setFragment(LogonFragmentForActivity fragment){
        this.fragment = fragment;
    }

}
