/*
 * A dialog for writing a comment and posting it as a journal entry for the item named by the model
 * string. The content is built in the constructor from the given layout, which must contain
 * back_button, btn_done and et_comment. Done stays grey and disabled until the text field holds
 * non-whitespace text. Tapping it starts AddJournalEntry on the thread pool and closes the dialog
 * without waiting for the result.
 */
package pl.dorvovio.matrix.view.fragments.support;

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

import pl.dorvovio.matrix.services.service_desk.AddJournalEntry;
import pl.dorvovio.matrix.utils.Tools;

public class SupportCommentDialog extends Dialog{
    private int layout = -1;
    private String model = null;
    private MaterialEditText reasonTextView = null;
    /**
     * Kept separately because AddJournalEntry is given this context cast to Activity, so the
     * dialog must be built with an Activity context or tapping done throws ClassCastException.
     */
    private Context context = null;

    public SupportCommentDialog(Context context, int layout, String model, int theme){
        super(context, theme);
        this.layout = layout;
        this.context = context;
        this.model = model;
        // init must run after layout is assigned, because setContentView inflates that layout.
        init();
    }

    private void init(){
        setContentView(layout);

        TextView back = (TextView)findViewById(R.id.back_button);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        final TextView done = (TextView)findViewById(R.id.btn_done);
        done.setTextColor(getContext().getResources().getColor(R.color.m42_light_grey));
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reasonTextView is assigned later in init, but always before a click can happen,
                // because init finishes inside the constructor.
                AddJournalEntry addJournalEntry = new AddJournalEntry((Activity)context, model, reasonTextView.getText().toString());
                addJournalEntry.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                dismiss();
            }
        });
        int color = Tools.getThemeColor(getContext(), 100);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: "   " trims to empty, so done stays disabled; " ok" trims to "ok" and
                // enables it.
                if(!s.toString().trim().isEmpty()) {
                    done.setTextColor(Tools.getThemeColor(getContext(), 100));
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
        // Starts disabled because the field begins empty and the watcher only fires once the text
        // changes.
        done.setEnabled(false);
        back.setTextColor(Tools.getThemeColor(getContext(), 100));
        reasonTextView = (MaterialEditText)findViewById(R.id.et_comment);
        reasonTextView.setPrimaryColor(color);
        reasonTextView.clearFocus();
        reasonTextView.addTextChangedListener(watcher);
    }

}
