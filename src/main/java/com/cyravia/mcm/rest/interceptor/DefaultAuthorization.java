/*
 * Stateless interceptor that adds one constant header and no credentials to every request, so a
 * single instance can serve any number of services.
 */
package com.cyravia.mcm.rest.interceptor;

import retrofit.RequestInterceptor;

/**
 * For SharePoint sites signed in with cookies (forms, Office 365, web forms): the client's cookie
 * store sends the session cookies, so no credentials are added. The header asks SharePoint to
 * answer an expired session with 403 instead of redirecting to its login page, which lets the
 * services notice it and sign in again.
 */
public class DefaultAuthorization implements RequestInterceptor {

    @Override
    public void intercept(RequestFacade request) {
        request.addHeader("X-FORMS_BASED_AUTH_ACCEPTED", "f");
    }
}
