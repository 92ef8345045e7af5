/*
 * Caches the signed-in user, that user's accounts and settings in static state, chiefly one shared
 * UserSettings object, and moves them to and from the Realm database. getCurrentUserFromBase
 * notices when the stored user id differs from the cached one and calls getSettingsFromBase, which
 * reloads the account list and settings for that id and then merges in any migrated settings and
 * account. initCurrentUser stamps the current user id onto every cached account and on the
 * settings, and saves them. Lookups such as getAccount, getServiceStoreAccount, getTabs and hasTab
 * read only the cached list, so they find nothing until it is loaded or filled by addAccount. A
 * separate staging slot holds an account while it is being created, merged field by field with the
 * same rules addAccount uses.
 */
package pl.dorvovio.matrix.dataManagement.accountManagement;

import android.content.Context;
import android.text.TextUtils;

import com.cyravia.m42mobile.R;
import com.brivivel.android.lib.common.utils.Log_OC;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.DataMigration;
import pl.dorvovio.matrix.dataManagement.databaseManagement.AccountDatabaseService;
import pl.dorvovio.matrix.dataManagement.databaseManagement.GlobalSettings;
import pl.dorvovio.matrix.dataManagement.databaseManagement.UserData;
import pl.dorvovio.matrix.model.Mapper;
import pl.dorvovio.matrix.model.account.Account;
import pl.dorvovio.matrix.model.account.AccountType;
import pl.dorvovio.matrix.model.account.ServiceStoreAccount;
import pl.dorvovio.matrix.model.account.SilverbackAccount;
import pl.dorvovio.matrix.model.account.WorkspaceAccount;
import pl.dorvovio.matrix.model.account.mapper.AccountMapper;
import pl.dorvovio.matrix.model.account.realmModel.AccountsSettings;
import pl.dorvovio.matrix.model.account.realmModel.Tab;
import pl.dorvovio.matrix.model.settings.Tabs;
import pl.dorvovio.matrix.model.user.UserSettings;
import pl.dorvovio.matrix.model.user.realmModel.AppUser;
import pl.dorvovio.matrix.model.user.realmModel.Settings;

public class AccountsService {

    /**
     * Account being staged during creation. setCurrentlyCreatedAccount fills it and
     * differFromCurrentlyCreatedAccount compares against it; it is kept apart from the cached
     * account list and is not saved by this class.
     */
    private static Account currentlyCreatedAccount;

    static AccountsService instance;


    /**
     * Shared cache of current user, account list and settings that every static method reads;
     * setCurrentUser(AppUser) recreates it if it is null.
     */
    private static UserSettings userSettings = new UserSettings();
    private static UserData userData = new UserData();
    static AccountDatabaseService databaseService = new AccountDatabaseService();
    /**
     * Filled by initCurrentUser when an account still carries another user's id; stays empty until
     * then.
     */
    private static String previousUserId = "";

    /**
     * Reads the database row for the current user and this type and maps it to an Account, so a
     * current user must be set first.
     */
    public static Account getAccountFromBase( AccountType accountType) {
        Realm r = Realm.getDefaultInstance();
        return AccountMapper.getAccount(databaseService.getAccount(r, userSettings.getCurrentUser().getUserId(), accountType));
    }


    /**
     * Returns the first cached account whose type matches, or null for a missing, empty or
     * non-matching list. An account whose accountType is null matches by its class instead: a
     * ServiceStoreAccount with a null type is returned for AccountType.ServiceStore.
     */
    public static Account getAccount(AccountType accountType) {
        if(userSettings.getAccountList() != null && userSettings.getAccountList().size() >0) {
            if(userSettings.getAccountList() != null) {
                for (Account a : userSettings.getAccountList()) {
                    if ((a.getAccountType() != null && a.getAccountType().equals(accountType))
                            || (a.getAccountType() == null && a instanceof ServiceStoreAccount && accountType.equals(AccountType.ServiceStore))
                            || (a.getAccountType() == null && a instanceof WorkspaceAccount && accountType.equals(AccountType.Workspace))
                            || (a.getAccountType() == null && a instanceof SilverbackAccount && accountType.equals(AccountType.Silverback))) {
                        return a;
                    }
                }
            }
        }
        return null;
    }
    /**
     * Matches by class only and ignores the accountType field; the first ServiceStoreAccount in
     * list order wins.
     */
    public static ServiceStoreAccount getServiceStoreAccount()
    {

        if(userSettings.getAccountList() != null && userSettings.getAccountList().size() >0) {
            for(Account a:userSettings.getAccountList())
            {
                if(a instanceof ServiceStoreAccount)
                {
                    return (ServiceStoreAccount) a;
                }
            }
        }
        return null;
    }
    /**
     * Same class-based search as getServiceStoreAccount, for the first WorkspaceAccount.
     */
    public static WorkspaceAccount getWorkspaceAccount()
    {

        if(userSettings.getAccountList() != null && userSettings.getAccountList().size() >0) {
            for(Account a:userSettings.getAccountList())
            {
                if(a instanceof WorkspaceAccount)
                {
                    return (WorkspaceAccount) a;
                }
            }
        }
        return null;
    }

