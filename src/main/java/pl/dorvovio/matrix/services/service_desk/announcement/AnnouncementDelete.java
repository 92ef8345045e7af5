/*
 * Deletes one announcement by its id through AnnouncementService on a background thread. Each
 * handled failure cancels the task and is stored, and onCancelled picks a dialog or the offline
 * Snackbar from its type. A successful run finishes without any broadcast.
 */
package pl.dorvovio.matrix.services.service_desk.announcement;

import android.content.Context;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

import com.cyravia.m42mobile.R;

import java.io.IOException;

import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.activities.ActivityMediator;

public class AnnouncementDelete extends AsyncTask<Void, Void, String> {

	/**
	 * The failure recorded by doInBackground for onCancelled; null on success.
	 */
	private Exception exception;
	private String newsId;
	private final Context context;

	public AnnouncementDelete(String newsId, Context context) {

		this.newsId = newsId;
		this.context = context;
	}

	@Override
	protected String doInBackground(Void... params) {

		AnnouncementService as = new AnnouncementService(this.context);
		// Returned as the task result; it stays empty when the call fails.
		String response = "";

		try {
			response = as.deleteAnnoucement(this.newsId);

		} catch (WebConnectionException e) {
			cancel(true);
			exception = e;
		} catch (MaintenanceException e) {
			cancel(true);
			exception = e;
		} catch (IOException e) {
			// The IOException is stored like the others, but onCancelled has no branch for it.
			cancel(true);
			exception = e;
		} catch (ServerErrorException e) {
			cancel(true);
			exception = e;
		}

		return response;
	}

	@Override
	protected void onCancelled() {
		// All three messages appear on the activity held by ActivityMediator.
		super.onCancelled();
		if (exception instanceof MaintenanceException)
			AlertDialogHelper.showDialog(ActivityMediator.getInstance().getActivity());

		if (exception instanceof WebConnectionException)
			Snackbar.make(ActivityMediator.getInstance().getActivity().getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();

		if (exception instanceof ServerErrorException)
			AlertDialogHelper.showServerErrorDialog(ActivityMediator.getInstance().getActivity());
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}


	@Override
	protected void onPostExecute(String o) {
		// Nothing beyond the base call runs on success.
		super.onPostExecute(o);
	}
}
