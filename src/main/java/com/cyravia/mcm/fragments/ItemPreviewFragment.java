/*
 * Shows one stored file item, read from Realm by the id given to setItem, and runs the actions
 * offered on it: open, check in or out, favourite, delete remotely or locally, and download.
 * Remote work goes through a ServiceInterface from SiteServiceFactory with this fragment as
 * listener. Results come back to onSuccess or onError keyed by method-name strings, and those
 * handlers reload the item and redraw it through fillControls. The shared state is the item, its
 * site type and encryption flag, a busy flag and the current progress dialog. On every resume,
 * views are bound in initControls before loadData fills them, and changes are announced to other
 * screens by local broadcasts.
 */
package com.cyravia.mcm.fragments;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cyravia.mcm.R;
import com.cyravia.mcm.model.Folder;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.model.ItemAction;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.rest.ServiceInterface;
import com.cyravia.mcm.rest.SiteServiceFactory;
import com.cyravia.mcm.utils.Rest;
import com.cyravia.mcm.utils.Tools;
import com.cyravia.mcm.utils.realm.RealmConfig;
import com.cyravia.mcm.utils.security_file.DecryptFile;
import com.cyravia.mcm.utils.security_file.EncryptFile;
import com.cyravia.mcm.utils.security_file.EncryptionTools;
import com.brivivel.android.lib.common.utils.Log_OC;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * Acts as its own listener for both service results and button clicks, so every service call
 * started here reports back to onSuccess, onError, onProgress or onCancel of this same instance.
 */
public class ItemPreviewFragment extends Fragment implements ServiceInterface.serviceResultListener, View.OnClickListener {

    /**
     * Local broadcast action sent by refreshAdapter and refreshTabs, and directly after a
     * download; only refreshAdapter adds the fragmentPosition extra.
     */
    public static final String REFRESH = "LIST_REFRESH";
    /**
     * Static, so one value is shared by every instance; onError only reads it, comparing its
     * message to "Read timed out" and its code to 404, 409 and 500.
     */
    public static Rest.Error error;

    /**
     * Request code passed to requestPermissions in tryDownloadItemToLocal and matched again in
     * onRequestPermissionsResult.
     */
    public static final int PERMISSION_STORAGE = 100;

    private LinearLayout back;
    private TextView done;

    private TextView item_name;
    private ImageView item_thumb;
    private TextView item_file_size;
    private TextView item_last_modified;

    private View openIconLL;
    private View checkOutLL;
    private ImageView checkOutIV;
    private TextView checkOutTV;
    private View favouritesLL;
    private TextView favouritesTV;
    private View deleteFromSharepointLL;
    private TextView deleteFromSharepointTV;
    private View deleteFromLocalLL;
    private View downloadIconLL;
    private TextView downloadTV;

    /**
     * Page position of the host; sent with REFRESH in refreshAdapter and decremented for
     * MCM_OPEN_DIRECTORY. Service results only call refreshAdapter when it is above 2.
     */
    private int fragmentPosition;
    /**
     * Handed to PagerFragment.back when removing the item closes the preview inside a pager.
     */
    private int position;
    private View view;
    /**
     * Realm object for itemId, replaced by loadData and refreshItem; null when no stored item has
     * that id.
     */
    private Item item;
    private String itemId;
    private RelativeLayout progress;
    /**
     * When true, back and done are taken from the parent fragment's view, and back dismisses the
     * parent dialog.
     */
    private boolean asDialog;
    /**
     * Cached from the item's site in loadData; when set, onSuccess encrypts the file after a
     * finished download.
     */
    private boolean needEncryption;

    /**
     * Newest dialog built by showProgressDialog(String); showProgressDialog(false) dismisses only
     * this one.
     */
    private AlertDialog progressDialog;

    /**
     * Site.Type value of the item's site, or 0 when the site is not stored; it picks the
     * remote-delete label, whether check-out shows, and the Google Drive handling.
     */
    private int siteType;
    /**
     * Starts true and is cleared when the parent is a DirectoryFragment or the item's site is
     * missing; when false, fillControls hides check-out, favourite, remote delete and download.
     */
    private boolean showFullPreview = true;

    /**
     * Compared with differences of SystemClock.elapsedRealtime, so the unit is milliseconds.
     */
    public static final int MINIMUM_CLICK_INTERVAL = 650; //float touch click against
    /**
     * Time of the last accepted click; clicks dropped by the debounce don't update it.
     */
    private long mLastClickTime = 0;

