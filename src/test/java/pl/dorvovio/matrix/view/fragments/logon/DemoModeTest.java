/*
 * Checks the demo mode: choosing a demo user on the demo server logs on without typing a password,
 * and the demo can be ended from the notice shown on return. startDemo launches the app and picks
 * the demo account and user. The tests then check the start screen, the drawer entries and the way
 * back to logon. A changed password on the server shows that the app uses fixed demo credentials.
 */
package pl.dorvovio.matrix.view.fragments.logon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import pl.dorvovio.matrix.AppScreen;
import pl.dorvovio.matrix.view.activities.LogonActivity;
import pl.dorvovio.matrix.view.activities.StartActivity;
import stubs.servers.servicestore.MobileDemoServer;

/** Trying the demo as one of the demo users over NTLM on the demo server, and ending it. */
@RunWith(RobolectricTestRunner.class)
public class DemoModeTest {

    private MobileDemoServer server;
    private AppScreen screen;

    @Before
    public void startServer() throws Exception {
        // The demo server is started without a port, unlike the Service Store servers.
        server = new MobileDemoServer().start();
    }

    @After
    public void stop() {
        if (screen != null) screen.close();
        server.stop();
    }

    private AppScreen startDemo(String user) {
        screen = AppScreen.launch();
        // Returns the screen after the user is picked, so the caller can continue or check where
        // the logon ended.
        return screen.tap("Add a new account").tap("ITSM Demo account").tap(user);
    }

    @Test
    public void theDemoUserSeesTheDemoAndEndsItFromTheNotice() {
        startDemo("Lena Ford (End User)").back();
        assertTrue(screen.text(), screen.activity() instanceof StartActivity);
        assertTrue(screen.text(), screen.shows("navigation_header_username: Lena Ford"));
        // The end user has no incident management.
        assertEquals(Arrays.asList("Dashboard", "News", "Support", "Knowledge base", "Service catalog",
                "Contacts", "Documents", "Settings"), screen.openDrawer().drawerItems());

        // The notice comes when the app comes back; OK keeps the demo, End and OK end it.
        screen.leaveAndReturn();
        assertTrue(screen.text(), screen.shows("message: Try the demo"));
        // OK keeps the demo; on the next return End asks for confirmation.
        screen.tap("OK").leaveAndReturn().tap("End");
        assertTrue(screen.text(), screen.shows("message: End demo"));
        screen.tap("OK");
        // Confirming ends the demo and goes back to the logon with the account choice.
        assertTrue(screen.text(), screen.activity() instanceof LogonActivity);
        assertTrue(screen.text(), screen.shows("Add a new account"));
    }

    @Test
    public void aWrongDemoPasswordIsRefused() {
        // The app still sends the demo password, so the server now refuses it.
        server.getUser("scarter").setPassword("changed");
        startDemo("Sam Carter (Manager/Decider)");
        assertTrue(screen.text(), screen.activity() instanceof LogonActivity);
        assertTrue(screen.text(), screen.shows("Wrong user name or password"));
    }
}
