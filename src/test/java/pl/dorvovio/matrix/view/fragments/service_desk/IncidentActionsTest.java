/*
 * Drives the incident actions of the service desk through AppScreen against a ServiceStoreServer
 * on localhost, and checks after each action both the screen and the server's rows. The app keeps
 * its lists, filters and dialog choices in static fields that outlive a test in the shared
 * process, so freshStatics resets them before each server starts and again after it stops.
 * openIncidents logs on and shows the incident list, menuOf narrows that list to one number and
 * opens its menu, and listed reads an incident from the list adapter. until settles the screen up
 * to five times while a condition is false. incidentsAgain returns to the list after a recreated
 * screen has started on the news.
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

import java.io.IOException;
import java.util.function.BooleanSupplier;

import pl.dorvovio.matrix.AppScreen;
import pl.dorvovio.matrix.dataManagement.sectionManagement.ContactSection;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.dataManagement.sectionManagement.ServiceDeskSection;
import pl.dorvovio.matrix.model.service_desk.Filter;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.IncidentMergeDialogFragment;
import stubs.servers.servicestore.Fragment;
import stubs.servers.servicestore.ServiceStoreModel;
import stubs.servers.servicestore.ServiceStoreServer;

/**
 * The agent's actions on an incident from its menu in the incident list, against the replacement
 * Service Store server's incidents 1001 to 1006; the list and the detail show each new state.
 */
@RunWith(RobolectricTestRunner.class)
public class IncidentActionsTest {

    /**
     * Fresh for each test; its model holds incidents 1001 to 1006, and the tests read their rows
     * back from it.
     */
    private ServiceStoreServer server;
    /**
     * Null until openIncidents runs; stop checks it because a test can fail earlier.
     */
    private AppScreen screen;

    @Before
    public void startServer() throws IOException {
        // The statics are reset before the server starts, so no state left by an earlier test
        // class reaches this one.
        freshStatics();
        server = new ServiceStoreServer(0).start();
    }

    @After
    public void stop() {
        if (screen != null) screen.close();
        server.stop();
        // Reset again after the server stops, so later tests find no ids from this server's rows.
        freshStatics();
    }

    /** As in a new process: the incident tab, its filter and lists, and the downloaded colleagues start empty. */
    private static void freshStatics() {
        // New sections drop the incident tab's and the contacts' loaded data.
        DataContext.serviceDesk = new ServiceDeskSection();
        DataContext.contacts = new ContactSection();
        // Private statics are set by reflection; instance and listsReceiver are nulled, so the
        // fragment and its receiver are made again.
        ReflectionHelpers.setStaticField(IncidentManagementFragment.class, "instance", null);
        ReflectionHelpers.setStaticField(IncidentManagementFragment.class, "listsReceiver", null);
        // A new Filter clears the list filter; the recreate test checks its state setting later.
        ReflectionHelpers.setStaticField(IncidentManagementFragment.class, "filter", new Filter());
        // The pick lists hold the ids of an earlier server's rows (roles, categories, ...).
        IncidentManagementFragment.incidentTemplates = new java.util.ArrayList<>();
        // These two lists are set directly, and the rest are set by name through reflection, so a
        // renamed field makes setStaticField throw here.
        IncidentManagementFragment.responsibleRoleList = new java.util.ArrayList<>();
        for (String list : new String[]{"activityTypeList", "actuallyAffectedAssets", "actuallyAffectedServices", "availabilities",
                "categoryList", "errorTypeList", "notificationList", "reportedList", "responsiblePersonList", "slaList"}) {
            ReflectionHelpers.setStaticField(IncidentManagementFragment.class, list, null);
        }
        // A merge's choices and reason lists.
        IncidentMergeDialogFragment.incidentWithMerge = null;
        IncidentMergeDialogFragment.reason = null;
        // The merge's boolean choice goes back to true, while its other statics are nulled.
        IncidentMergeDialogFragment.closeMergedActivites = true;
        IncidentMergeDialogFragment.closeReasonList = null;
        IncidentMergeDialogFragment.pauseReasonList = null;
    }

    /**
     * Logs on with the demo account, passes through Contacts on the way to the Service Desk, and
     * ends with Search so the incident list is filled.
     */
    private void openIncidents() {
        screen = AppScreen.launch();
        screen.tap("Add a new account").tap("Service Store account");
        screen.type("logon_user_name", "demo").type("logon_password", "demo").tap("logon_next");
        screen.type("logon_server", "http://localhost").type("logon_domain", "M42")
                .type("logon_port", String.valueOf(server.getPort())).tap("logon_check").tap("logon_start");
        screen.back().back().openDrawer().tap("Contacts").openDrawer().tap("Service Desk").tap("Incident management");
        screen.tap("Search");
    }

