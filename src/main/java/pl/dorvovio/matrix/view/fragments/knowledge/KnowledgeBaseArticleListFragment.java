/*
 * Debounces the search box into server searches run by GetKnowledgeBaseArticle, whose results land
 * in DataContext.knowledgeBase. Two broadcasts then call redrawList: the download finishing and
 * the database finishing its filtering. redrawList sets the adapter, the empty label and the
 * spinner from that shared store's loading flag. The query field outlives the view, so a recreated
 * view gets the last search text back. Pending searches and the receiver are dropped in
 * onDestroyView.
 */
package pl.dorvovio.matrix.view.fragments.knowledge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import pl.dorvovio.matrix.dataManagement.databaseManagement.KnowledgeBaseDatabaseService;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.knowledge.Article;
import pl.dorvovio.matrix.services.knowledgebase.GetKnowledgeBaseArticle;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.adapters.KnowledgeBaseAdapter;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.controls.SpinnerRefreshHelper;

/**
 * The knowledge base articles found on the server for the search text (all of them for an empty
 * text), as kept in DataContext.knowledgeBase. A row opens the article; on tablets a direct link
 * selects the row and shows the article in the detail pane through the listener.
 */
public class KnowledgeBaseArticleListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Told which article of DataContext.knowledgeBase to show.
     */
    public interface KnowledgeBaseArticleListener {
        /**
         * The index points into DataContext.knowledgeBase.getArticleList(); setClickPosition
         * checks it is in range before calling.
         */
        void onArticleItemClick(int index);
    }

    /**
     * Action sent when a search result has been stored; KnowledgeBaseFragment also listens for it
     * to follow direct links.
     */
    public static final String DOWNLOAD_KNOWLEDGE_BASE_LIST = "downloadKnowledgeBaseList";

    /**
     * May be set before the view exists; onCreateView then passes it to the adapter.
     */
    private KnowledgeBaseArticleListener listener = null;
    private KnowledgeBaseAdapter adapter = null;
    private ListView list = null;
    private TextView empty = null;
    private MaterialEditText searchText = null;
    private SwipeRefreshLayout swipeLayout = null;
    private BroadcastReceiver receiver = null;
    /**
     * Trimmed search text shared by the watcher and download; it starts empty, so the first
     * download asks for all articles.
     */
    private String query = "";
    /**
     * Bound to the looper of the thread that creates the fragment, where the debounced search then
     * runs.
     */
    private final Handler handler = new Handler();
    /**
     * A single instance, so removeCallbacks can cancel the search still waiting.
     */
    private final Runnable search = new Runnable() {
        @Override
        public void run() {
            download();
        }
    };
    private static final long SEARCH_DELAY_MS = 500;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.knowledge_base_article_list, container, false);

        list = (ListView) view.findViewById(R.id.list);
        empty = (TextView) view.findViewById(R.id.kb_empty);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(Tools.getThemeColor(getActivity(), 50), Tools.getThemeColor(getActivity(), 100));

        adapter = new KnowledgeBaseAdapter(getActivity(), R.layout.knowledge_base_list_item, new ArrayList<Article>());
        // The listener set earlier, or null if none has been set yet.
        adapter.setListener(listener);
        list.setAdapter(adapter);

        searchText = (MaterialEditText) view.findViewById(R.id.kb_search);
        searchText.setPrimaryColor(Tools.getThemeColor(getActivity(), 100));
        // Set before the watcher is added, so restoring the text does not start a search.
        searchText.setText(query);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The server is asked once the user pauses typing.
                query = s.toString().trim();
                // Each keystroke cancels the waiting search and posts a new one. Typing "vpn"
                // quickly therefore sends one search, 500 ms after the "n".
                handler.removeCallbacks(search);
                handler.postDelayed(search, SEARCH_DELAY_MS);
            }
        });

        // Registered before the first redraw, so a result that arrives afterwards is not missed.
        registerReceiver();
        redrawList(getActivity());

        // Nothing stored yet: the whole knowledge base is fetched once.
        if (DataContext.knowledgeBase.getArticleList().isEmpty() && !DataContext.knowledgeBase.isLoadingOnProgress()) {
            download();
        } else {
            // Keeps the spinner on when a download started before the view was recreated is still
            // running.
            setRefresh(DataContext.knowledgeBase.isLoadingOnProgress());
        }
        return view;
    }

    @Override
    public void onRefresh() {
        // A pull starts a download only when online and none is running; otherwise the spinner is
        // hidden at once.
        if (NetworkConnectionHelper.checkConnection(getActivity(), true) && !DataContext.knowledgeBase.isLoadingOnProgress()) {
            download();
        } else {
            setRefresh(false);
        }
    }

    /**
     * Searches the server for the current text; the result replaces the stored articles and comes
     * back as the downloadKnowledgeBaseList broadcast.
     */
    private void download() {
        // Checked here too because the debounced search calls download directly.
        if (!NetworkConnectionHelper.checkConnection(getActivity(), true)) {
            setRefresh(false);
            return;
        }
        setRefresh(true);
        GetKnowledgeBaseArticle task = new GetKnowledgeBaseArticle(this);
        // THREAD_POOL_EXECUTOR runs the task in parallel rather than behind other AsyncTasks. The
        // query is read and encoded at this moment.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, encode(query));
    }

    /**
     * Encodes for a URL query; spaces become "+", so "reset password" is sent as "reset+password".
     * On failure the text is returned unencoded.
     */
    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Shows the articles now in DataContext.knowledgeBase.
     */
    public void redrawList(Activity activity) {
        // Before onCreateView there is no adapter, so broadcasts and outside calls do nothing.
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        // The empty label appears only when there are no rows and no load is running, so it does
        // not show during a search.
        empty.setVisibility(adapter.getCount() == 0 && !DataContext.knowledgeBase.isLoadingOnProgress() ? View.VISIBLE : View.GONE);
        setRefresh(DataContext.knowledgeBase.isLoadingOnProgress());
    }

    public void setKnowledgeBaseArticleListener(KnowledgeBaseArticleListener listener) {
        this.listener = listener;
        // If the view already exists the adapter gets the listener too; otherwise onCreateView
        // passes it.
        if (adapter != null) {
            adapter.setListener(listener);
        }
    }

    /**
     * Selects the row of the article at this index and shows it in the listener (the tablet's
     * detail pane).
     */
    public void setClickPosition(int position) {
        // The row is checked and scrolled to only when a view exists and the index is within the
        // adapter's rows.
        if (list != null && position >= 0 && position < adapter.getCount()) {
            list.setItemChecked(position, true);
            list.setSelection(position);
        }
        // Checked against the stored articles rather than the adapter, so the listener is told
        // even without a view. Position 5 with three articles does nothing.
        if (listener != null && position >= 0 && position < DataContext.knowledgeBase.getArticleList().size()) {
            listener.onArticleItemClick(position);
        }
    }

    private void setRefresh(boolean value) {
        SpinnerRefreshHelper.setProgressVisibility(swipeLayout, value);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DOWNLOAD_KNOWLEDGE_BASE_LIST);
        // Also redraws when the database service finishes filtering the knowledge base.
        filter.addAction(KnowledgeBaseDatabaseService.KNOWLEDGE_FINISHED_FILTERING);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                redrawList(getActivity());
            }
        };
        // From API 33 the export flag is required; before that, the permission form with a null
        // scheduler delivers on the main thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels a waiting search so download does not run after the view is gone.
        handler.removeCallbacks(search);
        if (receiver != null) {
            // unregisterReceiver throws for a receiver that is not registered, hence the null
            // check and reset.
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroyView();
    }
}
