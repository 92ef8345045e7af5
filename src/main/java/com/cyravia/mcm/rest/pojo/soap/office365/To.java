/*
 * Simple XML header element written under a literal prefixed name, with one attribute and text
 * content, both taken from the two-argument constructor. Neither is marked required, so a null one
 * does not fail writing. The empty constructor serves reflective reading.
 */
package com.cyravia.mcm.rest.pojo.soap.office365;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * WS-Addressing To header of the token request: the address of the token service.
 */
@Root(name = "a:To", strict = false)
public class To {

    @Attribute(name = "soap12:mustUnderstand", required = false)
    private String mustUnderstand;

    @Text(required = false)
    private String value;

    public To() {
    }

    public To(String mustUnderstand, String value) {
        this.mustUnderstand = mustUnderstand;
        this.value = value;
    }
}
