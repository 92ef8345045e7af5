/*
 * Fetches the current user's service desk incidents page by page on a background thread and
 * upserts each page into the default Realm. onPreExecute adds the task to
 * DataContext.listOfAsyncTasks and raises the service desk loading flag. doInBackground downloads,
 * parses and normalizes each page, then calls publishProgress, so onProgressUpdate broadcasts
 * "INCIDENTS_LISTS" after every stored page. A failure cancels the task from inside
 * doInBackground, so AsyncTask calls onCancelled instead of onPostExecute. Both clear the loading
 * flag and broadcast; only onPostExecute removes the task from the shared list and also sends the
 * ENVOLVE_LIST action.
 */
package pl.dorvovio.matrix.services.service_desk;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyravia.m42mobile.R;
import com.cyravia.mcm.utils.Tools;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.io.net.ServiceFactory;
import pl.dorvovio.matrix.model.supportArea.mapper.IncidentMapper;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.services.support.SupportService;
import pl.dorvovio.matrix.view.activities.ActivityMediator;

/**
 * Downloads the service desk incidents in pages of 200 and stores them in Realm.
 * For demo accounts the stored incidents of the user are cleared first.
 */
public class ServiceDeskDownloadTask extends AsyncTask<String, Void, Void> {
    /**
     * Set by doInBackground only for maintenance and server errors; onCancelled reads it on the UI
     * thread to choose a dialog.
     */
    private Exception exception;
    private boolean maintenanceMode = false;
    private HashMap<Incident, Incident> allIncidentList = new HashMap<>();
    /**
     * Broadcast action that only onPostExecute sends, after a run that was not cancelled.
     */
    private String ENVOLVE_LIST = "envolveList";
    /**
     * Serves as the Context for the SupportService requests and for every broadcast this task
     * sends.
     */
    private Activity activity;

    public ServiceDeskDownloadTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(String... params) {
        // One Realm instance serves the whole loop and is closed at the end of this method; Realm
        // instances are bound to the thread that opened them, here the worker thread.
        Realm realm = Realm.getDefaultInstance();

        // Collects every incident fetched in this run; its size is the skip offset for the next
        // page. Inside this method it hides the field of the same name.
        List<Incident> allIncidentList = new ArrayList<Incident>();
        List<Incident> incidents = null;
        // Demo accounts delete their stored incidents in one transaction before fetching, so no
        // rows from an earlier run remain beside the new download; other accounts keep existing
        // rows and only gain new or updated ones.
        if (AccountsService.setCurrentUser().isDemo()) {
            realm.beginTransaction();
            realm.where(Incident.class).equalTo("userId", AccountsService.setCurrentUser().getUserId()).findAll().deleteAllFromRealm();
            realm.commitTransaction();
        }

        // Keep paging while the server returns full pages of 200 incidents.
        do {

            try {
                // On the first pass incidents is null, so the skip stays 0; later passes use the
                // count of incidents fetched so far in this run as the offset. Example: after two
                // full pages, 400 fetched rows give skip 400.
                if (null != incidents)
                    allIncidentList.addAll(incidents);
                else
                    incidents = new ArrayList<Incident>();

                // The page size of 200 must match the 200 in the loop condition; with any other
                // value a full page never has size 200, and the loop stops after the first page.
                String jsonArrayString = downloadSupportList(allIncidentList.size(), 200);
                // Throws MaintenanceException when the reply is a maintenance notice, before any
                // parsing is attempted.
                MaintenanceException.isMaintenanceMode(jsonArrayString);

                // Skips every field declared on RealmObject itself, so Gson fills only the
                // Incident fields and leaves Realm's internal state untouched.
                Gson gson = new GsonBuilder()
                        .setExclusionStrategies(new ExclusionStrategy() {
                            @Override
                            public boolean shouldSkipField(FieldAttributes f) {
                                return f.getDeclaringClass().equals(RealmObject.class);
                            }

                            @Override
                            public boolean shouldSkipClass(Class<?> clazz) {
                                return false;
                            }
                        }).create();

                Incident[] incidentsArray = gson.fromJson(jsonArrayString, Incident[].class);

                // Gson returns null for a null or empty body; that case is treated as a server
                // error, which cancels the task and ends the loop.
                if (incidentsArray == null)
                    throw new ServerErrorException();

                incidents = Arrays.asList(incidentsArray);

                // Each incident is stamped with the current user's id, the same column the
                // demo-account delete above filters on.
                String userId = AccountsService.setCurrentUser().getUserId();

                if (incidents != null) {
                    for (int i = 0; i < incidents.size(); i++) {

                        incidents.get(i).setUserId(userId);
                        // A non-empty photo path gets the image service base prefixed; for example
                        // "p.png" becomes that base followed by "p.png". Empty paths stay empty.
                        if (!incidents.get(i).getResponsibleUserPhoto().isEmpty())
                            incidents.get(i).setResponsibleUserPhoto(ServiceFactory.getImageService(ActivityMediator.getInstance().getActivity()) + incidents.get(i).getResponsibleUserPhoto());

                        if (!incidents.get(i).getOwnerPhoto().isEmpty())
                            incidents.get(i).setOwnerPhoto(ServiceFactory.getImageService(ActivityMediator.getInstance().getActivity()) + incidents.get(i).getOwnerPhoto());

                        if (!incidents.get(i).getUserPhoto().isEmpty())
                            incidents.get(i).setUserPhoto(ServiceFactory.getImageService(ActivityMediator.getInstance().getActivity()) + incidents.get(i).getUserPhoto());

                        // Copies the escalation priority's value into a flat field on the
                        // incident.
                        incidents.get(i).setEscalationState(incidents.get(i).getEscalationPriority().getValue());

                        // Closed and created dates arrive as strings and are converted with
                        // Tools.getTimeStamp into the stored date fields.
                        incidents.get(i).setClosedData(Tools.getTimeStamp(incidents.get(i).getClosedDataString()));

                        incidents.get(i).setCreatedDate(Tools.getTimeStamp(incidents.get(i).getCreatedDateString()));
                    }

                    // An empty page skips the write transaction, and the loop then ends because 0
                    // is not 200.
                    if (incidents.size() > 0) {
                        realm.beginTransaction();
                        // Inserts new incidents and overwrites stored ones that have the same
                        // primary key, so fetching a page again does not duplicate rows.
                        realm.copyToRealmOrUpdate(incidents);
                        realm.commitTransaction();
                    }
                }
                // Runs once per successful page, even an empty one, so the list screens refresh as
                // data arrives.
                publishProgress();
            } catch (MaintenanceException e) {
                // cancel(true) makes isCancelled() true, which ends the loop, and routes
                // completion to onCancelled.
                cancel(true);
                exception = e;
            } catch (ServerErrorException e) {
                cancel(true);
                exception = e;
            } catch (Exception e) {
                // Any other exception cancels the task without being stored, so for it onCancelled
                // only broadcasts and clears the loading flag.
                cancel(true);
                e.printStackTrace();
            }
        } while (!isCancelled() && incidents.size() == 200);

        // Reached on every path out of the loop, because every exception is caught inside it.
        realm.close();
        return null;
    }

