// Replacement for the Twitter REST API 1.1 (https://api.twitter.com) that twitter4j reads a user timeline from for
// the app's NewsTwitterService, used by the tests and the README's start command; it listens where the JVM hosts
// file puts the host.
package stubs.servers.twitter;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubs.servers.HostServer;

/**
 * GET /1.1/statuses/user_timeline.json?screen_name=NAME&count=N: the user's tweets, newest first (20 unless count
 * says otherwise; "full_text" with tweet_mode=extended, else "text"). Every request must carry an OAuth 1.0a
 * header (HMAC-SHA1) of a known consumer key and access token, signed with their secrets; otherwise 401 with
 * Twitter's error codes (32 "Could not authenticate you.", 89 "Invalid or expired token."). An unknown screen name
 * gets 404 (code 34), another path 404 too.
 *
 * Seeded with the user ExampleCorp, three tweets and the demo consumer key and access token, which the Service Store
 * replacement's configuration names.
 */
public class TwitterServer implements HttpHandler {
    public static final String URL = "https://api.twitter.com";
    public static final String DEMO_SCREEN_NAME = "ExampleCorp";
    public static final String DEMO_CONSUMER_KEY = "demoConsumerKeyExampleCorp";
    public static final String DEMO_CONSUMER_SECRET = "demoConsumerSecretExampleCorp";
    public static final String DEMO_ACCESS_TOKEN = "1000-demoAccessTokenExampleCorp";
    public static final String DEMO_ACCESS_SECRET = "demoAccessSecretExampleCorp";
    private static final Pattern OAUTH_PARAMETER = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static final long HOUR = 60L * 60 * 1000;

    private final Map<String, String> consumerSecrets = new HashMap<String, String>();
    private final Map<String, String> accessSecrets = new HashMap<String, String>();
    private final Map<String, List<Map<String, Object>>> timelines =
            new TreeMap<String, List<Map<String, Object>>>(String.CASE_INSENSITIVE_ORDER);
    private final Gson gson = new Gson();
    private HttpServer server;
    private volatile PrintStream log;
    private long lastTweetId = 1050118621198921728L;

    public TwitterServer() {
        long now = System.currentTimeMillis();
        consumerSecrets.put(DEMO_CONSUMER_KEY, DEMO_CONSUMER_SECRET);
        accessSecrets.put(DEMO_ACCESS_TOKEN, DEMO_ACCESS_SECRET);
        addTweet(DEMO_SCREEN_NAME, "The service desk is open around the clock during the holidays.", now - 3 * HOUR);
        addTweet(DEMO_SCREEN_NAME, "Read how our customers automate onboarding: http://www.example.com/onboarding",
                now - 20 * HOUR);
        addTweet(DEMO_SCREEN_NAME, "Version 9.1 of our service store is out now.", now - 50 * HOUR);
    }

    public synchronized TwitterServer start() throws IOException {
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

    /** Adds a tweet to the user's timeline (created if new); returns its id. */
    public synchronized long addTweet(String screenName, String text, long createdMillis) {
        List<Map<String, Object>> timeline = timelines.get(screenName);
        if (timeline == null) {
            timeline = new ArrayList<Map<String, Object>>();
            timelines.put(screenName, timeline);
        }
        Map<String, Object> user = new LinkedHashMap<String, Object>();
        user.put("id", 1000L + timelines.size());
        user.put("id_str", String.valueOf(1000L + timelines.size()));
        user.put("name", screenName);
        user.put("screen_name", screenName);
        // A tweet here carries only these fields, and its user only id, id_str, name and
        // screen_name. Twitter's tweet objects also carry entities, retweet and favorite counts,
        // lang and more, which a client of this stub never receives.
        Map<String, Object> tweet = new LinkedHashMap<String, Object>();
        long id = ++lastTweetId;
        tweet.put("created_at", createdMillis);
        tweet.put("id", id);
        tweet.put("id_str", String.valueOf(id));
        tweet.put("text", text);
        tweet.put("truncated", false);
        tweet.put("source", "web");
        tweet.put("user", user);
        timeline.add(tweet);
        return id;
    }

    /** Revokes an access token: requests signed with it are refused from now on. */
    public synchronized void revokeAccessToken(String token) {
        accessSecrets.remove(token);
    }

    /**
     * Unlike Twitter's API, this handler keeps no rate limit. Any number of requests gets an
     * answer, and none is refused with the 429 and error code 88 that Twitter sends once a limit
     * is used up.
     */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status;
        Object body;
        synchronized (this) {
            Map<String, String> query = HostServer.query(exchange.getRequestURI().getRawQuery());
            Map<String, String> oauth = oauthParameters(exchange.getRequestHeaders().getFirst("Authorization"));
            String consumerSecret = consumerSecrets.get(oauth.get("oauth_consumer_key"));
            String accessSecret = accessSecrets.get(oauth.get("oauth_token"));
            String path = exchange.getRequestURI().getPath();
            if (consumerSecret == null) {
                status = 401;
                body = error("Could not authenticate you.", 32);
            } else if (accessSecret == null) {
                status = 401;
                body = error("Invalid or expired token.", 89);
            } else if (!signatureMatches(exchange, query, oauth, consumerSecret, accessSecret)) {
                status = 401;
                body = error("Could not authenticate you.", 32);
            } else if (!path.equals("/1.1/statuses/user_timeline.json") || !exchange.getRequestMethod().equals("GET")) {
                status = 404;
                body = error("Sorry, that page does not exist.", 34);
            } else if (!timelines.containsKey(String.valueOf(query.get("screen_name")))) {
                status = 404;
                body = error("Sorry, that page does not exist.", 34);
            } else {
                status = 200;
                body = timeline(timelines.get(query.get("screen_name")), query.get("count"),
                        "extended".equals(query.get("tweet_mode")));
            }
        }
        PrintStream out = log;
        if (out != null) {
            out.println("api.twitter.com: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> "
                    + status);
        }
        HostServer.send(exchange, status, "application/json;charset=utf-8", gson.toJson(body));
    }

