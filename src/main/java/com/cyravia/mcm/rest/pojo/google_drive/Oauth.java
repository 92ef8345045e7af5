/*
 * Gson reads only access_token from the refresh reply; any other key is ignored, so the refresh
 * token the caller already holds stays the one to use.
 */
package com.cyravia.mcm.rest.pojo.google_drive;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of Google's token endpoint to a refresh_token grant. Google keeps the refresh token, so
 * only a new access token comes back.
 */
public class Oauth {

    @SerializedName("access_token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
