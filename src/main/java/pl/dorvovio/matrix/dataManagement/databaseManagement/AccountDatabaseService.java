/*
 * Reads and writes account settings, per-user settings and the tabs and applications linked to
 * accounts in the default Realm database. The public writing methods each open their own Realm, do
 * their work in one transaction and then close it. The static readers take an open Realm from the
 * caller and return live objects, which stay usable only while that Realm is open. Accounts are
 * found by user id plus account type, and the type is stored as the integer from
 * AccountType.getValue.
 */
package pl.dorvovio.matrix.dataManagement.databaseManagement;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import pl.dorvovio.matrix.model.account.AccountType;
import pl.dorvovio.matrix.model.account.mapper.AccountMapper;
import pl.dorvovio.matrix.model.account.realmModel.AccountsSettings;
import pl.dorvovio.matrix.model.account.realmModel.Application;
import pl.dorvovio.matrix.model.account.realmModel.Tab;
import pl.dorvovio.matrix.model.user.realmModel.AppUser;
import pl.dorvovio.matrix.model.user.realmModel.Settings;

public class AccountDatabaseService {

    public AccountDatabaseService() {

    }


    /**
     * Finds the account for this user and type, or builds a new one, and then sets its user id and
     * type. A null permissionTabs leaves the stored tabs as they are. Otherwise only tabs marked
     * allowed are copied into the database, and they replace the account's list, which ends up
     * empty if no tab is allowed.
     */
    public void createOrUpdateAccountSettings(int SettingsId, String UserId, Tab[] permissionTabs, AccountType accountType) {

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        AccountsSettings accountSettings;
        int accountTypeInt = AccountType.getValue(accountType);

        accountSettings = realm.where(AccountsSettings.class)
                .equalTo("userId", UserId)
                .equalTo("accountType", accountTypeInt)
                .findFirst();

        if (accountSettings == null) {
            accountSettings = new AccountsSettings();
        }

        accountSettings.setUserId(UserId);
        accountSettings.setAccountType(accountTypeInt);

        if (permissionTabs != null) {
            RealmList<Tab> tabs = new RealmList<>();

            for (int i = 0; i < permissionTabs.length; i++) {
                if (permissionTabs[i].isAllowed())
                    tabs.add(realm.copyToRealmOrUpdate(permissionTabs[i]));
            }

            accountSettings.setTabs(tabs);
        }

        // The call relies on AccountsSettings having a primary key. It stores a new account and
        // updates an existing one in place.
        realm.copyToRealmOrUpdate(accountSettings);

        realm.commitTransaction();
        realm.close();

    }

    /**
     * Returns the first account that matches both user id and type, or null when nothing matches
     * or accountType is null.
     */
    public static AccountsSettings getAccount(Realm realm, String UserId, AccountType accountType) {
        AccountsSettings settings;
        if (accountType != null){
            int accountTypeInt = AccountType.getValue(accountType);

            settings = realm.where(AccountsSettings.class)
                    .equalTo("userId", UserId)
                    .equalTo("accountType", accountTypeInt)

                    .findFirst();


        } else {
            settings = null;
        }
        return settings;
    }
    /**
     * Matches on type alone, so when several users hold the same type it returns whichever match
     * the query finds first.
     */
    public static AccountsSettings getAccount(Realm realm, AccountType accountType) {
        AccountsSettings settings;
        if (accountType != null){
            int accountTypeInt = AccountType.getValue(accountType);

            settings = realm.where(AccountsSettings.class)
                    .equalTo("accountType", accountTypeInt)
                    .findFirst();

        } else {
            settings = null;
        }
        return settings;

    }

    /**
     * Returns every account of the user as live results, or null rather than empty results when
     * UserId is null.
     */
    public static RealmResults<AccountsSettings> getAccountList(Realm realm, String UserId) {
        if (UserId != null)
            return realm.where(AccountsSettings.class)
                    .equalTo("userId", UserId)
                    .findAll();
        else
            return null;
    }

    /**
     * Returns every stored account of every user; UserId only decides whether the query runs, and
     * null gives null.
     */
    public static RealmResults<AccountsSettings> getAllAccountList(Realm realm, String UserId) {
        if (UserId != null)
            return realm.where(AccountsSettings.class)
                    .findAll();
        else
            return null;
    }

