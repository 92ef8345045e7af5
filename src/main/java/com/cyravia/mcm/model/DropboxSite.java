/*
 * Stores the single access token of a Dropbox source as a Realm object.
 */
package com.cyravia.mcm.model;

import io.realm.RealmObject;

public class DropboxSite extends RealmObject {

    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
