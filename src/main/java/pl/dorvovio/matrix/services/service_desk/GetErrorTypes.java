/*
 * Fetches error types on a background thread and copies id, display string, position and value
 * from each parsed entry into an ErrorType, keeping response order. It then broadcasts the list
 * under INCIDENT_MANAGEMENT_ERRORS. Maintenance and server errors cancel the task and are kept in
 * exception, which sends AsyncTask to onCancelled for a dialog instead of to the broadcast.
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
import pl.dorvovio.matrix.model.service_desk.ErrorType;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.fragments.service_desk.IncidentManagementFragment;

public class GetErrorTypes extends AsyncTask<Void, Void, List<ErrorType>> {

    private Activity context;
    /**
     * Holds the error that caused cancellation; onCancelled tests its type, and a null value
     * matches none of its checks.
     */
    private Exception exception;

    public GetErrorTypes(Activity context) {
        this.context = context;
    }

    /**
     * No sorting is applied here, so entries keep the order of the JSON array.
     */
    @Override
    protected List<ErrorType> doInBackground(Void... params) {
        ServiceDeskService client = new ServiceDeskService(context);
        List<ErrorType> errorTypeList = new ArrayList<>();
        Gson gson = new Gson();
        try {
            if (NetworkConnectionHelper.checkConnection(context, false)) {
                String resString = client.getErrorTypes();

                // Checked on the raw response first; if it throws, parsing is skipped and the
                // MaintenanceException catch cancels the task.
                MaintenanceException.isMaintenanceMode(resString);
                DefaultListJsonParser[] errorTypesParsed = gson.fromJson(resString, DefaultListJsonParser[].class);
                // Gson returns null for a null or empty response, which leaves the list empty and
                // still broadcast.
                if (errorTypesParsed != null) {
                    for (int i = 0; i < errorTypesParsed.length; ++i) {
                        ErrorType errorType = new ErrorType();
                        errorType.setId(errorTypesParsed[i].getId());
                        errorType.setDisplayString(errorTypesParsed[i].getDisplayString());
                        errorType.setPosition(errorTypesParsed[i].getPosition());
                        errorType.setValue(errorTypesParsed[i].getValue());
                        errorTypeList.add(errorType);
                    }
                }
            }
        } catch (WebConnectionException e) {
            // Connection and I/O failures are only printed. The task still completes and
            // broadcasts the list, which is empty because these are thrown before any entry is
            // added.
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
        return errorTypeList;
    }

    @Override
    protected void onCancelled() {
        // Runs on the UI thread after a cancel from doInBackground and shows a message matching
        // the stored exception's type.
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
    protected void onPostExecute(List<ErrorType> errors) {
        // The list goes out as a Serializable extra under the same constant that names the
        // broadcast action.
        if (context != null) {
            Intent intent = new Intent(IncidentManagementFragment.INCIDENT_MANAGEMENT_ERRORS);
            intent.putExtra(IncidentManagementFragment.INCIDENT_MANAGEMENT_ERRORS, (Serializable) errors);
            context.sendBroadcast(intent);
        }
        super.onPostExecute(errors);
    }

}
