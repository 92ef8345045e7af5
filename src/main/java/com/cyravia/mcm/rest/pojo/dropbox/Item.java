/*
 * Gson maps each Dropbox entry onto these fields; callers read the id, name, lower-case path,
 * client time and size, and use isFolder to pick out folders.
 */
package com.cyravia.mcm.rest.pojo.dropbox;

import com.google.gson.annotations.SerializedName;

/**
 * Metadata of one Dropbox entry. The ".tag" key tells files, folders and deleted entries apart;
 * folders carry no size and no dates.
 */
public class Item {

    @SerializedName(".tag")
    private String tag;
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("path_lower")
    private String pathLower;
    /**
     * ISO 8601 time the file was last changed on the client, e.g. "2015-05-12T15:50:38Z".
     */
    @SerializedName("client_modified")
    private String clientModified;
    /**
     * A primitive long, so folders, which carry no size, read as 0.
     */
    @SerializedName("size")
    private long size;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPathLower() {
        return pathLower;
    }

    public String getClientModified() {
        return clientModified;
    }

    public long getSize() {
        return size;
    }

    /**
     * Files and deleted entries both give false; only the exact tag "folder" counts, and a null
     * tag gives false.
     */
    public boolean isFolder() {
        return "folder".equals(tag);
    }
}
