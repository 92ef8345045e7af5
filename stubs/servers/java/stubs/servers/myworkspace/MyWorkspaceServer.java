// Replacement for the MyWorkspace cloud (the OAuth sign-in page, the session API and the launchpad) that the app's
// MyWorkspaceWebviewFragment, MyWorkspaceAppsTools and ApplicationsFragment call, used by the tests and the README's
// start command; it listens on the host names that the code fixes, where the JVM hosts file puts them.
package stubs.servers.myworkspace;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import stubs.servers.HostServer;

/**
 * The hosts and what they answer:
 * - auth.example GET /issue/oauth2/authorize (response_type=token, redirect_uri): a sign-in form; its POST checks
 *   the user and password and redirects to redirect_uri#access_token=...&token_type=bearer&expires_in=3600 (OAuth 2
 *   implicit grant), or shows the form again with "Wrong user name or password".
 * - apps-api.example POST /api/session/devices (Bearer access token, JSON Id, Name, Type, Platform): registers the
 *   device and answers {"ApiToken": device token}; GET /api/session/applications (Bearer access token): the user's
 *   applications as a JSON list.
 * - auth-api.example and accounts-api.vendor.example POST /api/session/otps (Bearer device token): {"RawToken":
 *   one-time token}; auth-api.example GET /api/session/tokens/exchange (Bearer device token): {"RawToken": access
 *   token}.
 * - accounts.vendor.example GET /signin/otp?token=...&returnUri=...: takes the one-time token once, starts a session
 *   (cookie) and redirects to returnUri; workspace.vendor.example GET /app/launchpad/: the session user's
 *   applications as a page of links to their LauncherUri; GET /app/launcher/{id}: redirects to that application's LaunchUri.
 * Tokens are JWTs signed by this server (HS256) with the claims that the app reads (nameid, email,
 * identity/claims/firstname, lastname and salutation, Accept-Language) and "typ" (access, device or otp); a token
 * that it did not sign, that has expired or that is of another type is refused with 401.
 *
 * Seeded with the user demo, password demo (Dana Demo), and her three applications, two of them favourites.
 */
public class MyWorkspaceServer implements HttpHandler {
    public static final String[] URLS = {"https://auth.example", "https://apps-api.example", "https://auth-api.example",
            "https://accounts-api.vendor.example", "https://accounts.vendor.example", "https://workspace.vendor.example"};
    private static final String LAUNCHER = "https://workspace.vendor.example/app/launcher/";

    private final byte[] key = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Set<String> unusedOneTimeTokens = new HashSet<String>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Gson gson = new Gson();
    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    private volatile PrintStream log;

    /** A user of the cloud: the claims of her tokens, her registered devices and her applications. */
    public static class User {
        final String password;
        final Map<String, Object> claims = new LinkedHashMap<String, Object>();
        final Map<String, Map<String, Object>> devices = new LinkedHashMap<String, Map<String, Object>>();
        final List<Map<String, Object>> applications = new ArrayList<Map<String, Object>>();

        User(String name, String password, String firstName, String lastName, String salutation, String email) {
            this.password = password;
            claims.put("nameid", name);
            claims.put("identity/claims/firstname", firstName);
            claims.put("identity/claims/lastname", lastName);
            claims.put("identity/claims/salutation", salutation);
            claims.put("email", email);
            claims.put("Accept-Language", "en-US");
        }

        /** Adds an application that the launchpad and the applications list show; returns its id. */
        public String addApplication(String name, String description, String launchUri, boolean favorite) {
            Map<String, Object> application = new LinkedHashMap<String, Object>();
            String id = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
            application.put("Id", id);
            application.put("Name", name);
            application.put("Description", description);
            application.put("Category", "Business");
            application.put("LaunchUri", launchUri);
            application.put("LauncherUri", LAUNCHER + id);
            application.put("Icon", "");
            application.put("Order", applications.size());
            application.put("Ownership", 0);
            application.put("ApplicationSource", 0);
            application.put("SupportedAuthorizationMethods", 0);
            application.put("IsFavorite", favorite);
            application.put("IsEnterpriseFavorite", false);
            application.put("IsEnterpriseHidden", false);
            application.put("IsCompileable", false);
            application.put("IsCached", false);
            application.put("IsAllowedToLaunch", true);
            applications.add(application);
            return id;
        }

