/*
 * Runs ServiceCatalogClient.getCustomFormUrl off the UI thread and hands the resulting form URL to
 * a callback. The reply is treated as a quoted JSON string: its outer characters are cut off and
 * its backslashes removed before it reaches onPostExecute. Connection and server errors cancel the
 * task and are stored so that onCancelled can show the matching message on the UI thread. In that
 * case AsyncTask calls onCancelled instead of onPostExecute, so the callback does not run.
 */
package pl.dorvovio.matrix.services.catalog.product_catalog;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

import com.cyravia.m42mobile.R;

import java.io.IOException;

import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;

public class ServiceGetCustomForm extends AsyncTask<String, Void, String> {

	private CustomFormCallback callback;
	private final Activity activity;
	/**
	 * Written on the background thread just before cancel(true), then read by onCancelled on the
	 * UI thread.
	 */
	private Exception exception;
	private final Product product;
	private final String userId;

	public ServiceGetCustomForm(Activity activity, Product product, String userId, CustomFormCallback callback) {
		this.activity = activity;
        this.product = product;
        this.userId = userId;
		this.callback = callback;
	}

    @Override
    protected String doInBackground(String... params) {
        ServiceCatalogClient downloadManager = new ServiceCatalogClient(activity);
        String s = null;
        try {
            // A reply shorter than two characters leaves s null. Otherwise the first and last
            // characters are dropped and every backslash is removed, so the quoted reply "a\/b"
            // becomes a/b.
            String rawData = downloadManager.getCustomFormUrl(product, userId);
            // strip the surrounding quotes and escape backslashes of the JSON string
            if (rawData.length() >= 2)
                s = rawData.substring(0, rawData.length() - 1).substring(1)
                        .replaceAll("\\\\", "");
			System.out.println(s);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (WebConnectionException | ServerErrorException e) {
			// Cancelling sends AsyncTask to onCancelled rather than onPostExecute. An IOException
			// does not cancel, so the callback then receives null.
			cancel(true);
			exception = e;
        }
        return s;
    }

	@Override
	protected void onCancelled() {
		// Each check is independent and picks the message from the type of the stored exception. A
		// null exception matches none of them.
		if(exception instanceof MaintenanceException)
			AlertDialogHelper.showDialog(activity);
		if(exception instanceof WebConnectionException)
			Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
		if(exception instanceof ServerErrorException)
			AlertDialogHelper.showServerErrorDialog(activity);

		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String s) {
		// The callback is optional and can receive null, either after an IOException or when the
		// reply was too short to strip.
		if (callback != null) callback.onResponse(s);
		super.onPostExecute(s);
	}

	/**
	 * Receives the unquoted form URL on the UI thread, or null.
	 */
	public interface CustomFormCallback {
		void onResponse(String url);
	}
}
