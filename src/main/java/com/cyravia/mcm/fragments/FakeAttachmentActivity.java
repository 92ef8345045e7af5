/*
 * Gets a file for upload, passes its path on by local broadcast, and then finishes. onCreate reads
 * the target folder and the mode, then starts either the document chooser or the camera, giving
 * the camera an output file in the cache upload folder. onActivityResult copies a chosen document
 * into that folder, or takes the camera's file when it is not empty. sendUpload then works out the
 * site id from the folder string and broadcasts. photoPath carries the camera file from takePhoto
 * to onActivityResult and is saved in case the activity is recreated.
 */
package com.cyravia.mcm.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.cyravia.mcm.R;
import com.cyravia.mcm.utils.Tools;
import com.brivivel.android.lib.common.utils.Log_OC;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An activity without a screen of its own that gets a file to upload: from the system's document
 * picker (Mode.CHOOSER) or as a photo from the camera (Mode.CAMERA). The file is copied into the
 * app's cache and handed to the Sources tab with the "uploadFromDevice" broadcast, for the folder
 * given in the extra FOLDER (an item id, or a site id for the site's root).
 */
public class FakeAttachmentActivity extends Activity {
    private static final String LOG_TAG = "FakeAttachmentActivity";

    /**
     * Int extra read by Mode.findById; when it is absent the chooser is used.
     */
    public static final String EXTRA_MODE = "MODE";
    public static final String EXTRA_FOLDER = "FOLDER";

    private static final int REQUEST_CHOOSER = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final String STATE_PHOTO_PATH = "photoPath";

    public enum Mode {
        CHOOSER(0),
        CAMERA(1);

        private int id;

        Mode(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Any id other than CAMERA's, unknown ones included, gives CHOOSER.
         */
        public static Mode findById(int id) {
            return id == CAMERA.getId() ? CAMERA : CHOOSER;
        }
    }

    private String folder;
    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        folder = getIntent().getStringExtra(EXTRA_FOLDER);
        // With saved state the chooser or camera was already started, so nothing is started again
        // and only the photo path comes back.
        if (savedInstanceState != null) {
            // Back from the camera after the system recreated this activity.
            photoPath = savedInstanceState.getString(STATE_PHOTO_PATH);
            return;
        }
        Mode mode = Mode.findById(getIntent().getIntExtra(EXTRA_MODE, Mode.CHOOSER.getId()));
        try {
            if (mode == Mode.CAMERA) {
                takePhoto();
            } else {
                chooseFile();
            }
        } catch (ActivityNotFoundException | IOException e) {
            Log_OC.e(LOG_TAG, "no picker: " + e.getMessage());
            Toast.makeText(this, R.string.no_application_founded, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null when no photo was started; the restore then reads back null.
        outState.putString(STATE_PHOTO_PATH, photoPath);
    }

    private void chooseFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        // Only documents that can be opened as a stream, of any type.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_application)), REQUEST_CHOOSER);
    }

    private void takePhoto() throws IOException {
        // Named by the local time to the second, formatted with Locale.US so the digits stay
        // ASCII.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        File photo = new File(getUploadFolder(), name);
        photoPath = photo.getAbsolutePath();
        // The camera app writes through a FileProvider content URI, not the file path;
        // getUriForFile throws IllegalArgumentException for a file outside the provider's
        // configured paths.
        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".utils.M42FileProvider", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write to that URI without a storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private File getUploadFolder() throws IOException {
        // A folder named upload under the cache root, created on first use.
        File dir = new File(Tools.getCacheRootFolder(this) + "upload");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return dir;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result sends nothing and goes straight to finish.
        if (resultCode == RESULT_OK) {
            try {
                String path = null;
                if (requestCode == REQUEST_CHOOSER && data != null && data.getData() != null) {
                    path = copyToUploadFolder(data.getData());
                } else if (requestCode == REQUEST_CAMERA && photoPath != null && new File(photoPath).length() > 0) {
                    path = photoPath;
                }
                if (path != null) {
                    sendUpload(path);
                }
            } catch (IOException e) {
                Log_OC.e(LOG_TAG, "cannot read the file: " + e.getMessage());
                Toast.makeText(this, R.string.couldnt_download_file, Toast.LENGTH_LONG).show();
            }
        }
        // Finishes in every case, after any broadcast, so control returns to the screen
        // underneath.
        finish();
    }

    /**
     * Copies the chosen document under its own name, e.g. "report.pdf".
     */
    private String copyToUploadFolder(Uri uri) throws IOException {
        String name = getDisplayName(uri);
        // A second document with the same name overwrites the earlier copy.
        File target = new File(getUploadFolder(), name);
        InputStream in = getContentResolver().openInputStream(uri);
        // A null stream from the resolver is treated like a read failure.
        if (in == null) {
            throw new IOException("no content for " + uri);
        }
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int read;
            // Copied in 8 KB blocks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
        return target.getAbsolutePath();
    }

    private String getDisplayName(Uri uri) {
        String name = null;
        // Only content URIs are queried for OpenableColumns.DISPLAY_NAME; file URIs and queries
        // that find nothing fall back to the last path segment.
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        name = cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        // Last fallback: file_ followed by the current milliseconds, with no extension.
        if (name == null || name.isEmpty()) {
            name = "file_" + System.currentTimeMillis();
        }
        // Only the last part, so the copy stays in the upload folder.
        return new File(name).getName();
    }

    /**
     * The folder's site is its id alone for a root, otherwise the second part of the item id
     * ("MCM/<siteId>/...").
     */
    private void sendUpload(String path) {
        // Stays -1 when the folder is null or yields no number.
        int siteId = -1;
        if (folder != null) {
            // A bare number such as "12" is the site id itself.
            if (folder.matches("\\d+")) {
                siteId = Integer.parseInt(folder);
            } else {
                // Otherwise the second part is used, e.g. "MCM/12/abc" gives 12; a second part
                // that is not a number leaves -1.
                String[] parts = folder.split("/");
                if (parts.length > 1 && parts[1].matches("\\d+")) {
                    siteId = Integer.parseInt(parts[1]);
                }
            }
        }
        // SourcesFragment's receiver reads exactly these three extras.
        Intent i = new Intent(SourcesFragment.UPLOAD_FROM_DEVICE);
        i.putExtra("siteId", siteId);
        i.putExtra("folderId", folder);
        i.putExtra("savedPhotoPath", path);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }
}
