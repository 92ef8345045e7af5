/*
 * Checks that logging on through the account wizard stores a push registration when the device has
 * Play services. The test runs against a local ServiceStoreServer and first adds an extra tag for
 * the default user. It then walks the logon screens and reads the registration back from the app's
 * PUSH_NOTIFICATION_REG preferences, not from the server. The stored tags must be the user's own
 * tag, then employees, then the added tag, in that order, as a JSON array string.
 */
package pl.dorvovio.matrix.utils.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.dorvovio.matrix.AppScreen;
import pl.dorvovio.matrix.ManagedDevice;
import pl.dorvovio.matrix.view.activities.StartActivity;
import stubs.servers.servicestore.ServiceStoreServer;

/** Registering for push notifications after logon, on a device with Google Play services. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private ServiceStoreServer server;
    private AppScreen screen;

    @After
    public void stop() {
        // Closes the screen before stopping the server. Both are null-checked because an exception
        // early in the test can leave either one unset.
        if (screen != null) screen.close();
        if (server != null) server.stop();
    }

    @Test
    public void theAppRegistersWithAGcmTokenAndTheTagsThatTheServerHoldsForTheUser() throws Exception {
        // Port 0 lets the server take a free port, which getPort() later supplies to the logon
        // form.
        server = new ServiceStoreServer(0).start();
        server.getModel().addPushTags(server.getDefaultUser().getId(), "approvers");
        // Must come before launch so the app finds Play services when it starts; without it the
        // app shows the Google Play services notice, which the later assertFalse rules out.
        ManagedDevice.installPlayServices();
        screen = AppScreen.launch();
        screen.tap("Add a new account").tap("Service Store account");
        screen.type("logon_user_name", "demo").type("logon_password", "demo").tap("logon_next");
        screen.type("logon_server", "http://localhost").type("logon_domain", "M42")
                .type("logon_port", String.valueOf(server.getPort())).tap("logon_check").tap("logon_start");
        assertTrue(screen.text(), screen.activity() instanceof StartActivity);
        assertFalse(screen.text(), screen.shows("Google Play services"));

        SharedPreferences registration = RuntimeEnvironment.getApplication()
                .getSharedPreferences("PUSH_NOTIFICATION_REG", Context.MODE_PRIVATE);
        // This is an exact string match, so tag order matters: for a user id of 5 the stored value
        // must be ["user-5","employees","approvers"].
        assertEquals("[\"user-" + server.getDefaultUser().getId() + "\",\"employees\",\"approvers\"]",
                registration.getString("tags", null));
        // The stored token is also the failure message, so a mismatch shows what was saved; the
        // empty default makes a missing token fail contains instead of throwing.
        assertTrue(registration.getString("token", ""), registration.getString("token", "").contains(":APA91b"));
    }
}
