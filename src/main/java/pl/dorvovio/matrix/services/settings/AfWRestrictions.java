/*
 * Reads the app's managed restrictions from Android's RestrictionsManager and turns the recognised
 * keys into ExternalSettingEntry items tagged SettingSource.AFWRestriction, which are handed to
 * ExternalSettingsManager.updateSettings in one call. The restrictions Bundle is held in a static
 * field, so all instances share one snapshot. The constructor reads it only when nothing is cached
 * yet, while getRestrictionsAndUpdateSettings always re-reads it. Both then run updateSettings
 * against the activity. When the Bundle is empty and the mock flag is set, a fixed set of sample
 * entries is pushed instead.
 */
package pl.dorvovio.matrix.services.settings;

import android.app.Activity;
import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;

import com.brivivel.android.lib.common.utils.Log_OC;

import java.util.ArrayList;

import pl.dorvovio.matrix.dataManagement.accountManagement.ExternalSettingsManager;
import pl.dorvovio.matrix.model.externalSettings.ExternalSettingEntry;
import pl.dorvovio.matrix.model.externalSettings.ExternalSettingsKeys;
import pl.dorvovio.matrix.model.externalSettings.SettingSource;
import pl.dorvovio.matrix.utils.Tools;

public class AfWRestrictions {

    /**
     * When true and the restrictions Bundle is empty, updateSettings first pushes the fixed
     * entries from mockUpdate.
     */
    boolean mock = false;
    private RestrictionsManager myRestrictionsMgr;
    private Activity activity;
    /**
     * Shared by every instance and null until the first constructor runs. The constructor sets it
     * once, and only getRestrictionsAndUpdateSettings replaces it later.
     */
    private static Bundle bundleRestrictions;

    /**
     * Later instances reuse the Bundle cached by the first one rather than reading the
     * restrictions again. Constructing an instance applies the settings at once, because
     * updateSettings runs here.
     */
    public AfWRestrictions(Activity activity) {
        this.activity = activity;
        if (AfWRestrictions.bundleRestrictions == null) {
            RestrictionsManager myRestrictionsMgr = (RestrictionsManager) activity.getSystemService(Context.RESTRICTIONS_SERVICE);
            AfWRestrictions.bundleRestrictions = myRestrictionsMgr.getApplicationRestrictions();
        }
        updateSettings();
    }

    /**
     * Returns null if no instance has been constructed yet, since only the constructor and the
     * reload method fill the field.
     */
    public static Bundle getBundleRestrictions() {
        return bundleRestrictions;
    }

    /**
     * Unlike the constructor, this always fetches a fresh Bundle and replaces the shared cache, so
     * other instances also see the new values. It does nothing when activity is null.
     */
    public void getRestrictionsAndUpdateSettings() {
        if (this.activity != null) {
            RestrictionsManager myRestrictionsMgr = (RestrictionsManager) activity.getSystemService(Context.RESTRICTIONS_SERVICE);
            AfWRestrictions.bundleRestrictions = myRestrictionsMgr.getApplicationRestrictions();
            Log_OC.i("AfWRestrictions", "getRestrictionsAndUpdateSettings");
            updateSettings();
        }
    }


