/*
 * Keeps one process-wide helper that swaps section fragments into the activity's content
 * container, logs a navigation analytics event per section, and remembers the last shown fragment.
 * switchToFragment records the FragmentManager it used, and destroyFragmentExchanger later removes
 * fragments through that same manager before dropping the shared instance, so the next getInstance
 * starts fresh. clearFragments removes fragments from whatever activity it is given without
 * touching the stored state.
 */
package pl.dorvovio.matrix.view.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cyravia.m42mobile.R;
import com.cyravia.mcm.fragments.DocumentsBaseFragment;
import com.brivivel.android.lib.common.utils.AnalyticsWrapper;

import java.util.List;

import pl.dorvovio.matrix.view.fragments.applications.ApplicationsFragment;
import pl.dorvovio.matrix.view.fragments.catalog.ServiceFragment;
import pl.dorvovio.matrix.view.fragments.contacts.ContactsFragment;
import pl.dorvovio.matrix.view.fragments.dashboard.DashboardFragment;
import pl.dorvovio.matrix.view.fragments.knowledge.KnowledgeBaseFragment;
import pl.dorvovio.matrix.view.fragments.news.NewsFragment;
import pl.dorvovio.matrix.view.fragments.service_desk.ServiceDeskBaseFragment;
import pl.dorvovio.matrix.view.fragments.settings.InfoFragment;
import pl.dorvovio.matrix.view.fragments.settings.SettingsBaseFragment;
import pl.dorvovio.matrix.view.fragments.support.SupportFragment;