    /**
     * Only count and tweet_mode are read. Twitter's since_id, max_id, trim_user, exclude_replies
     * and include_rts are ignored here. The order follows created_at, whereas on Twitter a newer
     * tweet always has a larger id; addTweet does not keep that when it is given an older time.
     */
    private static List<Map<String, Object>> timeline(List<Map<String, Object>> tweets, String count, boolean extended) {
        List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(tweets);
        Collections.sort(sorted, (a, b) -> Long.compare((Long) b.get("created_at"), (Long) a.get("created_at")));
        int limit = count == null ? 20 : Math.min(200, Integer.parseInt(count));
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<Map<String, Object>> answer = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> tweet : sorted.subList(0, Math.min(limit, sorted.size()))) {
            Map<String, Object> item = new LinkedHashMap<String, Object>(tweet);
            item.put("created_at", format.format(new Date((Long) tweet.get("created_at"))));
            if (extended) {
                item.put("full_text", item.remove("text"));
            }
            answer.add(item);
        }
        return answer;
    }

    /** The parameters of an "OAuth k="v", ..." header, decoded; empty for another header or none. */
    private static Map<String, String> oauthParameters(String header) throws UnsupportedEncodingException {
        Map<String, String> parameters = new HashMap<String, String>();
        if (header != null && header.startsWith("OAuth ")) {
            Matcher matcher = OAUTH_PARAMETER.matcher(header);
            while (matcher.find()) {
                parameters.put(matcher.group(1), URLDecoder.decode(matcher.group(2), "UTF-8"));
            }
        }
        return parameters;
    }

    /**
     * The HMAC-SHA1 signature of OAuth 1.0a (RFC 5849): over the method, the URL without its query, and the sorted
     * query and oauth_* parameters, keyed with the consumer secret and the token secret.
     */
    private static boolean signatureMatches(HttpExchange exchange, Map<String, String> query, Map<String, String> oauth,
                                            String consumerSecret, String accessSecret) throws UnsupportedEncodingException {
        List<String> parameters = new ArrayList<String>();
        Map<String, String> all = new HashMap<String, String>(query);
        all.putAll(oauth);
        all.remove("oauth_signature");
        all.remove("realm");
        for (Map.Entry<String, String> parameter : all.entrySet()) {
            parameters.add(encode(parameter.getKey()) + "=" + encode(parameter.getValue()));
        }
        Collections.sort(parameters);
        String host = exchange.getRequestHeaders().getFirst("Host").toLowerCase(Locale.ROOT).replace(":443", "");
        // oauth_timestamp and oauth_nonce only enter the signed text. Twitter refuses a timestamp
        // far from its clock (error code 135), but this stub never checks either value, so the
        // same signed request is accepted again and again.
        String base = exchange.getRequestMethod() + "&" + encode("https://" + host + exchange.getRequestURI().getRawPath())
                + "&" + encode(String.join("&", parameters));
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((encode(consumerSecret) + "&" + encode(accessSecret))
                    .getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] expected = mac.doFinal(base.getBytes(StandardCharsets.UTF_8));
            String given = oauth.get("oauth_signature");
            return given != null && MessageDigest.isEqual(expected, Base64.getDecoder().decode(given));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    /** Percent-encoding as OAuth 1.0a asks (RFC 3986 unreserved characters stay). */
    private static String encode(String text) throws UnsupportedEncodingException {
        return URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static Map<String, Object> error(String message, int code) {
        Map<String, Object> error = new LinkedHashMap<String, Object>();
        error.put("code", code);
        error.put("message", message);
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("errors", Collections.singletonList(error));
        return body;
    }
}
