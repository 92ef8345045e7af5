/*
 * Adds nothing of its own: every request gets the same Basic header that BasicAuthorization builds
 * from the given user name and password.
 */
package com.cyravia.mcm.rest.interceptor;

/**
 * For SharePoint sites reached with a client certificate. The certificate only secures the
 * connection (ServiceFactory puts it into the client's TLS setup); the site behind it still asks
 * for the user's credentials, which go along as Basic credentials.
 */
public class KerberosAuthorization extends BasicAuthorization {

    public KerberosAuthorization(String username, String password) {
        super(username, password);
    }
}
