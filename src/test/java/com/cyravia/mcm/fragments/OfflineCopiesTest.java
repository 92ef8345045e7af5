package com.cyravia.mcm.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyravia.mcm.R;

import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.model.ItemAction;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.model.User;
import com.cyravia.mcm.presenters.PreviewFragmentPresenter;
import com.cyravia.mcm.rest.ServiceInterface;
import com.cyravia.mcm.utils.DownloadFileTask;
import com.cyravia.mcm.utils.Rest;
import com.cyravia.mcm.utils.SyncTool;
import com.cyravia.mcm.utils.Tools;
import com.cyravia.mcm.utils.realm.RealmConfig;
import com.cyravia.mcm.utils.security_file.EncryptionTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import pl.dorvovio.matrix.AppScreen;
import stubs.servers.servicestore.ServiceStoreServer;

/**
 * Jobs D14, D15, D16, D25 and D6's offline files: copies kept offline from a source show under Local files, one
 * marked favourite under Favourites, one opened under Recents, and with encryption on the stored copies are
 * encrypted and open as the plain files. No document server is served yet, so a source's listing and download
 * are made as the WebDAV service makes them (SyncTool, DownloadFileTask) with files made here.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineCopiesTest {

    private static final String REPORT = "Quarterly report: sales went up by 4 percent.";
    private static final String NOTES = "Notes of the team meeting.";
    private static final String PLAN = "Plan for the next quarter.";

    private ServiceStoreServer server;
    private AppScreen screen;

    @Before
    public void startServer() throws Exception {
        DocumentsTest.freshProcess();
        server = new ServiceStoreServer(0).start();
    }

    @After
    public void stop() {
        if (screen != null) screen.close();
        server.stop();
    }

    /** The listing of a source's root as WebDavService makes it (a name ending in "/" is a folder), stored through SyncTool. */
    private static List<Item> list(Activity activity, int siteId, String... names) {
        Realm realm = Realm.getInstance(RealmConfig.getConfig(activity));
        List<Item> items = new ArrayList<>();
        for (String href : names) {
            Item item = new Item();
            item.setFolderFlag(href.endsWith("/"));
            item.setName(href.replace("/", ""));
            item.setFormat(Tools.getFileFormat(item.getName()));
            item.setUser(realm.where(User.class).equalTo("active", true).findFirst());
            item.setItemId("/dav/" + href);
            item.setId(Rest.generateItemId(siteId, item.getItemId()));
            item.setServerPath("https://files.example/dav/" + href);
            items.add(item);
        }
        SyncTool.syncRootItems(realm, realm.where(Site.class).equalTo("id", siteId).findFirst(), items);
        realm.close();
        return items;
    }

    /** What a service's downloadFile does with the body it fetched for a file kept offline; the listener hears of it. */
    private void download(Item item, String content, ServiceInterface.serviceResultListener listener) {
        Activity activity = screen.activity();
        String path = Tools.getLocalRootFolder() + item.getId();
        new java.io.File(path).getParentFile().mkdirs();
        byte[] body = content.getBytes(StandardCharsets.UTF_8);
        Realm realm = Realm.getInstance(RealmConfig.getConfig(activity));
        DownloadFileTask task = new DownloadFileTask(activity, body.length, path, ItemAction.DOWNLOAD_TO_LOCAL, realm, item.getId());
        task.setListener(listener);
        task.execute(new ByteArrayInputStream(body));
        realm.beginTransaction();
        realm.where(Item.class).equalTo("id", item.getId()).findFirst().getFile().setDownloaded(true);
        realm.commitTransaction();
        realm.close();
        screen.settle();
    }

    /** The names that the given tab of the Documents section lists. */
    private static List<String> rows(int tab) {
        List<String> names = new ArrayList<>();
        collect(DocumentsBaseFragment.getInstance().getAdapter().getItem(tab).getView(), names);
        return names;
    }

    private static void collect(View view, List<String> names) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.getId() == R.id.directory_name) names.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), names);
        }
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] read(String path) throws Exception {
        return Files.readAllBytes(Paths.get(path));
    }

    private static void assertEncrypted(Activity activity, Item item, String plain) throws Exception {
        String path = EncryptionTools.getPathToFile(activity, item.getId(), true);
        assertFalse(Arrays.equals(bytes(plain), read(path + EncryptionTools.ENCRYPTION_SUFFIX)));
        Realm realm = Realm.getInstance(RealmConfig.getConfig(activity));
        assertTrue(realm.where(Item.class).equalTo("id", item.getId()).findFirst().getFile().isEncrypted());
        realm.close();
    }

    @Test
    public void offlineCopiesShowUnderTheirTabsAndAreKeptEncrypted() throws Exception {
        screen = DocumentsTest.openDocuments(server);
        DocumentsTest.addSource(screen, "WebDav", "Team files", "https://files.example/dav", "anna", "secret");
        Activity activity = screen.activity();
        List<Item> items = list(activity, DocumentsTest.site(activity, "Team files").getId(),
                "report.txt", "notes.txt", "plan.txt", "archive/");
        download(items.get(0), REPORT, SourcesFragment.getInstance());
        download(items.get(1), NOTES, SourcesFragment.getInstance());
        screen.tap("Local files");
        assertEquals(Arrays.asList("notes.txt", "report.txt"), rows(0));

        // Encryption switched on for the source: the stored copies are encrypted and the plain ones go.
        screen.tap("Sources").swipe("Team files").tap("Edit").tap("source_encrypt_switch").tap("done_button");
        String notesPath = EncryptionTools.getPathToFile(activity, items.get(1).getId(), true);
        assertFalse(new java.io.File(notesPath).exists());
        assertEncrypted(activity, items.get(0), REPORT);
        assertEncrypted(activity, items.get(1), NOTES);
        // A file kept offline later is encrypted when its download ends, as the preview sheet has it done.
        View sheet = LayoutInflater.from(activity).inflate(R.layout.preview_bottom_sheet_layout, null);
        download(items.get(2), PLAN, new PreviewFragmentPresenter(activity, sheet, items.get(2).getId(), "sou"));
        assertEncrypted(activity, items.get(2), PLAN);

        // Marked favourite and opened from Local files (its preview sheet), the copy is decrypted into the plain file.
        screen.tap("Local files");
        assertEquals(Arrays.asList("notes.txt", "plan.txt", "report.txt"), rows(0));
        screen.tap("expand_file_view").tap("Add to favourites").tap("Open");
        assertArrayEquals(bytes(NOTES), read(notesPath));
        List<Intent> opened = screen.takeIntentsForOtherApps();
        assertEquals(1, opened.size());
        Intent view = opened.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        screen.tap("Favourites");
        assertEquals(Arrays.asList("notes.txt"), rows(1));
        screen.tap("Recents");
        assertEquals(Arrays.asList("notes.txt"), rows(2));

        // The source removed, its files stay under Local files but leave Favourites and Recents.
        screen.tap("Sources").swipe("Team files").tap("Remove").tap("OK");
        assertFalse(screen.text(), screen.shows("Team files"));
        screen.tap("Recents");
        assertEquals(Arrays.asList(), rows(2));
        screen.tap("Favourites");
        assertEquals(Arrays.asList(), rows(1));
        screen.tap("Local files");
        assertEquals(Arrays.asList("notes.txt", "plan.txt", "report.txt"), rows(0));
        assertTrue(new java.io.File(notesPath + EncryptionTools.ENCRYPTION_SUFFIX).exists());
        Realm realm = Realm.getInstance(RealmConfig.getConfig(activity));
        assertEquals(null, realm.where(Item.class).equalTo("id", items.get(3).getId()).findFirst());
        realm.close();
    }
}
