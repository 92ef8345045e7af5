/*
 * Shows one support incident and mails it with its attachments. onCreate opens the default Realm,
 * reads the incident id from the launching intent, maps the matching Incident and puts a
 * SupportDetailFragment in the container. The mail menu item registers a receiver for SEND_MAIL
 * and starts GetAttachments; the broadcast calls sendMail, which reloads the incident, copies its
 * stored attachment files into the cache and starts a multi-file send intent. The Realm instance
 * is shared by onCreate, sendMail and getFiles and is closed in onDestroy.
 */
package pl.dorvovio.matrix.view.activities.support;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;

import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;

import io.realm.Realm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.supportArea.mapper.IncidentMapper;
import pl.dorvovio.matrix.model.supportArea.realmModel.Attachment;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.services.support.GetAttachments;
import pl.dorvovio.matrix.utils.DialogDemoActionBarActivity;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.fragments.support.AttachmentsFragment;
import pl.dorvovio.matrix.view.fragments.support.SupportDetailFragment;

public class SupportDetailActivity extends DialogDemoActionBarActivity {
    /**
     * Read from the "INTENT_DATA_TO_ACTIVITY" extra; when it is null, the activity shows a
     * snackbar and finishes without building the fragment or the toolbar.
     */
    public String incidentId = null;
    /**
     * Bundle key under which the incident id, not the Incident object, is handed to
     * SupportDetailFragment.
     */
    public static String MODEL_ITEM = "MODEL_SUPPORT_ITEM";
    public static final String SEND_MAIL = "send_mail";
    public static final String SEND_MAIL_FILES = "send_mail_files";
    /**
     * Mapped copy of the Realm incident; sendMail maps it again so that getFiles sees attachments
     * added after onCreate.
     */
    private Incident incident;
    private Fragment fragment = null;

    /**
     * Opened before the null-id check, so onDestroy always has an instance to close.
     */
    Realm realm;

