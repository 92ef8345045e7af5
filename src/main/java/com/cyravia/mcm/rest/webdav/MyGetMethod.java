/*
 * A plain HTTP GET built on Jackrabbit's DavMethodBase so it can run through the WebDAV client.
 * Any status other than exactly 200, such as 206 or 304, counts as failure.
 */
package com.cyravia.mcm.rest.webdav;

import org.apache.jackrabbit.webdav.client.methods.DavMethodBase;

/**
 * Implements a GET method.
 */
public class MyGetMethod extends DavMethodBase {

    /**
     * Get resource at the specified uri.
     *
     * @param uri the uri the get is performed on
     */
    public MyGetMethod(String uri) {
        super(uri);
    }

    @Override
    public String getName() {
        return "GET";
    }

    /**
     * Succeeds only with a 200 response.
     */
    @Override
    public boolean isSuccess(int statusCode) {
        return statusCode == 200;
    }
}
