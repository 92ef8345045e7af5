/*
 * Hosts the service desk's tabbed pager, with dashboard, incident management and, if permitted,
 * announcements, together with a shared search bar. The tab titles come from a permission map and
 * decide how many pages the adapter builds. A user swipe clears the list filter, the selection and
 * the search bar once per swipe, while a programmatic tab switch is exempted through one-shot
 * flags. The search bar opens and closes with a delay and forces the incident management tab, and
 * each edit is broadcast as "searchTextChange". isLoading also starts an incident download
 * whenever the direct link changes.
 */
package pl.dorvovio.matrix.view.fragments.service_desk;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyravia.m42mobile.R;
import com.brivivel.android.lib.common.utils.AnalyticsWrapper;
import com.brivivel.android.lib.common.utils.Log_OC;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.databaseManagement.GlobalSettings;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.service_desk.Filter;
import pl.dorvovio.matrix.services.service_desk.ServiceDeskDownloadTask;
import pl.dorvovio.matrix.utils.Matrix42Fragment;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.adapters.ServiceDeskAdapter;
import pl.dorvovio.matrix.view.adapters.UserInterfaceTabulatorServiceDeskAdapter;
import pl.dorvovio.matrix.view.controls.SlidingTabLayout;

public class ServiceDeskBaseFragment extends Matrix42Fragment
{
	/**
	 * Each constant's value is its pager position; position 2 exists only when the announcements
	 * permission is granted.
	 */
	public enum Tabs
	{
		DASHBOARD(0),
		INCMGMT(1),
		ANNOUNCEMENTS(2);

		int value;

		Tabs(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}
	}

	private View searchBar;
	private MaterialEditText searchEditText;
	/**
	 * Static, so the state is shared across instances; onResume resets it to hidden.
	 */
	private static Boolean searchBarVisible = false;
	private ServiceDeskAdapter serviceDeskAdapter = null;
	private ViewPager serviceDeskPager = null;
	/**
	 * Debounce flag: it is set on the first onPageScrolled of a swipe and cleared by the runnable
	 * posted one second later, so the clearing below runs once per swipe rather than once per
	 * scroll callback.
	 */
	private boolean isPageChangeListenerChanged = false;
	/**
	 * Set to false by setOpenTab so that the next scroll callback keeps the filter; that callback
	 * consumes it and sets it back to true.
	 */
	private boolean canClearFilter = true;
	/**
	 * Set when the search bar is opened from a tab other than incident management, so that the
	 * forced switch to that tab does not close the bar again.
	 */
	private boolean keepSearchBarOnScroll = false;
	/**
	 * The direct link for which isLoading last ran its download check.
	 */
	private Uri downloadedFor = null;

