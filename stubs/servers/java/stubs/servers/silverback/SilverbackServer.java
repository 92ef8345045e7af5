// Replacement for the Silverback MDM server's app interface (/epic/v2), used by the tests and the README's start
// command (AppDriver): the device keys and app settings that SilverbackService asks for.
package stubs.servers.silverback;

import com.google.gson.Gson;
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
import java.util.Map;

/**
 * Devices are enrolled by UDID. What the administrator set for an app on a device is a JSON object (the reply of
 * DeviceAppSettings: TintColor, LogoUrl, the predefined Service Store account Username, Password, Server, Domain,
 * Port, and Content for the documents), kept as given.
 * <ul>
 * <li>POST /epic/v2/DeviceAppKeys {"AppId", "UDID"}: a new device key for that app on an enrolled device,
 * {"DeviceKey": "..."}, which replaces the one issued before; 403 with X-Epic-Error: AccessDenied for a device
 * that is not enrolled.</li>
 * <li>POST /epic/v2/DeviceAppSettings, the key in X-Epic-Authentication: the settings of that app on that device,
 * an empty reply when none are set; a key that the server did not issue, or that was replaced or revoked, gets an
 * empty reply with X-Epic-Error: AccessDenied.</li>
 * <li>GET of a path put with putFile (e.g. the logo that LogoUrl names).</li>
 * </ul>
 */
public class SilverbackServer {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final int requestedPort;
    /** UDID, then app id, then the settings JSON. */
    private final Map<String, Map<String, String>> devices = new HashMap<String, Map<String, String>>();
    /** Device key, then {UDID, app id}. */
    private final Map<String, String[]> keys = new HashMap<String, String[]>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private HttpServer server;
    private volatile PrintStream log;

    /** A plain HTTP server on the loopback port (0 = any free port). */
    public SilverbackServer(int port) {
        this.requestedPort = port;
    }

    public synchronized SilverbackServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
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

    /** E.g. http://127.0.0.1:40123 (what the companion app hands out as the MDM server's address). */
    public synchronized String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Prints one line per request to the stream (null: quiet, the default). */
    public void setLog(PrintStream log) {
        this.log = log;
    }

    public synchronized void enroll(String udid) {
        if (!devices.containsKey(udid)) {
            devices.put(udid, new HashMap<String, String>());
        }
    }

    /** Sets what DeviceAppSettings answers for the app on the enrolled device: a JSON object (null: none). */
    public synchronized void setAppSettings(String udid, String appId, String json) {
        if (json != null) {
            new Gson().fromJson(json, JsonObject.class);
        }
        enroll(udid);
        devices.get(udid).put(appId, json);
    }

    public synchronized String getAppSettings(String udid, String appId) {
        Map<String, String> apps = devices.get(udid);
        return apps == null ? null : apps.get(appId);
    }

    /** Withdraws every key issued to the device: the app must ask for a new one. */
    public synchronized void revokeKeys(String udid) {
        keys.values().removeIf(owner -> owner[0].equals(udid));
    }

    public synchronized void putFile(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        String verb = exchange.getRequestMethod();
        int status;
        byte[] reply = new byte[0];
        synchronized (this) {
            if (verb.equals("POST") && path.equals("/epic/v2/DeviceAppKeys")) {
                JsonObject request = parse(body);
                String udid = request != null && request.has("UDID") ? request.get("UDID").getAsString() : null;
                String appId = request != null && request.has("AppId") ? request.get("AppId").getAsString() : null;
                if (udid == null || appId == null) {
                    status = 400;
                } else if (!devices.containsKey(udid)) {
                    status = 403;
                    exchange.getResponseHeaders().set("X-Epic-Error", "AccessDenied");
                } else {
                    keys.values().removeIf(owner -> owner[0].equals(udid) && owner[1].equals(appId));
                    byte[] random = new byte[24];
                    RANDOM.nextBytes(random);
                    String key = Base64.getUrlEncoder().withoutPadding().encodeToString(random);
                    keys.put(key, new String[]{udid, appId});
                    JsonObject answer = new JsonObject();
                    answer.addProperty("DeviceKey", key);
                    status = 200;
                    reply = answer.toString().getBytes(StandardCharsets.UTF_8);
                }
            } else if (verb.equals("POST") && path.equals("/epic/v2/DeviceAppSettings")) {
                String[] owner = keys.get(String.valueOf(exchange.getRequestHeaders().getFirst("X-Epic-Authentication")));
                status = 200;
                if (owner == null) {
                    exchange.getResponseHeaders().set("X-Epic-Error", "AccessDenied");
                } else {
                    String settings = devices.get(owner[0]).get(owner[1]);
                    reply = settings != null ? settings.getBytes(StandardCharsets.UTF_8) : reply;
                }
            } else if (verb.equals("GET") && files.containsKey(path)) {
                status = 200;
                reply = files.get(path);
            } else {
                status = 404;
            }
        }
        PrintStream out = log;
        if (out != null) {
            out.println("Silverback: " + verb + " " + path + " -> " + status + (reply.length == 0 ? " (empty)" : ""));
        }
        exchange.getResponseHeaders().set("Content-Type", path.startsWith("/epic/") ? "application/json" : "image/png");
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        if (reply.length > 0) {
            try (OutputStream responseBody = exchange.getResponseBody()) {
                responseBody.write(reply);
            }
        }
    }

    private static JsonObject parse(String json) {
        try {
            return new Gson().fromJson(json, JsonObject.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, read);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
