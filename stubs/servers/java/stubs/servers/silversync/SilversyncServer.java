// Replacement for a Silversync file server with its token service, used by the tests and the README's start command
// (AppDriver): the calls that SilversyncService makes, on files that it keeps in memory.
package stubs.servers.silversync;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import stubs.servers.HostServer;

/**
 * The server holds folders and files under Windows paths (a drive, then the shared folders, e.g. C:\Team\Reports);
 * '/' and '\' both separate names. The shared folders (one level below a drive) are the roots that the app lists.
 * <ul>
 * <li>POST /sts/Authorize/Token (form client_id, client_secret, grant_type=refresh_token, refresh_token, scope): a new
 * access token, {"access_token": ...}; 400 {"error": "invalid_client"} or {"error": "invalid_grant"}.</li>
 * <li>With "Authorization: Bearer" and an access token that it issued (401 otherwise):
 * POST /api: the end points {"EndPoints": {"MetaDataProvider", "DataProvider", "PersonalFileManagement", "Syncadmin"}};
 * POST /metadata/ without a body: the roots, ["C:\\Team", ...]; with the body ["C:\\Team\\Reports"]: that folder's
 * {"Files": {name: "/Date(ms)/"}, "Folders": [name, ...]} (404 for an unknown folder);
 * PUT /metadata/upload?filepath=...: stores the body as that file (404 when its folder is unknown);
 * GET /data/syncdata?path=...: the file (404 when unknown).</li>
 * </ul>
 */
public class SilversyncServer {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Client id, then its secret. */
    private final Map<String, String> clients = new HashMap<String, String>();
    private final Set<String> refreshTokens = new HashSet<String>();
    private final Set<String> accessTokens = new HashSet<String>();
    private final Set<String> folders = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, byte[]> files = new TreeMap<String, byte[]>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, Long> modified = new TreeMap<String, Long>(String.CASE_INSENSITIVE_ORDER);
    private HttpServer server;
    private volatile PrintStream log;

    /** A plain HTTP server on any free loopback port. */
    public synchronized SilversyncServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** E.g. http://127.0.0.1:40123, the ServerURL of a Silversync source; its token service is at getUrl() + "/sts". */
    public synchronized String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Prints one line per request to the stream (null: quiet, the default). */
    public void setLog(PrintStream log) {
        this.log = log;
    }

    /** An OAuth client of the token service, and a refresh token that it accepts (as the MDM hands them out). */
    public synchronized void addClient(String clientId, String secret, String refreshToken) {
        clients.put(clientId, secret);
        refreshTokens.add(refreshToken);
    }

    /** Puts a file, e.g. C:\Team\Reports\q1.txt, with the folders above it. */
    public synchronized void putFile(String path, byte[] bytes) {
        String file = normalize(path);
        for (int slash = file.indexOf('\\'); slash > 0; slash = file.indexOf('\\', slash + 1)) {
            folders.add(file.substring(0, slash));
        }
        files.put(file, bytes);
        modified.put(file, System.currentTimeMillis());
    }

    /** The file's content, null when there is none. */
    public synchronized byte[] getFile(String path) {
        return files.get(normalize(path));
    }

