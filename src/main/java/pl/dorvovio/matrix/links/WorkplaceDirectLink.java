/*
 * Resolves a workplace link to a product in the loaded service catalog and opens its detail
 * screen. loadData runs the base loading and then loads the service catalog section. The search
 * reads that catalog's workplace list and also switches the catalog fragment to its services tab.
 */
package pl.dorvovio.matrix.links;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.activities.catalog.WorkplaceServiceDetailActivity;
import pl.dorvovio.matrix.view.fragments.catalog.ServiceFragment;

public class WorkplaceDirectLink extends DirectLink {

    private Activity activity = null;

    public WorkplaceDirectLink(Context context) {
        super(context);
        this.activity = (Activity) context;
    }

    @Override
    public void loadData() {
        super.loadData();
        DataContext.serviceCatalog.load(getContext());
    }

    /**
     * Returns the Product whose order id equals the workplace query parameter, or null when the
     * parameter is absent or no product matches.
     */
    @Override
    public Object searchForNeededData(String url) {
        Object searchResult = null;

        Uri urlToAnalyse = Uri.parse(url);
        String workplaceId = urlToAnalyse.getQueryParameter("workplace");

        // Turned into an array for the indexed loop; the first product with a matching order id
        // wins.
        Product[] products = DataContext.serviceCatalog.getWorkplaceList().products.toArray(new Product[0]);

        for (int i = 0; i < products.length; i++) {
            if(products[i].getOrderID().equals(workplaceId)) {
                searchResult = products[i];
                break;
            }
        }
        // Found through the mediator's current activity rather than the stored one; the tab
        // switches to services even when no product matched, and a missing fragment is skipped.
        ServiceFragment catalogFragment = ((ServiceFragment) ((FragmentActivity) ActivityMediator.getInstance().getActivity()).getSupportFragmentManager().findFragmentByTag("ServiceFragment"));
        if(catalogFragment != null)
            catalogFragment.setOpenTab(ServiceFragment.Tabs.SERVICES);


        if(searchResult != null) {
            // The detail screen opens with buying disabled and index 0, and receives the product
            // itself as an extra.
            Intent intent = new Intent(activity, WorkplaceServiceDetailActivity.class);
            intent.putExtra("buyButtonEnabled", false);
            intent.putExtra("index", 0);
            intent.putExtra("selectedProduct", (Product)searchResult);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }

        return searchResult;
    }
}
