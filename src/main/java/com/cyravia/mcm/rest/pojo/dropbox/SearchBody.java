/*
 * Gson target for a search reply: the JSON "matches" array is read into the Metadata array that
 * getItems returns.
 */
package com.cyravia.mcm.rest.pojo.dropbox;

import com.google.gson.annotations.SerializedName;

public class SearchBody {
    @SerializedName("matches")
    private Metadata[] items;

    public Metadata[] getItems() {
        return items;
    }

    public void setItems(Metadata[] items) {
        this.items = items;
    }
}
