/*
 * The caller builds one with setId and passes it in a list to Item.setParents, so Gson writes
 * {"id": ...} for each parent of a new item.
 */
package com.cyravia.mcm.rest.pojo.google_drive;

import com.google.gson.annotations.SerializedName;

/**
 * Reference to a parent folder in a Drive v2 file's "parents" list.
 */
public class Parent {

    @SerializedName("id")
    private String id;

    public void setId(String id) {
        this.id = id;
    }
}
