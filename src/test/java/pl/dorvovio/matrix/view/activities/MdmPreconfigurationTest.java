/*
 * Drives the app through Robolectric with a local catalog server and a local MDM server, feeding
 * it preconfigured settings either as per-device app settings fetched by the companion agent or as
 * Android app restrictions. It then checks the logon, tint, logo and locks that result. Each test
 * starts both servers before it runs, then stops them and closes any launched screen afterwards.
 * settings() builds the JSON that ties the two together, pointing the logo at the MDM server and
 * the account at the catalog server's port, and logoColour reads the logo back from the drawer
 * header.
 */
package pl.dorvovio.matrix.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.cyravia.m42mobile.R;
import com.velledor.epic.companion.ss.SBMCMAgentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import pl.dorvovio.matrix.AppScreen;
import pl.dorvovio.matrix.ManagedDevice;
import pl.dorvovio.matrix.utils.Tools;
import stubs.servers.servicestore.ServiceStoreModel;
import stubs.servers.servicestore.ServiceStoreServer;
import stubs.servers.silverback.SilverbackServer;

/** The MDM's settings (Silverback through the companion app, or Android for Work app restrictions) at the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MdmPreconfigurationTest {

    /**
     * The device id under which the MDM server stores settings and which the installed agent
     * reports; both must use the same value for the settings to be found.
     */
    private static final String UDID = "b7e1c2d3-0a4f-4e5d-8c6b-7a8f9e0d1c2b";
    private static final String APP = "com.cyravia.m42mobile";

    private ServiceStoreServer server;
    private SilverbackServer silverback;
    private AppScreen screen;

    @Before
    public void startServers() throws Exception {
        server = new ServiceStoreServer(0).start();
        silverback = new SilverbackServer(0).start();
        // Puts a single-colour logo of 0x00784f on the MDM server, so the LogoUrl built by
        // settings() points at it and logoColour can check it.
        silverback.putFile("/logo.png", ServiceStoreModel.solidPng(48, 0x00784f));
    }

    @After
    public void stop() {
        if (screen != null) screen.close();
        server.stop();
        silverback.stop();
    }

    /**
     * Builds the settings JSON for a tint given as "r,g,b" and a predefined password; both are
     * pasted in as they are, so they must not hold a double quote. The port goes in as a JSON
     * string here.
     */
    private String settings(String tint, String password) {
        return "{\"TintColor\": \"" + tint + "\", \"LogoUrl\": \"" + silverback.getUrl() + "/logo.png\", \"Username\": \"demo\","
                + " \"Password\": \"" + password + "\", \"Server\": \"http://localhost\", \"Domain\": \"M42\","
                + " \"Port\": \"" + server.getPort() + "\", \"Content\": {}}";
    }

    /** The colour of the picture in the drawer's header (the logos here are of one colour each). */
    private int logoColour() {
        // Assumes the drawer header is on screen and its image is a bitmap; any other drawable
        // fails the cast.
        ImageView logo = (ImageView) screen.activity().findViewById(R.id.navigation_header_logo);
        // One pixel is enough because each logo is a single colour; getPixel returns it with full
        // alpha, hence the 0xff in front of the expected colours.
        return ((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void theSilverbackSettingsLogOnWithThePredefinedAccountAndShowTheTintAndLogo() {
        // The settings must be stored before the agent is installed and the app launched, or the
        // app finds none, as the unknown-device test shows.
        silverback.setAppSettings(UDID, APP, settings("0,120,80", "demo"));
        SBMCMAgentService.install(silverback.getUrl(), UDID);
        screen = AppScreen.launch();
        assertTrue(screen.text(), screen.shows("Google Play services"));
        // Back closes the notice shown at launch, leaving the start screen.
        screen.back();
        assertTrue(screen.text(), screen.activity() instanceof StartActivity);
        assertTrue(screen.text(), screen.shows("Demo User"));
        assertEquals(0xff00784f, logoColour());
        // The tint "0,120,80" becomes 0x00, 0x78, 0x50, so the theme colour at 100 is 0xff007850,
        // one step off the logo's 0x00784f.
        assertEquals(0xff007850, Tools.getThemeColor(screen.activity(), 100));

        // The administrator withdraws the device's key and changes the tint: the app, when it comes back to the
        // front, is refused, gets a new key and applies the new tint.
        silverback.revokeKeys(UDID);
        silverback.setAppSettings(UDID, APP, settings("200,0,0", "demo"));
        // Going to About and back brings the start screen to the front again; the new tint
        // "200,0,0" then gives 0xc8 for red, so 0xffc80000.
        screen.openDrawer().tap("Settings").tap("About").back();
        assertEquals(0xffc80000, Tools.getThemeColor(screen.activity(), 100));
    }

    @Test
    public void theStartScreenTakesTheMdmBroadcastsFromThisAppOnly() {
        silverback.setAppSettings(UDID, APP, settings("0,120,80", "demo"));
        SBMCMAgentService.install(silverback.getUrl(), UDID);
        screen = AppScreen.launch().back();
        assertTrue(screen.text(), screen.activity() instanceof StartActivity);
        int receivers = 0;
        // Walks every receiver registered with the application and counts those listening for the
        // customization-clearing action.
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (registered.getIntentFilter().hasAction(StartActivity.CLEAR_CUSTOMIZATION)) {
                receivers++;
                // The not-exported bit must be set in the flags, so the receiver takes this
                // broadcast from this app only.
                assertEquals(Context.RECEIVER_NOT_EXPORTED, registered.flags & Context.RECEIVER_NOT_EXPORTED);
            }
        }
        // Exactly one: a second registration, for example on each return to the screen, fails
        // here.
        assertEquals(1, receivers);
    }

    @Test
    public void anUnknownDeviceGetsNoSettingsAndAWrongPredefinedPasswordIsReported() {
        // No settings are stored for the device, so the fetch fails and the logon screen offers
        // manual setup.
        SBMCMAgentService.install(silverback.getUrl(), UDID);
        screen = AppScreen.launch();
        assertEquals("Error downloading silverback account", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.text(), screen.shows("Add a new account"));
        // Closed before relaunching so the second launch starts anew and reads the settings stored
        // next.
        screen.close();

        // The password "wrong" against the demo account makes the predefined logon fail.
        silverback.setAppSettings(UDID, APP, settings("0,120,80", "wrong"));
        screen = AppScreen.launch();
        assertTrue(screen.text(), screen.shows("The predefined account data is incorrect"));
        assertTrue(screen.activity() instanceof LogonActivity);
    }

    @Test
    public void appRestrictionsLogOnWithThePredefinedAccountAndLockTheStartSection() {
        // The account fields without braces, reused in both restriction sets below; the port is a
        // JSON number here.
        String account = "\"serviceStoreName\": \"demo\", \"serviceStorePassword\": \"demo\", \"serviceStoreServer\": \"http://localhost\","
                + " \"serviceStoreDomain\": \"M42\", \"serviceStorePort\": " + server.getPort();
        // A start menu set by the restrictions locks the start section, which the user-interface
        // settings then report.
        screen = AppScreen.launch(ManagedDevice.restrictions("{" + account + ", \"defaultStartMenu\": \"Knowledge Base\"}"));
        screen.back();
        assertTrue(screen.text(), screen.activity() instanceof StartActivity);
        assertTrue(screen.text(), screen.shows("Connect to the company VPN"));
        screen.openDrawer().tap("Settings").tap("User interface");
        assertTrue(screen.text(), screen.shows("Your administrator set the start section"));
        assertTrue(screen.activity() instanceof StartActivity);

        // The image is served under /SPS/Images/mdm/logo.png, the address that the changed
        // restrictions point to.
        server.getModel().putImage("mdm/logo.png", ServiceStoreModel.solidPng(40, 0x7800a0), "image/png");
        ManagedDevice.changeRestrictions(ManagedDevice.restrictions("{" + account
                + ", \"logoUrl\": \"http://localhost:" + server.getPort() + "/SPS/Images/mdm/logo.png\"}"));
        // Lets the app apply the changed restrictions before the logo is read.
        screen.settle();
        assertEquals(0xff7800a0, logoColour());
    }

    @Test
    public void aRestrictionLocksAddingAnAccount() {
        // Restrictions holding only this flag, with no account.
        screen = AppScreen.launch(ManagedDevice.restrictions("{\"disableAddAccount\": true}"));
        assertTrue(screen.text(), screen.shows("Cannot add account"));
        assertFalse(screen.text(), screen.shows("Add a new account"));
    }
}
