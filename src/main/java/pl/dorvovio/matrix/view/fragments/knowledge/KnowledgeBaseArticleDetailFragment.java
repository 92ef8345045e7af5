/*
 * Shows one knowledge base article in detail, covering subject, type, creator, date, star rating
 * and the solution HTML, and lets the user mail or rate it from the options menu. The article
 * comes from the fragment arguments, then the activity intent, then on tablets the first entry of
 * the cached article list. onArticleItemClick swaps the article when it is picked from the list.
 * Setting up the views binds the controls first and then fills them, and the options menu shows or
 * hides its items by asking whether an article is set and whether it allows rating. Rating results
 * come back through changeRate and allowRate, which update the cached list and broadcast a list
 * reload.
 */
package pl.dorvovio.matrix.view.fragments.knowledge;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.io.File;
import java.util.ArrayList;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.account.ServiceStoreAccount;
import pl.dorvovio.matrix.model.knowledge.Article;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.progressbar.SmoothProgressBar;
import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;

public class KnowledgeBaseArticleDetailFragment extends Fragment implements KnowledgeBaseArticleListFragment.KnowledgeBaseArticleListener {

    public static String KB_ITEM = "article";
    private int articleId;
    private TextView title = null;
    private TextView type = null;
    private TextView createdBy = null;
    private TextView createdOn = null;
    private RatingBar rating = null;
    private WebView description = null;
    private Article article = null;
    private File[] files = null;
    private View knowledgeBaseArticleFragment = null;
    /**
     * Star value shown in the bar: first the article's average, then whatever the user sets on the
     * bar.
     */
    private Float rate = 0f;
    private SmoothProgressBar progress = null;

    /**
     * Stores the article under "selectedArticle", the same key onCreate reads and the activity
     * intent uses.
     */
    public static KnowledgeBaseArticleDetailFragment getArticleInstance(Article article) {
        KnowledgeBaseArticleDetailFragment knowledgeBaseArticleDetailFragment = new KnowledgeBaseArticleDetailFragment();

        Bundle args = new Bundle();
        args.putSerializable("selectedArticle", article);

        knowledgeBaseArticleDetailFragment.setArguments(args);
        return knowledgeBaseArticleDetailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            article = (Article) getArguments().getSerializable("selectedArticle");
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        knowledgeBaseArticleFragment = inflater.inflate(R.layout.knowledge_base_article_detail, container, false);
        // Replaces the article read from the arguments with the activity intent's extra under the
        // same key, which is null if the intent lacks it.
        article = (Article) getActivity().getIntent().getSerializableExtra("selectedArticle");

        displayFirstArticleFromContextOnTablets();
        hideDetailFragmentAtFirstLaunch();
        return knowledgeBaseArticleFragment;
    }

    /**
     * On tablets the first cached article overrides the chosen one; an empty list hides the detail
     * pane instead.
     */
    private void displayFirstArticleFromContextOnTablets() {
        if (Tools.isTablet(getActivity())) {
            if (DataContext.knowledgeBase.getArticleList().size() == 0) {
                knowledgeBaseArticleFragment.setVisibility(View.INVISIBLE);
            } else {
                article = DataContext.knowledgeBase.getArticleList().get(0);
            }
        }
    }

    /**
     * With no article, the pane stays hidden and the first list entry that is an Article is
     * remembered, but no values are filled in until an item is clicked.
     */
    private void hideDetailFragmentAtFirstLaunch() {
        if (article == null) {
            knowledgeBaseArticleFragment.setVisibility(View.INVISIBLE);
            for (ArticleListItem ali : DataContext.knowledgeBase.getArticleList()) {
                if (ali instanceof Article) {
                    article = (Article) ali;
                    break;
                }
            }
            initControls(knowledgeBaseArticleFragment);
        } else {
            initControls(knowledgeBaseArticleFragment);
            fillControls();
        }
    }

