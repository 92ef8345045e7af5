/*
 * Reads the serialized NewsModel from the launching intent, sets up a toolbar with an Up arrow and
 * hands the item to NewsDetailFragment. Up and Back both leave through onBackPressed, so both play
 * the same exit animation.
 */
package pl.dorvovio.matrix.view.activities.news;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.news.NewsModel;
import pl.dorvovio.matrix.utils.DialogDemoActionBarActivity;
import pl.dorvovio.matrix.view.fragments.news.NewsDetailFragment;

/**
 * Phone screen for one news item (the intent extra "news"), opened from the news list and from
 * news links; the item itself is shown by NewsDetailFragment.
 */
public class NewsDetailActivity extends DialogDemoActionBarActivity {

    public static final String NEWS_ITEM = "news";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail_activity);
        DataContext.isInApp = true;
        getToolbar();

        NewsModel news = (NewsModel) getIntent().getSerializableExtra(NEWS_ITEM);
        // Without the extra there is nothing to show, so the screen reports it and closes before
        // any fragment is added; the return stops the rest of onCreate from running after finish.
        if (news == null) {
            Toast.makeText(this, R.string.item_not_found, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // After a recreation the fragment manager restores the existing fragment itself, and
        // adding it again here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.news_fragment_container, NewsDetailFragment.getInstance(news, false), "NewsDetailFragment")
                    .commit();
        }
    }

    private Toolbar getToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.fragment_title_news));
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return toolbar;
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
        // Called after super so that it replaces the default animation of the finishing activity.
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }
}
