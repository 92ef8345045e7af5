/*
 * Realm record of an app user, keyed by the id that the main app hands over; sites refer to their
 * owner through Site.user.
 */
package com.cyravia.mcm.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The app user that owns sites and items. Only one user is active at a time; queries such as
 * "user.active" pick the current one.
 */
public class User extends RealmObject {

    /**
     * Account id handed over by the main app; copyToRealmOrUpdate replaces a stored user with the
     * same id.
     */
    @PrimaryKey
    private String id;
    private String username;
    /**
     * Setting this flag does not touch any other user's flag. A switch of users must clear the old
     * user's flag so that a user.active query finds a single match.
     */
    private boolean active;
    /**
     * Demo users get the sample SharePoint sites when they have none of their own.
     */
    private boolean demo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isDemo() {
        return demo;
    }

    public void setDemo(boolean demo) {
        this.demo = demo;
    }
}
