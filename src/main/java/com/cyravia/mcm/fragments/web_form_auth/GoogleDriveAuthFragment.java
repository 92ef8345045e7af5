/*
 * Signs a Google Drive account in. The consent address asks for Drive access with offline access
 * and a forced consent prompt, and suggests the site's user name as the account. The base class
 * loads it with the user agent from getUserAgent and catches the loopback redirect. exchangeCode
 * then trades the code for tokens kept in the site's GoogleSite.
 */
package com.cyravia.mcm.fragments.web_form_auth;

import com.cyravia.mcm.model.GoogleSite;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.rest.googledrive.GoogleDriveInterface;
import com.cyravia.mcm.rest.pojo.one_drive.Oauth;
import com.cyravia.mcm.utils.WebFormAuthTools;

import retrofit.RestAdapter;

/**
 * Google Drive sign-in: Google's consent page for the Drive scope (with offline access, so a
 * refresh token comes too), then the code of the loopback redirect exchanged at
 * https://www.googleapis.com/oauth2/v4/token (GoogleDriveInterface.oauth). Google refuses embedded
 * browsers, so the page is asked for with a desktop browser's user agent.
 */
public class GoogleDriveAuthFragment extends WebViewAuthFragment {
    public static final String AUTHORIZE_URL = "https://accounts.google.com/o/oauth2/v2/auth";
    public static final String API_URL = "https://www.googleapis.com";
    public static final String CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_GOOGLE_CLIENT_SECRET";
    public static final String REDIRECT_URL = "http://localhost";
    public static final String SCOPE = "https://www.googleapis.com/auth/drive";

    public static GoogleDriveAuthFragment newInstance() {
        return new GoogleDriveAuthFragment();
    }

    @Override
    protected String getAuthorizationUrl() {
        // prompt=consent makes Google show the consent page on every sign-in, together with
        // access_type=offline, so that an exchange can return a refresh token along with the
        // access token.
        String url = AUTHORIZE_URL + "?response_type=code&client_id=" + urlEncode(CLIENT_ID)
                + "&redirect_uri=" + urlEncode(REDIRECT_URL) + "&scope=" + urlEncode(SCOPE)
                + "&access_type=offline&prompt=consent";
        // A null or empty user name adds no hint, and the user picks the account on Google's page.
        if (site.getUsername() != null && !site.getUsername().isEmpty()) {
            url += "&login_hint=" + urlEncode(site.getUsername());
        }
        return url;
    }

    @Override
    protected String getRedirectUrl() {
        return REDIRECT_URL;
    }

    @Override
    protected String getUserAgent() {
        return WebFormAuthTools.USER_AGENT_FOR_GOOGLE;
    }

    @Override
    protected void exchangeCode(String code) {
        GoogleDriveInterface service = new RestAdapter.Builder().setEndpoint(API_URL).build().create(GoogleDriveInterface.class);
        requestTokens(service.oauth(code, CLIENT_ID, CLIENT_SECRET, REDIRECT_URL, "authorization_code"),
                new TokenStore<Oauth>() {
                    @Override
                    public void store(Site stored, Oauth oauth) {
                        if (stored.getGoogleSite() == null) {
                            stored.setGoogleSite(new GoogleSite());
                        }
                        stored.getGoogleSite().setAccessToken(oauth.getAccessToken());
                        // A reply without a refresh token keeps the one already stored; only the
                        // access token is always replaced.
                        if (oauth.getRefreshToken() != null) {
                            stored.getGoogleSite().setResfreshToken(oauth.getRefreshToken());
                        }
                    }
                });
    }
}