    /**
     * Fetches the per-user Settings record, or null when none exists or UserId is null.
     */
    public static Settings getSettings(Realm realm, String UserId) {
        if (UserId != null)
            return realm.where(Settings.class)
                    .equalTo("userId", UserId)
                    .findFirst();
        else
            return null;
    }


    /**
     * The given object may be unmanaged. The stored match is found through its user id and through
     * its type, turned back from int into an AccountType. When nothing matches, the empty
     * transaction still commits.
     */
    public static void removeAccount(AccountsSettings accountSettings) {

        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();

        AccountsSettings account = AccountDatabaseService.getAccount(realm, accountSettings.getUserId(), AccountType.getType(accountSettings.getAccountType()));
        if (account != null) account.removeFromRealm();

        realm.commitTransaction();
        realm.close();

    }

    /**
     * Merges newAccount into a stored account with the same type, whatever user that account
     * belongs to, or saves newAccount as it is. A given user's id then replaces the account's user
     * id.
     */
    public static void createOrUpdateAccount(AccountsSettings newAccount, AppUser user) {

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        AccountsSettings fromBase = realm.where(AccountsSettings.class)
                .equalTo("accountType", newAccount.getAccountType())
                .findFirst();
        AccountsSettings account;

        if (fromBase != null) {
            account = AccountMapper.mergeAccountSettings(fromBase, newAccount);
        } else {
            account = newAccount;
        }

        if (user != null) {
            account.setUserId(user.getUserId());
        }

        // A missing id is the user id followed by the type number, so user "u7" with type 2 gets
        // "u72".
        if (account.getId() == null) {
            String id = account.getUserId() + account.getAccountType();
            account.setId(id);
        }

        RealmList<Tab> tabList;
        RealmList<Application> appList;
        // Tabs and applications come from newAccount, not from the merged object. A null list
        // keeps what the merge produced, and only allowed tabs are kept, while every application
        // is kept.
        if (newAccount.getTabs() != null) {
            tabList = new RealmList<>();
            for (int i = 0; i < newAccount.getTabs().size(); i++) {
                if (newAccount.getTabs().get(i).isAllowed()) {
                    tabList.add(realm.copyToRealmOrUpdate(newAccount.getTabs().get(i)));
                }
            }
            account.setTabs(tabList);
        }
        if (newAccount.getApplications() != null) {
            appList = new RealmList<>();
            for (int i = 0; i < newAccount.getApplications().size(); i++) {
                appList.add(realm.copyToRealmOrUpdate(newAccount.getApplications().get(i)));
            }
            account.setApplications(appList);
        }
        realm.copyToRealmOrUpdate(account);

        realm.commitTransaction();
        realm.close();


    }

    /**
     * Copies the fields of source onto the stored account with the same user id and type, or onto
     * a new object, and swaps its tabs for managed copies.
     */
    private static AccountsSettings copyToObjectFromBase(Realm realm, final AccountsSettings source) {
        AccountsSettings account = getAccount(realm, source.getUserId(), AccountType.getType(source.getAccountType()));
        if (account == null) {
            account = new AccountsSettings();
        }
        account.setAccountName(source.getAccountName());
        account.setAccountType(source.getAccountType());
        account.setActive(source.isActive());
        account.setDemo(source.isDemo());
        account.setDescription(source.getDescription());
        account.setDomain(source.getDomain());
        account.setPassword(source.getPassword());
        account.setPort(source.getPort());
        account.setServer(source.getServer());
        account.setTabs(getDatabaseTabs(realm, source.getTabs()));
        account.setDeviceToken(source.getDeviceToken());
        account.setToken(source.getToken());
        account.setUserId(source.getUserId());
        account.seteMail(source.geteMail());
        account.setFirstName(source.getFirstName());
        account.setLastName(source.getLastName());
        account.setGender(source.getGender());
        account.seteMail(source.geteMail());
        return account;

    }

    /**
     * Returns the managed copies in input order, or null for a null or empty list.
     */
    private static RealmList<Tab> getDatabaseTabs(Realm realm, RealmList<Tab> tablist) {
        RealmList<Tab> list;
        if (tablist != null && tablist.size() > 0) {
            list = new RealmList<>();

            for (int i = 0; i < tablist.size(); i++) {
                list.add(realm.copyToRealmOrUpdate(tablist.get(i)));
            }
        } else {
            list = null;
        }
        return list;
    }


}
