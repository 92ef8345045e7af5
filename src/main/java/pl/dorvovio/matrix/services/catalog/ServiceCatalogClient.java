/*
 * Sends the service catalog requests to the catalog order service URL from ServiceFactory, through
 * a WebClient from WebClientFactory, and returns the raw reply strings. getWorkplaceItems posts
 * one page of the current user's bookings as a JSON filter object. getOrderProgressForService
 * posts a single booking id to get that booking's progress chain.
 */
package pl.dorvovio.matrix.services.catalog;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.io.net.ServiceFactory;
import pl.dorvovio.matrix.io.net.WebClient;
import pl.dorvovio.matrix.io.net.WebClientFactory;
import pl.dorvovio.matrix.json.client.RequestMethodEnum;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;

/**
 * Builds and posts the service catalog requests; booking download failures are printed and thrown,
 * progress request failures are printed and turned into an empty reply.
 */
public class ServiceCatalogClient {

    public static final String TAG = "SERVICE_CATALOG_CLIENT";

    private Context context;

    public ServiceCatalogClient(Context context) {
        this.context = context;
    }

    public String getWorkplaceItems(String orderObjectId, int page, int buffor) throws WebConnectionException, IOException, ServerErrorException {
        // Uri.encode leaves the listed characters as they are, so the scheme, host and path
        // separators survive while other characters are percent-encoded.
        String url = Uri.encode(ServiceFactory.getCatalogOrderServiceURL(context) + "getBookings", "=:/[]()?-,.");
        JSONObject obj = new JSONObject();
        try {
            // The user id from AccountsService.setCurrentUser() fills UserId and appears twice
            // more in the WhereExpression below.
            obj.put("UserId", AccountsService.setCurrentUser().getUserId());
            // In org.json, put with a null value leaves the key out of the body. The same holds
            // for OrderObjectId when the caller passes null.
            obj.put("CostsCurrencyCode", null);
            obj.put("ConsiderOnlyCurrentUserApprovals", true);
            obj.put("LoadChildren", true);
            obj.put("ExcludeAdditionalServices", false);
            obj.put("UseCatalogFromBookingOrReciptient", true);
            // PageSize is the number of bookings per page. PageIndex is the page number, which the
            // caller counts from 0.
            obj.put("PageSize", buffor);
            obj.put("PageIndex", page);
            obj.put("OrderObjectId", orderObjectId);
            obj.put("OrderBy", "CreatedDate, DESC");
            // The filter is sent as text for the server to evaluate. It keeps only top-level
            // bookings (ParentBooking IS NULL) whose consumer is the current user and that meet
            // the order type, provisioning, uninstall, hidden-article and visibility conditions.
            obj.put("WhereExpression", "(Consumer IN ('" + AccountsService.setCurrentUser().getUserId() + "')) " +
                    "AND" +
                    " (OrderType = 10)" +
                    " AND (ProvisioningStatus is null OR ProvisioningStatus = 1)" +
                    " AND (Uninstalled is null OR Uninstalled = 0)" +
                    " AND (AdditionalInstallationService is null OR AdditionalInstallationService = 0)" +
                    " AND (NOT EXISTS(Subquery(SPSArticleGroupClassArticle as artg, artg.id, artg.Article = base.Service.ID AND base.ParentBooking.Service = artg.T(SPSArticleClassBase).ID AND artg.Hidden = 1)))" +
                    " AND (Service.AssignedIsVisible = 1 OR Consumer <>'" + AccountsService.setCurrentUser().getUserId() + "')" +
                    " AND ParentBooking IS NULL");
        } catch (JSONException e) {
            // On a JSON error, the body is still posted with whatever fields were set before the
            // failure.
            e.printStackTrace();
        }
        WebClient client = WebClientFactory.getInstance(context, url);
        String data = null;
        try {
            data = client.DownloadData(url, RequestMethodEnum.POST, obj);
        } catch (WebConnectionException | IOException | ServerErrorException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reply exactly as the download returned it.
        return data;
    }


    /**
     * The body is the booking id in double quotes, which makes it a JSON string literal; for
     * example, abc is sent as "abc". Any failure is printed, and the method returns the empty
     * string instead of throwing.
     */
    public String getOrderProgressForService(String bookingObjectId) {
        String url = ServiceFactory.getCatalogOrderServiceURL(context) + "BuildProgressChainForBooking";

        WebClient client = WebClientFactory.getInstance(context, url);
        String data = "";
        try {
            data = client.DownloadData(url, RequestMethodEnum.POST, "\"" + bookingObjectId + "\"");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
}
