/*
 * Realm stores both fields as given; the no-argument constructor is the one Realm needs to create
 * instances, and the two-argument one sets key and value in one step. Neither field is checked, so
 * null or duplicate keys are stored as they come.
 */
package com.cyravia.mcm.model;

import io.realm.RealmObject;

/**
 * A sign-in cookie (name and value) kept for a SharePoint site, e.g. FedAuth and rtFa for Office
 * 365, so the session survives a restart.
 */
public class Cookie extends RealmObject {

    private String key;
    private String value;

    public Cookie() {
    }

    public Cookie(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
