/*
 * Builds the dashboard as child WidgetFragments laid out in rows of LinearLayouts, where
 * isServiceDesk, read from the arguments in onCreate, picks both the widget map and the
 * WidgetFactory mode. populateGrid needs the view, so it first runs from onViewCreated and again
 * when the widget selector calls back. Pull-to-refresh asks every widget to refresh, and the
 * spinner stops when a DASHBOARD_REFRESHED broadcast reaches the receiver. That receiver is
 * registered in onCreateView and unregistered in onDestroyView.
 */
package pl.dorvovio.matrix.view.fragments.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.dashboard.Widget;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.controls.SpinnerRefreshHelper;

/**
 * The dashboard: the widgets the user chose, in the chosen order, one per row on phones and two
 * per row on tablets, inside a pull-to-refresh scroll view. The same fragment is the first tab of
 * the service desk, where it shows the service desk widgets. The toolbar's edit action opens
 * DashboardSelectorFragment to choose the widgets.
 */
public class DashboardFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Broadcast action whose arrival hides the pull-to-refresh spinner.
     */
    public static final String DASHBOARD_REFRESHED = "dashboard_refreshed";
    private static final String IS_SERVICE_DESK = "isServiceDesk";

    /**
     * Chooses which widget map is read and is handed to the WidgetFactory and the selector.
     */
    private boolean isServiceDesk;
    private SwipeRefreshLayout swipeLayout = null;
    private LinearLayout widgetsContainer = null;
    private TextView emptyView = null;
    private BroadcastReceiver receiver = null;
    /**
     * Fragments added by the last populateGrid, in grid order; onRefresh walks this list.
     */
    private final List<WidgetFragment> widgets = new ArrayList<>();

    /**
     * The flag goes into the arguments so that onCreate can read it back after the system
     * recreates the fragment.
     */
    public static DashboardFragment newInstance(boolean isServiceDesk) {
        DashboardFragment fragment = new DashboardFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_SERVICE_DESK, isServiceDesk);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Also writes the arguments, if any, so that a recreated fragment keeps the new value; the
     * grid is not rebuilt here. Without arguments only the field changes, and a recreated fragment
     * starts with false.
     */
    public void setIsServiceDesk(boolean isServiceDesk) {
        this.isServiceDesk = isServiceDesk;
        if (getArguments() != null) {
            getArguments().putBoolean(IS_SERVICE_DESK, isServiceDesk);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The current field value is the default, so arguments without the key leave it as it
            // was.
            isServiceDesk = getArguments().getBoolean(IS_SERVICE_DESK, isServiceDesk);
        }
        // Without this onCreateOptionsMenu is never called and the edit action does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dashboard_fragment, container, false);

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(Tools.getThemeColor(getActivity(), 50), Tools.getThemeColor(getActivity(), 100));
        widgetsContainer = (LinearLayout) view.findViewById(R.id.dashboard_widgets);
        emptyView = (TextView) view.findViewById(R.id.dashboard_empty);

        // Each view creation registers one receiver, which onDestroyView unregisters.
        registerReceiver();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // populateGrid returns early while getView() is null, so it can first build the grid only
        // here, after onCreateView has returned.
        populateGrid();
    }

    /**
     * Every widget sends "dashboard_refreshed" when it has drawn its data; the pull-to-refresh
     * spinner stops then.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DASHBOARD_REFRESHED);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast hides the spinner, so it stops at the first widget's broadcast.
                SpinnerRefreshHelper.setProgressVisibility(swipeLayout, false);
            }
        };
        // From API 33 a runtime receiver must declare the export flag; RECEIVER_NOT_EXPORTED
        // limits it to this app's own broadcasts. Before that, the permission form with a null
        // scheduler delivers on the main thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }

    /**
     * The widgets of this dashboard. With none in memory (the app started again without the logon's
     * load) the dashboard's choice kept in Realm is read first, as the logon's DataLoadAsynchTask does.
     */
    private List<Widget> getWidgetMap() {
        // The service desk map is returned as it is and is never loaded here.
        if (isServiceDesk) {
            return DataContext.serviceDesk.getWidgetMap();
        }
        // The load starts only when the map is empty and no load is running, so repeated calls
        // during a load do not start another.
        if (DataContext.dashboard.getSectionModel().getWidgetMap().isEmpty() && !DataContext.dashboard.isLoadingOnProgress()) {
            DataContext.dashboard.load(getActivity());
        }
        return DataContext.dashboard.getWidgetMap();
    }

    /**
     * Replaces the tiles with the widgets of the current map that are switched on, in map order.
     */
    public void populateGrid() {
        // Called back by the selector, possibly after the view is gone; the child fragment manager
        // and widgetsContainer need an attached fragment with a view.
        if (getView() == null || !isAdded()) {
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Removes every WidgetFragment child, including ones the system restored after recreation
        // that are not in widgets. They go in the same transaction as the new ones, so old and new
        // tiles never show together.
        for (Fragment old : fm.getFragments()) {
            if (old instanceof WidgetFragment) {
                transaction.remove(old);
            }
        }
        widgets.clear();
        widgetsContainer.removeAllViews();

        Context context = getActivity();
        int columns = Tools.isTablet(context) ? 2 : 1;
        WidgetFactory factory = new WidgetFactory(isServiceDesk);
        LinearLayout row = null;
        int cellsInRow = 0;
        for (Widget widget : getWidgetMap()) {
            // A switched-off widget takes no cell.
            if (!widget.isShow()) {
                continue;
            }
            WidgetFragment widgetFragment = factory.getWidget(widget);
            // Widgets whose factory result has no fragment are skipped, so they leave no empty
            // cell.
            if (widgetFragment.getFragment() == null) {
                continue;
            }
            // A new row starts when none exists or the last is full. Example on a tablet (2
            // columns) with three shown widgets: the first two fill row one, and the third finds
            // cellsInRow == 2 and opens row two.
            if (row == null || cellsInRow == columns) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                widgetsContainer.addView(row, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                cellsInRow = 0;
            }
            FrameLayout cell = new FrameLayout(context);
            // A unique id is needed because the transaction places the widget into the cell by
            // container id.
            cell.setId(View.generateViewId());
            // Width 0 with weight 1 makes the cells share the row equally.
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            cellsInRow++;

            transaction.add(cell.getId(), widgetFragment, "widget_" + widget.getId());
            widgets.add(widgetFragment);
        }
        // A lone tile in the last row keeps the width of one column.
        if (row != null && cellsInRow < columns) {
            // Spacer weight is the number of empty columns. With three widgets on a tablet the
            // last row has one tile and a spacer of weight 1, so the tile is half width. On phones
            // cellsInRow always equals columns here, so no spacer is added.
            row.addView(new View(context), new LinearLayout.LayoutParams(0, 0, columns - cellsInRow));
        }
        // Allows the rebuild after the activity saved its state, for example from the selector's
        // Done, without an exception; the change is then not part of the saved state.
        transaction.commitAllowingStateLoss();

        // Shown only when no widget was added.
        emptyView.setVisibility(widgets.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRefresh() {
        // With no widgets no broadcast will come, so the spinner is hidden here.
        if (widgets.isEmpty()) {
            SpinnerRefreshHelper.setProgressVisibility(swipeLayout, false);
            return;
        }
        // The spinner stays until a widget sends DASHBOARD_REFRESHED.
        for (WidgetFragment widget : widgets) {
            widget.refresh();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.dashboard_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit) {
            showWidgetSelector();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the widget editor on the current map; its Done replaces the map and calls
     * populateGrid.
     */
    public void showWidgetSelector() {
        // Passing this lets the selector call populateGrid when Done is pressed.
        DashboardSelectorFragment selector = new DashboardSelectorFragment(getWidgetMap(), this);
        selector.setIsServiceDesk(isServiceDesk);
        selector.show(getFragmentManager(), "DashboardSelectorFragment");
    }

    @Override
    public void onDestroyView() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, hence the null check and reset.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        // The list must not keep fragments of the destroyed view; the next onViewCreated refills
        // it.
        widgets.clear();
        super.onDestroyView();
    }
}
