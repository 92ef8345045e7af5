/*
 * Dialog for accepting a workplace service with a star rating and an optional comment. init
 * inflates the given layout, tints the rating bar through getSelector, records each rating change
 * in rateUser, and on done runs CatalogActionSetServiceAccept on the serial executor with the
 * Product model, then closes. Cancel only dismisses.
 */
package pl.dorvovio.matrix.view.fragments.catalog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.services.catalog.actions.CatalogActionSetServiceAccept;
import pl.dorvovio.matrix.utils.Tools;

public class ServiceCatalogWorkplaceAcceptDialog extends Dialog {

    private int layout = -1;
    /**
     * Whole-star rating sent with the acceptance; 0 until the user moves the bar, and a rating of
     * 3.5 becomes 3 through the int cast.
     */
    private int rateUser = 0;
    private Product model = null;
    private MaterialEditText reasonTextView = null;
    private TextView done = null;
    private TextView back = null;
    private RatingBar ratingBar = null;
    private Activity activity = null;
    private ServiceWorkspaceFragment fragment = null;

    /**
     * The Activity is kept both as the dialog's context and for the theme colour lookups.
     */
    public ServiceCatalogWorkplaceAcceptDialog(final Activity activity, final int layout, final Product model, final int theme) {
        super(activity, theme);
        this.layout = layout;
        this.model = model;
        this.activity = activity;
        init();
    }

    private void init() {
        setContentView(this.layout);

        back = (TextView) findViewById(R.id.cancel_service);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });

        ratingBar = (RatingBar) findViewById(R.id.service_ratingbar);
        // getSelector reads ratingBar, so the field must be assigned first, as it is on the line
        // above.
        ratingBar.setProgressDrawable(getSelector());
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(final RatingBar ratingBar, final float rating, final boolean fromUser) {
                // Called on every change, from the user or from code; the float is truncated
                // toward zero.
                rateUser = (int) rating;
            }
        });

        reasonTextView = (MaterialEditText) findViewById(R.id.support_reason);
        reasonTextView.clearFocus();

        done = (TextView) findViewById(R.id.done_accept_service);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String reason = reasonTextView.getText().toString();

                // Uses the latest rateUser, or 0 if the bar was never touched.
                CatalogActionSetServiceAccept task = new CatalogActionSetServiceAccept(activity, reason, rateUser);
                // The serial executor queues this task behind any other task on that executor.
                task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, model);
                dismiss();
            }
        });
        setColor();
    }

    private void setColor() {
        // Applies one theme colour to the text field and both buttons.
        int color = Tools.getThemeColor(activity, 100);
        reasonTextView.setPrimaryColor(color);
        done.setTextColor(color);
        back.setTextColor(color);
    }

    /**
     * Tints the bar's own LayerDrawable in place and returns it. Layer 2 holds the filled stars,
     * which take the theme colour, while layers 1 and 0 hold the partial and empty stars, which
     * are greyed. The cast requires the progress drawable to be a LayerDrawable.
     */
    public LayerDrawable getSelector() {
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();

        stars.getDrawable(2).setColorFilter(Tools.getThemeColor(getContext(), 100), android.graphics.PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(getContext().getResources().getColor(R.color.m42_light_gray), android.graphics.PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(getContext().getResources().getColor(R.color.m42_light_gray), android.graphics.PorterDuff.Mode.SRC_ATOP);

        return stars;
    }
}
