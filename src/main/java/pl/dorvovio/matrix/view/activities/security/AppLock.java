/*
 * Chooses which PIN or pattern hash a confirmation screen compares against, and writes new locks
 * into the current AppUser inside a Realm transaction. The public save methods all go through
 * save, which writes both fields together; that is how setting one lock clears the other. Nothing
 * is written when there is no current user. getExpectedPin can still return an administrator PIN
 * after the user's own PIN is cleared.
 */
package pl.dorvovio.matrix.view.activities.security;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import io.realm.Realm;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.accountManagement.ExternalSettingsManager;
import pl.dorvovio.matrix.model.externalSettings.ExternalSettingsKeys;
import pl.dorvovio.matrix.model.user.realmModel.AppUser;

/**
 * The app lock of the current user as the PIN and pattern screens read and write it: the PIN and
 * the pattern's SHA-1 are kept in the Realm AppUser, and at most one of the two is set. Also sends
 * the local broadcasts that SettingsSecurityFragment waits for.
 */
public class AppLock {

    /**
     * Sent when the user confirmed the lock on the way into the security settings.
     */
    public static final String ALLOW_TO_SECURITY_SETTINGS = "allowToSecuritySettings";
    /**
     * Sent when the user left a confirmation screen with Back.
     */
    public static final String BACK_PRESS = "backPress";
    /**
     * Extra telling a confirmation screen that the security settings wait for its answer.
     */
    public static final String TO_SECURITY = "to_security";

    /**
     * Only static members, so instances are never needed.
     */
    private AppLock() {
    }

    /**
     * The PIN to check: the user's own, else one set by the administrator ("0" means none), else null.
     */
    public static String getExpectedPin() {
        AppUser user = AccountsService.getCurrentUser();
        // An empty stored PIN counts as unset, so the external setting is consulted next.
        if (user != null && user.getPin() != null && !user.getPin().isEmpty()) {
            return user.getPin();
        }
        String externalPin = ExternalSettingsManager.getStringValue(ExternalSettingsKeys.pin);
        // Example: a user without a PIN and an external value of "0" give null, and
        // ConfirmPinActivity then accepts any entry; an external "1234" would be returned as is.
        if (externalPin != null && !externalPin.isEmpty() && externalPin.compareTo("0") != 0) {
            return externalPin;
        }
        return null;
    }

    /**
     * The SHA-1 of the user's pattern, or null when no pattern is set.
     */
    public static String getExpectedPatternSha1() {
        AppUser user = AccountsService.getCurrentUser();
        if (user != null && user.getPatternSha1() != null && !user.getPatternSha1().isEmpty()) {
            return user.getPatternSha1();
        }
        return null;
    }

    /**
     * Sets the PIN and removes the pattern.
     */
    public static boolean savePin(String pin) {
        return save(pin, null);
    }

    /**
     * Sets the pattern and removes the PIN.
     */
    public static boolean savePatternSha1(String patternSha1) {
        return save(null, patternSha1);
    }

    /**
     * Removes the pattern and keeps a PIN that is set.
     */
    public static boolean removePattern() {
        AppUser user = AccountsService.getCurrentUser();
        // If the user has no PIN this clears both fields, leaving neither lock set.
        return save(user == null ? null : user.getPin(), null);
    }

    /**
     * Returns false only when there is no current user. An exception inside the transaction
     * cancels it and is rethrown, and the Realm instance is closed on every path.
     */
    private static boolean save(String pin, String patternSha1) {
        AppUser user = AccountsService.getCurrentUser();
        if (user == null) {
            return false;
        }
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            try {
                user.setPin(pin);
                user.setPatternSha1(patternSha1);
                // Persists the changed user, inserting it or updating the stored copy.
                realm.copyToRealmOrUpdate(user);
                realm.commitTransaction();
            } catch (RuntimeException e) {
                realm.cancelTransaction();
                throw e;
            }
        } finally {
            realm.close();
        }
        return true;
    }

    public static void sendAllowToSecuritySettings(Context context) {
        // Goes through LocalBroadcastManager, so only receivers registered in this app for the
        // action get it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ALLOW_TO_SECURITY_SETTINGS));
    }

    public static void sendBackPress(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BACK_PRESS));
    }
}
