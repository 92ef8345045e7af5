/*
 * Fetches the details of one order in the background through OpenOrdersClient.getOrderDetail,
 * showing the activity's progress indicator while it runs. On success it broadcasts
 * "downloadProgressChain" with the order's progress data as a Serializable extra named
 * "progressChain". A maintenance failure cancels the task, hides the indicator and shows the
 * maintenance dialog.
 */
package pl.dorvovio.matrix.services.catalog.orders;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.cyravia.m42mobile.R;

import java.io.Serializable;

import pl.dorvovio.matrix.model.catalog.Order;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.view.activities.catalog.ServiceCatalogOpenOrderDetailActivity;
import pl.dorvovio.matrix.view.controls.ProgressBarHelper;

public class OrderDetailDownloaderTask extends AsyncTask<Order, Void, Order>{
	private ServiceCatalogOpenOrderDetailActivity activity;
	private Exception exception;
	

	public OrderDetailDownloaderTask(
			ServiceCatalogOpenOrderDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Order doInBackground(Order... params) {
		// Only the first argument is used, so execute must be given at least one order.
		Order order = params[0];
		OpenOrdersClient client = new OpenOrdersClient(activity);
		
		try {
			order = client.getOrderDetail(order);
		} catch (MaintenanceException e) {
			cancel(true);
			exception = e;
		}
		
		// After a maintenance failure, this returns the order as passed in, but it is not
		// delivered because the task is cancelled.
		return order;
	}
	
	@Override
	protected void onCancelled() {
		ProgressBarHelper.setProgressVisibility(activity,R.id.progress,View.INVISIBLE);
		
		if(exception instanceof MaintenanceException){
			AlertDialogHelper.showDialog(activity);
		}
		super.onCancelled();
	}
	@Override
	protected void onPreExecute() {
		ProgressBarHelper.setProgressVisibility(activity,R.id.progress,View.VISIBLE);
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(Order result) {
	
		Intent intent = new Intent("downloadProgressChain");
		// The result must be non-null, and its progress value must be Serializable for the cast to
		// succeed.
		intent.putExtra("progressChain", (Serializable) result
				.getOrderProgress());
		activity.sendBroadcast(intent);
		// The indicator is hidden on both the success path and the cancel path.
		ProgressBarHelper.setProgressVisibility(activity,R.id.progress,View.INVISIBLE);
		super.onPostExecute(result);
	}
}
