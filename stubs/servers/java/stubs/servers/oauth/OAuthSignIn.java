// The sign-in of an OAuth 2 authorization server (authorization code grant, refresh tokens) for the replacements of
// the sign-in hosts (login.live.com, login.microsoftonline.com, accounts.google.com with its token endpoint on
// www.googleapis.com), used by the tests and the README's start command; Box and Dropbox keep their users, codes and
// tokens here and serve their own pages.
package stubs.servers.oauth;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import stubs.servers.HostServer;

/**
 * authorize: a GET shows the sign-in page, a form with the user and password fields that the server names; its POST
 * (to the page's own address, so the query with client_id, redirect_uri, state and, for Azure AD, resource is kept)
 * checks the password and redirects to redirect_uri with a one-time code and the state; a wrong password shows the
 * page again with the error in a p class="error", a request without redirect_uri is refused with 400.
 * token: grant_type authorization_code (the code, for the client_id and redirect_uri it was issued to) or
 * refresh_token (used up where the server renews them), answered with a bearer access token (an hour) and, for a
 * code or where the server renews them, a refresh token; anything else is refused with 400 invalid_grant. The
 * resource servers check access tokens with grant.
 */
public class OAuthSignIn {

    /** What a token or code stands for: the signed-in user, the client it was issued to, the resource it is for. */
    public static final class Grant {
        public final String user;
        public final String clientId;
        public final String redirectUri;
        public final String resource;

        public Grant(String user, String clientId, String redirectUri, String resource) {
            this.user = user;
            this.clientId = clientId;
            this.redirectUri = redirectUri;
            this.resource = resource;
        }
    }

    private final String title;
    private final String userField;
    private final String passwordField;
    private final boolean renewsRefreshTokens;
    private final Map<String, String> passwords = new LinkedHashMap<String, String>();
    private final Map<String, Grant> codes = new HashMap<String, Grant>();
    private final Map<String, Grant> accessTokens = new HashMap<String, Grant>();
    private final Map<String, Grant> refreshTokens = new HashMap<String, Grant>();
    private final Gson gson = new Gson();

    /**
     * @param title the page's heading
     * @param userField the name of the page's user field (the app's sign-in scripts fill it by that name)
     * @param renewsRefreshTokens whether a refresh also gives a new refresh token (Microsoft does, Google does not)
     */
    public OAuthSignIn(String title, String userField, String passwordField, boolean renewsRefreshTokens) {
        this.title = title;
        this.userField = userField;
        this.passwordField = passwordField;
        this.renewsRefreshTokens = renewsRefreshTokens;
    }

    public synchronized void addUser(String user, String password) {
        passwords.put(user, password);
    }

