/*
 * Keeps a process-wide, in-memory store of externally supplied settings, keyed by
 * ExternalSettingsKeys names, and applies each accepted change to the app. Entries arrive in
 * batches through the list overload of updateSettings. Service-store account keys are gathered and
 * stored only as a complete, valid set through updateAccount and createServiceStoreAccount. Every
 * other entry goes through the single-entry overload, which enforces source priority, records real
 * changes in changedSettings and triggers side effects: logo and tint broadcasts, PIN or pattern
 * lock updates on the current AppUser, and notification registration. After each batch,
 * sendSettingsIntent broadcasts the changed values inside the app's own package. All state is
 * static, so the settings map, the change set and the saved Context are shared by every caller and
 * by the getters.
 */
package pl.dorvovio.matrix.dataManagement.accountManagement;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brivivel.android.lib.common.utils.Log_OC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.account.AccountType;
import pl.dorvovio.matrix.model.account.ServiceStoreAccount;
import pl.dorvovio.matrix.model.externalSettings.ExternalSettingEntry;
import pl.dorvovio.matrix.model.externalSettings.ExternalSettingsKeys;
import pl.dorvovio.matrix.model.settings.Tabs;
import pl.dorvovio.matrix.model.user.realmModel.AppUser;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.obscuredSharedPreferences.ObscuredSharedPreferences;
import pl.dorvovio.matrix.view.activities.LogonActivity;
import pl.dorvovio.matrix.view.activities.RemoteConfiguration;
import pl.dorvovio.matrix.view.activities.StartActivity;
import pl.dorvovio.matrix.view.activities.security.pattern.PatternUtils;
import pl.dorvovio.matrix.view.activities.security.pattern.PatternView;

public class ExternalSettingsManager {
    private static final String TAG = "ExternalSettingsManager";

    public static final String openFinalLoginForm = "OPEN_FINAL_LOGIN_FORM";
    public static final String sendValue = "SEND_VALUE";

    /**
     * Action of the broadcast sent by sendSettingsIntent; receivers get one string extra per
     * changed setting name.
     */
    public static final String upddateIntent = "EXTERNAL_SETTING_UPDATE";
    public static final String UpdateLOGOIntent = "UPDATE_LOGO_INTENT";

    /**
     * Merged store of every accepted entry, keyed by the enum constant name; getSettings hands out
     * this same map, not a copy.
     */
    private static HashMap<String, ExternalSettingEntry> settings = new HashMap<>();
    /**
     * Replaced with an empty map at the start of each batch and filled only by the single-entry
     * overload. So account keys never appear here and never reach the update broadcast.
     */
    private static HashMap<String, ExternalSettingEntry> changedSettings = new HashMap<>();

    private static boolean blockServicestoreAccountAutomaticalLogin = true;

    private static boolean blockServiceStoreAccount = false;

    /**
     * While false, a batch may omit the password; createServiceStoreAccount then drops any stored
     * password instead of rejecting the account.
     */
    private static boolean serviceStorePasswordMamdatory = false;
    /**
     * Starts true and is only read and written through its getter and setter below.
     */
    private static boolean serviceStoreAccountConnectionVerification = true;

    /**
     * Set by the list overload before any entry is processed. The logoUrl, tintColor and
     * pushNotifications branches broadcast through or cast this field rather than their ctx
     * argument.
     */
    private static Context context;

