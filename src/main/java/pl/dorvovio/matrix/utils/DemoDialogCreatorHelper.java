/*
 * Shows the demo-mode notice for a demo ServiceStore account and lets the user end the demo by
 * logging that account out. createDialog is the entry point. The notice's end button opens a
 * confirmation, and its OK runs logoutFinal. logoutFinal clears cached section data, then either
 * returns to the logon screen or redraws navigation for the remaining accounts.
 */
package pl.dorvovio.matrix.utils;

import android.app.Activity;
import android.content.Intent;

import com.cyravia.m42mobile.R;
import com.cyravia.mcm.controls.matierialdialogs.MaterialDialog;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.databaseManagement.UserData;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.account.Account;
import pl.dorvovio.matrix.model.account.AccountType;
import pl.dorvovio.matrix.view.activities.LogonActivity;
import pl.dorvovio.matrix.view.activities.StartActivity;
import pl.dorvovio.matrix.view.activities.settings.SettingsActivity;

public class DemoDialogCreatorHelper {

	/**
	 * Keeps notices from stacking: it is set while one is open and cleared by either of its
	 * buttons.
	 */
	private static Boolean showed=false;

	private static AccountType demoAccountType =  AccountType.ServiceStore;

	/**
	 * The notice appears only when AUTO_LOGIN is already true on entry. The next line then sets
	 * the flag for any demo account, so with the flag false the first call stays silent and a
	 * later call shows the notice.
	 */
	public static void createDialog(Activity activity){
		AccountsService.setCurrentUser();
		Account account =AccountsService.getAccount(demoAccountType);
		if(account!=null && account.isDemo() && DataContext.AUTO_LOGIN)demoModeDialog(activity);
		if(account!=null && account.isDemo())DataContext.AUTO_LOGIN=true;

	}

	private static void demoModeDialog(final Activity activity){
		if(showed==false){
			showed=true;
			new MaterialDialog.Builder(activity)
					.title(R.string.demo_mode)
					.content(R.string.into_demo)
					.positiveText(R.string.ok)
					.negativeText(R.string.end)
					.callback(new MaterialDialog.Callback() {
						@Override
						public void onPositive(MaterialDialog dialog) {
							showed=false;
						}

						@Override
						public void onNegative(MaterialDialog dialog) {
							demoModeEndDialog(activity);
							showed=false;
						}
					})
					.show();
		}
	}

	private static void demoModeEndDialog(final Activity activity){
		new MaterialDialog.Builder(activity)
				.title(R.string.demo_mode)
				.content(R.string.end_demo)
				.positiveText(R.string.ok)
				.negativeText(R.string.cancel)
				.negativeColor(Tools.getThemeColor(activity, 100))
				.positiveColor(Tools.getThemeColor(activity, 100))
				.callback(new MaterialDialog.Callback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						DemoDialogCreatorHelper.logoutFinal(activity);
					}

					@Override
					public void onNegative(MaterialDialog dialog) {

					}
				})
				.show();

	}

	/**
	 * Loader 1 is destroyed only for SettingsActivity or StartActivity. If no accounts remain
	 * after the logout, users are deactivated and LogonActivity starts on a cleared task with the
	 * "logout" extra. Otherwise global settings are refreshed and a REDRAWNAVIGATION broadcast is
	 * sent. Either way the calling activity finishes.
	 */
	private static void logoutFinal(final Activity activity){
		DataContext.clear();
		AccountsService.logOutAccount(AccountType.ServiceStore);
		if(AccountsService.getAccount().size()==0) UserData.deactivateUsers(activity);
		DataContext.AUTO_LOGIN=false;
		DataContext.news.clear();
		DataContext.contacts.clear();
		DataContext.serviceCatalog.clear();
		DataContext.categories.clear();
		DataContext.knowledgeBase.clear();
		DataContext.dashboard.clear();
		if(activity instanceof SettingsActivity){
			((SettingsActivity)activity).getSupportLoaderManager().destroyLoader(1);
		}
		else if(activity instanceof StartActivity){
			((StartActivity)activity).getSupportLoaderManager().destroyLoader(1);
		}
		if(AccountsService.getAccount().size()==0){
			Intent i = new Intent(activity, LogonActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			i.putExtra("logout",true);
			activity.startActivity(i);
			activity.overridePendingTransition(0, 0);
			activity.finish();
		}
		else{
			AccountsService.updateGlobalSettings();
			Intent i = new Intent("REDRAWNAVIGATION");
			activity.sendBroadcast(i);
			activity.finish();
		}
	}
}
