/*
 * Simple XML header element with one address child. The argument constructor fills it for writing;
 * the empty one lets the framework instantiate it when reading.
 */
package com.cyravia.mcm.rest.pojo.soap.office365;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * WS-Addressing ReplyTo header; the anonymous address makes the reply come back on the same
 * connection.
 */
@Root(name = "a:ReplyTo", strict = false)
public class ReplyTo {

    @Element(name = "a:Address", required = false)
    private String address;

    public ReplyTo() {
    }

    public ReplyTo(String address) {
        this.address = address;
    }
}
