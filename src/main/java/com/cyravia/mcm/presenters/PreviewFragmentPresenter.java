/*
 * Fills the preview sheet of one item from Realm and acts on its buttons and on the results of the
 * services those actions start. The constructor opens a Realm, finds the views, loads the item and
 * fills the views, in that order. Each click reloads the item and hands it to an action class,
 * with this presenter as the listener except for copy and move. Results come back as strings to
 * onSuccess and onError, which match them against the service constants and then hide the progress
 * dialog, refresh the sheet, broadcast list refreshes or close the sheet through
 * PresenterListener. clear() closes the Realm once the sheet is gone; refresh then does nothing.
 */
package com.cyravia.mcm.presenters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyravia.mcm.R;
import com.cyravia.mcm.fragments.LocalFilesFragment;
import com.cyravia.mcm.fragments.SourcesFragment;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.model.ItemAction;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.presenters.action.ActionInterface;
import com.cyravia.mcm.presenters.action.Copy;
import com.cyravia.mcm.presenters.action.DeleteFromLocal;
import com.cyravia.mcm.presenters.action.DeleteFromServer;
import com.cyravia.mcm.presenters.action.DownloadToDevice;
import com.cyravia.mcm.presenters.action.DownloadToLocal;
import com.cyravia.mcm.presenters.action.Favourites;
import com.cyravia.mcm.presenters.action.Move;
import com.cyravia.mcm.presenters.action.OpenFile;
import com.cyravia.mcm.presenters.action.Rename;
import com.cyravia.mcm.presenters.action.Subversion;
import com.cyravia.mcm.rest.ServiceInterface;
import com.cyravia.mcm.utils.DocumentProgress;
import com.cyravia.mcm.utils.Tools;
import com.cyravia.mcm.utils.realm.RealmConfig;
import com.cyravia.mcm.utils.realm.Utils;
import com.cyravia.mcm.utils.security_file.EncryptFile;
import com.cyravia.mcm.utils.security_file.EncryptionTools;
import com.brivivel.android.lib.common.utils.Log_OC;

import io.realm.Realm;

import java.io.File;
import java.text.DecimalFormat;

/**
 * The content of the preview sheet (PreviewBottomLayout) of one item: its name, thumbnail, size and
 * date, and the actions on it (open, check in/out, favourite, rename, copy, move, download, delete
 * locally or on the server). It is the listener of the services the actions start.
 */
public class PreviewFragmentPresenter implements ServiceInterface.serviceResultListener, View.OnClickListener {
    private static final String LOG_TAG = "PreviewFragmentPresenter";
    /**
     * Milliseconds, compared with SystemClock.elapsedRealtime in onClick: a second tap within 650
     * ms of the last accepted one is dropped, so a double tap cannot start an action twice.
     */
    private static final int MINIMUM_CLICK_INTERVAL = 650;

    /**
     * Told when the sheet should close, e.g. after the item was deleted.
     */
    public interface PresenterListener {
        void onDismiss();
    }

    private final Activity activity;
    private final View view;
    private final String itemId;
    private final String fragmentType;
    private PresenterListener listener;
    /**
     * Open from the constructor until clear(), then null. refresh and the deletion branches of
     * onSuccess test it before they read anything.
     */
    private Realm realm;
    /**
     * A Realm object that is read again before each click, in openFile and on several results,
     * because an action may have changed or deleted the record since the sheet was filled.
     */
    private Item item;
    /**
     * Starts at 0, and elapsedRealtime counts from boot, so the first tap always passes the
     * interval check.
     */
    private long mLastClickTime = 0;

    private ScrollView parallax;
    private View header;
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;
    private TextView itemName;
    private ImageView itemThumb;
    private TextView itemFileSize;
    private TextView itemLastModified;
    private TextView itemLocation;
    private View openLayout;
    private View checkInOutLayout;
    private ImageView checkInOutIcon;
    private TextView checkInOutText;
    private View favouriteLayout;
    private TextView favouriteText;
    private View renameLayout;
    private View copyLayout;
    private View moveLayout;
    private View downloadToLocalLayout;
    private TextView downloadText;
    private View downloadToDeviceLayout;
    private View deleteFromServerLayout;
    private TextView deleteFromServerText;
    private View deleteFromLocalLayout;
    /**
     * All ten action layouts. initControls gives each the click listener, and fillControls hides
     * them all when the item is missing.
     */
    private View[] buttons;

