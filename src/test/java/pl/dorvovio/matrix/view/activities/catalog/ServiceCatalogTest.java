/*
 * Drives the app through Robolectric against a local catalog server, checking both the app's
 * screens and the server's model. It covers searching the catalog, the options, custom-form and
 * technical-target steps of a service, the cart's totals and deletion, and placing an order. It
 * also checks that the app keeps running when a screen is recreated or a server reply comes late.
 * Each test logs on through openCatalog, acts with taps and typing, and calls
 * closeDrawerAndNotices after every step that may bring up the drawer or a dialog. It then reads
 * carts, orders and bookings straight from the server's model. hold lets a test delay one server
 * method until it counts a latch down.
 */
package pl.dorvovio.matrix.view.activities.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.cyravia.m42mobile.R;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Supplier;

import pl.dorvovio.matrix.AppScreen;
import pl.dorvovio.matrix.WebForm;
import pl.dorvovio.matrix.services.catalog.shoppingcart.CheckChangesShopingCartService;
import stubs.servers.servicestore.Fragment;
import stubs.servers.servicestore.ServiceReply;
import stubs.servers.servicestore.ServiceStoreModel;
import stubs.servers.servicestore.ServiceStoreServer;
import stubs.servers.servicestore.ServiceStoreUser;

/** Browsing the service catalog into the cart, and placing the order from the cart (phone layout). */
@RunWith(RobolectricTestRunner.class)
public class ServiceCatalogTest {

    /**
     * Started afresh for each test, so carts and orders never carry over between tests.
     */
    private ServiceStoreServer server;
    /**
     * The server's data, read and changed directly by the tests without going through the app.
     */
    private ServiceStoreModel model;
    /**
     * The user the logon uses; carts and orders are looked up under this user.
     */
    private ServiceStoreUser demo;
    private AppScreen screen;

    @Before
    public void startServer() throws Exception {
        server = new ServiceStoreServer(0).start();
        model = server.getModel();
        demo = server.getDefaultUser();
    }

    @After
    public void stop() {
        if (screen != null) screen.close();
        server.stop();
    }

    /** Logs on, closes the notice about Google Play services and opens the service catalog. */
    private void openCatalog() {
        screen = AppScreen.launch();
        screen.tap("Add a new account").tap("Service Store account");
        screen.type("logon_user_name", "demo").type("logon_password", "demo").tap("logon_next");
        screen.type("logon_server", "http://localhost").type("logon_domain", "M42")
                .type("logon_port", String.valueOf(server.getPort())).tap("logon_check").tap("logon_start").back();
        screen.openDrawer().tap("Service catalog");
        closeDrawerAndNotices();
    }

    /**
     * Back on the catalog the app may open the drawer again; the other tabs, and a start through a link, may show
     * notices of their own.
     */
    private void closeDrawerAndNotices() {
        // Presses back until no dialog is open and the drawer header's user-name view is not
        // shown; if back never cleared them, this would loop for ever.
        while (screen.topDialog() != null || screen.shows("navigation_header_username")) {
            screen.back();
        }
    }

