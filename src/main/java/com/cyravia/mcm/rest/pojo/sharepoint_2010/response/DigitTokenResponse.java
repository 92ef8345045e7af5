/*
 * Simple XML reads the digest out of the SOAP reply, and strict = false lets it skip every element
 * that is not mapped here. Because the token can be null, callers must check getToken before
 * putting it in a header.
 */
package com.cyravia.mcm.rest.pojo.sharepoint_2010.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Sites.asmx GetUpdatedFormDigest response. The digest goes into the X-RequestDigest header of
 * every write request.
 */
@Root(name = "GetUpdatedFormDigestResponse", strict = false)
@Namespace(reference = "http://schemas.microsoft.com/sharepoint/soap/")
public class DigitTokenResponse {

    /**
     * E.g. "0x5A9B...,17 Mar 2016 10:00:00 -0000"; null when the element is missing.
     */
    @Element(name = "GetUpdatedFormDigestResult", required = false)
    private String token;

    public String getToken() {
        return token;
    }
}
