/*
 * Lets the user give an incident a star rating and a reason. Done starts an IncidentRate task on
 * the thread pool with the incident's object id, the reason text and the whole-star rating. The
 * task also receives the dialog itself, so it can reach changeRate. changeRate sets
 * DataContext.isInApp, asks the detail fragment to hide its rate control and closes the dialog.
 * Done does not dismiss the dialog by itself.
 */
package pl.dorvovio.matrix.view.fragments.support;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.services.service_desk.IncidentRate;
import pl.dorvovio.matrix.utils.Tools;

@SuppressLint("ValidFragment")
public class SupportRateDialog extends Dialog{

    private int layout = -1;
    /**
     * Whole stars from the last rating change; a 3.5 rating becomes 3 through the int cast.
     */
    private int rateUser = 0;
    private Incident model = null;
    private MaterialEditText reasonTextView = null;
    private Context context = null;
    private RatingBar ratingBar = null;
    private SupportDetailFragment fragment = null;


    /**
     * This constructor leaves the model null, so the dialog starts at 3 stars.
     */
    public SupportRateDialog(Context context,int layout) {
        super(context);
        this.layout = layout;
        init();
    }

    /**
     * Used when a rating is submitted: model supplies the object id, and fragment is the one
     * hideRate is called on.
     */
    public SupportRateDialog(Context context,SupportDetailFragment token, int layout, Incident incident, int theme) {
        super(context, theme);
        this.layout = layout;
        model = incident;
        this.context=context;
        fragment = token;
        init();
    }

    /**
     * Called last by both constructors, so that model is already set when the initial rating is
     * chosen.
     */
    private void init()
    {
        setContentView(layout);
        ratingBar = (RatingBar) findViewById(R.id.support_ratingbar);
        // In the RatingBar's layer drawable, layer 2 (progress) gets the theme colour, while
        // layers 1 and 0 (secondary progress and background) get light gray.
        ratingBar.setProgressDrawable(getSelector());
        // The listener is attached before the initial setRating, so that change also sets
        // rateUser.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                rateUser = (int) rating;
            }
        });
        // An incident with no rate yet, or no incident, starts at 3 stars.
        if(model != null && model.getRate() != 0){
            ratingBar.setRating(model.getRate());
        } else {
            ratingBar.setRating(3);
        }
        // The same theme colour is used for the cancel text, the reason field's accent and the
        // done text.
        int color = Tools.getThemeColor(getContext(), 100);
        TextView back = (TextView)findViewById(R.id.cancel_rate_incident);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        back.setTextColor(color);
        reasonTextView = (MaterialEditText)findViewById(R.id.support_reason);
        reasonTextView.setPrimaryColor(color);
        reasonTextView.clearFocus();
        TextView done = (TextView)findViewById(R.id.done_rate_incident);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reason = reasonTextView.getText().toString();
                // The dialog stays open while the task runs; it closes through changeRate.
                IncidentRate task = new IncidentRate(context,model.getObjectId(),reason,rateUser,SupportRateDialog.this);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        done.setTextColor(color);
    }

    /**
     * Marks the app as in use, hides the fragment's rate control, then closes this dialog.
     */
    public void changeRate(){
        DataContext.isInApp =true;
        fragment.hideRate();
        dismiss();
    }

    public LayerDrawable getSelector(){
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Tools.getThemeColor(getContext(), 100), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(getContext().getResources().getColor(R.color.m42_light_gray), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(getContext().getResources().getColor(R.color.m42_light_gray), PorterDuff.Mode.SRC_ATOP);
        return stars;
    }
}
