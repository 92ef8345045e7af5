/*
 * Fetches the employees-with-most-open-incidents dashboard data in the background and stores the
 * raw reply in DataContext.dashboard. doInBackground broadcasts "top_5_employees_refresh" before
 * returning, carrying the value already in the model. onPostExecute then stores the new reply and
 * broadcasts again with it. On failure the task is cancelled, so only the first broadcast is sent
 * and the model keeps its earlier value.
 */
package pl.dorvovio.matrix.services.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.IOException;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;

public class GetTop5EmployeesWithOpenTickets extends AsyncTask<Void, Void, String> {

    private Context context;
    private Exception exception;

    public GetTop5EmployeesWithOpenTickets(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        DashboardClient client = new DashboardClient(context);
        String s = null;
        try {
            s = client.downloadTop5EmployeesWithOpenTickets();
            MaintenanceException.isMaintenanceMode(s);
        } catch (MaintenanceException e) {
            // Each declared failure is recorded and cancels the task; cancellation skips
            // onPostExecute, so the model is not overwritten.
            this.exception = e;
            cancel(true);
        } catch (WebConnectionException e) {
            this.exception = e;
            cancel(true);
        } catch (IOException e) {
            this.exception = e;
            cancel(true);
        } catch (ServerErrorException e) {
            this.exception = e;
            cancel(true);
        }
        // Sent from the worker thread before the new reply is stored, so the extra holds the
        // previous result, or null if none was stored yet.
        Intent intent = new Intent("top_5_employees_refresh");
        intent.putExtra("top_5_result", DataContext.dashboard.getSectionModel().getTop5Employees());
        context.sendBroadcast(intent);
        return s;
    }

    @Override
    protected void onCancelled() {
        // Shows no notice for any failure type, unlike the other dashboard tasks.
        super.onCancelled();

    }

    @Override
    protected void onPostExecute(String s) {
        // Stores the raw reply as is, including null if the download returned null without
        // throwing.
        DataContext.dashboard.getSectionModel().setTop5Employees(s);
        Intent intent = new Intent("top_5_employees_refresh");
        intent.putExtra("top_5_result", s);
        context.sendBroadcast(intent);
        super.onPostExecute(s);
    }
}
