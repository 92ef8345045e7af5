/*
 * Sends the create-repair-order request for one product off the UI thread and shows the outcome.
 * onPreExecute shows the progress view, and doInBackground calls
 * CatalogActionsClient.setServiceRepair. On a caught request error or a null reply, the task
 * cancels itself, so AsyncTask delivers onCancelled instead of onPostExecute. onCancelled shows a
 * message that matches the stored exception and hides progress. onPostExecute raises
 * DataContext.SERVICE_CHANGE, refreshes the fragment or detail activity, shows a confirmation
 * dialog and broadcasts "update_services".
 */
package pl.dorvovio.matrix.services.catalog.actions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.cyravia.m42mobile.R;
import com.cyravia.mcm.controls.matierialdialogs.MaterialDialogCompat;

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

public class CatalogActionSetServiceRepair extends AsyncTask<Product, Void, String> {
	private Context context;
    private Activity activity;
	/**
	 * Set on the background thread and read in onCancelled; it stays null when the task cancelled
	 * only because the reply was null.
	 */
	private Exception exception;
	private ServiceWorkspaceFragment fragment;
	
	public CatalogActionSetServiceRepair(Activity context, ServiceWorkspaceFragment fragment) {
		this.context = context;
		this.fragment = fragment;		
        this.activity = context;
		// Only context falls back to the fragment's activity here; activity keeps the null that
		// was passed in.
		if(this.activity == null) this.context = fragment.getActivity();
	}
	
	@Override
	protected String doInBackground(Product... arg0) {
		// The client is built from activity, not from context.
		CatalogActionsClient client = new CatalogActionsClient(activity);
		String result = null;
		try {
			// Only the first product given to execute is sent, so execute needs at least one
			// argument.
			result = client.setServiceRepair(arg0[0]);
			MaintenanceException.isMaintenanceMode(result);
		} catch (MaintenanceException e) {
			// cancel(true) marks the task cancelled, so after this method returns AsyncTask calls
			// onCancelled with the returned value instead of onPostExecute. The exception is kept
			// so onCancelled can pick the message.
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
		
		// A null reply with no exception also takes the cancel path; onCancelled then shows no
		// message and only hides progress and refreshes the fragment.
		if (result == null)
			cancel(true);
		
		return result;
	}
	
	@Override
	protected void onCancelled(String result) {
		// exception holds at most one caught error, so at most one of these three checks matches;
		// an IOException matches none and gets no message.
		if (exception instanceof MaintenanceException)
			AlertDialogHelper.showDialog(activity);
		
		if (exception instanceof WebConnectionException) {
            Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
		}
		
		if (exception instanceof ServerErrorException)
			AlertDialogHelper.showServerErrorDialog(activity);

		if (context != null) {
            // Hides the progress view of the activity that ActivityMediator currently reports, not
            // the one in context.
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
        // Static flag in DataContext, set on every successful reply to mark that service data
        // changed.
        DataContext.SERVICE_CHANGE=true;
		if (context != null) {
			ProgressBarHelper.setProgressVisibility(context, R.id.progress, View.GONE);
		}
		
		if (fragment != null){
            fragment.doUpdate(false);
        } else
            ((WorkplaceServiceDetailActivity) activity).updateView();

        MaterialDialogCompat.Builder alertDialog = new MaterialDialogCompat.Builder(context);
        alertDialog.setTitle(context.getResources().getString(R.string.repair_service_title));
        alertDialog.setMessage(context.getResources().getString(R.string.repair_service_message));
        // The OK button only closes the dialog.
        alertDialog.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });

        alertDialog.show();

        // Sent after the local refresh, so receivers registered for "update_services" can reload
        // their own views.
        Intent broadcast = new Intent("update_services");
        activity.sendBroadcast(broadcast);
		
		super.onPostExecute(result);
	}

}
