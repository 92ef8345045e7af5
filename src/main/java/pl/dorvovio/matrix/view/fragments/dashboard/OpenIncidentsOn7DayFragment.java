/*
 * Draws a seven-day chart of the current user's incidents in a WebView backed by a bundled HTML
 * asset. Incidents for the current user are read from Realm and counted per weekday from midnight
 * six days ago onward. The counts are rotated so today is the last column, turned into running
 * totals, and passed as URL-encoded JSON in the asset's query string. The Realm instance and a
 * broadcast receiver are opened in onCreate and released in onDestroy; an INCIDENTS_DOWNLOADED
 * broadcast redraws the chart, and refresh starts a ServiceDeskDownloadTask when none is loading.
 * A quick tap on the chart opens the incident list filtered to the past week.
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

import com.google.gson.Gson;
import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;

import io.realm.Realm;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.links.DirectLinkFactory;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.services.service_desk.ServiceDeskDownloadTask;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.StartActivity;

public class OpenIncidentsOn7DayFragment extends Fragment implements WidgetFragment.WidgetInterface {

    private static final int WEEK_DAYS = 7;
    /**
     * In milliseconds; a touch released sooner than this counts as a tap.
     */
    private static final int MINIMAL_CLICK_TIME = 80;
    /**
     * The most horizontal movement, in pixels, that still counts as a tap.
     */
    private static final int MAXIMAL_CLICK_DISTANCE = 20;

    WebView webView = null;
    ProgressBar progress = null;

    BroadcastReceiver receiver = null;

    public static final String INCIDENTS_DOWNLOADED = "INCIDENTS_LISTS";

    private Realm realm;

    /**
     * Time and X position of the last ACTION_DOWN, read on ACTION_UP to tell a tap from a swipe.
     */
    private long startTime;
    private float startX;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view exists, so redraw must cope with a null webView.
        registerReceiver();
        realm = Realm.getDefaultInstance();
    }

    private void registerReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(INCIDENTS_DOWNLOADED);

        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                redraw();
            }
        };

        // Android 13 and later take the not-exported flag; older versions restrict senders to
        // holders of the app's own permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        final View fragmentView = inflater.inflate(R.layout.dashboard_widget_webview, container, false);

        webView = (WebView) fragmentView.findViewById(R.id.webview);
        progress = (ProgressBar) fragmentView.findViewById(R.id.progress);
        progress.getIndeterminateDrawable().setColorFilter(Tools.getThemeColor(getActivity(), 75), PorterDuff.Mode.SRC_IN);

        // JavaScript is enabled for the asset page, and caching is off so each loadUrl with new
        // query data is loaded fresh.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The progress bar stays visible until the page reports 100 percent.
                if(newProgress == 100) {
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

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Calendar cal = Calendar.getInstance();


                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        startTime = cal.getTime().getTime();
                        startX = event.getX();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        float sub = startX - event.getX();
                        sub = Math.abs(sub);
                        // Example tap: down at X 100 and up at X 112 within 50 ms gives a distance
                        // of 12, under both limits, so the link opens. Vertical movement is not
                        // checked.
                        if (cal.getTime().getTime() - startTime < MINIMAL_CLICK_TIME &&
                            sub <= MAXIMAL_CLICK_DISTANCE) {

                            // One week in milliseconds is 604,800,000, which still fits in int
                            // arithmetic; the link filter asks for incidents created after that
                            // instant.
                            long timestamp = System.currentTimeMillis() - 1000*60*60*24*WEEK_DAYS;
                            DataContext.directLink = Uri.parse(DirectLinkFactory.Link.INCMGMT.getValue()+"&filter={CreateDateAfter:"+timestamp+"}");
                            ((StartActivity) getActivity()).checkDirectLink();
                            // Returning false lets the WebView handle the event as well.
                            return false;
                        } else {
                            startTime = 0;
                            startX = 0;
                        }
                        break;
                    }
                }

                // Runs after every event except a tap, re-enabling pull-to-refresh in the
                // activity.
                getActivity().findViewById(R.id.swipe_container).setEnabled(true);

                return false;
            }
        });

        // An empty local incident store triggers a download; otherwise the cached incidents are
        // drawn at once.
        if (realm.where(Incident.class).equalTo("userId", AccountsService.setCurrentUser().getUserId()).findAll().isEmpty()) {
            refresh();
        } else {
            redraw();
        }

        return fragmentView;
    }

    @Override
    public void onDestroy() {

        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        if (realm != null) {
            realm.close();
        }
        super.onDestroy();
    }

    @Override
    public void refresh() {

        // The loading flag is set before the task starts, so another call while the task runs does
        // nothing. The progress bar is later hidden by the WebView progress callback.
        if (!DataContext.serviceDesk.isLoadingOnProgress()) {
            progress.setVisibility(View.VISIBLE);
            DataContext.serviceDesk.setLoadingOnProgress(true);
            ServiceDeskDownloadTask downloader = new ServiceDeskDownloadTask(getActivity());
            downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void redraw() {
        // Guards against the receiver firing before onCreateView has set up the WebView.
        if (webView == null) return;
        // Labels start on Monday to match the weekday index computed below.
        String[] days = {getString(R.string.mon), getString(R.string.tue), getString(R.string.wed),
                getString(R.string.thu), getString(R.string.fri), getString(R.string.sat), getString(R.string.sun)};

        Collection<Incident> incidents = realm.where(Incident.class).equalTo("userId", AccountsService.setCurrentUser().getUserId()).findAll();

        Long timestamp = System.currentTimeMillis() / 1000;

        Long[] ticketsPerDay = new Long[WEEK_DAYS];
        long[] ticketsAll = new long[WEEK_DAYS];
        Calendar calendar = Calendar.getInstance(Locale.GERMANY);

        // Fill array with zeros and sort incidents to appropriate day of week
        for (int i = 0; i < WEEK_DAYS; i++) {
            ticketsPerDay[i] = Long.reverse(0L);
        }
        // The window starts at midnight six days before today, so together with today it covers
        // seven calendar days. Older incidents are skipped, and each one kept is counted under its
        // weekday.
        Calendar weekStart = Calendar.getInstance(Locale.GERMANY);
        weekStart.set(Calendar.HOUR_OF_DAY, 0);
        weekStart.set(Calendar.MINUTE, 0);
        weekStart.set(Calendar.SECOND, 0);
        weekStart.set(Calendar.MILLISECOND, 0);
        weekStart.add(Calendar.DAY_OF_YEAR, -(WEEK_DAYS - 1));
        for (Incident incident : incidents) {
            long timestampFromIncident = incident.getCreatedDate();
            calendar.setTimeInMillis(timestampFromIncident);
            // Calendar.DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting 2 gives
            // Monday=0 and Sunday=-1, which is mapped to 6.
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 2;
            if (dayOfWeek < 0) {
                dayOfWeek = 6;
            }
            // Both sides of the comparison are in whole seconds.
            timestampFromIncident = timestampFromIncident / 1000;
            if (timestampFromIncident >= weekStart.getTimeInMillis() / 1000) {
                ticketsPerDay[dayOfWeek]++;
            }
        }

        // With today's weekday index (Monday=0), 6 minus that index right rotations move today
        // into the last slot. Example: Wednesday is 2, so four rotations put Wednesday at index 6
        // and Thursday, the oldest day, at index 0. On Sunday the index is -1, giving seven
        // rotations, a full cycle that leaves Sunday last.
        calendar.setTime(new Date());
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 2;
        dayOfWeek = (6-dayOfWeek);

        for (int i = 0; i < dayOfWeek; i++) {
            shiftRight(ticketsPerDay);
            // Labels are rotated in step with the counts so each column keeps its day name.
            shiftRight(days);
        }

        // Running totals: each entry adds all earlier days, e.g. daily counts 1, 0, 3 give 1, 1,
        // 4.
        for (int i = 0; i < ticketsPerDay.length; i++) {
            if(i > 0){
                ticketsAll[i] = ticketsAll[i-1];
            }
            ticketsAll[i] += ticketsPerDay[i];
        }

        // The axis step is a tenth of the week's total, rounded up and at least 1; e.g. 23
        // incidents give 3, and none gives 1.
        int unit = (int) Math.ceil(ticketsAll[ticketsAll.length-1] / 10.0);
        if(unit <= 0) {
            unit = 1;
        }

        try {
            Gson gson = new Gson();
            JSONObject json = new JSONObject();
            // Each array is embedded as a Gson JSON string inside the outer object, and the whole
            // object is URL-encoded into the asset URL's data parameter.
            json.put("Days", gson.toJson(days));
            json.put("IncidentsLastWeek", gson.toJson(ticketsPerDay));
            json.put("IncidentsAll", gson.toJson(ticketsAll));
            json.put("Unit",unit + "");
            json.put("PerDayLabel", getResources().getString(R.string.per_day));
            json.put("OthersLabel", getResources().getString(R.string.with_previous_days));
            String url = "file:///android_asset/html/incidentCreatedOnDay.html?data=" + Uri.encode(json.toString());
            webView.loadUrl(url);
        } catch(JSONException e){
            e.printStackTrace();
        }

        Intent intent = new Intent("dashboard_refreshed");
        getActivity().sendBroadcast(intent);
    }

    /**
     * Rotates the array in place by one: the last element moves to index 0 and every other element
     * moves up one. Arrays shorter than two are left unchanged.
     */
    private static <T> void shiftRight(T[] list){
        if(list.length < 2){
            return;
        }
        T last = list[list.length-1];

        for(int i = list.length-1; i>0; i--){
            list[i] = list[i - 1];
        }

        list[0] = last;
    }
}
