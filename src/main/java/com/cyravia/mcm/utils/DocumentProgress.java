/*
 * Drives one app-wide progress dialog through static fields, so every caller shares the same
 * dialog, bar, label, cancel flag and current activity. init inflates the layout from the stored
 * activity and wires the cancel button. An activity must therefore be set first, through the
 * constructor, getInstance or showProgressDialog(Activity, boolean). The static setters work only
 * after init has created the views. The cancel button only raises a flag and hides the dialog, so
 * the code doing the work, such as a download task, must poll isCancelProgress and stop itself.
 */
package com.cyravia.mcm.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyravia.mcm.R;

public class DocumentProgress {
    private static AlertDialog progressDialog;
    private static ProgressBar progressBar;
    private static TextView infoTV;
    private static Button progressCancelBtn;
    private static Activity activity;
    /**
     * Set only by the cancel button and cleared by every init, so a newly built dialog always
     * starts uncancelled.
     */
    private static boolean cancelProgress;
    private static View view;
    private static DocumentProgress documentProgress;

    private static void init() {
        LayoutInflater inflater = activity.getLayoutInflater();

        view = inflater.inflate(R.layout.download_progress_bar_dialog, null);

        infoTV = (TextView) view.findViewById(R.id.infoText);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_loading);
        // Both drawables are tinted with the theme color, so the bar matches whichever mode is
        // active later.
        progressBar.getProgressDrawable().setColorFilter(Tools.getThemeColor(activity, 100), PorterDuff.Mode.SRC_IN);
        progressBar.getIndeterminateDrawable().setColorFilter(Tools.getThemeColor(activity, 100), PorterDuff.Mode.MULTIPLY);
        view.invalidate();
        // The bar starts indeterminate until setMaxProgress supplies a total.
        progressBar.setIndeterminate(true);
        setCancelProgress(false);
        progressCancelBtn = (Button) view.findViewById(R.id.cancel_progress_btn);
        progressCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCancelProgress(true);
                hideProgressDialog();
            }
        });
    }

    public DocumentProgress(Activity activity) {
        setActivity(activity);
        init();
    }

    public static void showProgressDialog(String text) {
        // If a dialog is already visible, only its text changes and it is shown again; no new
        // views are inflated.
        if (progressDialog != null && progressDialog.isShowing()) {
            setTextView(text);
            progressDialog.setView(view);
            progressDialog.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Re-inflates the views for the current activity, which also resets the cancel flag.
            init();
            builder.setView(view);

            // Swallow the back key so the dialog can't be dismissed with it
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
            // With empty text, the label keeps whatever the freshly inflated layout holds.
            if (!text.isEmpty()) {
                setTextView(text);
            }
            progressDialog = builder.create();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    public static void showProgressDialog(Activity activity, boolean show) {
        setActivity(activity);
        if (show) {

            showProgressDialog("");
        } else if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public static void hideProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Creates the shared instance on first use. Later calls only swap the stored activity and
     * leave the existing views in place.
     */
    public static synchronized DocumentProgress getInstance(Activity activity) {
        if (documentProgress == null) {
            documentProgress = new DocumentProgress(activity);
            init();
        } else {
            setActivity(activity);
        }
        return documentProgress;
    }

    private static void setActivity(Activity activity) {
        DocumentProgress.activity = activity;
    }


    public static void setProgress(int value) {
        progressBar.setProgress(value);
        view.invalidate();
    }

    /**
     * Switches the bar to determinate, so values passed to setProgress show against this maximum.
     */
    public static void setMaxProgress(int value) {
        progressBar.setIndeterminate(false);
        progressBar.setMax(value);
        view.invalidate();
    }

    public static int getProgress() {
        return progressBar.getProgress();
    }

    public static ProgressBar getProgressBar() {
        return progressBar;
    }

    public static void setProgressBar(ProgressBar progressBar) {
        DocumentProgress.progressBar = progressBar;
    }

    public static void setTextView(String text) {
        infoTV.setText(text);
    }

    public static boolean isCancelProgress() {
        return cancelProgress;
    }

    private static void setCancelProgress(boolean cancelProgress) {
        DocumentProgress.cancelProgress = cancelProgress;
    }

    public static void hideCancelButton() {
        progressCancelBtn.setVisibility(View.GONE);
    }
}
