/*
 * Reads an UndoCheckOutResponse in the SharePoint SOAP namespace into a single success flag.
 */
package com.cyravia.mcm.rest.pojo.sharepoint_2010.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "UndoCheckOutResponse", strict = false)
@Namespace(reference = "http://schemas.microsoft.com/sharepoint/soap/")
public class UndoCheckoutResponse {
    /**
     * The element is optional, so a reply without UndoCheckOutResult still parses and leaves
     * false, which a caller can't tell apart from a failed undo.
     */
    @Element(name = "UndoCheckOutResult", required = false)
    private boolean undoCheckout;

    public boolean getUndoCheckout() {
        return undoCheckout;
    }

    public void setUndoCheckout(boolean undoCheckout) {
        this.undoCheckout = undoCheckout;
    }
}
