/*
 * Implements the app's ServiceInterface for OneDrive sites. It lists, downloads, uploads, creates,
 * renames, deletes, searches, copies and moves items through a Retrofit OneDriveInterface built
 * per call, and mirrors what the server returns into Realm. Most operations are RxJava chains that
 * run the request on a background scheduler and observe on the main thread. They turn each server
 * entry into a model Item, sync it into Realm, then report a short tag string such as
 * "getFileList" to the listener given through setListener. A site's apiAction flag is written in
 * Realm around calls and is also rewritten by getService from the business flag. Auth failures go
 * through onAuthError, which refreshes stored tokens so retryWhen can resubscribe; large uploads
 * use resumable sessions whose URL is kept on the item's File and sent in byte ranges built by
 * createRanges.
 */
package com.cyravia.mcm.rest.onedrive;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;

import com.cyravia.mcm.fragments.SourcesFragment;
import com.cyravia.mcm.fragments.web_form_auth.WebFormAuthDialogFragment;
import com.cyravia.mcm.model.File;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.model.ItemAction;
import com.cyravia.mcm.model.Mapper;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.model.User;
import com.cyravia.mcm.rest.DownloadReceiver;
import com.cyravia.mcm.rest.ProgressListener;
import com.cyravia.mcm.rest.ProgressTypedByteArray;
import com.cyravia.mcm.rest.ServiceFactory;
import com.cyravia.mcm.rest.ServiceInterface;
import com.cyravia.mcm.rest.SiteServiceFactory;
import com.cyravia.mcm.rest.pojo.one_drive.Body;
import com.cyravia.mcm.rest.pojo.one_drive.Folder;
import com.cyravia.mcm.rest.pojo.one_drive.FolderRequest;
import com.cyravia.mcm.rest.pojo.one_drive.Oauth;
import com.cyravia.mcm.rest.pojo.one_drive.Thumb;
import com.cyravia.mcm.rest.pojo.one_drive.UploadFileResponse;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.response.CollectionsListData;
import com.cyravia.mcm.utils.DocumentProgress;
import com.cyravia.mcm.utils.DownloadFileTask;
import com.cyravia.mcm.utils.Rest;
import com.cyravia.mcm.utils.SyncTool;
import com.cyravia.mcm.utils.Tools;
import com.cyravia.mcm.utils.realm.RealmConfig;
import com.brivivel.android.lib.common.utils.Log_OC;

import io.realm.Realm;
import io.realm.RealmList;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Callers set a context with setContext and a result listener with setListener before calling the
 * listing and transfer methods. Several methods cast the context to Activity or FragmentActivity
 * to reach the UI thread or the fragment manager, so it has to be an activity. Methods that return
 * a Subscription or Observable either hand back a live chain or return null after subscribing
 * internally; each method's comment says which.
 */
public class OneDriveService implements ServiceInterface {
    public final String LOG_TAG = this.getClass().getSimpleName();

    /**
     * Gets the tag-string results of most operations. The subscribers call it with no null check,
     * so it must be set before any request finishes.
     */
    private serviceResultListener listener;

    /**
     * Gets search results only: search passes the file list to onSuccess or the message to
     * onError.
     */
    private searchResultListener searchListener;

    /**
     * Used to open Realm, build cache and local paths, read app metadata and post work to the UI
     * thread.
     */
    private Context context;

    /**
     * Largest number of bytes sent in one upload part. A file larger than this is split:
     * 10,000,000 bytes become parts 0-7208959 and 7208960-9999999. A smaller file is sent as one
     * part of its full length.
     */
    private static final int UPLOAD_FILE_PART_SIZE = 7208960;

