/*
 * Downloads the current user's profile and global configuration in one GetFragmentList request and
 * parses the first array element into Settings with Gson. It then fetches tab permissions through
 * SettingsService and appends five always-allowed tabs. It stores the tabs and the merged settings
 * through AccountsService. The activity is captured once at construction and is used for the
 * service URL, the web client and the error dialog. Any of the four caught failures records its
 * message in error and cancels the task; onCancelled then shows a logon-error dialog only if error
 * is non-null.
 */
package pl.dorvovio.matrix.services;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyravia.m42mobile.R;
import com.cyravia.mcm.controls.matierialdialogs.MaterialDialogCompat;

import io.realm.Realm;
import io.realm.RealmObject;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.databaseManagement.GlobalSettings;
import pl.dorvovio.matrix.io.net.CallbackAsyncTask;
import pl.dorvovio.matrix.io.net.ServiceFactory;
import pl.dorvovio.matrix.io.net.WebClient;
import pl.dorvovio.matrix.io.net.WebClientFactory;
import pl.dorvovio.matrix.model.Mapper;
import pl.dorvovio.matrix.model.account.ServiceStoreAccount;
import pl.dorvovio.matrix.model.account.realmModel.Tab;
import pl.dorvovio.matrix.model.settings.Tabs;
import pl.dorvovio.matrix.model.user.realmModel.Settings;
import pl.dorvovio.matrix.services.settings.SettingsService;
import pl.dorvovio.matrix.utils.SubqueryBuilder;
import pl.dorvovio.matrix.view.activities.ActivityMediator;

public class GlobalSettingsTask extends CallbackAsyncTask<String, Void, Void>
{
    /**
     * Holds the message of the failure caught in the current run; it is read in onCancelled to
     * decide whether to show the dialog.
     */
    private String error;

    /**
     * Taken from ActivityMediator at construction and never refreshed, so a later activity change
     * is not seen by this task.
     */
    private Activity activity;

// region Constructor

    public GlobalSettingsTask(Callback<Void> callback, ErrorListener errorListener)
    {
        super(callback, errorListener);
        activity = ActivityMediator.getInstance().getActivity();
    }

// endregion

