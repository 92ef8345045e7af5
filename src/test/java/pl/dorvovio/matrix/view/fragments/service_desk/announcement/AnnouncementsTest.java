/*
 * Robolectric tests of the Service Desk's announcements tab and the News screen, against a
 * ServiceStoreServer started for each test with its social feeds turned off. openServiceDesk logs
 * on as the given user, and openServiceDeskFromDrawer dismisses the web service errors raised on
 * the way in. fillIn completes the announcement form and saves it. Results are checked both in the
 * screen's text, through assertInOrder and shows, and in the server's announcement rows. Two tests
 * recreate the screen in the middle of editing to check that the form survives.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.announcement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import pl.dorvovio.matrix.AppScreen;
import stubs.servers.servicestore.Fragment;
import stubs.servers.servicestore.ServiceStoreModel;
import stubs.servers.servicestore.ServiceStoreServer;

/**
 * The Service Desk's announcements tab lists the Service Store's announcements; an agent creates one
 * (subject, visibility, text written in the editor's HTML view), edits one and deletes one, and News shows those
 * that are visible. A user without the tab's permission does not see the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementsTest {

    /**
     * A new server is started for each test; tests read and change its model directly.
     */
    private ServiceStoreServer server;
    private AppScreen screen;

    @Before
    public void startServer() throws Exception {
        server = new ServiceStoreServer(0).start();
        // News then lists the announcements alone.
        server.getModel().getRows(ServiceStoreModel.CONFIG_MOBILE).get(0).set("FacebookAvailable", 0).set("TwitterAvailable", 0);
    }

    @After
    public void stop() {
        if (screen != null) screen.close();
        server.stop();
    }

    /**
     * The user name is also used as the password. The single back press closes the notice shown
     * after logon.
     */
    private AppScreen openServiceDesk(String user) {
        screen = AppScreen.launch();
        screen.tap("Add a new account").tap("Service Store account");
        screen.type("logon_user_name", user).type("logon_password", user).tap("logon_next");
        screen.type("logon_server", "http://localhost").type("logon_domain", "M42")
                .type("logon_port", String.valueOf(server.getPort())).tap("logon_check").tap("logon_start").back();
        return openServiceDeskFromDrawer();
    }

    /** Fills the open announcement form: subject, visibility and the text typed into the editor's HTML view. */
    private void fillIn(String subject, String visibility, String html) {
        // The first done_button closes the editor's HTML view and the second saves the whole form.
        screen.type("subject_et", subject).tap("visibility").tap(visibility);
        screen.tap("content_hint").tap("action_html_edit").type("preview", html).tap("done_button");
        screen.tap("done_button");
    }

    /**
     * Each part's first occurrence must lie strictly after the previous part's, starting from -1,
     * so a missing part (index -1) also fails. Because indexOf finds the first match, a text that
     * repeats, such as "Visibility: Always", is matched at its earliest place.
     */
    private static void assertInOrder(String text, String... parts) {
        int last = -1;
        for (String part : parts) {
            int index = text.indexOf(part);
            assertTrue(part + " after the one before in\n" + text, index > last);
            last = index;
        }
    }

    @Test
    public void anAgentCreatesEditsAndDeletesAnnouncementsAndNewsShowsTheVisibleOnes() {
        // Row 1 of the seeded announcements; the reference is kept to check later that an edit is
        // saved into this same row.
        Fragment maintenance = server.getModel().getRows(ServiceStoreModel.ANNOUNCEMENT_TABLE).get(1);
        openServiceDesk("demo").tap("Announcements");
        assertInOrder(screen.text(), "Planned maintenance on Saturday", "Visibility: Time period (",
                "Welcome to the Service Store", "Visibility: Always");

        // Saving an empty form reports all three missing fields at once.
        screen.tap("sd_new_announcement_button").tap("done_button");
        assertTrue(screen.text(), screen.shows("Please select visibility") && screen.shows("Please enter subject")
                && screen.shows("Please enter content"));
        fillIn("Canteen closed on Friday", "Always", "<p>The canteen is <b>closed</b> for cleaning.</p>");
        screen.tap("sd_new_announcement_button");
        fillIn("Draft: new printers", "Never", "<p>Not yet.</p>");
        // New announcements are listed above the seeded ones, the newest first.
        assertInOrder(screen.text(), "Draft: new printers", "Visibility: Never", "Canteen closed on Friday",
                "Visibility: Always", "Planned maintenance on Saturday");
        // Two seeded rows plus the two just created.
        assertEquals(4, server.getModel().getRows(ServiceStoreModel.ANNOUNCEMENT_TABLE).size());

        // Editing keeps the time span.
        String span = screen.text().replaceAll("(?s).*Planned maintenance on Saturday\n[^\n]*(\\(.*?\\)).*", "$1");
        screen.tap("Planned maintenance on Saturday");
        assertTrue(screen.text(), screen.shows("visibility_tv: Time period") && screen.shows("The e-mail servers are updated"));
        screen.type("subject_et", "Planned maintenance on Sunday").tap("done_button");
        assertTrue(screen.text(), screen.shows("Planned maintenance on Sunday\nsd_announcement_visibility: Visibility: Time period " + span));
        // The edit changes the server's existing row in place rather than adding a new one.
        assertEquals("Planned maintenance on Sunday", maintenance.get("Subject"));

        screen.openDrawer().tap("News");
        assertTrue(screen.text(), screen.shows("Canteen closed on Friday") && screen.shows("Planned maintenance on Sunday"));
        // An announcement with the visibility Never is left out of News.
        assertFalse(screen.text(), screen.shows("Draft: new printers"));

        // A long press on an announcement asks whether to delete it.
        openServiceDeskFromDrawer().tap("Announcements").press("Canteen closed on Friday");
        assertTrue(screen.text(), screen.shows("Delete this announcement?"));
        screen.tap("Delete");
        assertFalse(screen.text(), screen.shows("Canteen closed on Friday"));
        assertEquals(3, server.getModel().getRows(ServiceStoreModel.ANNOUNCEMENT_TABLE).size());
        // Pulling to refresh makes News load the announcements again, after the deletion.
        screen.openDrawer().tap("News").pull();
        assertFalse(screen.text(), screen.shows("Canteen closed on Friday"));
        assertTrue(screen.text(), screen.shows("Planned maintenance on Sunday"));
    }

    private AppScreen openServiceDeskFromDrawer() {
        screen.openDrawer().tap("Service Desk");
        // The incident lookups that the replacement does not answer yet each report a web service problem.
        while (screen.topDialog() != null && screen.shows("Web service problem")) {
            screen.tap("OK");
        }
        return screen;
    }

    @Test
    public void aUserWithoutTheTabsPermissionHasNoAnnouncementsTab() {
        openServiceDesk(ServiceStoreModel.AGENT_USER);
        // The drawer lists the tabs as "-: name" lines, so the text shows which tabs this user
        // gets.
        assertTrue(screen.text(), screen.shows("-: Dashboard\n-: Incident management\n"));
        assertFalse(screen.text(), screen.shows("-: Announcements"));
    }

    /** The end of a time span picked while editing stays when the visibility is chosen again from the list. */
    @Test
    public void aPickedEndOfATimeSpanIsSavedAfterTheVisibilityIsChosenAgain() {
        Fragment maintenance = server.getModel().getRows(ServiceStoreModel.ANNOUNCEMENT_TABLE).get(1);
        // The end is set 14 days ahead at 10:30:00.000, with seconds and milliseconds zeroed to
        // match what the date and time pickers can produce.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 14);
        end.set(Calendar.HOUR_OF_DAY, 10);
        end.set(Calendar.MINUTE, 30);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        openServiceDesk("demo").tap("Announcements").tap("Planned maintenance on Saturday");
        screen.tap("end_date_wrapper").type("datePicker", new SimpleDateFormat("yyyy-MM-dd").format(end.getTime()))
                .tap("Next").type("timePicker", "10:30").tap("OK");
        // Choosing "Time period" again from the list must keep the end just picked rather than
        // reset it.
        screen.tap("visibility").tap("Time period").tap("done_button");
        // The row stores the end as a Long in milliseconds.
        assertEquals(Long.valueOf(end.getTimeInMillis()), maintenance.get("VisibleUntil"));
    }

    /** Recreated by the system, as on a rotation, the screen keeps a new announcement's form, which still saves it. */
    @Test
    public void theFormOfANewAnnouncementSavesAfterTheScreenIsRecreated() {
        openServiceDesk("demo").tap("Announcements").tap("sd_new_announcement_button");
        // The screen is recreated before any field is filled in, so the whole form has to work on
        // the recreated screen.
        screen.recreate();
        fillIn("Canteen closed on Friday", "Always", "<p>The canteen is <b>closed</b> for cleaning.</p>");
        List<Fragment> announcements = server.getModel().getRows(ServiceStoreModel.ANNOUNCEMENT_TABLE);
        // Two seeded announcements plus the new one, which is appended last at index 2.
        assertEquals(3, announcements.size());
        assertEquals("Canteen closed on Friday", announcements.get(2).get("Subject"));
        assertEquals(ServiceStoreModel.VISIBILITY_ALWAYS, announcements.get(2).get("Visibility"));
    }

    /** Recreated while the list of visibilities shows, the screen goes on with the announcement's form. */
    @Test
    public void theVisibilityListGoesBackToTheFormAfterTheScreenIsRecreated() {
        openServiceDesk("demo").tap("Announcements").tap("Planned maintenance on Saturday").tap("visibility");
        screen.recreate();
        assertTrue(screen.text(), screen.shows("visibility_tv: Time period") && screen.shows("The e-mail servers are updated"));
    }
}
