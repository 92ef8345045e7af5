/*
 * Sends an accept request for one catalog order, with a comment and a rate, on a background
 * thread, then updates the screen on the main thread. onPreExecute shows the progress indicator
 * and doInBackground calls the actions client. Any caught exception or a null status cancels the
 * task, so onCancelled runs instead of onPostExecute; a non-null status leads to onPostExecute.
 * Both end paths hide the progress indicator and refresh the open-orders fragment when one was
 * given.
 */
package pl.dorvovio.matrix.services.catalog.actions;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.cyravia.m42mobile.R;

import java.io.IOException;

import pl.dorvovio.matrix.model.catalog.Order;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.services.catalog.orders.OrderDetailDownloaderTask;
import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.activities.catalog.ServiceCatalogOpenOrderDetailActivity;
import pl.dorvovio.matrix.view.controls.ProgressBarHelper;
import pl.dorvovio.matrix.view.fragments.catalog.ServiceOpenOrdersFragment;

/**
 * Class that implement AsyncTask of sending accept order request
 *
 */
public class CatalogActionSetOrderAccept extends AsyncTask<Order, Void, String> {

    private Context context;
    private ServiceOpenOrdersFragment fragment;

    /**
     * Written by doInBackground on the worker thread and read by onCancelled to pick the message
     * to show. It stays null when the task was cancelled only because the status came back null.
     */
    private Exception exception;

    private String comment;
    private int rate;

    /**
     * Keeps the order passed to execute so that onPostExecute can reload its details. It is null
     * until doInBackground runs.
     */
    private Order order;

    public CatalogActionSetOrderAccept(Context context, ServiceOpenOrdersFragment fragment, String comment, int rate) {
        this.context = context;
        this.fragment = fragment;
        this.comment = comment;
        this.rate = rate;
    }

    /**
     * Only the first order is used. Calling execute with no orders fails at params[0].
     */
    protected String doInBackground(Order... params) {

        Order order = params[0];
        this.order = order;

        CatalogActionsClient client = new CatalogActionsClient(context);
        String status = null;
        try {
            status = client.setOrderAccept(order, comment, rate);
            // The return value is ignored. A MaintenanceException from either call lands in the
            // first catch.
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
            exception = e;
            cancel(true);
        }

        // This also runs after every exception thrown by setOrderAccept, because status then stays
        // null. If the client returns null without throwing, onCancelled runs with exception still
        // null and shows no message.
        if (status == null) {
            cancel(true);
        }

        return status;
    }

    @Override
    protected void onCancelled(String s) {
        if (exception instanceof MaintenanceException) {
            AlertDialogHelper.showDialog(context);
        }

        if (exception instanceof WebConnectionException) {
            Snackbar.make(((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
        }

        if (exception instanceof ServerErrorException) {

            AlertDialogHelper.showServerErrorDialog(context);
        }
        // The null check is on context, but the progress indicator is hidden on the activity held
        // by ActivityMediator.
        if (context != null) {
            ProgressBarHelper.setProgressVisibility(ActivityMediator.getInstance().getActivity(), R.id.progress, View.GONE);
        }
        if (fragment != null) {
            fragment.updateData(false);
        }
        super.onCancelled(s);
    }

    @Override
    protected void onPreExecute() {
        if (context != null) {
            ProgressBarHelper.setProgressVisibility(context, R.id.progress, View.VISIBLE);
        }
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(final String result) {

        // Any non-null status counts as success here. Its content is not examined beyond the
        // maintenance check.
        if (context != null) {
            ProgressBarHelper.setProgressVisibility(context, R.id.progress, View.GONE);
            // When launched from the order detail screen, the details of the same order are
            // downloaded again so the screen shows its new state.
            if (context instanceof ServiceCatalogOpenOrderDetailActivity) {
                ServiceCatalogOpenOrderDetailActivity activity = (ServiceCatalogOpenOrderDetailActivity) context;
                OrderDetailDownloaderTask orderDetailDownloader = new OrderDetailDownloaderTask(activity);
                orderDetailDownloader.execute(order);
            }
        }

        if (fragment != null) {
            fragment.updateData(false);
        }

        super.onPostExecute(result);
    }
}
