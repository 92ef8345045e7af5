/*
 * Shows the open approvals dashboard widget: a list of orders awaiting approval, held in the
 * shared DataContext.serviceCatalog section model and drawn by DashboardOpenApprovalsAdapter
 * inside a parent WidgetFragment. When its view is created, it redraws from the cached order list,
 * or starts an ApprovalsDownloader if that list is empty. It then registers a receiver whose
 * actions trigger a refresh, a local status change on matching orders, or a result dialog, each
 * followed by a redraw. The parent's view must already exist, because the error label is looked up
 * there. Each redraw announces itself with a dashboard_refreshed broadcast, and tapping an order
 * opens it through StartActivity's direct-link handling.
 */
package pl.dorvovio.matrix.view.fragments.dashboard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;
import com.cyravia.mcm.controls.matierialdialogs.MaterialDialogCompat;

import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.dataManagement.sectionManagement.ServiceSection;
import pl.dorvovio.matrix.links.DirectLinkFactory;
import pl.dorvovio.matrix.model.catalog.ApprovalStatus;
import pl.dorvovio.matrix.model.catalog.Order;
import pl.dorvovio.matrix.services.catalog.approvals.ApprovalsDownloader;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.activities.StartActivity;
import pl.dorvovio.matrix.view.adapters.DashboardOpenApprovalsAdapter;

public class OpenApprovalsFragment extends Fragment implements WidgetFragment.WidgetInterface{

    /**
     * Listed in the receiver filter, but onReceive has no branch for it, so this action only
     * repaints the cached data and starts no download.
     */
    public static final String OPEN_APPROVALS_REFRESH = "open_approvals_refresh";

    /**
     * Set in onCreateView from getParentFragment, so this fragment must be nested in a
     * WidgetFragment or the cast throws.
     */
    WidgetFragment parent;

    ListView list = null;
    /**
     * Belongs to the parent widget's layout, not this fragment's, and is shown in place of the
     * list when there is nothing to approve.
     */
    TextView error = null;
    ProgressBar progress = null;

    BroadcastReceiver receiver = null;

