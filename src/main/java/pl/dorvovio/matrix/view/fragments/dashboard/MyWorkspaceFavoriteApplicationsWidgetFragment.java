/*
 * Shows the workspace account's favorite applications in a horizontal RecyclerView widget, and
 * redraw fills it through DashboardMWSFavAppsAdapter.prepareData. When the workspace account
 * exists but has no favorites, onCreateView fetches the applications through refresh; otherwise it
 * draws at once, and later redraws come from the FAV_APP_WIDGET_REFRESHED broadcast. While a
 * finger is on the list, the outer NestedScrollView and pull-to-refresh are blocked. Afterwards
 * pull-to-refresh is enabled only while the list is scrolled to its start.
 */
package pl.dorvovio.matrix.view.fragments.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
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
import com.brivivel.android.lib.common.utils.Log_OC;

import java.util.List;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.model.contacts.ContactsModel;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.StartActivity;
import pl.dorvovio.matrix.view.adapters.DashboardMWSFavAppsAdapter;
import pl.dorvovio.matrix.view.fragments.logon.my_workspace.MyWorkspaceAppsTools;

public class MyWorkspaceFavoriteApplicationsWidgetFragment extends Fragment implements WidgetFragment.WidgetInterface {

    /**
     * Action that triggers redraw through the receiver registered in onCreate.
     */
    public static final String FAV_APP_WIDGET_REFRESHED = "mws_favorite_apps_widget_refreshed";
    DashboardMWSFavAppsAdapter adapter;
    RecyclerView list = null;
    ProgressBar progress = null;
    LinearLayoutManager linearLayoutManager;
    BroadcastReceiver receiver = null;
    List<ContactsModel> result = null;
    TextView error;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FAV_APP_WIDGET_REFRESHED);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                redraw();
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, intentFilter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.dashboard_widget_recycleview_horizontal, container, false);

        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_container);
        final NestedScrollView scroll = (NestedScrollView) getActivity().findViewById(R.id.scroll_view);

        list = (RecyclerView) fragmentView.findViewById(R.id.list);
        error = (TextView) fragmentView.findViewById(R.id.error);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        list.setLayoutManager(linearLayoutManager);
        list.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        adapter = new DashboardMWSFavAppsAdapter((StartActivity) getActivity());
        list.setAdapter(adapter);
        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // A press on the list stops the vertical scroll view and the swipe refresh
                        // from taking the horizontal drag.
                        swipe.setEnabled(false);
                        scroll.requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        scroll.requestDisallowInterceptTouchEvent(false);
                        // After release, pull-to-refresh comes back only if the first attached
                        // child's left edge is at or right of the list start. Example: scrolled 30
                        // px into the first item gives left -30 and keeps it off. An empty list
                        // counts as being at the start.
                        int left = list.getChildCount() != 0 ? list.getChildAt(0).getLeft() : 0;
                        swipe.setEnabled(left >= 0);
                        break;
                }
                // Passing the event on and returning true lets the RecyclerView scroll while the
                // event counts as consumed.
                v.onTouchEvent(event);
                return true;
            }
        });
        list.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Swipe-to-refresh only while the first item is fully visible
                int left = recyclerView != null && recyclerView.getChildCount() != 0 ? recyclerView.getChildAt(0).getLeft() : 0;
                // Applies the same left-edge rule as the release branch after each scroll step,
                // including fling steps after the finger lifts.
                swipe.setEnabled(left >= 0);
            }
        });
        progress = (ProgressBar) fragmentView.findViewById(R.id.progress);
        progress.getIndeterminateDrawable().setColorFilter(Tools.getThemeColor(getActivity(), 75), PorterDuff.Mode.SRC_IN);
        // With no workspace account this also goes to redraw, so the adapter shows whatever it
        // prepares, possibly the empty message.
        if (AccountsService.getWorkspaceAccount() != null && AccountsService.getWorkspaceAccount().getFavoriteApplications().isEmpty()){
            refresh();
        } else {
            redraw();
        }


        return fragmentView;
    }

    @Override
    public void onDestroy() {
        if (receiver != null) getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void refresh() {
        // Reads the workspace account's device token, and onCreateView only gets here after
        // checking that account is not null. The spinner is not shown here; redraw hides it.
        final String deviceToken = AccountsService.getWorkspaceAccount().getDeviceToken();
        MyWorkspaceAppsTools tools = new MyWorkspaceAppsTools();
        tools.getAllApplications(getActivity(), deviceToken);
        Log_OC.i("MWSFavAppsWidget", "refresh()");
    }

    @Override
    public void redraw() {
        // An empty adapter swaps the list for the no-favorites message, and dashboard_refreshed
        // goes out in either case.
        adapter.prepareData();
        progress.setVisibility(View.GONE);
        if (adapter.getItemCount()==0){
            error.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
            error.setText(R.string.no_fav_apps);
        } else {
            error.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
        Intent intent = new Intent("dashboard_refreshed");
        getActivity().sendBroadcast(intent);
    }
}
