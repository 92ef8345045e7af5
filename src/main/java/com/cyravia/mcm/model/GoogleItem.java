/*
 * Realm object that holds only a download URL for an item coming from a Google source.
 */
package com.cyravia.mcm.model;

import io.realm.RealmObject;

public class GoogleItem extends RealmObject {

    private String downloadUrl;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

}
