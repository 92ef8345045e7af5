// The SharePoint 2010 calls of the SharePoint replacement (SharePointServer): the .asmx SOAP services and
// ListData.svc that Sharepoint2010Service uses, and the sign-ins (forms, web form) that both versions use.
package stubs.servers.sharepoint;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <ul>
 * <li>POST /_vti_bin/Authentication.asmx (Login with username and password; no credentials needed): LoginResult
 * NoError and the session cookie, or 401 with PasswordNotMatch.</li>
 * <li>POST /_vti_bin/Webs.asmx (GetWeb): the site's title and URL.</li>
 * </ul>
 */
final class Sharepoint2010Calls {
    static final String SOAP = "application/soap+xml; charset=utf-8";

    private Sharepoint2010Calls() {
    }

    static void register(SharePointServer server) {
        server.registerSignIn(Sharepoint2010Calls::signIn);
        server.register("/_vti_bin/Webs.asmx", (s, call) -> {
            call.reply(200, SOAP, envelope("<GetWebResponse xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\"><GetWebResult>"
                    + "<Web Title=\"Team\" Url=\"" + escape(SharePointServer.SITE) + "\"/></GetWebResult></GetWebResponse>"));
            return true;
        });
    }

    /** The forms sign-in (Authentication.asmx Login). */
    private static boolean signIn(SharePointServer server, SharePointServer.Call call) throws IOException {
        if (!call.path.equalsIgnoreCase("/_vti_bin/Authentication.asmx")) return false;
        String user = server.checkPassword(element(call.text(), "username"), element(call.text(), "password"));
        if (user != null) {
            call.exchange.getResponseHeaders().add("Set-Cookie", server.sessionCookie(user));
        }
        call.reply(user != null ? 200 : 401, SOAP, envelope("<LoginResponse xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\">"
                + "<LoginResult><CookieName>" + SharePointServer.SESSION_COOKIE + "</CookieName><ErrorCode>"
                + (user != null ? "NoError" : "PasswordNotMatch") + "</ErrorCode></LoginResult></LoginResponse>"));
        return true;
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
