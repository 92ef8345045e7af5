/*
 * Sends shopping cart requests to the catalog cart service and hands back the response text for
 * the caller to parse. Each method builds its endpoint from ServiceFactory's cart base URL, stores
 * it in a static field, gets a WebClient for that URL and POSTs a JSON body. clearCartContent
 * builds no URL of its own and posts to whatever SHOPPING_CART_GET_CART last held, so
 * getCartContent must have run earlier in the process.
 */
package pl.dorvovio.matrix.services.catalog.shoppingcart;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.databaseManagement.GlobalSettings;
import pl.dorvovio.matrix.io.net.ServiceFactory;
import pl.dorvovio.matrix.io.net.WebClient;
import pl.dorvovio.matrix.io.net.WebClientFactory;
import pl.dorvovio.matrix.json.client.RequestMethodEnum;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.model.catalog.ShoppingCartItem;
import pl.dorvovio.matrix.model.supportArea.Constants;
import pl.dorvovio.matrix.model.user.realmModel.AppUser;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;

/**
 * Posts JSON requests to the shopping cart service and returns the raw response text, or "" when a
 * request fails inside the try (removeItemFromCart passes a lost connection on).
 */
public class ShoppingCartClient {
    /**
     * Endpoint URLs stay empty until a method sets them. Because they are static, the value last
     * written by any instance is the one the next request reads.
     */
    static String SHOPPING_CART_GET_CART = "";
    static String SHOPPING_CART_ADD_ITEM = "";
    static String SHOPPING_CART_REMOVE_ITEM = "";
    static String SHOPPING_CART_CLEAR = "";

    private Context context;

    public ShoppingCartClient(Context context) {
        this.context = context;
    }

    /**
     * Asks for the current user's cart in the configured currency, naming that user as both owner
     * and order recipient.
     */
    public String getCartContent() throws WebConnectionException, IOException, ServerErrorException {
        SHOPPING_CART_GET_CART = ServiceFactory.getCatalogShoppingCartServiceURL(this.context) + "ShoppingCart";

        WebClient client = WebClientFactory.getInstance(this.context, SHOPPING_CART_GET_CART);
        String shopingCartContent = "";
        try {
            // If setCurrentUser returns null, getUserId throws inside the try and the method
            // returns an empty string.
            AppUser user = AccountsService.setCurrentUser();
            JSONObject obj = new JSONObject();
            obj.put("CostsCurrencyCode", GlobalSettings.getSettings().getCurrencyCode());
            obj.put("ClientView", 1);
            obj.put("UserId", user.getUserId());
            obj.put("OrderRecipientId", user.getUserId());
            shopingCartContent = client.DownloadData(SHOPPING_CART_GET_CART, RequestMethodEnum.POST, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shopingCartContent;
    }

    /**
     * Adds every product as one entry of a single JSON array sent in one POST. An empty list sends
     * [].
     */
    public String addItemToCart(List<Product> products) throws WebConnectionException, ServerErrorException {
        SHOPPING_CART_ADD_ITEM = ServiceFactory.getCatalogShoppingCartServiceURL(this.context) + "AddServices";

        WebClient client = WebClientFactory.getInstance(this.context, SHOPPING_CART_ADD_ITEM);
        String shopingCartContent = "";
        try {

            JSONArray array = new JSONArray();
            for (int i = 0; i < products.size(); i++) {
                Product product = products.get(i);
                JSONObject obj = new JSONObject();
                obj.put("ServiceId", product.getID());


                // A missing parent id is sent as Constants.EMPTY_ID rather than left out.
                if (product.getParentID() == null) {
                    obj.put("ParentServiceId", Constants.EMPTY_ID);
                } else
                    obj.put("ParentServiceId", product.getParentID());
                // The form object id is sent only when both it and the custom form type id are
                // set, and otherwise the custom form type id is sent. For example, type "T" with
                // no form object gives "T". org.json removes the key when the chosen value is
                // null.
                if ((products.get(i).getCustomFormTypeId() == null) || (products.get(i).getFormObjectId() == null)) {
                    obj.put("FormObjectId", product.getCustomFormTypeId());
                } else {
                    obj.put("FormObjectId", product.getFormObjectId());
                }

                // Each product is requested once, with IsAdditionalService fixed at 0.
                obj.put("Amount", 1);
                obj.put("AddedAsRequired", product.getAddedAsRequired());
                obj.put("IsAdditionalService", 0);
                obj.put("TargetId", products.get(i).getTargetId());
                obj.put("IsCombinedService", 0);
                // Only the first product can be flagged as combined, and only when it has child
                // services. Later products keep 0 even when they have children.
                if ((products.get(i).getChildServices().size() != 0) && (i == 0))
                    obj.put("IsCombinedService", 1);
                array.put(obj);

            }
            // The array is sent as a string body, while getCartContent passes the JSONObject
            // itself.
            shopingCartContent = client.DownloadData(SHOPPING_CART_ADD_ITEM, RequestMethodEnum.POST, array.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shopingCartContent;
    }

    /**
     * Adds one product for a chosen target, sending only ServiceId, Amount 1 and TargetId in a
     * one-element array. It leaves out the parent, form and flag fields that addItemToCart sends.
     */
    public String addTargetItemToCart(Product product, String targetID) throws WebConnectionException, IOException, ServerErrorException {
        SHOPPING_CART_ADD_ITEM = ServiceFactory.getCatalogShoppingCartServiceURL(this.context) + "AddServices";

        WebClient client = WebClientFactory.getInstance(this.context, SHOPPING_CART_ADD_ITEM);
        String shopingCartContent = "";
        try {

            JSONArray array = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("ServiceId", product.getID());
            obj.put("Amount", 1);
            obj.put("TargetId", targetID);
            array.put(obj);
            shopingCartContent = client.DownloadData(SHOPPING_CART_ADD_ITEM, RequestMethodEnum.POST, array.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shopingCartContent;
    }


    public String removeItemFromCart(List<ShoppingCartItem> list) throws WebConnectionException, IOException, ServerErrorException {
        SHOPPING_CART_REMOVE_ITEM = ServiceFactory.getCatalogShoppingCartServiceURL(this.context) + "RemoveItems";

        WebClient client = WebClientFactory.getInstance(this.context, SHOPPING_CART_REMOVE_ITEM);
        String shopingCartContent = "";
        try {

            StringBuilder sb = new StringBuilder();
            sb.append("[");

            // Writes the item ids as a JSON array of quoted strings, with commas only between
            // entries. For example, ids a and b give ["a","b"], and an empty list gives [].
            for (int i=0; i<list.size(); i++) {
                if (i < list.size()-1) {
                    sb.append("\"" + list.get(i).getID() + "\"");
                    sb.append(",");
                } else {
                    sb.append("\"" + list.get(i).getID() + "\"");
                }
            }
            sb.append("]");
            shopingCartContent = client.DownloadData(SHOPPING_CART_REMOVE_ITEM, RequestMethodEnum.POST, sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof WebConnectionException) throw (WebConnectionException) e;
        }
        return shopingCartContent;
    }

    public String clearCartContent() throws WebConnectionException, IOException, ServerErrorException {
        WebClient client = WebClientFactory.getInstance(this.context, SHOPPING_CART_GET_CART);
        String shopingCartContent = "";
        try {
            // Posts an empty JSON object to the get-cart endpoint instead of the user fields that
            // getCartContent sends.
            shopingCartContent = client.DownloadData(SHOPPING_CART_GET_CART, RequestMethodEnum.POST, new JSONObject());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shopingCartContent;
    }
}
