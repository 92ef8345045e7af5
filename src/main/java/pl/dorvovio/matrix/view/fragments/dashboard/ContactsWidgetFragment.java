/*
 * Shows a horizontally scrolling strip of contacts from DataContext.dashboard's newest employees
 * inside a dashboard widget card. On view creation it downloads with ContactsDownloadTask when
 * that list is empty and otherwise draws at once; later redraws come from CONTACTS_WIDGET_REFRESH
 * broadcasts, which the receiver registered in onCreate and removed in onDestroy turns into redraw
 * calls. The touch and scroll listeners keep the host's pull-to-refresh off while the strip is
 * scrolled away from its start.
 */
package pl.dorvovio.matrix.view.fragments.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;

import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.contacts.ContactsModel;
import pl.dorvovio.matrix.services.contacts.ContactsDownloadTask;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.StartActivity;
import pl.dorvovio.matrix.view.adapters.DashboardContactsAdapter;

public class ContactsWidgetFragment extends Fragment implements WidgetFragment.WidgetInterface {

    public static final String CONTACTS_WIDGET_REFRESH = "contacts_widget_refresh";
    RecyclerView list = null;
    ProgressBar progress = null;

    TextView error;

    BroadcastReceiver receiver = null;

    DashboardContactsAdapter adapter;

    List<ContactsModel> result = null;
    LinearLayoutManager linearLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(CONTACTS_WIDGET_REFRESH);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                redraw();
            }
        };
        // Same registration split as the closed-tickets widget: an explicit not-exported flag from
        // API 33, a required sender permission below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.dashboard_widget_recycleview_horizontal, container, false);

        // Host views from the activity, captured by the listeners below so horizontal drags can be
        // kept away from them.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_container);
        NestedScrollView scroll = (NestedScrollView) getActivity().findViewById(R.id.scroll_view);
        list = (RecyclerView) fragmentView.findViewById(R.id.list);
        error = (TextView) fragmentView.findViewById(R.id.error);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        list.setLayoutManager(linearLayoutManager);
        list.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        adapter = new DashboardContactsAdapter((StartActivity) getActivity());
        list.setAdapter(adapter);
        // On touch down the host's pull-to-refresh and outer scroll are both switched off so a
        // horizontal drag is not taken by them; on release the outer scroll is freed, and
        // pull-to-refresh returns only if the first child's left edge is at or right of 0, that
        // is, the strip is at its start, so a left edge of -120 keeps it off.
        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        swipe.setEnabled(false);
                        scroll.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        scroll.requestDisallowInterceptTouchEvent(false);
                        // An empty strip counts as being at its start, so pull-to-refresh is
                        // re-enabled.
                        int left = list.getChildCount() != 0 ? list.getChildAt(0).getLeft() : 0;
                        swipe.setEnabled(left >= 0);
                        break;
                }
                // Lets the RecyclerView scroll itself, then consumes the event.
                v.onTouchEvent(event);
                return true;
            }
        });

        // Applies the same left-edge rule while the strip scrolls, including flings that continue
        // after the finger is lifted.
        list.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int left = 0;
                if (recyclerView != null && recyclerView.getChildCount() != 0) {
                    left = recyclerView.getChildAt(0).getLeft();
                }
                swipe.setEnabled(left >= 0);
            }
        });

        progress = (ProgressBar) fragmentView.findViewById(R.id.progress);
        progress.getIndeterminateDrawable().setColorFilter(Tools.getThemeColor(getActivity(), 75), PorterDuff.Mode.SRC_IN);

        // An empty newest-employees list starts a download; otherwise the data already held is
        // shown without one.
        if (DataContext.dashboard.getNewestEmployees().isEmpty()) {
            refresh();
        } else {
            redraw();
        }
        return fragmentView;
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void refresh() {
        // The guard reads DataContext.contacts' loading flag; the progress bar stays visible until
        // the next redraw hides it.
        if (!DataContext.contacts.isLoadingOnProgress()) {
            progress.setVisibility(View.VISIBLE);
            ContactsDownloadTask downloader = new ContactsDownloadTask(getActivity());
            downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }

    @Override
    public void redraw() {
        // prepareData is followed at once by getItemCount, so the empty check sees the data just
        // prepared.
        adapter.prepareData();
        progress.setVisibility(View.GONE);
        if (adapter.getItemCount() == 0) {
            error.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
            error.setText(R.string.no_contacts);
        } else {
            error.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
        // Sent after every redraw, whether or not contacts were found.
        Intent dashboardRefreshed = new Intent("dashboard_refreshed");
        getActivity().sendBroadcast(dashboardRefreshed);
    }
}
