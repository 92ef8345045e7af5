/*
 * Accepts one or more incidents on the server in a background loop and reports the outcome on
 * screen. Each accepted incident triggers publishProgress, and onProgressUpdate then broadcasts
 * REFRESH_ONCE_INCIDENT with that incident's id. onPreExecute raises a shared loading flag in
 * DataContext.support, and whichever of onPostExecute or onCancelled ends the run lowers it. A
 * failure stops the loop at the failing incident, cancels the task and stores the exception, which
 * onCancelled turns into a dialog or a snackbar.
 */
package pl.dorvovio.matrix.services.service_desk;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

import com.cyravia.m42mobile.R;

import java.io.IOException;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;

public class IncidentAccept extends AsyncTask<String[], Void, Void> {

    private Activity activity;
    /**
     * Written on the background thread for each incident and read on the UI thread in
     * onProgressUpdate to fill the broadcast extra.
     */
    private String incidentId;
    private Exception exception;

    public IncidentAccept(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        DataContext.support.setLoadingOnProgress(true);
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(String[]... params) {

        ServiceDeskService client = new ServiceDeskService(activity);
        // Only the first array passed to execute is used. With no array, or an empty one, no
        // request is sent and onPostExecute still shows the accepted message.
        if (params.length > 0) {
            try {
                String[] incidents = params[0];

                for (String incident : incidents) {
                    // Checked before every request, so a connection loss partway through stops the
                    // loop; requests already sent for earlier incidents are not undone.
                    WebConnectionException.isWebConnection();
                    String result = client.incidentAccept(incident);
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
                // An IOException cancels the task, so the success snackbar does not appear.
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
        // When cancelled, the loading flag set in onPreExecute is cleared here too.
        super.onCancelled();
        DataContext.support.setLoadingOnProgress(false);
        if (exception instanceof MaintenanceException) {
            // An IOException is stored too, but none of these branches matches it, so it shows no
            // message.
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
        // One broadcast goes out for each publishProgress call, so a batch of three accepted ids
        // produces three broadcasts.
        Intent intent = new Intent("REFRESH_ONCE_INCIDENT");
        intent.putExtra("incidentId", this.incidentId);
        activity.sendBroadcast(intent);
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Not reached after a failure, since every caught exception cancels the task.
        DataContext.isInApp = true;
        DataContext.support.setLoadingOnProgress(false);
        if (activity != null) {
            Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), activity.getResources().getString(R.string.incident_status_is_accepted), Snackbar
                    .LENGTH_SHORT).show();
        }
        super.onPostExecute(aVoid);
    }

}
