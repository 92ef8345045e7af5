/*
 * Realm-persisted record of one account's settings: identity, type, connection fields, profile
 * data, and linked lists of tabs and applications. Each public getter and setter calls a matching
 * realmGet$/realmSet$ method from the Realm proxy interface rather than touching the field. That
 * lets Realm's proxy send those calls to the database once the object is managed. On an unmanaged
 * instance the realmGet$/realmSet$ pairs just read and write the plain fields. The id field is
 * both the Realm primary key and the Gson key "id".
 */
package pl.dorvovio.matrix.model.account.realmModel;

import com.google.gson.annotations.SerializedName;

import io.realm.AccountsSettingsRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * Because this class implements the proxy interface directly, every accessor the interface
 * declares must exist here with a matching field. Adding a persisted field needs both a
 * realmGet$/realmSet$ pair and public accessors routed through them.
 */
public class AccountsSettings extends RealmObject implements AccountsSettingsRealmProxyInterface {

    @SerializedName("id")
    @PrimaryKey
    @Required
    private String id = "";

    private String userId;

    /**
     * Kept as a raw int; nothing in this class maps it to an account type, so callers convert.
     */
    private int accountType;

    /**
     * List of linked Tab objects; null on a fresh unmanaged instance until a list is set.
     */
    private RealmList<Tab> tabs;

    /**
     * Both flags default to false on a new instance.
     */
    private boolean demo;

    private boolean active;

    private String accountName;

    private String description;

    private String server;

    private String domain;

    /**
     * Stored exactly as given; whatever form the caller passes in is what is persisted.
     */
    private String password;

    private String token;

    /**
     * Port is kept as a string, so any numeric parsing is left to callers.
     */
    private String port;

    private String firstName;

    private String lastName;

    private String eMail;

    private String gender;

    private String countryId;

    private String deviceToken;

    /**
     * Like tabs, this is null on an unmanaged instance until set, so callers iterating it must set
     * or check it first.
     */
    private RealmList<Application> applications;

    public String getId() { return realmGet$id(); }

    /**
     * Set the id before the first save; Realm refuses to change the primary key of an object it
     * already stores.
     */
    public void setId(String accountSettingsId) { realmSet$id(accountSettingsId); }

    public String getUserId() { return realmGet$userId(); }

    public void setUserId(String userId) { realmSet$userId(userId); }

    public int getAccountType() { return realmGet$accountType(); }

    public void setAccountType(int accountType) { realmSet$accountType(accountType); }

    /**
     * Returns the list itself, not a copy; for a managed object, changes to it go straight to the
     * database and must happen inside a write transaction.
     */
    public RealmList<Tab> getTabs() { return realmGet$tabs(); }

    public void setTabs(RealmList<Tab> tabs) { realmSet$tabs(tabs); }

    public boolean isDemo() { return realmGet$demo(); }

    public void setDemo(boolean demo) { realmSet$demo(demo); }

    public boolean isActive() { return realmGet$active(); }

    public void setActive(boolean active) { realmSet$active(active); }

    public String getAccountName() { return realmGet$accountName(); }

    public void setAccountName(String accountName) { realmSet$accountName(accountName); }

    public String getDescription() { return realmGet$description(); }

    public void setDescription(String description) { realmSet$description(description); }

    public String getServer() { return realmGet$server(); }

    public void setServer(String server) { realmSet$server(server); }

    public String getDomain() { return realmGet$domain(); }

    public void setDomain(String domain) { realmSet$domain(domain); }

    public String getPassword() { return realmGet$password(); }

    public void setPassword(String password) { realmSet$password(password); }

    public String getToken() { return realmGet$token(); }

    public void setToken(String token) { realmSet$token(token); }

    public String getPort() { return realmGet$port(); }

    public void setPort(String port) { realmSet$port(port); }

    public String getFirstName() { return realmGet$firstName(); }

