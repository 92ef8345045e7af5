/*
 * Posts a new announcement through AnnouncementService off the UI thread and, on success,
 * broadcasts "refreshAnnouncement" so listeners can reload. Each handled failure cancels the task
 * and is stored. onCancelled then shows the maintenance dialog, the offline Snackbar or the server
 * error dialog, depending on the stored type.
 */
package pl.dorvovio.matrix.services.service_desk.announcement;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

import com.cyravia.m42mobile.R;

import java.io.IOException;

import pl.dorvovio.matrix.model.service_desk.Announcement;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.activities.ActivityMediator;

public class AnnouncementCreate extends AsyncTask<Void, Void, String> {
    /**
     * Stores the failure from doInBackground for onCancelled; it stays null when the request
     * succeeds.
     */
    private Exception exception;
    private Announcement announcement;
    private Context context;

    public AnnouncementCreate(Announcement announcement, Context context) {
        this.announcement = announcement;
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        AnnouncementService as = new AnnouncementService(this.context);
        // Stays empty if the call throws; it becomes the task result, which onPostExecute does not
        // read.
        String response = "";

        try {
            response = as.createAnnoucement(this.announcement);
        } catch (WebConnectionException e) {
            // Cancelling from the worker thread makes AsyncTask call onCancelled instead of
            // onPostExecute, so no refresh broadcast follows a failure.
            cancel(true);
            exception = e;
        } catch (MaintenanceException e) {
            cancel(true);
            exception = e;
        } catch (IOException e) {
            // The IOException is stored like the others, but none of the checks in onCancelled
            // matches it, so nothing is shown for it.
            cancel(true);
            exception = e;
        } catch (ServerErrorException e) {
			cancel(true);
			exception = e;
        }

        return response;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (exception instanceof MaintenanceException)
            AlertDialogHelper.showDialog(ActivityMediator.getInstance().getActivity());

        // The Snackbar attaches to the content view of the activity held by ActivityMediator, not
        // to this task's context.
        if (exception instanceof WebConnectionException)
            Snackbar.make(ActivityMediator.getInstance().getActivity().getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();

		if (exception instanceof ServerErrorException)
			AlertDialogHelper.showServerErrorDialog(this.context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(String o) {
        super.onPostExecute(o);

        // Sent only after a successful create.
        Intent i = new Intent("refreshAnnouncement");
        context.sendBroadcast(i);
    }

}