    /** Shows only the incident with this number and opens its menu. */
    private AppScreen menuOf(String number) {
        // Typing the number narrows the list to that incident, so popup_menu opens the menu of
        // that incident only.
        return screen.type("service_search_et", number).tap("popup_menu");
    }

    /** The incident with this number as the list holds it, or null. */
    private Incident listed(String number) {
        // Reads the adapter rather than the screen text, so states can be compared as numbers.
        ListView list = (ListView) screen.activity().findViewById(R.id.sd_incident_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Incident incident = (Incident) list.getAdapter().getItem(i);
            // Matches by ticket number, and returns null when no row matches.
            if (number.equals(incident.getTicketNumber())) return incident;
        }
        return null;
    }

    /**
     * The condition is checked once, then after each settle while it is false, with at most five
     * settles; the last check is returned, so a condition that holds after two settles stops the
     * loop there.
     */
    private boolean until(BooleanSupplier condition) {
        for (int i = 0; i < 5 && !condition.getAsBoolean(); i++) {
            screen.settle();
        }
        return condition.getAsBoolean();
    }

    /** Back to the incident list from the recreated screen, which starts on the news and repeats its notice about Play services each time. */
    private void incidentsAgain() {
        while (screen.shows("Google Play services")) screen.tap("OK");
        // Search refills the list, so menuOf and listed see the current incidents.
        screen.openDrawer().tap("Service Desk").tap("Incident management").tap("Search");
    }

    private Fragment incident(String number) {
        // Returns the server's row, so the assertions see what the app sent and not only what it
        // shows.
        return server.getModel().getIncidentByNumber(number);
    }

    private static Object name(Object row, String attribute) {
        // A missing related row gives null instead of throwing, so equals checks such as
        // "Fischer".equals simply stay false while until waits.
        return row == null ? null : ((Fragment) row).get(attribute);
    }

    @Test
    public void incidentsAreAcceptedTakenForwardedReturnedAndPaused() {
        openIncidents();
        // Accept changes the state the list reports and shows the logged-on user as responsible.
        menuOf("1006").tap("Accept");
        assertTrue(screen.text(), until(() -> listed("1006").getState() == 205) && screen.shows("Demo User"));
        menuOf("1001").tap("Take into editing");
        assertTrue(screen.text(), until(() -> listed("1001").getState() == 202)
                && screen.shows("You are now responsible for this incident"));
        // On the server, the responsible user of 1001 is the demo user who took it.
        assertEquals("Demo", name(incident("1001").get("ResponsibleUser"), "FirstName"));

        // A forward needs a role or a person and a comment.
        menuOf("1004").tap("Forward").tap("done_button");
        // Done with no role or person is refused with this message, and the dialog stays open for
        // the next input.
        assertTrue(screen.text(), screen.shows("Please select user or role"));
        screen.tap("responsible_role").tap("Network Team").type("comment", "Needs the network team").tap("done_button");
        assertTrue(screen.text(), until(() -> listed("1004").getState() == 201) && screen.shows("Network Team"));

        menuOf("1004").tap("Return").tap("done_button");
        // Return refuses an empty comment, and 1004 then goes back to the 1st Level Support role.
        assertTrue(screen.text(), screen.shows("Please enter comment"));
        screen.type("comment", "Please ask the user first").tap("done_button");
        assertTrue(screen.text(), until(() -> listed("1004").getState() == 200) && screen.shows("1st Level Support"));

        menuOf("1004").tap("Pause").tap("done_button");
        // Pause refuses a missing reason before anything is sent.
        assertTrue(screen.text(), screen.shows("Please select reason"));
        screen.tap("reason").tap("Waiting for a supplier").type("comment", "New monitor ordered").tap("done_button");
        assertTrue(screen.text(), until(() -> listed("1004").getState() == 203));
        assertEquals("Waiting for a supplier", name(incident("1004").get("Reason"), "DisplayString"));
        // The pause also sets a reminder date on the server's row.
        assertTrue(incident("1004").get("ReminderDate") != null);
        // getJournal lists the newest entry first, and the pause comment is in it.
        assertTrue(server.getModel().getJournal(incident("1004")).get(0).get("Text").toString().contains("New monitor ordered"));
    }

