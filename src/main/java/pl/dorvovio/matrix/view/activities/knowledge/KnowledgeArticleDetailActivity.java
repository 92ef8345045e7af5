/*
 * Shows one knowledge base article on a phone. It reads the serialized article from the launch
 * intent and quits with a short message when it is absent. Otherwise it installs the detail
 * fragment for that article. Up and back share one path that plays the slide-out animation.
 */
package pl.dorvovio.matrix.view.activities.knowledge;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.knowledge.Article;
import pl.dorvovio.matrix.utils.DialogDemoActionBarActivity;
import pl.dorvovio.matrix.view.fragments.knowledge.KnowledgeBaseArticleDetailFragment;

/**
 * One knowledge base article on phones. The article comes as the "selectedArticle" extra, which
 * the detail fragment also reads from this activity's intent; its menu (rate, mail) goes into
 * this activity's toolbar.
 */
public class KnowledgeArticleDetailActivity extends DialogDemoActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.knowledge_article_detail_activity);
        DataContext.isInApp = true;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar shows a back label, not the article's title.
        toolbar.setTitle(getResources().getString(R.string.back));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The key is written inline, so whatever starts this activity must use exactly this
        // string.
        Article article = (Article) getIntent().getSerializableExtra("selectedArticle");
        // getSerializableExtra gives null when the extra is missing, which leads to the message
        // and an early finish.
        if (article == null) {
            Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), R.string.item_not_found, Snackbar.LENGTH_SHORT).show();
            finish();
            return;
        }

        // On re-creation the fragment manager restores the fragment by itself, so adding it only
        // on first creation avoids a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.knowledge_base_detail_fragment, KnowledgeBaseArticleDetailFragment.getArticleInstance(article), "KnowledgeBaseArticleDetailFragment")
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide animation replaces the default one for the closing
        // transition.
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }
}
