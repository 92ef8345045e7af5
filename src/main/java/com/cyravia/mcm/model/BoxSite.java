/*
 * Stores the access and refresh tokens for a Box source as a Realm object.
 */
package com.cyravia.mcm.model;

import io.realm.RealmObject;

public class BoxSite extends RealmObject {
    private String accessToken;
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
