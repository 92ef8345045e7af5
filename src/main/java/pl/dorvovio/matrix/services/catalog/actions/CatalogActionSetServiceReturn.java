/*
 * Asks the server to prepare an uninstall shopping cart for the product given to the constructor.
 * On success, it chains a CreateUninstalOrderTask for that product's object id. Failures follow
 * the same cancel path as the other catalog action tasks: the caught exception is stored,
 * cancel(true) routes control to onCancelled, and that method shows a matching message, hides
 * progress and refreshes the fragment.
 */
package pl.dorvovio.matrix.services.catalog.actions;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.cyravia.m42mobile.R;

import java.io.IOException;

import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.services.catalog.orders.CreateUninstalOrderTask;
import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.controls.ProgressBarHelper;
import pl.dorvovio.matrix.view.fragments.catalog.ServiceWorkspaceFragment;

public class CatalogActionSetServiceReturn extends AsyncTask<Product, Void, String> {
	private Context context;
	private Exception exception;
	private ServiceWorkspaceFragment fragment;
	/**
	 * Comes from the constructor; doInBackground ignores the products passed to execute and sends
	 * this one.
	 */
	private Product product;

	public CatalogActionSetServiceReturn(Activity context, ServiceWorkspaceFragment fragment, Product service) {
		this.context = context;
		this.fragment = fragment;	
		this.product = service;
	}
	
	@Override
	protected String doInBackground(Product... arg0) {
		CatalogActionsClient client = new CatalogActionsClient(context);
		String result = null;
		try {
			// A MaintenanceException raised by the check below goes to the first catch, like the
			// other request errors.
			result = client.setServiceReturn(product);
			MaintenanceException.isMaintenanceMode(result);
		} catch (MaintenanceException e) {
			cancel(true);
			exception = e;
		} catch (WebConnectionException e) {
			cancel(true);
			exception = e;
		} catch (IOException e) {
			cancel(true);
			exception = e;
		} catch (ServerErrorException e) {
			cancel(true);
			exception = e;
		}
		
		// A null reply also cancels the task; in that case exception is null and onCancelled shows
		// no message.
		if (result == null)
			cancel(true);
		
		return result;
	}
	
	@Override
	protected void onCancelled(String result) {
		if (exception instanceof MaintenanceException)
			AlertDialogHelper.showDialog(this.context);
		
		if (exception instanceof WebConnectionException) {
            // The constructor accepts only an Activity, so this cast holds whenever context is
            // non-null.
            Snackbar.make(((Activity)this.context).getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
		}
		
		if (exception instanceof ServerErrorException)
			AlertDialogHelper.showServerErrorDialog(this.context);

		if (context != null) {
            // Hides progress on the activity from ActivityMediator rather than on context.
            ProgressBarHelper.setProgressVisibility(ActivityMediator.getInstance().getActivity(), R.id.progress, View.GONE);
		}
		
		if (fragment != null)
			fragment.doUpdate(false);
		
		super.onCancelled(result);
	}
	
	@Override
	protected void onPreExecute() {		
		if (context != null) {
			ProgressBarHelper.setProgressVisibility(context,  R.id.progress, View.VISIBLE);
		}
		
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(String result) {	
		// The follow-up task gets a one-element id array and a one-element data array holding an
		// empty string; the reply text in result is not inspected here.
		String[] list = new String[1];
		list[0] = product.getObjectId();
		String[] data = new String[1];
		data[0] = "";
		// The fragment is passed on, so the follow-up task receives the same fragment as this one.
		CreateUninstalOrderTask task = new CreateUninstalOrderTask((Activity)context, list, this.fragment);
		// SERIAL_EXECUTOR runs queued tasks one at a time, so the order task starts only after any
		// task already queued on that executor.
		task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, data);
		super.onPostExecute(result);
	}
}
