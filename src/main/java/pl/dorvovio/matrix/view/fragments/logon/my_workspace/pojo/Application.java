/*
 * Holds one application entry as read from JSON by Gson, with each field bound to a capitalized
 * JSON key through @SerializedName. The nested settings object is mapped into ApplicationSettings,
 * open-shaped values into plain Object, and the remaining values into boxed types, so an absent
 * key leaves null rather than a zero or false. The class does no checking or conversion; getters
 * and setters only read and write the fields. The boolean accessors drop the is prefix, so
 * isFavorite is reached through getFavorite.
 */
package pl.dorvovio.matrix.view.fragments.logon.my_workspace.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson fills the fields by reflection rather than through the setters, so a field can be populated
 * even where no code calls its setter.
 */
@SuppressWarnings("unused")
public class Application {

    @SerializedName("Id")
    private String id;

    /**
     * Typed as Object, so Gson stores whatever the JSON holds: a map for an object, a list for an
     * array, a Double for a number, or null.
     */
    @SerializedName("AppLicensesModel")
    private Object appLicensesModel;

    @SerializedName("ApplicationSettings")
    private ApplicationSettings applicationSettings;

    /**
     * Raw integer codes are kept as received; nothing here maps them to meanings.
     */
    @SerializedName("ApplicationSource")
    private Integer applicationSource;

    @SerializedName("Category")
    private String category;

    @SerializedName("CompiledApplicationModel")
    private Object compiledApplicationModel;

    @SerializedName("Name")
    private String name;

    @SerializedName("Description")
    private String description;

    @SerializedName("Icon")
    private String icon;

    /**
     * The four lists start empty, so a payload without the key still yields a list instead of
     * null; the element type is Object, so entries arrive as Gson's generic maps, strings or
     * numbers.
     */
    @SerializedName("Tags")
    private List<Object> tags = new ArrayList<>();

    @SerializedName("Roles")
    private List<Object> roles = new ArrayList<>();

    @SerializedName("Protocols")
    private List<Object> protocols = new ArrayList<>();

    @SerializedName("Groups")
    private List<Object> groups = new ArrayList<>();

    @SerializedName("LaunchUri")
    private String launchUri;

    @SerializedName("LauncherUri")
    private String launcherUri;

    @SerializedName("SupportedAuthorizationMethods")
    private Integer supportedAuthorizationMethods;

    @SerializedName("Scope")
    private Object scope;

    @SerializedName("IsCompileable")
    private Boolean isCompileable;

    @SerializedName("IsCached")
    private Boolean isCached;

    @SerializedName("Order")
    private Integer order;

    /**
     * Size is held as Object as well, so a numeric size arrives as a Double rather than an
     * integer.
     */
    @SerializedName("Size")
    private Object size;

    @SerializedName("Ownership")
    private Integer ownership;

    @SerializedName("IsAllowedToLaunch")
    private Boolean isAllowedToLaunch;

    @SerializedName("IsFavorite")
    private Boolean isFavorite;

    @SerializedName("IsEnterpriseFavorite")
    private Boolean isEnterpriseFavorite;

    @SerializedName("IsEnterpriseHidden")
    private Boolean isEnterpriseHidden;

    /**
     * Returns the boxed value, which is null when the JSON lacked the key; unboxing it in a
     * condition would then throw a NullPointerException.
     */
    public Boolean getFavorite() {
        return isFavorite;
    }

    public void setFavorite(Boolean favorite) {
        isFavorite = favorite;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Object getSize() {
        return size;
    }

    public void setSize(Object size) {
        this.size = size;
    }

    public Integer getOwnership() {
        return ownership;
    }

    public void setOwnership(Integer ownership) {
        this.ownership = ownership;
    }

    public Boolean getEnterpriseFavorite() {
        return isEnterpriseFavorite;
    }

    public void setEnterpriseFavorite(Boolean enterpriseFavorite) {
        isEnterpriseFavorite = enterpriseFavorite;
    }

    public Boolean getEnterpriseHidden() {
        return isEnterpriseHidden;
    }

    public void setEnterpriseHidden(Boolean enterpriseHidden) {
        isEnterpriseHidden = enterpriseHidden;
    }

    public Integer getSupportedAuthorizationMethods() {
        return supportedAuthorizationMethods;
    }

    public void setSupportedAuthorizationMethods(Integer supportedAuthorizationMethods) {
        this.supportedAuthorizationMethods = supportedAuthorizationMethods;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Returns the live list rather than a copy, so adding to it changes this object; setTags may
     * also store null, replacing the empty default.
     */
    public List<Object> getTags() {
        return tags;
    }

    public void setTags(List<Object> tags) {
        this.tags = tags;
    }

    public List<Object> getGroups() {
        return groups;
    }

    public void setGroups(List<Object> groups) {
        this.groups = groups;
    }

    public Object getAppLicensesModel() {
        return appLicensesModel;
    }

    public void setAppLicensesModel(Object appLicensesModel) {
        this.appLicensesModel = appLicensesModel;
    }

    public Object getCompiledApplicationModel() {
        return compiledApplicationModel;
    }

    public void setCompiledApplicationModel(Object compiledApplicationModel) {
        this.compiledApplicationModel = compiledApplicationModel;
    }

    public Boolean getCompileable() {
        return isCompileable;
    }

    public void setCompileable(Boolean compileable) {
        isCompileable = compileable;
    }

    public Boolean getCached() {
        return isCached;
    }

    public void setCached(Boolean cached) {
        isCached = cached;
    }

    /**
     * Null when the payload carried no ApplicationSettings object.
     */
    public ApplicationSettings getApplicationSettings() {
        return applicationSettings;
    }

    public void setApplicationSettings(ApplicationSettings applicationSettings) {
        this.applicationSettings = applicationSettings;
    }

    public List<Object> getRoles() {
        return roles;
    }

    public void setRoles(List<Object> roles) {
        this.roles = roles;
    }

    public List<Object> getProtocols() {
        return protocols;
    }

    public void setProtocols(List<Object> protocols) {
        this.protocols = protocols;
    }

    public Object getScope() {
        return scope;
    }

    public void setScope(Object scope) {
        this.scope = scope;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * LaunchUri and LauncherUri are two separate keys stored side by side; neither is derived from
     * the other or from the settings' launch template.
     */
    public String getLaunchUri() {
        return launchUri;
    }

    public void setLaunchUri(String launchUri) {
        this.launchUri = launchUri;
    }

    public String getLauncherUri() {
        return launcherUri;
    }

    public void setLauncherUri(String launcherUri) {
        this.launcherUri = launcherUri;
    }

    public Boolean getAllowedToLaunch() {
        return isAllowedToLaunch;
    }

    public void setAllowedToLaunch(Boolean allowedToLaunch) {
        isAllowedToLaunch = allowedToLaunch;
    }

    public Integer getApplicationSource() {
        return applicationSource;
    }

    public void setApplicationSource(Integer applicationSource) {
        this.applicationSource = applicationSource;
    }
}