    public static AppUser getCurrentUser()
    {
        // Null-safe because userSettings is checked here, though other methods use it directly.
        return userSettings == null ? null : userSettings.getCurrentUser();
    }

    public static void setCurrentUser(AppUser user) {

        if(userSettings == null ) { userSettings = new UserSettings();}
        userSettings.setCurrentUser( user );
    }

    /**
     * Gets the user from UserData.initUser, makes it current, then moves every cached account and
     * the settings onto that user's id and saves them. The current user must be set before the
     * loop, because saveAccount passes getCurrentUser() to the database service.
     */
    public static void initCurrentUser() {
        AppUser user = UserData.initUser( userSettings );

        userSettings.setCurrentUser( user );
        if(userSettings.getAccountList() !=null) {
            for (int i = 0; i < userSettings.getAccountList().size(); i++) {

                // If several accounts carry differing old ids, the last one in list order ends up
                // in previousUserId.
                if(userSettings.getAccountList().get(i).getUserId() != null && !userSettings.getAccountList().get(i).getUserId().equals(user.getUserId())) {
                    previousUserId = userSettings.getAccountList().get(i).getUserId();
                }
                userSettings.getAccountList().get(i).setUserId(user.getUserId());

                saveAccount(userSettings.getAccountList().get(i));

            }
        }
        // Settings are re-keyed to the same id and pushed through GlobalSettings so they stay with
        // the accounts.
        if(userSettings.getUserSettings() !=null) {
            userSettings.getUserSettings().setUserId( user.getUserId() );
            GlobalSettings.updateSettings( userSettings.getUserSettings() );
        }
    }


    /**
     * Merges the incoming account into the first cached account of the same type, or appends it
     * when no type matches. Nothing is written to the database here; saveAccount or
     * initCurrentUser does that. For example, if the stored ServiceStore server is "a" and the
     * incoming server is "", the server stays "a".
     */
    public static void addAccount(Account account) {

        if(userSettings.getAccountList() !=null && userSettings.getAccountList().size()!=0)
        {
            boolean accountTypeExists=false;
            for (int i = 0; i < userSettings.getAccountList().size(); i++) {
                // The match uses the accountType field only, without the class-based fallback that
                // getAccount has.
                if (userSettings.getAccountList().get(i).getAccountType().equals(account.getAccountType())) {
                    accountTypeExists = true;
                    if(account.getName()!=null && !account.getName().isEmpty()) {
                        userSettings.getAccountList().get(i).setName(account.getName());
                    }

                    if (account.getAccountType().equals(AccountType.ServiceStore)) {
                        ((ServiceStoreAccount)userSettings.getAccountList().get(i)).setPassword(((ServiceStoreAccount) account).getPassword());
                        if(((ServiceStoreAccount) account).getDomain()!=null && !((ServiceStoreAccount) account).getDomain().isEmpty()) {
                            ((ServiceStoreAccount)userSettings.getAccountList().get(i)).setDomain(((ServiceStoreAccount) account).getDomain());
                        }
                        if(((ServiceStoreAccount) account).getPort()!=null && !((ServiceStoreAccount) account).getPort().isEmpty()) {
                            ((ServiceStoreAccount)userSettings.getAccountList().get(i)).setPort(((ServiceStoreAccount) account).getPort());
                        }
                        if(((ServiceStoreAccount) account).getServer()!=null && !((ServiceStoreAccount) account).getServer().isEmpty()) {
                            ((ServiceStoreAccount)userSettings.getAccountList().get(i)).setServer(((ServiceStoreAccount) account).getServer());
                        }
                    } else if (account.getAccountType().equals(AccountType.Workspace)) {
                        if(((WorkspaceAccount) account).getToken()!=null && !((WorkspaceAccount) account).getToken().isEmpty()) {
                            ((WorkspaceAccount)userSettings.getAccountList().get(i)).setToken(((WorkspaceAccount) account).getToken());
                        }


                        if(((WorkspaceAccount) account).getDeviceToken()!=null && !((WorkspaceAccount) account).getDeviceToken().isEmpty()) {
                            ((WorkspaceAccount)userSettings.getAccountList().get(i)).setDeviceToken(((WorkspaceAccount) account).getDeviceToken());
                            }

                    } else if (account.getAccountType().equals(AccountType.Silverback)) {
                        // Silverback accounts have no type-specific fields to merge, so only name,
                        // demo and active flags change.
                        Log_OC.i("AccountsService", "addAccount - silverback");
                    }

                   // Demo and active flags are always overwritten, even when the incoming values
                   // are false.
                   userSettings.getAccountList().get(i).setDemo(account.isDemo());
                    userSettings.getAccountList().get(i).setActive(account.isActive());


                    break;
                }
            }
            // The flag stays false only when the loop found no account of this type, so each type
            // is held once.
            if(! accountTypeExists) {
                userSettings.getAccountList().add(account);
            }
        }
        else
        {
            // A null or empty list is replaced by a fresh list holding just this account.
            userSettings.setAccountList(new ArrayList<Account>());
            userSettings.getAccountList().add(account);
        }
    }

