// Replacement for the product's Service Store / Service Desk server, used by the tests and the README's start
// command: a user account that the server authenticates.
package stubs.servers.servicestore;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Credentials (domain, account name, password), the currency that GetUserInfo reports, the tabs the user may use
 * (GetTabulatorPermissions) and the user's row in SPSUserClassBase, whose ID is the UserFragmentId. The personal
 * data (names, mail, gender, position, photo) lives in that row, so GetFragmentList reads the same values.
 */
public class ServiceStoreUser {
    public static final int GENDER_MALE = 1;

    private final String domain;
    private final String accountName;
    private volatile String password;
    private volatile String currencySymbol;
    private volatile String currencyCode;
    private final Set<String> allowedTabs = new LinkedHashSet<String>();
    private final Fragment fragment;

    ServiceStoreUser(String domain, String accountName, String password, Fragment fragment) {
        this.domain = domain;
        this.accountName = accountName;
        this.password = password;
        this.fragment = fragment;
        allowTabs(ServiceStoreModel.ALL_TABS);
    }

    public String getDomain() {
        return domain;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getPassword() {
        return password;
    }

    public ServiceStoreUser setPassword(String password) {
        this.password = password;
        return this;
    }

    /** The user's fragment id in SPSUserClassBase (GetUserInfo's UserFragmentId). */
    public String getId() {
        return fragment.getId();
    }

    public Fragment getFragment() {
        return fragment;
    }

    public ServiceStoreUser setFirstName(String firstName) {
        fragment.set("FirstName", firstName);
        return this;
    }

    public ServiceStoreUser setLastName(String lastName) {
        fragment.set("LastName", lastName);
        return this;
    }

    public String getMailAddress() {
        return (String) fragment.get("MailAddress");
    }

    public ServiceStoreUser setMailAddress(String mailAddress) {
        fragment.set("MailAddress", mailAddress);
        return this;
    }

    /** GENDER_MALE (1), or 2 for female (the app then shows the female placeholder). */
    public ServiceStoreUser setGender(int gender) {
        fragment.set("Gender", gender);
        return this;
    }

    public ServiceStoreUser setPosition(String position) {
        fragment.set("Position", position);
        return this;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public ServiceStoreUser setCurrency(String symbol, String code) {
        this.currencySymbol = symbol;
        this.currencyCode = code;
        return this;
    }

    public boolean isTabAllowed(String tabId) {
        synchronized (allowedTabs) {
            return tabId != null && allowedTabs.contains(tabId.toLowerCase(Locale.ROOT));
        }
    }

    public ServiceStoreUser allowTabs(String... tabIds) {
        synchronized (allowedTabs) {
            for (String id : tabIds) {
                allowedTabs.add(id.toLowerCase(Locale.ROOT));
            }
        }
        return this;
    }

    public ServiceStoreUser denyTabs(String... tabIds) {
        synchronized (allowedTabs) {
            for (String id : tabIds) {
                allowedTabs.remove(id.toLowerCase(Locale.ROOT));
            }
        }
        return this;
    }

    /**
     * Whether the login part of a Basic credential names this user: "DOMAIN\name", "name@domain" (the app sends
     * the name as typed when it holds '@', and "DOMAIN\name@domain" on some calls), the mail address, or the bare
     * account name. Case-insensitive, as Windows account names are.
     */
    boolean matchesLogin(String login) {
        String name = login;
        int slash = login.indexOf('\\');
        if (slash >= 0) {
            String loginDomain = login.substring(0, slash);
            name = login.substring(slash + 1);
            if (!loginDomain.isEmpty() && !loginDomain.equalsIgnoreCase(domain) && !name.contains("@")) {
                return false;
            }
        }
        if (name.equalsIgnoreCase(accountName)) {
            return true;
        }
        String mail = getMailAddress();
        if (mail != null && name.equalsIgnoreCase(mail)) {
            return true;
        }
        int at = name.indexOf('@');
        if (at <= 0 || !name.substring(0, at).equalsIgnoreCase(accountName)) {
            return false;
        }
        String upnSuffix = name.substring(at + 1);
        return upnSuffix.equalsIgnoreCase(domain) || (mail != null && mail.indexOf('@') > 0
                && upnSuffix.equalsIgnoreCase(mail.substring(mail.indexOf('@') + 1)));
    }
}
