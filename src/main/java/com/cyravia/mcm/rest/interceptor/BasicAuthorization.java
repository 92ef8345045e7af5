/*
 * Computes one Basic Authorization value from a user name and password, and adds it unchanged to
 * every request of the service the interceptor is set on.
 */
package com.cyravia.mcm.rest.interceptor;

import android.util.Base64;

import retrofit.RequestInterceptor;

/**
 * Adds HTTP Basic credentials to every request, for SharePoint sites with basic authentication.
 */
public class BasicAuthorization implements RequestInterceptor {
    /**
     * Fixed at construction, so a changed password needs a new interceptor.
     */
    private String credentials;

    public BasicAuthorization(String username, String password) {
        // Null parts become empty, so null and "" give the same header; for example, user "u" with
        // a null password encodes "u:".
        String userPass = (username == null ? "" : username) + ":" + (password == null ? "" : password);
        // NO_WRAP keeps the value on one line; a wrapped value breaks the header.
        this.credentials = "Basic " + Base64.encodeToString(userPass.getBytes(), Base64.NO_WRAP);
    }

    @Override
    public void intercept(RequestFacade request) {
        request.addHeader("Authorization", credentials);
    }
}
