package pl.dorvovio.matrix.view.activities.catalog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.json.service_catalog.JsonWorkplaceParser;
import pl.dorvovio.matrix.json.service_catalog.ProgressChainJsonParser;
import pl.dorvovio.matrix.model.catalog.OrderProgressChain;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.services.catalog.ServiceCatalogClient;
import pl.dorvovio.matrix.services.catalog.WorkplaceServiceDetailDownloader;
import pl.dorvovio.matrix.services.catalog.actions.CatalogActionSetServiceRepair;
import pl.dorvovio.matrix.services.catalog.actions.CatalogActionSetServiceReturn;
import pl.dorvovio.matrix.services.catalog.actions.CatalogActionSetServiceWithdraw;
import pl.dorvovio.matrix.utils.DialogDemoActionBarActivity;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.pictureDownloader.PictureDownloader;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.controls.ProgressBarHelper;
import pl.dorvovio.matrix.view.fragments.catalog.ServiceCatalogWorkplaceAcceptDialog;
import pl.dorvovio.matrix.view.fragments.catalog.ServiceCatalogWorkplaceDenyDialog;
import pl.dorvovio.matrix.view.fragments.catalog.ServiceWorkspaceFragment;
import pl.dorvovio.matrix.view.fragments.support.SupportNewTicketDialogFragment;

/**
 * Detail of one booked service (tab Services, or a workplace link): the booking data, its progress
 * chain and the actions the booking allows (accept, deny, repair, return, withdraw, report a
 * problem). Hands the booking back to StartActivity as "PRODUCT" when it goes back.
 */
public class WorkplaceServiceDetailActivity extends DialogDemoActionBarActivity {

    static final int ORDER_TYPE_INSTALL = 10;
    static final int ORDER_TYPE_UNINSTALL = 20;
    static final int ORDER_TYPE_REPAIR = 30;

    static final int STATE_OPEN = 1040;
    static final int STATE_APPROVED = 1042;
    static final int STATE_DECLINED = 1043;
    static final int STATE_PROVISIONED = 1045;
    static final int STATE_WITHDRAWN = 1048;
    static final int STATE_FULFILLED = 1049;
    static final int STATE_ACCEPTANCE_DENIED = 1051;
    static final int STATE_CANCELLED = 1052;

    private Product product;

