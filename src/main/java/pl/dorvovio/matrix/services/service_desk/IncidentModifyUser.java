/*
 * Sends the user, asset, service, affected asset and service, notification type and reachability
 * of one incident to ServiceDeskService in the background. It follows the same pattern as the
 * other modify task: the loading flag is set in onPreExecute, and one request runs in
 * doInBackground. Any caught exception is stored and cancel(true) is called, which sends AsyncTask
 * to onCancelled instead of onPostExecute. On success a refresh broadcast and Snackbar are shown
 * and the parent's dialog is dismissed.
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

public class IncidentModifyUser extends AsyncTask<Void, Void, Void> {

    private String                  incidentId              = null;
    /**
     * The object id sent in the request and carried in the refresh broadcast under the
     * "incidentId" key.
     */
    private String                  incidentObjectId        = null;
    private String                  userForIncident         = null;
    private String                  assetId                 = null;
    private String                  serviceId               = null;
    private String                  affectedAssetId         = null;
    private String                  affectedServiceId       = null;
    private String                  notificationTypeId      = null;
    private String                  userReachableAt         = null;

    private Activity                activity                = null;
    private Fragment                parent                  = null;
    /**
     * Set next to cancel(true) in doInBackground and read in onCancelled, which AsyncTask runs
     * only after doInBackground returns; stays null on success.
     */
    private Exception               exception;

    public IncidentModifyUser(Fragment parent, String incidentId, String incidentObjectId, String userForIncident, String assetId, String serviceId, String affectedAssetId, String affectedServiceId, String notificationTypeId, String userReachableAt) {
        super();
        this.parent = parent;
        // Null if the fragment is not attached at construction; onPostExecute checks for that
        // before touching the UI.
        this.activity = parent.getActivity();
        this.incidentId = incidentId;
        this.incidentObjectId = incidentObjectId;
        this.userForIncident = userForIncident;
        this.assetId = assetId;
        this.serviceId = serviceId;
        this.affectedAssetId = affectedAssetId;
        this.affectedServiceId = affectedServiceId;
        this.notificationTypeId = notificationTypeId;
        this.userReachableAt = userReachableAt;
    }

    @Override
    protected void onPreExecute() {
        // Paired with the false set in onCancelled and onPostExecute, one of which follows
        // doInBackground.
        DataContext.support.setLoadingOnProgress(true);
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {

        ServiceDeskService client = new ServiceDeskService(activity);
        String response = "";
        try {
            WebConnectionException.isWebConnection();
            response = client.incidentModifyUser(incidentObjectId, userForIncident, assetId, serviceId, affectedAssetId, affectedServiceId, notificationTypeId, userReachableAt);
            // The response is inspected only after the call, so a server answer in maintenance
            // mode still cancels the task.
            MaintenanceException.isMaintenanceMode(response);

        } catch (MaintenanceException e) {
            // cancel(true) only flags the task; doInBackground continues to return null, and
            // AsyncTask then routes to onCancelled.
            cancel(true);
            exception = e;
        } catch (WebConnectionException e) {
            cancel(true);
            exception = e;
        } catch (IOException e) {
            // An IOException is logged and cancels the task, so the "updated" Snackbar is not shown.
            e.printStackTrace();
            cancel(true);
            exception = e;
        } catch (ServerErrorException e) {
            cancel(true);
            exception = e;
        }

        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        DataContext.support.setLoadingOnProgress(false);
        // exception holds one value, so at most one of these branches runs; an IOException matches
        // none of the three, and then only the loading flag is cleared.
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
        DataContext.isInApp = true;
        DataContext.support.setLoadingOnProgress(false);

        if (activity != null) {
            Intent intent = new Intent("REFRESH_ONCE_INCIDENT");
            // The key is "incidentId" but the value is incidentObjectId.
            intent.putExtra("incidentId", incidentObjectId);
            activity.sendBroadcast(intent);

            Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), activity.getResources().getString(R.string.this_incident_was_updated), Snackbar.LENGTH_SHORT).show();
            // parent must be a DialogFragment, or the cast throws ClassCastException; getDialog
            // may return null, so it is checked.
            Dialog d = ((DialogFragment) parent).getDialog();
            if (d != null) {
                d.dismiss();
            }
        }
        super.onPostExecute(aVoid);
    }
}
