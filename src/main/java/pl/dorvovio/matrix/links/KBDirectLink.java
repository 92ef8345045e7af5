/*
 * Opens the knowledge-base article named by the "SearchKB" query parameter. loadData loads the
 * knowledge base, and the search scans its article list for the first matching article id, keeping
 * the article's index. On phones the article opens in a detail activity. On tablets the
 * knowledge-base screen's list fragment gets its detail fragment as listener and is given that
 * index as its click position. The article, or null, becomes the link's data item.
 */
package pl.dorvovio.matrix.links;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.knowledge.Article;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.knowledge.KnowledgeArticleDetailActivity;
import pl.dorvovio.matrix.view.fragments.knowledge.KnowledgeBaseArticleDetailFragment;
import pl.dorvovio.matrix.view.fragments.knowledge.KnowledgeBaseArticleListFragment;

public class KBDirectLink extends DirectLink {

    private Activity activity = null;

    public KBDirectLink(Context context) {
        super(context);
        activity = (Activity)context;
    }

    @Override
    public void loadData() {
        super.loadData();
        // Loads the article list that searchForNeededData scans.
        DataContext.knowledgeBase.load(getContext());
    }

    @Override
    public Object searchForNeededData(String query) {
        Uri myUri = Uri.parse(query);
        String articleId = myUri.getQueryParameter("SearchKB");

        Article[] knowledgeBaseArticleModels = DataContext.knowledgeBase.getArticleList().toArray(new Article[0]);

        Article selectedRow = null;
        // The index of the match in the article list; for example, the third article gives 2. It
        // stays 0 and is not used when nothing matches.
        int position = 0;

        for (int i = 0; i < knowledgeBaseArticleModels.length; i++) {
            Article k = knowledgeBaseArticleModels[i];
            // A missing SearchKB parameter leaves articleId null, so equals never matches and null
            // is returned.
            if (k.getArticleId().equals(articleId)) {
                position = i;
                selectedRow = k;
                break;
            }
        }
        if(selectedRow != null) {
            // Tools.isTablet chooses between a separate detail activity and the two-pane layout.
            if(!Tools.isTablet(activity)) {
                Intent startActivityIntent = new Intent(activity, KnowledgeArticleDetailActivity.class);
                startActivityIntent.putExtra("selectedArticle", selectedRow);
                activity.startActivity(startActivityIntent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
            } else {
                // The tablet path needs a fragment tagged "KnowledgeBaseFragment" that holds both
                // the list child fragment and the detail child fragment.
                Fragment kbFragment = ((FragmentActivity)activity).getSupportFragmentManager().findFragmentByTag("KnowledgeBaseFragment");
                KnowledgeBaseArticleListFragment knowledgeBaseArticleListFragment = (KnowledgeBaseArticleListFragment)kbFragment.getChildFragmentManager().findFragmentById(R.id.knowledge_base_list_fragment);
                KnowledgeBaseArticleDetailFragment knowledgeBaseArticleDetailFragment = (KnowledgeBaseArticleDetailFragment)kbFragment.getChildFragmentManager().findFragmentById(R.id.knowledge_base_detail_fragment);
                knowledgeBaseArticleListFragment.setKnowledgeBaseArticleListener(knowledgeBaseArticleDetailFragment);
                // Set after the listener is attached, so the detail fragment is registered before
                // the list is given the matched index.
                knowledgeBaseArticleListFragment.setClickPosition(position);
            }
        }

        return selectedRow;
    }
}
