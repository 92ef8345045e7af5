/*
 * Declares a realmGet$ and realmSet$ pair for each field, in the same style as the other proxy
 * interfaces here. Four members are references to single model objects: Folder, File, User and
 * GoogleItem. The rest are Strings, booleans and longs.
 */
package io.realm;

import com.cyravia.mcm.model.File;
import com.cyravia.mcm.model.Folder;
import com.cyravia.mcm.model.GoogleItem;
import com.cyravia.mcm.model.User;

public interface ItemRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$idPath();
    public void realmSet$idPath(String value);
    public String realmGet$itemId();
    public void realmSet$itemId(String value);
    public String realmGet$format();
    public void realmSet$format(String value);
    /**
     * folder, file, user and googleItem each hold one model object rather than a list. The boolean
     * folderFlag is set through its own method, independently of folder.
     */
    public Folder realmGet$folder();
    public void realmSet$folder(Folder value);
    public boolean realmGet$folderFlag();
    public void realmSet$folderFlag(boolean value);
    public File realmGet$file();
    public void realmSet$file(File value);
    public User realmGet$user();
    public void realmSet$user(User value);
    public GoogleItem realmGet$googleItem();
    public void realmSet$googleItem(GoogleItem value);
    public boolean realmGet$cached();
    public void realmSet$cached(boolean value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$itemUUID();
    public void realmSet$itemUUID(String value);
    public boolean realmGet$isSynchronized();
    public void realmSet$isSynchronized(boolean value);
    public String realmGet$sharePointRest2010ID();
    public void realmSet$sharePointRest2010ID(String value);
    public boolean realmGet$favourited();
    public void realmSet$favourited(boolean value);
    public String realmGet$idPrefix();
    public void realmSet$idPrefix(String value);
    /**
     * lastOpenedDate and lastModified are primitive longs, so their getters always return a number
     * and never null.
     */
    public long realmGet$lastOpenedDate();
    public void realmSet$lastOpenedDate(long value);
    public long realmGet$lastModified();
    public void realmSet$lastModified(long value);
    public String realmGet$serverPath();
    public void realmSet$serverPath(String value);
}
