// Replacement for Box (the sign-in page on https://account.box.com, the API on https://api.box.com and uploads on
// https://upload.box.com) that the app's BoxAuthFragment and BoxService use, for the tests and the README's start
// command; it listens where the JVM hosts file puts the hosts.
package stubs.servers.box;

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
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import stubs.servers.HostServer;
import stubs.servers.oauth.OAuthSignIn;
import stubs.servers.servicestore.ServiceStoreModel;

/**
 * One account's folders and files in memory, reached as Box serves them:
 * <ul>
 * <li>GET account.box.com/api/oauth2/authorize?response_type=code&client_id&redirect_uri&state: the sign-in page
 * (fields login and password); its POST with the right password redirects to redirect_uri?code=...&state=..., with
 * a wrong one it shows the page again with an error.</li>
 * <li>POST api.box.com/oauth2/token: grant_type authorization_code (code) or refresh_token (refresh_token), with
 * the app's client_id and client_secret; answers access_token (valid for an hour), refresh_token (one use), or 400
 * invalid_grant / invalid_client.</li>
 * <li>With "Authorization: Bearer" of a live access token (else 401), under /2.0: GET folders/{id}/items,
 * GET files/{id}, GET folders/{id}, GET files/{id}/content, GET search?query&type, POST folders ({name, parent}),
 * POST {files|folders}/{id}/copy ({parent}), PUT {files|folders}/{id} ({name}: rename), DELETE
 * {files|folders}/{id}?recursive=true (If-Match: the etag; answered 200), and upload.box.com POST
 * /api/2.0/files/content (multipart: attributes {name, parent}, then the file). An unknown id is 404 not_found, a
 * name already in the folder 409 item_name_in_use, a stale If-Match 412.</li>
 * </ul>
 * The root folder is "0". Seeded with the user and files that the README names.
 */
public class BoxServer {
    public static final String ACCOUNT_URL = "https://account.box.com";
    public static final String API_URL = "https://api.box.com";
    public static final String UPLOAD_URL = "https://upload.box.com";
    /** The app's client id and secret (BoxConstants), registered here. */
    public static final String CLIENT_ID = "YOUR_BOX_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_BOX_CLIENT_SECRET";
    public static final String DEMO_USER = "anna@example.com";
    public static final String DEMO_PASSWORD = "box-secret";

    private final OAuthSignIn accounts = new OAuthSignIn("Log In to Box", "login", "password", true);
    private final Map<String, Node> nodes = new LinkedHashMap<String, Node>();
    private final Gson gson = new Gson();
    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    private volatile PrintStream log;
    private long lastId = 100000;

    /** A folder or a file; a folder's children are kept by name. */
    public static final class Node {
        final String id;
        String name;
        Node parent;
        final boolean folder;
        final Map<String, Node> children = new TreeMap<String, Node>(String.CASE_INSENSITIVE_ORDER);
        byte[] content;
        int etag;
        final long created;
        long modified;

        Node(String id, String name, Node parent, boolean folder, byte[] content) {
            this.id = id;
            this.name = name;
            this.parent = parent;
            this.folder = folder;
            this.content = content;
            this.created = System.currentTimeMillis();
            this.modified = created;
        }

        public String getName() {
            return name;
        }

        public byte[] getContent() {
            return content;
        }
    }

    public BoxServer() {
        accounts.addUser(DEMO_USER, DEMO_PASSWORD);
        nodes.put("0", new Node("0", "All Files", null, true, null));
        Node projects = addFolder("0", "Projects");
        addFile(projects.id, "plan.txt", "Plan for the next quarter.");
        add(new Node(String.valueOf(++lastId), "sketch.png", projects, false, ServiceStoreModel.solidPng(64, 0xFFF59D)));
        // Last changed on 15 January 2025 (UTC), before the files seeded or added now.
        addFile("0", "report.txt", "Quarterly report: sales went up by 4 percent.").modified = 1736899200000L;
        addFile("0", "notes.txt", "Notes of the team meeting.");
    }

