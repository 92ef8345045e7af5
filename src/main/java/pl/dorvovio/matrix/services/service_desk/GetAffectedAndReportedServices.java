/*
 * Downloads the services that can be marked as affected or reported, maps them to
 * AffectedAndReportedService models and broadcasts the same list twice, once for
 * IncidentCloseDialogFragment and once for IncidentManagementFragment. Connection, IO and JSON
 * syntax errors are only printed, so an empty list is still broadcast. Maintenance and server
 * errors cancel the task, which skips both broadcasts and lets onCancelled show a dialog.
 */
package pl.dorvovio.matrix.services.service_desk;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cyravia.m42mobile.R;
import com.brivivel.android.lib.common.utils.Log_OC;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.json.service_desk.AffectedAndReportedServicesJsonParser;
import pl.dorvovio.matrix.model.service_desk.AffectedAndReportedService;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.fragments.service_desk.IncidentManagementFragment;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.IncidentCloseDialogFragment;

/**
 * Task to retrieve the affected and reported services from server
 */
public class GetAffectedAndReportedServices extends AsyncTask<Void, Void, List<AffectedAndReportedService>> {
	private Activity context;
	private Exception exception;

	public GetAffectedAndReportedServices(Activity context) {
		this.context = context;
	}

	@Override
	protected List<AffectedAndReportedService> doInBackground(Void... params) {
		ServiceDeskService client = new ServiceDeskService(context);
		List<AffectedAndReportedService> affectedAndReportedServices = new ArrayList<>();
		Gson gson = new Gson();
		try {
			// When the connection check fails the request is skipped and both receivers get an
			// empty list.
			if (NetworkConnectionHelper.checkConnection(this.context, false)) {

				String resString = client.getAffectedAndReportedServices();
				// Runs before parsing, so a maintenance response cancels the task before Gson sees
				// the body.
				MaintenanceException.isMaintenanceMode(resString);
				// Unlike the sibling tasks, there is no check for a JSON array here; a body that
				// is not one makes Gson throw JsonSyntaxException, which is caught below and
				// leaves the list empty.
				AffectedAndReportedServicesJsonParser[] affectedAndReportedServicesParsers = gson.fromJson(resString,
						AffectedAndReportedServicesJsonParser[].class);
				// Gson returns null for a null body, which this check turns into an empty list.
				if(affectedAndReportedServicesParsers!=null) {
					// Each entry's id, article id, description, name and image path are copied in
					// server order.
					for (AffectedAndReportedServicesJsonParser affectedAndReportedServicesParser : affectedAndReportedServicesParsers) {
						AffectedAndReportedService affectedAndReportedService = new AffectedAndReportedService();
						affectedAndReportedService.setId(affectedAndReportedServicesParser.getId());
						affectedAndReportedService.setArticleID(affectedAndReportedServicesParser.getArticleID());
						affectedAndReportedService.setDescription(affectedAndReportedServicesParser.getDescription());
						affectedAndReportedService.setName(affectedAndReportedServicesParser.getName());
						affectedAndReportedService.setSspImagePath(affectedAndReportedServicesParser.getSspImagePath());
						affectedAndReportedServices.add(affectedAndReportedService);
					}
				}
			}
		} catch (WebConnectionException | IOException | JsonSyntaxException e) {
			e.printStackTrace();
		} catch (MaintenanceException | ServerErrorException e) {
			// Only these two kinds reach onCancelled, which maps them to the maintenance dialog or
			// the server error dialog.
			cancel(true);
			this.exception = e;
		}
		return affectedAndReportedServices;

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
	protected void onPostExecute(List<AffectedAndReportedService> affectedAndReportedServices) {
		// The close dialog's receiver gets the list under one string used both as the action and
		// as the extra key.
		if(this.context != null){
			Intent intent = new Intent(IncidentCloseDialogFragment.INCIDENT_CLOSE_AFFECTED_AND_REPORTED_SERVICES);
			intent.putExtra(IncidentCloseDialogFragment.INCIDENT_CLOSE_AFFECTED_AND_REPORTED_SERVICES,
					(Serializable) affectedAndReportedServices);
			// A RuntimeException while sending is logged and shown as a long toast, so the second
			// broadcast is still attempted.
			try {
				context.sendBroadcast(intent);
			}catch(RuntimeException err){
				Log_OC.e("GetAffectedAndReportedServices", err.getMessage());
				Toast.makeText(context, context.getString(R.string.error_occurred_explanation),
						Toast.LENGTH_LONG).show();
			}
		}

		if(this.context != null){
			// The second broadcast carries the same list object for the incident management
			// screen.
			Intent intent = new Intent(IncidentManagementFragment.INCIDENT_MANAGEMENT_AFFECTED_SERVICE);
			intent.putExtra(IncidentManagementFragment.INCIDENT_MANAGEMENT_AFFECTED_SERVICE,
					(Serializable) affectedAndReportedServices);
			try {
				context.sendBroadcast(intent);
			}catch(RuntimeException err){
				Log_OC.e("GetAffectedAndReportedServices", err.getMessage());
				Toast.makeText(context, context.getString(R.string.error_occurred_explanation),
						Toast.LENGTH_LONG).show();
			}
		}

		super.onPostExecute(affectedAndReportedServices);
	}


}
