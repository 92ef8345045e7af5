/*
 * Downloads the list of incident activity types in the background, turns each JSON entry into an
 * ActivityType and broadcasts the list to IncidentManagementFragment. When offline, or when the
 * body is not a JSON array, an empty list is broadcast. Connection, maintenance, IO and server
 * errors cancel the task, so onCancelled shows a message and no broadcast is sent.
 */
package pl.dorvovio.matrix.services.service_desk;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

import com.google.gson.Gson;
import com.cyravia.m42mobile.R;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.json.support.DefaultListJsonParser;
import pl.dorvovio.matrix.model.service_desk.ActivityType;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.fragments.service_desk.IncidentManagementFragment;

public class GetActivityTypes extends AsyncTask<Void, Void, List<ActivityType>> {

	private Activity context;
	private Exception exception;
	
	public GetActivityTypes(Activity context) {
		this.context = context;
	}
	
	@Override
	protected List<ActivityType> doInBackground(Void... params) {
		ServiceDeskService client = new ServiceDeskService(context);

		List<ActivityType> activityTypes = new ArrayList<>();
		Gson gson = new Gson();
		try {
			// If the connection check fails, no request is made and the empty list is still
			// posted.
			if (NetworkConnectionHelper.checkConnection(this.context, false)) {
			String resString = client.getActivityTypes();

			MaintenanceException.isMaintenanceMode(resString);
			// Only bodies starting with "[" are parsed; an empty string or an object such as
			// {"error":...} leaves the list empty, and the isEmpty test keeps substring from
			// throwing on "".
			if (resString != null && !resString.isEmpty() && resString.substring(0, 1).equals("[")) {
				DefaultListJsonParser[] activityTypeParser = gson.fromJson(resString,
						DefaultListJsonParser[].class);
				if(activityTypeParser!=null) {
					// Each parsed entry is copied field by field into a new model object, keeping
					// the server order.
					for (int i = 0; i < activityTypeParser.length; i++) {
						ActivityType activityType = new ActivityType();
						activityType.setId(activityTypeParser[i].getId());
						activityType.setDisplayString(activityTypeParser[i].getDisplayString());
						activityType.setPosition(activityTypeParser[i].getPosition());
						activityType.setValue(activityTypeParser[i].getValue());
						activityTypes.add(activityType);
					}
				}
			}
			}
		} catch (WebConnectionException e) {
			// Cancelling routes the stored exception to onCancelled on the UI thread and skips
			// onPostExecute.
			cancel(true);
			exception = e;
		}  catch (MaintenanceException e) {
			cancel(true);
			exception = e;
		} catch (IOException e) {
			cancel(true);
			exception = e;	
		} catch (ServerErrorException e) {
			cancel(true);
			exception = e;
		}
		
		return activityTypes;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (exception instanceof MaintenanceException)
			AlertDialogHelper.showDialog(this.context);
		if (exception instanceof WebConnectionException){
			Snackbar.make(context.getWindow().getDecorView().findViewById(android.R.id.content),
				R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
		}
		if (exception instanceof ServerErrorException)
			AlertDialogHelper.showServerErrorDialog(this.context);
	}

	@Override
	protected void onPostExecute(List<ActivityType> activityTypes) {
		if(this.context != null){
			Intent intent = new Intent(IncidentManagementFragment.INCIDENT_MANAGEMENT_ACTIVITY);
			// The cast holds because the list is an ArrayList, which is Serializable, so it can
			// travel as an intent extra.
			intent.putExtra(IncidentManagementFragment.INCIDENT_MANAGEMENT_ACTIVITY, (Serializable) activityTypes);
			context.sendBroadcast(intent);
		}

		super.onPostExecute(activityTypes);
	}
}
