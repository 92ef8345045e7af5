/*
 * The caller fills a FolderRequest through the setters and Gson writes it as the JSON body; by
 * Gson's default, any field left null is dropped from the output.
 */
package com.cyravia.mcm.rest.pojo.one_drive;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the request that creates a folder (POST .../children), e.g.
 * {"name":"New","folder":{},"@name.conflictBehavior":"rename"}.
 */
public class FolderRequest {

    @SerializedName("name")
    private String name;
    /**
     * An empty folder facet marks the new item as a folder.
     */
    @SerializedName("folder")
    private Folder folder;
    /**
     * "rename", "replace" or "fail": what the server does when the name is taken.
     */
    @SerializedName("@name.conflictBehavior")
    private String conflictBehavior;

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Passing an empty Folder writes the facet as {}; leaving it null drops the key, and the new
     * item is then not marked as a folder.
     */
    public void setFolder(Folder folder) {
        this.folder = folder;
    }

    /**
     * The value goes out as given; nothing here checks it against the three allowed words.
     */
    public void setConflictBehavior(String conflictBehavior) {
        this.conflictBehavior = conflictBehavior;
    }
}
