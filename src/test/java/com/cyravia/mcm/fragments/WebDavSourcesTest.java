package com.cyravia.mcm.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;

import com.cyravia.mcm.R;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.utils.Tools;
import com.cyravia.mcm.utils.realm.RealmConfig;
import com.cyravia.mcm.utils.security_file.EncryptionTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import io.realm.Realm;
import pl.dorvovio.matrix.AppScreen;
import stubs.servers.servicestore.ServiceStoreServer;
import stubs.servers.webdav.WebDavServer;

/**
 * For a WebDAV and an ownCloud source, on the WebDAV replacement:
 * sign-in (a wrong password refused), browsing, opening, keeping offline, downloading to the device, and what the app
 * creates, uploads, renames, copies, moves and deletes, seen in the replacement's folders; copies kept offline under
 * Local files, Favourites and Recents, kept encrypted and opened from their rows.
 */
@RunWith(RobolectricTestRunner.class)
public class WebDavSourcesTest {

    private ServiceStoreServer server;
    private WebDavServer webDav;
    private AppScreen screen;

    @Before
    public void startServers() throws Exception {
        DocumentsTest.freshProcess();
        server = new ServiceStoreServer(0).start();
        webDav = new WebDavServer(0).start();
    }

    @After
    public void stop() {
        if (screen != null) screen.close();
        webDav.stop();
        server.stop();
    }

