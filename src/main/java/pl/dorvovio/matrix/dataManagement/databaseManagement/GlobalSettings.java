/*
 * Static helpers over Realm for app-wide settings. getPermissionMap and isTabAllowed read the Tab
 * rows into a map from tab id to allowed flag, getSettings copies the current user's stored
 * Settings into a new object, and updateSettings writes one back. Results are copied into a plain
 * map or object before the Realm instance is closed, so callers can use them after the read.
 * getSettings relies on AccountsService to supply the current user id.
 */
package pl.dorvovio.matrix.dataManagement.databaseManagement;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.Serializable;
import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.model.Model;
import pl.dorvovio.matrix.model.account.realmModel.Tab;
import pl.dorvovio.matrix.model.user.realmModel.Settings;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GlobalSettings extends Model implements Serializable {
    //tab ids
    public static String TAB_ID_HELPDESK = "a5d1fb3e-c698-417c-a0d2-f6bfbc6a1b4a";
    public static String TAB_ID_HELPDESK_KB = "0c12c37a-1bff-4c75-acd9-b090ac76b7d4";
    public static String TAB_ID_INC_MGMT = "bfffcc71-9ca0-43a9-848d-e7892d59e9d4";
    public static String TAB_ID_INC_MGMT_KB = "662578de-f1c7-486b-af86-22b126ad104b";
    public static String TAB_ID_INC_ANNOUNCEMENT =  "9c2521cb-228b-4ed4-8e9d-1c02c4d35399";
    public static String TAB_ID_CATALOG = "25f4fc46-b595-4875-b73c-13932f193529";

    /**
     * Instance field, not static, so each GlobalSettings built with new has its own lazily created
     * instance.
     */
    GlobalSettings instance;

    public GlobalSettings() {

    }

    /**
     * The context argument is not used. The first call creates the object, and later calls on the
     * same receiver return that object.
     */
    public GlobalSettings getInstance(Context context) {
        if (instance == null) {
            instance = new GlobalSettings();
        }
        return instance;
    }

    // ----- Read & write app settings to/from realm database -------------------------------------------------

    public static boolean isTabAllowed(Context context, int id) {
        // The map is keyed by String, so the int id is looked up as a String. An id that is not
        // in the map is treated as not allowed.
        return Boolean.TRUE.equals(getPermissionMap(context).get(String.valueOf(id)));

    }

    /**
     * Zwaraca rozkład uprawnień
     */
    public static HashMap<String, Boolean> getPermissionMap(Context context) {
        // Built anew on each call, so changes to the Tab rows show up on the next call.
        HashMap<String, Boolean> permissionHashMap = new HashMap<>();

        Realm realm = Realm.getDefaultInstance();
        RealmResults<Tab> permissionList = realm.where(Tab.class).findAll();

        for (int i = 0; i < permissionList.size(); i++) {
            // If two rows share an id, the later row in the results overwrites the earlier one.
            String tabId = permissionList.get(i).getId();
            boolean tabIsAllowed = permissionList.get(i).isAllowed();

            permissionHashMap.put(tabId, tabIsAllowed);
        }
        // Closed only after the ids and flags have been copied into the map, so the map stays
        // usable.
        realm.close();

        return permissionHashMap;
    }

    /**
     * Pobiera ustawienia aplikacji
     *
     * @return Settings
     */
    public static Settings getSettings() {
        // Unmanaged object that the stored values are copied into, so it stays usable after the
        // Realm instance is closed.
        Settings settings = new Settings();

        Realm realm = Realm.getDefaultInstance();
        // Refreshes the current user before its id is read; the lookup below is keyed on that id.
        AccountsService.setCurrentUser();
        String id = AccountsService.getCurrentUser().getUserId();

        // With no user id the method returns null instead of a Settings object.
        if (id != null) {
            Settings storedSettings = realm.where(Settings.class).equalTo("userId", id).findFirst();

		// If no row matches the user, the new Settings is returned with every field at its default
		// and no userId.
		if (storedSettings != null) {
                // Fields are copied one by one, so a field added to Settings stays at its default
                // here until a line is added for it.
                settings.setUserId(id);
                settings.setLogoUrl(storedSettings.getLogoUrl());
                settings.setCurrencyCode(storedSettings.getCurrencyCode());
                settings.setCurrency(storedSettings.getCurrency());
                settings.setCurrencySymbol(storedSettings.getCurrencySymbol());
                settings.setFirstName(storedSettings.getFirstName());
                settings.setLastName(storedSettings.getLastName());
                settings.setImagePath(storedSettings.getImagePath());

                settings.setGender(storedSettings.getGender());
                settings.setMailAddress(storedSettings.getMailAddress());
                settings.setJobTitle(storedSettings.getJobTitle());

                settings.setCostCenterID(storedSettings.getCostCenterID());
                settings.setLocationID(storedSettings.getLocationID());
                settings.setCountryID(storedSettings.getCountryID());

                settings.setShowDeciderRemindButton(storedSettings.getShowDeciderRemindButton());
                settings.setShowWithdrawButton(storedSettings.getShowWithdrawButton());
                settings.setDisableTicketReopening(storedSettings.getDisableTicketReopening());
                settings.setAskDeliveryInformation(storedSettings.getAskDeliveryInformation());
                settings.setDefaultCategoryIncidents(storedSettings.getDefaultCategoryIncidents());
                settings.setDefaultCategoryIncidentsName(storedSettings.getDefaultCategoryIncidentsName());
                settings.setExcludeComputersWhereStatusIn(storedSettings.getExcludeComputersWhereStatusIn());
                settings.setExcludeUsersWhereStatusIn(storedSettings.getExcludeUsersWhereStatusIn());
                settings.setEnableHtmlMode(storedSettings.getEnableHtmlMode());

                settings.setFacebookAllowed(storedSettings.getFacebookAllowed());
                settings.setFacebookAlias(storedSettings.getFacebookAlias());
                settings.setFacebookAccessToken(storedSettings.getFacebookAccessToken());
                settings.setTwitterAccessSecret(storedSettings.getTwitterAccessSecret());
                settings.setTwitterAccessToken(storedSettings.getTwitterAccessToken());
                settings.setTwitterAlias(storedSettings.getTwitterAlias());
                settings.setTwitterAllowed(storedSettings.getTwitterAllowed());
                settings.setTwitterConsumerKey(storedSettings.getTwitterConsumerKey());
                settings.setTwitterConsumerSecret(storedSettings.getTwitterConsumerSecret());
                settings.setShowAddressInContacts(storedSettings.getShowAddressInContacts());

                settings.setPushNotification(storedSettings.isPushNotification());
            }
            realm.close();
        } else settings = null;

        return settings;
    }

    /**
     * Writes synchronously in its own transaction; copyToRealmOrUpdate inserts the object or
     * overwrites the stored one that has the same primary key.
     */
    public static void updateSettings(Settings settings){
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(settings);
        realm.commitTransaction();
        realm.close();
    }
}
