// Replacement for the OneDrive API of personal Microsoft accounts (https://api.onedrive.com/v1.0, signed in at
// https://login.live.com) and of OneDrive for Business (the organisation's host https://contoso-my.sharepoint.com,
// API /_api/v2.0, signed in at login.microsoftonline.com: MicrosoftOnlineServer), used by the tests and the README's
// start command; it listens where the JVM hosts file puts the hosts.
package stubs.servers.onedrive;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.servers.HostServer;
import stubs.servers.microsoftonline.MicrosoftOnlineServer;
import stubs.servers.oauth.OAuthSignIn;

/**
 * login.live.com: /oauth20_authorize.srf (the sign-in page, fields loginfmt and passwd), /oauth20_token.srf (tokens)
 * and /oauth20_desktop.srf (the page the sign-in redirects to). Each signed-in user has a drive (Drive), the personal
 * one on api.onedrive.com under /v1.0 for tokens of login.live.com, the business one on contoso-my.sharepoint.com
 * under /_api/v2.0 for tokens of login.microsoftonline.com issued for that host as resource. Below the base:
 * GET /drive/root/children and /drive/items/{id}/children (filter "file ne null" or "folder ne null"),
 * GET /drive/items/{id}[/content|/thumbnails], GET /drive/root:{path} (404 when nothing is there),
 * GET /drive/root/view.search?q= (names holding q, without case), POST .../children {"name","folder":{}} (a taken
 * name is made free), POST /drive/items/{id}/action.copy {"parentReference":{"id"} or {"path"}} (202),
 * PATCH /drive/items/{id} {"name"} and/or {"parentReference"} (a taken name: 409), DELETE /drive/items/{id} (204),
 * POST /drive/{root|items/{id}}:/{name}:/upload.createSession, then PUT parts to its uploadUrl ({host}/up/{session})
 * with Content-Range "bytes start-end/total" in order (202 with nextExpectedRanges, 201 with the item after the last;
 * a part out of order: 416) and GET there for the status. A request without a token that the sign-in issued (or one
 * expired, see OAuthSignIn.expireAccessTokens) is answered 401.
 * Seeded: USER (PASSWORD) with Work/report.txt and plan.txt, Photos and notes.txt; MicrosoftOnlineServer.USER
 * with Shared/budget.txt, Projects and minutes.txt.
 */
public class OneDriveServer {
    public static final String API_URL = "https://api.onedrive.com";
    public static final String LOGIN_URL = "https://login.live.com";
    public static final String BUSINESS_URL = "https://contoso-my.sharepoint.com";
    public static final String USER = "anna@outlook.example";
    public static final String PASSWORD = "secret";
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final OAuthSignIn live = new OAuthSignIn("Sign in to your Microsoft account", "loginfmt", "passwd", true);
    private final Api personal;
    private final Api business;
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Gson gson = new Gson();
    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    private volatile PrintStream log;
    private int lastSession;

    /** An upload session: the file's folder and name, the bytes received so far. */
    private static final class Session {
        final Drive drive;
        final Drive.Item folder;
        final String name;
        final ByteArrayOutputStream received = new ByteArrayOutputStream();

        Session(Drive drive, Drive.Item folder, String name) {
            this.drive = drive;
            this.folder = folder;
            this.name = name;
        }
    }

    /** Business accounts sign in at the given Azure AD replacement. */
    public OneDriveServer(MicrosoftOnlineServer microsoftOnline) {
        live.addUser(USER, PASSWORD);
        personal = new Api(API_URL, "/v1.0", live, null);
        business = new Api(BUSINESS_URL, "/_api/v2.0", microsoftOnline.signIn(), BUSINESS_URL);
        long now = System.currentTimeMillis();
        Drive drive = personal.drive(USER);
        Drive.Item work = drive.add(drive.root, "Work", true, null, now - 30 * DAY);
        drive.add(work, "report.txt", false, bytes("Quarterly report: sales went up by 4 percent."), now - 20 * DAY);
        drive.add(work, "plan.txt", false, bytes("Plan for the next quarter."), now - 10 * DAY);
        drive.add(drive.root, "Photos", true, null, now - 30 * DAY);
        drive.add(drive.root, "notes.txt", false, bytes("Notes of the team meeting."), now - 2 * DAY);
        drive = business.drive(MicrosoftOnlineServer.USER);
        Drive.Item shared = drive.add(drive.root, "Shared", true, null, now - 40 * DAY);
        drive.add(shared, "budget.txt", false, bytes("Budget: 120000 EUR for the year."), now - 15 * DAY);
        drive.add(drive.root, "Projects", true, null, now - 40 * DAY);
        drive.add(drive.root, "minutes.txt", false, bytes("Minutes of the board meeting."), now - 3 * DAY);
    }

