/*
 * Lists the current user's closed support incidents, with pull-to-refresh and more loading when
 * the list is scrolled to its end. When the view is created, Realm is checked for the user's
 * incidents: with none a download starts, otherwise the adapter is refreshed from what is stored.
 * Downloads run as a SupportDownloadTask on the thread pool. A DOWNLOAD_FINISHED broadcast then
 * refreshes the list and hides both progress indicators, and a DOWNLOAD_LIST broadcast asks for a
 * full reload. The shared DataContext.support loading flag keeps a second download from starting
 * while one is running.
 */
package pl.dorvovio.matrix.view.fragments.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;
import com.pnikosis.materialishprogress.ProgressWheel;

import io.realm.Realm;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.services.support.SupportDownloadTask;
import pl.dorvovio.matrix.utils.ListUtils;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.activities.support.SupportDetailActivity;
import pl.dorvovio.matrix.view.adapters.SupportAdapter;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.controls.SpinnerRefreshHelper;

public class SupportCloseIncidentFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * Broadcast action names the receiver listens for: download completion, and a request to
     * reload the whole list.
     */
    public static final String DOWNLOAD_FINISHED = "INCIDENTS_LISTS";
    public static final String DOWNLOAD_LIST = "downloadList";
    /**
     * Single cached instance handed out by newInstance, so the same fragment object and its fields
     * are reused across calls.
     */
    static SupportCloseIncidentFragment fragment = null;

    private BroadcastReceiver receiver = null;
    private SupportAdapter closedTicketsAdapter = null;
    private ListView ticketsList = null;
    private SwipeRefreshLayout swipeLayout = null;
    /**
     * True only while the list is in a non-idle scroll state, so reaching the bottom loads more
     * only through user scrolling, not through layout passes.
     */
    private boolean isScroll = false;
    private View footerView = null;

    public static SupportCloseIncidentFragment newInstance(){
        // Created on the first call only; later calls return the same object.
        if(fragment == null){
            fragment =  new SupportCloseIncidentFragment();
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View closeSupportView = inflater.inflate(R.layout.support_close_incident_fragment, container, false);

        initCloseIncidents(closeSupportView);
        initLoadMoreFooter(closeSupportView);
        useRefreshSpinnerHelper();

        Realm realm = Realm.getDefaultInstance();
        // An empty result for the current user's id means nothing is stored locally yet, so a full
        // download with the swipe spinner starts; otherwise the stored data is shown right away.
        if(realm.where(Incident.class).equalTo("user", AccountsService.setCurrentUser().getUserId()).findAll().size() == 0){
            doUpdate(false);
        } else {
            updateView();
        }
        // The instance is only needed for this count, so it is closed at once.
        realm.close();

        registerClosedIncidentsReciver();
        return closeSupportView;
    }

    public void initCloseIncidents(View closeSupportView) {
        ticketsList = (ListView) closeSupportView.findViewById(R.id.support_close_tickets);
        swipeLayout = (SwipeRefreshLayout) closeSupportView.findViewById(R.id.swipe_close_incidents_container);
        swipeLayout.setColorSchemeColors(
                Tools.getThemeColor(getActivity(), 50),
                Tools.getThemeColor(getActivity(), 100));
        swipeLayout.setOnRefreshListener(this);
        closedTicketsAdapter =  new SupportAdapter(ActivityMediator.getInstance().getActivity(), R.layout.support_list_item_closed, true);
        ticketsList.setAdapter(closedTicketsAdapter);
        ticketsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent startActivity = new Intent(getActivity(), SupportDetailActivity.class);
                startActivity.addFlags(131072);
                // The detail screen receives only the tapped incident's object id.
                startActivity.putExtra("INTENT_DATA_TO_ACTIVITY", closedTicketsAdapter.getItem(position).getObjectId());
                getActivity().startActivity(startActivity);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);


            }
        });
        ticketsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState == SCROLL_STATE_IDLE){
                    isScroll = false;
                } else isScroll = true;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The zero check skips empty lists. Example: first visible 10, visible count 8,
                // total 18 gives 18 >= 18, so more items are requested.
                if(isScroll && totalItemCount != 0){
                    if(firstVisibleItem + visibleItemCount >= totalItemCount){
                        lazyLoad();
                    }
                }
            }
        });

        new ListUtils(getActivity(), 4);

    }

    private void initLoadMoreFooter(View view){
        footerView = view.findViewById(R.id.load_more_wrapper);
        ProgressWheel progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        footerView.setBackground(new ColorDrawable(Tools.getThemeColor(getActivity(), 85)));
        progressWheel.setBarColor(getResources().getColor(R.color.white));
    }

    private void lazyLoad(){
        // Cleared before loading so further onScroll calls in the same gesture don't start more
        // requests until the scroll state changes again.
        isScroll = false;
        doUpdate(true);
    }

    public void useRefreshSpinnerHelper() {
        // Brings the spinner back in line with a download still running from before the view was
        // recreated.
        if (DataContext.support.isLoadingOnProgress()) {
            SpinnerRefreshHelper.setProgressVisibility(swipeLayout, true);
        } else {
            SpinnerRefreshHelper.setProgressVisibility(swipeLayout, false);
        }
    }

    public void updateView(){
        if (closedTicketsAdapter != null) {
            closedTicketsAdapter.notifyDataSetChanged();
        }
        setRefresh(false);
    }

    /**
     * Does nothing when there is no connection or a download is already running. With lazy set,
     * the footer shows progress instead of the swipe spinner.
     */
    public void doUpdate(boolean lazy){
        if (NetworkConnectionHelper.checkConnection(ActivityMediator.getInstance().getActivity(), true)) {
            if (!DataContext.support.isLoadingOnProgress()){
                if(!lazy){
                    setRefresh(true);
                } else {
                    footerView.setVisibility(View.VISIBLE);
                }
                SupportDownloadTask downloader = new SupportDownloadTask(getActivity(), lazy);
                // Runs on the thread pool executor, so it doesn't queue behind other AsyncTasks on
                // the serial executor.
                downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }
    public void setRefresh(boolean value){
        // Guards calls made before the views are bound.
        if(swipeLayout != null){
            SpinnerRefreshHelper.setProgressVisibility(swipeLayout, value);
        }
    }
    public void registerClosedIncidentsReciver(){
        final IntentFilter filter = new IntentFilter();
        filter.addAction(DOWNLOAD_FINISHED);
        filter.addAction(DOWNLOAD_LIST);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both actions are checked separately, though a single intent carries only one
                // action.
                if(intent.getAction().equals(DOWNLOAD_FINISHED)){
                    updateView();
                    // Hides the footer progress that a lazy load showed.
                    footerView.setVisibility(View.GONE);
                    SpinnerRefreshHelper.setProgressVisibility(swipeLayout, false);
                }
                if (intent.getAction().equals(DOWNLOAD_LIST)){
                    doUpdate(false);
                }
            }
        };
        // From API 33 a runtime receiver needs an export flag. Older versions restrict senders to
        // holders of the permission named by DYNAMIC_RECEIVER_NOT_EXPORTED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }

    @Override
    public void onRefresh() {
        // When offline, stops the spinner that SwipeRefreshLayout started itself on the pull,
        // since no download will clear it.
        if (NetworkConnectionHelper.checkConnection(ActivityMediator.getInstance().getActivity(), true)) {
            doUpdate(false);
        } else {
            SpinnerRefreshHelper.setProgressVisibility(swipeLayout, false);
        }
    }

    @Override
    public void onDestroyView() {
        if(receiver != null) {
            // The receiver is tied to the view, so it is removed when the view is torn down.
            getActivity().unregisterReceiver(receiver);
            // Clearing the field stops onDestroy from unregistering a second time, which would
            // throw IllegalArgumentException.
            receiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Acts only if onDestroyView left the receiver registered.
        if(receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