    @Test
    public void searchOptionsCustomFormAndTargetPutTheServicesInTheCart() throws Exception {
        // The price is set before logging on so the catalog loads it; 0.5 must show as "€ 0.50".
        model.getServiceByName("Standard Laptop").set("Price", 0.5);
        openCatalog();
        assertTrue(screen.text(), screen.shows("Standard Laptop") && screen.shows("Office 365 License"));
        // Opening the catalog must have started the service that checks the cart for changes,
        // found by its class name among the services started so far.
        assertTrue(screen.takeStartedServices().stream().anyMatch(
                started -> CheckChangesShopingCartService.class.getName().equals(started.getComponent().getClassName())));

        screen.tap("action_search");
        // The search action can bring the drawer or a notice up again.
        closeDrawerAndNotices();
        screen.type("service_search_et", "mail");
        // "mail" keeps the mailbox service and drops the laptop, so the list is filtered by the
        // typed text.
        assertTrue(screen.text(), screen.shows("Shared Mailbox") && !screen.shows("Standard Laptop"));
        screen.tap("cancel_search");

        // Options: the preselected mouse goes into the cart below the laptop, whose price under 1 is not free.
        screen.tap("Standard Laptop");
        assertTrue(screen.text(), screen.activity() instanceof ServiceDetailActivity && screen.shows("Options"));
        // Two taps of price_button lead on to the options, where the preselected mouse is listed.
        screen.tap("price_button").tap("price_button");
        assertTrue(screen.text(), screen.shows("Wireless Mouse") && screen.shows("Office 365 License"));
        assertTrue(screen.text(), screen.shows("tv_price_value: € 0.50"));
        // Next and OK add the service with its options, as the cart checks at the end show.
        screen.tap("next_button").tap("OK");
        closeDrawerAndNotices();

        // Custom form, opened from a link: a required field left empty is reported by the page.
        Fragment mailbox = model.getServiceByName("Shared Mailbox");
        // The service id goes into the link, so the detail opens without browsing the catalog.
        screen.openLink("m42mobile://catalog/services?catalogservice=" + mailbox.getId());
        closeDrawerAndNotices();
        assertTrue(screen.text(), screen.activity() instanceof ServiceDetailActivity && screen.shows("Shared Mailbox"));
        screen.tap("price_button").tap("price_button");
        // Fields go as "name=value" pairs joined with "&"; here the mailbox name is left empty.
        WebForm.submit(screen, "Mailbox name=&Members=anna");
        assertTrue(screen.text(), screen.shows("Please fill in Mailbox name."));
        // Back closes the page's message and returns to the form.
        screen.back();
        WebForm.submit(screen, "Mailbox name=Team Alpha&Members=anna, ben");
        closeDrawerAndNotices();

        // Technical target: Next without one is refused, then an account of the user is chosen.
        screen.tap("VPN Access").tap("price_button").tap("price_button");
        screen.tap("next_button");
        assertTrue(screen.text(), screen.shows("Check target"));
        // Back closes the refusal; the first tap picks the user, the second picks the user's
        // administration account.
        screen.back().tap("Demo User (M42\\demo)").tap("Demo User, administration (M42\\demo-admin)").tap("next_button");
        closeDrawerAndNotices();

        // Expected order: laptop, mouse under it, mailbox, VPN, in the order they were added.
        List<Fragment> cart = model.getCartItems(demo);
        assertEquals(4, cart.size());
        assertSame(model.getServiceByName("Standard Laptop"), cart.get(0).get("Service"));
        // The mouse's item points to the laptop's item as its parent, which is how options hang
        // under their service.
        assertSame(cart.get(0), cart.get(1).get("ParentItem"));
        assertSame(model.getServiceByName("Wireless Mouse"), cart.get(1).get("Service"));
        assertEquals("Team Alpha", ((Fragment) cart.get(2).get("FormObject")).get("Mailbox name"));
        // The user's second account, index 1 in model order, is the administration account chosen
        // above.
        Fragment admin = model.getRowsOf(ServiceStoreModel.ACCOUNT_TABLE, "Owner", demo).get(1);
        assertEquals(admin.getId(), cart.get(3).get("TargetId"));
        // The badge counts all four items, the option included.
        assertTrue(screen.text(), screen.shows("shopping_badge: 4"));
    }

