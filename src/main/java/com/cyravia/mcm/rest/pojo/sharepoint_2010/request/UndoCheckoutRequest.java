/*
 * The caller sets pageUrl, and Simple XML writes the UndoCheckOut element in the SharePoint SOAP
 * namespace; if pageUrl is null, the element is written with no children.
 */
package com.cyravia.mcm.rest.pojo.sharepoint_2010.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Lists.asmx UndoCheckOut request: drops the check-out of the file at pageUrl.
 */
@Root(name = "UndoCheckOut", strict = false)
@Namespace(reference = "http://schemas.microsoft.com/sharepoint/soap/")
public class UndoCheckoutRequest {

    /**
     * Full URL of the file.
     */
    @Element(name = "pageUrl", required = false)
    private String pageUrl;

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }
}
