/*
 * Signs a Dropbox account in without catching a redirect. After every page load a script sends the
 * page's HTML back through the myhandler bridge. findCode scans it, and onCodeReceived ends the
 * browsing on the first code found. exchangeCode then trades the code for an access token, written
 * into the site's DropboxSite; no refresh token is kept.
 */
package com.cyravia.mcm.fragments.web_form_auth;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.cyravia.mcm.model.DropboxSite;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.rest.dropbox.DropboxConstants;
import com.cyravia.mcm.rest.dropbox.DropboxInterface;
import com.cyravia.mcm.rest.pojo.one_drive.Oauth;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.RestAdapter;

/**
 * Dropbox sign-in without a redirect address: after the user allows the access, Dropbox shows the
 * code on its page. Every page is handed to the "myhandler" bridge (showHTML), which finds the
 * code there; it is exchanged at https://api.dropboxapi.com/oauth2/token (DropboxInterface.oauth).
 */
public class DropboxAuthFragment extends WebViewAuthFragment {
    public static final String AUTHORIZE_URL = "https://www.dropbox.com" + DropboxConstants.API_AUTH;
    public static final String TOKEN_URL = "https://api.dropboxapi.com";

    /**
     * The code as Dropbox's page shows it: the value of the "auth-code" field, or its data-token.
     */
    private static final Pattern[] CODE_PATTERNS = new Pattern[]{
            Pattern.compile("<input[^>]*class=\"[^\"]*auth-code[^\"]*\"[^>]*value=\"([^\"]+)\""),
            Pattern.compile("<input[^>]*value=\"([^\"]+)\"[^>]*class=\"[^\"]*auth-code[^\"]*\""),
            Pattern.compile("data-token=\"([^\"]+)\""),
            Pattern.compile("<code[^>]*id=\"auth-code\"[^>]*>\\s*([^<\\s]+)\\s*</code>")
    };

    public static DropboxAuthFragment newInstance() {
        return new DropboxAuthFragment();
    }

    @Override
    protected String getAuthorizationUrl() {
        return AUTHORIZE_URL + "?response_type=code&client_id=" + urlEncode(DropboxConstants.APP_KEY);
    }

    @Override
    protected String getRedirectUrl() {
        // Null leaves interceptUrl empty in the base class, so handleUrl ends nothing unless a
        // config's Intercept step sets an address, and the code normally arrives only through
        // showHTML.
        return null;
    }

    @Override
    protected void addJavascriptInterfaces(WebView webView) {
        // The bridge must exist before the first page loads, which is why the base class calls
        // this in onCreateView before runEvents.
        webView.addJavascriptInterface(new HtmlHandler(), "myhandler");
    }

    @Override
    protected void onPageLoaded(String url) {
        // siteId is put into the script so showHTML can drop reports for another site; because it
        // goes through runScript, nothing is sent once the flow has finished.
        runScript("window.myhandler.showHTML(document.getElementsByTagName('html')[0].innerHTML, " + siteId + ");");
    }

    /**
     * The code shown on a page, or null.
     */
    static String findCode(String html) {
        if (html == null) {
            return null;
        }
        // Patterns are tried in order and the first match wins, e.g. an input with class auth-code
        // and value abc123 gives abc123 whichever attribute comes first; a page matching none
        // gives null.
        for (Pattern pattern : CODE_PATTERNS) {
            Matcher m = pattern.matcher(html);
            if (m.find()) {
                return m.group(1);
            }
        }
        return null;
    }

    @Override
    protected void exchangeCode(String code) {
        DropboxInterface service = new RestAdapter.Builder().setEndpoint(TOKEN_URL).build().create(DropboxInterface.class);
        requestTokens(service.oauth(DropboxConstants.APP_KEY, DropboxConstants.APP_SECRET, "authorization_code", code),
                new TokenStore<Oauth>() {
                    @Override
                    public void store(Site stored, Oauth oauth) {
                        if (stored.getDropboxSite() == null) {
                            stored.setDropboxSite(new DropboxSite());
                        }
                        stored.getDropboxSite().setAccessToken(oauth.getAccessToken());
                    }
                });
    }

    /**
     * Receives the pages' HTML from their scripts ("myhandler" in JavaScript).
     */
    public class HtmlHandler {
        @JavascriptInterface
        public void showHTML(String html, int siteId) {
            // JavascriptInterface methods are called on a WebView thread, not the main thread;
            // onCodeReceived therefore posts the remaining work to the fragment's handler.
            if (siteId == DropboxAuthFragment.this.siteId) {
                String code = findCode(html);
                if (code != null) {
                    onCodeReceived(code);
                }
            }
        }
    }
}
