/*
 * Posts a return order for a set of bookings on a background thread, then tidies the screen on the
 * main thread. doInBackground turns the booking ids into a JSON array, adds the order text, posts
 * it and checks the reply for maintenance mode. A failure stores the exception and cancels the
 * task. onCancelled shows one message while onPostExecute flags the service change and confirms.
 * Both hide R.id.progress and refresh the workspace fragment when there is one.
 */
package pl.dorvovio.matrix.services.catalog.orders;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.cyravia.m42mobile.R;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.io.net.ServiceFactory;
import pl.dorvovio.matrix.io.net.WebClient;
import pl.dorvovio.matrix.io.net.WebClientFactory;
import pl.dorvovio.matrix.json.client.RequestMethodEnum;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.activities.catalog.WorkplaceServiceDetailActivity;
import pl.dorvovio.matrix.view.controls.ProgressBarHelper;
import pl.dorvovio.matrix.view.fragments.catalog.ServiceWorkspaceFragment;

/**
 * Orders the return (uninstallation) of booked services after the server has prepared the
 * uninstall cart: POST CreateUninstallOrder of the catalog order service with the booking ids
 * and the order text given as first parameter, the same body shape as CreateRepairOrder. Hides
 * the progress bar the preparing task showed and reloads the services list (or the detail it was
 * started from) either way.
 */
public class CreateUninstalOrderTask extends AsyncTask<String, Void, String> {

    private Activity activity;
    /**
     * Must be non-null because doInBackground iterates it. An empty array sends an empty
     * BookingIds list.
     */
    private String[] bookingIds;
    private ServiceWorkspaceFragment fragment;
    private Exception exception;

    /**
     * The fragment may be null; then, on success, a WorkplaceServiceDetailActivity passed as the
     * activity is refreshed instead.
     */
    public CreateUninstalOrderTask(Activity activity, String[] bookingIds, ServiceWorkspaceFragment fragment) {
        this.activity = activity;
        this.bookingIds = bookingIds;
        this.fragment = fragment;
    }

    @Override
    protected String doInBackground(String... params) {
        String url = ServiceFactory.getCatalogOrderServiceURL(activity) + "CreateUninstallOrder";
        String result = null;
        try {
            JSONArray ids = new JSONArray();
            // The ids are sent in the order the caller gave them.
            for (String id : bookingIds) {
                ids.put(id);
            }
            JSONObject obj = new JSONObject();
            obj.put("BookingIds", ids);
            // A missing or null first parameter is sent as an empty order text.
            obj.put("Order", params.length > 0 && params[0] != null ? params[0] : "");

            WebClient client = WebClientFactory.getInstance(activity, url);
            result = client.DownloadData(url, RequestMethodEnum.POST, obj);
            // A maintenance reply surfaces as MaintenanceException, caught below like the
            // transport errors.
            MaintenanceException.isMaintenanceMode(result);
        } catch (JSONException e) {
            exception = e;
            cancel(true);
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
        return result;
    }

    @Override
    protected void onCancelled() {
        if (activity != null) {
            // The progress bar is hidden before any message, whatever the error type.
            ProgressBarHelper.setProgressVisibility(activity, R.id.progress, View.GONE);
            if (exception instanceof MaintenanceException) {
                AlertDialogHelper.showDialog(activity);
            } else if (exception instanceof WebConnectionException) {
                Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content),
                        R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
            } else if (exception instanceof ServerErrorException) {
                AlertDialogHelper.showServerErrorDialog(activity);
            } else {
                Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content),
                        R.string.opder_opetation_failed, Snackbar.LENGTH_SHORT).show();
            }
        }
        // The list is reloaded after a failure too, so it shows what the server actually holds.
        if (fragment != null) {
            fragment.doUpdate(false);
        }
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(String result) {
        // Set only on success; other screens read it to notice that bookings changed.
        DataContext.SERVICE_CHANGE = true;
        if (activity != null) {
            ProgressBarHelper.setProgressVisibility(activity, R.id.progress, View.GONE);
            Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content),
                    R.string.service_return_ordered, Snackbar.LENGTH_SHORT).show();
        }
        // The fragment is preferred. The detail activity is refreshed only when no fragment was
        // given.
        if (fragment != null) {
            fragment.doUpdate(false);
        } else if (activity instanceof WorkplaceServiceDetailActivity) {
            ((WorkplaceServiceDetailActivity) activity).updateView();
        }
        super.onPostExecute(result);
    }
}
