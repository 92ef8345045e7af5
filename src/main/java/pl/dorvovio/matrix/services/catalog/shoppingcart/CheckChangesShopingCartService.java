/*
 * Runs as a Service that polls the shopping cart every five seconds on a background thread while
 * it exists, recording and publishing the item count. onCreate starts the polling task and
 * onDestroy cancels it. Each cycle parses the cart reply and writes the count to the static
 * DataContext.shoppingCartSize before calling publishProgress. Any exception ends the loop, and
 * maintenance or connection errors are reported through the activity returned by ActivityMediator.
 */
package pl.dorvovio.matrix.services.catalog.shoppingcart;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.design.widget.Snackbar;

import com.cyravia.m42mobile.R;

import java.io.IOException;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.json.service_catalog.ShopingCartJsonParser;
import pl.dorvovio.matrix.model.catalog.ShoppingCart;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.activities.ActivityMediator;

public class CheckChangesShopingCartService extends Service {

	public static String CART_NOTIVICATION = "pl.dorvovio.matrix.shoppingcart";

	private CartTask task;
	/**
	 * Belongs to the service but is written and read by the inner CartTask.
	 */
	private Exception exception;


	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound and is used only as a started service.
		return null;
	}

	@Override
	public void onCreate() {
		task = new CartTask(this);
		// The thread pool is used because the loop never ends by itself, and on SERIAL_EXECUTOR it
		// would block every later serial task, such as the cart reloads.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// cancel(true) interrupts the worker thread, so a pending sleep throws
		// InterruptedException and the loop stops. onCancelled then runs with exception still null
		// and shows nothing.
		task.cancel(true);
		super.onDestroy();
	}

	class CartTask extends AsyncTask<Void, Integer, Void> {

        Service service = null;

        public CartTask(Service service) {
            this.service = service;
        }

		@Override
		protected Void doInBackground(Void... params) {
			String response = null;
			try {
				// poll the cart every 5 seconds and publish the item count
				while (true) {
					Thread.yield();
					// The five-second delay comes before the first request, so the count is first
					// published about five seconds after the service starts.
					Thread.sleep(5000);
					ShoppingCartClient downloadManager = new ShoppingCartClient(
							service.getApplicationContext());
					response = downloadManager.getCartContent();
					MaintenanceException.isMaintenanceMode(response);
					ShopingCartJsonParser parser = new ShopingCartJsonParser();
					ShoppingCart shopingCart = parser.parseObject(response);
					// Three items in the parsed cart give a count of 3, which is stored globally
					// and then published.
					int count = shopingCart.getItems().size();
					DataContext.shoppingCartSize =  count;
					publishProgress(count);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch(MaintenanceException e){
				cancel(true);
				exception = e;
			} catch(WebConnectionException e){
				cancel(true);
				exception = e;
			} catch (IOException e) {
				cancel(true);
				exception  = e;
			} catch (ServerErrorException e) {
				// A server error also ends polling, but it does not cancel the task, so it
				// finishes normally and no message is shown.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled(){
			if(exception instanceof MaintenanceException)
				AlertDialogHelper.showDialog(ActivityMediator.getInstance().getActivity());
			if(exception instanceof WebConnectionException)
				Snackbar.make(ActivityMediator.getInstance().getActivity().getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();

			super.onCancelled();
		}
	}

}
