/*
 * Builds an alert dialog with a title and a text field, and passes the trimmed text to the
 * listener set through setFileNameListener when Save is pressed. The view and the field are
 * created in onCreateDialog. onStart runs once the dialog exists: it recolours both buttons, sets
 * whether Save starts enabled, and attaches a watcher that checks that state again on every edit.
 * Cancel only dismisses the dialog, so nothing is reported for it.
 */
package com.cyravia.mcm.fragments.annotatepic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cyravia.mcm.R;
import com.cyravia.mcm.utils.Tools;

/**
 * Asks for the name a new drawing is saved under (without the extension). Save is offered only for
 * a name that is not blank.
 */
public class PutFileNameDialogFragment extends DialogFragment {
    /**
     * This is held only in memory and set from outside. If the fragment is recreated it stays null
     * until it is set again, and Save then closes the dialog without any callback.
     */
    private OnFileNameEnteredListener fileNameListener;
    private EditText fileNameET;

    public void setFileNameListener(OnFileNameEnteredListener fileNameListener) {
        this.fileNameListener = fileNameListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.put_file_name_dialog, null);
        fileNameET = (EditText) view.findViewById(R.id.file_name_et);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.mcm_enter_file_name)
                .setView(view)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is trimmed here as well, so surrounding spaces never reach the
                        // listener: "  plan " is delivered as "plan". The empty check still
                        // protects the listener, although Save is normally disabled for blank
                        // text.
                        String name = fileNameET.getText().toString().trim();
                        if (fileNameListener != null && !name.isEmpty()) {
                            fileNameListener.onFileNameEntered(name);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getButton only returns the buttons after the dialog has been shown, which happens in
        // super.onStart. That is why this work sits here and not in onCreateDialog.
        final Button save = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Tools.getThemeColor(getActivity(), 50));
        save.setTextColor(Tools.getThemeColor(getActivity(), 50));
        // The starting state comes from the text already in the field, because the watcher below
        // reacts only to later edits.
        save.setEnabled(!fileNameET.getText().toString().trim().isEmpty());
        fileNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                save.setEnabled(!s.toString().trim().isEmpty());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public interface OnFileNameEnteredListener {
        void onFileNameEntered(String fileName);
    }
}
