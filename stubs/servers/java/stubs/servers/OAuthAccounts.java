// The accounts of a replacement OAuth 2 server (stubs/servers/box, .../dropbox): users and their passwords, the
// one-time codes of the sign-in page, and the access and refresh tokens that the codes are exchanged for.
package stubs.servers;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Access tokens live for the given time (a test may end them all at once with expireAccessTokens); a refresh token
 * is good for one refresh, which hands out a new pair. Codes are good for one exchange. Thread-safe.
 */
public final class OAuthAccounts {
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, String> accessUsers = new HashMap<String, String>();
    private final Map<String, Long> accessExpiry = new HashMap<String, Long>();
    private final Map<String, String> refreshUsers = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private final long lifetimeSeconds;

    public OAuthAccounts(long lifetimeSeconds) {
        this.lifetimeSeconds = lifetimeSeconds;
    }

    public synchronized void addUser(String user, String password) {
        passwords.put(user, password);
    }

    /** A new code for the user when the password is theirs, else null. */
    public synchronized String signIn(String user, String password) {
        if (user == null || password == null || !password.equals(passwords.get(user))) {
            return null;
        }
        String code = token(24);
        codes.put(code, user);
        return code;
    }

    /** The user whose code it is (the code is used up), or null. */
    public synchronized String takeCode(String code) {
        return code == null ? null : codes.remove(code);
    }

    /** The user of a refresh token (it is used up), or null. */
    public synchronized String takeRefreshToken(String refreshToken) {
        return refreshToken == null ? null : refreshUsers.remove(refreshToken);
    }

    /** A new access token and refresh token for the user: {access, refresh}. */
    public synchronized String[] issueTokens(String user) {
        String access = token(32);
        String refresh = token(48);
        accessUsers.put(access, user);
        accessExpiry.put(access, System.currentTimeMillis() + lifetimeSeconds * 1000);
        refreshUsers.put(refresh, user);
        return new String[]{access, refresh};
    }

    public long getLifetimeSeconds() {
        return lifetimeSeconds;
    }

    /** The user of an Authorization header "Bearer TOKEN" whose token is known and has not expired, or null. */
    public synchronized String bearerUser(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        String token = authorization.substring("Bearer ".length()).trim();
        Long expiry = accessExpiry.get(token);
        return expiry != null && expiry > System.currentTimeMillis() ? accessUsers.get(token) : null;
    }

    /** Ends every access token handed out so far, as their time running out does; refresh tokens stay good. */
    public synchronized void expireAccessTokens() {
        for (Map.Entry<String, Long> expiry : accessExpiry.entrySet()) {
            expiry.setValue(0L);
        }
    }

    private String token(int length) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < length; i++) {
            token.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return token.toString();
    }
}
