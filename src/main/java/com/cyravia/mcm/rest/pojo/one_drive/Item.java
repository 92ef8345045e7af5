/*
 * Gson reads each driveItem of a listing or metadata reply into this class; callers test getFolder
 * for null to tell files from folders, and read the name, size and the two dates as sent.
 */
package com.cyravia.mcm.rest.pojo.one_drive;

import com.google.gson.annotations.SerializedName;

/**
 * A OneDrive driveItem. Folders carry a "folder" facet and files a "file" facet, so a null folder
 * means the item is a file.
 */
public class Item {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    /**
     * A primitive long, so a reply without a size reads as 0.
     */
    @SerializedName("size")
    private long size;
    /**
     * ISO 8601 dates, e.g. "2016-03-01T10:15:30.123Z".
     */
    @SerializedName("createdDateTime")
    private String createdDateTime;
    @SerializedName("lastModifiedDateTime")
    private String lastModifiedDateTime;
    @SerializedName("folder")
    private Folder folder;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public String getLastModifiedDateTime() {
        return lastModifiedDateTime;
    }

    /**
     * Non-null means the item is a folder; the facet's contents are not read here.
     */
    public Folder getFolder() {
        return folder;
    }
}