    public synchronized BoxServer start() throws IOException {
        if (servers.isEmpty()) {
            for (final String url : new String[]{ACCOUNT_URL, API_URL, UPLOAD_URL}) {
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

    public synchronized Node addFolder(String parentId, String name) {
        Node folder = new Node(String.valueOf(++lastId), name, nodes.get(parentId), true, null);
        return add(folder);
    }

    public synchronized Node addFile(String parentId, String name, String text) {
        return add(new Node(String.valueOf(++lastId), name, nodes.get(parentId), false, text.getBytes(StandardCharsets.UTF_8)));
    }

    private Node add(Node node) {
        node.parent.children.put(node.name, node);
        nodes.put(node.id, node);
        return node;
    }

    /** The item at a path of names below the root, e.g. "Projects/plan.txt", or null. */
    public synchronized Node find(String path) {
        Node node = nodes.get("0");
        for (String name : path.split("/")) {
            node = node == null || name.isEmpty() ? node : node.children.get(name);
        }
        return node;
    }

    /** The names in a folder (a path as for find), folders and files in name order. */
    public synchronized List<String> list(String path) {
        return new ArrayList<String>(find(path).children.keySet());
    }

    private void handle(String host, HttpExchange exchange) throws IOException {
        Object[] reply;
        try {
            synchronized (this) {
                reply = answer(host, exchange);
            }
        } catch (RuntimeException e) {
            reply = new Object[]{400, error(400, "bad_request", String.valueOf(e.getMessage()))};
        }
        int status = (Integer) reply[0];
        PrintStream out = log;
        if (out != null) {
            out.println(host.substring(8) + ": " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        }
        if (reply.length > 2) {
            exchange.getResponseHeaders().set("Location", (String) reply[2]);
        }
        if (reply[1] instanceof byte[]) {
            byte[] bytes = (byte[]) reply[1];
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(bytes);
            }
            exchange.close();
        } else if (reply[1] instanceof String) {
            HostServer.send(exchange, status, "text/html; charset=UTF-8", (String) reply[1]);
        } else {
            if (status == 401) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer realm=\"Service\", error=\"invalid_token\"");
            }
            HostServer.send(exchange, status, "application/json", reply[1] == null ? "" : gson.toJson(reply[1]));
        }
    }

    /** {status, body (a page, bytes or what becomes JSON), optional Location}. */
    private Object[] answer(String host, HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = read(exchange.getRequestBody());
        if (host.equals(ACCOUNT_URL)) {
            return signInPage(exchange, method, path, body);
        }
        if (host.equals(API_URL) && path.equals("/oauth2/token") && method.equals("POST")) {
            return token(HostServer.query(new String(body, StandardCharsets.UTF_8)));
        }
        if (accounts.grant(exchange.getRequestHeaders().getFirst("Authorization")) == null) {
            return new Object[]{401, null};
        }
        if (host.equals(UPLOAD_URL)) {
            return path.equals("/api/2.0/files/content") && method.equals("POST") ? upload(exchange, body) : notFound();
        }
        String[] parts = path.replaceAll("^/2\\.0/?|/+$", "").split("/");
        String type = parts[0];
        Node node = parts.length > 1 ? nodes.get(parts[1]) : null;
        boolean folders = type.equals("folders");
        if (type.equals("search") && method.equals("GET")) {
            return search(HostServer.query(exchange.getRequestURI().getRawQuery()));
        }
        if (folders && parts.length == 1 && method.equals("POST")) {
            JsonObject attributes = json(body);
            return create(attributes.get("parent").getAsJsonObject().get("id").getAsString(),
                    new Node(null, attributes.get("name").getAsString(), null, true, null));
        }
        if (!(folders || type.equals("files")) || node == null || node.folder != folders) {
            return notFound();
        }
        String action = parts.length > 2 ? parts[2] : "";
        if (method.equals("GET") && action.equals("items") && folders) {
            List<Object> entries = new ArrayList<Object>();
            for (Node child : sorted(node.children.values())) {
                entries.add(mini(child));
            }
            return new Object[]{200, collection(entries)};
        } else if (method.equals("GET") && action.equals("content") && !folders) {
            exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + node.name + "\"");
            // Answers the file's bytes directly with 200, while Box answers this request with a
            // 302 redirect whose Location points at a download URL.
            return new Object[]{200, node.content};
        } else if (method.equals("GET") && action.isEmpty()) {
            return new Object[]{200, full(node)};
        } else if (method.equals("POST") && action.equals("copy")) {
            // Only the parent id is read, so a name in the body is ignored and the copy keeps the
            // source's name, while Box lets a copy take a new name.
            return copy(node, json(body).get("parent").getAsJsonObject().get("id").getAsString());
        } else if (method.equals("PUT") && action.isEmpty()) {
            // Only name is read: a parent in the body does not move the item here, while Box moves
            // an item through this same PUT.
            return rename(node, json(body).get("name").getAsString());
        } else if (method.equals("DELETE") && action.isEmpty() && !node.id.equals("0")) {
            String ifMatch = exchange.getRequestHeaders().getFirst("If-Match");
            if (ifMatch != null && !ifMatch.isEmpty() && !ifMatch.equals(String.valueOf(node.etag))) {
                return new Object[]{412, error(412, "precondition_failed", "The resource has been modified. Please retrieve the resource again and retry")};
            }
            if (folders && !node.children.isEmpty() && !"true".equals(HostServer.query(exchange.getRequestURI().getRawQuery()).get("recursive"))) {
                return new Object[]{400, error(400, "folder_not_empty", "Cannot delete - folder not empty")};
            }
            remove(node);
            // The item and everything below it are dropped from memory, and 200 is answered with
            // no body; Box moves a deleted item to the trash and answers 204 No Content.
            return new Object[]{200, null};
        }
        return new Object[]{405, error(405, "method_not_allowed", "Method Not Allowed")};
    }

