package pl.dorvovio.matrix.view.fragments.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.news.NewsModel;
import pl.dorvovio.matrix.services.news.NewsDownloadTask;
import pl.dorvovio.matrix.utils.Matrix42Fragment;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.news.NewsDetailActivity;
import pl.dorvovio.matrix.view.adapters.NewsAdapter;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.controls.SpinnerRefreshHelper;

/**
 * The news screen: company announcements, Facebook posts and tweets, newest first. The news kept
 * in Realm are shown at once, then NewsDownloadTask fetches the current ones and its REFRESH_NEWS
 * broadcast redraws the list. Pull down to fetch again; a tap opens the item.
 */
public class NewsFragment extends Matrix42Fragment implements SwipeRefreshLayout.OnRefreshListener, NewsAdapter.OnNewsClickListener {

    public static final String NEWS_REFRESH = "REFRESH_NEWS";

    private SwipeRefreshLayout swipeLayout = null;
    private TextView emptyView = null;
    private NewsAdapter adapter = null;
    private BroadcastReceiver receiver = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_fragment, container, false);

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_news_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(Tools.getThemeColor(getActivity(), 50), Tools.getThemeColor(getActivity(), 100));
        emptyView = (TextView) view.findViewById(R.id.tv_empty_list_message);

        RecyclerView list = (RecyclerView) view.findViewById(R.id.list);
        adapter = new NewsAdapter(getActivity());
        adapter.setOnNewsClickListener(this);
        int columns = Tools.isTablet(getActivity()) ? 2 : 1;
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columns);
        layoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup(columns));
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);

        registerNewsReceiver();

        // Cached news first: with nothing in memory the Realm copy is read (unless the logon load
        // is still filling it), then the list is fetched again from the server.
        if (DataContext.news.getListOfNews().isEmpty() && !DataContext.news.isLoadingOnProgress()) {
            DataContext.news.load(getActivity());
        }
        updateView();
        doUpdate(false);

        return view;
    }

    private void registerNewsReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(NEWS_REFRESH);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateView();
                setRefresh(false);
                checkDirectLink();
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }

    /**
     * Starts a download unless one is running (its broadcast will redraw the list) or the device
     * is offline; offline the cached news stay as they are.
     */
    public void doUpdate(boolean showOfflineMessage) {
        if (DataContext.news.isLoadingOnProgress()) {
            return;
        }
        if (!NetworkConnectionHelper.checkConnection(getActivity(), showOfflineMessage)) {
            setRefresh(false);
            return;
        }
        setRefresh(true);
        NewsDownloadTask newsTask = new NewsDownloadTask(getActivity());
        newsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void updateView() {
        if (adapter == null) {
            return;
        }
        adapter.prepareData();
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isLoading() {
        return DataContext.news.isLoadingOnProgress();
    }

    public void setRefresh(boolean value) {
        SpinnerRefreshHelper.setProgressVisibility(swipeLayout, value);
    }

    @Override
    public void onRefresh() {
        doUpdate(true);
    }

    /**
     * Phones open the detail screen, tablets show the detail as a dialog over the list.
     */
    @Override
    public void onNewsClick(NewsModel news) {
        if (getResources().getBoolean(R.bool.is_tablet)) {
            NewsDetailFragment.getInstance(news, true).show(getFragmentManager(), "dialog");
        } else {
            DataContext.isInApp = true;
            Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
            intent.putExtra(NewsDetailActivity.NEWS_ITEM, news);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }
    }

    @Override
    public void onDestroyView() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroyView();
    }
}