    @Test
    public void theCartRemovesAServiceAndPlacesTheOrder() {
        openCatalog();
        // Checkout on an empty cart is refused with a message rather than opening the order form.
        screen.tap("shopping_icon").tap("checkout").tap("checkout");
        assertTrue(screen.text(), screen.shows("Cart is empty"));
        // Two backs leave the message and the cart.
        screen.back().back();
        closeDrawerAndNotices();

        // Items go into the server's cart directly; the app must load them when the cart opens.
        model.addCartItem(demo, model.getServiceByName("Office 365 License"), 1);
        model.addCartItem(demo, model.getServiceByName("Wireless Mouse"), 2);
        screen.tap("shopping_icon");
        assertTrue(screen.text(), screen.activity() instanceof ShoppingCartActivity
                && screen.shows("Office 365 License") && screen.shows("tv_total: 199.80 €"));
        screen.swipe("Office 365 License").tap("delete");
        // The deletion reaches the server at once, leaving only the mice.
        assertEquals(1, model.getCartItems(demo).size());
        assertTrue(screen.text(), !screen.shows("Office 365 License") && screen.shows("tv_total: 49.80 €"));

        // The address checkbox brings up the address fields typed below.
        screen.tap("checkout").type("comment_value", "Please deliver on Monday").tap("checkbox_address");
        screen.type("et_street", "Main Street 1").type("et_zip", "12345").type("et_city", "Springfield").tap("checkout");
        closeDrawerAndNotices();
        // Placing the order empties the cart on the server.
        assertTrue(model.getCartItems(demo).isEmpty());
        Fragment order = model.getOrders(demo).get(0);
        assertEquals("Please deliver on Monday", order.get("Comments"));
        assertEquals("Main Street 1", order.get("Street"));
        assertEquals("Springfield", order.get("City"));
        // The one remaining booking carries the quantity 2 of the mice.
        assertEquals(2, model.getBookings(order).get(0).get("Amount"));
        // With the cart empty the badge is gone.
        assertFalse(screen.shows("shopping_badge"));
        screen.tap("Orders");
        // The ticket number comes from the server's order, so the Orders list must be loaded from
        // the server.
        assertTrue(screen.text(), screen.shows("Wireless Mouse") && screen.shows((String) order.get("TicketNumber")));
    }

    @Test
    public void theCartListStillFollowsTheCartAfterItsViewIsMadeAgain() {
        openCatalog();
        model.addCartItem(demo, model.getServiceByName("Office 365 License"), 1);
        model.addCartItem(demo, model.getServiceByName("Wireless Mouse"), 2);
        screen.tap("shopping_icon");
        assertTrue(screen.text(), screen.shows("tv_total: 199.80 €"));

        // The list's view is destroyed and made again, as when the list comes back from the back stack.
        FragmentManager fm = ((FragmentActivity) screen.activity()).getSupportFragmentManager()
                .findFragmentByTag("ShoppingCartDialogFragment").getChildFragmentManager();
        android.support.v4.app.Fragment list = fm.getFragments().get(0);
        // Detach then attach, each committed at once, destroys the list's view and makes a new one
        // while the fragment itself stays; a list bound only to the old view would no longer
        // follow the cart.
        fm.beginTransaction().detach(list).commitNow();
        fm.beginTransaction().attach(list).commitNow();
        // Lets the new view load before it is swiped.
        screen.settle();

        screen.swipe("Office 365 License").tap("delete");
        assertTrue(screen.text(), !screen.shows("Office 365 License") && screen.shows("tv_total: 49.80 €"));
    }

    /** The system recreates the screen (rotation, process restore) on the options step: the service shows again, and its options go into the cart. */
    @Test
    public void theOptionsStepGoesOnWhenTheScreenIsRecreated() {
        openCatalog();
        screen.tap("Standard Laptop").tap("price_button").tap("price_button");
        // The activity is recreated while on the options step with the laptop chosen.
        screen.recreate();
        assertTrue(screen.text(), screen.shows("order_name: Standard Laptop"));
        // The flow goes on from the detail: the same two taps reach the options, then next and OK
        // add them.
        screen.tap("price_button").tap("price_button").tap("next_button").tap("OK");
        closeDrawerAndNotices();
        List<Fragment> cart = model.getCartItems(demo);
        // Two items: the laptop, then the preselected mouse.
        assertEquals(2, cart.size());
        assertSame(model.getServiceByName("Wireless Mouse"), cart.get(1).get("Service"));
    }

    /** The server answers the method with the reply only once the test lets it go, as a slow server does. */
    private CountDownLatch hold(String method, Supplier<String> reply, String verb) {
        // The latch is awaited inside the server's handler, so the reply is held until the test
        // counts down; every caller must count it down or the request is never answered.
        CountDownLatch go = new CountDownLatch(1);
        server.addMethod(method, call -> {
            go.await();
            // The reply is built only after release, so it reflects the state at that moment.
            return ServiceReply.json(reply.get());
        }, verb);
        return go;
    }

