/*
 * Returns a batch of incidents with one shared comment, making one ServiceDeskService request per
 * id taken from the String[] passed to execute. Each success stores the id and calls
 * publishProgress, which broadcasts a refresh for it on the UI thread. The first caught exception
 * is stored, and cancel(true) is called, which ends the loop and sends AsyncTask to onCancelled.
 * There, an error is shown by type and the parent's dialog is dismissed. Otherwise onPostExecute
 * shows the returned Snackbar and dismisses the dialog.
 */
package pl.dorvovio.matrix.services.service_desk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.cyravia.m42mobile.R;

import java.io.IOException;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;

public class IncidentReturn extends AsyncTask<String[], Void, Void> {

    /**
     * Last id returned; set right before publishProgress and read by onProgressUpdate.
     */
    private String                  incidentId          = null;
    String                          comment             = null;

    private Activity                activity            = null;
    private Fragment                parent              = null;
    private Exception               exception;


    /**
     * Ids are not taken here but passed to execute as a String[]; the activity is null if the
     * fragment is not attached yet.
     */
    public IncidentReturn(Fragment parent, String comment) {
        super();
        this.comment = comment;
        this.parent = parent;
        this.activity = parent.getActivity();
    }

    @Override
    protected void onPreExecute() {
        DataContext.support.setLoadingOnProgress(true);
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(String[]... params) {

        ServiceDeskService client = new ServiceDeskService(activity);
        String response = "";

        // With no execute arguments nothing is sent and the task still completes normally, showing
        // the returned Snackbar.
        if (params.length > 0) {
            try {
                // Ids are returned in array order; for {a, b, c} with b failing, a has been
                // returned and published, while b and c get no progress update.
                for(String id : params[0]) {
                    WebConnectionException.isWebConnection();
                    response = client.incidentReturn(id, comment);
                    MaintenanceException.isMaintenanceMode(response);
                    incidentId = id;
                    publishProgress();
                }
            } catch (MaintenanceException e) {
                cancel(true);
                exception = e;
            } catch (WebConnectionException e) {
                cancel(true);
                exception = e;
            } catch (IOException e) {
                // An IOException stops the loop and cancels, so the "returned" Snackbar
                // is not shown.
                e.printStackTrace();
                cancel(true);
                exception = e;
            } catch (ServerErrorException e) {
                cancel(true);
                exception = e;
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        // One refresh broadcast per successful id, sent as progress rather than at the end.
        Intent intent = new Intent("REFRESH_ONCE_INCIDENT");
        intent.putExtra("incidentId", incidentId);
        activity.sendBroadcast(intent);
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Only one branch can match the single stored exception; an IOException shows nothing
        // here.
        if (exception instanceof MaintenanceException) {
            AlertDialogHelper.showDialog(activity);
        }
        if (exception instanceof WebConnectionException) {
            Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
        }
        if (exception instanceof ServerErrorException) {
            AlertDialogHelper.showServerErrorDialog(activity);
        }

        // Unlike the sibling tasks, this one also closes the dialog on failure. The loading
        // indicator is cleared as well.
        DataContext.support.setLoadingOnProgress(false);
        if (activity != null) {
            // parent must be a DialogFragment, or the cast throws ClassCastException; the dialog
            // may already be gone, hence the null check.
            Dialog d = ((DialogFragment) parent).getDialog();
            if (d != null) {
                d.dismiss();
            }
        }

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        DataContext.isInApp = true;
        DataContext.support.setLoadingOnProgress(false);

        if (activity != null) {
            // Reached only when no exception was caught, since each failure cancels the task.
            Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), activity.getResources().getString(R.string.incident_was_returned), Snackbar.LENGTH_SHORT).show();

            Dialog d = ((DialogFragment) parent).getDialog();
            if (d != null) {
                d.dismiss();
            }
        }
        super.onPostExecute(aVoid);
    }
}
