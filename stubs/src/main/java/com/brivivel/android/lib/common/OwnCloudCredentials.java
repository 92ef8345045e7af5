/*
 * Stand-in for OwnCloudCredentials of the ownCloud-style client library (com.brivivel.android.lib), which no
 * registry serves: credentials that an OwnCloudClient applies to its commons-httpclient state.
 */
package com.brivivel.android.lib.common;

public interface OwnCloudCredentials {

    void applyTo(OwnCloudClient client);
}
