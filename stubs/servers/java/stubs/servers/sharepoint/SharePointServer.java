// Replacement for a SharePoint server (2010 and 2013) that the app's Sharepoint2010Service and Sharepoint2013Service
// use, for the tests and the README's start command: one site with its document libraries, folders, files and
// check-outs in memory, on a loopback port (http, or https with the replacements' certificate).
package stubs.servers.sharepoint;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubs.servers.HostServer;
import stubs.servers.servicestore.ServiceStoreModel;

/**
 * The site is the server's root site (SITE is ""), as the app's 2010 listing expects: its list items' Path is the
 * server-relative path of their folder. Everything is keyed by its server-relative path, e.g.
 * /Shared Documents/Reports/q1.txt (compared without case). A document library (a list) is a folder below the site with a title; its folders and files are
 * entries with a list item id. The calls are answered by handlers, each registered for the part of the path that
 * follows the site URL (e.g. "/_vti_bin/Lists.asmx", "/_api/"; the longest that matches wins): Sharepoint2010Calls
 * registers the 2010 ones; a GET or PUT or DELETE of a file's own path is answered here.
 * <p>
 * Sign-in: every call but the sign-in page needs the credentials of a user, either "Authorization: Basic" or the
 * session cookie (FedAuth) that a sign-in gave (newSession); a wrong or missing one is 401.
 */
public class SharePointServer {
    public static final String SITE = "";
    public static final String LIBRARY = "Shared Documents";
    public static final String DEMO_USER = "anna";
    public static final String DEMO_PASSWORD = "sp-secret";
    public static final String SESSION_COOKIE = "FedAuth";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A call to the server, with the user that it signed in as (null: none). */
    public static final class Call {
        public final HttpExchange exchange;
        public final String method;
        /** The decoded path after the site URL, e.g. /_vti_bin/Lists.asmx. */
        public final String path;
        public final Map<String, String> query;
        public final byte[] body;
        public String user;
        int status = 200;
        String contentType = "text/xml; charset=utf-8";
        byte[] reply = new byte[0];

