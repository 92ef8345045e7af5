// The SharePoint 2013 calls of the SharePoint replacement (SharePointServer): the REST API under /_api/ that
// Sharepoint2013Service uses, with the form digest of /_api/contextinfo, and the Office 365 sign-in of the site
// (/_forms/default.aspx?wa=wsignin1.0), which takes a token of the Office 365 token service (SecurityTokenService).
package stubs.servers.sharepoint;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.servers.microsoftonline.SecurityTokenService;

/**
 * Answers in Atom (SP.List, SP.Folder, SP.File entries) or an m:error with the HTTP status:
 * <ul>
 * <li>POST /_api/contextinfo: a new form digest; every other POST needs one in X-RequestDigest (else 403).</li>
 * <li>GET /_api/web/Lists?$filter=BaseTemplate eq 101: the document libraries.</li>
 * <li>GET /_api/web/GetFolderByServerRelativeUrl('F') (404 when none), .../Files, .../Folders;
 * POST .../files/add(overwrite=true,url='N') with the content; POST /_api/web/folders/add('F').</li>
 * <li>GET /_api/web/GetFileByServerRelativeUrl('F') (404 when none); POST .../CheckOut() (423 when another user
 * holds it), .../CheckIn(comment='C',checkintype=N), .../UndoCheckOut, .../SaveBinaryStream (404 when none).</li>
 * <li>POST of GetFileByServerRelativeUrl('F') or GetFolderByServerRelativeUrl('F') with X-HTTP-Method: DELETE.</li>
 * </ul>
 * A path is server-relative (/Shared Documents/a.txt) or relative to the site.
 */