    @Test
    public void incidentsAreClosedInThreeStepsMergedAndGetTimeAndAnotherUser() {
        openIncidents();
        // The wizard asks for a solution first; category, reason and error type come preset.
        menuOf("1002").tap("Close").tap("done_button");
        // The first page of the close wizard refuses an empty solution.
        assertTrue(screen.text(), screen.shows("Please enter a solution"));
        screen.type("comment", "Reset the password").tap("done_button");
        // The next page shows the preset values for the solved incident.
        assertTrue(screen.text(), screen.shows("Solved") && screen.shows("Software"));
        // The error type is changed on its page, then two more done taps go through the remaining
        // pages and close the incident.
        screen.tap("error_type").tap("Software fault").tap("done_button").tap("done_button");
        assertTrue(screen.text(), until(() -> listed("1002").getState() == ServiceStoreModel.INCIDENT_CLOSED)
                && screen.shows("Your incident has been closed"));
        assertEquals("Reset the password", incident("1002").get("Solution"));
        assertEquals("Software fault", name(incident("1002").get("ErrorType"), "DisplayString"));

        menuOf("1006").tap("Merge").tap("done_button");
        // The merge refuses to go on without a target incident.
        assertTrue(screen.text(), screen.shows("Please select incident"));
        screen.tap("incidents").tap("1004 - Monitor flickers").tap("close_reason").tap("Duplicate").tap("done_button");
        // The second done confirms the merge after the incident and the reason are chosen.
        screen.tap("done_button");
        assertTrue(screen.text(), until(() -> listed("1006").getState() == ServiceStoreModel.INCIDENT_CLOSED));
        // MergedInto holds the target's row, compared with the server's 1004 by equals.
        assertEquals(incident("1004"), incident("1006").get("MergedInto"));
        assertEquals("Duplicate", name(incident("1006").get("Reason"), "DisplayString"));

        menuOf("1005").tap("Track time").tap("activity").tap("On site").tap("done_button");
        assertTrue(screen.text(), screen.shows("Please select dates"));
        // The end first, then a start at the same minute: no minutes are refused; then an hour and a half.
        screen.tap("end_date_wrapper").type("datePicker", "2025-03-10").tap("Next").type("timePicker", "10:30").tap("OK");
        // The start picker is confirmed unchanged after the end was set, which gives a span of
        // zero minutes.
        screen.tap("start_date_wrapper").tap("Next").tap("OK").tap("done_button");
        assertTrue(screen.text(), screen.shows("The duration must be greater than zero"));
        // The refused entry sends nothing, so no time track is stored.
        assertEquals(0, server.getModel().getTimeTracks(incident("1005")).size());
        // 09:00 to 10:30 on the same day is the 90 minutes checked on the server below.
        screen.tap("start_date_wrapper").tap("Next").type("timePicker", "09:00").tap("OK")
                .type("comment", "Replaced the cable").tap("done_button");
        assertTrue(until(() -> server.getModel().getTimeTracks(incident("1005")).size() == 1));
        assertEquals(90, server.getModel().getTimeTracks(incident("1005")).get(0).get("Minutes"));
        screen.tap("[1005] No access to the shared drive").tap("Time tracking");
        // The detail shows dates as day.month.year, hours:minutes, and splits the 90 minutes into
        // 0 days, 1 hour and 30 minutes.
        assertTrue(screen.text(), screen.shows("10.03.2025, 09:00 - 10.03.2025, 10:30 (On site, Duration: 0 Days 1 Hours 30 Minutes)")
                && screen.shows("Replaced the cable"));

        // The affected user: the dialog refuses none, then takes a colleague.
        screen.tap("Overview").tap("user_modify").tap("user").tap("Remove").tap("done_button");
        // Removing the user and pressing done is refused with this message.
        assertTrue(screen.text(), screen.shows("Please select user"));
        screen.tap("user").tap("Jonas Fischer").tap("done_button");
        // Two waits: first for the server's row, then for the detail to show the new user.
        assertTrue(screen.text(), until(() -> "Fischer".equals(name(incident("1005").get("User"), "LastName")))
                && until(() -> screen.shows("user: Jonas Fischer")));
    }

