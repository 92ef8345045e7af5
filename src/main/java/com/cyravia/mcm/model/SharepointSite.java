/*
 * Records the connection settings of one SharePoint site as a Realm object and links it to a
 * shared Site record through the site field. Every accessor reads or writes a single field without
 * checks.
 */
package com.cyravia.mcm.model;

import io.realm.RealmObject;

public class SharepointSite extends RealmObject {

    /**
     * The int settings are stored as raw codes. Nothing here restricts their range, so any int is
     * kept, and each is 0 until set.
     */
    private int accessModel;
    private int authenticationMode;
    private int certificateID;
    private long policySharePointURLID;
    /**
     * Link to another Realm object, null until setSite is called.
     */
    private Site site;

    private int apiVersion;
    private String digitToken;

    /**
     * Kept for Realm, which requires a public no-argument constructor.
     */
    public SharepointSite() {
    }

    public int getAccessModel() {
        return accessModel;
    }

    public void setAccessModel(int accessModel) {
        this.accessModel = accessModel;
    }

    public int getAuthenticationMode() {
        return authenticationMode;
    }

    public void setAuthenticationMode(int authenticationMode) {
        this.authenticationMode = authenticationMode;
    }

    public int getCertificateID() {
        return certificateID;
    }

    public void setCertificateID(int certificateID) {
        this.certificateID = certificateID;
    }

    public long getPolicySharePointURLID() {
        return policySharePointURLID;
    }

    public void setPolicySharePointURLID(long policySharePointURLID) {
        this.policySharePointURLID = policySharePointURLID;
    }

    public Site getSite() {
        return site;
    }

    public void setSite(Site site) {
        this.site = site;
    }

    public int getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(int apiVersion) {
        this.apiVersion = apiVersion;
    }

    public String getDigitToken() {
        return digitToken;
    }

    public void setDigitToken(String digitToken) {
        this.digitToken = digitToken;
    }
}
