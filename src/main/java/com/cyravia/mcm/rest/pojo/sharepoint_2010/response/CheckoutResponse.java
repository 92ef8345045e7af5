/*
 * Reads a CheckOutFileResponse in the SharePoint SOAP namespace into a single success flag.
 */
package com.cyravia.mcm.rest.pojo.sharepoint_2010.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "CheckOutFileResponse", strict = false)
@Namespace(reference = "http://schemas.microsoft.com/sharepoint/soap/")
public class CheckoutResponse {
    /**
     * The element is optional, so a reply without CheckOutFileResult still parses and leaves
     * false, which looks the same as a reported failure.
     */
    @Element(name = "CheckOutFileResult", required = false)
    private boolean checkout;

    public boolean getCheckout() {
        return checkout;
    }

    public void setCheckout(boolean checkout) {
        this.checkout = checkout;
    }
}
