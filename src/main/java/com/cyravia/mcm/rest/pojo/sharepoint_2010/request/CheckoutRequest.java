/*
 * Simple XML body for a CheckOutFile call in the SharePoint SOAP namespace that carries the page
 * URL, the checkout-to-local choice and the last-modified value.
 */
package com.cyravia.mcm.rest.pojo.sharepoint_2010.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "CheckOutFile", strict = false)
@Namespace(reference = "http://schemas.microsoft.com/sharepoint/soap/")
public class CheckoutRequest {
    /**
     * All three elements are optional, so a field left null is left out of the written XML and
     * doesn't stop serialization.
     */
    @Element(name = "pageUrl", required = false)
    private String pageUrl;
    /**
     * This is a String, not a boolean, so the caller must supply the exact text the service
     * expects.
     */
    @Element(name = "checkoutToLocal", required = false)
    private String checkoutToLocal;
    @Element(name = "lastmodified", required = false)
    private String lastmodified;

    public String getCheckoutToLocal() {
        return checkoutToLocal;
    }

    public void setCheckoutToLocal(String checkoutToLocal) {
        this.checkoutToLocal = checkoutToLocal;
    }

    public String getLastmodified() {
        return lastmodified;
    }

    public void setLastmodified(String lastmodified) {
        this.lastmodified = lastmodified;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }
}
