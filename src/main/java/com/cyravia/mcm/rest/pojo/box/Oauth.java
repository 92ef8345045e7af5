package com.cyravia.mcm.rest.pojo.box;

/**
 * Reply of Box's POST /oauth2/token, for both the code exchange and the refresh. Box hands out a
 * new refresh token with every access token.
 */
public class Oauth extends com.cyravia.mcm.rest.pojo.one_drive.Oauth {
}