final class Sharepoint2013Calls {
    private static final String ATOM = "application/atom+xml;type=feed;charset=utf-8";
    private static final String NAMESPACES = " xmlns=\"http://www.w3.org/2005/Atom\""
            + " xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\""
            + " xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\"";
    private static final Pattern ITEM = Pattern.compile(
            "/_api/web/Get(File|Folder)ByServerRelativeUrl\\('((?:[^']|'')*)'\\)(/.*)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern QUOTED = Pattern.compile("(\\w+)='((?:[^']|'')*)'");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Set<String> digests = new HashSet<String>();

    private Sharepoint2013Calls() {
    }

    /** Registered ahead of the 2010 calls: its sign-in takes the Office 365 calls of their sign-in page. */
    static void register(SharePointServer server) {
        Sharepoint2013Calls calls = new Sharepoint2013Calls();
        server.register("/_api/", calls::api);
        server.registerSignIn(Sharepoint2013Calls::office365SignIn);
    }

    /** POST /_forms/default.aspx?wa=wsignin1.0 with the token: the session cookies FedAuth and rtFa, else 403. */
    private static boolean office365SignIn(SharePointServer server, SharePointServer.Call call) {
        if (!call.path.equalsIgnoreCase("/_forms/default.aspx") || !"wsignin1.0".equals(call.query.get("wa"))) return false;
        String user = call.method.equals("POST") ? SecurityTokenService.redeem(call.text().trim(), server.getUrl()) : null;
        if (user == null) {
            call.reply(403, "text/plain", "403 FORBIDDEN");
        } else {
            call.exchange.getResponseHeaders().add("Set-Cookie", server.sessionCookie(user));
            call.exchange.getResponseHeaders().add("Set-Cookie", "rtFa=" + server.newSession(user) + "; Path=/; HttpOnly");
            call.reply(200, "text/html; charset=utf-8", "<html><body>Signed in</body></html>");
        }
        return true;
    }

    private boolean api(SharePointServer server, SharePointServer.Call call) throws IOException {
        String path = call.path;
        if (call.method.equals("POST") && path.equalsIgnoreCase("/_api/contextinfo")) {
            byte[] random = new byte[16];
            RANDOM.nextBytes(random);
            String digest = "0x" + String.format("%032X", new java.math.BigInteger(1, random)) + "," + date(System.currentTimeMillis());
            digests.add(digest);
            call.reply(200, ATOM, "<?xml version=\"1.0\" encoding=\"utf-8\"?><d:GetContextWebInformation" + NAMESPACES
                    + "><d:FormDigestTimeoutSeconds m:type=\"Edm.Int32\">1800</d:FormDigestTimeoutSeconds><d:FormDigestValue>"
                    + digest + "</d:FormDigestValue><d:WebFullUrl>" + escape(server.getUrl()) + "</d:WebFullUrl></d:GetContextWebInformation>");
            return true;
        }
        // Any digest handed out by contextinfo passes here for every user, and it never expires,
        // whereas SharePoint rejects a digest once its timeout has passed.
        if (call.method.equals("POST") && !digests.contains(String.valueOf(call.header("X-RequestDigest")))) {
            return error(call, 403, "The security validation for this page is invalid and might be corrupted.");
        }
        // The query string, such as $filter, is ignored here, so only the document libraries come
        // back, whereas SharePoint applies the filter to all the lists of the web.
        if (call.method.equals("GET") && path.equalsIgnoreCase("/_api/web/Lists")) {
            StringBuilder feed = new StringBuilder();
            for (SharePointServer.Library library : server.getLibraries()) {
                String entityType = library.path.substring(library.path.lastIndexOf('/') + 1).replace(" ", "_x0020_");
                feed.append(entry("SP.List", library.created, "<d:Id m:type=\"Edm.Guid\">" + library.id + "</d:Id><d:Title>"
                        + escape(library.title) + "</d:Title><d:EntityTypeName>" + escape(entityType) + "</d:EntityTypeName>"
                        + "<d:ListItemEntityTypeFullName>SP.Data." + escape(entityType) + "Item</d:ListItemEntityTypeFullName>"
                        + "<d:BaseTemplate m:type=\"Edm.Int32\">101</d:BaseTemplate><d:Created m:type=\"Edm.DateTime\">"
                        + date(library.created) + "</d:Created><d:ImageUrl>/_layouts/15/images/itdl.png</d:ImageUrl>"
                        + "<d:ParentWebUrl>" + SharePointServer.SITE + "</d:ParentWebUrl>"));
            }
            return feed(call, feed);
        }
        Matcher m = Pattern.compile("/_api/web/folders/add\\('((?:[^']|'')*)'\\)", Pattern.CASE_INSENSITIVE).matcher(path);
        if (call.method.equals("POST") && m.matches()) {
            String folder = resolve(m.group(1).replace("''", "'"));
            if (server.libraryOf(folder) == null || server.get(parent(folder)) == null) {
                return error(call, 404, "File Not Found.");
            }
            call.reply(200, ATOM, "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + folderEntry(server.addFolder(folder)).replaceFirst("<entry", "<entry" + NAMESPACES));
            return true;
        }
        m = ITEM.matcher(path);
        if (!m.matches()) return false;
        boolean file = m.group(1).equalsIgnoreCase("File");
        String target = resolve(m.group(2).replace("''", "'"));
        String action = m.group(3) == null ? "" : m.group(3);
        SharePointServer.Entry entry = server.get(target);
        if (entry == null || entry.folder == file) {
            return error(call, 404, (file ? "File" : "Folder") + " Not Found.");
        }
        if (action.isEmpty()) {
            if (call.method.equals("POST") && "DELETE".equalsIgnoreCase(call.header("X-HTTP-Method"))) {
                if (entry.checkedOutBy != null && !entry.checkedOutBy.equals(call.user)) {
                    return checkedOut(call, entry);
                }
                server.delete(target);
                call.reply(200, ATOM, "");
            } else {
                call.reply(200, ATOM, "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                        + (file ? fileEntry(entry) : folderEntry(entry)).replaceFirst("<entry", "<entry" + NAMESPACES));
            }
            return true;
        }
        if (!file) {
            StringBuilder feed = new StringBuilder();
            if (call.method.equals("GET") && (action.equalsIgnoreCase("/Files") || action.equalsIgnoreCase("/Folders"))) {
                for (SharePointServer.Entry child : server.children(target)) {
                    if (child.folder == action.equalsIgnoreCase("/Folders")) {
                        feed.append(child.folder ? folderEntry(child) : fileEntry(child));
                    }
                }
                return feed(call, feed);
            }
            m = Pattern.compile("/files/add\\((.*)\\)", Pattern.CASE_INSENSITIVE).matcher(action);
            if (!call.method.equals("POST") || !m.matches()) return false;
            String name = quoted(m.group(1), "url");
            SharePointServer.Entry existing = server.get(target + "/" + name);
            if (existing != null && (existing.folder || !m.group(1).toLowerCase(Locale.ROOT).contains("overwrite=true"))) {
                return error(call, 409, "A file with the name " + target + "/" + name + " already exists.");
            }
            call.reply(200, ATOM, "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + fileEntry(server.putFile(target + "/" + name, call.body)).replaceFirst("<entry", "<entry" + NAMESPACES));
            return true;
        }
        if (!call.method.equals("POST")) return false;
        String other = entry.checkedOutBy != null && !entry.checkedOutBy.equals(call.user) ? entry.checkedOutBy : null;
        String reply;
        if (action.equalsIgnoreCase("/CheckOut()")) {
            if (other != null) return checkedOut(call, entry);
            entry.checkedOutBy = call.user;
            reply = "CheckOut";
        } else if (action.regionMatches(true, 0, "/CheckIn(", 0, 9)) {
            if (entry.checkedOutBy == null || other != null) {
                return error(call, 400, "The file \"" + entry.path + "\" is not checked out.");
            }
            entry.checkedOutBy = null;
            entry.modified = System.currentTimeMillis();
            reply = "CheckIn";
        } else if (action.equalsIgnoreCase("/UndoCheckOut")) {
            entry.checkedOutBy = null;
            reply = "UndoCheckOut";
        } else if (action.equalsIgnoreCase("/SaveBinaryStream")) {
            if (other != null) return checkedOut(call, entry);
            server.putFile(target, call.body);
            reply = "SaveBinaryStream";
        } else {
            return false;
        }
        call.reply(200, ATOM, "<?xml version=\"1.0\" encoding=\"utf-8\"?><d:" + reply + NAMESPACES + " m:null=\"true\"/>");
        return true;
    }

    /** 423 with the user who holds the file, last in the message, as SharePoint says it. */
    private static boolean checkedOut(SharePointServer.Call call, SharePointServer.Entry entry) {
        return error(call, 423, "The file \"" + entry.path + "\" is checked out for editing by TEAM\\" + entry.checkedOutBy + ".");
    }

    private static boolean error(SharePointServer.Call call, int status, String message) {
        // The m:code is always the same here, whatever the status, whereas SharePoint gives a code
        // that depends on the error.
        call.reply(status, "application/xml;charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<m:error xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\"><m:code>-1, "
                + "Microsoft.SharePoint.SPException</m:code><m:message xml:lang=\"en-US\">" + escape(message) + "</m:message></m:error>");
        return true;
    }

    private static boolean feed(SharePointServer.Call call, CharSequence entries) {
        call.reply(200, ATOM, "<?xml version=\"1.0\" encoding=\"utf-8\"?><feed" + NAMESPACES + "><title type=\"text\"/><updated>"
                + date(System.currentTimeMillis()) + "</updated>" + entries + "</feed>");
        return true;
    }

    private static String folderEntry(SharePointServer.Entry folder) {
        // ItemCount is always 0 in this stub, whereas SharePoint gives the number of items in the
        // folder.
        return entry("SP.Folder", folder.modified, "<d:Name>" + escape(folder.getName()) + "</d:Name><d:ServerRelativeUrl>"
                + escape(folder.path) + "</d:ServerRelativeUrl><d:ItemCount m:type=\"Edm.Int32\">0</d:ItemCount>");
    }

    private static String fileEntry(SharePointServer.Entry file) {
        // CheckInComment is always empty, and the version is always 512 with the label 1.0,
        // whereas SharePoint reports the last comment and raises the version at each check-in.
        return entry("SP.File", file.modified, "<d:Name>" + escape(file.getName()) + "</d:Name><d:Title m:null=\"true\"/>"
                + "<d:ServerRelativeUrl>" + escape(file.path) + "</d:ServerRelativeUrl><d:Length m:type=\"Edm.Int64\">"
                + file.content.length + "</d:Length><d:CheckInComment></d:CheckInComment><d:CheckOutType m:type=\"Edm.Int32\">"
                + (file.checkedOutBy == null ? 2 : 0) + "</d:CheckOutType><d:TimeCreated m:type=\"Edm.DateTime\">"
                + date(file.created) + "</d:TimeCreated><d:TimeLastModified m:type=\"Edm.DateTime\">" + date(file.modified)
                + "</d:TimeLastModified><d:UIVersion m:type=\"Edm.Int32\">512</d:UIVersion><d:UIVersionLabel>1.0</d:UIVersionLabel>");
    }

    private static String entry(String type, long updated, String properties) {
        return "<entry><category term=\"" + type + "\" scheme=\"http://schemas.microsoft.com/ado/2007/08/dataservices/scheme\"/>"
                + "<title/><updated>" + date(updated) + "</updated><author><name/></author><content type=\"application/xml\">"
                + "<m:properties>" + properties + "</m:properties></content></entry>";
    }

    /** The server-relative path of a path that is server-relative or relative to the site; no slash at its end. */
    static String resolve(String path) {
        String p = path.replaceAll("/{2,}", "/");
        if (!p.startsWith("/")) p = "/" + p;
        if (!p.toLowerCase(Locale.ROOT).startsWith(SharePointServer.SITE + "/") && !p.equalsIgnoreCase(SharePointServer.SITE)) {
            p = SharePointServer.SITE + p;
        }
        return p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    private static String parent(String path) {
        return path.substring(0, path.lastIndexOf('/'));
    }

    /** The value of name='...' in the arguments, quotes undoubled, else "". */
    private static String quoted(String arguments, String name) {
        Matcher m = QUOTED.matcher(arguments);
        while (m.find()) {
            if (m.group(1).equalsIgnoreCase(name)) return m.group(2).replace("''", "'");
        }
        return "";
    }

    private static String date(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    private static String escape(String text) {
        return Sharepoint2010Calls.escape(text);
    }
}
