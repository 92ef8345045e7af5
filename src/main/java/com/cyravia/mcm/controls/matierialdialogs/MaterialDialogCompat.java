/*
 * Wraps MaterialDialog.Builder behind AlertDialog.Builder style setters and writes straight into
 * its package-visible fields. The button listeners given here are stored as DialogInterface
 * listeners and are called by MaterialDialog.onAction with the dialog and the BUTTON_* constant.
 * No Callback is set and autoDismiss keeps its default of true.
 */
package com.cyravia.mcm.controls.matierialdialogs;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds a {@link MaterialDialog} through the methods of {@link android.app.AlertDialog.Builder}:
 * the button listeners get the dialog and the BUTTON_* constant, and every click closes the
 * dialog.
 */
public class MaterialDialogCompat {

    public static class Builder {

        private final MaterialDialog.Builder builder;

        public Builder(Context context) {
            builder = new MaterialDialog.Builder(context);
        }

        public Builder setTitle(int titleRes) {
            builder.title(titleRes);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            builder.title(title);
            return this;
        }

        public Builder setMessage(int messageRes) {
            builder.content(messageRes);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            builder.content(message);
            return this;
        }

        public Builder setIcon(int iconRes) {
            builder.icon(iconRes);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            // MaterialDialog.Builder has no setter for this, so the field is written directly.
            builder.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
            return setPositiveButton(builder.context.getText(textRes), listener);
        }

        /**
         * A null listener still shows the button; a click on it then only closes the dialog.
         */
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.positiveText = text;
            builder.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
            builder.negativeText(textRes);
            builder.negativeListener = listener;
            return this;
        }

        public Builder setNeutralButton(int textRes, DialogInterface.OnClickListener listener) {
            builder.neutralText(textRes);
            builder.neutralListener = listener;
            return this;
        }

        /**
         * Each call makes a new dialog from the same settings; show builds one and shows it.
         */
        public MaterialDialog create() {
            return builder.build();
        }

        public MaterialDialog show() {
            return builder.show();
        }
    }
}