    @Override
    protected void onCancelled() {
        // Broadcasts even after a failure, so listeners can reload whatever earlier pages already
        // wrote to Realm.
        Intent intent = new Intent("INCIDENTS_LISTS");
        this.activity.sendBroadcast(intent);
        DataContext.serviceDesk.setLoadingOnProgress(false);

        if (exception instanceof MaintenanceException) {
            new AlertDialogHelper();
            AlertDialogHelper.showDialog(ActivityMediator.getInstance().getActivity());
        }

        if (exception instanceof ServerErrorException) {
            new AlertDialogHelper();
            AlertDialogHelper.showServerErrorDialog(ActivityMediator.getInstance().getActivity());
        }

        if (exception instanceof WebConnectionException)
            Snackbar.make(this.activity.getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();

        super.onCancelled();
    }

    /**
     * Delegates to SupportService.downloadTickets with the offset, the page size and a null third
     * argument.
     */
    private String downloadSupportList(int skip, int take) throws WebConnectionException, ServerErrorException {
        return new SupportService(this.activity).downloadTickets(skip, take, null);
    }

    @Override
    protected void onPreExecute() {
        // onPostExecute later removes this same instance from the shared list.
        DataContext.listOfAsyncTasks.add(ServiceDeskDownloadTask.this);
        DataContext.serviceDesk.setLoadingOnProgress(true);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
        Intent intent = new Intent("INCIDENTS_LISTS");
        this.activity.sendBroadcast(intent);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Removal by index relies on onPreExecute having added this instance; if it is absent,
        // indexOf returns -1 and remove(-1) throws.
        DataContext.listOfAsyncTasks.remove(
                DataContext.listOfAsyncTasks.indexOf(ServiceDeskDownloadTask.this));
        Intent intent = new Intent("INCIDENTS_LISTS");
        this.activity.sendBroadcast(intent);
        // Sent after the general list refresh, and only when the run ends without being cancelled.
        Intent intentToEnvolveListView = new Intent(ENVOLVE_LIST);
        this.activity.sendBroadcast(intentToEnvolveListView);
        DataContext.serviceDesk.setLoadingOnProgress(false);

        super.onPostExecute(aVoid);
    }


}
