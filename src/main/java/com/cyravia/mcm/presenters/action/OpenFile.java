/*
 * Opens a stored item for the user. doAction decides where the file's bytes live: the download
 * folder, the cache folder, or the server. Encrypted files are handed to DecryptFile, missing
 * files are requested from the site's service with ItemAction.OPEN, and existing files go to
 * openFile. openFile builds a FileProvider URI and either launches an app chooser or, for jpg and
 * png, the annotation activity. Whatever the branch, the item's last-opened date is then saved to
 * Realm and two local broadcasts ask lists to refresh.
 */
package com.cyravia.mcm.presenters.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;

import com.cyravia.mcm.R;
import com.cyravia.mcm.controls.annotatepic.AnnotatePicActivity;
import com.cyravia.mcm.fragments.DocumentsBaseFragment;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.model.ItemAction;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.rest.ServiceInterface;
import com.cyravia.mcm.rest.SiteServiceFactory;
import com.cyravia.mcm.utils.DocumentProgress;
import com.cyravia.mcm.utils.Tools;
import com.cyravia.mcm.utils.realm.RealmConfig;
import com.cyravia.mcm.utils.realm.Utils;
import com.cyravia.mcm.utils.security_file.DecryptFile;
import com.cyravia.mcm.utils.security_file.EncryptFile;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Class responsible for opening file either in new window or in embedded editor.
 */
public class OpenFile implements ActionInterface {
    private Context context;
    private ServiceInterface.serviceResultListener listener;

    // item's id is needed in order to determine this item in annotation controller
    private String itemID;

    /**
     * The listener is handed to every service this class creates, so download results reach the
     * caller.
     */
    public OpenFile(Context context, ServiceInterface.serviceResultListener listener){
        this.context = context;
        this.listener = listener;
        // The static flag is set as soon as the object is built, before doAction runs.
        DocumentsBaseFragment.blockActivityChange = true;
    }
    /**
     * Run opening.
     * @param item  an item that has to be opened.
     */
    public void doAction(Item item) {
        // This must be set before openFile, which passes it to the annotation activity.
        itemID = item.getId();
        Site site = Utils.getSiteFromItem(context, item.getId());
        if(item.getFile().isDownloaded()) {
            File itemFile = new File(Tools.getLocalRootFolder() + item.getId());
            // For ownCloud sites, a path built from the id alone may not exist, so it is rebuilt.
            // Example: id "s/42", item id "42", server path "/docs/a.pdf" gives root +
            // "s/docs/a.pdf".
            if (!itemFile.exists() && site != null){
                if(site.getType() == Site.Type.OWNCLOUD.getValue()){
                    itemFile = new File(Tools.getLocalRootFolder() + item.getId().replace("/" + item.getItemId(), "") + item.getServerPath());
                }
            }
            // Encrypted content is never opened directly here; DecryptFile takes over the flow.
            if(item.getFile().isEncrypted()) {
                DecryptFile dt = new DecryptFile(context, item.getId(), true, true);
                dt.doDecrypt();
            } else {
                if(itemFile.exists()) {
                    openFile(itemFile.getPath(), item.getName());
                } else {
                    // A downloaded flag with no file on disk triggers a fresh download, passing
                    // true where the cache and server branches pass false.
                    ServiceInterface service = SiteServiceFactory.getService(Utils.getSiteOf(context, item));
                    service.setContext(context);
                    service.setListener(listener);
                    service.downloadFile(item, true, ItemAction.OPEN);
                }
            }
        } else if(item.isCached()) {
            // Cached items use the same path logic as downloaded ones, but under the cache root.
            File itemFile = new File(Tools.getCacheRootFolder(context) + item.getId());
            if (!itemFile.exists() && site != null){
                if(site.getType() == Site.Type.OWNCLOUD.getValue()){
                    itemFile = new File(Tools.getCacheRootFolder(context) + item.getId().replace("/" + item.getItemId(), "") + item.getServerPath());
                }
            }
            if(item.getFile().isEncrypted()) {
                DecryptFile dt = new DecryptFile(context, item.getId(), true, true);
                dt.doDecrypt();
            } else {
                EncryptFile et = new EncryptFile(context, item.getId(), false);
                et.doEncrypt();
                // The progress dialog is hidden in both outcomes, because a download started here
                // runs without it.
                if (item.getFile().isDownloaded() || itemFile.exists()) {
                    DocumentProgress.hideProgressDialog();
                    openFile(itemFile.getPath(), item.getName());
                } else {
                    DocumentProgress.hideProgressDialog();
                    ServiceInterface service = SiteServiceFactory.getService(Utils.getSiteOf(context, item));
                    service.setContext(context);
                    service.setListener(listener);
                    service.downloadFile(item, false, ItemAction.OPEN);
                }
            }
        } else {
            // Nothing is local yet, so a progress dialog is shown while the service downloads the
            // file.
            DocumentProgress.getInstance((Activity) context);
            DocumentProgress.showProgressDialog(context.getResources().getString(R.string.info_preparing));
            ServiceInterface service = SiteServiceFactory.getService(Utils.getSiteOf(context, item));
            service.setContext(context);
            service.setListener(listener);
            service.downloadFile(item, false, ItemAction.OPEN);
        }


        // This runs in every branch, even while a download is still pending, so the date records
        // the open request rather than a finished open.
        Realm myRealm = Realm.getInstance(RealmConfig.getConfig(context));
        myRealm.beginTransaction();
        item.setLastOpenedDate(new Date().getTime());
        myRealm.copyToRealmOrUpdate(item);
        myRealm.commitTransaction();
        myRealm.close();
        // Both broadcasts are local to the app, and any list that listens for either action
        // reloads.
        Intent i = new Intent("MCM_REFRESH_REALM_LIST");
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        Intent listRefreshIntent = new Intent("LIST_REFRESH");
        LocalBroadcastManager.getInstance(context).sendBroadcast(listRefreshIntent);
    }

