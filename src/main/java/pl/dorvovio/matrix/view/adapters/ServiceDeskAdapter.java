/*
 * Supplies the service desk tabs to a view pager by mapping position 0 to the dashboard fragment,
 * 1 to incident management and 2 to announcements. Titles come from the given array by position,
 * and the tab count is whatever the caller passes in.
 */
package pl.dorvovio.matrix.view.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import pl.dorvovio.matrix.view.fragments.dashboard.DashboardFragment;
import pl.dorvovio.matrix.view.fragments.service_desk.IncidentManagementFragment;
import pl.dorvovio.matrix.view.fragments.service_desk.announcement.AnnouncementsFragment;

public class ServiceDeskAdapter extends FragmentPagerAdapter {

    private String[] serviceDeskTitles;
    private int numberOfTabs;

    public ServiceDeskAdapter(FragmentManager fm, String[] serviceDeskTitles, int numberOfTabs) {
        super(fm);
        this.serviceDeskTitles = serviceDeskTitles;
        this.numberOfTabs = numberOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

            Fragment myFragment = null;
            switch (position) {
                case 0:

                    myFragment = DashboardFragment.newInstance(true);
                    break;

                case 1:
                    myFragment = IncidentManagementFragment.newInstance();
                    break;

                case 2:

                    myFragment = AnnouncementsFragment.newInstance();
                    break;
                }

        return myFragment;
    }

    @Override
    public int getCount() {
        return numberOfTabs;
    }

    /**
     * An index beyond the title array throws ArrayIndexOutOfBoundsException, so numberOfTabs has
     * to stay within the array length.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return serviceDeskTitles[position];
    }
}