    public static AppUser getCurrentUserFromBase(Context ctx) {
        // Reads the user that storage records as logged in, which may be null.
        AppUser user = userData.getActualyLogedIn( ctx );

        // User ids are compared by value, so only a different id counts as a change and reloads
        // settings; when the stored user is null or inactive, the caller gets a
        // fresh empty AppUser and the account list is cleared.
        if((userSettings.getCurrentUser() == null || user == null || !TextUtils.equals(userSettings.getCurrentUser().getUserId(), user.getUserId())))
        {
            // The stored user becomes current even when it is null or inactive, while the caller
            // then receives a new empty AppUser instead.
            userSettings.setCurrentUser(user);
            if(user!= null && user.isActive())
            {
                // Must follow setCurrentUser, because getSettingsFromBase queries by
                // getCurrentUser().getUserId().
                getSettingsFromBase();
            }
            else
            {
                user = new AppUser();
                userSettings.setAccountList(new ArrayList<Account>());
            }
        }
        return user;
    }

    /**
     * Despite its name this sets nothing and only returns the cached current user.
     */
    public static AppUser setCurrentUser() {
        return getCurrentUser();
    }

    /**
     * Replaces the cached account list and settings wholesale with the database rows for the
     * current user, then applies migration data. Migration runs after the load so that the
     * migrated account is merged into the loaded list rather than overwritten by it. The Realm
     * instance is closed only at the end, after all mapping.
     */
    public static void getSettingsFromBase() {
        Realm realm = Realm.getDefaultInstance();

        userSettings.setAccountList(AccountMapper.mapAcocuntList(databaseService.getAccountList(realm, getCurrentUser().getUserId() )));

        userSettings.setUserSettings(Mapper.mapSettings(databaseService.getSettings(realm, getCurrentUser().getUserId() )));


        DataMigration dataMigration = new DataMigration();
        dataMigration.load();

        if(dataMigration.getMigratedSettings() != null )
        {
            // Migrated values are merged over the database settings through Mapper.mergeSettings,
            // and the result replaces the cached settings.
            Settings s = Mapper.mergeSettings( userSettings.getUserSettings(), dataMigration.getMigratedSettings());

            userSettings.setUserSettings(s);
        }

        if(dataMigration.getAccount() != null) {

            AccountsService.addAccount(dataMigration.getAccount());
            // Relies on a ServiceStoreAccount being cached, which the addAccount call just above
            // may provide; the permission map is requested with a null context.
            AccountsService.migrateTabsForServiceStoreAccount(null);

        }

        realm.close();
    }

