/*
 * Sends one edited set of incident fields to ServiceDeskService on a background thread and reports
 * the outcome on the UI thread. onPreExecute switches the shared support loading flag on.
 * doInBackground makes one request; on any caught exception it stores the exception and calls
 * cancel(true), so AsyncTask runs onCancelled instead of onPostExecute. onCancelled picks an error
 * dialog or Snackbar from the stored exception's type. onPostExecute broadcasts a refresh for the
 * incident, shows a confirmation Snackbar and closes the parent's dialog, and both end paths clear
 * the loading flag.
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

public class IncidentModifyData extends AsyncTask<Void, Void, Void> {

    private String                  incidentId              = null;
    /**
     * Sent to the service, and also put into the refresh broadcast under the "incidentId" key.
     */
    private String                  incidentObjectId        = null;
    private String                  subject                 = null;
    private String                  categoryId              = null;
    private String                  description             = null;
    private String                  urgencyId               = null;
    private String                  impactId                = null;
    private String                  slaId                   = null;
    private String                  notifyResponsible       = null;
    private String                  entryBy                 = null;
    private String                  deadline                = null;

    private Activity                activity                = null;
    private Fragment                parent                  = null;
    /**
     * Written in doInBackground after cancel(true); AsyncTask calls onCancelled only once
     * doInBackground has returned, so the value is set by the time it is read there, and it stays
     * null on success.
     */
    private Exception               exception;

    public IncidentModifyData(Fragment parent, String incidentId, String incidentObjectId, String subject, String category, String description, String urgency, String impact, String sla, String notifyResponsible, String entryBy, String deadline) {
        super();
        this.parent = parent;
        // The activity is captured once, here; if the fragment is not attached yet it is null, and
        // onPostExecute then skips its UI work.
        this.activity = parent.getActivity();
        this.incidentId = incidentId;
        this.incidentObjectId = incidentObjectId;
        this.subject = subject;
        this.categoryId = category;
        this.description = description;
        this.urgencyId = urgency;
        this.impactId = impact;
        this.slaId = sla;
        this.notifyResponsible = notifyResponsible;
        this.entryBy = entryBy;
        this.deadline = deadline;
    }

    @Override
    protected void onPreExecute() {
        // onCancelled and onPostExecute each set the flag back to false, and AsyncTask runs one of
        // the two after doInBackground returns.
        DataContext.support.setLoadingOnProgress(true);
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {

        ServiceDeskService client = new ServiceDeskService(activity);
        // Stays empty if the request throws; it is read only by the maintenance check.
        String response = "";
        try {
            WebConnectionException.isWebConnection();
            response = client.incidentModifyData(incidentObjectId, subject, categoryId, description, urgencyId, impactId, slaId, notifyResponsible, entryBy, deadline);
            // The check runs on the server's answer, so a response that arrived can still end in a
            // MaintenanceException and cancel the task.
            MaintenanceException.isMaintenanceMode(response);

        } catch (MaintenanceException e) {
            // cancel(true) does not leave doInBackground; control falls through to return null,
            // and AsyncTask then calls onCancelled rather than onPostExecute.
            cancel(true);
            exception = e;
        } catch (WebConnectionException e) {
            cancel(true);
            exception = e;
        } catch (IOException e) {
            // An IOException cancels the task too, so the incident is not reported as updated.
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
        // The checks are separate ifs, but exception holds one value, so at most one branch runs;
        // a null exception or one of another type shows nothing.
        if (exception instanceof MaintenanceException) {
            AlertDialogHelper.showDialog(activity);
        }
        if (exception instanceof WebConnectionException) {
            // android.R.id.content is the activity's content root, used here as the Snackbar's
            // anchor view.
            Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
        }
        if (exception instanceof ServerErrorException) {
            AlertDialogHelper.showServerErrorDialog(activity);
        }
        if (exception instanceof IOException) {
            AlertDialogHelper.showServerErrorDialog(activity);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs only when the task was not cancelled.
        DataContext.isInApp = true;
        DataContext.support.setLoadingOnProgress(false);

        if (activity != null) {
            // The extra key is "incidentId" but it carries incidentObjectId, so receivers get the
            // object id.
            Intent intent = new Intent("REFRESH_ONCE_INCIDENT");
            intent.putExtra("incidentId", incidentObjectId);
            activity.sendBroadcast(intent);

            Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), activity.getResources().getString(R.string.this_incident_was_updated), Snackbar.LENGTH_SHORT).show();
            // Precondition: parent must be a DialogFragment, or this cast throws
            // ClassCastException; getDialog can return null, hence the check.
            Dialog d = ((DialogFragment) parent).getDialog();
            if (d != null) {
                d.dismiss();
            }
        }
        super.onPostExecute(aVoid);
    }
}
