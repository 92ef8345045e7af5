/*
 * Drives the app through AppScreen against a ServiceStoreServer on localhost to check that the
 * widgets a user adds, removes and reorders on the dashboard and the service desk show the
 * server's figures and come back after a simulated new process. Each test starts its own server in
 * startServer, and stop closes the screen before stopping the server. A new process is simulated
 * by closing the screen, putting fresh sections into the static DataContext fields and launching
 * again. Only what the app saved outside those sections can then bring the chosen widgets back.
 */
package pl.dorvovio.matrix.view.fragments.dashboard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import pl.dorvovio.matrix.AppScreen;
import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.databaseManagement.GlobalSettings;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DashboardSection;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.dataManagement.sectionManagement.ServiceDeskSection;
import pl.dorvovio.matrix.model.user.UserSettings;
import stubs.servers.servicestore.Fragment;
import stubs.servers.servicestore.ServiceStoreModel;
import stubs.servers.servicestore.ServiceStoreServer;

/** The dashboard's widgets, chosen, ordered and kept across a new start, with the replacement's figures. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Fresh for each test; the tests add rows to its model, and its port is typed into the logon
     * form.
     */
    private ServiceStoreServer server;
    /**
     * Null until a test launches the app; stop checks it because a test can fail before the
     * launch.
     */
    private AppScreen screen;

    @Before
    public void startServer() throws Exception {
        // Port 0 is passed here, and the port actually used is read back with getPort when the
        // logon form is filled in.
        server = new ServiceStoreServer(0).start();
    }

    @After
    public void stop() {
        // The screen is closed before the server, and only if a launch happened.
        if (screen != null) screen.close();
        server.stop();
    }

    @Test
    public void chosenWidgetsShowTheServersFiguresAndStayAfterANewStart() {
        // The model already holds seeded incidents, so the counts asserted below are the seeded
        // ones plus those added here.
        ServiceStoreModel model = server.getModel();
        Fragment anna = model.addEmployee("Anna", "Berg");
        // Four in-progress incidents for one employee put her first in the top 5 widget with
        // Expr_Count 4.
        for (int i = 0; i < 4; i++) {
            model.addIncident(anna, "Keyboard " + i, ServiceStoreModel.INCIDENT_IN_PROGRESS);
        }
        model.addIncident(anna, "Old mouse", ServiceStoreModel.INCIDENT_CLOSED);
        // Without the catalog the approvals widget, whose server call another area answers, is not offered.
        server.getDefaultUser().denyTabs(GlobalSettings.TAB_ID_CATALOG);

        // Logon path: add a Service Store account, give demo credentials, then server, domain and
        // this server's port, check and start.
        screen = AppScreen.launch();
        screen.tap("Add a new account").tap("Service Store account");
        screen.type("logon_user_name", "demo").type("logon_password", "demo").tap("logon_next");
        screen.type("logon_server", "http://localhost").type("logon_domain", "M42")
                .type("logon_port", String.valueOf(server.getPort())).tap("logon_check").tap("logon_start");
        screen.back().openDrawer().tap("Dashboard");
        // The default dashboard already has the New employees widget, and it lists the employee
        // just added.
        assertTrue(screen.text(), screen.shows("title: New employees") && screen.shows("Anna Berg"));

        // Cancel leaves the dashboard as it was.
        screen.tap("action_edit").tap("New employees").tap("cancel_button");
        assertTrue(screen.text(), screen.shows("Anna Berg"));

        // In edit mode each tap switches a widget on or off: two are added and New employees is
        // removed, and the drag moves Top 5 above Tickets by status before done saves.
        screen.tap("action_edit").tap("Tickets by status").tap("Top 5 employees with open incidents")
                .tap("New employees")
                .drag("Top 5 employees with open incidents", "Tickets by status").tap("done_button");
        String shown = screen.text();
        assertFalse(shown, shown.contains("New employees"));
        // indexOf compares positions in the screen text, so this checks the order set by the drag.
        assertTrue(shown, shown.indexOf("Top 5 employees") < shown.indexOf("Tickets by status"));
        // Seeded: 3 New, 2 In progress, 1 Closed; added: 4 In progress, 1 Closed.
        assertTrue(shown, shown.contains("{\"stateId\":202,\"stateName\":\"In progress\",\"count\":6},"
                + "{\"stateId\":204,\"stateName\":\"Closed\",\"count\":2}"));
        // Only Anna's 4 in-progress incidents count here; her closed one is left out of the
        // open-incident figure.
        assertTrue(shown, shown.contains("top5Employees.html?data=[{\"Expr_Name\":\"Berg, Anna\",\"Expr_Count\":4},"));

        // A new process: the sections start empty, Realm keeps what was saved; the account logs on by itself.
        screen.close();
        // Only the dashboard section is replaced, so the account stays and the launch below needs
        // no logon steps.
        DataContext.dashboard = new DashboardSection();
        screen = AppScreen.launch();
        screen.back().openDrawer().tap("Dashboard");
        shown = screen.text();
        assertFalse(shown, shown.contains("New employees"));
        assertTrue(shown, shown.contains("title: Top 5 employees") && shown.contains("title: Tickets by status"));
        // The order from the drag survives the new start as well as the choice.
        assertTrue(shown, shown.indexOf("Top 5 employees") < shown.indexOf("Tickets by status"));
    }

    @Test
    public void theServiceDesksChosenWidgetsAreKept() {
        // As in a new process (the tests share one): no accounts read before.
        ReflectionHelpers.setStaticField(AccountsService.class, "userSettings", new UserSettings());
        // With an empty UserSettings the launch offers Add a new account again, so the full logon
        // runs as in the first test.
        screen = AppScreen.launch();
        screen.tap("Add a new account").tap("Service Store account");
        screen.type("logon_user_name", "demo").type("logon_password", "demo").tap("logon_next");
        screen.type("logon_server", "http://localhost").type("logon_domain", "M42")
                .type("logon_port", String.valueOf(server.getPort())).tap("logon_check").tap("logon_start");
        screen.back().openDrawer().tap("Service Desk");
        // The service desk does not show this widget before the edit, so the assertion after done
        // shows that the edit added it.
        assertFalse(screen.text(), screen.shows("title: Tickets by status"));
        screen.tap("action_edit").tap("Tickets by status").tap("done_button");
        assertTrue(screen.text(), screen.shows("title: Tickets by status"));

        // A new process: the service desk starts empty and the logon's load reads what Realm keeps.
        screen.close();
        // The section is filled with load and the application context before the relaunch, so the
        // kept widgets are in place before the Service Desk is opened.
        DataContext.serviceDesk = new ServiceDeskSection();
        DataContext.serviceDesk.load(RuntimeEnvironment.getApplication());
        screen = AppScreen.launch();
        screen.back().openDrawer().tap("Service Desk");
        assertTrue(screen.text(), screen.shows("title: Tickets by status"));
    }
}