    private ImageView image;
    private TextView name;
    private TextView paymentType;
    private TextView price;
    private TextView orderId;
    private TextView ordered;
    private TextView requestor;
    private TextView type;
    private TextView amount;
    private TextView state;
    private TextView description;
    private ServiceCatalogOpenOrderDetailActivity.ProgressChainView progressChain;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workplace_service_detail);
        DataContext.isInApp = true;

        product = (Product) getIntent().getSerializableExtra("selectedProduct");
        if (product == null) {
            Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), R.string.item_not_found, Snackbar.LENGTH_SHORT).show();
            finish();
            return;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.back));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViews();
        fillViews();
        registerReceiver();

        if (product.getProgressChain() == null || product.getProgressChain().isEmpty()) {
            if (NetworkConnectionHelper.checkConnection(this, false)) {
                new WorkplaceServiceDetailDownloader(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, product.getObjectId());
            }
        } else {
            progressChain.show(product.getProgressChain());
        }
    }

    private void findViews() {
        image = (ImageView) findViewById(R.id.order_details_image);
        name = (TextView) findViewById(R.id.order_name);
        paymentType = (TextView) findViewById(R.id.payment_type);
        price = (TextView) findViewById(R.id.price);
        orderId = (TextView) findViewById(R.id.order_id);
        ordered = (TextView) findViewById(R.id.ordered);
        requestor = (TextView) findViewById(R.id.requestor_value);
        type = (TextView) findViewById(R.id.type_value);
        amount = (TextView) findViewById(R.id.amount);
        state = (TextView) findViewById(R.id.status_text);
        description = (TextView) findViewById(R.id.description);
        progressChain = new ServiceCatalogOpenOrderDetailActivity.ProgressChainView(this);
    }

    private void fillViews() {
        int placeHolder = R.drawable.no_image_available;
        if (product.getImagePath() != null && !product.getImagePath().isEmpty()) {
            new PictureDownloader.Builder(product, image, placeHolder).buildAndStart();
        } else {
            image.setImageResource(placeHolder);
        }
        name.setText(product.getName());
        paymentType.setText(product.getPaymentString());
        price.setText(getPrice(product));
        price.setTextColor(Tools.getThemeColor(this, 100));
        orderId.setText(product.getOrderID());
        ordered.setText(product.getCreateDate());
        requestor.setText(product.getRequestor());
        type.setText(getOrderType(product.getOrderType()));
        amount.setText(product.getAmount());
        state.setText(getState(product));
        if (product.getDiscriptionHTML() != null && !product.getDiscriptionHTML().isEmpty()) {
            description.setText(Html.fromHtml(product.getDiscriptionHTML()).toString().trim());
        } else {
            description.setText(product.getDescription());
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("downloadProgressChain");
        filter.addAction("updateService");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("downloadProgressChain".equals(intent.getAction())) {
                    List<OrderProgressChain> chain = (List<OrderProgressChain>) intent.getSerializableExtra("progressChain");
                    if (chain != null) {
                        product.setProgressChain(chain);
                        progressChain.show(chain);
                    }
                } else {
                    // An accept or deny of this booking was sent.
                    updateView();
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }

    /**
     * Reloads the booking from the server after an action changed it, then shows its new data,
     * progress chain and actions.
     */
    public void updateView() {
        DataContext.SERVICE_CHANGE = true;
        if (NetworkConnectionHelper.checkConnection(this, true)) {
            new ReloadBookingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.catalog_service_menu, menu);
        return true;
    }

    /**
     * Offers only what the booking allows: accept or deny a provisioned service not yet accepted,
     * withdraw a booking whose order is still open, repair and return where the server allows
     * them; a problem can always be reported.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean waitsForAcceptance = product.getOrderState() == STATE_PROVISIONED
                && (product.getAcceptanceStatus() == null || product.getAcceptanceStatus() != 1);
        menu.findItem(R.id.catalog_menu_accept).setVisible(waitsForAcceptance);
        menu.findItem(R.id.catalog_menu_deny).setVisible(waitsForAcceptance);
        menu.findItem(R.id.catalog_menu_remind).setVisible(false);
        menu.findItem(R.id.catalog_menu_withdraw).setVisible(product.getOrderState() == STATE_OPEN);
        menu.findItem(R.id.catalog_menu_repair).setVisible(isAllowed(product.getRepairAllowed()));
        menu.findItem(R.id.catalog_menu_return).setVisible(isAllowed(product.getReturnAllowed()));
        menu.findItem(R.id.catalog_menu_incident).setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    private static boolean isAllowed(String flag) {
        return flag != null && ("true".equalsIgnoreCase(flag.trim()) || "1".equals(flag.trim()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.catalog_menu_accept: {
                ServiceCatalogWorkplaceAcceptDialog dialog = new ServiceCatalogWorkplaceAcceptDialog(this,
                        R.layout.service_catalog_rate_service, product, com.cyravia.mcm.R.style.MyDialogTheme);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.show();
                return true;
            }
            case R.id.catalog_menu_deny: {
                ServiceCatalogWorkplaceDenyDialog dialog = new ServiceCatalogWorkplaceDenyDialog(this,
                        R.layout.service_catalog_deny_service, product, com.cyravia.mcm.R.style.MyDialogTheme);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.show();
                return true;
            }
            case R.id.catalog_menu_repair:
                if (NetworkConnectionHelper.checkConnection(this, true)) {
                    new CatalogActionSetServiceRepair(this, null).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, product);
                }
                return true;
            case R.id.catalog_menu_return:
                if (NetworkConnectionHelper.checkConnection(this, true)) {
                    new CatalogActionSetServiceReturn(this, null, product).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, product);
                }
                return true;
            case R.id.catalog_menu_withdraw:
                if (NetworkConnectionHelper.checkConnection(this, true)) {
                    new CatalogActionSetServiceWithdraw(this, null).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, product);
                }
                return true;
            case R.id.catalog_menu_incident:
                if (NetworkConnectionHelper.checkConnection(this, true)) {
                    SupportNewTicketDialogFragment.getInstance(Tools.isTablet(this))
                            .show(getSupportFragmentManager(), "support_new_ticket");
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        result.putExtra("PRODUCT", product);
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

    private String getOrderType(int orderType) {
        switch (orderType) {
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

    private String getState(Product booking) {
        switch (booking.getOrderState()) {
            case STATE_OPEN:
                return getString(R.string.catalog_state_open);
            case STATE_APPROVED:
                return booking.getAcceptanceStatus() != null && booking.getAcceptanceStatus() == 1
                        ? getString(R.string.fulfilled) : getString(R.string.approved);
            case STATE_DECLINED:
                return getString(R.string.catalog_state_declined);
            case STATE_PROVISIONED:
                return getString(R.string.provisioned);
            case STATE_WITHDRAWN:
                return getString(R.string.catalog_state_withdrawn);
            case STATE_FULFILLED:
                return getString(R.string.fulfilled);
            case STATE_ACCEPTANCE_DENIED:
                return getString(R.string.catalog_state_acceptance_denied);
            case STATE_CANCELLED:
                return getString(R.string.catalog_state_cancelled);
            default:
                return booking.getActiveStepName() != null ? booking.getActiveStepName() : "";
        }
    }

    /**
     * Price plus the additional installation charge, e.g. "€ 14.75" for 10.5 and 4.25.
     */
    private String getPrice(Product booking) {
        if (booking.getPrice() == null || booking.getPrice().isEmpty()) {
            return "";
        }
        try {
            BigDecimal value = new BigDecimal(booking.getPrice());
            if (booking.getInstallPrice() != null && !booking.getInstallPrice().isEmpty()) {
                value = value.add(new BigDecimal(booking.getInstallPrice()));
            }
            String symbol = booking.getCurrencySymbol() != null ? booking.getCurrencySymbol() + " " : "";
            return symbol + new DecimalFormat("#0.00").format(value).replace(",", ".");
        } catch (NumberFormatException e) {
            return booking.getPrice();
        }
    }

    /**
     * Reads the booking again (getBookings for its order) together with its progress chain. A
     * booking the server no longer lists (withdrawn, returned) keeps its last data.
     */
    private class ReloadBookingTask extends AsyncTask<Void, Void, Product> {

        @Override
        protected void onPreExecute() {
            ProgressBarHelper.setProgressVisibility(WorkplaceServiceDetailActivity.this, R.id.progress, View.VISIBLE);
        }

        @Override
        protected Product doInBackground(Void... params) {
            ServiceCatalogClient client = new ServiceCatalogClient(WorkplaceServiceDetailActivity.this);
            Product found = null;
            try {
                String data = client.getWorkplaceItems(product.getOrderObjectId(), 0, 50);
                List<Product> bookings = new JsonWorkplaceParser().parseList(data);
                if (bookings != null) {
                    for (Product booking : bookings) {
                        if (booking.getObjectId() != null && booking.getObjectId().equals(product.getObjectId())) {
                            found = booking;
                            break;
                        }
                    }
                }
                Product target = found != null ? found : product;
                String json = client.getOrderProgressForService(target.getObjectId());
                List<OrderProgressChain> chain = new ProgressChainJsonParser().parseList(json);
                if (found != null) {
                    found.setProgressChain(chain);
                } else if (chain != null && !chain.isEmpty()) {
                    product.setProgressChain(chain);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return found;
        }

        @Override
        protected void onPostExecute(Product found) {
            ProgressBarHelper.setProgressVisibility(WorkplaceServiceDetailActivity.this, R.id.progress, View.GONE);
            if (isFinishing()) {
                return;
            }
            if (found != null) {
                product = found;
                fillViews();
            }
            progressChain.show(product.getProgressChain());
            supportInvalidateOptionsMenu();
            // The services list shows the change too.
            sendBroadcast(new Intent(ServiceWorkspaceFragment.UPDATE_SERVICES));
        }
    }
}
