/*
 * Downloads one page of workplace bookings as Product objects, attaches each product's progress
 * chain, and stores the products in the workplace list of DataContext.serviceCatalog. A lazy run
 * fetches the page after the items already held and appends to the list. A full run fetches page 0
 * and replaces the list. onPreExecute registers the task in DataContext.listOfAsyncTasks and marks
 * the section as loading. onPostExecute unregisters the task and redraws the fragment. onCancelled
 * redraws and shows a message chosen by the recorded exception.
 */
package pl.dorvovio.matrix.services.catalog;

import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

import com.cyravia.m42mobile.R;

import java.io.IOException;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.dataManagement.sectionManagement.ServiceSection;
import pl.dorvovio.matrix.json.service_catalog.JsonWorkplaceParser;
import pl.dorvovio.matrix.json.service_catalog.ProgressChainJsonParser;
import pl.dorvovio.matrix.model.catalog.OrderProgressChain;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.fragments.catalog.ServiceWorkspaceFragment;

public class WorkplaceDownloaderTask extends AsyncTask<String, Void, List<Product>> {


    private ServiceWorkspaceFragment fragment;
    private boolean lazy;
    private Exception exception;
    private List<Product> products = null;
    private int shiftOfDownloader = 0;
    /**
     * Used as the PageSize of each request and as the divisor that turns the held item count into
     * the next page index.
     */
    private int SIZE_OF_BUFFOR = 10;
    private boolean maintenanceMode = true;

    public WorkplaceDownloaderTask(ServiceWorkspaceFragment fragment, boolean isLazyDownload) {
        this.fragment = fragment;
        this.lazy = isLazyDownload;
    }

    @Override
    protected List<Product> doInBackground(String... params) {
        ServiceCatalogClient client = new ServiceCatalogClient(fragment.getActivity());
        // startIndex is the number of products the list holds before this download.
        int startIndex = DataContext.serviceCatalog.getWorkplaceList().getSize();
        if (lazy) {
            // Rounds the held count up to whole pages. For example, 25 held items give 2 full
            // pages plus a remainder of 5, so page 3 is requested, while 20 items give page 2.
            shiftOfDownloader = startIndex / SIZE_OF_BUFFOR;
            if (startIndex % SIZE_OF_BUFFOR > 0) {
                shiftOfDownloader++;
            }
        } else {
            shiftOfDownloader = 0;
        }

        try {
            String data = client.getWorkplaceItems(null, shiftOfDownloader, SIZE_OF_BUFFOR);
            MaintenanceException.isMaintenanceMode(data);
            JsonWorkplaceParser parser = new JsonWorkplaceParser();
            products = parser.parseList(data);
            if (products != null) {
                // An empty page returns at once, leaving the stored list untouched even on a full
                // run.
                if (products.size() == 0) {
                    return products;
                }
                for (Product product : products) {
                    // Each product costs one more request, so cancellation is checked between
                    // products. Products after the break get no progress chain but are still
                    // stored.
                    if (isCancelled()) {
                        break;
                    }
                    String json = client.getOrderProgressForService(product.getObjectId());
                    ProgressChainJsonParser parserChain = new ProgressChainJsonParser();
                    List<OrderProgressChain> progress = parserChain.parseList(json);
                    product.setProgressChain(progress);
                    for (OrderProgressChain p : progress) {
                        // Because && binds tighter than ||, the active step is the image skin id
                        // of the first chain entry whose first line is Pending, or whose second
                        // line is Pending while no active step name is set yet.
                        if (p.getLine1() != null && p.getLine1().equals("Pending") || (p.getLine2() != null && p.getLine2().equals("Pending")) && product.getActiveStepName() == null) {
                            product.setActiveStepName(p.getImageSkinId());
                            break;
                        }
                    }
                }
                // The old list is cleared only after the new page has parsed, so a failed full
                // download keeps the items already stored.
                if (!lazy)
                    DataContext.serviceCatalog.getWorkplaceList().clear();
                DataContext.serviceCatalog.getWorkplaceList().products.addAll(products);
                if (fragment != null) {
                    DataContext.serviceCatalog.save(fragment.getActivity());
                }
            }
        } catch (MaintenanceException e) {
            exception = e;
            cancel(true);
        } catch (IOException e) {
            exception = e;
            cancel(true);
        } catch (WebConnectionException e) {
            e.printStackTrace();
            exception = e;
        } catch (ServerErrorException e) {
            cancel(true);
            exception = e;
        }
        return products;
    }

    @Override
    protected void onCancelled() {
       // Does the same redraw as onPostExecute, then shows one message per recorded exception
       // type: a maintenance dialog, an offline snackbar or a server error dialog.
       if(fragment!=null) {
           fragment.redrawList(true, null);
           if(exception instanceof MaintenanceException){
               AlertDialogHelper.showDialog(fragment.getActivity());
           }
           if(exception instanceof WebConnectionException){
               Snackbar
                       .make(fragment.getActivity().getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT)
                       .show();
           }
          if(exception instanceof ServerErrorException){
              AlertDialogHelper.showServerErrorDialog(fragment.getActivity());
          }
       }
        super.onCancelled();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        if (!isCancelled() && fragment != null) {
            fragment.redrawList(false, products);
        }
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
        // The task is registered here and removed by index in onPostExecute, which needs the task
        // to still be in the list.
        DataContext.listOfAsyncTasks.add(this);
        ServiceSection serviceCatalog = DataContext.serviceCatalog;
        DataContext.serviceCatalog.getSectionModel();
        serviceCatalog.setLoadingOnProgress(true, 2);
    }

    @Override
    protected void onPostExecute(List<Product> result) {
        DataContext.listOfAsyncTasks.remove(DataContext.listOfAsyncTasks.indexOf(this));
        if (fragment != null)
            fragment.redrawList(true, null);
        super.onPostExecute(result);
    }
}