public class
FragmentExchanger {

    /**
     * Null until the first switchToFragment; destroyFragmentExchanger then skips removal and only
     * resets the instance.
     */
    private FragmentManager fm;
    /**
     * Reading FragmentContent.news initializes the whole enum, constructing every section fragment
     * when the first exchanger is created.
     */
    private Fragment currentFragment = FragmentContent.news.getFragment();

    private static FragmentExchanger instance = null;

    private FragmentExchanger(){
    }

    /**
     * Lazily creates the instance; after destroyFragmentExchanger sets it to null, this builds a
     * new one with the news default.
     */
    public static FragmentExchanger getInstance(){
        if(instance == null){
            instance = new FragmentExchanger();
        }
        return instance;}

        /**
         * Branches are tested in order and the first instanceof match wins; each replaces the
         * container's content and commits with commitAllowingStateLoss, which does not throw after
         * the activity saved its state but may be lost on restore.
         */
        public Fragment switchToFragment(FragmentActivity context, Fragment content){
        fm = context.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
            if(content instanceof SupportFragment) {
                AnalyticsWrapper.trackEvent(AnalyticsWrapper.AnalyticsEvents.NAVIGATION, AnalyticsWrapper.AnalyticsTags.SECTION, AnalyticsWrapper.AnalyticsValues.SUPPORT);
                transaction.replace(R.id.content_container, content, "SupportFragment").commitAllowingStateLoss();
            } else if(content instanceof DashboardFragment) {
                ((DashboardFragment)content).setIsServiceDesk(false);
                AnalyticsWrapper.trackEvent(AnalyticsWrapper.AnalyticsEvents.NAVIGATION, AnalyticsWrapper.AnalyticsTags.SECTION, AnalyticsWrapper.AnalyticsValues.DASHBOARD);
                transaction.replace(R.id.content_container, content, "DashboardFragment").commitAllowingStateLoss();
            } else if(content instanceof NewsFragment) {
                AnalyticsWrapper.trackEvent(AnalyticsWrapper.AnalyticsEvents.NAVIGATION, AnalyticsWrapper.AnalyticsTags.SECTION, AnalyticsWrapper.AnalyticsValues.NEWS);
                transaction.replace(R.id.content_container, content, "NewsFragment").commitAllowingStateLoss();
            } else if(content instanceof ServiceFragment) {
                AnalyticsWrapper.trackEvent(AnalyticsWrapper.AnalyticsEvents.NAVIGATION, AnalyticsWrapper.AnalyticsTags.SECTION, AnalyticsWrapper.AnalyticsValues.SERVICE_CATALOG);
                // The catalog logs two events: the section and a catalog-specific tag.
                AnalyticsWrapper.trackEvent(AnalyticsWrapper.AnalyticsEvents.NAVIGATION, AnalyticsWrapper.AnalyticsTags.SERVICE_CATALOG, AnalyticsWrapper.AnalyticsValues.CATALOG);
                transaction.replace(R.id.content_container, content, "ServiceFragment").commitAllowingStateLoss();
            } else if(content instanceof ContactsFragment) {
                AnalyticsWrapper.trackEvent(AnalyticsWrapper.AnalyticsEvents.NAVIGATION, AnalyticsWrapper.AnalyticsTags.SECTION, AnalyticsWrapper.AnalyticsValues.CONTACTS);
                transaction.replace(R.id.content_container, content, "ContactsFragment").commitAllowingStateLoss();
            } else if(content instanceof KnowledgeBaseFragment) {
                AnalyticsWrapper.trackEvent(AnalyticsWrapper.AnalyticsEvents.NAVIGATION, AnalyticsWrapper.AnalyticsTags.SECTION, AnalyticsWrapper.AnalyticsValues.KNOWLEDGE);
                transaction.replace(R.id.content_container, content, "KnowledgeBaseFragment").commitAllowingStateLoss();
            } else if(content instanceof DocumentsBaseFragment) {
                AnalyticsWrapper.trackEvent(AnalyticsWrapper.AnalyticsEvents.NAVIGATION, AnalyticsWrapper.AnalyticsTags.SECTION, AnalyticsWrapper.AnalyticsValues.DOCUMENTS);

                transaction.replace(R.id.content_container, content, "DocumentsBaseFragment").commitAllowingStateLoss();
            } else if(content instanceof SettingsBaseFragment) {
                AnalyticsWrapper.trackEvent(AnalyticsWrapper.AnalyticsEvents.NAVIGATION, AnalyticsWrapper.AnalyticsTags.SECTION, AnalyticsWrapper.AnalyticsValues.SETTINGS);
                transaction.replace(R.id.content_container, content, "SettingsBaseFragment").commitAllowingStateLoss();
            } else if(content instanceof ServiceDeskBaseFragment) {
                AnalyticsWrapper.trackEvent(AnalyticsWrapper.AnalyticsEvents.NAVIGATION, AnalyticsWrapper.AnalyticsTags.SECTION, AnalyticsWrapper.AnalyticsValues.SERVICE_DESK);
                // The tag here is ServiceDeskFragment, unlike the other branches which use the
                // class simple name.
                transaction.replace(R.id.content_container, content, "ServiceDeskFragment").commitAllowingStateLoss();
            } else if(content instanceof InfoFragment) {
                // Goes into settings_content_container instead and logs no event, so the current
                // layout must contain that container.
                transaction.replace(R.id.settings_content_container, content, "InfoFragment").commitAllowingStateLoss();
            } else if(content instanceof  ApplicationsFragment){
                // Logs no analytics event.
                transaction.replace(R.id.content_container, content, "ApplicationsFragment").commitAllowingStateLoss();
            } else {
                // Unknown types are swapped in without a tag or analytics.
                transaction.replace(R.id.content_container, content).commitAllowingStateLoss();
            }

            // Recorded for every branch, including the untagged fallback.
            this.currentFragment = content;
            return this.currentFragment;
        }

    /**
     * Removes every non-null fragment the last used manager holds, each in its own transaction,
     * then drops the singleton.
     */
    public void destroyFragmentExchanger() {
        if(fm != null) {
            // get active added fragments
            List<Fragment> tmpList = fm.getFragments();
            // if fragment exists
            if(tmpList != null) {
                //remove all active fragments
                for(Fragment fr : tmpList)
                    if(fr != null)
                        fm.beginTransaction().remove(fr).commitAllowingStateLoss();
            }
        }
        // Code still holding the old object keeps its fm and currentFragment; getInstance
        // afterwards returns a different object.
        FragmentExchanger.instance = null;
    }

    public Fragment getCurrentFragment(){
        return this.currentFragment;
    }


    /**
     * Commits all removals in one transaction on the given activity's manager; fm and
     * currentFragment stay unchanged, so getCurrentFragment may return a removed fragment.
     */
    public void clearFragments(FragmentActivity context){
        // Removes every fragment the manager currently holds.
        FragmentManager manager = context.getSupportFragmentManager();
        List<Fragment> tmpList = manager.getFragments();
        if(tmpList != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            for(Fragment fr : tmpList)
                if(fr != null)
                    transaction.remove(fr);
            // Commits whenever the manager returned a list, even if it held only nulls.
            transaction.commitAllowingStateLoss();
        }
    }
}
