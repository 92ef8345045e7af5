/*
 * Walks the catalog's order, service and approval screens against the seeded model, checking each
 * action both on screen and in the model's rows. The test shares one ServiceStoreModel with the
 * server, so order() and state() read the server's current rows after each tap. Screen state comes
 * from AppScreen's text dump, in lines such as "status_text: Open", plus a "== menu: " line that
 * offers() splits to see which toolbar actions exist. The approval test also starts
 * ApprovalNotificationService directly, with the intent a notification button would carry. It then
 * drains the main looper so the service's work finishes before the model is checked.
 */
package pl.dorvovio.matrix.view.activities.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import pl.dorvovio.matrix.AppScreen;
import pl.dorvovio.matrix.services.catalog.approvals.ApprovalNotificationService;
import stubs.servers.servicestore.Fragment;
import stubs.servers.servicestore.ServiceStoreModel;
import stubs.servers.servicestore.ServiceStoreServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Orders, services and approvals on the replacement's seeded orders (phone layout): the demo user's orders (ORD-00001 VPN
 * Access fulfilled, ORD-00002 Docking Station provisioned, ORD-00003 Standard Laptop approved, ORD-00004 declined,
 * ORD-00005 Office 365 License open) and the orders that the demo user decides on (ORD-00008 and ORD-00009 open).
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersAndApprovalsTest {

    private ServiceStoreServer server;
    /**
     * The same object the server answers from: changes made through the app appear here, and rows
     * added here are served to the app.
     */
    private ServiceStoreModel model;
    private AppScreen screen;

    @Before
    public void startServer() throws Exception {
        server = new ServiceStoreServer(0).start();
        model = server.getModel();
    }

    @After
    public void stop() {
        if (screen != null) screen.close();
        server.stop();
    }

    private void logOn() {
        screen = AppScreen.launch();
        screen.tap("Add a new account").tap("Service Store account");
        screen.type("logon_user_name", "demo").type("logon_password", "demo").tap("logon_next");
        // The final back() closes the Play services notice that follows logon.
        screen.type("logon_server", "http://localhost").type("logon_domain", "M42")
                .type("logon_port", String.valueOf(server.getPort())).tap("logon_check").tap("logon_start").back();
    }

    /** Back on the catalog the app may open the drawer again, and a tab may show a notice. */
    private void closeDrawerAndNotices() {
        // Loops because a dialog and the open drawer can both be on screen at once. Each back()
        // removes one, and the loop stops when neither shows; the drawer is recognised by its
        // header view.
        while (screen.topDialog() != null || screen.shows("navigation_header_username")) {
            screen.back();
        }
    }

    /** Whether the toolbar's menu offers the action. */
    private boolean offers(String action) {
        for (String line : screen.text().split("\n")) {
            // Only the first menu line counts. For "== menu: Remind, Withdraw", substring(9) skips
            // the nine-character prefix and the split gives [Remind, Withdraw]. The match is
            // exact, so part of a name does not count.
            if (line.startsWith("== menu: ")) return Arrays.asList(line.substring(9).split(", ")).contains(action);
        }
        // No menu line in the dump means the action is not offered.
        return false;
    }

    private Fragment order(String ticketNumber) {
        // Searches the whole order table on every call, so it also finds orders created during the
        // test, such as ORD-00010.
        for (Fragment order : model.getRows(ServiceStoreModel.ORDER_TABLE)) {
            if (ticketNumber.equals(order.get("TicketNumber"))) return order;
        }
        // Thrown as an AssertionError carrying the ticket number, so a missing order shows up as a
        // test failure that names it.
        throw new AssertionError(ticketNumber);
    }

    private static int state(Fragment row, String attribute) {
        // The model keeps these values as some Number type, and intValue lets them be compared
        // with the int constants; a missing attribute throws here.
        return ((Number) row.get(attribute)).intValue();
    }

    @Test
    public void myOrdersAreRemindedWithdrawnAndAccepted() {
        logOn();
        screen.openDrawer().tap("Service catalog");
        closeDrawerAndNotices();
        screen.tap("Orders").tap("Office 365 License");
        assertTrue(screen.text(), screen.shows("status_text: Open") && screen.shows("step_text: Thomas Schulz Pending"));

        // Remind uses the deny_comment dialog; one reminder makes the Reminders count 1.
        screen.tap("Remind").type("deny_comment", "Please decide this week").tap("done_deny");
        assertEquals(1, state(order("ORD-00005"), "Reminders"));
        screen.tap("Withdraw").type("deny_comment", "Not needed any more").tap("done_deny");
        assertEquals(ServiceStoreModel.ORDER_STATE_WITHDRAWN, state(order("ORD-00005"), "State"));
        assertTrue(screen.text(), screen.shows("status_text: Withdrawn")
                && screen.shows("step_text: Thomas Schulz, reminded 1 time Withdrawn") && !offers("Remind"));

        // A delivered order: denying it without a reason is refused on the screen, then it is accepted.
        screen.back();
        closeDrawerAndNotices();
        screen.tap("Docking Station");
        assertTrue(screen.text(), screen.shows("status_text: Provisioned"));
        // Tapping done with an empty comment keeps the dialog open with a field error, so
        // cancel_deny must close it before Accept.
        screen.tap("Deny").tap("done_deny");
        assertTrue(screen.text(), screen.shows("deny_comment: [Reason] (error: Please enter comment)"));
        screen.tap("cancel_deny").tap("Accept").tap("done_accept_service");
        assertEquals(ServiceStoreModel.ORDER_STATE_FULFILLED, state(order("ORD-00002"), "State"));
        assertTrue(screen.text(), screen.shows("status_text: Fulfilled") && screen.shows("step_text: Demo User Accepted")
                && !offers("Accept"));

        // A link to an order opens its detail.
        screen.openLink("m42mobile://catalog/openorders?openorder=ORD-00003");
        // The link opens over the order screens, so whatever lands on top is cleared before the
        // detail is checked.
        closeDrawerAndNotices();
        assertTrue(screen.text(), screen.activity() instanceof ServiceCatalogOpenOrderDetailActivity
                && screen.shows("Standard Laptop") && screen.shows("status_text: Approved"));
    }

    @Test
    public void bookedServicesAreWithdrawnDeniedRepairedAndReturned() {
        logOn();
        screen.openDrawer().tap("Service catalog");
        closeDrawerAndNotices();
        screen.tap("Services");
        String shown = screen.text();
        assertTrue(shown, shown.contains("Office 365 License") && shown.contains("Docking Station")
                && shown.contains("VPN Access") && !shown.contains("Shared Mailbox"));

        screen.tap("Office 365 License").tap("Withdraw");
        assertTrue(screen.text(), screen.shows("status_text: Withdrawn") && !offers("Withdraw"));
        screen.back();
        closeDrawerAndNotices();
        // A withdrawn service drops out of the Services list.
        assertFalse(screen.text(), screen.shows("Office 365 License"));

        // The replacement refuses a denial without a reason (the dialog sends it unchecked): the refusal is
        // reported and nothing changes.
        screen.tap("Docking Station").tap("Deny").tap("done_deny");
        assertTrue(screen.text(), screen.shows("The web service answered with an error"));
        screen.tap("OK");
        // State and pending step are read after the error to show the refused denial changed
        // nothing.
        assertEquals(ServiceStoreModel.ORDER_STATE_PROVISIONED, state(order("ORD-00002"), "State"));
        assertTrue(screen.text(), screen.shows("step_text: Demo User Pending"));
        screen.tap("Deny").type("deny_comment", "Only one display port works").tap("done_deny");
        assertEquals(ServiceStoreModel.ORDER_STATE_ACCEPTANCE_DENIED, state(order("ORD-00002"), "State"));
        assertTrue(screen.text(), screen.shows("status_text: Acceptance denied"));
        screen.back();
        closeDrawerAndNotices();

        screen.tap("VPN Access").tap("Repair").tap("OK");
        assertTrue(screen.text(), !offers("Repair") && offers("Return"));
        screen.tap("Return");
        assertTrue(screen.text(), screen.shows("The return of the service was ordered") && !offers("Return"));
        // The repair and the return each create a new order, numbered in the order the actions
        // were tapped: ORD-00010 for the repair, then ORD-00011 for the return.
        Fragment repair = order("ORD-00010");
        Fragment giveBack = order("ORD-00011");
        assertEquals(ServiceStoreModel.ORDER_TYPE_REPAIR, state(repair, "OrderType"));
        assertEquals(ServiceStoreModel.ORDER_TYPE_UNINSTALL, state(giveBack, "OrderType"));
        // The return order's first booking names the service being given back.
        assertEquals("VPN Access", ((Fragment) model.getBookings(giveBack).get(0).get("Service")).get("Name"));

        // Report a problem with the service: the new ticket dialog of the support section.
        screen.tap("Create incident");
        // Either an open dialog or the support_new_ticket view counts as the new ticket form.
        assertTrue(screen.text(), screen.topDialog() != null || screen.shows("support_new_ticket"));
    }

    @Test
    public void ordersAreApprovedAndDeclinedFromTheDashboardTheDetailAndTheNotification() {
        // The new order reuses ORD-00009's requester for both of the first two arguments. It is
        // added before logon so the dashboard loads it.
        Fragment john = (Fragment) order("ORD-00009").get("Requester");
        Fragment monitor = model.addOrder(john, john, ServiceStoreModel.ORDER_TYPE_INSTALL, 0, "A bigger screen");
        model.addBooking(monitor, model.getServiceByName("27 inch Monitor"), null);
        logOn();
        screen.openDrawer().tap("Dashboard");
        // The widget's list shows its first two rows, newest first.
        assertTrue(screen.text(), screen.shows("title: 27 inch Monitor") && screen.shows("title: VPN Access, Wireless Mouse"));

        // The notification's actions: approve at once, decline with the reason typed in the overlay.
        Fragment laptopOrder = order("ORD-00008");
        // Approving needs no reason, so the order and every one of its bookings must become
        // approved at once.
        notificationAction(laptopOrder, true);
        assertEquals(ServiceStoreModel.ORDER_STATE_APPROVED, state(laptopOrder, "State"));
        for (Fragment booking : model.getBookings(laptopOrder)) {
            assertEquals(ServiceStoreModel.DECISION_YES, state(booking, "ApprovalStatus"));
        }
        ApprovalNotificationService overlay = notificationAction(monitor, false);
        // The overlay's view is a private field read by reflection; send must stay disabled until
        // a reason is typed.
        View send = ReflectionHelpers.<View>getField(overlay, "view").findViewById(com.cyravia.m42mobile.R.id.send);
        assertFalse(send.isEnabled());
        ((EditText) ReflectionHelpers.<View>getField(overlay, "view").findViewById(com.cyravia.m42mobile.R.id.edit))
                .setText("Not in this year's budget");
        send.performClick();
        // The click starts work that finishes only once the app and the main looper have been
        // drained.
        settleService();
        assertEquals(ServiceStoreModel.ORDER_STATE_DECLINED, state(monitor, "State"));
        assertEquals("Not in this year's budget", monitor.get("DecisionComments"));

        // The widget's row opens the order; a decline needs a reason; the mouse, unchecked, is declined.
        screen.tap("VPN Access, Wireless Mouse");
        assertTrue(screen.text(), screen.activity() instanceof ServiceCatalogApprovalDetailsActivity);
        screen.tap("decline_item_btn").tap("done_deny");
        assertTrue(screen.text(), screen.shows("(error: Please enter comment)"));
        // Tapping Wireless Mouse unchecks it. Approve then approves VPN Access and declines the
        // mouse, while the order as a whole is approved.
        screen.tap("cancel_deny").tap("Wireless Mouse").tap("approve_item_btn");
        closeDrawerAndNotices();
        Fragment vpnOrder = order("ORD-00009");
        assertEquals(ServiceStoreModel.ORDER_STATE_APPROVED, state(vpnOrder, "State"));
        List<Fragment> bookings = model.getBookings(vpnOrder);
        // Bookings are checked by index, so this expects getBookings to list VPN Access first and
        // the mouse second.
        assertEquals(ServiceStoreModel.DECISION_YES, state(bookings.get(0), "ApprovalStatus"));
        assertEquals(ServiceStoreModel.DECISION_NO, state(bookings.get(1), "ApprovalStatus"));

        // Decided orders leave the orders to approve.
        screen.openDrawer().tap("Service catalog");
        closeDrawerAndNotices();
        screen.tap("Approvals");
        String shown = screen.text();
        // ORD-00009 must appear after the "Approved / declined" heading, that is, among the
        // decided orders.
        assertTrue(shown, shown.contains("Nothing to approve")
                && shown.indexOf("Approved / declined") < shown.indexOf("ORD-00009"));
    }

    /** Starts the service with the intent that the approval notification's button carries, as tapping it does. */
    private ApprovalNotificationService notificationAction(Fragment order, boolean accept) {
        // accept chooses approve or decline, and itemId is the order's object id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApprovalNotificationService.class)
                .putExtra("notification_id", 7).putExtra("accept", accept).putExtra("itemId", order.getObjectId());
        ServiceController<ApprovalNotificationService> controller =
                Robolectric.buildService(ApprovalNotificationService.class, intent).create().startCommand(0, 1);
        settleService();
        return controller.get();
    }

    private void settleService() {
        // settle lets the app's screen finish its work, then idle runs anything still queued on
        // the main looper.
        screen.settle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
