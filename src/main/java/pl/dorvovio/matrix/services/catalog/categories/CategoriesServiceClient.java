/*
 * Fetches the full category list with a GET to the catalog service's "CatalogCategories" endpoint,
 * checks the response for maintenance mode, and parses it with CategorieParser. Nothing is caught
 * here, so exceptions from the web client, the maintenance check and the parser all reach the
 * caller.
 */
package pl.dorvovio.matrix.services.catalog.categories;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.io.net.ServiceFactory;
import pl.dorvovio.matrix.io.net.WebClient;
import pl.dorvovio.matrix.io.net.WebClientFactory;
import pl.dorvovio.matrix.json.client.RequestMethodEnum;
import pl.dorvovio.matrix.json.service_catalog.CategorieParser;
import pl.dorvovio.matrix.model.catalog.Categorie;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;

public class CategoriesServiceClient {
	private Context context;
	/**
	 * Static and shared across instances; rebuilt on every getCategories call.
	 */
	private static String URL_TO_CATEGORIES = null;

	public CategoriesServiceClient(Context context) {
		this.context = context;
	}

	/**
	 * get all categories via REST API call
	 * 
	 * @return list of categories
	 * @throws pl.dorvovio.matrix.services.MaintenanceException
	 * @throws IOException
	 * @throws pl.dorvovio.matrix.services.WebConnectionException
	 * @throws pl.dorvovio.matrix.services.ServerErrorException
	 */
	public List<Categorie> getCategories() throws MaintenanceException,
			IOException, WebConnectionException, ServerErrorException {
		URL_TO_CATEGORIES = ServiceFactory.getCatalogServiceURL(context)
				+ "CatalogCategories";
		// Escapes everything except the listed URL characters, so the scheme, path and query
		// separators stay literal.
		String htmlCodesSafeURL = Uri.encode(URL_TO_CATEGORIES, "=:/[]()?-,.");
		WebClient client = WebClientFactory.getInstance(context,
				htmlCodesSafeURL);
		// This empty list is replaced by the parser's result below.
		List<Categorie> categories = new ArrayList<>();
		String jsonResult = client.DownloadData(htmlCodesSafeURL,
				RequestMethodEnum.GET);
		// Throws MaintenanceException when the response signals maintenance, so parsing is skipped
		// in that case.
		MaintenanceException.isMaintenanceMode(jsonResult);

		CategorieParser parser = new CategorieParser();

		categories = parser.parseList(jsonResult);

		return categories;
	}

}
