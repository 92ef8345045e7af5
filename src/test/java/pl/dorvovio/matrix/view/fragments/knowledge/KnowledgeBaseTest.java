/*
 * Runs the knowledge base through AppScreen against a ServiceStoreServer on localhost: the article
 * list and its search, the detail with its HTML body, rating and mailing an article, opening one
 * from an m42mobile link, and the tablet layout. logOn sets up the account that each test needs.
 * search types into the search field and lets the screen settle before any result is read. Ratings
 * are checked on the server model's rows. The mail is caught as an intent for another app and is
 * not started.
 */
package pl.dorvovio.matrix.view.fragments.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.RatingBar;

import com.cyravia.m42mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import pl.dorvovio.matrix.AppScreen;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.view.activities.StartActivity;
import pl.dorvovio.matrix.view.activities.knowledge.KnowledgeArticleDetailActivity;
import stubs.servers.servicestore.Fragment;
import stubs.servers.servicestore.ServiceStoreModel;
import stubs.servers.servicestore.ServiceStoreServer;

/** Searching, reading, rating and mailing a knowledge base article, from the drawer and from a link. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeBaseTest {

    /**
     * Fresh for each test; its port goes into the logon form and its model is read for ratings.
     */
    private ServiceStoreServer server;
    /**
     * Null until logOn runs; stop checks it because a test can fail earlier.
     */
    private AppScreen screen;

    @Before
    public void startServer() throws Exception {
        // Port 0 is passed, and logOn reads the port actually used with getPort.
        server = new ServiceStoreServer(0).start();
    }

    @After
    public void stop() {
        // Closes the screen before stopping the server, and only if a launch happened.
        if (screen != null) screen.close();
        server.stop();
    }

    /**
     * Creates a Service Store account against this test's server and ends with back, leaving the
     * app ready for openDrawer or openLink.
     */
    private void logOn() {
        screen = AppScreen.launch();
        screen.tap("Add a new account").tap("Service Store account");
        screen.type("logon_user_name", "demo").type("logon_password", "demo").tap("logon_next");
        screen.type("logon_server", "http://localhost").type("logon_domain", "M42")
                .type("logon_port", String.valueOf(server.getPort())).tap("logon_check").tap("logon_start");
        screen.back();
    }

    private void search(String text) {
        // settle lets the search finish and the list refresh; without it the assertions that
        // follow could read the previous list.
        screen.type("kb_search", text).settle();
    }

    @Test
    public void anArticleIsFoundReadRatedAndMailed() {
        logOn();
        screen.openDrawer().tap("Knowledge base");
        // The unfiltered list shows at least these three articles from the server.
        assertTrue(screen.text(), screen.shows("Connect to the company VPN") && screen.shows("Printer shows offline")
                && screen.shows("Reset your network password"));
        search("no such phrase");
        assertTrue(screen.text(), screen.shows("No articles"));
        // Upper case PRINTER still finds Printer shows offline, so the search ignores case.
        search("PRINTER");
        assertTrue(screen.text(), screen.shows("Printer shows offline") && !screen.shows("Connect to the company VPN"));

        screen.tap("Printer shows offline");
        assertTrue(screen.activity() instanceof KnowledgeArticleDetailActivity);
        assertTrue(screen.text(), screen.shows("Jonas Keller"));
        // The body is loaded into a WebView as HTML, so Robolectric's shadow is asked for the data
        // of the last load call.
        WebView description = (WebView) screen.activity().findViewById(R.id.description_text);
        assertEquals("<html><p>Switch the printer off and on, then remove it from <b>Devices and Printers</b> and add it"
                + " again.</p></html>", shadowOf(description).getLastLoadData().data);

        screen.tap("Rate");
        ((RatingBar) screen.topDialog().findViewById(R.id.rating)).setRating(4);
        screen.type("comment", "Helped at once").tap("btn_done");
        // Index 2 means two rating rows exist before this one, and the new rating is the third
        // row.
        Fragment rating = server.getModel().getRows(ServiceStoreModel.KB_RATING_TABLE).get(2);
        assertEquals("Printer shows offline", ((Fragment) rating.get("Article")).get("Subject"));
        // The rating is stored for the user the app logged on as.
        assertEquals(server.getDefaultUser().getId(), rating.get("User"));
        assertEquals(4, rating.get("Rate"));
        assertEquals("Helped at once", rating.get("Comments"));
        // The detail's own RatingBar shows the 4 stars given in the dialog.
        assertEquals(4.0f, ((RatingBar) screen.activity().findViewById(R.id.rating)).getRating(), 0);
        // After rating, the rate action is no longer offered.
        assertFalse(screen.text(), screen.shows("rate_item"));

        screen.tap("Send mail");
        // The mail app is not started; AppScreen collects the intents meant for other apps.
        List<Intent> mails = screen.takeIntentsForOtherApps();
        assertEquals(1, mails.size());
        // The collected intent wraps the send intent in EXTRA_INTENT, as a chooser does.
        Intent mail = mails.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        // The subject is the article's subject followed by its number 1002 in parentheses.
        assertEquals("Printer shows offline (1002)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text holds the body without its HTML markup, so the bold tags around Devices and
        // Printers are gone.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("remove it from Devices and Printers"));

        // Opened again after a new search, the article has the server's rating and cannot be rated twice.
        screen.back().back();
        search("offline");
        screen.tap("Printer shows offline");
        // The article is loaded again after the new search, so this rating is the one read back
        // from the server.
        assertEquals(4.0f, ((RatingBar) screen.activity().findViewById(R.id.rating)).getRating(), 0);
        assertFalse(screen.text(), screen.shows("rate_item"));
    }

    @Test
    public void aLinkLeadsToTheArticle() {
        logOn();
        // SearchKB carries the article number; 1003 opens Reset your network password.
        screen.openLink("m42mobile://support/kbarticle?SearchKB=1003");
        assertTrue(screen.activity() instanceof KnowledgeArticleDetailActivity);
        assertTrue(screen.text(), screen.shows("Reset your network password"));
        screen.back();
        // A link to an article that the server does not have ends on the empty search result (its notice has gone by
        // now).
        screen.openLink("m42mobile://support/kbarticle?SearchKB=4711");
        // The unknown number 4711 lands back on StartActivity with the empty search result instead
        // of a detail activity.
        assertTrue(screen.text(), screen.activity() instanceof StartActivity && screen.shows("No articles"));
        // The link is used up even when no article matched.
        assertNull(DataContext.directLink);
    }

    /** On a tablet the detail pane beside the list shows the tapped article. */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void aTabletShowsTheTappedArticleBesideTheList() {
        // The tablet qualifiers select the layout with a detail pane beside the list.
        logOn();
        screen.openDrawer().tap("Knowledge base").tap("Printer shows offline");
        // The app stays in StartActivity instead of starting KnowledgeArticleDetailActivity, and
        // the article's author shows in the pane.
        assertTrue(screen.text(), screen.activity() instanceof StartActivity && screen.shows("Jonas Keller"));
    }
}