    public synchronized OneDriveServer start() throws IOException {
        if (servers.isEmpty()) {
            servers.add(HostServer.start(API_URL, personal));
            servers.add(HostServer.start(BUSINESS_URL, business));
            servers.add(HostServer.start(LOGIN_URL, this::login));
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

    /** The sign-in of personal accounts (login.live.com). */
    public OAuthSignIn live() {
        return live;
    }

    /** The names in a folder of a user's drive ("/" the root, "/Work"...), sorted; null when there is no folder. */
    public synchronized List<String> list(boolean isBusiness, String user, String folderPath) {
        Drive.Item folder = (isBusiness ? business : personal).drive(user).atPath(folderPath);
        if (folder == null || !folder.folder) return null;
        List<String> names = new ArrayList<String>();
        for (Drive.Item child : folder.children) {
            names.add(child.name + (child.folder ? "/" : ""));
        }
        Collections.sort(names);
        return names;
    }

    /** The content of a file of a user's drive, or null. */
    public synchronized byte[] content(boolean isBusiness, String user, String path) {
        Drive.Item item = (isBusiness ? business : personal).drive(user).atPath(path);
        return item == null || item.folder ? null : item.content;
    }

    private void login(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        log(exchange, "login.live.com", path);
        if (path.equals("/oauth20_authorize.srf")) {
            live.authorize(exchange);
        } else if (path.equals("/oauth20_token.srf") && exchange.getRequestMethod().equals("POST")) {
            live.token(exchange);
        } else if (path.equals("/oauth20_desktop.srf")) {
            HostServer.send(exchange, 200, "text/html; charset=UTF-8", "<html><body></body></html>");
        } else {
            HostServer.send(exchange, 404, "text/html; charset=UTF-8", "<html><body>Not found</body></html>");
        }
    }

    private void log(HttpExchange exchange, String host, String path) {
        PrintStream out = log;
        if (out != null) out.println(host + ": " + exchange.getRequestMethod() + " " + path);
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** The API of one host: its base path, the sign-in whose tokens it takes, the users' drives. */
    private final class Api implements HttpHandler {
        private final String url;
        private final String base;
        private final OAuthSignIn signIn;
        private final String resource;
        private final Map<String, Drive> drives = new HashMap<String, Drive>();

        Api(String url, String base, OAuthSignIn signIn, String resource) {
            this.url = url;
            this.base = base;
            this.signIn = signIn;
            this.resource = resource;
        }

        Drive drive(String user) {
            Drive drive = drives.get(user);
            if (drive == null) {
                drive = new Drive(Integer.toHexString(user.hashCode()).toUpperCase());
                drives.put(user, drive);
            }
            return drive;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            Object[] reply;
            try {
                synchronized (OneDriveServer.this) {
                    reply = answer(exchange, path);
                }
            } catch (RuntimeException e) {
                reply = error(400, "invalidRequest", String.valueOf(e.getMessage()));
            }
            int status = (Integer) reply[0];
            PrintStream out = log;
            if (out != null) {
                String query = exchange.getRequestURI().getQuery();
                out.println(url.substring(8) + ": " + exchange.getRequestMethod() + " " + path
                        + (query == null ? "" : "?" + query) + " -> " + status);
            }
            byte[] body = reply[1] instanceof byte[] ? (byte[]) reply[1] : reply[1] == null ? new byte[0] : bytes(gson.toJson(reply[1]));
            exchange.getResponseHeaders().set("Content-Type", reply[1] instanceof byte[] ? "application/octet-stream" : "application/json");
            if (reply.length > 2) exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + reply[2] + "\"");
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream response = exchange.getResponseBody()) {
                response.write(body);
            }
            exchange.close();
        }

        /** {status, body}: a map (JSON), bytes (a file's content, with its name third) or null (no body). */
        private Object[] answer(HttpExchange exchange, String path) throws IOException {
            String method = exchange.getRequestMethod();
            if (path.startsWith("/up/")) {
                return upload(exchange, sessions.get(path.substring(4)));
            }
            OAuthSignIn.Grant grant = signIn.grant(exchange.getRequestHeaders().getFirst("Authorization"));
            if (grant == null || resource != null && !resource.equals(grant.resource)) {
                return error(401, "unauthenticated", "The access token is missing, not valid or expired.");
            }
            if (!path.startsWith(base + "/drive/")) {
                return error(400, "invalidRequest", "Invalid API or resource.");
            }
            path = path.substring(base.length());
            Drive drive = drive(grant.user);
            Map<String, String> query = HostServer.query(exchange.getRequestURI().getRawQuery());
            Matcher m;
            if ((m = Pattern.compile("/drive/(root|items/([^/:]+)):/([^/]+):/upload\\.createSession").matcher(path)).matches()
                    && method.equals("POST")) {
                Drive.Item folder = m.group(2) == null ? drive.root : drive.item(m.group(2));
                if (folder == null || !folder.folder) return notFound();
                String id = "s" + (++lastSession) + Long.toHexString(System.nanoTime());
                sessions.put(id, new Session(drive, folder, m.group(3)));
                Map<String, Object> session = new LinkedHashMap<String, Object>();
                // The session carries no expirationDateTime and stays open until its last part
                // arrives; OneDrive's upload sessions come with an expiration time.
                session.put("uploadUrl", url + "/up/" + id);
                session.put("nextExpectedRanges", new String[]{"0-"});
                return new Object[]{200, session};
            }
            if ((m = Pattern.compile("/drive/root:(/.*?):?").matcher(path)).matches() && method.equals("GET")) {
                Drive.Item item = drive.atPath(m.group(1));
                return item == null ? notFound() : new Object[]{200, drive.json(item)};
            }
            if (path.equals("/drive/root/view.search") && method.equals("GET")) {
                List<Drive.Item> found = new ArrayList<Drive.Item>();
                drive.search(drive.root, String.valueOf(query.get("q")), found);
                return list(drive, found);
            }
            if (!(m = Pattern.compile("/drive/(root|items/([^/]+))(/children|/content|/thumbnails|/action\\.copy)?").matcher(path)).matches()) {
                return error(400, "invalidRequest", "Invalid API or resource.");
            }
            Drive.Item item = m.group(2) == null ? drive.root : drive.item(m.group(2));
            String part = m.group(3) == null ? "" : m.group(3);
            if (item == null) return notFound();
            if (part.equals("/children") && method.equals("GET")) {
                String filter = query.containsKey("filter") ? query.get("filter") : query.get("$filter");
                List<Drive.Item> children = new ArrayList<Drive.Item>();
                for (Drive.Item child : item.children) {
                    // Only these two exact filter strings are understood, and any other filter
                    // text matches no child, while OneDrive evaluates general OData filter
                    // expressions.
                    if (filter == null || filter.equals(child.folder ? "folder ne null" : "file ne null")) children.add(child);
                }
                return list(drive, children);
            }
            if (part.equals("/children") && method.equals("POST")) {
                Map<?, ?> body = gson.fromJson(read(exchange.getRequestBody()), Map.class);
                String name = String.valueOf(body.get("name"));
                if (!item.folder || name.isEmpty() || name.contains("/")) return error(400, "invalidRequest", "Invalid name.");
                if (drive.child(item, name) != null && !"rename".equals(body.get("@name.conflictBehavior"))) {
                    return error(409, "nameAlreadyExists", "An item with the name " + name + " already exists.");
                }
                Drive.Item folder = drive.add(item, drive.freeName(item, name), true, null, System.currentTimeMillis());
                return new Object[]{201, drive.json(folder)};
            }
            if (part.equals("/content") && method.equals("GET")) {
                // The bytes come back directly with 200; OneDrive answers a content request with a
                // 302 redirect to a pre-authenticated download URL, which the client then follows.
                return item.folder ? notFound() : new Object[]{200, item.content, item.name};
            }
            if (part.equals("/thumbnails") && method.equals("GET")) {
                // This is always an empty list, even for images; OneDrive returns thumbnail sets
                // for files it can preview.
                return new Object[]{200, Collections.singletonMap("value", new Object[0])};
            }
            if (part.equals("/action.copy") && method.equals("POST")) {
                Map<?, ?> body = gson.fromJson(read(exchange.getRequestBody()), Map.class);
                Drive.Item folder = target(drive, (Map<?, ?>) body.get("parentReference"));
                if (folder == null) return notFound();
                if (item == drive.root || Drive.within(folder, item)) return error(400, "invalidRequest", "Cannot copy a folder into itself.");
                Object name = body.get("name");
                drive.copy(item, folder, drive.freeName(folder, name == null ? item.name : name.toString()));
                // The copy is finished before the reply, and this 202 carries no Location header;
                // OneDrive copies asynchronously and gives a Location with a monitor URL to poll
                // for progress.
                return new Object[]{202, null};
            }
            if (item == drive.root || !part.isEmpty()) {
                return error(400, "invalidRequest", "Invalid request.");
            }
            if (method.equals("GET")) return new Object[]{200, drive.json(item)};
            if (method.equals("DELETE")) {
                drive.delete(item);
                return new Object[]{204, null};
            }
            if (method.equals("PATCH")) {
                Map<?, ?> body = gson.fromJson(read(exchange.getRequestBody()), Map.class);
                Drive.Item folder = body.containsKey("parentReference") ? target(drive, (Map<?, ?>) body.get("parentReference")) : item.parent;
                String name = body.containsKey("name") ? String.valueOf(body.get("name")) : item.name;
                if (folder == null) return notFound();
                if (name.isEmpty() || name.contains("/") || Drive.within(folder, item)) return error(400, "invalidRequest", "Invalid name or target.");
                Drive.Item taken = drive.child(folder, name);
                if (taken != null && taken != item) {
                    return error(409, "nameAlreadyExists", "An item with the name " + name + " already exists.");
                }
                item.name = name;
                item.modified = System.currentTimeMillis();
                drive.move(item, folder);
                return new Object[]{200, drive.json(item)};
            }
            return error(405, "invalidRequest", "Method not allowed.");
        }

        /** The folder that a parentReference names by id or by path ("/drive/root:" or "/drive/root:/Name"). */
        private Drive.Item target(Drive drive, Map<?, ?> reference) {
            Drive.Item folder = null;
            if (reference != null && reference.get("id") != null) {
                folder = drive.item(reference.get("id").toString());
            } else if (reference != null && reference.get("path") != null && reference.get("path").toString().startsWith("/drive/root:")) {
                folder = drive.atPath(reference.get("path").toString().substring("/drive/root:".length()));
            }
            return folder != null && folder.folder ? folder : null;
        }

        private Object[] list(Drive drive, List<Drive.Item> items) {
            List<Object> values = new ArrayList<Object>();
            for (Drive.Item item : items) {
                values.add(drive.json(item));
            }
            // Every item comes back in one response with no @odata.nextLink; OneDrive pages long
            // collections and links to the next page.
            return new Object[]{200, Collections.singletonMap("value", values)};
        }

        private Object[] upload(HttpExchange exchange, Session session) throws IOException {
            if (session == null) return notFound();
            Map<String, Object> status = new LinkedHashMap<String, Object>();
            if (exchange.getRequestMethod().equals("PUT")) {
                Matcher range = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Range")));
                byte[] part = readBytes(exchange.getRequestBody());
                // Parts of any size are taken as long as each follows on from the last; OneDrive
                // requires every part but the final one to be a multiple of 320 KiB.
                if (!range.matches() || Long.parseLong(range.group(1)) != session.received.size()
                        || Long.parseLong(range.group(2)) - Long.parseLong(range.group(1)) + 1 != part.length) {
                    return error(416, "invalidRange", "The uploaded fragment does not fit: " + session.received.size() + " bytes are there.");
                }
                session.received.write(part);
                if (session.received.size() == Long.parseLong(range.group(3))) {
                    sessions.values().remove(session);
                    Drive.Item file = session.drive.child(session.folder, session.name);
                    if (file == null) {
                        file = session.drive.add(session.folder, session.name, false, null, System.currentTimeMillis());
                    } else if (file.folder) {
                        return error(409, "nameAlreadyExists", "A folder with the name " + session.name + " already exists.");
                    }
                    file.content = session.received.toByteArray();
                    file.modified = System.currentTimeMillis();
                    return new Object[]{201, session.drive.json(file)};
                }
            }
            status.put("nextExpectedRanges", new String[]{session.received.size() + "-"});
            return new Object[]{exchange.getRequestMethod().equals("PUT") ? 202 : 200, status};
        }
    }

    private static Object[] notFound() {
        return error(404, "itemNotFound", "Item does not exist");
    }

    private static Object[] error(int status, String code, String message) {
        Map<String, Object> error = new LinkedHashMap<String, Object>();
        error.put("code", code);
        error.put("message", message);
        return new Object[]{status, Collections.singletonMap("error", error)};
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
