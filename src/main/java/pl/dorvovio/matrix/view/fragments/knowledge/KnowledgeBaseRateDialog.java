/*
 * A dialog built entirely in its constructor from the given layout: a tinted star bar whose
 * whole-star value is kept in rate, a comment field, and Cancel and Rate buttons. Rate raises the
 * value to at least 1 and shows the activity's article progress bar. It then starts
 * SetRateKnowledgeBaseArticle on the thread pool with the fragment, the article, the stars and the
 * comment, and dismisses the dialog.
 */
package pl.dorvovio.matrix.view.fragments.knowledge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import pl.dorvovio.matrix.model.knowledge.Article;
import pl.dorvovio.matrix.services.knowledgebase.SetRateKnowledgeBaseArticle;
import pl.dorvovio.matrix.utils.Tools;

/**
 * Stars and a comment for one knowledge base article; Rate sends them with
 * SetRateKnowledgeBaseArticle, which reports the new average back to the detail fragment.
 */
public class KnowledgeBaseRateDialog extends Dialog {

    /**
     * The layout must contain the rating, comment, back_button and btn_done ids that init looks
     * up.
     */
    private int layout = -1;
    /**
     * Kept as an int, so a rating of 3.5 stars becomes 3 when cast.
     */
    private int rate = 3;
    private Article article = null;
    /**
     * A themed dialog's getContext returns a wrapper, so the Activity check before the progress
     * bar lookup uses this field instead.
     */
    private Context context = null;
    private KnowledgeBaseArticleDetailFragment fragment = null;
    private RatingBar ratingBar = null;
    private MaterialEditText commentTextView = null;

    public KnowledgeBaseRateDialog(Context context, KnowledgeBaseArticleDetailFragment fragment, int layout, Article article, int theme) {
        super(context, theme);
        this.context = context;
        this.fragment = fragment;
        this.layout = layout;
        this.article = article;
        // init runs in the constructor, so all views exist as soon as the dialog is constructed,
        // before show is called.
        init();
    }

    private void init() {
        setContentView(layout);
        int color = Tools.getThemeColor(getContext(), 100);

        ratingBar = (RatingBar) findViewById(R.id.rating);
        tintStars(color);
        // A new rating starts in the middle; the stars only take whole values.
        ratingBar.setRating(rate);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // This runs for changes made by the user and by code alike, because fromUser is
                // not checked.
                rate = (int) rating;
            }
        });

        commentTextView = (MaterialEditText) findViewById(R.id.comment);
        commentTextView.setPrimaryColor(color);
        commentTextView.clearFocus();

        TextView cancel = (TextView) findViewById(R.id.back_button);
        cancel.setTextColor(color);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView done = (TextView) findViewById(R.id.btn_done);
        done.setTextColor(color);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No rating of zero stars is sent.
                if (rate < 1) {
                    // Example: submitting with the bar cleared gives 0, and 1 is sent instead.
                    rate = 1;
                }
                if (context instanceof Activity) {
                    // The detail fragment hides this bar again once the new average has arrived.
                    View progress = ((Activity) context).findViewById(R.id.progress_article);
                    if (progress != null) {
                        progress.setVisibility(View.VISIBLE);
                    }
                }
                // The comment is sent as typed, and it is empty when nothing was entered.
                SetRateKnowledgeBaseArticle task = new SetRateKnowledgeBaseArticle(fragment, article, rate, commentTextView.getText().toString());
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // The dialog closes at once, because the task reports to the fragment, not to this
                // dialog.
                dismiss();
            }
        });
    }

    private void tintStars(int color) {
        Drawable drawable = ratingBar.getProgressDrawable();
        // Only a progress drawable with at least three layers is tinted. Layer 2, the filled
        // stars, gets the theme colour, and layers 1 and 0 get light gray. Any other drawable
        // keeps its look.
        if (drawable instanceof LayerDrawable && ((LayerDrawable) drawable).getNumberOfLayers() > 2) {
            LayerDrawable stars = (LayerDrawable) drawable;
            stars.getDrawable(2).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(getContext().getResources().getColor(R.color.m42_light_gray), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(0).setColorFilter(getContext().getResources().getColor(R.color.m42_light_gray), PorterDuff.Mode.SRC_ATOP);
        }
    }
}
