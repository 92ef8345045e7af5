/*
 * Pages the search result fragments as tabs, titled by position from the array given at
 * construction, so titles needs at least as many entries as there are fragments. addFragment does
 * not call notifyDataSetChanged. POSITION_NONE makes every notify rebuild all pages. Unlike
 * getPageTitle's array lookup, getFragment reads the list directly and throws for an out-of-range
 * position.
 */
package com.cyravia.mcm.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cyravia.mcm.fragments.search.SearchListFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchViewerAdapter extends FragmentPagerAdapter {
    private FragmentManager fm;
    private List<Fragment> mFragments;
    private String[] titles;

    public SearchViewerAdapter(FragmentManager fm, String[] searchTitles) {
        super(fm);
        this.fm = fm;
        this.titles = searchTitles;
        mFragments = new ArrayList<>();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    public List<Fragment> getItems() {
        return mFragments;
    }

    public void addFragment(SearchListFragment fragment) {
        mFragments.add(fragment);
    }

    public Fragment getFragment(int position) {
        return mFragments.get(position);
    }
}
