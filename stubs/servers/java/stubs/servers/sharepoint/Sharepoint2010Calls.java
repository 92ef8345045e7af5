// The SharePoint 2010 calls of the SharePoint replacement (SharePointServer): the .asmx SOAP services and
// ListData.svc that Sharepoint2010Service uses, and the sign-ins (forms, web form) that both versions use.
package stubs.servers.sharepoint;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.servers.HostServer;

/**
 * <ul>
 * <li>GET / (the site's home page) without a session: a redirect to the sign-in page /_forms/default.aspx, whose form
 * (UserName, password) gives the session cookie and leads back, or shows the page again with an error.</li>
 * <li>POST /_vti_bin/Authentication.asmx (Login with username and password; no credentials needed): LoginResult
 * NoError and the session cookie, or 401 with PasswordNotMatch.</li>
 * <li>POST /_vti_bin/Webs.asmx (GetWeb): the site's title and URL; any other request a SOAP fault.</li>
 * <li>POST /_vti_bin/Sites.asmx (GetUpdatedFormDigest): a new form digest, which the writes below carry in
 * X-RequestDigest (403 without a digest that was given).</li>
 * <li>POST /_vti_bin/Lists.asmx: GetListCollection (the document libraries), AddList (a new library; digest),
 * UpdateListItems (Update of an item of the list listName by ID with a new BaseName: a rename; a SOAP fault for an
 * unknown list), CheckOutFile, CheckInFile and UndoCheckOut
 * (pageUrl: the file's URL; digest). A file checked out by another user is 423 with the message "... is checked out
 * for editing by" and the login name of that user; a check-in of a file that is not checked out by the user is a SOAP fault.</li>
 * <li>GET /_vti_bin/ListData.svc/: the libraries' collections (the title without spaces, e.g. SharedDocuments);
 * GET ListData.svc/{list}?$filter= (ContentType eq|ne 'Folder', Path or Name eq|ne '...', endswith(Path, '...'), joined by
 * "and"): the items as an Atom feed, each with Id, Name, Title, Path (its folder), ContentType, Created, Modified,
 * Version and VirusStatus (the size); GET ListData.svc/{list}({id}) one item; GET .../{list}({id})/Name its name;
 * POST ListData.svc/{list} with Slug "{folder path}|0x0120": a new folder (digest).</li>
 * <li>POST /_vti_bin/forms.asmx (GetFormCollection of a list; SOAP fault for an unknown list),
 * /_vti_bin/UserGroup.asmx (GetUserInfo: the user's name), /_vti_bin/search.asmx (QueryEx "title:*term*": the
 * files whose name holds the term, as RelevantResults with the file's URL).</li>
 * </ul>
 */
final class Sharepoint2010Calls {
    static final String SOAP = "application/soap+xml; charset=utf-8";
    private static final String NS = "http://schemas.microsoft.com/sharepoint/soap/";
    private static final String FORM = "ctl00$PlaceHolderMain$signInControl$";
    /**
     * A digest that Sites.asmx gives stays valid for the life of this class. It is accepted for
     * every user and every write. SharePoint's form digests expire after a time-out.
     */
    private static final Set<String> DIGESTS = Collections.synchronizedSet(new HashSet<String>());

    private Sharepoint2010Calls() {
    }

