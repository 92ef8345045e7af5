/*
 * Downloads the current user's catalogs in the background, parses them, and puts a locally built
 * default catalog at the front of the list. onPostExecute replaces the contents of the static
 * UserData.catalogs with that result, creating the list on first use and leaving it empty when the
 * result is null. Maintenance, connection and server errors cancel the task and are shown by
 * onCancelled, and in that case UserData.catalogs is left untouched.
 */
package pl.dorvovio.matrix.services.catalog.product_catalog;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

import com.cyravia.m42mobile.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.databaseManagement.GlobalSettings;
import pl.dorvovio.matrix.dataManagement.databaseManagement.UserData;
import pl.dorvovio.matrix.json.service_catalog.UserCatalogsParser;
import pl.dorvovio.matrix.model.catalog.UserCatalog;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;

public class ServiceGetUserCatalogs extends AsyncTask<String, Void, List<UserCatalog>> {

	private Activity activity = null;
	private Exception exception;

	public ServiceGetUserCatalogs(Activity a) {
		activity = a;
	}

	@Override
	protected List<UserCatalog> doInBackground(String... params) {
		ServiceCatalogClient downloadManager = new ServiceCatalogClient(activity);
		List<UserCatalog> res = null;
		try {
			String rawData = downloadManager.getUserCatalogs();
			// The return value is ignored; this call matters only through the MaintenanceException
			// it can throw, which is caught below.
			MaintenanceException.isMaintenanceMode(rawData);
			UserCatalogsParser parser = new UserCatalogsParser();
			res = parser.parseList(rawData);

			// The default entry has an empty catalog id, a name taken from resources and the
			// globally configured currency. If the parser returns two catalogs, the result holds
			// three, with the default at index 0.
			UserCatalog defaultCatalog = new UserCatalog();
			defaultCatalog.setName(activity.getResources().getString(R.string.default_catalog_name));
			defaultCatalog.setCurrencyCode(GlobalSettings.getSettings().getCurrencyCode());
			defaultCatalog.setCatalogID("");

			// Requires parseList to return a list that supports insertion.
			res.add(0,defaultCatalog);
		} catch (IOException e) {
			// An IOException leaves res null without cancelling, so onPostExecute still runs and
			// empties UserData.catalogs.
			e.printStackTrace();
		} catch (MaintenanceException|WebConnectionException|ServerErrorException e) {
			cancel(true);
			exception = e;
		}
		return res;
	}

	@Override
	protected void onCancelled() {
		if(exception instanceof MaintenanceException)
			AlertDialogHelper.showDialog(activity);
		if(exception instanceof WebConnectionException)
			Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
		if(exception instanceof ServerErrorException)
			AlertDialogHelper.showServerErrorDialog(activity);

		super.onCancelled();
	}

	@Override
	protected void onPostExecute(List<UserCatalog> result) {
		// The static list is reused rather than replaced, so any code holding a reference to it
		// sees the new contents.
		if(UserData.catalogs == null) {
			UserData.catalogs = new ArrayList<>();
		}
		UserData.catalogs.clear();
		if(result != null) {
			UserData.catalogs.addAll(result);
		}
		super.onPostExecute(result);
	}
}
