package pl.dorvovio.matrix.view.activities.catalog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;

import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.services.catalog.shoppingcart.CheckChangesShopingCartService;
import pl.dorvovio.matrix.utils.DialogDemoActionBarActivity;
import pl.dorvovio.matrix.view.fragments.catalog.ServiceCatalogProductDetailFragment;

/**
 * Phone screen of a catalog product: hosts ServiceCatalogProductDetailFragment (details, then the
 * buy steps) full screen. Extras: "selectedProduct", "buyButtonEnabled" and "showShoppingCart"
 * (buying and the cart are offered only when both are true), "addToCart" (start the buy flow at
 * once). Back steps through the buy flow before it leaves the screen.
 */
public class ServiceDetailActivity extends DialogDemoActionBarActivity {

    private static final String FRAGMENT_TAG = "ServiceCatalogProductDetailFragment";

    private ServiceCatalogProductDetailFragment fragment = null;
    private BroadcastReceiver receiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_detail);
        DataContext.isInApp = true;

        Product product = (Product) getIntent().getSerializableExtra("selectedProduct");
        if (product == null) {
            Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), R.string.item_not_found, Snackbar.LENGTH_SHORT).show();
            finish();
            return;
        }
        boolean buyButtonEnabled = getIntent().getBooleanExtra("buyButtonEnabled", false);
        boolean showShoppingCart = getIntent().getBooleanExtra("showShoppingCart", true);
        boolean addToCart = getIntent().getBooleanExtra("addToCart", false);

        fragment = (ServiceCatalogProductDetailFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = ServiceCatalogProductDetailFragment.getInstance(product, false, buyButtonEnabled && showShoppingCart, addToCart);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_container, fragment, FRAGMENT_TAG).commit();
        }

        // The cart badge follows the cart while the product is shown.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (fragment != null && fragment.getView() != null) {
                    fragment.updateShoppingCartPinVisibility(DataContext.shoppingCartSize);
                }
            }
        };
        IntentFilter filter = new IntentFilter(CheckChangesShopingCartService.CART_NOTIVICATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }

    /**
     * Inside the buy flow back returns to the previous step (the fragment calls back here once it
     * has left its first page); on the details page it closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (fragment != null && fragment.isAdded() && fragment.getActiveStepPosition() >= 0) {
            fragment.backAction();
            return;
        }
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
