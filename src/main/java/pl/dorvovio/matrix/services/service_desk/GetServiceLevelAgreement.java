/*
 * Fetches service level agreements on a background thread and copies each parsed entry's id and
 * display string into a ServiceLevelAgreement, keeping response order. The list is broadcast under
 * INCIDENT_MANAGEMENT_SLA. Maintenance and server errors cancel the task and are stored, so
 * AsyncTask calls onCancelled to show a dialog instead of onPostExecute.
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

import pl.dorvovio.matrix.json.service_desk.ServiceLevelAgreementJsonParser;
import pl.dorvovio.matrix.model.service_desk.ServiceLevelAgreement;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.fragments.service_desk.IncidentManagementFragment;

public class GetServiceLevelAgreement extends AsyncTask<Void, Void, List<ServiceLevelAgreement>> {

    private Activity context;
    /**
     * Written by the cancelling catch blocks and read in onCancelled; null on the normal path.
     */
    private Exception exception;

    public GetServiceLevelAgreement(Activity context) {
        this.context = context;
    }

    @Override
    protected List<ServiceLevelAgreement> doInBackground(Void... params) {
        ServiceDeskService client = new ServiceDeskService(context);
        List<ServiceLevelAgreement> slas = new ArrayList<>();
        Gson gson = new Gson();
        try {
            if (NetworkConnectionHelper.checkConnection(context, false)) {
                String resString = client.getSLA();

                // Checked on the raw body before Gson sees it; a throw here skips parsing.
                MaintenanceException.isMaintenanceMode(resString);
                ServiceLevelAgreementJsonParser[] slaParsers = gson.fromJson(resString, ServiceLevelAgreementJsonParser[].class);
                // Gson returns null for an empty or null body, which leaves the list empty.
                if (slaParsers != null) {
                    for (int i = 0; i < slaParsers.length; ++i) {
                        ServiceLevelAgreement sla = new ServiceLevelAgreement();
                        // Only id and display string are taken from each entry.
                        sla.setId(slaParsers[i].getId());
                        sla.setDisplayString(slaParsers[i].getDisplayString());
                        slas.add(sla);
                    }
                }
            }
        } catch (WebConnectionException e) {
            // Connection and I/O failures are printed and the empty list is still broadcast.
            e.printStackTrace();
        } catch (MaintenanceException e) {
            this.cancel(true);
            exception = e;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ServerErrorException e) {
            this.cancel(true);
            exception = e;
        }
        return slas;
    }

    @Override
    protected void onCancelled() {
        // Runs instead of onPostExecute once doInBackground has called cancel.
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
    protected void onPostExecute(List<ServiceLevelAgreement> slas) {
        // The same constant names the action and the extra key holding the list.
        if (context != null) {
            Intent intent = new Intent(IncidentManagementFragment.INCIDENT_MANAGEMENT_SLA);
            intent.putExtra(IncidentManagementFragment.INCIDENT_MANAGEMENT_SLA, (Serializable) slas);
            context.sendBroadcast(intent);
        }
        super.onPostExecute(slas);
    }

}
