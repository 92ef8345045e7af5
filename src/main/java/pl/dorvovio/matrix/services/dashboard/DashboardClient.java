/*
 * Sends the three dashboard requests and returns each server reply as an unparsed string, leaving
 * parsing to the calling tasks. Each method appends an endpoint to a base URL from ServiceFactory,
 * gets a WebClient for the full URL and calls DownloadData. Network and server failures propagate
 * as the declared exceptions.
 */
package pl.dorvovio.matrix.services.dashboard;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import pl.dorvovio.matrix.io.net.ServiceFactory;
import pl.dorvovio.matrix.io.net.WebClient;
import pl.dorvovio.matrix.io.net.WebClientFactory;
import pl.dorvovio.matrix.json.client.RequestMethodEnum;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;

public class DashboardClient {

    private Context context;

    public DashboardClient(Context context) {
        this.context = context;
    }

    public String downloadLast10AddedServices() throws WebConnectionException, IOException, ServerErrorException {

        // The endpoint name is appended with no separator, so the base URL from ServiceFactory
        // must already end where a path segment can follow.
        String DASHBOARD_URL = ServiceFactory.getCatalogServiceURL(context)+"GetServices";
        String s = null;
        try {
            // The POST body asks for page index 0 with a page size of 10, ordered by ArticleID
            // descending.
            JSONObject obj = new JSONObject();
            obj.put("PageSize", 10);
            obj.put("PageIndex", 0);
            obj.put("OrderBy", "ArticleID, DESC");
            WebClient client = WebClientFactory.getInstance(context, DASHBOARD_URL);
            s = client.DownloadData(DASHBOARD_URL, RequestMethodEnum.POST, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    public String downloadTop5EmployeesWithOpenTickets() throws WebConnectionException, IOException, ServerErrorException {
        String DASHBOARD_URL = ServiceFactory.getObjectServiceURL(context)+"GetDashboardDataByName?name=";
        // Uri.encode percent-encodes the spaces in the dashboard name so it forms a valid query
        // value.
        String param = Uri.encode("Employees With Most Open Incidents");
        DASHBOARD_URL += param;
        WebClient client = WebClientFactory.getInstance(context, DASHBOARD_URL);
        return client.DownloadData(DASHBOARD_URL, RequestMethodEnum.GET);
    }

    /**
     * Same GET request shape as the top-5 method; only the dashboard name differs.
     */
    public String downloadTicketsByStatus () throws WebConnectionException, IOException,ServerErrorException {
    	String DASHBOARD_URL = ServiceFactory.getObjectServiceURL(context) +"GetDashboardDataByName?name=";
        String param = Uri.encode("Incidents by Status");
        DASHBOARD_URL += param;
        WebClient client = WebClientFactory.getInstance(context, DASHBOARD_URL);
        return client.DownloadData(DASHBOARD_URL, RequestMethodEnum.GET);
    }

}
