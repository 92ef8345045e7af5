/*
 * Loads the ten most recently added catalog services off the main thread and stores the parsed
 * list in DataContext.serviceCatalog. If a declared exception is thrown, doInBackground records it
 * and cancels, so onCancelled runs instead of onPostExecute and shows the matching notice. Both
 * paths end by broadcasting "services_widget_refresh" so listeners redraw.
 */
package pl.dorvovio.matrix.services.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

import com.cyravia.m42mobile.R;

import java.io.IOException;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.json.service_catalog.ServiceCatalogParser;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;

public class GetLast10AddedServices extends AsyncTask<Void, Void, String> {

    private Context context;
    /**
     * Set on the worker thread and read in onCancelled to pick which notice is shown; it stays
     * null on success.
     */
    private Exception exception;

    public GetLast10AddedServices(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        DashboardClient client = new DashboardClient(context);
        String s = "";

        try {
            s = client.downloadLast10AddedServices();
            // A MaintenanceException thrown by this check is handled like a network failure: the
            // task is recorded as failed and cancelled.
            MaintenanceException.isMaintenanceMode(s);
            return s;
        } catch (MaintenanceException e) {
            exception = e;
            // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so the ""
            // returned below is discarded.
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
        return "";
    }

    @Override
    protected void onCancelled() {
        if (exception instanceof MaintenanceException)
            AlertDialogHelper.showDialog(context);
        if (exception instanceof WebConnectionException) {
            // Casts the context to Activity, so the constructor must receive an Activity or this
            // throws ClassCastException.
            Snackbar.make(((Activity) context).getWindow().getDecorView()
                    .findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
        }
        if (exception instanceof ServerErrorException)
            AlertDialogHelper.showServerErrorDialog(context);
        Intent intent = new Intent("services_widget_refresh");
        context.sendBroadcast(intent);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(String s) {
        try {
            ServiceCatalogParser parser = new ServiceCatalogParser();
            // If parsing fails, the IOException is printed and the stored list keeps its previous
            // value, but the refresh broadcast is still sent.
            DataContext.serviceCatalog.setLastAddedServices(parser.parseList(s));
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent("services_widget_refresh");
        context.sendBroadcast(intent);
        super.onPostExecute(s);
    }
}
