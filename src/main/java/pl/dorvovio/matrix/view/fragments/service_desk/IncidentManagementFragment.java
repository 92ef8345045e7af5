/*
 * Shows the agent's incidents stored in Realm for the current user, narrowed either by a static
 * Filter or by the text in the parent fragment's search field, and redraws them when the download,
 * filter, search and single-incident broadcasts arrive. downloadLists starts the lookup tasks, and
 * one receiver on the application context copies each list they broadcast into the matching static
 * field. A long click starts a selection action mode whose menu depends on whether the selected
 * incidents are open, closed or on hold; each action runs a task or opens a dialog with the
 * selected ids. A static instance is set by newInstance and by every onCreate, and
 * prepareIncidentsView and clearSelection forward to it, so callers holding an older fragment
 * still reach the one with views.
 */
package pl.dorvovio.matrix.view.fragments.service_desk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.contacts.ContactListItem;
import pl.dorvovio.matrix.model.service_desk.ActivityType;
import pl.dorvovio.matrix.model.service_desk.AffectedAndReportedAssets;
import pl.dorvovio.matrix.model.service_desk.AffectedAndReportedService;
import pl.dorvovio.matrix.model.service_desk.Availability;
import pl.dorvovio.matrix.model.service_desk.ErrorType;
import pl.dorvovio.matrix.model.service_desk.Filter;
import pl.dorvovio.matrix.model.service_desk.Notification;
import pl.dorvovio.matrix.model.service_desk.Reported;
import pl.dorvovio.matrix.model.service_desk.ServiceLevelAgreement;
import pl.dorvovio.matrix.model.supportArea.Category;
import pl.dorvovio.matrix.model.supportArea.IncidentState;
import pl.dorvovio.matrix.model.supportArea.IncidentTemplate;
import pl.dorvovio.matrix.model.supportArea.Role;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.services.service_desk.GetActivityTypes;
import pl.dorvovio.matrix.services.service_desk.GetAffectedAndReportedAssets;
import pl.dorvovio.matrix.services.service_desk.GetAffectedAndReportedServices;
import pl.dorvovio.matrix.services.service_desk.GetAvailability;
import pl.dorvovio.matrix.services.service_desk.GetCategories;
import pl.dorvovio.matrix.services.service_desk.GetErrorTypes;
import pl.dorvovio.matrix.services.service_desk.GetNotifications;
import pl.dorvovio.matrix.services.service_desk.GetReported;
import pl.dorvovio.matrix.services.service_desk.GetResponsiblePersons;
import pl.dorvovio.matrix.services.service_desk.GetResponsibleRole;
import pl.dorvovio.matrix.services.service_desk.GetServiceLevelAgreement;
import pl.dorvovio.matrix.services.service_desk.IncidentAccept;
import pl.dorvovio.matrix.services.service_desk.IncidentEdit;
import pl.dorvovio.matrix.services.service_desk.ServiceDeskDownloadTask;
import pl.dorvovio.matrix.services.support.GetIncidentById;
import pl.dorvovio.matrix.services.support.GetIncidentTemplate;
import pl.dorvovio.matrix.utils.Matrix42Fragment;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.service_desk.IncidentManagementOverviewDetailsActivity;
import pl.dorvovio.matrix.view.adapters.IncidentMgmtAdapter;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.controls.SpinnerRefreshHelper;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.FilterDialogFragment;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.IncidentCloseDialogFragment;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.IncidentForwardDialogFragment;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.IncidentMergeDialogFragment;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.IncidentPauseDialogFragment;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.IncidentReopenDialogFragment;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.IncidentReturnDialogFragment;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.IncidentTrackTimeDialogFragment;

/**
 * The incident management tab of the service desk: the agent's incident list with search, filter,
 * multiple selection and the actions of the item menu. The pick lists that the incident dialogs
 * offer (categories, SLAs, roles, ...) are loaded by the lookup tasks and kept in the static lists
 * below, so every dialog, also one opened from the details screen, reads the same data.
 */
