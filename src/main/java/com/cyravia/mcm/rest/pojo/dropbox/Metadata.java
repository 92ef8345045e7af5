/*
 * Wraps one search match so Gson can reach the Item nested under "metadata"; getItem is null when
 * that key is absent.
 */
package com.cyravia.mcm.rest.pojo.dropbox;

import com.google.gson.annotations.SerializedName;

/**
 * One match of POST /2/files/search; the matching entry sits under "metadata".
 */
public class Metadata {

    @SerializedName("metadata")
    private Item item;

    public Item getItem() {
        return item;
    }
}
