/*
 * Closes one or more incidents on the server with the closing details given to the constructor,
 * then refreshes the UI. The same comments, reason, mail flag, error type, category, further users
 * and asset and service settings are sent for every incident in the batch. After each successful
 * close, onProgressUpdate broadcasts REFRESH_ONCE_INCIDENT with that id. After the whole batch,
 * onPostExecute marks the support section as changed, broadcasts dashboard_refresh, shows a
 * confirmation and dismisses the parent fragment's dialog. Any failure cancels the task, and
 * onCancelled reports it from the stored exception.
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
import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.dataManagement.sectionManagement.SupportSection;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;

public class IncidentClose extends AsyncTask<String[], Void, Void> {

    /**
     * Must be a DialogFragment, because onPostExecute casts it to reach its dialog.
     */
    private Fragment parent;
    /**
     * Taken once at construction; every broadcast, snackbar and dialog in this task uses it.
     */
    private Activity activity;
    private String incidentId;
    private String comments;
    private int reason;
    private boolean sendMailToUsers;
    private int errorType;
    private String categoryId;
    private List<String> furtherUsers;
    private String affectedAsset;
    private int assetsAvailability;
    private String affectedService;
    private int servicesAvailability;
    private Exception exception;


    public IncidentClose(Fragment parent, String comments, int reason, boolean sendMailToUsers, int errorType, String categoryId,
                                                 List<String> furtherUsers, String affectedAsset, int assetsAvailability, String affectedService, int servicesAvailability) {
        this.parent = parent;
        this.activity = parent.getActivity();
        this.comments = comments;
        this.reason = reason;
        this.sendMailToUsers = sendMailToUsers;
        this.errorType = errorType;
        this.categoryId = categoryId;
        this.furtherUsers = furtherUsers;
        this.affectedAsset = affectedAsset;
        this.assetsAvailability = assetsAvailability;
        this.affectedService = affectedService;
        this.servicesAvailability = servicesAvailability;
    }

    @Override
    protected void onPreExecute() {
        DataContext.support.setLoadingOnProgress(true);
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(String[]... params) {

        ServiceDeskService client = new ServiceDeskService(activity);
        // Only params[0] is read. An empty array closes nothing but still takes the success path
        // in onPostExecute.
        if (params.length > 0)  {
            try {
                String[] incidents = params[0];

                for (String incident : incidents) {
                    WebConnectionException.isWebConnection();
                    // Every incident in the batch gets identical closing values; closing with
                    // different details takes separate tasks.
                    String result = client.incidentClose(incident, comments, reason, sendMailToUsers, errorType, categoryId, furtherUsers, affectedAsset, assetsAvailability, affectedService, servicesAvailability);
                    MaintenanceException.isMaintenanceMode(result);
                    this.incidentId = incident;
                    // Records which incident just finished so that onProgressUpdate can put its id
                    // in the broadcast. If a later incident fails, the requests already sent for
                    // earlier ones stay sent.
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
                // An IOException cancels, so onPostExecute does not show the closed message
                // or dismiss the dialog.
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
        // A cancelled run clears the loading flag and leaves the dialog open.
        super.onCancelled();
        DataContext.support.setLoadingOnProgress(false);
        if (exception instanceof MaintenanceException)  {
            // IOException is stored as well, but no branch here handles it, so it produces no
            // message.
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
        // One REFRESH_ONCE_INCIDENT broadcast is sent for each incident whose request completed.
        Intent intent = new Intent("REFRESH_ONCE_INCIDENT");
        intent.putExtra("incidentId", this.incidentId);
        activity.sendBroadcast(intent);
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Void aVoid)    {
        DataContext.isInApp = true;
        DataContext.support.setLoadingOnProgress(false);
        // Set only on full success; a cancelled run leaves SupportSection.isChanged as it was.
        SupportSection.isChanged = true;
        Intent intent = new Intent("dashboard_refresh");
        this.activity.sendBroadcast(intent);
        if (activity != null)   {
            Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), activity.getResources().getString(R.string.your_incident_has_been_closed), Snackbar
                    .LENGTH_SHORT).show();
            // getDialog can return null, for example once the dialog is already gone, so it is
            // checked before dismissing.
            Dialog d = ((DialogFragment) parent).getDialog();
            if (d != null) {
                d.dismiss();
            }
        }
        super.onPostExecute(aVoid);
    }

}
