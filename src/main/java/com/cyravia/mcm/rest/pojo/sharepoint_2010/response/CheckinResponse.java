/*
 * Reads a CheckInFileResponse in the SharePoint SOAP namespace into a single success flag.
 */
package com.cyravia.mcm.rest.pojo.sharepoint_2010.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "CheckInFileResponse", strict = false)
@Namespace(reference = "http://schemas.microsoft.com/sharepoint/soap/")
public class CheckinResponse {
    /**
     * The element is optional, so a reply without CheckInFileResult still parses and leaves false,
     * which looks the same as an explicit false.
     */
    @Element(name = "CheckInFileResult", required = false)
    private boolean checkin;

    public boolean getCheckin() {
        return checkin;
    }

    public void setCheckin(boolean checkin) {
        this.checkin = checkin;
    }
}
