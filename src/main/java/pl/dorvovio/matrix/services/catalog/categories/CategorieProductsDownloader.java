/*
 * Loads one category's services into the catalog section off the main thread. onPreExecute records
 * the catalog, registers the task in DataContext.listOfAsyncTasks and raises loading slot 0.
 * doInBackground asks CategoriesProductsServiceClient for the products. On success onPostExecute
 * refreshes the shared cache and the shown list; on failure onCancelled reports the error instead.
 * Both paths end in finish, which lowers the slot and unregisters the task.
 */
package pl.dorvovio.matrix.services.catalog.categories;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

import com.cyravia.m42mobile.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;

/**
 * Downloads the services of one category for the selected catalog and shows them as the
 * category's products. They are also kept in the category product cache, marked with the category
 * and the catalog they were fetched for, so ServiceSection finds them next time without a
 * download. Clears loading slot 0 of the catalog section and broadcasts "searchTextChange" when
 * done, also after a failure.
 */
public class CategorieProductsDownloader extends AsyncTask<Void, Void, List<Product>> {

    private Activity activity;
    private String categorieId;
    private String catalogId;
    /**
     * Written on the background thread just before cancel(true) so onCancelled can pick the
     * message; stays null when the task is cancelled from outside, and then only the broadcast is
     * sent.
     */
    private Exception exception;

    public CategorieProductsDownloader(Activity activity, String categorieId) {
        this.activity = activity;
        this.categorieId = categorieId;
    }

    @Override
    protected void onPreExecute() {
        // The catalog is taken now, so a catalog switched during the download does not get these
        // products.
        catalogId = DataContext.catalogId;
        DataContext.listOfAsyncTasks.add(this);
        DataContext.serviceCatalog.setLoadingOnProgress(true, 0);
        super.onPreExecute();
    }

    @Override
    protected List<Product> doInBackground(Void... params) {
        List<Product> products = new ArrayList<>();
        try {
            // A null reply leaves the list empty, so onPostExecute always gets a non-null list.
            List<Product> result = new CategoriesProductsServiceClient(activity).getProducts(categorieId);
            if (result != null) {
                products.addAll(result);
            }
        } catch (MaintenanceException e) {
            exception = e;
            // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so neither
            // the cache nor the shown list changes on a failed download.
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
        return products;
    }

    @Override
    protected void onCancelled() {
        finish();
        if (activity != null) {
            // The checks are separate ifs, and an IOException matches none of them, so it produces
            // only the broadcast below.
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

    @Override
    protected void onPostExecute(List<Product> result) {
        // Older cache entries of this category and catalog are replaced by the fresh ones.
        Iterator<Product> cached = DataContext.categories.getProductCategorieList().iterator();
        while (cached.hasNext()) {
            Product product = cached.next();
            // An entry is dropped only when both category and catalog match; for example, the same
            // category cached under another catalog id stays in the cache.
            if (categorieId.equals(product.getCategoryId()) && sameCatalog(product.getCatalogId())) {
                cached.remove();
            }
        }
        // The returned objects themselves are tagged, and these same objects go into both the
        // cache and the shown list.
        for (Product product : result) {
            product.setCategoryId(categorieId);
            product.setCatalogId(catalogId);
        }
        DataContext.categories.getProductCategorieList().addAll(result);

        // Shown only while the user still looks at this category.
        if (categorieId.equals(DataContext.categories.getSelectedCategorie())) {
            // Cleared first so the shown list holds exactly this download, which may be empty when
            // the server sent nothing.
            DataContext.serviceCatalog.getProductsToCategorie().clear();
            DataContext.serviceCatalog.getProductsToCategorie().addAll(result);
        }

        finish();
        if (activity != null) {
            activity.sendBroadcast(new Intent("searchTextChange"));
        }
        super.onPostExecute(result);
    }

    private boolean sameCatalog(String productCatalogId) {
        // Null-aware comparison, so a product cached with no catalog matches only when the
        // recorded catalog is also null.
        return catalogId == null ? productCatalogId == null : catalogId.equals(productCatalogId);
    }

    /**
     * Called on both the success path and the cancel path. Only one registration of this task is
     * removed; when it is not in the list, nothing is removed.
     */
    private void finish() {
        DataContext.serviceCatalog.setLoadingOnProgress(false, 0);
        int index = DataContext.listOfAsyncTasks.indexOf(this);
        if (index != -1) {
            DataContext.listOfAsyncTasks.remove(index);
        }
    }
}
