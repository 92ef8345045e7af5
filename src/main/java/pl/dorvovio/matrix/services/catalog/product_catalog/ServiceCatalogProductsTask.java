/*
 * Collects one catalog's orderable services through repeated paged requests to
 * ServiceCatalogClient, parsing each page with ServiceCatalogParser. The task registers in
 * DataContext.listOfAsyncTasks and raises loading slot 0 before starting. On success onPostExecute
 * rebuilds both catalog lists, with and without children, and saves them. On failure onCancelled
 * reports the stored exception instead. Both paths call finish and broadcast "searchTextChange".
 */
package pl.dorvovio.matrix.services.catalog.product_catalog;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

import com.cyravia.m42mobile.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.json.service_catalog.ServiceCatalogParser;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;

/**
 * Downloads every service the user may order from one catalog (the first parameter; none or an
 * empty id means the default catalog) page by page, then replaces the catalog section's product
 * lists, stores them and broadcasts "searchTextChange" so the catalog screens redraw. Loading
 * slot 0 of the catalog section is raised while it runs.
 */
public class ServiceCatalogProductsTask extends AsyncTask<String, Void, List<Product>> {

    /**
     * Requested per page. A page shorter than this is taken as the last one.
     */
    public static final int PAGE_SIZE = 50;

    private Activity activity;
    private Exception exception;

    public ServiceCatalogProductsTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        DataContext.listOfAsyncTasks.add(this);
        DataContext.serviceCatalog.setLoadingOnProgress(true, 0);
        super.onPreExecute();
    }

    @Override
    protected List<Product> doInBackground(String... params) {
        // An explicit parameter wins; otherwise the current DataContext.catalogId is used.
        String catalog = params != null && params.length > 0 ? params[0] : DataContext.catalogId;
        if (catalog != null && catalog.isEmpty()) {
            catalog = null;
        }

        ServiceCatalogClient client = new ServiceCatalogClient(activity);
        ServiceCatalogParser parser = new ServiceCatalogParser();
        List<Product> products = new ArrayList<>();
        // Ids seen across all pages, used to drop services that are repeated.
        Set<String> ids = new HashSet<>();
        try {
            int pageIndex = 0;
            // Also stops paging once the task is cancelled from outside.
            while (!isCancelled()) {
                String result = client.getProductsAvailableForUser(catalog, PAGE_SIZE, pageIndex);
                MaintenanceException.isMaintenanceMode(result);
                List<Product> page = parser.parseList(result);
                if (page == null || page.isEmpty()) {
                    break;
                }
                // A server that ignores paging sends the same services again; stop there.
                int added = 0;
                for (Product product : page) {
                    // A product without an id cannot be deduplicated and is always kept.
                    if (product.getID() == null || ids.add(product.getID())) {
                        products.add(product);
                        added++;
                    }
                }
                // For example, 120 services arrive as pages of 50, 50 and 20, and the short page
                // ends the loop after three requests. With exactly 100, a third request returns an
                // empty page and the check above ends it.
                if (added == 0 || page.size() < PAGE_SIZE) {
                    break;
                }
                pageIndex++;
            }
        } catch (MaintenanceException e) {
            exception = e;
            cancel(true);
        } catch (WebConnectionException e) {
            exception = e;
            cancel(true);
        } catch (IOException e) {
            exception = e;
            cancel(true);
        } catch (ServerErrorException e) {
            exception = e;
            cancel(true);
        }
        // After a failure the partial list is returned but never used, since onCancelled runs
        // instead of onPostExecute.
        return products;
    }

    @Override
    protected void onCancelled() {
        finish();
        if (activity != null) {
            // Separate ifs; an IOException matches none of them and gets only the broadcast.
            if (exception instanceof MaintenanceException) {
                AlertDialogHelper.showDialog(activity);
            }
            if (exception instanceof WebConnectionException) {
                Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content),
                        R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
            }
            if (exception instanceof ServerErrorException) {
                AlertDialogHelper.showServerErrorDialog(activity);
            }
            activity.sendBroadcast(new Intent("searchTextChange"));
        }
        super.onCancelled();
    }

    /**
     * Runs on the main thread, where the catalog lists are read by the adapters.
     */
    @Override
    protected void onPostExecute(List<Product> result) {
        // Replaced in place rather than reassigned, so holders of these list objects see the new
        // content.
        DataContext.serviceCatalog.getListOfAvailableProducts().clear();
        DataContext.serviceCatalog.getListOfAvailableProducts().addAll(result);

        List<Product> withChildren = new ArrayList<>();
        for (Product product : result) {
            withChildren.add(product);
            // Each service is followed directly by all its children, keeping the server's order.
            withChildren.addAll(product.getAllChilds());
        }
        DataContext.serviceCatalog.getListWithChildren().clear();
        DataContext.serviceCatalog.getListWithChildren().addAll(withChildren);

        finish();
        if (activity != null) {
            // Saving needs the activity as context, so it is skipped when there is none.
            DataContext.serviceCatalog.saveProductsCatalog(activity);
            activity.sendBroadcast(new Intent("searchTextChange"));
        }
        super.onPostExecute(result);
    }

    /**
     * Runs on both end paths. It lowers loading slot 0 and removes one registration of this task,
     * if present.
     */
    private void finish() {
        DataContext.serviceCatalog.setLoadingOnProgress(false, 0);
        int index = DataContext.listOfAsyncTasks.indexOf(this);
        if (index != -1) {
            DataContext.listOfAsyncTasks.remove(index);
        }
    }
}
