package com.cyravia.mcm.fragments.web_form_auth;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyravia.mcm.R;
import com.cyravia.mcm.fragments.M42Form.Config;
import com.cyravia.mcm.fragments.M42Form.Event;
import com.cyravia.mcm.fragments.M42Form.JsonTaskParser;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.utils.WebFormAuthTools;
import com.cyravia.mcm.utils.realm.RealmConfig;
import com.brivivel.android.lib.common.utils.Log_OC;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Sign-in of a source in a WebView, shown inside WebFormAuthDialogFragment. The provider's page is
 * opened and filled in by the steps of its config (assets/configs/<provider>.json, see
 * JsonTaskParser) or, without a config, by WebFormAuthTools' scripts; the user may also type
 * directly. When the browser reaches the redirect address, the code it carries is exchanged for
 * tokens by the subclass, the site is marked authorized and the dialog closes with the result.
 */
public abstract class WebViewAuthFragment extends Fragment {
    private static final String LOG_TAG = "WebViewAuthFragment";
    /**
     * How long a click or submit step waits for the next page before the following step runs.
     */
    private static final int PAGE_WAIT_MILLIS = 4000;

    /**
     * Helpers the scripts of WebFormAuthTools and the config steps call; each returns whether the
     * element was found.
     */
    private static final String WORKFLOW_FUNCTIONS = "javascript:"
            + "window.workflowSetValue = function(selector, value) {var e = document.querySelector(selector);"
            + "if (e) {e.focus(); e.value = value; e.dispatchEvent(new Event('input', {bubbles: true}));"
            + "e.dispatchEvent(new Event('change', {bubbles: true})); return true;} return false;};"
            + "window.workflowClickButton = function(selector) {var e = document.querySelector(selector) || document.getElementById(selector);"
            + "if (e) {e.click(); return true;} return false;};"
            + "window.workflowChange = function(selector) {var e = document.querySelector(selector);"
            + "if (e) {e.dispatchEvent(new Event('change', {bubbles: true})); return true;} return false;};"
            + "window.workflowSubmit = function(selector) {var e = document.querySelector(selector);"
            + "if (e) {if (e.submit) {e.submit();} else if (e.form) {e.form.submit();} else {e.click();} return true;} return false;};";

    protected int siteId = -1;
    protected Site site;
    protected WebView webView;
    private View indicator;
    private TextView indicatorText;
    private final Handler handler = new Handler();

    private List<Event> events = new ArrayList<>();
    private int nextEvent = 0;
    private String interceptUrl;
    private boolean waitingForPage = false;
    private boolean finished = false;
    private int loadedPages = 0;
    private boolean usesConfig = false;

    public void setSite(Site site) {
        this.site = site;
        this.siteId = site.getId();
    }

    /**
     * The page the sign-in starts at.
     */
    protected abstract String getAuthorizationUrl();

    /**
     * Where the provider sends the browser after the sign-in, with the code in its query; null when
     * the provider shows the code on a page instead.
     */
    protected abstract String getRedirectUrl();

    /**
     * Exchanges the code for tokens and stores them; calls onAuthorized or onAuthorizationFailed.
     */
    protected abstract void exchangeCode(String code);

    /**
     * Called after each page has loaded, for providers that read the page or its cookies.
     */
    protected void onPageLoaded(String url) {
    }

    protected String getUserAgent() {
        return null;
    }

    /**
     * The stored site, read again as it may have changed since the dialog opened.
     */
    protected Site getStoredSite(Realm realm) {
        return realm.where(Site.class).equalTo("id", siteId).findFirst();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_view_auth_fragment, container, false);
        webView = (WebView) view.findViewById(R.id.webview_auth);
        indicator = view.findViewById(R.id.auth_indicator);
        indicatorText = (TextView) view.findViewById(R.id.auth_indicator_text);
        indicator.setVisibility(View.GONE);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSaveFormData(false);
        if (getUserAgent() != null) {
            settings.setUserAgentString(getUserAgent());
        }
        CookieManager.getInstance().setAcceptCookie(true);
        webView.setWebViewClient(new AuthWebViewClient());
        addJavascriptInterfaces(webView);

