/*
 * Sends one withdraw request for an incident, using the JSON object passed to execute, and then
 * closes the withdraw flow. On success it marks the support data as changed and broadcasts an
 * incident refresh, a download request for the given incident id and a tab change. It then hides
 * and dismisses the dialog and finishes the activity. A connection failure or server error cancels
 * the task instead, showing the offline snackbar or the server error dialog, and the activity
 * stays open.
 */
package pl.dorvovio.matrix.services.support;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

import com.cyravia.m42mobile.R;

import org.json.JSONObject;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.dataManagement.sectionManagement.SupportSection;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.fragments.support.SupportWithdrawDialog;

public class WithdrawTaskAsynchTask extends AsyncTask<JSONObject, Void, Void> {
    private Activity activity;
    /**
     * Incident id sent as downloadElementId after a successful withdrawal.
     */
    private final String incident;
    private SupportWithdrawDialog dialog;
    private Exception exception;

    public WithdrawTaskAsynchTask(Activity activity, SupportWithdrawDialog supportWithdrawDialog, String incident) {
        this.activity = activity;
        this.dialog = supportWithdrawDialog;
        this.incident = incident;
    }

    @Override
    protected Void doInBackground(JSONObject... params) {
        SupportService client = new SupportService(activity);
        // Without a parameter nothing is sent, yet the task still completes and runs the success
        // path.
        if (params.length > 0)
            try {
                client.withdraw(params[0]);
            } catch (WebConnectionException e) {
                cancel(true);
                exception = e;
            } catch (ServerErrorException e) {
                // A refused withdrawal or a failed connection cancels the task the same way; the
                // server error dialog is shown.
                cancel(true);
                exception = e;
            }

        return null;
    }

    @Override
    protected void onCancelled() {
        // Runs instead of onPostExecute, so after a failure the dialog and activity are left as
        // they are.
        if (exception instanceof WebConnectionException) {
            Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
        }
        if (exception instanceof ServerErrorException) {
            AlertDialogHelper.showServerErrorDialog(activity);
        }
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Void result) {
        // The static flags in DataContext and SupportSection are set before the broadcasts go out.
        DataContext.isInApp = true;
        SupportSection.isChanged = true;

        final Intent intent = new Intent("REFRESH_ONCE_INCIDENT");
        activity.sendBroadcast(intent);
        final Intent intent1 = new Intent("downloadElement");
        intent1.putExtra("downloadElementId",incident);
        activity.sendBroadcast(intent1);
        final Intent changeTabAndRefreshList = new Intent("CHANGE_TAB");
        activity.sendBroadcast(changeTabAndRefreshList);
        // The progress is hidden and the dialog dismissed before the activity is finished.
        dialog.hideProgress();
        dialog.dismiss();
        activity.finish();
        super.onPostExecute(result);
    }
}