    /**
     * Builds the allowed-tab list for the ServiceStore account. DASHBOARD, NEWS, CONTACT,
     * DOCUMENTS and SETTINGS are always allowed, and any other tab needs a menu id other than -1
     * and a true permission entry. A tab missing from the permission map or mapped to false is
     * left out.
     */
    public static void migrateTabsForServiceStoreAccount(Context context)
    {
        HashMap<String,Boolean> permissions = GlobalSettings.getPermissionMap(context);
        ArrayList<Tab> tabs = new ArrayList<>();
        Tabs[] t = Tabs.values();
        for(int i=0;i<t.length;i++)
        {
            if(t[i].equals(Tabs.DASHBOARD) || t[i].equals(Tabs.NEWS) ||  t[i].equals(Tabs.CONTACT) || t[i].equals(Tabs.DOCUMENTS) || t[i].equals(Tabs.SETTINGS))
            {
                Tab tab = new Tab();
                tab.setId(t[i].getId());
                tab.setAllowed(true);
                tabs.add(tab);
            }
            else {
                // other tabs need a menu entry and a granted permission
                if(Tabs.getEnumById(t[i].getId()).getMenuId()!= -1 && permissions.get(t[i].getId())!=null && permissions.get(t[i].getId())==true) {
                    Tab tab = new Tab();
                    tab.setId(t[i].getId());
                    tab.setAllowed(true);
                    tabs.add(tab);
                }
            }
        }
        // Needs a cached ServiceStoreAccount. The tabs reach the database through the
        // initCurrentUser call below, which saves every account.
        getServiceStoreAccount().setTabs(tabs);

        initCurrentUser();

    }

    /**
     * Callers treat this as the cached account list, check it for null, and remove from it
     * directly, as logOutAccount does.
     */
    public static List<Account> getAccount()
    {
        return userSettings.getAccountList();
    }



    /**
     * Looks the account up in the cache by type. Unlike the Account overload, the ServiceStore
     * fields are compared only with the empty string and are not checked for null. A present
     * Silverback account, or an account of any other type, counts as not empty.
     */
    public static boolean isAccountNotEmpty(AccountType accountType )
    {
        Account validationAccount = getAccount(accountType);
        // This flag ends up true when the account is usable: present and, for
        // ServiceStore, with domain, server, port, name and password all non-empty, or for
        // Workspace with a non-empty token.
        boolean isNotEmpty = false;
        if(validationAccount!=null) {
            isNotEmpty = true;
            if(accountType.equals(AccountType.ServiceStore))
            {
                ServiceStoreAccount serviceStoreAccount = (ServiceStoreAccount) validationAccount;

                if (serviceStoreAccount.getDomain().equals("") || serviceStoreAccount.getServer().equals("") || serviceStoreAccount.getPort().equals("") ||  validationAccount.getName().equals("") || serviceStoreAccount.getPassword().equals("") ) {
                    isNotEmpty = false;
                }
            }
            else if(accountType.equals(AccountType.Workspace))
            {
                WorkspaceAccount workspaceAccount = (WorkspaceAccount) validationAccount;

                if (! workspaceAccount.getToken().equals("")) {
                    isNotEmpty = true;
                }
                else
                {
                    isNotEmpty = false;
                }
            }
            else if(accountType.equals(AccountType.Silverback))
            {
                SilverbackAccount silverbackAccount = (SilverbackAccount) validationAccount;
            }
        }
      return  isNotEmpty;
    }

    /**
     * Takes the account directly and branches on its accountType field. A ServiceStore account
     * counts as empty if any of domain, server, port, name or password is null or "". Workspace
     * needs a non-empty token, and Silverback counts as filled whenever it is present.
     */
    public static boolean isAccountNotEmpty(Account validationAccount )
    {
        boolean isNotEmpty = false;
        if(validationAccount != null) {
            isNotEmpty = true;
            if(validationAccount.getAccountType().equals(AccountType.ServiceStore))
            {
                ServiceStoreAccount serviceStoreAccount = (ServiceStoreAccount) validationAccount;

                if (serviceStoreAccount.getDomain() == null || serviceStoreAccount.getDomain().equals("") || serviceStoreAccount.getServer() == null || serviceStoreAccount.getServer().equals("") || serviceStoreAccount.getPort() == null || serviceStoreAccount.getPort().equals("") || validationAccount.getName() == null || validationAccount.getName().equals("") || serviceStoreAccount.getPassword() == null || serviceStoreAccount.getPassword().equals("")) {
                    isNotEmpty = false;
                }
            }
            else if(validationAccount.getAccountType().equals(AccountType.Workspace))
            {
                WorkspaceAccount workspaceAccount = (WorkspaceAccount) validationAccount;

                if (! workspaceAccount.getToken().equals("")) {
                    isNotEmpty = true;
                }
                else
                {
                    isNotEmpty = false;
                }
            }
            else if(validationAccount.getAccountType().equals(AccountType.Silverback))
            {
                SilverbackAccount silverbackAccount = (SilverbackAccount) validationAccount;
            }
        }
        return  isNotEmpty;
    }



