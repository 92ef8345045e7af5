/*
 * Robolectric tests that drive the agent's incident list and an incident's details screen through
 * AppScreen taps, against a ServiceStoreServer started fresh for each test. The static state held
 * by DataContext and IncidentManagementFragment is reset before and after each test, so each one
 * begins as a new process would. Each test first calls openIncidents to log on and reach the list.
 * incidents and numbers then read the rows straight from the list's adapter, and until lets
 * background work run before a check. Effects on the server side are checked through the server's
 * model.
 */
package pl.dorvovio.matrix.view.fragments.service_desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.cyravia.m42mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import pl.dorvovio.matrix.AppScreen;
import pl.dorvovio.matrix.dataManagement.sectionManagement.ContactSection;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.dataManagement.sectionManagement.ServiceDeskSection;
import pl.dorvovio.matrix.model.service_desk.Filter;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.view.activities.service_desk.IncidentManagementOverviewDetailsActivity;
import stubs.servers.servicestore.Fragment;
import stubs.servers.servicestore.ServiceStoreModel;
import stubs.servers.servicestore.ServiceStoreServer;

/**
 * The agent's incident list (paged download, search, the filter's state, user and urgency, a
 * favourite filter, a filter link) and an incident's pages, attachments and link, against the replacement Service
 * Store server's incidents 1001 to 1006.
 */
@RunWith(RobolectricTestRunner.class)
public class IncidentManagementTest {

    /**
     * Row text of incident 1002 in the "[number] subject" form that incidents() builds; tap finds
     * the row by this text.
     */
    private static final String OUTLOOK = "[1002] Outlook asks for my password again and again";

    /**
     * A new server is started for each test, and its port is read at logon.
     */
    private ServiceStoreServer server;
    /**
     * Stays null until openIncidents launches the app, which is why stop() checks it.
     */
    private AppScreen screen;

    @Before
    public void startServer() throws IOException {
        // Reset before starting, so statics left behind by an earlier test class in the same JVM
        // do not carry over.
        freshStatics();
        server = new ServiceStoreServer(0).start();
    }

    @After
    public void stop() {
        // A test that fails before launching the app has no screen to close.
        if (screen != null) screen.close();
        server.stop();
        // Reset again so the next test class does not inherit this test's filter, lists or
        // colleagues.
        freshStatics();
    }

    /** As in a new process: the incident tab, its filter and lists, and the downloaded colleagues start empty. */
    private static void freshStatics() {
        DataContext.serviceDesk = new ServiceDeskSection();
        DataContext.contacts = new ContactSection();
        // These statics are not public, so they are set through reflection; clearing instance
        // makes the tab build a new fragment.
        ReflectionHelpers.setStaticField(IncidentManagementFragment.class, "instance", null);
        ReflectionHelpers.setStaticField(IncidentManagementFragment.class, "listsReceiver", null);
        // The filter gets a fresh Filter object, so a state, user or urgency chosen in one test is
        // not applied in the next.
        ReflectionHelpers.setStaticField(IncidentManagementFragment.class, "filter", new Filter());
    }

    /** Logs on, closes the Play services notice and the drawer, opens Contacts (the user filter lists them), then the incidents. */
    private void openIncidents() {
        screen = AppScreen.launch();
        screen.tap("Add a new account").tap("Service Store account");
        screen.type("logon_user_name", "demo").type("logon_password", "demo").tap("logon_next");
        screen.type("logon_server", "http://localhost").type("logon_domain", "M42")
                .type("logon_port", String.valueOf(server.getPort())).tap("logon_check").tap("logon_start");
        // Contacts must be opened before Service Desk, so the colleagues are already downloaded
        // when the user filter lists them.
        screen.back().back().openDrawer().tap("Contacts").openDrawer().tap("Service Desk").tap("Incident management");
    }

