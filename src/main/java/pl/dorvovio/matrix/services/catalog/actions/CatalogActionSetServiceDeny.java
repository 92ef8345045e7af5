/*
 * Sends a deny request for a catalog product with a message on a background thread, then updates
 * the stored activity on the main thread. Any caught exception or a null status cancels the task,
 * and onCancelled shows the matching message and hides progress. A non-null status leads to
 * onPostExecute, which hides progress and sends an "updateService" broadcast. Unlike the accept
 * task, it does not set DataContext.SERVICE_CHANGE.
 */
package pl.dorvovio.matrix.services.catalog.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.cyravia.m42mobile.R;

import java.io.IOException;

import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.controls.ProgressBarHelper;

/**
 * Class that implement AsyncTask of sending deny service request
 *
 */
public class CatalogActionSetServiceDeny extends AsyncTask<Product, Void, String> {

    /**
     * Set from the constructor's context parameter and used unchecked for the client, messages,
     * progress and the broadcast.
     */
    private Activity activity;
    private String message;
    private Exception exception;

    public CatalogActionSetServiceDeny(Activity context, String message) {
        this.activity = context;
        this.message = message;
    }

    /**
     * Only params[0] is sent, so execute needs at least one product.
     */
    protected String doInBackground(Product... params) {

        CatalogActionsClient client = new CatalogActionsClient(activity);
        String status = null;
        try {
            status = client.setServiceDeny(params[0], message);
            // Called only for the MaintenanceException it may throw; its return value is unused.
            MaintenanceException.isMaintenanceMode(status);
        } catch (MaintenanceException e) {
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

        // Exceptions from setServiceDeny leave status null, so this cancels again. A null status
        // alone cancels with no message shown.
        if (status == null) {
            cancel(true);
        }

        return status;
    }

    @Override
    protected void onCancelled(String s) {
        if (exception instanceof MaintenanceException) {
            AlertDialogHelper.showDialog(activity);
        }

        if (exception instanceof WebConnectionException) {
            Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
        }

        if (exception instanceof ServerErrorException) {

            AlertDialogHelper.showServerErrorDialog(activity);
        }

        ProgressBarHelper.setProgressVisibility(activity, R.id.progress, View.GONE);

        super.onCancelled(s);
    }

    @Override
    protected void onPreExecute() {
        // There is no null check, unlike the order tasks, so activity must be set.
        ProgressBarHelper.setProgressVisibility(activity, R.id.progress, View.VISIBLE);
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(final String result) {
        ProgressBarHelper.setProgressVisibility(activity, R.id.progress, View.GONE);
        // Any non-null status triggers this broadcast; listeners for "updateService" reload the
        // service data.
        Intent intent = new Intent("updateService");
        activity.sendBroadcast(intent);
        super.onPostExecute(result);
    }
}
