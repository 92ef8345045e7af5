/*
 * Gson reads both tokens from the token reply, and the Box subclass reuses this mapping.
 * getRefreshToken is null when the server sends no new refresh token, so in that case the one held
 * before remains the only one available.
 */
package com.cyravia.mcm.rest.pojo.one_drive;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of an OAuth 2 token endpoint (Microsoft account, Azure AD, and Dropbox's code exchange):
 * the new access token and, where the server issues one, a new refresh token.
 */
public class Oauth {

    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
