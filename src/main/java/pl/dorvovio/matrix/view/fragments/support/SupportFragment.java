package pl.dorvovio.matrix.view.fragments.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.supportArea.IncidentTemplate;
import pl.dorvovio.matrix.services.support.GetIncidentTemplate;
import pl.dorvovio.matrix.services.support.SupportDownloadTask;
import pl.dorvovio.matrix.utils.Matrix42Fragment;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.adapters.SupportPagerAdapter;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.controls.SlidingTabLayout;

/**
 * The support section: the user's open and closed tickets in two tabs, and the "new ticket" button
 * whose click (android:onClick="newSupportTicket") goes to StartActivity. It also keeps the quick
 * call templates that the new-ticket form offers.
 */
public class SupportFragment extends Matrix42Fragment {

    /**
     * Quick call templates, filled by GetIncidentTemplate. Never null, so the quick call list can
     * be built before the download has finished.
     */
    public static List<IncidentTemplate> incidentTemplates = new ArrayList<>();

    /** Sent after a ticket was created: shows the open tab. */
    public static final String OPEN_TAB = "OPEN_TAB";
    /** Sent after a ticket was withdrawn: shows the closed tab and reloads the lists. */
    public static final String CHANGE_TAB = "CHANGE_TAB";

    private static final int TAB_OPEN = 0;
    private static final int TAB_CLOSED = 1;

    private ViewPager pager = null;
    private SlidingTabLayout tabs = null;
    private SupportPagerAdapter adapter = null;
    private BroadcastReceiver receiver = null;
    private Uri downloadedFor = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.support_fragment, container, false);

        CharSequence[] titles = new CharSequence[]{
                getResources().getString(R.string.sup_tab_open),
                getResources().getString(R.string.sup_tab_closed)};

        adapter = new SupportPagerAdapter(getChildFragmentManager(), titles, titles.length);
        pager = (ViewPager) view.findViewById(R.id.viewpager);
        pager.setAdapter(adapter);

        tabs = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return Tools.getThemeColor(getActivity(), 100);
            }
        });
        tabs.setDistributeEvenly(true);
        tabs.setViewPager(pager);

        downloadTemplates();
        registerReceiver();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A ticket created, rated, reopened or withdrawn elsewhere makes both lists reload.
        if (DataContext.SUPPORT_CHANGE || DataContext.SUPPORT_UPDATE) {
            DataContext.SUPPORT_CHANGE = false;
            DataContext.SUPPORT_UPDATE = false;
            getActivity().sendBroadcast(new Intent(SupportOpenIncidentFragment.DOWNLOAD_LIST));
        }
    }

    private void downloadTemplates() {
        if (NetworkConnectionHelper.checkConnection(getActivity(), false)) {
            GetIncidentTemplate task = new GetIncidentTemplate(getActivity());
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(OPEN_TAB);
        filter.addAction(CHANGE_TAB);
        filter.addAction(SupportOpenIncidentFragment.DOWNLOAD_FINISHED);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (OPEN_TAB.equals(intent.getAction())) {
                    pager.setCurrentItem(TAB_OPEN);
                } else if (CHANGE_TAB.equals(intent.getAction())) {
                    pager.setCurrentItem(TAB_CLOSED);
                    context.sendBroadcast(new Intent(SupportOpenIncidentFragment.DOWNLOAD_LIST));
                } else {
                    checkDirectLink();
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }

    /**
     * A linked ticket that is not stored is looked for again once the tickets have been downloaded
     * (the open tickets' page downloads them only when none is stored).
     */
    @Override
    public boolean isLoading() {
        if (!DataContext.directLink.equals(downloadedFor)) {
            downloadedFor = DataContext.directLink;
            if (!DataContext.support.isLoadingOnProgress()) {
                new SupportDownloadTask(getActivity(), false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        return DataContext.support.isLoadingOnProgress();
    }

    @Override
    public void onDestroyView() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroyView();
    }
}
