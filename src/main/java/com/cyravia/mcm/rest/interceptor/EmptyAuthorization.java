/*
 * A no-op interceptor: requests pass through unchanged, so a service can be built the same way
 * before any token exists.
 */
package com.cyravia.mcm.rest.interceptor;

import retrofit.RequestInterceptor;

/**
 * For Dropbox and Silversync sites that are not authorized yet: the token requests carry their
 * credentials in the body, so nothing is added.
 */
public class EmptyAuthorization implements RequestInterceptor {

    @Override
    public void intercept(RequestFacade request) {
        // No header: there is no token to send yet.
    }
}
