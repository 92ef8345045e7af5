/*
 * Books the same time entry (minutes, begin and end time, activity type, comment) against each
 * incident id in the String[] passed to execute, one ServiceDeskService request per id. The
 * loading flag is set before the work starts. Each success stores the id and publishes progress,
 * which broadcasts a refresh for that incident. The first caught exception is stored and the task
 * is cancelled, ending the loop; onCancelled then clears the flag and shows an error by type. On
 * normal completion onPostExecute clears the flag and dismisses the fragment's dialog, without
 * showing a Snackbar.
 */
package pl.dorvovio.matrix.services.service_desk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;

import com.cyravia.m42mobile.R;

import java.io.IOException;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;

public class IncidentTrackTime extends AsyncTask<String[], Void, Void> {

    /**
     * Last id booked; written before publishProgress and read by onProgressUpdate.
     */
    private String                  incidentId         = null;
    /**
     * minutes, beginTime and endTime are passed to the service as given; they are not checked or
     * derived from each other here.
     */
    private int                     minutes            = 0;
    private long                    beginTime          = 0;
    private long                    endTime            = 0;
    private String                  activityType       = null;
    private String                  comment            = null;

    private Activity                activity           = null;
    /**
     * Typed as DialogFragment, so getDialog needs no cast.
     */
    private DialogFragment          fragment           = null;
    private Exception               exception;

    /**
     * Ids come as the execute argument; the activity is null if the fragment is not yet attached.
     */
    public IncidentTrackTime(DialogFragment fragment, int minutes, long beginTime, long endTime, String activityType, String comment) {
        super();
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.minutes = minutes;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.activityType = activityType;
        this.comment = comment;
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

        // With no execute arguments no time is booked, yet onPostExecute still runs and closes the
        // dialog.
        if (params.length > 0) {
            try {
                // Ids are booked in array order, and the first exception leaves the loop; for {a,
                // b, c} with b failing, only a has been booked and published.
                for (String id : params[0]) {
                    WebConnectionException.isWebConnection();
                    response = client.incidentTrackTime(id, minutes, beginTime, endTime, activityType, comment);
                    MaintenanceException.isMaintenanceMode(response);
                    incidentId = id;
                    // Posts onProgressUpdate to the UI thread for this id.
                    publishProgress();
                }
            } catch (MaintenanceException e) {
                cancel(true);
                exception = e;
            } catch (WebConnectionException e) {
                cancel(true);
                exception = e;
            } catch (IOException e) {
                // An IOException cancels the task like the other failures, so the dialog stays
                // open.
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
        // A refresh is broadcast for each booked incident as progress, not once at the end.
        Intent intent = new Intent("REFRESH_ONCE_INCIDENT");
        intent.putExtra("incidentId", incidentId);
        activity.sendBroadcast(intent);
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
        // On failure the dialog stays open and the loading indicator is cleared.
        super.onCancelled();
        DataContext.support.setLoadingOnProgress(false);
        // The single stored exception matches at most one branch; an IOException shows no message.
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
    protected void onPostExecute(Void aVoid) {
        // Reached only when no exception was caught.
        DataContext.isInApp = true;
        DataContext.support.setLoadingOnProgress(false);

        if (activity != null) {
            Dialog d = fragment.getDialog();
            if (d != null) {
                d.dismiss();
            }
        }
        super.onPostExecute(aVoid);
    }
}
