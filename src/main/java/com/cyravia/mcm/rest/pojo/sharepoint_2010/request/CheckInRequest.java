/*
 * The caller sets the three fields, and Simple XML writes the object as the CheckInFile element in
 * the SharePoint SOAP namespace. Because every element has required = false, fields left null are
 * left out of the written XML.
 */
package com.cyravia.mcm.rest.pojo.sharepoint_2010.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Lists.asmx CheckInFile request. CheckinType is "0" for a minor, "1" for a major and "2" for an
 * overwrite check-in.
 */
@Root(name = "CheckInFile", strict = false)
@Namespace(reference = "http://schemas.microsoft.com/sharepoint/soap/")
public class CheckInRequest {

    /**
     * Full URL of the file, e.g. "https://server/Shared Documents/a.docx".
     */
    @Element(name = "pageUrl", required = false)
    private String pageUrl;

    /**
     * Comment stored with the new version of the file.
     */
    @Element(name = "comment", required = false)
    private String comment;

    /**
     * Kept as a string, so the caller passes the digit itself and it is written as the element's
     * text.
     */
    @Element(name = "CheckinType", required = false)
    private String checkinType;

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCheckinType(String checkinType) {
        this.checkinType = checkinType;
    }
}
