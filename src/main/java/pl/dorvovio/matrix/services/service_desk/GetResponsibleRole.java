/*
 * Fetches responsible roles on a background thread and maps each parsed entry's role id and role
 * name to a Role. The list is broadcast under INCIDENT_MANAGEMENT_RESPONSIBLE_ROLES. Besides
 * maintenance and server errors, a WebConnectionException also cancels this task, so onCancelled
 * can show the offline snackbar here. Only an IOException is merely printed.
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

import pl.dorvovio.matrix.json.service_desk.ResponsibleRoleJsonParser;
import pl.dorvovio.matrix.model.supportArea.Role;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.fragments.service_desk.IncidentManagementFragment;

public class GetResponsibleRole extends AsyncTask<Void, Void, List<Role>> {

    private Activity context;
    /**
     * Holds whichever of the three cancelling exceptions was caught; onCancelled branches on its
     * type.
     */
    private Exception exception;

    public GetResponsibleRole(Activity context) {
        this.context = context;
    }

    @Override
    protected List<Role> doInBackground(Void... params) {
        ServiceDeskService client = new ServiceDeskService(context);
        List<Role> roles = new ArrayList<>();
        Gson gson = new Gson();
        try {
            if (NetworkConnectionHelper.checkConnection(context, false)) {
                String resString = client.getResponsibleRole();

                MaintenanceException.isMaintenanceMode(resString);
                // A null or empty body skips parsing and yields an empty list.
                if (resString != null && !resString.isEmpty()) {
                    ResponsibleRoleJsonParser[] responsibleRole = gson.fromJson(resString, ResponsibleRoleJsonParser[].class);
                    if (responsibleRole != null) {
                        for (int i = 0; i < responsibleRole.length; ++i) {
                            Role role = new Role();
                            // The role's id and display string come from the entry's role id and
                            // role name.
                            role.setId(responsibleRole[i].getRoleID());
                            role.setDisplayString(responsibleRole[i].getRoleName());
                            roles.add(role);
                        }
                    }
                }
            }
        } catch (WebConnectionException e) {
            // A connection failure cancels the task, so onCancelled shows the offline_mode
            // snackbar on the Activity's content view and no broadcast is sent.
            this.cancel(true);
            exception = e;
        } catch (MaintenanceException e) {
            this.cancel(true);
            exception = e;
        } catch (IOException e) {
            // Only I/O failures are printed; the empty list is then still broadcast.
            e.printStackTrace();
        } catch (ServerErrorException e) {
            this.cancel(true);
            exception = e;
        }
        return roles;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (exception instanceof MaintenanceException) {
            AlertDialogHelper.showDialog(context);
        }
        if (exception instanceof WebConnectionException) {
            // The Activity's content view is the snackbar's anchor, which is why an Activity and
            // not a plain Context is kept.
            Snackbar.make(context.getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
        }
        if (exception instanceof ServerErrorException) {
            AlertDialogHelper.showServerErrorDialog(context);
        }
    }

    @Override
    protected void onPostExecute(List<Role> roles) {
        // Action and extra key share one constant, so receivers of this action find the roles
        // under that key.
        if (context != null) {
            Intent intent = new Intent(IncidentManagementFragment.INCIDENT_MANAGEMENT_RESPONSIBLE_ROLES);
            intent.putExtra(IncidentManagementFragment.INCIDENT_MANAGEMENT_RESPONSIBLE_ROLES, (Serializable) roles);
            context.sendBroadcast(intent);
        }
        super.onPostExecute(roles);
    }

}