    /** The grant of the bearer token in an Authorization header, or null for none, or one not issued or expired. */
    public synchronized Grant grant(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) return null;
        return accessTokens.get(authorization.substring(7).trim());
    }

    /** A new one-time code for the grant when the password is its user's, else null. */
    public synchronized String signIn(String password, Grant grant) {
        String known = passwords.get(grant.user);
        if (known == null || !known.equals(password)) return null;
        String code = token("M.");
        codes.put(code, grant);
        return code;
    }

    /** The grant of a one-time code (it is used up), or null. */
    public synchronized Grant takeCode(String code) {
        return codes.remove(code);
    }

    /** The grant of a refresh token, or null; where refresh tokens are renewed, it is used up. */
    public synchronized Grant takeRefreshToken(String refreshToken) {
        return renewsRefreshTokens ? refreshTokens.remove(refreshToken) : refreshTokens.get(refreshToken);
    }

    /** A new access token for the grant (an hour) and, when asked for, a refresh token: {access, refresh or null}. */
    public synchronized String[] issueTokens(Grant grant, boolean withRefreshToken) {
        String accessToken = token("EwA");
        accessTokens.put(accessToken, grant);
        String refreshToken = withRefreshToken ? token("MCR") : null;
        if (refreshToken != null) refreshTokens.put(refreshToken, grant);
        return new String[]{accessToken, refreshToken};
    }

    /** Lets every access token expire, as an hour does: the clients have to use their refresh tokens. */
    public synchronized void expireAccessTokens() {
        accessTokens.clear();
    }

    /** Handles the authorize page at the exchange's address (GET: the form, POST: its fields). */
    public void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = HostServer.query(exchange.getRequestURI().getRawQuery());
        String redirectUri = query.get("redirect_uri");
        if (redirectUri == null || redirectUri.isEmpty()) {
            HostServer.send(exchange, 400, "text/html; charset=UTF-8", page("The request has no redirect_uri.", query));
            return;
        }
        String error = null;
        if (exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = HostServer.query(read(exchange.getRequestBody()));
            String code = signIn(form.get(passwordField),
                    new Grant(form.get(userField), query.get("client_id"), redirectUri, query.get("resource")));
            if (code != null) {
                String state = query.get("state");
                String location = redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + encode(code)
                        + (state == null ? "" : "&state=" + encode(state));
                exchange.getResponseHeaders().set("Location", location);
                HostServer.send(exchange, 302, "text/html; charset=UTF-8", "");
                return;
            }
            error = "Your account or password is incorrect.";
        }
        HostServer.send(exchange, 200, "text/html; charset=UTF-8", page(error, query));
    }

    /** Handles a POST to the token endpoint. */
    public void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = HostServer.query(read(exchange.getRequestBody()));
        // The form's client_secret, if any, is never read, so any client gets tokens without a
        // secret; the real sign-in servers require one from confidential clients.
        String grantType = String.valueOf(form.get("grant_type"));
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        synchronized (this) {
            Grant grant = null;
            boolean newRefreshToken = true;
            if (grantType.equals("authorization_code")) {
                grant = takeCode(form.get("code"));
                if (grant != null && (!String.valueOf(grant.clientId).equals(String.valueOf(form.get("client_id")))
                        || !grant.redirectUri.equals(form.get("redirect_uri")))) {
                    grant = null;
                }
                if (grant != null && grant.resource == null && form.get("resource") != null) {
                    grant = new Grant(grant.user, grant.clientId, grant.redirectUri, form.get("resource"));
                }
            } else if (grantType.equals("refresh_token")) {
                grant = takeRefreshToken(form.get("refresh_token"));
                newRefreshToken = renewsRefreshTokens;
            }
            if (grant == null) {
                reply.put("error", "invalid_grant");
                reply.put("error_description", "The code or refresh token is not valid.");
            } else {
                String[] tokens = issueTokens(grant, newRefreshToken);
                reply.put("token_type", "Bearer");
                // expires_in is always 3600, but an access token here stays valid until
                // expireAccessTokens clears all of them at once; the real sign-in servers let each
                // token lapse on its own after its lifetime.
                reply.put("expires_in", 3600);
                reply.put("access_token", tokens[0]);
                if (tokens[1] != null) reply.put("refresh_token", tokens[1]);
                if (grant.resource != null) reply.put("resource", grant.resource);
            }
        }
        HostServer.send(exchange, reply.containsKey("error") ? 400 : 200, "application/json; charset=UTF-8", gson.toJson(reply));
    }

    private String page(String error, Map<String, String> query) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + (error == null ? "" : "<p class=\"error\">" + error + "</p>")
                + (query.get("client_id") == null ? "" : "<p>to continue to the app " + escape(query.get("client_id")) + "</p>")
                + "<form method=\"post\"><input type=\"email\" name=\"" + userField + "\" value=\""
                + escape(query.containsKey("login_hint") ? query.get("login_hint") : "") + "\">"
                + "<input type=\"password\" name=\"" + passwordField + "\"><input type=\"submit\" value=\"Sign in\"></form>"
                + "</body></html>";
    }

    private static String token(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static String encode(String text) throws IOException {
        return URLEncoder.encode(text, "UTF-8");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
