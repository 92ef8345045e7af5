/*
 * Signs a personal OneDrive account in. The authorize address asks for read-write and offline
 * access, and the base class catches the desktop redirect. exchangeCode posts the code with the
 * application id and secret read from the manifest meta-data, storing both tokens in the site's
 * OneDriveSite.
 */
package com.cyravia.mcm.fragments.web_form_auth;

import com.cyravia.mcm.model.OneDriveSite;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.rest.onedrive.OneDriveConstants;
import com.cyravia.mcm.rest.onedrive.OneDriveInterface;
import com.cyravia.mcm.rest.pojo.one_drive.Oauth;
import com.cyravia.mcm.utils.Tools;

import retrofit.RestAdapter;

/**
 * OneDrive (personal Microsoft account) sign-in: login.live.com's authorize page, then the code of
 * the desktop redirect exchanged at login.live.com/oauth20_token.srf (OneDriveInterface.oauth). The
 * application id and secret come from the manifest meta-data "one_drive.application_id" and
 * "one_drive.secret_key".
 */
public class OneDriveAuthFragment extends WebViewAuthFragment {
    public static final String SCOPE = "onedrive.readwrite offline_access";

    public static OneDriveAuthFragment newInstance() {
        return new OneDriveAuthFragment();
    }

    private String getClientId() {
        // Read from the activity on every call, so the fragment must be attached. A missing entry
        // becomes an empty id rather than null, and the same value goes into both the authorize
        // address and the token request.
        String id = Tools.getMetadata(getActivity(), "one_drive.application_id");
        return id == null ? "" : id;
    }

    @Override
    protected String getAuthorizationUrl() {
        return OneDriveConstants.LOGIN_URL + "/oauth20_authorize.srf?response_type=code&client_id=" + urlEncode(getClientId())
                + "&scope=" + urlEncode(SCOPE) + "&redirect_uri=" + urlEncode(OneDriveConstants.REDIRECT_URL);
    }

    @Override
    protected String getRedirectUrl() {
        return OneDriveConstants.REDIRECT_URL;
    }

    @Override
    protected void exchangeCode(String code) {
        OneDriveInterface service = new RestAdapter.Builder().setEndpoint(OneDriveConstants.LOGIN_URL).build().create(OneDriveInterface.class);
        requestTokens(service.oauth(getClientId(), OneDriveConstants.REDIRECT_URL, Tools.getMetadata(getActivity(), "one_drive.secret_key"),
                code, "authorization_code"),
                new TokenStore<Oauth>() {
                    @Override
                    public void store(Site stored, Oauth oauth) {
                        // Creates the OneDriveSite on first sign-in; the access and refresh tokens
                        // are then both replaced from the reply.
                        if (stored.getOneDriveSite() == null) {
                            stored.setOneDriveSite(new OneDriveSite());
                        }
                        stored.getOneDriveSite().setAccessToken(oauth.getAccessToken());
                        stored.getOneDriveSite().setRefreshToken(oauth.getRefreshToken());
                    }
                });
    }
}