    @Test
    public void theDetailAddsJournalEntriesAndModifiesTheIncident() {
        openIncidents();
        screen.tap("[1001] Printer on floor 2 does not print").tap("add_journal").tap("done_button");
        // An empty journal comment is refused before anything is sent.
        assertTrue(screen.text(), screen.shows("Please enter comment"));
        screen.type("comment", "Toner ordered").tap("done_button");
        screen.tap("add_journal").type("comment", "Supplier called").tap("done_button");
        Fragment printer = incident("1001");
        // Both entries reach the server; the newer one, Supplier called, is at index 0.
        assertTrue(until(() -> server.getModel().getJournal(printer).size() == 2));
        assertTrue(screen.text(), screen.tap("Journal activities").shows("Supplier called") && screen.shows("Toner ordered"));
        // The publish toggle of the newest entry puts it into the portal, where the ticket's user reads it (below).
        Fragment supplierCalled = server.getModel().getJournal(printer).get(0);
        // New journal entries start hidden from the portal.
        assertEquals(Boolean.FALSE, supplierCalled.get("VisibleInPortal"));
        screen.tap("visible_switch");
        // supplierCalled is the server's row, so until reads VisibleInPortal again after each
        // settle.
        assertTrue(screen.text(), until(() -> Boolean.TRUE.equals(supplierCalled.get("VisibleInPortal"))));

        screen.tap("Overview").tap("incident_modify").type("incident_title_et", "Printer on floor 2 prints blank pages")
                .tap("done_button");
        // The title edit is checked on the server's Subject of 1001.
        assertTrue(screen.text(), until(() -> "Printer on floor 2 prints blank pages".equals(printer.get("Subject"))));
        screen.back().openDrawer().tap("Support").tap("[1001] Printer on floor 2 prints blank pages").tap("Journal");
        // In the Support area's journal for the ticket only the published entry shows, so Toner
        // ordered must be absent.
        assertTrue(screen.text(), screen.shows("Supplier called") && !screen.shows("Toner ordered"));
    }

