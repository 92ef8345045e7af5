// Replacement for Dropbox (the sign-in page on https://www.dropbox.com, the API on https://api.dropboxapi.com and
// file contents on https://content.dropboxapi.com) that the app's DropboxAuthFragment and DropboxService use, for the
// tests and the README's start command; it listens where the JVM hosts file puts the hosts.
package stubs.servers.dropbox;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import stubs.servers.HostServer;
import stubs.servers.oauth.OAuthSignIn;

/**
 * One account's folders and files in memory, reached as Dropbox serves them:
 * <ul>
 * <li>GET www.dropbox.com/oauth2/authorize?response_type=code&client_id: the sign-in page (fields login_email and
 * login_password, which also allow the app); its POST with the right password shows the code to enter into the app
 * (input class="auth-code"), with a wrong one the page again with an error.</li>
 * <li>POST api.dropboxapi.com/oauth2/token (grant_type authorization_code, code, client_id, client_secret): a
 * short-lived access_token (four hours), or 400 invalid_grant / invalid_client.</li>
 * <li>With "Authorization: Bearer" of a live access token (else 401 expired_access_token or invalid_access_token),
 * POST api.dropboxapi.com/2/files/list_folder ({path, recursive}), get_metadata, create_folder ({path}), delete
 * ({path}), copy and move ({from_path, to_path}), search ({path, query, start, max_results}: names that hold the
 * query), and content.dropboxapi.com POST /2/files/download and /2/files/upload (Dropbox-API-Arg {path, mode}) and
 * GET /1/files/auto/{path}. Paths are "" or "/..." (case does not matter) or "id:...". A missing path or a name
 * in use is 409 with Dropbox's error_summary (path/not_found, to/conflict, ...).</li>
 * </ul>
 * Seeded with the user and files that the README names.
 */
public class DropboxServer {
    public static final String WWW_URL = "https://www.dropbox.com";
    public static final String API_URL = "https://api.dropboxapi.com";
    public static final String CONTENT_URL = "https://content.dropboxapi.com";
    /** The app's key and secret (DropboxConstants), registered here. */
    public static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    public static final String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
    public static final String DEMO_USER = "ben@example.com";
    public static final String DEMO_PASSWORD = "dropbox-secret";

    private final OAuthSignIn accounts = new OAuthSignIn("API Request Authorization - Dropbox", "login_email", "login_password", false);
    private final Node root = new Node("", null, true, null);
    private final Gson gson = new Gson();
    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    private volatile PrintStream log;
    private long lastId = 1000;
    private long lastRev = 0x1000;

    /** A folder or a file; a folder's children are kept by name, whose case does not matter. */
    public static final class Node {
        String id;
        String name;
        Node parent;
        final boolean folder;
        final Map<String, Node> children = new TreeMap<String, Node>(String.CASE_INSENSITIVE_ORDER);
        byte[] content;
        long modified = System.currentTimeMillis();
        String rev;

        Node(String name, Node parent, boolean folder, byte[] content) {
            this.name = name;
            this.parent = parent;
            this.folder = folder;
            this.content = content;
        }

        public String getName() {
            return name;
        }

        public byte[] getContent() {
            return content;
        }

        String path() {
            return parent == null ? "" : parent.path() + "/" + name;
        }
    }

    public DropboxServer() {
        accounts.addUser(DEMO_USER, DEMO_PASSWORD);
        put("/Team", null);
        put("/Team/agenda.txt", "Agenda: budget, hiring, the new office.");
        put("/readme.txt", "Read me first: how the team shares its files.");
        put("/minutes.txt", "Minutes of Monday's meeting.");
    }

    public synchronized DropboxServer start() throws IOException {
        if (servers.isEmpty()) {
            for (final String url : new String[]{WWW_URL, API_URL, CONTENT_URL}) {
                servers.add(HostServer.start(url, exchange -> handle(url, exchange)));
            }
        }
        return this;
    }

