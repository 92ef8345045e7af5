/*
 * Copies accounts between the plain Account hierarchy and Realm AccountsSettings rows in both
 * directions, merges two rows, and reduces an account to global Settings. Reading picks the
 * subclass from the stored int type, fills its own fields, then the shared ones; writing does the
 * reverse, choosing fields by instanceof. Tabs and workspace applications are copied element by
 * element into fresh objects by the private helpers, so neither side shares instances with the
 * other. Two different Application classes meet here: the imported one is the Realm model, and the
 * fully qualified one is the in-memory model.
 */
package pl.dorvovio.matrix.model.account.mapper;

import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.account.Account;
import pl.dorvovio.matrix.model.account.AccountType;
import pl.dorvovio.matrix.model.account.ServiceStoreAccount;
import pl.dorvovio.matrix.model.account.SilverbackAccount;
import pl.dorvovio.matrix.model.account.WorkspaceAccount;
import pl.dorvovio.matrix.model.account.realmModel.AccountsSettings;
import pl.dorvovio.matrix.model.account.realmModel.Application;
import pl.dorvovio.matrix.model.account.realmModel.Tab;
import pl.dorvovio.matrix.model.user.realmModel.Settings;

/**
 * Converts accounts between the in-memory Account objects and the Realm AccountsSettings rows.
 * Everything read from Realm is copied into unmanaged objects, so the accounts stay usable after
 * the Realm is closed.
 */
public class AccountMapper {

    /**
     * Account for a stored row: a ServiceStoreAccount, WorkspaceAccount or SilverbackAccount by its
     * stored type. A null row, or one with an unknown type, gives null.
     */
    public static Account getAccount(AccountsSettings settings) {
        if (settings == null) {
            return null;
        }
        // Unknown ints give a null type. The equals calls are made on the constants, so a null
        // type reaches the final else without throwing.
        AccountType type = AccountType.getType(settings.getAccountType());
        Account account;
        if (AccountType.ServiceStore.equals(type)) {
            ServiceStoreAccount serviceStoreAccount = new ServiceStoreAccount();
            serviceStoreAccount.setServer(settings.getServer());
            serviceStoreAccount.setDomain(settings.getDomain());
            serviceStoreAccount.setPassword(settings.getPassword());
            serviceStoreAccount.setPort(settings.getPort());
            account = serviceStoreAccount;
        } else if (AccountType.Workspace.equals(type)) {
            WorkspaceAccount workspaceAccount = new WorkspaceAccount();
            workspaceAccount.setToken(settings.getToken());
            workspaceAccount.setDeviceToken(settings.getDeviceToken());
            // Applications are copied only when the row has a list. A null list leaves the
            // account's list null, while an empty one gives an empty list.
            if (settings.getApplications() != null) {
                List<pl.dorvovio.matrix.model.account.workspace.Application> applications = new ArrayList<>();
                for (Application application : settings.getApplications()) {
                    // Each entry is passed to getApplication, which reads it without a null check,
                    // so the stored list must not hold nulls.
                    applications.add(getApplication(application));
                }
                workspaceAccount.setApplications(applications);
            }
            account = workspaceAccount;
        } else if (AccountType.Silverback.equals(type)) {
            // This type has no fields of its own here; it gets only the shared values set below.
            account = new SilverbackAccount();
        } else {
            return null;
        }
        // Shared values are set after the branch so all three types get them. The row's
        // accountType is not copied; ServiceStoreAccount and WorkspaceAccount set it in their
        // constructors.
        account.setUserId(settings.getUserId());
        account.setName(settings.getAccountName());
        account.setAccountDescription(settings.getDescription());
        account.setDemo(settings.isDemo());
        account.setActive(settings.isActive());
        account.setFirstName(settings.getFirstName());
        account.setLastName(settings.getLastName());
        account.setGender(settings.getGender());
        account.seteMail(settings.geteMail());
        account.setCountryId(settings.getCountryId());
        // As with applications, a null tab list keeps the account's tabs null, and each tab is
        // copied rather than shared with the row.
        if (settings.getTabs() != null) {
            List<Tab> tabs = new ArrayList<>();
            for (Tab tab : settings.getTabs()) {
                tabs.add(copyTab(tab));
            }
            account.setTabs(tabs);
        }
        return account;
    }

    /**
     * Accounts for the stored rows, skipping rows of an unknown type. Null gives an empty list.
     */
    public static ArrayList<Account> mapAcocuntList(RealmResults<AccountsSettings> settingsList) {
        // The Realm behind settingsList must be open on the calling thread while this loop runs.
        // Rows whose type is unknown give null from getAccount and are left out.
        ArrayList<Account> accounts = new ArrayList<>();
        if (settingsList != null) {
            for (AccountsSettings settings : settingsList) {
                Account account = getAccount(settings);
                if (account != null) {
                    accounts.add(account);
                }
            }
        }
        return accounts;
    }

