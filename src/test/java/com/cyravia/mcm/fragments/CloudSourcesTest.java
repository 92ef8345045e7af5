/*
 * Drives the app end to end against local stub servers for the service store, Box and Dropbox,
 * plus Google Drive and WebDAV in one test each, and checks both the screen text and what each
 * stub server holds afterwards. Every test resets the process-wide statics through
 * DocumentsTest.freshProcess before any server starts. The private helpers all act on the one
 * AppScreen kept in the screen field, so signIn, or a test's own sign-in, must run before them.
 * The helpers are called in a fixed order within a test, and each later step relies on the file
 * names the earlier steps left on the server.
 */
package com.cyravia.mcm.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import pl.dorvovio.matrix.AppScreen;
import pl.dorvovio.matrix.WebForm;
import stubs.servers.box.BoxServer;
import stubs.servers.dropbox.DropboxServer;
import stubs.servers.googledrive.GoogleDriveServer;
import stubs.servers.servicestore.ServiceStoreServer;
import stubs.servers.webdav.WebDavServer;

/**
 * On Box and Dropbox: web sign-in (a wrong password first), the listing,
 * opening, an offline copy, a download to the device, search, a new folder, an upload, a rename, a copy, a move and a deletion,
 * each seen on the replacement; an expired token is refreshed (Box) or signed in to again (Dropbox); the Box listing
 * sorted and filtered.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSourcesTest {

    /**
     * The service store stub the app logs on to; openDocuments reads its actual port back through
     * getPort.
     */
    private ServiceStoreServer server;
    private BoxServer box;
    private DropboxServer dropbox;
    /**
     * Set by signIn or by a test itself; it stays null when a test fails before opening the app,
     * which is why stop checks it.
     */
    private AppScreen screen;

    @Before
    public void startServers() throws Exception {
        // Must come before the app launches, since statics left by an earlier test in the same
        // process would otherwise carry over.
        DocumentsTest.freshProcess();
        server = new ServiceStoreServer(0).start();
        box = new BoxServer().start();
        dropbox = new DropboxServer().start();
    }

    @After
    public void stop() {
        // The screen is closed first, then the servers are stopped in the reverse of their start
        // order.
        if (screen != null) screen.close();
        dropbox.stop();
        box.stop();
        server.stop();
    }

    /** Adds the source of the kind, taps it and signs in on its page: first with a wrong password, then the right one. */
    private void signIn(String kind, String name, String wrongForm, String form, String refusal) throws Exception {
        screen = DocumentsTest.openDocuments(server);
        // The name typed in the wizard is also the label tapped to open the new source and reach
        // its sign-in page.
        screen.tap("Add source").tap(kind).type("source_name_et", name).tap("done_button").tap(name);
        WebForm.open(screen);
        // The page returned for the wrong password must contain the refusal text; the right
        // password's result is not checked here, so callers assert on the listing instead.
        assertTrue(WebForm.submit(screen, wrongForm).contains(refusal));
        WebForm.submit(screen, form);
    }

    /** Opens a file, keeps one offline and downloads one to the device. */
    private void openKeepAndDownload(String opened, String kept, String text) throws Exception {
        screen.tap(opened);
        // Exactly one intent must leave for another app, and the inner intent it carries in
        // EXTRA_INTENT must have the text/plain type.
        List<Intent> intents = screen.takeIntentsForOtherApps();
        assertEquals(1, intents.size());
        assertEquals("text/plain", ((Intent) intents.get(0).getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // The first "Download to local files" raises the storage permission request; after "Allow"
        // the action is tapped again.
        screen.tap("expand_file_view@" + kept).tap("Download to local files").tap("Allow").tap("Download to local files");
        assertTrue(screen.text(), screen.shows("downloaded_label: Downloaded"));

        screen.tap("expand_file_view@" + opened).tap("Download to device");
        // The downloaded file is read back from the public Downloads folder under the opened
        // file's own name.
        File downloaded = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), opened);
        assertEquals(text, new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8));
        assertTrue(screen.text(), screen.shows("The file was saved in Downloads"));
    }

    /** Renames, searches, creates a folder and deletes from the list. */
    private void renameSearchCreateAndDelete(String renamed, String query, String found, String deleted, String deleteButton) {
        // The file is renamed to "team notes"; the later listings show it as "team notes.txt".
        screen.tap("expand_file_view@" + renamed).tap("Change name").type("rename_name", "team notes").tap("Save");
        screen.tap("Search").type("search_field", query).tap("search_button");
        // The renamed file must not match the query; for Box, "re" finds report.txt, while "team
        // notes.txt" does not contain it.
        assertTrue(screen.text(), screen.shows("item_name: " + found));
        assertFalse(screen.text(), screen.shows("item_name: team notes.txt"));
        // Back leaves the search results before the new folder is created in the listing.
        screen.back().tap("sources_fab").tap("New folder").type("materialEditText_addFolder", "Invoices").tap("btn_done");
        screen.tap("expand_file_view@" + deleted).tap(deleteButton).tap("OK");
        assertTrue(screen.text(), screen.shows("The file was deleted from the server"));
    }

    /** Copies a file into one folder and moves it into another, through the picker of the source's folders. */
    private void copyAndMove(String source, String file, String copyFolder, String moveFolder) {
        // The picker is walked as source, then folder, then done_button, once for the copy and
        // once for the move.
        screen.tap("expand_file_view@" + file).tap("Copy").tap(source).tap(copyFolder).tap("done_button");
        assertTrue(screen.text(), screen.shows("Item copied"));
        screen.tap("expand_file_view@" + file).tap("Move").tap(source).tap(moveFolder).tap("done_button");
        assertTrue(screen.text(), screen.shows("Item moved"));
    }

    /** Uploads a file picked on the device into the source's root. */
    private void upload() throws Exception {
        // The temporary file only supplies a directory; resolveSibling names the picked file
        // agenda.txt, which is the name the servers are later asked for.
        File picked = File.createTempFile("upload", "").toPath().resolveSibling("agenda.txt").toFile();
        Files.write(picked.toPath(), "Agenda of the kick-off.".getBytes(StandardCharsets.UTF_8));
        screen.tap("sources_fab").tap("Upload from device").pick(picked);
        assertTrue(screen.text(), screen.shows("The file was uploaded"));
    }

    @Test
    public void boxFilesAreListedOpenedKeptChangedAndUploadedAndAnExpiredTokenIsRefreshed() throws Exception {
        signIn("Box", "Work box", "login=anna@example.com&password=wrong", "login=anna@example.com&password=box-secret",
                "Invalid Login Credentials");
        // The initial listing expected from the Box stub, with the Projects folder shown before
        // the two files.
        assertTrue(screen.text(), screen.shows("directory_name: Projects\ndirectory_name: notes.txt\ndirectory_name: report.txt"));
        openKeepAndDownload("notes.txt", "report.txt", "Notes of the team meeting.");
        renameSearchCreateAndDelete("notes.txt", "re", "report.txt", "report.txt", "Delete from Box");
        // After the helper runs, the root has lost report.txt, holds the renamed file and has
        // gained the Invoices folder.
        assertEquals(Arrays.asList("Invoices", "Projects", "team notes.txt"), box.list(""));
        assertTrue(screen.text(), screen.shows("directory_name: Invoices\ndirectory_name: Projects\ndirectory_name: team notes.txt"));
        // The copy lands in Projects and the move takes the original from the root into Invoices,
        // as the three server listings below check.
        copyAndMove("Work box", "team notes.txt", "Projects", "Invoices");
        assertEquals(Arrays.asList("Invoices", "Projects"), box.list(""));
        assertEquals(Arrays.asList("plan.txt", "sketch.png", "team notes.txt"), box.list("Projects"));
        assertEquals(Arrays.asList("team notes.txt"), box.list("Invoices"));

        // With the access token expired, the list is fetched again after the refresh token got a new one.
        String token = DocumentsTest.site(screen.activity(), "Work box").getBoxSite().getAccessToken();
        // Both tokens of the account are expired, and a new file is added so that a successful
        // refetch shows up in the listing.
        box.getAccounts().expireAccessTokens();
        box.addFile("0", "memo.txt", "A memo.");
        screen.tap("Refresh");
        assertTrue(screen.text(), screen.shows("directory_name: memo.txt"));
        // A changed stored token shows that the refresh token was used to get a new one.
        assertNotEquals(token, DocumentsTest.site(screen.activity(), "Work box").getBoxSite().getAccessToken());

        // The upload runs with the refreshed token, so it also confirms the new token works.
        upload();
        assertEquals("Agenda of the kick-off.", new String(box.find("agenda.txt").getContent(), StandardCharsets.UTF_8));
    }

    /**
     * The options menu's filter sorts the listing by file type, then keeps files only, one format and a
     * last-modified range that leaves out report.txt (last changed on 15 January 2025); a refresh keeps it so.
     */
    @Test
    public void boxListingIsSortedByTypeAndFilteredToFilesOfOneFormatAndADateRange() throws Exception {
        // Added before the sign-in so that the first listing already contains a PDF to sort and
        // filter.
        box.addFile("0", "slides.pdf", "Slides of the kick-off.");
        signIn("Box", "Work box", "login=anna@example.com&password=wrong", "login=anna@example.com&password=box-secret",
                "Invalid Login Credentials");
        // Sorted by type, slides.pdf comes before the two text files.
        screen.tap("Filter").tap("by_file_type").tap("done_button");
        assertTrue(screen.text(), screen.shows("directory_name: Projects\ndirectory_name: slides.pdf\ndirectory_name: notes.txt\n"
                + "directory_name: report.txt"));
        // Keeping files only drops the Projects folder, so slides.pdf now follows the "Work box"
        // heading directly.
        screen.tap("Filter").tap("by_file_type_wrapper").tap("file_type_file").tap("back").tap("done_button");
        assertTrue(screen.text(), screen.shows("Work box\ndirectory_name: slides.pdf\ndirectory_name: notes.txt\ndirectory_name: report.txt"));
        // Narrowing the format to TXT drops slides.pdf.
        screen.tap("Filter").tap("by_file_type_wrapper").tap("TXT").tap("back").tap("done_button");
        assertTrue(screen.text(), screen.shows("Work box\ndirectory_name: notes.txt\ndirectory_name: report.txt"));

        screen.tap("Filter").tap("modified_date_after").type("date_from_picker", "2025-06-01").type("date_to_picker", "2099-12-31");
        screen.tap("back");
        // The filter summary shows the chosen range in the dd.MM.yyyy form.
        assertTrue(screen.text(), screen.shows("by_file_type_tv: TXT\n-: Last modified\nmodified_date_after_tv: 01.06.2025 - 31.12.2099"));
        // The refresh fetches the listing again, which shows that the filter still holds after a
        // reload.
        screen.tap("done_button").tap("Refresh");
        assertTrue(screen.text(), screen.shows("Work box\ndirectory_name: notes.txt\n"));
        assertFalse(screen.text(), screen.shows("report.txt"));
    }

    @Test
    public void boxFolderCopiedToGoogleDriveKeepsItsFilesInsideIt() throws Exception {
        // Started inside the test and stopped in the finally block, so the server is stopped even
        // when an assertion fails.
        GoogleDriveServer googleDrive = new GoogleDriveServer().start();
        try {
            screen = DocumentsTest.openDocuments(server);
            screen.tap("Add source").tap("Google Drive").type("source_name_et", "My Google Drive").tap("done_button");
            screen.tap("My Google Drive");
            WebForm.submit(screen, "email=" + GoogleDriveServer.USER + "&password=" + GoogleDriveServer.PASSWORD);
            // crumb_back returns to the list of sources, where the Box source is added next.
            screen.tap("crumb_back").tap("Add source").tap("Box").type("source_name_et", "Work box").tap("done_button");
            screen.tap("Work box");
            WebForm.open(screen);
            WebForm.submit(screen, "login=anna@example.com&password=box-secret");
            // Copied to another kind of source (after the storage permission), the folder keeps its files inside it.
            screen.tap("expand_file_view@notes.txt").tap("Copy").tap("Allow").back();
            screen.press("Projects").tap("copy_image").tap("My Google Drive").tap("Receipts").tap("done_button");
            // The copied folder shows up inside Receipts with a trailing slash, and its files sit
            // beneath it rather than beside it.
            assertEquals(Arrays.asList("Projects/"), googleDrive.list(GoogleDriveServer.USER, "Receipts"));
            assertEquals(Arrays.asList("plan.txt", "sketch.png"), googleDrive.list(GoogleDriveServer.USER, "Receipts", "Projects"));
            // The copied file's bytes must equal the original's on Box.
            assertArrayEquals(box.find("Projects/plan.txt").getContent(),
                    googleDrive.content(GoogleDriveServer.USER, "Receipts", "Projects", "plan.txt"));
        } finally {
            googleDrive.stop();
        }
    }

    @Test
    public void boxFileCopiedIntoAWebDavFolderLandsThere() throws Exception {
        WebDavServer webDav = new WebDavServer(0).start();
        try {
            screen = DocumentsTest.openDocuments(server);
            DocumentsTest.addSource(screen, "WebDav", "Team files", webDav.getDavUrl(), WebDavServer.USER, WebDavServer.PASSWORD);
            screen.tap("Add source").tap("Box").type("source_name_et", "Work box").tap("done_button").tap("Work box");
            WebForm.open(screen);
            WebForm.submit(screen, "login=anna@example.com&password=box-secret");
            // As in the Google Drive test, the first Copy only gets the permission, and the copy
            // is then started again.
            screen.tap("expand_file_view@notes.txt").tap("Copy").tap("Allow");
            screen.tap("expand_file_view@notes.txt").tap("Copy").tap("Team files").tap("reports").tap("done_button");
            // The file is compared byte for byte as it lands in the WebDAV stub's reports folder.
            assertArrayEquals(box.find("notes.txt").getContent(), Files.readAllBytes(webDav.file(WebDavServer.DAV, "reports/notes.txt").toPath()));
        } finally {
            webDav.stop();
        }
    }

    @Test
    public void dropboxFilesAreListedOpenedKeptChangedAndUploadedAndAnExpiredTokenAsksForTheSignIn() throws Exception {
        signIn("Dropbox", "Team dropbox", "login_email=ben@example.com&login_password=wrong",
                "login_email=ben@example.com&login_password=dropbox-secret", "The email or password you entered is incorrect");
        assertTrue(screen.text(), screen.shows("directory_name: Team\ndirectory_name: minutes.txt\ndirectory_name: readme.txt"));
        openKeepAndDownload("readme.txt", "minutes.txt", "Read me first: how the team shares its files.");
        // Here the search for "agenda" finds agenda.txt, and the deleted file is minutes.txt, the
        // one kept offline earlier.
        renameSearchCreateAndDelete("readme.txt", "agenda", "agenda.txt", "minutes.txt", "Delete from Dropbox");
        assertEquals(Arrays.asList("Invoices", "Team", "team notes.txt"), dropbox.list(""));
        copyAndMove("Team dropbox", "team notes.txt", "Team", "Invoices");
        assertEquals(Arrays.asList("Invoices", "Team"), dropbox.list(""));
        // Dropbox paths are given with a leading slash, unlike the Box stub's folder names.
        assertEquals(Arrays.asList("agenda.txt", "team notes.txt"), dropbox.list("/Team"));
        assertEquals(Arrays.asList("team notes.txt"), dropbox.list("/Invoices"));
        upload();
        assertEquals("Agenda of the kick-off.", new String(dropbox.find("/agenda.txt").getContent(), StandardCharsets.UTF_8));

        // With the access token expired, the next call asks for the sign-in again.
        dropbox.getAccounts().expireAccessTokens();
        screen.back().tap("Refresh");
        // Unlike Box, an expired Dropbox token leads back to the sign-in web page instead of a
        // refresh.
        assertTrue(screen.text(), screen.shows("webview_auth: https://www.dropbox.com/oauth2/authorize"));
    }
}
