/*
 * Asks for a reason before reopening the incident whose id string it holds. Done stays disabled
 * until text is typed. Pressing it closes the dialog, shows the hosting activity's progress bar
 * and starts an IncidentReopen task on the thread pool. The task gets this dialog and can hide the
 * bar through hideProgress.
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

import pl.dorvovio.matrix.services.service_desk.IncidentReopen;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.progressbar.SmoothProgressBar;

@SuppressLint("ValidFragment")
public class SupportReopenDialog extends Dialog {

    private int layout = -1;
    private String model = null;
    private Context context = null;
    private SmoothProgressBar progress = null;


    public SupportReopenDialog(Context context,int layout, String incident, int theme) {
        super(context, theme);
        this.layout = layout;
        model = incident;
        this.context=context;
        init();
    }

    private void init()
    {
        setContentView(layout);
        // The progress bar is looked up in the hosting activity's layout, not in the dialog, so
        // the context must be an Activity.
        progress = (SmoothProgressBar)((Activity)context).findViewById(R.id.progress_action);
        int color = Tools.getThemeColor(getContext(), 100);
        TextView cancel = (TextView)findViewById(R.id.cancel_reopen);
        final TextView done = (TextView)findViewById(R.id.done_reopen);
        final MaterialEditText reasonTextView = (MaterialEditText) findViewById(R.id.support_reason);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        cancel.setTextColor(color);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then the activity's progress bar is shown while
                // the task runs. The single id is wrapped in a one-element array.
                dismiss();
                String reason = reasonTextView.getText().toString();

                progress.setVisibility(View.VISIBLE);
                IncidentReopen task = new IncidentReopen(new String[]{model},reason,SupportReopenDialog.this,(Activity)context);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        // Done starts gray and disabled until a reason is entered.
        done.setTextColor(getContext().getResources().getColor(R.color.m42_light_grey));
        done.setEnabled(false);
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // The fourth argument is the number of characters the change inserted, not the
                // text length. Typing "a" gives 1 and enables Done; a backspace gives 0 and
                // disables it, even if text remains.
                if(i3 > 0){
                    done.setTextColor(color);
                    done.setEnabled(true);
                }
                else {
                    done.setTextColor(SupportReopenDialog.this.getContext().getResources().getColor(R.color.m42_light_grey));
                    done.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
        reasonTextView.addTextChangedListener(textWatcher);
        reasonTextView.clearFocus();
        reasonTextView.setPrimaryColor(color);
    }

    /**
     * Hides the activity's progress bar shown when Done was pressed.
     */
    public void hideProgress(){
        progress.setVisibility(View.GONE);
    }


}