    private Object[] signInPage(HttpExchange exchange, String method, String path, byte[] body) throws IOException {
        Map<String, String> query = HostServer.query(exchange.getRequestURI().getRawQuery());
        if (!path.equals("/api/oauth2/authorize") || !CLIENT_ID.equals(query.get("client_id"))
                || !"code".equals(query.get("response_type")) || query.get("redirect_uri") == null) {
            return new Object[]{400, page("<p class=\"error\">Invalid client_id, response_type or redirect_uri</p>")};
        }
        if (method.equals("POST")) {
            Map<String, String> form = HostServer.query(new String(body, StandardCharsets.UTF_8));
            String code = accounts.signIn(form.get("password"),
                    new OAuthSignIn.Grant(form.get("login"), CLIENT_ID, query.get("redirect_uri"), null));
            if (code != null) {
                String state = query.get("state") == null ? "" : "&state=" + java.net.URLEncoder.encode(query.get("state"), "UTF-8");
                return new Object[]{302, "", query.get("redirect_uri") + "?code=" + code + state};
            }
            return new Object[]{200, page("<p class=\"error\">Invalid Login Credentials</p>")};
        }
        return new Object[]{200, page("")};
    }

    private static String page(String error) {
        return "<html><head><title>Log In to Box</title></head><body><h1>Grant access to Box</h1>" + error
                + "<form method=\"post\"><input type=\"text\" name=\"login\" placeholder=\"Email Address\">"
                + "<input type=\"password\" name=\"password\" placeholder=\"Password\">"
                + "<div class=\"login_submit_div\"><input type=\"submit\" class=\"login_submit\" value=\"Authorize\"></div>"
                + "<button type=\"submit\" id=\"consent_accept_button\">Grant access to Box</button></form></body></html>";
    }

    private Object[] token(Map<String, String> form) {
        if (!CLIENT_ID.equals(form.get("client_id")) || !CLIENT_SECRET.equals(form.get("client_secret"))) {
            return new Object[]{400, oauthError("invalid_client", "The client credentials are invalid")};
        }
        String grant = form.get("grant_type");
        OAuthSignIn.Grant user = "authorization_code".equals(grant) ? accounts.takeCode(form.get("code"))
                : "refresh_token".equals(grant) ? accounts.takeRefreshToken(form.get("refresh_token")) : null;
        if (user == null) {
            return new Object[]{400, oauthError("invalid_grant", "Invalid grant_type parameter or parameter missing")};
        }
        String[] tokens = accounts.issueTokens(user, true);
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("access_token", tokens[0]);
        reply.put("expires_in", 3600);
        reply.put("restricted_to", new ArrayList<Object>());
        reply.put("refresh_token", tokens[1]);
        reply.put("token_type", "bearer");
        return new Object[]{200, reply};
    }

    private Object[] search(Map<String, String> query) {
        String text = query.get("query") == null ? "" : query.get("query").toLowerCase(Locale.ROOT);
        String type = query.get("type");
        List<Object> entries = new ArrayList<Object>();
        if (!text.isEmpty()) {
            for (Node node : sorted(nodes.values())) {
                boolean typeMatches = type == null || type.equals(node.folder ? "folder" : "file");
                // Only names are matched, as a case-insensitive substring; Box search also looks
                // at descriptions and file content.
                if (!node.id.equals("0") && typeMatches && node.name.toLowerCase(Locale.ROOT).contains(text)) {
                    entries.add(full(node));
                }
            }
        }
        return new Object[]{200, collection(entries)};
    }

    private Object[] create(String parentId, Node node) {
        Node parent = nodes.get(parentId);
        if (parent == null || !parent.folder) {
            return notFound();
        }
        if (node.name.trim().isEmpty() || node.name.contains("/") || node.name.contains("\\")) {
            return new Object[]{400, error(400, "item_name_invalid", "Item name invalid")};
        }
        if (parent.children.containsKey(node.name)) {
            return conflict(parent.children.get(node.name));
        }
        Node created = add(new Node(String.valueOf(++lastId), node.name, parent, node.folder, node.content));
        return new Object[]{201, full(created)};
    }