    @Override
    protected Void doInBackground(final String... params)
    {
        try
        {
            // Cleared first, so a message left over from an earlier run cannot trigger the dialog.
            error = null;
            // Thirty-one placeholders, one per SubqueryBuilder argument; adding or removing a column
            // requires changing both.
            String columns = String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s",
                    SubqueryBuilder.build("FirstName", "firstName"),
                    SubqueryBuilder.build("LastName", "lastName"),
                    SubqueryBuilder.build("MailAddress", "mailAddress"),
                    SubqueryBuilder.build("Position", "jobTitle"),
                    SubqueryBuilder.build("Photo", "imagePath"),
                    SubqueryBuilder.build("Gender", "gender"),
                    SubqueryBuilder.build("T(SPSCommonClassBase).CostCenter", "costCenterID"),
                    SubqueryBuilder.build("T(SPSCommonClassBase).Location", "locationID"),
		    SubqueryBuilder.build("T(SPSCommonClassBase).Location.Country", "countryID"),    
                    SubqueryBuilder.buildWithSubquery("SPSGlobalConfigurationClassBase", "ReportsLogo", "logoUrl"),
                    SubqueryBuilder.buildWithSubquery("SPSGlobalConfigurationClassServiceCatalog", "ShowRemindButton", "showDeciderRemindButton"),
                    SubqueryBuilder.buildWithSubquery("SPSGlobalConfigurationClassServiceCatalog", "DisableTicketReopening", "disableTicketReopening"),
                    SubqueryBuilder.buildWithSubquery("SPSGlobalConfigurationClassServiceCatalog", "ShowWithdrawButton", "showWithdrawButton"),
                    SubqueryBuilder.buildWithSubquery("SPSGlobalConfigurationClassServiceCatalog", "AskDeliveryInformation", "askDeliveryInformation"),
                    SubqueryBuilder.buildWithSubquery("SPSGlobalConfigurationClassServiceCatalog", "ExcludeUsersWhereStatusIn", "excludeUsersWhereStatusIn"),
                    SubqueryBuilder.buildWithSubquery("SPSGlobalConfigurationClassServiceDesk", "DefaultCategoryIncidents", "defaultCategoryIncidents"),
                    SubqueryBuilder.buildWithSubquery("SPSGlobalConfigurationClassServiceDesk", "DefaultCategoryIncidents.Name", "defaultCategoryIncidentsName"),
                    SubqueryBuilder.buildWithSubquery("SPSGlobalConfigurationClassServiceDesk", "ExcludeComputersWhereStatusIn", "excludeComputersWhereStatusIn"),
                    SubqueryBuilder.buildWithSubquery("SPSGlobalConfigurationClassServiceDesk", "EnableHtmlMode", "enableHtmlMode"),
                    SubqueryBuilder.buildWithSubquery("SPSGlobalConfigurationClassBase", "DefaultCurrency.CurrencySymbol", "currency"),
                    SubqueryBuilder.buildWithSubquery("SPSGlobalConfigurationClassBase", "DefaultCurrency.CurrencyCode", "currencyCode"),
                    SubqueryBuilder.buildWithSubquery("SPSGlobalConfigurationClassMobileApplications", "FacebookAvailable", "facebookAllowed"),
                    SubqueryBuilder.buildWithSubquery("SPSGlobalConfigurationClassMobileApplications", "FacebookAlias", "facebookAlias"),
                    SubqueryBuilder.buildWithSubquery("SPSGlobalConfigurationClassMobileApplications", "FacebookAccessToken", "facebookAccessToken"),
                    SubqueryBuilder.buildWithSubquery("SPSGlobalConfigurationClassMobileApplications", "TwitterAvailable", "twitterAllowed"),
                    SubqueryBuilder.buildWithSubquery("SPSGlobalConfigurationClassMobileApplications", "TwitterAlias", "twitterAlias"),
                    SubqueryBuilder.buildWithSubquery("SPSGlobalConfigurationClassMobileApplications", "TwitterConsumerSecret", "twitterConsumerSecret"),
                    SubqueryBuilder.buildWithSubquery("SPSGlobalConfigurationClassMobileApplications", "TwitterAccessToken", "twitterAccessToken"),
                    SubqueryBuilder.buildWithSubquery("SPSGlobalConfigurationClassMobileApplications", "TwitterConsumerKey", "twitterConsumerKey"),
                    SubqueryBuilder.buildWithSubquery("SPSGlobalConfigurationClassMobileApplications", "TwitterAccessSecret", "twitterAccessSecret"),
					SubqueryBuilder.buildWithSubquery("SPSGlobalConfigurationClassMobileApplications","ShowAddressInContacts","showAddressInContacts"));
			
			

            // The current user's ID selects the single SPSUserClassBase row that the columns are
            // read from; it is also the key for the Realm lookup below.
            String userId = AccountsService.getCurrentUser().getUserId();

            ServiceStoreAccount account = AccountsService.getServiceStoreAccount();
            account.getServer();
            //Retrieves application configuration
            String URL = ServiceFactory.getObjectServiceURL(activity) +
                    "GetFragmentList?" +
                    "dd=SPSUserClassBase&where=" +
                    "([ID]%20=%20'" + userId + "')" +
                    "&columns=" + columns;
            WebClient client = WebClientFactory.getInstance(activity, URL);
            String result = client.DownloadData(URL);
            // The response must be a JSON array, and only element 0 is used; an empty array makes
            // get(0) throw JSONException, which leads to the error path.
            JSONArray array = new JSONArray(result);
            result = array.get(0).toString();
            // Fields declared on RealmObject itself are skipped, so Gson fills only the fields of
            // Settings.
            Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy()
            {
                @Override
                public boolean shouldSkipField(FieldAttributes f)
                {
                    return f.getDeclaringClass().equals(RealmObject.class);
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz)
                {
                    // No whole class is excluded; all filtering happens per field.
                    return false;
                }
            }).create();
            // JSON keys are matched to Settings fields by name; a key with no matching field is
            // ignored.
            Settings settings = gson.fromJson(result, Settings.class);
            settings.setUserId(userId);
            // This replaces whatever logo URL was parsed from the response with a fixed path.
            settings.setLogoUrl("/FileMenu/fmLogo.png");

