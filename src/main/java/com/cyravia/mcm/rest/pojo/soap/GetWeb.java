/*
 * Simple XML request element with one optional child whose text is set through setBody before the
 * object is serialized.
 */
package com.cyravia.mcm.rest.pojo.soap;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Webs.asmx GetWeb request, used to test basic credentials against a site. The body text is the
 * webUrl parameter.
 */
@Root(name = "GetWeb", strict = false)
public class GetWeb {

    @Element(name = "webUrl", required = false)
    private String body;

    public void setBody(String body) {
        this.body = body;
    }
}
