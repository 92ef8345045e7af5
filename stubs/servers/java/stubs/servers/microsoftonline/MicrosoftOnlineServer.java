// Replacement for Azure AD's sign-in host (https://login.microsoftonline.com), where OneDrive for Business accounts
// sign in (OAuth 2 authorize page and token endpoint), used by the tests and the README's start command; it listens
// where the JVM hosts file puts the host.
package stubs.servers.microsoftonline;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.PrintStream;

import stubs.servers.HostServer;
import stubs.servers.oauth.OAuthSignIn;

/**
 * GET and POST /{tenant}/oauth2/authorize (the app asks for "common"): the sign-in page (fields login and passwd);
 * POST /{tenant}/oauth2/token: the code or a refresh token exchanged for tokens for the resource named (OAuthSignIn).
 * POST /extSTS.srf: the Office 365 sign-in of SharePoint sites (SecurityTokenService). Another path is answered 404.
 * The organisation's accounts: USER with PASSWORD. The resource servers of the organisation (the OneDrive for
 * Business host) check their bearer tokens with signIn().grant(...).
 */
public class MicrosoftOnlineServer implements HttpHandler {
    public static final String URL = "https://login.microsoftonline.com";
    public static final String USER = "anna@contoso.example";
    public static final String PASSWORD = "secret";

    private final OAuthSignIn signIn = new OAuthSignIn("Sign in to your work account", "login", "passwd", true);
    private final SecurityTokenService securityTokens = new SecurityTokenService();
    private HttpServer server;
    private volatile PrintStream log;

    public MicrosoftOnlineServer() {
        signIn.addUser(USER, PASSWORD);
        securityTokens.addUser(USER, PASSWORD);
    }

    public synchronized MicrosoftOnlineServer start() throws IOException {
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

    public OAuthSignIn signIn() {
        return signIn;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        PrintStream out = log;
        if (out != null) {
            out.println("login.microsoftonline.com: " + exchange.getRequestMethod() + " " + path);
        }
        // Any tenant segment is accepted here, unlike Azure AD, which refuses a tenant name it
        // does not know.
        if (path.matches("/[^/]+/oauth2/authorize")) {
            signIn.authorize(exchange);
        } else if (path.matches("/[^/]+/oauth2/token") && exchange.getRequestMethod().equals("POST")) {
            signIn.token(exchange);
        } else if (path.equals("/extSTS.srf")) {
            securityTokens.handle(exchange);
        } else {
            HostServer.send(exchange, 404, "application/json", "{\"error\":\"not_found\"}");
        }
    }
}
