/*
 * Drives the app under Robolectric against a local MyWorkspaceServer that each test seeds with one
 * user and two applications, then checks both the screens and what the server recorded. signIn
 * starts every flow from the launcher and keeps the screen in a field, so the teardown can close
 * it. The teardown also logs the Workspace account out of the static AccountsService and stops the
 * server, so no test sees another's sign-in. The first test covers a refused password, then an
 * accepted one and the device the server registers. The second covers the launchpad, the
 * dashboard's favourites, and opening applications by tap and by link.
 */
package pl.dorvovio.matrix.view.fragments.logon.my_workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

import pl.dorvovio.matrix.AppScreen;
import pl.dorvovio.matrix.WebForm;
import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.model.account.AccountType;
import pl.dorvovio.matrix.view.activities.LogonActivity;
import pl.dorvovio.matrix.view.activities.StartActivity;
import stubs.servers.myworkspace.MyWorkspaceServer;

/** Signing in to MyWorkspace from the launcher, against the replacement cloud, and its launchpad. */
@RunWith(RobolectricTestRunner.class)
public class MyWorkspaceTest {

    private MyWorkspaceServer server;
    /**
     * The seeded user, whose registered devices the tests read back from the server side.
     */
    private MyWorkspaceServer.User max;
    private AppScreen screen;

    @Before
    public void startServer() throws Exception {
        // start() hands back the running server, so every test talks to one that has no devices
        // yet.
        server = new MyWorkspaceServer().start();
        max = server.addUser("max", "secret", "Max", "Muster", "Mr", "max.muster@workspace.example");
        // CRM is passed true and Wiki false. The launchpad must list both, while the dashboard
        // must show only CRM.
        max.addApplication("CRM", "Customers and leads", "https://crm.example/", true);
        max.addApplication("Wiki", "The company wiki", "https://wiki.example/", false);
    }

    @After
    public void stop() {
        // screen stays null when a test fails before signIn launches the app.
        if (screen != null) screen.close();
        // Robolectric keeps the app's static state for the next test, where a new process would start empty.
        AccountsService.logOutAccount(AccountType.Workspace);
        server.stop();
    }

    /** Opens the sign-in page from the launcher and posts its form; returns the page where it lands. */
    private String signIn(String password) throws Exception {
        // The screen is stored before the form is posted, so the teardown closes the app even if
        // the post fails.
        screen = AppScreen.launch().tap("Add a new account").tap("My Workspace account");
        // The password is put into the form body unencoded, so a value holding & or = would change
        // the posted fields.
        return WebForm.submit(screen, "username=max&password=" + password);
    }

    @Test
    public void aWrongPasswordKeepsTheSignInPageAndTheRightOneSavesTheAccount() throws Exception {
        String page = signIn("wrong");
        // The returned page is used as the assertion message, so a failure shows what the server
        // answered.
        assertTrue(page, page.contains("Wrong user name or password"));
        assertTrue(screen.activity() instanceof LogonActivity);
        // A refused password must not register any device with the server.
        assertTrue(max.getDevices().isEmpty());

        // The same screen still holds the sign-in form, so the second post needs no new launch.
        WebForm.submit(screen, "username=max&password=secret");
        assertTrue(screen.text(), screen.activity() instanceof StartActivity);
        assertEquals(Arrays.asList("Dashboard", "Documents", "Applications", "Settings"), screen.drawerItems());
        assertTrue(screen.text(), screen.shows("navigation_header_username: Max Muster"));
        // Reads the first device that the server recorded after the accepted sign-in.
        Map<String, Object> device = max.getDevices().values().iterator().next();
        assertEquals("MobileDevice", device.get("Type"));
        // The device's Platform must be a browser-style user agent string rather than an
        // app-specific value.
        assertTrue(device.toString(), device.get("Platform").toString().startsWith("Mozilla/5.0"));

        // The saved account must appear under the settings drawer entry and carry the user name
        // that was signed in with.
        screen.back().openDrawer().tap("Settings").tap("MyWorkspace account");
        assertTrue(screen.text(), screen.shows("workspaceAccountName: max"));
    }

    @Test
    public void theLaunchpadListsTheUsersApplicationsAndAFavouriteOpensItsOwnPage() throws Exception {
        signIn("secret");
        screen.back();
        // The returned page text is kept, because the Wiki launcher id is cut out of it further
        // down.
        String launchpad = WebForm.open(screen);
        assertTrue(launchpad, launchpad.contains("Launchpad of Max") && launchpad.contains("CRM") && launchpad.contains("Wiki"));
        // Expenses is never added to this user, so its absence shows that the launchpad is per
        // user.
        assertFalse(launchpad, launchpad.contains("Expenses"));

        screen.openDrawer().tap("Dashboard");
        assertTrue(screen.text(), screen.shows("title: CRM"));
        assertFalse(screen.text(), screen.shows("Wiki"));
        // Shown again, the dashboard still holds its one favourites widget.
        screen.openDrawer().tap("Applications");
        screen.openDrawer().tap("Dashboard");
        // Splitting on the title and subtracting one counts its occurrences. One widget splits the
        // text into two pieces, giving 1, and a duplicated widget would give 2. The -1 limit keeps
        // trailing empty pieces, so a match at the very end is still counted.
        assertEquals(screen.text(), 1, screen.text().split("title: CRM", -1).length - 1);
        screen.tap("CRM");
        // The one-time token signs in, then the launcher leads to the application's own page.
        assertTrue(screen.text(), screen.shows("application_webview: https://accounts.vendor.example/signin/otp?token="));
        // No server answers for the application's own host, so this exact reply proves that the
        // redirect reached crm.example.
        assertEquals("no server here for crm.example", WebForm.open(screen));

        // Cuts out the text in parentheses after Wiki, so "Wiki (abc)" gives abc. (?s) lets .*
        // cross line breaks. If nothing matches, the whole page comes back unchanged and the link
        // below fails.
        String wikiLauncher = launchpad.replaceAll("(?s).*Wiki \\(([^)]*)\\).*", "$1");
        // A link with the app's own scheme and that id must take the same sign-in path as a tap.
        screen.openLink("m42mobile://application/application/" + wikiLauncher);
        assertTrue(screen.text(), screen.shows("application_webview: https://accounts.vendor.example/signin/otp?token="));
        assertEquals("no server here for wiki.example", WebForm.open(screen));
    }
}
