/*
 * Builds and posts JSON requests for order and service booking actions to the catalog order
 * service. Each public method appends an endpoint name to the base URL from ServiceFactory, gets a
 * WebClient for that URL, fills a request body and returns the reply text from DownloadData. A
 * JSONException is printed and swallowed. Any other exception goes through rethrowRequestError,
 * which rethrows WebConnectionException, IOException and ServerErrorException. Anything else is
 * swallowed, and the method returns its starting value: null for the order methods and "" for the
 * service methods.
 */
package pl.dorvovio.matrix.services.catalog.actions;

import android.content.Context;

import com.brivivel.android.lib.common.utils.Log_OC;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.dorvovio.matrix.io.net.ServiceFactory;
import pl.dorvovio.matrix.io.net.WebClient;
import pl.dorvovio.matrix.io.net.WebClientFactory;
import pl.dorvovio.matrix.json.client.RequestMethodEnum;
import pl.dorvovio.matrix.model.catalog.Order;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;

public class CatalogActionsClient {
	/**
	 * Each URL field is rebuilt at the start of its own method and read only within that call, so
	 * it holds the last URL that method built.
	 */
	private String URL_TO_ORDER_REMINDER = null;
	private String URL_TO_ORDER_WITHDRAW = null;
	private String URL_TO_ORDER_ACCEPT = null;
	private String URL_TO_ORDER_DENY = null;
	
	private String URL_TO_SERVICE_WITHDRAW = null;
	private String URL_TO_SERVICE_DENY = null;
	private String URL_TO_SERVICE_ACCEPT = null;
	private String URL_TO_SERVICE_REPAIR = null;
	private String URL_TO_SERVICE_RETURN = null;
	
	private Context context;
	
	public CatalogActionsClient(Context context) {
		this.context = context;
	}
	
	/*ORDERS*/
	
