/*
 * Plays the device's MDM through a Silverback stub that serves this app's settings and a client
 * certificate. Silversync and Service Store stubs stand behind the sources those settings name.
 * setSettings rewrites the placeholders in a settings string with the stubs' live addresses before
 * handing it to the stub. openSources or reopenSources then makes the app fetch the settings again
 * by entering Documents. One test changes and withdraws the settings and watches the Sources list
 * follow; the other signs in to Silversync sources and moves a file through them.
 */
package com.cyravia.mcm.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Base64;

import com.cyravia.mcm.rest.silverback.SilverbackCipher;
import com.velledor.epic.companion.ss.SBMCMAgentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import pl.dorvovio.matrix.AppDriver;
import pl.dorvovio.matrix.AppScreen;
import stubs.servers.servicestore.ServiceStoreServer;
import stubs.servers.silverback.SilverbackServer;
import stubs.servers.silversync.SilversyncServer;

/**
 * The MDM's sources and client
 * certificates reach Sources, locked against edit and removal, and leave when the MDM drops them; a Silversync
 * source signs in, browses, opens, keeps a file offline and uploads it on the Silversync replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagedSourcesTest {

    /**
     * The package under which the stub keeps the app's settings for the device.
     */
    private static final String APP = "com.cyravia.m42mobile";

    private ServiceStoreServer server;
    private SilverbackServer silverback;
    private SilversyncServer silversync;
    private AppScreen screen;
    private byte[] certificate;

    @Before
    public void startServers() throws Exception {
        DocumentsTest.freshProcess();
        server = new ServiceStoreServer(0).start();
        silversync = AppDriver.startSilversync();
        silverback = new SilverbackServer(0).start();
        // The bytes of the stub key store are served as the certificate, so the app's decrypted
        // copy can be compared byte for byte.
        certificate = Files.readAllBytes(Paths.get(System.getProperty("stubs.servers.keyStore")));
        // Stored under id 5 with its password; the test later reads the app's copy through a
        // cipher keyed "5".
        silverback.putCertificate(5, certificate, "changeit");
        // Points the app's agent service at this Silverback stub for the driver's device.
        SBMCMAgentService.install(silverback.getUrl(), AppDriver.DEVICE_UDID);
    }

    @After
    public void stop() {
        if (screen != null) screen.close();
        server.stop();
        silverback.stop();
        silversync.stop();
        // Reset again after the test, so state set by the MDM does not reach the next test class.
        DocumentsTest.freshProcess();
    }

    /** The administrator sets the app's settings for this device (null: none). */
    private void setSettings(String settings) {
        // SILVERSYNC, SILVERBACK and PORT in the string are replaced by the stubs' addresses and
        // the Service Store port, which are known only after the stubs start. null passes through
        // as no settings.
        silverback.setAppSettings(AppDriver.DEVICE_UDID, APP, settings == null ? null : settings.replace("SILVERSYNC", silversync.getUrl())
                .replace("SILVERBACK", silverback.getUrl()).replace("PORT", String.valueOf(server.getPort())));
    }

    /** Opens Documents from the drawer, which asks for the MDM's settings, on the Sources tab. */
    private AppScreen openSources() {
        return screen.openDrawer().tap("Documents").tap("Sources");
    }

    /** Goes to Settings and back to Documents, which asks for the MDM's settings again. */
    private AppScreen reopenSources() {
        // Leaving for Settings first makes the next entry to Documents fetch the settings again.
        screen.openDrawer().tap("Settings");
        return openSources();
    }

    @Test
    public void theMdmsSourcesAndCertificatesAreListedLockedAndLeaveWhenTheMdmDropsThem() {
        setSettings(AppDriver.SILVERBACK_SETTINGS);
        screen = AppScreen.launch().back();
        openSources();
        assertTrue(screen.text(), screen.shows("text_data: Intranet\ntext_data: Team share\ntext_data: Archive\ntext_data: Project cloud"));
        // The source that the administrator has not validated is left out; the other's password is decrypted.
        assertFalse(screen.text(), screen.shows("Old cloud"));
        assertEquals("cloud-pw", DocumentsTest.site(screen.activity(), "Project cloud").getPassword());
        // Locked: swiped, their rows show no Edit or Remove.
        assertFalse(screen.text(), screen.swipe("Team share").shows("edit: Edit"));
        assertFalse(screen.text(), screen.swipe("Intranet").shows("delete: Remove"));
        // The SharePoint site's client certificate and its password, kept encrypted for the app.
        SilverbackCipher cipher = new SilverbackCipher(screen.activity(), "5");
        assertEquals("changeit", new String(cipher.getToken(), StandardCharsets.UTF_8));
        // The app keeps the certificate Base64-encoded; decoded, it equals the key store bytes
        // served.
        assertArrayEquals(certificate, Base64.decode(cipher.getCertificate(), Base64.DEFAULT));

        // The administrator drops a Silversync source.
        setSettings(AppDriver.SILVERBACK_SETTINGS.replace(", " + AppDriver.silversyncSource(2, "Archive"), ""));
        reopenSources();
        assertTrue(screen.text(), screen.shows("text_data: Intranet\ntext_data: Team share\ntext_data: Project cloud"));
        assertFalse(screen.text(), screen.shows("Archive"));

        // The administrator withdraws the app's settings: the managed sources leave.
        setSettings(null);
        reopenSources();
        assertFalse(screen.text(), screen.shows("Intranet"));
        assertFalse(screen.text(), screen.shows("Team share"));
    }

    @Test
    public void aSilversyncSourceSignsInBrowsesOpensAndUploads() throws Exception {
        String archive = AppDriver.silversyncSource(2, "Archive");
        // Only the Archive entry gets a different secret; the other sources keep theirs.
        setSettings(AppDriver.SILVERBACK_SETTINGS.replace(archive, archive.replace("sync-secret", "old-secret")));
        screen = AppScreen.launch().back();
        openSources();

        // A source whose client secret the token service does not know is refused.
        screen.tap("Archive");
        assertTrue(screen.text(), screen.shows("invalid_client"));

        // Team share signs in with its own secret and lists Projects and Team.
        screen.tap("Team share");
        assertTrue(screen.text(), screen.shows("directory_name: Projects\ndirectory_name: Team"));
        screen.tap("Team");
        assertTrue(screen.text(), screen.shows("directory_name: Reports\ndirectory_name: readme.txt"));

        // Opened, the file is downloaded and handed to another app.
        screen.tap("readme.txt");
        List<Intent> opened = screen.takeIntentsForOtherApps();
        assertEquals(1, opened.size());
        Intent view = opened.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The data URI ends with the file's path on the source.
        assertTrue(view.getData().toString(), view.getData().toString().endsWith("/Team/readme.txt"));

        // Kept offline (after the storage permission), then uploaded from the local files into Reports.
        screen.tap("expand_file_view").tap("Download to local files").tap("Allow").tap("Download to local files");
        assertTrue(screen.text(), screen.shows("download_text: Downloaded"));
        screen.tap("Reports");
        assertTrue(screen.text(), screen.shows("directory_name: q1.txt\ndirectory_name: q2.txt"));
        screen.tap("sources_fab").tap("Upload from local files").tap("readme.txt");
        // The uploaded copy in Reports holds exactly the bytes of the original, read from the stub
        // by its Windows-style path.
        assertArrayEquals(silversync.getFile("C:\\Team\\readme.txt"), silversync.getFile("C:\\Team\\Reports\\readme.txt"));
        assertTrue(screen.text(), screen.shows("The file was uploaded"));
        assertTrue(screen.text(), screen.shows("directory_name: q1.txt\ndirectory_name: q2.txt\ndirectory_name: readme.txt"));
    }
}
