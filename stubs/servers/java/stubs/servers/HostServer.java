// Starts a replacement server (stubs/servers/*) under a host name that the code fixes, for the tests and the
// README's start command (AppDriver).
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The address of a fixed host comes from the JVM hosts file (stubs/servers/hosts, -Djdk.net.hosts.file), which
 * gives each host its own loopback address; https uses the certificate that scripts/replacement-tls.sh made (the
 * key store in the system property stubs.servers.keyStore), which the test JVM's trust store holds.
 */
public final class HostServer {
    private static final char[] PASSWORD = "changeit".toCharArray();

    private HostServer() {
    }

    /**
     * Starts a server on the url's host and port (by default 443 for https, 80 for http) that hands every request
     * to the handler, one at a time. Stop it with stop(0).
     */
    public static HttpServer start(String url, HttpHandler handler) throws IOException {
        URI uri = URI.create(url);
        boolean https = "https".equalsIgnoreCase(uri.getScheme());
        InetAddress address = InetAddress.getByName(uri.getHost());
        if (!address.isLoopbackAddress()) {
            throw new IOException(uri.getHost() + " is not on loopback: run with -Djdk.net.hosts.file=stubs/servers/hosts");
        }
        InetSocketAddress socket = new InetSocketAddress(address, uri.getPort() >= 0 ? uri.getPort() : https ? 443 : 80);
        HttpServer server;
        if (https) {
            HttpsServer httpsServer = HttpsServer.create(socket, 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            server = httpsServer;
        } else {
            server = HttpServer.create(socket, 0);
        }
        server.createContext("/", handler);
        server.start();
        return server;
    }

    /** The parameters of a raw query string (or form body), decoded, in their order; the last of a name wins. */
    public static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        if (rawQuery != null && !rawQuery.isEmpty()) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                parameters.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8"),
                        equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return parameters;
    }

    /** Answers the request with the status and the body (UTF-8) and closes it. */
    public static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }

    private static SSLContext sslContext() throws IOException {
        String path = System.getProperty("stubs.servers.keyStore");
        if (path == null) {
            throw new IOException("No key store: run with -Dstubs.servers.keyStore (the pom sets it)");
        }
        try (InputStream in = new FileInputStream(path)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASSWORD);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, PASSWORD);
            // The first provider's TLS: under Robolectric that is Conscrypt, ahead of which the JDK's own fails.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