    public synchronized void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
    }

    /** Prints one line per request to the stream (null: quiet, the default). */
    public void setLog(PrintStream log) {
        this.log = log;
    }

    public OAuthSignIn getAccounts() {
        return accounts;
    }

    /** The item at a path such as "/Team/agenda.txt" ("" is the root), or null. */
    public synchronized Node find(String path) {
        if (path.startsWith("id:")) {
            return findId(root, path);
        }
        Node node = root;
        for (String name : path.split("/")) {
            node = node == null || name.isEmpty() ? node : node.children.get(name);
        }
        return node;
    }

    /** The names in a folder, in name order. */
    public synchronized List<String> list(String path) {
        return new ArrayList<String>(find(path).children.keySet());
    }

    /** Puts a folder (text null) or a file with the text at the path; its folder must be there. */
    public synchronized Node put(String path, String text) {
        int slash = path.lastIndexOf('/');
        return add(find(path.substring(0, slash)), new Node(path.substring(slash + 1), null, text == null,
                text == null ? null : text.getBytes(StandardCharsets.UTF_8)));
    }

    private Node add(Node parent, Node node) {
        node.parent = parent;
        node.id = "id:a4ayc_80_OEAAAAAAAA" + (++lastId);
        node.rev = node.folder ? null : Long.toHexString(++lastRev) + "0cb6ee50";
        parent.children.put(node.name, node);
        return node;
    }

    private Node findId(Node node, String id) {
        if (id.equals(node.id)) {
            return node;
        }
        for (Node child : node.children.values()) {
            Node found = findId(child, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void handle(String host, HttpExchange exchange) throws IOException {
        Object[] reply;
        try {
            synchronized (this) {
                reply = answer(host, exchange);
            }
        } catch (RuntimeException e) {
            reply = new Object[]{400, "Error in call to API function: " + e.getMessage()};
        }
        int status = (Integer) reply[0];
        PrintStream out = log;
        if (out != null) {
            out.println(host.substring(8) + ": " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                    + (reply.length > 2 ? " " + reply[2] : "") + " -> " + status);
        }
        if (reply[1] instanceof Node) {
            Node node = (Node) reply[1];
            exchange.getResponseHeaders().set("Dropbox-API-Result", gson.toJson(metadata(node, true)));
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(status, node.content.length == 0 ? -1 : node.content.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(node.content);
            }
            exchange.close();
        } else if (reply[1] instanceof String) {
            String text = (String) reply[1];
            HostServer.send(exchange, status, text.startsWith("<") ? "text/html; charset=UTF-8" : "text/plain; charset=utf-8", text);
        } else {
            HostServer.send(exchange, status, "application/json", gson.toJson(reply[1]));
        }
    }

    /** {status, body (a page or text, a file's node, or what becomes JSON), optional note for the log}. */
    private Object[] answer(String host, HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = read(exchange.getRequestBody());
        if (host.equals(WWW_URL)) {
            return signInPage(exchange, method, path, body);
        }
        if (host.equals(API_URL) && path.equals("/oauth2/token") && method.equals("POST")) {
            return token(HostServer.query(new String(body, StandardCharsets.UTF_8)));
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (accounts.grant(authorization) == null) {
            // Any "Bearer " header that grants nothing gives expired_access_token here, including
            // a token that was never issued. Only a missing header or another scheme gives
            // invalid_access_token. Dropbox answers invalid_access_token for a token it does not
            // know.
            String tag = authorization != null && authorization.startsWith("Bearer ") ? "expired_access_token" : "invalid_access_token";
            return new Object[]{401, error(tag + "/", tag)};
        }
        if (host.equals(CONTENT_URL) && method.equals("GET") && path.startsWith("/1/files/auto/")) {
            Node node = find(path.substring("/1/files/auto".length()));
            return node == null || node.folder ? new Object[]{404, "{\"error\": \"File not found\"}"} : new Object[]{200, node};
        }
        if (!method.equals("POST") || !path.startsWith("/2/files/")) {
            return new Object[]{404, "Unknown API function: " + path};
        }
        String function = path.substring("/2/files/".length());
        if (host.equals(CONTENT_URL)) {
            JsonObject argument = json(exchange.getRequestHeaders().getFirst("Dropbox-API-Arg"));
            String target = argument.get("path").getAsString();
            if (function.equals("download")) {
                Node node = find(target);
                return node == null ? pathError("path", "not_found") : node.folder ? pathError("path", "not_file")
                        : new Object[]{200, node, target};
            } else if (function.equals("upload")) {
                return upload(target, argument.has("mode") ? argument.get("mode").getAsString() : "add", body);
            }
            return new Object[]{404, "Unknown API function: " + path};
        }
        JsonObject argument = json(new String(body, StandardCharsets.UTF_8));
        String target = argument.has("path") ? argument.get("path").getAsString() : null;
        Node node = target == null ? null : find(target);
        String note = target != null ? target : argument.get("from_path").getAsString() + " to " + argument.get("to_path").getAsString();
        Object[] reply;
        if (function.equals("list_folder")) {
            reply = node == null ? pathError("path", "not_found") : !node.folder ? pathError("path", "not_folder")
                    : new Object[]{200, listing(node, argument.has("recursive") && argument.get("recursive").getAsBoolean())};
        } else if (function.equals("get_metadata")) {
            reply = node == null || node == root ? pathError("path", "not_found") : new Object[]{200, metadata(node, true)};
        } else if (function.equals("create_folder")) {
            reply = create(target, null);
        } else if (function.equals("delete")) {
            if (node == null || node == root) {
                reply = pathError("path_lookup", "not_found");
            } else {
                node.parent.children.remove(node.name);
                reply = new Object[]{200, metadata(node, true)};
            }
        } else if (function.equals("copy") || function.equals("move")) {
            reply = copy(find(argument.get("from_path").getAsString()), argument.get("to_path").getAsString(), function.equals("move"));
        } else if (function.equals("search")) {
            reply = new Object[]{200, search(node, argument)};
        } else {
            reply = new Object[]{404, "Unknown API function: " + path};
        }
        return new Object[]{reply[0], reply[1], note};
    }

    private Object[] signInPage(HttpExchange exchange, String method, String path, byte[] body) throws IOException {
        Map<String, String> query = HostServer.query(exchange.getRequestURI().getRawQuery());
        if (!path.equals("/oauth2/authorize") || !APP_KEY.equals(query.get("client_id")) || !"code".equals(query.get("response_type"))) {
            return new Object[]{400, page("<p class=\"error\">Invalid client_id or response_type</p>", "")};
        }
        if (method.equals("POST")) {
            Map<String, String> form = HostServer.query(new String(body, StandardCharsets.UTF_8));
            String code = accounts.signIn(form.get("login_password"), new OAuthSignIn.Grant(form.get("login_email"), APP_KEY, null, null));
            if (code != null) {
                return new Object[]{200, "<html><head><title>API Request Authorization - Dropbox</title></head><body>"
                        + "<h1>Enter this code into the app to finish the process.</h1>"
                        + "<input type=\"text\" class=\"auth-code\" readonly value=\"" + code + "\"></body></html>"};
            }
            return new Object[]{200, page("<p class=\"error\">The email or password you entered is incorrect.</p>", form.get("login_email"))};
        }
        return new Object[]{200, page("", "")};
    }

    private static String page(String error, String email) {
        return "<html><head><title>API Request Authorization - Dropbox</title></head><body><h1>Sign in to Dropbox to link"
                + " with the app</h1>" + error + "<form class=\"login-form\" id=\"authorize-form\" method=\"post\">"
                + "<div class=\"login-email\"><input type=\"email\" name=\"login_email\" placeholder=\"Email\" value=\""
                + (email == null ? "" : email.replace("\"", "&quot;")) + "\"></div>"
                + "<div class=\"login-password\"><input type=\"password\" name=\"login_password\" placeholder=\"Password\"></div>"
                + "<button type=\"submit\" class=\"login-button\" name=\"allow_access\" value=\"Allow\">Sign in and allow</button>"
                + "</form></body></html>";
    }

    private Object[] token(Map<String, String> form) {
        if (!APP_KEY.equals(form.get("client_id")) || !APP_SECRET.equals(form.get("client_secret"))) {
            return new Object[]{400, oauthError("invalid_client", "Invalid client_id or client_secret")};
        }
        OAuthSignIn.Grant user = "authorization_code".equals(form.get("grant_type")) ? accounts.takeCode(form.get("code")) : null;
        if (user == null) {
            return new Object[]{400, oauthError("invalid_grant", "code doesn't exist or has expired")};
        }
        String[] tokens = accounts.issueTokens(user, false);
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("access_token", tokens[0]);
        reply.put("token_type", "bearer");
        reply.put("expires_in", 4 * 3600);
        reply.put("account_id", "dbid:AAH4f99T0taONIb-OurWxbNQ6ywGRopQngc");
        reply.put("uid", "12345");
        return new Object[]{200, reply};
    }

    /** Adds a folder (content null) at the path, whose folder must be there and hold no such name. */
    private Object[] create(String path, byte[] content) {
        int slash = path.lastIndexOf('/');
        Node parent = slash < 0 ? null : find(path.substring(0, slash));
        String name = path.substring(slash + 1);
        if (parent == null || !parent.folder) {
            return pathError("path", "not_found");
        }
        if (name.trim().isEmpty() || name.contains("\\")) {
            return pathError("path", "malformed_path");
        }
        if (parent.children.containsKey(name)) {
            return pathError("path", "conflict/" + (parent.children.get(name).folder ? "folder" : "file"));
        }
        return new Object[]{200, metadata(add(parent, new Node(name, null, content == null, content)), false)};
    }

    private Object[] upload(String path, String mode, byte[] content) {
        Node node = find(path);
        if (node != null && !node.folder && mode.equals("overwrite")) {
            node.content = content;
            // The modified time is always the server's clock, for both client_modified and
            // server_modified. Any client_modified the caller sends in Dropbox-API-Arg is ignored,
            // unlike Dropbox, which stores the client's value as client_modified.
            node.modified = System.currentTimeMillis();
            node.rev = Long.toHexString(++lastRev) + "0cb6ee50";
            return new Object[]{200, metadata(node, false), path};
        }
        Object[] reply = create(path, content);
        return new Object[]{reply[0], reply[1], path};
    }

    private Object[] copy(Node from, String toPath, boolean move) {
        if (from == null || from == root) {
            return pathError("from_lookup", "not_found");
        }
        int slash = toPath.lastIndexOf('/');
        Node parent = slash < 0 ? null : find(toPath.substring(0, slash));
        String name = toPath.substring(slash + 1);
        if (parent == null || !parent.folder) {
            return pathError("to", "not_found");
        }
        for (Node above = parent; above != null; above = above.parent) {
            if (above == from) {
                // Copying or moving a folder into itself or below it gives the tag
                // cant_nest_shared_folder here, with no "from"/"to" part. Dropbox's relocation
                // error names this case cant_move_folder_into_itself.
                return pathError("", "cant_nest_shared_folder");
            }
        }
        Node existing = parent.children.get(name);
        if (existing != null && !(move && existing == from)) {
            return pathError("to", "conflict/" + (existing.folder ? "folder" : "file"));
        }
        if (move) {
            from.parent.children.remove(from.name);
            from.name = name;
            from.parent = parent;
            parent.children.put(name, from);
            return new Object[]{200, metadata(from, true)};
        }
        return new Object[]{200, metadata(copyInto(from, parent, name), true)};
    }

    private Node copyInto(Node node, Node parent, String name) {
        Node copy = add(parent, new Node(name, null, node.folder, node.content));
        for (Node child : new ArrayList<Node>(node.children.values())) {
            copyInto(child, copy, child.name);
        }
        return copy;
    }

    private Map<String, Object> listing(Node folder, boolean recursive) {
        List<Object> entries = new ArrayList<Object>();
        collect(folder, recursive, entries, null);
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("entries", entries);
        reply.put("cursor", "AAGvZ" + Long.toHexString(lastRev));
        // The whole folder comes back in one reply, and has_more is always false, so a client
        // never needs list_folder/continue. Dropbox may split a large listing into pages and set
        // has_more to true.
        reply.put("has_more", false);
        return reply;
    }

    /** The items below the folder (all levels when recursive), or with a query only those whose name holds it. */
    private void collect(Node folder, boolean recursive, List<Object> entries, String query) {
        for (Node child : folder.children.values()) {
            if (query == null) {
                entries.add(metadata(child, true));
            } else if (child.name.toLowerCase(Locale.ROOT).contains(query)) {
                Map<String, Object> match = new LinkedHashMap<String, Object>();
                match.put("match_type", tag("filename"));
                match.put("metadata", metadata(child, true));
                entries.add(match);
            }
            if (recursive && child.folder) {
                collect(child, true, entries, query);
            }
        }
    }

    private Map<String, Object> search(Node folder, JsonObject argument) {
        List<Object> matches = new ArrayList<Object>();
        String query = argument.has("query") ? argument.get("query").getAsString().toLowerCase(Locale.ROOT).trim() : "";
        if (folder != null && folder.folder && !query.isEmpty()) {
            collect(folder, true, matches, query);
        }
        int start = argument.has("start") ? argument.get("start").getAsInt() : 0;
        int max = argument.has("max_results") ? argument.get("max_results").getAsInt() : 100;
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("matches", matches.subList(Math.min(start, matches.size()), Math.min(start + max, matches.size())));
        reply.put("more", start + max < matches.size());
        reply.put("start", Math.min(start + max, matches.size()));
        return reply;
    }

    private static Map<String, Object> metadata(Node node, boolean tagged) {
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        if (tagged) {
            item.put(".tag", node.folder ? "folder" : "file");
        }
        item.put("name", node.name);
        item.put("id", node.id);
        if (!node.folder) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            item.put("client_modified", format.format(new Date(node.modified)));
            item.put("server_modified", format.format(new Date(node.modified)));
            item.put("rev", node.rev);
            item.put("size", node.content.length);
        }
        item.put("path_lower", node.path().toLowerCase(Locale.ROOT));
        item.put("path_display", node.path());
        return item;
    }

    private static Map<String, Object> tag(String tag) {
        Map<String, Object> value = new LinkedHashMap<String, Object>();
        value.put(".tag", tag);
        return value;
    }

    /** 409 with Dropbox's error, e.g. ("path", "not_found"): error_summary "path/not_found/..". */
    private static Object[] pathError(String where, String what) {
        Map<String, Object> error = tag(where.isEmpty() ? what : where);
        if (!where.isEmpty()) {
            error.put(where, tag(what.split("/")[0]));
        }
        return new Object[]{409, error((where.isEmpty() ? "" : where + "/") + what + "/..", error)};
    }

    private static Map<String, Object> error(String summary, Object error) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("error_summary", summary);
        body.put("error", error instanceof String ? tag((String) error) : error);
        return body;
    }

    private static Map<String, Object> oauthError(String error, String description) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("error", error);
        body.put("error_description", description);
        return body;
    }

    private static JsonObject json(String text) {
        JsonElement element = text == null ? null : new JsonParser().parse(text);
        if (element == null || !element.isJsonObject()) {
            throw new IllegalArgumentException("could not decode input as JSON");
        }
        return element.getAsJsonObject();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toByteArray();
    }
}
