/*
 * Merges one or more incidents into a target object on the server with the options given to the
 * constructor, then confirms it on screen. The same target id, close flag, reason, journal and
 * attachment copy flags, type id and reminder date are sent for every incident in the batch. Each
 * successful request broadcasts REFRESH_ONCE_INCIDENT with the incident id. After the whole batch,
 * onPostExecute shows a confirmation and dismisses the parent's dialog. A failure cancels the
 * task, lowers the DataContext loading flag and shows a message from the stored exception.
 */
package pl.dorvovio.matrix.services.service_desk;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.cyravia.m42mobile.R;

import java.io.IOException;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;

public class IncidentMerge extends AsyncTask<String[], Void, Void> {

    private String targetObjectId;
    private boolean closeMergedActivities;
    private int reason;
    private boolean copyJournal;
    private boolean copyAttachments;
    private String typeId;
    /**
     * A boxed Long, so it can hold null; it is passed as is to incidentMerge.
     */
    private Long reminderDate;
    private Fragment parent;
    /**
     * Typed as FragmentActivity because that is what the support library's Fragment.getActivity
     * returns; it is read once at construction.
     */
    private FragmentActivity activity;
    private String incidentId;
    private Exception exception;

    public IncidentMerge(Fragment parent, String targetObjectId, boolean closeMergedActivities, int reason,
                        boolean copyJournal, boolean copyAttachments, String typeId, Long reminderDate) {
        this.parent = parent;
        this.targetObjectId = targetObjectId;
        this.closeMergedActivities = closeMergedActivities;
        this.reason = reason;
        this.copyJournal = copyJournal;
        this.copyAttachments = copyAttachments;
        this.typeId = typeId;
        this.reminderDate = reminderDate;
        // Reads the activity through parent, so parent must be non-null when the task is built.
        this.activity = this.parent.getActivity();
    }

    @Override
    protected void onPreExecute() {
        DataContext.support.setLoadingOnProgress(true);
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(String[]... params) {

        ServiceDeskService client = new ServiceDeskService(activity);
        // Only the first array passed to execute is read; an empty one sends nothing but still
        // ends in onPostExecute.
        if (params.length > 0)  {
            try {
                String[] incidents = params[0];

                for (String incident : incidents) {
                    WebConnectionException.isWebConnection();
                    // Each incident is merged in its own request. If the third of five fails, the
                    // loop stops with two requests already sent and broadcast, and the last three
                    // are never sent.
                    String result = client.incidentMerge(incident, targetObjectId, closeMergedActivities, reason,
                            copyJournal, copyAttachments, typeId, reminderDate);
                    MaintenanceException.isMaintenanceMode(result);
                    this.incidentId = incident;
                    publishProgress();
                }
            }
            catch (MaintenanceException e)  {
                cancel(true);
                exception = e;
            }
            catch (WebConnectionException e) {
                cancel(true);
                exception = e;
            }
            catch (IOException e)   {
                // An IOException is logged and cancels the task, so onPostExecute does not report
                // the incidents as merged.
                e.printStackTrace();
                cancel(true);
                exception = e;
            }
            catch (ServerErrorException e)   {
                cancel(true);
                exception = e;
            }
        }

        return null;
    }

    @Override
    protected void onCancelled()  {
        // Cancelled runs clear the loading flag and keep the dialog open.
        DataContext.support.setLoadingOnProgress(false);
        super.onCancelled();
        // A stored IOException matches none of these branches, so it ends the run without any
        // message.
        if (exception instanceof MaintenanceException)  {
            AlertDialogHelper.showDialog(activity);
        }
        if (exception instanceof WebConnectionException)    {
            Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar
                    .LENGTH_SHORT).show();
        }
        if (exception instanceof ServerErrorException)   {
            AlertDialogHelper.showServerErrorDialog(activity);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        // One broadcast per completed merge request, each carrying the id of the incident just
        // merged.
        Intent intent = new Intent("REFRESH_ONCE_INCIDENT");
        intent.putExtra("incidentId", this.incidentId);
        activity.sendBroadcast(intent);
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Void aVoid)    {
        DataContext.isInApp = true;
        DataContext.support.setLoadingOnProgress(false);
        // The confirmation and the dialog dismissal depend on parent. Unlike the close and forward
        // tasks, no dashboard or list broadcast follows a merge.
        if (parent != null)   {
            Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), activity.getResources().getString(R.string.the_incidents_are_merged), Snackbar
                    .LENGTH_SHORT).show();
            // getDialog can return null once the dialog is gone, so it is checked before
            // dismissing.
            if (parent != null && ((DialogFragment) parent).getDialog() != null) {
                ((DialogFragment) parent).getDialog().dismiss();
            }
        }
        super.onPostExecute(aVoid);
    }

}
