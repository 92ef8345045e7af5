/*
 * Holds the item list Gson parses from a Box collection reply; callers walk getEntries and ask
 * each Entry whether it is a folder.
 */
package com.cyravia.mcm.rest.pojo.box;

import com.google.gson.annotations.SerializedName;

/**
 * A Box item collection, as returned by GET /folders/{id}/items and GET /search.
 */
public class Body {
    /**
     * Gson fills this from the "entries" array; it is an empty array, never null, when the
     * collection has no items.
     */
    @SerializedName("entries")
    private Entry[] entries = new Entry[0];

    /**
     * Returns the array itself, not a copy, so changes made to it show in this object.
     */
    public Entry[] getEntries() {
        return entries;
    }
}
