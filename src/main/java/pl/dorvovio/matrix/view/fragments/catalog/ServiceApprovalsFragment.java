package pl.dorvovio.matrix.view.fragments.catalog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.AsyncTask;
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
import com.cyravia.mcm.controls.matierialdialogs.MaterialDialogCompat;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.catalog.ApprovalStatus;
import pl.dorvovio.matrix.model.catalog.Order;
import pl.dorvovio.matrix.services.catalog.approvals.ApprovalsDownloader;
import pl.dorvovio.matrix.utils.ListUtils;
import pl.dorvovio.matrix.utils.Matrix42Fragment;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.catalog.ServiceCatalogApprovalDetailsActivity;
import pl.dorvovio.matrix.view.adapters.ServiceApprovalsListAdapter;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.controls.SpinnerRefreshHelper;

/**
 * Approvals tab of the service catalog: the orders the user has to decide on, then the decided
 * ones, with pull to refresh, paging at the end of the list, and the detail screen of an order.
 * Loading slot 3 of the service section tracks the running download.
 */
public class ServiceApprovalsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final int LOADING_SLOT = 3;

    private ListUtils refreshChecker;
    private BroadcastReceiver receiver;
    private SwipeRefreshLayout swipeLayout = null;
    private ServiceApprovalsListAdapter adapter = null;
    private View footerView = null;
    private boolean isScroll = false;

    public static ServiceApprovalsFragment newInstance() {
        return new ServiceApprovalsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.service_catalog_open_orders, container, false);
        refreshChecker = new ListUtils(getActivity(), ListUtils.SERVICE_CATALOG_APPROVALS);

        ListView listOfApprovals = (ListView) fragmentView.findViewById(R.id.listView_for_order_and_aprovals);
        adapter = new ServiceApprovalsListAdapter(getActivity(), R.layout.service_catalog_item_approvals, this);
        listOfApprovals.setAdapter(adapter);

        listOfApprovals.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Order order = adapter.getItem(position);
                // Section headers and the placeholder rows have no detail.
                if (order.isHeader() || order.isEmptyOrderItem()) {
                    return;
                }
                DataContext.isInApp = true;
                Intent intent = new Intent(getActivity(), ServiceCatalogApprovalDetailsActivity.class);
                intent.putExtra("selectedOrder", order);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });

        listOfApprovals.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                isScroll = scrollState != SCROLL_STATE_IDLE;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next page is asked for once a scroll by the user reaches the end of the list.
                if (isScroll && totalItemCount != 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    isScroll = false;
                    updateData(true);
                }
            }
        });

        footerView = fragmentView.findViewById(R.id.load_more_wrapper);
        footerView.setBackground(new ColorDrawable(Tools.getThemeColor(getActivity(), 85)));
        ProgressWheel progressWheel = (ProgressWheel) fragmentView.findViewById(R.id.progress_wheel);
        progressWheel.setBarColor(getResources().getColor(R.color.white));

        swipeLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(Tools.getThemeColor(getActivity(), 50), Tools.getThemeColor(getActivity(), 100));

        if (DataContext.serviceCatalog.getApprovalsOrderList().isEmpty()) {
            updateData(false);
        } else if (DataContext.serviceCatalog.isLoadingOnProgress(LOADING_SLOT)) {
            SpinnerRefreshHelper.setProgressVisibility(swipeLayout, true);
        }
        registerBroadcast();
        return fragmentView;
    }

    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("refreshApprovals");
        filter.addAction("chagneOrderStatuses");
        filter.addAction("showDialogApprovals");
        filter.addAction("open_approvals_refresh");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("refreshApprovals".equals(action)) {
                    updateData(false);
                } else if ("chagneOrderStatuses".equals(action)) {
                    List<Order> orders = (List<Order>) intent.getSerializableExtra("chagneOrders");
                    ApprovalStatus status = (ApprovalStatus) intent.getSerializableExtra("chagneStatus");
                    changeOrderStatus(orders, status);
                } else if ("showDialogApprovals".equals(action)) {
                    showDialog(intent.getBooleanExtra("paramShowDialogApprovals", false));
                } else if ("open_approvals_refresh".equals(action)) {
                    redrawList(null);
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }

    @Override
    public void onDestroyView() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DataContext.needApprovalsRefresh) {
            DataContext.needApprovalsRefresh = false;
            updateData(false);
        } else if (refreshChecker.needRefresh()) {
            updateData(false);
        }
    }

    /**
     * Starts a download unless one is running. A lazy download appends the next page and shows the
     * footer wheel; a full one reloads from the first page under the pull spinner.
     */
    public void updateData(boolean lazy) {
        if (getActivity() == null) {
            return;
        }
        if (!DataContext.serviceCatalog.isLoadingOnProgress(LOADING_SLOT)) {
            if (NetworkConnectionHelper.checkConnection(getActivity(), true)) {
                if (lazy) {
                    footerView.setVisibility(View.VISIBLE);
                } else {
                    SpinnerRefreshHelper.setProgressVisibility(swipeLayout, true);
                }
                ApprovalsDownloader downloader = new ApprovalsDownloader(this, lazy);
                downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                SpinnerRefreshHelper.setProgressVisibility(swipeLayout, false);
            }
            refreshChecker.updateRefreshDate();
        } else if (!lazy) {
            SpinnerRefreshHelper.setProgressVisibility(swipeLayout, false);
        }
    }

    /**
     * Rebuilds the list from the approvals held by the service section (the downloader has put its
     * result there) and hides the progress indicators once no download runs.
     */
    public void redrawList(List<Order> result) {
        if (adapter == null || getActivity() == null) {
            return;
        }
        adapter.prepareData(null);
        if (!DataContext.serviceCatalog.isLoadingOnProgress(LOADING_SLOT)) {
            SpinnerRefreshHelper.setProgressVisibility(swipeLayout, false);
            footerView.setVisibility(View.GONE);
        }
        Matrix42Fragment.dataArrived(this);
    }

    /**
     * Gives the listed orders the processing state of a decision being sent, so their rows show
     * the spinner, the buttons, or neither.
     */
    public void changeOrderStatus(List<Order> orders, ApprovalStatus status) {
        if (orders == null || adapter == null) {
            return;
        }
        for (Order changed : orders) {
            for (Order shown : adapter.getData()) {
                if (!shown.isHeader() && !shown.isEmptyOrderItem() && shown.getOrderObjectID() != null
                        && shown.getOrderObjectID().equals(changed.getOrderObjectID())) {
                    shown.setProcessing(status);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Tells the user whether the decision reached the server. Only the tab the user is looking at
     * answers, so the dashboard widget and this tab do not both show the message.
     */
    private void showDialog(boolean success) {
        if (!isAdded() || !getUserVisibleHint()) {
            return;
        }
        MaterialDialogCompat.Builder alertDialog = new MaterialDialogCompat.Builder(getActivity());
        alertDialog.setTitle(R.string.approve);
        if (success) {
            alertDialog.setMessage(R.string.approve_transmitted_success);
        } else {
            alertDialog.setMessage(R.string.approve_transmitted_failure);
            alertDialog.setIcon(R.drawable.ic_warning_amber_24dp);
        }
        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    @Override
    public void onRefresh() {
        if (NetworkConnectionHelper.checkConnection(getActivity(), true)) {
            updateData(false);
        } else {
            SpinnerRefreshHelper.setProgressVisibility(swipeLayout, false);
        }
    }
}
