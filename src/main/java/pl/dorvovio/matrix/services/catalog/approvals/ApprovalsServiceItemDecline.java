/*
 * Builds a JSON POST body with the order id, the object ids of the given products under
 * "DecideBookings" and the decline comments, then sends it to the catalog order service's
 * "DeclineOrder" endpoint and returns the raw response text. If building the JSON fails, the error
 * is printed and an empty string is returned. Connection, server and I/O failures are rethrown to
 * the caller.
 */
package pl.dorvovio.matrix.services.catalog.approvals;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.dorvovio.matrix.io.net.ServiceFactory;
import pl.dorvovio.matrix.io.net.WebClient;
import pl.dorvovio.matrix.io.net.WebClientFactory;
import pl.dorvovio.matrix.json.client.RequestMethodEnum;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;

public class ApprovalsServiceItemDecline {
	private Context context;
	/**
	 * Static, so all instances share it; each call to sendDecline overwrites it before use.
	 */
	private static String URL_TO_APPROVALS_ORDER = null;

	public ApprovalsServiceItemDecline(Context context) {
		this.context = context;
	}
	/**
	 * send our decline decision with comments to the server via JSON POST request
	 * @return json response
	 * @throws pl.dorvovio.matrix.services.WebConnectionException
	 * @throws IOException
	 * @throws pl.dorvovio.matrix.services.ServerErrorException
	 */
	public String sendDecline(String OrderObjectId,List<Product> products,String comments)throws WebConnectionException, IOException, ServerErrorException{
		URL_TO_APPROVALS_ORDER = ServiceFactory.getCatalogOrderServiceURL(context)+"DeclineOrder";
		String jsonResult = "";
		// Percent-encodes the URL but keeps the listed characters literal, so separators such as
		// ":" "/" "?" survive while characters like spaces are escaped; the same encoded string
		// picks the client and is the request target.
		String htmlCodesSafeURL = Uri.encode(URL_TO_APPROVALS_ORDER,"=:/[]()?-,.");
		WebClient client = WebClientFactory.getInstance(context,
				htmlCodesSafeURL);
		JSONObject obj = new JSONObject();
		JSONArray declineArray = new JSONArray();
		
		for(Product p : products){
			// Each product adds its object id; an empty list sends an empty array.
			declineArray.put(p.getObjectId());
		}
		try {
			obj.put("OrderObjectId", OrderObjectId);
			obj.put("DecideBookings", declineArray);
			obj.put("Comments", comments);
			// Connection, I/O and server failures are passed on to the caller; other failures are
			// printed.
			jsonResult = client.DownloadData(htmlCodesSafeURL, RequestMethodEnum.POST, obj);
			
		} catch (JSONException e) {
			e.printStackTrace();
			
		}  catch (Exception e) {
			// Only these three checked types are rethrown; any other exception is printed and the
			// empty string is returned.
			if (e instanceof WebConnectionException) throw (WebConnectionException) e;
			if (e instanceof ServerErrorException) throw (ServerErrorException) e;
			if (e instanceof IOException) throw (IOException) e;
			e.printStackTrace();
		}
		return jsonResult;
	}
}
