/*
 * Maps each app section to one Fragment instance built when the enum class first initializes, so
 * every getFragment call for a section returns that same object. The documents entry is configured
 * from the current user, demo flag, theme colour and an external setting read at that moment, with
 * the static helpers below supplying empty strings when no user is logged in.
 */
package pl.dorvovio.matrix.view.activities;

import android.support.v4.app.Fragment;

import com.cyravia.mcm.fragments.DocumentsBaseFragment;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.accountManagement.ExternalSettingsManager;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.externalSettings.ExternalSettingsKeys;
import pl.dorvovio.matrix.model.user.realmModel.AppUser;
import pl.dorvovio.matrix.view.fragments.applications.ApplicationsFragment;
import pl.dorvovio.matrix.view.fragments.catalog.ServiceFragment;
import pl.dorvovio.matrix.view.fragments.contacts.ContactsFragment;
import pl.dorvovio.matrix.view.fragments.dashboard.DashboardFragment;
import pl.dorvovio.matrix.view.fragments.knowledge.KnowledgeBaseFragment;
import pl.dorvovio.matrix.view.fragments.myaccount.MyAccountFragment;
import pl.dorvovio.matrix.view.fragments.news.NewsFragment;
import pl.dorvovio.matrix.view.fragments.service_desk.ServiceDeskBaseFragment;
import pl.dorvovio.matrix.view.fragments.settings.InfoFragment;
import pl.dorvovio.matrix.view.fragments.settings.SettingsBaseFragment;
import pl.dorvovio.matrix.view.fragments.support.SupportFragment;

public enum FragmentContent {
    dashboard(DashboardFragment.newInstance(false)),
    news(new NewsFragment()),
    desk(new SupportFragment()),
    knowledge(new KnowledgeBaseFragment()),
    catalog(new ServiceFragment()),
    service_desk(new ServiceDeskBaseFragment()),
    address_book(new ContactsFragment()),
    /**
     * These arguments are captured once; a later user change does not reach this already built
     * fragment.
     */
    documents(DocumentsBaseFragment.newInstance(
            getUserId(),
            getUserName(),
            AccountsService.isDemoUser(),
            DataContext.ThemeColor,
            AccountsService.getPreviousUserId(),
            ExternalSettingsManager.getBoolean(ExternalSettingsKeys.disableAddSource))),
    applications(ApplicationsFragment.getInstance()),
    settings(new SettingsBaseFragment()),
    my_account(new MyAccountFragment()),
    about(new InfoFragment());


    private Fragment fragment;

    FragmentContent(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns the shared instance, never a new one.
     */
    public Fragment getFragment() {
        return fragment;
    }

    /**
     * Returns "" rather than null when no user is set; e.g. before login the documents fragment
     * gets an empty id.
     */
    private static String getUserId () {
        AppUser currentUser = AccountsService.getCurrentUser();
        return currentUser==null? "" : currentUser.getUserId();
    }
    private static String getUserName () {
        AppUser currentUser = AccountsService.getCurrentUser();
        return currentUser==null? "" : currentUser.getName();
    }
}
