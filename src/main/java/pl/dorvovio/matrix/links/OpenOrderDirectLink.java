/*
 * Opens the open order whose ticket number equals the "openorder" query parameter. loadData adds
 * nothing to the base hook, so the search uses whatever open-orders list the service catalog
 * already holds. If the service screen is present, it is switched to its orders tab whether or not
 * an order matched. A match opens in the open-order detail activity. The order or null is
 * returned.
 */
package pl.dorvovio.matrix.links;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.catalog.Order;
import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.activities.catalog.ServiceCatalogOpenOrderDetailActivity;
import pl.dorvovio.matrix.view.fragments.catalog.ServiceFragment;

public class OpenOrderDirectLink extends DirectLink {

    private Activity activity = null;

    public OpenOrderDirectLink(Context context) {
        super(context);
        activity = (Activity)context;
    }

    @Override
    public void loadData() {
        super.loadData();

    }

    @Override
    public Object searchForNeededData(String query) {

        Uri myUri = Uri.parse(query);
        String orderId = myUri.getQueryParameter("openorder");

        Order[] openOrdersModels = DataContext.serviceCatalog.getOpenOrdersList().toArray(new Order[0]);
        Order selectedRow = null;

        for (int i = 0; i < openOrdersModels.length; i++) {
            Order o = openOrdersModels[i];
            // Header rows are skipped, and only ticket numbers are compared. For example,
            // "openorder=SR-1001" selects the first order whose ticket number is "SR-1001".
            if (!o.isHeader() && o.getTicketNumber().equals(orderId)) {
                selectedRow = o;
                break;
            }
        }

        // The service screen is taken from ActivityMediator's activity, while the detail activity
        // is started from this link's own activity.
        FragmentActivity mainActivity = (FragmentActivity)ActivityMediator.getInstance().getActivity();
        ServiceFragment serviceFragment = (ServiceFragment)mainActivity.getSupportFragmentManager().findFragmentByTag("ServiceFragment");
        if(serviceFragment != null) {
            serviceFragment.setOpenTab(ServiceFragment.Tabs.ORDERS);
        }

        if (selectedRow != null) {
            Intent startActivityIntent = new Intent(activity, ServiceCatalogOpenOrderDetailActivity.class);
            startActivityIntent.putExtra("selectedOrder", selectedRow);
            activity.startActivity(startActivityIntent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }

        return selectedRow;
    }
}
