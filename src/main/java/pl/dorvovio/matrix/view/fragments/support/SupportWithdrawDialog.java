/*
 * Asks for a reason and submits a withdraw request for the object whose id is held in model. init
 * sets the given layout as the content and colours the back and done buttons with a theme color.
 * Done starts disabled and is enabled only while the reason field has text. Clicking done builds a
 * JSON body, shows the activity's progress bar, runs WithdrawTaskAsynchTask on the thread pool and
 * dismisses the dialog. The bar can be hidden again through hideProgress. Context is cast to
 * Activity, so it must be one.
 */
package pl.dorvovio.matrix.view.fragments.support;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.json.JSONException;
import org.json.JSONObject;

import pl.dorvovio.matrix.services.support.WithdrawTaskAsynchTask;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.progressbar.SmoothProgressBar;

@SuppressLint("ValidFragment")
public class SupportWithdrawDialog extends Dialog {

    int layout = -1;
    String model = null;
    MaterialEditText reasonTextView = null;
    Context context = null;
    SmoothProgressBar progress = null;

    public SupportWithdrawDialog(Context context, int layout) {
        super(context);
        this.layout = layout;
        this.context = context;

        init();


    }

    public SupportWithdrawDialog(Context context, int layout, String model, int theme) {
        super(context, theme);
        this.layout = layout;
        this.context = context;
        this.model = model;
        init();

    }

    public SupportWithdrawDialog(Context context, int layout, String model) {
        // init runs inside the delegated constructor before model is assigned. That still works
        // because model is only read when done is clicked.
        this(context, layout);
        this.model = model;
    }

    private void init() {
        this.setContentView(this.layout);

        // The progress bar belongs to the activity's layout, not the dialog's, so it stays on
        // screen after dismiss.
        progress = (SmoothProgressBar) ((Activity) context).findViewById(R.id.progress_action);
        int color = Tools.getThemeColor(getContext(), 100);
        final TextView back = (TextView) findViewById(R.id.back_button);
        final TextView done = (TextView) findViewById(R.id.btn_done);

        back.setTextColor(color);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();

            }
        });


        done.setTextColor(color);
        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JSONObject data = null;
                try {
                    data = generateJsonObject();
                    progress.setVisibility(View.VISIBLE);
                    // The JSON body is passed as the execute parameter. The task also receives the
                    // activity, this dialog and the object id.
                    final WithdrawTaskAsynchTask task = new WithdrawTaskAsynchTask((Activity) context, SupportWithdrawDialog.this, model);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
                    dismiss();
                } catch (JSONException e) {
                    e.fillInStackTrace();
                }


            }
        });
        // The button is greyed and disabled at creation. The watcher below is the only place that
        // enables it.
        done.setTextColor(getContext().getResources().getColor(R.color.m42_light_grey));
        done.setEnabled(false);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Enable the done button only while the reason has text
                if (s.length() > 0) {
                    done.setTextColor(color);
                    done.setEnabled(true);
                } else {
                    done.setTextColor(getContext().getResources().getColor(R.color.m42_light_grey));
                    done.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };


        reasonTextView = (MaterialEditText) findViewById(R.id.et_reason);
        reasonTextView.setPrimaryColor(color);
        reasonTextView.addTextChangedListener(textWatcher);
        reasonTextView.clearFocus();

    }

    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    /**
     * Example: model "abc" and reason "not needed" give
     * {"JournalEntryVisibleInPortal":"1","ObjectId":"abc","Reason":"not needed"}. The reason is
     * not trimmed. A null model makes org.json drop the ObjectId key instead of storing null.
     */
    private JSONObject generateJsonObject() throws JSONException {
        JSONObject obj = new JSONObject();

        obj.put("JournalEntryVisibleInPortal", "1");
        obj.put("ObjectId", model);
        obj.put("Reason", reasonTextView.getText().toString());
        return obj;
    }


}
