// Replacement for the product's Service Store / Service Desk server, used by the tests and the README's start
// command: one authenticated request as a service method sees it.
package stubs.servers.servicestore;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class ServiceCall {
    // A parameter starts at an '&' followed by a name and '='; an '&' inside a where clause that the app left
    // unencoded therefore stays in the value.
    private static final Pattern PARAMETER_START = Pattern.compile("&(?=[A-Za-z_][A-Za-z0-9_]*=)");

    private final ServiceStoreModel model;
    private final ServiceStoreUser user;
    private final String folderPath;
    private final Map<String, String> parameters;
    private final byte[] body;

    ServiceCall(ServiceStoreModel model, ServiceStoreUser user, String folderPath, String rawQuery, byte[] body) {
        this.model = model;
        this.user = user;
        this.folderPath = folderPath;
        this.parameters = parseQuery(rawQuery);
        this.body = body;
    }

    public ServiceStoreModel getModel() {
        return model;
    }

    /** The user whom the Basic credentials named. */
    public ServiceStoreUser getUser() {
        return user;
    }

    /**
     * For a folder's handler (ServiceStoreServer.addFolder), the decoded path below the folder, e.g.
     * "/FileMenu/fmLogo.png" for /SPS/Images//FileMenu/fmLogo.png; null for a service method.
     */
    public String getFolderPath() {
        return folderPath;
    }

    /** A query parameter, percent-decoded ('+' stays '+'), looked up ignoring case; null when absent. */
    public String getParameter(String name) {
        return parameters.get(name);
    }

    public String getBody() {
        return new String(body, Charset.forName("UTF-8"));
    }

    /** The body as it came, e.g. an uploaded file. */
    public byte[] getBodyBytes() {
        return body.clone();
    }

    /** The body parsed as JSON; a missing or malformed body is an IllegalArgumentException (HTTP 400). */
    public JsonElement getJsonBody() {
        String body = getBody();
        if (body.trim().isEmpty()) {
            throw new IllegalArgumentException("The request has no body");
        }
        try {
            return JsonParser.parseString(body);
        } catch (JsonParseException e) {
            throw new IllegalArgumentException("The body is not JSON: " + e.getMessage());
        }
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> parameters = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        if (rawQuery == null || rawQuery.isEmpty()) {
            return parameters;
        }
        for (String pair : PARAMETER_START.split(rawQuery)) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            if (!name.isEmpty()) {
                parameters.put(decode(name), decode(value));
            }
        }
        return parameters;
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            // A lone '%' (not an escape) is kept as it is.
            return text;
        }
    }
}