    private static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The id of the item that the source lists under the path (the app's own id, MCM/site/path). */
    private static String itemId(Activity activity, String serverPathEnd) {
        Realm realm = Realm.getInstance(RealmConfig.getConfig(activity));
        try {
            for (Item item : realm.where(Item.class).findAll()) {
                if (item.getServerPath() != null && item.getServerPath().endsWith(serverPathEnd)) return item.getId();
            }
            throw new AssertionError("not listed: " + serverPathEnd);
        } finally {
            realm.close();
        }
    }

    /** How many opens of the app's Realm this thread holds (Realm hands a thread one instance until each open is closed). */
    private static int openRealms(Activity activity) {
        Realm realm = Realm.getInstance(RealmConfig.getConfig(activity));
        int opens = ReflectionHelpers.<Integer>getField(realm, "references") - 1;
        realm.close();
        return opens;
    }

    /** The file that the app handed to another app to show: a copy below the local root or the cache. */
    private File opened(Activity activity) {
        List<Intent> opened = screen.takeIntentsForOtherApps();
        assertEquals(1, opened.size());
        Intent view = opened.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String path = view.getData().getPath();
        return path.startsWith("/mcm_cache/") ? new File(Tools.getCacheRootFolder(activity) + path.substring("/mcm_cache/".length()))
                : new File(Tools.getLocalRootFolder() + path.substring("/mcm_local_files/".length()));
    }

    /** Opens the file's sheet from its row. */
    private AppScreen sheet(String name) {
        return screen.tap("expand_file_view@" + name);
    }

    @Test
    public void webDavSourceSignsInAndItsFilesAreOpenedKeptAndChangedOnTheServer() throws Exception {
        screen = DocumentsTest.openDocuments(server);
        // A wrong password: the server refuses it and the app says so; edited, the source signs in.
        DocumentsTest.addSource(screen, "WebDav", "Team files", webDav.getDavUrl(), WebDavServer.USER, "wrong");
        screen.tap("Team files");
        assertTrue(screen.text(), screen.shows("Sign-in failed: Authentication failed!"));
        screen.swipe("Team files").tap("Edit");
        DocumentsTest.fillForm(screen, "Team files", webDav.getDavUrl(), WebDavServer.USER, WebDavServer.PASSWORD);
        screen.tap("Team files");
        assertTrue(screen.text(), screen.shows("directory_name: archive\ndirectory_name: reports\n"
                + "directory_name: notes.txt\ndirectory_name: plan.txt"));
        screen.tap("reports");
        assertTrue(screen.text(), screen.shows("directory_name: q1.txt\ndirectory_name: q2.txt"));
        screen.tap("crumb_back");

        // Opened, the file is fetched and handed to another app as a plain text view.
        Activity activity = screen.activity();
        sheet("notes.txt").tap("Open");
        List<Intent> opened = screen.takeIntentsForOtherApps();
        assertEquals(1, opened.size());
        Intent view = opened.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        String notesId = itemId(activity, "/dav/notes.txt");
        assertTrue(view.getData().toString(), view.getData().toString().endsWith(notesId));
        assertEquals(text(webDav.file(WebDavServer.DAV, "notes.txt")), text(new File(Tools.getCacheRootFolder(activity) + notesId)));

        // Kept offline once storage is allowed; downloaded to the device by the download manager.
        sheet("notes.txt").tap("Download to local files").tap("Allow").tap("Download to local files");
        assertEquals(text(webDav.file(WebDavServer.DAV, "notes.txt")), text(new File(Tools.getLocalRootFolder() + notesId)));
        assertTrue(screen.text(), screen.shows("directory_name: notes.txt\ndownloaded_label: Downloaded"));
        sheet("plan.txt").tap("Download to device");
        assertTrue(screen.text(), screen.shows("The file was saved in Downloads"));
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertEquals(text(webDav.file(WebDavServer.DAV, "plan.txt")), text(new File(downloads, "plan.txt")));

        // A new folder, a file uploaded from the device into the root, one copied, moved, renamed and deleted.
        screen.tap("sources_fab").tap("New folder").type("materialEditText_addFolder", "Drafts").tap("btn_done");
        assertTrue(webDav.file(WebDavServer.DAV, "Drafts").isDirectory());
        File upload = new File(activity.getCacheDir(), "picked/offsite.txt");
        upload.getParentFile().mkdirs();
        Files.write(upload.toPath(), "Offsite agenda.".getBytes(StandardCharsets.UTF_8));
        screen.tap("sources_fab").tap("Upload from device").pick(upload);
        assertEquals("Offsite agenda.", text(webDav.file(WebDavServer.DAV, "offsite.txt")));
        assertTrue(screen.text(), screen.shows("directory_name: offsite.txt"));
        sheet("notes.txt").tap("Copy").tap("Team files").tap("reports").tap("Copy here");
        assertEquals("Notes of the team meeting.", text(webDav.file(WebDavServer.DAV, "reports/notes.txt")));
        sheet("plan.txt").tap("Move").tap("Team files").tap("archive").tap("Move here");
        assertTrue(webDav.file(WebDavServer.DAV, "archive/plan.txt").exists());
        assertFalse(webDav.file(WebDavServer.DAV, "plan.txt").exists());
        // A new name with a space (the server gets it encoded in the URL).
        sheet("offsite.txt").tap("Change name").type("rename_name", "offsite agenda").tap("Save");
        assertFalse(webDav.file(WebDavServer.DAV, "offsite.txt").exists());
        assertEquals("Offsite agenda.", text(webDav.file(WebDavServer.DAV, "offsite agenda.txt")));
        assertFalse(screen.text(), screen.shows("directory_name: offsite.txt"));
        screen.tap("archive");
        sheet("plan.txt").tap("Delete from Team files").tap("OK");
        assertFalse(webDav.file(WebDavServer.DAV, "archive/plan.txt").exists());
        assertFalse(screen.text(), screen.shows("plan.txt"));
    }

    /** Documents with the WebDAV source "Team files" added and opened. */
    private AppScreen openTeamFiles() {
        screen = DocumentsTest.addSource(DocumentsTest.openDocuments(server), "WebDav", "Team files", webDav.getDavUrl(),
                WebDavServer.USER, WebDavServer.PASSWORD);
        return screen.tap("Team files");
    }

    /** Scrolling a source's listing and checking its selection bar leave no Realm instance open. */
    @Test
    public void scrollingAListingLeavesNoRealmOpen() throws Exception {
        openTeamFiles();
        Activity activity = screen.activity();
        int opens = openRealms(activity);
        ReflectionHelpers.callInstanceMethod(activity.findViewById(R.id.directory_list), "dispatchOnScrolled",
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 10));
        assertEquals(opens, openRealms(activity));
    }

    /** Checking whether the selection bar of a source's listing shows leaves no Realm instance open. */
    @Test
    public void checkingTheSelectionBarLeavesNoRealmOpen() throws Exception {
        openTeamFiles();
        int opens = openRealms(screen.activity());
        SourcesFragment.getInstance().checkMultiselectionViewVisibility();
        assertEquals(opens, openRealms(screen.activity()));
    }

    /** A copy that the server refuses (the file was deleted there meanwhile) is reported as failed, not also as done. */
    @Test
    public void aWebDavCopyThatTheServerRefusesIsNotReportedAsDone() throws Exception {
        openTeamFiles();
        assertTrue(webDav.file(WebDavServer.DAV, "notes.txt").delete());
        sheet("notes.txt").tap("Copy").tap("Allow");
        sheet("notes.txt").tap("Copy").tap("Team files").tap("reports").tap("Copy here");
        assertFalse(webDav.file(WebDavServer.DAV, "reports/notes.txt").exists());
        assertFalse(screen.text(), screen.shows("Item copied"));
    }

