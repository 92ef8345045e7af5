/*
 * Folder id and name filled by Gson, with plain getters and setters; either field is null when the
 * JSON lacks its key. Both fields are Strings, which are serializable themselves, so instances can
 * be written with Java serialization.
 */
package com.cyravia.mcm.rest.webdav;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Id and name of a folder made while copying a folder tree, read by Gson from {"id":..,"name":..}
 * and matched by name when the files are uploaded into it.
 */
public class ResponseAfterCreateFolder implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
