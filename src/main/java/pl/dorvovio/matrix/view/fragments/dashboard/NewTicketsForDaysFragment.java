/*
 * Shows a dashboard widget listing open incidents for a chosen period inside a parent
 * WidgetFragment, and takes over that parent's options button, title and error views. onCreateView
 * sets up three handlers: a period popup, a touch handler that decides whether the list or the
 * surrounding swipe-refresh and scroll views get vertical drags, and an item click that opens an
 * incident through a direct link. If Realm holds no incidents for the current user, refresh()
 * starts a ServiceDeskDownloadTask; otherwise redraw() asks DashboardTicketsAdapter to prepare
 * data, and the adapter answers through onLoad. The TICKETS_NEW_REFRESH and INCIDENTS_DOWNLOADED
 * broadcasts trigger redraw, and the redrawing flag shared by redraw and onLoad lets only one
 * preparation run at a time.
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
import io.realm.RealmResults;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.links.DirectLinkFactory;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.services.service_desk.ServiceDeskDownloadTask;
import pl.dorvovio.matrix.services.support.SupportService;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.StartActivity;
import pl.dorvovio.matrix.view.adapters.DashboardTicketsAdapter;

/**
 * WidgetFragment drives this widget through refresh and redraw, and DashboardTicketsAdapter calls
 * onLoad back when its data is ready.
 */
public class NewTicketsForDaysFragment extends Fragment implements WidgetFragment.WidgetInterface, DashboardTicketsAdapter.OnLoadListener{
    DashboardTicketsAdapter adapter;
    ListView list = null;
    TextView error = null;
    ProgressBar progress = null;
    BroadcastReceiver receiver = null;
    WidgetFragment parent;
    /**
     * Y coordinate of the last ACTION_DOWN on the list. Each ACTION_MOVE compares against it to
     * tell an upward drag from a downward one, and ACTION_UP resets it to 0.
     */
    private float downY;
    public static final String TICKETS_NEW_REFRESH = "tickets_new_refresh";
    /**
     * Set by redraw when it hands work to the adapter and cleared only in onLoad, so redraw calls
     * that arrive while the adapter is still preparing are dropped, not queued.
     */
    private boolean redrawing;