    public void setFirstName(String firstName) { realmSet$firstName(firstName); }

    public String getLastName() { return realmGet$lastName(); }

    public void setLastName(String lastName) { realmSet$lastName(lastName); }

    public String geteMail() { return realmGet$eMail(); }

    public void seteMail(String eMail) { realmSet$eMail(eMail); }

    public String getGender() { return realmGet$gender(); }

    public void setGender(String gender) { realmSet$gender(gender); }

    public String getCountryId() { return realmGet$countryId(); }

    public void setCountryId(String countryId) { realmSet$countryId(countryId); }

    public String getDeviceToken() { return realmGet$deviceToken(); }

    public void setDeviceToken(String deviceToken) { realmSet$deviceToken(deviceToken); }

    public RealmList<Application> getApplications() { return realmGet$applications(); }

    public void setApplications(RealmList<Application> applications) { realmSet$applications(applications); }

    /**
     * Any logic added to these bodies runs only for unmanaged instances, because the proxy
     * subclass replaces them for managed ones.
     */
    @Override
    public String realmGet$accountName() {
        return accountName;
    }

    @Override
    public int realmGet$accountType() {
        return accountType;
    }

    @Override
    public boolean realmGet$active() {
        return active;
    }

    /**
     * The interface uses a raw RealmList, so getApplications hands it back as
     * RealmList<Application> through an unchecked conversion; nothing here checks the element
     * type.
     */
    @Override
    public RealmList realmGet$applications() {
        return applications;
    }

    @Override
    public String realmGet$countryId() {
        return countryId;
    }

    @Override
    public boolean realmGet$demo() {
        return demo;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public String realmGet$deviceToken() {
        return deviceToken;
    }

    @Override
    public String realmGet$domain() {
        return domain;
    }

    @Override
    public String realmGet$eMail() {
        return eMail;
    }

    @Override
    public String realmGet$firstName() {
        return firstName;
    }

    @Override
    public String realmGet$gender() {
        return gender;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$lastName() {
        return lastName;
    }

    @Override
    public String realmGet$password() {
        return password;
    }

    @Override
    public String realmGet$port() {
        return port;
    }

    @Override
    public String realmGet$server() {
        return server;
    }

    /**
     * Raw list as in realmGet$applications; setTabs and setApplications accept only typed lists,
     * but the realmSet$ methods take any RealmList.
     */
    @Override
    public RealmList realmGet$tabs() {
        return tabs;
    }

    @Override
    public String realmGet$token() {
        return token;
    }

    @Override
    public String realmGet$userId() {
        return userId;
    }

    @Override
    public void realmSet$accountName(String accountName) {
        this.accountName = accountName;
    }

    @Override
    public void realmSet$accountType(int accountType) {
        this.accountType = accountType;
    }

    @Override
    public void realmSet$active(boolean active) {
        this.active = active;
    }

    @Override
    public void realmSet$applications(RealmList applications) {
        this.applications = applications;
    }

    @Override
    public void realmSet$countryId(String countryId) {
        this.countryId = countryId;
    }

    @Override
    public void realmSet$demo(boolean demo) {
        this.demo = demo;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$deviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    @Override
    public void realmSet$domain(String domain) {
        this.domain = domain;
    }

    @Override
    public void realmSet$eMail(String eMail) {
        this.eMail = eMail;
    }

    @Override
    public void realmSet$firstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public void realmSet$gender(String gender) {
        this.gender = gender;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$lastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public void realmSet$password(String password) {
        this.password = password;
    }

    @Override
    public void realmSet$port(String port) {
        this.port = port;
    }

    @Override
    public void realmSet$server(String server) {
        this.server = server;
    }

    @Override
    public void realmSet$tabs(RealmList tabs) {
        this.tabs = tabs;
    }

    @Override
    public void realmSet$token(String token) {
        this.token = token;
    }

    @Override
    public void realmSet$userId(String userId) {
        this.userId = userId;
    }
}
