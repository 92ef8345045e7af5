/*
 * Fetches the assets affected by and reported for one user, converts them to
 * AffectedAndReportedAssets models and stores the list in a static field of
 * IncidentManagementFragment instead of broadcasting it. A response that is not a JSON array gives
 * an empty list. Connection, maintenance, IO and server errors cancel the task, so the field is
 * left unchanged and onCancelled shows the message instead.
 */
package pl.dorvovio.matrix.services.service_desk;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

import com.google.gson.Gson;
import com.cyravia.m42mobile.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.json.service_desk.AffectedAndReportedAssetsJsonParser;
import pl.dorvovio.matrix.model.service_desk.AffectedAndReportedAssets;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.fragments.service_desk.IncidentManagementFragment;

import twitter4j.JSONArray;
import twitter4j.JSONException;

/**
 * Task to retrieve the affected and reported assets of a user from server
 */
public class GetAffectedAndReportedAssets extends AsyncTask<Void, Void, List<AffectedAndReportedAssets>> {
	private Activity context;
	/**
	 * Passed unchanged to the service request that selects this user's assets.
	 */
	private String userId;
	private Exception exception;

	public GetAffectedAndReportedAssets(Activity context, String userId) {
		this.context = context;
		this.userId = userId;
	}

	@Override
	protected List<AffectedAndReportedAssets> doInBackground(Void... params) {
		ServiceDeskService client = new ServiceDeskService(context);
		List<AffectedAndReportedAssets> affectedAndReportedAssetes = new ArrayList<>();
		Gson gson = new Gson();
		try {
			// Without a connection no request is sent and the empty list is stored.
			if (NetworkConnectionHelper.checkConnection(this.context, false)) {

				String resString = client.getAffectedAndReportedAssets(userId);

				MaintenanceException.isMaintenanceMode(resString);
				if (resString != null) {
					// only parse responses that are a JSON array
					try {
						// The twitter4j JSONArray is built only to test the syntax and is then
						// dropped; Gson below does the actual mapping.
						new JSONArray(resString);
					} catch (JSONException jsonEx) {
						// Returning here still lets onPostExecute run, so the static field is set
						// to an empty list.
						return affectedAndReportedAssetes;
					}
					AffectedAndReportedAssetsJsonParser[] affectedAndReportedAssetsParser = gson.fromJson(resString,
							AffectedAndReportedAssetsJsonParser[].class);

					if(affectedAndReportedAssetsParser!=null) {
						// Each parser entry becomes one model carrying id, display string, display
						// expression, position and value, in server order.
						for (int i = 0; i < affectedAndReportedAssetsParser.length; i++) {
							AffectedAndReportedAssets affectedAndReportedAssets = new AffectedAndReportedAssets();
							affectedAndReportedAssets.setId(affectedAndReportedAssetsParser[i].getId());
							affectedAndReportedAssets.setDisplayString(affectedAndReportedAssetsParser[i].getDisplayString());
							affectedAndReportedAssets.setDisplayExpression(affectedAndReportedAssetsParser[i].getDisplayExpression());
							affectedAndReportedAssets.setPosition(affectedAndReportedAssetsParser[i].getPosition());
							affectedAndReportedAssets.setValue(affectedAndReportedAssetsParser[i].getValue());
							affectedAndReportedAssetes.add(affectedAndReportedAssets);
						}
					}
				}
			}
		} catch (WebConnectionException e) {
			// Cancelling sends control to onCancelled on the UI thread and skips onPostExecute.
			cancel(true);
			this.exception = e;
		}  catch (MaintenanceException e) {
			cancel(true);
			this.exception = e;
		} catch (IOException e) {
			cancel(true);
			this.exception = e;
		} catch (ServerErrorException e) {
			cancel(true);
			this.exception = e;
		}
		return affectedAndReportedAssetes;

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
	protected void onPostExecute(List<AffectedAndReportedAssets> affectedAndReportedAssetses) {
		// The list is handed over by plain assignment, so the fragment reads whatever the last
		// uncancelled run stored.
		IncidentManagementFragment.actuallyAffectedAssets = affectedAndReportedAssetses;
		super.onPostExecute(affectedAndReportedAssetses);
	}

}