            SettingsService settingsClient = new SettingsService(activity);
            // Permissions are requested for six tab IDs; the reply is JSON text parsed below with
            // the same Gson.
            String permissionsResult = settingsClient.getPermissionsForTabs(new String[]{
                    GlobalSettings.TAB_ID_HELPDESK,
                    GlobalSettings.TAB_ID_HELPDESK_KB,
                    GlobalSettings.TAB_ID_INC_MGMT,
                    GlobalSettings.TAB_ID_INC_MGMT_KB,
                    GlobalSettings.TAB_ID_CATALOG,
                    GlobalSettings.TAB_ID_INC_ANNOUNCEMENT
            });
            // Gson returns null for empty input, so an empty permissions reply reaches the check
            // below as null.
            Tab[] permissionTabs = gson.fromJson(permissionsResult, Tab[].class);


            // The bare IOException has no message, so error stays null; the task is cancelled but
            // no dialog appears.
            if(permissionTabs==null || settings==null)
                throw new IOException();

            // The server's tabs come first, and then five tabs are appended as allowed; nothing
            // checks for duplicate IDs.
            ArrayList<Tab> tabArray = new ArrayList<>();
            for (int i = 0; i < permissionTabs.length; i++)
            {
                tabArray.add(permissionTabs[i]);
            }
            /* These tabs are always allowed */
            Tab newsTab = new Tab();
            newsTab.setId(Tabs.NEWS.getId());
            newsTab.setAllowed(true);
            tabArray.add(newsTab);

            Tab dashboardTab = new Tab();
            dashboardTab.setId(Tabs.DASHBOARD.getId());
            dashboardTab.setAllowed(true);
            tabArray.add(dashboardTab);

            Tab contactTab = new Tab();
            contactTab.setId(Tabs.CONTACT.getId());
            contactTab.setAllowed(true);
            tabArray.add(contactTab);


            Tab settingsTab = new Tab();
            settingsTab.setId(Tabs.SETTINGS.getId());
            settingsTab.setAllowed(true);
            tabArray.add(settingsTab);

            Tab documentsTab = new Tab();
            documentsTab.setId(Tabs.DOCUMENTS.getId());
            documentsTab.setAllowed(true);
            tabArray.add(documentsTab);
            // This replaces the account's tab list with the combined list.
            AccountsService.getServiceStoreAccount().setTabs(tabArray);

            // The existing Settings row for this user is read inside a transaction. Its
            // push-notification choice is carried over into the new settings; when there is no row
            // or the value is null, it defaults to true.
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            Settings tmpSettings = realm.where(Settings.class).equalTo("userId", userId).findFirst();
            if (tmpSettings != null && tmpSettings.isPushNotification() != null)
                settings.setPushNotification(tmpSettings.isPushNotification());
            else
                settings.setPushNotification(true);
            // The previous row, which may be null, and the freshly parsed settings are merged by
            // Mapper.mergeSettings, and the result is stored through AccountsService.
            AccountsService.setGlobalSettings(Mapper.mergeSettings(tmpSettings, settings));

            // Commit before close; closing releases this thread's Realm instance.
            realm.commitTransaction();
            realm.close();

        }
        catch (IOException e)
        {
            error = e.getMessage();
            // The cancel(true) call makes AsyncTask run onCancelled instead of onPostExecute;
            // every catch below does the same.
            cancel(true);
        }
        catch (WebConnectionException e)
        {
            error = e.getMessage();
            cancel(true);
        }
        catch (JSONException e)
        {
            error = e.getMessage();
            cancel(true);
        }
        catch (ServerErrorException e)
        {
            error = e.getMessage();
            cancel(true);
        }

        // Type is Void, so the result is always null; success or failure shows only in whether the
        // task was cancelled.
        return null;
    }

    /**
     * Same title, icon and message as the dialog in ConnectionTimeoutException, shown on the
     * activity captured at construction.
     */
    private void showErrorDialog()
    {
        final MaterialDialogCompat.Builder alertDialog = new MaterialDialogCompat.Builder(activity);
        alertDialog.setTitle(activity.getResources().getText(R.string.logon_error));
        alertDialog.setIcon(R.drawable.ic_warning_amber_24dp);
        alertDialog.setMessage(activity.getResources().getString(R.string.check_internet_or_server_name));

        alertDialog.setPositiveButton(activity.getResources().getText(R.string.ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();

        // A null error covers both a cancel from outside and the message-less IOException above;
        // in either case no dialog is shown.
        if (error != null)
        {
            showErrorDialog();
        }
    }
}
