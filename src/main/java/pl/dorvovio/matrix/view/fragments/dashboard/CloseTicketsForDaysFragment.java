/*
 * Shows, inside a dashboard widget card, the incidents closed within a chosen period of 1, 7 or 28
 * days, for either the service desk or the dashboard section. The host WidgetFragment owns the
 * title, options and error views, which this child fills in, while the list lives in this
 * fragment's own layout. Data flows one way: refresh starts a ServiceDeskDownloadTask, broadcasts
 * with either action constant call redraw, redraw asks DashboardTicketsAdapter to prepare closed
 * tickets for the stored period, and the adapter answers through onLoad. The receiver is
 * registered in onCreate and removed in onDestroy, and the chosen period is shared through
 * DataContext.
 */
package pl.dorvovio.matrix.view.fragments.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;

import io.realm.Realm;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.dataManagement.sectionManagement.SupportSection;
import pl.dorvovio.matrix.links.DirectLinkFactory;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.services.service_desk.ServiceDeskDownloadTask;
import pl.dorvovio.matrix.services.support.SupportService;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.StartActivity;
import pl.dorvovio.matrix.view.adapters.DashboardTicketsAdapter;

public class CloseTicketsForDaysFragment extends Fragment implements WidgetFragment.WidgetInterface, DashboardTicketsAdapter.OnLoadListener {


    /**
     * Both action strings only trigger a redraw from stored data; neither starts a download.
     */
    public static final String INCIDENTS_DOWNLOADED = "INCIDENTS_LISTS";
    public static final String TICKETS_CLOSE_REFRESH = "tickets_close_refresh";
    ListView list = null;
    TextView error = null;

    ProgressBar progress = null;

    BroadcastReceiver receiver = null;

    DashboardTicketsAdapter adapter;
    /**
     * Set by redraw and cleared only at the end of onLoad, so redraw requests that arrive while
     * the adapter is still preparing data are dropped, not queued.
     */
    private boolean redrawing;

    WidgetFragment parent;