        Call(HttpExchange exchange, String path, byte[] body) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = path;
            this.query = HostServer.query(exchange.getRequestURI().getRawQuery());
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public void reply(int status, String contentType, String text) {
            reply(status, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        public void reply(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.reply = bytes;
        }
    }

    /** Answers a call; false: not this handler's, the server answers 404. */
    public interface Handler {
        boolean handle(SharePointServer server, Call call) throws IOException;
    }

    /** A folder or a file of a library. */
    public static final class Entry {
        public final int id;
        public final boolean folder;
        public String path;
        public byte[] content;
        public long created = System.currentTimeMillis();
        public long modified = created;
        /** The user who checked the file out, null when it is checked in. */
        public String checkedOutBy;

        Entry(int id, boolean folder, String path, byte[] content) {
            this.id = id;
            this.folder = folder;
            this.path = path;
            this.content = content;
        }

        public String getName() {
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    /** A document library: its title and root folder path. */
    public static final class Library {
        public final String id;
        public final String title;
        public final String path;
        public final long created = System.currentTimeMillis();

        Library(String id, String title, String path) {
            this.id = id;
            this.title = title;
            this.path = path;
        }
    }

    private final Map<String, String> users = new HashMap<String, String>();
    private final Map<String, String> fullNames = new HashMap<String, String>();
    /**
     * A session stays valid until this server object is gone, because nothing here ever removes or
     * expires a FedAuth session; SharePoint's sign-in cookies expire.
     */
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, Library> libraries = new TreeMap<String, Library>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, Entry> entries = new TreeMap<String, Entry>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, Handler> handlers = new LinkedHashMap<String, Handler>();
    private final List<Handler> signIns = new ArrayList<Handler>();
    private int lastId;
    private HttpServer server;
    private boolean https;
    private volatile PrintStream log;

    /** Seeded with two users and the library Shared Documents holding two folders and a few files, one checked out by ben. */
    public SharePointServer() {
        addUser(DEMO_USER, DEMO_PASSWORD, "Anna Berg");
        addUser("ben", "ben-secret", "Ben Miller");
        String library = addLibrary(LIBRARY);
        putFile(library + "/Reports/q1.txt", "Quarter 1: 12 tickets closed.".getBytes(StandardCharsets.UTF_8));
        putFile(library + "/Reports/q2.txt", "Quarter 2: 17 tickets closed.".getBytes(StandardCharsets.UTF_8));
        get(library + "/Reports/q2.txt").checkedOutBy = "ben";
        addFolder(library + "/Projects");
        putFile(library + "/readme.txt", "The team's shared files.".getBytes(StandardCharsets.UTF_8));
        putFile(library + "/logo.png", ServiceStoreModel.solidPng(64, 0x1565C0));
        Sharepoint2013Calls.register(this);
        Sharepoint2010Calls.register(this);
    }

    /** Starts on the loopback port (0: a free one), with https (the replacements' certificate, for localhost) or http. */
    public synchronized SharePointServer start(boolean https, int port) throws IOException {
        this.https = https;
        server = HostServer.start((https ? "https" : "http") + "://localhost:" + port, exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The site's URL, e.g. http://localhost:40123: the server URL of a SharePoint source. */
    public synchronized String getUrl() {
        return (https ? "https" : "http") + "://localhost:" + server.getAddress().getPort() + SITE;
    }

    /** Prints one line per request to the stream (null: quiet, the default). */
    public void setLog(PrintStream log) {
        this.log = log;
    }

    /** The handler answers the calls whose path after the site URL starts with the prefix. */
    public synchronized void register(String prefix, Handler handler) {
        handlers.put(prefix, handler);
    }

    /** The handler answers calls before the credentials are checked (a sign-in); false: not its call. */
    public synchronized void registerSignIn(Handler handler) {
        signIns.add(handler);
    }

    public synchronized void addUser(String name, String password, String fullName) {
        users.put(name.toLowerCase(), password);
        fullNames.put(name.toLowerCase(), fullName);
    }

    /** The user's full name (a login name may carry a domain before a backslash), null for an unknown user. */
    public synchronized String fullName(String login) {
        return fullNames.get(login.substring(login.indexOf('\\') + 1).toLowerCase());
    }

    /** The user's name when the password is the user's, else null. */
    public synchronized String checkPassword(String name, String password) {
        String user = name == null ? null : name.substring(name.indexOf('\\') + 1).toLowerCase();
        return user != null && password != null && password.equals(users.get(user)) ? user : null;
    }

    /** A new session of the user: the value of the session cookie (FedAuth) that signs its calls. */
    public synchronized String newSession(String user) {
        byte[] random = new byte[24];
        RANDOM.nextBytes(random);
        String session = Base64.getUrlEncoder().withoutPadding().encodeToString(random);
        sessions.put(session, user);
        return session;
    }

    /** The Set-Cookie header value of a new session of the user. */
    public String sessionCookie(String user) {
        return SESSION_COOKIE + "=" + newSession(user) + "; Path=/; HttpOnly";
    }

    /** Adds a document library below the site; its root folder path. */
    public synchronized String addLibrary(String title) {
        String path = SITE + "/" + title;
        libraries.put(path, new Library(java.util.UUID.randomUUID().toString(), title, path));
        addFolder(path);
        return path;
    }

    public synchronized List<Library> getLibraries() {
        return new ArrayList<Library>(libraries.values());
    }

    /** The library of the root folder path, null when none. */
    public synchronized Library library(String path) {
        return libraries.get(path);
    }

    /** The library that holds the path (or is it), null when none. */
    public synchronized Library libraryOf(String path) {
        for (Library library : libraries.values()) {
            if (path.equalsIgnoreCase(library.path) || path.toLowerCase().startsWith(library.path.toLowerCase() + "/")) {
                return library;
            }
        }
        return null;
    }

    /** Adds the folder with the folders above it (within the site); its entry. */
    public synchronized Entry addFolder(String path) {
        Entry entry = entries.get(path);
        if (entry == null) {
            addParents(path);
            entry = new Entry(++lastId, true, path, null);
            entries.put(path, entry);
        }
        return entry;
    }

    /** Puts the file (a new one, or new content of one there) with the folders above it; its entry. */
    public synchronized Entry putFile(String path, byte[] content) {
        Entry entry = entries.get(path);
        if (entry == null) {
            addParents(path);
            entry = new Entry(++lastId, false, path, content);
            entries.put(path, entry);
        } else {
            entry.content = content;
            // New content replaces the old in place, and only the modified time changes; the stub
            // keeps no earlier versions of a file and records no editor.
            entry.modified = System.currentTimeMillis();
        }
        return entry;
    }

    private void addParents(String path) {
        String parent = path.substring(0, path.lastIndexOf('/'));
        if (parent.length() > SITE.length() && !entries.containsKey(parent)) {
            addFolder(parent);
        }
    }

    /** The folder or file, null when there is none. */
    public synchronized Entry get(String path) {
        return entries.get(path);
    }

    /** The folder or file with the list item id, null when there is none. */
    public synchronized Entry get(int id) {
        for (Entry entry : entries.values()) {
            if (entry.id == id) return entry;
        }
        return null;
    }

    /** The folders and files directly in the folder. */
    public synchronized List<Entry> children(String folder) {
        List<Entry> children = new ArrayList<Entry>();
        for (Entry entry : entries.values()) {
            if (entry.path.toLowerCase().startsWith(folder.toLowerCase() + "/") && entry.path.indexOf('/', folder.length() + 1) < 0) {
                children.add(entry);
            }
        }
        return children;
    }

    /** All folders and files below the folder. */
    public synchronized List<Entry> below(String folder) {
        List<Entry> below = new ArrayList<Entry>();
        for (Entry entry : entries.values()) {
            if (entry.path.toLowerCase().startsWith(folder.toLowerCase() + "/")) below.add(entry);
        }
        return below;
    }

    /** Deletes the folder (with what it holds) or the file; false when there is none. */
    public synchronized boolean delete(String path) {
        if (entries.remove(path) == null) return false;
        for (Entry entry : below(path)) {
            entries.remove(entry.path);
        }
        return true;
    }

    /** Moves (renames) the folder with what it holds, or the file; false when there is none or the target is taken. */
    public synchronized boolean move(String from, String to) {
        Entry entry = entries.get(from);
        if (entry == null || entries.containsKey(to)) return false;
        List<Entry> moved = below(from);
        moved.add(entry);
        for (Entry e : moved) {
            entries.remove(e.path);
        }
        for (Entry e : moved) {
            e.path = to + e.path.substring(from.length());
            entries.put(e.path, e);
        }
        return true;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = read(exchange.getRequestBody());
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath().replace("+", "%2B"), "UTF-8").replaceAll("/+", "/");
        Call call = new Call(exchange, path.regionMatches(true, 0, SITE, 0, SITE.length()) ? path.substring(SITE.length()) : path, body);
        synchronized (this) {
            boolean answered = false;
            for (Handler signIn : signIns) {
                if (signIn.handle(this, call)) {
                    answered = true;
                    break;
                }
            }
            if (!answered) {
                call.user = signedIn(call);
                if (call.user == null) {
                    exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"SharePoint\"");
                    call.reply(401, "text/plain", "401 UNAUTHORIZED");
                } else {
                    answered = dispatch(call);
                }
            }
            if (!answered && call.user != null) {
                call.reply(404, "text/plain", "404 FILE NOT FOUND");
            }
        }
        PrintStream out = log;
        if (out != null) {
            out.println("SharePoint: " + call.method + " " + exchange.getRequestURI() + " -> " + call.status);
        }
        exchange.getResponseHeaders().set("Content-Type", call.contentType);
        exchange.sendResponseHeaders(call.status, call.reply.length == 0 ? -1 : call.reply.length);
        if (call.reply.length > 0) {
            try (OutputStream out2 = exchange.getResponseBody()) {
                out2.write(call.reply);
            }
        }
    }

    private boolean dispatch(Call call) throws IOException {
        String best = null;
        for (String prefix : handlers.keySet()) {
            if (call.path.toLowerCase().startsWith(prefix.toLowerCase()) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        if (best != null) {
            return handlers.get(best).handle(this, call);
        }
        // A file of a library by its own path.
        String path = SITE + call.path;
        Entry entry = entries.get(path);
        if (entry != null && entry.checkedOutBy != null && !entry.checkedOutBy.equals(call.user) && !call.method.equals("GET")) {
            call.reply(423, "text/plain", "423 LOCKED: checked out by " + entry.checkedOutBy);
        } else if (call.method.equals("GET") && entry != null && !entry.folder) {
            call.reply(200, "application/octet-stream", entry.content);
        } else if (call.method.equals("PUT") && libraryOf(path) != null && entries.containsKey(path.substring(0, path.lastIndexOf('/')))) {
            call.reply(entry == null ? 201 : 200, "text/plain", "");
            putFile(path, call.body);
        } else if (call.method.equals("DELETE") && entry != null) {
            delete(path);
            call.reply(200, "text/plain", "");
        } else {
            return false;
        }
        return true;
    }

    /** The user whose Basic credentials or session cookie the call carries, else null. */
    synchronized String signedIn(Call call) {
        String authorization = call.header("Authorization");
        if (authorization != null && authorization.startsWith("Basic ")) {
            String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            return colon < 0 ? null : checkPassword(pair.substring(0, colon), pair.substring(colon + 1));
        }
        List<String> cookies = call.exchange.getRequestHeaders().get("Cookie");
        for (String header : cookies == null ? new ArrayList<String>() : cookies) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(SESSION_COOKIE) && sessions.containsKey(pair[1])) {
                    return sessions.get(pair[1]);
                }
            }
        }
        return null;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
