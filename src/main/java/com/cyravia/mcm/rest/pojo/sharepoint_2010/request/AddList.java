/*
 * Simple XML request body for AddList that writes listName and templateID as optional child
 * elements.
 */
package com.cyravia.mcm.rest.pojo.sharepoint_2010.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "AddList", strict = false)
public class AddList {
    @Element(name = "listName", required = false)
    private String listName;
    /**
     * Starts as 101 and has no setter, so a caller building a request cannot choose another
     * template through this class.
     */
    @Element(name = "templateID", required = false)
    private String templateID = "101";

    public String getListName() {
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }
}
