/*
 * Realm model of a document source. The int type selects which one of the sub-objects
 * (sharepointSite, googleSite, ...) holds the type-specific data. Code compares type with
 * Type.X.getValue(), as the preview sheet does when it picks labels and actions. Items and cookies
 * are lists the constructor creates empty, while the type-specific parts start null and must be
 * set by whoever creates the site. Flags such as fileEncrypted decide follow-up steps: a file
 * downloaded to local storage from a site with it set is encrypted afterwards.
 */
package com.cyravia.mcm.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm model of one document source (SharePoint, Google Drive, Box, ...). The common connection
 * data sits here; the type-specific part is in the one sub-object that matches type.
 */
public class Site extends RealmObject {

    /**
     * Kinds of source. The int value is what Site.type stores, so existing values must not change.
     */
    public enum Type {
        SHAREPOINT2010(1),
        SHAREPOINT2013(2),
        SILVERSYNC(3),
        DROPBOX(4),
        GOOGLEDRIVE(5),
        BOX(6),
        ONEDRIVE(7),
        OWNCLOUD(8),
        WEBDAV(9);

        /**
         * Fixed per constant; the values already stored in a database depend on it.
         */
        private int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns null for a value no type has, e.g. the -1 stored for an unknown MDM source type.
         */
        public static Type findByValue(int value) {
            // Linear scan over the nine constants; the values are distinct, so at most one can
            // match.
            for (Type type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Realm primary key, unique among stored sites; nothing in this class assigns it, so the
     * creator must pick a free id.
     */
    @PrimaryKey
    private int id;
    /**
     * Server-side id of a source sent by Silverback, kept as text; null for sources added by hand.
     */
    private String siteUUID;
    private String name;
    private String serverURL;
    private String username;
    private String password;
    /**
     * One of Type's values.
     */
    private int type;
    private boolean managed;
    private boolean preconfigured;
    private boolean authorized;
    /**
     * When set, a file downloaded to local storage from this site is encrypted once the download
     * has finished (PreviewFragmentPresenter.onSuccess).
     */
    private boolean fileEncrypted;
    /**
     * Set while a request runs against a OneDrive for Business endpoint.
     */
    private boolean apiAction;
    private long lastSyncDate;
    private int refreshInterval;
    private String storageService;
    /**
     * Items of this site; the constructor creates the list, but setItems can still replace it,
     * even with null.
     */
    private RealmList<Item> items;
    /**
     * Owning user; null until it is set.
     */
    private User user;
    private RealmList<Cookie> cookies;
    /**
     * The type-specific parts start null: unlike the lists, the constructor does not create them,
     * so callers check for null before they use one.
     */
    private SharepointSite sharepointSite;
    private GoogleSite googleSite;
    private OneDriveSite oneDriveSite;
    private DropboxSite dropboxSite;
    private BoxSite boxSite;
    private SilversyncSite silversyncSite;

    /**
     * The lists start empty, so items and cookies can be added to a new site at once.
     */
    public Site() {
        this.items = new RealmList<>();
        this.cookies = new RealmList<>();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSiteUUID() {
        return siteUUID;
    }

    public void setSiteUUID(String siteUUID) {
        this.siteUUID = siteUUID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getServerURL() {
        return serverURL;
    }

    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        // Takes the raw int without checking it against Type; findByValue returns null for a value
        // outside it.
        this.type = type;
    }

    public boolean isManaged() {
        return managed;
    }

    public void setManaged(boolean managed) {
        this.managed = managed;
    }

    public boolean isPreconfigured() {
        return preconfigured;
    }

    public void setPreconfigured(boolean preconfigured) {
        this.preconfigured = preconfigured;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public boolean isFileEncrypted() {
        return fileEncrypted;
    }

    public void setFileEncrypted(boolean fileEncrypted) {
        this.fileEncrypted = fileEncrypted;
    }

    public boolean isApiAction() {
        return apiAction;
    }

    public void setApiAction(boolean apiAction) {
        this.apiAction = apiAction;
    }

    public long getLastSyncDate() {
        return lastSyncDate;
    }

    public void setLastSyncDate(long lastSyncDate) {
        this.lastSyncDate = lastSyncDate;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public String getStorageService() {
        return storageService;
    }

    public void setStorageService(String storageService) {
        this.storageService = storageService;
    }

    public RealmList<Item> getItems() {
        return items;
    }

    public void setItems(RealmList<Item> items) {
        this.items = items;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public RealmList<Cookie> getCookies() {
        return cookies;
    }

    public void setCookies(RealmList<Cookie> cookies) {
        this.cookies = cookies;
    }

    public SharepointSite getSharepointSite() {
        return sharepointSite;
    }

    public void setSharepointSite(SharepointSite sharepointSite) {
        this.sharepointSite = sharepointSite;
    }

    public GoogleSite getGoogleSite() {
        return googleSite;
    }

    public void setGoogleSite(GoogleSite googleSite) {
        this.googleSite = googleSite;
    }

    public OneDriveSite getOneDriveSite() {
        return oneDriveSite;
    }

    public void setOneDriveSite(OneDriveSite oneDriveSite) {
        this.oneDriveSite = oneDriveSite;
    }

    public DropboxSite getDropboxSite() {
        return dropboxSite;
    }

    public void setDropboxSite(DropboxSite dropboxSite) {
        this.dropboxSite = dropboxSite;
    }

    public BoxSite getBoxSite() {
        return boxSite;
    }

    public void setBoxSite(BoxSite boxSite) {
        this.boxSite = boxSite;
    }

    public SilversyncSite getSilversyncSite() {
        return silversyncSite;
    }

    public void setSilversyncSite(SilversyncSite silversyncSite) {
        this.silversyncSite = silversyncSite;
    }
}
