package com.cyravia.mcm.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.utils.Tools;
import com.cyravia.mcm.utils.realm.RealmConfig;

import io.realm.Realm;
import pl.dorvovio.matrix.AppScreen;
import stubs.servers.microsoftonline.MicrosoftOnlineServer;
import stubs.servers.servicestore.ServiceStoreServer;
import stubs.servers.sharepoint.SharePointServer;

/**
 * On a SharePoint 2013 source: the sign-in with basic
 * credentials and with Office 365 (a wrong password refused), and what the app lists, opens, keeps, finds, creates,
 * uploads, copies, moves, deletes, checks out, checks in and undoes through the REST API with its form digest, as the
 * replacement keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class Sharepoint2013Test {
    private static final String LIBRARY = "/" + SharePointServer.LIBRARY;

    private ServiceStoreServer server;
    private MicrosoftOnlineServer microsoftOnline;
    private SharePointServer sharePoint;
    private AppScreen screen;

    @Before
    public void startServers() throws Exception {
        DocumentsTest.freshProcess();
        server = new ServiceStoreServer(0).start();
        microsoftOnline = new MicrosoftOnlineServer().start();
        sharePoint = new SharePointServer().start(false, 0);
    }

    @After
    public void stop() {
        if (screen != null) screen.close();
        sharePoint.stop();
        microsoftOnline.stop();
        server.stop();
    }

    /** The names in the replacement's folder, a folder's with a slash. */
    private List<String> list(String folder) {
        List<String> names = new ArrayList<String>();
        for (SharePointServer.Entry entry : sharePoint.children(folder)) {
            names.add(entry.getName() + (entry.folder ? "/" : ""));
        }
        return names;
    }

    @Test
    public void basicSignInListsOpensKeepsFindsChangesAndChecksOutTheLibrarysFiles() throws Exception {
        screen = DocumentsTest.openDocuments(server);
        DocumentsTest.addSource(screen, "SharePoint", "Team site", sharePoint.getUrl(), SharePointServer.DEMO_USER,
                SharePointServer.DEMO_PASSWORD);
        screen.tap("Team site").tap("Shared Documents");
        assertTrue(screen.text(), screen.shows("directory_name: Projects\ndirectory_name: Reports\ndirectory_name: logo.png\ndirectory_name: readme.txt"));

        // Opened and kept offline, after the storage permission.
        screen.tap("readme.txt");
        List<Intent> opened = screen.takeIntentsForOtherApps();
        assertEquals(1, opened.size());
        assertEquals("text/plain", opened.get(0).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        screen.tap("expand_file_view@readme.txt").tap("Download to local files").tap("Allow").tap("Download to local files");
        assertTrue(screen.text(), screen.shows("downloaded_label: Downloaded"));

        // Search finds the files by name in the whole site.
        screen.back().tap("Search").type("search_field", "q").tap("search_button");
        assertTrue(screen.text(), screen.shows("item_name: q1.txt\nitem_name: q2.txt"));

        // A new folder and an upload, each after a form digest.
        screen.back().tap("sources_fab").tap("New folder").type("materialEditText_addFolder", "Invoices").tap("btn_done");
        File picked = File.createTempFile("upload", "").toPath().resolveSibling("agenda.txt").toFile();
        Files.write(picked.toPath(), "Agenda of the kick-off.".getBytes(StandardCharsets.UTF_8));
        screen.tap("sources_fab").tap("Upload from device").pick(picked).back().back();
        assertTrue(screen.text(), screen.shows("directory_name: Invoices") && screen.shows("directory_name: agenda.txt"));
        assertArrayEquals(Files.readAllBytes(picked.toPath()), sharePoint.get(LIBRARY + "/agenda.txt").content);

        // Copied and moved through the folder picker, then deleted.
        screen.tap("expand_file_view@agenda.txt").tap("Copy").tap("Team site").tap("Shared Documents").tap("Projects").tap("done_button");
        assertTrue(screen.text(), screen.shows("Item copied"));
        screen.tap("expand_file_view@logo.png").tap("Move").tap("Team site").tap("Shared Documents").tap("Invoices").tap("done_button");
        assertTrue(screen.text(), screen.shows("Item moved"));
        screen.tap("expand_file_view@agenda.txt").tap("Delete from Team site").tap("OK");
        assertTrue(screen.text(), screen.shows("The file was deleted from the server"));
        assertEquals(Arrays.asList("Invoices/", "Projects/", "readme.txt", "Reports/"), list(LIBRARY));
        assertEquals(Arrays.asList("agenda.txt"), list(LIBRARY + "/Projects"));
        assertEquals(Arrays.asList("logo.png"), list(LIBRARY + "/Invoices"));

        // Checked out and in again.
        screen.tap("expand_file_view@readme.txt").tap("Check out");
        assertTrue(screen.text(), screen.shows("checkout_label: Checked out"));
        assertEquals(SharePointServer.DEMO_USER, sharePoint.get(LIBRARY + "/readme.txt").checkedOutBy);
        screen.tap("Check in");
        assertTrue(screen.text(), screen.shows("The file was checked in"));
        assertNull(sharePoint.get(LIBRARY + "/readme.txt").checkedOutBy);

        // A file that another user holds is locked (423): the app names him and undoes his check-out.
        screen.back().tap("Reports").tap("expand_file_view@q2.txt").tap("Check out");
        assertTrue(screen.text(), screen.shows("The file has been checked out by  Ben Miller"));
        screen.tap("Undo check out");
        assertTrue(screen.text(), screen.shows("The check out was undone"));
        assertNull(sharePoint.get(LIBRARY + "/Reports/q2.txt").checkedOutBy);
    }

    @Test
    public void office365SignInRefusesAWrongPasswordAndSignsTheSiteInWithItsToken() throws Exception {
        screen = DocumentsTest.openDocuments(server);
        screen.tap("Add source").tap("SharePoint").tap("Office 365");
        DocumentsTest.fillForm(screen, "Contoso", sharePoint.getUrl(), MicrosoftOnlineServer.USER, "wrong");
        screen.tap("Contoso");
        assertTrue(screen.text(), screen.shows("Sign-in failed: The entered and stored passwords do not match."));

        // With the right password the token service's token gives the site's cookies, which sign the calls.
        screen.swipe("Contoso").tap("Edit").type("password_edit_text", MicrosoftOnlineServer.PASSWORD).tap("done_button");
        screen.tap("Contoso").tap("Shared Documents").tap("expand_file_view@readme.txt").tap("Check out");
        assertTrue(screen.text(), screen.shows("checkout_label: Checked out"));
        assertEquals(MicrosoftOnlineServer.USER, sharePoint.get(LIBRARY + "/readme.txt").checkedOutBy);
    }

    /** A download that can't be written (a folder stands at its local place) is not kept marked as downloaded. */
    @Test
    public void aDownloadThatCannotBeWrittenIsNotMarkedDownloaded() throws Exception {
        screen = DocumentsTest.openDocuments(server);
        DocumentsTest.addSource(screen, "SharePoint", "Team site", sharePoint.getUrl(), SharePointServer.DEMO_USER,
                SharePointServer.DEMO_PASSWORD);
        screen.tap("Team site").tap("Shared Documents");
        Realm realm = Realm.getInstance(RealmConfig.getConfig(screen.activity()));
        String id = realm.where(Item.class).equalTo("name", "readme.txt").findFirst().getId();
        assertTrue(new File(Tools.getLocalRootFolder() + id).mkdirs());
        screen.tap("expand_file_view@readme.txt").tap("Download to local files").tap("Allow").tap("Download to local files");
        assertFalse(realm.where(Item.class).equalTo("id", id).findFirst().getFile().isDownloaded());
        realm.close();
    }
}
