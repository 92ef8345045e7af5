package com.cyravia.mcm.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.dorvovio.matrix.AppScreen;
import stubs.servers.microsoftonline.MicrosoftOnlineServer;
import stubs.servers.servicestore.ServiceStoreServer;
import stubs.servers.sharepoint.SharePointServer;

/**
 * Issue 27 (jobs D7, D9 to D12, D17 to D19, D22 to D24 on a SharePoint 2013 source): the sign-in (basic, Office 365),
 * the REST API with its form digest, and what the app creates, uploads, copies, moves, deletes and checks out and in,
 * as the replacement keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class Sharepoint2013Test {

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
        sharePoint.setLog(System.out);
        microsoftOnline.setLog(System.out);
    }

    @After
    public void stop() {
        if (screen != null) screen.close();
        sharePoint.stop();
        microsoftOnline.stop();
        server.stop();
    }

    @Test
    public void basic() throws Exception {
        screen = DocumentsTest.openDocuments(server);
        DocumentsTest.addSource(screen, "SharePoint", "Team site", sharePoint.getUrl(), SharePointServer.DEMO_USER, SharePointServer.DEMO_PASSWORD);
        screen.tap("Team site");
        System.out.println(screen.text());
        screen.tap("Shared Documents");
        screen.tap("readme.txt");
        System.out.println(screen.takeIntentsForOtherApps());
        screen.tap("expand_file_view@readme.txt");
        System.out.println(screen.text());
        screen.tap("Download to local files").tap("Allow").tap("Download to local files");
        System.out.println(screen.text());
        screen.back().tap("expand_file_view@readme.txt");
        System.out.println(screen.text());
        screen.back();
        screen.tap("Search").type("search_field", "q").tap("search_button");
        System.out.println(screen.text());
        screen.back();
        screen.tap("sources_fab").tap("New folder").type("materialEditText_addFolder", "Invoices").tap("btn_done");
        System.out.println(screen.text());
        java.io.File picked = java.io.File.createTempFile("upload", "").toPath().resolveSibling("agenda.txt").toFile();
        java.nio.file.Files.write(picked.toPath(), "Agenda of the kick-off.".getBytes("UTF-8"));
        screen.tap("sources_fab").tap("Upload from device").pick(picked).back().back();
        System.out.println(screen.text());
        screen.tap("expand_file_view@agenda.txt").tap("Copy").tap("Team site").tap("Shared Documents").tap("Projects").tap("done_button");
        System.out.println(screen.text());
        screen.tap("expand_file_view@logo.png").tap("Move").tap("Team site").tap("Shared Documents").tap("Invoices").tap("done_button");
        System.out.println(screen.text());
        screen.tap("expand_file_view@agenda.txt").tap("Delete from Team site").tap("OK");
        System.out.println(screen.text());
        screen.tap("expand_file_view@readme.txt").tap("Check out");
        System.out.println(screen.text());
        System.out.println(sharePoint.get("/Shared Documents/readme.txt").checkedOutBy);
        screen.tap("Check in");
        System.out.println(screen.text());
        System.out.println(sharePoint.get("/Shared Documents/readme.txt").checkedOutBy);
        sharePoint.get("/Shared Documents/Reports/q1.txt").checkedOutBy = "ben";
        screen.back().tap("Reports").tap("expand_file_view@q1.txt").tap("Check out");
        System.out.println(screen.text());
        screen.tap("Undo check out");
        System.out.println(screen.text());
        System.out.println(sharePoint.get("/Shared Documents/Reports/q1.txt").checkedOutBy);
        for (SharePointServer.Entry e : sharePoint.below("/Shared Documents")) System.out.println("ENTRY " + e.path);
    }

    @Test
    public void office365() throws Exception {
        screen = DocumentsTest.openDocuments(server);
        screen.tap("Add source").tap("SharePoint").tap("Office 365");
        DocumentsTest.fillForm(screen, "Contoso", sharePoint.getUrl(), MicrosoftOnlineServer.USER, "wrong");
        screen.tap("Contoso");
        System.out.println(screen.text());
        screen.tap("Add source").tap("SharePoint").tap("Office 365");
        DocumentsTest.fillForm(screen, "Contoso 2", sharePoint.getUrl(), MicrosoftOnlineServer.USER, MicrosoftOnlineServer.PASSWORD);
        screen.tap("Contoso 2");
        System.out.println(screen.text());
        screen.tap("Shared Documents");
        System.out.println(screen.text());
    }
}
