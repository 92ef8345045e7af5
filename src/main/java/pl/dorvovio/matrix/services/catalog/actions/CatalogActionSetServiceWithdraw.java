/*
 * Withdraws one service booking in the background and refreshes the view that shows it.
 * onPreExecute shows progress, and doInBackground calls CatalogActionsClient.setServiceWithdraw
 * with the first product. Any caught request error, or a null reply, cancels the task, so
 * onCancelled runs in place of onPostExecute; it shows a message chosen by the stored exception,
 * hides progress and refreshes the fragment. On success, onPostExecute raises
 * DataContext.SERVICE_CHANGE and refreshes either the fragment or the hosting detail activity.
 */
package pl.dorvovio.matrix.services.catalog.actions;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.cyravia.m42mobile.R;

import java.io.IOException;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.activities.catalog.WorkplaceServiceDetailActivity;
import pl.dorvovio.matrix.view.controls.ProgressBarHelper;
import pl.dorvovio.matrix.view.fragments.catalog.ServiceWorkspaceFragment;

public class CatalogActionSetServiceWithdraw extends AsyncTask<Product, Void, String> {
	private Context context;
    private Activity activity;
	private Exception exception;
	private ServiceWorkspaceFragment fragment;
	
	public CatalogActionSetServiceWithdraw(Activity context, ServiceWorkspaceFragment fragment) {
		this.context = context;
		this.fragment = fragment;		
        // context and activity hold the same object; context is used for the client and progress,
        // and activity for dialogs, the snackbar and the cast in onPostExecute.
        activity = context;
	}
	
	@Override
	protected String doInBackground(Product... arg0) {
		CatalogActionsClient client = new CatalogActionsClient(context);
		String result = null;
		try {
			// Requires at least one product in the execute call; any extra ones are ignored.
			result = client.setServiceWithdraw(arg0[0]);
			MaintenanceException.isMaintenanceMode(result);
		} catch (MaintenanceException e) {
			// Cancelling from the background thread makes AsyncTask call onCancelled after this
			// method returns; the exception is kept to choose the message there.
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
		
		// Covers a null reply that raised no exception; onCancelled then only hides progress and
		// refreshes the fragment.
		if (result == null)
			cancel(true);
		
		return result;
	}
	
	@Override
	protected void onCancelled(String result) {
		// At most one of these checks matches the single stored exception; an IOException matches
		// none and is shown no message.
		if (exception instanceof MaintenanceException)
			AlertDialogHelper.showDialog(activity);


		if (exception instanceof WebConnectionException) {
            Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
        }
		
		if (exception instanceof ServerErrorException)
			AlertDialogHelper.showServerErrorDialog(activity);

		if (context != null) {
            // Hides progress on the activity that ActivityMediator reports, which may differ from
            // context.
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
        // Static shared flag, set before any refresh so code that runs during the refresh already
        // sees it.
        DataContext.SERVICE_CHANGE=true;
		if (context != null) {
			ProgressBarHelper.setProgressVisibility(context, R.id.progress, View.GONE);
		}
		
		// With a null fragment, activity must be a WorkplaceServiceDetailActivity, or the cast
		// below throws ClassCastException.
		if (fragment != null)
            fragment.doUpdate(false);
		else
			((WorkplaceServiceDetailActivity) activity).updateView();
		
		super.onPostExecute(result);
	}
}
