/*
 * Shows the current user's open tickets as a list widget on the dashboard, and redraw fills it
 * through DashboardMyOpenTicketsAdapter.prepareData. onCreateView checks Realm once for stored
 * incidents and either starts a support download through refresh or draws at once; later redraws
 * come from the registered broadcast. On every move a touch listener decides whether the list or
 * the surrounding NestedScrollView and SwipeRefreshLayout handle the gesture, based on whether the
 * list sits at its top or bottom edge. Tapping a row turns the ticket's object id into a direct
 * link that the activity opens.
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

import io.realm.Realm;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.links.DirectLinkFactory;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.services.support.SupportDownloadTask;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.StartActivity;
import pl.dorvovio.matrix.view.adapters.DashboardMyOpenTicketsAdapter;

public class MyOpenTicketsWidgetFragment extends Fragment implements WidgetFragment.WidgetInterface {

    /**
     * Same action string as IncidentsByUrgencyFragment.INCIDENTS_DOWNLOADED, so both widgets
     * redraw on that broadcast.
     */
    public static final String TICKETS_OPEN_REFRESH = "INCIDENTS_LISTS";
    DashboardMyOpenTicketsAdapter adapter;
    ListView list = null;
    TextView error = null;
    WidgetFragment parent;
    ProgressBar progress = null;
    BroadcastReceiver receiver = null;
    String result = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TICKETS_OPEN_REFRESH);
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

    /**
     * Y position of the press; move events compare against it, not against the previous move, to
     * tell the drag direction.
     */
    private float downY;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.dashboard_widget_recycleview, container, false);

        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_container);
        final NestedScrollView scroll = (NestedScrollView) getActivity().findViewById(R.id.scroll_view);

        parent = (WidgetFragment)this.getParentFragment();

        list = (ListView) fragmentView.findViewById(R.id.list);
        list.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        parent = (WidgetFragment)this.getParentFragment();
        // The error text lives in the parent widget's layout, not in this fragment's view.
        error = (TextView) parent.getView().findViewById(R.id.error);


        adapter = new DashboardMyOpenTicketsAdapter(getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Incident ticket = adapter.getItem(position);
                // The ticket's object id is appended directly to the SUPPORT link, and this line
                // adds no separator.
                DataContext.directLink = Uri.parse(DirectLinkFactory.Link.SUPPORT.getValue()+ticket.getObjectId());
                ((StartActivity)getActivity()).checkDirectLink();
            }
        });

        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {

                switch (event.getAction()){

                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                        break;

                    case MotionEvent.ACTION_UP:
                        // A release resets the press position and always hands control back to the
                        // outer views.
                        downY = 0;
                        swipe.setEnabled(true);
                        scroll.requestDisallowInterceptTouchEvent(false);
                        break;

                    case MotionEvent.ACTION_MOVE:

                        // Check if we are at top or bottom of the list
                        if (list.getFirstVisiblePosition() == 0 && list.getChildAt(0) != null &&
                                list.getChildAt(0).getTop() == 0)
                        {
                            // At the top edge, an upward drag with more than two rows keeps the
                            // gesture in the list by turning off pull-to-refresh and blocking the
                            // outer scroll. A downward drag, or a list of at most two rows, hands
                            // the gesture back so pulling down can refresh.
                            if  (downY > event.getY() && list.getChildCount() > 2) {
                                swipe.setEnabled(false);
                                scroll.requestDisallowInterceptTouchEvent(true);
                            } else if (downY < event.getY() || list.getChildCount() <= 2) {
                                swipe.setEnabled(true);
                                scroll.requestDisallowInterceptTouchEvent(false);
                            }
                        }

                        else if (list.getLastVisiblePosition() == adapter.getCount() - 1 &&
                                list.getChildAt(getListVisibleElements(list) - 1) != null &&
                                list.getChildAt(getListVisibleElements(list) - 1).getBottom() == list.getHeight())
                        {
                            // At the bottom edge the rule flips: a downward drag scrolls the list
                            // back up, so the list keeps it, while an upward drag past the end
                            // lets the outer scroll view move.
                            if (downY < event.getY()) {
                                swipe.setEnabled(false);
                                scroll.requestDisallowInterceptTouchEvent(true);
                            } else {
                                swipe.setEnabled(true);
                                scroll.requestDisallowInterceptTouchEvent(false);
                            }
                        } else {
                            // Between the two edges the list always keeps the gesture.
                            swipe.setEnabled(false);
                            scroll.requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                }
                // The event goes to the list itself and the listener returns true, so scrolling
                // and item clicks still work while the event counts as consumed.
                v.onTouchEvent(event);
                return true;
            }
        });


        progress = (ProgressBar) fragmentView.findViewById(R.id.progress);
        progress.getIndeterminateDrawable().setColorFilter(Tools.getThemeColor(getActivity(), 75), PorterDuff.Mode.SRC_IN);

        // A short-lived Realm instance used only for the emptiness check and closed before
        // returning.
        Realm realm = Realm.getDefaultInstance();
        // This query filters on "user", while IncidentsByUrgencyFragment filters on "userId".
        if (realm.where(Incident.class).equalTo("user", AccountsService.setCurrentUser().getUserId()).findAll().isEmpty()){
            refresh();
        } else {
            redraw();
        }
        realm.close();

        return fragmentView;
    }

    /**
     * Counts the attached rows: first 3 and last 7 give 5. Child indexes start at the first
     * visible row, so this count minus one is the index of the last visible child.
     */
    int getListVisibleElements(ListView l) {
        int first = l.getFirstVisiblePosition();
        int last = l.getLastVisiblePosition();
        return last - first + 1;
    }

    @Override
    public void onDestroy() {
        if (receiver != null) getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void refresh() {
        // Skips starting a download while DataContext.support reports one in progress; the spinner
        // then stays until redraw hides it.
        if (!DataContext.support.isLoadingOnProgress()) {
            progress.setVisibility(View.VISIBLE);
            SupportDownloadTask downloader = new SupportDownloadTask(getActivity(), false);
            downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void redraw() {
        // Empty data swaps the list for the no-incidents message; in every case redraw also hides
        // the spinner and announces dashboard_refreshed.
        adapter.prepareData();
        if (adapter.getCount()==0){
            error.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
            error.setText(R.string.no_incidents);
        } else {
            error.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
        progress.setVisibility(View.GONE);
        Intent intent = new Intent("dashboard_refreshed");
        getActivity().sendBroadcast(intent);
    }
}