	public String setOrderReminder(String orderId, String reason) throws WebConnectionException, IOException, ServerErrorException {
		// The endpoint name is appended directly to the base URL, so the base must already end in
		// a path separator for the URL to be well formed.
		URL_TO_ORDER_REMINDER = ServiceFactory.getCatalogOrderServiceURL(context) + "RemindOrderDeciders";
		WebClient client = WebClientFactory.getInstance(context, URL_TO_ORDER_REMINDER);
		JSONObject obj = new JSONObject();
        String result = null;
		
		try {
			// Reminder and withdraw send the id under "ObjectId", while deny and accept below send
			// it under "Id".
			obj.put("ObjectId", orderId);
			obj.put("Comments", reason);
			result = client.DownloadData(URL_TO_ORDER_REMINDER, RequestMethodEnum.POST, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrows the three declared request errors; any other exception returns here, and
			// the method gives back null.
			rethrowRequestError(e);
		}
		
		return result;
	}
	
	public String setOrderWithdraw(Order order, String reason) throws WebConnectionException, IOException, ServerErrorException {
        URL_TO_ORDER_WITHDRAW = ServiceFactory.getCatalogOrderServiceURL(context) + "WithdrawOrder";
        WebClient client = WebClientFactory.getInstance(context, URL_TO_ORDER_WITHDRAW);
        JSONObject obj = new JSONObject();
        String result = null;

        try {
            obj.put("ObjectId", order.getOrderObjectID());
            obj.put("Comments", reason);
            result = client.DownloadData(URL_TO_ORDER_WITHDRAW, RequestMethodEnum.POST, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            rethrowRequestError(e);
        }

        return result;
	}
	
	public String setOrderDeny(Order order, String comment) throws WebConnectionException, IOException, ServerErrorException {
		URL_TO_ORDER_DENY = ServiceFactory.getCatalogOrderServiceURL(context) + "DenyOrder";
		WebClient client = WebClientFactory.getInstance(context, URL_TO_ORDER_DENY);
		JSONObject obj = new JSONObject();
        String result = null;

		try {
			obj.put("Id", order.getOrderObjectID());
			obj.put("Comments", comment);
			// Deny always sends a fixed Rate of 1, while accept passes the caller's rate through.
			obj.put("Rate", 1);
			result = client.DownloadData(URL_TO_ORDER_DENY, RequestMethodEnum.POST, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			rethrowRequestError(e);
		}

		return result;
	}
	
	public String setOrderAccept(Order order, String comment, int rate) throws WebConnectionException, IOException, ServerErrorException {
		URL_TO_ORDER_ACCEPT = ServiceFactory.getCatalogOrderServiceURL(context) + "AcceptOrder";
		WebClient client = WebClientFactory.getInstance(context, URL_TO_ORDER_ACCEPT);
		JSONObject obj = new JSONObject();
        String result = null;

		try {
			obj.put("Id", order.getOrderObjectID());
			obj.put("Comments", comment);
			// rate is sent unchanged; nothing here checks its range.
			obj.put("Rate", rate);
			result = client.DownloadData(URL_TO_ORDER_ACCEPT, RequestMethodEnum.POST, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			rethrowRequestError(e);
		}

		return result;
	}
	
	/*SERVICES*/
	public String setServiceWithdraw(Product service) throws WebConnectionException, IOException, ServerErrorException {
		URL_TO_SERVICE_WITHDRAW = ServiceFactory.getCatalogOrderServiceURL(context) + "WithdrawBooking";
		WebClient client = WebClientFactory.getInstance(context, URL_TO_SERVICE_WITHDRAW);
		JSONObject obj = new JSONObject();
        // Service methods start from an empty string, so an error that rethrowRequestError does
        // not rethrow makes them return "" rather than null.
        String result = "";

		try {
			obj.put("ObjectId", service.getObjectId());
			// Logs the full URL and JSON body at info level before the request is sent.
			Log_OC.i("ACTIONS", "Withdraw: " + URL_TO_SERVICE_WITHDRAW + " " + obj.toString());
			result = client.DownloadData(URL_TO_SERVICE_WITHDRAW, RequestMethodEnum.POST, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			rethrowRequestError(e);
		}

		return result;
	}
	
	public String setServiceAccept(Product service, String message, int rate) throws WebConnectionException, IOException, ServerErrorException {
		URL_TO_SERVICE_ACCEPT = ServiceFactory.getCatalogOrderServiceURL(context) + "AcceptBooking";
		WebClient client = WebClientFactory.getInstance(context, URL_TO_SERVICE_ACCEPT);
		JSONObject obj = new JSONObject();
        String result = "";

		try {
			obj.put("Id", service.getObjectId());
			obj.put("Rate", rate);
			obj.put("Comments", message);
			Log_OC.i("ACTIONS", "Accept: " + URL_TO_SERVICE_ACCEPT + " " + obj.toString());
			result = client.DownloadData(URL_TO_SERVICE_ACCEPT, RequestMethodEnum.POST, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			rethrowRequestError(e);
		}
		return result;
	}
	
	public String setServiceDeny(Product service, String message) throws WebConnectionException, IOException, ServerErrorException {
		URL_TO_SERVICE_DENY = ServiceFactory.getCatalogOrderServiceURL(context) + "DenyBooking";
		WebClient client = WebClientFactory.getInstance(context, URL_TO_SERVICE_DENY);
		JSONObject obj = new JSONObject();
        String result = "";

		try {
			obj.put("Id", service.getObjectId());
			// Booking deny sends the text under "Message", while accept sends it under "Comments",
			// and it always sends Rate 1.
			obj.put("Rate", 1);
			obj.put("Message", message);
			Log_OC.i("ACTIONS", "Deny: " + URL_TO_SERVICE_DENY + " " + obj.toString());
			result = client.DownloadData(URL_TO_SERVICE_DENY, RequestMethodEnum.POST, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			rethrowRequestError(e);
		}
		
		return result;
	}
	
	public String setServiceRepair(Product service) throws WebConnectionException, IOException, ServerErrorException {
		URL_TO_SERVICE_REPAIR = ServiceFactory.getCatalogOrderServiceURL(context) + "CreateRepairOrder";
		WebClient client = WebClientFactory.getInstance(context, URL_TO_SERVICE_REPAIR);
		JSONObject obj = new JSONObject();
		JSONArray list = new JSONArray();
        String result = "";

		// The single id is wrapped in an array, so for id "42" the body is
		// {"BookingIds":["42"],"Order":""}.
		list.put(service.getObjectId());
		
		try {
			obj.put("BookingIds", list);
			obj.put("Order", "");
			Log_OC.i("ACTIONS", "Accept: " + URL_TO_SERVICE_REPAIR + " " + obj.toString());
			result = client.DownloadData(URL_TO_SERVICE_REPAIR, RequestMethodEnum.POST, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			rethrowRequestError(e);
		}
		
		return result;
	}
	
	public String setServiceReturn(Product service) throws WebConnectionException, IOException, ServerErrorException {
		URL_TO_SERVICE_RETURN = ServiceFactory.getCatalogOrderServiceURL(context) + "PrepareUninstallShoppingCart";
		WebClient client = WebClientFactory.getInstance(context, URL_TO_SERVICE_RETURN);
		// Unlike the other methods, the body here is a bare JSON array and not an object.
		JSONArray list = new JSONArray();
        String result = "";

		list.put(service.getObjectId());
		
		try {
			Log_OC.i("ACTIONS", "Accept: " + URL_TO_SERVICE_RETURN + " " + list.toString());
			// The array text, for id "42" the string ["42"], is sent through the DownloadData
			// overload that takes a string body.
			result = client.DownloadData(URL_TO_SERVICE_RETURN, RequestMethodEnum.POST, list.toString());
		}catch(Exception e){
            e.printStackTrace();
            rethrowRequestError(e);
        }
		
		return result;
	}

	/**
	 * Rethrows e as the first declared type it matches, checked in the order shown. Any other
	 * exception returns normally, and the caller falls through to return its starting result.
	 */
	private static void rethrowRequestError(Exception e) throws WebConnectionException, IOException, ServerErrorException {
		if (e instanceof WebConnectionException) throw (WebConnectionException) e;
		if (e instanceof IOException) throw (IOException) e;
		if (e instanceof ServerErrorException) throw (ServerErrorException) e;
	}
}