    /**
     * Open a file in another application, or jpg and png images in the embedded annotation editor.
     * @param path  location path
     * @param name  item name
     */
    private void openFile(String path, String name) {
        File file = new File(path);
        String correctFileUrl = path;
        // A missing path is replaced by a temporary copy, but the copy fails if the source is
        // absent, in which case the original path is kept.
        if (!file.exists()) {
            correctFileUrl = createTmpFile(path,name);
        }
        // The authority must match the FileProvider declared in the manifest, and the file must
        // lie under its configured paths, or getUriForFile throws.
        Uri contentUri = FileProvider.getUriForFile(
                context,context.getApplicationContext().getPackageName()
                        + ".utils.M42FileProvider", new File(correctFileUrl));

        // The MIME type comes from the text after the path's last dot. Example: "/x/report.PDF"
        // looks up "PDF"; if that yields null, the name's extension is retried in lower case.
        String[] arr = correctFileUrl.split("\\.");
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        String mimeType = myMime.getMimeTypeFromExtension(arr[arr.length - 1]);
        String imageType = "";
        // Without a dot, lastIndexOf gives -1 and the whole name becomes the type. Example:
        // "photo" yields "photo", which then goes to the chooser.
        imageType = name.substring(name.lastIndexOf(".")+1);
        if (mimeType == null) {
            if (name.lastIndexOf(".") > -1) {
                String extension = name.substring(name.lastIndexOf(".") + 1);
                mimeType = myMime.getMimeTypeFromExtension(extension.toLowerCase());
            }
        }
        // The wildcard type still lets the chooser list apps when no type is known.
        if (mimeType == null || mimeType.isEmpty()){
            mimeType = "*/*";
        }

        imageType = imageType.toLowerCase();
        // Only "jpg" and "png", in any case, reach the annotation editor; "jpeg" and every other
        // type go to the chooser.
        if((imageType.compareTo("jpg") != 0 ) && (imageType.compareTo("png") != 0)) {
            if (context != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(contentUri, mimeType);
                // The read grant lets the chosen app open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooser = Intent.createChooser(intent,
                        "Choose an application to open with:");
                context.startActivity(chooser);
            }
        }
        else if((new File(correctFileUrl)).length() > 0 ){
            Intent annotate_pic_intent = new Intent(context, AnnotatePicActivity.class);
            annotate_pic_intent.putExtra(AnnotatePicActivity.FILE_PATH_ANNOTATE_PIC, correctFileUrl);
            annotate_pic_intent.putExtra(AnnotatePicActivity.FILE_NAME_ANNOTATE_PIC, name);
            annotate_pic_intent.putExtra(AnnotatePicActivity.ITEM_ID_ANNOTATE_PIC, itemID);
            annotate_pic_intent.putExtra(AnnotatePicActivity.FILE_FORMAT_ANNOTATE_PIC, imageType);
            context.startActivity(annotate_pic_intent);
        } else {
            // This requires the context to be an Activity so that the snackbar can attach to its
            // content view.
            Snackbar.make(((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content),
                    context.getResources().getString(R.string.file_on_server_is_corrupted),
                    Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Copy the file into an emptied temporary folder.
     * @param path  location of file
     * @param name  file name
     * @return  path of the copy, or the original path if copying failed
     */
    private String createTmpFile(String path, String name){
        File oldFile = new File(path);
        // Each call empties the folder first, so only the latest temporary copy is kept.
        File tmpPath = new File(Tools.getLocalRootFolder() + "MCM/temp/");
        if(!tmpPath.exists()) {
            tmpPath.mkdirs();
        } else {
            // listFiles returns null when the path cannot be listed, and that case is skipped.
            if(tmpPath.listFiles() != null) {
                for (File child : tmpPath.listFiles()) {
                    child.delete();
                }
            }
        }
        try {
            // The copy keeps the item's display name, so the extension checks in openFile see that
            // name.
            File file = new File(tmpPath.getPath() + "/" + name);
            Tools.copyFile(oldFile, file);
            return file.getPath();
        } catch (IOException e) {
            // On a copy failure the original path is returned, and the caller builds its URI from
            // it.
            return oldFile.getPath();
        }
    }
}
