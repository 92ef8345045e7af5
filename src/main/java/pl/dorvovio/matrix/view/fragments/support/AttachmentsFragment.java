package pl.dorvovio.matrix.view.fragments.support;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.dorvovio.matrix.model.supportArea.mapper.AttachmentMapper;
import pl.dorvovio.matrix.model.supportArea.realmModel.Attachment;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.services.support.GetAttachments;
import pl.dorvovio.matrix.services.support.UpdateAttachmentsIncidentTask;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.AttachmentsDialogFragment;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.IncidentCloseDialogFragment;

/**
 * The attachments of one incident, or of a ticket still being written. Files are added from the
 * gallery or the camera (the host activity gets the result and broadcasts NEW_ATTACHMENT) and
 * removed from the list; the changes are kept here until they are saved, which uploads the new files
 * and deletes the removed ones on the server (for a new ticket: hands them to SupportNewTicket).
 * Tapping a row opens the cached copy of the file, downloading the attachments first when needed.
 */
@SuppressLint("ValidFragment")
public class AttachmentsFragment extends Fragment {

    /** Request code of the gallery pick; the host activity turns its result into NEW_ATTACHMENT. */
    public static final int IMAGE_REQUEST = 1001;
    /** Request code of the camera; the picture goes to the file this fragment chose. */
    public static final int TAKE_PICTURE = 1002;
    /** A file was picked (EXTRA_STREAM holds it) or a picture taken (no extra). */
    public static final String NEW_ATTACHMENT = "NEW_ATTACHMENT";
    /** GetAttachments has stored or downloaded one more attachment. */
    public static final String REDRAW_LIST = "ATTACHMENTS_REDRAW_LIST";
    /** GetAttachments has finished. */
    public static final String DOWNLOAD_FINISHED = "ATTACHMENTS_DOWNLOAD_FINISHED";

    /** Sent by UpdateAttachmentsIncidentTask once the changes are on the server. */
    private static final String REFRESH_ONCE_INCIDENT = "REFRESH_ONCE_INCIDENT";

    private static final String ATTACHMENTS_DIR = "/Matrix/all/attachments";
    private static final String NEW_ATTACHMENTS_DIR = ATTACHMENTS_DIR + "/new";

    /**
     * Who shows the list decides what may be changed and where the changes go.
     */
    public enum ViewAs {
        /** Open ticket of the user, in the support detail: files can be added and removed. */
        SupportOpen,
        /** Closed ticket, or a ticket of someone else: read only. */
        SupportClosed,
        /** The ticket being written; the list is SupportNewTicket.attachments. */
        SupportNewTicket,
        /** Service desk attachments dialog; its done button saves. */
        ServiceDesk,
        /** Attachments step of the service desk close dialog; its done button saves. */
        ServiceDesk_Close
    }

    /**
     * Path of the picture the camera is writing; static so that it outlives the fragment while
     * the camera is in front.
     */
    private static String pendingPicturePath = null;

    private Context context = null;
    private String incidentId = null;
    private ViewAs viewAs = ViewAs.SupportClosed;
    /** True when the list is a page of a detail screen and has its own add and save buttons. */
    private boolean embedded = false;

    /** Attachments stored for the incident, as last read from Realm. */
    private final List<Attachment> stored = new ArrayList<>();
    /** Files added here and not yet saved. */
    private final List<Attachment> added = new ArrayList<>();
    /** File ids of stored attachments removed here and not yet saved. */
    private final List<String> removedIds = new ArrayList<>();
    private boolean savePending = false;

    private ListView list = null;
    private TextView empty = null;
    private Button addButton = null;
    private Button saveButton = null;
    private AttachmentsAdapter adapter = null;
    private BroadcastReceiver receiver = null;

    private static final String ARG_INCIDENT_ID = "incidentId";
    private static final String ARG_VIEW_AS = "viewAs";
    private static final String ARG_EMBEDDED = "embedded";

    public AttachmentsFragment() {
    }

    public AttachmentsFragment(ViewAs viewAs) {
        this.viewAs = viewAs;
        keepInArguments();
    }

    public AttachmentsFragment(String incidentId, ViewAs viewAs) {
        this.incidentId = incidentId;
        this.viewAs = viewAs;
        keepInArguments();
    }

    public AttachmentsFragment(Context context, String incidentId, ViewAs viewAs, boolean embedded) {
        this.context = context;
        this.incidentId = incidentId;
        this.viewAs = viewAs;
        this.embedded = embedded;
        keepInArguments();
    }

