/*
 * Loads the availability choices for incidents in the background, converts each JSON entry into an
 * Availability and broadcasts the list to IncidentManagementFragment. Connection and IO failures
 * are only printed and still lead to a broadcast of the empty list. Maintenance and server errors
 * cancel the task, so no broadcast is sent and onCancelled shows the matching dialog.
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
import pl.dorvovio.matrix.model.service_desk.Availability;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.fragments.service_desk.IncidentManagementFragment;

/**
 * Task to retrieve the availability values from server
 */
public class GetAvailability extends AsyncTask<Void, Void, List<Availability>> {
	private Activity context;
	private Exception exception;

	public GetAvailability(Activity context) {
		this.context = context;
	}

	@Override
	protected List<Availability> doInBackground(Void... params) {
		ServiceDeskService client = new ServiceDeskService(context);
		List<Availability> availabilities = new ArrayList<>();
		Gson gson = new Gson();
		try {
			// With no connection the request is skipped and an empty list is broadcast.
			if (NetworkConnectionHelper.checkConnection(this.context, false)) {

				String resString = client.getAvailability();

				// The maintenance check runs before parsing, so a maintenance response never
				// reaches Gson.
				MaintenanceException.isMaintenanceMode(resString);
				// The body is mapped straight to an array with no first-character check; a null
				// body makes Gson return null, which the next test handles.
				DefaultListJsonParser [] availabilityParser = gson.fromJson(resString, DefaultListJsonParser[].class);
				if(availabilityParser!=null) {
					// Entries keep server order, and each copies id, display string, position and
					// value.
					for (int i = 0; i < availabilityParser.length; i++) {
						Availability availability = new Availability();
						availability.setId(availabilityParser[i].getId());
						availability.setDisplayString(availabilityParser[i].getDisplayString());
						availability.setPosition(availabilityParser[i].getPosition());
						availability.setValue(availabilityParser[i].getValue());
						availabilities.add(availability);
					}
				}
			}
		} catch (WebConnectionException e) {
			// Logged only: the task is not cancelled, so onPostExecute broadcasts whatever list
			// was built.
			e.printStackTrace();
		} catch (MaintenanceException e) {
			// cancel(true) sends the stored exception to onCancelled on the UI thread and
			// suppresses onPostExecute.
			cancel(true);
			this.exception = e;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ServerErrorException e) {
			cancel(true);
			this.exception = e;
		}

		return availabilities;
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
	protected void onPostExecute(List<Availability> availabilities) {
		if(this.context != null){
			Intent intent = new Intent(IncidentManagementFragment.INCIDENT_MANAGEMENT_AVAILABILITIES);
			// The list is an ArrayList, so the Serializable cast holds and it can travel as an
			// intent extra.
			intent.putExtra(IncidentManagementFragment.INCIDENT_MANAGEMENT_AVAILABILITIES, (Serializable) availabilities);
			context.sendBroadcast(intent);
		}

		super.onPostExecute(availabilities);
	}
}
