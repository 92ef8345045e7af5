/*
 * Shows incidents grouped by state as a bundled HTML chart in a WebView. A short tap offers a
 * popup of states that opens incident management filtered to the chosen one. The fragment must run
 * as a child of WidgetFragment, whose title view anchors the popup. Data comes either from the
 * DataContext.dashboard cache in onCreateView or through the receiver registered in onCreate,
 * which stores the broadcast's result and calls redraw. addItemsToMenu parses the same data into
 * one menu item per state, with the state id as the item id, and the click handler puts that id
 * into the filter.
 */
package pl.dorvovio.matrix.view.fragments.dashboard;

import android.annotation.SuppressLint;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;
import com.brivivel.android.lib.common.utils.Log_OC;

import java.io.IOException;
import java.util.Calendar;
import java.util.Iterator;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.NullNode;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.json.dashboard.DashboardParser;
import pl.dorvovio.matrix.links.DirectLinkFactory;
import pl.dorvovio.matrix.services.dashboard.GetTicketsByStatus;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.StartActivity;

public class TicketsByStatusFragment extends Fragment implements WidgetFragment.WidgetInterface {

    /**
     * These are the same strings as in OpenTicketCountFragment, so one broadcast updates both
     * widgets.
     */
    public static final String TICKETS_STATUS_RESULT = "open_tickets_result";
    public static final String TICKETS_STATUS_REFRESH = "open_tickets_refresh";

    WidgetFragment parent;

    WebView wb = null;
    ProgressBar progress = null;
    BroadcastReceiver receiver = null;

    /**
     * Holds the ticket-by-status data; redraw replaces it with the parser's output, and the popup
     * menu is built from that output.
     */
    String result = null;

    /**
     * Time and x position of the last ACTION_DOWN, compared on ACTION_UP to detect a tap.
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
     * The receiver is registered on the activity from onCreate until onDestroy, longer than the
     * view. With no handler given, onReceive runs on the main thread. From API 33 it is marked not
     * exported; on earlier versions senders must hold the given permission.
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

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.dashboard_widget_webview, container, false);

        // getParentFragment is cast to WidgetFragment, so any other parent throws
        // ClassCastException. The parent's view can still be null here, in which case the popup
        // gets a null anchor.
        parent = (WidgetFragment) getParentFragment();
        final View parentView = parent.getView();

        final TextView menuAnchor;

        if (parentView != null) {
            menuAnchor = ((TextView) parentView.findViewById(com.hsalf.logger.R.id.title));
        } else {
            menuAnchor = null;
        }

        wb = (WebView) fragmentView.findViewById(R.id.webview);
        progress = (ProgressBar) fragmentView.findViewById(R.id.progress);

        progress.getIndeterminateDrawable().setColorFilter(Tools.getThemeColor(getActivity(), 75), PorterDuff.Mode.SRC_IN);

        //set javascript enabled
        wb.getSettings().setJavaScriptEnabled(true);
        // Caching is off, so each loadUrl reads the page afresh with the new data query.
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
                        // and at most 20 px of horizontal travel. For example, a press at x=40 and
                        // release at x=55 after 60 ms is a tap, while a travel of 25 px is not.
                        if ((cal.getTime().getTime() - startTime) < MINIMAL_CLICK_TIME && diffX <= MAXIMAL_CLICK_DISTANCE) {

                            PopupMenu menu = new PopupMenu(getActivity(), menuAnchor);

                            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {

                                    // The item id is the stateId set in addItemsToMenu, so stateId
                                    // 3 gives a link ending in &filter={State:3}. The cast
                                    // requires the host activity to be a StartActivity.
                                    DataContext.directLink = Uri.parse(DirectLinkFactory.Link.INCMGMT.getValue() + "&filter={State:" + item.getItemId() + "}");
                                    ((StartActivity) getActivity()).checkDirectLink();
                                    return false;
                                }
                            });

                            // A null return means the data held a null element, and then no menu
                            // is shown.
                            menu = addItemsToMenu(result, menu);

                            if (menu != null) {
                                menu.show();
                            }
                        }
                        // A tap does not return early here, so the state is reset and
                        // pull-to-refresh re-enabled after every ACTION_UP.
                        startTime = 0;
                        startX = 0;
                        break;
                }
                getActivity().findViewById(R.id.swipe_container).setEnabled(true);
                // Returning false leaves the event to the WebView's own handling.
                return false;

            }
        });

        String ticketByStatus = DataContext.dashboard.getSectionModel().getTicketByStatus();
        // A null or an empty cached string both trigger a load. Otherwise the cached data is drawn
        // at once.
        if (ticketByStatus == null || ticketByStatus.isEmpty()) {
            refresh();
        } else {
            result = ticketByStatus;
            redraw();
        }

        return fragmentView;
    }

    /**
     * Fills the popup from the parsed state data and returns the same menu, or null to suppress
     * it.
     */
    private PopupMenu addItemsToMenu(final String data, PopupMenu menu) {

        String in;
        DashboardParser parser;
        ObjectMapper mapper;
        JsonNode coreNode;

        try {

            parser = new DashboardParser(getActivity());
            in = parser.parseIncidentStates(data);

            //json parser
            mapper = new ObjectMapper();
            // readTree parses the parser's output into a Jackson tree whose elements are the
            // states.
            coreNode = mapper.readTree(in);

            //add a menu item for each state
            Iterator<JsonNode> it = coreNode.getElements();
            while (it.hasNext()) {

                JsonNode node = it.next();

                // A null element aborts the whole menu, even when items were already added.
                if(node instanceof NullNode) {
                    return null;
                }

                // Each item uses stateId as its id and stateName as its title, with no group or
                // order.
                menu.getMenu().add(Menu.NONE, node.get("stateId").asInt(), Menu.NONE, node.get("stateName").asText());
            }

        } catch (IOException e) {
            // On a parse error the stack trace is printed, and the menu is returned with whatever
            // items were added before the error.
            e.printStackTrace();
        }

        return menu;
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

        // No load starts while the dashboard flag says one is running. The thread pool executor
        // runs it beside other AsyncTasks.
        if(!DataContext.dashboard.isLoadingOnProgressTicketsByStatus()) {
            progress.setVisibility(View.VISIBLE);

            //load tickets by status data
            GetTicketsByStatus loader = new GetTicketsByStatus(getActivity());
            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    @Override
    public void redraw() {

        // Any failure while parsing, loading or broadcasting is logged under this class's tag
        // rather than passed up to the receiver or onCreateView.
        try {
            DashboardParser parser = new DashboardParser(getActivity());
            result = parser.parseIncidentStates(result);
            // Uri.encode lets the whole parsed string travel as the single data query value of the
            // asset page.
            String url = "file:///android_asset/html/incidentsByState.html?data=" + Uri.encode(result);
            wb.loadUrl(url);

            // Tells listeners of dashboard_refreshed that this widget has redrawn.
            Intent intent = new Intent("dashboard_refreshed");
            getActivity().sendBroadcast(intent);
        } catch (Exception e) {
            Log_OC.e("TicketsByStatusFragment", e.getLocalizedMessage());
        }

    }

}
