/*
 * Feeds a view pager with the support section's two tab fragments: open incidents at position 0
 * and closed incidents at position 1. The tab count and page titles come from the constructor.
 */
package pl.dorvovio.matrix.view.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import pl.dorvovio.matrix.view.fragments.support.SupportCloseIncidentFragment;
import pl.dorvovio.matrix.view.fragments.support.SupportOpenIncidentFragment;

public class SupportPagerAdapter extends FragmentPagerAdapter {

	private CharSequence Titles[]; 
	private int NumbOfTabs;
	private FragmentManager fm;
	
	public SupportPagerAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabsumb) {
		super(fm);
		this.fm = fm;
		this.Titles = mTitles;
		this.NumbOfTabs = mNumbOfTabsumb;
	}
	
    @Override
    public Fragment getItem(int position) {
    	Fragment fragment = null;
        // Only positions 0 and 1 have fragments; any other position returns null, so the tab count
        // passed in is only backed up to two, and Titles needs at least that many entries.
        switch (position) {
        case 0:
        fragment = SupportOpenIncidentFragment.newInstance();
        break;
        case 1:
        	fragment = SupportCloseIncidentFragment.newInstance();
            break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        return Titles[position];
    }


}
