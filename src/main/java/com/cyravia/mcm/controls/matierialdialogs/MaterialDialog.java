/*
 * Shows an AlertDialog configured from a Builder, with its button clicks rerouted so that a click
 * need not close the dialog. The constructor copies the title, message, icon, custom view,
 * cancelable flag and button labels into the AlertDialog. onCreate, once the buttons exist, makes
 * this object their click listener and applies the colours. onClick finds the button that was hit,
 * and onAction calls the Callback and then the DialogInterface listener for it, dismissing
 * afterwards only when autoDismiss is true. The dialog keeps the builder and reads it at click
 * time.
 */
package com.cyravia.mcm.controls.matierialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

/**
 * A material styled alert dialog built from a {@link Builder}. Its buttons report to a
 * {@link Callback}; unless the builder turns auto dismiss off, a click also closes the dialog.
 */
public class MaterialDialog extends AlertDialog implements View.OnClickListener {

    /**
     * Kept for the dialog's whole life; onCreate, onAction and getCustomView read its fields when
     * they run, not at construction.
     */
    private final Builder builder;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        // Each part is set only when the builder has it; a null leaves the AlertDialog as it is.
        if (builder.title != null) {
            setTitle(builder.title);
        }
        if (builder.content != null) {
            setMessage(builder.content);
        }
        if (builder.icon != null) {
            setIcon(builder.icon);
        }
        if (builder.customView != null) {
            setView(builder.customView);
        }
        // True unless MaterialDialogCompat's setCancelable wrote false into the builder.
        setCancelable(builder.cancelable);
        // The buttons get no listener here; onCreate replaces their click handling so that auto
        // dismiss can be turned off.
        if (builder.positiveText != null) {
            // The cast selects the DialogInterface.OnClickListener overload; a bare null would be
            // ambiguous with the Message overload.
            setButton(BUTTON_POSITIVE, builder.positiveText, (DialogInterface.OnClickListener) null);
        }
        if (builder.negativeText != null) {
            setButton(BUTTON_NEGATIVE, builder.negativeText, (DialogInterface.OnClickListener) null);
        }
        if (builder.neutralText != null) {
            setButton(BUTTON_NEUTRAL, builder.neutralText, (DialogInterface.OnClickListener) null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before the loop: super.onCreate builds the button views that getButton hands
        // back.
        super.onCreate(savedInstanceState);
        for (DialogAction action : DialogAction.values()) {
            Button button = getButton(whichOf(action));
            if (button == null) {
                continue;
            }
            // Replaces AlertDialog's own button handler, which dismisses on every click, so
            // onClick alone decides what happens.
            button.setOnClickListener(this);
            // A colour of 0 means none was set, so fully transparent black cannot be chosen; the
            // neutral button always keeps its theme colour.
            if (action == DialogAction.POSITIVE && builder.positiveColor != 0) {
                button.setTextColor(builder.positiveColor);
            } else if (action == DialogAction.NEGATIVE && builder.negativeColor != 0) {
                button.setTextColor(builder.negativeColor);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by identity against the three buttons; any other view is
        // ignored.
        for (DialogAction action : DialogAction.values()) {
            if (v == getButton(whichOf(action))) {
                onAction(action);
                return;
            }
        }
    }

    /**
     * The Callback runs before the DialogInterface listener of the same button, and the neutral
     * button has only the listener. Both run while the dialog is still showing.
     */
    private void onAction(DialogAction action) {
        switch (action) {
            case POSITIVE:
                if (builder.callback != null) {
                    builder.callback.onPositive(this);
                }
                if (builder.positiveListener != null) {
                    builder.positiveListener.onClick(this, BUTTON_POSITIVE);
                }
                break;
            case NEGATIVE:
                if (builder.callback != null) {
                    builder.callback.onNegative(this);
                }
                if (builder.negativeListener != null) {
                    builder.negativeListener.onClick(this, BUTTON_NEGATIVE);
                }
                break;
            case NEUTRAL:
                if (builder.neutralListener != null) {
                    builder.neutralListener.onClick(this, BUTTON_NEUTRAL);
                }
                break;
        }
        // With autoDismiss false the dialog stays up until a callback or listener dismisses it.
        if (builder.autoDismiss) {
            dismiss();
        }
    }

    /**
     * Any action other than POSITIVE and NEGATIVE maps to BUTTON_NEUTRAL.
     */
    private static int whichOf(DialogAction action) {
        switch (action) {
            case POSITIVE:
                return BUTTON_POSITIVE;
            case NEGATIVE:
                return BUTTON_NEGATIVE;
            default:
                return BUTTON_NEUTRAL;
        }
    }

    /**
     * The view inflated from the layout given to {@link Builder#customView(int)}, or null.
     */
    public View getCustomView() {
        return builder.customView;
    }

    /**
     * Receives the clicks on the positive and negative buttons.
     */
    public interface Callback {
        void onPositive(MaterialDialog dialog);

        void onNegative(MaterialDialog dialog);
    }

    public static class Builder {

        /**
         * Package-visible fields, so MaterialDialog and MaterialDialogCompat read and write them
         * directly.
         */
        final Context context;
        CharSequence title;
        CharSequence content;
        Drawable icon;
        View customView;
        CharSequence positiveText;
        CharSequence negativeText;
        CharSequence neutralText;
        /**
         * 0 means no colour was set, and the theme's colour is used; see onCreate.
         */
        int positiveColor;
        int negativeColor;
        boolean autoDismiss = true;
        boolean cancelable = true;
        Callback callback;
        // Set by MaterialDialogCompat, which reports clicks the AlertDialog way.
        DialogInterface.OnClickListener positiveListener;
        DialogInterface.OnClickListener negativeListener;
        DialogInterface.OnClickListener neutralListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            // The resource text is read once, here, through the builder's context.
            return title(context.getText(titleRes));
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder icon(int iconRes) {
            // Loaded at once, so an unknown resource id fails at this call rather than at show.
            this.icon = ContextCompat.getDrawable(context, iconRes);
            return this;
        }

        public Builder positiveText(int textRes) {
            return positiveText(context.getText(textRes));
        }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder negativeText(int textRes) {
            this.negativeText = context.getText(textRes);
            return this;
        }

        public Builder neutralText(int textRes) {
            this.neutralText = context.getText(textRes);
            return this;
        }

        public Builder positiveColor(int color) {
            this.positiveColor = color;
            return this;
        }

        public Builder negativeColor(int color) {
            this.negativeColor = color;
            return this;
        }

        /**
         * Inflates the layout and shows it as the dialog's content; see
         * {@link MaterialDialog#getCustomView()}.
         */
        public Builder customView(int layoutRes) {
            // Inflated without a parent, so the layout_ attributes of the root are ignored.
            this.customView = LayoutInflater.from(context).inflate(layoutRes, null);
            return this;
        }

        /**
         * With false the buttons only report their clicks and the callback closes the dialog.
         */
        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder callback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        /**
         * Each call builds a new dialog, so calling it twice shows two dialogs.
         */
        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
