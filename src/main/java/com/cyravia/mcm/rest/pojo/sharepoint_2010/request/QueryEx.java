/*
 * Simple XML request body for QueryEx that wraps one queryXml string element.
 */
package com.cyravia.mcm.rest.pojo.sharepoint_2010.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "QueryEx", strict = false)
public class QueryEx {
    /**
     * Required by default, so serializing while queryXml is still null raises an error instead of
     * leaving the element out.
     */
    @Element(name = "queryXml")
    private String queryXml;

    public String getQueryXml() {
        return queryXml;
    }

    public void setQueryXml(String queryXml) {
        this.queryXml = queryXml;
    }
}
