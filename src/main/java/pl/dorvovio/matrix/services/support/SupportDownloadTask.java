/*
 * Downloads one page of up to 50 incidents for the current user and tags each with the user id. It
 * turns the photo paths into image-service addresses, derives the escalation state and timestamps,
 * and upserts the page into Realm. onPreExecute registers the task in DataContext's task list and
 * sets the support section's loading flag. The success and cancel paths both broadcast
 * INCIDENTS_LISTS and clear that flag; the success path also unregisters the task. In lazy mode
 * the page offset equals the number of incidents already stored for the user, so repeated runs
 * fetch further pages; otherwise the first page is fetched again.
 */
package pl.dorvovio.matrix.services.support;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyravia.mcm.utils.Tools;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.io.net.ServiceFactory;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.activities.ActivityMediator;

public class SupportDownloadTask extends AsyncTask<String, Void, List<Incident>> {
    /**
     * Page size passed as the count for downloadTickets; for example, with lazy loading and 120
     * stored incidents the request uses from=120 and size=50.
     */
    private int SIZE_OF_BUFFOR = 50;
    private Activity activity;
    private Realm realm;
    private boolean lazyLoad = false;
    /**
     * Set only when the server reports maintenance, so onCancelled can tell that case apart from
     * other failures.
     */
    private boolean maintenanceMode=false;


    public SupportDownloadTask(Activity activity, boolean lazyLoad) {
        this.activity = activity;
        this.lazyLoad = lazyLoad;
    }

    @Override
    protected List<Incident> doInBackground(String... params) {
        List<Incident> incidentList=null;
        try {
            final String userId = AccountsService.setCurrentUser().getUserId();
            realm=Realm.getDefaultInstance();
            // Only incidents of the current user count toward the lazy-load offset.
            RealmResults<Incident> incidentRealmResults = realm.where(Incident.class).equalTo("userId", userId).findAll();
            int i=incidentRealmResults.size();
            // Lazy loading continues after the incidents already stored locally
            int from = 0;
            if(lazyLoad) from= i;
            String listIncidentsLoad = downloadSupportList(from, SIZE_OF_BUFFOR);

            // Throws MaintenanceException for a maintenance response before any parsing, which
            // leads to the maintenance dialog in onCancelled.
            MaintenanceException.isMaintenanceMode(listIncidentsLoad);

            Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
                public boolean shouldSkipClass(Class<?> arg0) {
                    return false;
                }
                public boolean shouldSkipField(FieldAttributes f) {
                    return (f.getDeclaringClass().equals(RealmObject.class));
                }
            }).create();

            incidentList = new ArrayList<>();
            Incident[] incidentsArray= gson.fromJson(listIncidentsLoad, Incident[].class);

            if(incidentsArray==null) {
                cancel(true);
            }
            // Arrays.asList gives a fixed-size list backed by the array, so entries can be changed
            // in place but not added or removed.
            incidentList= Arrays.asList(incidentsArray);

            if (incidentList != null) {
                for(int index=0;index<incidentList.size();index++)
                {
                    incidentList.get(index).setUserId(userId);

                    // A non-empty photo path is prefixed with the result of
                    // ServiceFactory.getImageService for the current activity; an empty path is
                    // left empty.
                    if(!incidentList.get(index).getResponsibleUserPhoto().isEmpty())
                    {
                        incidentList.get(index).setResponsibleUserPhoto(ServiceFactory.getImageService(ActivityMediator.getInstance().getActivity()) + incidentList.get(index).getResponsibleUserPhoto());
                    }
                    if(!incidentList.get(index).getOwnerPhoto().isEmpty())
                    {
                        incidentList.get(index).setOwnerPhoto( ServiceFactory.getImageService(ActivityMediator.getInstance().getActivity()) + incidentList.get(index).getOwnerPhoto());
                    }
                    if(!incidentList.get(index).getUserPhoto().isEmpty()){
                        incidentList.get(index).setUserPhoto(ServiceFactory.getImageService(ActivityMediator.getInstance().getActivity()) + incidentList.get(index).getUserPhoto());
                    }
                    // The escalation priority object is flattened into its value, and the closed
                    // and created date strings are converted with Tools.getTimeStamp into the
                    // stored date fields.
                    incidentList.get(index).setEscalationState(incidentList.get(index).getEscalationPriority().getValue());
                    incidentList.get(index).setClosedData(Tools.getTimeStamp(incidentList.get(index).getClosedDataString()));
                    incidentList.get(index).setCreatedDate(Tools.getTimeStamp(incidentList.get(index).getCreatedDateString()));

                }
            }
            if(incidentList!=null) {
                // The whole page is written in one transaction; copyToRealmOrUpdate replaces
                // incidents already stored under the same primary key instead of duplicating them.
                realm.beginTransaction();
                realm.copyToRealmOrUpdate(incidentList);
                realm.commitTransaction();
            }
        }catch (MaintenanceException e) {
            // Every failure cancels the task and returns null, so onPostExecute is skipped and
            // onCancelled runs instead.
            realm.close();
            cancel(true);
            maintenanceMode=true;
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            realm.close();
            cancel(true);
            e.printStackTrace();
            return null;
        }
        finally {
            realm.close();
        }
        return  incidentList;
    }

    @Override
    protected void onCancelled() {
        // The same INCIDENTS_LISTS broadcast as on success is sent and the loading flag is
        // cleared, so for listeners a failed run ends like a finished one.
        final Intent intent = new Intent("INCIDENTS_LISTS");
        activity.sendBroadcast(intent);
        DataContext.support.setLoadingOnProgress(false);
        if(maintenanceMode)
        {
            AlertDialogHelper dialogHelper = new AlertDialogHelper();
            // The dialog is attached to the activity held by ActivityMediator rather than to the
            // task's own activity field.
            dialogHelper.showDialog(ActivityMediator.getInstance().getActivity());
        }
        super.onCancelled();
    }

    private String downloadSupportList(int from, int size) throws WebConnectionException, ServerErrorException {
        // Reads the current user id again and performs the request on the calling background
        // thread.
        return new SupportService(activity).downloadTickets(from,size,AccountsService.setCurrentUser().getUserId());
    }


    @Override
    protected void onPreExecute() {
        // The task is added to the shared list here and removed by its index in onPostExecute.
        DataContext.listOfAsyncTasks.add(this);
        DataContext.support.setLoadingOnProgress(true);
    }

    @Override
    protected void onPostExecute(List<Incident> result) {
        // indexOf(this) relies on the entry added in onPreExecute still being in the shared list.
        DataContext.listOfAsyncTasks.remove(DataContext.listOfAsyncTasks.indexOf(this));
        final Intent intent = new Intent("INCIDENTS_LISTS");
        activity.sendBroadcast(intent);
        DataContext.support.setLoadingOnProgress(false);
        super.onPostExecute(result);
    }
}
