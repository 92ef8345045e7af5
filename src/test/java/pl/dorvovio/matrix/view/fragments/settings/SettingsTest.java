/*
 * Robolectric tests of the settings screens, each logging on to its own ServiceStoreServer through
 * openSettings. A start section chosen under User interface must be what the next restart opens. A
 * PIN and then a pattern lock must be asked for whenever the app comes back, until None is chosen.
 * Device information and About must show values planted in Robolectric's shadows of the system
 * services. openSettings keeps the launched screen in the field, so @After can close it even when
 * a test fails.
 */
package pl.dorvovio.matrix.view.fragments.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

import pl.dorvovio.matrix.AppScreen;
import pl.dorvovio.matrix.view.activities.security.ConfirmPinActivity;
import pl.dorvovio.matrix.view.activities.security.pattern.sample.SampleConfirmPatternActivity;
import pl.dorvovio.matrix.view.activities.settings.SettingsActivity;
import stubs.servers.servicestore.ServiceStoreServer;

/** The start section, the PIN and pattern lock, device information and about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private ServiceStoreServer server;
    private AppScreen screen;

    @Before
    public void startServer() throws Exception {
        server = new ServiceStoreServer(0).start();
    }

    @After
    public void stop() {
        if (screen != null) screen.close();
        server.stop();
    }

    /**
     * Logs on, closes the notice about Google Play services and the drawer that the first start opens, and opens
     * the settings from the drawer (the app then knows that the user has learned the drawer).
     */
    private AppScreen openSettings() {
        screen = AppScreen.launch();
        screen.tap("Add a new account").tap("Service Store account");
        screen.type("logon_user_name", "demo").type("logon_password", "demo").tap("logon_next");
        screen.type("logon_server", "http://localhost").type("logon_domain", "M42")
                .type("logon_port", String.valueOf(server.getPort())).tap("logon_check").tap("logon_start");
        return screen.back().back().openDrawer().tap("Settings");
    }

    @Test
    public void theChosenStartSectionOpensAtTheNextStart() {
        openSettings().tap("User interface");
        // Settings comes after Documents; Applications, which this user lacks, lies between their menu places.
        screen.tap("Settings").back().restart();
        screen.back();
        // The three lines must be consecutive: the toolbar title, the navigation button and the
        // first settings header together show that the restart opened Settings itself.
        assertTrue(screen.text(), screen.shows("-: Settings\n-: (Open the navigation)\nsettings_header_name: Accounts"));

        // Choosing again replaces the stored section, so the second restart must open Contacts
        // instead.
        screen.openDrawer().tap("Settings").tap("User interface").tap("Contacts").back().restart();
        assertTrue(screen.text(), screen.shows("-: Contacts"));
    }

    @Test
    public void aPinOrPatternIsAskedForWhenTheAppComesBackUntilItIsRemoved() {
        openSettings().tap("Lock the app").tap("PIN");
        // Three digits break the 4-to-8 rule; then 1234 confirmed as 4321 fails the match, and
        // 2468 entered twice is accepted and returns to the settings.
        screen.type("pin_input", "123").tap("pin_ok");
        assertTrue(screen.text(), screen.shows("4 to 8 digits"));
        screen.type("pin_input", "1234").tap("pin_ok").type("pin_input", "4321").tap("pin_ok");
        assertTrue(screen.text(), screen.shows("do not match"));
        screen.type("pin_input", "2468").tap("pin_ok").type("pin_input", "2468").tap("pin_ok");
        assertTrue(screen.text(), screen.activity() instanceof SettingsActivity);

        screen.leaveAndReturn();
        // Leaving and returning must put the PIN screen in front; a wrong PIN keeps it there, and
        // 2468 lets the app through.
        assertTrue(screen.text(), screen.activity() instanceof ConfirmPinActivity);
        screen.type("pin_input", "1357").tap("pin_ok");
        assertTrue(screen.text(), screen.shows("Wrong PIN"));
        screen.type("pin_input", "2468").tap("pin_ok");
        assertTrue(screen.text(), screen.activity() instanceof SettingsActivity);

        // A pattern replaces the PIN; changing the lock asks for the one in use first.
        screen.tap("Pattern").type("pin_input", "2468").tap("pin_ok");
        // A three-cell pattern fails the at-least-4 rule; the five-cell 14789 drawn twice sets the
        // lock.
        screen.draw("pattern_view", "123");
        assertTrue(screen.text(), screen.shows("at least 4"));
        screen.draw("pattern_view", "14789").draw("pattern_view", "14789");
        assertTrue(screen.text(), screen.activity() instanceof SettingsActivity);
        screen.leaveAndReturn();
        assertTrue(screen.text(), screen.activity() instanceof SampleConfirmPatternActivity);
        screen.draw("pattern_view", "12369");
        assertTrue(screen.text(), screen.shows("Wrong pattern"));
        screen.draw("pattern_view", "14789");
        assertTrue(screen.text(), screen.activity() instanceof SettingsActivity);

        // Removing the lock asks for the current pattern, after which coming back shows the
        // settings directly.
        screen.tap("None").draw("pattern_view", "14789");
        screen.leaveAndReturn();
        assertTrue(screen.text(), screen.activity() instanceof SettingsActivity);
        screen.back().back();
        // Two backs return to the settings list, whose lock item now reads None.
        assertTrue(screen.text(), screen.shows("settings_item_title: Lock the app\nsettings_item_description: None"));
    }

    @Test
    public void deviceInformationAndAboutShowTheDevicesAndTheAppsValues() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3L << 30 is 3 GiB, 3,221,225,472 bytes, shown as 3072 MB (3 × 1024).
        memory.totalMem = 3L << 30;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // The arguments are total, free and available blocks: 8 << 20 = 8,388,608 blocks and 3 <<
        // 20 = 3,145,728 blocks, which the storage check reads as 32 and 12 GB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 8 << 20, 3 << 20, 3 << 20);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Office");
        // Loopback is planted so the Wi-Fi IP row has a known value, 127.0.0.1.
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Telco");

        openSettings().tap("Device information");
        String shown = screen.text();
        assertTrue(shown, shown.contains("Memory\ndevice_info_value: 3072 MB"));
        // 4096-byte blocks: 12 GB free of 32 GB.
        assertTrue(shown, shown.contains("Storage\ndevice_info_value: 12GB/32GB Free"));
        // Android quotes an SSID that is UTF-8 text.
        assertTrue(shown, shown.contains("SSID\ndevice_info_value: \"Office\""));
        assertTrue(shown, shown.contains("Wi-Fi IP address\ndevice_info_value: 127.0.0.1"));
        // The last row, scrolled to.
        assertTrue(screen.tap("Carrier").text(), screen.shows("Carrier\ndevice_info_value: Telco"));

        screen.back().tap("About");
        assertTrue(screen.text(), screen.shows("version_app: App version 1.0 (1)"));
    }
}