    private Object[] upload(HttpExchange exchange, byte[] body) {
        Map<String, byte[]> parts = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        if (!parts.containsKey("attributes") || parts.size() < 2) {
            return new Object[]{400, error(400, "bad_request", "The attributes and the file are required")};
        }
        JsonObject attributes = json(parts.get("attributes"));
        byte[] content = null;
        for (Map.Entry<String, byte[]> part : parts.entrySet()) {
            content = part.getKey().equals("attributes") ? content : part.getValue();
        }
        Object[] created = create(attributes.get("parent").getAsJsonObject().get("id").getAsString(),
                new Node(null, attributes.get("name").getAsString(), null, false, content));
        if ((Integer) created[0] == 201) {
            created[1] = collection(Collections.singletonList(created[1]));
        }
        return created;
    }

    private Object[] copy(Node node, String parentId) {
        Node parent = nodes.get(parentId);
        if (parent == null || !parent.folder) {
            return notFound();
        }
        for (Node above = parent; above != null; above = above.parent) {
            if (above == node) {
                return new Object[]{400, error(400, "bad_request", "Cannot copy a folder into itself")};
            }
        }
        if (parent.children.containsKey(node.name)) {
            return conflict(parent.children.get(node.name));
        }
        return new Object[]{201, full(copyInto(node, parent))};
    }

    private Node copyInto(Node node, Node parent) {
        Node copy = add(new Node(String.valueOf(++lastId), node.name, parent, node.folder, node.content));
        for (Node child : new ArrayList<Node>(node.children.values())) {
            copyInto(child, copy);
        }
        return copy;
    }

    private Object[] rename(Node node, String name) {
        if (name.trim().isEmpty() || name.contains("/") || name.contains("\\")) {
            return new Object[]{400, error(400, "item_name_invalid", "Item name invalid")};
        }
        Node other = node.parent == null ? null : node.parent.children.get(name);
        if (other != null && other != node) {
            return conflict(other);
        }
        if (node.parent != null) {
            node.parent.children.remove(node.name);
            node.parent.children.put(name, node);
        }
        node.name = name;
        node.etag++;
        node.modified = System.currentTimeMillis();
        return new Object[]{200, full(node)};
    }

    private void remove(Node node) {
        for (Node child : new ArrayList<Node>(node.children.values())) {
            remove(child);
        }
        node.parent.children.remove(node.name);
        nodes.remove(node.id);
    }

    private static List<Node> sorted(java.util.Collection<Node> values) {
        List<Node> list = new ArrayList<Node>(values);
        Collections.sort(list, (a, b) -> a.folder != b.folder ? (a.folder ? -1 : 1) : a.name.compareToIgnoreCase(b.name));
        return list;
    }

    private static Map<String, Object> mini(Node node) {
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("type", node.folder ? "folder" : "file");
        item.put("id", node.id);
        item.put("sequence_id", String.valueOf(node.etag));
        item.put("etag", String.valueOf(node.etag));
        item.put("name", node.name);
        return item;
    }

    private static Map<String, Object> full(Node node) {
        Map<String, Object> item = mini(node);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        item.put("size", node.folder ? size(node) : node.content.length);
        item.put("created_at", format.format(new Date(node.created)));
        item.put("modified_at", format.format(new Date(node.modified)));
        item.put("parent", node.parent == null ? null : mini(node.parent));
        item.put("item_status", "active");
        return item;
    }

    private static long size(Node node) {
        long size = node.content == null ? 0 : node.content.length;
        for (Node child : node.children.values()) {
            size += size(child);
        }
        return size;
    }

    /**
     * offset and limit are fixed at 0 and 100 and every entry is returned, whatever the request
     * asks; Box pages folder items and search results by the offset and limit query parameters.
     */
    private static Map<String, Object> collection(List<Object> entries) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("total_count", entries.size());
        body.put("entries", entries);
        body.put("offset", 0);
        body.put("limit", 100);
        return body;
    }

    private static Object[] notFound() {
        return new Object[]{404, error(404, "not_found", "Not Found")};
    }

    private static Object[] conflict(Node existing) {
        Map<String, Object> body = error(409, "item_name_in_use", "Item with the same name already exists");
        body.put("context_info", Collections.singletonMap("conflicts", Collections.singletonList(mini(existing))));
        return new Object[]{409, body};
    }

    private static Map<String, Object> error(int status, String code, String message) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("type", "error");
        body.put("status", status);
        body.put("code", code);
        body.put("message", message);
        return body;
    }

    private static Map<String, Object> oauthError(String error, String description) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("error", error);
        body.put("error_description", description);
        return body;
    }

    private static JsonObject json(byte[] body) {
        JsonElement element = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
        if (!element.isJsonObject()) {
            throw new IllegalArgumentException("A JSON object is required");
        }
        return element.getAsJsonObject();
    }

    /** The parts of a multipart/form-data body by their names, in their order. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = "--" + contentType.substring(at + 9).replace("\"", "").split(";")[0].trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headersEnd < 0 || !name.find() || name.start() > headersEnd) {
                continue;
            }
            String data = part.substring(headersEnd + 4);
            data = data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data;
            parts.put(name.group(1), data.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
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
