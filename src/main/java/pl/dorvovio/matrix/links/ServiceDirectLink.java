/*
 * Opens the catalog product whose id equals the "catalogservice" query parameter. loadData loads
 * the service catalog, and the search scans its available products. If the service screen is
 * present, it is switched to its catalog tab. A match opens in the service detail activity on
 * phones, with buying enabled and add-to-cart off. On tablets it opens as a product-detail dialog.
 * The product, or null, becomes the data item.
 */
package pl.dorvovio.matrix.links;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.activities.catalog.ServiceDetailActivity;
import pl.dorvovio.matrix.view.fragments.catalog.ServiceCatalogProductDetailFragment;
import pl.dorvovio.matrix.view.fragments.catalog.ServiceFragment;

public class ServiceDirectLink extends DirectLink {

    private Activity activity = null;

    public ServiceDirectLink(Context context) {
        super(context);
        activity = (Activity)context;
    }

    @Override
    public void loadData() {
        super.loadData();
        // Loads the catalog whose available-product list searchForNeededData scans.
        DataContext.serviceCatalog.load(getContext());
    }

    @Override
    public Object searchForNeededData(String query) {
        Uri myUri = Uri.parse(query);
        String serviceId = myUri.getQueryParameter("catalogservice");
        Product[] serviceModels = DataContext.serviceCatalog.getListOfAvailableProducts().toArray(new Product[0]);

        Product selectedRow = null;
        for (int i = 0; i < serviceModels.length; i++) {
            Product p = serviceModels[i];
            // A missing parameter leaves serviceId null, so equals never matches and null is
            // returned.
            if (p.getID().equals(serviceId)) {
                selectedRow = p;
                break;
            }
        }

        // This fragment manager comes from ActivityMediator's activity and serves both the tab
        // switch and the tablet dialog below.
        FragmentManager fm = ((FragmentActivity)ActivityMediator.getInstance().getActivity()).getSupportFragmentManager();
        ServiceFragment serviceFragment = (ServiceFragment)fm.findFragmentByTag("ServiceFragment");
        if(serviceFragment != null) {
            // The tab is switched even when no product matched.
            serviceFragment.setOpenTab(ServiceFragment.Tabs.CATALOG);
        }

        if (selectedRow != null) {
            if(!Tools.isTablet(activity)) {
                Intent startActivityIntent = new Intent(activity, ServiceDetailActivity.class);
                startActivityIntent.putExtra("buyButtonEnabled", true);
                startActivityIntent.putExtra("addToCart", false);
                startActivityIntent.putExtra("selectedProduct",selectedRow);
                activity.startActivity(startActivityIntent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
            } else {
                // As in the news link, the is_tablet resource must also be true, or no dialog is
                // shown while the product is still returned as found.
                if(getContext().getResources().getBoolean(R.bool.is_tablet)) {
                    // The dialog receives a clone of the product rather than the catalog list
                    // entry itself.
                    ServiceCatalogProductDetailFragment.getInstance(selectedRow.clone(), true, true, false).show(fm, "dialog");
                }
            }
        }

        return selectedRow;
    }
}
