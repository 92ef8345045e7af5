package pl.dorvovio.matrix.view.activities;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;

public class DirectLinkActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        checkDirectLink();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkDirectLink();
    }

    /**
     * Check if redirection via link is set.
     * If user is logged and a link is set, user will be redirected to the start activity with that link.
     * Otherwise, if user is not logged, the logon activity is shown.
     *
     * Function stores the link in the directLink variable.
     * When it is not null, after user logs in successfully,
     * user will be redirected to the set section.
     */
    private void checkDirectLink () {
        //region if Directlink Intent exists then send user to the selected layout
        {
            // Runs on both onStart and onResume, so the same intent is handled twice unless
            // finish() ends the activity first.
            Intent intent = getIntent();

            //region Clear notification
            {
                // Set notification id number from intent
                int noty_id = intent.getIntExtra("notification_id", -1);
                // if notification id is set
                if(noty_id != -1) {
                    // Get notification manager instance
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // Cancel notification
                    notificationManager.cancel(noty_id);
                }
            }
            //endregion
            //region Destroy FragmentExchanger
            {
                // Close active main fragment
                if(FragmentExchanger.getInstance() != null) {
                    // Destroy fragment
                    FragmentExchanger.getInstance().destroyFragmentExchanger();
                }
            }
            //endregion
            Uri remoteData;
            //region Set target section
            {
                //Get data uri from intent
                remoteData = intent.getData();
                //Set Uri object
                if(remoteData != null)
                    DataContext.directLink = remoteData;
                //Otherwise get it from intent extra
                else
                {
                    //Set URL intent extra uri
                    remoteData = (Uri) intent.getParcelableExtra("URL");
                }
            }
            //endregion
            //region Send user to section
            {
                // If user is logged
                if(AccountsService.setCurrentUser().isActive()) {
                    //Set detected data from setted section
                    if (remoteData != null) {
                        // Direct user to the selected layout
                        Intent myIntent = new Intent(this, StartActivity.class);
                        // Clear all instances of possible component
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Set setted section
                        myIntent.putExtra("URL", remoteData);
                        // Start intent
                        this.startActivity(myIntent);
                        // Finish activity
                        finish();
                    }
                }
                // If user is not logged
                else {
                    // Set section via DataContext object
                    DataContext.directLink = remoteData;
                    // Show logon activity
                    Intent intentStartActivity = new Intent(this, LogonActivity.class);
                    // After logon, DataContext.directLink leads the user to the linked section.
                    this.startActivity(intentStartActivity);
                    finish();
                }
            }
            //endregion
        }
    }
}
