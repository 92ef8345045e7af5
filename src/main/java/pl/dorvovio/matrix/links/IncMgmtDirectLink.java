/*
 * Handles incident-management links in one of two modes, chosen by whether a "filter" query
 * parameter is present. Without a filter, the current user's incidents stored in Realm are
 * searched for the object id in "incmgmtincident". The service desk screen is switched to its
 * incident-management tab, and a match opens in the details activity; the incident or null is
 * returned. With a filter, the same tab is opened, and its fragment gets the filter parsed from
 * JSON and prepares its incident view again. A new Object is returned so dataItemExists reports
 * success. The Realm opened at the start is closed before either return.
 */
package pl.dorvovio.matrix.links;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cyravia.m42mobile.R;

import io.realm.Realm;

import java.util.List;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.service_desk.Filter;
import pl.dorvovio.matrix.model.supportArea.mapper.IncidentMapper;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.view.activities.service_desk.IncidentManagementOverviewDetailsActivity;
import pl.dorvovio.matrix.view.fragments.service_desk.IncidentManagementFragment;
import pl.dorvovio.matrix.view.fragments.service_desk.ServiceDeskBaseFragment;

public class IncMgmtDirectLink extends DirectLink {

    private Activity activity = null;

    public IncMgmtDirectLink(Context context) {
        super(context);
        activity = (Activity)context;
    }

    @Override
    public void loadData() {
        super.loadData();
        // Loads support-area data. The search below reads incidents from Realm.
        DataContext.support.load(getContext());
    }

    @Override
    public Object searchForNeededData(String query) {
        // A default Realm instance is opened on each call and closed at both returns below.
        Realm realm = Realm.getDefaultInstance();

        Uri myUri = Uri.parse(query);
        String incidentId = myUri.getQueryParameter("incmgmtincident");
        // JSON-serialized Filter; when present, the incident list is filtered instead of opening one incident
        String filter = myUri.getQueryParameter("filter");

        // Only incidents whose userId belongs to the user returned by
        // AccountsService.setCurrentUser() are loaded, so incidents of other accounts in the same
        // store are never matched.
        List<Incident> incidents = IncidentMapper.getIncidentList(realm.where(Incident.class)
                .equalTo("userId", AccountsService.setCurrentUser().getUserId()).findAll());

        Incident selectedIncdient = null;

        if(filter==null) {

            for (Incident i : incidents) {
                // Without an incmgmtincident parameter, incidentId is null, equals never matches,
                // and null is returned.
                if (i.getObjectId().equals(incidentId)) {
                    selectedIncdient = i;
                    break;
                }
            }

            // Unlike the catalog links, this handler finds the service desk screen through its own
            // activity, not through ActivityMediator.
            FragmentActivity mainActivity = (FragmentActivity)activity;
            ServiceDeskBaseFragment serviceDeskBaseFragment = (ServiceDeskBaseFragment)mainActivity.getSupportFragmentManager().findFragmentByTag("ServiceDeskFragment");
            if(serviceDeskBaseFragment != null) {
                serviceDeskBaseFragment.setOpenTab(ServiceDeskBaseFragment.Tabs.INCMGMT);
            }
            if (selectedIncdient != null) {
                Intent startActivityIntent = new Intent(activity, IncidentManagementOverviewDetailsActivity.class);
                // Only the incident's object id is passed as an extra, not the incident object.
                startActivityIntent.putExtra("supportModel", selectedIncdient.getObjectId());
                activity.startActivity(startActivityIntent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
            realm.close();
            return selectedIncdient;
         } else {
            FragmentActivity mainActivity = (FragmentActivity)activity;
            ServiceDeskBaseFragment serviceDeskBaseFragment = (ServiceDeskBaseFragment)mainActivity.getSupportFragmentManager().findFragmentByTag("ServiceDeskFragment");
            // If the service desk screen is absent, the filter is not applied, yet the method
            // still returns a non-null value.
            if(serviceDeskBaseFragment != null) {
                serviceDeskBaseFragment.setOpenTab(ServiceDeskBaseFragment.Tabs.INCMGMT);

                // Takes the incident-management page from the service desk adapter. The filter and
                // refresh below act on that page.
                IncidentManagementFragment incidentManagementFragment = (IncidentManagementFragment )serviceDeskBaseFragment.getAdapterItem(ServiceDeskBaseFragment.Tabs.INCMGMT);

                Gson g = new Gson();
                // The filter parameter must be JSON for a Filter; one that is not is ignored like an
                // empty one, so the list is shown without a filter.
                Filter filterSerialized = null;
                try {
                    filterSerialized = g.fromJson(filter, Filter.class);
                } catch (JsonSyntaxException e) {
                }
                incidentManagementFragment.setFilter(filterSerialized);
                // Runs after setFilter, so the view is prepared with the new filter, or with none
                // if parsing failed.
                incidentManagementFragment.prepareIncidentsView();

            }
            realm.close();
            // A placeholder non-null value, so init records the filter link as found even though
            // no single incident was selected.
            return new Object();
        }
    }
}
