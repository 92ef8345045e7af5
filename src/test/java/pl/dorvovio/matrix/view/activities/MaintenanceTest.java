/*
 * Follows one session through maintenance mode and a crash. After a normal logon, turning
 * maintenance on makes the next section request open MaintetanceDialog. Its retry logs on again
 * and keeps showing the notice until maintenance is turned off, then returns to StartActivity. An
 * exception raised next goes through the crash handler installed in setup to ErrorActivity, whose
 * restart button brings back StartActivity. The static state in AlertDialogHelper,
 * MaintetanceDialog and the default uncaught handler is reset after each test so it does not carry
 * over.
 */
package pl.dorvovio.matrix.view.activities;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import pl.dorvovio.matrix.AppScreen;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.view.fragments.MaintetanceDialog;
import stubs.servers.servicestore.ServiceStoreServer;

/**
 * A server in maintenance mode opens the maintenance screen, whose retry logs on again once it ends; a crash
 * opens the crash screen, whose button restarts the app (HockeyApp reaches no server here).
 */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {

    private ServiceStoreServer server;
    private AppScreen screen;

    @Before
    public void startServer() throws Exception {
        server = new ServiceStoreServer(0).start();
        // On Android each start of the app is a new process, which installs the crash handler with its application.
        Thread.setDefaultUncaughtExceptionHandler(null);
        CustomActivityOnCrash.install(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        if (screen != null) screen.close();
        server.stop();
        // These statics outlive the test, so they are set back to false and null here for the next
        // test.
        AlertDialogHelper.showed = false;
        MaintetanceDialog.progress = null;
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void theMaintenanceScreenRetriesTheLogonUntilMaintenanceEndsAndACrashRestartsTheApp() {
        screen = AppScreen.launch();
        screen.tap("Add a new account").tap("Service Store account");
        screen.type("logon_user_name", "demo").type("logon_password", "demo").tap("logon_next");
        screen.type("logon_server", "http://localhost").type("logon_domain", "M42")
                .type("logon_port", String.valueOf(server.getPort())).tap("logon_check").tap("logon_start");
        // Closes the Play services notice that follows logon.
        screen.back();

        // Maintenance is switched on the shared model after logon, so only the next request, the
        // tap on Knowledge base, meets it.
        server.getModel().setInMaintenance(true);
        screen.openDrawer().tap("Knowledge base");
        assertTrue(screen.text(), screen.activity() instanceof MaintetanceDialog && screen.shows("Try again"));
        // OK closes the message but stays on MaintetanceDialog, so retry can be tapped there.
        screen.tap("OK");
        // Still in maintenance: the notice comes again over the same screen.
        screen.tap("retry");
        assertTrue(screen.text(), screen.activity() instanceof MaintetanceDialog
                && screen.shows("The server is in maintenance mode. Please try again later."));
        screen.tap("OK");

        server.getModel().setInMaintenance(false);
        // With maintenance off, retry logs on again and must leave the dialog for StartActivity.
        screen.tap("retry");
        assertTrue(screen.text(), screen.activity() instanceof StartActivity);
        // The new start screen tells again that push notifications need Google Play services.
        screen.back().openDrawer().tap("Knowledge base");
        assertTrue(screen.text(), screen.shows("Printer shows offline"));

        // The exception is raised through the screen so that it reaches the handler installed in
        // setup.
        screen.crash(new IllegalStateException("a fault in the knowledge base"));
        assertTrue(screen.text(), screen.activity() instanceof ErrorActivity);
        // A message is typed before the restart button to cover the report path; the only outcome
        // checked is that StartActivity comes back.
        screen.type("crash_message", "I opened the knowledge base").tap("Restart the app and send the report");
        assertTrue(screen.text(), screen.activity() instanceof StartActivity);
    }
}