        /** The devices registered with this user's tokens, by their Id. */
        public Map<String, Map<String, Object>> getDevices() {
            return devices;
        }
    }

    public MyWorkspaceServer() {
        User demo = addUser("demo", "demo", "Dana", "Demo", "Msc", "dana.demo@workspace.example");
        demo.addApplication("Expenses", "Report travel and other expenses", "https://expenses.vendor.example/", true);
        demo.addApplication("Time Sheets", "Book your working hours", "https://timesheets.vendor.example/", true);
        demo.addApplication("Learning", "Courses and trainings", "https://learning.vendor.example/", false);
    }

    public synchronized User addUser(String name, String password, String firstName, String lastName,
                                     String salutation, String email) {
        User user = new User(name, password, firstName, lastName, salutation, email);
        users.put(name, user);
        return user;
    }

    public synchronized User getUser(String name) {
        return users.get(name);
    }

    public synchronized MyWorkspaceServer start() throws IOException {
        if (servers.isEmpty()) {
            for (String url : URLS) {
                servers.add(HostServer.start(url, this));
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

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "");
        String call = exchange.getRequestMethod() + " " + host + exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        Map<String, String> query = HostServer.query(exchange.getRequestURI().getRawQuery());
        String bearer = exchange.getRequestHeaders().getFirst("Authorization");
        // Only the exact spelling "Bearer " is taken, although HTTP treats the scheme name as
        // case-insensitive, so "bearer" tokens are refused here.
        bearer = bearer != null && bearer.startsWith("Bearer ") ? bearer.substring(7) : null;
        int status = 200;
        String type = "application/json; charset=utf-8";
        String answer;
        synchronized (this) {
            if (call.equals("GET auth.example/issue/oauth2/authorize")
                    || call.equals("POST auth.example/issue/oauth2/authorize")) {
                Map<String, String> form = HostServer.query(body);
                User user = users.get(form.get("username"));
                type = "text/html; charset=utf-8";
                // A wrong response_type is shown as a 400 page even when redirect_uri is given,
                // unlike OAuth 2 (RFC 6749), which redirects back with
                // error=unsupported_response_type in that case.
                if (!"token".equals(query.get("response_type")) || query.get("redirect_uri") == null) {
                    status = 400;
                    answer = page("Sign in", "<p class=\"error\">unsupported_response_type or no redirect_uri</p>");
                } else if (exchange.getRequestMethod().equals("POST") && user != null
                        && user.password.equals(form.get("password"))) {
                    status = 302;
                    // Any state parameter of the request is not passed back in the fragment,
                    // unlike the OAuth 2 implicit grant, which returns state when the request had
                    // one.
                    exchange.getResponseHeaders().set("Location", query.get("redirect_uri") + "#access_token="
                            + token(user, "access", 3600) + "&token_type=bearer&expires_in=3600");
                    answer = "";
                } else {
                    String error = exchange.getRequestMethod().equals("POST")
                            ? "<p class=\"error\">Wrong user name or password</p>" : "";
                    answer = page("Sign in to MyWorkspace", error + "<form method=\"post\" action=\"/issue/oauth2/"
                            + "authorize?" + exchange.getRequestURI().getRawQuery().replace("&", "&amp;") + "\">"
                            + "<input type=\"text\" name=\"username\" placeholder=\"User name\">"
                            + "<input type=\"password\" name=\"password\" placeholder=\"Password\">"
                            + "<button type=\"submit\">Sign in</button></form>");
                }
            } else if (call.equals("POST apps-api.example/api/session/devices")) {
                User user = user(bearer, "access");
                Map<?, ?> device = body.isEmpty() ? null : gson.fromJson(body, Map.class);
                if (user == null) {
                    status = 401;
                    answer = error("The access token is not valid");
                } else if (device == null || device.get("Id") == null) {
                    status = 400;
                    answer = error("The device has no Id");
                } else {
                    user.devices.put(device.get("Id").toString(), new LinkedHashMap<String, Object>((Map) device));
                    answer = gson.toJson(single("ApiToken", token(user, "device", 365L * 24 * 3600)));
                }
            } else if (call.equals("POST auth-api.example/api/session/otps")
                    || call.equals("POST accounts-api.vendor.example/api/session/otps")) {
                User user = user(bearer, "device");
                String oneTime = user == null ? null : token(user, "otp", 300);
                if (oneTime != null) unusedOneTimeTokens.add(oneTime);
                status = user == null ? 401 : 200;
                answer = user == null ? error("The device token is not valid") : gson.toJson(single("RawToken", oneTime));
            } else if (call.equals("GET auth-api.example/api/session/tokens/exchange")) {
                User user = user(bearer, "device");
                status = user == null ? 401 : 200;
                answer = user == null ? error("The device token is not valid")
                        : gson.toJson(single("RawToken", token(user, "access", 3600)));
            } else if (call.equals("GET apps-api.example/api/session/applications")) {
                User user = user(bearer, "access");
                status = user == null ? 401 : 200;
                answer = user == null ? error("The access token is not valid") : gson.toJson(user.applications);
            } else if (call.equals("GET accounts.vendor.example/signin/otp")) {
                String oneTime = query.get("token");
                User user = unusedOneTimeTokens.remove(oneTime) ? user(oneTime, "otp") : null;
                type = "text/html; charset=utf-8";
                if (user == null || query.get("returnUri") == null) {
                    status = 401;
                    answer = page("Sign in", "<p class=\"error\">The sign-in link is not valid or was used</p>");
                } else {
                    String session = UUID.randomUUID().toString();
                    sessions.put(session, (String) user.claims.get("nameid"));
                    exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Domain=.vendor.example; Path=/");
                    exchange.getResponseHeaders().set("Location", query.get("returnUri"));
                    status = 302;
                    answer = "";
                }
            } else if (call.startsWith("GET workspace.vendor.example/app/")) {
                String cookie = exchange.getRequestHeaders().getFirst("Cookie");
                String session = cookie == null ? null : cookie.replaceAll(".*\\bsession=([^;]*).*", "$1");
                User user = users.get(sessions.get(session));
                type = "text/html; charset=utf-8";
                Map<String, Object> application = null;
                for (Map<String, Object> each : user == null ? new ArrayList<Map<String, Object>>() : user.applications) {
                    if (call.endsWith("/app/launcher/" + each.get("Id"))) application = each;
                }
                if (user == null) {
                    status = 401;
                    answer = page("Launchpad", "<p class=\"error\">Please sign in to MyWorkspace</p>");
                } else if (call.endsWith("/app/launchpad/")) {
                    StringBuilder links = new StringBuilder();
                    for (Map<String, Object> each : user.applications) {
                        links.append("<li><a href=\"").append(each.get("LauncherUri")).append("\">").append(each.get("Name"))
                                .append("</a> ").append(each.get("Description")).append("</li>");
                    }
                    answer = page("Launchpad of " + user.claims.get("identity/claims/firstname"), "<ul>" + links + "</ul>");
                } else if (application != null) {
                    status = 302;
                    exchange.getResponseHeaders().set("Location", (String) application.get("LaunchUri"));
                    answer = "";
                } else {
                    status = 404;
                    answer = page("Launchpad", "<p class=\"error\">No such application</p>");
                }
            } else {
                status = 404;
                answer = error("No such call: " + call);
            }
        }
        PrintStream out = log;
        if (out != null) {
            out.println("MyWorkspace: " + call + " -> " + status);
        }
        HostServer.send(exchange, status, type, answer);
    }

    private String token(User user, String type, long seconds) {
        return Jwts.builder().setClaims(new LinkedHashMap<String, Object>(user.claims)).claim("typ", type)
                .setId(UUID.randomUUID().toString()).setIssuedAt(new Date())
                .setExpiration(new Date(System.currentTimeMillis() + seconds * 1000))
                .signWith(SignatureAlgorithm.HS256, key).compact();
    }

    /** The user of a token that this server signed, that has not expired and that is of the type; else null. */
    private User user(String token, String type) {
        try {
            Claims claims = Jwts.parser().setSigningKey(key).parseClaimsJws(token).getBody();
            return type.equals(claims.get("typ")) ? users.get(claims.get("nameid", String.class)) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> single(String name, String value) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put(name, value);
        return map;
    }

    private String error(String message) {
        return gson.toJson(single("Message", message));
    }

    private static String page(String title, String content) {
        return "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + content + "</body></html>";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
