/*
 * Shows the latest news items as a dashboard widget inside a parent WidgetFragment, using the same
 * list layout and edge-aware touch handling as the incident widget. The data lives in
 * DataContext.news: onCreateView redraws from it when it holds items, and otherwise starts a
 * NewsDownloadTask through refresh(). A receiver registered in onCreate redraws on
 * NEWS_WIDGET_REFRESH, but only once the view exists. Each redraw switches between the parent's
 * error text and the list by item count, rebuilds the adapter data, and sends a
 * "dashboard_refreshed" broadcast.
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

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.links.DirectLinkFactory;
import pl.dorvovio.matrix.model.news.NewsModel;
import pl.dorvovio.matrix.services.news.NewsDownloadTask;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.StartActivity;
import pl.dorvovio.matrix.view.adapters.DashboardNewsAdapter;

public class NewsWidgetFragment extends Fragment implements WidgetFragment.WidgetInterface{

    DashboardNewsAdapter adapter;
    ListView list = null;
    TextView error = null;
    ProgressBar progress = null;
    BroadcastReceiver receiver = null;
    String result = null;
    /**
     * Action that this widget's receiver listens for to redraw from DataContext.news.
     */
    public static final String NEWS_WIDGET_REFRESH = "REFRESH_NEWS";
    WidgetFragment parent;
    /**
     * Y coordinate of the last ACTION_DOWN, compared with each ACTION_MOVE to find the drag
     * direction; ACTION_UP resets it to 0.
     */
    private float downY;
    private boolean isEdgeElement;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered here, not in onCreateView, so it lives until onDestroy.
        registerReceiver();

    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(NEWS_WIDGET_REFRESH);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // progress is assigned only in onCreateView, so this check drops broadcasts that
                // arrive before the views redraw touches exist.
                if (progress != null) {
                    redraw();
                }
            }
        };
        // From API 33 the receiver must be marked not exported; older versions restrict senders
        // with a permission string instead.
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
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_container);
        final NestedScrollView scroll = (NestedScrollView) getActivity().findViewById(R.id.scroll_view);
        list = (ListView) view.findViewById(R.id.list);
        list.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        parent = (WidgetFragment) getParentFragment();
        // The error view belongs to the parent WidgetFragment, whose view must already exist when
        // this view is created.
        error = (TextView) parent.getView().findViewById(R.id.error);

        adapter = new DashboardNewsAdapter(getActivity());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewsModel item = adapter.getItem(position);
                // The news URI is the NEWS link prefix with the item id appended.
                // StartActivity.checkDirectLink reads it, so the host activity must be a
                // StartActivity.
                DataContext.directLink = Uri.parse(DirectLinkFactory.Link.NEWS.getValue() + item.getId());
                ((StartActivity)getActivity()).checkDirectLink();
            }
        });
        list.setAdapter(adapter);

            // Decides per drag whether the list or the outer swipe-refresh and scroll views handle
            // it, the same way as the incident widget.
            list.setOnTouchListener(new View.OnTouchListener() {
                                         @Override
                                         public boolean onTouch(View v, MotionEvent event) {

                                             switch (event.getAction()) {

                                                 case MotionEvent.ACTION_DOWN:

                                                     downY = event.getY();

                                                     break;

                                                 case MotionEvent.ACTION_MOVE:
                                                     if (list.getFirstVisiblePosition() == 0 && list.getChildAt(0) != null && list.getChildAt(0).getTop() == 0) {
                                                         // list is scrolled all the way to its top
                                                         if (downY > event.getY() && list.getChildCount() > 3) {
                                                             swipe.setEnabled(false);
                                                             scroll.requestDisallowInterceptTouchEvent(true);

                                                         } else if (downY < event.getY() || list.getChildCount() <= 3) {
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
                                             // The event is forwarded to the list so its own
                                             // scrolling and item clicks still work, and returning
                                             // true consumes it.
                                             v.onTouchEvent(event);

                                             return true;

                                         }

                                     }

            );
        progress = (ProgressBar) view.findViewById(R.id.progress);
        progress.getIndeterminateDrawable().setColorFilter(Tools.getThemeColor(
                getActivity(), 75), PorterDuff.Mode.SRC_IN);
        // An empty news list triggers a download; otherwise the existing items are shown at once.
        if (DataContext.news.getListOfNews().isEmpty()){
            refresh();
        } else {
            redraw();
        }
        return view;
    }

    /**
     * Counts visible rows as last minus first visible position plus one; positions 2 to 6 give 5.
     * Callers use this count minus 1 as the index of the last on-screen child.
     */
    int getListVisibleElements(ListView view){
        int firstVisibleItem = view.getFirstVisiblePosition();
        int lastVisibleItem = view.getLastVisiblePosition();
        int visibleItemCount = lastVisibleItem - firstVisibleItem + 1;
        return visibleItemCount;

    }

    public void onDestroy() {
        // No null check is made here, because onCreate always assigns and registers the receiver
        // before this runs.
        getActivity().unregisterReceiver(receiver);

        super.onDestroy();
    }

    public void refresh() {
        // The download is skipped while DataContext.news reports that a load is in progress.
        if (!DataContext.news.isLoadingOnProgress()) {
            progress.setVisibility(View.VISIBLE);
            NewsDownloadTask newsTask = new NewsDownloadTask(getActivity());
            newsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void redraw() {
        // Unlike the incident widget, this widget has no adapter callback: visibility is settled
        // here from the list size before prepareData runs.
        if (DataContext.news.getListOfNews().size() == 0){
            error.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
            error.setText(R.string.list_is_empty);
        } else {
            error.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
        adapter.prepareData();
        progress.setVisibility(View.GONE);
        // A "dashboard_refreshed" broadcast is sent after every redraw, including one that finds
        // the list empty.
        Intent intent = new Intent("dashboard_refreshed");
        getActivity().sendBroadcast(intent);
    }
}
