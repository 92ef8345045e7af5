/*
 * Drives the app against a plain SharePoint server and a service store, and checks the server's
 * state through sharePoint.get. That call returns an entry with content and checkedOutBy, or null
 * when no item has the path. addSource walks the wizard with one of the sign-in kinds and the 2010
 * API, and then opens the new source. The certificate test starts its own https server and MDM
 * server, delivers the app settings through SBMCMAgentService.install, and stops those servers in
 * its own finally block, because stop only knows the ones that startServers started.
 */
package com.cyravia.mcm.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.velledor.epic.companion.ss.SBMCMAgentService;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import pl.dorvovio.matrix.AppDriver;
import pl.dorvovio.matrix.AppScreen;
import pl.dorvovio.matrix.WebForm;
import stubs.servers.servicestore.ServiceStoreServer;
import stubs.servers.sharepoint.SharePointServer;
import stubs.servers.silverback.SilverbackServer;

/**
 * On a SharePoint 2010 source: each sign-in kind that the wizard offers
 * (basic, forms, web form) refuses a wrong password and then signs in; the listing, opening, an offline copy, search,
 * a new folder, an upload, a rename, a copy, a move, a deletion, check-out, check-in and undoing another user's
 * check-out, each seen on the SharePoint replacement; a site that the MDM hands out with a client certificate
 * is reached over https through that certificate.
 */
@RunWith(RobolectricTestRunner.class)
public class Sharepoint2010Test {

    /**
     * Path of the document library on the server, which the app lists as Shared Documents; every
     * server path checked here starts with it.
     */
    private static final String LIBRARY = "/Shared Documents";

    private ServiceStoreServer server;
    private SharePointServer sharePoint;
    private AppScreen screen;

    @Before
    public void startServers() throws Exception {
        DocumentsTest.freshProcess();
        server = new ServiceStoreServer(0).start();
        // The first argument is false here and true in the certificate test, whose server is
        // reached over https.
        sharePoint = new SharePointServer().start(false, 0);
    }

    @After
    public void stop() {
        if (screen != null) screen.close();
        sharePoint.stop();
        server.stop();
    }

    /** Adds a SharePoint 2010 source of the sign-in kind with the wizard and taps it. */
    private void addSource(String name, String kind, String password) {
        // The password given is stored with the source. Tests pass a wrong one to see the failure
        // and then correct it through Edit. Tapping the name at the end opens the source at once,
        // so the sign-in happens inside this call.
        screen.tap("Add source").tap("SharePoint").type("source_name_et", name).type("source_url_et", sharePoint.getUrl())
                .type("source_username_et", SharePointServer.DEMO_USER).type("password_edit_text", password).tap(kind)
                .tap("source_api_2010").tap("done_button").tap(name);
    }

