/*
 * Loads one page of open orders in the background, merges it into the shared DataContext
 * open-orders list and saves that list through the fragment's activity. A full load requests page
 * 0 and replaces the list. A lazy load works out the next page from the number already stored and
 * appends to it. The pre- and post-execute hooks toggle the service section's loading flag for
 * index 1, register and unregister the task in DataContext.listOfAsyncTasks, and redraw the
 * fragment. Known failures cancel the task, so onCancelled clears the flag, redraws and shows the
 * matching dialog or snackbar.
 */
package pl.dorvovio.matrix.services.catalog.orders;

import android.content.Context;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

import com.cyravia.m42mobile.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.dataManagement.sectionManagement.ServiceSection;
import pl.dorvovio.matrix.model.catalog.Order;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.fragments.catalog.ServiceOpenOrdersFragment;

public class OpenOrderDownloaderTask extends
		AsyncTask<String, Void, List<Order>> {

	private Exception exception;

	/**
	 * Page index passed to the client together with the page size.
	 */
	private int shiftOfDownloader = 0;
	/**
	 * Page size for each request.
	 */
	private int SIZE_OF_BUFFOR = 10;
	private boolean lazyLoad = false;
	private List<Order> orders = new ArrayList<>();
	private ServiceOpenOrdersFragment fragment = null;
	/**
	 * Created anew in each doInBackground run.
	 */
	private OpenOrdersClient client = null;
	private Context context;

	@SuppressWarnings("unused")
	private static final String TAG = "OPEN_ORDER_DOWNLOADER";

	public OpenOrderDownloaderTask(Context context,
			ServiceOpenOrdersFragment fragment, boolean loadFromDown) {
		this.fragment = fragment;
		this.lazyLoad = loadFromDown;
		this.context = context;
	}

	@Override
	protected List<Order> doInBackground(String... params) {

		client = new OpenOrdersClient(context);
		int size = DataContext.serviceCatalog.getOpenOrdersList().size();

		if (lazyLoad) {
			// Rounds the stored count up to whole pages. For example, 20 stored orders give page 2
			// and 23 give 20/10 = 2, plus 1 for the remainder of 3, so page 3.
			this.shiftOfDownloader = size / SIZE_OF_BUFFOR;
			if (size % SIZE_OF_BUFFOR > 0) {
				this.shiftOfDownloader++;
			}
		} else {
			this.shiftOfDownloader = 0;
		}

		try {
			this.orders = client.getOpenOrdersByUserName(shiftOfDownloader,
					SIZE_OF_BUFFOR);

			// An empty page returns null; a full reload with no results empties the stored list.
			if (orders == null || orders.size() == 0) {
				if (!lazyLoad) {
					DataContext.serviceCatalog.getOpenOrdersList().clear();
					if (fragment != null) {
						// Saving needs the fragment's activity, so nothing is persisted without a
						// fragment.
						DataContext.serviceCatalog.save(fragment.getActivity());
					}
				}
				return null;
			}

			// walks the orders and their products, only checking for cancellation
			for (Order order : orders) {
				if (isCancelled()) {
					break;
				}
				for (Product prod : order.getProducts()) {
					if (isCancelled()) {
						break;
					}
				}
			}
			// Only a full load clears the list first; a lazy load keeps the earlier pages and
			// appends.
			if(!lazyLoad) {
				DataContext.serviceCatalog.getOpenOrdersList().clear();
			}
			// push information about orders to DataContext
			DataContext.serviceCatalog.getOpenOrdersList().addAll(orders);
			if (fragment != null) {
				DataContext.serviceCatalog.save(fragment.getActivity());
			}
			return orders;
		} catch (MaintenanceException e) {
			cancel(true);
			this.exception = e;
		} catch (WebConnectionException e) {
			cancel(true);
			this.exception = e;
		} catch (IOException e) {
			this.exception = e;
			cancel(true);
		} catch (ServerErrorException e) {
			this.exception = e;
			cancel(true);
		}
		// Reached only after a caught failure, which has already cancelled the task.
		return null;

	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Without a fragment, nothing here runs, including resetting the loading flag.
		if (fragment != null) {
			ServiceSection serviceCatalog = DataContext.serviceCatalog;
			DataContext.serviceCatalog.getSectionModel();
			serviceCatalog.setLoadingOnProgress(false, 1);
			fragment.redrawList();
			if (this.exception instanceof MaintenanceException) {
				AlertDialogHelper.showDialog(ActivityMediator.getInstance()
						.getActivity());
			}
			if (this.exception instanceof WebConnectionException) {

				// Dialogs and the snackbar use ActivityMediator's current activity, not the
				// fragment's.
				Snackbar.make(
						ActivityMediator.getInstance().getActivity()
								.getWindow().getDecorView()
								.findViewById(android.R.id.content),
								R.string.offline_mode, Snackbar.LENGTH_SHORT)
						.show();
			}
			// An IOException cancels the task without any message.
			if (this.exception instanceof ServerErrorException) {
				AlertDialogHelper
						.showServerErrorDialog(ActivityMediator.getInstance()
								.getActivity());
			}
		}

	}

	@Override
	protected void onPreExecute() {
		ServiceSection serviceCatalog = DataContext.serviceCatalog;
		DataContext.serviceCatalog.getSectionModel();
		serviceCatalog.setLoadingOnProgress(true, 1);
		DataContext.listOfAsyncTasks.add(this);
	};

	@Override
	protected void onPostExecute(final List<Order> result) {
		// Relies on onPreExecute having registered this task; a missing task would make indexOf
		// return -1 and remove throw.
		DataContext.listOfAsyncTasks.remove(DataContext.listOfAsyncTasks
				.indexOf(this));
		ServiceSection serviceCatalog = DataContext.serviceCatalog;
		DataContext.serviceCatalog.getSectionModel();
		// Clears the loading flag that onPreExecute set for the same index 1.
		serviceCatalog.setLoadingOnProgress(false, 1);

		if (fragment != null) {
			fragment.redrawList();
		}
		super.onPostExecute(result);
	}
}
