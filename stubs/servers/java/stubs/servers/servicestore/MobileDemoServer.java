// Replacement for the product's demo Service Store server at mobiledemo.example (the host that the app's demo users
// name), used by the tests and the README's start command: the Service Store methods of ServiceStoreServer for the
// demo users, with Windows (NTLM) authentication.
package stubs.servers.servicestore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.smb.NtlmPasswordAuthentication;
import stubs.servers.HostServer;

/**
 * Listens on http://mobiledemo.example:443 (stubs.servers.HostServer). Its users are the demo domain's: DEMOAD\scarter
 * (Sam Carter, manager and decider, all tabs) and DEMOAD\lford (Lena Ford, end user, no incident management), with
 * the password that the app's demo accounts hold.
 *
 * NTLM as IIS asks for it: a request without a message gets 401 "WWW-Authenticate: NTLM"; a negotiate message
 * (type 1) gets 401 with a challenge (type 2) for that connection; the authenticate message (type 3) on the same
 * connection must hold the NTLMv2 response that the user's password gives for that challenge, else 401 again.
 * The messages are read and written with jcifs.
 */
public class MobileDemoServer extends ServiceStoreServer {
    /** Where the app reaches a demo account (server mobiledemo.example, port 443) over plain HTTP. */
    public static final String URL = "http://mobiledemo.example:443";
    public static final String DOMAIN = "demoad";
    public static final String PASSWORD = "<demo-password>";

    private final SecureRandom random = new SecureRandom();
    /** The challenge sent on each connection (client address and port), until its answer comes. */
    private final Map<String, Type2Message> challenges = new ConcurrentHashMap<String, Type2Message>();
    private HttpServer server;

    public MobileDemoServer() {
        super(0);
        getModel().addUser("41d8f848-16f1-4d34-ac64-bc7b88a04da8", DOMAIN, "scarter", PASSWORD, "Sam", "Carter")
                .setMailAddress("scarter@mobiledemo.example")
                .setPosition("Manager");
        getModel().addUser("aca767d7-7d28-4ead-86e5-093d2d439090", DOMAIN, "lford", PASSWORD, "Lena", "Ford")
                .setMailAddress("lford@mobiledemo.example")
                .setPosition("End User")
                .setGender(2)
                .denyTabs(ServiceStoreModel.TAB_ID_INC_MGMT, ServiceStoreModel.TAB_ID_INC_MGMT_KB,
                        ServiceStoreModel.TAB_ID_INC_ANNOUNCEMENT);
        // The demo news are the announcements and the Twitter feed: the app fetches a Facebook feed for a demo
        // user through HttpWebClient (Apache HttpClient), whose HTTPS fails under Robolectric (README).
        getModel().getRows(ServiceStoreModel.CONFIG_MOBILE).get(0).set("FacebookAvailable", 0);
    }

    public ServiceStoreUser getUser(String accountName) {
        return getModel().getUser(DOMAIN, accountName);
    }

    @Override
    public synchronized MobileDemoServer start() throws IOException {
        if (server == null) {
            server = HostServer.start(URL, new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    MobileDemoServer.this.handle(exchange);
                }
            });
        }
        return this;
    }

    @Override
    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    @Override
    public String getUrl() {
        return URL + "/";
    }

    @Override
    ServiceStoreUser authenticate(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String connection = String.valueOf(exchange.getRemoteAddress());
        String challenge = "NTLM";
        if (header != null && header.regionMatches(true, 0, "NTLM ", 0, 5)) {
            try {
                byte[] message = Base64.getDecoder().decode(header.substring(5).trim());
                int type = message.length > 8 ? message[8] : 0;
                if (type == 1) {
                    byte[] serverChallenge = new byte[8];
                    random.nextBytes(serverChallenge);
                    Type2Message type2 = new Type2Message(new Type1Message(message), serverChallenge, DOMAIN.toUpperCase());
                    challenges.put(connection, type2);
                    challenge = "NTLM " + Base64.getEncoder().encodeToString(type2.toByteArray());
                } else if (type == 3 && challenges.containsKey(connection)) {
                    Type2Message type2 = challenges.remove(connection);
                    Type3Message answer = new Type3Message(message);
                    ServiceStoreUser user = getModel().getUser(answer.getDomain(), answer.getUser());
                    if (user != null && isAnswer(type2, answer, user.getPassword())) {
                        return user;
                    }
                }
            } catch (IOException | IllegalArgumentException | GeneralSecurityException e) {
                // Not an NTLM message: refused as a wrong one is.
            }
        }
        exchange.getResponseHeaders().set("WWW-Authenticate", challenge);
        return null;
    }

    /**
     * Whether the NTLMv2 response of the answer is the one that the password gives: its first 16 bytes are the
     * HMAC-MD5, keyed with NTOWFv2(password, user, domain), of the server's challenge and the rest of the response.
     */
    static boolean isAnswer(Type2Message challenge, Type3Message answer, String password)
            throws GeneralSecurityException {
        byte[] response = answer.getNTResponse();
        if (response == null || response.length <= 24) {
            return false;
        }
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(NtlmPasswordAuthentication.nTOWFv2(answer.getDomain(), answer.getUser(), password),
                "HmacMD5"));
        mac.update(challenge.getChallenge());
        mac.update(response, 16, response.length - 16);
        return Arrays.equals(mac.doFinal(), Arrays.copyOf(response, 16));
    }
}