    @Test
    public void aBasicSourceIsBrowsedOpenedKeptSearchedAndChanged() throws Exception {
        screen = DocumentsTest.openDocuments(server);
        addSource("Team", "Basic Authentication", "wrong");
        // The message carries the server's 401 status.
        assertTrue(screen.text(), screen.shows("Sign-in failed: 401 Unauthorized"));
        // A swipe shows Edit on the source row. Only the password is retyped, and the other fields
        // stay as the wizard saved them.
        screen.swipe("Team").tap("Edit").type("password_edit_text", SharePointServer.DEMO_PASSWORD).tap("done_button");
        screen.tap("Team").tap("Shared Documents");
        // Folders are listed before files. The shows check fixes this order, because the rows are
        // joined with newlines.
        assertTrue(screen.text(), screen.shows("directory_name: Projects\ndirectory_name: Reports\ndirectory_name: logo.png\ndirectory_name: readme.txt"));

        // Opened, the file is downloaded and handed to another app; another is kept offline.
        screen.tap("readme.txt");
        List<Intent> opened = screen.takeIntentsForOtherApps();
        assertEquals(1, opened.size());
        assertEquals("text/plain", ((Intent) opened.get(0).getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // Tapped twice: the first tap only raises the storage prompt, and the second tap after
        // Allow keeps the file.
        screen.tap("expand_file_view@readme.txt").tap("Download to local files").tap("Allow").tap("Download to local files");
        assertTrue(screen.text(), screen.shows("downloaded_label: Downloaded"));

        // Both results are in Reports. The missing readme.txt shows that the results are filtered
        // by name and are not the whole listing.
        screen.tap("Search").type("search_field", "q").tap("search_button");
        assertTrue(screen.text(), screen.shows("item_name: q1.txt\nitem_name: q2.txt"));
        assertFalse(screen.text(), screen.shows("item_name: readme.txt"));
        // Leaves search and returns to the library listing that the next steps use.
        screen.back();

        // A new folder, then a rename, a copy and a move, each seen on the server.
        screen.tap("sources_fab").tap("New folder").type("materialEditText_addFolder", "Invoices").tap("btn_done");
        // A non-null entry at the new path means that the folder exists on the server, not only on
        // screen.
        assertNotNull(screen.text(), sharePoint.get(LIBRARY + "/Invoices"));
        assertTrue(screen.text(), screen.shows("directory_name: Invoices"));
        // Renamed to team logo, the file becomes team logo.png, so the extension is kept. The null
        // old path below shows a rename rather than a copy.
        screen.tap("expand_file_view@logo.png").tap("Change name").type("rename_name", "team logo").tap("Save");
        assertNotNull(sharePoint.get(LIBRARY + "/team logo.png"));
        assertNull(sharePoint.get(LIBRARY + "/logo.png"));
        screen.tap("expand_file_view@team logo.png").tap("Copy").tap("Team").tap("Shared Documents").tap("Projects").tap("done_button");
        assertTrue(screen.text(), screen.shows("Item copied"));
        // Same bytes at both paths, and the original stays in place.
        assertArrayEquals(sharePoint.get(LIBRARY + "/team logo.png").content, sharePoint.get(LIBRARY + "/Projects/team logo.png").content);
        // Unlike the copy, the move leaves nothing at the old path.
        screen.tap("expand_file_view@team logo.png").tap("Move").tap("Team").tap("Shared Documents").tap("Invoices").tap("done_button");
        assertTrue(screen.text(), screen.shows("Item moved"));
        assertNull(sharePoint.get(LIBRARY + "/team logo.png"));
        assertNotNull(sharePoint.get(LIBRARY + "/Invoices/team logo.png"));

        // The offline copy is uploaded into Reports; q1.txt is deleted there.
        screen.tap("Reports").tap("sources_fab").tap("Upload from local files").tap("readme.txt");
        assertTrue(screen.text(), screen.shows("The file was uploaded"));
        // The uploaded bytes equal the library's readme.txt, the file the offline copy came from.
        assertArrayEquals(sharePoint.get(LIBRARY + "/readme.txt").content, sharePoint.get(LIBRARY + "/Reports/readme.txt").content);
        // The delete item is labelled with the source's name, Team.
        screen.tap("expand_file_view@q1.txt").tap("Delete from Team").tap("OK");
        assertNull(sharePoint.get(LIBRARY + "/Reports/q1.txt"));
        assertTrue(screen.text(), screen.shows("directory_name: q2.txt\ndirectory_name: readme.txt"));
        // Not only the row but any text naming q1.txt must be gone.
        assertFalse(screen.text(), screen.shows("q1.txt"));
    }

    @Test
    public void formsAndWebFormSignInsAndCheckOutCheckInAndUndo() throws Exception {
        screen = DocumentsTest.openDocuments(server);
        // The web form: a wrong password shows the sign-in page again, the right one signs in.
        addSource("Team web", "Web Forms", SharePointServer.DEMO_PASSWORD);
        // The field names are the control names of the sign-in page, and the password is appended
        // to this string.
        String form = "ctl00$PlaceHolderMain$signInControl$UserName=" + SharePointServer.DEMO_USER + "&ctl00$PlaceHolderMain$signInControl$password=";
        // submit returns the text of the page it gets back, so the refusal can be checked on that
        // page directly.
        assertTrue(WebForm.submit(screen, form + "wrong").contains("could not sign you in"));
        WebForm.submit(screen, form + SharePointServer.DEMO_PASSWORD);
        // Once signed in, the breadcrumb shows the source, and its only entry is the library.
        assertTrue(screen.text(), screen.shows("crumb_back_text: Team web\ndirectory_name: Shared Documents"));

        // Back to the list of sources before the second source is added.
        screen.tap("crumb_back");
        // Forms sign-in with a wrong password fails with the same 401 message as basic sign-in.
        addSource("Team forms", "Form Authentication", "wrong");
        assertTrue(screen.text(), screen.shows("Sign-in failed: 401 Unauthorized"));
        screen.swipe("Team forms").tap("Edit").type("password_edit_text", SharePointServer.DEMO_PASSWORD).tap("done_button");
        screen.tap("Team forms").tap("Shared Documents").tap("Reports");

        // Checked out, the file is locked for others; checked in, it is free and holds the app's copy.
        screen.tap("expand_file_view@q1.txt").tap("Check out");
        assertTrue(screen.text(), screen.shows("The file is checked out"));
        // The server records the signed-in user as the one holding the file.
        assertEquals(SharePointServer.DEMO_USER, sharePoint.get(LIBRARY + "/Reports/q1.txt").checkedOutBy);
        screen.tap("expand_file_view@q1.txt").tap("Check in");
        assertTrue(screen.text(), screen.shows("The file was checked in"));
        // Check-in clears the holder.
        assertNull(sharePoint.get(LIBRARY + "/Reports/q1.txt").checkedOutBy);

        // q2.txt is checked out by Ben: the app names him and undoes his check-out.
        screen.tap("expand_file_view@q2.txt").tap("Check out");
        assertTrue(screen.text(), screen.shows("The file has been checked out by  Ben Miller"));
        screen.tap("Undo check out");
        // Only the presence of a snackbar is checked here; whether the undo took effect is read on
        // the server next.
        assertTrue(screen.text(), screen.shows("snackbar_text"));
        assertNull(sharePoint.get(LIBRARY + "/Reports/q2.txt").checkedOutBy);
    }

    @Test
    public void aSiteWithTheMdmsClientCertificateSignsInOverHttps() throws Exception {
        // A separate https server for this test only, stopped in the finally block.
        SharePointServer secure = new SharePointServer().start(true, 0);
        SilverbackServer silverback = new SilverbackServer(0).start();
        try {
            // Stores the client certificate read from the keystore file named by the
            // stubs.servers.keyStore system property.
            silverback.putCertificate(5, Files.readAllBytes(Paths.get(System.getProperty("stubs.servers.keyStore"))), "changeit");
            // Points the agent at this MDM server for the driver's device id, so the app's
            // settings come from there.
            SBMCMAgentService.install(silverback.getUrl(), AppDriver.DEVICE_UDID);
            // The MDM's SharePoint site (Intranet, its account's user and password) on this server, as a 2010 site.
            silverback.setAppSettings(AppDriver.DEVICE_UDID, "com.cyravia.m42mobile", AppDriver.SILVERBACK_SETTINGS
                    .replace("https://intranet.example/sites/it", secure.getUrl()).replace("SharePoint 2013", "SharePoint 2010")
                    .replace("\"AccessModel\": \"2013\"", "\"AccessModel\": \"2010\"").replace("SILVERSYNC", "http://localhost:1")
                    .replace("SILVERBACK", silverback.getUrl()).replace("PORT", String.valueOf(server.getPort())));
            // The site first knows the user with another password, so the credentials from the
            // settings are refused with a 401.
            secure.addUser("demo", "other", "Demo User");
            // Documents is reached through the drawer, without adding a source, because the source
            // comes from the MDM settings.
            screen = AppScreen.launch().back().openDrawer().tap("Documents").tap("Sources");
            screen.tap("Intranet");
            assertTrue(screen.text(), screen.shows("Sign-in failed: 401 Unauthorized"));
            // The user is added again with the matching password. The retry then succeeds without
            // editing the source.
            secure.addUser("demo", "demo", "Demo User");
            screen.tap("Intranet").tap("Shared Documents");
            assertTrue(screen.text(), screen.shows("directory_name: Projects\ndirectory_name: Reports"));
        } finally {
            // Both extra servers are stopped even when an assertion fails.
            silverback.stop();
            secure.stop();
        }
    }
}
