/*
 * Drives the launcher's account wizard through AppScreen under Robolectric against a local
 * ServiceStoreServer stub, checking logon success, refusals, server version checks, screen
 * recreation and logout. Each test gets a fresh server from the @Before method, and the @After
 * method closes whatever screen the test launched before stopping that server. The logOn helper
 * fills both wizard pages and taps check; start goes on to tap start and dismiss the Play services
 * notice, leaving the app open.
 */
package pl.dorvovio.matrix.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import pl.dorvovio.matrix.AppScreen;
import pl.dorvovio.matrix.dataManagement.databaseManagement.GlobalSettings;
import stubs.servers.servicestore.ServiceStoreServer;

/** Adding a Service Store account from the launcher, against the replacement server, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class LogonTest {

    private ServiceStoreServer server;
    private AppScreen screen;

    @Before
    public void startServer() throws Exception {
        // The server is built with port 0, so logOn reads the real port back with getPort instead
        // of assuming one.
        server = new ServiceStoreServer(0).start();
    }

    @After
    public void stop() {
        // JUnit makes a new instance per test, so screen is still null if launching failed; the
        // check keeps stop from throwing there and still stops the server.
        if (screen != null) screen.close();
        server.stop();
    }

    /** Logs on and closes the notice that this device has no Google Play services (push notifications need them). */
    private AppScreen start() {
        logOn("demo").tap("logon_start");
        // Passing screen.text() as the message puts the visible screen text into any failure
        // report.
        assertTrue(screen.text(), screen.shows("Google Play services"));
        return screen.back();
    }

    private AppScreen logOn(String password) {
        screen = AppScreen.launch();
        screen.tap("Add a new account").tap("Service Store account");
        screen.type("logon_user_name", "demo").type("logon_password", password).tap("logon_next");
        screen.type("logon_server", "http://localhost").type("logon_domain", "M42")
                .type("logon_port", String.valueOf(server.getPort())).tap("logon_check");
        return screen;
    }

    @Test
    public void goodCredentialsOpenTheAppWithTheAllowedSections() {
        // With the catalog tab denied for the default user, the drawer list asserted below must
        // contain only the allowed sections in that order.
        server.getDefaultUser().denyTabs(GlobalSettings.TAB_ID_CATALOG);
        start();
        assertTrue(screen.text(), screen.activity() instanceof StartActivity);
        assertEquals(Arrays.asList("Dashboard", "News", "Support", "Knowledge base", "Service Desk",
                "Contacts", "Documents", "Settings"), screen.drawerItems());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        logOn("wrong");
        assertTrue(screen.activity() instanceof LogonActivity);
        assertTrue(screen.text(), screen.shows("Wrong user name or password"));
    }

    @Test
    public void anEmptyFieldIsReportedBeforeTheServerIsAsked() {
        screen = AppScreen.launch();
        screen.tap("Add a new account").tap("Service Store account");
        screen.type("logon_user_name", "demo").type("logon_password", "demo").tap("logon_next");
        // The domain is empty and the port is 80 rather than the stub's, so the message can only
        // come from checks made before any request.
        screen.type("logon_server", "http://localhost").type("logon_domain", "").type("logon_port", "80").tap("logon_check");
        assertTrue(screen.text(), screen.shows("Please fill in the server, user and password"));
    }

    @Test
    public void aServerOlderThanTheMinimumVersionIsRefused() {
        // Three versions are tried on the same wizard: one below the minimum, one that cannot be
        // parsed, and one accepted.
        server.setProductVersion("8.5.0.1");
        logOn("demo");
        assertTrue(screen.text(), screen.shows("Server too old"));
        server.setProductVersion("version 10");
        // back dismisses the error and the check is retried with the fields already entered.
        screen.back().tap("logon_check");
        assertTrue(screen.text(), screen.shows("Server version problem"));
        // A major version of two digits is newer than the minimum.
        server.setProductVersion("10.0.0.1");
        screen.back().tap("logon_check").tap("logon_start");
        assertTrue(screen.text(), screen.shows("Google Play services"));
    }

    /** The system recreates the logon screen (rotation, process restore): its list, and a step that closes back to it, still add the account. */
    @Test
    public void theLogonListGoesOnWhenTheScreenIsRecreated() {
        screen = AppScreen.launch();
        // Recreating before the wizard opens checks that the account list itself survives.
        screen.recreate();
        screen.tap("Add a new account").tap("Service Store account");
        screen.type("logon_user_name", "demo").type("logon_password", "demo").tap("logon_next");
        // Recreating after the first page returns to the account list rather than the second page.
        screen.recreate();
        assertTrue(screen.text(), screen.shows("Add a new account"));
        // Next is tapped without retyping, so the test relies on the credentials entered before
        // recreation still being there.
        screen.tap("Add a new account").tap("Service Store account").tap("logon_next");
        screen.type("logon_server", "http://localhost").type("logon_domain", "M42")
                .type("logon_port", String.valueOf(server.getPort())).tap("logon_check").tap("logon_start");
        assertTrue(screen.text(), screen.shows("Google Play services"));
    }

    @Test
    public void loggingOutFromMyAccountReturnsToTheLogonScreen() {
        start();
        screen.openDrawer().tap("Settings");
        screen.tap("Service Store account");
        screen.tap("Log out");
        assertTrue(screen.text(), screen.activity() instanceof LogonActivity);
        assertTrue(screen.text(), screen.shows("Add a new account"));
    }

    @Test
    public void aRefusedPasswordAfterLogonLeadsBackToTheLogonScreen() {
        start();
        // Changing the password on the server after logon makes the next section request be
        // refused.
        server.getDefaultUser().setPassword("changed");
        screen.openDrawer().tap("Support");
        assertTrue(screen.text(), screen.shows("Logon failed"));
        screen.tap("Login wizard");
        assertTrue(screen.text(), screen.activity() instanceof LogonActivity);
    }
}
