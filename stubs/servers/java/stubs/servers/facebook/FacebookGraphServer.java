// Replacement for the Facebook Graph API (https://graph.facebook.com) that the app's NewsFacebookService reads a page
// feed from, used by the tests and the README's start command; it listens where the JVM hosts file puts the host.
package stubs.servers.facebook;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import stubs.servers.HostServer;

/**
 * GET /{page alias}/feed?access_token=...&limit=N&fields=a,b: the page's posts, newest first, as
 * {"data": [{"id", "message", "created_time", ...}]}, with the fields asked for (id always; message and
 * created_time when no fields are named). A missing or unknown access token is refused with 400 and an
 * OAuthException (code 104 or 190), an unknown alias with 404 (code 803), another path with 400 (code 2500), as
 * the Graph API refuses them.
 *
 * Seeded with the page "examplecorpde" (the alias that the app fixes), its three posts and the access token
 * DEMO_ACCESS_TOKEN, which the Service Store replacement's configuration names.
 */
public class FacebookGraphServer implements HttpHandler {
    public static final String URL = "https://graph.facebook.com";
    public static final String DEMO_PAGE = "examplecorpde";
    public static final String DEMO_ACCESS_TOKEN = "EAAGdemoPageToken4ExampleCorp";
    private static final long HOUR = 60L * 60 * 1000;

    private final Map<String, List<Map<String, Object>>> pages =
            new TreeMap<String, List<Map<String, Object>>>(String.CASE_INSENSITIVE_ORDER);
    private final Set<String> accessTokens = new HashSet<String>();
    private final Gson gson = new Gson();
    private HttpServer server;
    private volatile PrintStream log;
    private long lastPostId;

    public FacebookGraphServer() {
        long now = System.currentTimeMillis();
        accessTokens.add(DEMO_ACCESS_TOKEN);
        addPost(DEMO_PAGE, "Our new office in Frankfurt opens on Monday. Come and visit us!", now - 30 * HOUR);
        addPost(DEMO_PAGE, "ExampleCorp was named one of the best places to work in IT this year.", now - 6 * HOUR);
        addPost(DEMO_PAGE, "Join our webinar on self-service portals next Thursday at 10:00.", now - 60 * HOUR);
    }

    public synchronized FacebookGraphServer start() throws IOException {
        if (server == null) {
            server = HostServer.start(URL, this);
        }
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Prints one line per request to the stream (null: quiet, the default). */
    public void setLog(PrintStream log) {
        this.log = log;
    }

    /** Adds a status post to the page (created if new); returns its id, "{page id}_{post id}". */
    public synchronized String addPost(String alias, String message, long createdMillis) {
        List<Map<String, Object>> posts = pages.get(alias);
        if (posts == null) {
            posts = new ArrayList<Map<String, Object>>();
            pages.put(alias, posts);
        }
        Map<String, Object> post = new LinkedHashMap<String, Object>();
        post.put("id", (100000000 + pages.size()) + "_" + (++lastPostId));
        post.put("message", message);
        post.put("created_time", createdMillis);
        post.put("type", "status");
        posts.add(post);
        return (String) post.get("id");
    }

    /** Revokes an access token: requests that carry it are refused from now on. */
    public synchronized void revokeAccessToken(String token) {
        accessTokens.remove(token);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status;
        Object body;
        synchronized (this) {
            Map<String, String> query = HostServer.query(exchange.getRequestURI().getRawQuery());
            String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            // Only the access_token query parameter is read here, while the Graph API also takes a
            // token from an Authorization header, so a request carrying only that header is
            // refused with code 104.
            String token = query.get("access_token");
            if (token == null || token.isEmpty()) {
                status = 400;
                body = error("An access token is required to request this resource.", 104);
            } else if (!accessTokens.contains(token)) {
                status = 400;
                body = error("Invalid OAuth access token - Cannot parse access token", 190);
            } else if (path.length != 2 || !path[1].equals("feed") || !exchange.getRequestMethod().equals("GET")) {
                status = 400;
                body = error("Unknown path components: /" + String.join("/", path), 2500);
            } else if (!pages.containsKey(path[0])) {
                status = 404;
                body = error("(#803) Some of the aliases you requested do not exist: " + path[0], 803);
            } else {
                status = 200;
                body = feed(pages.get(path[0]), query.get("fields"), query.get("limit"));
            }
        }
        PrintStream out = log;
        if (out != null) {
            out.println("graph.facebook.com: " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                    + " -> " + status);
        }
        HostServer.send(exchange, status, "application/json; charset=UTF-8", gson.toJson(body));
    }

    private static Map<String, Object> feed(List<Map<String, Object>> posts, String fields, String limit) {
        List<String> asked = fields == null ? Arrays.asList("message", "created_time") : Arrays.asList(fields.split(","));
        List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(posts);
        Collections.sort(sorted, (a, b) -> Long.compare((Long) b.get("created_time"), (Long) a.get("created_time")));
        int count = limit == null ? 25 : Math.min(100, Integer.parseInt(limit));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> post : sorted.subList(0, Math.min(count, sorted.size()))) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, Object> field : post.entrySet()) {
                // Names in fields that a post does not have are skipped silently, whereas the
                // Graph API refuses a field that does not exist with an error.
                if (field.getKey().equals("id") || asked.contains(field.getKey())) {
                    Object value = field.getValue();
                    item.put(field.getKey(), value instanceof Long ? format.format(new Date((Long) value)) : value);
                }
            }
            data.add(item);
        }
        // The answer holds only data, without the paging object of cursors and next link that the
        // Graph API adds to a feed, so a client cannot page beyond the posts that limit lets
        // through.
        Map<String, Object> feed = new LinkedHashMap<String, Object>();
        feed.put("data", data);
        return feed;
    }

    private static Map<String, Object> error(String message, int code) {
        Map<String, Object> error = new LinkedHashMap<String, Object>();
        error.put("message", message);
        error.put("type", "OAuthException");
        error.put("code", code);
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("error", error);
        return body;
    }
}
