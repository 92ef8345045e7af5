/*
 * Signs a Box account in through the shared WebView flow. The base class opens the authorize
 * address built here and catches the redirect. It then hands the code to exchangeCode, which posts
 * it to the token endpoint and writes both tokens into the stored site's BoxSite.
 */
package com.cyravia.mcm.fragments.web_form_auth;

import com.cyravia.mcm.model.BoxSite;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.rest.box.BoxConstants;
import com.cyravia.mcm.rest.box.BoxInterface;
import com.cyravia.mcm.rest.pojo.box.Oauth;

import retrofit.RestAdapter;

/**
 * Box sign-in: Box's authorize page, then the code of the redirect exchanged at
 * https://api.box.com/oauth2/token (BoxInterface.oauth) for the access and refresh tokens.
 */
public class BoxAuthFragment extends WebViewAuthFragment {
    public static final String AUTHORIZE_URL = "https://account.box.com/api/oauth2/authorize";

    public static BoxAuthFragment newInstance() {
        return new BoxAuthFragment();
    }

    @Override
    protected String getAuthorizationUrl() {
        // The client id and redirect are encoded, while siteId is an int and is appended as the
        // state value unencoded.
        return AUTHORIZE_URL + "?response_type=code&client_id=" + urlEncode(BoxConstants.CLIENT_ID)
                + "&redirect_uri=" + urlEncode(BoxConstants.REDIRECT_URL) + "&state=" + siteId;
    }

    @Override
    protected String getRedirectUrl() {
        return BoxConstants.REDIRECT_URL;
    }

    @Override
    protected void exchangeCode(String code) {
        BoxInterface service = new RestAdapter.Builder().setEndpoint(BoxConstants.API_BOX).build().create(BoxInterface.class);
        requestTokens(service.oauth("authorization_code", code, BoxConstants.CLIENT_ID, BoxConstants.CLIENT_SECRET, BoxConstants.REDIRECT_URL),
                new TokenStore<Oauth>() {
                    @Override
                    public void store(Site stored, Oauth oauth) {
                        // A site that was never signed in to Box has no BoxSite yet, so one is
                        // created here, inside the base class's transaction, before the tokens are
                        // set.
                        if (stored.getBoxSite() == null) {
                            stored.setBoxSite(new BoxSite());
                        }
                        stored.getBoxSite().setAccessToken(oauth.getAccessToken());
                        stored.getBoxSite().setRefreshToken(oauth.getRefreshToken());
                    }
                });
    }
}
