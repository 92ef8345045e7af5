/*
 * Opens the approval named by the "approval" query parameter. loadData loads the service catalog,
 * and searchForNeededData scans that catalog's approvals list for the first matching order. If the
 * service screen is present, it is switched to its approvals tab whether or not an order matched.
 * A match opens in the approval detail activity. The matching order, or null, becomes the link's
 * data item.
 */
package pl.dorvovio.matrix.links;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.cyravia.m42mobile.R;

import java.util.regex.Pattern;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.catalog.Order;
import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.activities.catalog.ServiceCatalogApprovalDetailsActivity;
import pl.dorvovio.matrix.view.fragments.catalog.ServiceFragment;

public class ApprovalsDirectLink extends DirectLink {

    private Activity activity = null;

    public ApprovalsDirectLink(Context context) {
        super(context);
        activity = (Activity) context;
    }

    @Override
    public void loadData() {
        super.loadData();
        // Loads the service catalog whose approvals list searchForNeededData scans.
        DataContext.serviceCatalog.load(getContext());
    }

    @Override
    public Object searchForNeededData(String query) {

        Uri myUri = Uri.parse(query);
        String orderId = myUri.getQueryParameter("approval");

        // UUID-shaped ids are matched against the order object id, anything else against the ticket number
        Pattern p = Pattern.compile("[a-f0-9]*-[a-f0-9]*-[a-f0-9]*-[a-f0-9]*-[a-f0-9]*");
        // The list is copied into an array, so the scan works on the orders present at this
        // moment.
        Order[] approvalOrders = DataContext.serviceCatalog.getApprovalsOrderList().toArray(new Order[0]);
        Order selectedOrder = null;

        for (int i = 0; i < approvalOrders.length; i++) {
            Order o = approvalOrders[i];
            // The pattern needs exactly five runs of lowercase hex digits joined by four hyphens,
            // and any run may be empty. For example, "3f2a-01-bc-9-d4" is compared with object
            // ids, while "SR-1001" has one hyphen and is compared with ticket numbers. Because the
            // test depends only on orderId, every order in one scan is compared by the same field.
            if (p.matcher(orderId).matches()) {
                // Header rows and rows that carry empty-item text are skipped, so only real orders
                // can be selected.
                if (!o.isHeader() && o.getEmptyItemText() == null && o.getOrderObjectID().equals(orderId)) {
                    selectedOrder = o;
                    break;
                }
            } else {
                if (!o.isHeader() && o.getEmptyItemText() == null && o.getTicketNumber().equals(orderId)) {
                    selectedOrder = o;
                    break;
                }
            }

        }

        // The service screen is taken from the activity held by ActivityMediator. DirectLink.init
        // sets that activity from this link's context only when none is set yet.
        FragmentActivity mainActivity = (FragmentActivity)ActivityMediator.getInstance().getActivity();

        // The tab is switched even when no order matched, so a link with an unknown id still lands
        // on the approvals list.
        ServiceFragment serviceFragment = (ServiceFragment)mainActivity.getSupportFragmentManager().findFragmentByTag("ServiceFragment");
        if(serviceFragment != null) {
            serviceFragment.setOpenTab(ServiceFragment.Tabs.APPROVALS);
        }

        if (selectedOrder != null) {

            // The detail activity is started from this link's own activity, not from the
            // mediator's. The order travels as an extra.
            Intent startActivityIntent = new Intent(activity, ServiceCatalogApprovalDetailsActivity.class);
            startActivityIntent.putExtra("selectedOrder", selectedOrder);
            activity.startActivity(startActivityIntent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }

        // A null result makes dataItemExists report false after init.
        return selectedOrder;
    }
}
