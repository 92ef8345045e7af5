/*
 * Shows the top five employees with open tickets as a chart in a WebView inside a dashboard
 * widget. Data comes either from the dashboard cache in DataContext or from a refresh broadcast
 * handled by the receiver registered in onCreate, and it ends in redraw, which parses it and loads
 * a bundled HTML page with the data in the query string. A short tap on the WebView opens a popup
 * menu of employee names built from the same data. Picking a name sets a direct link filtered to
 * that contact's open tickets. refresh and redraw use views set in onCreateView, so they must not
 * run before it.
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

import java.io.IOException;
import java.util.Calendar;
import java.util.Iterator;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.NullNode;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.json.dashboard.DashboardParser;
import pl.dorvovio.matrix.links.DirectLinkFactory;
import pl.dorvovio.matrix.services.dashboard.GetTop5EmployeesWithOpenTickets;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.StartActivity;

public class Top5EmployeesFragment extends Fragment implements WidgetFragment.WidgetInterface {


    /**
     * Broadcast action the receiver listens for; its payload is read from the TOP_5_RESULT extra.
     */
    public static final String TOP_5_EMPLOYEES_REFRESH = "top_5_employees_refresh";
    public static final String TOP_5_RESULT = "top_5_result";
    /**
     * A touch counts as a tap only if it lasts under this many milliseconds and moves at most
     * MAXIMAL_CLICK_DISTANCE pixels horizontally.
     */
    private static final int MINIMAL_CLICK_TIME = 80;
    private static final int MAXIMAL_CLICK_DISTANCE = 20;

    WidgetFragment parent;

    WebView wb = null;
    ProgressBar progress = null;
    BroadcastReceiver receiver = null;
    /**
     * Raw or parsed top-five JSON; redraw overwrites it with the parsed form, which the popup menu
     * then reads.
     */
    String result = null;
    /**
     * Press time and x position recorded on ACTION_DOWN and reset to 0 after ACTION_UP.
     */
    private long startTime;
    private float startX;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver();
    }

    /**
     * Registered in onCreate and removed in onDestroy, so the receiver lives as long as the
     * fragment instance.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(TOP_5_EMPLOYEES_REFRESH);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A refresh replaces the stored data even when the extra is missing, in which case
                // result becomes null and redraw loads nothing.
                result = intent.getStringExtra(TOP_5_RESULT);
                redraw();
            }
        };
        // From Android 13 the receiver is flagged as not exported; on older versions it is guarded
        // by a permission that senders must hold instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.dashboard_widget_webview, container, false);
        parent = (WidgetFragment) getParentFragment();
        // The popup menu is anchored to the parent widget's title view, so the parent must already
        // have its view.
        final TextView title = (TextView) parent.getView().findViewById(com.hsalf.logger.R.id.title);

        wb = (WebView) fragmentView.findViewById(R.id.webview);
        progress = (ProgressBar) fragmentView.findViewById(R.id.progress);
        progress.getIndeterminateDrawable().setColorFilter(Tools.getThemeColor(getActivity(), 75), PorterDuff.Mode.SRC_IN);
        wb.getSettings().setJavaScriptEnabled(true);
        wb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wb.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The spinner stays visible until the page reports full progress.
                if (newProgress == 100) {

                    progress.setVisibility(View.GONE);
                } else
                    progress.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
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
                        // Only horizontal movement is measured: down at x=100 and up at x=112
                        // after 50 ms gives 12 ≤ 20 and 50 < 80, so the menu opens; a 90 ms press
                        // does not.
                        float sub = startX - event.getX();
                        sub = Math.abs(sub);
                        if (cal.getTime().getTime() - startTime < MINIMAL_CLICK_TIME && sub <= MAXIMAL_CLICK_DISTANCE) {

                            PopupMenu menu = new PopupMenu(getActivity(), title);
                            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    // The chosen item's title is its employee name, placed in the
                                    // filter as the contact with only open tickets shown.
                                    DataContext.directLink = Uri.parse(DirectLinkFactory.Link.INCMGMT.getValue() + "&filter={Contact:'" + item.getTitle().toString() + "', ShowOnlyOpen: true}");
                                    ((StartActivity) getActivity()).checkDirectLink();
                                    return false;
                                }
                            });
                            // No menu is shown when there is no data yet or when the data holds a
                            // null entry.
                            PopupMenu filledMenu = result != null ? addItemsToMenu(result, menu) : null;
                            if (filledMenu != null) {
                                filledMenu.show();
                            }
                        }
                        startTime = 0;
                        startX = 0;
                        break;
                }
                // Runs for every touch event, re-enabling the swipe-to-refresh container.
                getActivity().findViewById(R.id.swipe_container).setEnabled(true);
                // Returning false leaves the event to the WebView so scrolling and page touches
                // still work.
                return false;
            }
        });

        // An empty cached string triggers a network load; otherwise the cached data is drawn at
        // once without a request.
        if (DataContext.dashboard.getSectionModel().getTop5Employees().isEmpty()) refresh();
        else {
            result = DataContext.dashboard.getSectionModel().getTop5Employees();
            redraw();
        }
        return fragmentView;
    }

    // Returns null when the data contains a null entry.
    private PopupMenu addItemsToMenu(String data, PopupMenu menu) {

        // Expects a JSON array and adds one item per element, using the element's index as the
        // item id and its Expr_Name text as the title. If parsing fails, the stack trace is
        // printed and the menu is returned with the items added so far.
        ObjectMapper mapper = new ObjectMapper();

        try {
            JsonNode coreNode = mapper.readTree(data);
            Iterator<JsonNode> it = coreNode.getElements();
            int iterator = 0;
            while (it.hasNext()) {
                JsonNode node = it.next();
                if (node instanceof NullNode) {
                    menu = null;
                    break;
                }
                menu.getMenu().add(0, iterator, 0, node.get("Expr_Name").asText());
                iterator++;
            }
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return menu;
    }

    @Override
    public void onDestroy() {
        if (receiver != null) getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void refresh() {
        // The spinner is hidden again by the WebView's progress callback once the new page
        // finishes loading.
        progress.setVisibility(View.VISIBLE);
        new GetTop5EmployeesWithOpenTickets(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void redraw() {
        DashboardParser parser = new DashboardParser(getActivity());
        if (result != null) {
            // The parsed output replaces result and is URL-encoded into the page's data parameter,
            // so the HTML page draws from the query string.
            result = parser.parseTop5Employees(result);
            String url = "file:///android_asset/html/top5Employees.html?data=" + Uri.encode(result);
            wb.loadUrl(url);
        }
        // Broadcast on every redraw, even when there was no data to load.
        Intent intent = new Intent("dashboard_refreshed");
        getActivity().sendBroadcast(intent);
    }

}
