/*
 * Holds the tokens, service endpoint and resource id for a OneDrive connection as a
 * Realm-persisted record. Every accessor reads or writes one field with no checks or conversion,
 * so values are stored exactly as given.
 */
package com.cyravia.mcm.model;

import io.realm.RealmObject;

public class OneDriveSite extends RealmObject{

    private String accessToken;
    private String refreshToken;
    private String serviceEndpoint;
    private String serviceResourceId;
    /**
     * Primitive flag, so it reads false until set and can never be null, unlike the four string
     * fields.
     */
    private boolean business;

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

    public String getServiceEndpoint() {
        return serviceEndpoint;
    }

    public void setServiceEndpoint(String serviceEndpoint) {
        this.serviceEndpoint = serviceEndpoint;
    }

    public String getServiceResourceId() {
        return serviceResourceId;
    }

    public void setServiceResourceId(String serviceResourceId) {
        this.serviceResourceId = serviceResourceId;
    }

    public boolean isBusiness() {
        return business;
    }

    public void setBusiness(boolean business) {
        this.business = business;
    }
}
