/*
 * Loads the active user's managed sites from Realm and hands them to the sources list fragment.
 * For a demo user with no managed sites, it first builds three sample sites that differ in site
 * type, API version and authentication mode. It writes the first of them in a write transaction
 * and then runs the site query again. The fragment's adapter therefore receives the stored rows,
 * sample included.
 */
package com.cyravia.mcm.presenters;

import com.cyravia.mcm.fragments.SourcesListFragment;
import com.cyravia.mcm.fragments.wizard_new_source.SourceFragment;
import com.cyravia.mcm.model.SharepointSite;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.model.User;
import com.cyravia.mcm.utils.realm.RealmConfig;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;

public class SiteListPresenter {

    /**
     * Supplies the Activity for the Realm configuration and receives the query results through
     * updateAdapter.
     */
    SourcesListFragment mFragment;

    public SiteListPresenter(SourcesListFragment fragment) {
        mFragment = fragment;
    }

    public void loadSites() {
        Realm realm = Realm.getInstance(RealmConfig.getConfig(mFragment.getActivity()));
        // Expects an active User row: its id filters the managed-site query below, and the user is
        // attached to each sample site.
        User user = realm.where(User.class).equalTo("active", true).findFirst();
        // Counts the sites of every user and is used only to number the sample sites: with 5 sites
        // stored, the samples get ids 6, 7 and 8.
        int sitesSize = realm.where(Site.class).findAll().size();
        // The query itself is kept, not just its results, so it can be run again after the write
        // at the end.
        RealmQuery<Site> managedSites = realm.where(Site.class).equalTo("managed", true).equalTo("user.id", user.getId());
        RealmResults<Site> result = managedSites.findAll();
        RealmList<Site> sites = new RealmList<>();
        sites.addAll(result.subList(0, result.size()));
        // A demo user without managed sites gets a sample site
        if ((managedSites.findAll().size() == 0) && (user.isDemo())) {
            // Each sample takes the next id above the current total.
            sitesSize++;
            Site site = new Site();
            site.setId(sitesSize);
            site.setType(Site.Type.SHAREPOINT2013.getValue());
            site.setSharepointSite(new SharepointSite());
            site.getSharepointSite().setAuthenticationMode(SourceFragment.AuthenticationType.BASIC_AUTHENTICATION.getId());
            site.setUsername("demo\\admin");

            site.setPassword("<PASSWORD>");

            site.getSharepointSite().setApiVersion(SourceFragment.ApiVersion.SHAREPOINT_2013.getId());
            site.setName("DemoSite");
            site.setServerURL("https://sp2013.demo.example");
            site.setManaged(true);
            site.setUser(user);
            sitesSize++;
            Site site3 = new Site();
            site3.setId(sitesSize);
            site3.setType(Site.Type.SHAREPOINT2013.getValue());
            site3.setSharepointSite(new SharepointSite());
            site3.getSharepointSite().setAuthenticationMode(SourceFragment.AuthenticationType.FORMS_AUTHENTICATION.getId());
            site3.setUsername("demo.user@example.com");
            site3.setPassword("<PASSWORD>");
            site3.getSharepointSite().setApiVersion(SourceFragment.ApiVersion.SHAREPOINT_2013.getId());
            site3.setName("FORMS SP2013 TEST.USER@example.org");
            site3.setServerURL("https://sp2013-forms.demo.example");
            site3.setManaged(true);
            site3.setUser(user);
            sitesSize++;
            Site site4 = new Site();
            site4.setId(sitesSize);
            site4.setType(Site.Type.SHAREPOINT2010.getValue());
            site4.setSharepointSite(new SharepointSite());
            site4.getSharepointSite().setAuthenticationMode(SourceFragment.AuthenticationType.BASIC_AUTHENTICATION.getId());
            site4.setUsername("demo.user@example.com");
            site4.getSharepointSite().setApiVersion(SourceFragment.ApiVersion.SHAREPOINT_2010.getId());
            site4.setPassword("<PASSWORD>");
            site4.setName("Basic Sharepoint10");
            site4.setServerURL("https://sp2010.demo.example");
            site4.setManaged(true);
            site4.setUser(user);


            // Writes the first sample site inside a write transaction, as Realm requires for any
            // change to stored data.
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(site);
            realm.commitTransaction();
        }

        // Runs the query afresh so a sample site committed above is part of what the adapter
        // shows.
        mFragment.updateAdapter(managedSites.findAll());

    }
}
