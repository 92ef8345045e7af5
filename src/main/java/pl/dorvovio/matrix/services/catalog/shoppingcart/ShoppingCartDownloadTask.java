/*
 * Fetches the current user's shopping cart off the UI thread, parses it into a ShoppingCart and
 * publishes it app-wide. On success, onPostExecute stores the counted size and the cart in
 * DataContext, refreshes the fragment when one was given, and broadcasts CART_NOTIVICATION.
 * Failures cancel the task, which skips onPostExecute and its broadcast. onCancelled then shows a
 * maintenance dialog, an offline snackbar or a server error dialog instead.
 */
package pl.dorvovio.matrix.services.catalog.shoppingcart;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

import com.cyravia.m42mobile.R;

import java.io.IOException;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.json.service_catalog.ShopingCartJsonParser;
import pl.dorvovio.matrix.model.catalog.ShoppingCart;
import pl.dorvovio.matrix.model.catalog.ShoppingCartItem;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.fragments.catalog.ServiceShoppingCartFragment;

public class ShoppingCartDownloadTask extends AsyncTask<Void, Void, ShoppingCart> {
    private Activity activity = null;
    private Exception exception;
    /**
     * Set only by the fragment constructor. When it is null, the cart is still stored but no list
     * is refreshed.
     */
    ServiceShoppingCartFragment fragment = null;

    public ShoppingCartDownloadTask(Activity activity){
        this.activity = activity;
    }
    public ShoppingCartDownloadTask(ServiceShoppingCartFragment fragment){
        this.fragment = fragment;
        // The fragment must be attached when the task is built, because its activity is taken here
        // and later used for the client, the dialogs and the broadcast.
        this.activity=this.fragment.getActivity();
    }

    @Override
    protected ShoppingCart doInBackground(Void... params) {
        try {
            ShoppingCartClient client=new ShoppingCartClient(this.activity);
            String cart=client.getCartContent();
            // The response is checked for maintenance before parsing, and a MaintenanceException
            // cancels the task.
            MaintenanceException.isMaintenanceMode(cart);
            ShopingCartJsonParser parser=new ShopingCartJsonParser();
            return parser.parseObject(cart);
        } catch (MaintenanceException e) {
            this.cancel(true);
            this.exception=e;
        } catch (WebConnectionException e) {
            this.cancel(true);
            this.exception=e;
        } catch (IOException e) {
            // IOException also cancels but matches none of the checks in onCancelled, so nothing
            // is shown.
            this.cancel(true);
            this.exception=e;
        } catch (ServerErrorException e) {
            this.cancel(true);
            this.exception=e;
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        if (this.exception instanceof MaintenanceException) {
            AlertDialogHelper.showDialog(activity);
        }
        if (this.exception instanceof WebConnectionException) {
            Snackbar.make(this.activity.getWindow().getDecorView().findViewById(android.R.id.content),
                    R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
        }
        if (this.exception instanceof ServerErrorException) {
            AlertDialogHelper.showServerErrorDialog(this.activity);
        }
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(ShoppingCart result) {
        if(result!=null){
            // items without a product id are not counted
            int size=result.getItems().size();
            for (ShoppingCartItem item:result.getItems()) {
                if(item.getProduct().getID()==null)
                    size--;

            }
            // DataContext fields are static, so the size and the cart are seen across the app. For
            // example, 5 items of which 2 lack a product id give a size of 3.
            DataContext.shoppingCartSize=size;
            DataContext.cart=result;
            if(fragment!=null)
                fragment.setContentOfShoppingCartList();


        }

        // Sent whenever onPostExecute runs, including when parsing gave null and DataContext was
        // left unchanged.
        this.activity.sendBroadcast(new Intent(CheckChangesShopingCartService.CART_NOTIVICATION));



        super.onPostExecute(result);
    }
}