    private static String normalize(String path) {
        String p = path.replace('/', '\\').replaceAll("\\\\+", "\\\\");
        return p.endsWith("\\") ? p.substring(0, p.length() - 1) : p;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = read(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        String verb = exchange.getRequestMethod();
        Map<String, String> query = HostServer.query(exchange.getRequestURI().getRawQuery());
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        int status = 200;
        byte[] reply;
        synchronized (this) {
            if (verb.equals("POST") && path.equals("/sts/Authorize/Token")) {
                Map<String, String> form = HostServer.query(new String(body, StandardCharsets.UTF_8));
                String secret = clients.get(form.get("client_id"));
                JsonObject answer = new JsonObject();
                if (secret == null || !secret.equals(form.get("client_secret"))) {
                    status = 400;
                    answer.addProperty("error", "invalid_client");
                } else if (!"refresh_token".equals(form.get("grant_type")) || !refreshTokens.contains(form.get("refresh_token"))) {
                    status = 400;
                    answer.addProperty("error", "invalid_grant");
                } else {
                    byte[] random = new byte[24];
                    RANDOM.nextBytes(random);
                    String token = Base64.getUrlEncoder().withoutPadding().encodeToString(random);
                    accessTokens.add(token);
                    answer.addProperty("access_token", token);
                    answer.addProperty("token_type", "bearer");
                }
                reply = answer.toString().getBytes(StandardCharsets.UTF_8);
            } else if (!authorization.startsWith("Bearer ") || !accessTokens.contains(authorization.substring(7))) {
                status = 401;
                reply = "{\"error\": \"invalid_token\"}".getBytes(StandardCharsets.UTF_8);
            } else if (verb.equals("POST") && path.equals("/api")) {
                JsonObject endPoints = new JsonObject();
                endPoints.addProperty("MetaDataProvider", getUrl() + "/metadata");
                endPoints.addProperty("DataProvider", getUrl() + "/data/syncdata");
                endPoints.addProperty("PersonalFileManagement", getUrl() + "/personal");
                endPoints.addProperty("Syncadmin", getUrl() + "/syncadmin");
                JsonObject answer = new JsonObject();
                answer.add("EndPoints", endPoints);
                reply = answer.toString().getBytes(StandardCharsets.UTF_8);
            } else if (verb.equals("POST") && (path.equals("/metadata/") || path.equals("/metadata"))) {
                String folder = body.length == 0 ? null : requestedFolder(new String(body, StandardCharsets.UTF_8));
                if (body.length == 0) {
                    JsonArray roots = new JsonArray();
                    for (String f : folders) {
                        if (f.indexOf('\\') == f.lastIndexOf('\\') && f.indexOf('\\') > 0) roots.add(f);
                    }
                    reply = roots.toString().getBytes(StandardCharsets.UTF_8);
                } else if (folder == null || !folders.contains(folder)) {
                    status = 404;
                    reply = new byte[0];
                } else {
                    reply = listing(folder).toString().getBytes(StandardCharsets.UTF_8);
                }
            } else if (verb.equals("PUT") && path.equals("/metadata/upload") && query.containsKey("filepath")) {
                String file = normalize(query.get("filepath"));
                status = file.lastIndexOf('\\') > 0 && folders.contains(file.substring(0, file.lastIndexOf('\\'))) ? 200 : 404;
                if (status == 200) putFile(file, body);
                reply = new byte[0];
            } else if (verb.equals("GET") && path.equals("/data/syncdata") && files.containsKey(normalize(String.valueOf(query.get("path"))))) {
                reply = files.get(normalize(query.get("path")));
            } else {
                status = 404;
                reply = new byte[0];
            }
        }
        PrintStream out = log;
        if (out != null) {
            String detail = query.containsKey("filepath") ? " " + query.get("filepath") + " (" + body.length + " bytes)"
                    : query.containsKey("path") ? " " + query.get("path") : body.length > 0 && path.startsWith("/metadata") ? " " + new String(body, StandardCharsets.UTF_8) : "";
            out.println("Silversync: " + verb + " " + path + detail + " -> " + status);
        }
        exchange.getResponseHeaders().set("Content-Type", path.startsWith("/data/") ? "application/octet-stream" : "application/json");
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        if (reply.length > 0) {
            try (OutputStream responseBody = exchange.getResponseBody()) {
                responseBody.write(reply);
            }
        }
    }

    /** The folder named by the body ["C:\\Team"], null when the body is not such an array. */
    private static String requestedFolder(String json) {
        try {
            JsonArray array = new Gson().fromJson(json, JsonArray.class);
            return array != null && array.size() == 1 ? normalize(array.get(0).getAsString()) : null;
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }

    /** The files (with their times) and the folders right inside the folder. */
    private JsonObject listing(String folder) {
        JsonObject names = new JsonObject();
        JsonArray subfolders = new JsonArray();
        String prefix = folder + "\\";
        for (String file : files.keySet()) {
            if (file.regionMatches(true, 0, prefix, 0, prefix.length()) && file.indexOf('\\', prefix.length()) < 0) {
                names.addProperty(file.substring(prefix.length()), "/Date(" + modified.get(file) + ")/");
            }
        }
        for (String f : folders) {
            if (f.regionMatches(true, 0, prefix, 0, prefix.length()) && f.indexOf('\\', prefix.length()) < 0) {
                subfolders.add(f.substring(prefix.length()));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("Files", names);
        answer.add("Folders", subfolders);
        return answer;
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
