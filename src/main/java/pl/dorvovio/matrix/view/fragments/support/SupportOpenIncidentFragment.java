/*
 * Shows the current user's incidents in a list, with pull-to-refresh and more loading when the
 * list is scrolled to its end. When the view is created, Realm is checked for incidents stored
 * under the current user id: if there are none a full download starts, otherwise the adapter is
 * refreshed from the stored data. Downloads run as SupportDownloadTask on the thread pool, and
 * their results come back as broadcasts. DOWNLOAD_FINISHED refreshes the list and hides both
 * spinners, and DOWNLOAD_LIST starts a fresh full download. The receiver is registered in
 * onCreateView and unregistered in onDestroyView.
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
import io.realm.RealmResults;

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

public class SupportOpenIncidentFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Cached instance shared by every newInstance call, so one fragment object is reused.
     */
    static SupportOpenIncidentFragment fragment = null;
    /**
     * Broadcast action handled by refreshing the adapter and hiding the footer and swipe spinners.
     */
    public static final String DOWNLOAD_FINISHED = "INCIDENTS_LISTS";
    /**
     * Broadcast action handled by starting a full, non-lazy download.
     */
    public static final String DOWNLOAD_LIST = "downloadList";
    private SwipeRefreshLayout swipeLayout = null;
    private BroadcastReceiver receiver = null;
    private SupportAdapter openTicketsAdapter = null;
    /**
     * True while the list is in any non-idle scroll state. It gates lazy loading so that onScroll
     * callbacks outside a user scroll never trigger it.
     */
    private boolean isScroll = false;
    /**
     * Load-more wrapper, shown during lazy downloads and hidden again on DOWNLOAD_FINISHED.
     */
    private View footerView = null;

    public static SupportOpenIncidentFragment newInstance()
    {
        if(fragment == null){
            fragment = new SupportOpenIncidentFragment();
        }
        return fragment;
    }

    public SupportOpenIncidentFragment()
    {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View supportOpenView = inflater.inflate(R.layout.support_open_incident_fragment, container, false);
        initOpenIncidents(supportOpenView);
        initLoadMoreFooter(supportOpenView);
        // The Realm instance is opened only to count the stored incidents and is closed again once
        // the choice below is made.
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Incident> storedIncidents = realm.where(Incident.class).equalTo("user", AccountsService.setCurrentUser().getUserId()).findAll();

        // An empty cache starts a full download with the swipe spinner. Otherwise the stored data
        // is shown at once.
        if(storedIncidents.size() == 0){
            doUpdate(false);
        } else {
            updateView();
        }
        realm.close();
        // Registered on each view creation; onDestroyView unregisters it, keeping one receiver per
        // view.
        registerOpenTicketsReceiver();
        return supportOpenView;

    }

    public void initOpenIncidents(View supportOpenView){
        ListView ticketsList = (ListView) supportOpenView.findViewById(R.id.support_open_tickets);
        swipeLayout = (SwipeRefreshLayout) supportOpenView.findViewById(R.id.swipe_open_incidents_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(Tools.getThemeColor(getActivity(),50),Tools.getThemeColor(getActivity(),100));
        // The adapter takes the activity held by ActivityMediator, not this fragment's
        // getActivity().
        openTicketsAdapter = new SupportAdapter(ActivityMediator.getInstance().getActivity(),R.layout.support_list_item_open);
        ticketsList.setAdapter(openTicketsAdapter);
        ticketsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent startActivity = new Intent(getActivity(), SupportDetailActivity.class);
                // REORDER_TO_FRONT brings an existing detail activity forward instead of stacking
                // another one. The tapped incident's object id goes in the extra.
                startActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity.putExtra("INTENT_DATA_TO_ACTIVITY", openTicketsAdapter.getItem(position).getObjectId());
                getActivity().startActivity(startActivity);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });

        ticketsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView mListView, int scrollState) {
                // 0 is AbsListView.OnScrollListener.SCROLL_STATE_IDLE; both touch scrolling and
                // flinging set the flag.
                if (scrollState == 0) {
                    isScroll = false;
                } else {
                    isScroll = true;
                }
            }

            @Override
            public void onScroll(AbsListView mListView, int firstVisibileItem, int visibleItemCount, int totalItemCount) {
                // Loads when the last visible row reaches the end. For example, first 10 + visible
                // 8 >= total 18 triggers. The non-zero check stops an empty list from triggering.
                if (isScroll && totalItemCount != 0 && ((firstVisibileItem + visibleItemCount) >= totalItemCount)) {

                    lazyLoad();
                }
            }
        });
        new ListUtils(getActivity(), 4);



    }
    private void initLoadMoreFooter(View view) {
        footerView = view.findViewById(R.id.load_more_wrapper);
        ProgressWheel progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        // The footer gets a theme-derived background, and its progress wheel is drawn in white.
        footerView.setBackground(new ColorDrawable(Tools.getThemeColor(getActivity(), 85)));
        progressWheel.setBarColor(getResources().getColor(R.color.white));
    }

    private void lazyLoad() {
        // The flag is cleared before downloading, so later onScroll calls in the same gesture
        // start nothing until the scroll state changes again.
        isScroll = false;
        doUpdate(true);
    }

    public void doUpdate(boolean lazy) {

        // Starts only when the connection check passes and no support download is already running;
        // otherwise nothing happens and no spinner appears.
        if(NetworkConnectionHelper.checkConnection(ActivityMediator.getInstance().getActivity(), true) && !DataContext.support.isLoadingOnProgress()) {
            // A full refresh shows the swipe spinner, while a lazy load shows the footer instead.
            if (!lazy)
                setRefresh(true);
            else
                footerView.setVisibility(View.VISIBLE);
            // The task gets the lazy flag. Completion is seen here only through the
            // DOWNLOAD_FINISHED broadcast.
            SupportDownloadTask downloader = new SupportDownloadTask(getActivity(), lazy);

            downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Tells the adapter to redraw from its data source, then hides the swipe spinner.
     */
    public void updateView(){
        if(openTicketsAdapter != null)
            openTicketsAdapter.notifyDataSetChanged();
            setRefresh(false);

    }

    /**
     * The null check covers calls made before initOpenIncidents has found the layout.
     */
    public void setRefresh(boolean value){
        if(swipeLayout != null)
            SpinnerRefreshHelper.setProgressVisibility(swipeLayout, value);
    }

    private void registerOpenTicketsReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(DOWNLOAD_FINISHED);
        filter.addAction(DOWNLOAD_LIST);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals(DOWNLOAD_FINISHED)) {
                    updateView();
                    footerView.setVisibility(View.GONE);
                    SpinnerRefreshHelper.setProgressVisibility(swipeLayout, false);                }

                if (intent.getAction().equals(DOWNLOAD_LIST)) {
                    doUpdate(false);
                }
            }
        };
        // From API 33 the RECEIVER_NOT_EXPORTED flag is used. Below that, the receiver is
        // registered with a permission from the app's Manifest class, so only senders holding it
        // are delivered, and a null scheduler runs onReceive on the main thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }

    @Override
    public void onRefresh() {
        // Offline, doUpdate would do nothing, so the spinner started by the swipe gesture is
        // stopped here.
        if(NetworkConnectionHelper.checkConnection(getActivity(), true))
        doUpdate(false);
        else
            SpinnerRefreshHelper.setProgressVisibility(swipeLayout,false);
    }

    @Override
    public void onDestroyView() {
        // Matches the registration made in onCreateView.
        if(receiver != null)
            getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }
}
