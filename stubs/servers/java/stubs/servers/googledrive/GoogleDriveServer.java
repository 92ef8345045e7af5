// Replacement for the Google Drive API v2 (https://www.googleapis.com) and Google's sign-in
// (https://accounts.google.com), used by the tests and the README's start command; it listens where the JVM hosts file
// puts the hosts.
package stubs.servers.googledrive;

import com.google.gson.Gson;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.servers.HostServer;
import stubs.servers.oauth.OAuthSignIn;

/**
 * accounts.google.com: /o/oauth2/v2/auth, the sign-in page (fields email and password); www.googleapis.com:
 * POST /oauth2/v4/token (the code or a refresh token; a refresh keeps the refresh token) and, with a bearer token
 * that it issued (else 401), each user's files:
 * GET /drive/v2/files?q= ({"items":[...]}; q joins with " and ": 'ID' in parents, mimeType = or != 'TYPE',
 * trashed = false, title contains 'TEXT' (without case) or title = 'TEXT'; another query is refused with 400),
 * GET, PATCH {"title"} and DELETE (with what a folder holds) /drive/v2/files/{id} ("root" names the root),
 * POST /drive/v2/files {"title","mimeType","parents":[{"id"}]} (a folder for application/vnd.google-apps.folder, else
 * an empty file), PUT /upload/drive/v2/files/{id}?uploadType=media (the content), GET of a file's downloadUrl
 * (/download/drive/v2/files/{id}, with or without a last "/"). An unknown id is answered 404.
 * Seeded: USER (PASSWORD) with Projects/roadmap.txt, Receipts and shopping.txt.
 */
public class GoogleDriveServer {
    public static final String API_URL = "https://www.googleapis.com";
    public static final String ACCOUNTS_URL = "https://accounts.google.com";
    public static final String USER = "anna@gmail.example";
    public static final String PASSWORD = "secret";
    public static final String FOLDER = "application/vnd.google-apps.folder";
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String QUOTED = "'((?:[^'\\\\]|\\\\.)*)'";
    private static final Pattern CLAUSE = Pattern.compile("(?:" + QUOTED + " in parents|mimeType (!?=) " + QUOTED
            + "|trashed = (true|false)|title (contains|=) " + QUOTED + ")( and |$)");

    private final OAuthSignIn signIn = new OAuthSignIn("Sign in with Google", "email", "password", false);
    private final Map<String, Map<String, File>> drives = new HashMap<String, Map<String, File>>();
    private final Gson gson = new Gson();
    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    private volatile PrintStream log;
    private int lastId;

    private static final class File {
        final String id;
        String title;
        final String mimeType;
        String parent;
        byte[] content = new byte[0];
        final long created;
        long modified;

        File(String id, String title, String mimeType, String parent, long created) {
            this.id = id;
            this.title = title;
            this.mimeType = mimeType;
            this.parent = parent;
            this.created = created;
            this.modified = created;
        }
    }

    public GoogleDriveServer() {
        signIn.addUser(USER, PASSWORD);
        long now = System.currentTimeMillis();
        Map<String, File> drive = drive(USER);
        String projects = add(drive, "Projects", FOLDER, root(drive), now - 50 * DAY).id;
        add(drive, "roadmap.txt", "text/plain", projects, now - 12 * DAY).content = bytes("Roadmap: the app goes live in May.");
        add(drive, "Receipts", FOLDER, root(drive), now - 50 * DAY);
        add(drive, "shopping.txt", "text/plain", root(drive), now - DAY).content = bytes("Milk, bread, coffee.");
    }

