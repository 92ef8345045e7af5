/*
 * Shows a workspace web page in a WebView. When online, it swaps the stored device token for a
 * one-time token over HTTP on a background thread. It then loads a sign-in URL that carries that
 * token and a return address, either the one set through setAppLaunchUrl or the launchpad default.
 * Toolbar buttons go back in the page history, toggle an edit mode through a page script, and
 * either reload or restart the token exchange. The initialized flag tells refresh which of those
 * two to do.
 */
package pl.dorvovio.matrix.view.fragments.applications;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.model.account.AccountType;
import pl.dorvovio.matrix.model.account.WorkspaceAccount;
import pl.dorvovio.matrix.utils.Matrix42Fragment;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ApplicationsFragment extends Matrix42Fragment {

    /**
     * Created on the first getInstance call and reused afterwards, so state such as appLaunchUrl
     * and editMode carries over between uses.
     */
    private static ApplicationsFragment fragment = null;

    private ImageView actionBack;
    private ImageView actionEdit;
    private ImageView actionRefresh;

    private RelativeLayout progress;
    private TextView noInternetConnectionWrapper;
    private WebView webView;
    /**
     * Set when a token has arrived and loading has begun, and cleared when refresh finds no
     * connection.
     */
    private boolean initialized = false;
    private boolean editMode = false;

    /**
     * Workspace applications launch URL.
     */
    private String appLaunchUrl;

    public static Fragment getInstance() {
        if (fragment == null) {
            fragment = new ApplicationsFragment();
        }

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.applications_fragment, container, false);
        inflateLayout(view);
        initToolbar();
        // Views must be bound first because both branches use them.
        if (NetworkConnectionHelper.checkConnection(getActivity(), true)) {
            noInternetConnectionWrapper.setVisibility(View.GONE);
            init();
        } else {
            noInternetConnectionWrapper.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private void initToolbar() {
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goBack();
            }
        });
        actionEdit.setEnabled(false);
        actionEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon and flag flip, and the same page function is called in both cases, so
                // one script call both enters and leaves edit mode.
                if (!editMode) {
                    actionEdit.setImageResource(R.drawable.ic_check);
                    editMode = true;
                } else {
                    actionEdit.setImageResource(R.drawable.ic_edit);
                    editMode = false;
                }
                webView.loadUrl("javascript:matrix42.editDashBoardLayout();");
            }
        });
        actionRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkConnectionHelper.checkConnection(getActivity(), true)) {
                    noInternetConnectionWrapper.setVisibility(View.GONE);
                    // Reload only when a page was loaded; otherwise fetch a fresh token first
                    // through init.
                    if (initialized) {
                        webView.reload();
                    } else {
                        init();
                    }
                } else {
                    // Clearing the flag makes the next refresh after reconnecting request a new
                    // token instead of reloading.
                    initialized = false;
                    noInternetConnectionWrapper.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void init() {
        // The cast requires the stored Workspace account to be a WorkspaceAccount.
        String deviceToken = ((WorkspaceAccount) AccountsService.getAccount(AccountType.Workspace)).getDeviceToken();
        // subscribeOn runs the blocking HTTP request on a new thread. Because observeOn comes
        // before map, map and the WebView calls in loadMyWorkspaceLaunchpad run on the main
        // thread, which WebView requires.
        getOtpTokenFromDeviceToken(deviceToken)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .map(new Func1<String, Object>() {
                    @Override
                    public Object call(String otpToken) {
                        if (otpToken != null) {
                            loadMyWorkspaceLaunchpad(otpToken);
                        }
                        // map must return something; the null only reaches the empty onNext
                        // action.
                        return null;
                    }
                })
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object ignored) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Already logged where the token request failed.
                    }
                });
    }

    /**
     * Inflate the layout's components.
     *
     * @param view fragment layout's which is being inflated.
     */
    private void inflateLayout(View view) {
        actionBack = (ImageView) view.findViewById(R.id.action_back);
        actionEdit = (ImageView) view.findViewById(R.id.action_edit);
        actionRefresh = (ImageView) view.findViewById(R.id.action_refresh);
        webView = (WebView) view.findViewById(R.id.application_webview);
        progress = (RelativeLayout) view.findViewById(R.id.progress_layout);
        noInternetConnectionWrapper = (TextView) view.findViewById(R.id.no_internet_connection_wrapper);
    }

    private Observable<String> getOtpTokenFromDeviceToken(final String deviceToken) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    OkHttpClient client = new OkHttpClient();
                    // The POST has an empty body with no media type; the device token travels only
                    // in the bearer Authorization header.
                    RequestBody reqbody = RequestBody.create(null, new byte[0]);
                    Request.Builder formBody = new Request.Builder().url("https://accounts-api.vendor.example/api/session/otps").method("POST", reqbody).header("Authorization", "Bearer " + deviceToken);
                    Response response = client.newCall(formBody.build()).execute();
                    // The whole response body is read as text, and its RawToken field is the
                    // one-time token. A body without that field throws JSONException, which goes
                    // to onError.
                    String t = response.body().string();
                    String otps_token = new JSONObject(t).getString("RawToken");
                    subscriber.onNext(otps_token);
                    subscriber.onCompleted();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } catch (IOException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * This method prepare the webview.
     *
     * @param token session token.
     */
    private void loadMyWorkspaceLaunchpad(String token) {
        // Set before loading, so a refresh during the load reloads instead of asking for another
        // token.
        initialized = true;
        String url;
        // The token signs in and leads to a URL set through setAppLaunchUrl, else to the launchpad.
        if (appLaunchUrl != null && !appLaunchUrl.isEmpty()) {
            // Uri.encode percent-encodes the launch URL so its own query characters stay inside
            // the returnUri parameter.
            url = "https://accounts.vendor.example/signin/otp?token=" + token + "&returnUri=" + Uri.encode(appLaunchUrl);
        } else {
            url = "https://accounts.vendor.example/signin/otp?token=" + token + "&returnUri=https%3A%2F%2Fworkspace.vendor.example%2Fapp%2Flaunchpad%2F%3Fvisibility%3D0";
        }
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The overlay shows at the start of every page load and hides when that page
                // finishes.
                progress.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
                // Cleared after a page finishes, so later logins use the launchpad default unless
                // setAppLaunchUrl is called again.
                appLaunchUrl = "";
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                // Redraws the view after a zoom change.
                if (view != null) {
                    view.invalidate();
                }
            }
        });
        // JavaScript is needed for the edit button's script call, and DOM storage lets the page
        // keep local data.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.loadUrl(url);
    }

    /**
     * This takes effect only at the next loadMyWorkspaceLaunchpad, reached through init; a reload
     * keeps the current page.
     */
    public void setAppLaunchUrl(String appLaunchUrl) {
        this.appLaunchUrl = appLaunchUrl;
    }
}
