package pl.dorvovio.matrix.view.fragments.knowledge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.knowledge.Article;
import pl.dorvovio.matrix.services.knowledgebase.GetKnowledgeBaseArticle;
import pl.dorvovio.matrix.utils.Matrix42Fragment;
import pl.dorvovio.matrix.utils.Tools;

/**
 * The knowledge base section: the article list, and on tablets the article beside it. The two
 * panes are child fragments in knowledge_base_list_fragment and knowledge_base_detail_fragment,
 * where KBDirectLink looks for them.
 */
public class KnowledgeBaseFragment extends Matrix42Fragment {

    private BroadcastReceiver receiver = null;
    private Uri searchedLink = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.knowledge_base_fragment, container, false);

        FragmentManager fm = getChildFragmentManager();
        KnowledgeBaseArticleListFragment listFragment = new KnowledgeBaseArticleListFragment();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.knowledge_base_list_fragment, listFragment);

        View detailPane = view.findViewById(R.id.knowledge_base_detail_fragment);
        if (Tools.isTablet(getActivity())) {
            // The detail pane shows the first article until another one is chosen.
            KnowledgeBaseArticleDetailFragment detailFragment = new KnowledgeBaseArticleDetailFragment();
            listFragment.setKnowledgeBaseArticleListener(detailFragment);
            detailPane.setVisibility(View.VISIBLE);
            ft.replace(R.id.knowledge_base_detail_fragment, detailFragment);
        } else {
            detailPane.setVisibility(View.GONE);
        }
        ft.commit();

        // A linked article is looked for again once the article list has arrived.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                checkDirectLink();
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, new IntentFilter(KnowledgeBaseArticleListFragment.DOWNLOAD_KNOWLEDGE_BASE_LIST), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, new IntentFilter(KnowledgeBaseArticleListFragment.DOWNLOAD_KNOWLEDGE_BASE_LIST), Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
        return view;
    }

    /**
     * Follows a pending link to an article (KBDirectLink) once the article list has arrived; an
     * article that the list lacks is first searched for on the server by its number.
     */
    @Override
    public void checkDirectLink() {
        Uri link = DataContext.directLink;
        if (DataContext.knowledgeBase.isLoadingOnProgress() || getActivity() == null || link == null) {
            return;
        }
        String articleId = link.getPathSegments().contains("kbarticle") ? link.getQueryParameter("SearchKB") : null;
        if (articleId != null && !link.equals(searchedLink) && !listHolds(articleId)) {
            searchedLink = link;
            new GetKnowledgeBaseArticle(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, articleId);
            return;
        }
        searchedLink = null;
        super.checkDirectLink();
    }

    private static boolean listHolds(String articleId) {
        for (Article article : DataContext.knowledgeBase.getArticleList()) {
            if (articleId.equals(article.getArticleId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }
}
