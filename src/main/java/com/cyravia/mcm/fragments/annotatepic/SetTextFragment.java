/*
 * Shows a dialog without a title, with a text field and Done and Cancel controls, and reports the
 * result through OnTextPutListener. Done sets textPut, hides the keyboard, passes the text to the
 * listener and dismisses. Every other way of closing reaches onDismiss with textPut still false,
 * and onTextPutCancel is sent from there. The listener is set only by the one-argument
 * constructor, so an instance built with the empty constructor has no listener and reports
 * nothing.
 */
package com.cyravia.mcm.fragments.annotatepic;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.cyravia.mcm.R;
import com.cyravia.mcm.utils.Tools;

/**
 * Asks for the text to put on the picture. Done hands it to the listener, which places it where the
 * user touches next; cancel (or back) tells the listener to leave the text mode.
 */
@SuppressLint("ValidFragment")
public class SetTextFragment extends DialogFragment {
    private OnTextPutListener listener;
    private EditText textET;
    /**
     * Done sets this before calling dismiss(), so onDismiss, which runs for every close, can tell
     * a finished entry from a cancel. Without it, Done would send onTextPut and then
     * onTextPutCancel as well.
     */
    private boolean textPut = false;

    public SetTextFragment(OnTextPutListener listener) {
        this.listener = listener;
    }

    public SetTextFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().getAttributes().windowAnimations = R.style.M42_DialogFragment_animation;
        // requestFeature has to be called before the window's content is set, and the content is
        // set only after onCreateDialog returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.set_text_fragment, container, false);
        textET = (EditText) view.findViewById(R.id.annotate_text_et);
        View cancel = view.findViewById(R.id.cancel_button);
        TextView done = (TextView) view.findViewById(R.id.done_button);
        done.setTextColor(Tools.getThemeColor(getActivity(), 100));
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textPut = true;
                Tools.hideKeyboard(textET);
                if (listener != null) {
                    // The text is passed as typed, untrimmed and possibly empty. Any check on it
                    // is left to the listener.
                    listener.onTextPut(textET.getText().toString());
                }
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel does not call the listener itself. The onDismiss that follows dismiss()
                // sends onTextPutCancel.
                Tools.hideKeyboard(textET);
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Both back and Cancel end up here with textPut false. Only the Done path sets it first,
        // so each close sends exactly one of the two callbacks.
        if (!textPut && listener != null) {
            listener.onTextPutCancel();
        }
    }

    public interface OnTextPutListener {
        void onTextPut(String text);

        void onTextPutCancel();
    }
}
