/*
 * Refreshes one incident from the server and stores it in Realm. doInBackground resolves the
 * object id to the record's ID and downloads the incident. It then prefixes the photo paths with
 * the image service base, derives user id, escalation state and dates, fetches the attachments and
 * saves everything in one transaction. onPreExecute raises the service desk refreshing flag;
 * onPostExecute, also reached through onCancelled, lowers it and broadcasts
 * REFRESH_ONCE_INCIDENT_COMPLETED with the id.
 */
package pl.dorvovio.matrix.services.support;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyravia.mcm.utils.Tools;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.io.net.ServiceFactory;
import pl.dorvovio.matrix.model.supportArea.realmModel.Attachment;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.view.activities.ActivityMediator;

public class GetIncidentById extends AsyncTask<Void, Void, Void> {

    private Context context;
    /**
     * Set only when the server returns at least one incident; holds the unmanaged copy that is
     * saved.
     */
    private Incident incident;
    private String incidentId;
    /**
     * Opened in doInBackground on the background thread and closed in its finally block.
     */
    private Realm realm;
    /**
     * Set true only when a maintenance response cancels the task.
     */
    private boolean maintenanceMode = false;
    /**
     * Chooses which photo becomes the image path: the responsible user's when true, the incident
     * user's otherwise.
     */
    private boolean inSupport;

    public GetIncidentById(Context context, String id, boolean inSupport) {
        super();
        this.context = context;
        this.incidentId = id;
        this.inSupport = inSupport;
    }

    @Override
    protected Void doInBackground(Void... params) {

        SupportService clientIncident = new SupportService(context);
        realm = Realm.getDefaultInstance();
        try {

            // The constructor's id is the object id; the first element's ID from this lookup names
            // the detail request, and an empty array throws JSONException, which the general catch
            // handles.
            String json = clientIncident.downloadTicketsById(this.incidentId);
            MaintenanceException.isMaintenanceMode(json);
            JSONArray jArr = new JSONArray(json);
            String newIncidentId = jArr.getJSONObject(0).getString("ID");
            String result = clientIncident.downloadTicketById(newIncidentId);
            MaintenanceException.isMaintenanceMode(result);

            Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }

                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return (f.getDeclaringClass().equals(RealmObject.class));
                }
            }).create();

            List<Incident> incidents = new ArrayList<>();

            Incident[] incidentsArray = gson.fromJson(result, Incident[].class);
            // An empty body makes Gson return null, and Arrays.asList then throws
            // NullPointerException, which the general catch also takes.
            incidents = Arrays.asList(incidentsArray);

            if (incidents.size() > 0) {
                incident = incidents.get(0);
                // Each photo path becomes the image service base followed by the stored value,
                // e.g. base B and value u1.png give Bu1.png.
                incident.setResponsibleUserPhoto(ServiceFactory.getImageService(ActivityMediator.getInstance().getActivity())
                        + incident.getResponsibleUserPhoto());
                incident.setOwnerPhoto(ServiceFactory.getImageService(ActivityMediator.getInstance().getActivity())
                        + incident.getOwnerPhoto());
                incident.setUserPhoto(ServiceFactory.getImageService(ActivityMediator.getInstance().getActivity())
                        + incident.getUserPhoto());
                incident.setImagePath(incident.getUserPhoto());
                // The lists query by account and sort by escalation, as the download tasks set them.
                incident.setUserId(AccountsService.setCurrentUser().getUserId());
                incident.setEscalationState(incident.getEscalationPriority().getValue());
                // The lists sort and show by these derived dates, as SupportDownloadTask sets them.
                incident.setCreatedDate(Tools.getTimeStamp(incident.getCreatedDateString()));
                incident.setClosedData(Tools.getTimeStamp(incident.getClosedDataString()));
                if (inSupport) {
                    incident.setImagePath(incident.getResponsibleUserPhoto());
                }

                SupportService clientAttachments = new SupportService(context);
                // Attachments are requested with the original object id, not the ID from the
                // lookup.
                String resString = clientAttachments.getAttachments(incidentId);
                Attachment[] attachments = gson.fromJson(resString, Attachment[].class);

                realm.beginTransaction();
                // Attachments are set on the unmanaged incident before copying, so the stored
                // record receives them.
                incident.setAttachments(new RealmList<Attachment>(attachments));
                realm.copyToRealmOrUpdate(incident);
                realm.commitTransaction();
            }

        } catch (MaintenanceException e) {
            // A failure before the transaction opens leaves the stored record unchanged.
            this.cancel(true);
            realm.close();
            this.maintenanceMode = true;
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            this.cancel(true);
            realm.close();
            e.printStackTrace();
            return null;
        } finally {
            realm.close();
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        // Raised on the main thread before the background work starts, so observers see the
        // refresh from its start.
        DataContext.serviceDesk.setIsIncidentRefreshing(true);
        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        onPostExecute(null);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // The completion broadcast is sent on normal completion and, through onCancelled, on
        // cancellation, which also clears the refreshing flag.
        if (context != null) {
            //send message to bloadcastreceiver
            Intent intent = new Intent("REFRESH_ONCE_INCIDENT_COMPLETED");
            // The extra uses the action name as its key and carries the object id given to the
            // constructor, so receivers can tell which incident finished.
            intent.putExtra("REFRESH_ONCE_INCIDENT_COMPLETED", this.incidentId);

            context.sendBroadcast(intent);
        }

        DataContext.serviceDesk.setIsIncidentRefreshing(false);
        super.onPostExecute(null);
    }

}
