/*
 * Sends an accept request for a catalog product with a message and a rate on a background thread.
 * Any caught exception or a null status cancels the task, and onCancelled shows the matching
 * message on the stored activity. A non-null status leads to onPostExecute, which raises the
 * shared DataContext.SERVICE_CHANGE flag and sends an "updateService" broadcast. Both paths hide
 * the progress indicator, and the activity is used without a null check throughout.
 */
package pl.dorvovio.matrix.services.catalog.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.cyravia.m42mobile.R;

import java.io.IOException;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.controls.ProgressBarHelper;

/**
 * Class that implement AsyncTask of sending accept service request
 *
 */
public class CatalogActionSetServiceAccept extends AsyncTask<Product, Void, String> {

    /**
     * Used both as the client's context and as the target for dialogs, snackbars, progress and the
     * broadcast. It must be non-null.
     */
    private Activity activity;
    private String message;
    private int rate;
    private Exception exception;

    public CatalogActionSetServiceAccept(Activity activity, String message, int rate) {
        this.activity = activity;
        this.message = message;
        this.rate = rate;
    }

    /**
     * Only the first product is sent; an empty execute call fails at params[0].
     */
    protected String doInBackground(Product... params) {

        CatalogActionsClient client = new CatalogActionsClient(activity);
        String status = null;
        try {
            status = client.setServiceAccept(params[0], message, rate);
            // The return value is discarded; a MaintenanceException from here or from
            // setServiceAccept goes to the first catch.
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

        // Each exception from setServiceAccept leaves status null and passes through here. A null
        // status with no exception cancels silently, hiding progress only.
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

        // Hides progress after any failure, so the indicator from onPreExecute does not stay
        // visible.
        ProgressBarHelper.setProgressVisibility(activity, R.id.progress, View.GONE);

        super.onCancelled(s);
    }

    @Override
    protected void onPreExecute() {

        ProgressBarHelper.setProgressVisibility(activity, R.id.progress, View.VISIBLE);

        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(final String result) {

        // Set before the broadcast, so receivers of "updateService" and any later reader of this
        // static flag see that services changed.
        DataContext.SERVICE_CHANGE = true;
        ProgressBarHelper.setProgressVisibility(activity, R.id.progress, View.GONE);
        // Only receivers registered for this action string on this process's broadcasts get the
        // update.
        Intent intent = new Intent("updateService");
        activity.sendBroadcast(intent);
        super.onPostExecute(result);
    }
}
