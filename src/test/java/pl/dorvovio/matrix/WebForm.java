package pl.dorvovio.matrix;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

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
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Robolectric's WebView loads no page. For a form page that the app shows in a WebView, this plays the browser's
 * part: it loads the URL that the code handed to the WebView (with the code's headers), lets the user fill and send
 * the page's form (a POST of the fields to the page in the same session, as the page's save does), and after each
 * page tells the code's WebViewClient that the page finished. Of the scripts that the code then runs, it evaluates the
 * calls of the code's JavaScript interface: window.NAME.method(document.getElementsByTagName('body')[0].innerHTML) with the page's body,
 * and window.NAME.method(getErrorMessage()) with the page's error text (its p class="error"), or "undefined".
 * A page that redirects hands the next URL to the WebViewClient as a page that starts, and the next page is loaded,
 * with the cookies that the pages set, while its host is served here (it finishes unloaded otherwise).
 */
public final class WebForm {
    private static final Pattern INTERFACE_CALL = Pattern.compile("javascript:window\\.(\\w+)\\.(\\w+)\\((.*)\\);?");
    /** Per WebView: the page's URL, the headers that the code loaded it with (the session), and its HTML. */
    private static final Map<WebView, Object[]> PAGES = new WeakHashMap<>();
    private static final CookieManager COOKIES = new CookieManager();

    private WebForm() {
    }

    /** Loads the page of the visible WebView, as it would; returns the text of the page where it lands. */
    public static String open(AppScreen screen) throws IOException {
        WebView view = webView(screen);
        return load(screen, view, view.getUrl(), shadowOf(view).getLastAdditionalHttpHeaders(), null);
    }

    /**
     * Fills the visible WebView's form with "name=value&name=value" and sends it; the page is loaded first if needed.
     * Returns the text of the page where it lands.
     */
    @SuppressWarnings("unchecked")
    public static String submit(AppScreen screen, String fields) throws IOException {
        WebView view = webView(screen);
        if (!PAGES.containsKey(view)) {
            load(screen, view, view.getUrl(), shadowOf(view).getLastAdditionalHttpHeaders(), null);
        }
        StringBuilder body = new StringBuilder();
        for (String field : fields.split("&")) {
            int equals = field.indexOf('=');
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(field.substring(0, equals), "UTF-8"))
                    .append('=').append(URLEncoder.encode(field.substring(equals + 1), "UTF-8"));
        }
        Object[] page = PAGES.get(view);
        return load(screen, view, (String) page[0], (Map<String, String>) page[1], body.toString());
    }

    private static WebView webView(AppScreen screen) {
        WebView view = find(screen.activity().getWindow().getDecorView());
        if (view == null) {
            throw new IllegalStateException("No web page on the screen\n" + screen.text());
        }
        return view;
    }

    private static String load(AppScreen screen, WebView view, String url, Map<String, String> headers, String form)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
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
        int status = connection.getResponseCode();
        COOKIES.put(URI.create(url), connection.getHeaderFields());
        if (status / 100 == 3) {
            String next = new URL(new URL(url), connection.getHeaderField("Location")).toString();
            System.out.println("[web page " + status + "] redirects to " + next);
            shadowOf(view).getWebViewClient().onPageStarted(view, next, null);
            try {
                InetAddress.getByName(new URL(next).getHost());
            } catch (UnknownHostException e) {
                shadowOf(view).getWebViewClient().onPageFinished(view, next);
                screen.settle();
                System.out.println("[no server here for " + new URL(next).getHost() + "]");
                return "no server here for " + new URL(next).getHost();
            }
            return load(screen, view, next, null, null);
        }
        String html = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
        PAGES.put(view, new Object[]{url, headers, html});
        String text = html.replaceAll("(?s)<script.*?</script>", " ")
                .replaceAll("<a [^>]*href=\"([^\"]*)\"[^>]*>([^<]*)</a>", "$2 ($1)").replaceAll("<[^>]*>", " ")
                .replaceAll("\\s+", " ").trim();
        System.out.println("[web page " + status + "] " + text);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        screen.settle();
        // Runs the interface calls that the code loads in turn, until it loads no new one.
        for (int i = 0; i < 10 && view.getUrl() != null && view.getUrl().startsWith("javascript:window."); i++) {
            String script = view.getUrl();
            Matcher call = INTERFACE_CALL.matcher(script);
            if (!call.matches()) {
                throw new IllegalStateException("Not an interface call: " + script);
            }
            String argument = call.group(3).contains("getErrorMessage()") ? text(html, "<p class=\"error\">(.*?)</p>", "undefined")
                    : text(html, "(?s)<body[^>]*>(.*)</body>", "");
            try {
                Object handler = shadowOf(view).getJavascriptInterface(call.group(1));
                Method method = handler.getClass().getMethod(call.group(2), String.class);
                method.setAccessible(true);
                method.invoke(handler, argument);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(script, e);
            }
            screen.settle();
            if (script.equals(view.getUrl())) {
                break;
            }
        }
        return text;
    }

    private static String text(String html, String regex, String none) {
        Matcher matcher = Pattern.compile(regex).matcher(html);
        return matcher.find() ? matcher.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&amp;", "&") : none;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, read);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    private static WebView find(View view) {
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
