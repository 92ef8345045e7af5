/*
 * Synchronises one incident's attachments with the server. Each new attachment file is uploaded
 * with its comment and each removed attachment id is deleted. The full attachment list is then
 * downloaded and replaces the incident's list in Realm in one transaction. Each server response is
 * checked for maintenance mode, which stops the remaining steps. On success a
 * REFRESH_ONCE_INCIDENT broadcast carries the incident id and the hosting dialog is closed or its
 * progress hidden; on cancellation, from being offline or from a failure, only the dialog handling
 * runs.
 */
package pl.dorvovio.matrix.services.support;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyravia.m42mobile.R;
import com.brivivel.android.lib.common.utils.Log_OC;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.supportArea.mapper.IncidentMapper;
import pl.dorvovio.matrix.model.supportArea.realmModel.Attachment;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.AttachmentsDialogFragment;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.IncidentCloseDialogFragment;

public class UpdateAttachmentsIncidentTask extends AsyncTask<Void, Void, Void> {
    /**
     * Holds the parent of the constructor's fragment; the callbacks act only when it is an
     * AttachmentsDialogFragment or an IncidentCloseDialogFragment.
     */
    private Fragment parent = null;
    private Activity activity;
    private String incidentId = null;
    /**
     * Replaced by the constructor's argument, which must not be null because doInBackground calls
     * isEmpty on it; the same holds for removedAttachments.
     */
    private List<Attachment> newAttachments = new ArrayList<>();
    private List<String> removedAttachments = new ArrayList<>();
    private Exception exception;

    private Realm realm;
    /**
     * Read from the stored incident in the background and shown in the success snackbar.
     */
    private String ticketNumber;

    public UpdateAttachmentsIncidentTask(Fragment parent, String incidentId, List<Attachment> newAttachments, List<String> removedAttachments) {
        // The given fragment is used only to reach its parent fragment and its activity, both
        // captured at construction.
        this.parent = parent.getParentFragment();
        this.activity = parent.getActivity();
        this.incidentId = incidentId;
        this.newAttachments = newAttachments;
        this.removedAttachments = removedAttachments;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Realm instances are bound to the thread that opened them, so this background thread
        // opens its own.
        realm= Realm.getDefaultInstance();
        Incident incident = IncidentMapper.mapIncident(realm.where(Incident.class).equalTo("objectId", incidentId).findFirst());

        ticketNumber = incident.getTicketNumber();
        SupportService client = new SupportService(activity);

        Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            public boolean shouldSkipClass(Class<?> arg0) {
                return false;
            }

            public boolean shouldSkipField(FieldAttributes f) {
                return (f.getDeclaringClass().equals(RealmObject.class));
            }
        }).create();
        try {
            if ( NetworkConnectionHelper.checkConnection( activity, false ) )
            {
                // Uploads run before deletions, and both run before the list refresh, so the
                // downloaded list reflects every change sent here.
                if (!newAttachments.isEmpty()) {
                    for (Attachment a : newAttachments) {

                        File file = new File(a.getFilePath());
                        // The name sent to the server is taken from the local file path; a
                        // maintenance response stops the loop, leaving later uploads and all
                        // deletions unsent.
                        MaintenanceException.isMaintenanceMode(client.addAttachment(file, incidentId, file.getName(), a.getComment()));
                    }
                }

                if (!removedAttachments.isEmpty()) {
                    for (String id : removedAttachments) {
                        // Each deletion names both the attachment id and the incident.
                        MaintenanceException.isMaintenanceMode(client.deleteAttachment(id, incidentId));
                    }
                }

                String resString = client.getAttachments(incidentId);
                MaintenanceException.isMaintenanceMode(resString);
                Attachment[] attachments = gson.fromJson(resString, Attachment[].class);

                realm.beginTransaction();
                // The list is cleared and then refilled from the server response, so local entries
                // the server no longer returns are dropped.
                incident.getAttachments().clear();
                incident.getAttachments().addAll(new RealmList<Attachment>(attachments));
                realm.commitTransaction();



            } else {
                // Offline, nothing is sent and the task is cancelled, so the dialog is handled
                // without the success snackbar or refresh broadcast.
                cancel(true);
            }
        }  catch (MaintenanceException e) {
            cancel(true);
            realm.close();
            exception = e;
        } catch (WebConnectionException e) {
            cancel(true);
            realm.close();
            exception = e;
        } catch (IOException e) {
            // An IOException is logged and the task is cancelled, so the update is not reported
            // as done.
            Log_OC.e("UpdateAttachmentsIncidentTask", e.getLocalizedMessage());
            cancel(true);
            exception = e;
        } finally {
            realm.close();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        // The attachments dialog is dismissed only if it still has a dialog object.
        if (parent instanceof AttachmentsDialogFragment && ((AttachmentsDialogFragment) parent).getDialog() != null) {
            ((AttachmentsDialogFragment) parent).getDialog().dismiss();
        }
        if (parent instanceof IncidentCloseDialogFragment) {
            ((IncidentCloseDialogFragment) parent).showProgress(false);
        }
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        // The incident id is sent under the key incidentId so listeners receive which incident
        // changed.
        final Intent intent = new Intent("REFRESH_ONCE_INCIDENT");
        intent.putExtra("incidentId",incidentId);
        activity.sendBroadcast(intent);
        if (parent instanceof AttachmentsDialogFragment) {
            if (((AttachmentsDialogFragment) parent).getDialog() != null) {
                ((AttachmentsDialogFragment) parent).getDialog().dismiss();
            }
            // The snackbar text is attachments_updated followed by a space and the ticket number
            // read in doInBackground.
            Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), activity.getString(R.string.attachments_updated) + " " + ticketNumber, Snackbar.LENGTH_SHORT).show();
        }
        if (parent instanceof IncidentCloseDialogFragment) {
            ((IncidentCloseDialogFragment) parent).showProgress(false);
            // In the close dialog, an attachment child fragment tagged Attachment, if present, is
            // removed by popping the back stack of its parent's child fragment manager.
            final Fragment attachmentFragment = parent.getChildFragmentManager().findFragmentByTag("Attachment");
            if (attachmentFragment != null) {
                attachmentFragment.getParentFragment().getChildFragmentManager().popBackStack();
            }

        }

        super.onPostExecute(null);
    }
}
