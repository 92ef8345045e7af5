package pl.dorvovio.matrix.view.activities.catalog;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.databaseManagement.GlobalSettings;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.catalog.Costs;
import pl.dorvovio.matrix.model.catalog.Order;
import pl.dorvovio.matrix.model.catalog.OrderProgressChain;
import pl.dorvovio.matrix.services.catalog.actions.CatalogActionSetOrderAccept;
import pl.dorvovio.matrix.services.catalog.actions.CatalogActionSetOrderDeny;
import pl.dorvovio.matrix.services.catalog.orders.OrderDetailDownloaderTask;
import pl.dorvovio.matrix.utils.DialogDemoActionBarActivity;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.adapters.OpenOrderProgressGalleryAdapter;
import pl.dorvovio.matrix.view.adapters.ServiceOpenOrderProductsAdapter;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.fragments.catalog.ServiceCatalogRemindDialog;
import pl.dorvovio.matrix.view.fragments.catalog.ServiceCatalogWithdrawDialog;

/**
 * Detail of one of the user's open orders: its data, the ordered services, the progress chain
 * loaded from the server, and the actions the order's state allows (remind the deciders, withdraw,
 * accept or deny the delivered order). Hands the order back as "ORDER" when it goes back.
 */
public class ServiceCatalogOpenOrderDetailActivity extends DialogDemoActionBarActivity {

    static final int ORDER_TYPE_INSTALL = 10;
    static final int ORDER_TYPE_UNINSTALL = 20;
    static final int ORDER_TYPE_REPAIR = 30;

    static final int STATE_OPEN = 1040;
    static final int STATE_APPROVED = 1042;
    static final int STATE_PROVISIONED = 1045;

    private Order order;

