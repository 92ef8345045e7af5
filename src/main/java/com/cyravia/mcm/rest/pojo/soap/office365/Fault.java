/*
 * Simple XML model of a SOAP fault that maps both the 1.2 and the 1.1 field names into one object,
 * so callers read one message whichever version the server answered with. Reading fills only the
 * elements present and leaves the rest null. getDetail then merges them into a single Detail, and
 * Detail.getText picks the most specific text from it.
 */
package com.cyravia.mcm.rest.pojo.soap.office365;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * A SOAP fault in place of the expected response. SOAP 1.2 faults carry Reason/Text and Detail;
 * SOAP 1.1 faults (and some asmx replies) carry faultstring and a lower-case detail.
 */
@Root(name = "Fault", strict = false)
public class Fault {

    /**
     * Path makes this read the Text child of Reason; the other fields sit directly under the fault
     * element.
     */
    @Element(name = "Text", required = false)
    @Path("Reason")
    private String reason;

    @Element(name = "faultstring", required = false)
    private String faultString;

    /**
     * Element names match case-sensitively, so the 1.2 "Detail" and the 1.1 "detail" need separate
     * fields of the same type.
     */
    @Element(name = "Detail", required = false)
    private Detail detail;

    @Element(name = "detail", required = false)
    private Detail detail11;

    /**
     * Never null: without a detail element the returned Detail carries the fault's reason, so
     * getDetail().getText() always says why the call failed.
     */
    public Detail getDetail() {
        // The 1.2 detail wins when both are present.
        Detail d = detail != null ? detail : detail11;
        if (d == null) {
            d = new Detail();
        }
        // A 1.1 fault with only faultstring "Server error" gets a new Detail, finds no text in it,
        // has no reason and so copies "Server error". A repeated call finds text already present
        // and copies nothing. The stored detail itself is changed here, not a copy.
        if (d.getText() == null) {
            d.reason = reason != null ? reason : faultString;
        }
        return d;
    }

    /**
     * Fault detail as the Microsoft services send it: the login service puts psf:error (with an
     * internal error text) there, SharePoint an errorstring.
     */
    @Root(strict = false)
    public static class Detail {

        /**
         * E.g. "The entered and stored passwords do not match." from psf:internalerror/psf:text.
         */
        @Element(name = "text", required = false)
        @Path("error/internalerror")
        private String internalErrorText;

        /**
         * E.g. "0x80048821" from psf:error/psf:value.
         */
        @Element(name = "value", required = false)
        @Path("error")
        private String errorValue;

        @Element(name = "errorstring", required = false)
        private String errorString;

        /**
         * The fault reason, filled in by Fault when the detail says nothing itself.
         */
        private String reason;

        /**
         * The most specific message available, trimmed; null only when the fault gave none.
         */
        public String getText() {
            // Priority example: a detail holding both an errorstring and an error value returns
            // the errorstring.
            String text = internalErrorText != null ? internalErrorText
                    : errorString != null ? errorString
                    : errorValue != null ? errorValue
                    : reason;
            // Trimming removes the line breaks and indentation that XML text nodes often carry, so
            // "\n  Bad request \n" gives "Bad request".
            return text != null ? text.trim() : null;
        }
    }
}
