/*
 * A plain Realm model of four string fields with getters and setters and no logic: every field is
 * null until its setter runs, and nothing checks or normalises the values. Realm maps the fields
 * by name, so renaming one, syncadmin included, changes the stored schema and needs a migration.
 */
package com.cyravia.mcm.model;

import io.realm.RealmObject;

/**
 * Service URLs a Silversync server announces through its "/api" call: where metadata and file
 * data are served and where administration lives.
 */
public class EndPoints extends RealmObject {

    private String dataProvider;
    private String metaDataProvider;
    private String syncadmin;
    private String personalFileManagement;

    public String getDataProvider() {
        return dataProvider;
    }

    public void setDataProvider(String dataProvider) {
        this.dataProvider = dataProvider;
    }

    public String getMetaDataProvider() {
        return metaDataProvider;
    }

    public void setMetaDataProvider(String metaDataProvider) {
        this.metaDataProvider = metaDataProvider;
    }

    public String getSyncadmin() {
        return syncadmin;
    }

    public void setSyncadmin(String syncadmin) {
        this.syncadmin = syncadmin;
    }

    public String getPersonalFileManagement() {
        return personalFileManagement;
    }

    public void setPersonalFileManagement(String personalFileManagement) {
        this.personalFileManagement = personalFileManagement;
    }
}