    static void register(SharePointServer server) {
        server.registerSignIn(Sharepoint2010Calls::signIn);
        server.register("/_vti_bin/Webs.asmx", (s, call) -> {
            if (element(call.text(), "GetWeb") == null) {
                fault(call, 500, "Unable to handle request without a valid action parameter. Please supply a valid soap action.");
            } else {
                // The Title is always "Team", whatever the site holds.
                call.reply(200, SOAP, envelope("<GetWebResponse xmlns=\"" + NS + "\"><GetWebResult>"
                        + "<Web Title=\"Team\" Url=\"" + escape(siteUrl(call)) + "\"/></GetWebResult></GetWebResponse>"));
            }
            return true;
        });
        server.register("/_vti_bin/Sites.asmx", (s, call) -> {
            String digest = "0x" + UUID.randomUUID().toString().replace("-", "").toUpperCase() + "," + date(System.currentTimeMillis());
            DIGESTS.add(digest);
            call.reply(200, SOAP, envelope("<GetUpdatedFormDigestResponse xmlns=\"" + NS + "\"><GetUpdatedFormDigestResult>"
                    + escape(digest) + "</GetUpdatedFormDigestResult></GetUpdatedFormDigestResponse>"));
            return true;
        });
        server.register("/_vti_bin/Lists.asmx", Sharepoint2010Calls::lists);
        server.register("/_vti_bin/ListData.svc", Sharepoint2010Calls::listData);
        server.register("/_vti_bin/forms.asmx", (s, call) -> {
            SharePointServer.Library library = library(s, element(call.text(), "listName"));
            if (library == null) {
                fault(call, 500, "List does not exist.");
            } else {
                String forms = library.path.substring(1) + "/Forms/";
                // Only a display form and an edit form are listed for a library. SharePoint's
                // GetFormCollection for a document library names further forms, such as the upload
                // form.
                call.reply(200, SOAP, envelope("<GetFormCollectionResponse xmlns=\"" + NS + "\"><GetFormCollectionResult><Forms>"
                        + "<Form Type=\"DisplayForm\" Url=\"" + escape(forms) + "DispForm.aspx\"/><Form Type=\"EditForm\" Url=\""
                        + escape(forms) + "EditForm.aspx\"/></Forms></GetFormCollectionResult></GetFormCollectionResponse>"));
            }
            return true;
        });
        server.register("/_vti_bin/UserGroup.asmx", (s, call) -> {
            String login = element(call.text(), "userLoginName");
            String name = login == null ? null : s.fullName(login);
            if (name == null) {
                fault(call, 500, "User cannot be found.");
            } else {
                // Every known user gets ID 1, an empty Email and IsSiteAdmin True. SharePoint
                // gives each user's own ID, e-mail address and admin flag.
                call.reply(200, SOAP, envelope("<GetUserInfoResponse xmlns=\"http://schemas.microsoft.com/sharepoint/soap/directory/\">"
                        + "<GetUserInfoResult><GetUserInfo><User ID=\"1\" Name=\"" + escape(name) + "\" LoginName=\"" + escape(login)
                        + "\" Email=\"\" IsSiteAdmin=\"True\" IsDomainGroup=\"False\"/></GetUserInfo></GetUserInfoResult></GetUserInfoResponse>"));
            }
            return true;
        });
        server.register("/_vti_bin/search.asmx", Sharepoint2010Calls::search);
    }

