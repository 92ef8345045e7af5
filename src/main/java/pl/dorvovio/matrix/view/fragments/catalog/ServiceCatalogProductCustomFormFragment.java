/*
 * Shows a product's custom form in a WebView and records the form object id the page returns. When
 * the view is created, a CheckServiceTask result picks the version. The old path builds the form
 * URL itself from query parameters. The new path gets the URL from ServiceGetCustomForm. Both
 * build a Basic authorization header and JSON headers before fillUIControls loads the page. After
 * each page load, the body HTML goes back through a JavaScript bridge: a GUID-shaped body becomes
 * the form id and triggers a broadcast, and anything else shows the page's error message in a
 * dialog.
 */
package pl.dorvovio.matrix.view.fragments.catalog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cyravia.m42mobile.R;
import com.cyravia.mcm.controls.matierialdialogs.MaterialDialogCompat;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.io.net.CallbackAsyncTask;
import pl.dorvovio.matrix.io.net.ServiceFactory;
import pl.dorvovio.matrix.model.account.ServiceStoreAccount;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.model.user.realmModel.AppUser;
import pl.dorvovio.matrix.services.catalog.CheckServiceTask;
import pl.dorvovio.matrix.services.catalog.product_catalog.ServiceGetCustomForm;
import pl.dorvovio.matrix.utils.Tools;

/**
 * Fragment wyświetlający formularz produktu w WebView.
 */
public class ServiceCatalogProductCustomFormFragment extends ProductBuyFragment {
    /**
     * Argument key under which getInstance stores the serializable product and onCreate reads it
     * back.
     */
    public static final String PRODUCT_ATTRIBUTE = "product";
    /**
     * Intent action sent once the page has returned a valid form id.
     */
    public static final String LOAD_FINISHED = "loadFinished";
    /**
     * Set only from a page body matching the GUID pattern; while it is null, nextAction keeps
     * sending the page's save script.
     */
    private String customFormId = null;
    private Product product;
    private WebView webView = null; //widok wyświetlający formularz
    private FrameLayout progress = null; //progresbar laoder
    private ProgressBar circleProgress = null; //progresbar laoder
    private String requestUrl = null; //link do formularza
    /**
     * Sent with the first form load and with the save script call; filled by initFormOld or
     * initForm.
     */
    private Map<String, String> extraHeaders = new HashMap<>();
    private String authorization = ""; //klucz autoryzacji

    /**
     * Set from the CheckServiceTask result; it chooses both how the form URL is obtained and which
     * save script nextAction runs.
     */
    private boolean isOldVersion;

    /**
     * The product travels in the arguments bundle, so Android can restore it when it recreates the
     * fragment.
     */
    public static ServiceCatalogProductCustomFormFragment getInstance(Product product) {
        ServiceCatalogProductCustomFormFragment f = new ServiceCatalogProductCustomFormFragment();

        Bundle args = new Bundle();
        args.putSerializable(PRODUCT_ATTRIBUTE, product);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to have been built through getInstance, since only then do the
        // arguments hold the product.
        product = (Product) getArguments().getSerializable(PRODUCT_ATTRIBUTE);
    }

