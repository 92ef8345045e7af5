package com.cyravia.mcm.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import java.util.Arrays;
import java.util.List;

import pl.dorvovio.matrix.AppScreen;
import pl.dorvovio.matrix.WebForm;
import stubs.servers.googledrive.GoogleDriveServer;
import stubs.servers.microsoftonline.MicrosoftOnlineServer;
import stubs.servers.onedrive.OneDriveServer;
import stubs.servers.servicestore.ServiceStoreServer;

/**
 * On OneDrive, OneDrive for Business and Google Drive: the web
 * sign-in of a source, its folders, and what the app creates, uploads, renames and deletes there, as the
 * replacements keep it.
 */
@RunWith(RobolectricTestRunner.class)
public class MicrosoftAndGoogleSourcesTest {

    private ServiceStoreServer server;
    private MicrosoftOnlineServer microsoftOnline;
    private OneDriveServer oneDrive;
    private GoogleDriveServer googleDrive;
    private AppScreen screen;

    @Before
    public void startServers() throws Exception {
        DocumentsTest.freshProcess();
        server = new ServiceStoreServer(0).start();
        microsoftOnline = new MicrosoftOnlineServer().start();
        oneDrive = new OneDriveServer(microsoftOnline).start();
        googleDrive = new GoogleDriveServer().start();
    }

    @After
    public void stop() {
        if (screen != null) screen.close();
        googleDrive.stop();
        oneDrive.stop();
        microsoftOnline.stop();
        server.stop();
    }

    private void addSource(String kind, String name) {
        screen.tap("Add source").tap(kind).type("source_name_et", name).tap("done_button");
    }

