/*
 * Runs the News section under Robolectric against three local servers: a Service Store, a Facebook
 * Graph and a Twitter server, each started per test and stopped in the teardown. openNews logs on
 * through the Service Store form with that server's port and keeps the screen in a field for the
 * teardown. The first test seeds one Facebook post five hours old and checks the merged order and
 * the detail view. It then adds a fresh tweet, pulls to refresh and opens the post by link. The
 * second test switches Facebook off in the mobile config row and revokes the Twitter token, then
 * checks that the store's own items still show.
 */
package pl.dorvovio.matrix.view.fragments.news;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.dorvovio.matrix.AppScreen;
import pl.dorvovio.matrix.view.activities.StartActivity;
import pl.dorvovio.matrix.view.activities.news.NewsDetailActivity;
import stubs.servers.facebook.FacebookGraphServer;
import stubs.servers.servicestore.ServiceStoreModel;
import stubs.servers.servicestore.ServiceStoreServer;
import stubs.servers.twitter.TwitterServer;

/**
 * The News section lists the Service Store's announcements with the Facebook page's posts and the Twitter
 * user's tweets that the server's settings turn on, newest first; a tap, or a news link, opens the whole item.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * Milliseconds in an hour, kept as a long so that products such as 5 * HOUR are computed in
     * long arithmetic.
     */
    private static final long HOUR = 60L * 60 * 1000;

    private ServiceStoreServer server;
    private FacebookGraphServer facebook;
    private TwitterServer twitter;
    private AppScreen screen;

    @Before
    public void startServers() throws Exception {
        // The port is not fixed here; openNews reads it back with getPort.
        server = new ServiceStoreServer(0).start();
        facebook = new FacebookGraphServer().start();
        twitter = new TwitterServer().start();
    }

    @After
    public void stop() {
        if (screen != null) screen.close();
        twitter.stop();
        facebook.stop();
        server.stop();
    }

    /** Logs on, closes the notice that this device has no Google Play services, and opens News. */
    private AppScreen openNews() {
        screen = AppScreen.launch();
        screen.tap("Add a new account").tap("Service Store account");
        // logon_next moves from the credentials to the server page, where the host, domain and
        // running server's port are entered.
        screen.type("logon_user_name", "demo").type("logon_password", "demo").tap("logon_next");
        screen.type("logon_server", "http://localhost").type("logon_domain", "M42")
                .type("logon_port", String.valueOf(server.getPort())).tap("logon_check").tap("logon_start").back();
        return screen.openDrawer().tap("News");
    }

    /**
     * Each part must be found strictly after the start of the previous one. last starts at -1, so
     * a missing part (index -1) fails as well. For example, parts found at 10 and then 4 fail on
     * the second.
     */
    private static void assertInOrder(String text, String... parts) {
        int last = -1;
        for (String part : parts) {
            int index = text.indexOf(part);
            assertTrue(part + " after the one before in\n" + text, index > last);
            last = index;
        }
    }

    @Test
    public void theListMixesAnnouncementsPostsAndTweetsNewestFirstAndOpensTheWholeItem() {
        String post = "Our team sets up the new ticket portal this week. Please report anything that looks wrong "
                + "to the service desk, and tell us which reports you miss, so that we can add them before the "
                + "portal replaces the old one at the end of the month. Thank you for your patience.";
        // Five hours back puts the post between the newer tweet and the older items in the
        // expected order. The returned id is reused for the news link at the end.
        String postId = facebook.addPost(FacebookGraphServer.DEMO_PAGE, post, System.currentTimeMillis() - 5 * HOUR);
        openNews();
        assertInOrder(screen.text(), "The service desk is open around the clock", "via Twitter",
                "Our team sets up the new ticket portal", "via Facebook",
                "automate onboarding", "Planned maintenance on Saturday", "via Company",
                "Our new office in Frankfurt");

        screen.tap(post);
        assertTrue(screen.text(), screen.activity() instanceof NewsDetailActivity);
        // The trailing newline requires the shown description to end exactly where the post text
        // ends.
        assertTrue(screen.text(), screen.shows("description: " + post + "\n") && screen.shows("via Facebook"));

        twitter.addTweet(TwitterServer.DEMO_SCREEN_NAME, "Fresh from the server.", System.currentTimeMillis());
        // pull reloads the feeds, so the tweet added after the list loaded has to be fetched
        // again.
        screen.back().back().pull();
        // Timestamped now, the new tweet must come before what was the newest item.
        assertInOrder(screen.text(), "Fresh from the server.", "The service desk is open around the clock");

        // The id returned by addPost addresses the post directly through the app's news link.
        screen.openLink("m42mobile://news/news?news=" + postId);
        assertTrue(screen.text(), screen.activity() instanceof NewsDetailActivity && screen.shows(post));
    }

    @Test
    public void aFeedTurnedOffOrRefusedLeavesTheOtherItems() {
        // Row 0 of the mobile config table holds the feed switches; setting FacebookAvailable to 0
        // turns that feed off.
        server.getModel().getRows(ServiceStoreModel.CONFIG_MOBILE).get(0).set("FacebookAvailable", 0);
        // Twitter stays switched on in the config but its token is refused, so this covers a
        // failing feed rather than a disabled one.
        twitter.revokeAccessToken(TwitterServer.DEMO_ACCESS_TOKEN);
        openNews();
        assertTrue(screen.text(), screen.shows("Planned maintenance on Saturday")
                && screen.shows("Welcome to the Service Store"));
        assertFalse(screen.text(), screen.shows("via Twitter") || screen.shows("via Facebook"));

        // An unknown id must leave the app on its start screen with the list still shown.
        screen.openLink("m42mobile://news/news?news=no-such-item");
        assertTrue(screen.text(), screen.activity() instanceof StartActivity && screen.shows("Planned maintenance"));
    }
}
