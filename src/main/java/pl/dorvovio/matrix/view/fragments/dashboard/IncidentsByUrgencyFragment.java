/*
 * Shows a dashboard widget that counts the current user's stored incidents per urgency and draws
 * the counts in a bundled HTML page inside a WebView. The fragment opens a Realm instance in
 * onCreate and keeps it until onDestroy. getUrgencyList queries that instance, and both redraw and
 * the tap menu read the urgencyList it builds. When no incidents are stored, onCreateView starts a
 * download through refresh instead of drawing, and redraw then runs when one of the two registered
 * broadcasts arrives. A short tap on the WebView opens a popup of the urgencies, and choosing one
 * sets a direct link to the incident list filtered by that urgency.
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

import com.google.gson.Gson;
import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.links.DirectLinkFactory;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.services.service_desk.ServiceDeskDownloadTask;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.StartActivity;

public class IncidentsByUrgencyFragment extends Fragment implements WidgetFragment.WidgetInterface {

    /**
     * A touch counts as a tap only when the release comes less than this many milliseconds after
     * the press.
     */
    private static final int MINIMAL_CLICK_TIME = 80;
    /**
     * Largest horizontal movement in pixels, compared as an absolute value, that still counts as a
     * tap.
     */
    private static final int MAXIMAL_CLICK_DISTANCE = 20;

    /**
     * INCIDENTS_DOWNLOADED has the same action string as
     * MyOpenTicketsWidgetFragment.TICKETS_OPEN_REFRESH, so one broadcast of it redraws both
     * widgets.
     */
    public static final String INCIDENTS_DOWNLOADED = "INCIDENTS_LISTS", TICKETS_PERIOD_REFRESH = "tickets_period_refresh";
    WebView wb = null;
    WidgetFragment parent;
    ProgressBar progress = null;
    BroadcastReceiver receiver = null;
    /**
     * Per-urgency counts; refresh sets this to null until getUrgencyList rebuilds it.
     */
    List<UrgencyJSON> urgencyList;
    private Realm realm;
    private long startTime;
    private float startX;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver stays registered for the whole fragment lifetime, not just while the view
        // exists, and onDestroy unregisters it.
        registerReceiver();
        realm = Realm.getDefaultInstance();
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TICKETS_PERIOD_REFRESH);
        intentFilter.addAction(INCIDENTS_DOWNLOADED);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                redraw();
            }
        };
        // From API 33 the flag keeps broadcasts from other apps out; older releases register with
        // a permission constant and no handler, so onReceive runs on the main thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, intentFilter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.dashboard_widget_webview, container, false);
        parent = (WidgetFragment)this.getParentFragment();
        final TextView title = (TextView) parent.getView().findViewById(R.id.title);

        wb = (WebView) fragmentView.findViewById(R.id.webview);
        progress = (ProgressBar) fragmentView.findViewById(R.id.progress);
        progress.getIndeterminateDrawable().setColorFilter(Tools.getThemeColor(getActivity(), 75), PorterDuff.Mode.SRC_IN);
        wb.getSettings().setJavaScriptEnabled(true);
        wb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        wb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    progress.setVisibility(View.GONE);
                } else {
                    progress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        wb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Both the press time and the release time come from a fresh Calendar, so the gap
                // is in wall-clock milliseconds.
                Calendar c = Calendar.getInstance();

                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN: {
                        startTime = c.getTime().getTime();
                        startX = event.getX();
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        float difX = startX - event.getX();
                        difX = Math.abs(difX);
                        // Example: a press at x=100 and a release 50 ms later at x=112 give difX
                        // 12, which opens the menu; a release 80 ms or more later, or more than 20
                        // px away, does not.
                        if (c.getTime().getTime() - startTime < MINIMAL_CLICK_TIME && difX <= MAXIMAL_CLICK_DISTANCE){
                            PopupMenu popup = new PopupMenu(getActivity(), title);
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    // Menu item ids are the urgency codes set in addItemsToMenu,
                                    // so the item with id 3 appends &filter={Urgency:3,
                                    // UrgencyName: "<its title>"} to the incident management link
                                    // before the activity handles it.
                                    DataContext.directLink = Uri.parse(DirectLinkFactory.Link.INCMGMT.getValue()+"&filter={Urgency:"+item.getItemId()+", UrgencyName: \""+item.getTitle()+"\"}");
                                    ((StartActivity)getActivity()).checkDirectLink();
                                    return false;
                                }
                            });

                            addItemsToMenu(popup).show();
                        }
                        // With the press state cleared, a release that has no matching press
                        // measures from time zero and can never count as a tap.
                        startTime = 0;
                        startX = 0;
                        break;
                    }
                }
                // Every touch re-enables the swipe container, and returning false lets the WebView
                // still handle the event.
                getActivity().findViewById(R.id.swipe_container).setEnabled(true);
                return false;
            }
        });

        // With no stored incidents for the current user a download starts; otherwise the widget
        // draws from Realm right away.
        if (realm.where(Incident.class).equalTo("userId", AccountsService.setCurrentUser().getUserId()).findAll().isEmpty()){
            refresh();
        } else {
            redraw();
        }

        return fragmentView;
    }


    @Override
    public void onDestroy() {
        // Closes the Realm opened in onCreate; getUrgencyList must not run after this.
        if (receiver != null) getActivity().unregisterReceiver(receiver);
        realm.close();
        super.onDestroy();
    }

    private PopupMenu addItemsToMenu(PopupMenu menu){

        // Because refresh nulls the list, a tap after a download has started rebuilds it from what
        // Realm holds at that moment.
        if (urgencyList == null) getUrgencyList();

        for (int i = 0; i < urgencyList.size(); i++){
            menu.getMenu().add(Menu.NONE, urgencyList.get(i).stateId , Menu.NONE, urgencyList.get(i).stateName);
        }
        return menu;
    }

    @Override
    public void refresh() {
        // The shared loading flag lets only one service desk download start at a time; this method
        // sets it before starting the task.
        if (!DataContext.serviceDesk.isLoadingOnProgress()) {
            urgencyList = null;
            progress.setVisibility(View.VISIBLE);
            DataContext.serviceDesk.setLoadingOnProgress(true);
            ServiceDeskDownloadTask downloader = new ServiceDeskDownloadTask(getActivity());
            downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void redraw() {
        // Broadcasts can arrive before onCreateView has created the WebView.
        if (wb == null) return;
        getUrgencyList();
        try {

            Gson gson = new Gson();

            JSONObject json = new JSONObject();
            // gson.toJson returns text, so the Urgency entry holds the array as a quoted string
            // rather than as a nested array, with stateName, count and stateId for each urgency.
            json.put("Urgency", gson.toJson(urgencyList));

            // Uri.encode percent-encodes the JSON so it stays intact as the data query parameter
            // of the asset URL.
            String url = "file:///android_asset/html/incidentSortedByUrgency.html?data=" + Uri.encode(json.toString());
            wb.loadUrl(url);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent after each redraw, including when building the JSON threw.
        Intent intent = new Intent("dashboard_refreshed");
        getActivity().sendBroadcast(intent);
    }

    /**
     * Groups incidents in a HashMap keyed by urgency code, so the list order is not fixed.
     * Example: incidents with urgency 1, 1 and 3 give two entries, code 1 with count 2 and code 3
     * with count 1. Each entry's name comes from the first incident seen with that code. No
     * incidents give an empty list, not null.
     */
    private void getUrgencyList(){
        //create empty map
        Map<Integer, UrgencyJSON> urgencyMap = new HashMap<>();
        //get all incidents
        Collection<Incident> iColl = realm.where(Incident.class).equalTo("userId", AccountsService.setCurrentUser().getUserId()).findAll();

        //count incidents per urgency
        for (Incident i : iColl) {
            UrgencyJSON item = urgencyMap.get(i.getUrgency());
            if (item == null){
                item = new UrgencyJSON();
                item.stateName = i.getUrgencyString();
                item.stateId = i.getUrgency();
                urgencyMap.put(i.getUrgency(), item);
            }
            item.count++;
        }
        urgencyList = new ArrayList<>(urgencyMap.values());
    }

    /**
     * Gson serializes this into the page data, and its field names become the JSON keys.
     */
    private class UrgencyJSON {
        String stateName;
        int count = 0;
        int stateId = 0;
    }
}
