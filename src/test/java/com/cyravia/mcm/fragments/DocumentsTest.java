package com.cyravia.mcm.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.content.FileProvider;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.cyravia.mcm.R;
import com.cyravia.mcm.controls.ObservableLinkedHashMap;
import com.cyravia.mcm.model.Filter;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.model.Mapper;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.utils.realm.RealmConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import io.realm.Realm;
import pl.dorvovio.matrix.AppScreen;
import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.databaseManagement.UserData;
import pl.dorvovio.matrix.model.user.UserSettings;
import stubs.servers.servicestore.ServiceStoreServer;

/** The Documents tabs and the list of sources, through the wizard and a source's menu. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    private ServiceStoreServer server;
    private AppScreen screen;

    @Before
    public void startServer() throws Exception {
        freshProcess();
        server = new ServiceStoreServer(0).start();
    }

    /**
     * What a new process starts with (tests share one): no Realm configuration made yet, no tab kept from before, no
     * accounts read before, no receivers of local broadcasts, no file provider roots (in another test's folders) and
     * no sort or filter of the listings from an earlier test.
     */
    static void freshProcess() {
        RealmConfig.config = null;
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ReflectionHelpers.setStaticField(AccountsService.class, "userSettings", new UserSettings());
        ReflectionHelpers.setStaticField(AccountsService.class, "userData", new UserData());
        DocumentsBaseFragment.blockActivityChange = false;
        DocumentsBaseFragment.FRAGMENT_ID = "";
        SourcesFragment.FILTER = new Filter();
    }

    @After
    public void stop() {
        if (screen != null) screen.close();
        server.stop();
    }

    /** Logs on from the launcher, closes the notice about Google Play services and opens the Documents drawer item. */
    static AppScreen openDocuments(ServiceStoreServer server) {
        AppScreen screen = AppScreen.launch();
        screen.tap("Add a new account").tap("Service Store account");
        screen.type("logon_user_name", "demo").type("logon_password", "demo").tap("logon_next");
        screen.type("logon_server", "http://localhost").type("logon_domain", "M42")
                .type("logon_port", String.valueOf(server.getPort())).tap("logon_check").tap("logon_start");
        return screen.back().openDrawer().tap("Documents");
    }

    /** Fills the wizard's form of the given kind of source and taps Done. */
    static AppScreen addSource(AppScreen screen, String kind, String name, String url, String user, String password) {
        screen.tap("Add source").tap(kind);
        return fillForm(screen, name, url, user, password);
    }

    static AppScreen fillForm(AppScreen screen, String name, String url, String user, String password) {
        return screen.type("source_name_et", name).type("source_url_et", url).type("source_username_et", user)
                .type("password_edit_text", password).tap("done_button");
    }

    static Site site(Activity activity, String name) {
        Realm realm = Realm.getInstance(RealmConfig.getConfig(activity));
        try {
            return realm.where(Site.class).equalTo("name", name).findFirst();
        } finally {
            realm.close();
        }
    }

    @Test
    public void sourcesAddedWithTheWizardAreListedKeptEditedAndRemoved() {
        screen = openDocuments(server);
        for (String tab : new String[]{"Local files", "Favourites", "Recents", "Sources", "Add source"}) {
            assertTrue(screen.text(), screen.shows("-: " + tab));
        }

        // A form without a name, then one without its address, is refused and stays open.
        screen.tap("Add source").tap("WebDav");
        fillForm(screen, "", "https://files.example/dav", "anna", "secret");
        assertNotNull(screen.text(), ((EditText) screen.topDialog().findViewById(R.id.source_name_et)).getError());
        fillForm(screen, "Team files", "", "anna", "secret");
        assertNotNull(screen.text(), ((EditText) screen.topDialog().findViewById(R.id.source_url_et)).getError());
        assertEquals(null, site(screen.activity(), "Team files"));

        fillForm(screen, "Team files", "https://files.example/dav/", "anna", "secret");
        addSource(screen, "SharePoint", "Intranet", "https://intranet.example/sites/it", "bob", "pw");
        assertTrue(screen.text(), screen.shows("text_data: Team files\ntext_data: Intranet"));
        assertNotNull(((ImageView) screen.activity().findViewById(R.id.imageView)).getDrawable());
        Site webdav = site(screen.activity(), "Team files");
        assertEquals(Site.Type.WEBDAV.getValue(), webdav.getType());
        assertEquals("https://files.example/dav", webdav.getServerURL());
        assertEquals(Site.Type.SHAREPOINT2013.getValue(), site(screen.activity(), "Intranet").getType());

        // Edited through the row's menu, the source keeps the new values.
        screen.swipe("Team files").tap("Edit");
        assertTrue(screen.text(), screen.shows("source_name_et: Team files"));
        fillForm(screen, "Team archive", "https://archive.example/dav", "anna", "secret2");
        assertTrue(screen.text(), screen.shows("text_data: Team archive\ntext_data: Intranet"));
        Site edited = site(screen.activity(), "Team archive");
        assertEquals(webdav.getId(), edited.getId());
        assertEquals("https://archive.example/dav", edited.getServerURL());
        assertEquals("secret2", edited.getPassword());

        // After the app starts again both are still there.
        screen.close();
        screen = AppScreen.launch().back().openDrawer().tap("Documents");
        assertTrue(screen.text(), screen.shows("text_data: Team archive\ntext_data: Intranet"));
        // Tapped, a source is signed in to; no server answers at this address.
        screen.tap("Team archive");
        assertTrue(screen.text(), screen.shows("Sign-in failed"));

        // Removed through the row's menu, after the confirmation, it is gone from the list.
        screen.swipe("Intranet").tap("Remove");
        assertTrue(screen.text(), screen.shows("Confirm removal"));
        screen.tap("OK");
        assertFalse(screen.text(), screen.shows("Intranet"));
        assertTrue(screen.text(), screen.shows("text_data: Team archive"));
        assertFalse(site(screen.activity(), "Intranet").isManaged());
    }

    /** The crumbs of the sources' path are found by every map method, not only by the ones the map overrides. */
    @Test
    public void crumbsAreSeenByEveryMapMethod() {
        ObservableLinkedHashMap<String, String> crumbs = new ObservableLinkedHashMap<>();
        crumbs.put("sources", "Sources");
        crumbs.putIfAbsent("7", "Team files");
        assertEquals("Sources", crumbs.getOrDefault("sources", "none"));
        assertEquals(2, crumbs.size());
    }

    /** The separate copy of an item that Mapper makes keeps the item's id prefix. */
    @Test
    public void aMappedItemKeepsItsIdPrefix() {
        Item item = new Item();
        item.setId("webdav/7/notes.txt");
        item.setIdPrefix("webdav/7");
        assertEquals("webdav/7", Mapper.mapItem(item).getIdPrefix());
    }

    /** Shows the preview of the item in a dialog over the screen, as a tap on a file in a list of files does. */
    static ItemPreviewDialogFragment showPreview(AppScreen screen, Item item, boolean asDialog) {
        ItemPreviewDialogFragment preview = ItemPreviewDialogFragment.getInstance(asDialog);
        preview.setItem(item);
        preview.show(((FragmentActivity) screen.activity()).getSupportFragmentManager(), "preview");
        screen.settle();
        return preview;
    }

    /** Recreated by the system, as on a rotation, the screen closes the preview of an item, which it can't rebuild. */
    @Test
    public void anItemPreviewClosesWhenTheScreenIsRecreated() {
        screen = openDocuments(server);
        Item item = new Item();
        item.setId("webdav/1/notes.txt");
        showPreview(screen, item, false);
        screen.recreate();
        assertNull(((FragmentActivity) screen.activity()).getSupportFragmentManager().findFragmentByTag("preview"));
    }

    /** Recreated by the system, as on a rotation, the screen closes the sign-in dialog of a source, which it can't rebuild. */
    @Test
    public void aSignInDialogClosesWhenTheScreenIsRecreated() {
        screen = openDocuments(server);
        screen.tap("Add source").tap("Box").type("source_name_et", "Work box").tap("done_button").tap("Work box");
        assertNotNull(((FragmentActivity) screen.activity()).getSupportFragmentManager().findFragmentByTag("BoxFormAuth"));
        screen.recreate();
        assertNull(((FragmentActivity) screen.activity()).getSupportFragmentManager().findFragmentByTag("BoxFormAuth"));
    }

    /** On a tablet the preview of a file of a source shows as a floating dialog that its Back button closes. */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void onATabletTheBackButtonClosesAnItemPreview() {
        screen = addSource(openDocuments(server), "WebDav", "Team files", "https://files.example/dav", "anna", "secret");
        Item item = new Item();
        item.setId("webdav/" + site(screen.activity(), "Team files").getId() + "/notes.txt");
        item.setName("notes.txt");
        Realm realm = Realm.getInstance(RealmConfig.getConfig(screen.activity()));
        realm.beginTransaction();
        realm.copyToRealm(item);
        realm.commitTransaction();
        realm.close();
        ItemPreviewDialogFragment preview = showPreview(screen, item, true);
        assertTrue(screen.text(), screen.shows("item_file_name: notes.txt"));
        screen.tap("back");
        assertFalse(screen.text(), preview.isAdded());
    }
}
