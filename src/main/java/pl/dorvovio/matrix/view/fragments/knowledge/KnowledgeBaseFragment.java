package pl.dorvovio.matrix.view.fragments.knowledge;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.utils.Matrix42Fragment;
import pl.dorvovio.matrix.utils.Tools;

/**
 * The knowledge base section: the article list, and on tablets the article beside it. The two
 * panes are child fragments in knowledge_base_list_fragment and knowledge_base_detail_fragment,
 * where KBDirectLink looks for them.
 */
public class KnowledgeBaseFragment extends Matrix42Fragment {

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

        return view;
    }
}