    /**
     * Recreated by the system, as on a rotation, with an action's dialog or one of its lists in front, the screen keeps
     * the dialog on its first page, and the action goes on from there.
     */
    @Test
    public void theActionDialogsGoOnWhenTheScreenIsRecreated() {
        openIncidents();
        menuOf("1004").tap("Forward");
        // recreate rebuilds the activity as a rotation would; each call below comes after a step
        // that put a dialog or a list in front.
        screen.recreate();
        screen.tap("responsible_person");
        screen.recreate();
        screen.tap("responsible_role");
        screen.recreate();
        // After recreates with its lists open, the Forward dialog is back on its first page with
        // no role chosen.
        assertTrue(screen.text(), screen.shows("responsible_role_tv: Not yet set"));
        screen.tap("responsible_role").tap("Network Team").type("comment", "Needs the network team").tap("done_button");
        // Checked on the server through stateOf, because the recreated screen does not show the
        // incident list.
        assertTrue(screen.text(), until(() -> ServiceStoreModel.stateOf(incident("1004")) == 201));

        incidentsAgain();
        menuOf("1004").tap("Pause");
        screen.recreate();
        screen.tap("reason");
        screen.recreate();
        // The Pause dialog survives the same way, with no reason chosen.
        assertTrue(screen.text(), screen.shows("reason_tv: Not yet set"));
        screen.tap("reason").tap("Waiting for a supplier").type("comment", "New monitor ordered").tap("done_button");
        assertTrue(screen.text(), until(() -> ServiceStoreModel.stateOf(incident("1004")) == 203));

        incidentsAgain();
        menuOf("1005").tap("Track time");
        screen.recreate();
        screen.tap("activity");
        screen.recreate();
        // The Track time dialog comes back with no activity chosen, and the entry can still be
        // completed.
        assertTrue(screen.text(), screen.shows("activity_tv: Not yet set"));
        screen.tap("activity").tap("On site");
        screen.tap("end_date_wrapper").type("datePicker", "2025-03-10").tap("Next").type("timePicker", "10:30").tap("OK");
        screen.tap("start_date_wrapper").tap("Next").type("timePicker", "09:00").tap("OK")
                .type("comment", "Replaced the cable").tap("done_button");
        assertTrue(screen.text(), until(() -> server.getModel().getTimeTracks(incident("1005")).size() == 1));

        incidentsAgain();
        // The filter dialog is recreated three times, each time with one of its lists open.
        screen.tap("Filter").tap("State");
        screen.recreate();
        screen.tap("Urgency");
        screen.recreate();
        screen.tap("User");
        screen.recreate();
        // After the recreates the filter dialog is still there with no state chosen.
        assertTrue(screen.text(), screen.shows("by_state_tv: All"));
        screen.tap("State").tap("In progress");
        // Choosing In progress sets the section's filter to state 202 at once; Cancel then leaves
        // the dialog.
        assertEquals(Integer.valueOf(202), DataContext.serviceDesk.getCurrentFilterSettings().getFilterByState());
        screen.tap("Cancel");

        incidentsAgain();
        screen.tap("[1005] No access to the shared drive").tap("Overview").tap("user_modify");
        screen.recreate();
        screen.tap("user");
        screen.recreate();
        // The user dialog still shows the incident's current user, Jane Doe, after the recreates.
        assertTrue(screen.text(), screen.shows("user_tv: Jane Doe"));
        screen.tap("user").tap("Jonas Fischer").tap("done_button");
        assertTrue(screen.text(), until(() -> "Fischer".equals(name(incident("1005").get("User"), "LastName"))));

        // The close wizard: a page further on starts again on a fresh first page.
        screen.back();
        incidentsAgain();
        menuOf("1002").tap("Close");
        screen.recreate();
        // Each recreate below, made on the first page or on a later page with a list open, brings
        // the wizard back to its first page, so the solution is typed again before the next page
        // is reached.
        screen.tap("copy_from_kb");
        screen.recreate();
        screen.type("comment", "Reset the password").tap("done_button");
        screen.recreate();
        screen.type("comment", "Reset the password").tap("done_button");
        screen.tap("category");
        screen.recreate();
        screen.type("comment", "Reset the password").tap("done_button");
        screen.tap("error_type");
        screen.recreate();
        screen.type("comment", "Reset the password").tap("done_button");
        screen.tap("availability_of_affected_asset");
        screen.recreate();
        screen.type("comment", "Reset the password").tap("done_button");
        // A further done reaches the page that offers inform_further_users.
        screen.tap("done_button").tap("inform_further_users");
        screen.recreate();
        screen.type("comment", "Reset the password").tap("done_button");
        // The last pass goes through all pages: the error type is set, then two done taps finish
        // the close.
        screen.tap("error_type").tap("Software fault").tap("done_button").tap("done_button");
        assertTrue(screen.text(), until(() -> ServiceStoreModel.stateOf(incident("1002")) == ServiceStoreModel.INCIDENT_CLOSED));
        assertEquals("Software fault", name(incident("1002").get("ErrorType"), "DisplayString"));

        incidentsAgain();
        menuOf("1006").tap("Merge");
        screen.recreate();
        screen.tap("incidents");
        screen.recreate();
        screen.tap("incidents").tap("1004 - Monitor flickers").tap("close_reason").tap("Duplicate").tap("done_button");
        screen.recreate();
        // After the recreate the merge dialog starts without its choices, so the target and the
        // reason are picked again.
        screen.tap("incidents").tap("1004 - Monitor flickers").tap("close_reason").tap("Duplicate").tap("done_button");
        screen.tap("done_button");
        assertTrue(screen.text(), until(() -> ServiceStoreModel.stateOf(incident("1006")) == ServiceStoreModel.INCIDENT_CLOSED));
        assertEquals(incident("1004"), incident("1006").get("MergedInto"));

        incidentsAgain();
        screen.tap("[1001] Printer on floor 2 does not print").tap("Overview").tap("incident_modify");
        screen.recreate();
        // Each list of the modify dialog is opened and the screen recreated, and the dialog must
        // still take the new title afterwards.
        screen.tap("incident_category");
        screen.recreate();
        screen.tap("incident_impact");
        screen.recreate();
        screen.tap("incident_sla");
        screen.recreate();
        screen.tap("reported_by");
        screen.recreate();
        screen.type("incident_title_et", "Printer on floor 2 prints blank pages").tap("done_button");
        assertTrue(screen.text(), until(() -> "Printer on floor 2 prints blank pages".equals(incident("1001").get("Subject"))));

        // A new incident, with its description in front.
        screen.back();
        incidentsAgain();
        // The description dialog of the new incident form is opened in front before the screen is
        // recreated.
        screen.tap("sd_new_incident_button");
        screen.recreate();
        screen.tap("call_discription");
        screen.recreate();
        screen.tap("call_discription").type("title", "Paper jams").type("discription", "Tray 2 jams").tap("done_button");
        screen.tap("done_button");
        // The new incident gets number 1007, the next after the server's 1001 to 1006.
        assertTrue(screen.text(), until(() -> server.getModel().getIncidentByNumber("1007") != null));
        assertEquals("Paper jams", incident("1007").get("Subject"));
    }
}