    /**
     * Non-null exactly while registered: registerReceiver skips when it is set, and sendMail
     * unregisters it and sets it back to null.
     */
    BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_detail);
        DataContext.isInApp = true;

        realm = Realm.getDefaultInstance();
        // get incident details
        incidentId = (String) getIntent().getSerializableExtra("INTENT_DATA_TO_ACTIVITY");

        if(incidentId == null) {
            Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), R.string.item_not_found, Snackbar.LENGTH_SHORT).show();
            finish();
        } else {


            incident = IncidentMapper.mapIncident(realm.where(Incident.class).equalTo("objectId", incidentId).findFirst());
            Bundle args = new Bundle();
            args.putSerializable(MODEL_ITEM, incidentId);

            replaceFragmentWithDetail(args);

            getToolbar();
        }
    }

    private void registerReceiver() {
        // Repeated taps on the mail item before the broadcast arrives would otherwise register a
        // second receiver, and each receiver would call sendMail.
        if (receiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(SEND_MAIL);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sendMail();
            }
        };
        // From API 33 the receiver is registered as not exported, so only this app's broadcasts
        // reach it; on older versions the permission overload makes senders hold that permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }

    private void replaceFragmentWithDetail(Bundle args) {
        fragment = new SupportDetailFragment();
        fragment.setArguments(args);

        // onBackPressed looks the fragment up by this tag, so both strings must stay equal.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.support_fragment_container, fragment, "DetailSupportFragment").commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A picked image is resolved from its Uri to a File and broadcast as NEW_ATTACHMENT with
        // the file in EXTRA_STREAM; the camera case below broadcasts with no extra.
        if (requestCode == AttachmentsFragment.IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            File file = AttachmentsFragment.getFile(data.getData(), getApplicationContext());
            Intent i = new Intent(AttachmentsFragment.NEW_ATTACHMENT);
            i.putExtra(Intent.EXTRA_STREAM, file);
            sendBroadcast(i);
        }

        if (requestCode == AttachmentsFragment.TAKE_PICTURE && resultCode == Activity.RESULT_OK) {
            Intent i = new Intent(AttachmentsFragment.NEW_ATTACHMENT);
            sendBroadcast(i);
        }

    }

    /**
     * Copies each existing attachment into the app's private cache folder and shares it through the
     * FileProvider, which grants the mail app read access to each copy.
     */
    public void sendMail() {
        // GetAttachments has just stored the attachments: the mail takes them, not those known at onCreate.
        incident = IncidentMapper.mapIncident(realm.where(Incident.class).equalTo("objectId", incidentId).findFirst());
        // Must run after the re-map above, because getFiles reads the incident's attachment list.
        List<File> files = getFiles();
        final Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);

        // The rfc822 MIME type makes the system offer apps that handle mail.
        i.setType("message/rfc822");

        i.putExtra(Intent.EXTRA_SUBJECT, "New Incident with SDK #" + incident.getTicketNumber());
        i.putExtra(
                Intent.EXTRA_TEXT,
                Tools.getDateFromTimeStamp(incident.getCreatedDateString()) + "\n\n" + Html.fromHtml("<b>New Incident</b> For User ") + incident.getOwnerFullName() + "\n\n" +
                        incident.getSubject() + "\n\n" +
                        incident.getDescription());
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (File tmpFile : files) {
            if (tmpFile.exists()) {
                File dir = generateCacheDirPath();
                // The copy keeps the stored name, id prefix included, so sending again overwrites
                // the earlier copy of the same file.
                File file = new File(dir.getAbsolutePath(), tmpFile.getName());

                try {
                    file.createNewFile();

                    OutputStream outputStream = new FileOutputStream(file.getAbsoluteFile());

                    InputStream is = new FileInputStream(tmpFile);
                    // Copies in 8 KB chunks; read returns -1 at the end of the file, which ends
                    // the loop.
                    byte[] buf = new byte[8192];
                    int c = 0;
                    while ((c = is.read(buf, 0, buf.length)) > 0) {
                        outputStream.write(buf, 0, c);
                        outputStream.flush();
                    }
                    outputStream.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The content Uri uses the authority from the string resource; the read-grant flag
                // added below lets the mail app open it.
                Uri u = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), file);
                uris.add(u);
            }
        }
        i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The receiver is unregistered once and cleared, so a later menu tap registers a new one.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        startActivity(i);
    }

    /**
     * Builds <private cache>/file and creates it if absent; mkdirs failing is not checked.
     */
    private File generateCacheDirPath() {
        File internal = getCacheDir();
        File dir = new File(internal, "file");
        dir.mkdirs();
        return dir;
    }


    /**
     * Cleared while the fragment's attachment check is pending; onBackPressed finishes the
     * activity only while it is true.
     */
    public boolean closeActivity = true;

    /**
     * Takes a View so it can serve as a click handler, and goes through onBackPressed so the
     * attachment check still applies.
     */
    public void backPress(View clickedView) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {

        Fragment f = getSupportFragmentManager().findFragmentByTag("DetailSupportFragment");

        if (f != null) {
            if (closeActivity) {
                // On fragment page 1 the flag is cleared before the check; if the fragment reports
                // the check complete straight away, the flag is set again and the activity closes
                // now, otherwise it stays false and later back presses neither check nor close.
                if (((SupportDetailFragment) f).currentPage == 1) {
                    closeActivity = false;

                    ((SupportDetailFragment) f).checkAttachmentIsSaved(true);

                    if (((SupportDetailFragment) f).checkAttachmentIsSavedResultComplete) {
                        closeActivity = true;
                    }
                }
            }
        }

        if (closeActivity) {
            super.onBackPressed();
            // Replaces the default exit transition with the left_in/left_out animations.
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }

            // The receiver is registered before the task starts, so its broadcast is not missed;
            // when checkConnection fails, the task does not run but the receiver stays registered.
            case R.id.support_mailto: {
                registerReceiver();
                if (NetworkConnectionHelper.checkConnection(this, true)) {
                    GetAttachments task = new GetAttachments(this, incidentId);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
                // falls through to the default handling
            }

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private Toolbar getToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.back));
        setSupportActionBar(toolbar);
        // The Up arrow arrives as android.R.id.home and is handled like Back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return toolbar;
    }


    /**
     * Attachments live under filesDir/Matrix/all/attachments, named fileId followed by fileName
     * (id "12" and name "log.txt" give "12log.txt"); attachments with no such file are skipped, so
     * the result can be empty.
     */
    public List<File> getFiles() {
        List<File> files = new ArrayList<>();
        File internal = getFilesDir();
        File dir = new File(internal, "/Matrix/all/attachments");
        dir.mkdirs();

        for (Attachment attachment : incident.getAttachments()) {
            File file = new File(dir.getAbsolutePath(), attachment.getFileId() + attachment.getFileName());
            if (file.exists()) {
                files.add(file);
            }
        }
        return files;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the instance opened in onCreate; the incident must not be read from Realm after
        // this.
        realm.close();
    }
}