    public static final String INCIDENTS_DOWNLOADED = "INCIDENTS_LISTS";
    /**
     * Copied from the parent in onCreateView. It selects whether the period is read from and saved
     * to DataContext.serviceDesk or DataContext.dashboard.
     */
    boolean isServiceDesk;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered here, not in onCreateView, so it outlives view recreation
        // until onDestroy. Broadcasts that arrive before a view exists do nothing, because redraw
        // checks that adapter is not null.
        registerReceiver();


    }

    private void registerReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(TICKETS_NEW_REFRESH);
        filter.addAction(INCIDENTS_DOWNLOADED);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                redraw();
            }
        };
        // From API 33 a receiver registered at runtime must declare whether it is exported, so
        // RECEIVER_NOT_EXPORTED is passed. Older versions instead get a permission string, which
        // limits senders to apps holding that permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dashboard_widget_recycleview, container, false);
        // Both views are looked up in the activity layout, not in this fragment: they are the
        // outer containers whose gestures compete with the list's own scrolling.
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_container);
        final NestedScrollView scroll = (NestedScrollView) getActivity().findViewById(R.id.scroll_view);

        // The cast requires this fragment to be a child of a WidgetFragment whose view already
        // exists, because the header views are taken from parent.getView().
        parent = (WidgetFragment) getParentFragment();
        isServiceDesk = parent.getIsServiceDesk();
        View parentView = parent.getView();
        TextView options = (TextView) parentView.findViewById(R.id.options);
        final TextView title = (TextView) parentView.findViewById(R.id.title);
        error = (TextView) parentView.findViewById(R.id.error);
        options.setVisibility(View.VISIBLE);
        options.setTextColor(Tools.getThemeColor(getActivity(), 100));

        options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(getActivity(), options);
                popup.getMenuInflater().inflate(R.menu.dashboard_period_day, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                                     public boolean onMenuItemClick(MenuItem item) {
                                                         // The menu item title must start with a number
                                                         // followed by a space. A title such as "7 ..."
                                                         // splits to "7" and maps to WEEK, any other number
                                                         // falls back to DAY, and a non-numeric first word
                                                         // makes parseInt throw NumberFormatException.
                                                         String[] split = item.getTitle().toString().split(" ");
                                                         int parseInt = Integer.parseInt(split[0]);
                                                         SupportService.TicketPeriod period = null;
                                                         switch (parseInt){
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
                                                         // The new period is stored before redraw, so that
                                                         // getPeriod inside redraw already reads the new
                                                         // value.
                                                         if (isServiceDesk){
                                                             DataContext.serviceDesk.setOpenTicketsPeriod(period, getActivity());
                                                         } else {
                                                             DataContext.dashboard.setOpenTicketsPeriod(period, getActivity());
                                                         }
                                                         redraw();
                                                         // A value of 1 uses the singular string; any other
                                                         // value is formatted into the plural string.
                                                         if (period.getValue() == 1){
                                                             title.setText(getString(R.string.new_incidents_in_the_last_day));
                                                         } else {
                                                             title.setText(getString(R.string.new_incidents_in_the_last_days, period.getValue()));
                                                         }


                                                         return true;
                                                     }
                                                 }
                );
                // The stored period is read here to pre-check the matching menu item. This relies
                // on menu positions 0, 1 and 2 being the 1, 7 and 28 items; any other value leaves
                // no item checked.
                SupportService.TicketPeriod period;
                if (isServiceDesk){
                    period = DataContext.serviceDesk.getOpenTicketsPeriod();
                } else {
                    period = DataContext.dashboard.getSectionModel().getOpenTicketsPeriod();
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

                // Making group 0 exclusive lets only one item show as checked.
                popup.getMenu().setGroupCheckable(0, true, true);
                popup.show();
            }
        });
        list = (ListView) view.findViewById(R.id.list);
        list.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        adapter = new DashboardTicketsAdapter(getActivity());
        // The adapter calls onLoad when prepareData finishes, and that call is what clears the
        // redrawing flag.
        adapter.addOnLoadListener(this);
        list.setAdapter(adapter);

        list.setOnTouchListener(new View.OnTouchListener() {
                                     @Override
                                     public boolean onTouch(View v, MotionEvent event) {

                                         switch (event.getAction()) {

                                             case MotionEvent.ACTION_DOWN:

                                                 downY = event.getY();

                                                 break;

                                             case MotionEvent.ACTION_MOVE:
                                                 // The list counts as at its top when position 0 is
                                                 // visible and the first child's top edge sits at 0.
                                                 if (list.getFirstVisiblePosition() == 0 && list.getChildAt(0) != null && list.getChildAt(0).getTop() == 0) {
                                                     // list is scrolled all the way to its top
                                                     if (downY > event.getY() && list.getChildCount() > 2) {
                                                         swipe.setEnabled(false);
                                                         scroll.requestDisallowInterceptTouchEvent(true);

                                                     } else if (downY < event.getY() || list.getChildCount() <= 2) {
                                                         swipe.setEnabled(true);
                                                         scroll.requestDisallowInterceptTouchEvent(false);
                                                     }
                                                 } else if (list.getLastVisiblePosition() == adapter.getCount() - 1 &&
                                                         list.getChildAt(getListVisibleElements(list) - 1) != null &&
                                                         list.getChildAt(getListVisibleElements(list) - 1).getBottom() == list.getHeight()) {
                                                     // list is scrolled all the way to its bottom
                                                     if (downY < event.getY()) {
                                                         swipe.setEnabled(false);
                                                         scroll.requestDisallowInterceptTouchEvent(true);
                                                     } else {
                                                         swipe.setEnabled(true);
                                                         scroll.requestDisallowInterceptTouchEvent(false);
                                                     }
                                                 } else {
                                                     // list is in the middle of its scroll range
                                                     swipe.setEnabled(false);
                                                     scroll.requestDisallowInterceptTouchEvent(true);
                                                 }
                                                 break;

                                             case MotionEvent.ACTION_UP:
                                                 // touch ended
                                                 downY = 0;
                                                 swipe.setEnabled(true);
                                                 scroll.requestDisallowInterceptTouchEvent(false);

                                         }
                                         // The event is passed on to the list's own onTouchEvent
                                         // so normal scrolling and item clicks keep working.
                                         // Returning true marks the event as consumed.
                                         v.onTouchEvent(event);

                                         return true;

                                     }

                                 }

        );

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Incident item = adapter.getItem(position);
                // The incident URI is the INCMGMT link prefix with the object id appended. It goes
                // into DataContext.directLink for checkDirectLink to read, and the cast requires
                // the host activity to be a StartActivity.
                DataContext.directLink = Uri.parse(DirectLinkFactory.Link.INCMGMT.getValue() + item.getObjectId());
                ((StartActivity)getActivity()).checkDirectLink();
            }
        });
        progress = (ProgressBar) view.findViewById(R.id.progress);
        progress.getIndeterminateDrawable().setColorFilter(Tools.getThemeColor(
                getActivity(), 75), PorterDuff.Mode.SRC_IN);
        // This Realm instance is opened only for the emptiness check and closed right after it.
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Incident> results = realm.where(Incident.class).equalTo("userId", AccountsService.setCurrentUser().getUserId()).findAll();
        if (results.isEmpty()){
            refresh();
        } else {
            redraw();
        }
        realm.close();

        // DataContext.support.isChanged forces a download even when cached incidents were just
        // redrawn. Clearing the flag keeps the next view creation from repeating that download.
        if (DataContext.support.isChanged){
            refresh();
            DataContext.support.isChanged = false;
        }

        return view;
    }

    /**
     * Returns last minus first visible position plus one; positions 3 to 8 give 6. Callers
     * subtract 1 to index the last child, because getChildAt counts only on-screen children.
     */
    int getListVisibleElements(ListView view){
        int firstVisibleItem = view.getFirstVisiblePosition();
        int lastVisibleItem = view.getLastVisiblePosition();
        int visibleItemCount = lastVisibleItem - firstVisibleItem + 1;
        return visibleItemCount;

    }

    /**
     * The receiver is unregistered only if onCreate registered it.
     */
    public void onDestroy() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
    @Override
    public void refresh() {
        // DataContext.serviceDesk's loading flag is shared, and it is set before the task starts.
        // Any further refresh call is skipped while the flag is set.
        if (!DataContext.serviceDesk.isLoadingOnProgress()) {
            progress.setVisibility(View.VISIBLE);
            DataContext.serviceDesk.setLoadingOnProgress(true);
            ServiceDeskDownloadTask downloader = new ServiceDeskDownloadTask(
                    getActivity());
            downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }      }


    /**
     * Reads the period from the same store the popup writes to, chosen by the parent's
     * service-desk setting.
     */
    public SupportService.TicketPeriod getPeriod(WidgetFragment parent){
        SupportService.TicketPeriod period;
        if (parent.getIsServiceDesk()){
            period = DataContext.serviceDesk.getOpenTicketsPeriod();
        } else {
            period = DataContext.dashboard.getSectionModel().getOpenTicketsPeriod();
        }
        return period;
    }
    @Override
    public void redraw() {
        // The progress bar is hidden as soon as preparation is requested, not when onLoad arrives.
        if (!redrawing && adapter != null) {
            redrawing = true;
            adapter.prepareData(getPeriod(parent), SupportService.TicketTypes.OPEN);
            progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoad(int listSize) {
        // An empty result hides the list and shows the parent's error text. A non-empty result
        // restores the list if an earlier empty load had hidden it.
        if (listSize == 0) {
            error.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
            error.setText(R.string.no_incidents);
        } else {
            error.setVisibility(View.GONE);
            if (list.getVisibility() == View.GONE){
                list.setVisibility(View.VISIBLE);
            }
        }

        adapter.notifyDataSetChanged();
        // A "dashboard_refreshed" broadcast is sent after every completed load, whatever the size.
        Intent intent = new Intent("dashboard_refreshed");
        getActivity().sendBroadcast(intent);
        // The flag is cleared last, so that only after a load has fully finished is the next
        // redraw accepted.
        redrawing = false;
    }
}