    /**
     * Writes the account to the database under the current user; the cached list is not changed.
     */
    public static void saveAccount(Account account) {

        AccountsSettings accountSettings =AccountMapper.getAccountsSettings(account);

        databaseService.createOrUpdateAccount(accountSettings,AccountsService.getCurrentUser());
    }

    /**
     * Changes only the cache; updateGlobalSettings also calls GlobalSettings.updateSettings to
     * persist.
     */
    public static void setGlobalSettings(Settings settings) {
      userSettings.setUserSettings(settings);
    }


    /**
     * Finds the first stored row matching name, domain and server with no user-id filter, maps it
     * while Realm is still open, and returns null when none matches. The cast expects the row to
     * map to a ServiceStoreAccount.
     */
    public static ServiceStoreAccount getServiceStoreAccountFromBase(String accountName, String domain, String server)
    {
        Realm r = Realm.getDefaultInstance();
        Account account = null;
        AccountsSettings accounts = r.where(AccountsSettings.class)
                .equalTo("accountName", accountName)
                .equalTo("domain", domain)
                .equalTo("server", server).findFirst();
        if(accounts != null)
        {
            account = AccountMapper.getAccount(accounts);
        }
        r.close();
        return (ServiceStoreAccount)account;
    }

    /**
     * Collects allowed tabs from every cached account into a map keyed by the menu id from the
     * Tabs enum. Accounts are scanned in list order, so the first allowed tab for each menu id is
     * kept. If two accounts both allow NEWS, the first account's tab stays. With no accounts the
     * map is empty.
     */
    public static HashMap<Integer, Tab> getTabs() {
         HashMap<Integer, Tab> map = new  HashMap<Integer, Tab>();
       if(AccountsService.getAccount() != null) {
        for (int i = 0; i < AccountsService.getAccount().size(); i++) {

                if ( AccountsService.getAccount().get(i).getTabs() != null) {

                    for (Tab tab : AccountsService.getAccount().get(i).getTabs()) {

                        if (tab.isAllowed()) {
                            if(map.get(Tabs.getEnumById(tab.getId()).getMenuId())==null) {
                                map.put(Tabs.getEnumById(tab.getId()).getMenuId(),tab);
                            }
                        }
                    }
                }

        }
       }
        return map;
    }

    /**
     * Deletes the account's database row and drops it from the cached list; does nothing when no
     * account of this type is cached.
     */
    public static void logOutAccount(AccountType accountType) {
        Account account = AccountsService.getAccount(accountType);
        if(account != null)
        {
            AccountsSettings accounts = AccountMapper.getAccountsSettings(account);
            databaseService.removeAccount(accounts);
            AccountsService.getAccount().remove(account);

        }
    }

    public static Settings getSettings() {
        return userSettings.getUserSettings();
    }

    /**
     * Runs only when no ServiceStoreAccount is cached, and prefers a Workspace account over a
     * Silverback one. Settings are derived from that account, stamped with the current user id,
     * cached and persisted. The user's name is set to "first last", for example "Ann Lee", and
     * initCurrentUser then saves every account under that user.
     */
    public static void updateGlobalSettings() {

        if(getServiceStoreAccount() == null && getAccount(AccountType.Workspace) != null)
        {

            Settings settings = AccountMapper.getGlobalSettingsFromAccount(getAccount(AccountType.Workspace));
            settings.setUserId(AccountsService.getCurrentUser().getUserId());

            AccountsService.setGlobalSettings(settings);

            GlobalSettings.updateSettings(userSettings.getUserSettings());
            AccountsService.getCurrentUser().setName(settings.getFirstName()+" "+settings.getLastName());
            AccountsService.initCurrentUser();
        }
        else if (getServiceStoreAccount() == null && getAccount(AccountType.Silverback) != null)
        {

            Settings settings = AccountMapper.getGlobalSettingsFromAccount(getAccount(AccountType.Silverback));
            settings.setUserId(AccountsService.getCurrentUser().getUserId());

            AccountsService.setGlobalSettings(settings);

            GlobalSettings.updateSettings(userSettings.getUserSettings());
            AccountsService.getCurrentUser().setName(settings.getFirstName()+" "+settings.getLastName());
            AccountsService.initCurrentUser();
        }
    }

