/*
 * Sends a list of products to ShoppingCartClient.addItemToCart in the background. When the task is
 * not cancelled, it then starts a ShoppingCartDownloadTask on the serial executor so the cart is
 * reloaded after the change. Only the first list passed to execute is used. Maintenance,
 * connection and server errors cancel the task, which skips the reload.
 */
package pl.dorvovio.matrix.services.catalog.shoppingcart;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

import com.cyravia.m42mobile.R;

import java.util.List;

import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;

public class AddItemToCartTask extends AsyncTask<List<Product>, Void, String> {

	private Activity serviceDetailActivity = null;
	private boolean maintenanceMode = false;
	private Exception exception;

	public AddItemToCartTask(Activity activity) {
		serviceDetailActivity = activity;
	}

	@Override
	protected String doInBackground(List<Product>... params) {
		ShoppingCartClient downloadManager = new ShoppingCartClient(
				serviceDetailActivity);
		String response = null;
		try {
			// execute must be given at least one list, because only params[0] is read.
			response = downloadManager.addItemToCart(params[0]);
			MaintenanceException.isMaintenanceMode(response);
		} catch (MaintenanceException e) {
			// Storing the exception before or after cancel makes no difference here, because
			// onCancelled runs later on the UI thread.
			cancel(true);
			exception = e;
		} catch (WebConnectionException e) {
			e.printStackTrace();
			cancel(true);
		} catch (ServerErrorException e) {
			exception = e;
			cancel(true);
		}
		return response;
	}

	@Override
	protected void onCancelled(){
		// The dialog is shown on the activity passed to the constructor.
		if(exception instanceof MaintenanceException)
			AlertDialogHelper.showDialog(serviceDetailActivity);
		if(exception instanceof WebConnectionException)
			Snackbar.make(serviceDetailActivity.getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
		if(exception instanceof ServerErrorException)
			AlertDialogHelper.showServerErrorDialog(serviceDetailActivity);

		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String response) {
		// SERIAL_EXECUTOR queues the reload behind other tasks on that executor, so it runs after
		// any earlier queued cart work.
		ShoppingCartDownloadTask task = new ShoppingCartDownloadTask(serviceDetailActivity);
		task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		super.onPostExecute(response);
	}

}