    /**
     * The incident, mode and placement are kept in the arguments too, so the fragment that the system
     * recreates (rotation, process restore) through the empty constructor shows the same list.
     */
    private void keepInArguments() {
        Bundle args = new Bundle();
        args.putString(ARG_INCIDENT_ID, incidentId);
        args.putSerializable(ARG_VIEW_AS, viewAs);
        args.putBoolean(ARG_EMBEDDED, embedded);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            incidentId = getArguments().getString(ARG_INCIDENT_ID);
            viewAs = (ViewAs) getArguments().getSerializable(ARG_VIEW_AS);
            embedded = getArguments().getBoolean(ARG_EMBEDDED);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.support_attachments_fragment, container, false);

        list = (ListView) view.findViewById(R.id.attachments_list);
        empty = (TextView) view.findViewById(R.id.attachments_empty);
        addButton = (Button) view.findViewById(R.id.attachment_add);
        saveButton = (Button) view.findViewById(R.id.attachment_save);

        if (viewAs == ViewAs.SupportNewTicket) {
            // The form's list is edited on a copy, so cancelling leaves it as it was.
            added.clear();
            if (SupportNewTicket.attachments != null) {
                added.addAll(SupportNewTicket.attachments);
            }
        } else {
            loadStoredAttachments();
        }

