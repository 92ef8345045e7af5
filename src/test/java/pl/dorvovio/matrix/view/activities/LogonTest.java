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
import stubs.servers.servicestore.ServiceStoreServer;

/** Job M1: adding a Service Store account from the launcher, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LogonTest {

    private ServiceStoreServer server;

    @Before
    public void startServer() throws Exception {
        server = new ServiceStoreServer(0).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private AppScreen logOn(String password) {
        AppScreen screen = AppScreen.launch();
        screen.tap("Add a new account").tap("Service Store account");
        screen.type("logon_user_name", "demo").type("logon_password", password).tap("logon_next");
        screen.type("logon_server", "http://localhost").type("logon_domain", "M42")
                .type("logon_port", String.valueOf(server.getPort())).tap("logon_check");
        return screen;
    }

    @Test
    public void goodCredentialsOpenTheAppWithTheAllowedSections() {
        AppScreen screen = logOn("demo");
        screen.tap("logon_start");
        assertTrue(screen.text(), screen.activity() instanceof StartActivity);
        assertEquals(Arrays.asList("Dashboard", "News", "Support", "Knowledge base", "Service Desk", "Service catalog",
                "Contacts", "Documents", "Settings"), screen.drawerItems());
    }
}
