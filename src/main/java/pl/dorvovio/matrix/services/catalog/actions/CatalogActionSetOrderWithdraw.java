/*
 * Sends a withdraw request for one order with a reason on a background thread. onPreExecute shows
 * progress, and doInBackground cancels on any caught exception or a null status; a null status
 * also sets a flag that makes onCancelled show a generic failure snackbar. On success,
 * onPostExecute reloads details in the detail activity and refreshes the fragment if it is an
 * open-orders fragment. With no fragment, it shows a withdrawn snackbar instead. Unlike the other
 * order tasks, the cancel path does not refresh the fragment.
 */
package pl.dorvovio.matrix.services.catalog.actions;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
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
 * Class that implement AsyncTask of sending withdraw order request
 *
 */
public class CatalogActionSetOrderWithdraw extends AsyncTask<Order, Void, String> {

    private Context context;
    /**
     * Typed as a plain Fragment. Only a ServiceOpenOrdersFragment gets refreshed, while null
     * switches onPostExecute to the snackbar.
     */
    private Fragment fragment;
    private String reason = "";
    /**
     * True whenever doInBackground ends with a null status. Read only by onCancelled.
     */
    boolean withdrawFiled = false;

    private Exception exception;

    /**
     * Filled in doInBackground so that onPostExecute can reload the same order's details.
     */
    private Order order = null;

    public CatalogActionSetOrderWithdraw(Context context, Fragment fragment, String reason) {
        this.context = context;
        this.fragment = fragment;
        this.reason = reason;
    }

    /**
     * Uses params[0] only, so execute needs at least one order.
     */
    protected String doInBackground(Order... params) {

        CatalogActionsClient client = new CatalogActionsClient(context);
        Order order = params[0];
        this.order = order;

        String status = null;
        try {
            status = client.setOrderWithdraw(order, reason);
            // The result is ignored. If this throws after setOrderWithdraw returned, status is
            // non-null, so withdrawFiled stays false and only the maintenance dialog appears.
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

        // An exception from setOrderWithdraw leaves status null, so withdrawFiled is also set, and
        // onCancelled shows the failure snackbar after the specific message. For example, a
        // WebConnectionException gives both the offline snackbar and the failure snackbar.
        if (status == null) {
            cancel(true);
            withdrawFiled = true;
        }

        return status;
    }

    @Override
    protected void onCancelled(String s) {
        // Hides the indicator on context first; the unconditional call further down then hides it
        // on the mediator's activity as well.
        if (context != null) {
            ProgressBarHelper.setProgressVisibility(context, R.id.progress, View.GONE);
        }

        if (exception instanceof MaintenanceException) {
            AlertDialogHelper.showDialog(ActivityMediator.getInstance().getActivity());
        }

        if (exception instanceof WebConnectionException) {
            Snackbar.make(ActivityMediator.getInstance().getActivity().getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
        }

        if (exception instanceof ServerErrorException) {

            AlertDialogHelper.showServerErrorDialog(ActivityMediator.getInstance().getActivity());
        }

        // Shown for every null-status cancel, including the silent case where no exception was
        // caught.
        if (withdrawFiled) {
            Snackbar.make(ActivityMediator.getInstance().getActivity().getWindow().getDecorView().findViewById(android.R.id.content), R.string.opder_opetation_failed, Snackbar.LENGTH_SHORT).show();
        }

        // Runs even when context is null, using ActivityMediator's activity.
        ProgressBarHelper.setProgressVisibility(ActivityMediator.getInstance().getActivity(), R.id.progress, View.GONE);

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


        // Any non-null status reaches this point; its text is not checked.
        if (context != null) {
            ProgressBarHelper.setProgressVisibility(context, R.id.progress, View.GONE);
            if (context instanceof ServiceCatalogOpenOrderDetailActivity) {
                ServiceCatalogOpenOrderDetailActivity activity = (ServiceCatalogOpenOrderDetailActivity) context;
                OrderDetailDownloaderTask orderDetailDownloader = new OrderDetailDownloaderTask(activity);
                orderDetailDownloader.execute(order);
            }
        }

        // A fragment of another type gets no refresh and no snackbar.
        if (fragment != null) {
            if (fragment instanceof ServiceOpenOrdersFragment) {
                ((ServiceOpenOrdersFragment) fragment).updateData(false);
            }
        } else {
            // Without a fragment, context is cast to Activity to show the withdrawn message, so it
            // must be an Activity here.
            Snackbar.make(((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content), R.string.order_withdrawn, 1).show();
        }

        super.onPostExecute(result);
    }
}
