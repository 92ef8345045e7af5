/*
 * Simple XML element read only for its text content. Because strict is false, the Id attribute and
 * any other unmapped parts pass without error. getValue may be null when the element has no text.
 */
package com.cyravia.mcm.rest.pojo.soap.office365;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * The issued token of the Office 365 token service, e.g.
 * wsse:BinarySecurityToken Id="Compact0" with "t=...&amp;p=" as text. The text is posted as it is to
 * the site's sign-in page to get the FedAuth and rtFa cookies.
 */
@Root(name = "BinarySecurityToken", strict = false)
public class BinarySecurityToken {

    @Text(required = false)
    private String value;

    public String getValue() {
        return value;
    }
}
