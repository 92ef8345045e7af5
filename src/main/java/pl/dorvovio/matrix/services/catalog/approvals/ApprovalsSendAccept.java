/*
 * Submits approval decisions for a list of orders on a background thread, splitting each order's
 * products into an approve set and a decline set and sending each set that is not empty. The first
 * maintenance, connection, I/O or server exception ends the loop and cancels the task, so
 * onCancelled shows the error and broadcasts the orders back as PENDING. A run with no such
 * exception broadcasts them as PROCEED and then asks listeners to show the approvals dialog and
 * refresh. The progress view is shown in onPreExecute and hidden on either outcome.
 */
package pl.dorvovio.matrix.services.catalog.approvals;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.cyravia.m42mobile.R;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.catalog.ApprovalStatus;
import pl.dorvovio.matrix.model.catalog.Order;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.controls.ProgressBarHelper;

public class ApprovalsSendAccept extends AsyncTask<List<Order>, Void, Void>{

    private Context context;
    private String message;
    private Exception exception;
    /**
     * Kept from doInBackground so the status broadcasts in onCancelled and onPostExecute carry the
     * same list.
     */
    private List<Order> orders;

    public ApprovalsSendAccept(Context context, String message){
        this.context = context;
        this.message = message;
    }

    @Override
    protected Void doInBackground(List<Order>... orders) {

        // Only the first list argument is used; any further lists passed to execute are ignored.
        this.orders = orders[0];
        List<Product> approve = new ArrayList<Product>();
        List<Product> decline = new ArrayList<Product>();

        ApprovalsServiceItemApprove client = new ApprovalsServiceItemApprove(context);
        ApprovalsServiceItemDecline clientDecline = new ApprovalsServiceItemDecline(context);

        String result = "";
        try {
            for (Order order : orders[0]) {
                for (Product p : order.getProducts()) {
                    // A product is declined only when it is unchecked and explicitly
                    // non-mandatory, and every other product is approved: checked=false with
                    // mandatory=false declines, checked=false with mandatory=null approves,
                    // checked=true with mandatory=false approves.
                    if (!p.isChecked() && (p.getIsMandatory() != null) && !p.getIsMandatory()) {
                        decline.add(p);
                    } else {
                        approve.add(p);
                    }
                }
                // Each set is sent only when it is not empty, so an order whose products are all
                // declined makes only the decline call.
                if (approve.size() != 0) {
                    result = client.sendApprove(order.getOrderObjectID(), approve);
                }

                if (decline.size() != 0) {
                    result = clientDecline.sendDecline(order.getOrderObjectID(), decline, message);
                }

                // When both calls run, result holds the decline response, so the maintenance check
                // sees only that one.
                MaintenanceException.isMaintenanceMode(result);
                // Both lists are cleared so products never carry over to the next order.
                approve.clear();
                decline.clear();
            }
        } catch (MaintenanceException e) {
            // The catch sits outside the loop, so orders after the failing one are not sent.
            this.cancel(true);
            exception = e;
        } catch (WebConnectionException e) {
            this.cancel(true);
            exception = e;
        } catch (IOException e) {
            this.cancel(true);
            exception = e;
        } catch (ServerErrorException e) {
            this.cancel(true);
            exception = e;
        }

        return null;
    }

    @Override
    protected void onCancelled() {
        if (exception instanceof MaintenanceException) {
            AlertDialogHelper.showDialog(ActivityMediator.getInstance().getActivity());
        }
        if (exception instanceof WebConnectionException) {
            Snackbar.make(ActivityMediator.getInstance().getActivity().getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
        }
        if (exception instanceof ServerErrorException) {
            AlertDialogHelper.showServerErrorDialog(ActivityMediator.getInstance().getActivity());
        }
        if (context != null) {
            ProgressBarHelper.setProgressVisibility(ActivityMediator.getInstance().getActivity(), R.id.progress, View.GONE);
        }

        Intent intent = new Intent("showDialogApprovals");
        intent.putExtra("paramShowDialogApprovals", false);
        context.sendBroadcast(intent);

        // Listeners get the same orders back with PENDING; the Serializable cast requires the list
        // passed to execute to be of a serializable type such as ArrayList.
        Intent i = new Intent("chagneOrderStatuses");
        i.putExtra("chagneOrders", (Serializable) orders);
        i.putExtra("chagneStatus", ApprovalStatus.PENDING);
        context.sendBroadcast(i);

        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        if (context != null) {
            ProgressBarHelper.setProgressVisibility(context, R.id.progress, View.VISIBLE);
        }
    }

    @Override
    protected void onPostExecute(Void result) {

        if (context != null) {
            ProgressBarHelper.setProgressVisibility(context, R.id.progress, View.GONE);
        }

        // On success the order is PROCEED status first, then the dialog flag true, then a refresh
        // request.
        Intent i = new Intent("chagneOrderStatuses");
        i.putExtra("chagneOrders", (Serializable) orders);
        i.putExtra("chagneStatus", ApprovalStatus.PROCEED);
        context.sendBroadcast(i);

        Intent intent = new Intent("showDialogApprovals");
        intent.putExtra("paramShowDialogApprovals", true);
        context.sendBroadcast(intent);

        Intent sucess = new Intent("refreshApprovals");
        context.sendBroadcast(sucess);

        super.onPostExecute(result);
    }
}
