/*
 * Logs on by fetching user info in the background, validating it and recording the account's
 * details for autocomplete, then moves the app to its start screen. doInBackground sorts each
 * failure into a stored exception, a logon-error flag with its message, or a result string, and
 * cancels the task so the framework calls onCancelled instead of onPostExecute. onCancelled reads
 * these fields to choose a dialog, a snackbar or the offline flag. The task can be started from an
 * activity or from a MaintetanceDialog. The context is cast to Activity in several places, so it
 * must be one.
 */
package pl.dorvovio.matrix.services.logon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

import com.cyravia.m42mobile.R;
import com.cyravia.mcm.controls.matierialdialogs.MaterialDialog;

import org.codehaus.jackson.map.ObjectMapper;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.account.ServiceStoreAccount;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.ConnectionTimeoutException;
import pl.dorvovio.matrix.services.LogonErrorException;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.utils.AutoComplete;
import pl.dorvovio.matrix.view.activities.StartActivity;
import pl.dorvovio.matrix.view.fragments.MaintetanceDialog;

public class LogonTask extends AsyncTask<Void, Void, String> {
	
	private Context context;
	private boolean logonError;
	private String errorMessage;
	/**
	 * Non-null only with the second constructor; onPostExecute then lets the dialog start the app.
	 */
	private MaintetanceDialog dialog;
	final private String USER_ID = "UserFragmentId";
	final private String ACCOUNT_NAME = "AccountName";
	final private String DOMAIN = "Domain";
	private String logonData;
	private Exception exception;
	
	
	public LogonTask(Activity activity) {
		super();
		this.dialog = null;
		this.logonData = null;
		context = activity;
		logonError = false;
	}
	
	public LogonTask(MaintetanceDialog maintetanceDialog){
		this.context = maintetanceDialog;
		this.dialog = maintetanceDialog;
		this.logonData = null;
		this.logonError = false;
	}

	
	@Override
	protected String doInBackground(Void... params) {
		LoginClient client = new LoginClient(context);
		
		try{
			// Failures come back as exceptions: wrong credentials as an AuthenticatorException
			// with message "Auth", other download errors as a UserInfoException.
			logonData = client.getUserInfo();
			MaintenanceException.isMaintenanceMode(logonData);
			// The checks run in order: maintenance, then a server-reported logon error, then JSON
			// well-formedness. Only a response that passes all three reaches the autocomplete
			// update.
			LogonErrorException.hasError(logonData);
			ObjectMapper mapper = new ObjectMapper();
			// parse only to verify that the response is valid JSON
			mapper.readTree(logonData);
			autocompleteUpdate();
		}catch (MaintenanceException e){
			cancel(true);
			exception = e;
		} 
		catch (WebConnectionException e) {
			cancel(true);
			exception = e;
		}
		catch (LogonErrorException e) {
			logonError = true;
			cancel(true);
			errorMessage = e.getMessage();
		}
		catch (Exception e) {
			logonData=e.getMessage();
			e.printStackTrace();
			cancel(true);
			return logonData;
		}
		return logonData;
	}
	
	/**
	 * Sets the current user first, then stores that account's name, domain, server and port in
	 * separate autocomplete sets. It runs on the background thread and needs the context to be an
	 * Activity.
	 */
	private void autocompleteUpdate() {
		AccountsService.setCurrentUser();
		ServiceStoreAccount account = AccountsService.getServiceStoreAccount();
		AutoComplete auto = new AutoComplete((Activity)context);
		auto.putToSet(AutoComplete.LoginsCollections, account.getName());
		auto.putToSet(AutoComplete.LocalsCollections, account.getDomain());
		auto.putToSet(AutoComplete.ServersCollections, account.getServer());
		auto.putToSet(AutoComplete.PortsCollections, account.getPort());

	}
	
	@Override
	protected void onPostExecute(String result)
	{
        // Without a dialog, the calling activity launches the start screen and finishes itself;
        // with one, the dialog starts the app. In both cases a start screen that is already
        // running only gets a redraw broadcast.
        if(dialog == null){
            if(!StartActivity.isActivityStarted()){
                Intent i = new Intent(context, StartActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
                ((Activity)context).overridePendingTransition(0,0);
                ((Activity)context).finish();

            }else{
                Intent i = new Intent("REDRAWNAVIGATION");
                ((Activity)context).sendBroadcast(i);
            }
        }else{
            if(!StartActivity.isActivityStarted()) {
                dialog.startApp();
            }else{

                Intent i = new Intent("REDRAWNAVIGATION");
                ((Activity)context).sendBroadcast(i);
            }
        }

        super.onPostExecute(result);
	}

	
	@Override
	protected void onCancelled(String result)
	{
		// A server-reported logon error gets a dialog whose OK button closes the activity.
		if(logonError) showDialog(errorMessage);
		
        if(exception instanceof MaintenanceException){
            AlertDialogHelper.showDialog(context);
        }
		// A connection failure switches to offline mode: a short snackbar is shown and the
		// auto-login flag is set on the data context.
		if(exception instanceof WebConnectionException){
			Snackbar.make((((Activity)context).getWindow().getDecorView()).findViewById(android.R.id.content),
                    R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
			DataContext.AUTO_LOGIN = true;
		}
		// Reached only through the generic catch. A null result shows the generic logon error,
		// "Auth" shows the wrong-credentials text, and anything else shows the message itself.
		if(exception == null && !logonError){
			ConnectionTimeoutException conException = new ConnectionTimeoutException();
			// The activity stays open, so the user can try again.
			MaintetanceDialog.hideProgress();
			new MaterialDialog.Builder(context)
					.title(R.string.logon_error)
					.content(result == null ? context.getString(R.string.logon_error)
							: "Auth".equals(result) ? context.getString(R.string.wrong_credentials) : result)
					.positiveText(R.string.ok)
					.icon(R.drawable.ic_warning_amber_24dp)
					.show();
		}

		super.onCancelled(result);
	}

	
	/**
	 * The negative button does nothing; only the positive one finishes the activity.
	 */
	void showDialog(String content){
		 new MaterialDialog.Builder(context)
					.title(R.string.logon_error)
					.content(content)
					.positiveText(R.string.ok)
			        .icon(R.drawable.ic_warning_amber_24dp)
					.callback(new MaterialDialog.Callback() {

						@Override
						public void onPositive(MaterialDialog dialog) {
							((Activity) LogonTask.this.context).finish();
						}

						@Override
						public void onNegative(MaterialDialog dialog) {

						}
					})
					.show();
	}

}
