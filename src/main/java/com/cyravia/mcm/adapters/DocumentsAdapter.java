/*
 * Creates the Documents tabs' fragments for a ViewPager by position and caches each in an array,
 * so each is built at most once per adapter. getItem builds on first use, createFragment maps
 * positions to fragment classes, and destroyItem keeps the Sources page.
 */
package com.cyravia.mcm.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.cyravia.mcm.fragments.FavouritesFragment;
import com.cyravia.mcm.fragments.LocalFilesFragment;
import com.cyravia.mcm.fragments.RecentFragment;
import com.cyravia.mcm.fragments.SourcesFragment;

/**
 * The four tabs of the Documents section on phones: local files, favourites, recents and sources,
 * in the order of the titles. Each tab's fragment is made once and then handed out again, so a
 * page found in the fragment manager is the same object getItem returns.
 */
public class DocumentsAdapter extends FragmentPagerAdapter {
    /**
     * Page order; the titles passed in must follow it, since getPageTitle indexes them by the same
     * position.
     */
    public static final int LOCAL_FILES_POSITION = 0;
    public static final int FAVOURITES_POSITION = 1;
    public static final int RECENTS_POSITION = 2;
    public static final int SOURCES_POSITION = 3;

    private final String[] titles;
    private final int tabsCount;
    private final boolean disableSourceAdd;
    private final Fragment[] fragments;

    public DocumentsAdapter(FragmentManager fm, String[] titles, int tabsCount, boolean disableSourceAdd) {
        super(fm);
        this.titles = titles;
        this.tabsCount = tabsCount;
        this.disableSourceAdd = disableSourceAdd;
        // One slot per tab; a position at or past tabsCount throws ArrayIndexOutOfBoundsException
        // in getItem.
        this.fragments = new Fragment[tabsCount];
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments[position] == null) {
            fragments[position] = createFragment(position);
        }
        return fragments[position];
    }

    /**
     * The default makes any position past RECENTS_POSITION, not only SOURCES_POSITION, a
     * SourcesFragment.
     */
    private Fragment createFragment(int position) {
        switch (position) {
            case LOCAL_FILES_POSITION:
                return new LocalFilesFragment();
            case FAVOURITES_POSITION:
                return new FavouritesFragment();
            case RECENTS_POSITION:
                return new RecentFragment();
            case SOURCES_POSITION:
            default:
                return SourcesFragment.newInstance(disableSourceAdd);
        }
    }

    /**
     * The Sources tab stays attached while another tab is shown: the favourites' "open location"
     * reaches into it through the fragment manager, and its opened folders are kept. Its page is
     * the last one, so its view stays out of sight beside the pager.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (position != SOURCES_POSITION) {
            super.destroyItem(container, position, object);
        }
    }

    @Override
    public int getCount() {
        return tabsCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles shorter than tabsCount leave the extra tabs with an empty title.
        return position < titles.length ? titles[position] : "";
    }
}
