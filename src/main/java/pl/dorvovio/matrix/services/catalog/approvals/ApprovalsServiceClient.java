/*
 * Fetches one page of orders awaiting the current user's decision from the catalog order service
 * and turns them into Order objects. getApprovals posts a JSON query with paging fields and a
 * state filter, runs the maintenance check on the raw response, then hands it to
 * ApprovalsJsonParser.
 */
package pl.dorvovio.matrix.services.catalog.approvals;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.databaseManagement.GlobalSettings;
import pl.dorvovio.matrix.io.net.ServiceFactory;
import pl.dorvovio.matrix.io.net.WebClient;
import pl.dorvovio.matrix.io.net.WebClientFactory;
import pl.dorvovio.matrix.json.client.RequestMethodEnum;
import pl.dorvovio.matrix.json.service_catalog.ApprovalsJsonParser;
import pl.dorvovio.matrix.model.catalog.Order;
import pl.dorvovio.matrix.services.MaintenanceException;

public class ApprovalsServiceClient {
    private Context context;

    public ApprovalsServiceClient(Context context) {
        this.context = context;
    }

    /**
     * count is sent as PageIndex and buffer as PageSize; ApprovalsDownloader passes its computed
     * page index and its page size.
     */
    public List<Order> getApprovals(int count, int buffer, ApprovalsDownloader.IncidentState state) throws Exception {

        String url = ServiceFactory.getCatalogOrderServiceURL(this.context) + "GetDeciderOrders";
        // Characters in the allowed set, such as ':' and '/', are left unencoded so the URL keeps
        // its structure through Uri.encode.
        url = Uri.encode(url, "=:/[]()?-,.");

        JSONObject obj = new JSONObject();
        obj.put("UserId", AccountsService.setCurrentUser().getUserId());
        obj.put("TotalCostsCurrencyCode", GlobalSettings.getSettings().getCurrencyCode());
        obj.put("SkipRequestorFilter", true);
        obj.put("PageSize", buffer);
        obj.put("PageIndex", count);
        obj.put("OrderBy", null);
        // A null state sends a filter whose two clauses, State equal to 1040 or not equal to 1040,
        // together cover any State value; a given state narrows the query to its own value, so
        // APPROVED gives State = 1042.
        if (state == null) {
            obj.put("Filter", "T(SPSCommonClassBase).State = 1040 OR (T(SPSCommonClassBase).State <> 1040)");
        } else {
            obj.put("Filter", "T(SPSCommonClassBase).State = " + state.getValue());
        }

        WebClient webClient = WebClientFactory.getInstance(this.context, url);
        List<Order> orders = new ArrayList<>();


        String jsonResult = webClient.DownloadData(url, RequestMethodEnum.POST, obj);
        MaintenanceException.isMaintenanceMode(jsonResult);

        ApprovalsJsonParser parser = new ApprovalsJsonParser();
        orders = parser.parseList(jsonResult);

        return orders;
    }
}
