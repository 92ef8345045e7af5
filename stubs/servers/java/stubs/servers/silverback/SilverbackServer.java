// Replacement for the Silverback MDM server's app interface (/epic/v2), used by the tests and the README's start
// command (AppDriver): the device keys and app settings that SilverbackService asks for.
package stubs.servers.silverback;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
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
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubs.servers.HostServer;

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
 * <li>POST /sharepoint/comcerttoken and /sharepoint/comcertgen (form deviceUdid, certId, appid; the key in
 * X-Epic-Authentication): {"data": ...}, the password and the PKCS12 file (Base64) of a client certificate put with
 * putCertificate; X-Epic-Error: InvalidDeviceKey for a key that was not issued for that device and app.</li>
 * </ul>
 * What the app must not get in plain text (the managed sources' passwords in Content.Sources, the certificates) is
 * encrypted for the app (the cipher below), with the app id as the key.
 */
public class SilverbackServer {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final int requestedPort;
    /** UDID, then app id, then the settings JSON. */
    private final Map<String, Map<String, String>> devices = new HashMap<String, Map<String, String>>();
    /** Device key, then {UDID, app id}. */
    private final Map<String, String[]> keys = new HashMap<String, String[]>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** Certificate id, then {PKCS12 file, its password}. */
    private final Map<Integer, byte[][]> certificates = new HashMap<Integer, byte[][]>();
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

    /** A client certificate (a PKCS12 file and its password) that the sites' CertId names. */
    public synchronized void putCertificate(int certId, byte[] pkcs12, String password) {
        certificates.put(certId, new byte[][]{pkcs12, password.getBytes(StandardCharsets.UTF_8)});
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
                    reply = settings != null ? forApp(settings, owner[1]).getBytes(StandardCharsets.UTF_8) : reply;
                }
            } else if (verb.equals("POST") && (path.equals("/sharepoint/comcerttoken") || path.equals("/sharepoint/comcertgen"))) {
                Map<String, String> form = HostServer.query(body);
                String[] owner = keys.get(String.valueOf(exchange.getRequestHeaders().getFirst("X-Epic-Authentication")));
                byte[][] certificate = certificates.get(Integer.valueOf(form.getOrDefault("certId", "0")));
                status = 200;
                if (owner == null || !owner[0].equals(form.get("deviceUdid")) || !owner[1].equals(form.get("appid"))) {
                    exchange.getResponseHeaders().set("X-Epic-Error", "InvalidDeviceKey");
                } else if (certificate == null) {
                    status = 404;
                } else {
                    byte[] secret = path.endsWith("token") ? certificate[1]
                            : Base64.getEncoder().encode(certificate[0]);
                    JsonObject answer = new JsonObject();
                    answer.addProperty("data", encrypt(owner[1], secret));
                    reply = answer.toString().getBytes(StandardCharsets.UTF_8);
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
        exchange.getResponseHeaders().set("Content-Type", files.containsKey(path) ? "image/png" : "application/json");
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        if (reply.length > 0) {
            try (OutputStream responseBody = exchange.getResponseBody()) {
                responseBody.write(reply);
            }
        }
    }

    /** The settings as the app gets them: the password of each managed source in Content.Sources encrypted. */
    private static String forApp(String settings, String appId) {
        JsonObject json = new Gson().fromJson(settings, JsonObject.class);
        JsonObject content = json.has("Content") && json.get("Content").isJsonObject() ? json.getAsJsonObject("Content") : null;
        if (content != null && content.has("Sources")) {
            for (JsonElement source : content.getAsJsonArray("Sources")) {
                JsonObject fields = source.getAsJsonObject();
                if (fields.has("Password") && !fields.get("Password").isJsonNull()) {
                    fields.addProperty("Password", encrypt(appId, fields.get("Password").getAsString().getBytes(StandardCharsets.UTF_8)));
                }
            }
        }
        return json.toString();
    }

    /**
     * AES-CBC with PKCS#7 padding and a zero IV, Base64; the key is the app id followed by its reverse, cut to
     * 32 bytes or padded with zeros to a multiple of 32.
     */
    static String encrypt(String appId, byte[] plain) {
        String doubled = appId + new StringBuilder(appId).reverse();
        byte[] text = (doubled.length() > 32 ? doubled.substring(0, 32) : doubled).getBytes(StandardCharsets.UTF_8);
        byte[] key = Arrays.copyOf(text, (text.length + 31) / 32 * 32);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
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