    /** A file uploaded from Local files that the server refuses (its folder is a file there now) is not reported as uploaded. */
    @Test
    public void aWebDavUploadThatTheServerRefusesIsNotReportedAsDone() throws Exception {
        openTeamFiles();
        sheet("notes.txt").tap("Download to local files").tap("Allow").tap("Download to local files");
        screen.tap("archive");
        assertTrue(webDav.file(WebDavServer.DAV, "archive").delete());
        webDav.put(WebDavServer.DAV, "archive", "Not a folder.");
        screen.tap("sources_fab").tap("Upload from local files").tap("notes.txt");
        assertFalse(screen.text(), screen.shows("The file was uploaded"));
    }

    /** Two files deleted together, one of which the server no longer has, are not reported as deleted. */
    @Test
    public void aWebDavDeleteOfSeveralFilesThatTheServerRefusesIsNotReportedAsDone() throws Exception {
        openTeamFiles();
        assertTrue(webDav.file(WebDavServer.DAV, "notes.txt").delete());
        screen.press("notes.txt").tap("plan.txt").tap("delete_image").tap("OK");
        assertTrue(screen.text(), screen.shows("The file could not be deleted from the server"));
        assertFalse(screen.text(), screen.shows("The file was deleted from the server"));
    }

    /** A file deleted from its sheet that the server no longer has is not reported as deleted. */
    @Test
    public void aWebDavDeleteThatTheServerRefusesIsNotReportedAsDone() throws Exception {
        openTeamFiles();
        assertTrue(webDav.file(WebDavServer.DAV, "notes.txt").delete());
        sheet("notes.txt").tap("Delete from Team files").tap("OK");
        assertTrue(screen.text(), screen.shows("The file could not be deleted from the server"));
        assertFalse(screen.text(), screen.shows("The file was deleted from the server"));
    }

    /** A file renamed inside a folder whose name holds the file's name stays in that folder; only its name changes. */
    @Test
    public void aWebDavFileRenamedInsideAFolderThatHoldsItsNameStaysThere() throws Exception {
        screen = DocumentsTest.openDocuments(server);
        DocumentsTest.addSource(screen, "WebDav", "Team files", webDav.getDavUrl(), WebDavServer.USER, WebDavServer.PASSWORD);
        webDav.put(WebDavServer.DAV, "notes.txt-drafts/notes.txt", "Draft notes.");
        screen.tap("Team files").tap("notes.txt-drafts");
        sheet("notes.txt").tap("Change name").type("rename_name", "final").tap("Save");
        assertEquals("Draft notes.", text(webDav.file(WebDavServer.DAV, "notes.txt-drafts/final.txt")));
        assertFalse(webDav.file(WebDavServer.DAV, "notes.txt-drafts/notes.txt").exists());
    }

