/*
 * Gson fills only the items array. After parsing, the setters record which folder the list came
 * from, and getServerPath and getTitle give that back.
 */
package com.cyravia.mcm.rest.pojo.google_drive;

import com.google.gson.annotations.SerializedName;

/**
 * A Drive v2 file list (GET /drive/v2/files). googleId, serverPath and title are not part of the
 * reply: the service stamps them with the folder the list belongs to, so they are transient and
 * Gson leaves them alone.
 */
public class Body {

    /**
     * Empty, not null, when the reply has no "items" key.
     */
    @SerializedName("items")
    private Item[] items = new Item[0];

    private transient String googleId;
    private transient String serverPath;
    private transient String title;

    public Item[] getItems() {
        return items;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    public String getServerPath() {
        return serverPath;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