    /**
     * Only binds the view references; fillControls and fillRatingSection need it to have run
     * first.
     */
    protected void initControls(View knowledgeBaseArticleFragment) {

        title = (TextView) knowledgeBaseArticleFragment.findViewById(R.id.title1);
        type = (TextView) knowledgeBaseArticleFragment.findViewById(R.id.tv_typeValue);
        createdBy = (TextView) knowledgeBaseArticleFragment.findViewById(R.id.createdBy);
        createdOn = (TextView) knowledgeBaseArticleFragment.findViewById(R.id.createdOn);
        rating = (RatingBar) knowledgeBaseArticleFragment.findViewById(R.id.rating);
        description = (WebView) knowledgeBaseArticleFragment.findViewById(R.id.description_text);
        progress = (SmoothProgressBar) knowledgeBaseArticleFragment.findViewById(R.id.progress_article);
    }

    private void fillControls() {
        if (article != null) {
            title.setText(article.getSubject());
            type.setText(article.getTypeName());
            createdOn.setText(article.getCreateOn());
            createdBy.setText(article.getCreator());
            fillRatingSection();
        }
    }

    private void fillRatingSection() {
        // The average is read through its string form. For example, 3.5 becomes "3.5" and then
        // 3.5f stars.
        rate = Float.parseFloat(article.getRatingAvarage().toString());

        rating.setProgressDrawable(getSelector());
        rating.setRating(rate);
        String solution = article.getSolution();
        ServiceStoreAccount serviceStoreAcocunts = AccountsService.getServiceStoreAccount();
        String serverName = "https://" + serviceStoreAcocunts.getServer();
        // Relative image paths are made absolute against the account's server over https, so
        // src="/img/a.png" points to that server's /img/a.png. Escaped ampersands are then
        // decoded.
        solution = solution.replace("src=\"/", "src=\"" + serverName + "/").replace("&amp;", "&");

        description.setWebViewClient(new KnowledgeBaseWebViewClient(getActivity()));
        // The solution is wrapped in an html element and loaded as UTF-8 data, with links handled
        // by KnowledgeBaseWebViewClient.
        description.loadData("<html>" + solution + "</html>", "text/html; charset=UTF-8", null);

        rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                rate = rating;
            }
        });
    }

    @Override
    public void onArticleItemClick(int index) {
        // The index refers to the cached article list, which is the same list the list fragment
        // uses. Invalidating the options menu makes onPrepareOptionsMenu recompute which items are
        // visible for the new article.
        article = DataContext.knowledgeBase.getArticleList().get(index);
        knowledgeBaseArticleFragment.setVisibility(View.VISIBLE);
        articleId = index;

        initControls(knowledgeBaseArticleFragment);
        fillControls();
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        disableMultipleRatingOption(menu);
    }

    /**
     * Works only on the inflated knowledge menu. Both items are shown first, then rating is hidden
     * when the article disallows it, and both are hidden when there is no article.
     */
    protected void disableMultipleRatingOption(Menu menu) {
        if (menu.findItem(R.id.rate_item) != null) {

            menu.findItem(R.id.rate_item).setVisible(true);
            menu.findItem(R.id.mail_to_item).setVisible(true);

            if (article != null) {
                if (!article.getAllowRating()) {
                    menu.findItem(R.id.rate_item).setVisible(false);
                }
            } else {
                menu.findItem(R.id.rate_item).setVisible(false);
                menu.findItem(R.id.mail_to_item).setVisible(false);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.knowledge_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is handled here, but the result of the superclass call is returned whether or
        // not the item was handled.
        onMenuItemClick(item);
        return super.onOptionsItemSelected(item);
    }

    public boolean onMenuItemClick(MenuItem item) {
        boolean actionPerformed = true;

        switch (item.getItemId()) {
            case R.id.mail_to_item:
                mailArticle();
                break;
            case R.id.rate_item:
                rateArticle();
                break;
            default:
                actionPerformed = false;
        }
        return actionPerformed;
    }

    /**
     * Sends the article through a chooser only when the connection check passes. The subject is
     * the article subject followed by its id in parentheses, and existing entries of files are
     * attached as FileProvider content URIs.
     */
    public void mailArticle() {
        if (NetworkConnectionHelper.checkConnection(getActivity(), true)) {
            Intent mailTo = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            mailTo.setType("message/rfc822");
            mailTo.putExtra(android.content.Intent.EXTRA_SUBJECT, article.getSubject() + " (" + article.getArticleId() + ")");
            mailTo.putExtra(android.content.Intent.EXTRA_TEXT, createMailContent(article));
            ArrayList<Uri> uris = new ArrayList<>();
            if (files != null) {
                for (File file : files) {
                    if (file.exists()) {
                        Uri u = FileProvider.getUriForFile(getActivity(), getString(R.string.file_provider_authority), file);
                        uris.add(u);
                    }
                }
            }
            mailTo.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            try {
                startActivity(Intent.createChooser(mailTo, getString(R.string.send_mail)));
            } catch (ActivityNotFoundException ex) {
                // If no mail app can take the intent, a short Snackbar is shown. On tablets it is
                // anchored to this fragment's view instead of the activity content.
                View view = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
                if(Tools.isTablet(getActivity())){
                    view = getView();
                }
                Snackbar.make(view, getResources().getString(R.string.no_email_clients), -1).show();
            }
        }
    }

    /**
     * The body is the creation line, a blank line, the solution HTML converted to plain text by
     * Html.fromHtml, another blank line and a fixed closing string.
     */
    public String createMailContent(Article article) {
        // TODO: A replacement for deprecated functions should be implemented.
        StringBuilder sb = new StringBuilder();
        sb.append(article.getCreatedInFull());
        sb.append("\n\n");
        sb.append(Html.fromHtml(article.getSolution()));
        sb.append("\n\n");
        sb.append(getString(R.string.knowledgebase_mailto_sent));

        return (sb).toString();
    }

    public void rateArticle() {
        if (NetworkConnectionHelper.checkConnection(getActivity(), true)) {
            // The dialog gets this fragment along with the article and the layout.
            KnowledgeBaseRateDialog dialogRate = new KnowledgeBaseRateDialog(getActivity(), KnowledgeBaseArticleDetailFragment.this, R.layout.knowledge_base_rate, article, com.cyravia.mcm.R.style.MyDialogTheme);
            dialogRate.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialogRate.show();
        }
    }

    /**
     * An empty string is ignored. Otherwise "4" sets four stars, stores 4.0 as the average and
     * turns off further rating on the article and the bar. A non-numeric string makes the parse
     * throw.
     */
    public void changeRate(String rate) {
        if (!rate.isEmpty()) {

            rating.setRating(Float.parseFloat(rate));
            article.setAllowRating(false);
            article.setRatingAvarage(Double.parseDouble(rate));
            rating.setIsIndicator(true);
            // The changed article is written back into the cached list, and the broadcast asks for
            // the list to be downloaded again.
            DataContext.knowledgeBase.updateArticle(article);
            updateView();
            progress.setVisibility(View.GONE);
            Intent i = new Intent("downloadKnowledgeBaseList");
            ActivityMediator.getInstance().getActivity().sendBroadcast(i);

        }
    }

    public void updateView() {
        rating.invalidate();
    }

    /**
     * Tints the existing progress drawable of the rating bar in place and returns it, with the top
     * layer in the theme colour and the two lower layers in light gray.
     */
    public LayerDrawable getSelector() {

        LayerDrawable stars = (LayerDrawable) rating.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Tools.getThemeColor(getActivity(), 100), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(getResources().getColor(R.color.m42_light_gray), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(getResources().getColor(R.color.m42_light_gray), PorterDuff.Mode.SRC_ATOP);

        return stars;
    }

    /**
     * The bar becomes indicator-only whatever the flag is, while the menu refresh shows or hides
     * the rate item to match the flag.
     */
    public void allowRate(boolean active) {
        article.setAllowRating(active);
        rating.setIsIndicator(true);
        DataContext.knowledgeBase.updateArticle(article);
        updateView();
        getActivity().invalidateOptionsMenu();

        Intent i = new Intent("downloadKnowledgeBaseList");
        ActivityMediator.getInstance().getActivity().sendBroadcast(i);

    }
}
