/*
 * Sends one change of a journal entry's portal visibility through ServiceDeskService on a
 * background thread, with the support section's loading flag raised. Before the request it runs
 * the web connection check, and afterwards it checks the reply for a maintenance notice. Each
 * handled failure cancels the task and is stored, so onCancelled, on the UI thread, clears the
 * flag and picks the message. A successful run clears the flag and sets DataContext.isInApp.
 */
package pl.dorvovio.matrix.services.service_desk;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

import com.cyravia.m42mobile.R;

import java.io.IOException;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;

public class UpdateJournalEntry extends AsyncTask<Void, Void, Void> {

    private Context context;
    private String journalId;
    private boolean visibleInPortal;
    /**
     * Holds the failure that cancelled the task; it stays null on success.
     */
    private Exception exception;

    public UpdateJournalEntry(Context context, String journalId, boolean visibleInPortal) {
        this.context = context;
        this.journalId = journalId;
        this.visibleInPortal = visibleInPortal;
    }

    @Override
    protected void onPreExecute() {
        DataContext.support.setLoadingOnProgress(true);
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {

        ServiceDeskService client = new ServiceDeskService(context);

        try {
            // Runs before the request, so a WebConnectionException thrown here skips the
            // ServiceDeskService call entirely.
            WebConnectionException.isWebConnection();

            // The reply is only checked for a maintenance notice and is otherwise discarded.
            String jsonArrayString = client.updateJournalEntry(journalId, visibleInPortal);

            MaintenanceException.isMaintenanceMode(jsonArrayString);
        } catch (MaintenanceException e) {
            cancel(true);
            exception = e;
        } catch (WebConnectionException e) {
            cancel(true);
            exception = e;
        } catch (IOException e) {
            // IO failures are also logged before the task is cancelled.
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
        if (exception instanceof MaintenanceException)
            AlertDialogHelper.showDialog(this.context);

        // The Snackbar branch casts the context to Activity to find its content view, so it needs
        // an Activity context.
        if (exception instanceof WebConnectionException)
            Snackbar.make(((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();

        // IO and server errors share the server error dialog.
        if (exception instanceof ServerErrorException || exception instanceof IOException)
            AlertDialogHelper.showServerErrorDialog(this.context);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Only a successful update sets DataContext.isInApp.
        DataContext.isInApp = true;
        DataContext.support.setLoadingOnProgress(false);
        super.onPostExecute(aVoid);
    }
}