    public static void updateSettings(Context ctx, List<ExternalSettingEntry> entry) {

        // Starting with a fresh map makes the later broadcast carry only this batch's changes.
        changedSettings = new HashMap<>();
        context = ctx;
        HashMap<String, ExternalSettingEntry> accountKeys = new HashMap<>();
        for (int i = 0; i < entry.size(); i++) {
            // These six keys describe the service-store account and the silverBackServer address.
            // They are never applied one by one; they are collected so updateAccount can judge
            // them together.
            if (entry.get(i).getName().equals(ExternalSettingsKeys.serviceStoreName.name())
                    || entry.get(i).getName().equals(ExternalSettingsKeys.serviceStoreDomain.name())
                    || entry.get(i).getName().equals(ExternalSettingsKeys.serviceStorePort.name())
                    || entry.get(i).getName().equals(ExternalSettingsKeys.serviceStorePassword.name())
                    || entry.get(i).getName().equals(ExternalSettingsKeys.serviceStoreServer.name())
                    || entry.get(i).getName().equals(ExternalSettingsKeys.silverBackServer.name())) {

                // A first arrival is always taken, even with an empty value. A replacement needs
                // equal or higher priority and a non-empty value. Example: if a stored name has
                // priority 2, an incoming name with priority 1 is dropped, and an incoming name
                // with priority 2 and value "" is also dropped.
                if (!settings.containsKey(entry.get(i).getName()) || (entry.get(i).getSource().getPriority() >= settings.get(entry.get(i).getName()).getSource().getPriority()
                        && entry.get(i).getValue() != null && !entry.get(i).getValue().isEmpty())) {
                    accountKeys.put(entry.get(i).getName(), entry.get(i));
                }
            } else {
                // Non-account entries are applied immediately and in list order, so their side
                // effects fire before the account keys are looked at.
                updateSettings(ctx, entry.get(i));
            }
        }
        // Account handling only runs when at least one account key passed the filter. The
        // broadcast below runs either way but is skipped inside sendSettingsIntent when nothing
        // changed.
        if (accountKeys.size() > 0) {
            updateAccount(ctx, accountKeys);
        }
        sendSettingsIntent(ctx);
    }


