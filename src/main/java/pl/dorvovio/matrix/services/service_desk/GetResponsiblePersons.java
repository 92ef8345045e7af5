/*
 * Fetches the ids of responsible persons and resolves each one against the contact list already
 * held in DataContext.contacts. It broadcasts the matching entries under
 * INCIDENT_MANAGEMENT_RESPONSIBLE_PERSONS. The broadcast items are the existing ContactListItem
 * objects from that shared list, not new objects built from the response, so the result depends on
 * the contact list being loaded first. Maintenance and server errors cancel the task and are
 * reported through onCancelled.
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

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.json.service_desk.ResponsiblePersonJsonParser;
import pl.dorvovio.matrix.model.contacts.ContactListItem;
import pl.dorvovio.matrix.model.contacts.ContactsModel;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.fragments.service_desk.IncidentManagementFragment;

public class GetResponsiblePersons extends AsyncTask<Void, Void, List<ContactListItem>> {

    private Activity context;
    /**
     * Set only by the cancelling catch blocks and read by onCancelled.
     */
    private Exception exception;

    public GetResponsiblePersons(Activity context) {
        this.context = context;
    }

    @Override
    protected List<ContactListItem> doInBackground(Void... params) {
        ServiceDeskService client = new ServiceDeskService(context);
        List<ContactListItem> persons = new ArrayList<>();
        Gson gson = new Gson();
        try {
            if (NetworkConnectionHelper.checkConnection(context, false)) {
                String resString = client.getResponsiblePersons();

                // Runs before parsing; a MaintenanceException here skips the matching entirely.
                MaintenanceException.isMaintenanceMode(resString);
                ResponsiblePersonJsonParser[] responsiblePersons = gson.fromJson(resString, ResponsiblePersonJsonParser[].class);

                // If the shared contact list is empty, the parsed response is discarded and an
                // empty list is broadcast, since there is nothing to match against.
                if (responsiblePersons != null && !DataContext.contacts.getContactFullList().isEmpty()) {
                    for (int i = 0; i < responsiblePersons.length; ++i) {
                        // This ContactsModel is used only for its id in the match below; it is not
                        // itself added to the result.
                        ContactsModel contact = new ContactsModel();
                        contact.setId(responsiblePersons[i].getId());
                        contact.setFirstName(responsiblePersons[i].getFirstName());
                        contact.setLastName(responsiblePersons[i].getLastName());

                        // A linear scan for each id, so the cost is ids times contacts. Headers
                        // are skipped before the cast to ContactsModel. Example: response ids [7,
                        // 3] with contacts 3 and 7 in the list give [contact 7, contact 3],
                        // following response order. An id listed twice in the contacts is added
                        // twice, and an unknown id adds nothing.
                        for (ContactListItem cli : DataContext.contacts.getContactFullList()) {
                            if (!cli.isHeader() && contact.getId().equals(((ContactsModel) cli).getId())) {
                                persons.add(cli);
                            }
                        }
                    }
                }
            }
        } catch (WebConnectionException e) {
            // Printed only, so an empty list is still broadcast.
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
        return persons;
    }

    @Override
    protected void onCancelled() {
        // Picks the message from the stored exception's type on the UI thread.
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
    protected void onPostExecute(List<ContactListItem> persons) {
        // Action and extra key share one constant.
        if (context != null) {
            Intent intent = new Intent(IncidentManagementFragment.INCIDENT_MANAGEMENT_RESPONSIBLE_PERSONS);
            intent.putExtra(IncidentManagementFragment.INCIDENT_MANAGEMENT_RESPONSIBLE_PERSONS, (Serializable) persons);
            context.sendBroadcast(intent);
        }
        super.onPostExecute(persons);
    }

}
