/*
 * Shows an open-ticket count widget on the dashboard as a bundled HTML page in a WebView, fed with
 * ticket-by-status data. onCreate registers a receiver that stores the broadcast's result string
 * and calls redraw. onCreateView builds the WebView, then either starts a load through refresh or
 * redraws from the copy cached in DataContext.dashboard. redraw parses the data, passes it
 * URL-encoded to the page and broadcasts dashboard_refreshed. A short tap on the WebView opens
 * incident management filtered to open tickets through StartActivity.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;

import java.util.Calendar;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.json.dashboard.DashboardParser;
import pl.dorvovio.matrix.links.DirectLinkFactory;
import pl.dorvovio.matrix.services.dashboard.GetTicketsByStatus;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.StartActivity;

public class OpenTicketCountFragment extends Fragment implements WidgetFragment.WidgetInterface {

    /**
     * These are the same action and extra strings as in TicketsByStatusFragment, so one broadcast
     * updates both widgets.
     */
    public static final String TICKETS_STATUS_RESULT = "open_tickets_result";
    public static final String TICKETS_STATUS_REFRESH = "open_tickets_refresh";

    WebView wb = null;
    ProgressBar progress = null;
    BroadcastReceiver receiver = null;

    /**
     * Holds the ticket-by-status data; redraw replaces it with the parser's output before loading
     * the page.
     */
    String result = null;

    /**
     * Time and x position of the last ACTION_DOWN, read on ACTION_UP to tell a tap from a drag.
     */
    private long startTime;
    private float startX;
    private static final int MAXIMAL_CLICK_DISTANCE = 20; //20 px change allowed for click
    private static final int MINIMAL_CLICK_TIME = 80; //milliseconds

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerReceiver();

    }

    /**
     * The receiver is registered on the activity, so it lives from onCreate until onDestroy,
     * longer than the fragment's view. With no handler given it runs on the main thread, where
     * redraw may touch the WebView.
     */
    private void registerReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(TICKETS_STATUS_REFRESH);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result = intent.getStringExtra(TICKETS_STATUS_RESULT);
                redraw();
            }
        };

        // From API 33 a runtime receiver must state whether it is exported; on earlier versions
        // only senders holding the given permission can deliver to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.dashboard_widget_webview, container, false);

        wb = (WebView) fragmentView.findViewById(R.id.webview);
        progress = (ProgressBar) fragmentView.findViewById(R.id.progress);

        progress.getIndeterminateDrawable().setColorFilter(Tools.getThemeColor(getActivity(), 75), PorterDuff.Mode.SRC_IN);

        //set javascript enabled
        wb.getSettings().setJavaScriptEnabled(true);
        // Caching is switched off, so each loadUrl reads the page afresh with the new data query.
        wb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        wb.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(final WebView view, final int newProgress) {
                super.onProgressChanged(view, newProgress);

                // The spinner stays visible until the page reports full progress.
                if (newProgress == 100) {
                    progress.setVisibility(View.GONE);
                } else {
                    progress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

        });

        wb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Calendar cal = Calendar.getInstance();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startTime = cal.getTime().getTime();
                        startX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        float startXTmp = startX;
                        float diffX = startXTmp - event.getX();

                        diffX = Math.abs(diffX);

                        // A tap needs the release less than MINIMAL_CLICK_TIME ms after the press
                        // and at most 20 px of horizontal travel. For example, press at x=100 and
                        // release at x=112 after 50 ms gives diffX 12 and opens the link, while
                        // the same release after 90 ms does not.
                        if ((cal.getTime().getTime() - startTime) < MINIMAL_CLICK_TIME && diffX <= MAXIMAL_CLICK_DISTANCE) {

                            // StartActivity reads DataContext.directLink in checkDirectLink, and
                            // the cast requires the host activity to be a StartActivity. Returning
                            // here skips the reset and the swipe re-enable below.
                            DataContext.directLink = Uri.parse(DirectLinkFactory.Link.INCMGMT.getValue()+"&filter={ShowOnlyOpen: true}");
                            ((StartActivity) getActivity()).checkDirectLink();
                            return false;
                        }
                        startTime = 0;
                        startX = 0;
                        break;
                }
                // Pull-to-refresh on the activity's swipe container is re-enabled on every event
                // except a tap. Returning false leaves the event to the WebView's own handling.
                getActivity().findViewById(R.id.swipe_container).setEnabled(true);
                return false;

            }
        });

        // Reuses data already loaded for the dashboard; an empty string means nothing is cached
        // yet.
        if (DataContext.dashboard.getSectionModel().getTicketByStatus().isEmpty()) {
            refresh();
        } else {
            result = DataContext.dashboard.getSectionModel().getTicketByStatus();
            redraw();
        }

        return fragmentView;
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

        // No load starts while the dashboard flag says one is already running. The thread pool
        // executor lets the load run beside other AsyncTasks instead of queueing behind them.
        if(!DataContext.dashboard.isLoadingOnProgressTicketsByStatus()) {
            progress.setVisibility(View.VISIBLE);

            //load tickets by status data
            GetTicketsByStatus loader = new GetTicketsByStatus(getActivity());
            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    @Override
    public void redraw() {

        DashboardParser parser = new DashboardParser(getActivity());
        result = parser.parseIncidentStates(result);
        // Uri.encode escapes characters such as braces, quotes and &, so the whole parsed string
        // arrives as the single data query value.
        String url = "file:///android_asset/html/totalOpenIncidents.html?data=" + Uri.encode(result);
        wb.loadUrl(url);

        // Tells listeners of dashboard_refreshed that this widget has redrawn.
        Intent intent = new Intent("dashboard_refreshed");
        getActivity().sendBroadcast(intent);

    }

}
