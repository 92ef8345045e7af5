/*
 * Robolectric tests of the user's Support screens, driven through AppScreen against a
 * ServiceStoreServer whose request log is captured in memory. startServer resets the statics left
 * by earlier tests and the FileProvider's cache, then starts the server; openSupport logs on and
 * opens Support. tickets reads a list's adapter, until lets background work run, and downloaded
 * checks the attachment copies in the app's files folder. Results are checked on the screen, in
 * the sent intents, in the request log, in the server's model and in Realm.
 */
package pl.dorvovio.matrix.view.fragments.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import io.realm.Realm;
import pl.dorvovio.matrix.AppScreen;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.dataManagement.sectionManagement.SupportSection;
import pl.dorvovio.matrix.model.supportArea.realmModel.Attachment;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.view.activities.StartActivity;
import pl.dorvovio.matrix.view.activities.support.SupportDetailActivity;
import stubs.servers.servicestore.ServiceStoreModel;
import stubs.servers.servicestore.ServiceStoreServer;

/**
 * The user's support tickets listed in the Open and Closed tabs, a ticket's details, journal and
 * attachments (also through a link), a new ticket with an attachment, and the ticket's actions (comment, withdraw,
 * rate, reopen), against the replacement Service Store server and its three default tickets.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    /**
     * Row texts in the "[number] subject" form built by tickets(); tap finds rows by the same
     * text.
     */
    private static final String OUTLOOK = "[1002] Outlook asks for my password again and again";
    private static final String PRINTER = "[1001] Printer on floor 2 does not print";
    private static final String VPN = "[1003] VPN connection drops";

    private ServiceStoreServer server;
    /**
     * Collects the server's log of requests, which is searched for lines such as "POST
     * /api/incident/Create -> 200".
     */
    private final ByteArrayOutputStream requests = new ByteArrayOutputStream();
    private AppScreen screen;

    @Before
    public void startServer() throws IOException {
        // Each test is a new start of the app: what a new process starts without, an earlier test may have left.
        DataContext.support = new SupportSection();
        SupportOpenIncidentFragment.fragment = null;
        SupportCloseIncidentFragment.fragment = null;
        // FileProvider keeps a static map from authority to resolved paths; clearing it makes the
        // provider resolve them again for this test's application.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        server = new ServiceStoreServer(0).start();
        // The stream flushes on each write, so the log is complete whenever a test reads it.
        server.setLog(new PrintStream(requests, true));
    }

    @After
    public void stop() {
        if (screen != null) screen.close();
        server.stop();
    }

    /** Logs on, closes the Play services notice and the drawer that a new user sees, and opens Support. */
    private void openSupport() {
        screen = AppScreen.launch();
        screen.tap("Add a new account").tap("Service Store account");
        screen.type("logon_user_name", "demo").type("logon_password", "demo").tap("logon_next");
        screen.type("logon_server", "http://localhost").type("logon_domain", "M42")
                .type("logon_port", String.valueOf(server.getPort())).tap("logon_check").tap("logon_start");
        screen.back().back().openDrawer().tap("Support");
    }

    /** "[number] subject" of each ticket in the list, in the order shown. */
    private List<String> tickets(int listId) {
        // Items come from the adapter, so each row in the list counts, whether it is visible or
        // not.
        ListView list = (ListView) screen.activity().findViewById(listId);
        List<String> tickets = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Incident incident = (Incident) list.getAdapter().getItem(i);
            tickets.add("[" + incident.getTicketNumber() + "] " + incident.getSubject());
        }
        return tickets;
    }

    /** Lets the app go on working until the condition holds; a busy machine may need more than one quiet spell. */
    private boolean until(BooleanSupplier condition) {
        for (int i = 0; i < 5 && !condition.getAsBoolean(); i++) {
            screen.settle();
        }
        return condition.getAsBoolean();
    }

    /** Whether the detail screen has downloaded the attachment (its copy is named file id + file name) as given. */
    private boolean downloaded(String fileName, byte[] content) {
        // The filter requires a name that ends with the file name but is not just the file name,
        // which matches only copies named with the file id in front.
        File[] copies = new File(screen.activity().getFilesDir(), "Matrix/all/attachments")
                .listFiles((folder, name) -> name.endsWith(fileName) && !name.equals(fileName));
        try {
            // Exactly one matching copy must exist, with the given bytes. A read error counts as
            // not downloaded, so until keeps waiting.
            return copies != null && copies.length == 1 && Arrays.equals(content, Files.readAllBytes(copies[0].toPath()));
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    public void myTicketsAreListedByStateAndOpenWithTheirJournalAndAttachments() {
        openSupport();
        // The Open tab lists 1002 before 1001; only 1003 is closed.
        assertEquals(Arrays.asList(OUTLOOK, PRINTER), tickets(R.id.support_open_tickets));
        assertEquals(Arrays.asList(VPN), tickets(R.id.support_close_tickets));

        screen.tap(OUTLOOK);
        assertTrue(screen.activity() instanceof SupportDetailActivity);
        for (String shown : new String[]{"In progress", "Software", "every few minutes", "support_withdraw: Withdraw"}) {
            assertTrue(shown + "\n" + screen.text(), screen.shows(shown));
        }
        assertTrue(screen.text(), screen.tap("Attachments").shows("password-prompt.png"));
        assertTrue(screen.text(), screen.tap("Journal").shows("Comment from Anna Becker")
                && screen.shows("We are checking the settings of your mailbox."));
        // The expected bytes are built again with solidPng(48, 0x1E88E5). The check polls because
        // the attachment downloads in the background.
        assertTrue(until(() -> downloaded("password-prompt.png", ServiceStoreModel.solidPng(48, 0x1E88E5))));

        // Drops the intents sent so far, so only those caused by "Send mail" are collected below.
        screen.takeIntentsForOtherApps();
        List<Intent> mail = new ArrayList<>();
        screen.tap("Send mail");
        // addAll is true only on the poll that collects intents; once mail holds them,
        // !mail.isEmpty() keeps the condition true on the later checks, which collect nothing
        // more.
        until(() -> mail.addAll(screen.takeIntentsForOtherApps()) || !mail.isEmpty());
        assertEquals(screen.text(), 1, mail.size());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.get(0).getAction());
        // The mail subject ends with the ticket number, e.g. "#1002".
        assertTrue(mail.get(0).getStringExtra(Intent.EXTRA_SUBJECT).endsWith("#1002"));
        assertEquals(1, mail.get(0).getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // The link names ticket 1003 by its object id, which opens its detail screen.
        screen.back().openLink("m42mobile://support/support?supportincident="
                + ServiceStoreModel.SEED_INCIDENT_ID_PREFIX + "1003");
        assertTrue(screen.text(), until(() -> screen.activity() instanceof SupportDetailActivity) && screen.shows(VPN));
        assertTrue(screen.text(), screen.shows("Solved") && screen.shows("support_rate: Rate")
                && screen.shows("support_reopen: Reopen"));
    }

    @Test
    public void theMailedAttachmentIsReadThroughTheFileProviderAndNoCopyLandsInExternalStorage() throws IOException {
        openSupport();
        screen.tap(OUTLOOK);
        byte[] png = ServiceStoreModel.solidPng(48, 0x1E88E5);
        assertTrue(until(() -> downloaded("password-prompt.png", png)));

        screen.takeIntentsForOtherApps();
        List<Intent> mail = new ArrayList<>();
        screen.tap("Send mail");
        until(() -> mail.addAll(screen.takeIntentsForOtherApps()) || !mail.isEmpty());
        // The mailed attachment is sent as a content URI of the app's FileProvider authority, with
        // a read grant, rather than as a file path.
        Uri uri = mail.get(0).<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals(uri.toString(), screen.activity().getString(R.string.file_provider_authority), uri.getAuthority());
        assertTrue((mail.get(0).getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        try (InputStream in = screen.activity().getContentResolver().openInputStream(uri)) {
            // Reads the stream byte by byte until -1, so the bytes sent can be compared with the
            // downloaded PNG.
            for (int b; (b = in.read()) != -1; ) sent.write(b);
        }
        assertArrayEquals(png, sent.toByteArray());
        // Searches the whole external storage tree, so a copy left in any folder there fails the
        // test.
        try (Stream<Path> external = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
            assertFalse(external.anyMatch(path -> path.toString().endsWith("password-prompt.png")));
        }
    }

    @Test
    public void aNewTicketWithAnAttachmentShowsInTheOpenListAndAnEmptySubjectIsRefused() throws IOException {
        File photo = File.createTempFile("router", ".png");
        photo.deleteOnExit();
        byte[] bytes = ServiceStoreModel.solidPng(20, 0x43A047);
        Files.write(photo.toPath(), bytes);
        openSupport();

        // Saving without any field filled in sends nothing; the form then shows "[Subject]" as a
        // placeholder above the description.
        screen.tap("New ticket").tap("done_button");
        screen.tap("call_discription").type("discription", "No network in room 4 since 9:00.").tap("done_button");
        assertTrue(screen.text(), screen.shows("[Subject]") && screen.shows("No network in room 4"));
        // No Create request has reached the server while the subject is still empty.
        assertFalse(requests.toString(), requests.toString().contains("/Create"));

        screen.type("title", "Router in room 4 blinks red").tap("Category").tap("Network and access").tap("done_button");
        screen.tap("attachments").tap("attachment_add").tap("Choose from gallery").pick(photo).tap("done_button");
        assertTrue(screen.text(), screen.shows("1 Files added"));
        screen.tap("done_button");
        assertTrue(requests.toString(), requests.toString().contains("POST /api/incident/Create -> 200"));
        // The server gives the new ticket the next number, 1007, and it leads the Open list. The
        // check polls because the list reloads in the background.
        assertTrue(tickets(R.id.support_open_tickets) + "\n" + requests,
                until(() -> tickets(R.id.support_open_tickets).get(0).equals("[1007] Router in room 4 blinks red")));

        screen.tap("[1007] Router in room 4 blinks red");
        assertTrue(screen.text(), screen.shows("Network and access") && screen.shows("status_value: New"));
        // The photo uploaded with the ticket comes back down as an attachment with the same bytes.
        assertTrue(until(() -> downloaded(photo.getName(), bytes)));
    }

    @Test
    public void aTicketIsCommentedWithdrawnRatedAndReopened() {
        openSupport();
        screen.tap(OUTLOOK).tap("Journal").tap("add_comment").tap("btn_done");
        // With an empty comment the dialog stays open instead of sending it.
        assertTrue("an empty comment is not sent\n" + screen.text(), screen.shows("Add a comment"));
        screen.type("et_comment", "It happens on my phone too.").tap("btn_done");
        assertTrue(screen.text(), screen.shows("Comment from Demo User") && screen.shows("It happens on my phone too."));

        // A withdrawal returns to the start screen and moves the ticket to the Closed list, where
        // it is listed ahead of 1003.
        screen.back().tap(PRINTER).tap("support_withdraw").type("et_reason", "It works again after a restart.").tap("btn_done");
        assertTrue(screen.text(), screen.activity() instanceof StartActivity);
        assertEquals(Arrays.asList(OUTLOOK), tickets(R.id.support_open_tickets));
        assertEquals(Arrays.asList(PRINTER, VPN), tickets(R.id.support_close_tickets));
        screen.tap(PRINTER);
        // A withdrawn ticket can be reopened but not rated.
        assertTrue(screen.text(), screen.shows("Withdrawn by the user") && screen.shows("support_reopen: Reopen")
                && !screen.shows("support_rate: Rate"));

        // The rating bar is left untouched, so three stars are sent along with the reason.
        screen.back().tap(VPN).tap("support_rate").type("support_reason", "Quick help.").tap("done_rate_incident");
        assertFalse(screen.text(), screen.shows("support_rate: Rate"));
        // Reads the stored ticket straight from Realm to check the saved rating and that rating is
        // no longer offered; the instance is closed afterwards.
        Realm realm = Realm.getDefaultInstance();
        Incident rated = realm.where(Incident.class).equalTo("objectId", ServiceStoreModel.SEED_INCIDENT_ID_PREFIX + "1003").findFirst();
        assertEquals(3f, rated.getRate(), 0f);
        assertFalse(rated.isAllowRate());
        realm.close();

        // Reopening offers withdrawal again and moves 1003 back to the Open list.
        screen.tap("support_reopen").type("support_reason", "The connection drops again.").tap("done_reopen");
        assertTrue(screen.text(), screen.shows("support_withdraw: Withdraw"));
        screen.back();
        assertEquals(Arrays.asList(OUTLOOK, VPN), tickets(R.id.support_open_tickets));
        assertEquals(Arrays.asList(PRINTER), tickets(R.id.support_close_tickets));
    }

    /** A withdrawal that the server refuses (the service desk closed the ticket meanwhile) is reported, and the ticket stays open. */
    @Test
    public void aRefusedWithdrawalIsReportedAndTheTicketStays() {
        openSupport();
        // The test waits for the Open list so the tap finds the ticket there.
        assertTrue(until(() -> tickets(R.id.support_open_tickets).contains(PRINTER)));
        screen.tap("Open").tap(PRINTER);
        // The ticket is closed on the server after its detail screen has opened, so the app still
        // offers Withdraw while the server answers it with 400.
        server.getModel().closeIncident(server.getModel().getIncidentByObjectId(ServiceStoreModel.SEED_INCIDENT_ID_PREFIX + "1001"),
                ServiceStoreModel.REASON_SOLVED);
        screen.tap("support_withdraw").type("et_reason", "It works again after a restart.").tap("btn_done");
        assertTrue(requests.toString(), requests.toString().contains("POST /api/incident/Withdraw -> 400"));
        assertTrue(screen.text(), screen.activity() instanceof SupportDetailActivity && screen.shows("Web service problem"));
    }

    /** Recreated by the system, as on a rotation, the screen shows the preview of a picture attachment again. */
    @Test
    public void theAttachmentPreviewShowsAgainWhenTheScreenIsRecreated() throws IOException {
        File photo = File.createTempFile("router", ".png");
        photo.deleteOnExit();
        Files.write(photo.toPath(), ServiceStoreModel.solidPng(20, 0x43A047));
        openSupport();
        Attachment attachment = new Attachment();
        attachment.setFilePath(photo.getAbsolutePath());
        attachment.setComment("The router in room 4");
        // The dialog is shown directly with an attachment that points to the temporary picture and
        // carries a comment.
        new SupportAttachmentPreviewDialog(attachment)
                .show(((FragmentActivity) screen.activity()).getSupportFragmentManager(), "attachmentPreview");
        screen.settle();

        screen.recreate();
        // After the screen is recreated, the dialog is looked up again by its tag, because the old
        // instance belongs to the replaced activity.
        DialogFragment preview = (DialogFragment) ((FragmentActivity) screen.activity()).getSupportFragmentManager()
                .findFragmentByTag("attachmentPreview");
        assertTrue(preview != null && preview.getDialog().isShowing());
        assertEquals("The router in room 4",
                ((TextView) preview.getView().findViewById(R.id.attachment_comment)).getText().toString());
    }

    /** A picture taken on a ticket's Attachments page is added to it when the system recreated the screen meanwhile (rotation, process restore). */
    @Test
    public void aPictureTakenWhileTheScreenIsRecreatedIsAddedToTheTicket() throws IOException {
        openSupport();
        assertTrue(until(() -> tickets(R.id.support_open_tickets).contains(OUTLOOK)));
        screen.tap("Open").tap(OUTLOOK).tap("Attachments").tap("attachment_add").tap("Take a picture");
        // The camera's output URI is taken from the started intent before the screen is recreated,
        // so the picture can be written where the app asked for it.
        Uri picture = shadowOf(screen.activity()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        screen.recreate();
        // Writing the PNG through the content resolver stands in for what the camera app would do.
        try (OutputStream camera = screen.activity().getContentResolver().openOutputStream(picture)) {
            camera.write(ServiceStoreModel.solidPng(20, 0x43A047));
        }
        // onActivityResult is protected, so it is called through reflection, with TAKE_PICTURE,
        // RESULT_OK and no data, as the camera would return.
        ReflectionHelpers.callInstanceMethod(screen.activity(), "onActivityResult", ClassParameter.from(int.class, AttachmentsFragment.TAKE_PICTURE),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, null));
        // A picture that has not been uploaded yet is listed with the comment "Not saved yet".
        assertTrue(screen.text(), screen.settle().tap("Attachments").shows("attachment_comment: Not saved yet"));
    }

    /** The rating dialog made without a ticket opens at three stars, as for a ticket not rated yet. */
    @Test
    public void aRateDialogWithoutATicketOpensAtThreeStars() {
        openSupport();
        // The dialog is built from just the activity and its layout, with no ticket given.
        SupportRateDialog dialog = new SupportRateDialog(screen.activity(), R.layout.support_rate_dialog);
        dialog.show();
        screen.settle();
        assertTrue(dialog.isShowing());
        assertEquals(3f, ((RatingBar) dialog.findViewById(R.id.support_ratingbar)).getRating(), 0f);
        dialog.dismiss();
    }
}
