package pl.dorvovio.matrix.view.activities.catalog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.catalog.ApprovalStatus;
import pl.dorvovio.matrix.model.catalog.Order;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.services.catalog.approvals.ApprovalsSendAccept;
import pl.dorvovio.matrix.utils.DialogDemoActionBarActivity;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.adapters.ServiceApprovalDetailAdapter;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.fragments.catalog.ServiceCatalogApprovalWithdrawDialog;

/**
 * Detail of an order waiting for the user's decision (tab Approvals, dashboard, approval link).
 * Lists the order's services: the optional ones can be unchecked, and approving then declines the
 * unchecked ones and approves the rest; decline asks for a reason and declines the whole order.
 * The screen closes once the decision reached the server.
 */
public class ServiceCatalogApprovalDetailsActivity extends DialogDemoActionBarActivity {

    private Order order;
    private ServiceApprovalDetailAdapter adapter;
    private TextView approveButton;
    private TextView declineButton;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_details);
        DataContext.isInApp = true;

        order = (Order) getIntent().getSerializableExtra("selectedOrder");
        if (order == null) {
            Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), R.string.item_not_found, Snackbar.LENGTH_SHORT).show();
            finish();
            return;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.back));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fillHeader();

        // Every service of an undecided order starts checked, so approving right away approves
        // the whole order.
        for (Product product : order.getProducts()) {
            if (product.getApprovalStatus() != null && product.getApprovalStatus() == 0) {
                product.setChecked(true);
            }
        }

        approveButton = (TextView) findViewById(R.id.approve_item_btn);
        declineButton = (TextView) findViewById(R.id.decline_item_btn);
        int color = Tools.getThemeColor(this, 100);
        approveButton.setTextColor(color);
        declineButton.setTextColor(color);

        ListView list = (ListView) findViewById(R.id.service_list);
        adapter = new ServiceApprovalDetailAdapter(this, R.layout.service_catalog_approval_detail_item, order, order.getProducts(), this);
        list.setAdapter(adapter);

        approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                approve();
            }
        });
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceCatalogApprovalWithdrawDialog dialog = new ServiceCatalogApprovalWithdrawDialog(ServiceCatalogApprovalDetailsActivity.this,
                        R.layout.service_approval_withdraw_dialog, order, com.cyravia.mcm.R.style.MyDialogTheme);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.show();
            }
        });
        updateButtons();
        registerReceiver();
    }

    private void fillHeader() {
        ((TextView) findViewById(R.id.order_number)).setText(order.getTicketNumber());
        ((TextView) findViewById(R.id.created_value)).setText(order.getCreatedDate() != null
                ? Tools.getDateFromTimeStamp(order.getCreatedDate().toString()) : "");
        ((TextView) findViewById(R.id.requestor_value)).setText(order.getRequester());
        ((TextView) findViewById(R.id.recipient_value)).setText(order.getRecipient());
        ((TextView) findViewById(R.id.type_value)).setText(order.getOrderTypeDisplay());
        ((TextView) findViewById(R.id.reason_value)).setText(order.getReason());
        ((TextView) findViewById(R.id.status_text)).setText(order.getStateDisplay());
    }

    /**
     * The decision buttons show only while the order needs a decision and none is being sent.
     */
    private void updateButtons() {
        boolean open = order.needDecision() && order.getProcessing() != ApprovalStatus.PROCESSING
                && order.getProcessing() != ApprovalStatus.PROCEED;
        approveButton.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
        declineButton.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
    }

    private void approve() {
        if (!NetworkConnectionHelper.checkConnection(this, true)) {
            return;
        }
        List<Order> orders = new ArrayList<Order>();
        orders.add(order);
        order.setProcessing(ApprovalStatus.PROCESSING);
        updateButtons();

        Intent processing = new Intent("chagneOrderStatuses");
        processing.putExtra("chagneOrders", (Serializable) orders);
        processing.putExtra("chagneStatus", ApprovalStatus.PROCESSING);
        sendBroadcast(processing);

        ApprovalsSendAccept sender = new ApprovalsSendAccept(this, "");
        sender.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, orders);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("chagneOrderStatuses");
        filter.addAction("refreshApprovals");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("refreshApprovals".equals(intent.getAction())) {
                    // The decision was sent; the approvals list reloads when it shows again.
                    DataContext.needApprovalsRefresh = true;
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    return;
                }
                List<Order> orders = (List<Order>) intent.getSerializableExtra("chagneOrders");
                ApprovalStatus status = (ApprovalStatus) intent.getSerializableExtra("chagneStatus");
                if (orders == null || status == null) {
                    return;
                }
                for (Order changed : orders) {
                    if (changed.getOrderObjectID() != null && changed.getOrderObjectID().equals(order.getOrderObjectID())) {
                        order.setProcessing(status);
                        updateButtons();
                    }
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }
}
