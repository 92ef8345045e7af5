/*
 * Realm object grouping a folder's child items with the site they belong to and an optional
 * SharePoint-specific part. Mapper copies the Folder reference as is instead of building a new
 * one.
 */
package com.cyravia.mcm.model;

import io.realm.RealmList;
import io.realm.RealmObject;



public class Folder extends RealmObject {
    private RealmList<Item> items;

    private Site parentSite;

    private SharepointFolder sharepointFolder;

    public RealmList<Item> getItems() {
        return items;
    }

    public void setItems(RealmList<Item> items) {
        this.items = items;
    }

    public Site getParentSite() {
        return parentSite;
    }

    public void setParentSite(Site parentSite) {
        this.parentSite = parentSite;
    }

    public SharepointFolder getSharepointFolder() {
        return sharepointFolder;
    }

    public void setSharepointFolder(SharepointFolder sharepointFolder) {
        this.sharepointFolder = sharepointFolder;
    }
}
