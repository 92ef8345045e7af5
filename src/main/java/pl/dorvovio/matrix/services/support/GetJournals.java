/*
 * Refreshes the journal entries of one stored incident. The background step loads the incident
 * from Realm and downloads its journal JSON. In one transaction it then replaces the incident's
 * journal list with the downloaded entries. A swipe-refresh spinner is switched on before the work
 * starts, and onPostExecute asks the owning JournalPageFragment to redraw. A maintenance or
 * connection failure cancels the task, so the matching dialog or offline snackbar is shown instead
 * of the redraw.
 */
package pl.dorvovio.matrix.services.support;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyravia.m42mobile.R;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

import pl.dorvovio.matrix.model.supportArea.mapper.IncidentMapper;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.model.supportArea.realmModel.Journal;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.controls.SpinnerRefreshHelper;
import pl.dorvovio.matrix.view.fragments.support.details_pages.JournalPageFragment;

public class GetJournals extends AsyncTask<Void, Void, Void> {
    private Fragment fragment;
    private Context context;
    private String incidentId = null;
    private Realm realm;
    /**
     * Set only by the two caught failure types and read in onCancelled to choose which message to
     * show.
     */
    private Exception exception;
    private Incident incident;



    public GetJournals(Fragment parent, String incidentId) {
        this.incidentId = incidentId;
        this.fragment = parent;
        // The activity is captured at construction and used for the spinner lookup and the service
        // client.
        context = parent.getActivity();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the refresh indicator is visible while
        // the download is in progress; the activity must contain a swipe_container view.
        SpinnerRefreshHelper.setProgressVisibility((SwipeRefreshLayout) ((Activity) context).findViewById(R.id.swipe_container), true);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A Realm instance is bound to the thread that opened it, so the background thread opens
        // its own default instance.
        realm = Realm.getDefaultInstance();
        incident = IncidentMapper.mapIncident(realm.where(Incident.class).equalTo("objectId", incidentId).findFirst());
        SupportService client = new SupportService(context);

        // Skip the fields declared by RealmObject itself
        Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            public boolean shouldSkipClass(Class<?> arg0) {
                return false;
            }

            public boolean shouldSkipField(FieldAttributes f) {
                return (f.getDeclaringClass().equals(RealmObject.class));
            }
        }).create();
        try {
            // When the device is offline nothing is downloaded or written and the task still
            // completes normally, so the fragment redraws from what Realm already holds.
            if (NetworkConnectionHelper.checkConnection(fragment.getActivity(),false)) {

                String resString = client.getJournal(incidentId);
                Journal[] journals = gson.fromJson(resString, Journal[].class);
                // Throws MaintenanceException when the response marks maintenance mode, which
                // skips the whole transaction.
                MaintenanceException.isMaintenanceMode(resString);
                realm.beginTransaction();
                // Old entries are cleared first, so journals no longer returned by the server
                // disappear; a missing list is replaced by an empty one.
                if(incident.getJournals()!=null) {
                    incident.getJournals().clear();
                }
                else {
                    incident.setJournals(new RealmList<Journal>());
                }
                if (journals != null) {
                    // Each parsed journal is inserted or updated by primary key, and the managed
                    // copies returned by Realm are collected so the incident refers to stored
                    // objects rather than the parsed ones.
                    RealmList<Journal> journalRL = new RealmList<Journal>();
                    for (Journal j : journals) {
                        journalRL.add(realm.copyToRealmOrUpdate(j));
                    }
                    incident.setJournals(journalRL);
                    // Writing the incident back stores its new journal list.
                    realm.copyToRealmOrUpdate(incident);
                }
                realm.commitTransaction();
                realm.close();
            }


        } catch (MaintenanceException e) {
            // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, and the
            // stored exception tells onCancelled what to show.
            cancel(true);
            realm.close();
            exception = e;
        } catch (WebConnectionException e) {
            cancel(true);
            realm.close();
            exception = e;
        } finally {
            realm.close();
        }


        return null;
    }

    @Override
    protected void onCancelled() {
        // Runs on the UI thread; only the two stored exception types produce feedback.
        if (exception instanceof MaintenanceException) {
            AlertDialogHelper.showDialog(fragment.getActivity());
        }
        if (exception instanceof WebConnectionException) {
            Snackbar.make(fragment.getActivity().getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
        }
        super.onCancelled();
    }

    /**
     * Reached only when the task was not cancelled, including the offline case; the cast requires
     * the constructor's fragment to be a JournalPageFragment.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        ((JournalPageFragment) fragment).updateJournal();
        super.onPostExecute(aVoid);
    }
}