    /**
     * @param fragmentType the tab the item was shown in ("sou", "fav", "loc", "rec"), which then
     *                     opens the file itself; null (search results) opens it here
     */
    public PreviewFragmentPresenter(Activity activity, View view, String itemId, String fragmentType) {
        this.activity = activity;
        this.view = view;
        this.itemId = itemId;
        this.fragmentType = fragmentType;
        // Must be closed by clear(); the presenter keeps this instance for its whole life.
        this.realm = Realm.getInstance(RealmConfig.getConfig(activity));
        // Order matters: fillControls writes into the views found here and reads the item that
        // loadItem sets.
        initControls();
        loadItem();
        fillControls();
    }

    public void setListener(PresenterListener listener) {
        this.listener = listener;
    }

    /**
     * The scrolling content of the sheet; the sheet may be dragged down only while it is scrolled
     * to the top.
     */
    public ScrollView getParallax() {
        return parallax;
    }

    public void clear() {
        // Without this, the observer keeps calling the scroll listener, which moves the header of
        // a sheet that is already gone.
        if (parallax != null && scrollChangedListener != null) {
            parallax.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        }
        if (realm != null) {
            realm.close();
            realm = null;
        }
    }

    private void initControls() {
        parallax = (ScrollView) view.findViewById(R.id.preview_scroll);
        header = view.findViewById(R.id.preview_header);
        itemName = (TextView) view.findViewById(R.id.item_file_name);
        itemThumb = (ImageView) view.findViewById(R.id.item_thumb);
        itemFileSize = (TextView) view.findViewById(R.id.item_file_size);
        itemLastModified = (TextView) view.findViewById(R.id.item_last_modified);
        itemLocation = (TextView) view.findViewById(R.id.item_location);
        openLayout = view.findViewById(R.id.open_button_layout);
        checkInOutLayout = view.findViewById(R.id.check_in_out_button_layout);
        checkInOutIcon = (ImageView) view.findViewById(R.id.check_out_in_icon);
        checkInOutText = (TextView) view.findViewById(R.id.check_out_in_text);
        favouriteLayout = view.findViewById(R.id.add_to_favourite_button_layout);
        favouriteText = (TextView) view.findViewById(R.id.add_to_favourite_button_text);
        renameLayout = view.findViewById(R.id.rename_button_layout);
        copyLayout = view.findViewById(R.id.copy_button_layout);
        moveLayout = view.findViewById(R.id.move_button_layout);
        downloadToLocalLayout = view.findViewById(R.id.download_to_local_button_layout);
        downloadText = (TextView) view.findViewById(R.id.download_text);
        downloadToDeviceLayout = view.findViewById(R.id.download_to_device_button_layout);
        deleteFromServerLayout = view.findViewById(R.id.delete_from_sharepoint_button_layout);
        deleteFromServerText = (TextView) view.findViewById(R.id.delete_from_external_text);
        deleteFromLocalLayout = view.findViewById(R.id.delete_from_local_button_layout);

        // The header with the thumbnail moves at half the scrolling speed.
        scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // For example, a scroll of 200 px moves the header 100 px down, so it seems to
                // scroll away at half speed.
                header.setTranslationY(parallax.getScrollY() * 0.5f);
            }
        };
        parallax.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);

        buttons = new View[]{openLayout, checkInOutLayout, favouriteLayout, renameLayout, copyLayout, moveLayout,
                downloadToLocalLayout, downloadToDeviceLayout, deleteFromServerLayout, deleteFromLocalLayout};
        for (View button : buttons) {
            button.setOnClickListener(this);
        }
    }

    private void loadItem() {
        // Once the sheet has been closed, a work that ends after it still finds its item.
        Realm r = realm != null ? realm : Realm.getInstance(RealmConfig.getConfig(activity));
        item = r.where(Item.class).equalTo("id", itemId).findFirst();
        // Only the instance opened just above is closed. The shared one stays open until clear().
        if (r != realm) {
            r.close();
        }
    }

    private Site getSite() {
        // The site is looked up by the item's id. A null item, or an item with no site found,
        // gives null, which fillControls treats as a local file.
        return item == null ? null : Utils.getSiteFromItem(activity, item.getId());
    }

    private void fillControls() {
        // The name line shows the not-found text, and every action button is hidden.
        if (item == null) {
            itemName.setText(R.string.item_not_found);
            for (View button : buttons) {
                button.setVisibility(View.GONE);
            }
            return;
        }
        Site site = getSite();
        // A non-folder item without a file record counts as not a file here, so it gets no size,
        // no open button and no download buttons.
        boolean isFile = !item.isFolderFlag() && item.getFile() != null;
        boolean downloaded = isFile && item.getFile().isDownloaded();

        // The file's title wins when it is non-empty; otherwise the item name is shown.
        itemName.setText(isFile && item.getFile().getTitle() != null && !item.getFile().getTitle().isEmpty()
                ? item.getFile().getTitle() : item.getName());
        itemLocation.setText(site != null ? site.getName() : activity.getString(R.string.local_files));

        // The type icon serves as the thumbnail fallback and as the placeholder while a remote
        // thumbnail loads.
        int thumb = item.isFolderFlag() ? R.drawable.folder : Tools.getThumbForFile(item.getName());
        File local = null;
        // The recorded size is used unless a copy exists on disk. A downloaded copy in the local
        // root is checked before a cached copy, and the length of whichever file exists replaces
        // the recorded size.
        long size = isFile ? item.getFile().getSize() : 0;
        if (downloaded) {
            local = new File(Tools.getLocalRootFolder() + item.getId());
        } else if (isFile && item.isCached()) {
            local = new File(Tools.getCacheRootFolder(activity) + item.getId());
        }
        if (local != null && local.exists()) {
            size = local.length();
        }
        String thumbUrl = isFile ? item.getFile().getThumbnail() : null;
        // A remote thumbnail URL comes first. Next comes the local copy itself, only if it exists,
        // its name ends in jpg, jpeg, png or gif, and it is not encrypted, because encrypted bytes
        // would not decode as an image. Otherwise the type icon is shown.
        if (thumbUrl != null && !thumbUrl.isEmpty()) {
            Glide.with(activity).load(thumbUrl).fitCenter().placeholder(thumb).into(itemThumb);
        } else if (local != null && local.exists() && isImage(item.getName()) && !item.getFile().isEncrypted()) {
            Glide.with(activity).load(local).fitCenter().dontAnimate().placeholder(thumb).into(itemThumb);
        } else {
            Glide.with(activity).load(thumb).fitCenter().dontAnimate().into(itemThumb);
        }
        itemFileSize.setText(isFile ? readableFileSize(size) : "");
        itemFileSize.setVisibility(isFile ? View.VISIBLE : View.GONE);
        // A last-modified value of 0 or less gives an empty line instead of a date.
        itemLastModified.setText(item.getLastModified() > 0 ? Tools.getDateFromTimeStamp(String.valueOf(item.getLastModified())) : "");

        // Check-in and check-out appear only for files that have SharePoint data on a SharePoint
        // 2010 or 2013 site. The label and icon offer the opposite of the current checked-out
        // state.
        boolean sharepointFile = isFile && site != null && item.getFile().getSharepointFile() != null
                && (site.getType() == Site.Type.SHAREPOINT2010.getValue() || site.getType() == Site.Type.SHAREPOINT2013.getValue());
        // A Google Drive file without a download URL cannot be fetched, so open and both download
        // buttons are hidden for it.
        boolean googleWithoutDownload = isFile && site != null && site.getType() == Site.Type.GOOGLEDRIVE.getValue() && item.getGoogleItem() != null
                && (item.getGoogleItem().getDownloadUrl() == null || item.getGoogleItem().getDownloadUrl().isEmpty());

        openLayout.setVisibility(isFile && !googleWithoutDownload ? View.VISIBLE : View.GONE);
        checkInOutLayout.setVisibility(sharepointFile ? View.VISIBLE : View.GONE);
        if (sharepointFile) {
            boolean checkedOut = item.getFile().getSharepointFile().isCheckedOut();
            checkInOutText.setText(checkedOut ? R.string.mcm_check_in : R.string.mcm_check_out);
            checkInOutIcon.setImageResource(checkedOut ? R.drawable.icon_check_in : R.drawable.icon_check_out);
        }
        favouriteText.setText(item.isFavourited() ? R.string.ActionUnfavourite : R.string.ActionFavourite);

        // Without a site the item is a local file. It keeps open, favourite and, when downloaded,
        // delete-local, but loses every server action.
        boolean remote = site != null;
        renameLayout.setVisibility(remote ? View.VISIBLE : View.GONE);
        // Copy and move pass SourcesFragment's instance to their actions as listener, so the
        // buttons show only while that instance exists.
        copyLayout.setVisibility(remote && SourcesFragment.getInstance() != null ? View.VISIBLE : View.GONE);
        moveLayout.setVisibility(remote && SourcesFragment.getInstance() != null ? View.VISIBLE : View.GONE);
        deleteFromServerLayout.setVisibility(remote ? View.VISIBLE : View.GONE);
        deleteFromServerText.setText(getDeleteFromServerText(site));
        downloadToDeviceLayout.setVisibility(remote && isFile && !googleWithoutDownload ? View.VISIBLE : View.GONE);
        downloadToLocalLayout.setVisibility(remote && isFile && !googleWithoutDownload ? View.VISIBLE : View.GONE);
        // An item already downloaded keeps this button visible but disabled and dimmed, with the
        // text saying it is downloaded.
        downloadToLocalLayout.setEnabled(!downloaded);
        downloadToLocalLayout.setAlpha(downloaded ? 0.5f : 1f);
        downloadText.setText(downloaded ? R.string.mcm_downloaded : R.string.mcm_download_to_local);
        deleteFromLocalLayout.setVisibility(downloaded ? View.VISIBLE : View.GONE);
    }

    /**
     * Google Drive, OneDrive, Box, Dropbox and ownCloud have fixed texts. Any other type gets a
     * text formatted with the site's name.
     */
    private String getDeleteFromServerText(Site site) {
        if (site == null) {
            return "";
        }
        int type = site.getType();
        if (type == Site.Type.GOOGLEDRIVE.getValue()) {
            return activity.getString(R.string.delete_from_googledrive);
        } else if (type == Site.Type.ONEDRIVE.getValue()) {
            return activity.getString(R.string.delete_from_onedrive);
        } else if (type == Site.Type.BOX.getValue()) {
            return activity.getString(R.string.delete_from_box);
        } else if (type == Site.Type.DROPBOX.getValue()) {
            return activity.getString(R.string.delete_from_dropbox);
        } else if (type == Site.Type.OWNCLOUD.getValue()) {
            return activity.getString(R.string.delete_from_owncloud);
        }
        return activity.getString(R.string.mcm_delete_from_server, site.getName());
    }

    private boolean isImage(String name) {
        // The check ignores case through toLowerCase; a null name counts as not an image.
        String lower = name == null ? "" : name.toLowerCase();
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".gif");
    }

    /**
     * 1024-based units with one decimal, e.g. 1536 bytes give "1.5 KB".
     */
    private String readableFileSize(long size) {
        // Zero or a negative size stops here, which also keeps log10(0) out of the calculation
        // below.
        if (size <= 0) {
            return "0 B";
        }
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // The exponent is floor(log base 1024 of size), capped at 4 (TB). For example, 5,000,000
        // bytes give 6.70 / 3.01 = 2.22, so 2, and 5,000,000 / 1,048,576 = 4.77 is shown as "4.8
        // MB". Sizes past 1024 TB stay in TB, with grouping commas.
        int digitGroups = Math.min(units.length - 1, (int) (Math.log10(size) / Math.log10(1024)));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * After clear() the Realm is null, so results that arrive late leave the views alone.
     */
    private void refresh() {
        if (realm != null) {
            loadItem();
            fillControls();
        }
    }

    private void dismiss() {
        if (listener != null) {
            listener.onDismiss();
        }
    }

    private void showMessage(String message) {
        if (message != null && !message.isEmpty()) {
            Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * The lists of every tab show the item, so they are all told to read it again.
     */
    private void refreshLists() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
        manager.sendBroadcast(new Intent("MCM_REFRESH_REALM_LIST"));
        manager.sendBroadcast(new Intent("LIST_REFRESH"));
        manager.sendBroadcast(new Intent(LocalFilesFragment.REFRESH_LOCAL));
        manager.sendBroadcast(new Intent("MCM_REFRESH_ITEMS"));
    }

    /**
     * Opens the item: an already decrypted copy directly, otherwise through OpenFile, which reads
     * the local or cached copy or downloads the file first.
     */
    public void openFile() {
        // Reloaded because a download that just ended may have changed the item's flags.
        loadItem();
        if (item == null || item.isFolderFlag()) {
            return;
        }
        // An encrypted file whose decrypted copy already exists, at the path EncryptionTools gives
        // for its downloaded or cached state, is shown at once without going through OpenFile.
        if (item.getFile().isEncrypted()) {
            File plain = new File(EncryptionTools.getPathToFile(activity, item.getId(), item.getFile().isDownloaded()));
            if (plain.exists()) {
                viewFile(plain, item.getName());
                return;
            }
        }
        new OpenFile(activity, this).doAction(item);
    }

    private void viewFile(File file, String name) {
        // The authority is the package name plus ".utils.M42FileProvider". FileProvider needs it
        // to match a provider declared for the app, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName()
                + ".utils.M42FileProvider", file);
        String extension = name.lastIndexOf(".") > -1 ? name.substring(name.lastIndexOf(".") + 1).toLowerCase() : "";
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType == null ? "*/*" : mimeType);
        // Lets the chosen app read the content URI, which it could not open otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.choose_application)));
        } catch (ActivityNotFoundException e) {
            showMessage(activity.getString(R.string.no_application_founded));
        }
    }

    @Override
    public void onClick(View v) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < MINIMUM_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        // A click on a sheet whose item has since been deleted does nothing.
        loadItem();
        if (item == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.open_button_layout) {
            if (fragmentType != null) {
                // The tab the item came from opens it and follows its download.
                Intent i = new Intent("MCM_OPEN_DETAIL");
                i.putExtra("MCM_ITEM_ID_PARAM", item.getId());
                i.putExtra("FRAMGENT_TYPE", fragmentType);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
                dismiss();
            } else {
                openFile();
            }
        } else if (id == R.id.check_in_out_button_layout) {
            new Subversion(activity, this).doAction(item);
        } else if (id == R.id.add_to_favourite_button_layout) {
            new Favourites(activity, this).doAction(item);
        } else if (id == R.id.rename_button_layout) {
            new Rename(activity, this).doAction(item);
        } else if (id == R.id.copy_button_layout) {
            // The sheet closes first because copy and move report their results to
            // SourcesFragment, not to this presenter.
            dismiss();
            new Copy(activity, SourcesFragment.getInstance()).doAction(item);
        } else if (id == R.id.move_button_layout) {
            dismiss();
            new Move(activity, SourcesFragment.getInstance()).doAction(item);
        } else if (id == R.id.download_to_local_button_layout) {
            new DownloadToLocal(activity, this).doAction(item);
        } else if (id == R.id.download_to_device_button_layout) {
            new DownloadToDevice(activity, this).doAction(item);
        } else if (id == R.id.delete_from_sharepoint_button_layout) {
            new DeleteFromServer(activity, this).doAction(item);
        } else if (id == R.id.delete_from_local_button_layout) {
            new DeleteFromLocal(activity, this).doAction(item);
        }
    }

    @Override
    public void onSuccess(String content) {
        Log_OC.i(LOG_TAG, "onSuccess " + content);
        // Branches are tried in order and the first match wins. A download started by the open
        // button carries both the download constant and the OPEN action value, and once it is done
        // openFile runs again for the new copy.
        if (content.contains(ServiceInterface.DOWNLOAD_FILE) && content.contains(ItemAction.OPEN.getValue())) {
            DocumentProgress.hideProgressDialog();
            refreshLists();
            openFile();
        } else if (content.contains(ServiceInterface.DOWNLOAD_FILE) && content.contains(ItemAction.DOWNLOAD_TO_LOCAL.getValue())) {
            DocumentProgress.hideProgressDialog();
            loadItem();
            Site site = getSite();
            // On sites that require encrypted files, the copy just downloaded to local storage is
            // encrypted before the sheet is refreshed.
            if (item != null && site != null && site.isFileEncrypted()) {
                new EncryptFile(activity, item.getId(), false).doEncrypt();
            }
            showMessage(activity.getString(R.string.mcm_downloaded));
            refresh();
            refreshLists();
        } else if (ServiceInterface.DOWNLOAD_FILE_TO_DEVICE.equals(content)) {
            showMessage(activity.getString(R.string.mcm_downloaded_to_device));
        } else if (ActionInterface.FAVOURITE_ACTION.equals(content)) {
            refresh();
            refreshLists();
        } else if (ActionInterface.REMOVE_FROM_LOCAL.equals(content)) {
            refreshLists();
            if ("loc".equals(fragmentType)) {
                dismiss();
            } else {
                refresh();
            }
        } else if (content.startsWith(ServiceInterface.RENAME_ITEM)) {
            DocumentProgress.hideProgressDialog();
            refreshLists();
            // The services rename on the server only: the folder shown is listed again from there.
            if (SourcesFragment.getInstance() != null) {
                // SourcesFragment gets the same rename result, so the folder it shows is listed
                // again.
                SourcesFragment.getInstance().onSuccess(content);
            }
            dismiss();
        } else if (ServiceInterface.CHECK_OUT_FILE.equals(content) || ServiceInterface.CHECK_IN_FILE.equals(content)
                || ServiceInterface.UNDO_CHECKOUT.equals(content)) {
            DocumentProgress.hideProgressDialog();
            // The message depends on which of the three operations replied: check-out, check-in,
            // or undo check-out.
            showMessage(activity.getString(ServiceInterface.CHECK_OUT_FILE.equals(content) ? R.string.file_is_check_out
                    : ServiceInterface.CHECK_IN_FILE.equals(content) ? R.string.check_in_success : R.string.ServiceErrorUndoCheckOutSuccess));
            refresh();
            refreshLists();
        } else if (content.startsWith(ServiceInterface.GET_USER_INFO)) {
            DocumentProgress.hideProgressDialog();
            if (item != null) {
                new Subversion(activity, this).undoCheckOut(content, item);
            }
        } else if (content.startsWith(ServiceInterface.DELETE_ITEM_FROM_REALM)) {
            // The id is the text after the constant and a dash, so a reply made of the constant,
            // "-" and "42" removes item "42".
            String id = content.substring((ServiceInterface.DELETE_ITEM_FROM_REALM + "-").length());
            Item deleted = realm != null ? realm.where(Item.class).equalTo("id", id).findFirst() : null;
            if (deleted != null) {
                new DeleteFromServer(activity, this).removeRealmItem(deleted);
            }
        } else if (content.startsWith(ServiceInterface.DELETE_REMOTE_FILE)) {
            DocumentProgress.hideProgressDialog();
            // The service's own message after the dash is used when present; otherwise a default
            // text is chosen by folder or file.
            String message = content.startsWith(ServiceInterface.DELETE_REMOTE_FILE + "-")
                    ? content.substring((ServiceInterface.DELETE_REMOTE_FILE + "-").length())
                    : activity.getString(item != null && item.isFolderFlag() ? R.string.FolderRemoteFolderDeleted : R.string.FileRemoteFileDeleted);
            // The services add the item's id ("MCM/<site id>/...") after the message.
            if (message.contains("-MCM/")) {
                // For example, a message "Deleted-MCM/3/abc" becomes "Deleted".
                message = message.substring(0, message.indexOf("-MCM/"));
            }
            // Gone from the server, the item leaves its folder (a downloaded copy stays as a local file).
            // Looked up by the sheet's id: a service that reports the deletion twice (the item, then the batch)
            // does not have the copy that the first report kept as a local file removed again.
            Item deleted = item != null && realm != null ? realm.where(Item.class).equalTo("id", itemId).findFirst() : null;
            if (deleted != null) {
                new DeleteFromServer(activity, this).removeRealmItem(deleted);
            }
            showMessage(message);
            refreshLists();
            dismiss();
        } else {
            // Any other result only closes the progress dialog.
            DocumentProgress.hideProgressDialog();
        }
    }

    @Override
    public void onError(String code, String message) {
        Log_OC.e(LOG_TAG, "onError " + code + ": " + message);
        DocumentProgress.hideProgressDialog();
        // A null message is made empty so that the contains checks below cannot fail on it.
        if (message == null) {
            message = "";
        }
        // A 423 in the message on a check-out failure means the file is locked by someone else.
        if (code.contains(ServiceInterface.CHECK_OUT_FILE) && message.contains("423") && item != null) {
            // Someone else holds the file: ask for the name, then offer to undo the check-out.
            new Subversion(activity, this).getUserInfo(item, message);
        } else if (code.contains(ServiceInterface.DOWNLOAD_FILE) && message.contains("404")) {
            showMessage(activity.getString(R.string.file_not_exists));
        } else if (code.contains(ServiceInterface.DELETE_REMOTE_FILE)) {
            showMessage(activity.getString(R.string.ServiceErrorRemoteFileDeleteFailed));
            refreshLists();
        } else if (message.contains("time")) {
            showMessage(activity.getString(R.string.error_timeout));
        } else {
            // An empty message is replaced by the generic server-error text; any other message is
            // shown as it came in.
            showMessage(message.isEmpty() ? activity.getString(R.string.unexprected_server_error) : message);
        }
    }

    @Override
    public void onProgress(int progress) {
        // Progress is passed on only while a progress bar is showing; otherwise it is dropped.
        if (DocumentProgress.getProgressBar() != null) {
            DocumentProgress.setProgress(progress);
        }
    }

    @Override
    public void onCancel() {
        DocumentProgress.hideProgressDialog();
    }
}