    /**
     * Requires bundleRestrictions to be non-null, which the constructor guarantees. Each key is
     * included only if present and its value passes a check: strings must be non-null and
     * non-empty, ints must be non-zero, and booleans are included whenever the key exists. Every
     * value is stored as a String.
     */
    private void updateSettings() {
        Log_OC.i("AfWRestrictions", "update");
        // After the mock push, the loop below still runs against the same empty Bundle. No entries
        // are collected, and the final guard stops a second update.
        if (bundleRestrictions.isEmpty() && mock) {
            mockUpdate();
        }

        ArrayList<ExternalSettingEntry> settings = new ArrayList<>();

        // logoUrl
        if (bundleRestrictions.containsKey(ExternalSettingsKeys.logoUrl.name())) {
            // Bundle.getString yields null when the stored value is not a String, so the null
            // check also drops values of the wrong type.
            String logoURL = bundleRestrictions.getString(ExternalSettingsKeys.logoUrl.name());
            if (logoURL != null && !logoURL.isEmpty()) {
                settings.add(new ExternalSettingEntry(ExternalSettingsKeys.logoUrl.name(), logoURL, SettingSource.AFWRestriction));
            }
        }

        //logging
        if (bundleRestrictions.containsKey(ExternalSettingsKeys.logging.name())) {
            // Bundle.getBoolean yields false when the value is not a boolean, so a present key
            // always produces an entry of "true" or "false".
            boolean loggingBundle = bundleRestrictions.getBoolean(ExternalSettingsKeys.logging.name());
            settings.add(new ExternalSettingEntry(ExternalSettingsKeys.logging.name(), String.valueOf(loggingBundle), SettingSource.AFWRestriction));
        }

        //pushNotifications
        if (bundleRestrictions.containsKey(ExternalSettingsKeys.pushNotifications.name())) {
            boolean notificationsBundle = bundleRestrictions.getBoolean(ExternalSettingsKeys.pushNotifications.name());
            settings.add(new ExternalSettingEntry(ExternalSettingsKeys.pushNotifications.name(), String.valueOf(notificationsBundle), SettingSource.AFWRestriction));
        }

        //tintColor
        if (bundleRestrictions.containsKey(ExternalSettingsKeys.tintColor.name())) {
            // Only the value converted by Tools.getTintColorFromRGB is stored, never the raw RGB
            // text. The mock path uses the same conversion.
            String color = bundleRestrictions.getString(ExternalSettingsKeys.tintColor.name());
            if (color != null && !color.isEmpty()) {
                color = Tools.getTintColorFromRGB(color);
                settings.add(new ExternalSettingEntry(ExternalSettingsKeys.tintColor.name(), color, SettingSource.AFWRestriction));
            }
        }

        // PIN
        if (bundleRestrictions.containsKey(ExternalSettingsKeys.pin.name())) {
            // Zero counts as "not set", so a PIN of 0 can never be applied. A non-int value also
            // reads as 0 and is skipped. A PIN of 4444 is stored as "4444".
            int pin = bundleRestrictions.getInt(ExternalSettingsKeys.pin.name());
            if (pin != 0) {
                settings.add(new ExternalSettingEntry(ExternalSettingsKeys.pin.name(), String.valueOf(pin), SettingSource.AFWRestriction));
            }
        }

        // pattern
        if (bundleRestrictions.containsKey(ExternalSettingsKeys.pattern.name())) {
            String pattern = bundleRestrictions.getString(ExternalSettingsKeys.pattern.name());
            if (pattern != null && !pattern.isEmpty()) {
                settings.add(new ExternalSettingEntry(ExternalSettingsKeys.pattern.name(), pattern, SettingSource.AFWRestriction));
            }
        }

        // serviceStoreName
        if (bundleRestrictions.containsKey(ExternalSettingsKeys.serviceStoreName.name())) {
            String ssname = bundleRestrictions.getString(ExternalSettingsKeys.serviceStoreName.name());
            if (ssname != null && !ssname.isEmpty()) {
                settings.add(new ExternalSettingEntry(ExternalSettingsKeys.serviceStoreName.name(), ssname, SettingSource.AFWRestriction));
            }
        }

        // serviceStorePassword
        if (bundleRestrictions.containsKey(ExternalSettingsKeys.serviceStorePassword.name())) {
            String sspass = bundleRestrictions.getString(ExternalSettingsKeys.serviceStorePassword.name());
            if (sspass != null && !sspass.isEmpty()) {
                settings.add(new ExternalSettingEntry(ExternalSettingsKeys.serviceStorePassword.name(), sspass, SettingSource.AFWRestriction));
            }
        }

        // serviceStorePort
        if (bundleRestrictions.containsKey(ExternalSettingsKeys.serviceStorePort.name())) {
            // As with the PIN, a port of 0 or a non-int value is skipped. A port of 443 becomes
            // the string "443".
            int port = bundleRestrictions.getInt(ExternalSettingsKeys.serviceStorePort.name());
            if (port != 0) {
                settings.add(new ExternalSettingEntry(ExternalSettingsKeys.serviceStorePort.name(), String.valueOf(port), SettingSource.AFWRestriction));
            }
        }

        // serviceStoreDomain
        if (bundleRestrictions.containsKey(ExternalSettingsKeys.serviceStoreDomain.name())) {
            String domain = bundleRestrictions.getString(ExternalSettingsKeys.serviceStoreDomain.name());
            if (domain != null && !domain.isEmpty()) {
                settings.add(new ExternalSettingEntry(ExternalSettingsKeys.serviceStoreDomain.name(), domain, SettingSource.AFWRestriction));
            }
        }

        // serviceStoreServer
        if (bundleRestrictions.containsKey(ExternalSettingsKeys.serviceStoreServer.name())) {
            String server = bundleRestrictions.getString(ExternalSettingsKeys.serviceStoreServer.name());
            if (server != null && !server.isEmpty()) {
                settings.add(new ExternalSettingEntry(ExternalSettingsKeys.serviceStoreServer.name(), server, SettingSource.AFWRestriction));
            }
        }

        // disableAddAccount
        if (bundleRestrictions.containsKey(ExternalSettingsKeys.disableAddAccount.name())) {
            // The primitive from getBoolean is boxed, and toString below stores it as "true" or
            // "false".
            Boolean disableAddAccount = bundleRestrictions.getBoolean(ExternalSettingsKeys.disableAddAccount.name());
            if (disableAddAccount != null) {
                settings.add(new ExternalSettingEntry(ExternalSettingsKeys.disableAddAccount.name(), disableAddAccount.toString(), SettingSource.AFWRestriction));
            }
        }

        // disableAddSource
        if (bundleRestrictions.containsKey(ExternalSettingsKeys.disableAddSource.name())) {
            Boolean disableAddSource = bundleRestrictions.getBoolean(ExternalSettingsKeys.disableAddSource.name());
            if (disableAddSource != null) {
                settings.add(new ExternalSettingEntry(ExternalSettingsKeys.disableAddSource.name(), disableAddSource.toString(), SettingSource.AFWRestriction));
            }
        }

        // defaultStartMenu
        if (bundleRestrictions.containsKey(ExternalSettingsKeys.defaultStartMenu.name())) {
            String defaultStartMenu = bundleRestrictions.getString(ExternalSettingsKeys.defaultStartMenu.name());
            if (defaultStartMenu != null && !defaultStartMenu.isEmpty()) {
                settings.add(new ExternalSettingEntry(ExternalSettingsKeys.defaultStartMenu.name(), defaultStartMenu.toString(), SettingSource.AFWRestriction));
            }
        }

        //update settings
        if (!bundleRestrictions.isEmpty() && settings.size() > 0) {
            ExternalSettingsManager.updateSettings(activity, settings);
        }
    }

