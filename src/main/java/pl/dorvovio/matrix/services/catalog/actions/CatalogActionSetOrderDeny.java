/*
 * Sends a deny request for one catalog order with a comment on a background thread, then updates
 * the screen on the main thread. The flow matches the accept task: progress shown in onPreExecute,
 * client call in doInBackground, and cancellation on any caught exception or a null status.
 * Cancellation routes to onCancelled, which shows error messages on the activity held by
 * ActivityMediator rather than on the stored context. On success, onPostExecute reloads the order
 * details when running in the detail activity, and both paths refresh the fragment.
 */
package pl.dorvovio.matrix.services.catalog.actions;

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
 * Class that implement AsyncTask of sending deny order request
 *
 */
public class CatalogActionSetOrderDeny extends AsyncTask<Order, Void, String> {

    private Context context;
    private ServiceOpenOrdersFragment fragment;
    private String comment;

    /**
     * Set in doInBackground and read in onCancelled. It is null when the cancel came only from a
     * null status.
     */
    private Exception exception;

    /**
     * Carries the order from doInBackground to onPostExecute for the detail reload.
     */
    private Order order;

    public CatalogActionSetOrderDeny(Context context, ServiceOpenOrdersFragment fragment, String comment) {
        this.context = context;
        this.fragment = fragment;
        this.comment = comment;
    }

    /**
     * Reads params[0] only, so at least one order must be passed to execute.
     */
    protected String doInBackground(Order... params) {

        Order order = params[0];
        this.order = order;

        CatalogActionsClient client = new CatalogActionsClient(context);
        String status = null;
        try {
            status = client.setOrderDeny(order, comment);
            // The result is unused. The call matters only through a MaintenanceException, which is
            // handled by the first catch.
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

        // An exception from setOrderDeny leaves status null, so this check cancels again. A null
        // status without an exception gives a silent cancel that only hides progress and refreshes
        // the fragment.
        if (status == null) {
            cancel(true);
        }

        return status;
    }

    @Override
    protected void onCancelled(String s) {
        if (exception instanceof MaintenanceException) {
            AlertDialogHelper.showDialog(ActivityMediator.getInstance().getActivity());
        }

        if (exception instanceof WebConnectionException) {
            Snackbar.make(ActivityMediator.getInstance().getActivity().getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
        }

        if (exception instanceof ServerErrorException) {

            AlertDialogHelper.showServerErrorDialog(ActivityMediator.getInstance().getActivity());
        }
        // Guarded by context, yet the progress indicator is hidden on the mediator's activity, not
        // on context.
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

        // Reached only with a non-null status. The status text itself is not inspected.
        if (context != null) {
            ProgressBarHelper.setProgressVisibility(context, R.id.progress, View.GONE);
            // The order detail screen reloads the denied order so its shown state follows the
            // server.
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
