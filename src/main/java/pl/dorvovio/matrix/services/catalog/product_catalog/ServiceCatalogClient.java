/*
 * Builds catalog-service requests on top of the base URL from ServiceFactory and returns each raw
 * response body as a string for callers to parse. Each method appends an endpoint name, plus a
 * query for the GET calls, to that base URL, asks WebClientFactory for a WebClient for the full
 * URL, and sends either a GET or a POST with a JSON body. Error handling differs per method: the
 * product list and product detail calls only print caught exceptions and return their default
 * value, while the catalog and form calls rethrow the declared network exceptions.
 */
package pl.dorvovio.matrix.services.catalog.product_catalog;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.databaseManagement.GlobalSettings;
import pl.dorvovio.matrix.io.net.ServiceFactory;
import pl.dorvovio.matrix.io.net.WebClient;
import pl.dorvovio.matrix.io.net.WebClientFactory;
import pl.dorvovio.matrix.json.client.RequestMethodEnum;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;

public class ServiceCatalogClient {

    /**
     * Static, so every instance shares it; getProductsAvailableForUser and getProductDetail assign
     * it before each use, so it holds whichever URL was built last, while the other methods use
     * locals.
     */
    private static String SERVICE_CATALOG_URL = null;

    private Context context;
    public ServiceCatalogClient(Context c) {
		context = c;
	}
	/***
	 * Downloads JSON object (list of available products)
	 * */
	String getProductsAvailableForUser(String catalog, int pageSize, int pageIndex) throws WebConnectionException, IOException, ServerErrorException {
		// Stays null when building the parameters or the download throws JSONException or
		// NullPointerException, because those are printed rather than thrown, so callers must
		// handle a null result.
		String resultAsString = null;

        SERVICE_CATALOG_URL = ServiceFactory.getCatalogServiceURL(context) + "GetServices";
        WebClient client = WebClientFactory.getInstance(context, SERVICE_CATALOG_URL);

		JSONObject params = new JSONObject();
		try {
			params.put("PageSize", pageSize);
			params.put("PageIndex", pageIndex);
			// The currency is read from the global settings at call time, so a change there
			// affects the next page request.
			params.put("UserCurrencyCode", GlobalSettings.getSettings().getCurrencyCode());
			// When catalog is null the CatalogId key is left out of the body entirely, whereas an
			// empty string is still sent as an empty CatalogId.
			if(catalog != null){
				params.put("CatalogId", catalog);
			}
			resultAsString =client.DownloadData(SERVICE_CATALOG_URL, RequestMethodEnum.POST, params);
		} catch (JSONException |NullPointerException e) {
			e.printStackTrace();
		}
		return resultAsString;
	}

	public String getProductDetail(String productID) throws WebConnectionException, IOException, ServerErrorException {
		// Starts as "" so that any exception caught inside the try, including the declared checked
		// ones, yields an empty string instead of propagating.
		String resultAsString = "";
        // The id is appended as given, so productID "42" gives the base URL followed by
        // ServiceDetails?id=42.
        SERVICE_CATALOG_URL =ServiceFactory.getCatalogServiceURL(context) +  "ServiceDetails?id=" + productID;
        WebClient client = WebClientFactory.getInstance(context, SERVICE_CATALOG_URL);
		try {
			resultAsString = client.DownloadData(SERVICE_CATALOG_URL, RequestMethodEnum.GET);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultAsString;
	}

	String getUserCatalogs() throws WebConnectionException, IOException, ServerErrorException {
		String resultAsString = "";
        // The user id comes from the object returned by AccountsService.setCurrentUser() at call
        // time.
        String SERVICE_GET_USER_CATALOGS_URL = ServiceFactory.getCatalogServiceURL(context) + "GetUserCatalogs?id=" + AccountsService.setCurrentUser().getUserId();
        WebClient client = WebClientFactory.getInstance(context, SERVICE_GET_USER_CATALOGS_URL);
		try {
			resultAsString = client.DownloadData(SERVICE_GET_USER_CATALOGS_URL, RequestMethodEnum.GET);
		} catch (Exception e) {
			// The three declared exception types are rethrown unchanged, while any other exception
			// is only printed and "" is returned.
			e.printStackTrace();
			if (e instanceof WebConnectionException) throw (WebConnectionException) e;
			if (e instanceof ServerErrorException) throw (ServerErrorException) e;
			if (e instanceof IOException) throw (IOException) e;
		}
		return resultAsString;
	}

	String getCustomFormUrl(Product product, String userId) throws WebConnectionException, IOException, ServerErrorException {
		String resultAsString = "";
        String SERVICE_GET_CUSTOM_FORM_URL = ServiceFactory.getCatalogServiceURL(context) + "GetServiceFormUri";
        WebClient client = WebClientFactory.getInstance(context, SERVICE_GET_CUSTOM_FORM_URL);
		// The body is assembled as a Gson JsonObject and then serialised with toJson, so
		// DownloadData receives a JSON string. ApplicationName and OperationType are fixed values,
		// and the rest come from the product and the caller.
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("ServiceId",product.getID());
		jsonObject.addProperty("EntityName",product.getCustomFormTypeName());
		jsonObject.addProperty("EntityTypeId",product.getCustomFormTypeId());
		jsonObject.addProperty("FormObjectId",product.getObjectId());
		jsonObject.addProperty("ApplicationName","SelfServicePortal");
		// Uses the device's default locale language at call time, for example "en".
		jsonObject.addProperty("ExplicitLanguageCode",Locale.getDefault().getLanguage());
		jsonObject.addProperty("RecipientId",userId);
		jsonObject.addProperty("OperationType","Create");

		Gson gson = new Gson();
		try {
			resultAsString = client.DownloadData(SERVICE_GET_CUSTOM_FORM_URL, RequestMethodEnum.POST, gson.toJson(jsonObject));
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof WebConnectionException) throw (WebConnectionException) e;
			if (e instanceof ServerErrorException) throw (ServerErrorException) e;
			if (e instanceof IOException) throw (IOException) e;
		}

		return resultAsString;
	}

}
