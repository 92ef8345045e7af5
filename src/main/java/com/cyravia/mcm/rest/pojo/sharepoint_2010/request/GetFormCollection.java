/*
 * Simple XML writes this as the GetFormCollection element in the SharePoint SOAP namespace, with
 * listName as its only child. The caller sets the list name before sending; if the name is null,
 * the element is left out.
 */
package com.cyravia.mcm.rest.pojo.sharepoint_2010.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Forms.asmx GetFormCollection request: asks for the forms of one list, which also tells whether
 * the list exists.
 */
@Root(name = "GetFormCollection", strict = false)
@Namespace(reference = "http://schemas.microsoft.com/sharepoint/soap/")
public class GetFormCollection {

    /**
     * Title or GUID of the list.
     */
    @Element(name = "listName", required = false)
    private String listName;

    public void setListName(String listName) {
        this.listName = listName;
    }
}