    private ProgressChainView progressChain;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_order_detail);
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

        ListView products = (ListView) findViewById(R.id.service_list);
        products.setAdapter(new ServiceOpenOrderProductsAdapter(this, R.layout.service_catalog_open_order_product_item, order.getProducts()));

        progressChain = new ProgressChainView(this);
        registerReceiver();
        progressChain.show(order.getOrderProgress());
        if (NetworkConnectionHelper.checkConnection(this, false)) {
            new OrderDetailDownloaderTask(this).execute(order);
        }
    }

    private void fillHeader() {
        ((TextView) findViewById(R.id.order_number)).setText(order.getTicketNumber());
        ((TextView) findViewById(R.id.created_value)).setText(order.getCreatedDate() != null
                ? Tools.getDateFromTimeStamp(order.getCreatedDate().toString()) : "");
        ((TextView) findViewById(R.id.requestor_value)).setText(order.getRequester());
        ((TextView) findViewById(R.id.type_value)).setText(getOrderType(order.getType()));
        ((TextView) findViewById(R.id.status_text)).setText(order.getStateDisplay());
        TextView total = (TextView) findViewById(R.id.total_value);
        total.setText(getTotal(order.getCosts()));
        total.setTextColor(Tools.getThemeColor(this, 100));
    }

    private String getOrderType(String type) {
        switch (type != null && type.matches("\\d+") ? Integer.parseInt(type) : 0) {
            case ORDER_TYPE_INSTALL:
                return getString(R.string.install);
            case ORDER_TYPE_UNINSTALL:
                return getString(R.string.uninstall);
            case ORDER_TYPE_REPAIR:
                return getString(R.string.catalog_repair);
            default:
                return "";
        }
    }

    /**
     * Installation, purchase and recurring yearly costs together; empty when the order has no
     * costs.
     */
    private String getTotal(Costs costs) {
        if (costs == null) {
            return "";
        }
        BigDecimal sum = BigDecimal.ZERO;
        sum = sum.add(toDecimal(costs.getTotalInstallationCosts()));
        sum = sum.add(toDecimal(costs.getTotalPurchase()));
        sum = sum.add(toDecimal(costs.getTotalRecurringYearCosts()));
        String currency = GlobalSettings.getSettings() != null && GlobalSettings.getSettings().getCurrency() != null
                ? GlobalSettings.getSettings().getCurrency() + " " : "";
        return currency + new DecimalFormat("#0.00").format(sum).replace(",", ".");
    }

    private static BigDecimal toDecimal(String value) {
        if (value == null || value.isEmpty()) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(value);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                List<OrderProgressChain> chain = (List<OrderProgressChain>) intent.getSerializableExtra("progressChain");
                if (chain != null) {
                    order.setOrderProgress(chain);
                    progressChain.show(chain);
                }
                // The download also read the order's state, which an action may have changed.
                fillHeader();
                supportInvalidateOptionsMenu();
            }
        };
        IntentFilter filter = new IntentFilter("downloadProgressChain");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.catalog_service_menu, menu);
        return true;
    }

    /**
     * An open order can be reminded; an order not yet delivered can be withdrawn; a delivered
     * (provisioned) order waits for the user to accept or deny it.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int state = order.getState() != null ? order.getState() : 0;
        menu.findItem(R.id.catalog_menu_remind).setVisible(state == STATE_OPEN);
        menu.findItem(R.id.catalog_menu_withdraw).setVisible(state == STATE_OPEN || state == STATE_APPROVED);
        menu.findItem(R.id.catalog_menu_accept).setVisible(state == STATE_PROVISIONED);
        menu.findItem(R.id.catalog_menu_deny).setVisible(state == STATE_PROVISIONED);
        menu.findItem(R.id.catalog_menu_repair).setVisible(false);
        menu.findItem(R.id.catalog_menu_return).setVisible(false);
        menu.findItem(R.id.catalog_menu_incident).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.catalog_menu_remind: {
                DataContext.SERVICE_CHANGE = true;
                ServiceCatalogRemindDialog dialog = new ServiceCatalogRemindDialog(this, R.layout.service_catalog_remind_order,
                        order.getOrderObjectID(), com.cyravia.mcm.R.style.MyDialogTheme);
                showDialog(dialog);
                return true;
            }
            case R.id.catalog_menu_withdraw: {
                DataContext.SERVICE_CHANGE = true;
                ServiceCatalogWithdrawDialog dialog = new ServiceCatalogWithdrawDialog(this, null, R.layout.service_catalog_withdraw_order,
                        order, com.cyravia.mcm.R.style.MyDialogTheme);
                showDialog(dialog);
                return true;
            }
            case R.id.catalog_menu_accept:
                showAcceptDialog();
                return true;
            case R.id.catalog_menu_deny:
                showDenyDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showDialog(Dialog dialog) {
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Accepting a delivered order asks for a rating (whole stars) and an optional comment.
     */
    private void showAcceptDialog() {
        final Dialog dialog = new Dialog(this, com.cyravia.mcm.R.style.MyDialogTheme);
        dialog.setContentView(R.layout.service_catalog_rate_service);
        final RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.service_ratingbar);
        final MaterialEditText comment = (MaterialEditText) dialog.findViewById(R.id.support_reason);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel_service);
        TextView done = (TextView) dialog.findViewById(R.id.done_accept_service);
        int color = Tools.getThemeColor(this, 100);
        comment.setPrimaryColor(color);
        cancel.setTextColor(color);
        done.setTextColor(color);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkConnectionHelper.checkConnection(ServiceCatalogOpenOrderDetailActivity.this, true)) {
                    DataContext.SERVICE_CHANGE = true;
                    new CatalogActionSetOrderAccept(ServiceCatalogOpenOrderDetailActivity.this, null,
                            comment.getText().toString(), (int) ratingBar.getRating())
                            .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, order);
                }
                dialog.dismiss();
            }
        });
        showDialog(dialog);
    }

    /**
     * Denying a delivered order needs a reason.
     */
    private void showDenyDialog() {
        final Dialog dialog = new Dialog(this, com.cyravia.mcm.R.style.MyDialogTheme);
        dialog.setContentView(R.layout.service_catalog_deny_service);
        final MaterialEditText reason = (MaterialEditText) dialog.findViewById(R.id.deny_comment);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel_deny);
        TextView done = (TextView) dialog.findViewById(R.id.done_deny);
        int color = Tools.getThemeColor(this, 100);
        reason.setPrimaryColor(color);
        cancel.setTextColor(color);
        done.setTextColor(color);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = reason.getText().toString().trim();
                if (text.isEmpty()) {
                    reason.setError(getString(R.string.please_enter_comment));
                    return;
                }
                if (NetworkConnectionHelper.checkConnection(ServiceCatalogOpenOrderDetailActivity.this, true)) {
                    DataContext.SERVICE_CHANGE = true;
                    new CatalogActionSetOrderDeny(ServiceCatalogOpenOrderDetailActivity.this, null, text)
                            .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, order);
                }
                dialog.dismiss();
            }
        });
        showDialog(dialog);
    }

    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        result.putExtra("ORDER", order);
        setResult(RESULT_OK, result);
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

    /**
     * The progress chain of an order or a booking (WorkplaceServiceDetailActivity shows its chain
     * with it too): the steps in the gallery, and the title, text and date of the step selected
     * there. Showing a chain selects its active step.
     */
    static class ProgressChainView {

        private final Gallery gallery;
        private final TextView stepTitle;
        private final TextView stepText;
        private final TextView stepDate;
        private final List<OrderProgressChain> steps = new ArrayList<OrderProgressChain>();
        private final OpenOrderProgressGalleryAdapter adapter;

        ProgressChainView(Activity activity) {
            gallery = (Gallery) activity.findViewById(R.id.progress_gallery);
            stepTitle = (TextView) activity.findViewById(R.id.step_title);
            stepText = (TextView) activity.findViewById(R.id.step_text);
            stepDate = (TextView) activity.findViewById(R.id.step_date);
            adapter = new OpenOrderProgressGalleryAdapter(activity, R.layout.service_catalog_open_orders_detail_view_progres_item, steps);
            gallery.setAdapter(adapter);
            gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    showStep(steps.get(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        void show(List<OrderProgressChain> chain) {
            steps.clear();
            if (chain != null) {
                steps.addAll(chain);
            }
            adapter.notifyDataSetChanged();
            int active = adapter.getActiveStep();
            if (active >= steps.size()) {
                active = steps.size() - 1;
            }
            if (active >= 0) {
                gallery.setSelection(active);
                showStep(steps.get(active));
            } else {
                showStep(null);
            }
        }

        private void showStep(OrderProgressChain step) {
            if (step == null) {
                stepTitle.setText("");
                stepText.setText("");
                stepDate.setText("");
                return;
            }
            stepTitle.setText(step.getTitle());
            StringBuilder text = new StringBuilder();
            if (step.getLine1() != null) {
                text.append(step.getLine1());
            }
            if (step.getLine2() != null) {
                if (text.length() > 0) {
                    text.append("\n");
                }
                text.append(step.getLine2());
            }
            stepText.setText(text.toString());
            stepDate.setText(step.getCreatedDate() != null ? step.getCreatedDate() : "");
        }
    }
}
