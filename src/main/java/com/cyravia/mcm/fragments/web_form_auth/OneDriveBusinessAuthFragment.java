/*
 * Signs a OneDrive for Business account in, where the token has to name the resource it is for.
 * getResource works out that resource, the SharePoint host of the account. The same value goes
 * into the authorize address, the token request and the stored OneDriveSite. It is stored together
 * with the business flag and a default service endpoint derived from it.
 */
package com.cyravia.mcm.fragments.web_form_auth;

import com.cyravia.mcm.model.OneDriveSite;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.rest.onedrive.OneDriveConstants;
import com.cyravia.mcm.rest.onedrive.OneDriveInterface;
import com.cyravia.mcm.rest.pojo.one_drive.Oauth;

import retrofit.RestAdapter;

/**
 * OneDrive for Business sign-in: the Azure AD authorize page for the account's own SharePoint host
 * (OneDriveSite.serviceResourceId), then the code of the redirect exchanged at
 * login.microsoftonline.com/common/oauth2/token (OneDriveInterface.oauthBusiness).
 */
public class OneDriveBusinessAuthFragment extends WebViewAuthFragment {

    public static OneDriveBusinessAuthFragment newInstance() {
        return new OneDriveBusinessAuthFragment();
    }

    /**
     * The resource the token is for: the host of the account's files, e.g.
     * https://contoso-my.sharepoint.com.
     */
    private String getResource() {
        // A resource kept by an earlier sign-in wins, so signing in again keeps the host already
        // in use.
        OneDriveSite oneDriveSite = site.getOneDriveSite();
        if (oneDriveSite != null && oneDriveSite.getServiceResourceId() != null) {
            return oneDriveSite.getServiceResourceId();
        }
        // Otherwise the server address is cut before its first /_api, so an address ending in
        // /_api/v2.0 loses that suffix. Without /_api, or with it at index 0, the whole address is
        // used, and a null address gives an empty resource.
        String url = site.getServerURL() == null ? "" : site.getServerURL();
        int api = url.indexOf("/_api");
        return api > 0 ? url.substring(0, api) : url;
    }

    @Override
    protected String getAuthorizationUrl() {
        String url = OneDriveConstants.LOGIN_URL_BUSINESS + "/common/oauth2/authorize?response_type=code&client_id="
                + urlEncode(OneDriveConstants.ONEDRIVE_BUSINESS_CLIENT_ID)
                + "&redirect_uri=" + urlEncode(OneDriveConstants.REDIRECT_URL_BUSINESS)
                + "&resource=" + urlEncode(getResource());
        // The user name is passed as login hint only when present and non-empty.
        if (site.getUsername() != null && !site.getUsername().isEmpty()) {
            url += "&login_hint=" + urlEncode(site.getUsername());
        }
        return url;
    }

    @Override
    protected String getRedirectUrl() {
        return OneDriveConstants.REDIRECT_URL_BUSINESS;
    }

    @Override
    protected void exchangeCode(String code) {
        // Computed once before the request and captured by the store callback, so the resource
        // sent and the resource stored are the same value.
        final String resource = getResource();
        OneDriveInterface service = new RestAdapter.Builder().setEndpoint(OneDriveConstants.LOGIN_URL_BUSINESS).build().create(OneDriveInterface.class);
        requestTokens(service.oauthBusiness(OneDriveConstants.ONEDRIVE_BUSINESS_CLIENT_ID, OneDriveConstants.REDIRECT_URL_BUSINESS,
                OneDriveConstants.ONEDRIVE_BUSINESS_CLIENT_SECRET, code, "authorization_code", resource),
                new TokenStore<Oauth>() {
                    @Override
                    public void store(Site stored, Oauth oauth) {
                        if (stored.getOneDriveSite() == null) {
                            stored.setOneDriveSite(new OneDriveSite());
                        }
                        OneDriveSite oneDriveSite = stored.getOneDriveSite();
                        oneDriveSite.setBusiness(true);
                        oneDriveSite.setAccessToken(oauth.getAccessToken());
                        oneDriveSite.setRefreshToken(oauth.getRefreshToken());
                        oneDriveSite.setServiceResourceId(resource);
                        // An endpoint already set is kept; only a site without one gets the
                        // resource plus /_api/v2.0.
                        if (oneDriveSite.getServiceEndpoint() == null) {
                            oneDriveSite.setServiceEndpoint(resource + "/_api/v2.0");
                        }
                    }
                });
    }
}
