package com.cyravia.mcm.rest.pojo.box;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of Box's POST /oauth2/token, for both the code exchange and the refresh. Box hands out a
 * new refresh token with every access token.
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
