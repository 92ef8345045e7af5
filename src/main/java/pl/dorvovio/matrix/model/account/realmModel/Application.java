/*
 * Realm-persisted description of one application: identity, display text, icon, two launch URIs,
 * flags for favorite, hidden and launch permission, several optional integer attributes, and one
 * linked ApplicationSettings object. As in the account settings model, each public getter and
 * setter calls the matching realmGet$/realmSet$ method. Those bodies touch the plain fields only
 * while the object is unmanaged, and Realm's proxy replaces them once it is stored. Lists of these
 * objects hang off AccountsSettings.applications, and the string id is the primary key.
 */
package pl.dorvovio.matrix.model.account.realmModel;

import io.realm.ApplicationRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * The Realm proxy interface fixes the name and type of every realmGet$/realmSet$ method, so each
 * field type here (boolean versus Integer) must match what the interface declares.
 */
public class Application extends RealmObject implements ApplicationRealmProxyInterface{

    @PrimaryKey
    @Required
    private String id = "";

    private String name;

    private String description;

    private String icon;

    /**
     * launchUri and launcherUri are separate columns with near-identical names; their getters and
     * setters are paired one to one and must not be swapped.
     */
    private String launchUri;

    private String launcherUri;

    /**
     * Primitive boolean flags: false on a new instance and never null.
     */
    private boolean favorite;

    private boolean allowedToLaunch;

    /**
     * Boxed Integer columns are nullable, so a getter returns null when no value was set, and
     * assigning that to an int throws NullPointerException. The same holds for size, ownership,
     * supportedAuthorizationMethods and applicationSource.
     */
    private Integer order;

    private Integer size;

    private Integer ownership;

    private boolean enterpriseFavorite;

    private boolean enterpriseHidden;

    private Integer supportedAuthorizationMethods;

    /**
     * Free text; no list of allowed values is enforced here.
     */
    private String category;

    private boolean compileable;

    private boolean cached;

    /**
     * A single link to another object; null until set.
     */
    private ApplicationSettings applicationSettings;

    /**
     * Stored as a nullable Integer like order; any meaning of its values is decided outside this
     * class.
     */
    private Integer applicationSource;

    public boolean isFavorite() {
        return realmGet$favorite();
    }

    public void setFavorite(boolean favorite) {
        realmSet$favorite(favorite);
    }

    /**
     * Order is returned as is; any sorting by it is done by callers, which also have to handle
     * null entries.
     */
    public Integer getOrder() {
        return realmGet$order();
    }

    public void setOrder(Integer order) {
        realmSet$order(order);
    }

    public Integer getSize() {
        return realmGet$size();
    }

    public void setSize(Integer size) {
        realmSet$size(size);
    }

    public Integer getOwnership() {
        return realmGet$ownership();
    }

    public void setOwnership(Integer ownership) {
        realmSet$ownership(ownership);
    }

    public boolean isEnterpriseFavorite() {
        return realmGet$enterpriseFavorite();
    }

    public void setEnterpriseFavorite(boolean enterpriseFavorite) {
        realmSet$enterpriseFavorite(enterpriseFavorite);
    }

    public boolean isEnterpriseHidden() {
        return realmGet$enterpriseHidden();
    }

    public void setEnterpriseHidden(boolean enterpriseHidden) {
        realmSet$enterpriseHidden(enterpriseHidden);
    }

    public Integer getSupportedAuthorizationMethods() {
        return realmGet$supportedAuthorizationMethods();
    }

    public void setSupportedAuthorizationMethods(Integer supportedAuthorizationMethods) {
        realmSet$supportedAuthorizationMethods(supportedAuthorizationMethods);
    }

    public String getCategory() {
        return realmGet$category();
    }

    public void setCategory(String category) {
        realmSet$category(category);
    }

    public boolean isCompileable() {
        return realmGet$compileable();
    }

    public void setCompileable(boolean compileable) {
        realmSet$compileable(compileable);
    }

    public boolean isCached() {
        return realmGet$cached();
    }

    public void setCached(boolean cached) {
        realmSet$cached(cached);
    }

    /**
     * Returns the linked object directly, so edits to it on a managed Application change the
     * stored settings and need a write transaction.
     */
    public ApplicationSettings getApplicationSettings() {
        return realmGet$applicationSettings();
    }

    public void setApplicationSettings(ApplicationSettings applicationSettings) {
        realmSet$applicationSettings(applicationSettings);
    }

    public String getId() { return realmGet$id(); }

    /**
     * Set the id before the first save; Realm refuses to change a primary key on a stored object.
     */
    public void setId(String id) { realmSet$id(id); }

    public String getName() { return realmGet$name(); }

