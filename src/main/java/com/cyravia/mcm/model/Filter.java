/*
 * Plain, unpersisted holder of a listing's sort and filter choices; its defaults sort by name,
 * show all items and leave the date range open. Fields are only stored and returned, with no check
 * that a code is in range.
 */
package com.cyravia.mcm.model;

import java.util.LinkedHashMap;

/**
 * Sort and filter choices for a file listing: sort order, item type, chosen file formats and a
 * last-modified date range.
 */
public class Filter {

    /**
     * 1 sorts by name, 2 by file type, 3 by last-modified date.
     */
    private int sortBy = 1;
    /**
     * 0 shows all items, 1 files only, 2 folders only, -1 only the formats selected in fileTypes.
     */
    private int itemType = 0;
    /**
     * Upper-cased file format mapped to whether it is selected, in display order.
     */
    private LinkedHashMap<String, Boolean> fileTypes = new LinkedHashMap<>();
    /**
     * Bounds of the last-modified range as time stamps; -1 leaves that end open.
     */
    private long dateFrom = -1;
    private long dateTo = -1;

    public int getSortBy() {
        return sortBy;
    }

    public void setSortBy(int sortBy) {
        this.sortBy = sortBy;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Returns the held map itself, so a caller that changes it changes this filter's selection.
     */
    public LinkedHashMap<String, Boolean> getFileTypes() {
        return fileTypes;
    }

    /**
     * Keeps the given map as is; passing null leaves the filter with no format map.
     */
    public void setFileTypes(LinkedHashMap<String, Boolean> fileTypes) {
        this.fileTypes = fileTypes;
    }

    public long getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(long dateFrom) {
        this.dateFrom = dateFrom;
    }

    public long getDateTo() {
        return dateTo;
    }

    public void setDateTo(long dateTo) {
        this.dateTo = dateTo;
    }
}
