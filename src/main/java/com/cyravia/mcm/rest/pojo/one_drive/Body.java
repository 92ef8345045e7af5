/*
 * Gson target for a listing reply: its JSON "value" array becomes the Item array exposed through
 * getValues and setValues.
 */
package com.cyravia.mcm.rest.pojo.one_drive;

import com.google.gson.annotations.SerializedName;

public class Body {
    @SerializedName("value")
    private Item[] items;

    public Item[] getValues() {
        return items;
    }

    public void setValues(Item[] items) {
        this.items = items;
    }
}