        // Recreated by the system with its dialog the fragment has no site, and the dialog closes.
        if (site == null) {
            return view;
        }
        prepareEvents();
        interceptUrl = getRedirectUrl();
        runEvents();
        return view;
    }

    protected void addJavascriptInterfaces(WebView webView) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
        finished = true;
        if (webView != null) {
            webView.stopLoading();
        }
    }

    /**
     * Reads the provider's config with the site's credentials and the addresses filled in. Without
     * a config the sign-in page is opened and WebFormAuthTools fills it in.
     */
    private void prepareEvents() {
        WebFormAuthTools tools = new WebFormAuthTools(getActivity(), site);
        String json = tools.loadConfigJson(getActivity(), site.getType());
        events = new ArrayList<>();
        if (json != null) {
            Config config = Config.getInstance(jsonEscape(site.getUsername()), jsonEscape(site.getPassword()),
                    jsonEscape(getAuthorizationUrl()), jsonEscape(getActivity().getPackageName()), jsonEscape(getRedirectUrl()));
            for (Event e : new JsonTaskParser(config, json).parse()) {
                if (e.getType() != null) {
                    events.add(e);
                }
            }
        }
        usesConfig = !events.isEmpty();
        boolean navigates = false;
        for (Event e : events) {
            navigates |= e.getType() == Event.EventType.Navigate;
        }
        if (!navigates) {
            Event navigate = new Event();
            navigate.setType(Event.EventType.Navigate);
            navigate.setLocation(getAuthorizationUrl());
            events.add(0, navigate);
        }
        String message = "";
        try {
            message = tools.getMessage(events, site.getType());
        } catch (RuntimeException e) {
            Log_OC.i(LOG_TAG, "no loading message: " + e.getMessage());
        }
        if (message == null || message.isEmpty()) {
            message = getString(R.string.please_wait);
        }
        indicatorText.setText(message);
    }

    /**
     * Runs the steps from nextEvent on until one has to wait for a page or a delay.
     */
    private void runEvents() {
        while (!finished && nextEvent < events.size()) {
            Event event = events.get(nextEvent++);
            switch (event.getType()) {
                case Intercept:
                    if (event.getLocation() != null && !event.getLocation().isEmpty()) {
                        interceptUrl = event.getLocation();
                    }
                    break;
                case LoadingIndicator:
                    indicator.setVisibility(View.VISIBLE);
                    break;
                case Navigate:
                    waitingForPage = true;
                    webView.loadUrl(event.getLocation());
                    return;
                case SetValue:
                    runScript("workflowSetValue('" + jsEscape(event.getSelector()) + "', '" + jsEscape(event.getValue()) + "');");
                    break;
                case Click:
                    runScript("workflowClickButton('" + jsEscape(event.getSelector()) + "');");
                    waitForPage();
                    return;
                case Submit:
                    runScript("workflowSubmit('" + jsEscape(event.getSelector()) + "');");
                    waitForPage();
                    return;
                case Wait:
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runEvents();
                        }
                    }, parseMillis(event.getValue()));
                    return;
                default:
                    break;
            }
        }
        if (nextEvent >= events.size() && !waitingForPage) {
            indicator.setVisibility(View.GONE);
        }
    }

    private void waitForPage() {
        waitingForPage = true;
        final int step = nextEvent;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The click loaded no page (e.g. the element was not there): go on.
                if (waitingForPage && nextEvent == step) {
                    waitingForPage = false;
                    runEvents();
                }
            }
        }, PAGE_WAIT_MILLIS);
    }

    private int parseMillis(String value) {
        try {
            return Integer.parseInt(value == null ? "0" : value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    protected void runScript(String script) {
        if (webView != null && !finished) {
            webView.loadUrl(WORKFLOW_FUNCTIONS);
            webView.loadUrl("javascript:" + script);
        }
    }

    /**
     * Without a config, WebFormAuthTools fills in the login page, the password page of the
     * providers that split them, and grants the access on the consent page.
     */
    private void fillInWithTools() {
        WebFormAuthTools tools = new WebFormAuthTools(getActivity(), site);
        if (loadedPages == 1) {
            String code = tools.getFillLoginFormCode();
            if (!code.isEmpty()) {
                runScript(stripJavascriptPrefix(code));
            }
        } else if (loadedPages == 2) {
            String code = tools.getFillPasswordFormCode();
            if (!code.isEmpty()) {
                runScript(stripJavascriptPrefix(code));
            }
        }
        String grant = tools.getGrantAccessCode();
        if (!grant.isEmpty() && loadedPages > 1) {
            runScript(stripJavascriptPrefix(grant));
        }
    }

    private String stripJavascriptPrefix(String code) {
        return code.startsWith("javascript:") ? code.substring("javascript:".length()) : code;
    }

    /**
     * True when the address is the redirect (or carries the code): the sign-in is over and the
     * page is not loaded.
     */
    protected boolean handleUrl(String url) {
        if (finished || url == null) {
            return false;
        }
        if (interceptUrl == null || interceptUrl.isEmpty() || !url.startsWith(interceptUrl)) {
            return false;
        }
        finished = true;
        handler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.stopLoading();
        }
        Uri uri = Uri.parse(url);
        String error = uri.getQueryParameter("error");
        String code = uri.getQueryParameter("code");
        if (error != null) {
            String description = uri.getQueryParameter("error_description");
            onAuthorizationFailed(description != null ? description : error);
        } else if (code == null || code.isEmpty()) {
            onAuthorizationFailed(getString(R.string.mcm_authorization_failed));
        } else {
            indicator.setVisibility(View.VISIBLE);
            indicatorText.setText(R.string.please_wait);
            exchangeCode(code);
        }
        return true;
    }

    /**
     * For providers that show the code on a page: ends the sign-in with it.
     */
    protected void onCodeReceived(final String code) {
        if (finished || code == null || code.isEmpty()) {
            return;
        }
        finished = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacksAndMessages(null);
                if (webView != null) {
                    webView.stopLoading();
                }
                if (indicator != null) {
                    indicator.setVisibility(View.VISIBLE);
                    indicatorText.setText(R.string.please_wait);
                }
                exchangeCode(code);
            }
        });
    }

    /**
     * Writes a token reply into the stored site, inside a transaction.
     */
    protected interface TokenStore<T> {
        void store(Site site, T reply);
    }

    /**
     * Runs the token request of exchangeCode, stores its reply in the site and ends the sign-in.
     */
    protected <T> void requestTokens(Observable<T> request, final TokenStore<T> tokenStore) {
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<T>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        onAuthorizationFailed(e.getMessage());
                    }

                    @Override
                    public void onNext(T reply) {
                        if (getActivity() == null) {
                            return;
                        }
                        Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
                        Site stored = getStoredSite(realm);
                        if (stored != null) {
                            realm.beginTransaction();
                            tokenStore.store(stored, reply);
                            realm.copyToRealmOrUpdate(stored);
                            realm.commitTransaction();
                        }
                        realm.close();
                        onAuthorized();
                    }
                });
    }

    /**
     * Marks the site authorized (the tokens are stored by the subclass) and closes the dialog.
     */
    protected void onAuthorized() {
        finished = true;
        Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
        Site stored = getStoredSite(realm);
        if (stored != null) {
            realm.beginTransaction();
            stored.setAuthorized(true);
            realm.commitTransaction();
        }
        realm.close();
        closeDialog(true, null);
    }

    protected void onAuthorizationFailed(String message) {
        finished = true;
        Log_OC.e(LOG_TAG, "authorization failed: " + message);
        closeDialog(false, message == null ? "" : message);
    }

    private void closeDialog(boolean ok, String message) {
        Fragment parent = getParentFragment();
        if (parent instanceof WebFormAuthDialogFragment && parent.isAdded()) {
            if (ok) {
                ((WebFormAuthDialogFragment) parent).dismiss(true);
            } else {
                ((WebFormAuthDialogFragment) parent).dismiss(false, message);
            }
        }
    }

    protected static String urlEncode(String value) {
        return Uri.encode(value == null ? "" : value);
    }

    protected static String jsEscape(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * The config's values are put into its JSON text as they are, so quotes and backslashes of a
     * password are escaped first.
     */
    private static String jsonEscape(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private class AuthWebViewClient extends WebViewClient {
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(request.getUrl().toString());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!handleUrl(url)) {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (finished || !isAdded()) {
                return;
            }
            loadedPages++;
            onPageLoaded(url);
            if (!usesConfig) {
                fillInWithTools();
            }
            if (waitingForPage) {
                waitingForPage = false;
                runEvents();
            }
        }
    }
}