public class IncidentManagementFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    // Actions (and extra keys) of the broadcasts the lookup tasks send with their lists.
    public static final String INCIDENT_MANAGEMENT_ACTIVITY = "incidentManagementActivityTypes";
    public static final String INCIDENT_MANAGEMENT_AFFECTED_SERVICE = "incidentManagementAffectedServices";
    public static final String INCIDENT_MANAGEMENT_AVAILABILITIES = "incidentManagementAvailabilities";
    public static final String INCIDENT_MANAGEMENT_CATEGORIES = "incidentManagementCategories";
    public static final String INCIDENT_MANAGEMENT_ERRORS = "incidentManagementErrorTypes";
    public static final String INCIDENT_MANAGEMENT_NOTIFICATIONS = "incidentManagementNotifications";
    public static final String INCIDENT_MANAGEMENT_REPORTED = "incidentManagementReported";
    public static final String INCIDENT_MANAGEMENT_RESPONSIBLE_PERSONS = "incidentManagementResponsiblePersons";
    public static final String INCIDENT_MANAGEMENT_RESPONSIBLE_ROLES = "incidentManagementResponsibleRoles";
    public static final String INCIDENT_MANAGEMENT_SLA = "incidentManagementSla";

    // Broadcasts this list answers to
    public static final String DOWNLOAD_FINISHED = "INCIDENTS_LISTS";
    /**
     * Unlike DOWNLOAD_FINISHED, which leaves the spinner on while DataContext.serviceDesk still
     * reports loading, this action always hides the spinner before redrawing.
     */
    public static final String DOWNLOAD_ENDED = "envolveList";
    /**
     * Carries the chosen Filter as a serializable extra under this same key; a missing extra
     * arrives as null and applyFilter turns it into an empty Filter.
     */
    public static final String FILTER_LIST = "filterList";
    /**
     * Carries no text: the receiver reads the current text from the parent fragment's search
     * field.
     */
    public static final String SEARCH_TEXT_CHANGE = "searchTextChange";
    /**
     * Only ends the selection mode; the list itself is not reloaded.
     */
    public static final String CLEAR_CAP = "CLEAR_CAP";
    /**
     * Carries an "incidentId" extra; a null id makes refreshIncident download the whole list
     * instead of one incident.
     */
    public static final String REFRESH_ONCE_INCIDENT = "REFRESH_ONCE_INCIDENT";
    /**
     * Only redraws from Realm, which the single-incident task is expected to have updated.
     */
    public static final String REFRESH_ONCE_INCIDENT_COMPLETED = "REFRESH_ONCE_INCIDENT_COMPLETED";

    // Pick lists shared by the incident dialogs
    public static List<IncidentTemplate> incidentTemplates = new ArrayList<>();
    /**
     * Null means "not received yet": onCreateView checks categoryList, slaList and reportedList
     * for null to decide whether to start the lookup tasks. Each broadcast replaces the field with
     * a new ArrayList, so a dialog already holding the previous list keeps the previous contents.
     */
    public static List<ActivityType> activityTypeList = null;
    public static List<AffectedAndReportedAssets> actuallyAffectedAssets = null;
    public static List<AffectedAndReportedService> actuallyAffectedServices = null;
    public static List<Availability> availabilities = null;
    public static List<Category> categoryList = null;
    public static List<ErrorType> errorTypeList = null;
    public static List<Notification> notificationList = null;
    public static List<Reported> reportedList = null;
    public static List<ContactListItem> responsiblePersonList = null;
    public static List<Role> responsibleRoleList = new ArrayList<>();
    public static List<ServiceLevelAgreement> slaList = null;

    /**
     * The filter the list shows; the filter dialog edits DataContext.serviceDesk's current
     * settings and applies them through the "filterList" broadcast.
     */
    private static Filter filter = new Filter();

    /**
     * Overwritten in every onCreate, so the most recently created fragment is the one that
     * prepareIncidentsView and clearSelection forward to.
     */
    private static IncidentManagementFragment instance = null;
    /**
     * Non-null once registerListsReceiver has run, so later downloadLists calls start the tasks
     * without registering a second receiver.
     */
    private static BroadcastReceiver listsReceiver = null;

    private View view = null;
    private ListView incidentList = null;
    private SwipeRefreshLayout swipeLayout = null;
    private View filterBar = null;
    private TextView filterInfo = null;
    private TextView emptyText = null;
    private IncidentMgmtAdapter adapter = null;
    /**
     * Receiver for the list broadcasts, registered on the activity in onCreateView and removed in
     * onDestroyView.
     */
    private BroadcastReceiver receiver = null;
    /**
     * Null whenever no selection mode is active; toggleSelection uses this to choose between
     * starting the mode and refreshing its menu.
     */
    private ActionMode actionMode = null;

    /**
     * The service desk pager asks for this tab more than once and then talks to the fragment it
     * gets (clearSelection, setFilter), so one instance is shared, as the support lists do.
     */
    public static IncidentManagementFragment newInstance() {
        // Only the first call creates a fragment; later calls return the shared one, even when it
        // has been detached.
        if (instance == null) {
            instance = new IncidentManagementFragment();
        }
        return instance;
    }

    public IncidentManagementFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment recreated by the system through the no-argument constructor never passes
        // through newInstance, so it claims the shared slot here and forwarded calls reach the
        // fragment whose views exist.
        instance = this;
        // Without this, onCreateOptionsMenu is not called and the search, filter and refresh
        // entries are missing.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.service_desk_inc_mgmt_fragment, container, false);

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.sd_swipe_incidents);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(Tools.getThemeColor(getActivity(), 50), Tools.getThemeColor(getActivity(), 100));

        filterBar = view.findViewById(R.id.sd_filter_bar);
        filterInfo = (TextView) view.findViewById(R.id.sd_filter_info);
        TextView filterClear = (TextView) view.findViewById(R.id.sd_filter_clear);
        filterClear.setTextColor(Tools.getThemeColor(getActivity(), 100));
        filterClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty Filter counts as default, so applyFilter also resets the dialog's
                // settings, and prepareIncidentsView then reruns the query and hides the filter
                // bar.
                applyFilter(new Filter());
                prepareIncidentsView();
            }
        });
        emptyText = (TextView) view.findViewById(R.id.sd_incident_list_empty);

        incidentList = (ListView) view.findViewById(R.id.sd_incident_list);
        // The static filter is normalized before the adapter gets it, so state and urgency reach
        // the query as 0 instead of null.
        adapter = new IncidentMgmtAdapter(getActivity(), R.layout.service_desk_inc_mgmt_list_item, normalized(filter), this);
        incidentList.setAdapter(adapter);
        incidentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // While anything is selected a tap changes the selection instead of opening
                // details: with two incidents selected, tapping a third adds it, and tapping a
                // selected one removes it; removing the last one ends the mode.
                if (adapter.getSelectedCount() > 0) {
                    toggleSelection(position);
                } else {
                    openDetails(adapter.getItem(position).getObjectId());
                }
            }
        });
        incidentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
                toggleSelection(position);
                // Returning true consumes the long press, so the item click listener does not also
                // fire for it.
                return true;
            }
        });

        // Registered before doUpdate below, so broadcasts from a download started here reach this
        // list.
        registerReceiver();

        // Nothing stored yet for this user: the first full download starts at once.
        Realm realm = Realm.getDefaultInstance();
        // Counts only incidents whose userId matches the user returned by
        // AccountsService.setCurrentUser(); incidents of another account do not prevent the first
        // download.
        long stored = realm.where(Incident.class).equalTo("userId", AccountsService.setCurrentUser().getUserId()).count();
        // Only the number is needed, so the Realm instance opened on this thread is closed at
        // once.
        realm.close();
        if (stored == 0) {
            doUpdate();
        } else {
            // With incidents already stored no download starts here; the spinner just shows
            // whether one started elsewhere is still running.
            setRefresh(DataContext.serviceDesk.isLoadingOnProgress());
        }
        // A null in any of these three lists restarts all twelve lookup tasks, not only the
        // missing ones.
        if (categoryList == null || slaList == null || reportedList == null) {
            downloadLists(getActivity(), null);
        }

        // Draws the stored incidents at once, so the list is filled while a download is still
        // running.
        updateView();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.service_desk_inc_mgmt_list_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                // Under any other parent the search entry is consumed and does nothing.
                if (getParentFragment() instanceof ServiceDeskBaseFragment) {
                    ((ServiceDeskBaseFragment) getParentFragment()).changeSearchBarVisibility();
                }
                return true;
            case R.id.sd_action_filter:
                showFilterDialog();
                return true;
            case R.id.action_refresh:
                onRefresh();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRefresh() {
        // Passing true shows the offline message; online, both the incidents and the lookup lists
        // are fetched again.
        if (NetworkConnectionHelper.checkConnection(getActivity(), true)) {
            doUpdate();
            downloadLists(getActivity(), null);
        } else {
            setRefresh(false);
        }
    }

    /**
     * Starts the paged download of all incidents, unless one is running already.
     */
    public void doUpdate() {
        // Null when the fragment is not attached, e.g. when called after its activity has gone.
        if (getActivity() == null) {
            return;
        }
        // The connection check passes false, so no offline message is shown from this path.
        if (!DataContext.serviceDesk.isLoadingOnProgress() && NetworkConnectionHelper.checkConnection(getActivity(), false)) {
            setRefresh(true);
            ServiceDeskDownloadTask task = new ServiceDeskDownloadTask(getActivity());
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Pressing refresh during a running download therefore leaves the spinner on and
            // starts no second task; offline with nothing running, it turns the spinner off.
            setRefresh(DataContext.serviceDesk.isLoadingOnProgress());
        }
    }

    /**
     * Starts the lookup tasks of the incident dialogs. Their broadcasts are taken in by a receiver
     * on the application context, so the lists arrive also while no incident list is shown (for
     * example on the details screen opened from a link). assetsOfUser limits the assets to one
     * user; null loads all of them.
     */
    public static void downloadLists(Activity activity, String assetsOfUser) {
        if (activity == null) {
            return;
        }
        // Registered before any task starts, on the application context, so the results are taken
        // in even if the activity is finished before the tasks answer.
        registerListsReceiver(activity.getApplicationContext());
        new GetCategories(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new GetServiceLevelAgreement(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new GetReported(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new GetNotifications(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new GetErrorTypes(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new GetAvailability(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new GetActivityTypes(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new GetResponsibleRole(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new GetResponsiblePersons(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new GetAffectedAndReportedServices(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Only the assets task is limited by assetsOfUser; every other list is loaded in full.
        new GetAffectedAndReportedAssets(activity, assetsOfUser).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new GetIncidentTemplate(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The casts from Collection to typed collections are unchecked: the receiver trusts that each
     * action's extra holds elements of the matching type.
     */
    @SuppressWarnings("unchecked")
    private static synchronized void registerListsReceiver(Context appContext) {
        if (listsReceiver != null) {
            return;
        }
        IntentFilter lists = new IntentFilter();
        lists.addAction(INCIDENT_MANAGEMENT_ACTIVITY);
        lists.addAction(INCIDENT_MANAGEMENT_AFFECTED_SERVICE);
        lists.addAction(INCIDENT_MANAGEMENT_AVAILABILITIES);
        lists.addAction(INCIDENT_MANAGEMENT_CATEGORIES);
        lists.addAction(INCIDENT_MANAGEMENT_ERRORS);
        lists.addAction(INCIDENT_MANAGEMENT_NOTIFICATIONS);
        lists.addAction(INCIDENT_MANAGEMENT_REPORTED);
        lists.addAction(INCIDENT_MANAGEMENT_RESPONSIBLE_PERSONS);
        lists.addAction(INCIDENT_MANAGEMENT_RESPONSIBLE_ROLES);
        lists.addAction(INCIDENT_MANAGEMENT_SLA);
        listsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Each task sends its list under the same key as the action.
                Object list = intent.getSerializableExtra(action);
                if (!(list instanceof Collection))
                    return;
                // Exactly one branch matches, because the intent filter admits only these ten
                // actions; the templates and assets lists are not filled by this receiver.
                if (INCIDENT_MANAGEMENT_ACTIVITY.equals(action))
                    activityTypeList = new ArrayList<>((Collection<ActivityType>) list);
                else if (INCIDENT_MANAGEMENT_AFFECTED_SERVICE.equals(action))
                    actuallyAffectedServices = new ArrayList<>((Collection<AffectedAndReportedService>) list);
                else if (INCIDENT_MANAGEMENT_AVAILABILITIES.equals(action))
                    availabilities = new ArrayList<>((Collection<Availability>) list);
                else if (INCIDENT_MANAGEMENT_CATEGORIES.equals(action))
                    categoryList = new ArrayList<>((Collection<Category>) list);
                else if (INCIDENT_MANAGEMENT_ERRORS.equals(action))
                    errorTypeList = new ArrayList<>((Collection<ErrorType>) list);
                else if (INCIDENT_MANAGEMENT_NOTIFICATIONS.equals(action))
                    notificationList = new ArrayList<>((Collection<Notification>) list);
                else if (INCIDENT_MANAGEMENT_REPORTED.equals(action))
                    reportedList = new ArrayList<>((Collection<Reported>) list);
                else if (INCIDENT_MANAGEMENT_RESPONSIBLE_PERSONS.equals(action))
                    responsiblePersonList = new ArrayList<>((Collection<ContactListItem>) list);
                else if (INCIDENT_MANAGEMENT_RESPONSIBLE_ROLES.equals(action))
                    responsibleRoleList = new ArrayList<>((Collection<Role>) list);
                else if (INCIDENT_MANAGEMENT_SLA.equals(action))
                    slaList = new ArrayList<>((Collection<ServiceLevelAgreement>) list);
            }
        };
        register(appContext, listsReceiver, lists);
    }

    /**
     * From API 33 the receiver is marked not exported with RECEIVER_NOT_EXPORTED; below it,
     * senders must hold the permission named by Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED,
     * and the null handler delivers on the main thread.
     */
    private static void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }

    /**
     * Unlike the lists receiver, this one lives on the activity context and is tied to this
     * fragment's view.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DOWNLOAD_FINISHED);
        intentFilter.addAction(DOWNLOAD_ENDED);
        intentFilter.addAction(FILTER_LIST);
        intentFilter.addAction(SEARCH_TEXT_CHANGE);
        intentFilter.addAction(CLEAR_CAP);
        intentFilter.addAction(REFRESH_ONCE_INCIDENT);
        intentFilter.addAction(REFRESH_ONCE_INCIDENT_COMPLETED);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (DOWNLOAD_FINISHED.equals(action)) {
                    updateView();
                    // A paged download may still be running, so the spinner follows the loading
                    // flag instead of being switched off.
                    setRefresh(DataContext.serviceDesk.isLoadingOnProgress());
                    Matrix42Fragment.dataArrived(IncidentManagementFragment.this);
                } else if (DOWNLOAD_ENDED.equals(action)) {
                    setRefresh(false);
                    updateView();
                } else if (FILTER_LIST.equals(action)) {
                    // The filter from the dialog replaces the static one, and prepareIncidentsView
                    // reruns the query, dropping any search and ending the selection mode.
                    applyFilter((Filter) intent.getSerializableExtra(FILTER_LIST));
                    prepareIncidentsView();
                } else if (SEARCH_TEXT_CHANGE.equals(action)) {
                    // The search text is read from the parent's field at the moment the broadcast
                    // arrives.
                    search(getSearchText());
                } else if (CLEAR_CAP.equals(action)) {
                    finishActionMode();
                } else if (REFRESH_ONCE_INCIDENT.equals(action)) {
                    String incidentId = intent.getStringExtra("incidentId");
                    // The details screen reloads the incident it shows itself.
                    if (!IncidentManagementOverviewDetailsActivity.isShowing(incidentId)) {
                        // Only incidents not open on the details screen are fetched here; the
                        // completion broadcast then redraws the list.
                        refreshIncident(incidentId);
                    }
                } else if (REFRESH_ONCE_INCIDENT_COMPLETED.equals(action)) {
                    updateView();
                }
            }
        };
        register(getActivity(), receiver, intentFilter);
    }

    /**
     * Reloads one incident from the server; without an id the whole list is downloaded again.
     */
    private void refreshIncident(String incidentId) {
        // Offline the request is dropped silently, since false suppresses the message, and the
        // stored version stays shown.
        if (getActivity() == null || !NetworkConnectionHelper.checkConnection(getActivity(), false)) {
            return;
        }
        if (incidentId == null) {
            doUpdate();
        } else {
            // Fetches only this incident; REFRESH_ONCE_INCIDENT_COMPLETED is what redraws the list
            // afterwards.
            GetIncidentById task = new GetIncidentById(getActivity(), incidentId, false);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Returns "" when there is no parent, the parent has no view or the field is not a TextView;
     * every caller treats "" as no search.
     */
    private String getSearchText() {
        Fragment parent = getParentFragment();
        if (parent != null && parent.getView() != null) {
            View searchField = parent.getView().findViewById(R.id.service_search_et);
            if (searchField instanceof TextView) {
                return ((TextView) searchField).getText().toString();
            }
        }
        return "";
    }

    /**
     * A non-blank search replaces the filter: text such as "  " counts as empty and brings back
     * the filtered list, while "vpn " is searched as "vpn".
     */
    private void search(String text) {
        if (adapter == null) {
            return;
        }
        // The selection map is keyed by list position, so it is ended before the rows change.
        finishActionMode();
        if (text == null || text.trim().isEmpty()) {
            adapter.prepareData(normalized(filter));
        } else {
            adapter.prepareData(text.trim());
        }
        updateEmptyText();
    }

    /**
     * Sets the filter the list shows, e.g. one given by a link, and puts it into the settings the
     * filter dialog edits, so the dialog shows it.
     */
    public void setFilter(Filter newFilter) {
        // applyFilter has already normalized the static filter, so isDefault below sees 0 instead
        // of null for state and urgency.
        applyFilter(newFilter);
        if (!Filter.isDefault(normalized(filter))) {
            // The dialog's settings get filter.deepClone() rather than the filter object itself,
            // and only for a non-default filter; a default one was reset in applyFilter.
            DataContext.serviceDesk.setCurrentFilterSettings((Filter) filter.deepClone());
        }
    }

    /**
     * Sets the filter the list shows. A cleared filter also resets the settings the filter dialog
     * edits, so the dialog opens empty again; otherwise those settings already hold the criteria.
     */
    private static void applyFilter(Filter newFilter) {
        // A null filter is treated like a cleared one.
        filter = newFilter != null ? newFilter : new Filter();
        // normalized changes the filter in place, so the static filter keeps 0 for unset state and
        // urgency after this check.
        if (Filter.isDefault(normalized(filter))) {
            DataContext.serviceDesk.setCurrentFilterSettings(new Filter());
        }
    }

    /**
     * Runs the current filter again on the stored incidents and redraws the list.
     */
    public void prepareIncidentsView() {
        // A call on an older fragment is passed to the shared instance; if that one has no view
        // yet, its adapter is null and nothing happens.
        if (instance != null && instance != this) {
            instance.prepareIncidentsView();
            return;
        }
        if (adapter == null) {
            return;
        }
        // Ending the mode also clears the position-keyed selection before the rows are replaced.
        finishActionMode();
        adapter.prepareData(normalized(filter));
        updateFilterBar();
        updateEmptyText();
    }

    /**
     * Redraws the list with what Realm holds now, keeping an active search.
     */
    public void updateView() {
        if (adapter == null) {
            return;
        }
        // Same order as search(): non-blank text wins over the filter. Unlike
        // prepareIncidentsView, this does not end a running selection mode.
        String text = getSearchText();
        if (!text.trim().isEmpty()) {
            adapter.prepareData(text.trim());
        } else {
            adapter.prepareData(normalized(filter));
        }
        updateFilterBar();
        updateEmptyText();
    }

    // The list queries unbox state and urgency, so unset values go in as 0 ("no filter").
    private static Filter normalized(Filter f) {
        // Writes into the given object and returns that same object, so callers passing the static
        // filter change it too.
        if (f.getFilterByState() == null)
            f.setFilterByState(0);
        if (f.getFilterByUrgency() == null)
            f.setFilterByUrgency(0);
        return f;
    }

    private void updateFilterBar() {
        if (filterBar == null) {
            return;
        }
        // The bar is hidden for the default filter; otherwise it shows the filter's name, or the
        // custom-filter string when the name is null or empty.
        if (Filter.isDefault(normalized(filter))) {
            filterBar.setVisibility(View.GONE);
        } else {
            String name = filter.getFilterName();
            if (name == null || name.isEmpty())
                name = getResources().getString(R.string.sd_filter_custom);
            filterInfo.setText(getResources().getString(R.string.sd_filter_active, name));
            filterBar.setVisibility(View.VISIBLE);
        }
    }

    private void updateEmptyText() {
        if (emptyText != null && adapter != null) {
            // The empty message shows only when there are no rows and no download is running, so
            // an empty list during the first download shows just the spinner.
            emptyText.setVisibility(adapter.getCount() == 0 && !DataContext.serviceDesk.isLoadingOnProgress() ? View.VISIBLE : View.GONE);
        }
    }

    public void setRefresh(boolean value) {
        // swipeLayout is null after onDestroyView, so broadcasts or forwarded calls arriving then
        // do nothing here.
        if (swipeLayout != null)
            SpinnerRefreshHelper.setProgressVisibility(swipeLayout, value);
    }

    private void showFilterDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // The tablet flag is passed on so the dialog can choose its layout.
        FilterDialogFragment.getInstance(Tools.isTablet(getActivity())).show(fm, "FilterDialog");
    }

    private void openDetails(String objectId) {
        Intent intent = new Intent(getActivity(), IncidentManagementOverviewDetailsActivity.class);
        // Only the object id is passed; the details screen loads the incident by that id.
        intent.putExtra(IncidentManagementOverviewDetailsActivity.INCIDENT_ID, objectId);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    // region multiple selection

    private void toggleSelection(int position) {
        // The map holds the Incident under its list position; prepareIncidentsView and search end
        // the mode before the positions change.
        if (adapter.getSelectedItemsMap().containsKey(position)) {
            adapter.getSelectedItemsMap().remove(position);
        } else {
            adapter.getSelectedItemsMap().put(position, adapter.getItem(position));
        }
        // Redraws the rows so the changed selection shows.
        adapter.notifyDataSetChanged();

        // The first selection starts the action mode, later ones only invalidate it so
        // onPrepareActionMode recomputes the title and menu, and deselecting the last item ends
        // it. Under a host that is not an AppCompatActivity items are selected without a menu.
        if (adapter.getSelectedCount() == 0) {
            finishActionMode();
        } else if (actionMode == null && getActivity() instanceof AppCompatActivity) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(selectionCallback);
        } else if (actionMode != null) {
            actionMode.invalidate();
        }
    }

    /**
     * Ends the selection mode, e.g. when the service desk tab changes.
     */
    public void clearSelection() {
        // Forwarded the same way as prepareIncidentsView, so the fragment that has a view clears
        // its selection.
        if (instance != null && instance != this) {
            instance.clearSelection();
            return;
        }
        finishActionMode();
        if (adapter != null)
            adapter.clearSelection();
    }

    private void finishActionMode() {
        if (actionMode != null) {
            ActionMode mode = actionMode;
            // Cleared before finish, because finish calls onDestroyActionMode, which also clears
            // the selection; a nested call in between then finds null and returns.
            actionMode = null;
            mode.finish();
        }
    }

    /**
     * One object id per selected incident.
     */
    private String[] getSelectedIds() {
        List<String> ids = new ArrayList<>();
        for (Incident incident : adapter.getSelectedItemsMap().values()) {
            ids.add(incident.getObjectId());
        }
        return ids.toArray(new String[ids.size()]);
    }

    private final ActionMode.Callback selectionCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.service_desk_inc_mgmt_detail_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The title shows the selected count, e.g. 3 with three incidents selected.
            mode.setTitle(getResources().getString(R.string.sd_selected, adapter.getSelectedCount()));
            // Example: one open and one closed incident make both allOpen and allClosed false, so
            // only time tracking remains; two open incidents, one on hold, show every open action
            // except pause.
            boolean allOpen = true;
            boolean allClosed = true;
            boolean anyPaused = false;
            for (Incident incident : adapter.getSelectedItemsMap().values()) {
                if (incident.isOpen())
                    allClosed = false;
                else
                    allOpen = false;
                if (incident.getState() == IncidentState.ONHOLD.getValue())
                    anyPaused = true;
            }
            // The refresh and attachments entries of this menu are always hidden in selection
            // mode.
            menu.findItem(R.id.refresh_incident).setVisible(false);
            menu.findItem(R.id.attachments_icon).setVisible(false);
            menu.findItem(R.id.support_accept).setVisible(allOpen);
            menu.findItem(R.id.support_edit).setVisible(allOpen);
            menu.findItem(R.id.support_forward).setVisible(allOpen);
            menu.findItem(R.id.support_return).setVisible(allOpen);
            // Pause is offered only when no selected incident is on hold already.
            menu.findItem(R.id.support_pause).setVisible(allOpen && !anyPaused);
            // Merging joins other incidents into one, so it needs one incident to start from.
            menu.findItem(R.id.support_merge).setVisible(allOpen && adapter.getSelectedCount() == 1);
            menu.findItem(R.id.support_close).setVisible(allOpen);
            menu.findItem(R.id.support_reopen).setVisible(allClosed);
            // Time tracking is offered for any mix of open and closed incidents.
            menu.findItem(R.id.support_tracktime).setVisible(true);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Offline the message is shown and true is returned without ending the mode, so the
            // selection stays for a retry.
            if (!NetworkConnectionHelper.checkConnection(getActivity(), true)) {
                return true;
            }
            // The ids are collected first, because finishActionMode below clears the selection.
            String[] ids = getSelectedIds();
            boolean tablet = Tools.isTablet(getActivity());
            FragmentManager fm = ((FragmentActivity) getActivity()).getSupportFragmentManager();
            switch (item.getItemId()) {
                case R.id.support_accept:
                    // Wrapping the ids in String[][] makes the whole array the task's single
                    // parameter instead of spreading it as varargs.
                    new IncidentAccept(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][]{ids});
                    break;
                case R.id.support_edit:
                    new IncidentEdit(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][]{ids});
                    break;
                case R.id.support_forward:
                    IncidentForwardDialogFragment.getInstance(ids, tablet).show(fm, "Forward");
                    break;
                case R.id.support_return:
                    IncidentReturnDialogFragment.getInstance(ids, tablet).show(fm, "Return");
                    break;
                case R.id.support_pause:
                    IncidentPauseDialogFragment.getInstance(ids, tablet).show(fm, "Pause");
                    break;
                case R.id.support_merge:
                    IncidentMergeDialogFragment.getInstance(ids, tablet).show(fm, "Merge");
                    break;
                case R.id.support_tracktime:
                    IncidentTrackTimeDialogFragment.getInstance(ids, tablet).show(fm, "TrackTime");
                    break;
                case R.id.support_close:
                    IncidentCloseDialogFragment.getInstance(ids, tablet).show(fm, "Close");
                    break;
                case R.id.support_reopen:
                    IncidentReopenDialogFragment.getInstance(ids, tablet).show(fm, "Reopen");
                    break;
                default:
                    // An unknown item is left to other handlers, and the selection mode stays
                    // open.
                    return false;
            }
            // Every handled action ends the mode; the dialogs and tasks already received the ids.
            finishActionMode();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs also when the user closes the mode directly, so the selection never outlives
            // its menu.
            actionMode = null;
            if (adapter != null)
                adapter.clearSelection();
        }
    };

    // endregion

    @Override
    public void onDestroyView() {
        // The mode is ended before the view goes, while the adapter still exists to clear the
        // selection.
        finishActionMode();
        // Without an activity the receiver cannot be removed here, so it is left registered.
        if (receiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        // Nulling these makes updateView, setRefresh, updateFilterBar and prepareIncidentsView
        // return early for broadcasts or forwarded calls that arrive after the view is gone.
        adapter = null;
        swipeLayout = null;
        filterBar = null;
        super.onDestroyView();
    }
}
