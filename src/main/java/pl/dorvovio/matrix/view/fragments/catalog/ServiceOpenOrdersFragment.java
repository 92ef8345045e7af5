/*
 * Lists open orders from the shared DataContext.serviceCatalog in a pull-to-refresh list with a
 * load-more footer. updateData starts an OpenOrderDownloaderTask unless section 1 is already
 * loading, and redrawList hides the progress indicators once loading has ended and redraws the
 * adapter. A download can be started by an empty list when the view is created, by
 * pull-to-refresh, by scrolling to the end, by an "updateService" broadcast, or on resume by
 * DataContext.SERVICE_CHANGE or the refresh timer. Tapping an order opens its detail screen;
 * onActivityResult puts the returned order back at the remembered position and saves the catalog
 * on a background thread.
 */
package pl.dorvovio.matrix.view.fragments.catalog;

import android.app.Activity;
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
import com.brivivel.android.lib.common.utils.Log_OC;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.dataManagement.sectionManagement.ServiceSection;
import pl.dorvovio.matrix.model.catalog.Order;
import pl.dorvovio.matrix.services.catalog.orders.OpenOrderDownloaderTask;
import pl.dorvovio.matrix.utils.ListUtils;
import pl.dorvovio.matrix.utils.Matrix42Fragment;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.catalog.ServiceCatalogOpenOrderDetailActivity;
import pl.dorvovio.matrix.view.adapters.ServiceOpenOrdersAdapter;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.controls.SpinnerRefreshHelper;

