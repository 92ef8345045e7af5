package pl.dorvovio.matrix.view.fragments.catalog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.catalog.ApprovalStatus;
import pl.dorvovio.matrix.model.catalog.Order;
import pl.dorvovio.matrix.services.catalog.approvals.ApprovalsSendDecline;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;

/**
 * Declines an order waiting for the user's approval. The decider has to give a reason, which is
 * sent with the decline of every product of the order.
 */
public class ServiceCatalogApprovalWithdrawDialog extends Dialog {

    private int layout = -1;
    private Order order = null;
    private MaterialEditText reasonTextView = null;
    private TextView done = null;
    private TextView back = null;
    private Context context = null;

    public ServiceCatalogApprovalWithdrawDialog(final Context context, final int layout, final Order order, final int theme) {
        super(context, theme);
        this.layout = layout;
        this.order = order;
        this.context = context;
        init();
    }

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
                String reason = reasonTextView.getText().toString().trim();
                if (reason.isEmpty()) {
                    // A decline needs a reason; the dialog stays open until one is given.
                    reasonTextView.setError(context.getString(R.string.please_enter_comment));
                    return;
                }
                if (NetworkConnectionHelper.checkConnection(context, true)) {
                    decline(reason);
                    dismiss();
                }
            }
        });
        setColor();
    }

    /**
     * Marks the order as being processed in every list that shows it, then sends the decline.
     */
    private void decline(String reason) {
        List<Order> orders = new ArrayList<Order>();
        orders.add(order);
        order.setProcessing(ApprovalStatus.PROCESSING);

        Intent processing = new Intent("chagneOrderStatuses");
        processing.putExtra("chagneOrders", (Serializable) orders);
        processing.putExtra("chagneStatus", ApprovalStatus.PROCESSING);
        context.sendBroadcast(processing);

        ApprovalsSendDecline sender = new ApprovalsSendDecline(context, reason);
        sender.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, orders);
    }

    private void setColor() {
        int color = Tools.getThemeColor(context, 100);
        reasonTextView.setPrimaryColor(color);
        done.setTextColor(color);
        back.setTextColor(color);
    }
}
