/*
 * Callers either read a parsed item through the getters, or fill a fresh one with setTitle,
 * setMimeType and setParents before it is sent as the metadata of a new file or folder. Content is
 * fetched through downloadUrl for ordinary files and through exportLinks for Google documents.
 */
package com.cyravia.mcm.rest.pojo.google_drive;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A Drive v2 file resource. It is read from list and metadata replies and also written as the
 * metadata of a new file or folder (title, mimeType, parents); Gson leaves null fields out, so
 * only what was set is sent.
 */
public class Item {

    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    /**
     * "application/vnd.google-apps.folder" for folders, "application/vnd.google-apps.*" for Google
     * documents, which have exportLinks instead of a downloadUrl.
     */
    @SerializedName("mimeType")
    private String mimeType;
    /**
     * RFC 3339 dates, e.g. "2016-03-01T10:15:30.000Z".
     */
    @SerializedName("createdDate")
    private String createdDate;
    @SerializedName("modifiedDate")
    private String modifiedDate;
    /**
     * Drive sends the size as a string of digits; Google documents have none. Boxed so that a new
     * file's metadata does not carry a size.
     */
    @SerializedName("fileSize")
    private Long fileSize;
    @SerializedName("thumbnailLink")
    private String thumbnailLink;
    @SerializedName("downloadUrl")
    private String downloadUrl;
    /**
     * Null when the reply has no "exportLinks" key.
     */
    @SerializedName("exportLinks")
    private ExportLinks exportLinks;
    /**
     * Null on parsed items unless the reply carries parents; for a new item the caller sets it to
     * name the folder it goes in.
     */
    @SerializedName("parents")
    private List<Parent> parents;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    /**
     * 0 when Drive reports no size.
     */
    public long getFileSize() {
        // The unboxing happens only after the null test, so a missing size gives 0 instead of a
        // NullPointerException; e.g. a Google document returns 0.
        return fileSize != null ? fileSize : 0;
    }

    public String getThumbnailLink() {
        return thumbnailLink;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public ExportLinks getExportLinks() {
        return exportLinks;
    }

    /**
     * The list is stored as given, so later changes the caller makes to it show up in what is
     * sent.
     */
    public void setParents(List<Parent> parents) {
        this.parents = parents;
    }
}
