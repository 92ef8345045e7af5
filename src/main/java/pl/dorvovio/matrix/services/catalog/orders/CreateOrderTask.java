/*
 * Sends the checkout on a background thread and then settles the cart screen on the main thread.
 * doInBackground builds the JSON body from the current user, the currency setting and the form
 * parameters, posts it, and checks the reply for maintenance mode. Any failure stores the
 * exception and cancels the task, so onCancelled shows a single message. Both outcomes close the
 * fragment. Only the success path resets the shared cart state in DataContext.
 */
package pl.dorvovio.matrix.services.catalog.orders;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

import com.cyravia.m42mobile.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.databaseManagement.GlobalSettings;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.io.net.ServiceFactory;
import pl.dorvovio.matrix.io.net.WebClient;
import pl.dorvovio.matrix.io.net.WebClientFactory;
import pl.dorvovio.matrix.json.client.RequestMethodEnum;
import pl.dorvovio.matrix.model.catalog.ShoppingCart;
import pl.dorvovio.matrix.model.user.realmModel.AppUser;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.services.catalog.shoppingcart.CheckChangesShopingCartService;
import pl.dorvovio.matrix.view.fragments.catalog.ShoppingCartDialogFragment;

/**
 * Places the order for the current user's cart (POST CreateOrder of the catalog order service).
 * The parameters are the checkout form: the comment, then optionally street, zip code and city of
 * a delivery address; without them the order goes to the recipient. On success the local cart is
 * emptied, the cart badge is told, and the cart screen closes; on failure the cart stays as it is.
 */
public class CreateOrderTask extends AsyncTask<String, Void, String> {

    private ShoppingCartDialogFragment fragment;
    private Activity activity;
    /**
     * Set only in doInBackground before cancel(true); onCancelled reads it to choose the message.
     */
    private Exception exception;

    public CreateOrderTask(ShoppingCartDialogFragment fragment) {
        this.fragment = fragment;
        // The fragment must be attached when the task is built.
        this.activity = fragment.getActivity();
    }

    @Override
    protected String doInBackground(String... params) {
        // The operation name is appended to the catalog order service base URL.
        String url = ServiceFactory.getCatalogOrderServiceURL(activity) + "CreateOrder";
        String result = null;
        try {
            // The same user is sent as both the orderer and the recipient, so the order goes to
            // the user who places it.
            AppUser user = AccountsService.setCurrentUser();
            JSONObject obj = new JSONObject();
            obj.put("UserId", user.getUserId());
            obj.put("OrderRecipientId", user.getUserId());
            obj.put("CostsCurrencyCode", GlobalSettings.getSettings().getCurrencyCode());
            // With no parameters the comment is sent as an empty string.
            obj.put("Comments", params.length > 0 ? params[0] : "");
            // The address is added only when all three of its parts are given. For example,
            // execute("note", "Main St", "00-950") has three parameters and sends no
            // DeliveryAddress.
            if (params.length >= 4) {
                JSONObject address = new JSONObject();
                address.put("Street", params[1]);
                address.put("ZipCode", params[2]);
                address.put("City", params[3]);
                obj.put("DeliveryAddress", address);
            }

            WebClient client = WebClientFactory.getInstance(activity, url);
            result = client.DownloadData(url, RequestMethodEnum.POST, obj);
            // The reply is checked for maintenance mode, which surfaces as MaintenanceException
            // and is caught below.
            MaintenanceException.isMaintenanceMode(result);
        } catch (JSONException e) {
            exception = e;
            // The null result returned after this is never used, because onCancelled runs instead
            // of onPostExecute.
            cancel(true);
        } catch (MaintenanceException e) {
            exception = e;
            cancel(true);
        } catch (WebConnectionException e) {
            exception = e;
            cancel(true);
        } catch (IOException e) {
            exception = e;
            cancel(true);
        } catch (ServerErrorException e) {
            exception = e;
            cancel(true);
        }
        return result;
    }

    @Override
    protected void onCancelled() {
        if (activity != null) {
            // An else-if chain, so exactly one message appears. JSONException and IOException both
            // fall through to the generic order-failed snackbar.
            if (exception instanceof MaintenanceException) {
                AlertDialogHelper.showDialog(activity);
            } else if (exception instanceof WebConnectionException) {
                Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content),
                        R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
            } else if (exception instanceof ServerErrorException) {
                AlertDialogHelper.showServerErrorDialog(activity);
            } else {
                Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content),
                        R.string.opder_opetation_failed, Snackbar.LENGTH_SHORT).show();
            }
        }
        // The form cannot be sent again from its blocked state, so the cart screen closes; the
        // cart itself is left on the server.
        fragment.close();
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(String result) {
        // A fresh empty cart replaces the old one, and shoppingCartSize is zeroed with it so the
        // count matches the empty cart.
        DataContext.cart = new ShoppingCart();
        DataContext.shoppingCartSize = 0;
        DataContext.ORDER_CREATED = true;
        // The new order shows up in the open orders list on its next visit.
        DataContext.SERVICE_CHANGE = true;

        if (activity != null) {
            // Receivers of CART_NOTIVICATION are told the cart is now empty.
            activity.sendBroadcast(new Intent(CheckChangesShopingCartService.CART_NOTIVICATION));
            Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content),
                    R.string.order_created, Snackbar.LENGTH_SHORT).show();
        }
        // Closed on success just as on failure.
        fragment.close();
        super.onPostExecute(result);
    }
}