    /** "[number] subject" of each incident that the list shows. */
    private List<String> incidents() {
        // Reads the adapter's items rather than the visible views, so rows scrolled off screen are
        // counted too.
        ListView list = (ListView) screen.activity().findViewById(R.id.sd_incident_list);
        List<String> incidents = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Incident incident = (Incident) list.getAdapter().getItem(i);
            incidents.add("[" + incident.getTicketNumber() + "] " + incident.getSubject());
        }
        return incidents;
    }

    /** The ticket numbers that the list shows, in numeric order. */
    private List<String> numbers() {
        TreeSet<String> numbers = new TreeSet<>();
        for (String incident : incidents()) {
            // Takes the four characters after "[", e.g. "[1003] VPN connection drops" gives
            // "1003". For four-digit numbers the TreeSet's string order equals numeric order, and
            // repeated numbers collapse to one entry.
            numbers.add(incident.substring(1, 5));
        }
        return new ArrayList<>(numbers);
    }

    /**
     * Runs at most five settle rounds, stopping early once the condition holds. It returns a final
     * check, so callers can assert on it.
     */
    private boolean until(BooleanSupplier condition) {
        for (int i = 0; i < 5 && !condition.getAsBoolean(); i++) {
            screen.settle();
        }
        return condition.getAsBoolean();
    }

    @Test
    public void incidentsArePagedSearchedFilteredAndAFavouriteFilterIsAppliedAgain() throws Exception {
        // More than one page of 200: John Smith's older closed incidents.
        Fragment john = (Fragment) server.getModel().getIncidentByNumber("1006").get("User");
        // With the six seeded incidents this gives 206 in all, more than the 200 that fit on one
        // page, so the list has to fetch a second page. Each archived incident is dated 30 days
        // back minus i milliseconds, so no two share a creation time.
        for (int i = 0; i < 200; i++) {
            server.getModel().addIncident(john, "Archived request " + i, ServiceStoreModel.INCIDENT_CLOSED)
                    .set("CreatedDate", System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000 - i);
        }
        openIncidents();
        // The failure message is the count reached so far, which shows whether the second page
        // arrived.
        assertTrue(incidents().size() + "", until(() -> incidents().size() == 206));
        // The six seeded incidents have the lowest numbers, so they lead the sorted list ahead of
        // the archived ones.
        assertEquals(Arrays.asList("1001", "1002", "1003", "1004", "1005", "1006"), numbers().subList(0, 6));
        assertTrue(screen.text(), screen.shows("Network Team") && screen.shows("1st Level Support"));

        // Search text matches subjects: "dr" leaves three incidents, and the ticket number "1003"
        // narrows the list to one.
        screen.tap("Search").type("service_search_et", "dr").settle();
        assertEquals(Arrays.asList("1003", "1005", "1006"), numbers());
        screen.type("service_search_et", "1003").settle();
        assertEquals(Arrays.asList("[1003] VPN connection drops"), incidents());
        // Emptying the search restores the full list before the filter steps.
        screen.type("service_search_et", "").settle();

        // Saves the "In progress" state as a favourite named "Open work"; Show then applies the
        // filter and the heading reports it as custom.
        screen.tap("Filter").tap("State").tap("In progress").tap("Save").type("et_comment", "Open work").tap("btn_done");
        screen.tap("Show");
        assertEquals(Arrays.asList("1002", "1005"), numbers());
        assertTrue(screen.text(), screen.shows("Filter: custom"));
        // A second favourite of the same name is refused.
        screen.tap("Filter").tap("Save").type("et_comment", "Open work").tap("btn_done");
        assertTrue(screen.text(), screen.shows("Name already exists"));
        // back_button leaves the refused save dialog, and Clear drops the state criterion, so all
        // 206 incidents show again.
        screen.tap("back_button").tap("Show").tap("Clear");
        assertEquals(206, incidents().size());

        screen.tap("Filter").tap("User").tap("Jane Doe").tap("Show");
        assertEquals(Arrays.asList("1004", "1005"), numbers());
        // Clear runs before each new criterion, so user and urgency are checked alone rather than
        // combined.
        screen.tap("Clear").tap("Filter").tap("Urgency").tap("High").tap("Show");
        assertEquals(Arrays.asList("1002", "1004"), numbers());

        // The favourite restores the saved state criterion, giving the same two incidents as the
        // state filter above.
        screen.tap("Clear").tap("Filter").tap("Favourites").tap("Open work").tap("Show");
        assertEquals(Arrays.asList("1002", "1005"), numbers());

        // A link with a filter (State 200: New) shows the list so filtered.
        screen.openLink("m42mobile://incmgmt/mgmtincidents?incmgmtincident=&filter="
                + URLEncoder.encode("{\"State\":200}", "UTF-8"));
        // The link is handled asynchronously, so the check polls. State 200 selects 1001, 1004 and
        // 1006.
        assertTrue(screen.text(), until(() -> numbers().equals(Arrays.asList("1001", "1004", "1006"))));
        // A link whose filter is not one (a state's name where its number belongs) shows the list without a filter.
        screen.openLink("m42mobile://incmgmt/mgmtincidents?incmgmtincident=&filter="
                + URLEncoder.encode("{\"State\":\"New\"}", "UTF-8"));
        assertTrue(screen.text(), until(() -> incidents().size() == 206));
    }

    @Test
    public void anIncidentShowsItsPagesAndAttachmentsAndOpensFromALink() throws IOException {
        // A 20-pixel solid PNG is written to a temporary file, which the gallery picker then
        // returns.
        File photo = File.createTempFile("screen", ".png");
        photo.deleteOnExit();
        Files.write(photo.toPath(), ServiceStoreModel.solidPng(20, 0x43A047));
        openIncidents();

        screen.tap(OUTLOOK);
        assertTrue(screen.activity() instanceof IncidentManagementOverviewDetailsActivity);
        for (String shown : new String[]{"status: In progress", "urgency: High", "category: Software"}) {
            assertTrue(shown + "\n" + screen.text(), screen.shows(shown));
        }
        assertTrue(screen.text(), screen.tap("Details").shows("every few minutes"));
        assertTrue(screen.text(), screen.tap("Journal activities").shows("Comment from Anna Becker"));
        screen.tap("Time tracking");
        assertTrue(screen.text(), screen.shows("(Remote session, Duration: 0 Days 0 Hours 30 Minutes)")
                && screen.shows("Checked the mailbox settings with the user"));

        screen.tap("Attachments");
        assertTrue(screen.text(), screen.shows("password-prompt.png"));
        screen.tap("attachment_add").tap("Choose from gallery").pick(photo);
        // After one picture is added and one attachment removed, the server ends up holding
        // exactly one attachment, the photo. The check polls because the upload runs in the
        // background.
        screen.tap("attachment_remove").tap("done_button");
        Fragment outlook = server.getModel().getIncidentByNumber("1002");
        assertTrue(until(() -> server.getModel().getAttachments(outlook).size() == 1
                && photo.getName().equals(server.getModel().getAttachments(outlook).get(0).get("FileName"))));

        // The link identifies the incident by its object id (the seed prefix plus its number), not
        // by its ticket number alone.
        screen.back().back().openLink("m42mobile://incmgmt/mgmtincidents?incmgmtincident="
                + ServiceStoreModel.SEED_INCIDENT_ID_PREFIX + "1003");
        assertTrue(screen.text(), until(() -> screen.activity() instanceof IncidentManagementOverviewDetailsActivity)
                && screen.shows("[1003] VPN connection drops"));
        // The link starts the app's main screen again, which repeats its notice about Play services.
        if (screen.shows("Google Play services")) screen.tap("OK");
        screen.tap("Solution");
        assertTrue(screen.text(), screen.shows("The VPN client was updated to the current version."));
    }
}
