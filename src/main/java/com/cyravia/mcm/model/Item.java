/*
 * Realm record for one file or folder of a source, with its server path, cache, sync and favourite
 * flags, and links to per-source detail objects. The id field is the primary key, so two records
 * with the same id cannot coexist in one Realm. Mapper builds unmanaged copies of it through the
 * setters here, including the package-private UUID accessors.
 */
package com.cyravia.mcm.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class Item extends RealmObject {


    /**
     * The id starts as an empty string because the required annotation forbids null for the key
     * field. Each linked object is created empty so a fresh item never returns null from getUser,
     * getFolder, getGoogleItem or getFile until a setter replaces it.
     */
    public Item() {
        this.id = "";
        this.user = new User();
        this.folder = new Folder();
        this.googleItem = new GoogleItem();
        this.file = new File();
    }

    /**
     * Primary key; setId must give each stored item a distinct value.
     */
    @PrimaryKey
    @Required
    private String id;
    /**
     * Kept apart from id, which is the key the database uses.
     */
    private String itemId;
    private String name;
    private String serverPath;
    /**
     * Marks the entry as a folder; the folder field is set on every new item regardless of this
     * flag.
     */
    private boolean folderFlag;
    private Folder folder;
    private GoogleItem googleItem;
    private File file;
    private long lastModified;
    private User user;
    private long lastOpenedDate;
    private String itemUUID;
    private boolean cached;
    private boolean isSynchronized;
    private String format;
    private boolean favourited;
    private String sharePointRest2010ID;
    private String idPath;
    private String idPrefix;

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * Package-private, so only classes in the model package such as Mapper can read or write the
     * UUID.
     */
    String getItemUUID() {
        return itemUUID;
    }

    void setItemUUID(String itemUUID) {
        this.itemUUID = itemUUID;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getServerPath() {
        return serverPath;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public boolean isFolderFlag() {
        return folderFlag;
    }

    public void setFolderFlag(boolean folderFlag) {
        this.folderFlag = folderFlag;
    }

    public Folder getFolder() {
        return folder;
    }

    public void setFolder(Folder folder) {
        this.folder = folder;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public long getLastOpenedDate() {
        return lastOpenedDate;
    }

    public void setLastOpenedDate(long lastOpenedDate) {
        this.lastOpenedDate = lastOpenedDate;
    }

    public GoogleItem getGoogleItem() {
        return googleItem;
    }

    public void setGoogleItem(GoogleItem googleItem) {
        this.googleItem = googleItem;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public boolean isSynchronized() {
        return isSynchronized;
    }

    /**
     * Named with the "Is" prefix because the field itself is called isSynchronized.
     */
    public void setIsSynchronized(boolean isSynchronized) {
        this.isSynchronized = isSynchronized;
    }

    public boolean isFavourited() {
        return favourited;
    }

    public void setFavourited(boolean favourited) {
        this.favourited = favourited;
    }

    public String getSharePointRest2010ID() {
        return sharePointRest2010ID;
    }

    public void setSharePointRest2010ID(String sharePointRest2010ID) {
        this.sharePointRest2010ID = sharePointRest2010ID;
    }

    public String getIdPath() {
        return idPath;
    }

    public void setIdPath(String idPath) {
        this.idPath = idPath;
    }

    public String getIdPrefix() {
        return idPrefix;
    }

    public void setIdPrefix(String idPrefix) {
        this.idPrefix = idPrefix;
    }

}
