/*
 * Gson reads the folder listing into Item objects, and the default empty array lets callers loop
 * over getItems without a null check.
 */
package com.cyravia.mcm.rest.pojo.dropbox;

import com.google.gson.annotations.SerializedName;

/**
 * Result of POST /2/files/list_folder: the entries of one folder.
 */
public class Body {
    /**
     * Gson fills this from the "entries" array; it stays an empty array when the key is missing.
     */
    @SerializedName("entries")
    private Item[] items = new Item[0];

    public Item[] getItems() {
        return items;
    }
}