	/**
	 * Builds the tab titles in pager order. For example, a missing or false announcement
	 * permission gives two titles and therefore a two-page adapter.
	 */
	private String[] getTabTitles()
	{
		HashMap<String, Boolean> permissionMap = GlobalSettings.getPermissionMap(getActivity());
		// The settings Tabs class is fully qualified because the nested Tabs enum has the same
		// simple name.
		Boolean tab = permissionMap.get(pl.dorvovio.matrix.model.settings.Tabs.SERVICE_DESK_ANNOUNCEMENT.getId());

		List<String> tabList = new ArrayList<>();

		tabList.add(getActivity().getResources().getString(R.string.dashboard_title));
		tabList.add(getActivity().getResources().getString(R.string.incident_mgmt));

		if (tab != null && tab)
			tabList.add(getActivity().getResources().getString(R.string.announcements));

		return tabList.toArray(new String[tabList.size()]);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View viewSupport = inflater.inflate(R.layout.service_desk_base_fragment, container, false);
		String[] tabTitles = getTabTitles();
		int numberOfTabs = tabTitles.length;
		SlidingTabLayout serviceDeskSlidingTab = (SlidingTabLayout) viewSupport.findViewById(R.id.service_desk_sliding_tabs);

		serviceDeskAdapter = new ServiceDeskAdapter(getChildFragmentManager(), tabTitles, numberOfTabs);
		serviceDeskPager = (ViewPager) viewSupport.findViewById(R.id.service_desk_viewpager);
		serviceDeskPager.setAdapter(serviceDeskAdapter);
		serviceDeskSlidingTab.setDistributeEvenly(true);
		serviceDeskSlidingTab.setViewPager(serviceDeskPager);

		serviceDeskSlidingTab.setCustomTabColorizer(new SlidingTabLayout.TabColorizer()
		{
			@Override
			public int getIndicatorColor(int position)
			{
				return Tools.getThemeColor(getActivity(), 100);
			}
		});

		serviceDeskSlidingTab.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				super.onPageScrolled(position, positionOffset, positionOffsetPixels);
				// Keeps up to two pages on each side alive, so all tabs stay built after the first
				// scroll.
				serviceDeskPager.setOffscreenPageLimit(2);

				if (!isPageChangeListenerChanged)
				{
					isPageChangeListenerChanged = true;
					// The flag is copied before being reset, so the delayed runnable sees the
					// value it had when this swipe began.
					final boolean keepSearchBar = keepSearchBarOnScroll;
					keepSearchBarOnScroll = false;

					Handler handler = new Handler();
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							clearCapAndSelection();
							isPageChangeListenerChanged = false;
							if (searchBarVisible && !keepSearchBar)
								changeSearchBarVisibility();
						}
					}, 1000);
					Log_OC.i("change_log", "pagelist");
					// Unless a programmatic switch has suppressed it once, this resets the filter;
					// either way the incident management selection is cleared.
					if (canClearFilter)
						clearFilter();
					else
						canClearFilter = true;
					((IncidentManagementFragment) serviceDeskAdapter.getItem(Tabs.INCMGMT.getValue())).clearSelection();
				}
			}

			@Override
			public void onPageSelected(int position)
			{
				super.onPageSelected(position);
				// Position 0, and any position not matched below, is reported as the dashboard.
				AnalyticsWrapper.AnalyticsValues value = AnalyticsWrapper.AnalyticsValues.DASHBOARD;
				switch (position)
				{
					case 1:
						value = AnalyticsWrapper.AnalyticsValues.INCIDENT_MANAGEMENT;
						break;
					case 2:
						value = AnalyticsWrapper.AnalyticsValues.ANNOUNCEMENTS;
						break;
				}
				AnalyticsWrapper.trackEvent(AnalyticsWrapper.AnalyticsEvents.NAVIGATION, AnalyticsWrapper.AnalyticsTags.SERVICE_DESK, value);
			}
		});

		initSearchBar(viewSupport);
		// The saved preference uses numbers one above the pager positions: a stored 2 opens
		// position 1 (incident management), a stored 3 opens announcements, and anything else
		// opens the dashboard.
		UserInterfaceTabulatorServiceDeskAdapter.readServiceDeskPrefFromFile(getActivity());
		startWithSelectedTab(UserInterfaceTabulatorServiceDeskAdapter.getSelectedServiceDeskPosition());

		return viewSupport;
	}

	private void clearFilter()
	{
		Intent i = new Intent("filterList");
		// Broadcasting a fresh, empty Filter resets the list filter for receivers of "filterList".
		i.putExtra("filterList", new Filter());
		getActivity().sendBroadcast(i);
	}

	private void startWithSelectedTab(int selectedTab)
	{
		switch (selectedTab)
		{
			case 2:
				setOpenTab(Tabs.INCMGMT);
				AnalyticsWrapper.trackEvent(AnalyticsWrapper.AnalyticsEvents.NAVIGATION, AnalyticsWrapper.AnalyticsTags.SERVICE_DESK, AnalyticsWrapper.AnalyticsValues.INCIDENT_MANAGEMENT);
				break;
			case 3:
				setOpenTab(Tabs.ANNOUNCEMENTS);
				AnalyticsWrapper.trackEvent(AnalyticsWrapper.AnalyticsEvents.NAVIGATION, AnalyticsWrapper.AnalyticsTags.SERVICE_DESK, AnalyticsWrapper.AnalyticsValues.ANNOUNCEMENTS);
				break;
			default:
				setOpenTab(Tabs.DASHBOARD);
				AnalyticsWrapper.trackEvent(AnalyticsWrapper.AnalyticsEvents.NAVIGATION, AnalyticsWrapper.AnalyticsTags.SERVICE_DESK, AnalyticsWrapper.AnalyticsValues.DASHBOARD);
				break;
		}
	}

	public void setOpenTab(Tabs tab)
	{
		serviceDeskPager.setCurrentItem(tab.getValue());
		Log_OC.i("change_log", "setOpenTab");
		// Set after the switch so that the scroll it causes keeps the current filter; if no scroll
		// follows, the flag stays false until the next one.
		canClearFilter = false;

	}

	public Fragment getAdapterItem(Tabs tab)
	{
		return serviceDeskAdapter.getItem(tab.getValue());
	}

	/**
	 * A linked incident that is not stored is looked for again once the incidents have been
	 * downloaded (the incident management page downloads them only when none is stored).
	 */
	@Override
	public boolean isLoading()
	{
		// Only the first call after the link changes can start a download, and only when none is
		// already running; later calls just report progress.
		if (!DataContext.directLink.equals(downloadedFor))
		{
			downloadedFor = DataContext.directLink;
			if (!DataContext.serviceDesk.isLoadingOnProgress())
				new ServiceDeskDownloadTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return DataContext.serviceDesk.isLoadingOnProgress();
	}

	@Override
	public void onResume()
	{
		// Emptying the text also fires afterTextChanged, which sends a "searchTextChange"
		// broadcast.
		searchBarVisible = false;
		searchBar.setVisibility(View.GONE);
		searchEditText.setText("");
		super.onResume();
	}

	private void initSearchBar(View view)
	{

		searchBar = view.findViewById(R.id.service_catalog_search_bar);
		RelativeLayout cancelSearch = (RelativeLayout) view.findViewById(R.id.cancel_search);
		searchEditText = (MaterialEditText) view.findViewById(R.id.service_search_et);

		cancelSearch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				changeSearchBarVisibility();
			}
		});

		searchEditText.setPrimaryColor(Tools.getThemeColor(getActivity(), 100));
		searchEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void afterTextChanged(Editable s)
			{
				// Fires on every edit, including programmatic clears; the intent carries no text.
				sendBroadcast();
			}
		});
	}

	private void sendBroadcast()
	{
		Intent i = new Intent("searchTextChange");
		getActivity().sendBroadcast(i);
	}

	public void changeSearchBarVisibility()
	{
		serviceDeskAdapter.notifyDataSetChanged();
		Handler handler = new Handler();
		// searchBarVisible flips only inside the runnable 350 ms later, so a second call within
		// that window still sees the old state.
		if (searchBarVisible)
		{
			searchEditText.setText("");
			Tools.hideKeyboard(getView());
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					searchBar.setVisibility(View.GONE);
					searchBarVisible = !searchBarVisible;
				}
			}, 350);
		}
		else
		{
			// For example, opening the bar from the dashboard (position 0) gives true, so the
			// scroll to position 1 does not hide the bar; opening it on incident management gives
			// false.
			keepSearchBarOnScroll = serviceDeskPager.getCurrentItem() != Tabs.INCMGMT.getValue();
			serviceDeskPager.setCurrentItem(Tabs.INCMGMT.getValue());

			searchEditText.requestFocus();
			Tools.showKeyboard(getActivity(), searchEditText);
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					searchBar.setVisibility(View.VISIBLE);
					searchBarVisible = !searchBarVisible;
				}
			}, 350);
		}
	}

	private void clearCapAndSelection()
	{
		Intent i = new Intent("CLEAR_CAP");
		FragmentActivity fa = getActivity();
		// Runs from a runnable posted a second earlier, by which time the fragment may have no
		// activity.
		if (null != fa)
			fa.sendBroadcast(i);
	}
}
