/*
 * Fetches notification options on a background thread and maps each parsed entry to a Notification
 * with id, display string, position and value. The list is broadcast under
 * INCIDENT_MANAGEMENT_NOTIFICATIONS. Unlike the other fields' tasks, the response is parsed only
 * when it looks like a JSON array. Maintenance and server errors cancel the task, store the
 * exception and lead to a dialog in onCancelled instead of the broadcast.
 */
package pl.dorvovio.matrix.services.service_desk;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

import com.google.gson.Gson;
import com.cyravia.m42mobile.R;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.json.support.DefaultListJsonParser;
import pl.dorvovio.matrix.model.service_desk.Notification;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.fragments.service_desk.IncidentManagementFragment;

public class GetNotifications extends AsyncTask<Void, Void, List<Notification>> {

    private Activity context;
    private Exception exception;

    public GetNotifications(Activity context) {
        this.context = context;
    }

    @Override
    protected List<Notification> doInBackground(Void... params) {
        ServiceDeskService client = new ServiceDeskService(context);
        List<Notification> notifications = new ArrayList<>();
        Gson gson = new Gson();
        try {
            if (NetworkConnectionHelper.checkConnection(context, false)) {
                String resString = client.getNotification();

                MaintenanceException.isMaintenanceMode(resString);
                // Only a body starting with '[' reaches Gson. Null, an empty string or a non-array
                // reply such as an object or plain text leaves the list empty: "[{...}]" passes,
                // "{...}" does not.
                if (resString != null && resString.startsWith("[")) {
                    DefaultListJsonParser[] notificationParser = gson.fromJson(resString, DefaultListJsonParser[].class);
                    // Still needed because Gson can return null for a literal null value.
                    if (notificationParser != null) {
                        for (int i = 0; i < notificationParser.length; ++i) {
                            Notification notification = new Notification();
                            notification.setId(notificationParser[i].getId());
                            notification.setDisplayString(notificationParser[i].getDisplayString());
                            notification.setPosition(notificationParser[i].getPosition());
                            notification.setValue(notificationParser[i].getValue());
                            notifications.add(notification);
                        }
                    }
                }
            }
        } catch (WebConnectionException e) {
            // Printed only, so the empty list is still broadcast in onPostExecute.
            e.printStackTrace();
        } catch (MaintenanceException e) {
            // Cancelling routes AsyncTask to onCancelled, which reads exception to show the
            // maintenance dialog.
            this.cancel(true);
            exception = e;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ServerErrorException e) {
            this.cancel(true);
            exception = e;
        }
        return notifications;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Each check tests the single stored exception; with exception null, nothing is shown.
        if (exception instanceof MaintenanceException) {
            AlertDialogHelper.showDialog(context);
        }
        if (exception instanceof WebConnectionException) {
            Snackbar.make(context.getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
        }
        if (exception instanceof ServerErrorException) {
            AlertDialogHelper.showServerErrorDialog(context);
        }
    }

    @Override
    protected void onPostExecute(List<Notification> notifications) {
        // Action and extra key are the same constant, so a receiver for this action reads the list
        // under that key.
        if (context != null) {
            Intent intent = new Intent(IncidentManagementFragment.INCIDENT_MANAGEMENT_NOTIFICATIONS);
            intent.putExtra(IncidentManagementFragment.INCIDENT_MANAGEMENT_NOTIFICATIONS, (Serializable) notifications);
            context.sendBroadcast(intent);
        }
        super.onPostExecute(notifications);
    }

}
