/*
 * Retrofit request interceptor that adds a Cookie header, set to a constant token string, to every
 * request it handles.
 */
package com.cyravia.mcm.rest;

import retrofit.RequestInterceptor;

public class CookieAuthorization implements RequestInterceptor {
    private String cookie;

    CookieAuthorization(String cookie) {
        this.cookie = cookie;
    }

    @Override
    public void intercept(RequestFacade request) {
        String token = "COOKIE";
        request.addHeader("Cookie", token);
    }
}
