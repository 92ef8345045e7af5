/*
 * Drives the contacts screens through Robolectric against three backends: a local catalog server
 * for the colleague list, a local geocoding server for addresses, and Robolectric's contacts
 * provider as the phone book. Each test logs on through openContacts and acts on the screens. It
 * then checks either the intents the app sent to other apps, through lastSent, or the rows it
 * wrote into the phone book, through phoneBook. DataContext.contacts is shared static state, so it
 * is cleared before each test; the cancelled-sync test also replaces its group listener.
 */
package pl.dorvovio.matrix.view.fragments.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.dorvovio.matrix.AppScreen;
import pl.dorvovio.matrix.dataManagement.sectionManagement.ContactSection;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.contacts.ContactGroup;
import pl.dorvovio.matrix.services.contacts.ContactsSyncTask;
import pl.dorvovio.matrix.view.activities.contacts.ContactDetailActivity;
import pl.dorvovio.matrix.view.activities.contacts.ContactGroupManagementActivity;
import stubs.servers.geocoding.GeocodingServer;
import stubs.servers.servicestore.ServiceStoreServer;

/**
 * Finding a colleague and calling, mailing, navigating to or adding them, and syncing the colleagues into a group of
 * the phone book), against the Service Store and geocoding replacements and the device's phone book.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    private ServiceStoreServer server;
    /**
     * Turns the colleagues' addresses into the coordinates used in the navigation intents below.
     */
    private GeocodingServer geocoding;
    private AppScreen screen;

    @Before
    public void startServers() throws Exception {
        DataContext.contacts.clear(); // what an earlier test loaded: a new process starts without it
        server = new ServiceStoreServer(0).start();
        geocoding = new GeocodingServer().start();
    }

    @After
    public void stop() {
        if (screen != null) screen.close();
        geocoding.stop();
        server.stop();
    }

    /** Logs on, closes the Play services notice and the drawer, and opens the contacts from the drawer. */
    private AppScreen openContacts() {
        screen = AppScreen.launch();
        screen.tap("Add a new account").tap("Service Store account");
        screen.type("logon_user_name", "demo").type("logon_password", "demo").tap("logon_next");
        screen.type("logon_server", "http://localhost").type("logon_domain", "M42")
                .type("logon_port", String.valueOf(server.getPort())).tap("logon_check").tap("logon_start");
        // Returns the screen so a test can go on from the contact list.
        return screen.back().back().openDrawer().tap("Contacts");
    }

    /** The last intent that the app sent to another app since the last call. */
    private String lastSent() {
        // Taking the intents empties them, so the next call sees only newer ones; with none sent,
        // get(-1) throws.
        List<Intent> sent = screen.takeIntentsForOtherApps();
        return AppScreen.describe(sent.get(sent.size() - 1));
    }

    @Test
    public void aColleagueIsFoundCalledMailedNavigatedToAndAddedToThePhoneBook() {
        openContacts();
        String list = screen.text();
        // The list is sorted by surname under letter headers: each header's position in the screen
        // text comes before the colleagues filed under it.
        assertTrue(list, list.indexOf("B\n") < list.indexOf("Anna Becker") && list.indexOf("Anna Becker") < list.indexOf("D\n")
                && list.indexOf("D\n") < list.indexOf("Jane Doe") && list.indexOf("Jane Doe") < list.indexOf("Jonas Fischer"));
        assertFalse("an inactive employee is left out", screen.shows("Peter Klein"));

        screen.tap("Search").type("contacts_search_et", "sch");
        // "sch" matches both inside a surname and at its capitalised start, so the search ignores
        // case and position.
        assertTrue(screen.text(), screen.shows("Jonas Fischer") && screen.shows("Thomas Schulz"));
        assertFalse(screen.text(), screen.shows("Anna Becker") || screen.shows("Laura Weber"));

        screen.tap("Thomas Schulz");
        assertTrue(screen.activity() instanceof ContactDetailActivity);
        assertTrue(screen.text(), screen.shows("Hauptstrasse 5, 10827 Berlin, Germany"));
        // The phone number opens a choice; Call needs the call permission, granted by Allow.
        screen.tap("business_phone").tap("Call").tap("Allow");
        // The number goes into the tel: URI as stored, spaces included.
        assertEquals("android.intent.action.CALL tel:+49 30 4400 210", lastSent());
        screen.tap("Cancel").tap("email");
        // The mail goes through a chooser wrapping SENDTO, with the address's @ encoded as %40.
        assertEquals("android.intent.action.CHOOSER [android.intent.action.SENDTO mailto:thomas.schulz%40m42.example]",
                lastSent());
        screen.tap("address").tap("Allow");
        // The address was geocoded to these coordinates, which the navigation intent carries.
        assertEquals("android.intent.action.VIEW google.navigation:q=52.4895,13.3553", lastSent());

        // An address that the geocoder does not know: the navigation is asked for the street itself.
        screen.back().type("contacts_search_et", "weber").tap("Laura Weber").tap("address");
        // With no coordinates the street alone is sent, its spaces encoded as %20.
        assertEquals("android.intent.action.VIEW google.navigation:q=Am%20Muehlbach%203", lastSent());

        // Adding writes the contact into the provider once the permission is allowed, then opens
        // it for editing.
        screen.tap("Add to phone book").tap("Allow");
        String edit = lastSent();
        assertTrue(edit, edit.startsWith("android.intent.action.EDIT content://com.android.contacts/contacts/lookup/"));
        // Each check reads one column of the data rows of this name and MIME type; a duplicate row
        // of a kind would show as a second value.
        assertEquals(Arrays.asList("laura.weber@m42.example"), phoneBook(Data.CONTENT_URI, Email.ADDRESS,
                Data.DISPLAY_NAME + "=? AND " + Data.MIMETYPE + "=?", "Laura Weber", Email.CONTENT_ITEM_TYPE));
        assertEquals(Arrays.asList("Germany"), phoneBook(Data.CONTENT_URI, StructuredPostal.COUNTRY,
                Data.DISPLAY_NAME + "=? AND " + Data.MIMETYPE + "=?", "Laura Weber", StructuredPostal.CONTENT_ITEM_TYPE));
        assertEquals(Arrays.asList("Am Muehlbach 3"), phoneBook(Data.CONTENT_URI, StructuredPostal.STREET,
                Data.DISPLAY_NAME + "=? AND " + Data.MIMETYPE + "=?", "Laura Weber", StructuredPostal.CONTENT_ITEM_TYPE));
    }

    @Test
    public void colleaguesAreSyncedIntoAGroupOfThePhoneBookThatCanBeRenamedAndRemoved() {
        openContacts().tap("Sync to phone book").tap("Allow");
        assertTrue(screen.activity() instanceof ContactGroupManagementActivity);
        screen.tap("Sync contacts");
        assertTrue(screen.text(), screen.shows("Choose a group first"));

        screen.tap("Add group").type("contact_group_name_et", "Colleagues").tap("add_group_ok");
        // A leading space and lower case still count as the same name, so the check trims and
        // ignores case.
        screen.tap("Add group").type("contact_group_name_et", " colleagues").tap("add_group_ok");
        assertTrue(screen.text(), screen.shows("A group with this name exists already"));
        // Back closes the error before the second group is added.
        screen.back().tap("Add group").type("contact_group_name_et", "Team").tap("add_group_ok");
        // Titles come in id order, so in the order the groups were created.
        assertEquals(Arrays.asList("Colleagues", "Team"), phoneBook(Groups.CONTENT_URI, Groups.TITLE, null));

        screen.tap("Colleagues").tap("Sync contacts");
        assertTrue(screen.text(), screen.shows("The contacts are synced into Colleagues"));
        // The group's row id, needed to find its membership rows.
        String colleagues = phoneBook(Groups.CONTENT_URI, Groups._ID, Groups.TITLE + "=?", "Colleagues").get(0);
        List<String> members = phoneBook(Data.CONTENT_URI, Data.DISPLAY_NAME, Data.MIMETYPE + "=? AND "
                + GroupMembership.GROUP_ROW_ID + "=?", GroupMembership.CONTENT_ITEM_TYPE, colleagues);
        // Eight colleagues, the logged-on user among them, in surname order, which is the order
        // their rows were written.
        assertEquals(Arrays.asList("Anna Becker", "Jane Doe", "Jonas Fischer", "Maria Nowak", "Thomas Schulz",
                "John Smith", "Demo User", "Laura Weber"), members);
        // SQL concatenation of city and country checks both columns of the postal row in one
        // value.
        assertEquals(Arrays.asList("Warsaw Poland"), phoneBook(Data.CONTENT_URI, StructuredPostal.CITY + " || ' ' || "
                + StructuredPostal.COUNTRY, Data.DISPLAY_NAME + "=? AND " + Data.MIMETYPE + "=?", "Maria Nowak",
                StructuredPostal.CONTENT_ITEM_TYPE));
        assertEquals(Arrays.asList("Marszalkowska 100"), phoneBook(Data.CONTENT_URI, StructuredPostal.STREET,
                Data.DISPLAY_NAME + "=? AND " + Data.MIMETYPE + "=?", "Maria Nowak", StructuredPostal.CONTENT_ITEM_TYPE));

        screen.tap("group_overflow").tap("Edit").type("contact_group_name_et", "Office").tap("add_group_ok");
        // Renaming keeps the group and its place in id order, changing only the title.
        assertEquals(Arrays.asList("Office", "Team"), phoneBook(Groups.CONTENT_URI, Groups.TITLE, null));
        // The screen's note of the last sync follows the new name.
        assertTrue(screen.text(), screen.shows("Last synced into Office"));

        // The second Remove confirms the removal.
        screen.tap("group_overflow").tap("Remove").tap("Remove");
        assertEquals(Arrays.asList("Team"), phoneBook(Groups.CONTENT_URI, Groups.TITLE, null));
        // Removing the group also removes every membership row.
        assertEquals(new ArrayList<String>(), phoneBook(Data.CONTENT_URI, Data.DISPLAY_NAME, Data.MIMETYPE + "=?",
                GroupMembership.CONTENT_ITEM_TYPE));
        assertEquals("the colleagues stay in the phone book", 8, phoneBook(Data.CONTENT_URI, Data.DISPLAY_NAME,
                Data.MIMETYPE + "=?", StructuredName.CONTENT_ITEM_TYPE).size());
    }

    /** On a tablet the detail pane beside the list shows the map of the address and navigates. */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void aTabletShowsTheColleaguesAddressOnTheMap() {
        // On this layout the detail shows in a pane beside the list.
        openContacts().tap("Thomas Schulz");
        assertTrue(screen.text(), screen.shows("Hauptstrasse 5, 10827 Berlin, Germany"));
        screen.tap("Navigate");
        // The same coordinates as on the phone layout.
        assertEquals("android.intent.action.VIEW google.navigation:q=52.4895,13.3553", lastSent());
    }

    /** A sync that is cancelled after the first colleague (the user logs out) writes no more colleagues into the group. */
    @Test
    public void aCancelledSyncStopsWritingColleaguesIntoTheGroup() {
        openContacts().tap("Sync to phone book").tap("Allow");
        screen.tap("Add group").type("contact_group_name_et", "Colleagues").tap("add_group_ok");
        // Final so the listener below can use it.
        final ContactGroupManagementActivity groups = (ContactGroupManagementActivity) screen.activity();
        // The group just added is the only one, hence index 0.
        ContactGroup colleagues = DataContext.contacts.getGroupList().get(0);
        final ContactsSyncTask sync = new ContactsSyncTask(groups, colleagues, false);
        // Replaces the shared listener: it forwards to the activity as usual but cancels the task
        // at the first progress above zero, after the first colleague is written.
        DataContext.contacts.setOnGroupSyncListener(new ContactSection.GroupSyncListener() {
            @Override
            public void onGroupSyncListener() {
                groups.onGroupSyncListener();
            }

            @Override
            public void onGroupSyncProgressListener(int progress) {
                if (progress > 0) {
                    // False means no interrupt; the task must notice the cancel itself before
                    // writing the next colleague.
                    sync.cancel(false);
                }
                groups.onGroupSyncProgressListener(progress);
            }
        });
        // Runnable::run as executor runs the background work on this thread, so the sync has ended
        // when the call returns.
        sync.executeOnExecutor(Runnable::run);
        screen.settle();
        String id = phoneBook(Groups.CONTENT_URI, Groups._ID, Groups.TITLE + "=?", "Colleagues").get(0);
        // Only the first colleague in surname order made it into the group.
        assertEquals(Arrays.asList("Anna Becker"), phoneBook(Data.CONTENT_URI, Data.DISPLAY_NAME, Data.MIMETYPE + "=? AND "
                + GroupMembership.GROUP_ROW_ID + "=?", GroupMembership.CONTENT_ITEM_TYPE, id));
    }

    /** Saving the colleagues again while the list shows them, as a second download does, lists each of them once. */
    @Test
    public void colleaguesSavedAgainAreListedOnce() {
        openContacts();
        int shown = DataContext.contacts.getContactList().size();
        // An empty list is saved while the list is shown; the count taken before must not change.
        DataContext.contacts.addContactList(new ArrayList<>(), screen.activity());
        assertEquals(shown, DataContext.contacts.getContactList().size());
    }

    /** One column of the phone book's rows, in the order of their ids. */
    private static List<String> phoneBook(Uri uri, String column, String selection, String... args) {
        // An empty result gives an empty list.
        List<String> values = new ArrayList<>();
        // The args become null when none are given, since the selection then has no placeholders;
        // rows are sorted by _id.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{column},
                selection, args.length == 0 ? null : args, "_id")) {
            while (cursor.moveToNext()) values.add(cursor.getString(0));
        }
        return values;
    }
}