    @Test
    public void ownCloudSourceSignsInAndItsFilesAreOpenedKeptAndChangedOnTheServer() throws Exception {
        screen = DocumentsTest.openDocuments(server);
        DocumentsTest.addSource(screen, "OwnCloud", "Cloud", webDav.getOwnCloudUrl(), WebDavServer.USER, "wrong");
        screen.tap("Cloud");
        assertTrue(screen.text(), screen.shows("Authentication failed!"));
        screen.swipe("Cloud").tap("Edit");
        DocumentsTest.fillForm(screen, "Cloud", webDav.getOwnCloudUrl(), WebDavServer.USER, WebDavServer.PASSWORD);
        screen.tap("Cloud");
        assertTrue(screen.text(), screen.shows("directory_name: photos\ndirectory_name: projects\ndirectory_name: readme.txt"));
        screen.tap("projects");
        assertTrue(screen.text(), screen.shows("directory_name: budget.txt"));

        // Opened, kept offline and downloaded to the device.
        Activity activity = screen.activity();
        sheet("budget.txt").tap("Open");
        Intent view = screen.takeIntentsForOtherApps().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", view.getType());
        // The opened copy is below the cache under its server path; the copy kept offline is kept under its id.
        String budgetPath = view.getData().getPath().substring("/mcm_cache/".length());
        assertTrue(budgetPath, budgetPath.endsWith("/projects/budget.txt"));
        assertEquals("Budget 2025: 120000 EUR.", text(new File(Tools.getCacheRootFolder(activity) + budgetPath)));
        sheet("budget.txt").tap("Download to local files").tap("Allow").tap("Download to local files");
        String budgetId = itemId(activity, "/projects/budget.txt");
        assertEquals("Budget 2025: 120000 EUR.", text(new File(Tools.getLocalRootFolder() + budgetId)));
        sheet("budget.txt").tap("Download to device");
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertEquals("Budget 2025: 120000 EUR.", text(new File(downloads, "budget.txt")));
        // Listed again, the folder keeps the kept copy's mark, and Local files still lists it and opens it.
        screen.tap("Refresh");
        assertTrue(screen.text(), screen.shows("directory_name: budget.txt\ndownloaded_label: Downloaded"));
        screen.tap("Local files").tap("budget.txt");
        assertEquals("Budget 2025: 120000 EUR.", text(opened(activity)));
        screen.tap("Sources");

        // A folder made and the kept copy uploaded into it; copied to the root and renamed there; one moved, one deleted.
        screen.tap("crumb_back");
        screen.tap("sources_fab").tap("New folder").type("materialEditText_addFolder", "Q3").tap("btn_done");
        assertTrue(webDav.file(WebDavServer.OWNCLOUD, "Q3").isDirectory());
        screen.tap("Q3").tap("sources_fab").tap("Upload from local files").tap("budget.txt");
        assertEquals("Budget 2025: 120000 EUR.", text(webDav.file(WebDavServer.OWNCLOUD, "Q3/budget.txt")));
        screen.tap("crumb_back").tap("projects");
        sheet("budget.txt").tap("Copy").tap("Cloud").tap("Copy here");
        assertEquals("Budget 2025: 120000 EUR.", text(webDav.file(WebDavServer.OWNCLOUD, "budget.txt")));
        // The root, read before the copy, shows the copy once pulled to refresh.
        screen.tap("crumb_back").pull();
        sheet("budget.txt").tap("Change name").type("rename_name", "budget-copy").tap("Save");
        assertFalse(webDav.file(WebDavServer.OWNCLOUD, "budget.txt").exists());
        assertTrue(webDav.file(WebDavServer.OWNCLOUD, "budget-copy.txt").exists());
        sheet("readme.txt").tap("Move").tap("Cloud").tap("photos").tap("Move here");
        assertTrue(webDav.file(WebDavServer.OWNCLOUD, "photos/readme.txt").exists());
        assertFalse(webDav.file(WebDavServer.OWNCLOUD, "readme.txt").exists());
        // Kept offline, then deleted from the server: the copy stays under Local files and opens there.
        sheet("budget-copy.txt").tap("Download to local files");
        sheet("budget-copy.txt").tap("Delete from ownCloud").tap("OK");
        assertFalse(webDav.file(WebDavServer.OWNCLOUD, "budget-copy.txt").exists());
        assertFalse(screen.text(), screen.shows("budget-copy.txt"));
        screen.tap("Local files").tap("budget-copy.txt");
        assertEquals("Budget 2025: 120000 EUR.", text(opened(activity)));

        // Encryption switched on for the source: a copy that it keeps offline is encrypted, the plain one goes.
        screen.tap("Sources").tap("photos");
        sheet("readme.txt").tap("Download to local files");
        String readmeId = itemId(activity, "/photos/readme.txt");
        String readme = text(new File(Tools.getLocalRootFolder() + readmeId));
        screen.back().tap("crumb_back").tap("crumb_back").swipe("Cloud").tap("Edit").tap("source_encrypt_switch").tap("done_button");
        assertFalse(new File(Tools.getLocalRootFolder() + readmeId).exists());
        assertNotEquals(readme, text(new File(Tools.getLocalRootFolder() + readmeId + EncryptionTools.ENCRYPTION_SUFFIX)));
    }

    @Test
    public void ownCloudFilesSelectedTogetherUnderRecentsAreDeletedAndLeaveTheList() throws Exception {
        screen = DocumentsTest.openDocuments(server);
        DocumentsTest.addSource(screen, "OwnCloud", "Cloud", webDav.getOwnCloudUrl(), WebDavServer.USER, WebDavServer.PASSWORD);
        screen.tap("Cloud").tap("readme.txt");
        screen.tap("projects").tap("budget.txt");
        assertEquals(2, screen.takeIntentsForOtherApps().size());
        // Both opened files, selected together under Recents and deleted at once, leave the server and the list.
        screen.tap("Recents").press("readme.txt").tap("budget.txt").tap("delete_image").tap("OK");
        assertFalse(webDav.file(WebDavServer.OWNCLOUD, "readme.txt").exists());
        assertFalse(webDav.file(WebDavServer.OWNCLOUD, "projects/budget.txt").exists());
        assertFalse(screen.text(), screen.shows("readme.txt") || screen.shows("budget.txt"));
    }

