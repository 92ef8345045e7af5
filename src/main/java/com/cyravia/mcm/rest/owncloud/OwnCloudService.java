/*
 * Connects the app's file browser to a WebDAV file server through a remote-operation client, and
 * keeps the Realm records of sites and items in step with the server. Each request method stores
 * what it needs in fields, sets the operation string and starts an asynchronous library operation.
 * The single callback onRemoteOperationFinish later picks its branch by that string, updates Realm
 * and reports a tagged string to the listener. Copy and rename run as chains through that
 * callback: download to local storage, upload, remove the local file and, for rename, remove the
 * old remote file. All requests share these fields, so a caller has to wait for one result before
 * starting the next request; batch deletions instead go through RxJava, each with a callback of
 * its own.
 */
package com.cyravia.mcm.rest.owncloud;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.cyravia.mcm.fragments.SourcesFragment;
import com.cyravia.mcm.model.Folder;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.model.ItemAction;
import com.cyravia.mcm.model.Mapper;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.model.User;
import com.cyravia.mcm.rest.DownloadReceiver;
import com.cyravia.mcm.rest.ServiceInterface;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.response.CollectionsListData;
import com.cyravia.mcm.utils.DocumentProgress;
import com.cyravia.mcm.utils.Rest;
import com.cyravia.mcm.utils.SyncTool;
import com.cyravia.mcm.utils.Tools;
import com.cyravia.mcm.utils.realm.RealmConfig;
import com.brivivel.android.lib.common.OwnCloudClient;
import com.brivivel.android.lib.common.OwnCloudClientFactory;
import com.brivivel.android.lib.common.OwnCloudCredentialsFactory;
import com.brivivel.android.lib.common.network.OnDatatransferProgressListener;
import com.brivivel.android.lib.common.operations.OnRemoteOperationListener;
import com.brivivel.android.lib.common.operations.RemoteOperation;
import com.brivivel.android.lib.common.operations.RemoteOperationResult;
import com.brivivel.android.lib.common.utils.Log_OC;
import com.brivivel.android.lib.resources.files.CreateRemoteFolderOperation;
import com.brivivel.android.lib.resources.files.DownloadRemoteFileOperation;
import com.brivivel.android.lib.resources.files.MoveRemoteFileOperation;
import com.brivivel.android.lib.resources.files.ReadRemoteFileOperation;
import com.brivivel.android.lib.resources.files.ReadRemoteFolderOperation;
import com.brivivel.android.lib.resources.files.RemoteFile;
import com.brivivel.android.lib.resources.files.RemoveRemoteFileOperation;
import com.brivivel.android.lib.resources.files.UploadRemoteFileOperation;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit.client.Response;
import retrofit.mime.TypedFile;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.subjects.AsyncSubject;

/**
 * Acts as its own listener both for finished remote operations and for transfer progress, so each
 * operation is started with this as listener and mHandler as the thread to call back on.
 */
public class OwnCloudService implements ServiceInterface, OnRemoteOperationListener, OnDatatransferProgressListener {

    public final String LOG_TAG = getClass().getSimpleName();
    /**
     * Site of the latest initCredentials call; the login branch marks this site authorized, and
     * refreshes use its id.
     */
    private Site site;
    /**
     * Item of the request in flight, read back in the callback, so it must be set before the
     * operation is started.
     */
    private Item item;
    /**
     * Source item of a copy or move; the move branch deletes its Realm record and the copy chain
     * takes its site.
     */
    private Item itemFrom;
    /**
     * Realm id of the copy source, used after the upload to find the temporary local file again.
     */
    private String itemIdToCopy;
    /**
     * Upload destination for the second step of a copy; null means the server root.
     */
    private Item itemTo;
    /**
     * Id of the item whose folder is being listed; onSuccessRefresh looks it up to find the folder
     * record to sync into.
     */
    private String itemIdToRefresh;
    /**
     * Decides where a finished downloadFile lands: true for kept local storage, with the file
     * marked downloaded, and false for the cache, with the item marked cached.
     */
    private boolean downloadToLocal;
    private Context context;
    /**
     * Receives every result as a tag string; it must be set through setListener before any
     * request, because the result paths call it directly.
     */
    private serviceResultListener listener;
    /**
     * Rebuilt by each initCredentials call from the site's URL and credentials, so it always
     * points at the site of the latest request.
     */
    private OwnCloudClient mClient;
    /**
     * Created on the constructing thread, so that thread needs a Looper; remote operations call
     * back through it and progress updates are posted to it.
     */
    private Handler mHandler = new Handler();
    /**
     * Names the step that the next callback belongs to. onRemoteOperationFinish dispatches on it,
     * initCredentials keeps "copy", "rename" and "uploadFromRename" so a chain is not reset
     * mid-way, and empty means no chain is running.
     */
    private String operation = "";
    /**
     * New file name for a rename, used for the upload target and in the final renameItem result,
     * which comes several callbacks later.
     */
    private String newName;

    /**
     * Builds a fresh client for the site and, when the site is not yet marked authorized, reads
     * the root folder to check the credentials; that read's result goes to onRemoteOperationFinish
     * under whatever operation is set when it finishes.
     */
    private void initCredentials(Site site) {
        this.site = site;
        // Chain steps keep their operation so the callback that resumes a copy or rename still
        // finds it; every other call starts as "login", which most callers overwrite right after
        // with their own operation.
        if (operation.compareTo("copy") != 0 && operation.compareTo("rename") != 0 && operation.compareTo("uploadFromRename") != 0)
            operation = "login";
        Uri serverUri = Uri.parse(site.getServerURL());
        mClient = OwnCloudClientFactory.createOwnCloudClient(serverUri, context, false);
        // The username and password go out as HTTP basic credentials on every request of this
        // client.
        mClient.setCredentials(OwnCloudCredentialsFactory.newBasicCredentials(site.getUsername(), site.getPassword()));

        if (!site.isAuthorized()) {
            // read the root folder to verify the credentials
            ReadRemoteFolderOperation refreshOperation = new ReadRemoteFolderOperation("/");
            refreshOperation.execute(mClient, this, mHandler);
        }
    }