    /**
     * Checks account types in a fixed order: ServiceStore keeps 0, then Silverback gives 3, then
     * Workspace gives 2. With both Workspace and Silverback cached the result is 3, and with none
     * it is 0.
     */
    public static int getDefaultAccountMenuPosition() {
        int fragment = 0;

        if(AccountsService.getAccount(AccountType.ServiceStore) != null )
        {

        }
        else if(AccountsService.getAccount(AccountType.Silverback) != null )
        {
            fragment = 3;
        }
        else if(AccountsService.getAccount(AccountType.Workspace) != null )
        {
            fragment = 2;
        }
        return fragment;
    }

    /**
     * True as soon as any cached account is flagged demo.
     */
    public static boolean isDemoUser() {
        boolean demoUser = false;

        if(AccountsService.getAccount() != null) {
                for (int i = 0; i < AccountsService.getAccount().size(); i++) {

                    if ( AccountsService.getAccount().get(i).isDemo()) {
                        return true;
                    }

                }
            }
        return demoUser;
        }

    /**
     * Holds the id found by initCurrentUser, or "" if none differed.
     */
    public static String getPreviousUserId() {
        return previousUserId;
    }

    /**
     * Picks the start screen by priority: NEWS for ServiceStore, APPLICATION for Workspace,
     * DOCUMENTS for Silverback, each only when that tab is allowed. Otherwise it takes any allowed
     * tab, or falls back to documents when there are none. For example, a lone Workspace account
     * without APPLICATION but with CONTACT allowed gets CONTACT's resource. getTabs rebuilds its
     * map on every call here.
     */
    public static int getDefaultAccountTab() {
        int fragment = -1;
        if(AccountsService.getAccount(AccountType.ServiceStore) != null && hasTab(Tabs.NEWS.getId()))
        {
            fragment = R.id.nav_news;
        }
        else if(AccountsService.getAccount(AccountType.Workspace) != null && hasTab(Tabs.APPLICATION.getId()))
        {
            fragment = R.id.nav_applications;
        }
        else if(AccountsService.getAccount(AccountType.Silverback) != null && hasTab(Tabs.DOCUMENTS.getId()))
        {
            fragment = R.id.nav_documents;
        }
        else if(getTabs() != null && getTabs().size() >0)
        {

            // HashMap gives no defined order, so with several allowed tabs, which tab is picked
            // depends on how the menu ids hash.
            Collection<Tab> tabs = getTabs().values();
            for (Iterator<Tab> itr = tabs.iterator(); itr.hasNext();)
            {
                Tab t = itr.next();
                fragment = Tabs.getResourceById(t.getId());
                break;
            }
        }
    else
    {
        fragment = R.id.nav_documents;
    }
    return fragment;
    }
    /**
     * Searches only the map from getTabs, so only allowed tabs that won their menu id slot are
     * found.
     */
    public static boolean hasTab(String id) {
        boolean found = false;
        Collection<Tab> tabs = getTabs().values();
        for (Tab t : tabs) {
            if(t.getId().equals(id))
            {
                return true;
            }
        }

        return found;
    }

