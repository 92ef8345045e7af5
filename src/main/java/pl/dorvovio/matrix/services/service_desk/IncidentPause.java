/*
 * Pauses a batch of incidents, one request per id, with the same reason, comment, escalation flag
 * and reminder time for each. The ids arrive as the first String[] passed to execute. After each
 * successful request the id is stored and publishProgress triggers a refresh broadcast for it on
 * the UI thread. The first caught exception stores itself, cancels the task and ends the loop, so
 * onCancelled shows an error. When no exception is caught, onPostExecute shows the paused Snackbar
 * and dismisses the parent's dialog.
 */
package pl.dorvovio.matrix.services.service_desk;

import android.app.Activity;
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

public class IncidentPause extends AsyncTask<String[], Void, Void> {

    /**
     * Last id paused; written in the loop just before publishProgress and read by onProgressUpdate
     * for the broadcast.
     */
    private String                  incidentId                  = null;
    private int                     reason                      = -1;
    private String                  comment                     = null;
    private boolean                 escalateWhilePaused         = false;
    private long                    reminderDate                = 0;

    private Activity                activity                    = null;
    private Fragment                parent                      = null;
    private Exception               exception;

    /**
     * No ids are taken here; they are passed to execute as a String[].
     */
    public IncidentPause(Fragment parent, int reason, String comment, boolean escalateWhilePaused, long reminderDate) {
        super();
        this.parent = parent;
        this.reason = reason;
        this.comment = comment;
        this.escalateWhilePaused = escalateWhilePaused;
        this.reminderDate = reminderDate;
        this.activity = parent.getActivity();
    }

    @Override
    protected void onPreExecute() {
        // Both the completed and the cancelled path turn the loader off again.
        DataContext.support.setLoadingOnProgress(true);
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(String[]... params) {

        ServiceDeskService client = new ServiceDeskService(activity);
        String response = "";
        // With no execute arguments the loop is skipped and the task completes normally, so
        // onPostExecute shows the paused Snackbar without any request having been sent.
        if (params.length > 0) {
            try {
                // Ids are sent one at a time in array order, and the first exception leaves the
                // loop. Example: for {a, b, c}, if b fails then a was paused and published, while
                // b and c get no progress update.
                for (String s : params[0]) {
                    // The connectivity check runs again before each id, not once for the batch.
                    WebConnectionException.isWebConnection();
                    response = client.incidentPause(s, reason, comment, escalateWhilePaused, reminderDate);
                    MaintenanceException.isMaintenanceMode(response);
                    incidentId = s;
                    // Posts onProgressUpdate to the UI thread once for each id that got through
                    // the maintenance check.
                    publishProgress();
                }

            } catch (MaintenanceException e) {
                cancel(true);
                exception = e;
            } catch (WebConnectionException e) {
                cancel(true);
                exception = e;
            } catch (IOException e) {
                // An IOException ends the loop early and cancels, so the "paused" Snackbar is not
                // shown.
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
    protected void onCancelled() {
        // exception holds one value, so at most one dialog or Snackbar is shown; an IOException
        // matches none of these branches.
        super.onCancelled();
        DataContext.support.setLoadingOnProgress(false);
        if (exception instanceof MaintenanceException) {
            AlertDialogHelper.showDialog(activity);
        }
        if (exception instanceof WebConnectionException) {
            Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
        }
        if (exception instanceof ServerErrorException) {
            AlertDialogHelper.showServerErrorDialog(activity);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        // The refresh is broadcast per id as progress, not once at the end as in the modify tasks.
        Intent intent = new Intent("REFRESH_ONCE_INCIDENT");
        intent.putExtra("incidentId", incidentId);
        activity.sendBroadcast(intent);
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        DataContext.isInApp = true;
        DataContext.support.setLoadingOnProgress(false);

        // Reached only when no exception was caught, including the case with no ids, since each
        // failure cancels the task.
        if (parent != null) {
            Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), activity.getResources().getString(R.string.incident_was_paused), Snackbar.LENGTH_SHORT).show();
            if (parent != null) {
                // parent must be a DialogFragment for these casts, or they throw
                // ClassCastException.
                if (((DialogFragment) parent).getDialog() != null) {
                    ((DialogFragment) parent).getDialog().dismiss();
                }
            }
        }
        super.onPostExecute(aVoid);
    }
}
