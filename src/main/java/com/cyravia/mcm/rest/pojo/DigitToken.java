/*
 * Maps a single element of the context-info reply to a String. The root is non-strict, so all
 * other elements are skipped.
 */
package com.cyravia.mcm.rest.pojo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Reply of the SharePoint 2013 POST /_api/contextinfo (d:GetContextWebInformation). The form
 * digest goes into the X-RequestDigest header of every write request.
 */
@Root(name = "GetContextWebInformation", strict = false)
public class DigitToken {

    /**
     * E.g. "0x5A9B...,17 Mar 2016 10:00:00 -0000"; null when the element is missing.
     */
    @Element(name = "FormDigestValue", required = false)
    private String token;

    /**
     * Returns the value unsplit, with the part after the comma still in it.
     */
    public String getToken() {
        return token;
    }
}
