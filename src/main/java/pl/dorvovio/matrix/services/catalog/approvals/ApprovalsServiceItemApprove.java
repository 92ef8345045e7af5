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

/**
 * Posts an approval decision for chosen bookings of one order to the catalog order service and
 * returns the raw response text.
 */
public class ApprovalsServiceItemApprove {
	private Context context;
	private static String URL_TO_APPROVALS_ORDER = null;

	public ApprovalsServiceItemApprove(Context context) {
		this.context = context;
	}
	/**
	 * send our approve decision to the server via JSON POST request 
	 * @return json response
	 * @throws pl.dorvovio.matrix.services.WebConnectionException
	 * @throws IOException
	 * @throws pl.dorvovio.matrix.services.ServerErrorException
	 */
	public String sendApprove(String OrderObjectId,List<Product> products)throws WebConnectionException, IOException, ServerErrorException{
		// The static field is rewritten on every call from the current service URL, so a changed
		// server setting takes effect on the next send.
		URL_TO_APPROVALS_ORDER = ServiceFactory.getCatalogOrderServiceURL(context) + "ApproveOrder";
		String jsonResult = "";
		// Characters in the allowed set stay as they are and everything else is percent-encoded,
		// so the scheme, host and path separators survive.
		String htmlCodesSafeURL = Uri.encode(URL_TO_APPROVALS_ORDER,"=:/[]()?-,.");
		WebClient client = WebClientFactory.getInstance(context,
				htmlCodesSafeURL);
		JSONObject obj = new JSONObject();
		JSONArray apporveArray = new JSONArray();
		
		for(Product product : products){
			// Approval sends each product's fragment ID, while decline sends the object ID; keep
			// the two lists in step with what each endpoint expects.
			apporveArray.put(product.getFragmentID());
		}
		try {
			obj.put("OrderObjectId", OrderObjectId);
			obj.put("DecideBookings", apporveArray);
			// Connection, I/O and server errors are passed on to the caller; any other failure here
			// is only printed, so callers get an empty string rather than an exception.
			jsonResult = client.DownloadData(htmlCodesSafeURL, RequestMethodEnum.POST, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}  catch (Exception e) {
			if (e instanceof WebConnectionException) throw (WebConnectionException) e;
			if (e instanceof IOException) throw (IOException) e;
			if (e instanceof ServerErrorException) throw (ServerErrorException) e;
			e.printStackTrace();
		}
		return jsonResult;
	}
}