        adapter = new AttachmentsAdapter(getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                openAttachment(adapter.getItem(position));
            }
        });

        addButton.setVisibility(isEditable() ? View.VISIBLE : View.GONE);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseSource();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveChanges();
            }
        });

        registerReceiver();
        redraw();

        // The stored list may be out of date and its files not downloaded yet.
        if (incidentId != null && NetworkConnectionHelper.checkConnection(getActivity(), false)) {
            downloadAttachments();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!embedded && getParentFragment() != null && getParentFragment().getView() != null) {
            initHostControls(getParentFragment().getView());
        }
    }

    /**
     * Outside a detail page the list sits in a dialog whose header has the back and done
     * controls; done saves.
     */
    private void initHostControls(View parent) {
        View searchToggle = parent.findViewById(R.id.search_toggle);
        if (searchToggle != null) {
            searchToggle.setVisibility(View.GONE);
        }
        View back = parent.findViewById(R.id.back);
        TextView done = (TextView) parent.findViewById(R.id.done_button);
        TextView title = (TextView) parent.findViewById(R.id.back_button_text);

        if (viewAs == ViewAs.SupportNewTicket) {
            if (title != null) {
                title.setText(R.string.create_incident);
            }
            done.setText(R.string.done);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    discardChanges();
                    leave();
                }
            });
        } else if (viewAs == ViewAs.ServiceDesk_Close) {
            done.setText(R.string.save);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    discardChanges();
                    leave();
                }
            });
        }
        // In the service desk attachments dialog the dialog's own back control closes it.

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewAs == ViewAs.SupportNewTicket) {
                    saveChanges();
                    leave();
                } else if (!hasUnsavedChanges()) {
                    leave();
                } else {
                    saveChanges();
                }
            }
        });
    }

    /**
     * Goes back to the screen under this list: the dialog closes, or the step is popped.
     */
    private void leave() {
        Fragment parent = getParentFragment();
        if (parent instanceof AttachmentsDialogFragment) {
            ((DialogFragment) parent).dismiss();
        } else if (parent != null && parent.getChildFragmentManager().getBackStackEntryCount() > 0) {
            parent.getChildFragmentManager().popBackStack();
        }
    }

    private boolean isEditable() {
        return viewAs != ViewAs.SupportClosed;
    }

    /**
     * True when files were added or removed and not yet sent to the server.
     */
    public boolean hasUnsavedChanges() {
        if (viewAs == ViewAs.SupportNewTicket) {
            return false;
        }
        return !added.isEmpty() || !removedIds.isEmpty();
    }

    /**
     * Sends the changes: a new ticket gets the list, an incident gets the new files uploaded and
     * the removed ones deleted. Offline nothing is sent and the changes stay.
     */
    public void saveChanges() {
        if (viewAs == ViewAs.SupportNewTicket) {
            SupportNewTicket.attachments = new ArrayList<>(added);
            return;
        }
        if (!hasUnsavedChanges() || !NetworkConnectionHelper.checkConnection(getActivity(), true)) {
            return;
        }
        Fragment parent = getParentFragment();
        if (parent instanceof AttachmentsDialogFragment) {
            ((AttachmentsDialogFragment) parent).showProgress(true);
        } else if (parent instanceof IncidentCloseDialogFragment) {
            ((IncidentCloseDialogFragment) parent).showProgress(true);
        }
        UpdateAttachmentsIncidentTask task = new UpdateAttachmentsIncidentTask(this, incidentId,
                new ArrayList<>(added), new ArrayList<>(removedIds));
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The list keeps showing the changed state until the server's list is read again.
        List<Attachment> shown = getShownAttachments();
        stored.clear();
        stored.addAll(shown);
        added.clear();
        removedIds.clear();
        savePending = true;
        redraw();
    }

    /**
     * Forgets the files added and removed since the last save.
     */
    public void discardChanges() {
        added.clear();
        removedIds.clear();
        if (viewAs == ViewAs.SupportNewTicket && SupportNewTicket.attachments != null) {
            added.addAll(SupportNewTicket.attachments);
        }
        if (list != null) {
            redraw();
        }
    }

    private void loadStoredAttachments() {
        stored.clear();
        if (incidentId == null) {
            return;
        }
        Realm realm = Realm.getDefaultInstance();
        Incident incident = realm.where(Incident.class).equalTo("objectId", incidentId).findFirst();
        if (incident != null && incident.getAttachments() != null) {
            stored.addAll(AttachmentMapper.getAttachmentList(incident.getAttachments()));
        }
        realm.close();
    }

    private void downloadAttachments() {
        GetAttachments task = new GetAttachments(getActivity(), incidentId);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The rows: stored attachments not removed, then the files added.
     */
    private List<Attachment> getShownAttachments() {
        List<Attachment> shown = new ArrayList<>();
        for (Attachment attachment : stored) {
            if (attachment.getFileId() == null || !removedIds.contains(attachment.getFileId())) {
                shown.add(attachment);
            }
        }
        shown.addAll(added);
        return shown;
    }

    private void redraw() {
        adapter.setItems(getShownAttachments());
        empty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        saveButton.setVisibility(embedded && isEditable() && hasUnsavedChanges() ? View.VISIBLE : View.GONE);
    }

    private void remove(Attachment attachment) {
        if (added.contains(attachment)) {
            added.remove(attachment);
        } else if (attachment.getFileId() != null) {
            removedIds.add(attachment.getFileId());
        }
        redraw();
    }

    private void addFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        Attachment attachment = new Attachment();
        attachment.setFilePath(file.getAbsolutePath());
        attachment.setFileName(file.getName());
        attachment.setComment("");
        added.add(attachment);
        redraw();
    }

    private void chooseSource() {
        String[] sources = new String[]{
                getString(R.string.sup_attachment_gallery),
                getString(R.string.sup_attachment_camera)};
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.sup_add_attachment)
                .setItems(sources, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            pickFromGallery();
                        } else {
                            takePicture();
                        }
                    }
                })
                .show();
    }

    /**
     * The activity starts the picker, so the result reaches its onActivityResult with this request
     * code unchanged.
     */
    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            getActivity().startActivityForResult(intent, IMAGE_REQUEST);
        } catch (ActivityNotFoundException e) {
            showMessage(R.string.sup_no_app_for_file);
        }
    }

    private void takePicture() {
        File dir = new File(getActivity().getFilesDir(), NEW_ATTACHMENTS_DIR);
        dir.mkdirs();
        File picture = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            Uri uri = FileProvider.getUriForFile(getActivity(), getString(R.string.file_provider_authority), picture);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            pendingPicturePath = picture.getAbsolutePath();
            getActivity().startActivityForResult(intent, TAKE_PICTURE);
        } catch (RuntimeException e) {
            // No viewer or camera, or no FileProvider declared for the authority.
            pendingPicturePath = null;
            showMessage(R.string.sup_no_app_for_file);
        }
    }

    /**
     * Opens the file of a row: a picture in the preview, any other file in an app that views it.
     * A stored attachment not downloaded yet is fetched first.
     */
    private void openAttachment(Attachment attachment) {
        File file = getLocalFile(getActivity(), attachment);
        if (file == null || !file.exists()) {
            if (incidentId != null && NetworkConnectionHelper.checkConnection(getActivity(), true)) {
                showMessage(R.string.sup_attachment_not_downloaded);
                downloadAttachments();
            }
            return;
        }
        if (isImage(file.getName())) {
            Attachment preview = AttachmentMapper.getAttachment(attachment);
            preview.setFilePath(file.getAbsolutePath());
            if (preview.getComment() == null) {
                preview.setComment("");
            }
            new SupportAttachmentPreviewDialog(preview).show(getActivity().getSupportFragmentManager(), "attachmentPreview");
            return;
        }
        try {
            Uri uri = FileProvider.getUriForFile(getActivity(), getString(R.string.file_provider_authority), file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, getMimeType(file.getName()));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (RuntimeException e) {
            // No viewer or camera, or no FileProvider declared for the authority.
            showMessage(R.string.sup_no_app_for_file);
        }
    }

    /**
     * A file added here is its own path; a stored one is the copy GetAttachments keeps, named
     * fileId followed by fileName.
     */
    private static File getLocalFile(Context context, Attachment attachment) {
        if (attachment.getFilePath() != null) {
            return new File(attachment.getFilePath());
        }
        if (attachment.getFileId() == null || attachment.getFileName() == null) {
            return null;
        }
        File dir = new File(context.getFilesDir(), ATTACHMENTS_DIR);
        return new File(dir, attachment.getFileId() + attachment.getFileName());
    }

    private static String getExtension(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    private static boolean isImage(String name) {
        String extension = getExtension(name);
        return extension.equals("jpg") || extension.equals("jpeg") || extension.equals("png")
                || extension.equals("gif") || extension.equals("bmp") || extension.equals("webp");
    }

    private static String getMimeType(String name) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(name));
        return type != null ? type : "*/*";
    }

    private void showMessage(int text) {
        View view = getView() != null ? getView() : getActivity().findViewById(android.R.id.content);
        Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(NEW_ATTACHMENT);
        filter.addAction(REDRAW_LIST);
        filter.addAction(DOWNLOAD_FINISHED);
        filter.addAction(REFRESH_ONCE_INCIDENT);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (NEW_ATTACHMENT.equals(action)) {
                    if (!isEditable()) {
                        return;
                    }
                    if (intent.hasExtra(Intent.EXTRA_STREAM)) {
                        // A picked file, already copied by getFile.
                        addFile((File) intent.getSerializableExtra(Intent.EXTRA_STREAM));
                    } else if (pendingPicturePath != null) {
                        File picture = new File(pendingPicturePath);
                        pendingPicturePath = null;
                        if (picture.length() > 0) {
                            addFile(picture);
                        }
                    }
                } else if (REFRESH_ONCE_INCIDENT.equals(action)) {
                    String id = intent.getStringExtra("incidentId");
                    if (savePending && incidentId != null && (id == null || incidentId.equals(id))) {
                        savePending = false;
                        if (embedded) {
                            showMessage(R.string.attachments_updated);
                        }
                        // The server's list after the upload replaces what is shown.
                        if (NetworkConnectionHelper.checkConnection(getActivity(), false)) {
                            downloadAttachments();
                        }
                    }
                } else {
                    if (incidentId != null && !savePending) {
                        loadStoredAttachments();
                    }
                    redraw();
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }

    @Override
    public void onDestroyView() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroyView();
    }

    /**
     * Copies the content behind a picked Uri into the app's files, so it can be uploaded later,
     * and returns the copy (a file Uri is returned as its own file). Null when it cannot be read.
     */
    public static File getFile(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            return new File(uri.getPath());
        }

        String name = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            name = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (name == null || name.trim().isEmpty()) {
            name = uri.getLastPathSegment();
        }
        if (name == null || name.trim().isEmpty()) {
            name = "attachment";
        }
        // Only the last part of the name is kept, so a name cannot point outside the folder.
        name = new File(name).getName();
        if (getExtension(name).isEmpty()) {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
            if (extension != null) {
                name = name + "." + extension;
            }
        }

        File dir = new File(context.getFilesDir(), NEW_ATTACHMENTS_DIR);
        dir.mkdirs();
        File file = new File(dir, name);
        if (file.exists()) {
            file = new File(dir, System.currentTimeMillis() + "_" + name);
        }

        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | SecurityException e) {
            file.delete();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Rows with the file's type icon, its name and comment, and a remove control when the list
     * may be changed.
     */
    private class AttachmentsAdapter extends ArrayAdapter<Attachment> {

        private List<Attachment> items = new ArrayList<>();
        private final LayoutInflater inflater;

        AttachmentsAdapter(Context context) {
            super(context, R.layout.support_attachment_list_item);
            inflater = LayoutInflater.from(context);
        }

        void setItems(List<Attachment> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Attachment getItem(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView : inflater.inflate(R.layout.support_attachment_list_item, parent, false);
            final Attachment attachment = getItem(position);

            ImageView icon = (ImageView) view.findViewById(R.id.attachments_icon);
            TextView title = (TextView) view.findViewById(R.id.attachment_title);
            TextView comment = (TextView) view.findViewById(R.id.attachment_comment);
            ImageView remove = (ImageView) view.findViewById(R.id.attachment_remove);

            icon.setImageResource(com.cyravia.mcm.utils.Tools.getThumbForFile(attachment.getFileName()));
            title.setText(attachment.getFileName());
            if (attachment.getFileId() == null) {
                comment.setText(viewAs == ViewAs.SupportNewTicket ? "" : getContext().getString(R.string.sup_attachment_new));
            } else {
                comment.setText(attachment.getComment());
            }
            comment.setVisibility(comment.getText().length() == 0 ? View.GONE : View.VISIBLE);

            remove.setVisibility(isEditable() ? View.VISIBLE : View.GONE);
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AttachmentsFragment.this.remove(attachment);
                }
            });
            return view;
        }
    }
}