    /**
     * The user leaves the custom form step before the server's version (here of a server older than 8.1.6), or then
     * the form's address, comes back.
     */
    @Test
    public void leavingTheCustomFormBeforeTheServerAnswersKeepsTheAppRunning() {
        openCatalog();
        // Kept so the current version can be put back for the second half.
        String current = model.getProductVersion();
        server.setProductVersion("7.10.0.1");
        // The version request is held, and its reply read from the model only on release.
        CountDownLatch version = hold("ProductVersion", model::getProductVersion, "GET");
        screen.openLink("m42mobile://catalog/services?catalogservice=" + model.getServiceByName("Shared Mailbox").getId());
        closeDrawerAndNotices();
        // The user leaves the step while the version request is still held.
        screen.tap("price_button").tap("price_button").back();
        // Releases the reply after the screen that asked for it has been left; settle lets the app
        // handle it.
        version.countDown();
        screen.settle();
        // With the current version back, the app asks the server for the form's address, which is
        // held in the same way.
        server.setProductVersion(current);
        // The address comes back as the server's CustomForm page.
        CountDownLatch address = hold("GetServiceFormUri", () -> server.getUrl() + "SPS/CustomForm", "POST");
        screen.tap("price_button").tap("price_button").back();
        address.countDown();
        screen.settle();
        // The app must still be on the service's detail after both late replies.
        assertTrue(screen.text(), screen.shows("order_name: Shared Mailbox"));
    }

    /** The page's script calls the app on a thread of its own, as a browser does; the error that it reports shows. */
    @Test
    public void anErrorThatTheCustomFormReportsFromItsScriptIsShown() throws Exception {
        openCatalog();
        screen.tap("Shared Mailbox").tap("price_button").tap("price_button");
        WebView form = (WebView) screen.activity().findViewById(R.id.wv_product_custom_form);
        // The object the page calls under the name "myhandler", taken from Robolectric's shadow of
        // the WebView.
        Object page = shadowOf(form).getJavascriptInterface("myhandler");
        Method showError = page.getClass().getMethod("showError", String.class);
        // Made accessible in case the interface class is not public, since reflection would then
        // refuse the call.
        showError.setAccessible(true);
        // A one-element array holds the error, as the thread's lambda can only use effectively
        // final locals.
        Throwable[] thrown = new Throwable[1];
        Thread script = new Thread(() -> {
            try {
                showError.invoke(page, "Please fill in Mailbox name.");
            } catch (ReflectiveOperationException e) {
                // An exception thrown by showError arrives wrapped in InvocationTargetException;
                // its cause is the error itself.
                thrown[0] = e.getCause();
            }
        });
        script.start();
        // Join waits for the call; settle then runs what it posted to the main thread.
        script.join();
        screen.settle();
        // The call from a background thread must not throw.
        assertNull(thrown[0]);
        assertTrue(screen.text(), screen.shows("Please fill in Mailbox name."));
    }

    /** A server older than 8.1.6, here 7.10, gets the custom form page that the app opens itself, not asked for its form's address. */
    @Test
    public void aServerOlderThan816WithATwoDigitMinorPartGetsTheOldCustomForm() {
        openCatalog();
        ByteArrayOutputStream requests = new ByteArrayOutputStream();
        // Autoflush, so each request line is in the buffer when it is read.
        server.setLog(new PrintStream(requests, true));
        server.setProductVersion("7.10.0.1");
        screen.tap("Shared Mailbox").tap("price_button").tap("price_button");
        WebView form = (WebView) screen.activity().findViewById(R.id.wv_product_custom_form);
        // The version is asked for and answered with 200, but the form's address is never asked
        // for.
        assertTrue(requests.toString(), requests.toString().contains("ProductVersion -> 200"));
        assertFalse(requests.toString(), requests.toString().contains("GetServiceFormUri"));
        // The WebView instead loads the server's CustomForm page with the service id in the query.
        assertTrue(shadowOf(form).getLastLoadedUrl(), shadowOf(form).getLastLoadedUrl().contains("/SPS/CustomForm?ServiceID="
                + model.getServiceByName("Shared Mailbox").getId()));
    }
}
