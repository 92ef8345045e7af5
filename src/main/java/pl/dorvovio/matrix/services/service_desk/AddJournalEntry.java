/*
 * Posts a comment to the journal of an incident in the background, then sends broadcasts so the
 * screens showing that incident can refresh. Maintenance, connection, IO and server errors cancel
 * the task, so onCancelled shows the matching dialog or offline snackbar and onPostExecute does
 * not run. When a parent fragment is given, it is dismissed as a dialog once the entry has been
 * sent.
 */
package pl.dorvovio.matrix.services.service_desk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.cyravia.m42mobile.R;

import java.io.IOException;

import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;

public class AddJournalEntry extends AsyncTask<Void, Void, Void> {
    private String incident = null;
    private String comment = null;
    private boolean visibleInPortal;
    private Context context;
    private Fragment parent = null;
    private Exception exception;

    /**
     * Entries created from an activity are always marked visible in the portal and have no parent
     * fragment to dismiss.
     */
    public AddJournalEntry(Activity activity, String incident, String comment) {
        this.incident = incident;
        this.comment = comment;
        this.visibleInPortal = true;

        this.context = activity;
    }

    public AddJournalEntry(Fragment parent, String incident,
                           String comment, boolean visibleInPortal) {
        this.incident = incident;
        this.comment = comment;
        this.visibleInPortal = visibleInPortal;

        this.parent = parent;
        // The fragment's current activity becomes the context used for the service client, the
        // error dialogs and the broadcasts.
        this.context = parent.getActivity();
    }

    @Override
    protected Void doInBackground(Void... params) {
        ServiceDeskService client = new ServiceDeskService(context);

        try {
            WebConnectionException.isWebConnection();
            String result = client.addJournalEntry(incident, comment, visibleInPortal);
            // The response is checked for maintenance mode only after the entry was sent, and a
            // MaintenanceException raised here still cancels the task.
            MaintenanceException.isMaintenanceMode(result);
        } catch (MaintenanceException e) {
            // cancel(true) makes AsyncTask call onCancelled on the UI thread instead of
            // onPostExecute, and the stored exception selects the message; an IOException only
            // stops the task without a visible message.
            cancel(true);
            exception = e;
        } catch (WebConnectionException e) {
            cancel(true);
            exception = e;
        } catch (IOException e) {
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
        // context is always the hosting activity, also when no parent fragment was given
        if (exception instanceof MaintenanceException)
            AlertDialogHelper.showDialog((Activity) context);
        if (exception instanceof WebConnectionException) {
            Snackbar.make(((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content),
                    R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
        }
        if (exception instanceof ServerErrorException)
            AlertDialogHelper.showServerErrorDialog(context);

        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // A parent passed to the fragment constructor has to be a DialogFragment, otherwise the
        // cast below fails.
        if (parent != null) {
            ((DialogFragment) parent).getDialog().dismiss();
        }
        if (context != null) {
            //For refresh the Comments and ServiceDesk List
            Intent intent = new Intent("REFRESH_ONCE_INCIDENT");
            context.sendBroadcast(intent);

            // The incident id travels in the downloadElementId extra so receivers can reload just
            // this element.
            Intent intentServiceDesk = new Intent("downloadElement");
            intentServiceDesk.putExtra("downloadElementId", incident);
            context.sendBroadcast(intentServiceDesk);

            Intent intent2 = new Intent("ADDED_NEW_COMMENT");
            context.sendBroadcast(intent2);
        }
        super.onPostExecute(aVoid);
    }
}