    public void setName(String name) { realmSet$name(name); }

    public String getDescription() { return realmGet$description(); }

    public void setDescription(String description) { realmSet$description(description); }

    public String getIcon() { return realmGet$icon(); }

    public void setIcon(String icon) { realmSet$icon(icon); }

    public String getLaunchUri() { return realmGet$launchUri(); }

    public void setLaunchUri(String launchUri) { realmSet$launchUri(launchUri); }

    public String getLauncherUri() { return realmGet$launcherUri(); }

    public void setLauncherUri(String launcherUri) { realmSet$launcherUri(launcherUri); }

    /**
     * A stored flag only; nothing in this class checks it before the launch URIs are read.
     */
    public boolean isAllowedToLaunch() {
        return realmGet$allowedToLaunch();
    }

    public void setAllowedToLaunch(boolean allowedToLaunch) {
        realmSet$allowedToLaunch(allowedToLaunch);
    }

    public Integer getApplicationSource() {
        return realmGet$applicationSource();
    }

    public void setApplicationSource(Integer applicationSource) {
        realmSet$applicationSource(applicationSource);
    }

    /**
     * Code added to these bodies runs only before the object is stored, because Realm's proxy
     * replaces these methods afterwards.
     */
    @Override
    public boolean realmGet$allowedToLaunch() {
        return allowedToLaunch;
    }

    /**
     * Returns the field reference itself; no copy is made.
     */
    @Override
    public ApplicationSettings realmGet$applicationSettings() {
        return applicationSettings;
    }

    @Override
    public Integer realmGet$applicationSource() {
        return applicationSource;
    }

    @Override
    public boolean realmGet$cached() {
        return cached;
    }

    @Override
    public String realmGet$category() {
        return category;
    }

    @Override
    public boolean realmGet$compileable() {
        return compileable;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public boolean realmGet$enterpriseFavorite() {
        return enterpriseFavorite;
    }

    @Override
    public boolean realmGet$enterpriseHidden() {
        return enterpriseHidden;
    }

    @Override
    public boolean realmGet$favorite() {
        return favorite;
    }

    @Override
    public String realmGet$icon() {
        return icon;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$launchUri() {
        return launchUri;
    }

    @Override
    public String realmGet$launcherUri() {
        return launcherUri;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    /**
     * Returns the boxed value, which may be null, unlike the boolean getters.
     */
    @Override
    public Integer realmGet$order() {
        return order;
    }

    @Override
    public Integer realmGet$ownership() {
        return ownership;
    }

    @Override
    public Integer realmGet$size() {
        return size;
    }

    @Override
    public Integer realmGet$supportedAuthorizationMethods() {
        return supportedAuthorizationMethods;
    }

    @Override
    public void realmSet$allowedToLaunch(boolean allowedToLaunch) {
        this.allowedToLaunch = allowedToLaunch;
    }

    /**
     * Stores the reference only; on an unmanaged object nothing is persisted until the whole
     * object is saved.
     */
    @Override
    public void realmSet$applicationSettings(ApplicationSettings applicationSettings) {
        this.applicationSettings = applicationSettings;
    }

    @Override
    public void realmSet$applicationSource(Integer applicationSource) {
        this.applicationSource = applicationSource;
    }

    @Override
    public void realmSet$cached(boolean cached) {
        this.cached = cached;
    }

    @Override
    public void realmSet$category(String category) {
        this.category = category;
    }

    @Override
    public void realmSet$compileable(boolean compileable) {
        this.compileable = compileable;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$enterpriseFavorite(boolean enterpriseFavorite) {
        this.enterpriseFavorite = enterpriseFavorite;
    }

    @Override
    public void realmSet$enterpriseHidden(boolean enterpriseHidden) {
        this.enterpriseHidden = enterpriseHidden;
    }

    @Override
    public void realmSet$favorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public void realmSet$icon(String icon) {
        this.icon = icon;
    }

    /**
     * Uniqueness of the id is enforced by Realm at save time, not here.
     */
    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$launchUri(String launchUri) {
        this.launchUri = launchUri;
    }

    @Override
    public void realmSet$launcherUri(String launcherUri) {
        this.launcherUri = launcherUri;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    /**
     * Accepts null, which clears the stored order.
     */
    @Override
    public void realmSet$order(Integer order) {
        this.order = order;
    }

    @Override
    public void realmSet$ownership(Integer ownership) {
        this.ownership = ownership;
    }

    @Override
    public void realmSet$size(Integer size) {
        this.size = size;
    }

    @Override
    public void realmSet$supportedAuthorizationMethods(Integer supportedAuthorizationMethods) {
        this.supportedAuthorizationMethods = supportedAuthorizationMethods;
    }
}
