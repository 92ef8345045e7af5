/*
 * Runs the tag lookup of NotificationHubGetTags on a background thread and yields the raw response
 * string as the task result.
 */
package pl.dorvovio.matrix.services.others;

import android.app.Activity;

import pl.dorvovio.matrix.io.net.CallbackAsyncTask;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.activities.ActivityMediator;

/**
 * Specialization of {@link CallbackAsyncTask} to retrieve the list of tags from notification hubs
 *
 */
public class GetTagsTask extends CallbackAsyncTask<Void, Void, String> {

	private Exception exception;
	/**
	 * The activity is taken from ActivityMediator when the task object is created, not when it
	 * runs.
	 */
	private Activity activity = ActivityMediator.getInstance().getActivity();


	public GetTagsTask(Callback<String> callback,
			ErrorListener listener) {
		super(callback, listener);
		
	}

	@Override
	protected String doInBackground(Void... params) {
		NotificationHubGetTags client = new NotificationHubGetTags(activity);
		String result = "";
		// Server and connection errors are only printed, so the result falls back to the empty
		// string.
		try {
			result = client.getTags();
		} catch (ServerErrorException e) {
			e.printStackTrace();
		} catch (WebConnectionException e) {
			e.printStackTrace();
		}
		return result;
	}

}