    /**
     * Y of the last ACTION_DOWN on the list, reset to 0 on ACTION_UP; ACTION_MOVE compares it with
     * the current Y to tell an upward drag from a downward one.
     */
    private float downY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view exists; redraw ignores broadcasts until onCreateView has
        // created the adapter.
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(TICKETS_CLOSE_REFRESH);
        filter.addAction(INCIDENTS_DOWNLOADED);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                redraw();
            }
        };
        // From API 33 the receiver is flagged not exported; on older levels the
        // broadcast-permission argument limits senders to apps holding that permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.dashboard_widget_recycleview, container, false);

        // Looked up in the activity rather than this layout, so the list's touch handler can
        // switch the host's pull-to-refresh and outer scrolling on and off.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_container);
        NestedScrollView scroll = (NestedScrollView) getActivity().findViewById(R.id.scroll_view);


            // The parent must be a WidgetFragment whose view already exists, since the title,
            // options and error views are taken from it.
            parent = (WidgetFragment) getParentFragment();
            final View parentView = parent.getView();
            final TextView options = (TextView) parentView.findViewById(R.id.options);
            final TextView title = (TextView) parentView.findViewById(R.id.title);

            error = (TextView) parentView.findViewById(R.id.error);

            options.setVisibility(View.VISIBLE);
            options.setTextColor(Tools.getThemeColor(getActivity(), 100));
            options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(getActivity(), options);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.dashboard_period_day, popup.getMenu());

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The first space-separated word of the item title is read as a day
                            // count: 7 gives WEEK, 28 gives MONTH, and 1 or any other number gives
                            // DAY; a title that does not start with an integer throws
                            // NumberFormatException.
                            String[] split = item.getTitle().toString().split(" ");
                            int id = Integer.parseInt(split[0]);
                            SupportService.TicketPeriod period;
                            switch (id) {
                                case 1:
                                    period = SupportService.TicketPeriod.DAY;
                                    break;
                                case 7:
                                    period = SupportService.TicketPeriod.WEEK;
                                    break;
                                case 28:
                                    period = SupportService.TicketPeriod.MONTH;
                                    break;
                                default:
                                    period = SupportService.TicketPeriod.DAY;
                                    break;
                            }
                            // Stored before redraw because redraw reads the period back through
                            // getPeriod.
                            if (parent.getIsServiceDesk()) {
                                DataContext.serviceDesk.setCloseTicketsPeriod(period, getActivity());
                            } else {
                                DataContext.dashboard.setCloseTicketsPeriod(period, getActivity());
                            }
                            redraw();
                            // A value of 1 uses the singular title; otherwise the value fills the
                            // plural string, so WEEK formats it with 7.
                            if (period.getValue() == 1) {
                                title.setText(getString(R.string.closed_incidents_in_the_last_day));
                            } else {
                                title.setText(getString(R.string.closed_incidents_in_the_last_days, period.getValue()));
                            }
                            return true;
                        }
                    });
                    // Marks the stored period as checked by position, so the menu must list the 1,
                    // 7 and 28 day items in that order; any other value leaves nothing checked.
                    SupportService.TicketPeriod period;
                    if (parent.getIsServiceDesk()) {
                        period = DataContext.serviceDesk.getCloseTicketsPeriod();
                    } else {
                        period = DataContext.dashboard.getSectionModel().getCloseTicketsPeriod();
                    }
                    switch (period.getValue()) {
                        case 1:
                            popup.getMenu().getItem(0).setChecked(true);
                            break;
                        case 7:
                            popup.getMenu().getItem(1).setChecked(true);
                            break;
                        case 28:
                            popup.getMenu().getItem(2).setChecked(true);
                            break;
                    }
                    // Makes group 0 exclusive, so only the one item checked above shows a mark.
                    popup.getMenu().setGroupCheckable(0, true, true);
                    popup.show();
                }
            });

        list = (ListView) fragmentView.findViewById(R.id.list);
        list.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        adapter = new DashboardTicketsAdapter(getActivity());
        // The adapter reports finished loads back through onLoad, which is what ends each redraw.
        adapter.addOnLoadListener(this);
        list.setAdapter(adapter);

        // Hands the gesture to the list while it can still scroll, otherwise back to the outer scroll and swipe-refresh
        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        downY = 0;
                        swipe.setEnabled(true);
                        scroll.requestDisallowInterceptTouchEvent(false);
                        break;
                    // Example at the top: finger down at y=300 moving to 250 with five rows shown
                    // keeps the gesture in the list; moving down, or showing two rows or fewer,
                    // hands it to the outer views. At the bottom the directions swap, and anywhere
                    // in between the list keeps it.
                    case MotionEvent.ACTION_MOVE:
                        if ((list.getFirstVisiblePosition() == 0)
                                && (list.getChildAt(0) != null)
                                && (list.getChildAt(0).getTop() == 0)) {
                            if (downY > event.getY() && list.getChildCount() > 2) {
                                swipe.setEnabled(false);
                                scroll.requestDisallowInterceptTouchEvent(true);
                            } else if (downY < event.getY() || list.getChildCount() <= 2) {
                                swipe.setEnabled(true);
                                scroll.requestDisallowInterceptTouchEvent(false);
                            }
                        } else {
                            // True only when the adapter's last item is on screen and its bottom
                            // edge meets the list's bottom; the child index comes from
                            // getListVisibleElements because child positions count from the first
                            // visible row.
                            if (list.getLastVisiblePosition() == adapter.getCount() - 1 && list.getChildAt(getListVisibleElements(list) - 1) != null && list.getChildAt(getListVisibleElements(list) - 1).getBottom() == list.getHeight()) {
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
                        }
                        break;
                }

                // The list's own handler still runs, so scrolling and item clicks keep working,
                // and returning true stops the event from reaching other handlers.
                v.onTouchEvent(event);
                return true;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Incident item = adapter.getItem(position);
                // The incident link is put in DataContext.directLink and handled by StartActivity,
                // so the host activity must be a StartActivity.
                DataContext.directLink = Uri.parse(DirectLinkFactory.Link.INCMGMT.getValue() + item.getObjectId());
                ((StartActivity) getActivity()).checkDirectLink();
            }
        });
        progress = (ProgressBar) fragmentView.findViewById(R.id.progress);
        progress.getIndeterminateDrawable().setColorFilter(Tools.getThemeColor(getActivity(), 75), PorterDuff.Mode.SRC_IN);
        // The Realm instance is opened only for this check and closed right after: no stored
        // incidents for the current user starts a download, otherwise the stored ones are drawn.
        Realm realm = Realm.getDefaultInstance();
        if (realm.where(Incident.class)
                .equalTo("userId", AccountsService.setCurrentUser().getUserId()).findAll().isEmpty()) {
            refresh();
        } else {
            redraw();
        }
        realm.close();
        // A pending section change forces a download even with stored data; if the call above
        // already started one, the loading flag makes this call do nothing. The flag is cleared so
        // later view creations skip this step.
        if (SupportSection.isChanged) {
            refresh();
            SupportSection.isChanged = false;
        }
        return fragmentView;
    }

    /**
     * Counts visible rows inclusively: first 3 and last 7 give 5, so the result minus one indexes
     * the last visible child.
     */
    int getListVisibleElements(ListView list) {
        int first = list.getFirstVisiblePosition();
        int last = list.getLastVisiblePosition();
        int visibleElements = (last - first);
        visibleElements++;
        return visibleElements;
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
        // The loading flag lives in DataContext.serviceDesk and is set here, so while it stays
        // true no widget checking it starts a second download. The progress bar stays visible
        // until redraw hides it.
        if (!DataContext.serviceDesk.isLoadingOnProgress()) {
            progress.setVisibility(View.VISIBLE);
            DataContext.serviceDesk.setLoadingOnProgress(true);
            ServiceDeskDownloadTask downloader = new ServiceDeskDownloadTask(getActivity());
            downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }

    /**
     * Reads the period from the section matching the parent's mode, the same place the options
     * menu stores it.
     */
    public SupportService.TicketPeriod getPeriod(WidgetFragment parent) {
        SupportService.TicketPeriod period;
        if (parent.getIsServiceDesk()) {
            period = DataContext.serviceDesk.getCloseTicketsPeriod();
        } else {
            period = DataContext.dashboard.getSectionModel().getCloseTicketsPeriod();
        }
        return period;
    }

    @Override
    public void redraw() {
        // Skips while no view exists yet (adapter null) or while an earlier prepareData has not
        // reported back.
        if (!redrawing && adapter != null) {
            redrawing = true;
            adapter.prepareData(getPeriod(parent), SupportService.TicketTypes.CLOSE);
            // Hidden as soon as data is requested, not when onLoad reports.
            progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoad(int size) {
        // An empty result hides the list and shows the no-incidents message in the parent's error
        // view.
        if (size == 0) {
            error.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
            error.setText(R.string.no_incidents);
        } else {
            error.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        // Sent after every finished load; redrawing is cleared last so the next redraw can start.
        Intent dashboardRefreshed = new Intent("dashboard_refreshed");
        getActivity().sendBroadcast(dashboardRefreshed);
        redrawing = false;
    }
}