    public static void updateSettings(Context ctx, ExternalSettingEntry entry) {
        Log_OC.i(TAG, "Update Settings");

        // Equal priority is enough to replace a stored entry, so the latest of two same-priority
        // sources wins.
        if (!settings.containsKey(entry.getName()) || entry.getSource().getPriority() >= settings.get(entry.getName()).getSource().getPriority()) {

            // Re-sending an unchanged value does nothing: the stored entry keeps its old source
            // and no side effect or change record is made. The name must be an
            // ExternalSettingsKeys constant, because valueOf throws IllegalArgumentException for
            // any other name.
            if (!settings.containsKey(entry.getName()) || !settings.get(entry.getName()).getValue().equals(entry.getValue())) {
                changedSettings.put(entry.getName(), entry);
                settings.put(entry.getName(), entry);
                ExternalSettingsKeys key = ExternalSettingsKeys.valueOf(entry.getName());
                switch (key) {
                    case logoUrl:
                        // The extra is read back from settings, which already holds the new entry,
                        // so it equals entry.getValue().
                        Intent customizationIntent = new Intent("CUSTOMIZATION_FROM_SILVERBACK");
                        customizationIntent.putExtra("SB_LOGO_URL", ExternalSettingsManager.getStringValue(ExternalSettingsKeys.logoUrl));
                        context.sendBroadcast(customizationIntent);
                        break;

                    case tintColor:
                        SharedPreferences prefs;
                        SharedPreferences.Editor prefs_edit;
                        // The colour is persisted in obscured MDM_CONFIGURATION preferences under
                        // RemoteConfiguration.COLOR and mirrored into DataContext.ThemeColor for
                        // code that reads it from memory.
                        prefs = ctx.getSharedPreferences(RemoteConfiguration.MDM_CONFIGURATION, Context.MODE_PRIVATE);
                        ObscuredSharedPreferences pref1 = new ObscuredSharedPreferences(ctx, prefs);
                        prefs_edit = pref1.edit();
                        DataContext.ThemeColor = entry.getValue();
                        prefs_edit.putString(RemoteConfiguration.COLOR, entry.getValue());
                        prefs_edit.apply();
                        prefs_edit.commit();

                        Intent customizationIntent2 = new Intent("CUSTOMIZATION_FROM_SILVERBACK");
                        customizationIntent2.putExtra("SB_TINT_COLOR", ExternalSettingsManager.getStringValue(ExternalSettingsKeys.tintColor));
                        context.sendBroadcast(customizationIntent2);
                        break;

                    case pin:
                        AppUser appUser = AccountsService.getCurrentUser();
                        Log_OC.i(TAG, "jest PIN");

                        // A value of "0" leaves the user's lock unchanged. Any other value becomes
                        // the PIN and clears the pattern hash, so only one lock type is set.
                        if (entry.getValue().compareTo("0") != 0) {
                            appUser.setPatternSha1(null);
                            appUser.setPin(entry.getValue());
                        }
                        break;

                    case pattern:


                        // A pattern is applied only when no PIN setting is stored, or when a
                        // stored key containing the pin key's name holds "0". A real PIN therefore
                        // takes precedence over a pattern.
                        if (settings.containsKey(ExternalSettingsKeys.pin.name())) {
                            Iterator it = settings.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry pair = (Map.Entry) it.next();
                                if (pair.getKey().toString().contains(ExternalSettingsKeys.pin.name())) {
                                    Log_OC.i("ExternalSettingsMa pa", pair.getKey() + " pin przyszedł domyślny");
                                    if (((ExternalSettingEntry) pair.getValue()).getValue().compareTo("0") == 0) {
                                        Log_OC.i("ExternalSettingsMa pa", pair.getKey() + " pin przyszedł domyślny");
                                        // Both branches decode the pattern the same way. The value
                                        // is a string of single digits 0 to 2, read two at a time
                                        // as cell codes.
                                        if (!entry.getValue().isEmpty()) {
                                            Log_OC.i(TAG, "get pattern");
                                            String patern = entry.getValue();
                                            List<String> parts = new ArrayList<String>();

                                            // An odd length cannot be split into two-character
                                            // codes, so the pattern is ignored.
                                            if (entry.getValue().length() % 2 == 0) {
                                                if (checkDigitsInPattern(patern)) {
                                                    int len = patern.length();
                                                    // Example: "00010102" becomes the parts 00, 01, 01,
                                                    // 02. The validator reduces them to 00, 01, 02 by
                                                    // collapsing the inner pair.
                                                    for (int i = 0; i < len; i += 2) {
                                                        parts.add(patern.substring(i, Math.min(len, i + 2)));
                                                    }
                                                    // A null result means the sequence broke a pattern
                                                    // rule, and the user's lock is left untouched.
                                                    List<String> tidedParts = checkReceivedPatternAndReturnNewParts(parts);
                                                    if (tidedParts != null) {
                                                        List<PatternView.Cell> arrayCell = new ArrayList<>();
                                                        for (String s : tidedParts) {
                                                            Log_OC.i("s", "s " + s);
                                                            // The second digit of each code is passed as the
                                                            // first Cell argument and the first digit as the
                                                            // second. Swapping them would change the resulting
                                                            // hash.
                                                            arrayCell.add(new PatternView.Cell(Character.getNumericValue((s.charAt(1))), Character.getNumericValue((s.charAt(0)))));
                                                        }
                                                        for (PatternView.Cell pat : arrayCell) {
                                                            Log_OC.i("pattern before1", " " + pat.getColumn() + " " + pat.getRow());
                                                        }
                                                        // Only the hash of the cell list is kept on the
                                                        // user, and the PIN is cleared so the pattern
                                                        // becomes the active lock.
                                                        String patternSha1 = PatternUtils.patternToSha1String(arrayCell);
                                                        Log_OC.i("onSetPattern", "pattern " + patternSha1);

                                                        AppUser appUser1 = AccountsService.getCurrentUser();
                                                        appUser1.setPatternSha1(patternSha1);
                                                        appUser1.setPin(null);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            Log_OC.i("ExternalSettingsMan", settings.containsKey(ExternalSettingsKeys.pin.name()) + "");
                            // Same decoding as above, used when no PIN setting has been stored at
                            // all.
                            if (!entry.getValue().isEmpty()) {
                                Log_OC.i(TAG, "get pattern");
                                String patern = entry.getValue();
                                List<String> parts = new ArrayList<String>();

                                if (entry.getValue().length() % 2 == 0) {
                                    if (checkDigitsInPattern(patern)) {
                                        int len = patern.length();
                                        for (int i = 0; i < len; i += 2) {
                                            parts.add(patern.substring(i, Math.min(len, i + 2)));
                                        }
                                        List<String> tidedParts = checkReceivedPatternAndReturnNewParts(parts);
                                        if (tidedParts != null) {
                                            List<PatternView.Cell> arrayCell = new ArrayList<>();
                                            for (String s : tidedParts) {
                                                Log_OC.i("s", "s " + s);
                                                arrayCell.add(new PatternView.Cell(Character.getNumericValue((s.charAt(1))), Character.getNumericValue((s.charAt(0)))));
                                            }
                                            for (PatternView.Cell pat : arrayCell) {
                                                Log_OC.i("pattern before1", " " + pat.getColumn() + " " + pat.getRow());
                                            }
                                            String patternSha1 = PatternUtils.patternToSha1String(arrayCell);
                                            Log_OC.i("onSetPattern", "pattern " + patternSha1);

                                            AppUser appUser1 = AccountsService.getCurrentUser();
                                            appUser1.setPatternSha1(patternSha1);
                                            appUser1.setPin(null);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case pushNotifications:
                        // Only an exact, case-sensitive "true" registers notifications; any other
                        // value stops them. When reached through the list overload, context is the
                        // same object as ctx, so the cast targets that activity.
                        if (ctx instanceof StartActivity) {
                            if (entry.getValue().equals("true")) {
                                ((StartActivity) context).registerNotification();
                            } else {
                                ((StartActivity) context).stopNotification();
                            }
                        }
                        break;

                }
            }
        }
    }

    // Parts are two-digit cell codes; inner cells come in equal pairs and consecutive cells must be neighbours.
    public static List<String> checkReceivedPatternAndReturnNewParts(List<String> parts) {

        // The copy is built but not read later; every check below works on parts directly.
        List<String> partss = new ArrayList<String>();
        partss.addAll(parts);
        Log_OC.i("startCheckPat", "start");
        // A path that starts and ends on the same code is rejected at once. This also covers a
        // single-part list, for example "00", where first and last are the same element.
        if (parts.get(0).compareTo(parts.get(parts.size() - 1)) != 0) {
            // Every inner position i must equal position i+1. Example: 00, 01, 01, 02 passes,
            // while 00, 01, 11, 02 fails at i=1 because 01 differs from 11.
            for (int i = 1; i < parts.size() - 1; i = i + 2) {
                int j = i + 1;
                if (parts.get(i).compareTo(parts.get(j)) != 0) {
                    Log_OC.i("Check Pattern", "i: " + i + " and j: " + j + " are different");
                    return null;
                }
            }
            String s;
            Set<String> mySet = new HashSet<>(parts);
            for (Iterator<String> iterator = mySet.iterator(); iterator.hasNext(); ) {
                s = iterator.next();
                // No code may occur more than twice. An inner pair already counts two, so a start
                // or end code that also appears as an inner pair counts three and is rejected. The
                // reduced path therefore never repeats a cell.
                if (Collections.frequency(parts, s) > 2) {
                    Log_OC.i("Check Pattern", "frequency of: " + s + " is to high!");
                    return null;
                }
            }
            List toReturnList = new ArrayList<String>();
            toReturnList.add(parts.get(0));
            // Takes one code from each inner pair, plus the first and last codes. Example: 00, 01,
            // 01, 11, 11, 21 reduces to 00, 01, 11, 21.
            for (int i = 1; i < parts.size() - 1; i = i + 2) {
                int j = i + 1;
                toReturnList.add(parts.get(j));
            }
            toReturnList.add(parts.get(parts.size() - 1));

            for (int i = 1; i < toReturnList.size(); i++) {
                String s1 = (String) toReturnList.get(i - 1);
                String s2 = (String) toReturnList.get(i);

                // The two digits of consecutive codes may each differ by at most 1. A jump of
                // exactly 2 in one digit is allowed only with a difference of exactly 1 in the
                // other. Example: 00 to 21 passes, while 00 to 20 and 00 to 22 both fail.
                if (Math.abs(Character.getNumericValue(s1.charAt(0)) - Character.getNumericValue(s2.charAt(0))) > 1) {
                    if (Math.abs(Character.getNumericValue(s1.charAt(0)) - Character.getNumericValue(s2.charAt(0))) == 2) {
                        if (Math.abs(Character.getNumericValue(s1.charAt(1)) - Character.getNumericValue(s2.charAt(1))) != 1) {
                            Log_OC.i("CheckPattern", "Direction is Wrong");
                            return null;
                        }

                    } else {
                        Log_OC.i("CheckPattern", "Direction is Wrong");
                        return null;
                    }
                } else if (Math.abs(Character.getNumericValue(s1.charAt(1)) - Character.getNumericValue(s2.charAt(1))) > 1) {
                    if (Math.abs(Character.getNumericValue(s1.charAt(1)) - Character.getNumericValue(s2.charAt(1))) == 2) {
                        if (Math.abs(Character.getNumericValue(s1.charAt(0)) - Character.getNumericValue(s2.charAt(0))) != 1) {
                            Log_OC.i("CheckPattern", "Direction is Wrong");
                            return null;
                        }

                    } else {
                        Log_OC.i("CheckPattern", "Direction is Wrong");
                        return null;
                    }
                }
            }

            return toReturnList;

        } else {
            Log_OC.i("Check Pattern", "start and End is the same!");
            return null;
        }
    }

    /**
     * The pattern is checked per character with Character.getNumericValue. Digits above 2 and
     * letters, whose numeric value is 10 or more, are refused. Characters with no numeric value
     * give -1 and pass this check.
     */
    public static boolean checkDigitsInPattern(String patern) {
        for (int i = 0; i < patern.length(); i++) {
            if (Character.getNumericValue(patern.charAt(i)) > 2) {
                Log_OC.i("ExternalSettingsMan", "Received Pattern include character higher then 2!");
                return false;
            }
        }

        return true;
    }


    private static void updateAccount(Context ctx, HashMap<String, ExternalSettingEntry> hashMapAccount) {

        // The built account only decides what gets stored. A complete, valid batch stores all of
        // its keys in settings; otherwise only the silverBackServer entry, if present, is kept.
        ServiceStoreAccount account = createServiceStoreAccount(hashMapAccount);
        if (account != null) {
            settings.putAll(hashMapAccount);
        } else {
            // Name, domain, port and server must arrive in the same batch. A batch that carries
            // only a new port therefore fails here, and that port is not stored.
            if (hashMapAccount.containsKey(ExternalSettingsKeys.silverBackServer.name())) {
                settings.put(ExternalSettingsKeys.silverBackServer.name(), hashMapAccount.get(ExternalSettingsKeys.silverBackServer.name()));
            }
        }
        if (account == null && hashMapAccount.containsKey(ExternalSettingsKeys.silverBackServer.name())) {
        }
    }

    private static ServiceStoreAccount createServiceStoreAccount(HashMap<String, ExternalSettingEntry> accountHashMap) {
        ServiceStoreAccount account;

        // A null map means the currently stored settings are checked, as
        // checkIfAnyPredefinedAccount does by passing settings directly.
        if (accountHashMap == null) {
            accountHashMap = getSettings();
        }
        if (accountHashMap.containsKey(ExternalSettingsKeys.serviceStoreName.name()) && accountHashMap.containsKey(ExternalSettingsKeys.serviceStoreDomain.name())
                && accountHashMap.containsKey(ExternalSettingsKeys.serviceStorePort.name()) && accountHashMap.containsKey(ExternalSettingsKeys.serviceStoreServer.name())
                && (!serviceStorePasswordMamdatory || accountHashMap.containsKey(ExternalSettingsKeys.serviceStorePassword.name()))) {
            account = new ServiceStoreAccount();
            // The description names the source of the name entry only, even if the other keys came
            // from other sources.
            account.setAccountDescription("Account created by: " + accountHashMap.get(ExternalSettingsKeys.serviceStoreName.name()).getSource().name());
            account.setAccountType(AccountType.ServiceStore);
            if (accountHashMap.get(ExternalSettingsKeys.serviceStoreName.name()).getValue() != null
                    && !accountHashMap.get(ExternalSettingsKeys.serviceStoreName.name()).getValue().isEmpty()) {
                account.setName(accountHashMap.get(ExternalSettingsKeys.serviceStoreName.name()).getValue());
            } else {
                Log_OC.i(TAG, "Unable to create Service Store Acocunt, empty name parameter.");
                return null;
            }

            if (accountHashMap.get(ExternalSettingsKeys.serviceStoreDomain.name()).getValue() != null
                    && !accountHashMap.get(ExternalSettingsKeys.serviceStoreDomain.name()).getValue().isEmpty()) {
                account.setDomain(accountHashMap.get(ExternalSettingsKeys.serviceStoreDomain.name()).getValue());
            } else {
                Log_OC.i(TAG, "Unable to create Service Store Domain, empty domain parameter.");
                return null;
            }

            // A missing or empty password is tolerated while the password is not mandatory. In
            // that case any stored password is removed from the shared settings map, even though
            // the caller passed a separate batch map.
            if (accountHashMap.containsKey(ExternalSettingsKeys.serviceStorePassword.name()) && accountHashMap.get(ExternalSettingsKeys.serviceStorePassword.name()).getValue() != null
                    && !accountHashMap.get(ExternalSettingsKeys.serviceStorePassword.name()).getValue().isEmpty()) {
                account.setPassword(accountHashMap.get(ExternalSettingsKeys.serviceStorePassword.name()).getValue());
            } else {
                if (serviceStorePasswordMamdatory) {
                    Log_OC.i(TAG, "Unable to create Service Store Domain, empty password parameter.");
                    return null;
                } else {
                    if (settings.containsKey(ExternalSettingsKeys.serviceStorePassword.name())) {
                        settings.remove(ExternalSettingsKeys.serviceStorePassword.name());
                    }
                }
            }

            if (accountHashMap.get(ExternalSettingsKeys.serviceStorePort.name()).getValue() != null
                    && !accountHashMap.get(ExternalSettingsKeys.serviceStorePort.name()).getValue().isEmpty()) {
                // An empty port rejects the account, but a non-empty port that fails
                // Tools.validatePort is only logged. The account is still returned without a port.
                if (Tools.validatePort(accountHashMap.get(ExternalSettingsKeys.serviceStorePort.name()).getValue())) {
                    account.setPort(accountHashMap.get(ExternalSettingsKeys.serviceStorePort.name()).getValue().trim());
                } else {
                    Log_OC.i(TAG, "Unable to create Service Store Port, wrong port value.");
                }
            } else {
                Log_OC.i(TAG, "Unable to create Service Store Port, empty password parameter.");
                return null;
            }

            if (accountHashMap.get(ExternalSettingsKeys.serviceStoreServer.name()).getValue() != null
                    && !accountHashMap.get(ExternalSettingsKeys.serviceStoreServer.name()).getValue().isEmpty()) {
                // Server and port are trimmed before being set; name, domain and password are set
                // as received.
                account.setServer(accountHashMap.get(ExternalSettingsKeys.serviceStoreServer.name()).getValue().trim());
            } else {
                Log_OC.i(TAG, "Unable to create Service Store Port, empty server parameter.");
                return null;
            }
            account.setActive(true);
            account.setDemo(false);

        } else {
            Log_OC.i(TAG, "Unable to create Service Store Acocunt, some parameters are missing.");
            return null;
        }
        return account;
    }

    private static boolean checkIfServiceStoreAccountExists(ServiceStoreAccount account) {
        ServiceStoreAccount currentAccount = AccountsService.getServiceStoreAccount();
        // The result is true only when a stored account exists and all five fields match exactly,
        // the password included. Any difference, or a null candidate, yields false.
        if (account != null && currentAccount != null && currentAccount.getName().equals(account.getName())
                && currentAccount.getPassword().equals(account.getPassword())
                && currentAccount.getDomain().equals(account.getDomain())
                && currentAccount.getPort().equals(account.getPort())
                && currentAccount.getServer().equals(account.getServer())) {
            return true;
        }
        return false;
    }

    public static HashMap<String, ExternalSettingEntry> getSettings() {
        return settings;
    }

    /**
     * The result is null both when the key was never stored and when the stored entry's value is
     * null.
     */
    public static String getStringValue(ExternalSettingsKeys key) {
        if (settings.containsKey(key.name())) {
            return settings.get(key.name()).getValue();
        } else {
            return null;
        }
    }

    /**
     * The result is null when the key is absent. Otherwise Boolean.parseBoolean gives true only
     * for "true" in any letter case; "yes", "1" or a null value all yield false.
     */
    public static Boolean getBoolean(ExternalSettingsKeys key) {
        Boolean b = null;
        if (settings.containsKey(key.name())) {
            String booleanString = settings.get(key.name()).getValue();
            b = Boolean.parseBoolean(booleanString);
        }
        return b;
    }

    public static void sendSettingsIntent(Context ctx) {
        // Nothing is sent when the last batch changed no value. Example: a batch that changes
        // tintColor and logoUrl sends one intent carrying both names as extras.
        if (changedSettings != null && changedSettings.size() > 0) {
            Log_OC.i(TAG, "sending intent " + ctx.toString());
            Intent intent = new Intent(upddateIntent);
            // Limiting the intent to the app's own package keeps the setting values inside this
            // app.
            intent.setPackage(ctx.getPackageName());
            Set<String> keys = changedSettings.keySet();
            for (String key :
                    keys) {
                intent.putExtra(key, changedSettings.get(key).getValue());
            }
            ctx.sendBroadcast(intent);
        }
    }

    private static void sendBroadcastWithPredefinedAccount(Context ctx, ServiceStoreAccount account) {
        boolean sendBroadcast = false;

        String username = null;
        String password = null;
        String server = null;
        String domain = null;
        String port = null;

        if (account != null) {
            username = account.getName();
            password = account.getPassword();
            server = account.getServer();
            domain = account.getDomain();
            port = account.getPort();
            // The name entry is assumed to be stored whenever an account is given, since the
            // account is built from stored keys.
            if (!settings.get(ExternalSettingsKeys.serviceStoreName.name()).getAccountAdded()) {
                settings.get(ExternalSettingsKeys.serviceStoreName.name()).setAccountAdded(true);
            }
        }
        String silverback_server = "";
        // The silverBackServer entry is flagged as added whenever it is stored, whether or not a
        // service-store account exists.
        if (settings.containsKey(ExternalSettingsKeys.silverBackServer.name())) {
            if (!settings.get(ExternalSettingsKeys.silverBackServer.name()).getAccountAdded()) {
                settings.get(ExternalSettingsKeys.silverBackServer.name()).setAccountAdded(true);
            }
        }
        // The server address is only picked up while no Silverback-type account is registered;
        // otherwise it stays the empty string.
        if (AccountsService.getAccount(AccountType.Silverback) == null) {
            if (settings.containsKey(ExternalSettingsKeys.silverBackServer.name())) {
                silverback_server = settings.get(ExternalSettingsKeys.silverBackServer.name()).getValue();
            }
        }
        if (sendBroadcast) {
            Intent intentWithPredefinedAccount;
            if (ctx instanceof LogonActivity) {
                intentWithPredefinedAccount = new Intent("PRECONFIGURED_ACCOUNT");
                intentWithPredefinedAccount.setPackage(ctx.getPackageName());
            } else {
                intentWithPredefinedAccount = new Intent(ctx, LogonActivity.class);
            }
            intentWithPredefinedAccount.putExtra("PRECONFIGURED_SERVICE_STORE_ACCOUNT_LOGIN", username);
            intentWithPredefinedAccount.putExtra("PRECONFIGURED_SERVICE_STORE_ACCOUNT_PASSWORD", password);
            intentWithPredefinedAccount.putExtra("PRECONFIGURED_SERVICE_STORE_ACCOUNT_SERVER", server);
            intentWithPredefinedAccount.putExtra("PRECONFIGURED_SERVICE_STORE_ACCOUNT_DOMAIN", domain);
            intentWithPredefinedAccount.putExtra("PRECONFIGURED_SERVICE_STORE_ACCOUNT_PORT", port);
            intentWithPredefinedAccount.putExtra("PRECONFIGURED_SILVERBACK_ACCOUNT_SERVER", silverback_server);
            if (ctx instanceof LogonActivity) {
                ctx.sendBroadcast(intentWithPredefinedAccount);
            }
        }
    }

    public static void checkIfAnyPredefinedAccount(Context ctx) {
        // Building from the stored settings can remove a stored password, as described in
        // createServiceStoreAccount.
        ServiceStoreAccount account = createServiceStoreAccount(settings);
        // An account identical to the one already registered is treated as no predefined account.
        if (checkIfServiceStoreAccountExists(account)) {
            account = null;
        }

        if (account == null && settings.containsKey(ExternalSettingsKeys.silverBackServer.name())) {
        }
    }


    public static boolean isBlockServiceStoreAccount() {
        return blockServiceStoreAccount;
    }

    public static void setBlockServiceStoreAccount(boolean blockServiceStoreAccount) {
        ExternalSettingsManager.blockServiceStoreAccount = blockServiceStoreAccount;
    }

    public static boolean isServiceStoreAccountConnectionVerification() {
        return serviceStoreAccountConnectionVerification;
    }

    public static void setServiceStoreAccountConnectionVerification(boolean serviceStoreAccountConnectionVerification) {
        ExternalSettingsManager.serviceStoreAccountConnectionVerification = serviceStoreAccountConnectionVerification;
    }

    /**
     * The result is always true and depends on no setting.
     */
    public static boolean canEditServiceStoreAccount() {
        return true;
    }

    public static boolean serviceStoreDiffersFromBase() {
        // This reports a difference when no account is stored, or when name, domain, port or
        // server differ; TextUtils.equals treats two nulls as equal. A stored password setting
        // that differs also counts. So does the case where both the setting and the account have
        // no password. Example: identical fields with a null password on both sides still return
        // true.
        return AccountsService.getServiceStoreAccount() == null || !TextUtils.equals(getStringValue(ExternalSettingsKeys.serviceStoreName), AccountsService.getServiceStoreAccount().getName())
                || !TextUtils.equals(getStringValue(ExternalSettingsKeys.serviceStoreDomain), AccountsService.getServiceStoreAccount().getDomain())
                || !TextUtils.equals(getStringValue(ExternalSettingsKeys.serviceStorePort), AccountsService.getServiceStoreAccount().getPort())
                || !TextUtils.equals(getStringValue(ExternalSettingsKeys.serviceStoreServer), AccountsService.getServiceStoreAccount().getServer())
                || (getStringValue(ExternalSettingsKeys.serviceStorePassword) != null && !getStringValue(ExternalSettingsKeys.serviceStorePassword).equals(AccountsService.getServiceStoreAccount().getPassword()))
                || (getStringValue(ExternalSettingsKeys.serviceStorePassword) == null && AccountsService.getServiceStoreAccount().getPassword() == null);
    }



    public static boolean hasSavedDefaultMenu() {
        boolean hasTab = false;
        // The stored value is an external menu key. It is mapped to a tab id through Tabs, and the
        // result is true only if AccountsService reports that tab as present.
        if (getStringValue(ExternalSettingsKeys.defaultStartMenu) != null) {
            String menuItem = getStringValue(ExternalSettingsKeys.defaultStartMenu);
            menuItem = Tabs.getIdByExternalSettingKey(menuItem);
            hasTab = AccountsService.hasTab(menuItem);
        }

        return hasTab;
    }

    public static boolean isServiceStoreAccountComplete() {
        // Only name and password are checked; domain, port and server are not needed for this
        // check to return true.
        return getStringValue(ExternalSettingsKeys.serviceStoreName) != null && getStringValue(ExternalSettingsKeys.serviceStorePassword) != null;
    }
}