    public synchronized GoogleDriveServer start() throws IOException {
        if (servers.isEmpty()) {
            servers.add(HostServer.start(API_URL, this::api));
            servers.add(HostServer.start(ACCOUNTS_URL, exchange -> {
                log(exchange, "accounts.google.com", exchange.getRequestURI().getPath(), 0);
                if (exchange.getRequestURI().getPath().equals("/o/oauth2/v2/auth")) {
                    signIn.authorize(exchange);
                } else {
                    HostServer.send(exchange, 404, "text/html; charset=UTF-8", "<html><body>Not found</body></html>");
                }
            }));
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

    public OAuthSignIn signIn() {
        return signIn;
    }

    /** The titles in a folder of a user's drive, given by the titles of the folders on its way ("" the root), sorted. */
    public synchronized List<String> list(String user, String... folderPath) {
        File folder = find(user, folderPath);
        List<String> titles = new ArrayList<String>();
        for (File file : drive(user).values()) {
            if (folder != null && folder.id.equals(file.parent)) titles.add(file.title + (file.mimeType.equals(FOLDER) ? "/" : ""));
        }
        Collections.sort(titles);
        return titles;
    }

    /** The content of a file of a user's drive, given by the titles on its way; null when there is none. */
    public synchronized byte[] content(String user, String... path) {
        File file = find(user, path);
        return file == null || file.mimeType.equals(FOLDER) ? null : file.content;
    }

    private File find(String user, String... path) {
        Map<String, File> drive = drive(user);
        File at = drive.get(root(drive));
        for (String title : path) {
            File next = null;
            for (File file : drive.values()) {
                if (!title.isEmpty() && at != null && at.id.equals(file.parent) && file.title.equals(title)) next = file;
            }
            at = title.isEmpty() ? at : next;
        }
        return at;
    }

    private Map<String, File> drive(String user) {
        Map<String, File> drive = drives.get(user);
        if (drive == null) {
            drive = new LinkedHashMap<String, File>();
            File root = new File("0A" + Integer.toHexString(user.hashCode()) + "Uk9PVA", "My Drive", FOLDER, null, System.currentTimeMillis());
            drive.put(root.id, root);
            drives.put(user, drive);
        }
        return drive;
    }

    private static String root(Map<String, File> drive) {
        return drive.keySet().iterator().next();
    }

    private File add(Map<String, File> drive, String title, String mimeType, String parent, long created) {
        File file = new File(String.format("1GdR%06dxQ", ++lastId), title, mimeType, parent, created);
        drive.put(file.id, file);
        return file;
    }

    private void api(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Object[] reply;
        try {
            if (path.equals("/oauth2/v4/token") && exchange.getRequestMethod().equals("POST")) {
                log(exchange, "www.googleapis.com", path, 0);
                signIn.token(exchange);
                return;
            }
            synchronized (this) {
                reply = answer(exchange, path);
            }
        } catch (RuntimeException e) {
            reply = error(400, "Bad Request: " + e.getMessage());
        }
        int status = (Integer) reply[0];
        log(exchange, "www.googleapis.com", path, status);
        byte[] body = reply[1] instanceof byte[] ? (byte[]) reply[1] : reply[1] == null ? new byte[0] : bytes(gson.toJson(reply[1]));
        exchange.getResponseHeaders().set("Content-Type", reply[1] instanceof byte[] ? "application/octet-stream" : "application/json; charset=UTF-8");
        if (reply.length > 2) exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + reply[2] + "\"");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    /** {status, body}: a map (JSON), bytes (a file's content, with its title third) or null (no body). */
    private Object[] answer(HttpExchange exchange, String path) throws IOException {
        OAuthSignIn.Grant grant = signIn.grant(exchange.getRequestHeaders().getFirst("Authorization"));
        if (grant == null) return error(401, "Invalid Credentials");
        Map<String, File> drive = drive(grant.user);
        String method = exchange.getRequestMethod();
        Matcher m;
        if (path.equals("/drive/v2/files") && method.equals("GET")) {
            String q = HostServer.query(exchange.getRequestURI().getRawQuery()).get("q");
            List<Object> items = new ArrayList<Object>();
            for (File file : drive.values()) {
                if (!file.id.equals(root(drive)) && matches(file, q == null ? "" : q, drive)) items.add(json(file, drive));
            }
            // The list has only items, without the kind drive#fileList and the nextPageToken that
            // Drive API v2 adds, so every matching file comes in one answer and maxResults is not
            // read.
            return new Object[]{200, Collections.singletonMap("items", items)};
        }
        if (path.equals("/drive/v2/files") && method.equals("POST")) {
            Map<?, ?> body = gson.fromJson(read(exchange.getRequestBody()), Map.class);
            List<?> parents = (List<?>) body.get("parents");
            // Only the first entry of parents is used and the rest are ignored, whereas Drive API
            // v2 lets a file have several parents.
            String parent = parents == null || parents.isEmpty() ? root(drive) : id(drive, String.valueOf(((Map<?, ?>) parents.get(0)).get("id")));
            Object title = body.get("title");
            if (!drive.containsKey(parent) || !drive.get(parent).mimeType.equals(FOLDER)) return error(404, "File not found: " + parent);
            Object mimeType = body.get("mimeType");
            File file = add(drive, title == null ? "Untitled" : title.toString(), mimeType == null ? "application/octet-stream" : mimeType.toString(),
                    parent, System.currentTimeMillis());
            return new Object[]{200, json(file, drive)};
        }
        if ((m = Pattern.compile("/(upload|download)/drive/v2/files/([^/]+)/?").matcher(path)).matches()) {
            File file = drive.get(m.group(2));
            if (file == null || file.mimeType.equals(FOLDER)) return error(404, "File not found: " + m.group(2));
            if (m.group(1).equals("download") && method.equals("GET")) return new Object[]{200, file.content, file.title};
            if (!m.group(1).equals("upload") || !method.equals("PUT")) return error(405, "Method not allowed");
            // uploadType is not read, so any PUT to the upload path replaces the content whole,
            // whereas Drive also takes multipart and resumable uploads there.
            file.content = readBytes(exchange.getRequestBody());
            file.modified = System.currentTimeMillis();
            return new Object[]{200, json(file, drive)};
        }
        if (!(m = Pattern.compile("/drive/v2/files/([^/]+)").matcher(path)).matches()) return error(404, "Not Found");
        File file = drive.get(id(drive, m.group(1)));
        if (file == null) return error(404, "File not found: " + m.group(1));
        if (method.equals("GET")) return new Object[]{200, json(file, drive)};
        if (file.parent == null) return error(403, "The root folder cannot be changed.");
        if (method.equals("PATCH")) {
            // Only title is taken from the patch, whereas Drive lets a patch change other fields
            // too, such as description or parents.
            Object title = gson.fromJson(read(exchange.getRequestBody()), Map.class).get("title");
            if (title != null) file.title = title.toString();
            file.modified = System.currentTimeMillis();
            return new Object[]{200, json(file, drive)};
        }
        if (method.equals("DELETE")) {
            delete(drive, file);
            return new Object[]{204, null};
        }
        return error(405, "Method not allowed");
    }

    private static String id(Map<String, File> drive, String id) {
        return id.equals("root") ? root(drive) : id;
    }

    private static void delete(Map<String, File> drive, File file) {
        for (File child : new ArrayList<File>(drive.values())) {
            if (file.id.equals(child.parent)) delete(drive, child);
        }
        drive.remove(file.id);
    }

    /** Whether the file meets each clause of the query; a query that is not made of the clauses above throws. */
    private static boolean matches(File file, String q, Map<String, File> drive) {
        Matcher clause = CLAUSE.matcher(q);
        boolean matches = true;
        int at = 0;
        // Only the clauses in CLAUSE joined by " and " are understood, whereas Drive's query
        // language also has or, not, parentheses and fields such as modifiedDate, which are
        // refused here with 400.
        while (at < q.length()) {
            if (!clause.find(at) || clause.start() != at) throw new IllegalArgumentException("Invalid query: " + q);
            if (clause.group(1) != null) {
                matches &= id(drive, unquote(clause.group(1))).equals(file.parent);
            } else if (clause.group(2) != null) {
                matches &= clause.group(2).equals("=") == file.mimeType.equals(unquote(clause.group(3)));
            } else if (clause.group(4) != null) {
                // No file is ever in the trash here, so trashed = true matches nothing, whereas
                // Drive would list trashed files for it.
                matches &= clause.group(4).equals("false");
            } else if (clause.group(5).equals("contains")) {
                matches &= file.title.toLowerCase(Locale.ROOT).contains(unquote(clause.group(6)).toLowerCase(Locale.ROOT));
            } else {
                matches &= file.title.equals(unquote(clause.group(6)));
            }
            at = clause.end();
        }
        return matches;
    }

    private static String unquote(String text) {
        return text.replaceAll("\\\\(.)", "$1");
    }

    private Map<String, Object> json(File file, Map<String, File> drive) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("kind", "drive#file");
        json.put("id", file.id);
        json.put("title", file.title);
        json.put("mimeType", file.mimeType);
        json.put("createdDate", date(file.created));
        json.put("modifiedDate", date(file.modified));
        if (!file.mimeType.equals(FOLDER)) {
            json.put("fileSize", String.valueOf(file.content.length));
            json.put("downloadUrl", API_URL + "/download/drive/v2/files/" + file.id);
        }
        if (file.parent != null) {
            Map<String, Object> parent = new LinkedHashMap<String, Object>();
            parent.put("id", file.parent);
            parent.put("isRoot", file.parent.equals(root(drive)));
            json.put("parents", Collections.singletonList(parent));
        }
        // labels holds only trashed, always false, whereas Drive API v2 also reports starred,
        // hidden, restricted and viewed.
        json.put("labels", Collections.singletonMap("trashed", false));
        return json;
    }

    private static Object[] error(int status, String message) {
        Map<String, Object> error = new LinkedHashMap<String, Object>();
        error.put("code", status);
        // The error has only code and message, without the errors array of domain, reason and
        // message entries that Google APIs add.
        error.put("message", message);
        return new Object[]{status, Collections.singletonMap("error", error)};
    }

    private void log(HttpExchange exchange, String host, String path, int status) {
        PrintStream out = log;
        if (out != null) {
            String query = exchange.getRequestURI().getQuery();
            out.println(host + ": " + exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                    + (status == 0 ? "" : " -> " + status));
        }
    }

    private static String date(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String read(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