    /**
     * The sign-ins: the web form (the site's home page leads a browser without a session to /_forms/default.aspx,
     * whose form sends user name and password and, when they are right, gets the session cookie and goes back) and the
     * forms sign-in (Authentication.asmx Login).
     */
    private static boolean signIn(SharePointServer server, SharePointServer.Call call) throws IOException {
        if (call.path.isEmpty() || call.path.equals("/")) {
            if (server.signedIn(call) == null) {
                call.exchange.getResponseHeaders().set("Location", SharePointServer.SITE + "/_forms/default.aspx?ReturnUrl=%2F");
                call.reply(302, "text/html", "");
            } else {
                call.reply(200, "text/html; charset=utf-8", "<html><body><h1>Team</h1><p>Welcome to the team site.</p></body></html>");
            }
            return true;
        }
        if (call.path.equalsIgnoreCase("/_forms/default.aspx")) {
            String error = "";
            if (call.method.equals("POST")) {
                Map<String, String> form = HostServer.query(call.text());
                String user = server.checkPassword(form.get(FORM + "UserName"), form.get(FORM + "password"));
                if (user != null) {
                    String back = call.query.get("ReturnUrl");
                    call.exchange.getResponseHeaders().add("Set-Cookie", server.sessionCookie(user));
                    call.exchange.getResponseHeaders().set("Location", back != null && back.startsWith("/") ? back : "/");
                    call.reply(302, "text/html", "");
                    return true;
                }
                error = "<p class=\"error\">The server could not sign you in. Make sure your user name and password are correct, and then try again.</p>";
            }
            String id = FORM.replace('$', '_');
            // The page is a bare form with three inputs. The stub's POST needs only the user name
            // and password fields. A SharePoint sign-in page is an ASP.NET form that also carries
            // hidden state fields such as __VIEWSTATE.
            call.reply(200, "text/html; charset=utf-8", "<html><head><title>Sign In</title></head><body><form method=\"post\">" + error
                    + "<input type=\"text\" name=\"" + FORM + "UserName\" id=\"" + id + "UserName\"/><input type=\"password\" name=\""
                    + FORM + "password\" id=\"" + id + "password\"/><input type=\"submit\" name=\"" + FORM + "login\" id=\"" + id
                    + "login\" value=\"Sign In\"/></form></body></html>");
            return true;
        }
        if (!call.path.equalsIgnoreCase("/_vti_bin/Authentication.asmx")) return false;
        String user = server.checkPassword(element(call.text(), "username"), element(call.text(), "password"));
        if (user != null) {
            call.exchange.getResponseHeaders().add("Set-Cookie", server.sessionCookie(user));
        }
        // The LoginResult carries only CookieName and ErrorCode. SharePoint's Login answer also
        // carries TimeoutSeconds.
        call.reply(user != null ? 200 : 401, SOAP, envelope("<LoginResponse xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\">"
                + "<LoginResult><CookieName>" + SharePointServer.SESSION_COOKIE + "</CookieName><ErrorCode>"
                + (user != null ? "NoError" : "PasswordNotMatch") + "</ErrorCode></LoginResult></LoginResponse>"));
        return true;
    }

    private static boolean lists(SharePointServer server, SharePointServer.Call call) throws IOException {
        String body = call.text();
        if (body.contains("GetListCollection")) {
            StringBuilder lists = new StringBuilder();
            for (SharePointServer.Library library : server.getLibraries()) {
                lists.append("<List DocTemplateUrl=\"").append(escape(library.path)).append("/Forms/template.dotx\" DefaultViewUrl=\"")
                        .append(escape(library.path)).append("/Forms/AllItems.aspx\" ID=\"{").append(library.id).append("}\" Title=\"")
                        .append(escape(library.title)).append("\" Name=\"{").append(library.id).append("}\" Created=\"")
                        .append(date(library.created)).append("\" Modified=\"").append(date(System.currentTimeMillis()))
                        .append("\" ServerTemplate=\"101\" BaseType=\"1\" Hidden=\"False\" EnableFolderCreation=\"True\" WebFullUrl=\"/\" RootFolder=\"")
                        .append(escape(library.path)).append("\"/>");
            }
            call.reply(200, SOAP, envelope("<GetListCollectionResponse xmlns=\"" + NS + "\"><GetListCollectionResult><Lists>" + lists
                    + "</Lists></GetListCollectionResult></GetListCollectionResponse>"));
        } else if (body.contains("UpdateListItems")) {
            rename(server, call);
        } else if (!DIGESTS.contains(String.valueOf(call.header("X-RequestDigest")))) {
            fault(call, 403, "The security validation for this page is invalid.");
        } else if (body.contains("AddList")) {
            String title = element(body, "listName");
            if (title == null || title.trim().isEmpty() || library(server, title) != null || server.get(SharePointServer.SITE + "/" + title) != null) {
                fault(call, 500, "A list, survey, discussion board, or document library with the specified title already exists.");
            } else {
                SharePointServer.Library library = server.library(server.addLibrary(title.trim()));
                call.reply(200, SOAP, envelope("<AddListResponse xmlns=\"" + NS + "\"><AddListResult><List ID=\"{" + library.id
                        + "}\" Title=\"" + escape(library.title) + "\"/></AddListResult></AddListResponse>"));
            }
        } else {
            String operation = body.contains("CheckOutFile") ? "CheckOutFile" : body.contains("CheckInFile") ? "CheckInFile"
                    : body.contains("UndoCheckOut") ? "UndoCheckOut" : null;
            if (operation == null) return false;
            String path = pagePath(element(body, "pageUrl"));
            SharePointServer.Entry file = path == null ? null : server.get(path);
            if (file == null || file.folder) {
                fault(call, 500, "The file does not exist.");
                return true;
            }
            if (operation.equals("CheckOutFile") && file.checkedOutBy != null && !file.checkedOutBy.equals(call.user)) {
                call.reply(423, "application/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><m:error xmlns:m=\""
                        + "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\"><m:code>-2130575306</m:code><m:message>The file \""
                        + escape(path) + "\" is checked out for editing by TEAM\\" + escape(file.checkedOutBy) + ".</m:message></m:error>");
                return true;
            }
            if (operation.equals("CheckInFile") && !call.user.equals(file.checkedOutBy)) {
                fault(call, 500, "The file \"" + path + "\" is not checked out.");
                return true;
            }
            if (operation.equals("UndoCheckOut") && file.checkedOutBy == null) {
                fault(call, 500, "The file \"" + path + "\" is not checked out.");
                return true;
            }
            // A check-in or undo only clears checkedOutBy. The comment and check-in type that a
            // CheckInFile request carries are not read, and no new version is made.
            file.checkedOutBy = operation.equals("CheckOutFile") ? call.user : null;
            call.reply(200, SOAP, envelope("<" + operation + "Response xmlns=\"" + NS + "\"><" + operation + "Result>true</"
                    + operation + "Result></" + operation + "Response>"));
        }
        return true;
    }