public class ServiceOpenOrdersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Request code for the detail screen, checked again in onActivityResult.
     */
    public static int request = 1000;
    private ListUtils refreshChecker;
    private BroadcastReceiver receiver;
    /**
     * Stays -1 until an order is tapped.
     */
    private int positionOfSelectedOrder = -1;
    private SwipeRefreshLayout swipeLayout = null;
    private ServiceOpenOrdersAdapter adapter = null;
    private View supportInnerFragment = null;
    private View footerView = null;
    // A flag indicating if we are currently scrolling.
    private boolean isScroll = false;

    public static ServiceOpenOrdersFragment newInstance() {
        return new ServiceOpenOrdersFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        supportInnerFragment = inflater.inflate(R.layout.service_catalog_open_orders, container, false);
        // Backs the needRefresh check and refresh timestamp used in onResume and updateData.
        refreshChecker = new ListUtils(getActivity(), 1);
        ListView listOfOrders = (ListView) supportInnerFragment.findViewById(R.id.listView_for_order_and_aprovals);
        listOfOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Order order = adapter.getItem(position);
                positionOfSelectedOrder = position;
                Intent intent = new Intent(getActivity(), ServiceCatalogOpenOrderDetailActivity.class);
                // Brings an existing detail activity to the front instead of stacking a new
                // instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("selectedOrder", order);
                getActivity().startActivityForResult(intent, request);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);

            }
        });
        listOfOrders.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                // The flag is true while the list is moving, false once it is idle.
                if (scrollState == SCROLL_STATE_IDLE) {
                    isScroll = false;
                } else {
                    isScroll = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Load more orders once a user scroll reaches the end of a non-empty list.
                if (isScroll && totalItemCount != 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // Reached only after a user scroll, since isScroll is true only while the list
                    // is moving.
                    lazyLoad();
                }
            }
        });

        initLoadMoreFooter();

        swipeLayout = (SwipeRefreshLayout) supportInnerFragment.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(Tools.getThemeColor(getActivity(), 50), Tools.getThemeColor(getActivity(), 100));

        adapter = new ServiceOpenOrdersAdapter(getActivity(), R.layout.service_catalog_item_orders, new ArrayList<Order>(), this);
        listOfOrders.setAdapter(adapter);


        // Downloads only when the shared list is empty, so coming back to this tab reuses orders
        // already held in DataContext.
        if (DataContext.serviceCatalog.getOpenOrdersList().isEmpty()) {
            updateData(false);
        }
        registerBroadcast();
        return supportInnerFragment;
    }

    private void initLoadMoreFooter() {
        footerView = supportInnerFragment.findViewById(R.id.load_more_wrapper);
        ProgressWheel progressWheel = (ProgressWheel) supportInnerFragment.findViewById(R.id.progress_wheel);
        footerView.setBackground(new ColorDrawable(Tools.getThemeColor(getActivity(), 85)));
        progressWheel.setBarColor(getResources().getColor(R.color.white));
    }

    private void lazyLoad() {
        // Clearing the flag stops further onScroll calls at the bottom from starting another load
        // until the user scrolls again.
        isScroll = false;
        updateData(true);
    }
    private void registerBroadcast() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("updateService");
        // A recreated view unregisters the previous receiver first, so only one is ever
        // registered.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("updateService")) {
                    updateData(false);
                }
            }

        };

        // From API 33 the not-exported flag blocks broadcasts from other apps; older versions
        // require senders to hold the app's own permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }

    @Override
    public void onDestroy() {
        // Registered in onCreateView but unregistered in onDestroy; a recreated view unregisters
        // the previous receiver before registering a new one.
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The flag is consumed here: it is reset before reloading so the next resume does not
        // reload again.
        if (DataContext.SERVICE_CHANGE) {
            DataContext.SERVICE_CHANGE = false;
            updateData(false);
        }
        // If a download was just started above, this second call is skipped by the loading check
        // in updateData.
        if (refreshChecker.needRefresh()) {
            updateData(false);
            refreshChecker.updateRefreshDate();
        }
        super.onResume();
    }

    public void updateData(boolean loadFromDown) {
        ServiceSection serviceCatalog = DataContext.serviceCatalog;
        DataContext.serviceCatalog.getSectionModel();
        // Section 1 is the orders tab; while it loads, a new request starts no second download and
        // only hides the pull spinner.
        if (!serviceCatalog.isLoadingOnProgress(1)) {
            if (NetworkConnectionHelper.checkConnection(getActivity(), true)) {
                // A normal refresh shows the top spinner; a load from the bottom shows the footer
                // instead.
                if (!loadFromDown) {
                    SpinnerRefreshHelper.setProgressVisibility(swipeLayout, true);
                } else {
                    footerView.setVisibility(View.VISIBLE);
                }
                OpenOrderDownloaderTask downloader = new OpenOrderDownloaderTask(getContext(), this, loadFromDown);
                // Runs on the thread pool so it does not wait behind other AsyncTasks in the
                // default serial queue.
                downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // The timestamp is updated even when offline, so the timer does not trigger again on
            // the next resume.
            refreshChecker.updateRefreshDate();
        } else {
            SpinnerRefreshHelper.setProgressVisibility(swipeLayout, false);
        }

    }

    public void redrawList() {
        ServiceSection serviceCatalog = DataContext.serviceCatalog;
        DataContext.serviceCatalog.getSectionModel();
        // Indicators are hidden only once no load is running; the adapter is notified in every
        // case.
        if (!serviceCatalog.isLoadingOnProgress(1)) {
            SpinnerRefreshHelper.setProgressVisibility(swipeLayout, false);
            footerView.setVisibility(View.GONE);
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
        Matrix42Fragment.dataArrived(this);
    }

    @Override
    public void onActivityResult(int request, int result, Intent intent) {
        Log_OC.e("ORDER_RESULT", "");
        // Acts only on RESULT_OK for this request code; the returned intent must carry the order
        // under "ORDER".
        if (request == ServiceOpenOrdersFragment.request && result == Activity.RESULT_OK) {
            Order resultOrder = (Order) intent.getExtras().getSerializable("ORDER");
            resultOrder.getObjectId();

            // positionOfSelectedOrder is set by the click handler before the detail screen opens.
            if (DataContext.serviceCatalog.getOpenOrdersList().get(positionOfSelectedOrder).getItemId().equals(resultOrder.getItemId()))
                DataContext.serviceCatalog.getOpenOrdersList().set(positionOfSelectedOrder, resultOrder);
            // Saving runs on a new thread to keep the write off the main thread; getActivity() is
            // read when that thread runs.
            Thread t = new Thread() {
                public void run() {
                    DataContext.serviceCatalog.save(getActivity());
                }
            };
            t.start();

        }
    }

    @Override
    public void onRefresh() {
        // When offline, a pull stops the spinner at once, because updateData would start nothing.
        if (NetworkConnectionHelper.checkConnection(getActivity(), true)) {
            Log_OC.i("open_log", "onRefresh");
            updateData(false);
        } else {
            SpinnerRefreshHelper.setProgressVisibility(swipeLayout, false);
        }
    }

}
