/*
 * Lists the products on the user's workplace from the shared DataContext.serviceCatalog, with
 * pull-to-refresh, more items loaded when the list is scrolled to its end, and a detail screen on
 * tap. Every load goes through doUpdate, which starts a WorkplaceDownloaderTask only when the
 * catalog's loading flag queried with 2 is clear and the network is reachable. It shows the swipe
 * spinner for a full load or the footer wheel for a lazy one. redrawList stores delivered products
 * or, on refresh, saves the list and clears that flag, then hides both indicators once no load is
 * running.
 */
package pl.dorvovio.matrix.view.fragments.catalog;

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
import android.widget.EditText;
import android.widget.ListView;

import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.dataManagement.sectionManagement.ServiceSection;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.services.catalog.WorkplaceDownloaderTask;
import pl.dorvovio.matrix.services.support.GetIncidentTemplate;
import pl.dorvovio.matrix.utils.ListUtils;
import pl.dorvovio.matrix.utils.Matrix42Fragment;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.AbstractController;
import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.activities.catalog.WorkplaceServiceDetailActivity;
import pl.dorvovio.matrix.view.adapters.WorkplaceAdapter;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.controls.SpinnerRefreshHelper;
import pl.dorvovio.matrix.view.fragments.Controlable;

public class ServiceWorkspaceFragment extends Fragment implements Controlable, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Action that, like "updateService", makes the registered receiver reload the whole list.
     */
    public static final String UPDATE_SERVICES = "update_services";
    /**
     * Request code for the detail screen; the activity starts that screen, so the result goes to
     * the activity's onActivityResult.
     */
    public static int request = 900;
    private SwipeRefreshLayout swipeLayout = null;

    private ListView listOfProductOnWorkplace;
    private WorkplaceAdapter adapter = null;
    private EditText searchEditText = null;
    private boolean isScroll = false;
    private View footerView = null;
    private ProgressWheel progressWheel = null;
    private ListUtils lu;

    public static ServiceWorkspaceFragment newInstance() {
        return new ServiceWorkspaceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ActivityMediator.getInstance().setActivity(getActivity());
        View fragmentBody = inflater.inflate(
                R.layout.service_catalog_workplace_list, container, false);
        lu = new ListUtils(getActivity(), 2);

        listOfProductOnWorkplace = (ListView) fragmentBody.findViewById(R.id.service_catalog_search_results_list);
        adapter = new WorkplaceAdapter(getActivity(), R.layout.service_catalog_item_orders, null);
        adapter.setFragment(this);
        listOfProductOnWorkplace.setAdapter(adapter);
        listOfProductOnWorkplace.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail screen for the tapped product with index 0 and the buy button
                // disabled, bringing an existing instance to the front instead of stacking a new
                // one.
                Product prodactOfUserWithId = adapter.getItem(position);
                Intent i = new Intent(getActivity(), WorkplaceServiceDetailActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                i.putExtra("selectedProduct", prodactOfUserWithId);
                i.putExtra("index", 0);
                i.putExtra("buyButtonEnabled", false);
                getActivity().startActivityForResult(i, request);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });
        // isScroll is true only outside SCROLL_STATE_IDLE (0), that is, while the user drags or a
        // fling runs, so onScroll calls caused by layout passes alone do not start a load.
        listOfProductOnWorkplace.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == 0) { // stop
                    isScroll = false;
                } else { // start
                    isScroll = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires once the last item is visible during a scroll, e.g. first 15 plus visible
                // 5 reaches a total of 20; an empty list never triggers it.
                if (isScroll && totalItemCount != 0 && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
                    lazyLoad();
                }
            }

        });
        initLoadMoreFooter(fragmentBody);

        swipeLayout = (SwipeRefreshLayout) fragmentBody.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(Tools.getThemeColor(getActivity(), 50), Tools.getThemeColor(getActivity(), 100));

        // An empty cached list needs a full load. Otherwise the cached products show at once, and
        // the spinner only appears if the catalog reports a load already running, such as one
        // started before the view was recreated.
        if (DataContext.serviceCatalog.getWorkplaceList().products.isEmpty()) {
            doUpdate(false);
        } else {
            ServiceSection serviceCatalog = DataContext.serviceCatalog;
            DataContext.serviceCatalog.getSectionModel();
            if (serviceCatalog.isLoadingOnProgress(2)) {
                SpinnerRefreshHelper.setProgressVisibility(swipeLayout, true);
            }
        }
        registerBroadcast();
        // Fetches incident templates in the background each time the view is created, separately
        // from the product list.
        getIncidentTemplates();
        return fragmentBody;
    }

    private void initLoadMoreFooter(View fragment) {
        footerView = fragment.findViewById(R.id.load_more_wrapper);
        progressWheel = (ProgressWheel) fragment.findViewById(R.id.progress_wheel);
        footerView.setBackground(new ColorDrawable(Tools.getThemeColor(getActivity(), 85)));
        progressWheel.setBarColor(getResources().getColor(R.color.white));
    }

    private void lazyLoad() {
        // Cleared first so later onScroll calls of the same gesture do not start another load
        // while the last row stays visible; doUpdate also skips while the catalog reports a load
        // in progress.
        isScroll = false;
        doUpdate(true);
    }

    private void registerBroadcast() {
        if (this.receiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("updateService");
        filter.addAction(UPDATE_SERVICES);

        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, android.content.Intent intent) {
                // Both actions lead to the same full reload.
                String action = intent.getAction();
                if (action.equals("updateService")) {
                    doUpdate(false);
                }
                if (action.equals(UPDATE_SERVICES)) {
                    doUpdate(false);
                }
            }
        };
        // From Android 13 the receiver is registered as not exported; before that, senders must
        // hold the given permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(this.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(this.receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }

    private BroadcastReceiver receiver;

    /**
     * Unregisters in onDestroy because the receiver is registered in onCreateView; a view created
     * again keeps the receiver already registered.
     */
    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(this.receiver);
        super.onDestroy();
    }

    /**
     * With lazy true the footer wheel shows instead of the swipe spinner, and the flag is passed
     * on to the task. The refresh date is updated whenever no load is running, even when the
     * connection check fails and nothing starts.
     */
    public void doUpdate(boolean lazy) {
        ServiceSection serviceCatalog = DataContext.serviceCatalog;
        DataContext.serviceCatalog.getSectionModel();
        if (!serviceCatalog.isLoadingOnProgress(2)) {
            if (NetworkConnectionHelper.checkConnection(getActivity(), true)) {
                if (!lazy) {
                    SpinnerRefreshHelper.setProgressVisibility(swipeLayout, true);
                } else {
                    footerView.setVisibility(View.VISIBLE);
                }
                WorkplaceDownloaderTask dt = new WorkplaceDownloaderTask(this, lazy);
                // Runs on the shared thread pool, so it can run alongside other AsyncTasks such as
                // the incident template fetch instead of queueing behind them on the serial
                // executor.
                dt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            lu.updateRefreshDate();
        }
    }

    public void onResume() {
        // When SERVICE_CHANGE is set, the loading flag is cleared first so doUpdate is not blocked
        // by an earlier load, and SERVICE_CHANGE is reset so the reload happens once.
        if (DataContext.SERVICE_CHANGE) {
            ServiceSection serviceCatalog = DataContext.serviceCatalog;
            DataContext.serviceCatalog.getSectionModel();
            serviceCatalog.setLoadingOnProgress(false, 2);
            DataContext.SERVICE_CHANGE = false;
            this.doUpdate(false);
        }
        // A reload is also requested when ListUtils reports that a refresh is due; doUpdate
        // ignores it while the catalog reports a load.
        if (lu.needRefresh()) {
            doUpdate(false);
            lu.updateRefreshDate();
        }
        super.onResume();
    }

    /**
     * With refresh false, a non-null list replaces the cached products with a new copy, and a null
     * list keeps the old ones. With refresh true the products are left as they are; the cached
     * list is saved and the loading flag cleared. The indicators are hidden only when no load is
     * running anymore.
     */
    public void redrawList(boolean refresh, List<Product> products) {
        if (!refresh) {
            if (products != null) {
                DataContext.serviceCatalog.getWorkplaceList().products = new ArrayList<>();
                DataContext.serviceCatalog.getWorkplaceList().products.addAll(products);
            }
        } else {
            DataContext.serviceCatalog.saveWorkplace(getActivity());
            ServiceSection serviceCatalog = DataContext.serviceCatalog;
            DataContext.serviceCatalog.getSectionModel();
            serviceCatalog.setLoadingOnProgress(false, 2);
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();

        ServiceSection serviceCatalog = DataContext.serviceCatalog;
        DataContext.serviceCatalog.getSectionModel();
        if (!serviceCatalog.isLoadingOnProgress(2)) {
            swipeLayout.setRefreshing(false);
            footerView.setVisibility(View.GONE);
        }
        Matrix42Fragment.dataArrived(this);
    }

    public void setSearchText(EditText editText) {
        this.searchEditText = editText;
    }

    @Override
    public AbstractController getController() {
        return null;
    }

    @Override
    public void onRefresh() {
        ServiceSection serviceCatalog = DataContext.serviceCatalog;
        DataContext.serviceCatalog.getSectionModel();
        // If a load is running or the device is offline, the spinner shown by the swipe gesture is
        // hidden again at once; otherwise doUpdate keeps it visible.
        if (!serviceCatalog.isLoadingOnProgress(2)) {
            if (NetworkConnectionHelper.checkConnection(getActivity(), true)) {
                doUpdate(false);
            } else
                SpinnerRefreshHelper.setProgressVisibility(swipeLayout, false);
        } else
            SpinnerRefreshHelper.setProgressVisibility(swipeLayout, false);
    }

    private void getIncidentTemplates() {
        GetIncidentTemplate getIncidentTemplate = new GetIncidentTemplate(getActivity());
        getIncidentTemplate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
