/*
 * Signs a user into the Workspace service through an OAuth authorize page loaded in a WebView.
 * When a page finishes with an access_token in its URL, the device is registered with that token
 * to get a device token, which is then exchanged for an OTP token. saveMyWorkspaceAccountInfo
 * stores a Workspace account with all three tokens' data, and refreshDataAfterComplete moves the
 * host activity on. The account's applications are then fetched and a local dashboard_refresh
 * broadcast is sent. The HTTP calls are blocking OkHttp requests wrapped in Observables and
 * subscribed on the io scheduler, and errors are only logged.
 */
package pl.dorvovio.matrix.view.fragments.logon.my_workspace;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brivivel.android.lib.common.utils.Log_OC;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.model.account.AccountType;
import pl.dorvovio.matrix.model.account.WorkspaceAccount;
import pl.dorvovio.matrix.model.account.realmModel.Tab;
import pl.dorvovio.matrix.model.settings.Tabs;
import pl.dorvovio.matrix.model.user.realmModel.AppUser;
import pl.dorvovio.matrix.model.user.realmModel.Settings;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.LogonActivity;
import pl.dorvovio.matrix.view.activities.StartActivity;
import pl.dorvovio.matrix.view.activities.settings.SettingsActivity;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MyWorkspaceWebviewFragment extends Fragment {
    private WebView webView;
    private RelativeLayout progress;
    ProgressBar progressBar;

    /**
     * The arguments bundle is empty; the fragment reads no arguments.
     */
    public static MyWorkspaceWebviewFragment newInstance() {
        MyWorkspaceWebviewFragment fragment = new MyWorkspaceWebviewFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cookies are cleared before the page loads, so the authorize page does not reuse a
        // session left in the WebView cookie store by an earlier sign-in.
        CookieManager.getInstance().removeAllCookie();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.cyravia.m42mobile.R.layout.logon_webview_fragment, container, false);
        initControls(view);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        setupControls();
        return view;
    }

    /**
     * Set to false after the first page finishes, so the progress overlay appears only while the
     * first page loads. Later redirects, including the one that carries the token, load without
     * it.
     */
    private boolean runJustOnce = true;

    @SuppressLint("SetJavaScriptEnabled")
    private void setupControls() {
        // The request asks for response_type=token, so on success the server redirects to the
        // redirect_uri with the access token in the URL. onPageFinished then reads it.
        String url = "https://auth.example/issue/oauth2/authorize?client_id=YOUR_CLIENT_ID&scope=urn:example&redirect_uri=https%3A%2F%2Fportal.example%2Fapp%2Fdesktopclient.html&response_type=token";
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A desktop browser user agent replaces the WebView's default one. The same string is
        // later sent to registerDevice as the device's Platform.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/59.0.3071.86 Safari/537.36");
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (runJustOnce)
                    progress.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // The overlay is hidden on every finished page, including error pages, so the
                // spinner never stays up after a load ends.
                runJustOnce = false;
                progress.setVisibility(View.GONE);
                // A redirect URL such as ...html#access_token=abc&token_type=bearer is split on
                // '&'. The first pair's name keeps only the text after '?' or '#', so the token
                // matches in the fragment of the implicit grant as well as in a query.
                final String token = getQueryMap(url).get("access_token");

                // Most pages during sign-in have no access_token and are ignored. Only the
                // redirect that carries one starts registration.
                if (token != null) {
                    Log_OC.i("MyWorkspace", "otrzymalem token");
                    // Both the outer and the inner map run on io threads, because observeOn
                    // follows them. Registration yields the device token. Inside the map, a
                    // separate subscription exchanges it for an OTP token, so a failure there is
                    // logged by the inner error handler, not the outer one. The outer map returns
                    // null, as its value is not used.
                    registerDevice(token, webView.getSettings().getUserAgentString()).map(new Func1<String, Observable<String>>() {
                        @Override
                        public Observable<String> call(final String deviceToken) {
                            Log_OC.i("MyWorkspace", "zarejestrowalem urzadzenie i zwracam deviceToken");
                            convertApiToOTPToken(deviceToken).map(new Func1<String, String>() {
                                @Override
                                public String call(String OTPToken) {
                                    Log_OC.i("MyWorkspace", "otrzymalem OTPToken");
                                    Log_OC.i("MyWorkspace", "zapisanie info o koncie");
                                    // The token arguments are the access token from the URL, the
                                    // device token and the OTP token. The OTP token becomes the
                                    // account's token.
                                    saveMyWorkspaceAccountInfo(token, deviceToken, OTPToken);
                                    Log_OC.i("MyWorkspace", "przeladowanie navigation drawer'a");
                                    // Runs before the applications fetch below. It can finish or
                                    // restart the host activity, but the code after it still runs
                                    // on this io thread.
                                    refreshDataAfterComplete();
                                    // The account is read back from AccountsService, not from the
                                    // local object, so the fetch only runs if the save actually
                                    // stored a Workspace account. The device token is also taken
                                    // from there.
                                    WorkspaceAccount workspaceAccount = AccountsService.getWorkspaceAccount();
                                    if (workspaceAccount != null) {
                                        String dt = workspaceAccount.getDeviceToken();
                                        MyWorkspaceAppsTools myWorkspaceAppsTools = new MyWorkspaceAppsTools();
                                        myWorkspaceAppsTools.getAllApplications(getActivity(), dt);
                                        Intent intent = new Intent("dashboard_refresh");
                                        // getContext() is read after refreshDataAfterComplete may
                                        // have finished the activity; the fragment is still
                                        // attached while that finish is pending.
                                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                                    }
                                    return null;
                                }
                            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                                @Override
                                public void call(String s) {
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    Log_OC.e("MyWorkspace", "nie udalo sie pobrac OTPToken: " + throwable.getMessage());
                                }
                            });
                            return null;
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Observable<String>>() {
                        @Override
                        public void call(Observable<String> o) {
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Log_OC.e("MyWorkspace", "nie udalo sie zarejestrowac urzadzenia: " + throwable.getMessage());
                        }
                    });
                }
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Tells the navigation drawer to redraw with the global REDRAWNAVIGATION broadcast, then moves
     * on according to the host. A StartActivity host is restarted with CLEAR_TOP and no transition
     * animation. A SettingsActivity host is closed. A LogonActivity host is replaced by
     * StartActivity. When the fragment is detached, getActivity() is null and nothing happens.
     */
    private void refreshDataAfterComplete() {
        Intent i = new Intent("REDRAWNAVIGATION");
        if (getActivity() != null) {
            getActivity().sendBroadcast(i);
            if (getContext() instanceof StartActivity) {
                Intent i2 = new Intent(getActivity(), StartActivity.class);
                i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(i2);
                ((StartActivity) getContext()).overridePendingTransition(0, 0);
            } else if (getContext() instanceof SettingsActivity) {
                ((SettingsActivity) getContext()).finish();
            } else if (getContext() instanceof LogonActivity) {
                Intent i2 = new Intent(getActivity(), StartActivity.class);
                i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(i2);
                ((LogonActivity) getContext()).overridePendingTransition(0, 0);
                ((LogonActivity) getContext()).finish();
            }
        }
    }

    /**
     * Stores the sign-in result only when a current user exists; otherwise the tokens are dropped.
     * User and profile data are decoded from the access token by TokenTools, while the OTP and
     * device tokens are stored on the account.
     */
    private void saveMyWorkspaceAccountInfo(String token, String deviceToken, String OTPToken) {
        AppUser user = AccountsService.getCurrentUser();
        if (user != null) {
            // A user who already has a name keeps it. Only a nameless user is renamed from the
            // token and marked active and not a demo.
            if (user.getName() == null || user.getName().isEmpty()) {
                user.setName(TokenTools.getUserNameFromToken(token));
                user.setActive(true);
                user.setDemo(false);
                AccountsService.setCurrentUser(user);
            }
            WorkspaceAccount workspaceAccount = new WorkspaceAccount();
            workspaceAccount.setAccountType(AccountType.Workspace);
            workspaceAccount.setToken(OTPToken);
            workspaceAccount.setDeviceToken(deviceToken);
            workspaceAccount.setUserId(user.getUserId());
            workspaceAccount.setName(TokenTools.getUserNameFromToken(token));
            workspaceAccount.setActive(true);
            workspaceAccount.setDemo(false);
            // A Workspace account always gets the four tabs dashboard, applications, documents and
            // settings, each allowed.
            ArrayList<Tab> accountTabs = new ArrayList<>();
            Tab dashTab = new Tab();
            dashTab.setAllowed(true);
            dashTab.setId(Tabs.DASHBOARD.getId());
            accountTabs.add(dashTab);
            Tab appTab = new Tab();
            appTab.setAllowed(true);
            appTab.setId(Tabs.APPLICATION.getId());
            accountTabs.add(appTab);
            Tab docTab = new Tab();
            docTab.setId(Tabs.DOCUMENTS.getId());
            docTab.setAllowed(true);
            accountTabs.add(docTab);
            Tab setTab = new Tab();
            setTab.setId(Tabs.SETTINGS.getId());
            setTab.setAllowed(true);
            accountTabs.add(setTab);
            workspaceAccount.setTabs(accountTabs);

            Settings settings = AccountsService.getSettings();
            workspaceAccount.setFirstName(TokenTools.getFirstNameFromToken(token));
            workspaceAccount.setLastName(TokenTools.getSurnameFromToken(token));
            workspaceAccount.setGender(TokenTools.getGenderFromToken(token));
            workspaceAccount.seteMail(TokenTools.getEmailFromToken(token));
            workspaceAccount.setCountryId(TokenTools.getCountryFromToken(token));

            // The global settings are overwritten from the token only when no settings exist or no
            // account is stored yet. This check runs before addAccount, so the new account itself
            // is not counted.
            if (settings != null && AccountsService.getAccount() != null && !(AccountsService.getAccount().size() == 0)) {

            } else {
                Settings tokenSettings = new Settings();
                tokenSettings.setFirstName(TokenTools.getFirstNameFromToken(token));
                tokenSettings.setLastName(TokenTools.getSurnameFromToken(token));
                tokenSettings.setGender(TokenTools.getGenderFromToken(token));
                tokenSettings.setMailAddress(TokenTools.getEmailFromToken(token));
                tokenSettings.setCountryID(TokenTools.getCountryFromToken(token));
                AccountsService.setGlobalSettings(tokenSettings);
            }

            // The account is added before initCurrentUser, so the reload of the current user can
            // see it.
            AccountsService.addAccount(workspaceAccount);
            AccountsService.initCurrentUser();
        }
    }

    private void initControls(View view) {
        webView = (WebView) view.findViewById(com.cyravia.m42mobile.R.id.webview_auth);
        progress = (RelativeLayout) view.findViewById(com.cyravia.m42mobile.R.id.progress_layout);
        progressBar = (ProgressBar) view.findViewById(com.cyravia.m42mobile.R.id.progress_loading);
        // The spinner is tinted with a theme color looked up through Tools.getThemeColor and
        // MULTIPLY blending.
        progressBar
                .getIndeterminateDrawable()
                .setColorFilter(
                        Tools.getThemeColor(getContext(), 100),
                        PorterDuff.Mode.MULTIPLY
                );
    }

    private Map<String, String> getQueryMap(String query) {
        String[] params = query.split("&");
        Map<String, String> map = new HashMap<>();
        for (String param : params) {
            String name = param.split("=")[0];
            if (name.contains("?") || name.contains("#")) {
                // When a name holds both '?' and '#', the cut is made after whichever comes later.
                name = name.substring(Math.max(name.indexOf("?"), name.indexOf("#")) + 1);
            }
            String[] splitted = param.split("=");
            String value = "";
            // A value is kept only when the pair splits into exactly two parts. "a" and "a=b=c"
            // both give "", and "a=" gives "" too, because split drops the trailing empty string.
            if (splitted.length == 2) {
                value = splitted[1];
            }
            map.put(name, value);
        }
        return map;
    }

    /**
     * Registers this device with the service, authorized by the access token from the URL. It
     * emits the ApiToken from the response, which the rest of the flow uses as the device token.
     * getActivity() is read inside call, so it is evaluated on the io thread when the Observable
     * is subscribed.
     */
    private Observable<String> registerDevice(final String token, final String userAgent) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    OkHttpClient client = new OkHttpClient();
                    String deviceName = Build.MODEL;
                    String deviceId = android.provider.Settings.Secure.getString(
                            getActivity().getContentResolver(),
                            android.provider.Settings.Secure.ANDROID_ID);

                    JSONObject jsonBody = new JSONObject();
                    // The Id joins the device model and ANDROID_ID with a space, so two devices of
                    // the same model still get different ids.
                    jsonBody.put("Id", deviceName + " " + deviceId);
                    jsonBody.put("Name", deviceName);
                    jsonBody.put("Type", "MobileDevice");
                    jsonBody.put("Platform", userAgent);

                    RequestBody reqbody = RequestBody.create(JSON, jsonBody.toString());
                    Request.Builder formBody = new Request.Builder().
                            url("https://apps-api.example/api/session/devices").
                            method("POST", reqbody).
                            header("Authorization", "Bearer " + token);

                    Response response = client.newCall(formBody.build()).execute();

                    String apiTokenRaw = response.body().string();
                    // A missing ApiToken field, or a body that is not JSON, throws JSONException
                    // and goes to onError. The outer error handler in onPageFinished then logs it.
                    String apiToken = new JSONObject(apiTokenRaw).getString("ApiToken");
                    subscriber.onNext(apiToken);
                    subscriber.onCompleted();
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Exchanges the device token for an OTP token with an empty POST, since the Bearer header
     * carries all the input. It emits the body's RawToken.
     */
    private Observable<String> convertApiToOTPToken(final String token) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    OkHttpClient client = new OkHttpClient();

                    // The body is empty and has no media type, because OkHttp needs a body object
                    // when the method is POST.
                    RequestBody reqbody = RequestBody.create(null, new byte[0]);
                    Request.Builder formBody = new Request.Builder()
                            .url("https://auth-api.example/api/session/otps")
                            .method("POST", reqbody).header("Authorization", "Bearer " + token);

                    Response response = client.newCall(formBody.build()).execute();
                    String t = response.body().string();

                    String otps_token = new JSONObject(t).getString("RawToken");
                    subscriber.onNext(otps_token);
                    subscriber.onCompleted();
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });
    }
}
