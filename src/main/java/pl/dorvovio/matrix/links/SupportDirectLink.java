/*
 * Resolves a support link to a stored incident and opens its detail screen. The incident id comes
 * from the link's supportincident query parameter and is matched against the current user's
 * incidents read from the default Realm. loadData runs the base loading and then loads the support
 * section.
 */
package pl.dorvovio.matrix.links;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cyravia.m42mobile.R;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.supportArea.mapper.IncidentMapper;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.view.activities.support.SupportDetailActivity;

public class SupportDirectLink extends DirectLink {


    private Activity activity = null;

    public SupportDirectLink(Context context) {
        super(context);
        this.activity = (Activity) context;
    }

    /**
     * Returns the matching Incident, or null when no incident of the current user has that object
     * id, including when the parameter is missing; only a match starts the detail activity.
     */
    @Override
    public Object searchForNeededData(String url) {
        Object searchResult = null;
        Realm realm = Realm.getDefaultInstance();

        Uri urlToAnalyse = Uri.parse(url);
        String supportIncidentId = urlToAnalyse.getQueryParameter("supportincident");

        // Only rows whose user field equals the current user's id are read.
        RealmResults<Incident> databaseIncidents = realm.where(Incident.class).equalTo("user", AccountsService.setCurrentUser().getUserId()).findAll();
        List<Incident> supportIncidents = IncidentMapper.getIncidentList(databaseIncidents);

        for (Incident incident : supportIncidents) {
            if(incident.getObjectId().equals(supportIncidentId)){
                searchResult = incident;
                break;
            }
        }

        if(searchResult != null) {
            Intent intent = new Intent(activity, SupportDetailActivity.class);
            // The detail activity receives the incident's object id, not the incident itself.
            intent.putExtra("INTENT_DATA_TO_ACTIVITY", ((Incident) searchResult).getObjectId());
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }
        // Reached on both the match and no-match paths, after any activity launch.
        realm.close();

        return searchResult;
    }

    @Override
    public void loadData() {
        super.loadData();
        DataContext.support.load(getContext());
    }
}
