/*
 * Realm part of a Site that carries the Google Drive tokens and how the account was chosen. It is
 * reached through Site.googleSite and belongs with sources of the Google Drive type.
 */
package com.cyravia.mcm.model;

import io.realm.RealmObject;

/**
 * Stored Google Drive credentials for a site.
 */
public class GoogleSite extends RealmObject {

    private String accessToken;
    /**
     * The field is spelled resfreshToken in the stored schema (see Migration), so the field and
     * its accessors keep that spelling.
     */
    private String resfreshToken;
    /**
     * True when the account was picked from the accounts on the device rather than typed in.
     */
    private boolean systemAccount;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Callers read and write the refresh token only through these accessors, which keep the stored
     * spelling.
     */
    public String getResfreshToken() {
        return resfreshToken;
    }

    public void setResfreshToken(String resfreshToken) {
        this.resfreshToken = resfreshToken;
    }

    public boolean isSystemAccount() {
        return systemAccount;
    }

    public void setSystemAccount(boolean systemAccount) {
        this.systemAccount = systemAccount;
    }
}
