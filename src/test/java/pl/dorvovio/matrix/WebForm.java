/*
 * Drives a WebView's form page over real HTTP from the test host. open and submit find the visible
 * WebView, and load() fetches the page with cookies and the code's headers. It takes redirects
 * through the code's WebViewClient, keeps the final page per WebView in PAGES, and runs the
 * javascript: interface calls that the code loads in response. LoadedUrls, the WebView shadow,
 * records every loadUrl; pageUrl reads that list to find the page address, and load() reads it to
 * find new scripts. COOKIES is shared by every WebView and test in the process, so a session
 * carries over between loads.
 */
package pl.dorvovio.matrix;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Robolectric's WebView loads no page. For a form page that the app shows in a WebView, this plays the browser's
 * part: it loads the URL that the code handed to the WebView (with the code's headers), lets the user fill and send
 * the page's form (a POST of the fields to the page in the same session, as the page's save does), and after each
 * page tells the code's WebViewClient that the page finished. A redirect that the page answers with is offered to the
 * WebViewClient (shouldOverrideUrlLoading), as a browser does; when the client leaves it to the browser (or loads it
 * itself), it is handed to the WebViewClient as a page that starts, and the next page is loaded, with the cookies that
 * the pages set (which the WebView's CookieManager holds too), while its host is served here (it finishes unloaded otherwise).
 * Of the scripts that the code then runs (LoadedUrls keeps them in order), it evaluates the calls of the code's
 * JavaScript interface: window.NAME.method(ARGUMENTS), where document.getElementsByTagName('body' or 'html')[0].innerHTML
 * stands for the page's body or whole text, getErrorMessage() for the page's error text (its p class="error") or
 * "undefined", and a number for itself.
 */
public final class WebForm {
    /**
     * Matches a whole javascript: URL that calls one method on a named interface:
     * javascript:window.app.save('x', 3); gives interface app, method save and arguments "'x', 3".
     * The trailing semicolon is optional.
     */
    private static final Pattern INTERFACE_CALL = Pattern.compile("javascript:window\\.(\\w+)\\.(\\w+)\\((.*)\\);?");
    /**
     * Takes one comma-separated argument at a time, but a comma inside one level of parentheses
     * does not split, so "f(a, b), 2" gives "f(a, b)" and "2".
     */
    private static final Pattern ARGUMENT = Pattern.compile("\\s*([^,(]*(\\([^)]*\\)[^,(]*)*)\\s*(,|$)");
    /** Per WebView: the page's URL, the headers that the code loaded it with (the session), and its HTML. */
    private static final Map<WebView, Object[]> PAGES = new WeakHashMap<>();
    /**
     * One java.net.CookieManager for the whole process; it supplies the Cookie headers that are
     * sent and stores those received.
     */
    private static final CookieManager COOKIES = new CookieManager();

    private WebForm() {
    }

    /** Loads the page of the visible WebView, as it would; returns the text of the page where it lands. */
    public static String open(AppScreen screen) throws IOException {
        WebView view = webView(screen);
        // Uses the headers the code passed with its last loadUrl, which the shadow keeps; with no
        // form, the request is a GET.
        return load(screen, view, pageUrl(view), shadowOf(view).getLastAdditionalHttpHeaders(), null);
    }

    /**
     * Fills the visible WebView's form with "name=value&name=value" and sends it; the page is loaded first if needed.
     * Returns the text of the page where it lands.
     */
    @SuppressWarnings("unchecked")
    public static String submit(AppScreen screen, String fields) throws IOException {
        WebView view = webView(screen);
        // submit needs a stored URL and headers, so a WebView not yet loaded here is opened first
        // and that text is dropped.
        if (!PAGES.containsKey(view)) {
            load(screen, view, pageUrl(view), shadowOf(view).getLastAdditionalHttpHeaders(), null);
        }
        StringBuilder body = new StringBuilder();
        for (String field : fields.split("&")) {
            // Each field must contain '='. Text after the first '=' is the value, so a=b=c sends
            // name a with value b=c, and a field without '=' makes substring throw.
            int equals = field.indexOf('=');
            // Names and values are URL-encoded here, so callers write them raw: "q=a b" is sent as
            // q=a+b.
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(field.substring(0, equals), "UTF-8"))
                    .append('=').append(URLEncoder.encode(field.substring(equals + 1), "UTF-8"));
        }
        Object[] page = PAGES.get(view);
        // Posts to the stored page's URL with its stored headers, which are null when that page
        // was reached by a redirect.
        return load(screen, view, (String) page[0], (Map<String, String>) page[1], body.toString());
    }

    /** The visible WebView, in the dialog on top if that shows one. */
    private static WebView webView(AppScreen screen) {
        android.app.Dialog dialog = screen.topDialog();
        // The top dialog's window is searched first, so a WebView in a dialog wins over one in the
        // activity behind it.
        WebView view = dialog != null && dialog.getWindow() != null ? find(dialog.getWindow().getDecorView()) : null;
        view = view != null ? view : find(screen.activity().getWindow().getDecorView());
        if (view == null) {
            throw new IllegalStateException("No web page on the screen\n" + screen.text());
        }
        return view;
    }

    private static String load(AppScreen screen, WebView view, String url, Map<String, String> headers, String form)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are followed by hand below, so each hop can be offered to the WebViewClient
        // and its cookies stored.
        connection.setInstanceFollowRedirects(false);
        // Cookies from earlier responses are added before the code's headers; a Cookie header
        // among those would replace them.
        for (Map.Entry<String, List<String>> cookie : COOKIES.get(URI.create(url), new HashMap<>()).entrySet()) {
            for (String value : cookie.getValue()) connection.addRequestProperty(cookie.getKey(), value);
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (form != null) {
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        // getResponseCode sends the request, so the response headers and cookies are read only
        // after it.
        int status = connection.getResponseCode();
        // The whole header map is passed, and the cookie handler takes the Set-Cookie entries from
        // it.
        COOKIES.put(URI.create(url), connection.getHeaderFields());
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // Each Set-Cookie value also goes to the Android CookieManager, so code that reads
            // cookies from the WebView's side sees the session.
            for (int i = 0; "Set-Cookie".equalsIgnoreCase(header.getKey()) && i < header.getValue().size(); i++) {
                android.webkit.CookieManager.getInstance().setCookie(url, header.getValue().get(i));
            }
        }
        // Any 3xx status counts as a redirect, since for example 302 / 100 = 3.
        if (status / 100 == 3) {
            // Location is resolved against the current URL, so a relative path keeps the current
            // scheme and host.
            String next = new URL(new URL(url), connection.getHeaderField("Location")).toString();
            System.out.println("[web page " + status + "] redirects to " + next);
            // The redirect ends here only if the client claims it and it differs from the
            // WebView's URL; a claimed redirect to that same URL continues as if unclaimed.
            if (shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, next) && !next.equals(view.getUrl())) {
                screen.settle();
                return "the app took " + next;
            }
            shadowOf(view).getWebViewClient().onPageStarted(view, next, null);
            try {
                // A host that does not resolve counts as not served: the client hears that the
                // page finished, and nothing is loaded.
                InetAddress.getByName(new URL(next).getHost());
            } catch (UnknownHostException e) {
                shadowOf(view).getWebViewClient().onPageFinished(view, next);
                screen.settle();
                System.out.println("[no server here for " + new URL(next).getHost() + "]");
                return "no server here for " + new URL(next).getHost();
            }
            // The next hop is a GET that carries cookies but not the code's headers.
            return load(screen, view, next, null, null);
        }
        // 4xx and 5xx bodies come from the error stream, so they are returned and stored like any
        // page.
        String html = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
        // Only final pages are stored, so a later submit posts to where the redirects ended.
        PAGES.put(view, new Object[]{url, headers, html});
        // Drops scripts, turns a link such as <a href="/x">Go</a> into "Go (/x)", replaces the
        // other tags with spaces and folds whitespace.
        String text = html.replaceAll("(?s)<script.*?</script>", " ")
                .replaceAll("<a [^>]*href=\"([^\"]*)\"[^>]*>([^<]*)</a>", "$2 ($1)").replaceAll("<[^>]*>", " ")
                .replaceAll("\\s+", " ").trim();
        System.out.println("[web page " + status + "] " + text);
        List<String> loaded = ((LoadedUrls) Shadow.extract(view)).urls;
        // Marks how many URLs were loaded before the page finished, so only those loaded
        // afterwards are run below.
        int next = loaded.size();
        // Finishing and settling come before the loop, so scripts that the code loads in response
        // are already in the list.
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        screen.settle();
        // Runs the interface calls that the code loads in turn (and those that they load), at most ten.
        for (int calls = 0; next < loaded.size() && calls < 10; next++) {
            Matcher call = INTERFACE_CALL.matcher(loaded.get(next));
            // URLs that are not interface calls, or that name an interface the WebView lacks, are
            // skipped and do not count toward the ten.
            Object handler = call.matches() ? shadowOf(view).getJavascriptInterface(call.group(1)) : null;
            if (handler == null) {
                continue;
            }
            List<String> arguments = new ArrayList<>();
            // Stops at the empty match that the pattern gives at the end of the text, so an empty
            // argument list gives no arguments.
            for (Matcher argument = ARGUMENT.matcher(call.group(3)); argument.find() && argument.end() > argument.start(); ) {
                arguments.add(argument.group(1));
            }
            try {
                for (Method method : handler.getClass().getMethods()) {
                    // Every public method with this name and number of parameters is called,
                    // overloads included, and each call counts.
                    if (method.getName().equals(call.group(2)) && method.getParameterCount() == arguments.size()) {
                        Object[] values = new Object[arguments.size()];
                        for (int i = 0; i < values.length; i++) {
                            values[i] = value(arguments.get(i), html, method.getParameterTypes()[i]);
                        }
                        method.setAccessible(true);
                        method.invoke(handler, values);
                        calls++;
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(loaded.get(next), e);
            }
            // Settling after each call adds any scripts the code then loads to the list this loop
            // walks.
            screen.settle();
        }
        return text;
    }

    /** What a script's argument stands for on the page, as the parameter's type. */
    private static Object value(String argument, String html, Class<?> type) {
        // The first matching case wins: getErrorMessage() gives the error paragraph's text, or
        // "undefined" if there is none, and ('html') or ('body') gives that element's inner HTML.
        // Anything else loses one pair of enclosing single quotes, so 'ok' gives ok and 42 stays
        // 42.
        String text = argument.contains("getErrorMessage()") ? text(html, "<p class=\"error\">(.*?)</p>", "undefined")
                : argument.contains("('html')") ? text(html, "(?s)<html[^>]*>(.*)</html>", "")
                : argument.contains("('body')") ? text(html, "(?s)<body[^>]*>(.*)</body>", "")
                : argument.replaceAll("^'(.*)'$", "$1");
        // Only int parameters are parsed, so " 3 " becomes 3; text that is not a number there
        // throws NumberFormatException.
        return type == int.class ? (Object) Integer.parseInt(text.trim()) : text;
    }

    /** The address of the page that the code loaded last (not a script). */
    private static String pageUrl(WebView view) {
        List<String> loaded = ((LoadedUrls) Shadow.extract(view)).urls;
        // Walks back past javascript: URLs to the last page address; if there is none, the
        // WebView's own URL is used.
        for (int i = loaded.size() - 1; i >= 0; i--) {
            if (!loaded.get(i).startsWith("javascript:")) return loaded.get(i);
        }
        return view.getUrl();
    }

    /** The WebView's shadow (robolectric.properties names it): keeps every URL that the code loads, scripts too, in order. */
    @Implements(WebView.class)
    public static class LoadedUrls extends ShadowWebView {
        /**
         * Only ever appended to, so an index taken earlier stays valid.
         */
        final List<String> urls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
            urls.add(url);
            // The URL is recorded, and then ShadowWebView handles it as usual, still keeping the
            // last URL and headers.
            super.loadUrl(url, additionalHttpHeaders);
        }
    }

    private static String text(String html, String regex, String none) {
        Matcher matcher = Pattern.compile(regex).matcher(html);
        // Only the first match is used; &amp; is decoded last, so &amp;lt; becomes &lt; and not <.
        return matcher.find() ? matcher.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&amp;", "&") : none;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads to the end of the stream and decodes the whole body as UTF-8, whatever charset the
        // server declares.
        for (int read; (read = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, read);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    private static WebView find(View view) {
        // Searches depth first in child order and returns the first visible WebView; an invisible
        // ViewGroup is not entered.
        if (view instanceof WebView && view.getVisibility() == View.VISIBLE) return (WebView) view;
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
