/*
 * Supplies the pages of a tabbed pager for one incident's details. The tab-name array sets both
 * the page count and the titles, while getItem decides which fragment fills each position. On
 * tablets that mapping shifts by one. The stored id goes only to the journal page; the other pages
 * are created without arguments.
 */
package pl.dorvovio.matrix.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.OverviewIncidentDetailsFragment;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.details.DescriptionPageFragment;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.details.SolutionPageFragment;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.details.TimeTrackingPageFragment;
import pl.dorvovio.matrix.view.fragments.support.details_pages.JournalPageFragment;

public class SupportIncidentManagementOverviewDetailOtherAdapter extends FragmentPagerAdapter {

	private FragmentManager fm;
	private String[] tabTitles = null;
	private String id = null;
	private Context context =  null;
	private int pageCount = 0;
	
	
	public SupportIncidentManagementOverviewDetailOtherAdapter(FragmentManager fm,Context context,String id,String[] tabsNames) {

		super(fm);
		this.context = context;
		this.fm = fm;
		this.id = id;
		this.tabTitles =  tabsNames;
		// The caller must pass exactly as many names as the device shows pages, because getItem
		// returns null for any mapped index above 4.
		pageCount = tabTitles.length;
	}

	@Override
	public Fragment getItem(int position) {

		// The context must be an Activity, or this cast throws.
		boolean isTable = Tools.isTablet((Activity) context);

		// On tablets the overview page is shown separately, so pages start at the description
		switch (isTable?position+1:position) {
		case 0: 
			return new OverviewIncidentDetailsFragment();
		case 1: 
			return new DescriptionPageFragment();
		case 2: 
			// On a phone, position 2 lands here; on a tablet, position 1 does, because it is
			// shifted to 2.
			return JournalPageFragment.newInstance(id, true);
		case 3: 
			return new SolutionPageFragment();
		case 4:
			return new TimeTrackingPageFragment();
			
		default:
			return null;
		}

	}

	@Override
	public CharSequence getPageTitle(int position) {

		// Titles are indexed directly, with no shift, so on tablets the names must already omit
		// the overview tab.
		return tabTitles[position];
	}

	@Override
	public int getCount() {

		return pageCount;
	}

}