    /** UpdateListItems: each Update method gives the list's item (ID) a new name (BaseName; without an extension it keeps its own). */
    private static void rename(SharePointServer server, SharePointServer.Call call) {
        SharePointServer.Library library = library(server, element(call.text(), "listName"));
        if (library == null) {
            fault(call, 500, "List does not exist.");
            return;
        }
        StringBuilder results = new StringBuilder();
        Matcher method = Pattern.compile("<(?:[\\w.-]+:)?Method\\b(.*?)</(?:[\\w.-]+:)?Method>", Pattern.DOTALL).matcher(call.text());
        while (method.find()) {
            String fields = method.group(1);
            String id = field(fields, "ID");
            String baseName = field(fields, "BaseName");
            SharePointServer.Entry entry = id != null && id.matches("\\d+") ? server.get(Integer.parseInt(id)) : null;
            String code = "0x00000000";
            if (entry == null || server.libraryOf(entry.path) != library) {
                code = "0x81020016";
            } else if (baseName != null && !baseName.trim().isEmpty() && "Update".equals(attribute("<Method " + fields, "Method", "Cmd"))) {
                String name = baseName.trim();
                String old = entry.getName();
                if (!entry.folder && !name.contains(".") && old.contains(".")) {
                    name += old.substring(old.lastIndexOf('.'));
                }
                String parent = entry.path.substring(0, entry.path.lastIndexOf('/'));
                if (!name.equalsIgnoreCase(old) && !server.move(entry.path, parent + "/" + name)) {
                    code = "0x81020067";
                }
            }
            results.append("<Result ID=\"").append(escape(String.valueOf(attribute("<Method " + fields, "Method", "ID"))))
                    .append(",Update\"><ErrorCode>").append(code).append("</ErrorCode></Result>");
        }
        call.reply(200, SOAP, envelope("<UpdateListItemsResponse xmlns=\"" + NS + "\"><UpdateListItemsResult><Results>" + results
                + "</Results></UpdateListItemsResult></UpdateListItemsResponse>"));
    }

    private static String field(String fields, String name) {
        Matcher m = Pattern.compile("<(?:[\\w.-]+:)?Field\\s+Name=\"" + Pattern.quote(name) + "\"\\s*>(.*?)</", Pattern.DOTALL).matcher(fields);
        return m.find() ? unescape(m.group(1)) : null;
    }