    @Test
    public void oneDriveSignsInAndKeepsWhatTheAppCreatesUploadsAndRenames() throws Exception {
        screen = DocumentsTest.openDocuments(server);
        addSource("OneDrive", "My OneDrive");
        screen.tap("My OneDrive");
        // A wrong password leaves the sign-in page open with its message; the right one lists the drive's root.
        WebForm.submit(screen, "loginfmt=" + OneDriveServer.USER + "&passwd=wrong");
        assertTrue(screen.text(), screen.shows("Sign in"));
        WebForm.submit(screen, "loginfmt=" + OneDriveServer.USER + "&passwd=" + OneDriveServer.PASSWORD);
        assertTrue(screen.text(), screen.shows("directory_name: Photos\ndirectory_name: Work\ndirectory_name: notes.txt"));

        screen.tap("Work").tap("sources_fab").tap("New folder").type("materialEditText_addFolder", "Drafts").tap("btn_done");
        // Uploaded from the device's file picker in an upload session.
        File memo = File.createTempFile("memo", ".txt");
        Files.write(memo.toPath(), "Memo: the office is closed on Friday.".getBytes(StandardCharsets.UTF_8));
        // Back from the picker, the sheet and then the drawer that the app opens again on its return are closed.
        screen.tap("sources_fab").tap("Upload from device").pick(memo).back().back();
        screen.tap("expand_file_view@plan.txt").tap("Change name").type("rename_name", "plan 2027").tap("Save").back();
        assertTrue(screen.text(), screen.shows("directory_name: plan 2027.txt"));
        assertEquals(Arrays.asList("Drafts/", memo.getName(), "plan 2027.txt", "report.txt"), oneDrive.list(false, OneDriveServer.USER, "/Work"));
        assertArrayEquals(Files.readAllBytes(memo.toPath()), oneDrive.content(false, OneDriveServer.USER, "/Work/" + memo.getName()));

        // An hour later the token has expired: the list is fetched again with a refreshed one, and a file opens.
        oneDrive.live().expireAccessTokens();
        screen.takeIntentsForOtherApps();
        screen.tap("report.txt");
        List<Intent> opened = screen.takeIntentsForOtherApps();
        assertEquals(1, opened.size());
        assertEquals("text/plain", opened.get(0).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
    }

    @Test
    public void googleDriveSignsInAndKeepsWhatTheAppCreatesCopiesRenamesAndDeletes() throws Exception {
        screen = DocumentsTest.openDocuments(server);
        addSource("Google Drive", "My Google Drive");
        screen.tap("My Google Drive");
        WebForm.submit(screen, "email=" + GoogleDriveServer.USER + "&password=" + GoogleDriveServer.PASSWORD);
        screen.tap("Projects").tap("sources_fab").tap("New folder").type("materialEditText_addFolder", "Ideas").tap("btn_done");
        // An opened file is copied whole from the copy kept on opening (after the storage permission).
        screen.tap("roadmap.txt");
        assertEquals(1, screen.takeIntentsForOtherApps().size());
        screen.tap("expand_file_view@roadmap.txt").tap("Copy").tap("Allow");
        screen.tap("expand_file_view@roadmap.txt").tap("Copy").tap("My Google Drive").tap("Receipts").tap("done_button");
        assertTrue(screen.text(), screen.shows("Item copied"));
        byte[] roadmap = googleDrive.content(GoogleDriveServer.USER, "Projects", "roadmap.txt");
        assertArrayEquals(roadmap, googleDrive.content(GoogleDriveServer.USER, "Receipts", "roadmap.txt"));
        // A copied folder keeps its folders and its files inside it.
        screen.tap("crumb_back").press("Projects").tap("copy_image").tap("My Google Drive").tap("Receipts").tap("done_button");
        assertEquals(Arrays.asList("Projects/", "roadmap.txt"), googleDrive.list(GoogleDriveServer.USER, "Receipts"));
        assertEquals(Arrays.asList("Ideas/", "roadmap.txt"), googleDrive.list(GoogleDriveServer.USER, "Receipts", "Projects"));
        assertArrayEquals(roadmap, googleDrive.content(GoogleDriveServer.USER, "Receipts", "Projects", "roadmap.txt"));

        screen.tap("Projects");
        screen.tap("expand_file_view@roadmap.txt").tap("Change name").type("rename_name", "roadmap 2027").tap("Save").back();
        assertEquals(Arrays.asList("Ideas/", "roadmap 2027.txt"), googleDrive.list(GoogleDriveServer.USER, "Projects"));
        // Deleted after the confirmation; the server's empty answer (204) counts as done.
        screen.tap("expand_file_view@roadmap 2027.txt").tap("Delete from Google Drive").tap("OK");
        assertFalse(screen.text(), screen.shows("could not be deleted"));
        assertEquals(Arrays.asList("Ideas/"), googleDrive.list(GoogleDriveServer.USER, "Projects"));
    }

    @Test
    public void oneDriveFolderCopiedToGoogleDriveKeepsItsFolderAndFilesInside() throws Exception {
        screen = DocumentsTest.openDocuments(server);
        addSource("Google Drive", "My Google Drive");
        screen.tap("My Google Drive");
        WebForm.submit(screen, "email=" + GoogleDriveServer.USER + "&password=" + GoogleDriveServer.PASSWORD);
        screen.tap("crumb_back");
        addSource("OneDrive", "My OneDrive");
        screen.tap("My OneDrive");
        WebForm.submit(screen, "loginfmt=" + OneDriveServer.USER + "&passwd=" + OneDriveServer.PASSWORD);
        screen.tap("Work").tap("sources_fab").tap("New folder").type("materialEditText_addFolder", "Drafts").tap("btn_done");
        // Copied to another kind of source (after the storage permission), the folder keeps its folder and files inside it.
        screen.tap("expand_file_view@plan.txt").tap("Copy").tap("Allow").back();
        screen.tap("crumb_back").press("Work").tap("copy_image").tap("My Google Drive").tap("Receipts").tap("done_button");
        assertEquals(Arrays.asList("Work/"), googleDrive.list(GoogleDriveServer.USER, "Receipts"));
        assertEquals(Arrays.asList("Drafts/", "plan.txt", "report.txt"), googleDrive.list(GoogleDriveServer.USER, "Receipts", "Work"));
        assertArrayEquals(oneDrive.content(false, OneDriveServer.USER, "/Work/plan.txt"),
                googleDrive.content(GoogleDriveServer.USER, "Receipts", "Work", "plan.txt"));
    }

    @Test
    public void oneDriveForBusinessSignsInAtAzureAdForItsOwnHostDeletesAndMoves() throws Exception {
        screen = DocumentsTest.openDocuments(server);
        // A work account without its host is refused; with it, it signs in at Azure AD for that host.
        screen.tap("Add source").tap("OneDrive").type("source_name_et", "Contoso").tap("source_business_switch").tap("done_button");
        assertTrue(screen.text(), screen.shows("source_name_et: Contoso"));
        screen.type("source_url_et", OneDriveServer.BUSINESS_URL).tap("done_button");
        screen.tap("Contoso");
        WebForm.submit(screen, "login=" + MicrosoftOnlineServer.USER + "&passwd=" + MicrosoftOnlineServer.PASSWORD);
        assertTrue(screen.text(), screen.shows("directory_name: Projects\ndirectory_name: Shared\ndirectory_name: minutes.txt"));

        // Deleted after the confirmation; the server's empty answer (204) counts as done.
        screen.tap("expand_file_view@minutes.txt").tap("Delete from OneDrive").tap("OK");
        assertFalse(screen.text(), screen.shows("could not be deleted"));
        assertEquals(Arrays.asList("Projects/", "Shared/"), oneDrive.list(true, MicrosoftOnlineServer.USER, "/"));

        // Moved within the drive (after the storage permission), the file stands in its new folder only.
        screen.tap("Shared").tap("expand_file_view@budget.txt").tap("Move").tap("Allow");
        screen.tap("expand_file_view@budget.txt").tap("Move").tap("Contoso").tap("Projects").tap("done_button");
        assertEquals(Arrays.asList(), oneDrive.list(true, MicrosoftOnlineServer.USER, "/Shared"));
        assertEquals(Arrays.asList("budget.txt"), oneDrive.list(true, MicrosoftOnlineServer.USER, "/Projects"));
    }
}
