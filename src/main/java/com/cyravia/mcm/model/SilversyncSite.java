/*
 * Keeps the client settings, tokens and endpoint link for a Silversync connection in a Realm
 * record. Getters and setters pass each value through unchanged, so any update to a stored value
 * goes through the matching setter.
 */
package com.cyravia.mcm.model;

import io.realm.RealmObject;

/**
 * No constructor is declared, so Realm uses the implicit public no-argument one.
 */
public class SilversyncSite extends RealmObject{

    private String clientId;
    private String client_secret;
    private String silversyncStsUrl;
    private String silversyncRefreshToken;
    private String scope;
    private String token;
    /**
     * Reference to a separate EndPoints Realm object rather than embedded strings; it is null
     * until setEndPoints is called.
     */
    private EndPoints endPoints;

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClient_secret() {
        return client_secret;
    }

    public void setClient_secret(String client_secret) {
        this.client_secret = client_secret;
    }

    public String getSilversyncStsUrl() {
        return silversyncStsUrl;
    }

    public void setSilversyncStsUrl(String silversyncStsUrl) {
        this.silversyncStsUrl = silversyncStsUrl;
    }

    public String getSilversyncRefreshToken() {
        return silversyncRefreshToken;
    }

    public void setSilversyncRefreshToken(String silversyncRefreshToken) {
        this.silversyncRefreshToken = silversyncRefreshToken;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public EndPoints getEndPoints() {
        return endPoints;
    }

    public void setEndPoints(EndPoints endPoints) {
        this.endPoints = endPoints;
    }
}
