/*
 * Drives the whole app under Robolectric against a ServiceStoreServer on a free port. It logs on,
 * syncs contacts and opens incident management. It then shows that a form with no description, or
 * with an emptied one, sends nothing. Finally it creates an incident from a quick call and reads
 * back what the server stored and what the list and a new form show. The @Before clears the static
 * state that IncidentManagementFragment and DataContext keep across tests in one JVM.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.incident_management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyravia.m42mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import pl.dorvovio.matrix.AppScreen;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.dataManagement.sectionManagement.ServiceDeskSection;
import pl.dorvovio.matrix.model.service_desk.Filter;
import pl.dorvovio.matrix.view.fragments.service_desk.IncidentManagementFragment;
import stubs.servers.servicestore.Fragment;
import stubs.servers.servicestore.ServiceStoreModel;
import stubs.servers.servicestore.ServiceStoreServer;

/**
 * The agent creates an incident from the incident list's new incident button (a quick call, its
 * description, the user and the agent's fields) on the replacement Service Store server; the form without its
 * description, and the description without its text, are refused; the next form starts from the defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class NewIncidentTest {

    private ServiceStoreServer server;
    private AppScreen screen;

    @Before
    public void startServer() throws IOException {
        // A new start of the app: the incident tab and its lists start empty, as in a new process.
        DataContext.serviceDesk = new ServiceDeskSection();
        // These fields are set by name through reflection, so renaming them in
        // IncidentManagementFragment breaks this setup only at run time; filter gets a fresh
        // Filter so no filter left by an earlier test applies.
        ReflectionHelpers.setStaticField(IncidentManagementFragment.class, "instance", null);
        ReflectionHelpers.setStaticField(IncidentManagementFragment.class, "listsReceiver", null);
        ReflectionHelpers.setStaticField(IncidentManagementFragment.class, "filter", new Filter());
        // Port 0 lets the system pick a free port; the logon steps type getPort() back in, so the
        // app talks to this instance.
        server = new ServiceStoreServer(0).start();
    }

    @After
    public void stop() {
        if (screen != null) screen.close();
        server.stop();
    }

    /**
     * Follows nested Fragment attributes one name at a time, e.g. walk(created, "User",
     * "LastName") is ((Fragment) created.get("User")).get("LastName"); a missing step gives null,
     * and the next step then throws NullPointerException, failing the test.
     */
    private Object walk(Object value, String... path) {
        for (String attribute : path) {
            value = ((Fragment) value).get(attribute);
        }
        return value;
    }

    @Test
    public void anAgentCreatesAnIncidentForAColleagueAndAFormWithoutDescriptionIsRefused() {
        screen = AppScreen.launch();
        screen.tap("Add a new account").tap("Service Store account");
        screen.type("logon_user_name", "demo").type("logon_password", "demo").tap("logon_next");
        screen.type("logon_server", "http://localhost").type("logon_domain", "M42")
                .type("logon_port", String.valueOf(server.getPort())).tap("logon_check").tap("logon_start");
        // Contacts first: the user of the incident is chosen from the synced colleagues.
        screen.back().back().openDrawer().tap("Contacts").openDrawer().tap("Service Desk").tap("Incident management");
        // Counted before the refused attempts, so the equality check after them proves that
        // neither one created an incident on the server.
        int incidents = server.getModel().getRows(ServiceStoreModel.INCIDENT_TABLE).size();

        screen.tap("sd_new_incident_button").tap("done_button");
        assertTrue(screen.text(), screen.shows(screen.activity().getString(R.string.fill_call_discreption)));
        screen.tap("call_discription").type("title", "Paper jams").type("discription", "").tap("done_button");
        assertTrue(screen.text(), screen.shows(screen.activity().getString(R.string.title_content_not_allowed)));
        screen.tap("back");
        assertEquals(incidents, server.getModel().getRows(ServiceStoreModel.INCIDENT_TABLE).size());

        // The description and category checked below are never typed or chosen in this test, so
        // they come from this quick call; the title typed next replaces the quick call's own.
        screen.tap("quick_call").tap("Reset my password");
        screen.tap("call_discription").type("title", "Reset the password of Jane").tap("done_button");
        screen.tap("about").tap("Jane Doe").type("reachable_at_et", "+49 89 1234");
        screen.tap("reported_by").tap("E-mail").tap("incident_sla").tap("Premium (8 hours)");
        // The picker shows the service with its number in brackets, while the stored
        // AffectedService name checked below has no number.
        screen.tap("affected_service").tap("VPN Access (SVC-00004)").tap("email_on_status_change").tap("Phone");
        screen.tap("done_button");
        // Waits at most five settle rounds for incident 1007, the number SupportTest also expects
        // for the first creation on a fresh server; if it never appears, created is null and the
        // first get below throws.
        for (int i = 0; i < 5 && server.getModel().getIncidentByNumber("1007") == null; i++) {
            screen.settle();
        }

        Fragment created = server.getModel().getIncidentByNumber("1007");
        assertEquals("Reset the password of Jane", created.get("Subject"));
        assertEquals("Please reset the password of my account.", created.get("Description"));
        assertEquals("Doe", walk(created, "User", "LastName"));
        assertEquals("Network and access", walk(created, "Category", "Name"));
        assertEquals("Premium (8 hours)", walk(created, "SLA", "Name"));
        assertEquals("E-mail", walk(created, "ReportedPer", "DisplayString"));
        assertEquals("VPN Access", walk(created, "AffectedService", "Name"));
        assertEquals("Phone", walk(created, "NotificationMode", "DisplayString"));
        assertEquals("+49 89 1234", created.get("ReachableAt"));
        // The subject is no longer the quick call's own, so the template is not named.
        assertNull(created.get("Template"));
        screen.settle();
        String list = screen.text();
        // The first "user: " after the new row must be the one followed by the chosen colleague's
        // name, so the row's own user line is checked, not a later row's; no dialog may be open
        // either.
        int shown = list.indexOf("[1007] Reset the password of Jane");
        assertTrue(list, screen.topDialog() == null && shown >= 0
                && list.indexOf("user: ", shown) == list.indexOf("user: Jane Doe", shown));

        // The next form starts again from the defaults: the agent's own user, no reachable at.
        screen.tap("sd_new_incident_button");
        // The default user reads last name first ("User, Demo" for the demo account), and the
        // reachable-at field shows only its bracketed hint, as an empty field does with [Subject]
        // in SupportTest.
        assertTrue(screen.text(), screen.shows("reachable_at_et: [Reachable at]") && screen.shows("about_tv: User, Demo"));
    }
}
