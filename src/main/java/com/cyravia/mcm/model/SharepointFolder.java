/*
 * Stores folder metadata as a Realm record. Each getter and setter passes one field through
 * unchanged, and the class holds no logic linking the fields.
 */
package com.cyravia.mcm.model;

import io.realm.RealmObject;

public class SharepointFolder extends RealmObject {

    /**
     * The three long fields are plain numbers with no unit conversion here, and each is 0 until
     * its setter is called.
     */
    private long createdDate;
    private String entityTypeName;
    private String imageURL;
    private String listItemEntityTypeFullName;
    private long lastItemModified;
    private long lastItemDeleted;
    /**
     * The string fields may be null if never set, because no setter rejects null or empty values.
     */
    private String parentWebURL;


    /**
     * Public no-argument constructor, which Realm needs to create instances when it reads results.
     */
    public SharepointFolder() {
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public String getEntityTypeName() {
        return entityTypeName;
    }

    public void setEntityTypeName(String entityTypeName) {
        this.entityTypeName = entityTypeName;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public long getLastItemDeleted() {
        return lastItemDeleted;
    }

    public void setLastItemDeleted(long lastItemDeleted) {
        this.lastItemDeleted = lastItemDeleted;
    }

    public long getLastItemModified() {
        return lastItemModified;
    }

    public void setLastItemModified(long lastItemModified) {
        this.lastItemModified = lastItemModified;
    }

    public String getListItemEntityTypeFullName() {
        return listItemEntityTypeFullName;
    }

    public void setListItemEntityTypeFullName(String listItemEntityTypeFullName) {
        this.listItemEntityTypeFullName = listItemEntityTypeFullName;
    }

    public String getParentWebURL() {
        return parentWebURL;
    }

    public void setParentWebURL(String parentWebURL) {
        this.parentWebURL = parentWebURL;
    }
}
