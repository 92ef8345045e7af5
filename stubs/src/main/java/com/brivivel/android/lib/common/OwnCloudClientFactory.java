/*
 * Stand-in for OwnCloudClientFactory of the ownCloud-style client library (com.brivivel.android.lib), which no
 * registry serves: clients share one multi-threaded commons-httpclient connection manager.
 */
package com.brivivel.android.lib.common;

import android.content.Context;
import android.net.Uri;

import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

public class OwnCloudClientFactory {

    private static final int DEFAULT_DATA_TIMEOUT = 60000;
    private static final int DEFAULT_CONNECTION_TIMEOUT = 60000;

    private static MultiThreadedHttpConnectionManager sConnManager;

    public static OwnCloudClient createOwnCloudClient(Uri uri, Context context, boolean followRedirects) {
        OwnCloudClient client = new OwnCloudClient(uri, getConnectionManager());
        client.getParams().setSoTimeout(DEFAULT_DATA_TIMEOUT);
        client.getHttpConnectionManager().getParams().setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT);
        client.setFollowRedirects(followRedirects);
        return client;
    }

    private static synchronized MultiThreadedHttpConnectionManager getConnectionManager() {
        if (sConnManager == null) {
            sConnManager = new MultiThreadedHttpConnectionManager();
            HttpConnectionManagerParams params = sConnManager.getParams();
            params.setDefaultMaxConnectionsPerHost(5);
            params.setMaxTotalConnections(10);
        }
        return sConnManager;
    }
}
