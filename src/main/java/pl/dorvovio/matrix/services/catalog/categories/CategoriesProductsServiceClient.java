package pl.dorvovio.matrix.services.catalog.categories;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.io.net.ServiceFactory;
import pl.dorvovio.matrix.io.net.WebClient;
import pl.dorvovio.matrix.io.net.WebClientFactory;
import pl.dorvovio.matrix.json.client.RequestMethodEnum;
import pl.dorvovio.matrix.json.service_catalog.ServiceCatalogParser;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;

/**
 * Fetches the services of a single catalog category, or returns the locally kept list when the ID
 * is the reserved value.
 */
public class CategoriesProductsServiceClient {
	private Context context;
	private static String SERVICE_CATALOG_URL = null;

	public CategoriesProductsServiceClient(Context context) {
		this.context = context;
	}

	/**
	 * retrieve product list by category id via API call
	 * 
	 * @param catId
	 *            - category id
	 * @return list of products
	 * @throws pl.dorvovio.matrix.services.MaintenanceException
	 * @throws IOException
	 * @throws pl.dorvovio.matrix.services.WebConnectionException
	 * @throws pl.dorvovio.matrix.services.ServerErrorException
	 */
	public List<Product> getProducts(String catId)
			throws MaintenanceException, IOException, WebConnectionException,
			ServerErrorException {
		// "-999" stands for the locally kept list of available products
		if (!"-999".equals(catId)) {
			SERVICE_CATALOG_URL = ServiceFactory.getCatalogServiceURL(context)
					+ "GetServices";
			WebClient client = WebClientFactory.getInstance(context,
					SERVICE_CATALOG_URL);

			JSONObject obj = new JSONObject();
			try {
				obj.put("CategoryId", catId);
				// CatalogId is only sent once a catalog has been chosen; without it the request is
				// filtered by category alone.
				if (DataContext.catalogId != null) {
					obj.put("CatalogId", DataContext.catalogId);
				}
				String result = client.DownloadData(SERVICE_CATALOG_URL,
						RequestMethodEnum.POST, obj);
				// This throws when the response signals maintenance, and the catch below passes
				// it on to the caller.
				MaintenanceException.isMaintenanceMode(result);

				ServiceCatalogParser parser = new ServiceCatalogParser();
				return parser.parseList(result);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				if (e instanceof MaintenanceException) {
					throw (MaintenanceException) e;
				}
				if (e instanceof IOException) {
					throw (IOException) e;
				}
				if (e instanceof WebConnectionException) {
					throw (WebConnectionException) e;
				}
				if (e instanceof ServerErrorException) {
					throw (ServerErrorException) e;
				}
				e.printStackTrace();
			}
			// Other failures end up here, so callers must handle null as well as an empty list.
			return null;
		} else {
			// Returns the shared list instance itself, so callers that modify it also change
			// DataContext.
			return DataContext.serviceCatalog.getListOfAvailableProducts();
		}
	}
}
