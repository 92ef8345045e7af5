/*
 * Extracts a host and port from the text of a DNS record, and always returns either "host:port" or
 * "". parse first decides whether the text is a JSON object, a JSON string or bare text, and takes
 * the server and port from it, using getString for object keys. It then strips any scheme and
 * path, splits off a port written after the last colon, and falls back to port 443.
 */
package pl.dorvovio.matrix.json;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads the Service Store address published in a DNS TXT record (already Base64-decoded), e.g.
 * {"server":"sd.example.com","port":"443"} or {"url":"https://sd.example.com:8443"}, or a plain
 * JSON string "sd.example.com:443". Keys are matched without regard to case.
 */
public class JsonDnsParser {

    private static final String DEFAULT_PORT = "443";

    /**
     * The address as "host:port" (port 443 when none is given), or "" when the text holds none.
     */
    public String parse(String json) {
        if (json == null) {
            return "";
        }
        String server = null;
        String port = null;
        String text = json.trim();
        try {
            // Anything but an object or a quoted string is taken as the address text itself.
            Object value = text.startsWith("{") || text.startsWith("\"") ? new JSONTokener(text).nextValue() : text;
            if (value instanceof JSONObject) {
                JSONObject object = (JSONObject) value;
                server = getString(object, "server", "host", "url", "address", "serviceStoreServer");
                port = getString(object, "port", "serviceStorePort");
            } else if (value != null) {
                server = value.toString();
            }
        } catch (JSONException e) {
            // Text that starts like JSON but does not parse is still used, taken as the address
            // text itself.
            server = text;
        }
        if (server == null) {
            return "";
        }
        server = server.trim();
        int scheme = server.indexOf("://");
        if (scheme >= 0) {
            server = server.substring(scheme + 3);
        }
        int path = server.indexOf('/');
        if (path >= 0) {
            server = server.substring(0, path);
        }
        int colon = server.lastIndexOf(':');
        if (colon >= 0) {
            // A port given under its own key wins over one written in the address, but the
            // address's port is still cut off the host.
            if (port == null || port.isEmpty()) {
                port = server.substring(colon + 1);
            }
            server = server.substring(0, colon);
        }
        if (server.isEmpty()) {
            return "";
        }
        if (port == null || port.trim().isEmpty()) {
            port = DEFAULT_PORT;
        }
        return server + ":" + port.trim();
    }

    private String getString(JSONObject object, String... keys) {
        for (String key : keys) {
            // The keys are tried in the order given, and each one against every name in the
            // object. So the first listed key that is present wins, e.g. "server" before "url". A
            // key holding JSON null is skipped in favour of the next key.
            Iterator<String> names = object.keys();
            while (names.hasNext()) {
                String name = names.next();
                if (name.equalsIgnoreCase(key) && !object.isNull(name)) {
                    return object.optString(name);
                }
            }
        }
        return null;
    }
}
