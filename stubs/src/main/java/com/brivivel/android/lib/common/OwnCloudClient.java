/*
 * Stand-in for OwnCloudClient of the ownCloud-style client library (com.brivivel.android.lib), which no registry
 * serves: a commons-httpclient 3.1 HttpClient bound to one server, whose WebDAV root is
 * {server}/remote.php/webdav.
 */
package com.brivivel.android.lib.common;

import android.net.Uri;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpMethod;

import java.io.IOException;

public class OwnCloudClient extends HttpClient {

    private static final String WEBDAV_PATH = "/remote.php/webdav";

    private final Uri mBaseUri;
    private boolean mFollowRedirects;

    public OwnCloudClient(Uri baseUri, HttpConnectionManager connectionMgr) {
        super(connectionMgr);
        mBaseUri = baseUri;
    }

    public void setCredentials(OwnCloudCredentials credentials) {
        credentials.applyTo(this);
    }

    /** The WebDAV root of the server, without a trailing slash. */
    public Uri getWebdavUri() {
        String base = mBaseUri.toString();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return Uri.parse(base + WEBDAV_PATH);
    }

    public void setFollowRedirects(boolean followRedirects) {
        mFollowRedirects = followRedirects;
    }

    @Override
    public int executeMethod(HttpMethod method) throws IOException {
        try {
            method.setFollowRedirects(mFollowRedirects);
        } catch (IllegalArgumentException e) {
            // commons-httpclient does not redirect requests that carry a body (PUT, PROPFIND, ...)
        }
        return super.executeMethod(method);
    }
}
