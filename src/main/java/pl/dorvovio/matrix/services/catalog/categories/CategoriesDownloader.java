/*
 * Fetches categories on a background thread through CategoriesServiceClient, runs them through
 * Categorie.getAllCategories, and replaces the shared DataContext category list with the result.
 * Before the work starts, it marks categories as loading and registers itself in
 * DataContext.listOfAsyncTasks. On success it broadcasts "categorieREFRESH" and unregisters
 * itself. Known failures cancel the task and keep the exception, so onCancelled can show a
 * maintenance dialog, an offline snackbar or a server error dialog.
 */
package pl.dorvovio.matrix.services.catalog.categories;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

import com.cyravia.m42mobile.R;

import java.io.IOException;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.catalog.Categorie;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;

public class CategoriesDownloader extends
		AsyncTask<String, List<Categorie>, List<Categorie>> {

	private Exception exception;
	private Activity activity;

	public CategoriesDownloader(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected List<Categorie> doInBackground(String... params) {
		List<Categorie> showCategorie = null;
		CategoriesServiceClient client = new CategoriesServiceClient(
				this.activity);
		try {
			showCategorie = client.getCategories();
			// The downloaded list goes through Categorie.getAllCategories with a null second
			// argument, and that result is what gets stored and returned.
			showCategorie = Categorie.getAllCategories(showCategorie, null);

			// clean before adding
			DataContext.categories.getCategorieList().clear();
			// Because of the clear before it, repeated runs replace the shared list rather than
			// append to it.
			DataContext.categories.getCategorieList().addAll(showCategorie);
		} catch (MaintenanceException e) {
			// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute. The
			// exception field written here is read there on the UI thread.
			cancel(true);
			exception = e;
		} catch (WebConnectionException e) {
			cancel(true);
			exception = e;
		} catch (IOException e) {
			// An IOException also cancels the task, but onCancelled shows nothing for it.
			exception = e;
			cancel(true);
		} catch (ServerErrorException e) {
			exception = e;
			cancel(true);
		}

		// Null if the client threw before a list was assigned.
		return showCategorie;
	}

	@Override
	protected void onCancelled(List<Categorie> result) {
		// Each failure type is checked on its own; at most one matches the stored exception.
		if (exception instanceof MaintenanceException) {
			AlertDialogHelper.showDialog(activity);
		}
		if (exception instanceof WebConnectionException) {

			Snackbar.make(
					activity.getWindow()
							.getDecorView()
							.findViewById(android.R.id.content),
					R.string.offline_mode,
					Snackbar.LENGTH_SHORT
					).show();
		}
		if(exception instanceof ServerErrorException){
			AlertDialogHelper.showServerErrorDialog(activity);
			
		}
	}

	@Override
	protected void onPreExecute() {
		DataContext.categories.setLoadingOnProgress(true);

		DataContext.listOfAsyncTasks.add(this);
	}

	@Override
	protected void onPostExecute(final List<Categorie> result) {
		Intent i = new Intent("categorieREFRESH");
		activity.sendBroadcast(i);
		// Relies on onPreExecute having added this task. If the task were absent, indexOf would
		// give -1 and remove would throw.
		DataContext.listOfAsyncTasks.remove(DataContext.listOfAsyncTasks
				.indexOf(this));

		super.onPostExecute(result);
	}
}
