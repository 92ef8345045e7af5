/*
 * Removes cart items on the server in the background, then calls an optional listener and reloads
 * the cart with a ShoppingCartDownloadTask on the serial executor. Maintenance, connection and I/O
 * errors are stored and cancel the task, so the reload is skipped. onCancelled shows its messages
 * on the activity from ActivityMediator rather than on the stored one.
 */
package pl.dorvovio.matrix.services.catalog.shoppingcart;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

import com.cyravia.m42mobile.R;

import java.io.IOException;
import java.util.List;

import pl.dorvovio.matrix.model.catalog.ShoppingCartItem;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.activities.ActivityMediator;

public class DeleteItemFromShoppingCartTask extends
        AsyncTask<List<ShoppingCartItem>, Void, Void> {

    private OnPostExecuteEvent event = null;
    private Activity context = null;
	private boolean maintenanceMode = false;
	private Exception exception;

    public DeleteItemFromShoppingCartTask(Context context) {
        // The cast requires callers to pass an Activity; any other Context throws
        // ClassCastException.
        this.context = (Activity) context;
    }

    @Override
    protected Void doInBackground(List<ShoppingCartItem>... params) {
        // With no arguments nothing is sent, and the task still reaches onPostExecute, which
        // reloads the cart.
        if (params.length > 0) {
            ShoppingCartClient downloadManager = new ShoppingCartClient(context);
            try {
                String response = downloadManager.removeItemFromCart(params[0]);
                MaintenanceException.isMaintenanceMode(response);
            } catch (MaintenanceException e) {
				exception = e;
				cancel(true);
            } catch (WebConnectionException e) {
				exception = e;
				cancel(true);
            } catch (IOException e) {
				exception = e;
				cancel(true);
            } catch (ServerErrorException e) {
				// A server error does not cancel the task, so onPostExecute still runs and reloads
				// the cart.
				AlertDialogHelper.showServerErrorDialog(context);
			}
        }
        return null;
    }

@Override
    protected void onCancelled(){
		// Only maintenance and connection errors get a message here; an I/O error cancels
		// silently.
		if(exception instanceof MaintenanceException)
			AlertDialogHelper.showDialog(ActivityMediator.getInstance().getActivity());
		if(exception instanceof WebConnectionException)
			Snackbar.make(ActivityMediator.getInstance().getActivity().getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
		super.onCancelled();
	}

    @Override
    protected void onPostExecute(Void result) {

        // The listener runs before the reload is queued and receives this task as its sender.
        if (event != null) {
            event.onPostExecute(this);
        }
        ShoppingCartDownloadTask task = new ShoppingCartDownloadTask(context);
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        super.onPostExecute(result);
    }

    /**
     * Must be called before the task finishes for the listener to run.
     */
    public void setOnPostExecute(OnPostExecuteEvent onPost) {
        event = onPost;
    }

    public interface OnPostExecuteEvent {
        void onPostExecute(Object sender);
    }
}
