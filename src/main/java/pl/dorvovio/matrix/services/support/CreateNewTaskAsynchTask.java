/*
 * Creates a support ticket from a JSON object and brings back the stored incident through three
 * chained requests: createTask returns an object id, downloadTicketsById turns it into the
 * record's ID, and downloadTicketById returns the full incident. On success onPostExecute stamps
 * the current user's id, saves the incident in Realm and hands it to the base CallbackAsyncTask.
 * On failure the exception is kept in the inherited field, the task cancels and onCancelled shows
 * the dialog or snackbar matching it.
 */
package pl.dorvovio.matrix.services.support;

import android.content.Context;
import android.support.design.widget.Snackbar;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyravia.m42mobile.R;
import com.cyravia.mcm.utils.Tools;
import com.brivivel.android.lib.common.utils.Log_OC;

import io.realm.Realm;
import io.realm.RealmObject;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.io.net.CallbackAsyncTask;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.activities.ActivityMediator;

public class CreateNewTaskAsynchTask extends CallbackAsyncTask<JSONObject, Void, Incident> {

    /**
     * Used only to build the SupportService for the requests.
     */
    private final Context context;

    public CreateNewTaskAsynchTask(Context context, Callback<Incident> callback, ErrorListener errorListener) {
        super(callback, errorListener);
        this.context = context;
    }

    @Override
    protected Incident doInBackground(JSONObject... params) {
        SupportService client = new SupportService(context);
        try {
            // Only the first argument is read; further JSON objects passed to execute are ignored.
            String result = client.createTask(params[0]);
            // A null reply cancels without storing an exception, so onCancelled shows nothing and
            // only the error log records it.
            if (result == null) {
                this.cancel(true);
                Log_OC.e("Wysylanie Ticketa", "CreateNewTaskAsynchTask - Wystapil nieoczekiwany blad");
                return null;
            }
            Log_OC.e("Wysylanie Ticketa", result);
            // The reply comes as a quoted string; removing every double quote turns a body of
            // "abc" with its quotes into abc.
            String incidentObjectId = result.replace("\"", "");
            String json = client.downloadTicketsById(incidentObjectId);
            MaintenanceException.isMaintenanceMode(json);
            if (json == null) {
                throw new ServerErrorException();
            }
            JSONArray tickArr = new JSONArray(json);
            // The lookup by object id returns an array whose first element carries the "ID" used
            // for the detail fetch. An empty array throws JSONException, a server error.
            String newIncidentId = tickArr.getJSONObject(0).getString("ID");

            String incidentJson = client.downloadTicketById(newIncidentId);
            // The exclusion strategy skips fields declared on RealmObject itself, so Gson fills
            // only the model's own fields.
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
            // Only the first incident is kept. An empty or missing body is a server error.
            Incident[] incidents = gson.fromJson(incidentJson, Incident[].class);
            if (incidents == null || incidents.length == 0) {
                throw new ServerErrorException();
            }
            Incident incident = incidents[0];
            // The lists sort by this derived date, as SupportDownloadTask sets it.
            incident.setCreatedDate(Tools.getTimeStamp(incident.getCreatedDateString()));
            return incident;
        } catch (IOException | MaintenanceException | WebConnectionException | ServerErrorException e) {
            // onCancelled shows feedback for these types, except IOException; the JSONException
            // branch below maps malformed JSON or an empty array to ServerErrorException so it
            // gets the same server error dialog.
            this.cancel(true);
            this.exception = e;
        } catch (JSONException e) {
            e.printStackTrace();
            this.cancel(true);
            this.exception = new ServerErrorException();
        }
        return null;
    }

    @Override
    protected void onCancelled(Incident data) {
        // Each test is separate, but a stored exception matches at most one of them.
        if (exception instanceof MaintenanceException) {
            AlertDialogHelper.showDialog(ActivityMediator.getInstance().getActivity());
        }
        if (exception instanceof WebConnectionException) {
            Snackbar.make(ActivityMediator.getInstance().getActivity().getWindow().getDecorView().findViewById(android.R.id.content),
                    R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
        }
        if (exception instanceof ServerErrorException) {
            AlertDialogHelper.showServerErrorDialog(ActivityMediator.getInstance().getActivity());
        }
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Incident result) {
        // a malformed ticket response leaves no incident to store
        if (result != null) {
            // The current account's id is attached before saving so queries filtered by user find
            // the new incident.
            result.setUserId(AccountsService.setCurrentUser().getUserId());

            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();

            // copyToRealmOrUpdate replaces any record with the same primary key, so running this
            // again for one ticket updates it rather than adding a second copy.
            realm.copyToRealmOrUpdate(result);
            realm.commitTransaction();
            realm.close();
        }

        // The base class gets the result even when it is null.
        super.onPostExecute(result);
    }
}
