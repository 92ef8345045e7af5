/*
 * Drives deep links through the app's link entry point in three situations: before anyone has
 * logged on, for a link no section handles, and after the app restarts. The first link is held
 * while the user goes through the logon wizard and is delivered once logon finishes. That pending
 * link lives in the static DataContext.directLink, which stop() clears so a link left over cannot
 * reach the next test in the same JVM. Each test gets its own server on a free port.
 */
package pl.dorvovio.matrix.view.activities;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.dorvovio.matrix.AppScreen;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.view.activities.knowledge.KnowledgeArticleDetailActivity;
import pl.dorvovio.matrix.view.activities.support.SupportDetailActivity;
import stubs.servers.servicestore.ServiceStoreModel;
import stubs.servers.servicestore.ServiceStoreServer;

/** A link handed to DirectLinkActivity as Android does, while nobody is logged on and after a restart. */
@RunWith(RobolectricTestRunner.class)
public class DirectLinkActivityTest {

    private ServiceStoreServer server;
    private AppScreen screen;

    @Before
    public void startServer() throws Exception {
        // A fresh server per test, so the seeded tickets start unchanged.
        server = new ServiceStoreServer(0).start();
    }

    @After
    public void stop() {
        // Closes the screen before stopping the server; screen is null-checked because launch may
        // not have run, while server is always set in @Before.
        if (screen != null) screen.close();
        server.stop();
        DataContext.directLink = null;
    }

    @Test
    public void aLinkLeadsThroughTheLogonToItsTargetAndAgainAfterARestart() {
        screen = AppScreen.launch();
        // The tickets are not downloaded yet when the link is followed after the logon.
        screen.openLink("m42mobile://support/support?supportincident=" + ServiceStoreModel.SEED_INCIDENT_ID_PREFIX + "1003");
        // Before logon the link cannot be shown, so the app must stop at LogonActivity with the
        // link still pending.
        assertTrue(screen.text(), screen.activity() instanceof LogonActivity);
        screen.tap("Add a new account").tap("Service Store account");
        screen.type("logon_user_name", "demo").type("logon_password", "demo").tap("logon_next");
        screen.type("logon_server", "http://localhost").type("logon_domain", "M42")
                .type("logon_port", String.valueOf(server.getPort())).tap("logon_check").tap("logon_start");
        assertTrue(screen.text(), screen.activity() instanceof SupportDetailActivity
                && screen.shows("[1003] VPN connection drops"));
        // Leaves the support detail so the next link starts from the screens below it.
        screen.back().back();

        // A link that no section takes opens the service catalog, the code's fallback.
        screen.openLink("m42mobile://nosuch/nosuch?x=1");
        assertTrue(screen.text(), screen.activity() instanceof StartActivity && screen.shows("Service catalog"));

        // The link handlers belong to the StartActivity that runs now, not to the one before the restart.
        screen.restart();
        // This link targets a different section than the first one, so reaching its detail shows
        // that a handler of the new StartActivity took it. SearchKB=1003 is a knowledge-base
        // value, not the incident used above.
        screen.openLink("m42mobile://support/kbarticle?SearchKB=1003");
        assertTrue(screen.text(), screen.activity() instanceof KnowledgeArticleDetailActivity
                && screen.shows("Reset your network password"));
    }
}