    /**
     * Unmanaged row for an account. Its id is left null: AccountDatabaseService gives it the user
     * id followed by the type value when it stores a new row, and keeps the id of a stored one.
     */
    public static AccountsSettings getAccountsSettings(Account account) {
        AccountsSettings settings = new AccountsSettings();
        settings.setId(null);
        settings.setUserId(account.getUserId());
        // getType falls back to the class when accountType is null. An account that is neither
        // typed nor one of the three subclasses gets -1, which AccountType.getType(-1) turns back
        // into null, so getAccount later returns null for that row and mapAcocuntList drops it.
        settings.setAccountType(AccountType.getValue(getType(account)));
        settings.setAccountName(account.getName());
        settings.setDescription(account.getAccountDescription());
        settings.setDemo(account.isDemo());
        settings.setActive(account.isActive());
        settings.setFirstName(account.getFirstName());
        settings.setLastName(account.getLastName());
        settings.setGender(account.getGender());
        settings.seteMail(account.geteMail());
        settings.setCountryId(account.getCountryId());
        // Tabs are copied into a new RealmList; when the account has none, the row's tab list is
        // not set.
        if (account.getTabs() != null) {
            RealmList<Tab> tabs = new RealmList<>();
            for (Tab tab : account.getTabs()) {
                tabs.add(copyTab(tab));
            }
            settings.setTabs(tabs);
        }
        // Type-specific fields follow the object's class, not accountType, so a plain Account
        // whose type says ServiceStore stores no server, domain, password or port.
        if (account instanceof ServiceStoreAccount) {
            ServiceStoreAccount serviceStoreAccount = (ServiceStoreAccount) account;
            settings.setServer(serviceStoreAccount.getServer());
            settings.setDomain(serviceStoreAccount.getDomain());
            settings.setPassword(serviceStoreAccount.getPassword());
            settings.setPort(serviceStoreAccount.getPort());
        } else if (account instanceof WorkspaceAccount) {
            WorkspaceAccount workspaceAccount = (WorkspaceAccount) account;
            settings.setToken(workspaceAccount.getToken());
            settings.setDeviceToken(workspaceAccount.getDeviceToken());
            // Each application becomes a new Realm Application carrying the same eighteen values.
            if (workspaceAccount.getApplications() != null) {
                RealmList<Application> applications = new RealmList<>();
                for (pl.dorvovio.matrix.model.account.workspace.Application application : workspaceAccount.getApplications()) {
                    applications.add(getApplicationRealm(application));
                }
                settings.setApplications(applications);
            }
        }
        return settings;
    }

    /**
     * Writes the incoming row's values into the stored one and returns the stored one. As in
     * AccountsService.addAccount, empty names, addresses and tokens do not overwrite stored ones,
     * while the password and the demo and active flags always come from the incoming row. Tabs and
     * applications are left to the caller.
     */
    public static AccountsSettings mergeAccountSettings(AccountsSettings fromBase, AccountsSettings newAccount) {
        // The notEmpty guards mean a null or empty incoming value keeps the stored one. A stored
        // name "main" with an incoming "" stays "main"; an incoming "backup" replaces it.
        if (notEmpty(newAccount.getUserId())) {
            fromBase.setUserId(newAccount.getUserId());
        }
        // Always overwritten, even with -1 when the incoming row had no type.
        fromBase.setAccountType(newAccount.getAccountType());
        if (notEmpty(newAccount.getAccountName())) {
            fromBase.setAccountName(newAccount.getAccountName());
        }
        if (notEmpty(newAccount.getDescription())) {
            fromBase.setDescription(newAccount.getDescription());
        }
        if (notEmpty(newAccount.getServer())) {
            fromBase.setServer(newAccount.getServer());
        }
        if (notEmpty(newAccount.getDomain())) {
            fromBase.setDomain(newAccount.getDomain());
        }
        if (notEmpty(newAccount.getPort())) {
            fromBase.setPort(newAccount.getPort());
        }
        // No guard here, so an incoming null password clears the stored one.
        fromBase.setPassword(newAccount.getPassword());
        if (notEmpty(newAccount.getToken())) {
            fromBase.setToken(newAccount.getToken());
        }
        if (notEmpty(newAccount.getDeviceToken())) {
            fromBase.setDeviceToken(newAccount.getDeviceToken());
        }
        // Only null is skipped for these profile fields, so an empty string does replace a stored
        // value, unlike the notEmpty fields above.
        if (newAccount.getFirstName() != null) {
            fromBase.setFirstName(newAccount.getFirstName());
        }
        if (newAccount.getLastName() != null) {
            fromBase.setLastName(newAccount.getLastName());
        }
        if (newAccount.getGender() != null) {
            fromBase.setGender(newAccount.getGender());
        }
        if (newAccount.geteMail() != null) {
            fromBase.seteMail(newAccount.geteMail());
        }
        if (newAccount.getCountryId() != null) {
            fromBase.setCountryId(newAccount.getCountryId());
        }
        // Primitives have no empty state, so both flags always come from the incoming row.
        fromBase.setDemo(newAccount.isDemo());
        fromBase.setActive(newAccount.isActive());
        // The same fromBase object is returned after being changed in place. If it is a managed
        // Realm object, these setters must run inside a write transaction.
        return fromBase;
    }

