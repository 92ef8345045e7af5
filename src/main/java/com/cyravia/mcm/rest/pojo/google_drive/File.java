/*
 * Gson reads just the id and title of the created file and ignores every other field of the reply;
 * both are null when the reply lacks them.
 */
package com.cyravia.mcm.rest.pojo.google_drive;

import com.google.gson.annotations.SerializedName;

/**
 * The file resource Drive v2 returns after creating a file (POST /drive/v2/files); only its id
 * and title are needed.
 */
public class File {

    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
