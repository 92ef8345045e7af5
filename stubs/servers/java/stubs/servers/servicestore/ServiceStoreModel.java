// Replacement for the product's Service Store / Service Desk server, used by the tests and the README's start
// command: the server's data, held in memory.
package stubs.servers.servicestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Tables of fragments (keyed by data definition name, case-insensitively), the users, the product version and
 * the maintenance switch. The global configuration classes (SPSGlobalConfigurationClass*) are tables with one
 * row, which subquery(SPSGlobalConfigurationClassBase as gs, gs.Field) reads.
 */
public class ServiceStoreModel {
    // The tab ids that GlobalSettingsTask asks GetTabulatorPermissions about (the app's GlobalSettings.TAB_ID_*).
    public static final String TAB_ID_HELPDESK = "a5d1fb3e-c698-417c-a0d2-f6bfbc6a1b4a";
    public static final String TAB_ID_HELPDESK_KB = "0c12c37a-1bff-4c75-acd9-b090ac76b7d4";
    public static final String TAB_ID_INC_MGMT = "bfffcc71-9ca0-43a9-848d-e7892d59e9d4";
    public static final String TAB_ID_INC_MGMT_KB = "662578de-f1c7-486b-af86-22b126ad104b";
    public static final String TAB_ID_INC_ANNOUNCEMENT = "9c2521cb-228b-4ed4-8e9d-1c02c4d35399";
    public static final String TAB_ID_CATALOG = "25f4fc46-b595-4875-b73c-13932f193529";
    public static final String[] ALL_TABS = {TAB_ID_HELPDESK, TAB_ID_HELPDESK_KB, TAB_ID_INC_MGMT,
            TAB_ID_INC_MGMT_KB, TAB_ID_CATALOG, TAB_ID_INC_ANNOUNCEMENT};

    public static final String USER_TABLE = "SPSUserClassBase";
    public static final String CONFIG_BASE = "SPSGlobalConfigurationClassBase";
    public static final String CONFIG_SERVICE_CATALOG = "SPSGlobalConfigurationClassServiceCatalog";
    public static final String CONFIG_SERVICE_DESK = "SPSGlobalConfigurationClassServiceDesk";
    public static final String CONFIG_MOBILE = "SPSGlobalConfigurationClassMobileApplications";
    public static final String CURRENCY_TABLE = "SPSCurrencyClassBase";
    public static final String INCIDENT_CATEGORY_TABLE = "SPSScCategoryClassBase";

    public static final String DEFAULT_DOMAIN = "M42";
    public static final String DEFAULT_USER = "demo";
    public static final String DEFAULT_PASSWORD = "demo";
    /** Fixed, so that the default user's UserFragmentId is the same on every start. */
    public static final String DEFAULT_USER_ID = "3f0c5b1e-7a42-4d2b-9c1e-42d3e0a5c001";
    /** Newer than the app's minimum (R.array.min_version 9.0.0.0) and of the form CheckLogonDataTask accepts. */
    public static final String DEFAULT_PRODUCT_VERSION = "9.1.2.1234";

    private final Map<String, List<Fragment>> tables = new TreeMap<String, List<Fragment>>(String.CASE_INSENSITIVE_ORDER);
    private final List<ServiceStoreUser> users = new ArrayList<ServiceStoreUser>();
    private volatile String productVersion = DEFAULT_PRODUCT_VERSION;
    private volatile boolean maintenanceMode;

    /** A model with the global configuration and the default user M42\demo (password demo, Demo User). */
    public ServiceStoreModel() {
        Fragment euro = addFragment(CURRENCY_TABLE)
                .set("CurrencySymbol", "\u20ac")
                .set("CurrencyCode", "EUR");
        Fragment category = addFragment(INCIDENT_CATEGORY_TABLE)
                .set("Name", "General");

        addFragment(CONFIG_BASE)
                .set("ReportsLogo", "/FileMenu/fmLogo.png")
                .set("DefaultCurrency", euro);
        addFragment(CONFIG_SERVICE_CATALOG)
                .set("ShowRemindButton", 1)
                .set("DisableTicketReopening", 0)
                .set("ShowWithdrawButton", 1)
                .set("AskDeliveryInformation", 0)
                // State values (comma-separated) whose users and assets the app leaves out; 3 = inactive here.
                .set("ExcludeUsersWhereStatusIn", "3");
        addFragment(CONFIG_SERVICE_DESK)
                .set("DefaultCategoryIncidents", category)
                .set("ExcludeComputersWhereStatusIn", "3")
                .set("EnableHtmlMode", Boolean.FALSE);
        addFragment(CONFIG_MOBILE)
                .set("FacebookAvailable", 0)
                .set("FacebookAlias", "")
                .set("FacebookAccessToken", "")
                .set("TwitterAvailable", 0)
                .set("TwitterAlias", "")
                .set("TwitterConsumerSecret", "")
                .set("TwitterAccessToken", "")
                .set("TwitterConsumerKey", "")
                .set("TwitterAccessSecret", "")
                .set("ShowAddressInContacts", 1);

        addUser(DEFAULT_USER_ID, DEFAULT_DOMAIN, DEFAULT_USER, DEFAULT_PASSWORD, "Demo", "User")
                .setMailAddress("demo@m42.example")
                .setPosition("Employee");
    }

