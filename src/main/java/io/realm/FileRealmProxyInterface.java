/*
 * Declares realmGet$ and realmSet$ pairs for ten fields: Strings, primitive longs and booleans,
 * and two references to the model types SharepointFile and Item. Unlike the all-string EndPoints
 * accessors, size, createdDate, encrypted and downloaded use primitive types, so implementations
 * cannot return null for them, while the String and reference accessors can.
 */
package io.realm;

import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.model.SharepointFile;

public interface FileRealmProxyInterface {
    public String realmGet$uploadUrl();
    public void realmSet$uploadUrl(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public SharepointFile realmGet$sharepointFile();
    public void realmSet$sharepointFile(SharepointFile value);
    public String realmGet$etag();
    public void realmSet$etag(String value);
    public Item realmGet$item();
    public void realmSet$item(Item value);
    public long realmGet$size();
    public void realmSet$size(long value);
    public boolean realmGet$encrypted();
    public void realmSet$encrypted(boolean value);
    public long realmGet$createdDate();
    public void realmSet$createdDate(long value);
    public boolean realmGet$downloaded();
    public void realmSet$downloaded(boolean value);
    public String realmGet$thumbnail();
    public void realmSet$thumbnail(String value);
}