    /**
     * Global settings (name, gender, mail, country) taken from an account, for users without a
     * Service Store account. The caller sets the user id.
     */
    public static Settings getGlobalSettingsFromAccount(Account account) {
        Settings settings = new Settings();
        // A null account yields a Settings with no values set, rather than null.
        if (account != null) {
            settings.setFirstName(account.getFirstName());
            settings.setLastName(account.getLastName());
            settings.setGender(account.getGender());
            settings.setMailAddress(account.geteMail());
            settings.setCountryID(account.getCountryId());
        }
        return settings;
    }

    private static AccountType getType(Account account) {
        // An explicit type wins over the object's class, so it decides both the stored value and
        // getAccount's later choice of subclass.
        if (account.getAccountType() != null) {
            return account.getAccountType();
        }
        if (account instanceof ServiceStoreAccount) {
            return AccountType.ServiceStore;
        }
        if (account instanceof WorkspaceAccount) {
            return AccountType.Workspace;
        }
        if (account instanceof SilverbackAccount) {
            return AccountType.Silverback;
        }
        return null;
    }

    private static boolean notEmpty(String value) {
        // Only null and "" count as empty, so a value of spaces still overwrites.
        return value != null && !value.isEmpty();
    }

    private static Tab copyTab(Tab tab) {
        // Creates a fresh Tab holding only id and allowed; any other state on the source tab is
        // not carried over.
        Tab copy = new Tab();
        copy.setId(tab.getId());
        copy.setAllowed(tab.isAllowed());
        return copy;
    }

    private static pl.dorvovio.matrix.model.account.workspace.Application getApplication(Application from) {
        // Copies eighteen values one by one. A field added to either Application class must be
        // added here and in getApplicationRealm, or it is lost on the round trip through Realm.
        pl.dorvovio.matrix.model.account.workspace.Application to = new pl.dorvovio.matrix.model.account.workspace.Application();
        to.setId(from.getId());
        to.setName(from.getName());
        to.setDescription(from.getDescription());
        to.setIcon(from.getIcon());
        to.setCategory(from.getCategory());
        to.setLaunchUri(from.getLaunchUri());
        to.setLauncherUri(from.getLauncherUri());
        to.setFavorite(from.isFavorite());
        to.setAllowedToLaunch(from.isAllowedToLaunch());
        to.setOrder(from.getOrder());
        to.setSize(from.getSize());
        to.setOwnership(from.getOwnership());
        to.setEnterpriseFavorite(from.isEnterpriseFavorite());
        to.setEnterpriseHidden(from.isEnterpriseHidden());
        to.setSupportedAuthorizationMethods(from.getSupportedAuthorizationMethods());
        to.setCompileable(from.isCompileable());
        to.setCached(from.isCached());
        to.setApplicationSource(from.getApplicationSource());
        return to;
    }

    private static Application getApplicationRealm(pl.dorvovio.matrix.model.account.workspace.Application from) {
        // Mirror of getApplication in the other direction, so both lists of setters must stay in
        // step.
        Application to = new Application();
        to.setId(from.getId());
        to.setName(from.getName());
        to.setDescription(from.getDescription());
        to.setIcon(from.getIcon());
        to.setCategory(from.getCategory());
        to.setLaunchUri(from.getLaunchUri());
        to.setLauncherUri(from.getLauncherUri());
        to.setFavorite(from.isFavorite());
        to.setAllowedToLaunch(from.isAllowedToLaunch());
        to.setOrder(from.getOrder());
        to.setSize(from.getSize());
        to.setOwnership(from.getOwnership());
        to.setEnterpriseFavorite(from.isEnterpriseFavorite());
        to.setEnterpriseHidden(from.isEnterpriseHidden());
        to.setSupportedAuthorizationMethods(from.getSupportedAuthorizationMethods());
        to.setCompileable(from.isCompileable());
        to.setCached(from.isCached());
        to.setApplicationSource(from.getApplicationSource());
        return to;
    }
}
