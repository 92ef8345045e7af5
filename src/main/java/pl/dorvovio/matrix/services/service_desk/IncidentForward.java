/*
 * Forwards one or more incidents to a user or role with a comment, then closes the forwarding
 * dialog and asks for the list to reload. The comment, userId and roleId from the constructor are
 * sent unchanged for every incident. Each successful request broadcasts REFRESH_ONCE_INCIDENT with
 * the incident id. After the last one, onPostExecute shows a confirmation, dismisses the parent's
 * dialog and broadcasts downloadList. A failure cancels the task, lowers the loading flag and
 * shows a message chosen from the stored exception.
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

public class IncidentForward extends AsyncTask<String[], Void, Void> {

    private String comment;
    private String userId;
    private String roleId;
    /**
     * When non-null, it must be a DialogFragment, because onPostExecute casts it to reach its
     * dialog.
     */
    private Fragment parent;
    private Activity activity;
    private String incidentId;
    private Exception exception;

    public IncidentForward(Fragment parent, String comment, String userId, String roleId) {
        this.roleId = roleId;
        this.userId = userId;
        this.comment = comment;
        this.parent = parent;
        // The activity is read from parent here, so parent must be non-null at construction even
        // though onPostExecute checks it again.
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
        // Only params[0] is used; with an empty array no request is sent and the success path
        // still runs.
        if (params.length > 0) {
            try {
                String[] incidents = params[0];

                for (String incident : incidents) {
                    // Checked before each request, so losing the connection midway leaves earlier
                    // forwards sent and stops the rest.
                    WebConnectionException.isWebConnection();
                    String result = client.incidentForward(incident, comment, userId, roleId);
                    MaintenanceException.isMaintenanceMode(result);
                    this.incidentId = incident;
                    publishProgress();
                }
            }
            catch (MaintenanceException e) {
                cancel(true);
                exception = e;
            }
            catch (WebConnectionException e) {
                cancel(true);
                exception = e;
            }
            catch (IOException e) {
                // Logged and the task is cancelled, so no forwarded message or list reload follows.
                e.printStackTrace();
                cancel(true);
                exception = e;
            }
            catch (ServerErrorException e) {
                cancel(true);
                exception = e;
            }
        }

        return null;
    }

    @Override
    protected void onCancelled() {
        // A cancelled run clears the loading flag but does not dismiss the dialog.
        super.onCancelled();
        DataContext.support.setLoadingOnProgress(false);
        if (exception instanceof MaintenanceException) {
            // A stored IOException matches none of these branches and shows no message.
            AlertDialogHelper.showDialog(activity);
        }
        if (exception instanceof WebConnectionException) {
            Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar
                    .LENGTH_SHORT).show();
        }
        if (exception instanceof ServerErrorException) {
            AlertDialogHelper.showServerErrorDialog(activity);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        // Sent once for each incident whose forward request completed, carrying that incident's
        // id.
        Intent intent = new Intent("REFRESH_ONCE_INCIDENT");
        intent.putExtra("incidentId", this.incidentId);
        activity.sendBroadcast(intent);
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        DataContext.isInApp = true;
        DataContext.support.setLoadingOnProgress(false);
        // The confirmation, the dialog dismissal and the downloadList broadcast all depend on
        // parent being non-null; the loading flag is lowered either way.
        if (parent != null)   {
            Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), activity.getResources().getString(R.string.incident_was_forwarded), Snackbar
                    .LENGTH_SHORT).show();
            // getDialog can be null once the dialog is gone, so it is checked before dismiss is
            // called.
            if (parent != null && ((DialogFragment) parent).getDialog() != null) {
                ((DialogFragment) parent).getDialog().dismiss();
            }
            // The per-incident refreshes were already broadcast from onProgressUpdate; this
            // broadcast is sent once for the whole batch.
            Intent intent = new Intent("downloadList");
            this.activity.sendBroadcast(intent);
        }
        super.onPostExecute(aVoid);
    }

}