    public static Account getCurrentlyCreatedAccount() {
        return currentlyCreatedAccount;
    }
    /**
     * A null argument clears the staged account. An account of the same type as the staged one is
     * merged into it with addAccount's rules: password, demo and active are always copied, and
     * other fields only when non-empty. When nothing is staged, or the type differs, the argument
     * replaces the staged account.
     */
    public static void setCurrentlyCreatedAccount(Account currentlyAccount) {

        if(currentlyAccount == null) {
            currentlyCreatedAccount = currentlyAccount;
        } else if(currentlyCreatedAccount != null && currentlyAccount.getAccountType().equals(currentlyCreatedAccount.getAccountType())) {
                if(currentlyAccount.getName()!=null && !currentlyAccount.getName().isEmpty()) {
                    currentlyCreatedAccount.setName(currentlyAccount.getName());
                }

                if (currentlyAccount.getAccountType().equals(AccountType.ServiceStore)) {
                    ((ServiceStoreAccount)currentlyCreatedAccount).setPassword(((ServiceStoreAccount) currentlyAccount).getPassword());
                    if(((ServiceStoreAccount) currentlyAccount).getDomain()!=null && !((ServiceStoreAccount) currentlyAccount).getDomain().isEmpty()) {
                        ((ServiceStoreAccount)currentlyCreatedAccount).setDomain(((ServiceStoreAccount) currentlyAccount).getDomain());
                    }
                    if(((ServiceStoreAccount) currentlyAccount).getPort()!=null && !((ServiceStoreAccount) currentlyAccount).getPort().isEmpty()) {
                        ((ServiceStoreAccount)currentlyCreatedAccount).setPort(((ServiceStoreAccount) currentlyAccount).getPort());
                    }
                    if(((ServiceStoreAccount) currentlyAccount).getServer()!=null && !((ServiceStoreAccount) currentlyAccount).getServer().isEmpty()) {
                        ((ServiceStoreAccount)currentlyCreatedAccount).setServer(((ServiceStoreAccount) currentlyAccount).getServer());
                    }
                } else if (currentlyAccount.getAccountType().equals(AccountType.Workspace)) {
                    if(((WorkspaceAccount) currentlyAccount).getToken()!=null && !((WorkspaceAccount) currentlyAccount).getToken().isEmpty()) {
                        ((WorkspaceAccount)currentlyCreatedAccount).setToken(((WorkspaceAccount) currentlyAccount).getToken());
                    }


                    if(((WorkspaceAccount) currentlyAccount).getDeviceToken()!=null && !((WorkspaceAccount) currentlyAccount).getDeviceToken().isEmpty()) {
                        ((WorkspaceAccount)currentlyCreatedAccount).setDeviceToken(((WorkspaceAccount) currentlyAccount).getDeviceToken());
                        }

                } else if (currentlyAccount.getAccountType().equals(AccountType.Silverback)) {
                    Log_OC.i("AccountsService", "addAccount - silverback");
                }

                currentlyCreatedAccount.setDemo(currentlyAccount.isDemo());
                currentlyCreatedAccount.setActive(currentlyAccount.isActive());
            }
         else {
            currentlyCreatedAccount = currentlyAccount;
        }
    }

    /**
     * Reports a difference unless both the argument and the staged account are
     * ServiceStoreAccounts with equal name, domain, port and server and compatible passwords.
     * Passwords count as equal when the incoming one is non-null and matches, or is null while the
     * staged one is set. Both passwords null counts as a difference. Example: same fields, staged
     * "x", incoming null gives false.
     */
    public static boolean differFromCurrentlyCreatedAccount(Account currentlyAccount) {

        boolean returnValue = true;

        if(currentlyAccount instanceof ServiceStoreAccount && currentlyCreatedAccount != null && currentlyCreatedAccount instanceof ServiceStoreAccount)
        {
            if(currentlyCreatedAccount == null
                   || ! currentlyCreatedAccount.getName().equals(currentlyAccount.getName())
                    || ! ((ServiceStoreAccount) currentlyCreatedAccount).getDomain().equals(((ServiceStoreAccount) currentlyAccount).getDomain())
                    || ! ((ServiceStoreAccount) currentlyCreatedAccount).getPort().equals(((ServiceStoreAccount) currentlyAccount).getPort())
                    || ! ((ServiceStoreAccount) currentlyCreatedAccount).getServer().equals(((ServiceStoreAccount) currentlyAccount).getServer())
                    || (((ServiceStoreAccount) currentlyAccount).getPassword() != null && ! ((ServiceStoreAccount) currentlyAccount).getPassword().equals(((ServiceStoreAccount) currentlyCreatedAccount).getPassword()))
                    || (((ServiceStoreAccount) currentlyCreatedAccount).getPassword() == null && ((ServiceStoreAccount) currentlyAccount).getPassword() == null)
                    )
            {
                returnValue =  true;
            }
            else
            {
                returnValue = false;
            }
        }


      return returnValue;
    }

    /**
     * Instance method over the static cache; true only when the first ServiceStoreAccount is
     * flagged demo.
     */
    public boolean isDemoServicestoreAccount() {
        return getServiceStoreAccount() != null && getServiceStoreAccount().isDemo();
    }
}
