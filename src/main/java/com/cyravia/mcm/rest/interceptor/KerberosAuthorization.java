package com.cyravia.mcm.rest.interceptor;

import android.util.Base64;

import retrofit.RequestInterceptor;

/**
 * For SharePoint sites reached with a client certificate. The certificate only secures the
 * connection (ServiceFactory puts it into the client's TLS setup); the site behind it still asks
 * for the user's credentials, which go along as Basic credentials.
 */
public class KerberosAuthorization implements RequestInterceptor {
    private String credentials;

    public KerberosAuthorization(String username, String password) {
        String userPass = (username == null ? "" : username) + ":" + (password == null ? "" : password);
        this.credentials = "Basic " + Base64.encodeToString(userPass.getBytes(), Base64.NO_WRAP);
    }

    @Override
    public void intercept(RequestFacade request) {
        request.addHeader("Authorization", credentials);
    }
}