    /**
     * Builds the sample entries directly, without going through the Bundle. It covers the same
     * keys as updateSettings, including a PIN kept as the string "4444" and the tint colour run
     * through the same RGB conversion.
     */
    private void mockUpdate() {
        Log_OC.i("AfWRestrictions", "Mocking properties");

        //Link
        String url = "http://simpleicon.com/wp-content/uploads/smile.png";
        String color = "0,0,200";
        color = Tools.getTintColorFromRGB(color);


        boolean logging = false;
        String loggingString = String.valueOf(logging);
        boolean pushNotifications = false;
        String pushNotificationsString = String.valueOf(pushNotifications);

        //ServiceStore
        String serviceStoreName = "demouser";
        int serviceStorePort = 443;
        String serviceStoreDomain = "exampledomain";
        String serviceStoreServer = "server.example";

        //disableAddAcocuntString
        boolean disableAddAcocunt = false;
        String disableAddAcocuntString = String.valueOf(disableAddAcocunt);

        //disableAddSourceString
        boolean disableAddSource = true;
        String disableAddSourceString = String.valueOf(disableAddSource);

        String pin = "4444";
        String defaultTab = "News";

        //update ExternalSettings
        ArrayList<ExternalSettingEntry> mockSettings = new ArrayList<>();
        mockSettings.add(new ExternalSettingEntry(ExternalSettingsKeys.logoUrl.name(), url, SettingSource.AFWRestriction));
        mockSettings.add(new ExternalSettingEntry(ExternalSettingsKeys.tintColor.name(), color, SettingSource.AFWRestriction));

        mockSettings.add(new ExternalSettingEntry(ExternalSettingsKeys.serviceStoreName.name(), serviceStoreName, SettingSource.AFWRestriction));
        mockSettings.add(new ExternalSettingEntry(ExternalSettingsKeys.serviceStoreDomain.name(), serviceStoreDomain, SettingSource.AFWRestriction));
        mockSettings.add(new ExternalSettingEntry(ExternalSettingsKeys.serviceStorePort.name(), String.valueOf(serviceStorePort), SettingSource.AFWRestriction));
        mockSettings.add(new ExternalSettingEntry(ExternalSettingsKeys.serviceStoreServer.name(), serviceStoreServer, SettingSource.AFWRestriction));

        mockSettings.add(new ExternalSettingEntry(ExternalSettingsKeys.logging.name(), loggingString, SettingSource.AFWRestriction));
        mockSettings.add(new ExternalSettingEntry(ExternalSettingsKeys.pushNotifications.name(), pushNotificationsString, SettingSource.AFWRestriction));

        mockSettings.add(new ExternalSettingEntry(ExternalSettingsKeys.disableAddAccount.name(), disableAddAcocuntString, SettingSource.AFWRestriction));
        mockSettings.add(new ExternalSettingEntry(ExternalSettingsKeys.disableAddSource.name(), disableAddSourceString, SettingSource.AFWRestriction));

        mockSettings.add(new ExternalSettingEntry(ExternalSettingsKeys.defaultStartMenu.name(), defaultTab, SettingSource.AFWRestriction));

        mockSettings.add(new ExternalSettingEntry(ExternalSettingsKeys.pin.name(), pin, SettingSource.AFWRestriction));

        // All sample entries go out in a single update, in the same way as the real path.
        ExternalSettingsManager.updateSettings(activity, mockSettings);
    }
}
