/*
 * Dialog that collects a free-text reason and sends a remind action for one order. init inflates
 * the given layout, hooks cancel to a plain dismiss, and on done checks connectivity through
 * NetworkConnectionHelper before running CatalogActionSetOrderRemind with the order ID. The dialog
 * closes either way.
 */
package pl.dorvovio.matrix.view.fragments.catalog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import pl.dorvovio.matrix.services.catalog.actions.CatalogActionSetOrderRemind;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;

public class ServiceCatalogRemindDialog extends Dialog {

    private int layout = -1;
    private String orderId = null;
    private MaterialEditText reasonTextView = null;
    private TextView done = null;
    private TextView back = null;
    /**
     * Set only by the four-argument constructor; with the two-argument one it stays null, and
     * setColor casts it to Activity.
     */
    private Context context = null;
    private ServiceOpenOrdersFragment fragment;

    public ServiceCatalogRemindDialog(final Context context, final int layout) {
        super(context);
        this.layout = layout;
        init();
    }

    public ServiceCatalogRemindDialog(final Context context, final int layout, final String orderId, final int theme) {
        super(context, theme);
        this.layout = layout;
        this.orderId = orderId;
        this.context = context;
        init();
    }

    /**
     * The layout must contain cancel_deny, deny_comment and done_deny; if one is missing,
     * findViewById returns null and the next call on it throws.
     */
    private void init() {
        setContentView(this.layout);

        back = (TextView) findViewById(R.id.cancel_deny);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });

        reasonTextView = (MaterialEditText) findViewById(R.id.deny_comment);
        reasonTextView.clearFocus();

        done = (TextView) findViewById(R.id.done_deny);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String reason = reasonTextView.getText().toString();

                // The action runs only when the connection check passes, but the dialog is
                // dismissed in both cases, so an offline tap discards the typed reason.
                if (NetworkConnectionHelper.checkConnection(ActivityMediator.getInstance().getActivity(), true)) {
                    CatalogActionSetOrderRemind action = new CatalogActionSetOrderRemind(context, fragment, reason);
                    action.execute(orderId);
                }
                dismiss();
            }
        });
        setColor();
    }

    private void setColor() {
        // Applies one theme colour to the text field and both buttons.
        int color = Tools.getThemeColor((Activity) context, 100);
        reasonTextView.setPrimaryColor(color);
        done.setTextColor(color);
        back.setTextColor(color);
    }
}
