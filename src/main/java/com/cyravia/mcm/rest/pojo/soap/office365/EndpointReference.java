/*
 * Simple XML element with one address child. The one-argument constructor fills it for writing;
 * the empty one serves reflective reading.
 */
package com.cyravia.mcm.rest.pojo.soap.office365;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The site a security token is asked for, inside wsp:AppliesTo.
 */
@Root(name = "a:EndpointReference", strict = false)
public class EndpointReference {

    @Element(name = "a:Address", required = false)
    private String address;

    public EndpointReference() {
    }

    public EndpointReference(String address) {
        this.address = address;
    }
}
