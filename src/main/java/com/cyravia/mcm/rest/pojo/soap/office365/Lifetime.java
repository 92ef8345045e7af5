/*
 * Simple XML model of a token's validity window. Both values stay the strings the server sent and
 * have no accessors in this class, so nothing here parses or exposes them.
 */
package com.cyravia.mcm.rest.pojo.soap.office365;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * WS-Trust lifetime of a token: when it was created and when it expires, as UTC times such as
 * "2016-03-01T10:15:30Z". The wsu: prefix is declared on the envelope.
 */
@Root(name = "t:Lifetime", strict = false)
public class Lifetime {

    @Element(name = "wsu:Created", required = false)
    private String created;

    @Element(name = "wsu:Expires", required = false)
    private String expires;
}