    DashboardOpenApprovalsAdapter adapter;
    boolean isServiceDesk;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called from onCreateView; the receiver is attached to the host activity and removed again in
     * onDestroy.
     */
    private void registerReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(OPEN_APPROVALS_REFRESH);
        filter.addAction("refreshApprovals");
        filter.addAction("chagneOrderStatuses");
        filter.addAction("showDialogApprovals");

        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals("refreshApprovals")) {
                    refresh();
                } else if (intent.getAction().equals("chagneOrderStatuses")) {
                    // Both extras must have been serialized as exactly these types; anything else
                    // throws ClassCastException inside onReceive.
                    List<Order> orders = (List<Order>) intent.getSerializableExtra("chagneOrders");
                    ApprovalStatus status = (ApprovalStatus) intent.getSerializableExtra("chagneStatus");
                    changeOrderStatus(orders, status);
                } else if (intent.getAction().equals("showDialogApprovals")) {
                    boolean show = intent.getBooleanExtra("paramShowDialogApprovals", false);
                    showDialog(show);
                }

                // Runs for every action in the filter, including one with no branch above; after
                // changeOrderStatus this repaints a second time, since that method also redraws.
                redraw();
            }
        };

        // Android 13 and later take the not-exported flag directly; earlier versions instead
        // require senders to hold the app's own permission, and the null scheduler delivers
        // onReceive on the main thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.dashboard_widget_recycleview, container, false);

        // These views live in the host activity's layout, not in this fragment; the touch listener
        // uses them to pass scroll gestures between the list, the outer scroll view and
        // pull-to-refresh.
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_container);
        final NestedScrollView scroll = (NestedScrollView) getActivity().findViewById(R.id.scroll_view);

        parent = (WidgetFragment) getParentFragment();
        isServiceDesk = parent.getIsServiceDesk();
        View parentView = parent.getView();
        TextView titleView = (TextView) parentView.findViewById(R.id.title);
        error = (TextView) parentView.findViewById(R.id.error);

        list = (ListView) fragmentView.findViewById(R.id.list);
        list.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        adapter = new DashboardOpenApprovalsAdapter(getActivity());

        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Order item = adapter.getItem(position);
                // The ticket number is appended to the approval link prefix and stored in the
                // shared DataContext.directLink, which checkDirectLink then reads; the host
                // activity must be a StartActivity or the cast throws.
                DataContext.directLink = Uri.parse(DirectLinkFactory.Link.APPROVAL.getValue() + item.getTicketNumber());
                ((StartActivity) getActivity()).checkDirectLink();
            }
        });

        // For each move event, decides whether the inner list or the outer NestedScrollView and
        // SwipeRefreshLayout own the gesture, by comparing the current Y with the ACTION_DOWN
        // position.
        list.setOnTouchListener(new View.OnTouchListener() {

            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // At the top edge, an upward drag (downY greater than current Y) scrolls
                        // the list itself, but only when it holds more than two items. A downward
                        // drag, or a short list, hands the gesture back to pull-to-refresh and the
                        // outer scroll. Example: downY 300, current Y 250, five items, so the list
                        // keeps the gesture.
                        if (list.getFirstVisiblePosition() == 0 && list.getChildAt(0) != null
                                && list.getChildAt(0).getTop() == 0) {
                            if (downY > event.getY() && adapter.getCount() > 2) {
                                swipe.setEnabled(false);
                                scroll.requestDisallowInterceptTouchEvent(true);
                            } else if (downY < event.getY() || adapter.getCount() <= 2) {
                                swipe.setEnabled(true);
                                scroll.requestDisallowInterceptTouchEvent(false);
                            }
                        }
                        else if (list.getLastVisiblePosition() == adapter.getCount() - 1
                                && list.getChildAt(getListVisibleElements(list) - 1) != null
                                && list.getChildAt(getListVisibleElements(list) - 1).getBottom() == list.getHeight()) {
                            if (downY < event.getY()) {
                                swipe.setEnabled(false);
                                scroll.requestDisallowInterceptTouchEvent(true);
                            } else {
                                swipe.setEnabled(true);
                                scroll.requestDisallowInterceptTouchEvent(false);
                            }
                        } else {
                            swipe.setEnabled(false);
                            scroll.requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                    // On release, the start position is reset and control always returns to the
                    // outer views.
                    case MotionEvent.ACTION_UP:
                        downY = 0;
                        swipe.setEnabled(true);
                        scroll.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // The event is forwarded to the list by hand and reported as consumed, so the list
                // still scrolls and handles clicks even though the listener returns true.
                v.onTouchEvent(event);
                return true;
            }
        });

        progress = (ProgressBar) fragmentView.findViewById(R.id.progress);
        progress.getIndeterminateDrawable().setColorFilter(Tools.getThemeColor(getActivity(), 75), PorterDuff.Mode.SRC_IN);

        // Cached orders from an earlier load are drawn at once; only an empty cache starts a
        // download.
        if (DataContext.serviceCatalog.getSectionModel().getApprovalsOpenApporvalOrderList().isEmpty()) {
            refresh();
        } else {
            redraw();
        }

        registerReceiver();

        return fragmentView;
    }

    /**
     * Counts visible rows as last minus first plus one, e.g. positions 3 to 7 give 5. The touch
     * listener subtracts one to reach the last visible child, because getChildAt indexes only the
     * children currently attached.
     */
    int getListVisibleElements(ListView listView) {
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        int diff = last - first;
        return diff + 1;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The receiver is attached to the activity, so it must be removed here or the activity keeps
     * delivering broadcasts to this destroyed fragment.
     */
    @Override
    public void onDestroy() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void refresh() {
        ServiceSection serviceCatalog = DataContext.serviceCatalog;
        DataContext.serviceCatalog.getSectionModel();
        // Skips the download while the service catalog reports loading for section 3. The progress
        // bar shown here is hidden again by redraw.
        if (!serviceCatalog.isLoadingOnProgress(3)) {
            progress.setVisibility(View.VISIBLE);
            ApprovalsDownloader downloader = new ApprovalsDownloader(getActivity(), false, 10, ApprovalsDownloader.IncidentState.OPEN);
            // The thread pool executor lets this task run alongside other AsyncTasks rather than
            // queueing behind them on the serial executor.
            downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void redraw() {

        // When empty, the list is swapped for the parent's error label with the nothing-to-approve
        // text; the adapter still prepares its data in both cases.
        if (DataContext.serviceCatalog.getSectionModel().getApprovalsOpenApporvalOrderList().size() == 0) {
            error.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
            error.setText(R.string.nothing_to_approve);
        } else {
            error.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }

        adapter.prepareData();
        progress.setVisibility(View.GONE);
        // Tells other listeners that this widget has finished updating.
        Intent intent = new Intent("dashboard_refreshed");
        getActivity().sendBroadcast(intent);
    }

    /**
     * Matches each incoming order by object ID against every adapter item, so an order listed
     * twice in the adapter is updated in both places and unmatched IDs are ignored. The status is
     * set on the adapter's own Order objects, and the cost is the product of both list sizes.
     */
    public void changeOrderStatus(List<Order> orders, ApprovalStatus status){
        List<Order> adapterData = adapter.getList();
        for (Order tmpOrder : orders) {
            for (Order tmpAdapterOrder : adapterData) {
                if (tmpOrder.getOrderObjectID().equals(tmpAdapterOrder.getOrderObjectID())) {
                    tmpAdapterOrder.setProcessing(status);
                }
            }
        }
        redraw();

    }

    public void showDialog(boolean success){

        // The dialog is built on the activity held by ActivityMediator, not on getActivity.
        Activity activity = ActivityMediator.getInstance().getActivity();

        MaterialDialogCompat.Builder alertDialog = new MaterialDialogCompat.Builder(activity);
        alertDialog.setTitle(R.string.approve);
        // Failure adds the warning icon as well as the failure message; success shows no icon.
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
}
