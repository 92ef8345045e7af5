/*
 * Dialog that collects a free-text reason and withdraws one order. init inflates the given layout,
 * makes cancel a plain dismiss, and on done runs CatalogActionSetOrderWithdraw with the Order
 * model and the owning ServiceOpenOrdersFragment, then closes. No connection check is made first.
 */
package pl.dorvovio.matrix.view.fragments.catalog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import pl.dorvovio.matrix.model.catalog.Order;
import pl.dorvovio.matrix.services.catalog.actions.CatalogActionSetOrderWithdraw;
import pl.dorvovio.matrix.utils.Tools;

public class ServiceCatalogWithdrawDialog extends Dialog {

    private int layout = -1;
    private Order model = null;
    private MaterialEditText reasonTextView = null;
    private TextView done = null;
    private TextView back = null;
    /**
     * Set only by the five-argument constructor; setColor casts it to Activity.
     */
    private Context context = null;
    private ServiceOpenOrdersFragment fragment;

    public ServiceCatalogWithdrawDialog(final Context context, final int layout) {
        super(context);
        this.layout = layout;
        init();
    }

    /**
     * Full constructor: model and fragment are what the done button hands to the withdraw action.
     */
    public ServiceCatalogWithdrawDialog(final Context context, ServiceOpenOrdersFragment fragment, final int layout, final Order model, final int theme) {
        super(context, theme);
        this.layout = layout;
        this.model = model;
        this.context = context;
        this.fragment = fragment;
        init();
    }

    /**
     * The layout must contain cancel_deny, deny_comment and done_deny, or the calls on the missing
     * view throw.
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

                // The reason is read as typed, so an empty field sends an empty string.
                CatalogActionSetOrderWithdraw action = new CatalogActionSetOrderWithdraw(context, fragment, reason);
                action.execute(model);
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