    @Override
    public Subscription checkAuthorization(final Site site) {
        // An unauthorized site gets the web-form login dialog, which reports to this service's
        // listener; an authorized site reports "checkAuthorization" at once.
        if (!site.isAuthorized()) {
            WebFormAuthDialogFragment dialog = new WebFormAuthDialogFragment(site, Tools.isTablet(context));
            dialog.setListener(listener);
            dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "OneDriveFormAuth");
        } else {
            listener.onSuccess("checkAuthorization");
        }
        // Neither branch creates a subscription, so callers always get null.
        return null;
    }

    @Override
    public void getUserFullname(Site site, String username) {

    }

    @Override
    public Subscription getRootLists(final Site site, boolean refresh) {
        // The site id, business flag and endpoint are captured up front; the thumbnail step later
        // builds its base URL from the captured flag and endpoint instead of the Site object.
        final int siteId = site.getId();
        final boolean isBusiness = site.getOneDriveSite().isBusiness();
        final String endPointUrl = site.getOneDriveSite().getServiceEndpoint();
        Subscription subscription = null;
        // Cached root items are reused unless refresh is set: when the site already holds any
        // folder or file, success is reported with no request and the method returns null.
        if ((SyncTool.checkItemsHasFolder(site.getItems()) || SyncTool.checkItemsHasFile(site.getItems())) && !refresh) {
            listener.onSuccess("getRootLists");
        } else {
            // apiAction is set in its own committed transaction before the request. It is cleared
            // again on completion, on error, and before each auth retry.
            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
            realm.beginTransaction();
            site.setApiAction(true);
            realm.copyToRealmOrUpdate(site);
            realm.commitTransaction();
            realm.close();
            // getRootElements lists the children of the drive root; the Body carries them as an
            // array of server items.
            subscription = getService(siteId, getURL(site)).getRootElements()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                        @Override
                        public Observable<String> call(Observable<? extends Throwable> observable) {
                            return observable
                                    .flatMap(new Func1<Throwable, Observable<String>>() {
                                @Override
                                public Observable<String> call(Throwable throwable) {
                                    Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                    realm.beginTransaction();
                                    site.setApiAction(false);
                                    realm.copyToRealmOrUpdate(site);
                                    realm.commitTransaction();
                                    realm.close();
                                    return onAuthError(throwable.getMessage(), siteId);
                                }
                            });
                        }
                    })
                    .map(new Func1<Body, List<Item>>() {
                        @Override
                        public List<Item> call(Body body) {
                            // Runs on the main thread because of the observeOn above. It opens its
                            // own Realm to attach the active user to each item and to read the
                            // stored site for the key.
                            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                            List<Item> refreshedItems = new ArrayList<>();
                            User user = realm.where(User.class).equalTo("active", true).findFirst();
                            Site siteResult = realm.where(Site.class).equalTo("id", siteId).findFirst();
                            List<com.cyravia.mcm.rest.pojo.one_drive.Item> items =
                                    new ArrayList<>(Arrays.asList(body.getValues()));
                            if (!items.isEmpty()) {
                                for (com.cyravia.mcm.rest.pojo.one_drive.Item i : items) {
                                    Item item = new Item();
                                    item.setItemId(i.getId());
                                    item.setName(i.getName());
                                    // Root entries share server path "/" and take "/" plus their
                                    // server id as id path, so an entry with id ABC gets "/ABC".
                                    item.setServerPath("/");
                                    item.setIdPath("/" + i.getId());
                                    // An entry counts as a folder unless its folder facet is null.
                                    // Only files get a File record, a format from the name, a size
                                    // and a created date.
                                    item.setFolderFlag(true);
                                    if (i.getFolder() == null) {
                                        item.setFolderFlag(false);
                                    }
                                    item.setLastModified(Tools.parseMcmDateToLong(i.getLastModifiedDateTime()));
                                    item.setUser(user);
                                    if (!item.isFolderFlag()) {
                                        item.setFile(new File());
                                        item.setFormat(Tools.getFileFormat(i.getName()));
                                        item.getFile().setSize(i.getSize());
                                        item.getFile().setCreatedDate(Tools.parseMcmDateToLong(i.getCreatedDateTime()));
                                    }
                                    // The local primary key combines the stored site's id with the
                                    // server id. getSiteOf later expects the site id as the second
                                    // "/"-separated segment of such keys.
                                    item.setId(Rest.generateItemId(siteResult.getId(), item.getItemId()));
                                    refreshedItems.add(item);
                                }
                            }
                            // syncRootItems reconciles the site's stored root items with this
                            // fresh list; an empty response still runs it, with an empty list.
                            SyncTool.syncRootItems(realm, siteResult, refreshedItems);
                            realm.close();
                            return refreshedItems;
                        }
                    }).flatMap(new Func1<List<Item>, Observable<?>>() {
                        @Override
                        public Observable<?> call(List<Item> items) {
                            return Observable.from(items)
                                    .flatMap(new Func1<Item, Observable<?>>() {
                                        @Override
                                        public Observable<?> call(Item item) {
                                            final String id = item.getId();
                                            // The base URL comes from the captured business flag
                                            // and endpoint, giving the same value that
                                            // getURL(site) gives.
                                            return getService(siteId, getURL(isBusiness, endPointUrl))
                                                    .downloadItemThumb(item.getItemId())
                                                    .subscribeOn(Schedulers.newThread())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .map(new Func1<Thumb, Object>() {
                                                        @Override
                                                        public Object call(Thumb thumb) {
                                                            // Only the first image's large URL is kept, and only
                                                            // on items that have a File, so folders store no
                                                            // thumbnail. The stored item is found again by its
                                                            // key inside a new transaction.
                                                            if (thumb.getImages() != null && thumb.getImages().length > 0) {
                                                                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                                                realm.beginTransaction();
                                                                Item item = realm.where(Item.class).equalTo("id", id).findFirst();
                                                                if (item.getFile() != null) {
                                                                    item.getFile().setThumbnail(thumb.getImages()[0].getLarge().getUrl());
                                                                }
                                                                realm.copyToRealmOrUpdate(item);
                                                                realm.commitTransaction();
                                                                realm.close();
                                                            }
                                                            // The emitted value is ignored; the subscriber's
                                                            // onNext is empty.
                                                            return null;
                                                        }
                                                    });
                                        }
                                    });
                        }
                    }).subscribe(new Subscriber<Object>() {
                        // Completion clears the busy flag and reports "getRootLists"; onError does
                        // the same and passes the error message.
                        @Override
                        public void onCompleted() {
                            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                            realm.beginTransaction();
                            site.setApiAction(false);
                            realm.copyToRealmOrUpdate(site);
                            realm.commitTransaction();
                            realm.close();
                            listener.onSuccess("getRootLists");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log_OC.e(LOG_TAG, "getRootLists(final Site site, boolean refresh): " + e.getMessage());
                            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                            realm.beginTransaction();
                            site.setApiAction(false);
                            realm.copyToRealmOrUpdate(site);
                            realm.commitTransaction();
                            realm.close();
                            listener.onError("getRootLists", e.getMessage());
                        }

                        @Override
                        public void onNext(Object response) {

                        }
                    });
        }
        // Null when the cached branch was taken; otherwise the live subscription, which the caller
        // may unsubscribe to stop the listing and its thumbnail requests.
        return subscription;
    }

    /**
     * Used by listItemsOfFolderList during copies to another source type. It fetches only the file
     * children of folderItem, syncs them under the stored folder and emits folderItem itself with
     * its Folder's items replaced by the fresh list. No busy flag and no thumbnails are handled
     * here.
     */
    private Observable<Item> getFileList(Item folderItem, final Site site) {
        final int siteId = site.getId();
        final String itemId = folderItem.getItemId();
        final String id = folderItem.getId();
        final String parentPAth = folderItem.getServerPath();
        final String parentName = folderItem.getName();
        final String itemIdPath = folderItem.getIdPath();
        // The "file ne null" filter asks the server for entries with a file facet, so every result
        // is built as a file.
        return getService(siteId, getURL(site))
                .getElementsInFolder(itemId, "file ne null")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                    @Override
                    public Observable<String> call(Observable<? extends Throwable> observable) {
                        return observable
                                .flatMap(new Func1<Throwable, Observable<String>>() {
                                    @Override
                                    public Observable<String> call(Throwable throwable) {
                                        return onAuthError(throwable.getMessage(), siteId);
                                    }
                                });
                    }
                }).flatMap(new Func1<Body, Observable<Item>>() {
                        @Override
                        public Observable<Item> call(Body body) {
                            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                            // A RealmList is built so the same list can be set as the Folder's
                            // items at the end.
                            RealmList<Item> refreshedItems = new RealmList<>();
                            User user = realm.where(User.class).equalTo("active", true).findFirst();
                            Site siteResult = realm.where(Site.class).equalTo("id", siteId).findFirst();
                            List<com.cyravia.mcm.rest.pojo.one_drive.Item> items =
                                    new ArrayList<>(Arrays.asList(body.getValues()));
                            if (!items.isEmpty()) {
                                for (com.cyravia.mcm.rest.pojo.one_drive.Item i : items) {
                                    Item item = new Item();
                                    item.setItemId(i.getId());
                                    item.setName(i.getName());
                                    item.setFolderFlag(false);
                                    item.setLastModified(Tools.parseMcmDateToLong(i.getLastModifiedDateTime()));
                                    if (!item.isFolderFlag()) {
                                        // This first server path is replaced a few steps later.
                                        // Files end up under parentPAth + "/" + parentName: a
                                        // parent at "/Work" named "Docs" gives "/Work/Docs".
                                        item.setServerPath("/" + i.getId() + i.getName());
                                        item.setUser(user);
                                        item.setFile(new File());
                                        item.setServerPath(parentPAth + "/" + parentName);
                                        // The id path extends the parent's id path with the file's
                                        // server id.
                                        item.setIdPath(itemIdPath + "/" + i.getId());
                                        item.setFormat(Tools.getFileFormat(i.getName()));
                                        item.getFile().setSize(i.getSize());
                                        item.getFile().setCreatedDate(Tools.parseMcmDateToLong(i.getCreatedDateTime()));
                                    }
                                    item.setId(Rest.generateItemId(siteResult.getId(), item.getItemId()));
                                    refreshedItems.add(item);
                                }
                            }
                            // The parent is found by its local key. syncItems gets false here, as
                            // in the other file listings, and true in the folder listings.
                            Item itemResult = realm.where(Item.class).equalTo("id", id).findFirst();
                            SyncTool.syncItems(realm, false, itemResult, refreshedItems, context);
                            realm.close();
                            // folderItem is the caller's object, so its Folder is updated in place
                            // and it is what downstream receives, one emission per folder.
                            folderItem.getFolder().setItems(refreshedItems);
                            return Observable.just(folderItem);
                        }
                });
    }

    @Override
    public Subscription getFileList(Item item, final Site site, boolean refresh, boolean load) {
        final int siteId = site.getId();
        final String itemId = item.getItemId();
        final String id = item.getId();
        final String parentPAth = item.getServerPath();
        final String parentName = item.getName();
        final String itemIdPath = item.getIdPath();
        // Personal drives get the "file ne null" filter. Business drives send no filter, so their
        // listing may also hold folders, which the map step detects entry by entry.
        String filter = null;
        if (!site.getOneDriveSite().isBusiness()) {
            filter = "file ne null";
        }
        final boolean isBusiness = site.getOneDriveSite().isBusiness();
        final String endPointUrl = site.getOneDriveSite().getServiceEndpoint();
        Subscription subscription = null;
        // No request is made when load is set, or when the folder already holds a file and refresh
        // is off; success is reported at once and null is returned.
        if ((SyncTool.checkItemsHasFile(item.getFolder().getItems()) && !refresh) || load) {
            listener.onSuccess("getFileList");
        } else {
            // The busy flag is set before the request and cleared on every way out, the same as in
            // getRootLists.
            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
            realm.beginTransaction();
            site.setApiAction(true);
            realm.copyToRealmOrUpdate(site);
            realm.commitTransaction();
            realm.close();
            subscription = getService(siteId, getURL(site))
                    .getElementsInFolder(itemId, filter)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                        @Override
                        public Observable<String> call(Observable<? extends Throwable> observable) {
                            return observable
                                    .flatMap(new Func1<Throwable, Observable<String>>() {
                                        @Override
                                        public Observable<String> call(Throwable throwable) {
                                            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                            realm.beginTransaction();
                                            site.setApiAction(false);
                                            realm.copyToRealmOrUpdate(site);
                                            realm.commitTransaction();
                                            realm.close();
                                            return onAuthError(throwable.getMessage(), siteId);
                                        }
                                    });
                        }
                    })
                    .map(new Func1<Body, List<Item>>() {
                        @Override
                        public List<Item> call(Body body) {
                            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                            List<Item> refreshedItems = new ArrayList<>();
                            User user = realm.where(User.class).equalTo("active", true).findFirst();
                            Site siteResult = realm.where(Site.class).equalTo("id", siteId).findFirst();
                            List<com.cyravia.mcm.rest.pojo.one_drive.Item> items =
                                    new ArrayList<>(Arrays.asList(body.getValues()));
                            if (!items.isEmpty()) {
                                for (com.cyravia.mcm.rest.pojo.one_drive.Item i : items) {
                                    Item item = new Item();
                                    item.setItemId(i.getId());
                                    item.setName(i.getName());
                                    // Children take the parent's full path as server path and the
                                    // parent's id path plus their own id. A parent at "/Work"
                                    // named "Docs" gives children at "/Work/Docs".
                                    item.setServerPath(parentPAth + "/" + parentName);
                                    item.setIdPath(itemIdPath + "/" + i.getId());
                                    item.setFolderFlag(true);
                                    if (i.getFolder() == null) {
                                        item.setFolderFlag(false);
                                    }
                                    item.setLastModified(Tools.parseMcmDateToLong(i.getLastModifiedDateTime()));
                                    item.setUser(user);
                                    // The path assignments repeated inside this branch set the
                                    // same values as those above it.
                                    if (!item.isFolderFlag()) {
                                        item.setFile(new File());
                                        item.setServerPath(parentPAth + "/" + parentName);
                                        item.setIdPath(itemIdPath + "/" + i.getId());
                                        item.setFormat(Tools.getFileFormat(i.getName()));
                                        item.getFile().setSize(i.getSize());
                                        item.getFile().setCreatedDate(Tools.parseMcmDateToLong(i.getCreatedDateTime()));
                                    }
                                    item.setId(Rest.generateItemId(siteResult.getId(), item.getItemId()));
                                    refreshedItems.add(item);
                                }
                            }
                            // The stored parent is found by the local key captured before the
                            // chain; syncItems reconciles its children with the fresh list.
                            Item itemResult = realm.where(Item.class).equalTo("id", id).findFirst();
                            SyncTool.syncItems(realm, false, itemResult, refreshedItems, context);
                            realm.close();
                            return refreshedItems;
                        }
                    }).flatMap(new Func1<List<Item>, Observable<?>>() {
                        @Override
                        public Observable<?> call(List<Item> items) {
                            return Observable.from(items)
                                    .flatMap(new Func1<Item, Observable<?>>() {
                                        @Override
                                        public Observable<?> call(Item item) {
                                            final String id = item.getId();
                                            return getService(siteId, getURL(isBusiness, endPointUrl))
                                                    .downloadItemThumb(item.getItemId())
                                                    .subscribeOn(Schedulers.newThread())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .map(new Func1<Thumb, Object>() {
                                                        @Override
                                                        public Object call(Thumb thumb) {
                                                            if (thumb.getImages().length > 0) {
                                                                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                                                realm.beginTransaction();
                                                                Item item = realm.where(Item.class).equalTo("id", id).findFirst();
                                                                if (item.getFile() != null) {
                                                                    item.getFile().setThumbnail(thumb.getImages()[0].getLarge().getUrl());
                                                                }
                                                                realm.copyToRealmOrUpdate(item);
                                                                realm.commitTransaction();
                                                                realm.close();
                                                            }
                                                            return null;
                                                        }
                                                    });
                                        }
                                    });
                        }
                    }).subscribe(new Subscriber<Object>() {
                        // Completion clears the busy flag and reports "getFileList"; onError
                        // clears it and reports the message.
                        @Override
                        public void onCompleted() {
                            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                            realm.beginTransaction();
                            site.setApiAction(false);
                            realm.copyToRealmOrUpdate(site);
                            realm.commitTransaction();
                            realm.close();
                            listener.onSuccess("getFileList");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log_OC.e(LOG_TAG, "getFileList(com.cyravia.mcm.model.Item item, final Site site, boolean refresh, boolean load): " + e.getMessage());
                            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                            realm.beginTransaction();
                            site.setApiAction(false);
                            realm.copyToRealmOrUpdate(site);
                            realm.commitTransaction();
                            realm.close();
                            listener.onError("getFileList", e.getMessage());
                        }

                        @Override
                        public void onNext(Object response) {

                        }
                    });
        }
        return subscription;
    }

    /**
     * Builds the request body with the name, an empty folder facet and the "rename" conflict
     * behaviour, so a name clash makes the server choose another name instead of failing. A target
     * with a non-empty server id gets the folder as a child. A null target, or one whose id is
     * null or empty, gets it in the drive root.
     */
    private Observable<Response> createFolder(String endpoint, boolean isBusiness, int siteId, Item item, String name) {
        FolderRequest response = new FolderRequest();
        response.setName(name);
        response.setFolder(new Folder());
        response.setConflictBehavior("rename");
        Observable<Response> action;
        if (item != null && item.getItemId() != null && !item.getItemId().equals("")) {
            action = getService(siteId, getURL(isBusiness, endpoint)).createFolder(
                    item.getItemId(), response);
        } else {
            action = getService(siteId, getURL(isBusiness, endpoint)).createFolderInRoot(response);
        }
        return action;
    }

    @Override
    public void addFolder(Site site, Item item, String name) {
        final int siteId = site.getId();
        final boolean isBusiness = site.getOneDriveSite().isBusiness();
        final String endpoint = site.getOneDriveSite().getServiceEndpoint();
        Observable<Response> action = createFolder(endpoint, isBusiness, siteId, item, name);
        action.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                    @Override
                    public Observable<String> call(Observable<? extends Throwable> observable) {
                        return observable
                                .flatMap(new Func1<Throwable, Observable<String>>() {
                                    @Override
                                    public Observable<String> call(Throwable throwable) {
                                        return onAuthError(throwable.getMessage(), siteId);
                                    }
                                });
                    }
                })
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {
                        listener.onSuccess("addFolder");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log_OC.e(LOG_TAG, "addFolder(Site site, com.cyravia.mcm.model.Item item, String name): " + e.getMessage());
                        listener.onError("addFolder", e.getMessage());
                    }

                    @Override
                    public void onNext(Response file) {

                    }
                });
    }

    /**
     * Walks the folder tree under mainitem one level at a time. It lists the child folders, syncs
     * them in Realm under the stored parent, then recurses into each child. The result emits a
     * mapped copy of mainitem first, then every descendant folder, each folder before its own
     * children. Files are not fetched here.
     */
    private Observable<Item> getFolderListRecursive(final Item mainitem, final Site site, final OneDriveInterface service) {
        // The copy taken before the request is what this level emits; the original is only read
        // for its fields.
        final Item mainItem = Mapper.mapItem(mainitem);
        final String mainPath =  mainitem.getServerPath();
        final String itemFromId = mainitem.getId();
        final String itemFromItemId = mainitem.getItemId();
        final String itemFromName = mainitem.getName();
        final String parentIdPath = mainitem.getIdPath();
        // One-element holder so the OnSubscribe callback can keep the stored parent it looks up.
        final Item[] thisItem = new Item[1];
        final int siteId = site.getId();
        Observable<List<Item>> oblist = service.getElementsInFolder(
                itemFromItemId, "folder ne null")
                .subscribeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                    @Override
                    public Observable<String> call(Observable<? extends Throwable> observable) {
                        return observable
                                .flatMap(new Func1<Throwable, Observable<String>>() {
                                    @Override
                                    public Observable<String> call(Throwable throwable) {
                                        return onAuthError(throwable.getMessage(), siteId);
                                    }
                                });
                    }
                })
                .flatMap(new Func1<Body, Observable<List<Item>>>() {
                    @Override
                    public Observable<List<Item>> call(Body body) {
                        // Observable.create defers the Realm work until subscription and emits the
                        // whole child list once, then completes.
                        return Observable.create(new Observable.OnSubscribe<List<Item>>() {
                            @Override
                            public void call(Subscriber<? super List<Item>> subscriber) {
                                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                List<Item> refreshedItems = new ArrayList<>();
                                User user = realm.where(User.class).equalTo("active", true).findFirst();
                                List<com.cyravia.mcm.rest.pojo.one_drive.Item> items = new ArrayList<>(Arrays.asList(body.getValues()));
                                if (!items.isEmpty()) {
                                    for (com.cyravia.mcm.rest.pojo.one_drive.Item i : items) {
                                        Item item = new Item();
                                        // Children of this level get mainPath + "/" + the level's
                                        // name as server path: a level at "/Work" named "Docs"
                                        // gives children at "/Work/Docs". Their id path extends
                                        // the parent's with their own id.
                                        item.setServerPath(mainPath + "/" + itemFromName);
                                        item.setIdPath(parentIdPath + "/" + i.getId());
                                        item.setItemId(i.getId());
                                        item.setUser(user);
                                        item.setName(i.getName());
                                        item.setFolderFlag(true);
                                        item.setFolder(new com.cyravia.mcm.model.Folder());
                                        item.setLastModified(Tools.parseMcmDateToLong(i.getLastModifiedDateTime()));
                                        // The key uses the captured site id instead of a stored
                                        // Site lookup.
                                        item.setId(Rest.generateItemId(siteId, item.getItemId()));
                                        refreshedItems.add(item);
                                    }
                                }
                                thisItem[0] = realm.where(Item.class).equalTo("id", itemFromId).findFirst();

                                // A folder without subfolders skips syncItems, so its stored
                                // children are left as they were.
                                if (refreshedItems.size() > 0) {
                                    SyncTool.syncItems(realm, true, thisItem[0], refreshedItems, context);
                                }
                                subscriber.onNext(refreshedItems);
                                subscriber.onCompleted();
                                }
                        });
                    }
                });
        // Each level's list is turned into that level's own item followed by the subtrees of its
        // children.
        return oblist.flatMap(
                new Func1<List<Item>, Observable<Item>>() {
                    @Override
                    public Observable<Item> call(List<Item> items) {
                        Observable observable;
                        if (items != null && items.size() > 0) {
                            Observable<Item> form = Observable.from(items)
                                    .flatMap(new Func1<Item, Observable<Item>>() {
                                        @Override
                                        public Observable<Item> call(Item item) {
                                           // Each child's site is read back from its key, so every
                                           // recursive call works with the child's own stored
                                           // Site.
                                           Site itemsite = getSiteOf(item);
                                            return getFolderListRecursive(item, itemsite, service);
                                        }
                                    });

                            // merge subscribes to just(mainItem) first, and that emits at once, so
                            // this level's item comes before its descendants; subtrees of siblings
                            // may interleave because flatMap merges them.
                            observable = Observable.merge(Observable.just(mainItem), form);
                        } else {
                            // A folder without subfolders ends the recursion with only its own
                            // item.
                            observable = Observable.just(mainItem);
                        }
                        return observable;
                    }
                }
        );
    }

    private Site getSiteOf(Item item) {
        // The site id is the second "/"-separated segment of the item's key: a key "x/7/ABC" gives
        // site 7. A key without that segment throws from the array index, a non-numeric one from
        // parseInt, and an unknown id yields null.
        int siteId = Integer.parseInt(item.getId().split("/")[1]);
        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        Site s = realm.where(Site.class).equalTo("id", siteId).findFirst();
        realm.close();
        return s;
    }

    /**
     * Fetches the files of each folder through the private getFileList. concatMap waits for one
     * folder to finish before starting the next, so results keep list order. A null or empty list
     * gives null, not an empty observable.
     */
    private Observable<Item> listItemsOfFolderList(List<Item> folders) {
        return folders != null && folders.size() > 0 ? Observable.from(folders)
                .concatMap(new Func1<Item, Observable<Item>>() {
                    @Override
                    public Observable<Item> call(Item item) {
                        Site site = getSiteOf(item);
                        return getFileList(item, site);
                    }
                }).subscribeOn(AndroidSchedulers.mainThread()) : null;
    }

    /**
     * For each target folder descriptor that carries files, copies every file with copyFile,
     * passing the descriptor as the target. Descriptors without files complete at once. Folders
     * run concurrently through flatMap. A null or empty list gives null.
     */
    private Observable<Response> copyFileList(
            final int siteToId, final int siteFromId, final List<Item> itemsToCopy, final LinkedHashMap<String, String> crumb,
            final int siteFromType, final int seteToType, final boolean isMove,
            final OneDriveInterface service,
            final SourcesFragment fragment, final Site siteTo
    ) {
        return itemsToCopy != null && itemsToCopy.size() > 0 ? Observable.from(itemsToCopy)
                .flatMap(new Func1<Item, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(Item item) {
                        final Item parent = item;
                        Observable<Response> o;
                        if (item.getFolder() != null && item.getFolder().getItems() != null
                                && item.getFolder().getItems().size() > 0) {
                            o = Observable.from(item.getFolder().getItems())
                                    .flatMap(new Func1<Item, Observable<Response>>() {
                                        @Override
                                        public Observable<Response> call(Item item) {
                                            // deleteFromServer is passed as false, so copyFile
                                            // keeps the source files on the server on this path,
                                            // for moves too.
                                            return copyFile(siteToId, siteFromId, service, item, parent, crumb,
                                                    siteFromType, seteToType, fragment, isMove, false, siteTo);
                                        }
                                    });
                        } else {
                            // A descriptor with no files adds a stream that only completes, so the
                            // merged stream can still finish.
                            o = Observable.create(new Observable.OnSubscribe<Response>() {
                                @Override
                                public void call(Subscriber<? super Response> observer) {
                                    if (!observer.isUnsubscribed()) {
                                        observer.onCompleted();
                                    }
                                }
                            });
                        }
                        return o;
                    }
                }).subscribeOn(AndroidSchedulers.mainThread()) : null;
    }

    public Observable<Response> copyOrMoveFolderOtherSource(Site siteFrom, Site siteTo, final Item itemFrom, Item itemTo,
            LinkedHashMap<String, String> crumbs, SourcesFragment sourcesFragment,  final boolean isMove) {
        // Mapped copies of the target item and site are handed to the target service; the
        // originals are read for paths and ids.
        final Item itemToo = Mapper.mapItem(itemTo);
        final Site siteToo = Mapper.mapSite(siteTo);
        final String itemFromId = itemFrom.getId();
        String tempitemToPath;
        String tempitemToName;
        String tempitemToId;
        // A null target means the destination root: its path and name become empty and its server
        // id null.
        if (itemTo != null) {
            tempitemToPath = itemTo.getServerPath();
            tempitemToName = itemTo.getName();
            tempitemToId = itemTo.getItemId();
        } else {
            tempitemToPath = "";
            tempitemToName = "";
            tempitemToId = null;
        }
        final String itemToPath = tempitemToPath;
        final String itemToName = tempitemToName;
        final String itemToItemID = tempitemToId;
        // newFolders holds target-side folder descriptors and oldFolders source-side copies in the
        // same order. pathToId maps target paths to server ids as folders are created. All three
        // are filled inside the chain and read by the later steps.
        final List<Item> newFolders = new ArrayList<>();
        final List<Item> oldFolders = new ArrayList<>();
        final int siteFromType = siteFrom.getType();
        final int siteToType = siteTo.getType();
        final int siteFromId = siteFrom.getId();
        final int siteToId = siteTo.getId();
        final String movedFolderPath = itemFrom.getServerPath();
        final String movedFolderName = itemFrom.getName();
        final HashMap<String, String> pathToId = new HashMap<>();
        // One service for the source site serves the tree walk and, through copyFileList, every
        // file download.
        final OneDriveInterface serviceFrom = getService(siteFromId, getURL(siteFrom));
        // o1 emits the source folder followed by all of its descendant folders.
        Observable<Item> o1  = getFolderListRecursive(itemFrom, siteFrom, serviceFrom);
        o1.observeOn(AndroidSchedulers.mainThread());
        // Step one: once the whole tree is known, build both folder lists and ask the target
        // type's service to create the target folders in order.
        Observable<List<Response>> o2 =
                o1.toList()
                        .concatMap(new Func1<List<Item>, Observable<? extends List<Response>>>() {
                            @Override
                            public Observable<? extends List<Response>> call(List<Item> items) {
                                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                User user = realm.where(User.class).equalTo("active", true).findFirst();
                                Observable<List<Response>> observable;
                                if (items != null && items.size() > 0) {

                                    // The first entry is the source folder's mapped copy; when
                                    // that copy has no key it is replaced by the stored item found
                                    // under the source key.
                                    if (items.get(0).getId() == null) {
                                        Item itemt = realm.where(Item.class).equalTo("id", itemFromId).findFirst();
                                        items.set(0, itemt);
                                    }
                                    // pathSize starts as the depth of the first folder's server
                                    // path: "/Work/Docs" splits into "", "Work" and "Docs", giving
                                    // 3. After each folder it becomes that folder's depth.
                                    // getNewPath gets the previous depth together with
                                    // firstFolder, which is true only for the first entry.
                                    int pathSize = items.get(0).getServerPath().split("/").length;
                                    boolean firstFolder = true;
                                    for (Item ee : items) {
                                        Item itemoldResult = new Item();
                                        itemoldResult.setServerPath(ee.getServerPath());
                                        itemoldResult.setIdPath(ee.getIdPath());
                                        itemoldResult.setId(ee.getId());
                                        itemoldResult.setItemId(ee.getItemId());
                                        itemoldResult.setUser(user);
                                        itemoldResult.setName(ee.getName());
                                        itemoldResult.setFolderFlag(true);
                                        itemoldResult.setFolder(new com.cyravia.mcm.model.Folder());
                                        oldFolders.add(itemoldResult);
                                        Item itemResult = new Item();
                                        // The target path comes from getNewPath with the target
                                        // type, the target folder's path and name, and the moved
                                        // folder's path and name. The true argument marks a folder
                                        // path; the file step below passes false.
                                        itemResult.setServerPath(Tools.getNewPath(siteToType, firstFolder, pathSize, true, ee.getServerPath(), ee.getName(),
                                                itemToPath, itemToName, movedFolderPath, movedFolderName));
                                        // Every new folder starts with the target folder's server
                                        // id. A OneDrive target's createFoldersList replaces it
                                        // with the parent's id from pathToId before creating the
                                        // folder.
                                        itemResult.setItemId(itemToItemID);
                                        // Target keys are built from the new server path, because
                                        // no server id exists yet.
                                        itemResult.setId(Rest.generateItemId(siteToId, itemResult.getServerPath()));
                                        itemResult.setUser(user);
                                        itemResult.setName(ee.getName());
                                        itemResult.setLastModified(ee.getLastModified());
                                        itemResult.setFolderFlag(true);
                                        itemResult.setFolder(new com.cyravia.mcm.model.Folder());
                                        newFolders.add(itemResult);
                                        pathSize = ee.getServerPath().split("/").length;
                                        firstFolder = false;
                                    }
                                    // The first target folder's path maps to the destination's id,
                                    // so the top copied folder is created under the chosen
                                    // destination.
                                    if (newFolders.size() > 0) {
                                        pathToId.put(newFolders.get(0).getServerPath(),
                                                newFolders.get(0).getItemId());
                                    }
                                    // The target service reports to the sources fragment. toList
                                    // gathers the folder-creation responses, so step two starts
                                    // only after all target folders have been created.
                                    ServiceInterface service = SiteServiceFactory.getService(siteToType);
                                    service.setContext(context);
                                    service.setListener(sourcesFragment);
                                    observable = service.createFolderList(siteToo, newFolders,
                                            itemToo, pathToId).toList();
                                } else {
                                    // An empty tree gives an empty stream, so the later steps
                                    // never run and nothing is copied.
                                    observable = Observable.empty();
                                }
                                return observable;
                            }
                        });
        o2.observeOn(AndroidSchedulers.mainThread());

        // Step two: after the target folders exist, list the files of each source folder, in
        // order.
        Observable<List<Item>> o3 =
                o2.concatMap(new Func1<List<Response>, Observable<List<Item>>>() {
                    @Override
                    public Observable<List<Item>> call(List<Response> res) {
                        return listItemsOfFolderList(oldFolders).toList()
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                });
        // Step three: turn each listed source folder that holds files into a target folder
        // descriptor carrying copies of its files, then upload them with copyFileList.
        return o3.concatMap(new Func1<List<Item>, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(List<Item> files) {
                        // -1 marks that no folder with files has been seen yet.
                        int pathSize = -1;
                        boolean firstFolder = true;
                        ArrayList<Item> fileDirectories = new ArrayList<>();

                        for (int i = 0; i < files.size(); i++) {
                            RealmList<Item> filesToCopy = new RealmList<>();
                            Item thisFolder = new Item();
                            com.cyravia.mcm.model.Folder f = new com.cyravia.mcm.model.Folder();
                            thisFolder.setFolder(f);
                            // Folders without files are skipped, but firstFolder is still cleared
                            // after them.
                            if (files.get(i).getFolder().getItems().size() > 0) {
                                String elementPath = "";
                                for (Item currentItem : files.get(i).getFolder().getItems()) {
                                    Item item = new Item();
                                    item.setItemId(currentItem.getItemId());
                                    item.setName(currentItem.getName());
                                    // Each file copy gets a key on the target site built from the
                                    // source server id; the format is derived from the source
                                    // item's format value.
                                    item.setId(Rest.generateItemId(siteToId, item.getItemId()));
                                    item.setFolderFlag(false);
                                    item.setFormat(Tools.getFileFormat(currentItem.getFormat()));
                                    item.setFile(new File());
                                    item.getFile().setSize(currentItem.getFile().getSize());
                                    item.getFile().setCreatedDate(currentItem.getFile().getCreatedDate());
                                    item.setLastModified(currentItem.getLastModified());
                                    item.getFile().setThumbnail(currentItem.getFile().getThumbnail());
                                    item.setServerPath(currentItem.getServerPath());
                                    filesToCopy.add(item);
                                }
                                // The first folder with files sets pathSize from elementPath,
                                // which is empty, so "".split("/") gives one element and pathSize
                                // becomes 1.
                                if (pathSize == -1) {
                                    pathSize = elementPath.split("/").length;
                                }
                                // Same path rule as step one, with false for a file-level path.
                                String folderPath = Tools.getNewPath(siteToType, firstFolder, pathSize, false, files.get(i).getServerPath(), files.get(i).getName(),
                                        itemToPath, itemToName, movedFolderPath, movedFolderName);
                                // A trailing "/" is dropped, so "/Target/Docs/" becomes
                                // "/Target/Docs" before the lookup and key below use it.
                                if (folderPath.lastIndexOf("/") == folderPath.length() - 1) {
                                    folderPath = folderPath.substring(0, folderPath.length() - 1);
                                }
                                thisFolder.setServerPath(folderPath);
                                // The new folder's server id comes from pathToId, where the target
                                // keeps it under its parent's path and its name. A path that was
                                // not created there gives null.
                                thisFolder.setItemId(pathToId.get(folderPath + "/" + files.get(i).getName()));
                                thisFolder.getFolder().setItems(filesToCopy);
                                // The descriptor's key is built from the target site id and its
                                // path.
                                thisFolder.setId(Rest.generateItemId(siteToId, folderPath));
                                fileDirectories.add(thisFolder);
                                // The next folder receives this folder's depth as its previous
                                // depth.
                                pathSize = folderPath.split("/").length;
                            }
                            firstFolder = false;
                        }
                        Observable<Response> o;
                        if (fileDirectories.size() > 0) {
                            o = copyFileList(siteToId, siteFromId, fileDirectories, crumbs, siteFromType, siteToType, isMove,
                                    serviceFrom,
                                    sourcesFragment, siteTo);
                        } else {
                            // No folder holds files: the stream only completes.
                            o = Observable.create(new Observable.OnSubscribe<Response>() {
                                @Override
                                public void call(Subscriber<? super Response> observer) {
                                    observer.onCompleted();
                                }
                            });
                        }
                        o.subscribeOn(AndroidSchedulers.mainThread());
                        return o;
                    }
                });

    }

    private Observable<Response> copyOrMoveFolder(Site siteFrom, Site siteTo, final Item itemFrom, Item itemTo,
            final LinkedHashMap<String, String> crumbs, final SourcesFragment sourcesFragment,
            final boolean isMove) {
        final int siteFromType = siteFrom.getType();
        final int siteToType = siteTo.getType();
        return siteFromType == siteToType ?  isMove ? moveFileInSameSource(itemFrom, itemTo, siteFrom, siteTo) :
                copyFileInSame(itemTo, itemFrom, siteFrom, siteTo) :
                copyOrMoveFolderOtherSource(siteFrom, siteTo, itemFrom, itemTo, crumbs, sourcesFragment, isMove);
    }

    /**
     * Copies or moves one file. It downloads the file from the source into the cache, or reuses a
     * cached or downloaded copy, then uploads it through the service for the target type and may
     * delete the source. Finally it updates the stored source item. The target site's busy flag is
     * set at the start and cleared before the local cleanup.
     */
    private Observable<Response> copyFile(final int siteToId, final int siteFromId, final OneDriveInterface serviceFrom,
            final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumb,
            final int siteFromType,final int siteToType,
            final SourcesFragment sourcesFragment, final boolean isMove, final boolean deleteFromServer, Site siteTo) {
        final String itemFromId = itemFrom.getId();
        final String itemFromItemId = itemFrom.getItemId();
        final String itemFromName = itemFrom.getName();
        final String itemFromPath = itemFrom.getServerPath();
        final String itemToPath;
        if (itemTo != null) itemToPath = itemTo.getServerPath();
        else itemToPath = null;
        final boolean isFolder = itemFrom.isFolderFlag();
        final String itemFromIdPath = itemFrom.getIdPath();
        // The target site is siteTo when given, otherwise the stored site found by siteToId.
        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        realm.beginTransaction();
        Site site = siteTo != null ? siteTo :
                realm.where(Site.class).equalTo("id", siteToId).findFirst();
        site.setApiAction(true);
        realm.copyToRealmOrUpdate(site);
        realm.commitTransaction();
        realm.close();
        // For a folder, getItems starts its own subtree listing; it subscribes itself and is not
        // awaited, so the download below starts at once.
        if (isFolder) {
            getItems(itemFrom);
        }
        // downloadItem returns the raw content Response. The retry rule clears the busy flag, then
        // refreshes tokens for the source site's id.
        return serviceFrom.downloadItem(
                itemFromItemId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                    @Override
                    public Observable<String> call(Observable<? extends Throwable> observable) {
                        return observable
                                .flatMap(new Func1<Throwable, Observable<String>>() {
                                    @Override
                                    public Observable<String> call(Throwable throwable) {
                                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                        realm.beginTransaction();
                                        site.setApiAction(false);
                                        realm.copyToRealmOrUpdate(site);
                                        realm.commitTransaction();
                                        realm.close();
                                        return onAuthError(throwable.getMessage(), siteFromId);
                                    }
                                });
                    }
                })
                .flatMap(new Func1<Response, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(final Response response) {
                        // Starts as a stream that reads nothing, so a response without a body
                        // writes an empty file.
                        InputStream in = new InputStream() {
                                @Override
                                public int read() throws IOException {
                                    return -1;
                                }
                            };
                            if (response.getBody() != null) {
                                try {
                                    in = response.getBody().in();
                                } catch (IOException e) {
                                    return Observable.error(e);
                                }
                            }

                        // The source item is read from Realm. When it is not stored, a detached
                        // Item is built from the captured fields with an empty File, so the path
                        // logic below still works.
                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                        Item item = realm.where(Item.class).equalTo("id", itemFromId).findFirst();
                        if (item == null) {
                            item = new Item();
                            item.setId(itemFromId);
                            item.setServerPath(itemFromPath);
                            item.setIdPath(itemFromIdPath);
                            item.setName(itemFromName);
                            item.setItemId(itemFromItemId);
                            item.setFile(new File());
                        }

                        // Downloaded files live under the local root and others under the cache
                        // root. The folder is the key with the server id removed and the file name
                        // is the server id, so key "x/7/ABC" with id "ABC" gives folder root +
                        // "x/7/" and file root + "x/7/ABC".
                        StringBuilder path = new StringBuilder();
                        if (!item.getFile().isDownloaded()){
                            path.append(Tools.getCacheRootFolder(context));
                        } else {
                            path.append(Tools.getLocalRootFolder());
                        }
                        String pathToSave = item.getId().replace(item.getItemId(), "");
                        path.append(pathToSave);
                        java.io.File pts = new java.io.File(path.toString());
                        if (!pts.exists()) pts.mkdirs();
                        path.append(item.getItemId());
                        java.io.File pts1 = new java.io.File(path.toString());
                        // Bytes are written only when the item is neither cached nor downloaded;
                        // otherwise the existing local file is uploaded as it is and the response
                        // stream is not read.
                        if (!item.isCached() && !item.getFile().isDownloaded()) {
                            try {
                                if (!pts1.exists()){
                                    pts1.createNewFile();
                                }
                                Rest.saveBytesToFile(in, path.toString());
                                // A written file marks the stored item cached and stamps fresh
                                // modified and opened times.
                                realm.beginTransaction();
                                item.setCached(true);
                                item.setLastModified(new Date().getTime());
                                item.setLastOpenedDate(new Date().getTime());
                                realm.commitTransaction();
                            } catch (IOException e) {
                                Log_OC.e(LOG_TAG,
                                        "copyFile(final int siteToId, final int siteFromId, final OneDriveInterface serviceFrom, final com.cyravia.mcm.model.Item itemFrom, final com.cyravia.mcm.model.Item itemTo, final LinkedHashMap<String, String> crumb, final int siteFromType, final int siteToType, final SourcesFragment sourcesFragment, final boolean isMove, final boolean deleteFromServer, final Site siteTo): "
                                                        + e.getMessage());
                                return Observable.error(e);
                            }
                        }
                        String[] arr = pts1.getPath().split("\\.");
                        MimeTypeMap myMime = MimeTypeMap.getSingleton();
                        String mimeType = myMime.getMimeTypeFromExtension(arr[arr.length - 1]);
                        if (mimeType == null) mimeType = "*/*";
                        TypedFile fileToSend = new TypedFile(mimeType, pts1);
                        Observable observable;
                        // Same type means both ends are OneDrive: the server copies or moves the
                        // item, with the target site passed as both site arguments, and the
                        // downloaded file is not sent.
                        if (siteFromType == siteToType) {
                            observable = isMove ? moveFileInSameSource(itemFrom, itemTo, siteTo, siteTo):
                                    copyFileInSame(itemTo, itemFrom, siteTo, siteTo);
                        } else {
                            ServiceInterface service = SiteServiceFactory.getService(siteToType);
                            service.setContext(context);
                            service.setListener(sourcesFragment);
                            // Other targets get the cached file through their own service.
                            // SHAREPOINT2010 and SHAREPOINT2013 take the target path and crumbs,
                            // GOOGLEDRIVE takes the target folder's server id when a target
                            // exists, and the rest take the two Items.
                            if (siteToType == Site.Type.SHAREPOINT2010.getValue() ||
                                    siteToType == Site.Type.SHAREPOINT2013.getValue()) {
                                observable = service.uploadFile(siteToId, itemFromName, itemToPath, fileToSend, crumb).
                                        observeOn(AndroidSchedulers.mainThread());
                            } else if (itemTo != null && siteToType == Site.Type.GOOGLEDRIVE.getValue()) {
                                observable = service.uploadFile(siteToId, itemFromName, itemTo.getItemId(), fileToSend, crumb).
                                        observeOn(AndroidSchedulers.mainThread());
                            } else {
                                observable = service.uploadFile(siteToId, itemFrom, itemTo, fileToSend).
                                        observeOn(AndroidSchedulers.mainThread());
                            }
                        }
                        return observable;
                    }
                }).flatMap(new Func1<Response, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(Response response) {
                        // The source is deleted only for a move to another kind of source where
                        // deleteFromServer is set (a move within OneDrive keeps the moved item);
                        // otherwise a move passes the response on and a copy emits nothing.
                        return isMove && deleteFromServer && siteFromType != siteToType ?
                                deleteFromServer(siteFromId, itemFromPath, itemFromItemId, isFolder, "").observeOn(AndroidSchedulers.mainThread()) :
                                (isMove ? Observable.just(response) : Observable.<Response>empty());
                    }
                })
                .concatMap(new Func1<Response, Observable<? extends Response>>() {
                    // Each response that reaches this step clears the target's busy flag, then
                    // deletes the local copy of the source. A move also removes the source item
                    // from Realm; a copy marks it unsynchronized and uncached. The inner stream
                    // completes only when the transaction callback reports success, and fails with
                    // the callback's exception otherwise.
                    @Override
                    public Observable<? extends Response> call(Response response) {
                        return Observable.create(new Observable.OnSubscribe<Response>() {
                            @Override
                            public void call(final Subscriber<? super Response> subscriber) {
                               Log_OC.i(LOG_TAG,
                                        "copyFile(final int siteToId, final int siteFromId, final OneDriveInterface serviceFrom, final com.cyravia.mcm.model.Item itemFrom, final com.cyravia.mcm.model.Item itemTo, final LinkedHashMap<String, String> crumb, final int siteFromType, final int siteToType, final SourcesFragment sourcesFragment, final boolean isMove, final boolean deleteFromServer, final Site siteTo): Delete from realm");
                                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                realm.beginTransaction();
                                site.setApiAction(false);
                                realm.copyToRealmOrUpdate(site);
                                realm.commitTransaction();
                                realm.close();
                                Realm realm1 = Realm.getInstance(RealmConfig.getConfig(context));
                                realm1.executeTransaction(
                                        new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm realm) {
                                                Item item = realm.where(Item.class).equalTo("id", itemFromId).findFirst();
                                                if (item != null) {
                                                    if (!item.getFile().isDownloaded()) {
                                                        // The local path is the root plus the source key,
                                                        // which matches the download path when the key ends
                                                        // with the server id.
                                                        Tools.removeFile(Tools.getCacheRootFolder(context) + itemFromId);
                                                    } else {
                                                        Tools.removeFile(Tools.getLocalRootFolder() + itemFromId);
                                                    }
                                                    if (isMove) {
                                                        item.removeFromRealm();
                                                    } else {
                                                        item.setIsSynchronized(false);
                                                        item.setCached(false);
                                                    }
                                                }
                                            }
                                        }, new Realm.Transaction.Callback() {
                                            @Override
                                            public void onSuccess() {
                                                subscriber.onCompleted();
                                            }

                                            @Override
                                            public void onError(Exception e) {
                                                Log_OC.e(LOG_TAG,
                                                        "copyFile(final int siteToId, final int siteFromId, final OneDriveInterface serviceFrom, final com.cyravia.mcm.model.Item itemFrom, final com.cyravia.mcm.model.Item itemTo, final LinkedHashMap<String, String> crumb, final int siteFromType, final int siteToType, final SourcesFragment sourcesFragment, final boolean isMove, final boolean deleteFromServer, final Site siteTo): "
                                                                + e.getMessage());
                                                subscriber.onError(e);
                                            }
                                        }
                                );
                            }
                        });
                    }
                });
    }

    private Observable<Response> copyOrMoveFile(Site siteFrom, Site siteTo, Item itemFrom, Item itemTo,
            final LinkedHashMap<String, String> crumbs, final SourcesFragment sourcesFragment, final boolean isMove) {
        // Single-file entry point: builds the source service and calls copyFile with
        // deleteFromServer true, so a move to another source type deletes the source file after
        // the upload.
        int siteFromId = siteFrom.getId();
        final OneDriveInterface service = getService(siteFromId, getURL(siteFrom));
        final int siteToId = siteTo.getId();
        final int siteFromType = siteFrom.getType();
        final int siteToType = siteTo.getType();
        return copyFile(siteToId, siteFromId, service, itemFrom, itemTo, crumbs, siteFromType, siteToType, sourcesFragment,
                isMove, true, siteTo);
    }

    @Override
    public Observable<Response> copy(final Site siteFrom, final Site siteTo , final Item itemFrom, Item itemTo,
            final LinkedHashMap<String, String> crumb, final SourcesFragment sourcesFragment, final boolean isMove) {
        // The target type's service checks the target first. Then the folder or file operation
        // runs once for each response of that check, so an error from the check ends the copy
        // before anything is transferred. For a OneDrive target, a null target item passes with
        // one response.
        int siteToType = siteTo.getType();
        final boolean isFolder = itemFrom.isFolderFlag();
        ServiceInterface service =  SiteServiceFactory.getService(siteToType);
        service.setContext(context);
        service.setListener(sourcesFragment);
        return service.checkIfExists(itemTo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<Response, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(Response response) {
                        return isFolder ? copyOrMoveFolder(siteFrom, siteTo, itemFrom, itemTo,
                                crumb, sourcesFragment, isMove) :
                                copyOrMoveFile(siteFrom, siteTo, itemFrom, itemTo,
                                        crumb, sourcesFragment, isMove);
                    }
                });
    }

    private  Observable<Response> copyFileInSame(Item itemTo, Item itemFrom, Site site, Site siteTo) {
        // Asks the server to copy the item into the target folder, found by server id, or into the
        // drive root when there is no target. The service is built from the source site's stored
        // record with the target site's base URL. No subscribeOn is set, so the subscriber's
        // scheduler applies.
        final int siteId = site.getId();
        TypedString bodyToCopy;
        if (itemTo != null) {
            // For target id ABC the body reads {"parentReference":{"id":"ABC"}}.
            bodyToCopy = new TypedString("{\"parentReference\":{\"id\":\"" +
                    itemTo.getItemId() + "\"}}");
        } else {
            bodyToCopy = new TypedString("{\"parentReference\":{\"path\":\"/drive/root:\"}}");
        }
        return getService(site.getId(), getURL(siteTo))
                .copyFile(itemFrom.getItemId(), bodyToCopy)
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                    @Override
                    public Observable<String> call(Observable<? extends Throwable> observable) {
                        return observable
                                .flatMap(new Func1<Throwable, Observable<String>>() {
                                    @Override
                                    public Observable<String> call(Throwable throwable) {
                                        return onAuthError(throwable.getMessage(), siteId);
                                    }
                                });
                    }
                });
    }

    /**
     * The move target is the target folder's id, or "/drive/root:" when there is no target.
     * Folders and files send the same request.
     */
    private Observable<Response> moveFileInSameSource(Item itemFrom, Item itemTo, Site site, Site siteTo) {
        boolean isFolder = itemFrom.isFolderFlag();
        String path = "/drive/root:";
        if (itemTo != null) {
            path += ("/" + itemTo.getName());
        }
        // Auth refreshes and the service both use the source site's id, while the base URL comes
        // from the target site.
        final int siteId = site.getId();
        TypedString bodyToMove = itemTo != null
                ? new TypedString("{\"parentReference\":{\"id\":\"" + itemTo.getItemId() + "\"}}")
                : new TypedString("{\"parentReference\":{\"path\":\"" + path + "\"}}");
        // updateItem with a new parentReference moves the item on the server, and the raw Response
        // is returned to the caller.
        return isFolder ? getService(site.getId(), getURL(siteTo)).
                updateItem(itemFrom.getItemId(), bodyToMove)
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                    @Override
                    public Observable<String> call(Observable<? extends Throwable> observable) {
                        return observable
                                .flatMap(new Func1<Throwable, Observable<String>>() {
                                    @Override
                                    public Observable<String> call(Throwable throwable) {
                                        return onAuthError(throwable.getMessage(), siteId);
                                    }
                                });
                    }
                }) :
                getService(site.getId(), getURL(siteTo)).updateItem(itemFrom.getItemId(), bodyToMove)
                        .observeOn(AndroidSchedulers.mainThread())
                        .retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                            @Override
                            public Observable<String> call(Observable<? extends Throwable> observable) {
                                return observable
                                        .flatMap(new Func1<Throwable, Observable<String>>() {
                                            @Override
                                            public Observable<String> call(Throwable throwable) {
                                                return onAuthError(throwable.getMessage(), siteId);
                                            }
                                        });
                            }
                        });
    }

    @Override
    public Subscription getFolderList(Item item, final Site site, boolean refresh, boolean load) {
        final int siteId = site.getId();
        final String itemId = item.getId();
        // Personal drives ask only for children with a folder facet; business drives send no
        // filter.
        String filter = null;
        if (!site.getOneDriveSite().isBusiness()) {
            filter = "folder ne null";
        }
        final String parentPath = item.getServerPath();
        final String parentName = item.getName();
        final String parentIdPath = item.getIdPath();
        Subscription subscription = null;

        // The shortcut tests the folder's cached items for a file, the same test getFileList uses;
        // load skips the request.
        if ((SyncTool.checkItemsHasFile(item.getFolder().getItems()) && !refresh) || load) {
            listener.onSuccess("getFolderList");
        } else {
            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
            realm.beginTransaction();
            site.setApiAction(true);
            realm.copyToRealmOrUpdate(site);
            realm.commitTransaction();
            realm.close();
            // Children are requested by server id, while the stored parent is found afterwards by
            // its local key.
            subscription = getService(siteId, getURL(site)).getElementsInFolder(
                    item.getItemId(), filter)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                        @Override
                        public Observable<String> call(Observable<? extends Throwable> observable) {
                            return observable
                                    .flatMap(new Func1<Throwable, Observable<String>>() {
                                        @Override
                                        public Observable<String> call(Throwable throwable) {
                                            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                            realm.beginTransaction();
                                            site.setApiAction(false);
                                            realm.copyToRealmOrUpdate(site);
                                            realm.commitTransaction();
                                            realm.close();
                                            return onAuthError(throwable.getMessage(), siteId);
                                        }
                                    });
                        }
                    }).map(new Func1<Body, List<Item>>() {
                        @Override
                        public List<Item> call(Body body) {
                            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                            List<Item> refreshedItems = new ArrayList<>();
                            User user = realm.where(User.class).equalTo("active", true).findFirst();
                            Site siteResult = realm.where(Site.class).equalTo("id", siteId).findFirst();
                            List<com.cyravia.mcm.rest.pojo.one_drive.Item> items =
                                    new ArrayList<>(Arrays.asList(body.getValues()));
                            if (!items.isEmpty()) {
                                for (com.cyravia.mcm.rest.pojo.one_drive.Item i : items) {
                                    Item item = new Item();
                                    // Each entry from this listing is stored as a folder with an
                                    // empty Folder record and no File, under the parent's full
                                    // path, as in getFolderListRecursive.
                                    item.setServerPath(parentPath + "/" + parentName);
                                    item.setIdPath(parentIdPath + "/" + i.getId());
                                    item.setItemId(i.getId());
                                    item.setUser(user);
                                    item.setName(i.getName());
                                    item.setFolderFlag(true);
                                    item.setFolder(new com.cyravia.mcm.model.Folder());
                                    item.setLastModified(Tools.parseMcmDateToLong(i.getLastModifiedDateTime()));
                                    item.setId(Rest.generateItemId(siteResult.getId(), item.getItemId()));
                                    refreshedItems.add(item);
                                }
                            }
                            Item itemResult = realm.where(Item.class).equalTo("id", itemId).findFirst();
                            // Folder listings pass true to syncItems, here, in
                            // getFolderListRecursive and in getItems.
                            SyncTool.syncItems(realm, true, itemResult, refreshedItems, context);
                            realm.close();
                            return refreshedItems;
                        }
                    }).subscribe(new Subscriber<Object>() {
                        @Override
                        public void onCompleted() {
                            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                            realm.beginTransaction();
                            site.setApiAction(false);
                            realm.copyToRealmOrUpdate(site);
                            realm.commitTransaction();
                            realm.close();
                            listener.onSuccess("getFolderList");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log_OC.e(LOG_TAG, "getFolderList(com.cyravia.mcm.model.Item item, final Site site, boolean refresh, boolean load): " + e.getMessage());
                            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                            realm.beginTransaction();
                            site.setApiAction(false);
                            realm.copyToRealmOrUpdate(site);
                            realm.commitTransaction();
                            realm.close();
                            listener.onError("getFolderList", e.getMessage());
                        }

                        @Override
                        public void onNext(Object response) {

                        }
                    });
        }
        return subscription;
    }

    @Override
    public void downloadFile(final Item item, final boolean saveLocally, final ItemAction action) {
        // The site comes from the item's key; its busy flag is set before the request and cleared
        // by the final subscriber.
        final Site site = getSiteOf(item);
        final int siteId = site.getId();
        final String itemId = item.getId();
        final String itemOneDriveId = item.getItemId();

        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        realm.beginTransaction();
        site.setApiAction(true);
        realm.copyToRealmOrUpdate(site);
        realm.commitTransaction();
        realm.close();

        // The Response is handled in an inner stream on a new thread. That stream opens the body,
        // prepares the target file and hands the body stream to DownloadFileTask.
        getService(siteId, getURL(site)).downloadItem(
                itemOneDriveId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<Response, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(final Response response) {
                        return Observable.create(new Observable.OnSubscribe<Response>() {
                            @Override
                            public void call(Subscriber<? super Response> subscriber) {
                                try {
                                    InputStream in = new InputStream() {
                                        @Override
                                        public int read() throws IOException {
                                            return -1;
                                        }
                                    };
                                    if(response.getBody() != null){
                                        in = response.getBody().in();
                                    }
                                    // saveLocally picks the local root, otherwise the cache root.
                                    // Folder and file name follow the key as in copyFile: key
                                    // "x/7/ABC" with id "ABC" gives root + "x/7/ABC".
                                    StringBuilder path= new StringBuilder();
                                    if(saveLocally) {
                                        path.append(Tools.getLocalRootFolder());
                                    }
                                    else {
                                        path.append(Tools.getCacheRootFolder(context));
                                    }
                                    Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                    // The item must be stored under the captured key; its key and
                                    // server id build the path.
                                    Item i = realm.where(Item.class).equalTo("id", itemId).findFirst();
                                    String pathToSave = i.getId().replace(i.getItemId(), "");
                                    path.append(pathToSave);
                                    java.io.File pts = new java.io.File(path.toString());
                                    if(!pts.exists()) pts.mkdirs();
                                    path.append(i.getItemId());
                                    java.io.File pts1 = new java.io.File(path.toString());
                                    if(!pts1.exists()){
                                        pts1.createNewFile();
                                    }
                                    final InputStream inn = in;
                                    // The task gets the content length, the target path, the
                                    // requested action, this Realm and the item key, and it
                                    // reports to this service's listener.
                                    final DownloadFileTask task = new DownloadFileTask(context, response.getBody().length(),
                                            path.toString(), action, realm, itemId);
                                    task.setListener(listener);
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            task.execute(inn);
                                        }
                                    });
                                    // The stored flags and dates are written right after the task
                                    // is started, not when its copy ends. saveLocally marks the
                                    // File downloaded; otherwise the item is marked cached.
                                    realm.beginTransaction();
                                    if (saveLocally) {
                                        i.getFile().setDownloaded(true);
                                    } else {
                                        i.setCached(true);
                                    }
                                    i.setLastModified(new Date().getTime());
                                    i.setLastOpenedDate(new Date().getTime());
                                    realm.commitTransaction();
                                    realm.close();
                                    // Completion here means the task received the stream; the
                                    // subscriber below only clears the busy flag and reports no
                                    // success itself.
                                    subscriber.onCompleted();
                                } catch (IOException e) {
                                    Log_OC.e(LOG_TAG,
                                            "downloadFile(final com.cyravia.mcm.model.Item item, final boolean saveLocally, final ItemAction action): " +
                                                    e.getMessage());
                                    subscriber.onError(e);
                                }
                            }
                        }).subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                    @Override
                    public Observable<String> call(Observable<? extends Throwable> observable) {
                        return observable
                                .flatMap(new Func1<Throwable, Observable<String>>() {
                                    @Override
                                    public Observable<String> call(Throwable throwable) {
                                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                        realm.beginTransaction();
                                        site.setApiAction(false);
                                        realm.copyToRealmOrUpdate(site);
                                        realm.commitTransaction();
                                        realm.close();
                                        return onAuthError(throwable.getMessage(), siteId);
                                    }
                                });
                    }
                })
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {
                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                        realm.beginTransaction();
                        site.setApiAction(false);
                        realm.copyToRealmOrUpdate(site);
                        realm.commitTransaction();
                        realm.close();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log_OC.e(LOG_TAG,
                                "downloadFile(final com.cyravia.mcm.model.Item item, final boolean saveLocally, final ItemAction action): " +
                                        e.getMessage());
                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                        realm.beginTransaction();
                        site.setApiAction(false);
                        realm.copyToRealmOrUpdate(site);
                        realm.commitTransaction();
                        realm.close();
                        // Failures report under "downloadFile-errorMessage" after the busy flag is
                        // cleared.
                        listener.onError("downloadFile-errorMessage", e.getMessage());
                    }

                    @Override
                    public void onNext(Response response) {

                    }
                });
    }

    @Override
    public void downloadFileToDevice(Item item, serviceResultListener listener) {
        // The Android DownloadManager fetches the content URL with the stored access token as a
        // Bearer header. A DownloadReceiver wrapping the listener given as argument, not the
        // field, is registered for the download-complete broadcast. The token is used as stored,
        // with no refresh, and no Realm flag changes.
        Site site = getSiteOf(item);
        // For server id ABC the URL is the getURL base plus "/drive/items/ABC/content".
        String downloadUrl = getURL(site) + "/drive/items/" + item.getItemId() + "/content";
        String token = site.getOneDriveSite().getAccessToken();
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.addRequestHeader("Authorization", "Bearer " + token);
        DownloadReceiver receiver = new DownloadReceiver(listener);
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        dm.enqueue(request);
    }

    @Override
    public void uploadFile(final Site site, final Item itemFrom, final Item itemTo,
                           LinkedHashMap<String, String> crumbs) {
        // Drives the shared DocumentProgress dialog. Each transferred callback sets max and
        // progress on the UI thread unless the cancel flag is set, in which case the dialog is
        // hidden. isCancel gives the upload body the same flag.
        ProgressListener progressListener = new ProgressListener() {
            @Override
            public void transferred(long num, long total) {
                // Byte counts are cast to int for the progress bar.
                final int numF = (int) num;
                final int totalF = (int) total;
                if(DocumentProgress.isCancelProgress()) {
                    DocumentProgress.hideProgressDialog();
                } else {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DocumentProgress.setMaxProgress(totalF);
                            DocumentProgress.setProgress(numF);
                        }
                    });
                }
            }

            @Override public void finishing(long total) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {DocumentProgress.setTextView("Finishing");
                    }
                });
            }

            @Override public void start() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {DocumentProgress.setTextView("Uploading");
                    }
                });
            }

            @Override
            public boolean isCancel() {
                return DocumentProgress.isCancelProgress();
            }
        };

        try {
            final int siteId = site.getId();
            final String itemFromId = itemFrom.getId();
            // The source is the local file at the local root plus the item key. Parts are read
            // from a temporary copy, f, at a location prepareTmpLocation derives from the key.
            java.io.File source = new java.io.File(Tools.getLocalRootFolder() + itemFromId);
            java.io.File f = new java.io.File(Tools.getLocalRootFolder() + Tools.prepareTmpLocation(itemFromId));
            Observable<UploadFileResponse> action;
            // A stored upload URL means an open session. It is split at its last "/" into base URL
            // and session id ("B/S1" gives "B" and "S1"), and the server is asked which ranges are
            // still missing. Otherwise the source is copied to f and a new session is created, in
            // the root or in the target folder.
            String uploadString = getUploadUrl(itemFromId);
            if (uploadString != null && !uploadString.isEmpty()) {
                int index = uploadString.lastIndexOf("/");
                String uploadUrl = uploadString.substring(0, index);
                String uploadId = uploadString.substring(index + 1);
                action = getService(site.getId(), uploadUrl).getUploadStatus(uploadId);
            } else {
                Tools.copyFile(source, f);
                if (itemTo == null) {
                    action = getService(site.getId(), getURL(site)).createUploadSessionInRoot(itemFrom.getName());
                } else {
                    action = getService(site.getId(), getURL(site)).createUploadSession(itemTo.getItemId(), itemFrom.getName());
                }
            }

            // An unreadable temp file ends the upload at once: the stored session URL is cleared
            // and success is reported with nothing sent.
            if (f.canRead()) {
                final long fileSize = f.length();
                // partSize is the full length for files up to UPLOAD_FILE_PART_SIZE bytes, else
                // that constant.
                int partSize;
                if (f.length() > UPLOAD_FILE_PART_SIZE) partSize = UPLOAD_FILE_PART_SIZE;
                else  partSize = (int)f.length();
                final int i1 = partSize;
                action.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                            @Override
                            public Observable<String> call(Observable<? extends Throwable> observable) {
                                return observable
                                        .flatMap(new Func1<Throwable, Observable<String>>() {
                                            @Override
                                            public Observable<String> call(Throwable throwable) {
                                                return onAuthError(throwable.getMessage(), siteId);
                                            }
                                        });
                            }
                        })
                .map(new Func1<UploadFileResponse, String[]>() {
                    // A response carrying an upload URL stores it on the item's File, so every
                    // part and any later resume read it back with getUploadUrl; the item must be
                    // stored under the key.
                    @Override
                    public String[] call(UploadFileResponse uploadFileResponse) {
                        if (uploadFileResponse.getUploadUrl() != null) {
                            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                            realm.beginTransaction();
                            Item item = realm.where(Item.class).equalTo("id", itemFromId).findFirst();
                            item.getFile().setUploadUrl(uploadFileResponse.getUploadUrl());
                            realm.copyToRealmOrUpdate(item);
                            realm.commitTransaction();
                            realm.close();
                        }
                        // The ranges are the byte ranges the server still expects.
                        return uploadFileResponse.getRanges();
                    }
                }).flatMap(new Func1<String[], Observable<Response>>() {
                        @Override public Observable<Response> call(final String[] tmpRranges) {
                            // Each expected range is split into part ranges. "a-b" uses both
                            // numbers. An open range such as "7208960-" splits into one value and
                            // falls back to parts of the whole file from byte 0.
                            progressListener.start();
                            final List<String> ranges = new ArrayList<>();
                            for (String s : tmpRranges) {
                                String[] values = s.split("-");
                                if (values.length == 2) {
                                    createRanges(ranges, Float.parseFloat(values[0]), Float.parseFloat(values[1]),
                                            i1, fileSize);
                                } else {
                                    createRanges(ranges, 0, Float.parseFloat(fileSize + ""), i1, fileSize);
                                }

                            }
                            // Parts are sent one after another by concatMap, each read fresh from
                            // the temp file.
                            return Observable.from(ranges)
                                    .concatMap(new Func1<String, Observable<Response>>() {
                                @Override
                                public Observable<Response> call(String s) {
                                    Observable observable = null;
                                    try {
                                        // The session URL is read again from Realm for every part.
                                        String uploadString = getUploadUrl(itemFromId);
                                        int index = uploadString.lastIndexOf("/");
                                        String uploadUrl = uploadString.substring(0, index);
                                        String uploadId = uploadString.substring(index + 1);
                                        // The part's position feeds the progress text: the second
                                        // of three parts reports 2 of 3.
                                        int currentPart = ranges.indexOf(s);
                                        String[] range = s.split("-");
                                        int start = Integer.parseInt(range[0]);
                                        int end = Integer.parseInt(range[1]);
                                        // Both ends are inclusive, so range 0-7208959 gives
                                        // 7208960 bytes.
                                        int arraySize = end - start + 1;
                                        FileInputStream fis = new FileInputStream(f);
                                        byte[] buffer = null;
                                        // The stream is moved to the part's start and arraySize
                                        // bytes are read. Example: range 7208960-14417919 reads
                                        // the second part.
                                        buffer = new byte[arraySize];
                                        fis.getChannel().position(start);
                                        fis.read(buffer, 0, arraySize);
                                        fis.close();
                                        ProgressTypedByteArray typedByteArray =
                                                new ProgressTypedByteArray("*/*", buffer, progressListener, currentPart+1, ranges.size(), fileSize);
                                        // Content-Range for the first part of a 10,000,000-byte
                                        // file reads "bytes 0-7208959/10000000".
                                        observable = getService(siteId, uploadUrl).uploadItemPart(typedByteArray, uploadId,
                                                arraySize, "bytes " + start + "-" + end + "/" + fileSize);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                return observable;
                                }
                            }).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread());
                        }
                    })
                    .subscribe(new Subscriber<Response>() {
                        // Completion reports "uploadFile"; the session URL is cleared by onNext,
                        // not here.
                        @Override public void onCompleted() {
                            listener.onSuccess("uploadFile");
                        }

                        @Override public void onError(Throwable e) {
                            Log_OC.e(LOG_TAG, "uploadFile(Site site, final com.cyravia.mcm.model.Item itemFrom, final com.cyravia.mcm.model.Item itemTo, final LinkedHashMap<String, String> crumbs): " + e.getMessage());
                            listener.onError("uploadFile-errorMessage", e.getMessage());
                            clearUploadUrl(itemFromId);
                            clearUploadUrl(itemFromId);
                            clearUploadUrl(itemFromId);
                        }

                        @Override public void onNext(Response response) {
                            // Only a 200 or 201 status clears the stored session URL; any other
                            // status leaves it for the next part or a later resume.
                            if (response.getStatus() == 201 || response.getStatus() == 200) {
                                clearUploadUrl(itemFromId);
                            }
                        }
                    });
            } else {
                clearUploadUrl(itemFromId);
                listener.onSuccess("uploadFile");
            }
        } catch (IOException e) {
            // An IOException from the temp copy reports "uploadFile-errorMessage" before any
            // request is made.
            Log_OC.e(LOG_TAG, "uploadFile(Site site, final com.cyravia.mcm.model.Item itemFrom, final com.cyravia.mcm.model.Item itemTo, final LinkedHashMap<String, String> crumbs): " + e.getMessage());
            listener.onError("uploadFile-errorMessage", e.getMessage());
        }
    }

    @Override
    public Observable<Response> uploadFile(final int siteId, final String fileToUploadPath, final String fileName, Item itemTo) {
        // One-element holder the callbacks can write: the upload URL from the session response.
        String uploadUrlString[] = {""};
        Site site;
        // The site comes from the target item's key, or from Realm by siteId for an upload into
        // the root.
        if (itemTo != null) {
            site = getSiteOf(itemTo);
        } else {
            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
            site = realm.where(Site.class).equalTo("id", siteId).findFirst();
        }
        // Same progress handling as the Item-based upload above.
        ProgressListener progressListener = new ProgressListener() {
            @Override public void transferred(long num, long total) {
                final int numF = (int) num;
                final int totalF = (int) total;
                if(DocumentProgress.isCancelProgress()) {
                    DocumentProgress.hideProgressDialog();
                } else {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DocumentProgress.setMaxProgress(totalF);
                            DocumentProgress.setProgress(numF);
                        }
                    });
                }
            }

            @Override public void finishing(long total) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {DocumentProgress.setTextView("Finishing");
                    }
                });
            }

            @Override public void start() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {DocumentProgress.setTextView("Uploading");
                    }
                });
            }

            @Override
            public boolean isCancel() {
                return DocumentProgress.isCancelProgress();
            }
        };
        Observable uploadStatus;
        try {
            // The key is the path from just after the "/" that starts the "/MCM/<siteId>/" marker:
            // "/sd/MCM/5/a/b.txt" with site 5 gives "MCM/5/a/b.txt". Without the marker
            // lastIndexOf gives -1, so the whole path is kept.
            final String itemFromId = fileToUploadPath.substring(fileToUploadPath.lastIndexOf("/MCM/" + siteId + "/") + 1);
            java.io.File source = new java.io.File(fileToUploadPath);
            java.io.File f;
            // Only a whole kept path contains the local root; its temp location is used as it is,
            // while other keys get theirs placed under the local root.
            if(itemFromId.contains(Tools.getLocalRootFolder())) {
              f = new java.io.File(Tools.prepareTmpLocation(itemFromId));
            } else {
              f = new java.io.File(Tools.getLocalRootFolder() + Tools.prepareTmpLocation(itemFromId));
            }
            // Resume or start, as in the Item-based upload: a stored URL asks for the missing
            // ranges, otherwise the file is copied to the temp location and a new session is
            // opened.
            String uploadString = getUploadUrl(itemFromId);
            if (uploadString != null && !uploadString.isEmpty()) {
                int index = uploadString.lastIndexOf("/");
                String uploadUrl = uploadString.substring(0, index);
                String uploadId = uploadString.substring(index + 1);
                uploadStatus = getService(siteId,uploadUrl).getUploadStatus(
                        uploadId);
            } else {
                Tools.copyFile(source, f);
                if (itemTo == null) {
                    uploadStatus = getService(siteId, getURL(site)).createUploadSessionInRoot(
                            fileName);
                } else {
                    uploadStatus = getService(siteId,getURL(site)).createUploadSession(
                            itemTo.getItemId(), fileName);
                }
            }

            if (f.canRead()) {
                final long fileSize = f.length();
                int partSize;
                if (f.length() > UPLOAD_FILE_PART_SIZE) partSize = UPLOAD_FILE_PART_SIZE;
                else  partSize = (int)f.length();
                final int i1 = partSize;
                final java.io.File file1 = f;
                uploadStatus = uploadStatus
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                            @Override
                            public Observable<String> call(Observable<? extends Throwable> observable) {
                                return observable
                                       .concatMap(new Func1<Throwable, Observable<String>>() {
                                    @Override
                                    public Observable<String> call(Throwable throwable) {
                                        return onAuthError(throwable.getMessage(), siteId);
                                    }
                                });
                            }
                        })
                        .concatMap(new Func1<UploadFileResponse, Observable<String[]>>() {
                            @Override public Observable<String[]> call(UploadFileResponse uploadFileResponse) {
                                // The session URL is kept in memory only; nothing is written to
                                // Realm in this flow.
                                uploadUrlString[0] = uploadFileResponse.getUploadUrl();
                                return Observable.just(uploadFileResponse.getRanges());
                            }
                        }).concatMap(new Func1<String[], Observable<Response>>() {
                                        @Override public Observable<Response> call(final String[] tmpRranges) {
                                            List<String> ranges = new ArrayList<>();
                                            for (String s : tmpRranges) {
                                                String[] values = s.split("-");
                                                if (values.length == 2) {
                                                    createRanges(ranges, Float.parseFloat(values[0]), Float.parseFloat(values[1]),
                                                            i1, fileSize);
                                                } else {
                                                    createRanges(ranges, 0, Float.parseFloat(fileSize + ""), i1, fileSize);
                                                }
                                            }
                                            Observable<Response> r = Observable.from(ranges)
                                                    .concatMap(new Func1<String, Observable<Response>>() {
                                                        @Override
                                                        public Observable<Response> call(String s) {
                                                            Observable observable = null;
                                                            try {
                                                                String uploadString = getUploadUrl(itemFromId);
                                                                // A stored session URL takes precedence; otherwise
                                                                // the one from this session's response is used.
                                                                if(uploadString == null || uploadString.isEmpty()) {
                                                                    uploadString =  uploadUrlString[0];
                                                                }
                                                                int index = uploadString.lastIndexOf("/");
                                                                String uploadUrl = uploadString.substring(0, index);
                                                                String uploadId = uploadString.substring(index + 1);
                                                                String[] range = s.split("-");
                                                                int start = Integer.parseInt(range[0]);
                                                                int end = Integer.parseInt(range[1]);
                                                                int arraySize = end - start + 1;
                                                                FileInputStream fis = new FileInputStream(file1);
                                                                byte[] buffer = new byte[arraySize];
                                                                fis.getChannel().position(start);
                                                                fis.read(buffer, 0, arraySize);
                                                                fis.close();
                                                                int currentPart = ranges.indexOf(s);
                                                                ProgressTypedByteArray typedByteArray =
                                                                        new ProgressTypedByteArray("*/*", buffer, progressListener, currentPart + 1, ranges.size(), fileSize);
                                                                observable = getService(siteId, uploadUrl).uploadItemPart(typedByteArray, uploadId,
                                                                        arraySize, "bytes " + start + "-" + end + "/" + fileSize).retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                                                                    @Override public Observable<?> call(Observable<? extends Throwable> observable) {
                                                                        return observable.concatMap(new Func1<Throwable, Observable<Long>>() {
                                                                            @Override public Observable<Long> call(Throwable throwable) {
                                                                                return throwable.getMessage().contains("Timeout")
                                                                                        ? Observable.timer(30, TimeUnit.SECONDS) :
                                                                                        Observable.error(throwable);
                                                                            }
                                                                        });
                                                                    }
                                                                })
                                                                ;
                                                            } catch (IOException e) {
                                                                e.printStackTrace();
                                                            }
                                                            return observable;
                                                        }
                                                    }).subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread());
                                            return r;
                                        }
                                    }).concatMap(new Func1<Response, Observable<Response>>() {
                                        @Override public Observable<Response> call(Response response) {
                                            return Observable.just(response);
                                        }
                                    })
                                    .doOnError(new Action1<Throwable>() {
                                        @Override public void call(Throwable throwable) {

                                        }
                                    })
                                    .doOnNext(new Action1<Response>() {
                                        @Override public void call(Response response) {

                                        }
                                    });
            } else {
                // An unreadable temp file clears the stored session URL and gives a stream that
                // only completes.
                clearUploadUrl(itemFromId);
                uploadStatus = Observable.empty();
            }
        } catch (IOException e) {
            // A failed copy to the temp file becomes an error stream.
            uploadStatus = Observable.error(e);
        }
        return uploadStatus;
    }

    @Override
    public void uploadFile(final Site site, String fileToUploadPath, final Item itemTo) {
        // The file name is the text after the last "/": "/sd/MCM/5/a/b.txt" gives "b.txt".
        final String fileName = fileToUploadPath.substring(fileToUploadPath.lastIndexOf("/") + 1);
        Realm realm1 = Realm.getInstance(RealmConfig.getConfig(context));
        // The busy flag is set on the site before the upload starts.
        realm1.beginTransaction();
        site.setApiAction(true);
        realm1.copyToRealmOrUpdate(site);
        realm1.commitTransaction();
        realm1.close();

        // Same progress handling as the Item-based upload above.
        ProgressListener progressListener = new ProgressListener() {
            @Override public void transferred(long num, long total) {
                final int numF = (int) num;
                final int totalF = (int) total;
                if(DocumentProgress.isCancelProgress()) {
                    DocumentProgress.hideProgressDialog();
                } else {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DocumentProgress.setMaxProgress(totalF);
                            DocumentProgress.setProgress(numF);
                        }
                    });
                }
            }

            @Override public void finishing(long total) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {DocumentProgress.setTextView("Finishing");
                    }
                });
            }

            @Override public void start() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {DocumentProgress.setTextView("Uploading");
                    }
                });
            }

            @Override
            public boolean isCancel() {
                return DocumentProgress.isCancelProgress();
            }
        };

        try {
            final int siteId = site.getId();
            // The key is derived from the path the same way as in the stream-returning upload
            // above.
            final String itemFromId = fileToUploadPath.substring(fileToUploadPath.lastIndexOf("/MCM/" + siteId + "/") + 1);
            java.io.File source = new java.io.File(fileToUploadPath);
            java.io.File f;
            // the id may already contain the local root folder
            if(itemFromId.contains(Tools.getLocalRootFolder())) {
                f = new java.io.File(Tools.prepareTmpLocation(itemFromId));
            } else {
                f = new java.io.File(Tools.getLocalRootFolder() + Tools.prepareTmpLocation(itemFromId));
            }
            // A placeholder item with an empty File is stored under the derived id, so the session
            // URL can be saved on it and read back part by part. An item already stored under that
            // id is kept.
            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
            realm.beginTransaction();
            Item tmpItem = new Item();
            tmpItem.setId(itemFromId);
            tmpItem.setFile(new File());
            if (realm.where(Item.class).equalTo("id", itemFromId).findFirst() == null) {
                realm.copyToRealm(tmpItem);
            }
            realm.commitTransaction();
            realm.close();

            Observable<UploadFileResponse> action;
            // A session URL already stored on the item under this key resumes that session;
            // otherwise the file is copied to the temp location and a new session is opened under
            // that file name.
            String uploadString = getUploadUrl(itemFromId);
            if (uploadString != null && !uploadString.isEmpty()) {
                int index = uploadString.lastIndexOf("/");
                String uploadUrl = uploadString.substring(0, index);
                String uploadId = uploadString.substring(index + 1);
                action = getService(site.getId(),uploadUrl).getUploadStatus(
                        uploadId);
            } else {
                Tools.copyFile(source, f);
                if (itemTo == null) {
                    action = getService(site.getId(), getURL(site)).createUploadSessionInRoot(
                            fileName);
                } else {
                    action = getService(site.getId(),getURL(site)).createUploadSession(
                            itemTo.getItemId(), fileName);
                }
            }

            // An unreadable temp file clears the session URL and reports success with nothing
            // sent.
            if (f.canRead()) {
                final long fileSize = f.length();
                int partSize;
                if (f.length() > UPLOAD_FILE_PART_SIZE) partSize = UPLOAD_FILE_PART_SIZE;
                else  partSize = (int)f.length();
                final int i1 = partSize;
                final java.io.File file1 = f;
                action.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                            @Override
                            public Observable<String> call(Observable<? extends Throwable> observable) {
                                return observable
                                        .flatMap(new Func1<Throwable, Observable<String>>() {
                                            @Override
                                            public Observable<String> call(Throwable throwable) {
                                                return onAuthError(throwable.getMessage(), siteId);
                                            }
                                        });
                            }
                        })
                        .map(new Func1<UploadFileResponse, String[]>() {
                            @Override
                            public String[] call(UploadFileResponse uploadFileResponse) {
                                // The returned upload URL is saved on the stored item's File,
                                // which the placeholder step above made sure exists.
                                if (uploadFileResponse.getUploadUrl() != null) {
                                    Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                    realm.beginTransaction();
                                    Item item = realm.where(Item.class).equalTo("id", itemFromId).findFirst();
                                    item.getFile().setUploadUrl(uploadFileResponse.getUploadUrl());
                                    realm.copyToRealmOrUpdate(item);
                                    realm.commitTransaction();
                                    realm.close();
                                }
                                return uploadFileResponse.getRanges();
                            }
                        }).concatMap(new Func1<String[], Observable<Response>>() {
                            @Override public Observable<Response> call(final String[] tmpRranges) {
                                progressListener.start();
                                final List<String> ranges = new ArrayList<>();
                                for (String s : tmpRranges) {
                                    String[] values = s.split("-");
                                    if (values.length == 2) {
                                        createRanges(ranges, Float.parseFloat(values[0]), Float.parseFloat(values[1]),
                                                i1, fileSize);
                                    } else {
                                        createRanges(ranges, 0, Float.parseFloat(fileSize + ""), i1, fileSize);
                                    }
                                }
                                return Observable.from(ranges)
                                        .concatMap(new Func1<String, Observable<Response>>() {
                                            @Override
                                            public Observable<Response> call(String s) {
                                                Observable observable = null;
                                                try {
                                                    // Each part reads the session URL back from Realm
                                                    // before computing its base URL and session id.
                                                    String uploadString = getUploadUrl(itemFromId);
                                                    int index = uploadString.lastIndexOf("/");
                                                    String uploadUrl = uploadString.substring(0, index);
                                                    String uploadId = uploadString.substring(index + 1);
                                                    String[] range = s.split("-");
                                                    int start = Integer.parseInt(range[0]);
                                                    int end = Integer.parseInt(range[1]);
                                                    int arraySize = end - start + 1;
                                                    FileInputStream fis = new FileInputStream(file1);
                                                    byte[] buffer = new byte[arraySize];
                                                    fis.getChannel().position(start);
                                                    fis.read(buffer, 0, arraySize);
                                                    fis.close();
                                                    int currentPart = ranges.indexOf(s);
                                                    ProgressTypedByteArray typedByteArray =
                                                            new ProgressTypedByteArray("*/*", buffer, progressListener, currentPart+1, ranges.size(), fileSize);
                                                    observable = getService(siteId, uploadUrl).uploadItemPart(typedByteArray, uploadId,
                                                            arraySize, "bytes " + start + "-" + end + "/" + fileSize);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                return observable;

                                            }
                                        }).subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread());
                            }
                        })
                        .subscribe(new Subscriber<Response>() {
                            // Completion removes whatever item is stored under the derived key,
                            // placeholder or not, then reports "uploadFile".
                            @Override public void onCompleted() {
                                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                realm.beginTransaction();
                                Item item = realm.where(Item.class).equalTo("id", itemFromId).findFirst();
                                item.removeFromRealm();
                                realm.commitTransaction();
                                realm.close();
                                listener.onSuccess("uploadFile");
                            }

                            @Override public void onError(Throwable e) {
                                Log_OC.e(LOG_TAG, "" + e.getMessage());
                                listener.onError("uploadFile-errorMessage", e.getMessage());

                                clearUploadUrl(itemFromId);
                                clearUploadUrl(itemFromId);
                                clearUploadUrl(itemFromId);
                            }

                            @Override public void onNext(Response response) {
                                // As in the other uploads, only a 200 or 201 status clears the
                                // session URL.
                                if (response.getStatus() == 201 || response.getStatus() == 200) {
                                    clearUploadUrl(itemFromId);
                                }
                            }
                        });
            } else {
                clearUploadUrl(itemFromId);
                listener.onSuccess("uploadFile");
            }
        } catch (IOException e) {
            Log_OC.e(LOG_TAG, "" + e.getMessage());
            listener.onError("uploadFile-errorMessage", e.getMessage());
        }
    }

    @Override
    public Observable<Response> copyItems(Site siteFrom, Site siteTo,
            List<Item> itemsToAction, Item itemTo,
            LinkedHashMap<String, String> crumb,
            SourcesFragment sourcesFragment,
            boolean isMove) {
        Log_OC.i(LOG_TAG, "Ilosc itemow: " + itemsToAction.size());
        Observable.from(itemsToAction)
                .flatMap(new Func1<Item, Observable<?>>() {
                    @Override
                    public Observable<?> call(Item item) {
                        Log_OC.i("copyItems", "Item: " + item.getName());
                        return copy(siteFrom, siteTo, item, itemTo, crumb, sourcesFragment, isMove);
                    }
                }).toList().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        Log_OC.i(LOG_TAG,
                                "copyItems(final Site siteFrom, final Site siteTo, List<com.cyravia.mcm.model.Item> itemsToAction, final com.cyravia.mcm.model.Item itemTo, final LinkedHashMap<String, String> crumb, final SourcesFragment sourcesFragment, final boolean isMove): onCompleted");
                        String s = isMove ? "move" : "copy";
                        listener.onSuccess(s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log_OC.e(LOG_TAG, "copyItems(final Site siteFrom, final Site siteTo, List<com.cyravia.mcm.model.Item> itemsToAction, final com.cyravia.mcm.model.Item itemTo, final LinkedHashMap<String, String> crumb, final SourcesFragment sourcesFragment, final boolean isMove): " +
                                e.getMessage());
                        listener.onError(isMove ? "move" : "copy", e.getMessage());
                    }

                    @Override
                    public void onNext(Object o) {
                        Log_OC.i("copyItems", "Kopiuje kolejny");
                    }
                });
        return null;
    }

    @Override
    public Observable<Response> uploadFile(int siteId, Item itemFrom, Item itemTo, TypedFile fileToSend) {
        Observable observable;
        try {
            final String itemFromId = itemFrom.getId();
            java.io.File source = new java.io.File(Tools.getLocalRootFolder() + itemFromId);
            java.io.File f = new java.io.File(Tools.getLocalRootFolder() + Tools.prepareTmpLocation(itemFromId));
            Observable<UploadFileResponse> action;
            String uploadString = "";
            if (!uploadString.isEmpty()) {
                int index = uploadString.lastIndexOf("/");
                String uploadUrl = uploadString.substring(0, index);
                String uploadId = uploadString.substring(index + 1);
                action = getService(siteId, uploadUrl).getUploadStatus(
                        uploadId);
            } else {
                Tools.copyFile(source, f);
                if (itemTo == null) {
                    // API_URL is used whatever the site's business flag is.
                    action = getService(siteId, OneDriveConstants.API_URL).createUploadSessionInRoot(
                            itemFrom.getName());
                } else {
                    action = getService(siteId, OneDriveConstants.API_URL).createUploadSession(
                            itemTo.getItemId(), itemFrom.getName());
                }
            }

            if (f.canRead()) {
                // Part size follows the same rule as the other uploads: the whole file up to
                // UPLOAD_FILE_PART_SIZE bytes, else that constant.
                final long fileSize = f.length();
                int partSize;
                if (f.length() > UPLOAD_FILE_PART_SIZE) partSize = UPLOAD_FILE_PART_SIZE;
                else  partSize = (int)f.length();
                final int i1 = partSize;
                observable = action.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                            @Override
                            public Observable<String> call(Observable<? extends Throwable> observable) {
                                return observable
                                        .flatMap(new Func1<Throwable, Observable<String>>() {
                                            @Override
                                            public Observable<String> call(Throwable throwable) {
                                                return onAuthError(throwable.getMessage(), siteId);
                                            }
                                        });
                            }
                        })
                        .map(new Func1<UploadFileResponse, String[]>() {
                            @Override
                            public String[] call(UploadFileResponse uploadFileResponse) {
                                if (uploadFileResponse.getUploadUrl() != null) {
                                    Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                    realm.beginTransaction();
                                    // The session URL is saved on the stored item, and each part
                                    // reads it back from there.
                                    Item item = realm.where(Item.class).equalTo("id", itemFromId).findFirst();
                                    item.getFile().setUploadUrl(uploadFileResponse.getUploadUrl());
                                    realm.copyToRealmOrUpdate(item);
                                    realm.commitTransaction();
                                    realm.close();
                                }
                                return uploadFileResponse.getRanges();
                            }
                        }).flatMap(new Func1<String[], Observable<Response>>() {
                            @Override public Observable<Response> call(String[] tmpRranges) {
                                List<String> ranges = new ArrayList<>();
                                for (String s : tmpRranges) {
                                    String[] values = s.split("-");
                                    if (values.length == 2) {
                                        createRanges(ranges, Float.parseFloat(values[0]), Float.parseFloat(values[1]),
                                                i1, fileSize);
                                    } else {
                                        createRanges(ranges, 0, Float.parseFloat(fileSize + ""), i1, fileSize);
                                    }
                                }
                                // Parts go out one after another, each read fresh from the temp
                                // file at its start offset.
                                return Observable.from(ranges)
                                        .concatMap(new Func1<String, Observable<Response>>() {
                                            @Override
                                            public Observable<Response> call(String s) {
                                                Observable<Response> observable;
                                                try {
                                                    String uploadString = getUploadUrl(itemFromId);
                                                    int index = uploadString.lastIndexOf("/");
                                                    String uploadUrl = uploadString.substring(0, index);
                                                    String uploadId = uploadString.substring(index + 1);
                                                    String[] range = s.split("-");
                                                    int start = Integer.parseInt(range[0]);
                                                    int end = Integer.parseInt(range[1]);
                                                    int arraySize = end - start + 1;
                                                    FileInputStream fis = new FileInputStream(f);
                                                    byte[] buffer = new byte[arraySize];
                                                    fis.getChannel().position(start);
                                                    fis.read(buffer, 0, arraySize);
                                                    fis.close();
                                                    TypedByteArray typedByteArray = new TypedByteArray("*/*", buffer);
                                                    observable = getService(siteId, uploadUrl).uploadItemPart(typedByteArray, uploadId,
                                                            arraySize, "bytes " + start + "-" + end + "/" + fileSize);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    observable = null;
                                                }
                                                return observable;

                                            }
                                        }).subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread());
                            }
                        });
            } else {
                // An unreadable temp file gives a stream that only completes.
                observable = Observable.empty();
            }
        } catch (IOException e) {
            observable = Observable.error(e);
        }
        return observable;
    }

    @Override
    public Observable<Response> uploadFile(int siteId, final String itemFromName,
                                           String itemToPath, TypedFile fileToSend, LinkedHashMap<String, String> crumbs) {
        return null;
    }

    @Override
    public Observable<Response> deleteFromServer(final int siteId, final String itemPath, final String itemId,
            final boolean isFolder, String eTag) {
        return getService(siteId, OneDriveConstants.API_URL).deleteItem(itemId).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                    @Override
                    public Observable<String> call(Observable<? extends Throwable> observable) {
                        return observable
                                .flatMap(new Func1<Throwable, Observable<String>>() {
                                    @Override
                                    public Observable<String> call(Throwable throwable) {
                                        return onAuthError(throwable.getMessage(), siteId);
                                    }
                                });
                    }
                });
    }

    /**
     * Appends "start-end" part ranges of partSize bytes to ranges, covering the first value bytes
     * counted from 0 and keeping only parts that start at or after startValue. count is value /
     * partSize rounded up, and each end is clamped to the file's last byte. With partSize 7208960
     * and a 10,000,000-byte file, startValue 0 and value 10,000,000 give 0-7208959 and
     * 7208960-9999999, while startValue 7208960 and value 9,999,999 give only 7208960-9999999.
     */
    private void createRanges(List<String> ranges, float startValue, float value, int partSize, long fileSize) {
        float count = (value / partSize);
        count = (float) Math.ceil(count);
        for (int l = 0; l < count; l++) {
            // Ends are inclusive, so a full part ends partSize - 1 bytes after its start.
            int end = ((l + 1) * partSize) - 1;
            if (end >= fileSize) end = (int)fileSize-1;
            int start = l * partSize;
            // Parts that start before startValue are not added.
            if (startValue <= start) ranges.add((start + "-" + end));
        }
    }

    /**
     * Sets the stored session URL of the item under this key to null; the item and its File must
     * exist.
     */
    private void clearUploadUrl(String id) {
        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        realm.beginTransaction();
        Item item = realm.where(Item.class).equalTo("id", id).findFirst();
        item.getFile().setUploadUrl(null);
        realm.copyToRealmOrUpdate(item);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Returns "" when no item or File is stored under the key; otherwise the stored URL, which may
     * be null, so callers test for both null and empty.
     */
    private String getUploadUrl(String id) {
        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        Item item = realm.where(Item.class).equalTo("id", id).findFirst();
        String uploadString = "";
        if (item != null && item.getFile() != null) uploadString = item.getFile().getUploadUrl();
        realm.close();
        return uploadString;
    }

    /**
     * Deletes one item on the server and emits it on any 2xx status. Any other status becomes an
     * error with the server's reason.
     */
    private Observable<Item> deleteFromServer(final Item item) {
        // The site and base URL come from the item's key; the request deletes by the item's server
        // id.
        Site site = getSiteOf(item);
        final int siteId = site.getId();
        String itemId = item.getItemId();
        return getService(siteId, getURL(site)).deleteItem(itemId).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                    @Override
                    public Observable<String> call(Observable<? extends Throwable> observable) {
                        return observable
                                .flatMap(new Func1<Throwable, Observable<String>>() {
                                    @Override
                                    public Observable<String> call(Throwable throwable) {
                                        return onAuthError(throwable.getMessage(), siteId);
                                    }
                                });
                    }
                }).flatMap(new Func1<Response, Observable<Item>>() {
                    @Override
                    public Observable<Item> call(Response response) {
                        // Dividing the status by 100 groups it: 204 gives 2 and emits the item,
                        // 404 gives 4 and fails with the reason.
                        return response.getStatus() / 100 == 2 ? Observable.just(item) :
                                Observable.error(new Exception(response.getReason()));
                    }
                });
    }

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

    @Override
    public void renameItem(final Item item, String title) {
        Site site = getSiteOf(item);
        final String newName = title;
        final int siteId = site.getId();
        String itemId = item.getItemId();
        // JSONObject.quote adds the surrounding quotes and escapes the title, so a"b is sent as
        // "a\"b".
        TypedString json = new TypedString("{\"name\":" + JSONObject.quote(title) + "}");
        getService(siteId, getURL(site)).updateItem(
                itemId, json)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                    @Override
                    public Observable<String> call(Observable<? extends Throwable> observable) {
                        return observable
                                .flatMap(new Func1<Throwable, Observable<String>>() {
                                    @Override
                                    public Observable<String> call(Throwable throwable) {
                                        return onAuthError(throwable.getMessage(), siteId);
                                    }
                                });
                    }
                })
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {
                        listener.onSuccess("renameItem;" + newName);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log_OC.e(LOG_TAG, "renameItem(com.cyravia.mcm.model.Item item, String title): " + e.getMessage());
                        listener.onError("renameItem", e.getMessage());
                    }

                    @Override
                    public void onNext(Response response) {

                    }
                });

    }

    @Override
    public Subscription search(final Site site, String title) {
        final int siteId = site.getId();
        return getService(siteId, getURL(site)).search(title)
                .map(new Func1<Body, List<Item>>() {
                    @Override
                    public List<Item> call(Body body) {
                        List<com.cyravia.mcm.rest.pojo.one_drive.Item> items = Arrays.asList(body.getValues());
                        List<Item> result = new ArrayList<>();
                        for (com.cyravia.mcm.rest.pojo.one_drive.Item i : items) {
                            if (i.getFolder() == null) {
                                Item item = new Item();
                                item.setItemId(i.getId());
                                item.setName(i.getName());
                                item.setFolderFlag(false);
                                item.setLastModified(Tools.parseMcmDateToLong(i.getLastModifiedDateTime()));
                                // Search hits carry no parent path, so the server path joins "/"
                                // directly with the server id and the name: id ABC and name
                                // notes.txt give "/ABCnotes.txt".
                                item.setServerPath("/" + i.getId() + i.getName());
                                item.setFile(new File());
                                item.setFormat(Tools.getFileFormat(i.getName()));
                                item.getFile().setSize(i.getSize());
                                item.getFile().setCreatedDate(Tools.parseMcmDateToLong(i.getCreatedDateTime()));
                                item.setId(Rest.generateItemId(siteId, item.getItemId()));
                                result.add(item);
                            }
                        }
                        SyncTool.syncSearchItems(result, context);
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                    @Override
                    public Observable<String> call(Observable<? extends Throwable> observable) {
                        return observable
                                .flatMap(new Func1<Throwable, Observable<String>>() {
                                    @Override
                                    public Observable<String> call(Throwable throwable) {
                                        return onAuthError(throwable.getMessage(), siteId);
                                    }
                                });
                    }
                })
                .subscribe(new Subscriber<List<Item>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log_OC.e(LOG_TAG, "search(Site site, String title): " + e.getMessage());
                        searchListener.onError(e.getMessage());
                    }

                    @Override
                    public void onNext(List<Item> result) {
                        searchListener.onSuccess(result);
                    }
                });
    }

    @Override
    public void setListener(serviceResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSearchListener(searchResultListener listener) {
        this.searchListener = listener;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public Observable<Response> checkIfExists(Item item) {
        Observable observable;
        // A null item, meaning the root, exists: one made-up response is emitted.
        if (item == null) {
            observable = Observable.just(new Response("url", 201, "OK", new ArrayList<retrofit.client.Header>(), null));
        } else {
            // For a real item the site comes from its key, and its busy flag is set from the
            // business flag, as getService also does.
            final Site sitetemp = getSiteOf(item);
            final int siteId = sitetemp.getId();
            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
            Site site = realm.where(Site.class).equalTo("id", siteId).findFirst();
            realm.beginTransaction();
            if (site.getOneDriveSite().isBusiness()) {
                site.setApiAction(true);
            } else site.setApiAction(false);
            realm.copyToRealmOrUpdate(site);
            realm.commitTransaction();
            realm.close();
            // The path joins the server path and the name with "//" collapsed: "/" and "Docs" give
            // "/Docs".
            String path = (item.getServerPath() + "/" + item.getName()).replace("//", "/");
            // Metadata is fetched by path and the raw response goes to the caller; errors other
            // than auth ones reach it as errors.
            observable = getService(siteId, getURL(site)).getMetadataPath(path)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                        @Override
                        public Observable<String> call(Observable<? extends Throwable> observable) {
                            return observable
                                    .flatMap(new Func1<Throwable, Observable<String>>() {
                                        @Override
                                        public Observable<String> call(Throwable throwable) {
                                            return onAuthError(throwable.getMessage(), siteId);
                                        }
                                    });
                        }
                    });
        }
        return observable;
    }

    @Override
    public void checkIfExists(final Item item, final String callPlace, final int position) {
        // Does the same path lookup but subscribes here. Completion reports "fileExists;" followed
        // by name, key, callPlace and position joined by ";". An error reports "fileExists;" plus
        // the name with the message, and "FOLDER" is appended to the message for folders.
        final Site siteTemp = getSiteOf(item);
        final int siteId = siteTemp.getId();
        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        Site site = realm.where(Site.class).equalTo("id", siteId).findFirst();
        realm.beginTransaction();
        final boolean isFolder = item.isFolderFlag();
        if (site.getOneDriveSite().isBusiness()) {
            site.setApiAction(true);
        } else site.setApiAction(false);
        realm.copyToRealmOrUpdate(site);
        realm.commitTransaction();
        realm.close();
        String path = (item.getServerPath() + "/" + item.getName()).replace("//", "/");
        getService(siteId, getURL(site)).getMetadataPath(path)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                    @Override
                    public Observable<String> call(Observable<? extends Throwable> observable) {
                        return observable
                                .flatMap(new Func1<Throwable, Observable<String>>() {
                                    @Override
                                    public Observable<String> call(Throwable throwable) {
                                        return onAuthError(throwable.getMessage(), siteId);
                                    }
                                });
                    }
                }).subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {
                        listener.onSuccess("fileExists;" + item.getName() + ";" + item.getId() + ";" + callPlace
                                + ";" + position);
                        Log_OC.i(LOG_TAG, "checkIfExists(final com.cyravia.mcm.model.Item item, final String callPlace, final int position): On complete check if file exists");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log_OC.e(LOG_TAG, "checkIfExists(final com.cyravia.mcm.model.Item item, final String callPlace, final int position): " + e.getMessage());
                        if (!isFolder) {
                            listener.onError("fileExists;" + item.getName(), e.getMessage());
                        } else {
                            listener.onError("fileExists;" + item.getName(), e.getMessage() + "FOLDER");
                        }
                    }

                    @Override
                    public void onNext(Response response) {

                    }
                });
    }

    @Override
    public Observable<CollectionsListData> testMethodGetListDataURL(Site site) {
        return null;
    }
    /**
     * Walks a whole subtree into Realm. It lists the folder's files, syncs them and fetches their
     * thumbnails, then lists its child folders, syncs those and calls itself on each child,
     * blocking until that child's walk ends. It subscribes to its own chain and also returns it.
     */
    public Observable<Body> getItems(Item item) {
        final Site site = getSiteOf(item);
        final int siteId = site.getId();
        final String itemId = item.getId();
        final boolean isBusiness = site.getOneDriveSite().isBusiness();
        final String endPointUrl = site.getOneDriveSite().getServiceEndpoint();
        Observable<Body> observable = getService(siteId, getURL(site)).getElementsInFolder(
                itemId, "file ne null")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                    @Override
                    public Observable<String> call(Observable<? extends Throwable> observable) {
                        return observable
                                .flatMap(new Func1<Throwable, Observable<String>>() {
                                    @Override
                                    public Observable<String> call(Throwable throwable) {
                                        return onAuthError(throwable.getMessage(), siteId);
                                    }
                                });
                    }
                }).map(new Func1<Body, List<Item>>() {
                    @Override
                    public List<Item> call(Body body) {
                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                        List<Item> refreshedItems = new ArrayList<>();
                        User user = realm.where(User.class).equalTo("active", true).findFirst();
                        Site siteResult = realm.where(Site.class).equalTo("id", siteId).findFirst();
                        Item itemResult = realm.where(Item.class).equalTo("id", itemId).findFirst();
                        List<com.cyravia.mcm.rest.pojo.one_drive.Item> items =
                                new ArrayList<>(Arrays.asList(body.getValues()));
                        if (!items.isEmpty()) {
                            for (com.cyravia.mcm.rest.pojo.one_drive.Item i : items) {
                                Item item = new Item();
                                item.setItemId(i.getId());
                                item.setName(i.getName());
                                item.setFolderFlag(false);
                                item.setLastModified(Tools.parseMcmDateToLong(i.getLastModifiedDateTime()));
                                if (!item.isFolderFlag()) {
                                    item.setServerPath("/" + i.getId() + i.getName());
                                    item.setUser(user);
                                    item.setFile(new File());
                                    item.setFormat(Tools.getFileFormat(i.getName()));
                                    item.getFile().setSize(i.getSize());
                                    item.getFile().setCreatedDate(Tools.parseMcmDateToLong(i.getCreatedDateTime()));
                                }
                                item.setId(Rest.generateItemId(siteResult.getId(), item.getItemId()));
                                refreshedItems.add(item);
                            }
                        }
                        SyncTool.syncItems(realm, false, itemResult, refreshedItems, context);
                        realm.close();
                        return refreshedItems;
                    }
                }).flatMap(new Func1<List<Item>, Observable<?>>() {
                    @Override
                    public Observable<?> call(List<Item> items) {
                        return Observable.from(items)
                                .flatMap(new Func1<Item, Observable<?>>() {
                                    @Override
                                    public Observable<?> call(Item item) {
                                        final String id = item.getId();
                                        return getService(siteId, getURL(isBusiness, endPointUrl))
                                                .downloadItemThumb(item.getItemId())
                                                .subscribeOn(Schedulers.newThread())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .map(new Func1<Thumb, Object>() {
                                                    @Override
                                                    public Object call(Thumb thumb) {
                                                        // Every item in this listing has a File, so the
                                                        // thumbnail URL is set on it directly.
                                                        if (thumb.getImages().length > 0) {
                                                            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                                            realm.beginTransaction();
                                                            Item item = realm.where(Item.class).equalTo("id", id).findFirst();
                                                            item.getFile().setThumbnail(thumb.getImages()[0].getLarge().getUrl());
                                                            realm.copyToRealmOrUpdate(item);
                                                            realm.commitTransaction();
                                                            realm.close();
                                                        }
                                                        return null;
                                                    }
                                                });
                                    }
                                });
                    }
                }).toList()
                .flatMap(new Func1<Object, Observable<Body>>() {
                    @Override
                    public Observable<Body> call(Object items) {
                        return getService(siteId, getURL(site)).getElementsInFolder(itemId, "folder ne null");
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                    @Override
                    public Observable<String> call(Observable<? extends Throwable> observable) {
                        return observable
                                .flatMap(new Func1<Throwable, Observable<String>>() {
                                    @Override
                                    public Observable<String> call(Throwable throwable) {
                                        return onAuthError(throwable.getMessage(), siteId);
                                    }
                                });
                    }
                });
        // The walk runs through this subscription; onNext receives the child folder listing.
        observable.subscribe(new Subscriber<Body>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log_OC.e(LOG_TAG, "getItems(com.cyravia.mcm.model.Item item): " + e.getMessage());
                Log_OC.e(LOG_TAG, "getItems(com.cyravia.mcm.model.Item item): " + e.getMessage());
            }

            @Override
            public void onNext(Body body) {
                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                List<Item> refreshedItems = new ArrayList<>();
                User user = realm.where(User.class).equalTo("active", true).findFirst();
                Site siteResult = realm.where(Site.class).equalTo("id", siteId).findFirst();
                List<com.cyravia.mcm.rest.pojo.one_drive.Item> items =
                        new ArrayList<>(Arrays.asList(body.getValues()));
                if (!items.isEmpty()) {
                    for (com.cyravia.mcm.rest.pojo.one_drive.Item i : items) {
                        Item item = new Item();
                        item.setItemId(i.getId());
                        item.setUser(user);
                        item.setName(i.getName());
                        // Child folders built here carry no server path or id path.
                        item.setFolderFlag(true);
                        item.setFolder(new com.cyravia.mcm.model.Folder());
                        item.setLastModified(Tools.parseMcmDateToLong(i.getLastModifiedDateTime()));
                        item.setId(Rest.generateItemId(siteResult.getId(), item.getItemId()));
                        refreshedItems.add(item);
                    }
                }
                Item itemResult = realm.where(Item.class).equalTo("id", itemId).findFirst();
                // Child folders are synced under the stored parent before the recursion starts.
                SyncTool.syncItems(realm, true, itemResult, refreshedItems, context);
                for (Item i : refreshedItems) {
                    // Each child's walk is waited on in turn, so siblings are processed one after
                    // another and this Realm stays open until all of them finish.
                    getItems(i).toBlocking().last();
                }
                realm.close();
            }
        });
        return observable;
    }

    /**
     * Decides what retryWhen does with an error by its message. "401" or "403" anywhere in it
     * starts a token refresh, whose single emission makes retryWhen resubscribe the failed
     * request. "end of stream" becomes an error stream that ends the chain. Any other message is
     * thrown as a RuntimeException, which the enclosing flatMap turns into an error. A message
     * "403 Forbidden" therefore refreshes the token and repeats the request.
     */
    private Observable<String> onAuthError(String message, int siteId) {
        Observable observable;
        if (message.contains("401") || message.contains("403")) {
            observable = getAuthService(siteId);
        } else if (message.contains("end of stream")) {
            observable = Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    subscriber.onError(new RuntimeException("end of stream"));
                }
            });
        } else throw new RuntimeException(message);
        return observable;
    }

    private Observable<String> getAuthService(final int siteId) {
        // Reads the refresh token, the business flag and the resource id from the stored site.
        // Business sites refresh at the business login URL with the business client id, secret and
        // resource id; personal sites go through refreshNotBuisness.
        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        Site tmpSite = realm.where(Site.class).equalTo("id", siteId).findFirst();
        String token = tmpSite.getOneDriveSite().getRefreshToken();
        boolean isBusiness = tmpSite.getOneDriveSite().isBusiness();
        String resourceId = tmpSite.getOneDriveSite().getServiceResourceId();
        realm.close();
        return isBusiness ? getService(siteId,
                OneDriveConstants.LOGIN_URL_BUSINESS)
                .oauthRefreshTokenBuisness(OneDriveConstants.ONEDRIVE_BUSINESS_CLIENT_ID,
                        OneDriveConstants.REDIRECT_URL_BUSINESS, OneDriveConstants.ONEDRIVE_BUSINESS_CLIENT_SECRET,
                        token, "refresh_token", resourceId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An error message containing "400" marks the stored site unauthorized;
                        // the error still goes on to the caller.
                        if (throwable.getMessage().contains("400")) {
                            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                            Site site = realm.where(Site.class).equalTo("id", siteId).findFirst();
                            realm.beginTransaction();
                            site.setAuthorized(false);
                            realm.copyToRealmOrUpdate(site);
                            realm.commitTransaction();
                            realm.close();
                        }
                    }
                })
                .flatMap(new Func1<Oauth, Observable<String>>() {
                    @Override
                    public Observable<String> call(Oauth oauth) {
                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                        Site site = realm.where(Site.class).equalTo("id", siteId).findFirst();
                        realm.beginTransaction();
                        // A successful refresh stores both the new access token and the new
                        // refresh token.
                        site.getOneDriveSite().setAccessToken(oauth.getAccessToken());
                        site.getOneDriveSite().setRefreshToken(oauth.getRefreshToken());
                        realm.copyToRealmOrUpdate(site);
                        realm.commitTransaction();
                        realm.close();
                        // One emission followed by completion is what lets retryWhen repeat the
                        // failed request.
                        return Observable.create(new Observable.OnSubscribe<String>() {
                            @Override
                            public void call(Subscriber<? super String> subscriber) {
                                subscriber.onNext("");
                                subscriber.onCompleted();
                            }
                        });
                    }
                }) :
                refreshNotBuisness(siteId, token);
    }

    /**
     * Refreshes a personal site with the application id and secret read from the app's metadata.
     * On a "400" error it marks the site unauthorized and also broadcasts MCM_CHECK_AUTHORIZATION
     * with the site id through LocalBroadcastManager. Success stores the new tokens and emits one
     * empty string.
     */
    private Observable<String> refreshNotBuisness(final int siteId, String token) {
        return getService(siteId, OneDriveConstants.LOGIN_URL)
                .refreshToken(Tools.getMetadata(context, "one_drive.application_id"),
                        OneDriveConstants.REDIRECT_URL, Tools.getMetadata(context, "one_drive.secret_key"), "refresh_token",
                        token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (throwable.getMessage().contains("400")) {
                            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                            Site site = realm.where(Site.class).equalTo("id", siteId).findFirst();
                            realm.beginTransaction();
                            site.setAuthorized(false);
                            realm.copyToRealmOrUpdate(site);
                            realm.commitTransaction();
                            realm.close();
                            Intent i = new Intent("MCM_CHECK_AUTHORIZATION");
                            i.putExtra("MCM_SITE_ID", siteId);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                        }
                    }
                })
                .flatMap(new Func1<Oauth, Observable<String>>() {
                    @Override
                    public Observable<String> call(Oauth oauth) {
                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                        Site site = realm.where(Site.class).equalTo("id", siteId).findFirst();
                        realm.beginTransaction();
                        site.getOneDriveSite().setAccessToken(oauth.getAccessToken());
                        site.getOneDriveSite().setRefreshToken(oauth.getRefreshToken());
                        realm.copyToRealmOrUpdate(site);
                        realm.commitTransaction();
                        realm.close();
                        return Observable.create(new Observable.OnSubscribe<String>() {
                            @Override
                            public void call(Subscriber<? super String> subscriber) {
                                subscriber.onNext("");
                                subscriber.onCompleted();
                            }
                        });
                    }
                });
    }

    /**
     * Builds a Retrofit OneDriveInterface for the stored site with the given base URL. As a side
     * effect it writes apiAction on the stored site from its business flag, true for business and
     * false for personal, replacing whatever the caller set before; the mapped copy passed to
     * ServiceFactory gets the same value.
     */
    private OneDriveInterface getService(int siteId, String downloadUrl) {
        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        Site site = realm.where(Site.class).equalTo("id", siteId).findFirst();
        Site siteToPass;
        siteToPass = Mapper.mapSite(site);
        realm.beginTransaction();
        if(site.getOneDriveSite().isBusiness()) {
            site.setApiAction(true);
            siteToPass.setApiAction(true);
        }
        else {
            site.setApiAction(false);
            siteToPass.setApiAction(false);
        }
        realm.copyToRealmOrUpdate(site);
        realm.commitTransaction();
        realm.close();
        return ServiceFactory.createRetrofitService(OneDriveInterface.class, siteToPass, downloadUrl, context, false);
    }

    private String getURL(Site site) {
        return getURL(site.getOneDriveSite().isBusiness(), site.getOneDriveSite().getServiceEndpoint());
    }

    /**
     * Business sites use their stored service endpoint, or "" when it is null; personal sites use
     * the fixed API_URL.
     */
    private String getURL(boolean business, String url) {
        if (business) {
            url = url != null ? url : "";
        } else {
            url = OneDriveConstants.API_URL;
        }
        return url;
    }

    /**
     * Creates foldersToCreate one by one from currentElement. Each folder is created under the id
     * its server path maps to in pathToId, and its own path then maps to the new id, so later
     * children find their parent. The next folder starts only after the previous response. With
     * "/T" mapped to T1, folder A at "/T" is created under T1 and "/T/A" maps to the new id A1;
     * folder B at "/T/A" is then created under A1. An empty list or an index past the end gives
     * null.
     */
    private Observable<Response> createFoldersList(
            final Site siteTo,
            final List<Item> foldersToCreate, final int currentElement,
            final HashMap<String, String> pathToId) {
        final int siteToType = siteTo.getType();
        final int siteId = siteTo.getId();
        final String endpoint = siteTo.getOneDriveSite().getServiceEndpoint();
        final Boolean isBusiness = siteTo.getOneDriveSite().isBusiness();
        Observable observable;
        if (foldersToCreate != null  && foldersToCreate.size() > 0 &&
                currentElement < foldersToCreate.size()) {
            String itemPath = foldersToCreate.get(currentElement).getServerPath();
            // A path missing from pathToId gives a null id, and createFolder then creates the
            // folder in the drive root.
            foldersToCreate.get(currentElement).setItemId(pathToId.get(itemPath));
            observable = createFolder(endpoint, isBusiness, siteId,
                    foldersToCreate.get(currentElement), foldersToCreate.get(currentElement).getName())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .concatMap(new Func1<Response, Observable<Response>>() {
                        @Override
                        public Observable<Response> call(Response response) {
                            // getItemFromResponse reads the new folder from the response; when it
                            // gives null the path is not mapped, and this folder's children find
                            // no parent id.
                            Item item = Rest.getItemFromResponse(response, siteToType);
                            String path = (foldersToCreate.get(currentElement).getServerPath() + "/" +
                                    foldersToCreate.get(currentElement).getName()).replace("//", "/");
                            if (item != null) pathToId.put(path, item.getItemId());
                            Observable observable;
                            if (currentElement+1 < foldersToCreate.size()) {
                                Observable<Response> ob = createFoldersList(siteTo, foldersToCreate,
                                        currentElement+1, pathToId);
                                // This response is emitted before the responses of the remaining
                                // folders.
                                observable = Observable.merge(Observable.just(response), ob);
                            } else {
                                observable = Observable.just(response);
                            }
                            return observable;
                        }
                    });
        } else {
            observable = null;
        }
        return observable;
    }

    @Override
    public Observable<Response> createFolderList(Site siteTo, List<Item> folders, Item itemTo, HashMap<String, String> pathToId) {
        pathToId.put(folders.get(0).getServerPath(), folders.get(0).getItemId());
        return createFoldersList(siteTo, folders, 0, pathToId);
    }

    @Override
    public Observable<Response> deleteItemsFromServer(List<Item> itemsToDelete) {
        Observable.from(itemsToDelete)
                .flatMap(new Func1<Item, Observable<Item>>() {
                    @Override
                    public Observable<Item> call(Item item) {
                        return deleteFromServer(item);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Item>() {
                    @Override
                    public void onCompleted() {
                        listener.onSuccess("deleteRemoteFile");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log_OC.e(LOG_TAG, "deleteItemsFromServer(List<com.cyravia.mcm.model.Item> itemsToDelete): " + e.getMessage());
                        listener.onError("deleteRemoteFile", e.getMessage());
                    }

                    @Override
                    public void onNext(Item item) {
                        listener.onSuccess("deleteItemFromRealm-" + item.getId());
                    }
                });
        return null;
    }

    @Override
    public Observable<Response> deleteItemFromServer(Item itemToDelete) {
        // Wraps one item in a list, so it reports like a batch of one and also returns null.
        List<Item> items = new ArrayList<>();
        items.add(itemToDelete);
        return deleteItemsFromServer(items);
    }
}