    @Test
    public void keptCopiesAreStoredEncryptedListedUnderTheirTabsAndOpenedFromTheirRows() throws Exception {
        screen = DocumentsTest.openDocuments(server);
        // Encryption switched on in the wizard: the files kept offline from their sheets are stored encrypted.
        screen.tap("Add source").tap("WebDav").tap("source_encrypt_switch");
        DocumentsTest.fillForm(screen, "Team files", webDav.getDavUrl(), WebDavServer.USER, WebDavServer.PASSWORD);
        screen.tap("Team files");
        Activity activity = screen.activity();
        sheet("notes.txt").tap("Download to local files").tap("Allow").tap("Download to local files");
        sheet("plan.txt").tap("Download to local files");
        String notesId = itemId(activity, "/dav/notes.txt");
        String planId = itemId(activity, "/dav/plan.txt");
        assertNotEquals("Notes of the team meeting.", text(new File(Tools.getLocalRootFolder() + notesId + EncryptionTools.ENCRYPTION_SUFFIX)));
        assertNotEquals("Plan for the next quarter.", text(new File(Tools.getLocalRootFolder() + planId + EncryptionTools.ENCRYPTION_SUFFIX)));

        // Tapped, the row of an encrypted file opens it decrypted: in Sources, and in Local files.
        screen.back().tap("notes.txt");
        assertEquals("Notes of the team meeting.", text(opened(activity)));
        screen.tap("Local files");
        assertTrue(screen.text(), screen.shows("directory_name: notes.txt\ndirectory_name: plan.txt"));
        screen.tap("plan.txt");
        assertEquals("Plan for the next quarter.", text(opened(activity)));

        // Marked favourite from its sheet, one shows under Favourites; both, opened, show under Recents.
        screen.tap("expand_file_view@notes.txt").tap("Add to favourites").back();
        screen.tap("Favourites");
        assertTrue(screen.text(), screen.shows("directory_name: notes.txt"));
        assertFalse(screen.text(), screen.shows("plan.txt"));
        screen.tap("Recents");
        assertTrue(screen.text(), screen.shows("directory_name: notes.txt") && screen.shows("directory_name: plan.txt"));

        // The source removed, its copies stay under Local files but leave Favourites and Recents.
        screen.tap("Sources").tap("crumb_back").swipe("Team files").tap("Remove").tap("OK");
        assertFalse(screen.text(), screen.shows("Team files"));
        screen.tap("Recents");
        assertFalse(screen.text(), screen.shows("notes.txt"));
        screen.tap("Favourites");
        assertFalse(screen.text(), screen.shows("notes.txt"));
        screen.tap("Local files");
        assertTrue(screen.text(), screen.shows("directory_name: notes.txt\ndirectory_name: plan.txt"));
        assertTrue(new File(Tools.getLocalRootFolder() + notesId + EncryptionTools.ENCRYPTION_SUFFIX).exists());
    }

    /** Pages whose views the pager made again (each opened folder rebuilds them) each listen to a list's refresh once. */
    @Test
    public void aListingsPagesListenToARefreshOnceAfterTheirViewsAreMadeAgain() {
        openTeamFiles().tap("reports").tap("crumb_back").tap("reports");
        Map<String, List<?>> actions = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(screen.activity()), "mActions");
        int listening = 0;
        for (Object record : actions.get("LIST_REFRESH")) {
            if (ReflectionHelpers.getField(record, "receiver").getClass().getEnclosingClass() == DirectoryFragment.class) listening++;
        }
        assertEquals(listingPages(((FragmentActivity) screen.activity()).getSupportFragmentManager()), listening);
    }

    /** The listing pages below the fragment manager that have a view. */
    private static int listingPages(FragmentManager manager) {
        int pages = 0;
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof DirectoryFragment && fragment.getView() != null) pages++;
            if (fragment != null && fragment.isAdded()) pages += listingPages(fragment.getChildFragmentManager());
        }
        return pages;
    }
}
