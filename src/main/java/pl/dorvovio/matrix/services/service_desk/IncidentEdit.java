/*
 * Sends an edit request for each incident id in a batch and reports progress and the result on
 * screen. It raises DataContext.support's loading flag before starting and broadcasts
 * REFRESH_ONCE_INCIDENT after each successful request. It then lowers the flag, either in
 * onPostExecute with a confirmation snackbar or in onCancelled with a message chosen from the
 * stored exception. The request needs only the incident id, so the constructor takes just the
 * activity.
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

public class IncidentEdit extends AsyncTask<String[], Void, Void> {

    private Activity activity;
    private String incidentId;
    private Exception exception;

    public IncidentEdit(Activity activity) {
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
        // Only the first array given to execute is read, and an empty array sends nothing but
        // still reaches onPostExecute.
        if (params.length > 0) {
            try {
                String[] incidents = params[0];

                for (String incident : incidents) {
                    // Checked for each incident, so a dropped connection stops the loop before the
                    // next request; earlier requests are not undone.
                    WebConnectionException.isWebConnection();
                    String result = client.incidentEdit(incident);
                    MaintenanceException.isMaintenanceMode(result);
                    this.incidentId = incident;
                    // publishProgress hands control to onProgressUpdate on the UI thread, which
                    // reads incidentId for the broadcast.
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
                // An IOException is logged and the task is cancelled.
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
        // Cancelled runs clear the loading flag.
        super.onCancelled();
        DataContext.support.setLoadingOnProgress(false);
        // A null exception, as after an outside cancel, shows nothing, and a stored IOException
        // matches none of these branches either.
        if (exception instanceof MaintenanceException) {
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
        // One broadcast goes out for each incident whose edit request completed.
        Intent intent = new Intent("REFRESH_ONCE_INCIDENT");
        intent.putExtra("incidentId", this.incidentId);
        activity.sendBroadcast(intent);
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs only when no exception cancelled the task, including a run with no incidents at
        // all.
        if (activity != null) {
            Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), activity.getResources().getString(R.string.you_are_now_responsible), Snackbar
                    .LENGTH_SHORT).show();
        }
        DataContext.isInApp = true;
        DataContext.support.setLoadingOnProgress(false);
        super.onPostExecute(aVoid);
    }
}
