/*
 * Lists the actions that can be applied to an item, each paired with a fixed string through
 * getValue.
 */
package com.cyravia.mcm.model;

public enum ItemAction {
    OPEN("open"),
    CHECK_OUT("checkOut"),
    CHECK_IN("checkIn"),
    ADD_TO_FAV("addToFavourite"),
    DELETE_FROM_SHAREPOINT("deleteFromSharepoint"),
    DOWNLOAD_TO_LOCAL("downloadToLocal"),
    REFRESH("refresh"),
    MULTISELECT_DOWNLOAD("multiselectDownload"),
    DOWNLOAD_FOR_COPY("downloadForCopy");

    /**
     * The string given to each constant, returned unchanged by getValue.
     */
    private String value;

    ItemAction(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
