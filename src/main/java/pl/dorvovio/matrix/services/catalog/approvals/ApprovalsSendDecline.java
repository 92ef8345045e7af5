/*
 * Declines every product of each given order with one shared message on a background thread. Each
 * order is sent in its own try, so a failure cancels the task but the loop goes on to the
 * remaining orders, and the stored exception is the last one caught. On cancellation the error is
 * shown through the task's context, which the offline snackbar casts to Activity, and the orders
 * are broadcast as PENDING. Otherwise they are broadcast as PROCEED, followed by the dialog flag
 * and a refresh request.
 */
package pl.dorvovio.matrix.services.catalog.approvals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.cyravia.m42mobile.R;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import pl.dorvovio.matrix.model.catalog.ApprovalStatus;
import pl.dorvovio.matrix.model.catalog.Order;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.controls.ProgressBarHelper;

public class ApprovalsSendDecline extends AsyncTask<List<Order>, Void, Void> {

    private Context context = null;
    private String message = null;
    private List<Order> orders;
    private Exception exception;

    public ApprovalsSendDecline(Context context, String message) {
        this.message = message;
        this.context = context;
    }

    @Override
    protected Void doInBackground(List<Order>... orders) {
        // Unlike ApprovalsSendAccept there is no filtering by checked or mandatory: the whole
        // product list of each order goes to sendDecline.
        ApprovalsServiceItemDecline client = new ApprovalsServiceItemDecline(context);
        this.orders = orders[0];
        for (Order order : orders[0]) {
            try {
                // The response of each decline goes through the maintenance check before the next
                // order is sent.
                MaintenanceException.isMaintenanceMode(client.sendDecline(order.getOrderObjectID(), order.getProducts(), message));
            } catch (MaintenanceException e) {
                // cancel only sets the cancelled flag; the loop does not check it, so later orders
                // are still sent.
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

        }
        return null;
    }

    @Override
    protected void onCancelled() {
        if (exception instanceof MaintenanceException) {
            // The dialogs here use the task's own context, while the progress view below is hidden
            // through ActivityMediator's activity.
            AlertDialogHelper.showDialog(context);
        }
        if (exception instanceof WebConnectionException) {
            Snackbar.make(((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
        }
        if (exception instanceof ServerErrorException) {
            AlertDialogHelper.showServerErrorDialog(context);
        }
        if (context != null) {
            ProgressBarHelper.setProgressVisibility(ActivityMediator.getInstance().getActivity(), R.id.progress, View.GONE);
        }

        Intent intent = new Intent("showDialogApprovals");
        intent.putExtra("paramShowDialogApprovals", false);
        context.sendBroadcast(intent);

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

        // Orders are reported as PROCEED only when no order raised one of the caught exceptions.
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
