/*
 * Signs a SharePoint site in through its own web sign-in page and keeps the browser's session
 * cookies instead of OAuth tokens. There is no redirect to catch, so after every page load
 * onPageLoaded reads the cookie jar for the site's address. Once a session cookie is there, the
 * cookies are written into the stored site and the site is marked authorized. Until then the user
 * name and password fields are filled and submitted, at most MAX_FILL_ATTEMPTS times.
 */
package com.cyravia.mcm.fragments.web_form_auth;

import android.webkit.CookieManager;

import com.cyravia.mcm.model.Cookie;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.utils.realm.RealmConfig;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * SharePoint "web forms" sign-in: the site itself is opened, so it leads to its own sign-in page
 * (SharePoint forms, ADFS or another identity provider), which is filled in with the site's
 * credentials where its fields are recognised. Once the browser holds the site's session cookie
 * (FedAuth, or .ASPXAUTH of forms sign-in), the cookies are stored on the site, where the
 * SharePoint services' cookie store (CookieService) reads them for every request.
 */
public class SharepointAuthFragment extends WebViewAuthFragment {

    /**
     * Cookies that prove a signed-in session.
     */
    private static final String[] SESSION_COOKIES = {"FedAuth", "rtFa", ".ASPXAUTH"};
    /**
     * Caps the automatic fills so a rejected password is not resubmitted on every reload; after
     * that the user has to type.
     */
    private static final int MAX_FILL_ATTEMPTS = 2;

    private int fillAttempts = 0;

    public static SharepointAuthFragment newInstance() {
        return new SharepointAuthFragment();
    }

    @Override
    protected String getAuthorizationUrl() {
        return site.getServerURL();
    }

    @Override
    protected String getRedirectUrl() {
        return null;
    }

    @Override
    protected void exchangeCode(String code) {
        // With no redirect to intercept, this is reached only if a config sets one, and the flow
        // then ends as failed.
        onAuthorizationFailed("");
    }

    @Override
    protected void onPageLoaded(String url) {
        List<Cookie> cookies = getSessionCookies(CookieManager.getInstance().getCookie(site.getServerURL()));
        // Checked before any filling, so a session the shared cookie jar already holds signs the
        // site in on the first page without typing.
        if (!cookies.isEmpty()) {
            storeCookies(cookies);
            onAuthorized();
            return;
        }
        // SharePoint forms ("..._signInControl_UserName") and ADFS ("userNameInput") sign-in pages.
        if (fillAttempts < MAX_FILL_ATTEMPTS && site.getUsername() != null && !site.getUsername().isEmpty()) {
            fillAttempts++;
            String user = jsEscape(site.getUsername());
            String password = jsEscape(site.getPassword());
            // The single | makes both the SharePoint and ADFS user fields be tried, so whichever
            // page is shown gets filled. The password and click follow only if one was found,
            // after 500 ms so the page can react to the input.
            runScript("if (workflowSetValue(\"input[id$='UserName']\", '" + user + "') | workflowSetValue('#userNameInput', '" + user + "')) {"
                    + "workflowSetValue(\"input[id$='password']\", '" + password + "'); workflowSetValue('#passwordInput', '" + password + "');"
                    + "setTimeout(function() { workflowClickButton(\"input[id$='login']\") || workflowClickButton('#submitButton'); }, 500); }");
        }
    }

    /**
     * The session cookies of a Cookie header, e.g. "FedAuth=77u/PD94; other=1" gives FedAuth.
     */
    static List<Cookie> getSessionCookies(String cookieHeader) {
        List<Cookie> cookies = new ArrayList<>();
        if (cookieHeader == null) {
            return cookies;
        }
        // For example " rtFa=abc" gives rtFa with value abc after trimming; parts with no name
        // before '=' and session cookies with empty values are skipped.
        for (String part : cookieHeader.split(";")) {
            int eq = part.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String name = part.substring(0, eq).trim();
            String value = part.substring(eq + 1).trim();
            for (String session : SESSION_COOKIES) {
                if (session.equals(name) && !value.isEmpty()) {
                    cookies.add(new Cookie(name, value));
                }
            }
        }
        return cookies;
    }

    private void storeCookies(List<Cookie> cookies) {
        Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
        Site stored = getStoredSite(realm);
        if (stored != null) {
            realm.beginTransaction();
            // The stored cookies are replaced, not merged, so only the latest session's cookies
            // remain.
            stored.getCookies().clear();
            stored.getCookies().addAll(cookies);
            realm.copyToRealmOrUpdate(stored);
            realm.commitTransaction();
        }
        realm.close();
    }
}
