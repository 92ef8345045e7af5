// Replacement for the Office 365 security token service (POST https://login.microsoftonline.com/extSTS.srf), where
// the app signs in to an Office 365 SharePoint site (Sharepoint2013Service, AuthenticationService): a WS-Trust
// request with the user's name and password gives a token for the site, which the site (SharePointServer's Office
// 365 sign-in) takes for its session cookies.
package stubs.servers.microsoftonline;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.servers.HostServer;

/**
 * A token is issued for the user and the site named in AppliesTo when the password is the user's, and holds for an
 * hour; a wrong password or an unknown user gets a SOAP fault (in a 200 answer) whose text says so. The tokens that
 * were issued are kept for the sites that trust this service (redeem).
 */
public class SecurityTokenService {
    private static final String SOAP = "application/soap+xml; charset=utf-8";
    private static final long LIFETIME = 60 * 60 * 1000L;
    private static final SecureRandom RANDOM = new SecureRandom();
    /** token: {user, site URL, expiry}. */
    private static final Map<String, String[]> TOKENS = new ConcurrentHashMap<String, String[]>();

    private final Map<String, String> passwords = new HashMap<String, String>();

    public synchronized void addUser(String user, String password) {
        passwords.put(user.toLowerCase(Locale.ROOT), password);
    }

    /** The user of a token that this service issued for the site URL and that has not expired, else null. */
    public static String redeem(String token, String siteUrl) {
        String[] issued = TOKENS.get(token);
        if (issued == null || Long.parseLong(issued[2]) < System.currentTimeMillis()) return null;
        return trim(issued[1]).equalsIgnoreCase(trim(siteUrl)) ? issued[0] : null;
    }

    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            HostServer.send(exchange, 405, "text/plain", "");
            return;
        }
        String request = read(exchange.getRequestBody());
        String user = element(request, "Username");
        String password = element(request, "Password");
        String appliesTo = element(request, "AppliesTo");
        String site = appliesTo == null ? null : element(appliesTo, "Address");
        String known;
        synchronized (this) {
            known = user == null ? null : passwords.get(user.toLowerCase(Locale.ROOT));
        }
        String body;
        if (known == null || !known.equals(password) || site == null) {
            body = "<S:Fault><S:Code><S:Value>S:Sender</S:Value></S:Code><S:Reason><S:Text xml:lang=\"en-US\">Authentication Failure"
                    + "</S:Text></S:Reason><S:Detail><psf:error xmlns:psf=\"http://schemas.microsoft.com/Passport/SoapServices/SOAPFault\">"
                    + "<psf:value>0x80048821</psf:value><psf:internalerror><psf:code>0x80041012</psf:code><psf:text>"
                    + (known == null ? "The user name was not found." : "The entered and stored passwords do not match.")
                    + "</psf:text></psf:internalerror></psf:error></S:Detail></S:Fault>";
        } else {
            byte[] random = new byte[32];
            RANDOM.nextBytes(random);
            String token = "t=" + Base64.getEncoder().encodeToString(random) + "&p=";
            TOKENS.put(token, new String[]{user, site, String.valueOf(System.currentTimeMillis() + LIFETIME)});
            body = "<wst:RequestSecurityTokenResponse xmlns:wst=\"http://schemas.xmlsoap.org/ws/2005/02/trust\"><wst:TokenType>"
                    + "urn:passport:compact</wst:TokenType><wst:RequestedSecurityToken><wsse:BinarySecurityToken Id=\"Compact0\""
                    + " xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
                    + token.replace("&", "&amp;") + "</wsse:BinarySecurityToken></wst:RequestedSecurityToken>"
                    + "</wst:RequestSecurityTokenResponse>";
        }
        HostServer.send(exchange, 200, SOAP, "<?xml version=\"1.0\" encoding=\"utf-8\"?><S:Envelope"
                + " xmlns:S=\"http://www.w3.org/2003/05/soap-envelope\"><S:Body>" + body + "</S:Body></S:Envelope>");
    }

    private static String trim(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** The text of the first element with the local name, unescaped; null when there is none. */
    private static String element(String xml, String name) {
        Matcher m = Pattern.compile("<(?:[\\w.-]+:)?" + name + "(?:\\s[^>]*)?>(.*?)</(?:[\\w.-]+:)?" + name + ">", Pattern.DOTALL)
                .matcher(xml);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&") : null;
    }

    private static String read(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
