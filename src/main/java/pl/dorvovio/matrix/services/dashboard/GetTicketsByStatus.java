/*
 * Fetches the incidents-by-status dashboard data in the background and keeps the raw reply in
 * DataContext.dashboard. The loading flag is set in onPreExecute and cleared on both the success
 * and failure paths. A failed download cancels the task; onCancelled shows a notice, stores null
 * and broadcasts "open_tickets_refresh" with no result extra. On success the reply is stored and
 * broadcast under "open_tickets_result".
 */
package pl.dorvovio.matrix.services.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

import com.cyravia.m42mobile.R;

import java.io.IOException;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.activities.ActivityMediator;

public class GetTicketsByStatus extends AsyncTask<Void, Void, String> {

    private Context context;
    private Exception exception;

    public GetTicketsByStatus(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        DashboardClient client = new DashboardClient(context);
        String s = null;
        try {
            s = client.downloadTicketsByStatus();
            MaintenanceException.isMaintenanceMode(s);
            } catch (MaintenanceException | WebConnectionException | IOException | ServerErrorException e) {
            exception = e;
            cancel(true);
        }
        return s;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (exception instanceof MaintenanceException)
            AlertDialogHelper.showDialog(ActivityMediator.getInstance().getActivity());
        if (exception instanceof WebConnectionException) {
            Snackbar.make(ActivityMediator.getInstance().getActivity().getWindow().getDecorView()
                    .findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
        }
        if (exception instanceof ServerErrorException) {
            AlertDialogHelper.showServerErrorDialog(context);
        }
        // Storing null on failure lets readers of the model tell a failed load apart from a
        // successful empty reply, which is stored as "".
        DataContext.dashboard.setLoadingOnProgressTicketsByStatus(false);
        DataContext.dashboard.getSectionModel().setTicketByStatus(null);
        Intent intent = new Intent("open_tickets_refresh");
        context.sendBroadcast(intent);
    }

    @Override
    protected void onPreExecute() {
        DataContext.dashboard.setLoadingOnProgressTicketsByStatus(true);
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String s) {
        DataContext.dashboard.setLoadingOnProgressTicketsByStatus(false);
        // A null reply is stored as "", so null in the model only ever means the load was
        // cancelled.
        if(s == null)
            s = "";
        DataContext.dashboard.getSectionModel().setTicketByStatus(s);
        Intent intent = new Intent("open_tickets_refresh");
        // Only the success broadcast carries the result extra; receivers of the failure broadcast
        // must read the model instead.
        intent.putExtra("open_tickets_result", s);
        context.sendBroadcast(intent);
        super.onPostExecute(s);
    }

}