    //Tworzy fragment
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.service_catalog_product_customform_fragment, container, false);

        // The WebView is not configured here; it is wired up only in this callback, after the
        // version answer arrives.
        new CheckServiceTask(getActivity(), new CallbackAsyncTask.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                // The user may have left the step before the server answered; its view is gone.
                if (getView() == null) return;
                // parseBoolean gives true only for "true", ignoring case; any other answer, null
                // included, selects the new path.
                isOldVersion = Boolean.parseBoolean(result);
                if (isOldVersion) {
                    initFormOld();
                    // The old path builds the URL synchronously, so the controls can be filled at
                    // once; the new path waits for the ServiceGetCustomForm callback.
                    findUIControls(getView());
                    fillUIControls();
                } else
                    initForm();
            }
        }, null).execute();
        return v;
    }

    private void initFormOld() {
        AppUser user = AccountsService.setCurrentUser();
        requestUrl = ServiceFactory.getCustomFormServiceURL(getActivity());
        // Example: product 12 with type 3 and user 7 gives the base URL plus
        // "?ServiceID=12&ObjectTypeID=3&OrderReciptientId=7".
        requestUrl += "?ServiceID=" + product.getID() + "&ObjectTypeID=" + product.getCustomFormTypeId() + "&OrderReciptientId=" + user.getUserId();
        // ObjectId is added only when the product already carries a form object id, for example
        // one set by an earlier nextAction.
        if (product.getFormObjectId() != null)
            requestUrl += "&ObjectId=" + product.getFormObjectId();
        try {
            ServiceStoreAccount storeAccount = AccountsService.getServiceStoreAccount();
            if (storeAccount != null)
                authorization = getB64Auth(storeAccount.getDomain() + "\\" + user.getName(), storeAccount.getPassword());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        extraHeaders.put("Authorization", authorization);
        extraHeaders.put("Content-Type", "application/json");
        extraHeaders.put("Accept", "application/json");
    }

    //ladowaie formualrza uzytkownika z sklepu
    private void initForm() {
        AppUser user = AccountsService.setCurrentUser();
        try {
            ServiceStoreAccount storeAccount = AccountsService.getServiceStoreAccount();
            if (storeAccount != null)
                authorization = getB64Auth(storeAccount.getDomain() + "\\" + user.getName(), storeAccount.getPassword());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ServiceGetCustomForm.CustomFormCallback callback = new ServiceGetCustomForm.CustomFormCallback() {
            @Override
            public void onResponse(String url) {
                // Same guard as in the version check: the fragment's view may already be destroyed
                // when the URL arrives.
                if (getView() == null) return;
                requestUrl = url;
                findUIControls(getView());
                fillUIControls();
            }

        };
        ServiceGetCustomForm serviceGetCustomForm = new ServiceGetCustomForm(getActivity(), product,
                user.getUserId(), callback);
        serviceGetCustomForm.execute();
        extraHeaders.put("Authorization", authorization);
        extraHeaders.put("Content-Type", "application/json");
        extraHeaders.put("Accept", "application/json, text/plain, */*");
    }

    //Znajdowanie kontorlek na formualrzu uzytkownika
    private void findUIControls(View v) {
        webView = (WebView) v.findViewById(R.id.wv_product_custom_form);
        progress = (FrameLayout) v.findViewById(R.id.progress);
        circleProgress = (ProgressBar) v.findViewById(R.id.circle_progress_frame);
    }

    //uzupelnianie kontorlek formualrza uzytkownika
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void fillUIControls() {
        // CookieManager is shared by every WebView in the app, so this clears their cookies too,
        // not only this form's.
        CookieManager.getInstance().removeAllCookie();

        circleProgress.getIndeterminateDrawable().setColorFilter(Tools.getThemeColor(getActivity(), 75),
                PorterDuff.Mode.SRC_IN);
        progress.setVisibility(View.VISIBLE);


        webView.setWebViewClient(new WebViewClient() {
            //Metoda w momencie zaladowania strony
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page load, including pages reached through links, so each new
                // body is checked for an id.
                super.onPageFinished(webView, url);
                progress.setVisibility(View.GONE);
                // Sends the body's inner HTML to JavaScriptHandler.showHTML through the bridge
                // registered under "myhandler".
                webView.loadUrl("javascript:window.myhandler.showHTML(document.getElementsByTagName('body')[0].innerHTML);");
            }

            //Metoda załadowania nowego linka
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens inside this WebView; these loads go without extraHeaders.
                view.loadUrl(url);
                return true;
            }
        });

        webView.loadUrl(requestUrl, extraHeaders);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The name must match window.myhandler in the scripts injected by onPageFinished and
        // showHTML.
        webView.addJavascriptInterface(new JavaScriptHandler(), "myhandler");

    }

    /**
     * Called by the page's script on a background thread; the WebView and the dialog are used on
     * the UI thread.
     */
    private class JavaScriptHandler {

        @JavascriptInterface
        public void showHTML(String val) {
            // Strips guid tags, so a body like "<guid>id</guid>" reduces to the bare id.
            String s = val.replace("<guid>", "").replace("</guid>", "");
            // Accepts only lowercase hex in 8-4-4-4-12 groups; the test trims surrounding
            // whitespace, but customFormId receives s as it is.
            if (s.trim().matches("[a-f0-9]{8}(-)[a-f0-9]{4}(-)[a-f0-9]{4}(-)[a-f0-9]{4}(-)[a-f0-9]{12}")) {
                customFormId = s;
                sendBroadcast();
            } else {
                // Any other body is treated as an error page: getErrorMessage() is evaluated in
                // the page, and its result comes back through showError.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:window.myhandler.showError(getErrorMessage())");
                    }
                });
            }
        }

        @JavascriptInterface
        public void showError(final String error) {
            // A message ending in "undefined" is ignored, so no dialog appears for it.
            if (!error.endsWith("undefined")) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        MaterialDialogCompat.Builder builder = new MaterialDialogCompat.Builder(getActivity());
                        builder.setTitle(R.string.product_custom_form_error);
                        builder.setMessage(error)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        builder.show();
                    }
                });
            }
        }
    }

    //Wysyła broadcast o zakończeniu ładowania formularza
    private void sendBroadcast() {
        Intent i = new Intent(LOAD_FINISHED);
        // Called from the bridge thread; getActivity must still return the attached activity when
        // the id arrives.
        getActivity().sendBroadcast(i);
    }

    //Tworzy nagłówek autoryzacji Basic dla użytkownika
    private String getB64Auth(String login, String pass) throws UnsupportedEncodingException {
        String source = login + ":" + pass;
        return "Basic " + Base64.encodeToString(source.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    @Override
    public Product backAction() {
        // Going back hands on the product unchanged.
        return product;
    }

    @Override
    public Product nextAction() {
        // Each version exposes a different save script, chosen by the flag from the version check.
        String postAction = isOldVersion ? "javascript:SPS.DialogContentContainer.Event.Apply()" : "javascript:mx.EmbeddedView.save()";
        // The save script is sent only while no id has come back; once an id is known, nothing is
        // run in the page.
        if (customFormId == null)
            webView.loadUrl(postAction, extraHeaders);
        // Right after the save is triggered, customFormId can still be null, so this call stores
        // null; the id reaches the product only on a call made after showHTML has stored it.
        product.setFormObjectId(customFormId);
        return product;
    }
}
