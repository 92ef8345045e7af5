/*
 * Simple XML header element written under a literal prefixed name, with one attribute and text
 * content. The two-argument constructor fills both parts for writing. The empty one lets the
 * framework create an instance by reflection when reading.
 */
package com.cyravia.mcm.rest.pojo.soap.office365;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * WS-Addressing Action header of the token request, e.g.
 * a:Action soap12:mustUnderstand="1" with the RST/Issue action as text. The a: and soap12:
 * prefixes are declared on the envelope.
 */
@Root(name = "a:Action", strict = false)
public class Action {

    @Attribute(name = "soap12:mustUnderstand", required = false)
    private String mustUnderstand;

    @Text(required = false)
    private String value;

    public Action() {
    }

    public Action(String mustUnderstand, String value) {
        this.mustUnderstand = mustUnderstand;
        this.value = value;
    }
}
