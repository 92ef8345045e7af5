/*
 * Feeds a ViewPager with the four catalog fragments in a fixed order and the tab titles given by
 * the caller. getItem builds a new fragment for positions 0 to 3, and FragmentPagerAdapter calls
 * it only when no fragment is already stored for that position; getCount returns the tab count
 * passed in.
 */
package pl.dorvovio.matrix.view.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import pl.dorvovio.matrix.view.fragments.catalog.ServiceApprovalsFragment;
import pl.dorvovio.matrix.view.fragments.catalog.ServiceDefaultContentFragment;
import pl.dorvovio.matrix.view.fragments.catalog.ServiceOpenOrdersFragment;
import pl.dorvovio.matrix.view.fragments.catalog.ServiceWorkspaceFragment;

public class CatalogPagerAdapter extends FragmentPagerAdapter {
    // Tab titles and the number of ViewPager pages
    private CharSequence Titles[];
    private int NumbOfTabs;

    /**
     * getPageTitle indexes the titles array by position, so it needs at least as many entries as
     * the tab count.
     */
    public CatalogPagerAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabsumb) {
        super(fm);
        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabsumb;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {

            case 0:
                fragment = ServiceDefaultContentFragment.newInstance();
                break;
            case 1:
                fragment = ServiceOpenOrdersFragment.newInstance();
                break;
            case 2:
                fragment = ServiceWorkspaceFragment.newInstance();
                break;
            case 3:
                fragment = ServiceApprovalsFragment.newInstance();
                break;
            // Positions past 3 yield null, so a tab count above four hands the pager a null
            // fragment.
            default:
                fragment = null;
                break;
        }
        return fragment;
    }

    // This method return the titles for the Tabs in the Tab Strip


    @Override
    public CharSequence getPageTitle(int position) {
        return Titles[position];

    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }
}
