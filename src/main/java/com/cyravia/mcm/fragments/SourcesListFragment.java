/*
 * Shows the managed sources in a swipeable recycler list, with an optional button that opens the
 * new-source wizard. The list is rebuilt in updateAdapter after the presenter started in
 * onCreateView loads sites. It is also rebuilt when a local SITE_LIST_REDRAW broadcast arrives;
 * the fragment then queries Realm for managed sites of the active user. The selected entry comes
 * from the parent SourcesFragment's breadcrumb map, so this fragment must be a child of
 * SourcesFragment. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.cyravia.mcm.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.malinskiy.superrecyclerview.swipe.SwipeItemManagerInterface;
import com.cyravia.mcm.R;
import com.cyravia.mcm.adapters.SourceAdapter;
import com.cyravia.mcm.fragments.wizard_new_source.WizardNewSourceDialogFragment;
import com.cyravia.mcm.model.Mapper;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.presenters.SiteListPresenter;
import com.cyravia.mcm.utils.Tools;
import com.cyravia.mcm.utils.realm.RealmConfig;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SourcesListFragment extends Fragment
{
	/**
	 * Local broadcast action; sending it makes this fragment reload its sites from Realm.
	 */
	public static final String SITE_LIST_REDRAW = "SiteListRedraw";

	private SuperRecyclerView list;
	private boolean disableSourceAdd = false;
	private SourceAdapter mAdapter;

	private BroadcastReceiver receiver;

	private View addSourceButton;
	private ImageView addSource;

	/**
	 * Keeps the flag in the arguments bundle so it survives fragment re-creation; onCreateView
	 * reads it back with false as the default.
	 */
	public static SourcesListFragment newInstance(boolean disableSourceAdd)
	{
		SourcesListFragment fragment = new SourcesListFragment();
		Bundle args = new Bundle();
		args.putBoolean("disableSourceAdd", disableSourceAdd);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registered in onCreate rather than onCreateView, so redraw broadcasts arrive for the
		// whole fragment lifetime; onReceive checks isAdded before touching views.
		registerReceiver();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.document_sources_list, container, false);
		if (getArguments() != null)
		{
			this.disableSourceAdd = getArguments().getBoolean("disableSourceAdd", false);
		}
		initControls(view);

		addSource.getDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.black), PorterDuff.Mode.SRC_ATOP);

		MaterialRippleLayout.on(addSourceButton).rippleOverlay(true).rippleAlpha(0.2f).rippleColor(0xff585858)
				.rippleHover(true).create();

		LinearLayoutManager lm = new LinearLayoutManager(getActivity());
		list.setLayoutManager(lm);

		SiteListPresenter presenter = new SiteListPresenter(this);
		presenter.loadSites();

		// mAdapter is assigned only in updateAdapter, so by this line loadSites must already have
		// led to an updateAdapter call, or mAdapter is still null here.
		mAdapter.setMode(SwipeItemManagerInterface.Mode.Single);

		list.setOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState)
			{
				super.onScrollStateChanged(recyclerView, newState);
			}
		});

		if (!disableSourceAdd)
		{
			addSourceButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Activity context = getActivity();
					// Cast requires the host activity to be a FragmentActivity, which support
					// fragments need anyway.
					FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();

					WizardNewSourceDialogFragment newFragment = WizardNewSourceDialogFragment.getInstance(Tools.isTablet(context));
					newFragment.setSite(null);

					newFragment.show(fm, "WizardNewSourceDialogFragment");
				}
			});
		}
		else
		{
			// Hidden and disabled so the wizard cannot be opened when adding sources is turned
			// off.
			addSourceButton.setVisibility(View.GONE);
			addSourceButton.setEnabled(false);
		}

		return view;
	}

	private void registerReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(SITE_LIST_REDRAW);

		receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// isAdded skips broadcasts that arrive while the fragment is detached, when
				// getActivity would be null.
				if (intent.getAction().equals(SITE_LIST_REDRAW) && isAdded())
				{
					Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
					// Only sites flagged managed whose user is active are listed.
					RealmResults<Site> sites = realm.where(Site.class)
							.equalTo("user.active", true)
							.equalTo("managed", true)
							.findAll();

					updateAdapter(sites);
					// Overrides the breadcrumb-based selection that updateAdapter just set,
					// selecting the key "0" instead.
					mAdapter.setSelected("0");
					mAdapter.notifyDataSetChanged();
					getActivity().invalidateOptionsMenu();
				}
			}
		};

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
	}

	private void initControls(View view)
	{
		addSourceButton = view.findViewById(R.id.add_source_wrapper);
		addSource = (ImageView) view.findViewById(R.id.add_source);

		list = (SuperRecyclerView) view.findViewById(R.id.sources_list);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
	}

	public void updateAdapter(RealmResults<Site> data)
	{
		String selected = null;

		// The breadcrumb map keeps insertion order and its second key is taken as the selected
		// site. For example, crumbs {root, siteA, folderX} select siteA, while a map with only the
		// root leaves nothing selected.
		LinkedHashMap<String, String> crumbs = ((SourcesFragment)getParentFragment()).getCrumbs();
		if (crumbs.size() > 1)
		{
			selected = new ArrayList<>(crumbs.keySet()).get(1);
		}

		List<Site> sites = Mapper.mapSiteList(data);
		// A new adapter replaces the old one on every call, so getAdapter returns a different
		// object after each redraw.
		mAdapter = new SourceAdapter(getActivity(), sites);
		mAdapter.setSelected(selected);

		list.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		// The fragment may already be detached when this runs, so the activity is checked before
		// the menu is refreshed.
		if (getActivity() != null)
		{
			getActivity().invalidateOptionsMenu();
		}

		list.getAdapter().notifyDataSetChanged();
	}

	public void setRefreshing(final boolean active)
	{
		if (list != null && list.getSwipeToRefresh() != null)
		{
			// Posting queues the change on the refresh view, so it runs on the UI thread even when
			// called from another thread.
			list.getSwipeToRefresh().post(new Runnable()
			{
				@Override
				public void run()
				{
					list.getSwipeToRefresh().setRefreshing(active);
				}
			});
		}
	}

	public SourceAdapter getAdapter()
	{
		return this.mAdapter;
	}
}
