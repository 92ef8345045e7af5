/*
 * Loads the reasons for one incident state on a background thread and maps each JSON item to a
 * Reason. On the UI thread the list is broadcast as a serializable extra. For CLOSED it goes out
 * under the merge-close and close-dialog actions, and for ONHOLD under the merge-pause and
 * pause-fragment actions. Any other state sends nothing. A maintenance response cancels the task,
 * so nothing is broadcast, while an offline device or a connection failure still broadcasts an
 * empty list.
 */
package pl.dorvovio.matrix.services.support;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.json.support.DefaultListJsonParser;
import pl.dorvovio.matrix.model.supportArea.Reason;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.IncidentCloseDialogFragment;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.IncidentMergeDialogFragment;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.IncidentPauseDialogFragment;

/**
 * Fetches the reasons for one state code and broadcasts the list to the dialogs that take reasons
 * of that state (merge and close, or merge and pause), whichever of them is listening.
 */
public class GetReasons extends AsyncTask<Void, Void, List<Reason>> {
    /**
     * Used both to build the service client and to send the broadcasts; a null value suppresses
     * every broadcast.
     */
    private Activity context;
    private SupportService.StateCode stateCode;

    public GetReasons(Activity context, SupportService.StateCode state) {
        this.context = context;
        this.stateCode = state;
    }

    @Override
    protected List<Reason> doInBackground(Void... params) {
        SupportService client = new SupportService(context);
        // Starts empty so onPostExecute receives a non-null list even when nothing was downloaded.
        List<pl.dorvovio.matrix.model.supportArea.Reason> reasons = new ArrayList<pl.dorvovio.matrix.model.supportArea.Reason>();
        Gson gson = new Gson();
        try {
            if ( NetworkConnectionHelper.checkConnection( context, false ) )
            {
                String resString = client.getReasons(stateCode);
                MaintenanceException.isMaintenanceMode(resString);
                // Each array element is a generic item with id, position, display string, state
                // and value, copied field by field into a Reason.
                pl.dorvovio.matrix.json.support.DefaultListJsonParser[] reasonJsonParsers = gson.fromJson(resString, pl.dorvovio.matrix.json.support.DefaultListJsonParser[].class);
                if (reasonJsonParsers != null) {
                    for (pl.dorvovio.matrix.json.support.DefaultListJsonParser reasonJsonParser : reasonJsonParsers) {
                        pl.dorvovio.matrix.model.supportArea.Reason reason = new Reason();
                        reason.setrEitemID(reasonJsonParser.getId());
                        reason.setrEposition(reasonJsonParser.getPosition());
                        reason.setrEdisplayName(reasonJsonParser.getDisplayString());
                        reason.setrEstate(reasonJsonParser.getState());
                        reason.setrEitemNumber(reasonJsonParser.getValue());
                        reasons.add(reason);
                    }
                }
            }

        } catch (WebConnectionException e) {
            // A connection failure is only logged and the task is not cancelled, so the empty list
            // is still broadcast.
            e.printStackTrace();
        } catch (MaintenanceException e) {
            // Cancelling skips onPostExecute, so no reason list is broadcast after a maintenance
            // response.
            cancel(true);
        }
        return reasons;
    }

    @Override
    protected void onPostExecute(List<Reason> reasons) {
        // The list built here is an ArrayList, which is serializable, so the cast for putExtra
        // holds.
        if (context != null && stateCode == SupportService.StateCode.CLOSED) {
            Intent intent = new Intent(IncidentMergeDialogFragment.INCIDENT_MERGE_CLOSE_REASONS);
            intent.putExtra(IncidentMergeDialogFragment.INCIDENT_MERGE_CLOSE_REASONS, (Serializable) reasons);
            context.sendBroadcast(intent);
        }

        // ONHOLD sends two broadcasts: one for the merge dialog's pause reasons and one for the
        // pause dialog.
        if (context != null && stateCode == SupportService.StateCode.ONHOLD) {
            Intent intent = new Intent(IncidentMergeDialogFragment.INCIDENT_MERGE_PAUSE_REASONS);
            intent.putExtra(IncidentMergeDialogFragment.INCIDENT_MERGE_PAUSE_REASONS, (Serializable) reasons);
            context.sendBroadcast(intent);
        }
        if (context != null && stateCode == SupportService.StateCode.ONHOLD) {
            // The pause dialog is addressed by its fragment action, while the extra uses the
            // separate reasons key.
            Intent intent = new Intent(IncidentPauseDialogFragment.INCIDENT_PAUSE_FRAGMENT);

            intent.putExtra(IncidentPauseDialogFragment.INCIDENT_PAUSE_REASONS, (Serializable) reasons);
            context.sendBroadcast(intent);
        }
        // CLOSED likewise sends a second broadcast for the close dialog, after the merge dialog's.
        if (context != null && stateCode == SupportService.StateCode.CLOSED) {
            Intent intent = new Intent(IncidentCloseDialogFragment.INCIDENT_CLOSE_REASONS);
            intent.putExtra(IncidentCloseDialogFragment.INCIDENT_CLOSE_REASONS, (Serializable) reasons);
            context.sendBroadcast(intent);
        }
        super.onPostExecute(reasons);
    }

}
