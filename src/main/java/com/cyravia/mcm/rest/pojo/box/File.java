/*
 * Gson fills these fields from a Box file or folder reply, and the getters hand them back
 * unchanged, with no date parsing.
 */
package com.cyravia.mcm.rest.pojo.box;

import com.google.gson.annotations.SerializedName;

/**
 * Box file or folder information from GET /files/{id} or GET /folders/{id}. Dates stay as the
 * ISO 8601 text Box sends, e.g. "2012-12-12T10:53:43-08:00".
 */
public class File {

    @SerializedName("id")
    private String id;
    @SerializedName("etag")
    private String etag;
    /**
     * A primitive long, so a reply without a size reads as 0.
     */
    @SerializedName("size")
    private long size;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("modified_at")
    private String modifiedAt;

    public String getId() {
        return id;
    }

    public String getEtag() {
        return etag;
    }

    public long getSize() {
        return size;
    }

    /**
     * The creation date ("created_at").
     */
    public String getCreatedModified() {
        return createdAt;
    }

    /**
     * The last modification date ("modified_at").
     */
    public String getLastModified() {
        return modifiedAt;
    }
}