    private static boolean listData(SharePointServer server, SharePointServer.Call call) throws IOException {
        String rest = call.path.substring("/_vti_bin/ListData.svc".length());
        if (rest.isEmpty() || rest.equals("/")) {
            StringBuilder collections = new StringBuilder();
            for (SharePointServer.Library library : server.getLibraries()) {
                collections.append("<collection href=\"").append(restName(library.title)).append("\"><atom:title>")
                        .append(restName(library.title)).append("</atom:title></collection>");
            }
            call.reply(200, "application/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><service xml:base=\""
                    + escape(siteUrl(call)) + "/_vti_bin/ListData.svc/\" xmlns=\"http://www.w3.org/2007/app\" xmlns:atom=\""
                    + "http://www.w3.org/2005/Atom\"><workspace><atom:title>Default</atom:title>" + collections + "</workspace></service>");
            return true;
        }
        Matcher m = Pattern.compile("/([^/(]+)(?:\\((\\d+)\\))?(/Name)?").matcher(rest);
        SharePointServer.Library library = m.matches() ? libraryByRestName(server, m.group(1)) : null;
        if (library == null) {
            return false;
        }
        if (call.method.equals("POST") && m.group(2) == null) {
            String slug = String.valueOf(call.header("Slug"));
            String folder = slug.endsWith("|0x0120") ? slug.substring(0, slug.length() - 7) : null;
            if (!DIGESTS.contains(String.valueOf(call.header("X-RequestDigest")))) {
                fault(call, 403, "The security validation for this page is invalid.");
            } else if (folder == null || server.libraryOf(folder) != library || server.get(folder.substring(0, folder.lastIndexOf('/'))) == null) {
                call.reply(400, "text/plain", "400 BAD SLUG");
            } else if (server.get(folder) != null) {
                call.reply(409, "text/plain", "409 AN ITEM WITH THIS NAME EXISTS");
            } else {
                call.reply(201, "application/atom+xml;type=entry;charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                        + entry(server.addFolder(folder), call, library, true));
            }
            return true;
        }
        if (!call.method.equals("GET")) return false;
        if (m.group(2) != null) {
            SharePointServer.Entry entry = server.get(Integer.parseInt(m.group(2)));
            if (entry == null || server.libraryOf(entry.path) != library) {
                call.reply(404, "application/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><error xmlns=\""
                        + "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\"><code></code><message>Resource not found for the segment '"
                        + escape(m.group(1)) + "'.</message></error>");
            } else if (m.group(3) != null) {
                call.reply(200, "application/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><Name xmlns=\""
                        + "http://schemas.microsoft.com/ado/2007/08/dataservices\">" + escape(entry.getName()) + "</Name>");
            } else {
                call.reply(200, "application/atom+xml;type=entry;charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                        + entry(entry, call, library, true));
            }
            return true;
        }
        List<String[]> filter = new ArrayList<String[]>();
        String text = call.query.get("$filter");
        for (String clause : text == null ? new String[0] : text.split(" and ")) {
            // Only these clause forms, joined by " and ", are understood; any other filter is 400.
            // SharePoint's ListData.svc accepts the wider OData syntax, such as "or" and
            // substringof. Options such as $orderby, $top and $select are never read, so results
            // always come in path order.
            Matcher c = Pattern.compile("\\s*(?:(ContentType|Path|Name) (eq|ne) |endswith\\((Path), )'((?:[^']|'')*)'\\)?\\s*").matcher(clause);
            if (!c.matches()) {
                call.reply(400, "text/plain", "400 UNKNOWN FILTER " + clause);
                return true;
            }
            filter.add(new String[]{c.group(1) != null ? c.group(1) : c.group(3), c.group(2) != null ? c.group(2) : "endswith",
                    c.group(4).replace("''", "'")});
        }
        StringBuilder feed = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><feed xml:base=\"" + escape(siteUrl(call))
                + "/_vti_bin/ListData.svc/\" xmlns=\"http://www.w3.org/2005/Atom\" xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\""
                + " xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\"><title type=\"text\">" + escape(restName(library.title))
                + "</title>");
        for (SharePointServer.Entry entry : server.below(library.path)) {
            if (matches(entry, filter)) feed.append(entry(entry, call, library, false));
        }
        call.reply(200, "application/atom+xml;type=feed;charset=utf-8", feed + "</feed>");
        return true;
    }

    private static boolean matches(SharePointServer.Entry entry, List<String[]> filter) {
        String folder = entry.path.substring(0, entry.path.lastIndexOf('/'));
        for (String[] clause : filter) {
            String value = clause[0].equals("ContentType") ? (entry.folder ? "Folder" : "Document")
                    : clause[0].equals("Name") ? entry.getName() : folder;
            boolean match = clause[1].equals("endswith") ? value.toLowerCase().endsWith(clause[2].toLowerCase()) : value.equalsIgnoreCase(clause[2]);
            if (match == clause[1].equals("ne")) return false;
        }
        return true;
    }

    /** An item as an Atom entry (standalone: with the namespaces). */
    private static String entry(SharePointServer.Entry entry, SharePointServer.Call call, SharePointServer.Library library, boolean standalone) {
        String name = entry.getName();
        String title = entry.folder || !name.contains(".") ? name : name.substring(0, name.lastIndexOf('.'));
        return "<entry" + (standalone ? " xml:base=\"" + escape(siteUrl(call)) + "/_vti_bin/ListData.svc/\" xmlns=\"http://www.w3.org/2005/Atom\""
                + " xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\" xmlns:m=\""
                + "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\"" : "") + "><id>" + escape(siteUrl(call))
                + "/_vti_bin/ListData.svc/" + restName(library.title) + "(" + entry.id + ")</id><title type=\"text\">" + escape(title)
                + "</title><updated>" + date(entry.modified) + "</updated><content type=\"application/xml\"><m:properties>"
                + "<d:ContentTypeID>" + (entry.folder ? "0x0120" : "0x0101") + "</d:ContentTypeID><d:Name>" + escape(name) + "</d:Name>"
                + (entry.folder ? "<d:Title>" + escape(title) + "</d:Title>" : "<d:Title m:null=\"true\"/>") + "<d:Id m:type=\"Edm.Int32\">" + entry.id + "</d:Id><d:ContentType>"
                + (entry.folder ? "Folder" : "Document") + "</d:ContentType><d:Modified m:type=\"Edm.DateTime\">" + date(entry.modified)
                + "</d:Modified><d:Created m:type=\"Edm.DateTime\">" + date(entry.created) + "</d:Created><d:Version>1.0</d:Version>"
                + (entry.folder ? "" : "<d:VirusStatus>" + entry.content.length + "</d:VirusStatus>")
                + "<d:Path>" + escape(entry.path.substring(0, entry.path.lastIndexOf('/'))) + "</d:Path></m:properties></content></entry>";
    }

    /** search.asmx QueryEx: the files whose name holds the term of "title:*term*". */
    private static boolean search(SharePointServer server, SharePointServer.Call call) {
        String packet = element(call.text(), "queryXml");
        String query = packet == null ? null : element(packet, "QueryText");
        // Only a "title:*term*" query is understood; any other query text is a SOAP fault.
        // SharePoint's QueryEx accepts its full keyword and SQL query syntax.
        Matcher m = Pattern.compile("title:\\*(.*?)\\*").matcher(query == null ? "" : query);
        if (!m.find()) {
            fault(call, 500, "The search request was unable to execute.");
            return true;
        }
        StringBuilder results = new StringBuilder();
        int row = 0;
        for (SharePointServer.Library library : server.getLibraries()) {
            for (SharePointServer.Entry entry : server.below(library.path)) {
                String name = entry.getName();
                if (entry.folder || !name.toLowerCase().contains(m.group(1).toLowerCase())) continue;
                // Results are not ranked: they come library by library in path order, and rowOrder
                // is just the running count.
                results.append("<RelevantResults diffgr:id=\"RelevantResults").append(++row).append("\" msdata:rowOrder=\"").append(row - 1)
                        .append("\"><Title>").append(escape(name)).append("</Title><Path>").append(escape(siteUrl(call) + entry.path))
                        .append("</Path><Size>").append(entry.content.length).append("</Size><Write>").append(date(entry.modified))
                        .append("</Write><Created>").append(date(entry.created)).append("</Created><FileExtension>")
                        .append(name.contains(".") ? escape(name.substring(name.lastIndexOf('.') + 1)) : "").append("</FileExtension></RelevantResults>");
            }
        }
        call.reply(200, SOAP, envelope("<QueryExResponse xmlns=\"urn:Microsoft.Search\"><QueryExResult><diffgr:diffgram xmlns:msdata=\""
                + "urn:schemas-microsoft-com:xml-msdata\" xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"><Results xmlns=\"\">"
                + results + "</Results></diffgr:diffgram></QueryExResult></QueryExResponse>"));
        return true;
    }

    /** The ListData.svc name of a list: its title's words capitalised, without spaces. */
    static String restName(String title) {
        StringBuilder name = new StringBuilder();
        for (String word : title.trim().split("\\s+")) {
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Character.isDigit(name.charAt(0)) ? "c_" + name : name.toString();
    }

    private static SharePointServer.Library libraryByRestName(SharePointServer server, String name) {
        for (SharePointServer.Library library : server.getLibraries()) {
            if (restName(library.title).equalsIgnoreCase(name)) return library;
        }
        return null;
    }

    /** The library by its title, its root folder's name or its id. */
    private static SharePointServer.Library library(SharePointServer server, String name) {
        for (SharePointServer.Library library : server.getLibraries()) {
            if (name != null && (library.title.equalsIgnoreCase(name) || library.path.equalsIgnoreCase(SharePointServer.SITE + "/" + name)
                    || ("{" + library.id + "}").equalsIgnoreCase(name) || library.id.equalsIgnoreCase(name))) {
                return library;
            }
        }
        return null;
    }

    /** The server-relative path of a file's URL (http://host:port/Shared Documents/a.txt gives /Shared Documents/a.txt). */
    private static String pagePath(String url) {
        if (url == null) return null;
        int scheme = url.indexOf("://");
        int slash = scheme < 0 ? url.indexOf('/') : url.indexOf('/', scheme + 3);
        return slash < 0 ? null : url.substring(slash).replaceAll("/+", "/");
    }

    /** The site's URL as the app named the host. */
    private static String siteUrl(SharePointServer.Call call) {
        return (call.exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://") + call.header("Host") + SharePointServer.SITE;
    }

    private static String date(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    private static void fault(SharePointServer.Call call, int status, String text) {
        call.reply(status, SOAP, envelope("<soap:Fault><soap:Code><soap:Value>soap:Receiver</soap:Value></soap:Code><soap:Reason>"
                + "<soap:Text xml:lang=\"en\">" + escape(text) + "</soap:Text></soap:Reason><detail><errorstring xmlns=\"" + NS + "\">"
                + escape(text) + "</errorstring></detail></soap:Fault>"));
    }

    /** The text of the first element with the local name, unescaped; null when there is none. */
    static String element(String xml, String name) {
        Matcher m = Pattern.compile("<(?:[\\w.-]+:)?" + Pattern.quote(name) + "(?:\\s[^>]*)?(?:/>|>(.*?)</(?:[\\w.-]+:)?"
                + Pattern.quote(name) + ">)", Pattern.DOTALL).matcher(xml);
        return m.find() ? unescape(m.group(1) == null ? "" : m.group(1)) : null;
    }

    /** The value of the attribute of the first element with the local name; null when there is none. */
    static String attribute(String xml, String element, String name) {
        Matcher m = Pattern.compile("<(?:[\\w.-]+:)?" + Pattern.quote(element) + "\\s[^>]*?\\b" + Pattern.quote(name) + "=\"([^\"]*)\"")
                .matcher(xml);
        return m.find() ? unescape(m.group(1)) : null;
    }

    static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }
}
