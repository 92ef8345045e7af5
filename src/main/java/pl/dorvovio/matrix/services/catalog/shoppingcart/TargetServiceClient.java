/*
 * Fetches target data for service ordering and returns it as raw response text. The two info
 * methods POST the service id and the current user's id to the catalog order service.
 * getAvailableComputers and getAvailableAccounts GET a fragment list from the object service,
 * filtered by a caller-given where clause. Every method writes its endpoint into one static URL
 * field right before using it, and any exception inside the try is printed and turns into an empty
 * string.
 */
package pl.dorvovio.matrix.services.catalog.shoppingcart;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.io.net.ServiceFactory;
import pl.dorvovio.matrix.io.net.WebClient;
import pl.dorvovio.matrix.io.net.WebClientFactory;
import pl.dorvovio.matrix.json.client.RequestMethodEnum;
import pl.dorvovio.matrix.model.user.realmModel.AppUser;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;

public class TargetServiceClient {
    /**
     * Shared by every instance and overwritten at the start of each call, so it holds only the
     * endpoint of the most recent request.
     */
    private static String URL = "";
    private Context context;

    public TargetServiceClient(Context context) {
        this.context = context;
    }

    /**
     * Asks the order service for computer target information for one service, sending the current
     * user as OrderRecipient.
     */
    public String GetComputerTargetInfo(String serviceID) throws WebConnectionException, ServerErrorException {
        TargetServiceClient.URL = ServiceFactory.getCatalogOrderServiceURL(context) + "GetComputerTargetInfo";

        WebClient client = WebClientFactory.getInstance(this.context, TargetServiceClient.URL);
        String targetContent = "";

        try {
            // A null user makes getUserId throw inside the try, and the method then returns an
            // empty string.
            AppUser user = AccountsService.setCurrentUser();
            JSONObject obj = new JSONObject();
            obj.put("ServiceId", serviceID);
            obj.put("OrderRecipient", user.getUserId());

            targetContent = client.DownloadData(TargetServiceClient.URL, RequestMethodEnum.POST, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return targetContent;
    }

    /**
     * Sends the same request shape as GetComputerTargetInfo, but to the account endpoint.
     */
    public String GetAccountTargetInfo(String serviceID) throws WebConnectionException, ServerErrorException {
        TargetServiceClient.URL = ServiceFactory.getCatalogOrderServiceURL(context) + "GetAccountTargetInfo";

        WebClient client = WebClientFactory.getInstance(this.context, TargetServiceClient.URL);
        String targetContent = "";
        try {
            AppUser user = AccountsService.setCurrentUser();
            JSONObject obj = new JSONObject();
            obj.put("ServiceId", serviceID);
            obj.put("OrderRecipient", user.getUserId());
            targetContent = client.DownloadData(URL, RequestMethodEnum.POST, obj);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return targetContent;
    }

    public String getAvailableComputers(String preWhereClause) throws WebConnectionException, ServerErrorException {
        // Requests the TechnicalTargetId column of asset objects. Uri.encode keeps letters,
        // digits, _-!.~'()* and the listed punctuation, and percent-encodes everything else. For
        // example, "Name = 'X'" becomes "Name%20=%20'X'".
        TargetServiceClient.URL = ServiceFactory.getObjectServiceURL(context) + "GetFragmentList?dd=SPSAssetClassBase&columns=T(SPSTargetingClassTarget).ID%20as%20TechnicalTargetId&where="+android.net.Uri.encode(preWhereClause, "!*'();:&=+$,/?#[]");

        WebClient client = WebClientFactory.getInstance(this.context, TargetServiceClient.URL);
        String targetContent = "";
        try {
            // Sent as a GET with no body, so the filter travels entirely in the query string.
            targetContent = client.DownloadData(TargetServiceClient.URL, RequestMethodEnum.GET);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return targetContent;
    }
    public String getAvailableAccounts(String preWhereClause) throws WebConnectionException, ServerErrorException {
        // Also requests display and account names, aliased as displayName and accountName, next to
        // TechnicalTargetId. The where clause is encoded the same way as for computers.
        TargetServiceClient.URL = ServiceFactory.getObjectServiceURL(context) + "GetFragmentList?dd=SPSAccountClassBase&columns=T(SPSTargetingClassTarget).ID%20as%20TechnicalTargetId,%20DisplayName%20as%20displayName,%20AccountName%20as%20accountName&where="+android.net.Uri.encode(preWhereClause, "!*'();:&=+$,/?#[]");
        WebClient client = WebClientFactory.getInstance(this.context, TargetServiceClient.URL);
        String targetContent = "";
        try {
            targetContent = client.DownloadData(TargetServiceClient.URL, RequestMethodEnum.GET);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return targetContent;
    }

}