    // region tables

    public synchronized Fragment addFragment(String table) {
        return addFragment(table, Fragment.newGuid());
    }

    public synchronized Fragment addFragment(String table, String id) {
        if (getFragment(table, id) != null) {
            throw new IllegalArgumentException("Fragment exists: " + table + " " + id);
        }
        Fragment fragment = new Fragment(table, id);
        rowsOf(table).add(fragment);
        return fragment;
    }

    /** The rows of a table, or null when the model has no such table. */
    public synchronized List<Fragment> getRows(String table) {
        List<Fragment> rows = tables.get(table);
        return rows == null ? null : new ArrayList<Fragment>(rows);
    }

    public synchronized Fragment getFragment(String table, String id) {
        List<Fragment> rows = tables.get(table);
        if (rows != null) {
            for (Fragment fragment : rows) {
                if (fragment.getId().equalsIgnoreCase(id)) {
                    return fragment;
                }
            }
        }
        return null;
    }

    public synchronized boolean removeFragment(Fragment fragment) {
        List<Fragment> rows = tables.get(fragment.getTable());
        return rows != null && rows.remove(fragment);
    }

    /** The single row of a configuration table, e.g. getConfiguration(CONFIG_MOBILE).set("TwitterAvailable", 1). */
    public synchronized Fragment getConfiguration(String table) {
        List<Fragment> rows = tables.get(table);
        return rows == null || rows.isEmpty() ? null : rows.get(0);
    }

    private List<Fragment> rowsOf(String table) {
        List<Fragment> rows = tables.get(table);
        if (rows == null) {
            rows = new ArrayList<Fragment>();
            tables.put(table, rows);
        }
        return rows;
    }

    // endregion

    // region users

    /**
     * Adds a user who may use all six tabs, with the default currency (EUR) and gender male; the user's row in
     * SPSUserClassBase holds the names.
     */
    public synchronized ServiceStoreUser addUser(String domain, String accountName, String password,
                                                 String firstName, String lastName) {
        return addUser(Fragment.newGuid(), domain, accountName, password, firstName, lastName);
    }

    /** As addUser(domain, ...), with the given UserFragmentId. */
    public synchronized ServiceStoreUser addUser(String id, String domain, String accountName, String password,
                                                 String firstName, String lastName) {
        if (getUser(domain, accountName) != null) {
            throw new IllegalArgumentException("User exists: " + domain + "\\" + accountName);
        }
        Fragment row = addFragment(USER_TABLE, id);
        ServiceStoreUser user = new ServiceStoreUser(domain, accountName, password, row)
                .setFirstName(firstName)
                .setLastName(lastName)
                .setGender(ServiceStoreUser.GENDER_MALE)
                .setCurrency("\u20ac", "EUR");
        row.set("Photo", null).set("Position", null).set("MailAddress", null)
                .set("CostCenter", null).set("Location", null);
        users.add(user);
        return user;
    }

    public synchronized ServiceStoreUser getUser(String domain, String accountName) {
        for (ServiceStoreUser user : users) {
            if (user.getDomain().equalsIgnoreCase(domain) && user.getAccountName().equalsIgnoreCase(accountName)) {
                return user;
            }
        }
        return null;
    }

    public synchronized List<ServiceStoreUser> getUsers() {
        return Collections.unmodifiableList(new ArrayList<ServiceStoreUser>(users));
    }

    public synchronized boolean removeUser(ServiceStoreUser user) {
        removeFragment(user.getFragment());
        return users.remove(user);
    }

    /** The user whom a Basic credential names with the right password, or null (the server then answers 401). */
    public synchronized ServiceStoreUser authenticate(String login, String password) {
        for (ServiceStoreUser user : users) {
            if (user.matchesLogin(login)) {
                return user.getPassword().equals(password) ? user : null;
            }
        }
        return null;
    }

    // endregion

    // region server state

    public String getProductVersion() {
        return productVersion;
    }

    /** Any text: ProductVersion answers it as a JSON string, so a test can make it old ("8.0.0.1") or malformed. */
    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public boolean isMaintenanceMode() {
        return maintenanceMode;
    }

    public void setMaintenanceMode(boolean maintenanceMode) {
        this.maintenanceMode = maintenanceMode;
    }

    // endregion
}
