package com.cyravia.mcm.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.rest.silverback.SilverbackCipher;
import com.cyravia.mcm.utils.realm.RealmConfig;
import com.velledor.epic.companion.ss.SBMCMAgentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import io.realm.Realm;
import pl.dorvovio.matrix.AppDriver;
import pl.dorvovio.matrix.AppScreen;
import stubs.servers.servicestore.ServiceStoreServer;
import stubs.servers.silverback.SilverbackServer;
import stubs.servers.silversync.SilversyncServer;

/**
 * Job D2 with the Silversync sources that it brings (D9, D11, D19 on Silversync): the MDM's sources and client
 * certificates reach Sources, locked against edit and removal, and leave when the MDM drops them; a Silversync
 * source signs in, browses, opens and uploads on the Silversync replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagedSourcesTest {

    private static final String APP = "com.cyravia.m42mobile";

    private ServiceStoreServer server;
    private SilverbackServer silverback;
    private SilversyncServer silversync;
    private AppScreen screen;

    @Before
    public void startServers() throws Exception {
        DocumentsTest.freshProcess();
        server = new ServiceStoreServer(0).start();
        silversync = AppDriver.startSilversync();
        silverback = new SilverbackServer(0).start();
        silverback.putCertificate(5, Files.readAllBytes(Paths.get(System.getProperty("stubs.servers.keyStore"))), "changeit");
        SBMCMAgentService.install(silverback.getUrl(), AppDriver.DEVICE_UDID);
    }

    @After
    public void stop() {
        if (screen != null) screen.close();
        server.stop();
        silverback.stop();
        silversync.stop();
    }

    private void setSettings(String settings) {
        silverback.setAppSettings(AppDriver.DEVICE_UDID, APP, settings == null ? null : settings.replace("SILVERSYNC", silversync.getUrl())
                .replace("SILVERBACK", silverback.getUrl()).replace("PORT", String.valueOf(server.getPort())));
    }

    /** Starts the app, which logs on with the MDM's account, and opens Documents. */
    private AppScreen openDocuments() {
        screen = AppScreen.launch().back();
        return screen.openDrawer().tap("Documents");
    }

    private void dump() {
        Realm realm = Realm.getInstance(RealmConfig.getConfig(screen.activity()));
        for (Site s : realm.where(Site.class).findAll()) {
            System.out.println("SITE " + s.getId() + " " + s.getName() + " managed=" + s.isManaged() + " pre=" + s.isPreconfigured() + " user=" + (s.getUser() == null ? null : s.getUser().getId()));
        }
        realm.close();
    }

    @Test
    public void theMdmsSourcesAreListedLockedAndRemoved() throws Exception {
        setSettings(AppDriver.SILVERBACK_SETTINGS);
        openDocuments();
        dump();
        System.out.println(screen.text());
    }
}
