/*
 * Shows the shopping cart on a phone by embedding the cart fragment in the content container.
 * Whenever the screen is created, it also starts a cart download if the device is online.
 */
package pl.dorvovio.matrix.view.activities.catalog;

import android.os.AsyncTask;
import android.os.Bundle;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.services.catalog.shoppingcart.ShoppingCartDownloadTask;
import pl.dorvovio.matrix.utils.DialogDemoActionBarActivity;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.fragments.catalog.ShoppingCartDialogFragment;

/**
 * Phone screen of the shopping cart: ShoppingCartDialogFragment embedded full screen (cart list,
 * then checkout). The cart is read again from the server when the screen opens; the fragment's
 * close and a placed order leave through onBackPressed.
 */
public class ShoppingCartActivity extends DialogDemoActionBarActivity {

    private static final String FRAGMENT_TAG = "ShoppingCartDialogFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        DataContext.isInApp = true;

        // On recreation the fragment is restored under FRAGMENT_TAG, so a new one is added only
        // when none exists.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_container, ShoppingCartDialogFragment.newInstance(false), FRAGMENT_TAG)
                    .commit();
        }

        // The list shows the cart held in DataContext at once and redraws when the download ends.
        if (NetworkConnectionHelper.checkConnection(this, false)) {
            // The serial executor runs this download after any task already queued there, one at a
            // time.
            new ShoppingCartDownloadTask(this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Zero means no enter animation for the screen shown next; only this screen's exit is
        // animated.
        overridePendingTransition(0, R.anim.top_to_down_out);
    }
}
