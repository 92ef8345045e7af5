/*
 * Gson maps one collection entry onto these fields, and isFolder compares the type string so
 * callers can split folders from files and web links.
 */
package com.cyravia.mcm.rest.pojo.box;

import com.google.gson.annotations.SerializedName;

/**
 * One mini item of a Box collection: a file, folder or web link.
 */
public class Entry {

    /**
     * "file", "folder" or "web_link".
     */
    @SerializedName("type")
    private String type;
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * A null or unknown type gives false, because the literal is the receiver of equals; files and
     * web links both give false.
     */
    public boolean isFolder() {
        return "folder".equals(type);
    }
}
