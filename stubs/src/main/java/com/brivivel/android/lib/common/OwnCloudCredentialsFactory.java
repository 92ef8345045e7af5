/*
 * Stand-in for OwnCloudCredentialsFactory of the ownCloud-style client library (com.brivivel.android.lib), which
 * no registry serves: basic credentials, sent preemptively through commons-httpclient 3.1.
 */
package com.brivivel.android.lib.common;

import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.auth.AuthScope;

import java.util.ArrayList;
import java.util.List;

public class OwnCloudCredentialsFactory {

    private static final String CREDENTIAL_CHARSET = "UTF-8";

    public static OwnCloudCredentials newBasicCredentials(String username, String password) {
        return new BasicCredentials(username, password);
    }

    private static class BasicCredentials implements OwnCloudCredentials {

        private final String mUsername;
        private final String mPassword;

        BasicCredentials(String username, String password) {
            mUsername = username != null ? username : "";
            mPassword = password != null ? password : "";
        }

        @Override
        public void applyTo(OwnCloudClient client) {
            List<String> authPrefs = new ArrayList<String>(1);
            authPrefs.add(AuthPolicy.BASIC);
            client.getParams().setParameter(AuthPolicy.AUTH_SCHEME_PRIORITY, authPrefs);
            client.getParams().setAuthenticationPreemptive(true);
            client.getParams().setCredentialCharset(CREDENTIAL_CHARSET);
            client.getState().clearCredentials();
            client.getState().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(mUsername, mPassword));
        }
    }
}
