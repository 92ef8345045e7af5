/*
 * Downloads pages of approval orders in the background and stores them in the shared service
 * catalog. A lazy run appends the next page to the existing approvals list. A full run first
 * refreshes the open-approval list with OPEN orders that need a decision, then replaces the
 * approvals list with page 0. Progress and the shared task list are set in onPreExecute and undone
 * in onPostExecute or onCancelled, which also reports maintenance, offline and server errors; a
 * bound fragment is redrawn with the result either way.
 */
package pl.dorvovio.matrix.services.catalog.approvals;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

import com.cyravia.m42mobile.R;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.catalog.Order;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.fragments.catalog.ServiceApprovalsFragment;

public class ApprovalsDownloader extends AsyncTask<String, Void, List<Order>> {
    private Context context;
    private Exception exception;
    private int shiftOfDownloader = 0;
    private boolean lazy;
    /**
     * Filters the main download; the fragment constructor leaves it null, which
     * ApprovalsServiceClient turns into a filter covering every state.
     */
    private IncidentState state;

    /**
     * Page size; the fragment constructor keeps the default of 20.
     */
    private int SIZE_OF_BUFFOR = 20;

    private List<Order> orders = null;
    private ServiceApprovalsFragment fragment = null;

    public ApprovalsDownloader(Context context, Boolean lazy, int SIZE_OF_BUFFOR, IncidentState state) {
        this.context = context;
        this.lazy = lazy;
        this.SIZE_OF_BUFFOR = SIZE_OF_BUFFOR;
        this.state = state;
    }

    public ApprovalsDownloader(ServiceApprovalsFragment fragment, Boolean lazy) {
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.lazy = lazy;
        this.state = null;
    }

    @Override
    protected List<Order> doInBackground(String... params) {
        // The lazy page index is the number of orders already loaded divided by the page size,
        // rounded up: with 20 per page, 40 orders give 2, and 45 give 2 plus 1 for the remainder,
        // so 3. A full run always uses index 0.
        int size = DataContext.serviceCatalog.getApprovalsOrderList().size();
        if (lazy) {
            shiftOfDownloader = size / SIZE_OF_BUFFOR;
            if (size % SIZE_OF_BUFFOR > 0)
                shiftOfDownloader++;
        } else {
            shiftOfDownloader = 0;
        }
        try {
            ApprovalsServiceClient client = new ApprovalsServiceClient(context);

            if (!lazy) {
                // This request always asks for OPEN orders, whatever state is, and only those
                // whose needDecision is true go into the open-approval list.
                orders = client.getApprovals(shiftOfDownloader, SIZE_OF_BUFFOR, IncidentState.OPEN);
                List<Order> orderList = new ArrayList<Order>();
                for (Order o : orders) {
                    if (o.needDecision()) {
                        orderList.add(o);
                    }
                }

                // Clearing and refilling keeps the same list instance in the section model, which
                // ApprovalNotification later searches.
                DataContext.serviceCatalog.getSectionModel().getApprovalsOpenApporvalOrderList().clear();
                DataContext.serviceCatalog.getSectionModel().getApprovalsOpenApporvalOrderList().addAll(orderList);
            }

            // The main page uses state; a full run clears the approvals list before appending
            // while a lazy run only appends, and the stored list itself is returned, not just the
            // new page.
            orders = client.getApprovals(shiftOfDownloader, SIZE_OF_BUFFOR, state);
                if (!lazy)
                    DataContext.serviceCatalog.getApprovalsOrderList().clear();
                DataContext.serviceCatalog.getApprovalsOrderList().addAll(orders);
                DataContext.serviceCatalog.save(context);
                orders = DataContext.serviceCatalog.getApprovalsOrderList();

            return orders;
        } catch (MaintenanceException e) {
            // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, and the stored
            // exception lets onCancelled show the matching dialog or snackbar.
            this.cancel(true);
            exception = e;
        } catch (WebConnectionException e) {
            this.cancel(true);
            exception = e;
        } catch (ServerErrorException e) {
            exception = e;
            this.cancel(true);
        } catch (Exception e) {
            // Any other exception is only printed and the task is not cancelled, so onPostExecute
            // runs with whatever orders held, which may be null or a page not yet stored.
            e.printStackTrace();
        }
        return orders;
    }

    @Override
    protected void onPreExecute() {
        //set progress
        DataContext.serviceCatalog.setLoadingOnProgress(true, 3);
        DataContext.listOfAsyncTasks.add(this);
    }

    @Override
    protected void onCancelled(List<Order> result) {
        // The bounds check skips removal when this task is not in the list, where indexOf gives
        // -1.
        int index = DataContext.listOfAsyncTasks.indexOf(this);
        if ((index > -1) && (index < DataContext.listOfAsyncTasks.size()))
            DataContext.listOfAsyncTasks.remove(index);

        if (exception instanceof MaintenanceException) {
            AlertDialogHelper.showDialog(ActivityMediator.getInstance().getActivity());
        }
        if (exception instanceof WebConnectionException) {
            Snackbar.make(ActivityMediator.getInstance().getActivity().getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
        }
        if (exception instanceof ServerErrorException) {
            AlertDialogHelper.showServerErrorDialog(ActivityMediator.getInstance().getActivity());
        }
        //set progress
        DataContext.serviceCatalog.setLoadingOnProgress(false, 3);
        // result is the value doInBackground returned after cancelling, that is orders as it stood
        // at the failure.
        if (fragment != null)
            fragment.redrawList(result);

    }

    @Override
    protected void onPostExecute(List<Order> result) {

        DataContext.listOfAsyncTasks.remove(DataContext.listOfAsyncTasks.indexOf(this));
        //set progress
        DataContext.serviceCatalog.setLoadingOnProgress(false, 3);


        if (fragment != null)
            fragment.redrawList(result);

        // Receivers of open_approvals_refresh are notified only after a run that was not
        // cancelled.
        Intent i = new Intent("open_approvals_refresh");
        context.sendBroadcast(i);
        super.onPostExecute(result);
    }

    /**
     * Each state carries the numeric value that ApprovalsServiceClient writes into its State
     * filter.
     */
    public enum IncidentState{
        OPEN(1040),
        APPROVED(1042),
        DECLINED(1043),
        PROVISIONED(1045),
        PROVISIONING_FAILED(1046),
        WITHDRAWN(1048),
        FULFILLED(1049),
        ACCEPTANCE_DENIED(1051),
        CANCELLED(1052);


        int value = 0;
        IncidentState(int value){
            this.value = value;
        }

        public int getValue(){
            return value;
        }
    }
}