    @Override
    public Subscription checkAuthorization(Site site) {
        // Leaves operation at "login" unless a chain is running, so the root read started for a
        // new site is answered by the login branch of the callback.
        initCredentials(site);
        // A site signed in to before reads no folder here, so it is answered at once.
        if (site.isAuthorized()) listener.onSuccess("checkAuthorization");
        // Always returns null; the outcome arrives only through the listener, either here or from
        // the login branch.
        return null;
    }

    @Override
    public void getUserFullname(Site site, String username) {
    }
    @Override
    public Subscription getRootLists(Site site, boolean refresh) {
        initCredentials(site);
        // Set after initCredentials, which would otherwise leave it at "login".
        operation = "rootList";
        // onSuccessRefresh turns the entries of this root read into items and syncs them as the
        // site's root.
        ReadRemoteFolderOperation refreshOperation = new ReadRemoteFolderOperation("/");
        refreshOperation.execute(mClient, this, mHandler);
        return null;
    }

    @Override
    public Subscription getFileList(Item item, Site site, boolean refresh, boolean load) {
        initCredentials(site);
        operation = "fileList";
        this.item = item;
        // Kept so onSuccessRefresh can find this item in Realm again and sync into it or into its
        // folder.
        itemIdToRefresh = item.getId();
        // read the folder containing the item (path up to and including the last slash)
        ReadRemoteFolderOperation refreshOperation = new ReadRemoteFolderOperation(item.getServerPath().substring(0, item.getServerPath().lastIndexOf("/") + 1));
        // For a server path /docs/a.txt the folder read is /docs/; a path already ending in a
        // slash is read as it is.
        refreshOperation.execute(mClient, this, mHandler);
        return null;
    }

    @Override
    public Subscription getFolderList(Item item, Site site, boolean refresh, boolean load) {
        // Answers at once with "getFolderList;" and the item id, without contacting the server.
        listener.onSuccess("getFolderList;" + item.getId());
        return null;
    }

    @Override
    public void addFolder(Site site, Item item, String name) {
        initCredentials(site);
        operation = "createFolder";
        // The name is appended directly to the parent's server path, so that path is expected to
        // end with a slash; with no parent the folder goes under the root as "/" plus the name.
        String s = "/";
        if (item != null)
            s = item.getServerPath();
        CreateRemoteFolderOperation createOperation = new CreateRemoteFolderOperation(s + name, false);
        createOperation.execute(mClient, this, mHandler);
    }

