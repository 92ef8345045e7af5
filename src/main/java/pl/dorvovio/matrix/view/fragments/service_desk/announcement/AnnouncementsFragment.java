/*
 * Keeps no announcement list of its own: the adapter reads the service desk section model's list
 * on every call, so each change there shows after the next updateView. Loads run through
 * GetAnnouncements and are limited to one at a time by the section's shared loading flag. That
 * flag is set in refresh and cleared when ANNOUNCEMENTS_REFRESHED arrives, when a load is
 * cancelled, or when the view is destroyed. Broadcasts are received from onCreateView until
 * onDestroyView. A delete removes the row locally first, then sends AnnouncementDelete and reloads
 * the list whether the request ends or is cancelled.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.announcement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;

import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.service_desk.Announcement;
import pl.dorvovio.matrix.services.service_desk.announcement.AnnouncementDelete;
import pl.dorvovio.matrix.services.service_desk.announcement.GetAnnouncements;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.controls.SpinnerRefreshHelper;

/**
 * The announcements tab of the service desk: lists the announcements kept in the service desk
 * section, opens one in AnnouncementDialogFragment to edit it, creates new ones from the add
 * button and deletes one after a long press.
 */
public class AnnouncementsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /** Sent by GetAnnouncements when the list in the section model was replaced. */
    public static final String ANNOUNCEMENTS_REFRESHED = "announcementRefreshed";
    /** Sent by AnnouncementCreate and AnnouncementUpdate: the list has to be loaded again. */
    public static final String REFRESH_ANNOUNCEMENTS = "refreshAnnouncement";

    private SwipeRefreshLayout swipeLayout = null;
    private TextView emptyText = null;
    /**
     * Set in onCreateView and cleared in onDestroyView; updateView does nothing while it is null.
     */
    private AnnouncementsAdapter adapter = null;
    private BroadcastReceiver receiver = null;

    public static AnnouncementsFragment newInstance() {
        return new AnnouncementsFragment();
    }

    public AnnouncementsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the refresh action does not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.service_desk_announcements_fragment, container, false);

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.sd_swipe_announcements);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(Tools.getThemeColor(getActivity(), 50), Tools.getThemeColor(getActivity(), 100));
        emptyText = (TextView) view.findViewById(R.id.sd_announcement_list_empty);

        ListView list = (ListView) view.findViewById(R.id.sd_announcement_list);
        adapter = new AnnouncementsAdapter(getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Opening an announcement for editing needs a connection; offline the tap does
                // nothing in this listener.
                if (NetworkConnectionHelper.checkConnection(getActivity(), true)) {
                    showAnnouncement(adapter.getItem(position));
                }
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Returning true consumes the long press, so the normal item click does not also
                // fire and open the announcement.
                askDelete(position);
                return true;
            }
        });

        View add = view.findViewById(R.id.sd_new_announcement_button);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkConnectionHelper.checkConnection(getActivity(), true)) {
                    // A null model makes the dialog start a new announcement.
                    showAnnouncement(null);
                }
            }
        });

        // Registered before the first load starts below, so the task's ANNOUNCEMENTS_REFRESHED
        // cannot arrive before a receiver exists.
        registerReceiver();

        // An empty list is loaded at once. A filled one is kept, and the spinner only reflects a
        // load that is still running, for example one started by an earlier view of this fragment.
        if (getAnnouncements().isEmpty()) {
            refresh();
        } else {
            setRefresh(DataContext.serviceDesk.isLoadingOnProgressAnnouncements());
        }
        // On a first open with an empty list, refresh has already set the loading flag if it
        // started, so the empty notice stays hidden until the load ends.
        updateView();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.service_desk_announcements_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            // The menu action goes through onRefresh, so it gets the same connection check as the
            // swipe gesture.
            onRefresh();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        if (NetworkConnectionHelper.checkConnection(getActivity(), true)) {
            refresh();
        } else {
            // The swipe gesture has already shown its spinner; refresh would return without
            // touching it offline, so it is hidden here.
            setRefresh(false);
        }
    }

    /**
     * Static so the static adapter can reach it; the list is fetched from the section model on
     * each call, not cached here.
     */
    private static List<Announcement> getAnnouncements() {
        return DataContext.serviceDesk.getSectionModel().getAnnouncementList();
    }

    /**
     * Loads the announcements from the server, unless a load is running already.
     */
    private void refresh() {
        // The loading flag lives in DataContext, not in this fragment, so a load started by an
        // earlier instance also blocks a new one. This connection check passes false, unlike the
        // checks made directly for the user's actions.
        if (getActivity() == null || DataContext.serviceDesk.isLoadingOnProgressAnnouncements()
                || !NetworkConnectionHelper.checkConnection(getActivity(), false)) {
            return;
        }
        // The flag is set before the task starts, so a swipe or REFRESH_ANNOUNCEMENTS arriving in
        // the meantime stops at the check above.
        DataContext.serviceDesk.setLoadingOnProgressAnnouncements(true);
        setRefresh(true);
        // Success is not handled in this subclass; the receiver's ANNOUNCEMENTS_REFRESHED branch
        // clears the flag and redraws. Only cancellation is handled here, clearing the flag so
        // that a later refresh can start.
        GetAnnouncements task = new GetAnnouncements(getActivity()) {
            @Override
            protected void onCancelled() {
                super.onCancelled();
                DataContext.serviceDesk.setLoadingOnProgressAnnouncements(false);
                setRefresh(false);
            }
        };
        // The thread pool executor runs the task alongside other AsyncTasks instead of queuing it
        // behind them on the serial default.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showAnnouncement(Announcement announcement) {
        // The dialog receives the announcement (null for a new one) and whether the device is a
        // tablet.
        AnnouncementDialogFragment dialog = AnnouncementDialogFragment.getInstance(announcement, Tools.isTablet(getActivity()));
        dialog.show(getActivity().getSupportFragmentManager(), "AnnouncementDialog");
    }

    private void askDelete(final int position) {
        // Read when the dialog opens, so the title shows the pressed row's subject and the
        // captured object supplies the id sent to the server.
        final Announcement announcement = adapter.getItem(position);
        new AlertDialog.Builder(getActivity(), R.style.M42_AlertDialog)
                .setTitle(announcement.getSubject())
                .setMessage(R.string.sd_delete_announcement)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sd_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete(position, announcement);
                    }
                })
                .show();
    }

    private void delete(int position, Announcement announcement) {
        // Offline nothing is removed, neither locally nor on the server.
        if (!NetworkConnectionHelper.checkConnection(getActivity(), true)) {
            return;
        }
        // Captured now, because getView() may return null by the time the task ends; the snackbar
        // is shown only if this root is still on screen.
        final View root = getView();
        // Removed from the list at once; after the request the list is loaded again, which also
        // brings the announcement back if the server kept it.
        DataContext.serviceDesk.removeAnnouncement(position, getActivity());
        updateView();
        // The id comes from the captured announcement, because its row has already been removed
        // from the list above.
        AnnouncementDelete task = new AnnouncementDelete(announcement.getId(), getActivity()) {
            @Override
            protected void onPostExecute(String o) {
                super.onPostExecute(o);
                if (root != null && root.isShown())
                    Snackbar.make(root, R.string.sd_announcement_deleted, Snackbar.LENGTH_SHORT).show();
                // Both the end and the cancellation of the request reload, so the list follows the
                // server's state either way; refresh returns early once the fragment is detached.
                refresh();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                refresh();
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ANNOUNCEMENTS_REFRESHED);
        filter.addAction(REFRESH_ANNOUNCEMENTS);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ANNOUNCEMENTS_REFRESHED.equals(intent.getAction())) {
                    // The flag is cleared before updateView, which shows the empty notice only
                    // when no load is running; an empty result then shows the notice.
                    DataContext.serviceDesk.setLoadingOnProgressAnnouncements(false);
                    setRefresh(false);
                    updateView();
                } else if (REFRESH_ANNOUNCEMENTS.equals(intent.getAction())) {
                    // Goes through refresh directly, so it is skipped while another load is
                    // running.
                    refresh();
                }
            }
        };
        // Registered on the activity, not the fragment, which is why onDestroyView must unregister
        // it through the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before Android 13, the permission argument lets only senders holding this app's
            // permission deliver. The null scheduler runs onReceive on the main thread, so views
            // can be updated there.
            getActivity().registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }

    private void updateView() {
        if (adapter == null)
            return;
        adapter.notifyDataSetChanged();
        // Example: zero rows with the flag false shows the notice; zero rows while a load runs
        // hides it and the spinner shows instead.
        emptyText.setVisibility(adapter.getCount() == 0 && !DataContext.serviceDesk.isLoadingOnProgressAnnouncements()
                ? View.VISIBLE : View.GONE);
    }

    private void setRefresh(boolean value) {
        // The layout is null after onDestroyView, so task callbacks that end later do not touch a
        // dead view.
        if (swipeLayout != null)
            SpinnerRefreshHelper.setProgressVisibility(swipeLayout, value);
    }

    @Override
    public void onDestroyView() {
        if (receiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
            // The refreshed broadcast of a running load can no longer reach this fragment.
            DataContext.serviceDesk.setLoadingOnProgressAnnouncements(false);
        }
        // Nulled so that late callbacks reaching updateView or setRefresh find no views and
        // return.
        adapter = null;
        swipeLayout = null;
        super.onDestroyView();
    }

    /**
     * Rows of the announcements kept in the service desk section: subject, visibility (with the
     * time span where it has one) and creation date.
     */
    private static class AnnouncementsAdapter extends ArrayAdapter<Announcement> {

        AnnouncementsAdapter(Context context) {
            // The layout id passed here is not used for rows, since getView inflates its own.
            // ArrayAdapter's internal storage stays empty because getCount and getItem are
            // overridden.
            super(context, R.layout.service_desk_announcements_list_item);
        }

        @Override
        public int getCount() {
            // Both count and item read the section list on each call, so calling
            // notifyDataSetChanged after any change to that list is enough to redraw.
            return getAnnouncements().size();
        }

        @Override
        public Announcement getItem(int position) {
            return getAnnouncements().get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ListView hands back recycled rows; every field below is set again, including the
            // visibility of the created line, so a reused row does not keep the previous row's
            // date.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.service_desk_announcements_list_item, parent, false);
            }
            Announcement announcement = getItem(position);
            ((TextView) convertView.findViewById(R.id.sd_announcement_subject)).setText(announcement.getSubject());
            ((TextView) convertView.findViewById(R.id.sd_announcement_visibility)).setText(
                    getContext().getString(R.string.sd_visibility) + ": " + getVisibilityText(announcement));
            TextView created = (TextView) convertView.findViewById(R.id.sd_announcement_created);
            if (announcement.getCreateDate() != null) {
                created.setVisibility(View.VISIBLE);
                created.setText(getContext().getString(R.string.sd_created_on) + ": "
                        + Tools.getDateFromTimeStamp(announcement.getCreateDate()));
            } else {
                created.setVisibility(View.GONE);
            }
            return convertView;
        }

        private String getVisibilityText(Announcement announcement) {
            // The visibility is stored as a raw value and mapped to the enum; a value with no
            // matching constant gives null and is shown as not yet set.
            Announcement.Visibility visibility = Announcement.Visibility.getEnumByValue(announcement.getVisibility());
            if (visibility == null)
                return getContext().getString(R.string.not_yet_set);
            switch (visibility) {
                case NEVER:
                    return getContext().getString(R.string.never);
                case ALWAYS:
                    return getContext().getString(R.string.always);
                case RETIRED:
                    return getContext().getString(R.string.retired);
                // Any constant other than the three above is shown as a time period with its from
                // and to dates, each formatted by Tools.getDateFromTimeStamp.
                default:
                    return getContext().getString(R.string.time_period) + " ("
                            + Tools.getDateFromTimeStamp(announcement.getVisibleFrom()) + " - "
                            + Tools.getDateFromTimeStamp(announcement.getVisibleTo()) + ")";
            }
        }
    }
}
