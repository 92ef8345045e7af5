/*
 * Wraps two POST operations of the catalog order service for the signed-in user.
 * getOpenOrdersByUserName and getOrderDetail both use getOrders, which builds the paging and sort
 * body, checks the reply for maintenance mode and parses it with JsonOpenOrderParser.
 * getOrderDetail first asks for the progress chain of one order. It then re-reads that one order
 * through getOrders only to copy its current state. Apart from maintenance mode, detail failures
 * are logged and swallowed.
 */
package pl.dorvovio.matrix.services.catalog.orders;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.databaseManagement.GlobalSettings;
import pl.dorvovio.matrix.io.net.ServiceFactory;
import pl.dorvovio.matrix.io.net.WebClient;
import pl.dorvovio.matrix.io.net.WebClientFactory;
import pl.dorvovio.matrix.json.client.RequestMethodEnum;
import pl.dorvovio.matrix.json.service_catalog.JsonOpenOrderParser;
import pl.dorvovio.matrix.json.service_catalog.ProgressChainJsonParser;
import pl.dorvovio.matrix.model.catalog.Order;
import pl.dorvovio.matrix.model.catalog.OrderProgressChain;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;

/**
 * Reads the current user's own orders from the catalog order service: one page of the orders
 * (GetRequesterOrders) and the progress chain and state of one order
 * (BuildProgressChainForOrder, the counterpart of BuildProgressChainForBooking).
 */
public class OpenOrdersClient {

    /**
     * Used to resolve the service URL and to obtain a WebClient for each request.
     */
    private Context context;

    public OpenOrdersClient(Context context) {
        this.context = context;
    }

    /**
     * One page of the orders the current user requested, newest first; an empty list when the
     * reply holds no orders.
     *
     * @param pageIndex page to read, counted from 0
     * @param pageSize  orders per page
     */
    public List<Order> getOpenOrdersByUserName(int pageIndex, int pageSize)
            throws MaintenanceException, WebConnectionException, IOException, ServerErrorException {
        return getOrders(pageIndex, pageSize, null);
    }

    /** The page of the user's orders, or only the order of that object id when one is given. */
    private List<Order> getOrders(int pageIndex, int pageSize, String orderObjectId)
            throws MaintenanceException, WebConnectionException, IOException, ServerErrorException {
        String url = ServiceFactory.getCatalogOrderServiceURL(context) + "GetRequesterOrders";
        JSONObject obj = new JSONObject();
        try {
            obj.put("UserId", AccountsService.setCurrentUser().getUserId());
            obj.put("TotalCostsCurrencyCode", GlobalSettings.getSettings().getCurrencyCode());
            obj.put("PageSize", pageSize);
            obj.put("PageIndex", pageIndex);
            // Sorted by creation date, newest first, on the server side.
            obj.put("OrderBy", "CreatedDate, DESC");
            // With a null id, org.json's put removes the key, so the body asks for the whole page
            // rather than one order.
            obj.put("OrderObjectId", orderObjectId);
        } catch (JSONException e) {
            // Wrapped so callers see one IOException type for a body that cannot be built.
            throw new IOException(e);
        }

        WebClient client = WebClientFactory.getInstance(context, url);
        String result = client.DownloadData(url, RequestMethodEnum.POST, obj);
        MaintenanceException.isMaintenanceMode(result);

        List<Order> orders = new JsonOpenOrderParser().parseList(result);
        // A null parse result becomes an empty list, so callers can call isEmpty without a null
        // check.
        return orders == null ? new ArrayList<Order>() : orders;
    }

    /**
     * Fills the order's progress chain and its current state and returns the same order. When
     * they cannot be read (no connection, server error, bad reply) the order keeps what it had.
     */
    public Order getOrderDetail(Order order) throws MaintenanceException {
        String url = ServiceFactory.getCatalogOrderServiceURL(context) + "BuildProgressChainForOrder";
        String result = null;
        try {
            WebClient client = WebClientFactory.getInstance(context, url);
            // The body is the bare object id as a JSON string literal, for example "abc" with its
            // quotes.
            result = client.DownloadData(url, RequestMethodEnum.POST, "\"" + order.getOrderObjectID() + "\"");
        } catch (WebConnectionException | ServerErrorException | IOException e) {
            e.printStackTrace();
            // A transport failure returns the order untouched and skips the maintenance check.
            return order;
        }
        // Maintenance mode is the only failure that leaves this method with an exception.
        MaintenanceException.isMaintenanceMode(result);

        try {
            List<OrderProgressChain> progress = new ProgressChainJsonParser().parseList(result);
            // An empty or unreadable chain leaves the order's earlier progress in place.
            if (progress != null && !progress.isEmpty()) {
                order.setOrderProgress(progress);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        try {
            // Page 0 of size 1, filtered by this order's id. State and display text are copied
            // together from the first row, so they always stay paired.
            List<Order> current = getOrders(0, 1, order.getOrderObjectID());
            if (!current.isEmpty()) {
                order.setState(current.get(0).getState());
                order.setStateDisplay(current.get(0).getStateDisplay());
            }
        } catch (WebConnectionException | ServerErrorException | IOException e) {
            e.printStackTrace();
        }
        return order;
    }
}
