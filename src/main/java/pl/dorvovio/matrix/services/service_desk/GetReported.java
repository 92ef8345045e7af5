/*
 * Fetches the "reported" option list on a background thread and copies id, display string,
 * position and value from each parsed entry into a Reported, in array order. It then broadcasts
 * the list under INCIDENT_MANAGEMENT_REPORTED. Multi-catch blocks split failures into printed-only
 * ones, which still lead to a broadcast, and cancelling ones, which are stored for onCancelled to
 * turn into a dialog.
 */
package pl.dorvovio.matrix.services.service_desk;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

import com.google.gson.Gson;
import com.cyravia.m42mobile.R;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.json.support.DefaultListJsonParser;
import pl.dorvovio.matrix.model.service_desk.Reported;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.fragments.service_desk.IncidentManagementFragment;

public class GetReported extends AsyncTask<Void, Void, List<Reported>> {

    private Activity context;
    /**
     * Written only by the cancelling catch, before onCancelled reads it on the UI thread.
     */
    private Exception exception;

    public GetReported(Activity context) {
        this.context = context;
    }

    @Override
    protected List<Reported> doInBackground(Void... params) {
        ServiceDeskService client = new ServiceDeskService(context);
        List<Reported> reporteds = new ArrayList<>();
        Gson gson = new Gson();
        try {
            if (NetworkConnectionHelper.checkConnection(context, false)) {
                String resString = client.getReported();

                // Runs before parsing, so a maintenance response never reaches Gson.
                MaintenanceException.isMaintenanceMode(resString);
                DefaultListJsonParser[] reportedParsers = gson.fromJson(resString, DefaultListJsonParser[].class);
                // A null result from Gson, as for an empty body, leaves the list empty.
                if (reportedParsers != null) {
                    for (DefaultListJsonParser reportedParser : reportedParsers) {
                        Reported reported = new Reported();
                        reported.setId(reportedParser.getId());
                        reported.setDisplayString(reportedParser.getDisplayString());
                        reported.setPosition(reportedParser.getPosition());
                        reported.setValue(reportedParser.getValue());

                        reporteds.add(reported);
                    }
                }
            }
        } catch (WebConnectionException | IOException e) {
            // Connection and I/O failures are printed and the empty list is still broadcast.
            e.printStackTrace();
        } catch (MaintenanceException | ServerErrorException e) {
            // Maintenance and server errors cancel the task; exception keeps whichever one was
            // thrown, so onCancelled can choose the matching dialog.
            this.cancel(true);
            exception = e;
        }
        return reporteds;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (exception instanceof MaintenanceException) {
            AlertDialogHelper.showDialog(context);
        }
        if (exception instanceof WebConnectionException) {
            Snackbar.make(context.getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
        }
        if (exception instanceof ServerErrorException) {
            AlertDialogHelper.showServerErrorDialog(context);
        }
    }

    @Override
    protected void onPostExecute(List<Reported> reporteds) {
        // Skipped when context is null, so nothing is sent in that case.
        if (context != null) {
            Intent intent = new Intent(IncidentManagementFragment.INCIDENT_MANAGEMENT_REPORTED);
            intent.putExtra(IncidentManagementFragment.INCIDENT_MANAGEMENT_REPORTED, (Serializable) reporteds);
            context.sendBroadcast(intent);
        }
        super.onPostExecute(reporteds);
    }

}