    /**
     * Busy flag, set while an action or its dialog is in progress and cleared when it ends; the
     * delayed back handler only dismisses while it is false.
     */
    private boolean action;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_STORAGE: {
                // Only the first result is checked, and it belongs to READ_EXTERNAL_STORAGE, the
                // first permission requested. An interrupted request gives an empty result array.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadItemToLocal();
                } else {
                    Snackbar.make(getActivity().getWindow().getDecorView().findViewById(android.R.id.content), getActivity().getString(R.string.permission_denied), Snackbar.LENGTH_LONG).show();
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    /**
     * PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum of both checks is 0 only
     * when read and write are both granted; one denial gives -1 and two give -2. Without both, the
     * pair is requested, and the download then continues in onRequestPermissionsResult.
     */
    private void tryDownloadItemToLocal() {
        int hasWriteContactsPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) + ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_STORAGE);
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_STORAGE);
            }
        } else {
            downloadItemToLocal();
        }
    }

    /**
     * Shows the progress dialog and starts the download with the DOWNLOAD_TO_LOCAL action; the
     * dialog is closed when onSuccess or onError of this fragment receives the result. The true
     * argument matches what openFile passes for already downloaded items, while cache-only fetches
     * pass false.
     */
    private void downloadItemToLocal() {
        showProgressDialog(true);
        ServiceInterface service = SiteServiceFactory.getService(getSiteOf(item));
        service.setContext(getActivity());
        service.setListener(this);
        service.downloadFile(item, true, ItemAction.DOWNLOAD_TO_LOCAL);
    }

    /**
     * loadData queries by itemId, so setItem has to be called before the fragment resumes for
     * anything to be shown.
     */
    public static ItemPreviewFragment newInstance(boolean asDialog) {
        ItemPreviewFragment fragment = new ItemPreviewFragment();
        fragment.setAsDialog(asDialog);
        return fragment;
    }

    private void setAsDialog(boolean asDialog) {
        this.asDialog = !asDialog;
    }

    public Item getItem() {
        return item;
    }

    /**
     * Stores only the id; the Item itself is read from Realm by loadData on the next resume.
     */
    public void setItem(String id) {
        this.itemId = id;
    }

    public boolean isNeedEncryption() {
        return needEncryption;
    }

    /**
     * onCreateView and checkItemSiteType can both still set this back to false afterwards.
     */
    public void setShowFullPreview(boolean showFullPreview) {
        this.showFullPreview = showFullPreview;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_item_preview, container, false);
        // Under a DirectoryFragment the reduced preview is used, whatever setShowFullPreview
        // chose.
        Fragment f = getParentFragment();
        if (f instanceof DirectoryFragment) {
            showFullPreview = false;
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so views are looked up again and the item is reloaded from Realm,
        // and changes made while paused appear. initControls runs first because fillControls
        // writes to the views it binds.
        initControls(view);
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // if the file's site needs encryption, remove the file at its encryption path
        if (item != null && checkItemNeedEncryption(item)) {
            File file = new File(EncryptionTools.getPathToFile(getActivity(), item.getId(), item.getFile().isDownloaded()));
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private void loadData() {
        Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
        item = realm.where(Item.class).equalTo("id", itemId).findFirst();

        // With no stored item for itemId, fillControls is not called, so nothing is drawn and no
        // click listeners are attached.
        if (item != null) {
            // siteType and needEncryption are set before fillControls because it reads siteType to
            // choose button labels and visibility.
            siteType = checkItemSiteType(item);
            needEncryption = checkItemNeedEncryption(item);
            fillControls();
        }

    }

    /**
     * Reads the site id from the second '/'-separated part of the item id: "/7/docs/a.txt" splits
     * into "", "7", "docs", "a.txt", giving 7. A non-numeric part throws NumberFormatException,
     * and an id without '/' throws ArrayIndexOutOfBoundsException. When the site is missing it
     * returns 0 and also switches off the full preview.
     */
    private int checkItemSiteType(Item item) {
        Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
        int id = Integer.parseInt(item.getId().split("/")[1]);
        Site site = realm.where(Site.class).equalTo("id", id).findFirst();
        int type = 0;
        if (site != null) {
            type = site.getType();
        } else {
            showFullPreview = false;
        }
        realm.close();
        return type;
    }

    /**
     * Same site lookup as checkItemSiteType; a missing site counts as not encrypted.
     */
    private boolean checkItemNeedEncryption(Item item) {
        Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
        int id = Integer.parseInt(item.getId().split("/")[1]);
        Site site = realm.where(Site.class).equalTo("id", id).findFirst();
        boolean result = site != null && site.isFileEncrypted();
        realm.close();
        return result;
    }

    /**
     * Binds views from this fragment's layout; fillControls needs them, and onResume calls this
     * before loadData each time.
     */
    private void initControls(View view) {
        item_name = (TextView) view.findViewById(R.id.item_file_name);
        item_thumb = (ImageView) view.findViewById(R.id.item_thumb);
        item_file_size = (TextView) view.findViewById(R.id.item_file_size);
        item_last_modified = (TextView) view.findViewById(R.id.item_last_modified);
        openIconLL = view.findViewById(R.id.open_button_layout);
        checkOutLL = view.findViewById(R.id.check_in_out_button_layout);
        checkOutIV = (ImageView) view.findViewById(R.id.check_out_in_icon);
        checkOutTV = (TextView) view.findViewById(R.id.check_out_in_text);
        favouritesLL = view.findViewById(R.id.add_to_favourite_button_layout);
        favouritesTV = (TextView) view.findViewById(R.id.add_to_favourite_button_text);
        deleteFromSharepointLL = view.findViewById(R.id.delete_from_sharepoint_button_layout);
        deleteFromSharepointTV = (TextView) view.findViewById(R.id.delete_from_external_text);
        // onResume calls initControls before loadData, so siteType here still holds the value from
        // the previous load, or 0 on the first resume; fillControls sets the same label again in
        // the full preview.
        if (siteType == Site.Type.OWNCLOUD.getValue())
            deleteFromSharepointTV.setText(getResources().getString(R.string.delete_from_owncloud));
        deleteFromLocalLL = view.findViewById(R.id.delete_from_local_button_layout);
        downloadIconLL = view.findViewById(R.id.download_to_local_button_layout);
        downloadTV = (TextView) view.findViewById(R.id.download_text);

        // In dialog mode the back and done controls live in the parent fragment's view, so that
        // view has to exist and contain both ids.
        if (asDialog) {
            back = (LinearLayout) getParentFragment().getView().findViewById(R.id.back);
            done = (TextView) getParentFragment().getView().findViewById(R.id.done_button);
            done.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws every view from item and is called again after each refresh. For a folder, or when
     * the fragment is not added, nothing is drawn, but the click listeners at the end are still
     * attached.
     */
    private void fillControls() {
        if (isAdded() && !item.isFolderFlag()) {
            // Falls back to the item name when the file has no title.
            if (item.getFile().getTitle() != null) {
                item_name.setText(item.getFile().getTitle());
            } else {
                item_name.setText(item.getName());
            }

            // Posted to the thumbnail view's queue, so it runs later on the UI thread; the
            // fragment may have detached by then, hence the getActivity checks before each Glide
            // call.
            item_thumb.post(new Runnable() {
                @Override
                public void run() {
                    File f = null;
                    // Starts from the stored size and is replaced by the length of the local or
                    // cached copy when one is flagged; File.length gives 0 for a missing file,
                    // which is shown as "0".
                    float fileSize = item.getFile().getSize();
                    // Icon chosen from the file name, used as the placeholder and as the image
                    // when nothing else is available.
                    final int thumb = Tools.getThumbForFile(item.getName());
                    String thumbUrl = item.getFile().getThumbnail();
                    if (thumbUrl != null) {
                        // Cut the trailing query parameters off the thumbnail URL
                        if (thumbUrl.lastIndexOf("=") > -1)
                            thumbUrl = thumbUrl.substring(0, thumbUrl.lastIndexOf("="));
                        // Each cut removes everything from the last '=' or '&' onward, so
                        // "t?w=1&h=2" becomes "t?w=1&h" and then "t?w=1".
                        if (thumbUrl.lastIndexOf("&") > -1)
                            thumbUrl = thumbUrl.substring(0, thumbUrl.lastIndexOf("&"));
                    }

                    // When both flags are set the downloaded copy wins, because the inner branch
                    // checks downloaded first.
                    if (item.getFile().isDownloaded() || item.isCached()) {
                        if (getActivity() != null) {
                            if (item.getFile().isDownloaded()) {
                                if (getActivity() != null) {
                                    // Local copies live at the local root plus the item id, cached
                                    // ones at the cache root plus the id.
                                    f = new File(Tools.getLocalRootFolder() + item.getId());
                                    fileSize = f.length();
                                }
                            } else if (item.isCached() && getActivity() != null) {
                                f = new File(Tools.getCacheRootFolder(getActivity()) + item.getId());
                                fileSize = f.length();
                            }

                            if (thumbUrl != null) {
                                final File finalF = f;
                                Glide.with(getActivity())
                                        .load(thumbUrl)
                                        .fitCenter()
                                        .placeholder(thumb)
                                        .listener(new RequestListener<String, GlideDrawable>() {
                                            @Override
                                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                                if (getActivity() != null) {
                                                    Glide.with(getActivity())
                                                            .load(finalF)
                                                            .fitCenter()
                                                            .dontAnimate()
                                                            .placeholder(thumb)
                                                            .into(item_thumb);
                                                }
                                                // Returning false lets Glide continue with its own
                                                // failure handling for the first request.
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                                // Returning false leaves Glide to set the loaded
                                                // image on the view as usual.
                                                return false;
                                            }
                                        })
                                        .into(item_thumb);
                            } else {
                                Glide.with(getActivity())
                                        .load(f)
                                        .fitCenter()
                                        .dontAnimate()
                                        .placeholder(thumb)
                                        .into(item_thumb);
                            }
                        }

                    } else {
                        if (getActivity() != null) {
                            // Without a local copy the remote thumbnail is used if there is one,
                            // and otherwise only the type icon.
                            if (thumbUrl != null) {
                                Glide.with(getActivity())
                                        .load(thumbUrl)
                                        .fitCenter()
                                        .placeholder(thumb)
                                        .into(item_thumb);
                            } else {
                                Glide.with(getActivity())
                                        .load(thumb)
                                        .fitCenter()
                                        .dontAnimate()
                                        .into(item_thumb);
                            }
                        }
                    }


                    // Set inside the posted Runnable because the size may come from the local or
                    // cached file read above.
                    item_file_size.setText(readableFileSize(fileSize));

                }
            });

            // The timestamp is turned into a String because Tools.getDateFromTimeStamp takes one.
            item_last_modified.setText(Tools.getDateFromTimeStamp(String.valueOf(item.getLastModified())));

            // Only items with SharePoint file data get a check-in or check-out label and icon;
            // other items keep the layout defaults.
            if (item.getFile().getSharepointFile() != null) {
                if (item.getFile().getSharepointFile().isCheckedOut()) {
                    checkOutTV.setText(getResources().getString(R.string.mcm_check_in));
                    checkOutIV.setImageResource(R.drawable.icon_check_in);
                } else {
                    checkOutTV.setText(getResources().getString(R.string.mcm_check_out));
                    checkOutIV.setImageResource(R.drawable.icon_check_out);
                }
            }

            // A downloaded file gets a disabled, greyed download button labelled as downloaded.
            if (item.getFile().isDownloaded()) {
                downloadIconLL.setEnabled(false);
                downloadIconLL.setBackgroundColor(getResources().getColor(R.color.m42_light_gray));
                downloadTV.setText(getString(R.string.mcm_downloaded));
            }

            // The label always offers the opposite of the current state, matching the toggle in
            // onClick.
            if (item.isFavourited())
                favouritesTV.setText(getResources().getString(R.string.ActionUnfavourite));
            else
                favouritesTV.setText(getResources().getString(R.string.ActionFavourite));

            // Full preview: each named cloud type gets its own remote-delete label and no
            // check-out button, while any other type shows check-out.
            if (showFullPreview) {
                checkOutLL.setVisibility(View.GONE);
                if (siteType == Site.Type.GOOGLEDRIVE.getValue()) {
                    deleteFromSharepointTV.setText(getResources().getString(R.string.delete_from_googledrive));
                } else if (siteType == Site.Type.ONEDRIVE.getValue()) {
                    deleteFromSharepointTV.setText(getResources().getString(R.string.delete_from_onedrive));
                } else if (siteType == Site.Type.BOX.getValue()) {
                    deleteFromSharepointTV.setText(getResources().getString(R.string.delete_from_box));
                } else if (siteType == Site.Type.DROPBOX.getValue()) {
                    deleteFromSharepointTV.setText(getResources().getString(R.string.delete_from_dropbox));
                } else if (siteType == Site.Type.OWNCLOUD.getValue()) {
                    deleteFromSharepointTV.setText(getResources().getString(R.string.delete_from_owncloud));
                } else {
                    checkOutLL.setVisibility(View.VISIBLE);
                }

                // Local delete is hidden in the full preview and stays visible in the reduced one.
                deleteFromLocalLL.setVisibility(View.GONE);
                // Looked up in the parent fragment's view, so the parent must contain
                // progress_layout. The touch listener consumes every touch, so taps don't reach
                // the views below it while it is shown.
                progress = (RelativeLayout) getParentFragment().getView().findViewById(R.id.progress_layout);
                progress.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            } else {
                // Reduced preview: only open and local delete remain visible.
                checkOutLL.setVisibility(View.GONE);
                favouritesLL.setVisibility(View.GONE);
                deleteFromSharepointLL.setVisibility(View.GONE);
                downloadIconLL.setVisibility(View.GONE);
            }

            // Google Drive check for not available download url
            if (siteType == Site.Type.GOOGLEDRIVE.getValue() && item.getGoogleItem().getDownloadUrl().isEmpty()) {
                downloadIconLL.setVisibility(View.GONE);
                openIconLL.setVisibility(View.GONE);
            }

            // back is only bound in dialog mode, matching the lookup in initControls.
            if (asDialog) {
                back.setOnClickListener(this);
            }
        }

        // Attached on every call, folders included; onClick tells the views apart by their ids.
        openIconLL.setOnClickListener(this);
        checkOutLL.setOnClickListener(this);
        favouritesLL.setOnClickListener(this);
        deleteFromSharepointLL.setOnClickListener(this);
        deleteFromLocalLL.setOnClickListener(this);
        downloadIconLL.setOnClickListener(this);
    }

    /**
     * Asks list screens to refresh, tagging the request with this fragment's page position.
     */
    private void refreshAdapter() {
        Intent i = new Intent(REFRESH);
        i.putExtra("fragmentPosition", fragmentPosition);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
    }

    /**
     * Picks a path from the local state: a downloaded file opens from the local root and a cached
     * file from the cache root. An item that is neither is fetched into the cache with
     * ItemAction.OPEN, and onSuccess calls this method again once that ends. Encrypted copies go
     * through DecryptFile instead of being opened directly.
     */
    public void openFile() {
        if (item.getFile().isDownloaded()) {
            File f = new File(Tools.getLocalRootFolder() + item.getId());
            if (item.getFile().isEncrypted()) {
                DecryptFile task = new DecryptFile(this, item.getId(), true, true);
                task.doDecrypt();
            } else {
                if (f.exists()) {
                    openFile(f.getPath(), item.getName());
                } else {
                    ServiceInterface service = SiteServiceFactory.getService(getSiteOf(item));
                    service.setContext(getActivity());
                    service.setListener(this);
                    service.downloadFile(item, true, ItemAction.OPEN);
                }
            }
        } else {
            if (item.isCached()) {
                File f = new File(Tools.getCacheRootFolder(getActivity()) + item.getId());
                if (item.getFile().isEncrypted()) {
                    DecryptFile task = new DecryptFile(this, item.getId(), true, true);
                    task.doDecrypt();
                } else {
                    EncryptFile task = new EncryptFile(this, item.getId(), false);
                    task.doEncrypt();

                    // If the cached file is gone it is fetched again; either way the progress
                    // dialog is dismissed first.
                    if ((!item.getFile().isDownloaded()) && (!f.exists())) {
                        showProgressDialog(false);
                        ServiceInterface service = SiteServiceFactory.getService(getSiteOf(item));
                        service.setContext(getActivity());
                        service.setListener(this);
                        service.downloadFile(item, false, ItemAction.OPEN);
                    } else {
                        showProgressDialog(false);
                        openFile(f.getPath(), item.getName());
                    }
                }
            } else {
                // Not stored anywhere: progress is shown and the file is fetched into the cache,
                // with false where the downloaded path passes true.
                showProgressDialog(true);
                ServiceInterface service = SiteServiceFactory.getService(getSiteOf(item));
                service.setContext(getActivity());
                service.setListener(this);
                service.downloadFile(item, false, ItemAction.OPEN);
            }
        }

        // Runs on every path, including those that only start a download, so the open date is
        // stamped when the open is requested; the re-entry through onSuccess stamps it again.
        Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
        realm.beginTransaction();
        item.setLastOpenedDate(new Date().getTime());
        realm.copyToRealmOrUpdate(item);
        realm.commitTransaction();
        realm.close();

        // Tells screens that read Realm lists to reload, since the open date has just changed.
        Intent i = new Intent("MCM_REFRESH_REALM_LIST");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
    }

    private void openFile(String pathToFile, String fileName) {
        String s = createTmpfile(pathToFile, fileName);
        Uri uri = Uri.parse("file://" + s);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // With no dot in the path, arr has a single element, the whole path, and that is looked up
        // as the extension.
        String[] arr = s.split("\\.");

        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        String mimeType = myMime.getMimeTypeFromExtension(arr[arr.length - 1]);
        if (mimeType == null) {
            if (fileName.lastIndexOf(".") > -1)
                mimeType = myMime.getMimeTypeFromExtension(fileName.substring(fileName.lastIndexOf(".") + 1));
        }
        if (mimeType == null || mimeType.isEmpty()) {
            mimeType = "*/*";
        }

        intent.setDataAndType(uri, mimeType);
        try {
            if (getActivity() != null) {
                getActivity().startActivity(intent);
            }

        } catch (ActivityNotFoundException e) {
            Snackbar.make(getView(), getResources().getString(R.string.no_application_founded), Snackbar.LENGTH_LONG).show();
        }

        setAction(false);
    }

    /**
     * Copies the source into one shared temp folder and returns the copy's path. The folder is
     * emptied first, so only the most recently opened file stays there. The name is cut to its
     * last path part and must resolve inside the folder; if that check fails or the copy throws an
     * IOException, the source path is returned instead.
     */
    private String createTmpfile(String pathToFile, String fileName) {
        File source = new File(pathToFile);
        File tmp = new File(Tools.getLocalRootFolder() + "MCM/temp/");
        if (!tmp.exists()) {
            tmp.mkdirs();
        } else {
            for (File f : tmp.listFiles()) {
                f.delete();
            }
        }

        String path;
        try {
            // new File(fileName).getName() drops any directory parts, so "a/b/c.txt" becomes
            // "c.txt".
            File tmp1 = new File(tmp, new File(fileName).getName());
            if (!tmp1.getCanonicalPath().startsWith(tmp.getCanonicalPath() + File.separator)) {
                throw new IOException("File name does not resolve inside the temp folder: " + fileName);
            }
            Tools.copyFile(source, tmp1);
            path = tmp1.getPath();
        } catch (IOException e) {
            path = source.getPath();
        }

        return path;
    }

    /**
     * Picks the largest power of 1024 not above size: for 1536, log10(1536)/log10(1024) is about
     * 1.06 and is truncated to 1, so 1536/1024 = 1.5 prints as "1.5 KB". For 500 the power is 0,
     * giving "500 B". A size of zero or below gives "0" with no unit.
     */
    private String readableFileSize(float size) {
        String s;

        if (size <= 0) {
            s = "0";
        } else {
            final String[] units = new String[]{"B", "KB", "MB", "GB", "TB", "EB"};
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            // The pattern groups thousands and keeps at most one decimal, so 1000 KB prints as
            // "1,000 KB".
            s = new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        }

        return s;
    }

    /**
     * Dispatches on the method name reported by the service. The checks are separate ifs, so a
     * name that matches several of them runs each matching block in turn. The dialog and busy flag
     * are cleared first on every success.
     */
    @Override
    public void onSuccess(String methodName) {
        showProgressDialog(false);
        setAction(false);
        // Refresh and open both reload the item from Realm before redrawing, so fillControls draws
        // the stored state rather than the older object.
        if (methodName.contains(ItemAction.REFRESH.getValue())) {
            refreshItem();
            fillControls();
        }
        if (methodName.contains(ItemAction.OPEN.getValue())) {
            refreshItem();
            fillControls();
            // openFile runs again with the reloaded item, now that the fetch has finished.
            openFile();
        }
        if ("checkOutFile".equals(methodName)) {
            // The position test only gates the list refresh; the item is reloaded and redrawn
            // regardless.
            if (fragmentPosition > 2) refreshAdapter();
            refreshItem();
            fillControls();

            Snackbar.make(getView(), getResources().getString(R.string.file_is_check_out), Snackbar.LENGTH_LONG).show();
        }
        if (methodName.equals("undoCheckout")) {
            if (fragmentPosition > 2) refreshAdapter();
            refreshItem();
            fillControls();

            Snackbar.make(getView(), getResources().getString(R.string.ServiceErrorUndoCheckOutSuccess), Snackbar.LENGTH_LONG).show();
        }
        if (methodName.equals("checkInFile")) {
            if (fragmentPosition > 2) refreshAdapter();
            refreshItem();
            fillControls();

            Snackbar.make(getView(), getResources().getString(R.string.check_in_success), Snackbar.LENGTH_LONG).show();
        }
        // After a download, REFRESH goes out untagged from refreshTabs and again just below, and
        // tagged from refreshAdapter only past position 2. MCM_REFRESH_ITEMS is sent after those.
        if (methodName.contains("downloadFile")) {
            showProgressDialog(false);
            if (fragmentPosition > 2) refreshAdapter();
            refreshTabs();
            refreshItem();
            fillControls();
            Intent i = new Intent(REFRESH);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);

            Intent realmIntent = new Intent("MCM_REFRESH_ITEMS");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(realmIntent);

            // encrypt the downloaded file if the site needs it
            if (isNeedEncryption()) {
                EncryptFile task = new EncryptFile(this, item.getId());
                task.doEncrypt();
            }
        }

        // Handles the reply to the getUserFullname lookup that showErrorMessage starts for 423.
        // The name begins at the first space and keeps that space; with no space, indexOf gives -1
        // and substring throws. The dialog offers to undo the checkout through undoCheckout, which
        // reports back to this fragment.
        if (methodName.contains("getUserInfo")) {
            String name = methodName.substring(methodName.indexOf(" "), methodName.length());
            final String title = getResources().getString(R.string.ServiceErrorCheckOutFailed);
            String message = getResources().getString(R.string.ServiceErrorFileHasBeenCheckOuted, name);
            if (isAdded()) {
                new AlertDialog.Builder(getActivity(), R.style.MCMDialogStyle)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(getResources().getString(R.string.FileUndoCheckOutTitle), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                showProgressDialog(getResources().getString(R.string.FileUndoingCheckOut));
                                ServiceInterface service = SiteServiceFactory.getService(getSiteOf(item));
                                service.setContext(getActivity());
                                service.setListener(ItemPreviewFragment.this);
                                service.undoCheckout(item);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.GeneralCancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(getAlertIcon())
                        .show();
            }
        }
        // The text after the "deleteRemoteFile-" prefix is shown as it is; then the stored item is
        // removed or detached, lists refresh and a hidePreview broadcast follows.
        if (methodName.contains("deleteRemoteFile")) {
            String s = methodName.replace("deleteRemoteFile-", "");
            if (isAdded()) {
                Snackbar.make(getView(), s, Snackbar.LENGTH_LONG)
                        .show();
            }

            removeRealmItem();
            refreshTabs();
            Intent i = new Intent("hidePreview");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
        }
    }

    /**
     * Decides what stays local after a remote delete or a 404. A downloaded file stays as a
     * local-only item: it leaves its folder or site list, loses its server path, favourite, open
     * date and encrypted flag, and moves to a new local id. Any other item is deleted from Realm
     * along with its cached file. Then the preview closes: the parent dialog is dismissed or the
     * pager goes back.
     */
    private void removeRealmItem() {

        if (item.getFile().isDownloaded()) {
            Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
            realm.beginTransaction();
            // The parent is the folder whose items list contains this id; items not found in any
            // folder are taken from the site's own item list.
            Folder result = realm.where(Folder.class).equalTo("items.id", item.getId()).findFirst();
            RealmList<Item> list;
            String localName;
            if (result == null) {
                // getSiteOf returns null when the site is no longer stored, so this path needs the
                // site to exist.
                Site site = realm.where(Site.class).equalTo("id", getSiteOf(item).getId()).findFirst();
                list = site.getItems();
            } else {
                list = result.getItems();
            }
            list.remove(item);

            item.setServerPath("/");
            item.setFavourited(false);
            item.setLastOpenedDate(0);
            item.getFile().setEncrypted(false);

            // Other downloaded items of active users with the same name decide whether the local
            // name is changed for duplicates; for Google Drive the Google item id is prefixed to
            // the name instead.
            RealmResults<Item> items = realm.where(Item.class).equalTo("file.downloaded", true).equalTo("user.active", true).equalTo("name", item.getName()).findAll();
            items.sort("name", Sort.DESCENDING);

            if (siteType != Site.Type.GOOGLEDRIVE.getValue()) {
                if (items.size() > 1) {
                    localName = Tools.changeNameForDuplicate(item.getName(), items.size(), items.get(items.size() - 1)) + "";
                } else {
                    localName = item.getName();
                }
            } else {
                localName = item.getItemId() + item.getName();
            }

            StringBuilder id = new StringBuilder();
            StringBuilder idFolder = new StringBuilder();
            // Fills id and idFolder with the new local path and its folder, built from localName.
            Tools.getLocalFile(item, id, idFolder, localName);
            File source = new File(Tools.getLocalRootFolder() + item.getId());
            File f = new File(Tools.getLocalRootFolder() + id.toString());
            File folder = new File(Tools.getLocalRootFolder() + idFolder.toString());
            try {
                // The file is copied before the original is removed. If the copy fails, the
                // original stays and so does the id that points to it.
                Tools.copyFile(source, folder, f);
                Tools.removeFile(Tools.getLocalRootFolder() + item.getId());
                // substring(1) drops the first character of the built path before it is stored as
                // the new id.
                item.setId(id.toString().substring(1));
            } catch (IOException e) {
                e.printStackTrace();
            }

            // One commit covers the list removal, the field resets and the new id together.
            realm.commitTransaction();
            realm.close();
        } else {
            if (item.isCached()) {
                Tools.removeFile(Tools.getCacheRootFolder(getActivity()) + item.getItemId());
            }
            Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
            realm.beginTransaction();
            // After removeFromRealm the item object is no longer valid, and Realm throws if it is
            // read, so it must not be used afterwards.
            item.removeFromRealm();
            realm.commitTransaction();
            realm.close();
        }

        // A dialog host is dismissed and Realm lists are told to reload; a pager host goes back
        // from the detail page at position.
        if (getParentFragment() instanceof ItemPreviewDialogFragment) {
            ((ItemPreviewDialogFragment) getParentFragment()).dismiss();
            Intent i = new Intent("MCM_REFRESH_REALM_LIST");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
        } else if (getParentFragment() instanceof PagerFragment) {
            ((PagerFragment) getParentFragment()).back(position);
            ((PagerFragment) getParentFragment()).setIsInDetail(false);
        }
    }

    /**
     * The same REFRESH broadcast as refreshAdapter, but without the page position.
     */
    private void refreshTabs() {
        Intent i = new Intent(REFRESH);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
    }

    /**
     * Opens the parent directory one page back and makes it refresh; the directory id is the item
     * id up to its last '/', so "/7/docs/a.txt" gives "/7/docs".
     */
    private void closePreviewAndRefreshList() {
        String id = item.getId().substring(0, item.getId().lastIndexOf("/"));
        Intent i = new Intent("MCM_OPEN_DIRECTORY");
        i.putExtra("MCM_FRAGMENT_POSITION", fragmentPosition - 1);
        i.putExtra("DIRECTORY_REFRESH_PARAM", true);
        i.putExtra("DIRECTORY_ID_PARAM", id);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
    }

    @Override
    public void onProgress(int value) {
        // Do nothing.
    }

    /**
     * Classifies failures by text in a fixed order: a message containing 404, then one containing
     * "time", then the method name, then the static error code. message is read before any null
     * check, so it must not be null. Every error first clears the dialog and the busy flag.
     */
    @Override
    public void onError(String methodName, String message) {
        showProgressDialog(false);
        setAction(false);
        // A 404 is handled like a finished remote delete: removeRealmItem removes or detaches the
        // local item.
        if (message.contains("404")) {
            if (isAdded()) {
                Snackbar.make(getView(), getResources().getString(R.string.ServiceErrorUnknownErrorOcured), Snackbar.LENGTH_LONG)
                        .show();
            }
            removeRealmItem();
        } else if (message.contains("time")) {
            if (isAdded()) {
                Snackbar.make(getView(), getResources().getString(R.string.error_timeout), Snackbar.LENGTH_SHORT)
                        .show();
            }
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
        } else if (methodName.contains("uploadFile")) {
            String s = methodName.replace("uploadFile-", "");
            StringBuilder txt = new StringBuilder();
            txt.append(s.substring(0, s.indexOf("/")));
            txt.append(s.substring(s.lastIndexOf("/") + 1, s.length()));
            if (isAdded()) {
                Snackbar.make(getView(), txt.toString(), Snackbar.LENGTH_LONG)
                        .show();
            }
        } else if (methodName.contains("deleteRemoteFile")) {
            String s = methodName.replace("deleteRemoteFile-", "");
            StringBuilder txt = new StringBuilder();
            txt.append(s.substring(0, s.indexOf("/")));
            txt.append(s.substring(s.lastIndexOf("/") + 1, s.length()));
            if (isAdded()) {
                Snackbar.make(getView(), txt.toString(), Snackbar.LENGTH_LONG)
                        .show();
            }

            // The local item is removed or detached here even though the remote delete reported an
            // error.
            removeRealmItem();
        } else if (methodName.contains("checkInFile")) {
            // A 423 on check-in clears the local checked-out flag and redraws, so the button
            // offers check-out again.
            if (message.contains("423")) {
                Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
                realm.beginTransaction();
                item.getFile().getSharepointFile().setCheckedOut(false);
                realm.commitTransaction();
                realm.close();
                fillControls();
            } else if (isAdded()) {
                Snackbar.make(getView(), getResources().getString(R.string.unexprected_server_error), Snackbar.LENGTH_SHORT)
                        .show();
            }
        } else if (methodName.contains("errorMessage")) {
            if (message != null && !message.isEmpty()) {
                // error is the static field, matched by its exact message.
                if (error != null && error.getMessage().equals("Read timed out")) {
                    if (isAdded()) {
                        Snackbar.make(getView(), getResources().getString(R.string.error_timeout), Snackbar.LENGTH_SHORT)
                                .show();
                    }
                    if (progress != null) {
                        progress.setVisibility(View.GONE);
                    }
                } else if (message.contains("Not Found")) {
                    Snackbar.make(getView(), getResources().getString(R.string.file_not_exists), Snackbar.LENGTH_SHORT)
                            .show();
                } else {
                    // Anything else goes to showErrorMessage, which for 423 starts a follow-up
                    // lookup instead of showing a dialog.
                    showErrorMessage(message);
                }
            }
        } else {
            // Without an error object a generic Snackbar is shown. For codes 404, 409 or 500 the
            // preview goes back to the refreshed parent directory, and other codes show nothing.
            if (error == null) {
                if (isAdded()) {
                    Snackbar.make(getView(), getResources().getString(R.string.unexprected_server_error), Snackbar.LENGTH_SHORT)
                            .show();
                }
            } else if (error.getCode() == Integer.parseInt("404") || error.getCode() == Integer.parseInt("409") || error.getCode() == Integer.parseInt("500")) {
                closePreviewAndRefreshList();
            }
        }
    }

    @Override
    public void onCancel() {
        Log_OC.i("ItemPreviewFragment", "cancel");
    }

    /**
     * Reloads item by its current id; if that id is no longer stored, item becomes null.
     */
    public void refreshItem() {
        if (getActivity() != null) {
            Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
            item = realm.where(Item.class).equalTo("id", item.getId()).findFirst();
            realm.close();
        }
    }

    /**
     * Takes the site id from the item id as checkItemSiteType does, and returns null when no
     * stored site has it.
     */
    private Site getSiteOf(Item item) {
        int siteId = Integer.parseInt(item.getId().split("/")[1]);
        Site s;
        Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
        s = realm.where(Site.class).equalTo("id", siteId).findFirst();
        realm.close();

        return s;
    }

    public void setFragmentPosition(int fragmentPosition) {
        this.fragmentPosition = fragmentPosition;
    }

    /**
     * Public way to reload from Realm and redraw, the same pair of calls onSuccess uses.
     */
    public void reloadItem() {
        refreshItem();
        fillControls();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * For 423 it calls getUserFullname with the error text, and onSuccess handles names containing
     * getUserInfo by building a check-out dialog. FILESEARCHFAIL only closes the progress dialog.
     * Texts with 500 or 409 get a fixed delete-failed dialog, and any other text is shown raw
     * under "Unexpected error".
     */
    private void showErrorMessage(String error) {
        if (error.contains("423")) {
            Site site = getSiteOf(item);
            ServiceInterface service = SiteServiceFactory.getService(site);
            service.setContext(getActivity());
            service.setListener(this);
            service.getUserFullname(site, error);
        } else if (error.contains("FILESEARCHFAIL")) {
            showProgressDialog(false);
        } else if (error.contains("500") || error.contains("409") || error.contains("423")) {
            final String title = getResources().getString(R.string.ServiceErrorRemoteFileDeleteFailed);
            String message = getResources().getString(R.string.ServiceErrorUnknownErrorOcured);
            new AlertDialog.Builder(getActivity(), R.style.MCMDialogStyle)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(getResources().getString(R.string.GeneralOK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(getAlertIcon())
                    .show();
        } else {
            new AlertDialog.Builder(getActivity(), R.style.MCMDialogStyle)
                    .setTitle("Unexpected error")
                    .setMessage(error)
                    .setPositiveButton(getResources().getString(R.string.GeneralOK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(getAlertIcon())
                    .show();

        }


    }

    /**
     * Tints the platform alert icon with the app's orange; SRC_ATOP keeps the icon's shape and
     * replaces its colour.
     */
    private Drawable getAlertIcon() {
        Drawable icon = getActivity().getResources().getDrawable(android.R.drawable.ic_dialog_alert);
        icon.setColorFilter(getActivity().getResources().getColor(R.color.m42_orange), PorterDuff.Mode.SRC_ATOP);
        return icon;
    }

    /**
     * Marks the fragment busy and shows a progress dialog that back and outside touches can't
     * close. An empty text shows the default downloading label. Each call builds a new dialog and
     * keeps only the newest one in progressDialog.
     */
    private void showProgressDialog(String text) {
        setAction(true);
        // custom dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.download_progress_bar_dialog, null);
        builder.setView(view);

        // Disable back button during progress showing
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the back key means the dialog closes only when code dismisses it.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        TextView infoTV = (TextView) view.findViewById(R.id.infoText);
        infoTV.setText(text.isEmpty() ? getActivity().getString(R.string.FileDownloading) : text);

        progressDialog = builder.create();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }


    /**
     * true shows the dialog with the default text; false clears the busy flag and dismisses the
     * newest dialog, and does nothing more if none was shown.
     */
    private void showProgressDialog(boolean show) {

        if (show) {

            showProgressDialog("");

        } else {
            setAction(false);
            if (progressDialog != null)
                progressDialog.dismiss();

        }
    }

    @Override
    public void onClick(View v) {

        // Debounce: with clicks at 1000 ms and 1500 ms the second is dropped, since 500 < 650. A
        // click at 1700 ms is accepted, because the window counts from the last accepted click.
        if (SystemClock.elapsedRealtime() - mLastClickTime < MINIMUM_CLICK_INTERVAL) {
            return;
        }

        mLastClickTime = SystemClock.elapsedRealtime();

        int id = v.getId();
        if (id == R.id.back) {

            // After 450 ms the parent dialog is dismissed only if no action has set the busy flag
            // in the meantime; the parent must be an ItemPreviewDialogFragment, or the cast
            // throws.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAction()) {
                        ((ItemPreviewDialogFragment) getParentFragment()).dismiss();
                    }
                }
            }, 450);

        } else if (id == R.id.open_button_layout) {
            // The busy flag is cleared later, for example when the file is handed to a viewer or a
            // service result arrives.
            setAction(true);
            openFile();

        } else if (id == R.id.check_in_out_button_layout) {
            setAction(true);
            String progressText = "";
            // The SharePoint checked-out flag is read twice, once for the label and once to choose
            // the call, so getSharepointFile must not be null here.
            if (item.getFile().getSharepointFile().isCheckedOut()) {
                progressText = getResources().getString(R.string.FileCheckingIn);
            } else {
                progressText = getResources().getString(R.string.FileCheckingOut);
            }
            showProgressDialog(progressText);

            ServiceInterface service = SiteServiceFactory.getService(getSiteOf(item));
            service.setContext(getActivity());
            service.setListener(this);
            if (item.getFile().getSharepointFile().isCheckedOut()) {
                service.checkInFile(item);
            } else {
                service.checkOutFile(item);
            }

        } else if (id == R.id.add_to_favourite_button_layout) {
            // Toggling a favourite is local only: Realm is updated, lists refreshed and the view
            // redrawn within this call, so the busy flag is set and cleared synchronously.
            setAction(true);
            Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
            realm.beginTransaction();
            item.setFavourited(!item.isFavourited());
            realm.copyToRealmOrUpdate(item);
            realm.commitTransaction();
            realm.close();

            refreshAdapter();
            fillControls();
            setAction(false);

            // In a dialog host, removing the favourite also closes the dialog.
            if (getParentFragment() instanceof ItemPreviewDialogFragment && !item.isFavourited()) {
                ((ItemPreviewDialogFragment) getParentFragment()).dismiss();
            }

        } else if (id == R.id.delete_from_sharepoint_button_layout) {
            setAction(true);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MCMDialogStyle);
            builder.setMessage(R.string.remove_file_from_sharepoint).setTitle(R.string.mcm_delete_file);

            // On confirm the busy flag stays set until onSuccess or onError for the delete clears
            // it.
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    showProgressDialog(getResources().getString(R.string.FileDeletingRemoteFile));
                    Site site = getSiteOf(item);
                    ServiceInterface service = SiteServiceFactory.getService(site);
                    service.setContext(getActivity());
                    service.setListener(ItemPreviewFragment.this);
                    service.deleteItemFromServer(item);
                }
            });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                    dialog.dismiss();
                    setAction(false);
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();

        } else if (id == R.id.delete_from_local_button_layout) {
            setAction(true);
            AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity(), R.style.MCMDialogStyle);
            builder1.setMessage(R.string.remove_file_from_localfiles).setTitle(R.string.mcm_delete_file);

            builder1.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                // Removes the cached copy if there is one, then the local file, and marks the item
                // not downloaded within one transaction; a dialog host is then dismissed.
                public void onClick(DialogInterface dialog, int id) {
                    Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
                    realm.beginTransaction();
                    if (item.isCached()) {
                        item.setCached(false);
                        Tools.removeFile(Tools.getCacheRootFolder(getActivity()) + item.getId());
                        realm.copyToRealmOrUpdate(item);
                    }
                    Tools.removeFile(Tools.getLocalRootFolder() + item.getId());

                    item.getFile().setDownloaded(false);
                    realm.commitTransaction();
                    realm.close();

                    refreshAdapter();
                    setAction(false);
                    if (getParentFragment() instanceof ItemPreviewDialogFragment) {
                        ((ItemPreviewDialogFragment) getParentFragment()).dismiss();
                    }

                }
            });

            builder1.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                    dialog.dismiss();
                    setAction(false);
                }
            });

            AlertDialog dialog1 = builder1.create();
            dialog1.show();

        } else if (id == R.id.download_to_local_button_layout) {
            setAction(true);
            // Checks the storage permissions first; the download may instead continue from
            // onRequestPermissionsResult.
            tryDownloadItemToLocal();
        }
    }

    private void setAction(boolean action) {
        this.action = action;
    }

    private boolean isAction() {
        return action;
    }
}
