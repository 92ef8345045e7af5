/*
 * Shows the most recently added catalog services as a horizontal list inside the dashboard's
 * vertically scrolling, pull-to-refresh layout. A DashboardServiceAdapter backs the list. refresh
 * starts a GetLast10AddedServices load, and the receiver registered in onCreate calls redraw on
 * each services_widget_refresh broadcast. redraw has the adapter prepare its data, hides the
 * spinner and broadcasts dashboard_refreshed. Touch and scroll listeners switch the activity's
 * swipe container and scroll view on and off, so horizontal drags move the list rather than the
 * page.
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

import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;

import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.services.dashboard.GetLast10AddedServices;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.StartActivity;
import pl.dorvovio.matrix.view.adapters.DashboardServiceAdapter;

public class ServicesWidgetFragment extends Fragment implements WidgetFragment.WidgetInterface {

    public static final String SERVICES_WIDGET_REFRESH = "services_widget_refresh";

    DashboardServiceAdapter adapter;
    LinearLayoutManager linearLayoutManager;

    RecyclerView list = null;
    ProgressBar progress = null;
    BroadcastReceiver receiver = null;

    List<Product> result = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver();
    }

    /**
     * The receiver is registered on the activity from onCreate until onDestroy, and with no
     * handler given it runs on the main thread.
     */
    private void registerReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(SERVICES_WIDGET_REFRESH);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // No extras are read; the broadcast only triggers redraw, which asks the adapter
                // to prepare its data.
                redraw();
            }
        };

        // From API 33 the receiver is marked not exported; on earlier versions senders must hold
        // the given permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.dashboard_widget_recycleview_horizontal, container, false);

        // Both views are looked up in the host activity's layout, not this fragment's, so that
        // layout must contain swipe_container and scroll_view.
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_container);
        final NestedScrollView scroll = (NestedScrollView) getActivity().findViewById(R.id.scroll_view);

        list = (RecyclerView) fragmentView.findViewById(R.id.list);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        list.setLayoutManager(linearLayoutManager);

        // Draws the list through a software layer rather than with hardware acceleration.
        list.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        adapter = new DashboardServiceAdapter((StartActivity)getActivity());
        list.setAdapter(adapter);

        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // While a finger is down, pull-to-refresh is off and the scroll view may not
                // intercept, so sideways drags reach the list. Both are restored on ACTION_UP.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN :
                        swipe.setEnabled(false);
                        scroll.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        swipe.setEnabled(true);
                        scroll.requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // The listener forwards the event to the list itself and returns true, so the view
                // does not handle the same event a second time.
                v.onTouchEvent(event);
                return true;

            }
        });

        list.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Despite its name, this value is the left edge of the first visible child, so
                // pull-to-refresh is allowed only while the list sits at its start. For example,
                // after scrolling, a left edge of -30 disables it and a left edge of 0 enables it
                // again. An empty list counts as 0.
                int topRowVerticalPosition =
                        (recyclerView == null || recyclerView.getChildCount() == 0) ?
                                0 : recyclerView.getChildAt(0).getLeft();

                swipe.setEnabled(topRowVerticalPosition >= 0);
            }
        });

        progress = (ProgressBar) fragmentView.findViewById(R.id.progress);
        progress.getIndeterminateDrawable().setColorFilter(Tools.getThemeColor(getActivity(), 75), PorterDuff.Mode.SRC_IN);

        // A load starts only when DataContext.serviceCatalog has no recent services. Otherwise the
        // list is drawn from them at once.
        if (DataContext.serviceCatalog.getLastAddedServices().isEmpty()) {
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

        // Every call starts a new load, with no check for one already running.
        progress.setVisibility(View.VISIBLE);

        //load catalog data
        GetLast10AddedServices loader = new GetLast10AddedServices(getActivity());
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void redraw() {

        adapter.prepareData();
        // The spinner shown by refresh is hidden here, once the adapter has prepared its data.
        progress.setVisibility(View.GONE);

        Intent intent = new Intent("dashboard_refreshed");
        getActivity().sendBroadcast(intent);
    }

}