    @Override
    public Observable<Response> copy(Site siteFrom, Site siteTo, Item itemFrom, Item itemTo, LinkedHashMap<String, String> crumb, SourcesFragment sourcesFragment, boolean isMove) {
        Log_OC.i(LOG_TAG, "copy(Site siteFrom, Site siteTo, Item itemFrom, Item itemTo, LinkedHashMap<String, String> crumb, SourcesFragment sourcesFragment, boolean isMove): ");
        // Copy and move both run on the client of the source site.
        initCredentials(siteFrom);
        this.itemFrom = itemFrom;
        if (isMove) {
            operation = "move";
            MoveRemoteFileOperation moveOperation;
            if (itemTo != null) {
                // The target is the destination folder, a slash and the source name, so a.txt
                // moved into /docs becomes /docs/a.txt; with no destination the item moves to the
                // root.
                moveOperation = new MoveRemoteFileOperation(itemFrom.getServerPath(), itemTo.getServerPath() + "/" + itemFrom.getName(), true);
            } else {
                moveOperation = new MoveRemoteFileOperation(itemFrom.getServerPath(), "/" + itemFrom.getName(), true);
            }
            // On success the move branch deletes the source item's Realm record; no record is
            // added for the new place here.
            moveOperation.execute(mClient, this, mHandler);
        } else {
            // The first step of the copy chain is this download; the callback then uploads the
            // local file to itemTo and removes the local copy.
            operation = "copy";
            StringBuilder path = new StringBuilder();

            path.append(Tools.getLocalRootFolder());
            downloadToLocal = true;

            // The stored Item supplies the id and itemId that lay out the local folder.
            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
            Item i = realm.where(Item.class).equalTo("id", itemFrom.getId()).findFirst();

            // create the folder in local storage if it does not exist
            String pathToSave = i.getId().replace(i.getItemId(), "");
            // Removing the itemId from the id leaves its prefix, which becomes the folder under
            // the local root; for an id /5/abc with itemId abc the prefix is /5/.
            path.append(pathToSave);

            File pts = new File(path.toString());
            if (!pts.exists()) {
                pts.mkdirs();
            }
            // create file in local storage
            path.append(i.getItemId());

            // Cutting at the last slash gives the folder for the id prefix, in the example the
            // local root plus /5, which the library is given as the download target.
            File pts1 = new File(path.substring(0, path.lastIndexOf("/")));
            // mkdirs above has already made this folder, so this check normally passes and no file
            // is created.
            if (!pts1.exists()) {
                try {
                    pts1.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Must come before the download below, which reads its server path from this field;
            // the copy branch of the callback also looks the item up by it.
            this.item = itemFrom;
            this.itemIdToCopy = itemFrom.getId();
            this.itemTo = itemTo;
            // The library writes the file under this folder at its server path; the copy branch of
            // the callback rebuilds that path to find the file.
            DownloadRemoteFileOperation downloadOperation = new DownloadRemoteFileOperation(item.getServerPath(), pts1.getAbsolutePath());
            downloadOperation.addDatatransferProgressListener(this);
            downloadOperation.execute(mClient, this, mHandler);
        }
        // Always returns null; the result arrives as "copy" or "move" through the listener.
        return null;
    }

    @Override
    public void downloadFile(Item item, boolean saveLocally, ItemAction action) {
        Log_OC.i(LOG_TAG, "downloadFile(Item item, boolean saveLocally, ItemAction action): ");
        DocumentProgress.hideCancelButton();
        // The site comes from the item's id through getSiteOf rather than from a parameter.
        initCredentials(getSiteOf(item));
        operation = "downloadFile";
        StringBuilder path = new StringBuilder();

        // A kept download goes to local storage and a viewing download to the cache folder; the
        // callback flags the record and words its result differently for each.
        if (saveLocally) {
            path.append(Tools.getLocalRootFolder());
            downloadToLocal = true;
        } else {
            path.append(Tools.getCacheRootFolder(context));
            downloadToLocal = false;
        }

        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        Item i = realm.where(Item.class).equalTo("id", item.getId()).findFirst();

        // create the folder in local storage if it does not exist
        String pathToSave = i.getId().replace(i.getItemId(), "");
        // Same local layout as in copy: the id prefix becomes a folder under the chosen root.
        path.append(pathToSave);

        File pts = new File(path.toString());
        if (!pts.exists()) {
            pts.mkdirs();
        }
        //create file in local storage
        path.append(i.getItemId());

        // The library writes below this folder at the server path; for a kept copy the callback
        // then moves the file to the local root plus the id.
        File pts1 = new File(path.substring(0, path.lastIndexOf("/")));
        if (!pts1.exists()) {
            try {
                pts1.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.item = item;
        DownloadRemoteFileOperation downloadOperation = new DownloadRemoteFileOperation(item.getServerPath(), pts1.getAbsolutePath());
        // Progress goes to onTransferProgress, which shows the downloading text because the
        // operation name contains "download".
        downloadOperation.addDatatransferProgressListener(this);
        downloadOperation.execute(mClient, this, mHandler);
    }

    @Override
    public void downloadFileToDevice(Item item, serviceResultListener listener) {
        // call download provider

        Site site = getSiteOf(item);
        // The server path is appended to the WebDAV root, so /docs/a.txt becomes the server URL
        // plus /remote.php/webdav/docs/a.txt.
        String itemFromDownloadUrl = site.getServerURL() + "/remote.php/webdav" + item.getServerPath();
        // Bypasses mClient and the operation string: the system download manager fetches the file
        // and DownloadReceiver reports to the listener passed in, not to the field.
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(itemFromDownloadUrl));
        // set authentication header
        String userPass = site.getUsername() + ":" + site.getPassword();
        // NO_WRAP keeps the Base64 text on one line, since a line break inside a header value
        // would break the header.
        request.addRequestHeader("Authorization", "Basic " + new String(Base64.encode(userPass.getBytes(), Base64.NO_WRAP)));
        DownloadReceiver receiver = new DownloadReceiver(listener);
        // Registered before enqueue so the completion broadcast of a fast download is not missed.
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        dm.enqueue(request);
    }

    @Override
    public void uploadFile(Site site, Item itemFrom, Item itemTo, LinkedHashMap<String, String> crumb) {
        Log_OC.i(LOG_TAG, "uploadFile(Site site, Item itemFrom, Item itemTo, LinkedHashMap<String, String> crumb): ");
        initCredentials(site);
        operation = "uploadFromLocal";
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        // The kept copy is looked up at the local root plus the source id, the place where
        // downloadFile moves kept copies.
        String pathToLocal = Tools.getLocalRootFolder() + itemFrom.getId();
        // Uses the text after the last '.' as the extension. If there is no '.', the whole name is
        // tried and usually gives no match.
        String mimeType = myMime.getMimeTypeFromExtension(itemFrom.getName().substring(itemFrom.getName().lastIndexOf(".") + 1));
        if (mimeType == null) {
            mimeType = "*/*";
        }
        // The file name is appended directly to itemTo's server path, so that path is expected to
        // end with a slash.
        String s = "/";
        if (itemTo != null)
            s = itemTo.getServerPath();
        UploadRemoteFileOperation uploadOperation =  new UploadRemoteFileOperation(pathToLocal, s + itemFrom.getName(), mimeType);
        // Progress shows the uploading text because the operation name contains "upload".
        uploadOperation.addDatatransferProgressListener(this);
        uploadOperation.execute(mClient, this, mHandler);
    }

    @Override
    public void uploadFile(Site site, String fileToUploadPath, Item itemTo) {
        // The current operation tells three callers apart: the copy chain, the rename chain and
        // any other upload, labelled uploadFromCamera, which alone builds fresh credentials.
        String remoteServerPath;
        if(itemTo != null)
            remoteServerPath = itemTo.getServerPath();
        else
            remoteServerPath = "/";
        // Chain steps keep the client the callback has just built; the new operation name routes
        // this upload's result to the matching branch.
        if (operation.compareTo("copy") == 0)
            operation = "uploadFromCopy";
        else if (operation.compareTo("rename") == 0) {
            operation = "uploadFromRename";
        } else {
            // initCredentials sets "login" first; the next line replaces it.
            initCredentials(site);
            operation = "uploadFromCamera";
        }
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        String mimeType = myMime.getMimeTypeFromExtension(fileToUploadPath.substring(fileToUploadPath.lastIndexOf(".") + 1, fileToUploadPath.length()));
        if (mimeType == null) {
            mimeType = "*/*";
        }
        // The default target is the destination folder plus the local file's name, so a local
        // .../photo.jpg sent to /docs/ becomes /docs/photo.jpg.
        String suffix = remoteServerPath + fileToUploadPath.substring(fileToUploadPath.lastIndexOf("/") + 1, fileToUploadPath.length());
        // For a rename itemTo is the item itself, so its folder part is kept and only the name
        // changes: /docs/a.txt renamed to b.txt uploads to /docs/b.txt.
        if (operation.compareTo("uploadFromRename") == 0) {
            suffix = remoteServerPath.substring(0, remoteServerPath.lastIndexOf("/") + 1) + this.newName;
        }
        UploadRemoteFileOperation uploadOperation =  new UploadRemoteFileOperation(fileToUploadPath, suffix, mimeType);
        uploadOperation.addDatatransferProgressListener(this);
        uploadOperation.execute(mClient, this, mHandler);
    }

    @Override
    public Observable<Response> copyItems(Site siteFrom, Site siteTo, List<Item> itemsToAction, Item itemTo, LinkedHashMap<String, String> crumb, SourcesFragment sourcesFragment, boolean isMove) {
        // Batch copy has no implementation in this service and returns null, so callers get no
        // observable to subscribe to.
        return null;
    }

    @Override
    public Observable<Response> uploadFile(int siteId, Item itemFrom, Item itemTo, TypedFile fileToSend) {
        // The Retrofit-style upload overloads here also return null without sending anything.
        return null;
    }

    @Override
    public Observable<Response> uploadFile(int siteId, String itemFromName, String itemToPath, TypedFile fileToSend, LinkedHashMap<String, String> crumbs) {
        return null;
    }

    @Override
    public Observable<Response> uploadFile(int siteId, String fileLocalPath, String fileName, Item itemTo) {
        return null;
    }

    /**
     * Queues a removal and returns at once an observable that emits the item once the server has
     * removed it, or fails. The removal reports to a listener of its own, so the items of a batch
     * do not share the item field.
     */
    private Observable<Item> deleteFromServer(final Item item) {
        Log_OC.i(LOG_TAG, "deleteFromServer(Item item): ");
        // If the site is not yet authorized, initCredentials also queues a root read whose result
        // goes to the shared callback.
        initCredentials(getSiteOf(item));
        // These shared fields are still set, but this removal reports to the listener created
        // below, not to onRemoteOperationFinish.
        operation = "deleteFromServer";
        this.item = item;
        RemoveRemoteFileOperation removeOperation = new RemoveRemoteFileOperation(item.getServerPath());
        // AsyncSubject holds the outcome until completion and replays it to any subscriber that
        // comes later.
        final AsyncSubject<Item> removed = AsyncSubject.create();
        removeOperation.execute(mClient, new OnRemoteOperationListener() {
            @Override
            public void onRemoteOperationFinish(RemoteOperation caller, RemoteOperationResult result) {
                if (result.isSuccess()) {
                    // The item is emitted before completing because AsyncSubject passes on its
                    // last value only once it completes.
                    removed.onNext(item);
                    removed.onCompleted();
                } else {
                    // The failure message carries the HTTP code, which deleteItemsFromServer
                    // passes on to the listener.
                    removed.onError(new Exception("Delete file failed!\nResult code: " + result.getHttpCode()));
                }
            }
        }, mHandler);
        // Returns before the server answers; nothing reaches subscribers until the handler
        // delivers the result.
        return removed;
    }

    @Override
    public Observable<Response> deleteFromServer(int siteId, String itemPath, String itemId, boolean isFolder, String itemEtag) {
        return null;
    }

    /**
     * Check-out, check-in, undo and the check-out comment do nothing for this service.
     */
    @Override
    public void checkOutFile(Item item) {

    }

    @Override
    public void checkInFile(Item item) {

    }

    @Override
    public void undoCheckout(Item item) {

    }

    @Override
    public void checkoutUserComment(Site site) {
    }

    /**
     * Rename runs as a chain: download the file, upload it under the new name in the same folder,
     * remove the local copy, then remove the old remote file, and only then report "renameItem".
     */
    @Override
    public void renameItem(Item item, String title) {
        Log_OC.i(LOG_TAG, "renameItem(Item item, String title): ");
        initCredentials(getSiteOf(item));
        operation = "rename";
        // Stored because the upload target and the final result need it several callbacks later.
        this.newName = title;
        StringBuilder path = new StringBuilder();

        path.append(Tools.getLocalRootFolder());
        downloadToLocal = true;

        // Same local layout as downloadFile and copy, with the id prefix as a folder under the
        // local root.
        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        Item i = realm.where(Item.class).equalTo("id", item.getId()).findFirst();

        // create the folder in local storage if it does not exist
        String pathToSave = i.getId().replace(i.getItemId(), "");
        path.append(pathToSave);

        File pts = new File(path.toString());
        if (!pts.exists()) {
            pts.mkdirs();
        }
        // create file in local storage
        path.append(i.getItemId());

        File pts1 = new File(path.substring(0, path.lastIndexOf("/")));
        if (!pts1.exists()) {
            try {
                pts1.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The rename branch of the callback looks this item up again and uploads from the path the
        // download wrote.
        this.item = item;
        DownloadRemoteFileOperation downloadOperation = new DownloadRemoteFileOperation(item.getServerPath(), pts1.getAbsolutePath());
        downloadOperation.addDatatransferProgressListener(this);
        downloadOperation.execute(mClient, this, mHandler);
    }

    @Override
    public Subscription search(Site site, String title) {
        // Search is not offered by this service and returns null.
        return null;
    }

    @Override
    public void setListener(serviceResultListener listener) {
        // Must be called before any request, since every result path reports through this
        // listener.
        this.listener = listener;
    }

    @Override
    public void setSearchListener(searchResultListener listener) {

    }

    @Override
    public void setContext(Context context) {
        // Must be set before any request: Realm, the local folders, resources and the download
        // manager are all reached through it.
        this.context = context;
    }

    @Override
    public void checkIfExists(Item item, String callPlace, int position) {
        Log_OC.i(LOG_TAG, "checkIfExists(Item item, String callPlace, int position)");
        // Answers at once that the item exists, without asking the server; name, id, call place
        // and position follow the tag, split by semicolons.
        listener.onSuccess("fileExists;" + item.getName() + ";" + item.getId() + ";" + callPlace + ";" + position);
    }

    @Override
    public Observable<Response> checkIfExists(Item item) {
        return null;
    }


    @Override
    public Observable<CollectionsListData> testMethodGetListDataURL(Site site) {
        return null;
    }

    @Override
    public Observable<Response> createFolderList(Site siteTo, List<Item> folders, Item itemTo, HashMap<String, String> pathToId) {
        return null;
    }

    @Override
    public void onRemoteOperationFinish(RemoteOperation caller, RemoteOperationResult result) {
        // Only folder reads carry a remote path, which onSuccessRefresh uses to skip the folder's
        // own entry.
        String mRemotePath = null;
        int resultCode = result.getHttpCode();
        if (caller instanceof ReadRemoteFolderOperation) {
            mRemotePath = ((ReadRemoteFolderOperation) caller).mRemotePath;
        }
        // The branch is chosen by the operation string when the result arrives, not by the one set
        // when the request started.
        if (operation.compareTo("login") == 0) {
            // A successful check marks the site authorized in Realm, so later initCredentials
            // calls skip the root read, then reports "checkAuthorization".
            if (result.isSuccess()) {
                if (caller instanceof ReadRemoteFolderOperation) {
                    Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                    realm.beginTransaction();
                    realm.where(Site.class).equalTo("id", site.getId()).findFirst().setAuthorized(true);
                    realm.commitTransaction();
                    realm.close();
                    listener.onSuccess("checkAuthorization");
                    Log_OC.i(LOG_TAG, "onRemoteOperationFinish(RemoteOperation caller, RemoteOperationResult result): " + result.getLogMessage(), result.getException());
                }
            } else {
                // Any failed result while the operation is "login" is reported as an
                // authentication failure, whatever kind of operation produced it.
                Log_OC.e(LOG_TAG, "onRemoteOperationFinish(RemoteOperation caller, RemoteOperationResult result): " + "Authentication failed!");
                listener.onError("login", "Authentication failed!\nResult code: " + resultCode);
            }
        } else if (operation.compareTo("rootList") == 0) {
            if (caller instanceof ReadRemoteFolderOperation) {
                if (result.isSuccess()) {
                    Log_OC.i(LOG_TAG, "onRemoteOperationFinish(RemoteOperation caller, RemoteOperationResult result): " + "Refresh success");
                    // onSuccessRefresh reports "getRootLists" itself once the items are synced.
                    onSuccessRefresh(result, site, mRemotePath);
                } else {
                    Log_OC.e(LOG_TAG, "onRemoteOperationFinish(RemoteOperation caller, RemoteOperationResult result): " + "Refresh failed");
                    listener.onError("rootList", "Authentication failed!\nResult code: " + resultCode);
                }
            }
        } else if (operation.compareTo("fileList") == 0) {
            if (caller instanceof ReadRemoteFolderOperation) {
                if (result.isSuccess()) {
                    Log_OC.i(LOG_TAG, "onRemoteOperationFinish(RemoteOperation caller, RemoteOperationResult result): " + "Refresh success");
                    onSuccessRefresh(result, site, mRemotePath);
                    listener.onSuccess("getFileList");
                } else {
                    Log_OC.e(LOG_TAG, "onRemoteOperationFinish(RemoteOperation caller, RemoteOperationResult result): " + "Refresh failed");
                    listener.onError("fileList", "Read files failed!\nResult code: " + resultCode);
                }
            }
        } else if (operation.compareTo("downloadFile") == 0) {
            if (caller instanceof DownloadRemoteFileOperation) {
                if (result.isSuccess()) {
                    Log_OC.i(LOG_TAG, "onRemoteOperationFinish(RemoteOperation caller, RemoteOperationResult result): " + "Download success!");
                    // A cache download marks the item cached and reports "downloadFile" followed
                    // directly by the OPEN action value, with no separator.
                    if (!downloadToLocal) {
                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                        realm.beginTransaction();
                        Item i = realm.where(Item.class).equalTo("id", item.getId()).findFirst();
                        i.setCached(true);
                        realm.commitTransaction();
                        realm.close();
                        listener.onSuccess("downloadFile" + ItemAction.OPEN.getValue());
                    } else {
                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                        realm.beginTransaction();
                        Item i = realm.where(Item.class).equalTo("id", item.getId()).findFirst();
                        i.getFile().setDownloaded(true);
                        realm.commitTransaction();
                        realm.close();
                        // The library wrote the copy under its server path; it is kept under its id, where the app
                        // looks for a kept copy (to open, encrypt, delete it or keep it when deleted from the server).
                        new File(Tools.getLocalRootFolder() + item.getId().substring(0, item.getId().lastIndexOf("/")) + item.getServerPath())
                                .renameTo(new File(Tools.getLocalRootFolder() + item.getId()));
                        listener.onSuccess("downloadFile-" + ItemAction.DOWNLOAD_TO_LOCAL.getValue());
                    }
                } else {
                    Log_OC.e(LOG_TAG, "onRemoteOperationFinish(RemoteOperation caller, RemoteOperationResult result): " + "Download failed!");
                    listener.onError("downloadFile", "Download failed!\nResult code: " + resultCode);
                }
            }
        } else if (operation.compareTo("checkIfExists") == 0) {
            // Only a successful check is reported; a failed one produces no listener call.
            if (caller instanceof ReadRemoteFileOperation){
                if (result.isSuccess()) {
                    listener.onSuccess("fileExists;" + item.getName() + ";" + item.getId() + ";");
                }
            }

        } else if (operation.compareTo("uploadFromCamera") == 0) {
            if (caller instanceof UploadRemoteFileOperation) {
                if (result.isSuccess()) {
                    Log_OC.i(LOG_TAG, "onRemoteOperationFinish(RemoteOperation caller, RemoteOperationResult result): " + "uploadFromCamera succes!");
                    // Same success tag as uploadFromLocal, so the listener sees both kinds of
                    // upload alike.
                    listener.onSuccess("uploadFile");
                } else {
                    Log_OC.e(LOG_TAG, "onRemoteOperationFinish(RemoteOperation caller, RemoteOperationResult result): " + "Upload failed!");
                    listener.onError("uploadFromCamera", "Upload failed!\nResult code: " + resultCode);
                }
            }
        } else if (operation.compareTo("createFolder") == 0) {
            if (caller instanceof CreateRemoteFolderOperation) {
                if (result.isSuccess()) {
                    Log_OC.i(LOG_TAG, "onRemoteOperationFinish(RemoteOperation caller, RemoteOperationResult result): " + "Created new folder!");
                    listener.onSuccess("addFolder");
                } else {
                    Log_OC.e(LOG_TAG, "onRemoteOperationFinish(RemoteOperation caller, RemoteOperationResult result): " + "Create folder failed!");
                    listener.onError("createFolder", "Create folder failed!\nResult code: " + resultCode);
                }
            }
        } else if (operation.compareTo("uploadFromLocal") == 0) {
            if (caller instanceof UploadRemoteFileOperation) {
                if (result.isSuccess()) {
                    Log_OC.i(LOG_TAG, "onRemoteOperationFinish(RemoteOperation caller, RemoteOperationResult result): " + "uploadFromLocal succes!");
                    listener.onSuccess("uploadFile");
                } else {
                    Log_OC.e(LOG_TAG, "onRemoteOperationFinish(RemoteOperation caller, RemoteOperationResult result): " + "Upload failed!");
                    listener.onError("uploadFromLocal", "Upload failed!\nResult code: " + resultCode);
                }
            }
        } else if (operation.compareTo("deleteFromServer") == 0) {
            if (caller instanceof RemoveRemoteFileOperation) {
                if (result.isSuccess()) {
                    Log_OC.w(LOG_TAG, "onRemoteOperationFinish(RemoteOperation caller, RemoteOperationResult result): " + "Remove success!");
                    // The result joins the localized folder-deleted or file-deleted message and
                    // the item id with dashes, reading the shared item field.
                    listener.onSuccess("deleteRemoteFile-" + (item.isFolderFlag() ? context.getResources().getString(com.cyravia.mcm.R.string.FolderRemoteFolderDeleted) : context.getResources().getString(com.cyravia.mcm.R.string.FileRemoteFileDeleted)) + "-" + item.getId());
                } else {
                    Log_OC.e(LOG_TAG, "onRemoteOperationFinish(RemoteOperation caller, RemoteOperationResult result): " + "Delete file failed!");
                    listener.onError("deleteFromServer", "Delete file failed!\nResult code: " + resultCode);
                }
            }
        } else if (operation.compareTo("move") == 0) {
            if (caller instanceof MoveRemoteFileOperation) {
                // Removes only the source item's Realm record.
                if (result.isSuccess()) {
                    Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                    realm.beginTransaction();
                    Item movedItem = realm.where(Item.class).equalTo("id", itemFrom.getId()).findFirst();
                    movedItem.removeFromRealm();
                    realm.commitTransaction();
                    realm.close();
                    listener.onSuccess("move");
                } else {
                    Log_OC.e(LOG_TAG, "onRemoteOperationFinish(RemoteOperation caller, RemoteOperationResult result): " + "Move failed!");
                    listener.onError("move", "Move failed!\nResult code: " + resultCode);
                }
            }
        } else if (operation.compareTo("copy") == 0) {
            // A failed download is reported here. After a successful one, the upload is started
            // for the local file that the download created.
            if (caller instanceof DownloadRemoteFileOperation && !result.isSuccess()) {
                // Clearing the operation keeps the next initCredentials from carrying the copy
                // state on.
                operation = "";
                listener.onError("copy", "Copy failed!\nResult code: " + resultCode);
            } else if (caller instanceof DownloadRemoteFileOperation) {
                // Looks the source item up again to rebuild the path the download wrote.
                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                realm.beginTransaction();
                Item i = realm.where(Item.class).equalTo("id", item.getId()).findFirst();
                realm.commitTransaction();
                realm.close();
                initCredentials(getSiteOf(itemFrom));
                // Local root, id prefix with its slash, server folder and name: the folder given
                // to the download plus the server path where the library wrote the file.
                String pathToFileInLocalStorage = Tools.getLocalRootFolder() + i.getId().substring(0, i.getId().lastIndexOf("/") + 1) + i.getServerPath().substring(0, i.getServerPath().lastIndexOf("/") + 1) + i.getName();
                // Set so that uploadFile sees "copy", skips building new credentials and switches
                // to "uploadFromCopy".
                operation = "copy";
                // The upload goes to itemTo's folder, or the root when it is null, on the client
                // just built for the source site.
                uploadFile(getSiteOf(itemFrom), pathToFileInLocalStorage, itemTo);
            }
        } else if (operation.compareTo("uploadFromCopy") == 0) {
            if (caller instanceof UploadRemoteFileOperation) {
                if (result.isSuccess()) {
                    Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                    realm.beginTransaction();
                    // Finds the source record by itemIdToCopy to rebuild the temporary local path.
                    Item i = realm.where(Item.class).equalTo("id", this.itemIdToCopy).findFirst();
                    realm.commitTransaction();
                    realm.close();

                    String pathToFileInLocalStorage = Tools.getLocalRootFolder() + i.getId().substring(0, i.getId().lastIndexOf("/") + 1) + i.getServerPath().substring(0, i.getServerPath().lastIndexOf("/") + 1) + i.getName();
                    // The local copy only served the transfer, so it is removed once the upload
                    // succeeds.
                    Tools.removeFile(pathToFileInLocalStorage);
                    Log_OC.i(LOG_TAG, "onRemoteOperationFinish(RemoteOperation caller, RemoteOperationResult result): " + "copy Success!");
                    listener.onSuccess("copy");
                } else {
                    operation = "";
                    listener.onError("copy", "Copy failed!\nResult code: " + resultCode);
                }
            }
        } else if (operation.compareTo("rename") == 0) {
            if (caller instanceof DownloadRemoteFileOperation) {
                if (result.isSuccess()) {
                    Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                    realm.beginTransaction();
                    Item i = realm.where(Item.class).equalTo("id", item.getId()).findFirst();
                    realm.commitTransaction();
                    realm.close();
                    // initCredentials keeps "rename", so the fresh client does not change the
                    // chain.
                    initCredentials(getSiteOf(item));
                    // The local path uses the item's current name, where the download stored it;
                    // the new name applies only to the upload target.
                    String pathToFileInLocalStorage = Tools.getLocalRootFolder() + i.getId().substring(0, i.getId().lastIndexOf("/") + 1) + i.getServerPath().substring(0, i.getServerPath().lastIndexOf("/") + 1) + item.getName();
                    operation = "rename";
                    // Passing the item itself as destination makes uploadFile keep its folder and
                    // swap in the new name.
                    uploadFile(getSiteOf(item), pathToFileInLocalStorage, i);
                } else {
                    operation = "";
                    listener.onError("rename", "Rename failed!\nResult code: " + resultCode);
                }
            }
        } else if (operation.compareTo("uploadFromRename") == 0) {
            if (caller instanceof UploadRemoteFileOperation) {
                if (result.isSuccess()) {
                    Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                    realm.beginTransaction();
                    Item i = realm.where(Item.class).equalTo("id", item.getId()).findFirst();
                    realm.commitTransaction();
                    realm.close();
                    String pathToFileInLocalStorage = Tools.getLocalRootFolder() + i.getId().substring(0, i.getId().lastIndexOf("/") + 1) + i.getServerPath().substring(0, i.getServerPath().lastIndexOf("/") + 1) + i.getName();
                    // The temporary local copy is removed before the old remote file is deleted.
                    Tools.removeFile(pathToFileInLocalStorage);
                    Log_OC.i(LOG_TAG, "onRemoteOperationFinish(RemoteOperation caller, RemoteOperationResult result): " + "copy Success!");
                    initCredentials(getSiteOf(item));
                    // Next step of the chain: removing the old server path, so the original does
                    // not stay beside the renamed copy.
                    operation = "removeFileAfterRename";
                    // item still holds the original server path, so this removes the file under
                    // its old name.
                    RemoveRemoteFileOperation removeOperation = new RemoveRemoteFileOperation(item.getServerPath());
                    removeOperation.execute(mClient, this, mHandler);
                } else {
                    operation = "";
                    listener.onError("rename", "Rename failed!\nResult code: " + resultCode);
                }
            }
        } else if (operation.compareTo("removeFileAfterRename") == 0) {
            if (caller instanceof RemoveRemoteFileOperation) {
                if (result.isSuccess()) {
                    Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                    realm.beginTransaction();
                    Item i = realm.where(Item.class).equalTo("id", item.getId()).findFirst();
                    realm.commitTransaction();
                    realm.close();
                    // The result carries the new name and the item's itemId, split by semicolons,
                    // for the caller to update its record.
                    listener.onSuccess("renameItem;" + newName + ";" + i.getItemId());
                } else {
                    operation = "";
                    listener.onError("rename", "Rename failed!\nResult code: " + resultCode);
                }
            }
        }
    }

    /**
     * Turns a folder listing into Item objects and syncs them into Realm, either as the site's
     * root or under the folder being listed.
     */
    private void onSuccessRefresh(RemoteOperationResult result, Site site, String mRemotePath) {
        // Nothing is stored while the operation is "login".
        if (operation.compareTo("login") != 0) {
            // parse into db items
            int siteId = site.getId();
            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
            List<Item> refreshedItems = new ArrayList<>();
            // New items are owned by the active user.
            User user = realm.where(User.class).equalTo("active", true).findFirst();
            Site siteResult = realm.where(Site.class).equalTo("id", siteId).findFirst();
            // An empty listing still reaches the sync step, with an empty list.
            if (!result.getData().isEmpty()) {
                for (Object obj : result.getData()) {
                    // The requested folder is among the entries, with the same remote path as
                    // mRemotePath.
                    RemoteFile rf = (RemoteFile) obj;
                    // do not save for the parent folder
                    if (mRemotePath.compareTo(rf.getRemotePath()) != 0) {
                        // split drops trailing empty strings, so /docs/sub/ gives sub as its last
                        // element and /docs/a.txt gives a.txt.
                        String[] tabName = rf.getRemotePath().split("/");
                        Item item = new Item();
                        // Entries with the mime type "DIR" become folders; every other entry
                        // becomes a file with format, size and creation date.
                        if (rf.getMimeType().compareTo("DIR") == 0) {
                            item.setFolderFlag(true);
                            item.setFolder(new Folder());
                        } else {
                            item.setFolderFlag(false);
                            item.setFile(new com.cyravia.mcm.model.File());
                            item.setFormat(Tools.getFileFormat(tabName[tabName.length - 1]));
                            item.getFile().setSize((int) rf.getLength());
                            item.getFile().setCreatedDate(rf.getCreationTimestamp());
                        }
                        item.setUser(user);
                        item.setItemId(rf.getRemoteId());
                        // The Realm id joins the site id and the server's remote id through
                        // Rest.generateItemId; getSiteOf later reads the site back out of it.
                        item.setId(Rest.generateItemId(siteResult.getId(), item.getItemId()));
                        item.setName(tabName[tabName.length - 1]);
                        item.setServerPath(rf.getRemotePath());
                        item.setIdPath("/");

                        refreshedItems.add(item);
                    }
                }
            }

            // sync root items
            if (mRemotePath.compareTo("/") == 0) {
                // A root listing is synced against the site as a whole.
                SyncTool.syncRootItems(realm, siteResult, refreshedItems);
            } else {
                // Any other listing is synced into a folder record, found from the item whose
                // folder was read.
                Item itemResult = realm.where(Item.class).equalTo("id", this.itemIdToRefresh).findFirst();
                // When the refreshed item is a file, the target is the folder record whose
                // serverPath equals its folder path, e.g. /docs/ for /docs/a.txt.
                if (!itemResult.isFolderFlag()) {
                    itemResult = realm.where(Item.class).equalTo("serverPath", this.item.getServerPath().substring(0, this.item.getServerPath().lastIndexOf("/") + 1)).equalTo("folderFlag", true).findFirst();
                }
                // Folders and files are synced each from a list of their own kind, as the other services do.
                List<Item> refreshedFolders = new ArrayList<>();
                List<Item> refreshedFiles = new ArrayList<>();
                for (Item item : refreshedItems)
                    (item.isFolderFlag() ? refreshedFolders : refreshedFiles).add(item);
                // The true or false flag tells syncItems whether it is handling folders or files.
                SyncTool.syncItems(realm, true, itemResult, refreshedFolders, context);
                SyncTool.syncItems(realm, false, itemResult, refreshedFiles, context);
            }
            realm.close();

            // The result tag follows the operation that started the listing.
            if (operation.compareTo("rootList") == 0) {
                listener.onSuccess("getRootLists");
            } else if (operation.compareTo("fileList") == 0) {
                listener.onSuccess("getFileList");
            }
        }
    }

    /**
     * Reads the site id from the second slash-separated part of the item id, so /5/abc splits into
     * "", "5" and "abc" and gives site 5; a part that is not a number throws
     * NumberFormatException.
     */
    private Site getSiteOf(Item item) {
        int siteId = Integer.parseInt(item.getId().split("/")[1]);
        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        Site s = Mapper.mapSite(realm.where(Site.class).equalTo("id", siteId).findFirst());
        realm.close();
        return s;
    }

    @Override
    public void onTransferProgress(long progressRate, final long totalTransferredSoFar, final long totalToTransfer, String fileName) {
        // Called by the library during transfers; the work is posted to mHandler, the thread that
        // created this service, because it changes views.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                DocumentProgress.hideCancelButton();
                // "downloadFile" shows the downloading text; the copy and rename downloads match
                // neither test and keep the current text; uploads other than the rename upload
                // show the uploading text.
                if (operation.contains("download")) {
                    DocumentProgress.setTextView(context.getResources().getString(com.cyravia.mcm.R.string.FileDownloading));
                } else if (operation.contains("upload") && operation.compareTo("uploadFromRename") != 0) {
                    DocumentProgress.setTextView(context.getResources().getString(com.cyravia.mcm.R.string.file_uploading));
                }
                DocumentProgress.getProgressBar().setIndeterminate(false);
                // The bar runs on the byte counts reported by the library.
                DocumentProgress.setMaxProgress((int) totalToTransfer);
                DocumentProgress.setProgress((int) totalTransferredSoFar);
                // The progress dialog closes once every byte has been transferred.
                if (totalTransferredSoFar == totalToTransfer) {
                    DocumentProgress.hideProgressDialog();
                }
            }
        });
    }

    @Override
    public Observable<Response> deleteItemsFromServer(List<Item> itemsToDelete) {
        // Each item triggers its own removal request and is emitted once the server has removed it.
        Observable.from(itemsToDelete).flatMap(new Func1<Item, Observable<Item>>() {
            @Override
            public Observable<Item> call(Item item) {
                // flatMap merges the per-item observables, so items come out in the order the
                // server answers, not in list order.
                return deleteFromServer(item);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Item>() {
            @Override
            public void onCompleted() {
                // Reached only after every removal succeeded; an empty list completes at once and
                // reports "deleteRemoteFile" with nothing removed.
                Log_OC.i(LOG_TAG, "deleteItemsFromServer(List<Item> itemsToDelete): " + "onCompleted");
                listener.onSuccess("deleteRemoteFile");
            }

            @Override
            public void onError(Throwable e) {
                // The first failure ends the stream: onCompleted is not called and results of
                // removals still running are not delivered.
                Log_OC.e(LOG_TAG, "deleteItemsFromServer(List<Item> itemsToDelete): " + e.getMessage());
                listener.onError("deleteRemoteFile", e.getMessage());
            }

            @Override
            public void onNext(Item item) {
                // Each removed item is reported on its own, so the caller can drop its Realm
                // record.
                Log_OC.i(LOG_TAG, "deleteItemsFromServer(List<Item> itemsToDelete): " + item.getName());
                listener.onSuccess("deleteItemFromRealm-" + item.getId());
            }
        });
        // Returns null; the outcome arrives only through the listener.
        return null;
    }

    @Override
    public Observable<Response> deleteItemFromServer(Item itemToDelete) {
        // A single delete reuses the batch path, so it reports both the per-item result and the
        // completion result.
        List<Item> items = new ArrayList<>();
        items.add(itemToDelete);
        return deleteItemsFromServer(items);
    }
}
