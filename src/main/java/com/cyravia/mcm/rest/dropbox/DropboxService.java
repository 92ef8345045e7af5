/*
 * Connects the app's item model to the Dropbox HTTP API. It lists root, folder and file entries,
 * and it creates, renames, deletes, uploads, downloads and searches items. It also copies or moves
 * items, either inside one site or to a site of another type. Every request is built by getService
 * from a stored Site and one of two base URLs, and most chains pass errors through retryWhen to
 * onAuthError, which on 401, 403 or 404 marks the site unauthorized and broadcasts a re-check.
 * Listing responses are turned into Realm Item objects and merged by SyncTool, and outcomes reach
 * the shared listener as string tags rather than as return values. setContext and setListener have
 * to be called first, since almost every path reads both fields, and a cross-site folder copy runs
 * as a staged chain: recursive folder listing, folder creation on the target, file listing per
 * source folder, then download, upload and cleanup per file.
 */
package com.cyravia.mcm.rest.dropbox;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;

import com.cyravia.mcm.R;
import com.cyravia.mcm.fragments.SourcesFragment;
import com.cyravia.mcm.fragments.web_form_auth.WebFormAuthDialogFragment;
import com.cyravia.mcm.model.File;
import com.cyravia.mcm.model.Folder;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.model.ItemAction;
import com.cyravia.mcm.model.Mapper;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.model.User;
import com.cyravia.mcm.rest.CountingTypedFile;
import com.cyravia.mcm.rest.DownloadReceiver;
import com.cyravia.mcm.rest.ProgressListener;
import com.cyravia.mcm.rest.ServiceFactory;
import com.cyravia.mcm.rest.ServiceInterface;
import com.cyravia.mcm.rest.SiteServiceFactory;
import com.cyravia.mcm.rest.pojo.dropbox.Body;
import com.cyravia.mcm.rest.pojo.dropbox.Metadata;
import com.cyravia.mcm.rest.pojo.dropbox.SearchBody;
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

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedString;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The three mutable fields are read when a callback fires, not captured when a call starts.
 * Calling setListener or setContext again therefore redirects the reports of chains that are still
 * running. Item ids are expected to carry the site id as their second "/"-separated segment, which
 * getSiteOf depends on.
 */
public class DropboxService implements ServiceInterface {

    /**
     * Base for the metadata-style calls: listing, metadata, create, move, copy, delete and search.
     * Despite the name, file content is not fetched from here; downloadItem and uploadItem use
     * CONTENT_URL.
     */
    private static final String DOWNLOAD_URL = "https://api.dropboxapi.com/2";
    /**
     * Base for downloadItem and uploadItem. There the path JSON goes as a separate string
     * argument, and the request body carries the file bytes, or an empty octet-stream body for
     * downloads.
     */
    private static final String CONTENT_URL = "https://content.dropboxapi.com/2";

    /**
     * Built from the runtime class, so a subclass logs under its own simple name.
     */
    public final String LOG_TAG = getClass().getSimpleName();
    /**
     * Receives tagged onSuccess/onError reports such as "getRootLists" or "renameItem;" plus a
     * name. It is null until setListener is called, and every reporting path dereferences it.
     */
    private serviceResultListener listener;
    /**
     * Used only by search, which reports its result list through it instead of through listener.
     */
    private searchResultListener searchListener;
    /**
     * Used for Realm configuration, system services and string resources. Several paths cast it:
     * checkAuthorization casts it to FragmentActivity, and the upload progress callbacks and the
     * checkIfExists error path cast it to Activity, so it must be an activity there.
     */
    private Context context;

    /**
     * Reports either at once or through a dialog, and returns null in both branches because no
     * request is started.
     */
    @Override
    public Subscription checkAuthorization(final Site site) {
        // An unauthorized site gets a web form dialog that is handed this service's current
        // listener, so the dialog's outcome reaches the same receiver. An authorized site is
        // reported as a success at once with the "checkAuthorization" tag.
        if (!site.isAuthorized()) {
            WebFormAuthDialogFragment formAuthDialogFragment = new WebFormAuthDialogFragment(site, Tools.isTablet(context));
            formAuthDialogFragment.setListener(listener);
            formAuthDialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "DropboxFormAuth");
        } else {
            listener.onSuccess("checkAuthorization");
        }
        return null;
    }

    /**
     * Has no effect for this site type and reports nothing.
     */
    @Override
    public void getUserFullname(Site site, String username) {

    }

    /**
     * Refreshes the site's root listing. The result is not returned; it is written to Realm and
     * signalled with the "getRootLists" tag. The returned subscription is null when the cached
     * root is reused.
     */
    @Override
    public Subscription getRootLists(final Site site, boolean refresh) {
        final int siteId = site.getId();
        // The double negation reduces to: the cached root has a folder or a file, and no refresh
        // was asked for. Example: a root holding one cached file with refresh false skips the
        // request. An empty cached root is always fetched, whatever refresh says.
        if (!(!checkItemsHasFolder(site.getItems()) && !checkItemsHasFile(site.getItems())) && !refresh) {
            listener.onSuccess("getRootLists");
            return null;
        }
        // The body {"path":""} names the root. Because observeOn(mainThread) comes before map, the
        // Realm queries and the SyncTool merge in the map step run on the main thread; only the
        // HTTP call runs on Schedulers.io.
        return getService(siteId, DOWNLOAD_URL)
                .getRootElements(new TypedString("{\"path\":\"\"}"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                    @Override
                    public Observable<String> call(Observable<? extends Throwable> observable) {
                        // retryWhen turns each error into the observable chosen by onAuthError. An
                        // item from that observable would resubscribe and resend the request. An
                        // error from it, or the RuntimeException onAuthError throws for unmatched
                        // messages, ends the chain in the subscriber's onError.
                        return observable.flatMap(new Func1<Throwable, Observable<String>>() {
                            @Override
                            public Observable<String> call(Throwable throwable) {
                                return onAuthError(throwable.getMessage(), siteId);
                            }
                        });
                    }
                })
                .map(new Func1<Body, List<Item>>() {
                    @Override
                    public List<Item> call(Body body) {
                        // A fresh Realm instance is opened for this callback and closed at its
                        // end. The active user and the stored site are read from it so the new
                        // items can be linked to them.
                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                        List<Item> refreshedItems = new ArrayList<>();
                        User user = realm.where(User.class).equalTo("active", true).findFirst();
                        Site siteResult = realm.where(Site.class).equalTo("id", siteId).findFirst();
                        // The response array is copied into a list so the empty check and the loop
                        // work on a java.util.List.
                        List<com.cyravia.mcm.rest.pojo.dropbox.Item> items = new ArrayList<>(Arrays.asList(body.getItems()));
                        if (!items.isEmpty()) {
                            for (com.cyravia.mcm.rest.pojo.dropbox.Item i : items) {
                                Item item = new Item();
                                item.setItemId(i.getId());
                                item.setUser(user);
                                item.setName(i.getName());
                                item.setFolderFlag(i.isFolder());
                                item.setServerPath(i.getPathLower());
                                // Only files get a last-modified time, a File record with the
                                // size, and a format taken from the name. Folder entries keep just
                                // the id, user, name, flag and lower-case path.
                                if (!i.isFolder()) {
                                    item.setLastModified(Tools.parseMcmDateToLong(i.getClientModified()));
                                    item.setFile(new File());
                                    item.setFormat(Tools.getFileFormat(i.getName()));
                                    item.getFile().setSize(i.getSize());
                                }
                                // The local id combines the stored site's id with the remote id
                                // through Rest.generateItemId. getSiteOf later reads the site id
                                // back from the second "/"-separated segment of such ids.
                                item.setId(Rest.generateItemId(siteResult.getId(), item.getItemId()));
                                refreshedItems.add(item);
                            }
                        }
                        // SyncTool.syncRootItems merges the fresh list into the stored site's
                        // root. The same list is also returned, but the subscriber ignores onNext.
                        SyncTool.syncRootItems(realm, siteResult, refreshedItems);
                        realm.close();
                        return refreshedItems;
                    }
                })
                .subscribe(new Subscriber<Object>() {
                    // Success is reported only on completion, after the map step has already
                    // synced Realm, so a listener that reads Realm on this tag sees the merged
                    // items.
                    @Override
                    public void onCompleted() {
                        listener.onSuccess("getRootLists");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error message is both logged and passed to the listener under the
                        // "getRootLists" tag; nothing is retried at this point.
                        Log_OC.e(LOG_TAG, "getRootLists(final Site site, boolean refresh): " + e.getMessage());
                        listener.onError("getRootLists", e.getMessage());
                    }

                    @Override
                    public void onNext(Object response) {

                    }
                });
    }

    /**
     * Builds, without subscribing, an observable that lists the folder at item's server path,
     * keeps only the file entries, syncs them under the stored parent and emits the list once. The
     * public getFileList subscribes to it directly, and listItemsOfFolderList chains it per folder
     * during a cross-site folder copy.
     */
    private Observable<List<Item>> getFileList(final Item item, final Site site) {
        final int siteId = site.getId();
        // Only the parent's id string is carried into the callback; the parent is fetched again by
        // that id from the Realm opened there.
        final String id = item.getId();
        return getService(siteId, DOWNLOAD_URL)
                .getFileElements(new TypedString("{\"path\":\"" + item.getServerPath() + "\"}"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                    @Override
                    public Observable<String> call(Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<String>>() {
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
                        // As in getRootLists, observeOn precedes this step, so the Realm work runs
                        // on the main thread.
                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                        List<Item> refreshedItems = new ArrayList<>();
                        User user = realm.where(User.class).equalTo("active", true).findFirst();
                        Site siteResult = realm.where(Site.class).equalTo("id", siteId).findFirst();
                        List<com.cyravia.mcm.rest.pojo.dropbox.Item> items = new ArrayList<>(Arrays.asList(body.getItems()));
                        if (!items.isEmpty()) {
                            for (com.cyravia.mcm.rest.pojo.dropbox.Item i : items) {
                                // Folder entries are dropped here; getFolderList handles them with
                                // a separate request to the same path.
                                if (!i.isFolder()) {
                                    Item item = new Item();
                                    item.setItemId(i.getId());
                                    item.setName(i.getName());
                                    item.setFolderFlag(false);
                                    if (!i.isFolder()) {
                                        item.setServerPath(i.getPathLower());
                                        item.setLastModified(Tools.parseMcmDateToLong(i.getClientModified()));
                                        item.setFile(new File());
                                        item.setUser(user);
                                        item.setFormat(Tools.getFileFormat(i.getName()));
                                        item.getFile().setSize(i.getSize());
                                    }
                                    item.setId(Rest.generateItemId(siteResult.getId(), item.getItemId()));
                                    refreshedItems.add(item);
                                }
                            }
                        }
                        // itemResult is the stored parent. If no record has that id it is null,
                        // and that null is handed to SyncTool.syncItems.
                        Item itemResult = realm.where(Item.class).equalTo("id", id).findFirst();
                        // The second argument is false for this file listing; the folder listings
                        // in getFolderList and getItems pass true.
                        SyncTool.syncItems(realm, false, itemResult, refreshedItems, context);
                        realm.close();
                        return Observable.just(refreshedItems);
                    }
                });
    }

    /**
     * Reports "getFileList" without a request when load is true, or when the folder already holds
     * a file and refresh is false. Example: load true on an empty folder still reports success and
     * returns null. Refresh true with load false always fetches.
     */
    @Override
    public Subscription getFileList(final Item item, final Site site, boolean refresh, boolean load) {
        if ((checkItemsHasFile(item.getFolder().getItems()) && !refresh) || load) {
            listener.onSuccess("getFileList");
            return null;
        } else {
            // The private overload does the listing and the Realm sync; this subscriber only turns
            // its completion or error into listener reports.
            return getFileList(item, site).subscribe(new Subscriber<Object>() {
                @Override
                public void onCompleted() {
                    listener.onSuccess("getFileList");
                }

                @Override
                public void onError(Throwable e) {
                    Log_OC.e(LOG_TAG, "getFileList(Item item, Site site, boolean refresh, boolean load): " + e.getMessage());
                    listener.onError("getFileList", e.getMessage());
                }

                @Override
                public void onNext(Object response) {

                }
            });
        }
    }

    /**
     * Refreshes only the subfolders of item, syncing them under the stored parent. The cached path
     * reports "getFolderList;" plus the parent id, while the network path reports plain
     * "getFolderList", so a listener that splits the tag on ";" sees both forms.
     */
    @Override
    public Subscription getFolderList(final Item item, final Site site, boolean refresh, boolean load) {
        final int siteId = site.getId();
        final String itemId = item.getId();
        // Uses the same shortcut rule as getFileList, tested on folders: load true, or a cached
        // subfolder with refresh false, skips the request.
        if ((checkItemsHasFolder(item.getFolder().getItems()) && !refresh) || load) {
            listener.onSuccess("getFolderList;" + itemId);
            return null;
        } else {
            return getService(siteId, DOWNLOAD_URL)
                    .getFileElements(new TypedString("{\"path\":\"" + item.getServerPath() + "\"}"))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                        @Override
                        public Observable<String> call(Observable<? extends Throwable> observable) {
                            return observable.flatMap(new Func1<Throwable, Observable<String>>() {
                                @Override
                                public Observable<String> call(Throwable throwable) {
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
                            List<com.cyravia.mcm.rest.pojo.dropbox.Item> items = new ArrayList<>(Arrays.asList(body.getItems()));
                            if (!items.isEmpty()) {
                                for (com.cyravia.mcm.rest.pojo.dropbox.Item i : items) {
                                    // Only folder entries are kept. Each gets an empty Folder so
                                    // that its own children can be attached by later listings.
                                    if (i.isFolder()) {
                                        Item item = new Item();
                                        item.setItemId(i.getId());
                                        item.setName(i.getName());
                                        item.setFolderFlag(true);
                                        item.setFolder(new Folder());
                                        item.setServerPath(i.getPathLower());
                                        // Folder entries may come without a client-modified time,
                                        // so the timestamp is parsed only when present; a missing
                                        // one leaves the item's default.
                                        if (i.getClientModified() != null) {
                                            item.setLastModified(Tools.parseMcmDateToLong(i.getClientModified()));
                                        }
                                        item.setUser(user);
                                        item.setId(Rest.generateItemId(siteResult.getId(), item.getItemId()));
                                        refreshedItems.add(item);
                                    }
                                }
                            }
                            Item itemResult = realm.where(Item.class).equalTo("id", itemId).findFirst();
                            // true marks this as the folder sync, in contrast to the false used
                            // for file listings.
                            SyncTool.syncItems(realm, true, itemResult, refreshedItems, context);
                            realm.close();
                            return refreshedItems;
                        }
                    })
                    .subscribe(new Subscriber<Object>() {
                        @Override
                        public void onCompleted() {
                            listener.onSuccess("getFolderList");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log_OC.e(LOG_TAG, "getFolderList(Item item, Site site, boolean refresh, boolean load): " + e.getMessage());
                            listener.onError("getFolderList", e.getMessage());
                        }

                        @Override
                        public void onNext(Object response) {

                        }
                    });
        }
    }

    /**
     * Sends a create-folder request for name under item's server path and returns the unsubscribed
     * response observable. A null item stands for the site root: a temporary Item with an empty
     * path is made, so the request path becomes "/" plus the name. Example: parent "/docs" and
     * name " New " give "/docs/New", since the name is trimmed but the parent path is not.
     */
    private Observable<Response> createFolder(final int siteId, Item item, String name) {
        if (item == null) {
            item = new Item();
            item.setServerPath("");
        }
        String itemServerPath = item.getServerPath();
        return getService(siteId, DOWNLOAD_URL)
                .createFolder(new TypedString("{\"path\":\"" + itemServerPath + "/" + name.trim() + "\"}"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<?>>() {
                            @Override
                            public Observable<?> call(Throwable throwable) {
                                return onAuthError(throwable.getMessage(), siteId);
                            }
                        });
                    }
                });
    }

    /**
     * item may be null to create the folder at the root. The outcome is reported with the
     * "addFolder" tag, and no subscription is returned.
     */
    @Override
    public void addFolder(Site site, Item item, final String name) {
        final int siteId = site.getId();
        createFolder(siteId, item, name)
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        listener.onSuccess("addFolder");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log_OC.e(LOG_TAG, "addFolder(Site site, Item item, String name): " + e.getMessage());
                        listener.onError("addFolder", e.getMessage());
                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });
    }

    /**
     * Lists everything under mainitem's path in one request with "recursive": true and emits one
     * unsaved Item per folder entry, in response order; file entries are left out. Unlike the
     * other listings, it uses the service passed in and subscribes on the main thread. Realm is
     * only read here, not written.
     */
    private Observable<Item> getFolderListRecursive(Item mainitem, Site site, DropboxInterface service) {
        final String mainPAth = mainitem.getServerPath();
        final int siteId = site.getId();

        String parameters = "{\"path\":\"" + mainPAth + "\",\"recursive\": true}";
        return service.getFileElements(new TypedString(parameters))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                    @Override
                    public Observable<String> call(Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<String>>() {
                            @Override
                            public Observable<String> call(Throwable throwable) {
                                return onAuthError(throwable.getMessage(), siteId);
                            }
                        });
                    }
                })
                .concatMap(new Func1<Body, Observable<Item>>() {
                    @Override
                    public Observable<Item> call(Body body) {
                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                        List<Item> refreshedItems = new ArrayList<>();
                        User user = realm.where(User.class).equalTo("active", true).findFirst();
                        Site siteResult = realm.where(Site.class).equalTo("id", siteId).findFirst();
                        List<com.cyravia.mcm.rest.pojo.dropbox.Item> items = new ArrayList<>(Arrays.asList(body.getItems()));
                        if (!items.isEmpty()) {
                            for (com.cyravia.mcm.rest.pojo.dropbox.Item i : items) {
                                if (i.isFolder()) {
                                    final Item item = new Item();
                                    item.setItemId(i.getId());
                                    item.setName(i.getName());
                                    item.setFolderFlag(true);
                                    item.setFolder(new Folder());
                                    item.setServerPath(i.getPathLower());
                                    if (i.getClientModified() != null) {
                                        item.setLastModified(Tools.parseMcmDateToLong(i.getClientModified()));
                                    }
                                    item.setUser(user);
                                    item.setId(Rest.generateItemId(siteResult.getId(), item.getItemId()));
                                    refreshedItems.add(item);
                                }
                            }
                        }
                        // Each folder is re-emitted on its own, so the toList in
                        // copyOrMoveFolderOtherSources receives them one by one and collects them
                        // in the same order.
                        return Observable.from(refreshedItems).flatMap(new Func1<Item, Observable<Item>>() {
                            @Override
                            public Observable<Item> call(Item item) {
                                return Observable.just(item);
                            }
                        });
                    }
                });
    }

    /**
     * Fetches the files of each given folder through the private getFileList, attaches them to
     * that folder's Folder and emits the folder. concatMap handles one folder at a time in list
     * order, so the next folder's request starts only after the previous one has completed. A null
     * or empty list yields null rather than an observable.
     */
    private Observable<Item> listItemsOfFolderList(final int siteId, final List<Item> folders) {
        return folders != null && folders.size() > 0 ?
                Observable.from(folders).concatMap(new Func1<Item, Observable<Item>>() {
                    @Override
                    public Observable<Item> call(final Item folderItem) {
                        // The stored site is looked up only to give getFileList a Site, from which
                        // it reads the id.
                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                        Site site = realm.where(Site.class).equalTo("id", siteId).findFirst();

                        // Subscribing to this observable also runs the Realm sync of the files
                        // under the stored source folder, as any file listing does.
                        Observable<List<Item>> ob = getFileList(folderItem, site);

                        return ob.concatMap(new Func1<List<Item>, Observable<? extends Item>>() {
                            @Override
                            public Observable<? extends Item> call(List<Item> item) {
                                RealmList<Item> refreshedItems = new RealmList<>();
                                for (int i = 0; i < item.size(); i++) {
                                    refreshedItems.add(item.get(i));
                                }
                                // In copyOrMoveFolderOtherSources the folders passed in are the
                                // unsaved copies made with new Item(). This step therefore fills
                                // their in-memory file list for the copy stage that follows.
                                folderItem.getFolder().setItems(refreshedItems);
                                return Observable.just(folderItem);
                            }
                        });
                    }
                }).subscribeOn(AndroidSchedulers.mainThread())
                : null;
    }

    /**
     * Copies the files held in each folder descriptor to the target site, using the descriptor
     * itself as the destination item. flatMap lets copies of different folders and files run at
     * the same time. deleteFromServer is passed as false, so even a move does not delete source
     * files here. A null or empty list yields null; the only caller in this class passes a
     * non-empty list.
     */
    private Observable<Response> copyFileList(final int siteToId, final int siteFromId, List<Item> itemsToCopy, final LinkedHashMap<String, String> crumb, final int seteToType, final boolean isMove, final SourcesFragment fragment) {

        return itemsToCopy != null && itemsToCopy.size() > 0 ?
                Observable.from(itemsToCopy).flatMap(new Func1<Item, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(final Item item) {
                        // parent keeps the folder descriptor, because the inner function's
                        // parameter shadows the name item.
                        final Item parent = item;
                        Observable<Response> o;
                        // A descriptor without a Folder, or with no files, contributes nothing.
                        if (item.getFolder() != null && item.getFolder().getItems() != null && item.getFolder().getItems().size() > 0) {
                            o = Observable.from(item.getFolder().getItems()).flatMap(new Func1<Item, Observable<Response>>() {
                                @Override
                                public Observable<Response> call(Item item) {
                                    Log_OC.i(LOG_TAG, "copyFileList(final int siteToId, final int siteFromId, List<Item> itemsToCopy, final LinkedHashMap<String, String> crumb, final int siteFromType, final int seteToType, final boolean isMove, final DropboxInterface service, final SourcesFragment fragment, final String userName): " + item.getServerPath() + ";" + item.getName());
                                    // Each child file goes to copyFile with the descriptor as
                                    // itemTo, so the target service receives the descriptor's
                                    // server path and item id as the destination.
                                    return copyFile(siteToId, siteFromId, item, parent, crumb, seteToType, fragment, isMove, false);
                                }
                            });
                        } else {
                            // Completes at once without emitting, unless the subscriber has
                            // already unsubscribed.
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
                }).subscribeOn(AndroidSchedulers.mainThread())
                : null;
    }

    /**
     * Copies or moves a folder tree to another site as a chain of concatMap stages. First it lists
     * all folders below itemFrom, then creates matching folders on the target, then lists the
     * files of each source folder, and finally copies the files. newFolders, oldFolders and
     * pathToId are filled inside the first stage and read by the later ones. This works only
     * because concatMap runs each stage after the previous one has emitted.
     */
    public Observable<Response> copyOrMoveFolderOtherSources(final Site siteFrom, final Site siteTo, final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumb
            , final SourcesFragment sourcesFragment, final boolean isMove) {
        final String itemFromId = itemFrom.getId();
        final String itemToPath;
        final String itemToName;
        final String itemToId;
        // A null itemTo means the target root. An empty path and name and a null target item id
        // are then passed on to Tools.getNewPath and to the new folder items.
        if (itemTo != null) {
            itemToPath = itemTo.getServerPath();
            itemToName = itemTo.getName();
            itemToId = itemTo.getItemId();
        } else {
            itemToPath = "";
            itemToName = "";
            itemToId = null;
        }
        // oldFolders holds the source-side folders whose files are listed later. newFolders holds
        // their target-side counterparts, in the same order.
        final List<Item> newFolders = new ArrayList<>();
        final List<Item> oldFolders = new ArrayList<>();

        final int siteToType = siteTo.getType();
        final int siteFromId = siteFrom.getId();
        final int siteToId = siteTo.getId();
        final String movedFolderPath = itemFrom.getServerPath();
        final String movedFolderName = itemFrom.getName();
        // Maps a target folder path to the item id registered for it. This method puts in only the
        // first new folder; the target service's createFolderList receives the map as well. The
        // copy stage reads it back to find each descriptor's destination id.
        final HashMap<String, String> pathToId = new HashMap<>();
        // One service proxy for the source site is built here and used for the recursive listing.
        final DropboxInterface serviceFrom = getService(siteFromId, DOWNLOAD_URL);

        Observable<Item> recursiveItems = getFolderListRecursive(itemFrom, siteFrom, serviceFrom);
        recursiveItems.observeOn(AndroidSchedulers.mainThread());
        // toList waits for the full recursive listing, so folder creation starts only once every
        // folder below itemFrom is known.
        Observable<List<Response>> copiedFolders = recursiveItems.toList().concatMap(new Func1<List<Item>, Observable<? extends List<Response>>>() {
                    @Override
                    public Observable<? extends List<Response>> call(List<Item> items) {
                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                        User user = realm.where(User.class).equalTo("active", true).findFirst();
                        Observable<List<Response>> observable;

                        // Create all folders on the target site to move into
                        if (items != null && items.size() > 0) {
                            // If the first folder came without an id, it is replaced by the stored
                            // record for itemFrom, which then supplies the path used for the
                            // initial pathSize.
                            if (items.get(0).getId() == null) {
                                Item itemt = realm.where(Item.class).equalTo("id", itemFromId).findFirst();
                                items.set(0, itemt);
                            }
                            // pathSize starts as the segment count of the first folder's path.
                            // Example: "/a/b".split("/") gives "", "a" and "b", so 3. After each
                            // folder it takes that folder's count, which Tools.getNewPath receives
                            // for the next one, together with firstFolder, which is true only on
                            // the first pass.
                            int pathSize = items.get(0).getServerPath().split("/").length;
                            boolean firstFolder = true;

                            for (Item ee : items) {
                                // The source copy keeps the path, ids and name with an empty
                                // Folder, so listItemsOfFolderList can fill in files without
                                // touching stored records.
                                Item itemoldResult = new Item();
                                itemoldResult.setServerPath(ee.getServerPath());
                                itemoldResult.setIdPath(ee.getIdPath());
                                itemoldResult.setId(ee.getId());
                                itemoldResult.setItemId(ee.getItemId());
                                itemoldResult.setUser(user);
                                itemoldResult.setName(ee.getName());
                                itemoldResult.setFolderFlag(true);
                                itemoldResult.setFolder(new Folder());
                                oldFolders.add(itemoldResult);

                                // The target copy gets its path from Tools.getNewPath and the
                                // target parent's item id. Its local id is built from siteToId and
                                // the new path rather than from a remote id.
                                Item itemResult = new Item();
                                itemResult.setServerPath(Tools.getNewPath(siteToType, firstFolder, pathSize, true, ee.getServerPath(), ee.getName(), itemToPath, itemToName, movedFolderPath, movedFolderName));
                                itemResult.setItemId(itemToId);
                                itemResult.setId(Rest.generateItemId(siteToId, itemResult.getServerPath()));
                                itemResult.setUser(user);
                                itemResult.setName(ee.getName());
                                itemResult.setLastModified(ee.getLastModified());
                                itemResult.setFolderFlag(true);
                                itemResult.setFolder(new Folder());
                                newFolders.add(itemResult);
                                pathSize = ee.getServerPath().split("/").length;
                                firstFolder = false;
                            }

                            // The first new folder's path is mapped to itemToId, the target
                            // parent's item id.
                            if (newFolders.size() > 0) {
                                pathToId.put(newFolders.get(0).getServerPath(), newFolders.get(0).getItemId());
                            }

                            // The target service shares this context and reports to the fragment,
                            // not to this service's listener.
                            ServiceInterface service = SiteServiceFactory.getService(siteToType);
                            service.setContext(context);
                            service.setListener(sourcesFragment);
                            // toList collects every creation response, so file listing starts only
                            // after all folder creations have ended. With this class's
                            // createFolderList, a failed create is replaced by a made-up 201
                            // response, so one failure does not stop the rest.
                            observable = service.createFolderList(siteTo, newFolders, itemTo, pathToId).toList();
                        } else {
                            // With no folders this stage emits nothing. The later stages then
                            // never run, and the returned observable completes without copying
                            // anything.
                            observable = Observable.empty();
                        }
                        return observable;
                    }
                });

        copiedFolders.observeOn(AndroidSchedulers.mainThread());
        Observable<List<Item>> folderContents = copiedFolders.concatMap(new Func1<List<Response>, Observable<List<Item>>>() {
            @Override
            public Observable<List<Item>> call(List<Response> res) {
                // The creation responses are not used. The source folders in oldFolders are listed
                // in order and collected into one list.
                Observable<List<Item>> listFileObservable = listItemsOfFolderList(siteFromId, oldFolders).toList();
                return listFileObservable.observeOn(AndroidSchedulers.mainThread());
            }
        });

        return folderContents.concatMap(new Func1<List<Item>, Observable<Response>>() {
            @Override
            public Observable<Response> call(List<Item> files) {
                // -1 marks that no non-empty folder has been seen yet.
                int pathSize = -1;
                boolean firstFolder = true;
                ArrayList<Item> fileDirectories = new ArrayList<>();
                for (int i = 0; i < files.size(); i++) {
                    RealmList<Item> filesToCopy = new RealmList<>();
                    Item thisFolder = new Item();
                    Folder f = new Folder();
                    thisFolder.setFolder(f);
                    // Folders with no files get no descriptor and leave pathSize unchanged, but
                    // firstFolder still turns false after index 0. Example: if the first folder is
                    // empty and the second has files, the second is passed to Tools.getNewPath
                    // with firstFolder false.
                    if (files.get(i).getFolder().getItems().size() > 0) {
                        String elementPath = "";
                        for (Item currentItem : files.get(i).getFolder().getItems()) {
                            // Each file is rebuilt as an unsaved Item whose id is made from
                            // siteFromId and its remote id, so copyFile can look up the stored
                            // source record by that id.
                            Item item = new Item();
                            item.setItemId(currentItem.getItemId());
                            item.setName(currentItem.getName());
                            item.setId(Rest.generateItemId(siteFromId, item.getItemId()));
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

                        // elementPath is still empty at this point, so the first non-empty folder
                        // sets pathSize to 1: "".split("/") yields a single empty string.
                        if (pathSize == -1) {
                            pathSize = elementPath.split("/").length;
                        }

                        String folderPath = Tools.getNewPath(siteToType, firstFolder, pathSize, false, files.get(i).getServerPath(), files.get(i).getName(), itemToPath, itemToName, movedFolderPath, movedFolderName);
                        // One trailing "/" is cut, so "/t/a/" becomes "/t/a" before the id lookup
                        // and the descriptor path.
                        if (folderPath.lastIndexOf("/") == folderPath.length() - 1) {
                            folderPath = folderPath.substring(0, folderPath.length() - 1);
                        }
                        thisFolder.setServerPath(folderPath);
                        // The id is looked up under the path and name that the target registers
                        // the new folder by. A folder not registered in pathToId gets a null item id.
                        thisFolder.setItemId(pathToId.get(folderPath + "/" + files.get(i).getName()));
                        thisFolder.getFolder().setItems(filesToCopy);
                        // The descriptor's local id is built from the target site and its path,
                        // the same way as the ids made for newFolders.
                        thisFolder.setId(Rest.generateItemId(siteToId, folderPath));
                        fileDirectories.add(thisFolder);
                        // The next non-empty folder gets this folder's segment count; "/t/a" gives
                        // 3.
                        pathSize = folderPath.split("/").length;

                    }
                    firstFolder = false;
                }

                Observable<Response> o;
                if (fileDirectories.size() > 0) {
                    // All descriptors are handed over together, and isMove is passed along
                    // unchanged.
                    o = copyFileList(siteToId, siteFromId, fileDirectories, crumb, siteToType, isMove, sourcesFragment);
                } else {
                    // When no folder holds any file, the chain completes with no emission.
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

    /**
     * Copies one file across sites. It downloads the file from the source content host and writes
     * it to a local file unless the record is already cached or downloaded. It then uploads that
     * file through the target type's service. For a move with deleteFromServer, it deletes the
     * source on the server, then removes the local copy and updates the stored record.
     */
    private Observable<Response> copyFile(final int siteToId, final int siteFromId,
                                          final Item itemFrom, final Item itemTo,
                                          final LinkedHashMap<String, String> crumbs,
                                          final int siteToType,
                                          final SourcesFragment sourcesFragment,
                                          final boolean isMove, final boolean deleteFromServer) {
        // The "id:" prefix is removed from both ids before they are used for Realm lookups and
        // file names; an item id "id:abc" becomes "abc".
        final String itemFromId = itemFrom.getId().replace("id:", "");
        final String itemFromItemId = itemFrom.getItemId().replace("id:", "");
        final String itemFromName = itemFrom.getName();
        final String itemFromPath = itemFrom.getServerPath();
        final String itemFromIdPath = itemFrom.getIdPath();
        final boolean isFolder = itemFrom.isFolderFlag();
        final String itemToItemId;
        if (itemTo != null) {
            itemToItemId = itemTo.getItemId();
        } else {
            itemToItemId = null;
        }
        // Without a target, the path passed on is "0"; only SHAREPOINT2010 and SHAREPOINT2013
        // uploads receive it.
        final String itemToServerPath = itemTo != null ? itemTo.getServerPath() : "0";
        // itemFrom must carry a File record. Its etag is read here and is passed on only when the
        // source is deleted.
        final String eTag = itemFrom.getFile().getEtag();

        // The download sends the path JSON with an empty octet-stream body. Auth errors on the
        // source site go through onAuthError with siteFromId.
        return getService(siteFromId, CONTENT_URL)
                .downloadItem("{\"path\":\"" + itemFromPath + "\"}", new TypedByteArray("application/octet-stream", new byte[0]))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                    @Override
                    public Observable<String> call(Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<String>>() {
                            @Override
                            public Observable<String> call(Throwable throwable) {
                                return onAuthError(throwable.getMessage(), siteFromId);
                            }
                        });
                    }
                })
                .flatMap(new Func1<Response, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(Response response) {
                        // If the response has no body, this stream reads as empty and an empty
                        // file is written. If the body cannot be opened, the IOException ends
                        // the copy with an error.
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
                                e.printStackTrace();
                                return Observable.<Response>error(e);
                            }
                        }

                        // The stored source record is read by the stripped id. When there is none,
                        // an unsaved Item with a new File is built from the captured values, so an
                        // item not stored under that id is still copied.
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

                        // The root depends on the record: the local root when it is not marked
                        // downloaded, the cache root when it is.
                        StringBuilder path = new StringBuilder();
                        if (!item.getFile().isDownloaded()) {
                            path.append(Tools.getLocalRootFolder());
                        } else {
                            path.append(Tools.getCacheRootFolder(context));
                        }
                        // The directory part is the id with the item id removed, and the file name
                        // is the item id. Example: id "A/B/xyz" with item id "xyz" gives the
                        // directory "A/B/" under the root and the file "A/B/xyz". String.replace
                        // removes every occurrence, not just the last.
                        String pathToSave = item.getId().replace(item.getItemId(), "");
                        path.append(pathToSave);

                        java.io.File parentDir = new java.io.File(path.toString());
                        if (!parentDir.exists()) {
                            //noinspection ResultOfMethodCallIgnored
                            parentDir.mkdirs();
                        }

                        path.append(item.getItemId());
                        java.io.File targetFile = new java.io.File(path.toString());

                        // The body is written only when the record is neither cached nor
                        // downloaded; otherwise the file already at targetFile is uploaded as it
                        // is. After the write, the cached flag and the times are set in a
                        // transaction on this Realm.
                        if (!item.isCached() && !item.getFile().isDownloaded()) {
                            try {
                                if (!targetFile.exists()) {
                                    //noinspection ResultOfMethodCallIgnored
                                    targetFile.createNewFile();
                                }
                                Rest.saveBytesToFile(in, path.toString());
                                realm.beginTransaction();
                                item.setCached(true);
                                item.setLastModified(new Date().getTime());
                                item.setLastOpenedDate(new Date().getTime());
                                realm.commitTransaction();
                            } catch (IOException e) {
                                e.printStackTrace();
                                return Observable.<Response>error(e);
                            }
                        }

                        String[] pathParts = targetFile.getPath().split("\\.");
                        MimeTypeMap myMime = MimeTypeMap.getSingleton();
                        String mimeType = myMime.getMimeTypeFromExtension(pathParts[pathParts.length - 1]);

                        if (mimeType == null) {
                            mimeType = "*/*";
                        }
                        TypedFile fileToSend = new TypedFile(mimeType, targetFile);

                        // The upload goes through the service of the target site type, with this
                        // context and the fragment as listener.
                        ServiceInterface service = SiteServiceFactory.getService(siteToType);
                        service.setContext(context);
                        service.setListener(sourcesFragment);
                        Observable<Response> observable;

                        // Each target type takes a different uploadFile overload. SHAREPOINT2010
                        // and SHAREPOINT2013 get the target server path and crumbs, GOOGLEDRIVE
                        // gets the target item id and crumbs, and ONEDRIVE gets the local file
                        // path and the target Item. Every other type gets the two Items and the
                        // TypedFile. Only the ONEDRIVE branch adds no observeOn(mainThread).
                        if (siteToType == Site.Type.SHAREPOINT2010.getValue() || siteToType == Site.Type.SHAREPOINT2013.getValue()) {
                            observable = service.uploadFile(siteToId, itemFromName, itemToServerPath, fileToSend, crumbs).observeOn(AndroidSchedulers.mainThread());
                        } else if (siteToType == Site.Type.GOOGLEDRIVE.getValue()) {
                            observable = service.uploadFile(siteToId, itemFromName, itemToItemId, fileToSend, crumbs).observeOn(AndroidSchedulers.mainThread());
                        } else if (siteToType == Site.Type.ONEDRIVE.getValue()) {
                            String fileToUploadPath = fileToSend.file().getPath();
                            observable = service.uploadFile(siteToId, fileToUploadPath, itemFromName, itemTo);
                        } else {
                            observable = service.uploadFile(siteToId, itemFrom, itemTo, fileToSend).observeOn(AndroidSchedulers.mainThread());
                        }
                        return observable;
                    }
                }).flatMap(new Func1<Response, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(Response response) {
                        // Runs once per upload response. The source is deleted on the server only
                        // for a move that asked for it; otherwise this step emits nothing.
                        if (isMove && deleteFromServer) {
                            return deleteFromServer(siteFromId, itemFromPath, itemFromItemId, isFolder, eTag).observeOn(AndroidSchedulers.mainThread());
                        } else {
                            return Observable.empty();
                        }
                    }
                }).concatMap(new Func1<Response, Observable<? extends Response>>() {
                    // The cleanup below runs once per Response from the delete step. It is
                    // therefore reached only when isMove and deleteFromServer are both true and
                    // the delete emitted a response. Plain copies, and files copied through
                    // copyFileList, end before it.
                    @Override
                    public Observable<? extends Response> call(Response response) {
                        return Observable.create(new Observable.OnSubscribe<Response>() {
                            @Override
                            public void call(final Subscriber<? super Response> subscriber) {
                                // Remove the local copy; on move also drop the record from Realm
                                Log_OC.i(LOG_TAG, "copyFile(final int siteToId, final int siteFromId, final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumbs, final int siteToType, final SourcesFragment sourcesFragment, final boolean isMove, final boolean deleteFromServer): Delete from realm");
                                // executeTransaction with a callback completes the subscriber from
                                // onSuccess and fails it from onError, so the chain ends only
                                // after the Realm change is done.
                                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        Item item = realm.where(Item.class).equalTo("id", itemFromId).findFirst();
                                        if (item != null) {
                                            // The local file at a root plus itemFromId is removed:
                                            // the cache root when the record is not marked
                                            // downloaded, the local root when it is.
                                            if (!item.getFile().isDownloaded()) {
                                                Tools.removeFile(Tools.getCacheRootFolder(context) + itemFromId);
                                            } else {
                                                Tools.removeFile(Tools.getLocalRootFolder() + itemFromId);
                                            }
                                            // A move drops the stored record; a copy keeps it but
                                            // marks it neither synchronized nor cached.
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
                                        Log_OC.e(LOG_TAG, "copyFile(final int siteToId, final int siteFromId, final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumbs, final int siteToType, final SourcesFragment sourcesFragment, final boolean isMove, final boolean deleteFromServer): " + e.getMessage());
                                        subscriber.onError(e);
                                    }
                                });
                            }
                        });
                    }
                });
    }

    /**
     * Copies a single file to another site through copyFile with deleteFromServer true, so a move
     * also deletes the source on the server.
     */
    private Observable<Response> copyOrMoveFileOtherSources(final Site siteFrom, final Site siteTo, final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumbs, final SourcesFragment sourcesFragment, final boolean isMove) {
        final int siteFromId = siteFrom.getId();
        final int siteToId = siteTo.getId();
        final int siteToType = siteTo.getType();

        return copyFile(siteToId, siteFromId, itemFrom, itemTo, crumbs, siteToType, sourcesFragment, isMove, true);
    }

    /**
     * Dispatches one copy or move. Within one site, a server-side copy or move is sent. Across
     * sites, the target's existence is checked first through the target type's service, and then
     * the folder path or the file path is chosen.
     */
    @Override
    public Observable<Response> copy(final Site siteFrom, final Site siteTo, final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumb
            , final SourcesFragment sourcesFragment, final boolean isMove) {

        final int siteFromId = siteFrom.getId();
        final int siteToId = siteTo.getId();
        final int siteToType = siteTo.getType();
        final boolean isFolder = itemFrom.isFolderFlag();

        // For a folder, getItems starts its own subscription that refreshes the folder's stored
        // subtree; the copy does not wait for it.
        if (isFolder) {
            getItems(itemFrom);
        }

        // Sites are told apart by id only, so two sites of the same type with different ids take
        // the cross-site path.
        if (siteFromId != siteToId) {
            ServiceInterface service = SiteServiceFactory.getService(siteToType);
            service.setContext(context);
            service.setListener(sourcesFragment);
            // An error from the check ends the chain before any copy starts.
            return service.checkIfExists(itemTo)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .flatMap(new Func1<Response, Observable<Response>>() {
                        @Override
                        public Observable<Response> call(Response response) {
                            return isFolder ? copyOrMoveFolderOtherSources(siteFrom, siteTo, itemFrom, itemTo, crumb, sourcesFragment, isMove) : copyOrMoveFileOtherSources(siteFrom, siteTo, itemFrom, itemTo, crumb, sourcesFragment, isMove);
                        }
                    });
        } else {
            return copyOfTheSameSource(itemFrom, itemTo, isMove);
        }
    }

    /**
     * Copies or moves inside the source site with one request, taking the site from the source
     * item's id. The destination is the target path plus the last segment of the source path.
     * Example: "/a/b.txt" into "/c" gives "/c/b.txt", and into the root (null itemTo) gives
     * "/b.txt".
     */
    private Observable<Response> copyOfTheSameSource(final Item itemFrom, Item itemTo, final boolean isMove) {
        int siteId = getSiteOf(itemFrom).getId();
        String itemToId;
        if(itemTo != null) {
            itemToId = itemTo.getServerPath();
        }else{
            itemToId = "";
        }

        String method;
        // method is sent only through copy(), whose branch runs only when isMove is false, so it
        // is "copy" there; moveItem takes no method.
        if(isMove){
            method = "move";
        }else{
            method = "copy";
        }
        String outputName = "/" + itemFrom.getServerPath().substring(itemFrom.getServerPath().lastIndexOf("/") + 1);
        final TypedString requestBody = new TypedString("{\"from_path\": \"" + itemFrom.getServerPath() + "\",\"to_path\": \"" + itemToId + outputName + "\"}");

        // Both branches emit nothing on success: the response is logged and replaced by an empty
        // observable, so callers see only completion.
        return isMove ? getService(siteId, DOWNLOAD_URL).moveItem(requestBody).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                    @Override
                    public Observable<String> call(Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<String>>() {
                            @Override
                            public Observable<String> call(Throwable throwable) {
                                return onAuthError(throwable.getMessage(), siteId);
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .concatMap(new Func1<Response, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(Response response) {
                        Log_OC.i(LOG_TAG, "copyOfTheSameSource(final Item itemFrom, Item itemTo, final boolean isMove): Copying file success");
                        return Observable.empty();
                    }
                }) :
                getService(siteId, DOWNLOAD_URL).copy(method, requestBody)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                            @Override
                            public Observable<String> call(Observable<? extends Throwable> observable) {
                                return observable.flatMap(new Func1<Throwable, Observable<String>>() {
                                    @Override
                                    public Observable<String> call(Throwable throwable) {
                                        return onAuthError(throwable.getMessage(), siteId);
                                    }
                                });
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .concatMap(new Func1<Response, Observable<Response>>() {
                            @Override
                            public Observable<Response> call(Response response) {
                                Log_OC.i(LOG_TAG, "copyOfTheSameSource(final Item itemFrom, Item itemTo, final boolean isMove): Copying file success");
                                return Observable.empty();
                            }
                        });
    }

    /**
     * Downloads item's content into the local or the cache tree and hands the stream to a
     * DownloadFileTask, which is given the listener. Unlike most requests here, this chain has no
     * retryWhen, so any HTTP error goes straight to onError with the "downloadFile-errorMessage"
     * tag. onCompleted reports nothing.
     */
    @Override
    public void downloadFile(final Item item, final boolean saveLocally, final ItemAction action) {
        final Site site = getSiteOf(item);
        final int siteId = site.getId();
        final String itemId = item.getId();
        getService(siteId, CONTENT_URL)
                .downloadItem("{\"path\":\"" + item.getServerPath() + "\"}", new TypedByteArray("application/octet-stream", new byte[0]))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<Response, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(final Response response) {
                        return Observable.create(new Observable.OnSubscribe<Response>() {
                            @Override
                            public void call(final Subscriber<? super Response> subscriber) {
                                // This work runs when the inner observable is subscribed, after
                                // observeOn(mainThread), so file creation and the Realm writes run
                                // on the main thread.
                                try {
                                    InputStream in = new InputStream() {
                                        @Override
                                        public int read() throws IOException {
                                            return -1;
                                        }
                                    };
                                    if (response.getBody() != null) {
                                        in = response.getBody().in();
                                    }

                                    // saveLocally selects the local root; otherwise the cache root
                                    // is used.
                                    StringBuilder path = new StringBuilder();
                                    if (saveLocally) {
                                        path.append(Tools.getLocalRootFolder());
                                    } else {
                                        path.append(Tools.getCacheRootFolder(context));
                                    }

                                    final Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                    // The stored record must exist. Its item id and id lose the
                                    // "id:" prefix in a committed transaction, so the record keeps
                                    // the stripped ids after this call.
                                    Item i = realm.where(Item.class).equalTo("id", itemId).findFirst();
                                    realm.beginTransaction();
                                    i.setItemId(i.getItemId().replace("id:", ""));
                                    i.setId(i.getId().replace("id:", ""));
                                    realm.commitTransaction();

                                    // Uses the same layout as copyFile: the directory comes from
                                    // the id minus the item id, and the file is named by the item
                                    // id.
                                    String pathToSave = i.getId().replace(i.getItemId(), "");
                                    path.append(pathToSave);

                                    java.io.File parentDir = new java.io.File(path.toString());
                                    if (!parentDir.exists()) {
                                        //noinspection ResultOfMethodCallIgnored
                                        parentDir.mkdirs();
                                    }

                                    path.append(i.getItemId());
                                    java.io.File targetFile = new java.io.File(path.toString());
                                    if (!targetFile.exists()) {
                                        //noinspection ResultOfMethodCallIgnored
                                        targetFile.createNewFile();
                                    }

                                    // The task receives the body length, the target path, the
                                    // action, this Realm instance and the id captured before
                                    // stripping.
                                    DownloadFileTask task = new DownloadFileTask(context, response.getBody().length(), path.toString(), action, realm, itemId);
                                    task.setListener(listener);
                                    task.execute(in);

                                    // The flags and times are written right after the task is
                                    // started; then the Realm is closed and the subscriber
                                    // completes.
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
                                    subscriber.onCompleted();
                                } catch (IOException e) {
                                    Log_OC.e(LOG_TAG, "downloadFile(Item item, final boolean saveLocally, final ItemAction action): " + e.getMessage());
                                    subscriber.onError(e);
                                }
                            }
                        });
                    }
                })
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log_OC.e(LOG_TAG, "downloadFile(Item item, final boolean saveLocally, final ItemAction action): " + e.getMessage());
                        listener.onError("downloadFile-errorMessage", e.getMessage());
                    }

                    @Override
                    public void onNext(Response o) {

                    }
                });
    }

    /**
     * Hands the download to the system DownloadManager instead of Rx. The request uses a fixed
     * content URL with the item's server path appended and an Authorization: Bearer header with
     * the site's access token. A DownloadReceiver listens for ACTION_DOWNLOAD_COMPLETE and is
     * built with the listener passed in, not the field.
     */
    @Override
    public void downloadFileToDevice(Item item, serviceResultListener listener) {
        Site site = getSiteOf(item);
        // The server path is appended directly to the URL, without the JSON argument that
        // downloadItem uses.
        String downloadUrl = "https://content.dropboxapi.com/1/files/auto" + item.getServerPath();
        String token = site.getDropboxSite().getAccessToken();
        DownloadManager  dm = (DownloadManager ) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.addRequestHeader("Authorization", "Bearer " + token);
        // A new receiver is registered on each call, before the request is enqueued, so it is in
        // place when the download ends.
        DownloadReceiver receiver = new DownloadReceiver(listener);
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        dm.enqueue(request);
    }

    /**
     * Uploads a file kept under the local root and overwrites any file at the destination. The
     * destination is "/" plus the name at the root (null itemTo), or the target path, "/" and the
     * name. A missing local file is reported as an error with the file_not_exists string, and no
     * request is made.
     */
    @Override
    public void uploadFile(final Site site, final Item itemFrom, Item itemTo, final LinkedHashMap<String, String> crumb) {

        String destination;
        if (itemTo == null) {
            destination = "/" + itemFrom.getName();
        } else {
            destination = itemTo.getServerPath() + "/" + itemFrom.getName();
        }

        // The local file is looked up at the local root plus itemFrom's full id.
        final java.io.File fileToUpload = new java.io.File(Tools.getLocalRootFolder() + itemFrom.getId());
        final int siteId = site.getId();
        // The progress listener is given to CountingTypedFile together with the file.
        // DocumentProgress holds the shared dialog state that transferred, finishing, start and
        // isCancel read or update.
        ProgressListener progressListener = new ProgressListener() {
            @Override
            public void transferred(long num, long total) {
                final int numF = (int) num;
                final int totalF = (int) total;
                // Once cancel is set, each progress report only hides the dialog. The request runs
                // on Schedulers.io, so dialog updates are posted with runOnUiThread, which needs
                // context to be an Activity.
                if (DocumentProgress.isCancelProgress()) {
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

            @Override
            public void finishing(long total) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DocumentProgress.setTextView("Finishing");
                    }
                });
            }

            @Override
            public void start() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DocumentProgress.setTextView("Uploading");
                    }
                });
            }

            // Exposes the same cancel flag, so the code holding this listener can check it during
            // the transfer.
            @Override
            public boolean isCancel() {
                return DocumentProgress.isCancelProgress();
            }
        };

        if (fileToUpload.exists()) {
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            // The extension is the text after the last "." in the name: "a.b.pdf" gives "pdf", and
            // a name without a dot is looked up whole.
            String mimeType = myMime.getMimeTypeFromExtension(itemFrom.getName().substring(itemFrom.getName().lastIndexOf(".") + 1));
            if (mimeType == null) {
                mimeType = "**/*//*";
            }
            getService(siteId, CONTENT_URL)
                    .uploadItem("{\"path\":\"" + destination + "\", \"mode\": \"overwrite\"}", new CountingTypedFile(mimeType, fileToUpload, progressListener, context))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                        @Override
                        public Observable<?> call(Observable<? extends Throwable> observable) {
                            return observable.flatMap(new Func1<Throwable, Observable<?>>() {
                                @Override
                                public Observable<?> call(Throwable throwable) {
                                    return onAuthError(throwable.getMessage(), siteId);
                                }
                            });
                        }
                    })
                    .subscribe(new Subscriber<Object>() {
                        @Override
                        public void onCompleted() {
                            listener.onSuccess("uploadFile");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log_OC.e(LOG_TAG, "uploadFile(Site site, Item itemFrom, Item itemTo, LinkedHashMap<String, String> crumb): " + e.getMessage());
                            listener.onError("uploadFile", e.getMessage());
                        }

                        @Override
                        public void onNext(Object o) {

                        }
                    });
        } else {
            listener.onError("uploadFile", context.getString(R.string.file_not_exists));
        }
    }

    /**
     * Performs the same upload as the Item overload, but from any local path. The remote name is
     * the part after the last "/": "/x/y/a.pdf" becomes "a.pdf", which is sent to "/a.pdf" at the
     * root or to the target path plus "/a.pdf".
     */
    @Override
    public void uploadFile(Site site, final String fileToUploadPath, Item itemTo) {
        String fileName = fileToUploadPath.substring(fileToUploadPath.lastIndexOf("/") + 1);
        String destination;
        if (itemTo == null) {
            destination = "/" + fileName;
        } else {
            destination = itemTo.getServerPath() + "/" + fileName;
        }
        final java.io.File fileToUpload = new java.io.File(fileToUploadPath);
        final int siteId = site.getId();
        ProgressListener progressListener = new ProgressListener() {
            @Override
            public void transferred(long num, long total) {
                final int numF = (int) num;
                final int totalF = (int) total;
                if (DocumentProgress.isCancelProgress()) {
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

            @Override
            public void finishing(long total) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DocumentProgress.setTextView("Finishing");
                    }
                });
            }

            @Override
            public void start() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DocumentProgress.setTextView("Uploading");
                    }
                });
            }

            @Override
            public boolean isCancel() {
                return DocumentProgress.isCancelProgress();
            }
        };

        if (fileToUpload.exists()) {
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            // The extension is taken from the full path, so a dot in a directory name counts when
            // the file name has none: "/x.d/file" looks up "d/file".
            String mimeType = myMime.getMimeTypeFromExtension(fileToUploadPath.substring(fileToUploadPath.lastIndexOf(".") + 1));
            if (mimeType == null) {
                mimeType = "**/*//*";
            }
            getService(siteId, CONTENT_URL)
                    .uploadItem("{\"path\":\"" + destination + "\", \"mode\": \"overwrite\"}", new CountingTypedFile(mimeType, fileToUpload, progressListener, context))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                        @Override
                        public Observable<?> call(Observable<? extends Throwable> observable) {
                            return observable.flatMap(new Func1<Throwable, Observable<?>>() {
                                @Override
                                public Observable<?> call(Throwable throwable) {
                                    return onAuthError(throwable.getMessage(), siteId);
                                }
                            });
                        }
                    })
                    .subscribe(new Subscriber<Object>() {
                        @Override
                        public void onCompleted() {
                            listener.onSuccess("uploadFile");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log_OC.e(LOG_TAG, "uploadFile(Site site, String fileToUploadPath, Item itemTo): " + e.getMessage());
                            listener.onError("uploadFile", e.getMessage());
                        }

                        @Override
                        public void onNext(Object o) {

                        }
                    });
        } else {
            listener.onError("uploadFile", context.getString(R.string.file_not_exists));
        }
    }

    /**
     * Runs copy for every item at once through flatMap and reports a single "move" or "copy"
     * success after toList has collected them all. The first error ends the whole batch with one
     * onError report. Results go only through the listener; the method returns null.
     */
    @Override
    public Observable<Response> copyItems(final Site siteFrom, final Site siteTo, List<Item> itemsToAction, final Item itemTo,
                                      final LinkedHashMap<String, String> crumb, final SourcesFragment sourcesFragment, final boolean isMove) {

        // Each item's copy chain, including the cross-site folder stages, is subscribed here and
        // starts now.
        Observable.from(itemsToAction).flatMap(new Func1<Item, Observable<?>>() {
            @Override
            public Observable<?> call(Item item) {
                return copy(siteFrom, siteTo, item, itemTo, crumb, sourcesFragment, isMove);
            }
        }).toList().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
                String s = isMove ? "move" : "copy";
                listener.onSuccess(s);
                // For a WebDAV target, a broadcast asks for the destination to be reloaded. It is
                // sent only when itemTo is non-null.
                if(siteTo.getType() == Site.Type.WEBDAV.getValue() && itemTo != null) {
                    // The action is String.valueOf of the DOWNLOAD_FOR_COPY constant, and the
                    // "itemToId" extra carries the target's server path rather than an id.
                    Intent i = new Intent(String.valueOf(ItemAction.DOWNLOAD_FOR_COPY));
                    i.putExtra("itemToId", itemTo.getServerPath());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                }
            }

            @Override
            public void onError(Throwable e) {
                Log_OC.e(LOG_TAG, "copyItems(final Site siteFrom, final Site siteTo, List<Item> itemsToAction, final Item itemTo, final LinkedHashMap<String, String> crumb, final SourcesFragment sourcesFragment, final boolean isMove): " + e.getMessage());
                listener.onError("copyItems(final Site siteFrom, final Site siteTo, List<Item> itemsToAction, final Item itemTo, final LinkedHashMap<String, String> crumb, final SourcesFragment sourcesFragment, final boolean isMove): ", e.getMessage());
            }

            // Called once, with the collected list, since toList comes before subscribe.
            @Override
            public void onNext(Object o) {
                Log_OC.i("copyItems", "Kopiuje kolejny");
            }
        });


        return null;
    }

    /**
     * Uploads fileToSend to the target path plus "/" and the item's name, or to "/" plus the name
     * when itemTo is null. It overwrites any existing file and reports no progress. The response
     * observable is returned unsubscribed for the caller to chain.
     */
    @Override
    public Observable<Response> uploadFile(final int siteId, final Item itemFrom, final Item itemTo, final TypedFile fileToSend) {
        String s = itemTo == null ? "/" + itemFrom.getName() : itemTo.getServerPath() + "/" + itemFrom.getName();
        return getService(siteId, CONTENT_URL).uploadItem("{\"path\":\"" + s + "\", \"mode\": \"overwrite\"}", fileToSend)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<?>>() {
                            @Override
                            public Observable<?> call(Throwable throwable) {
                                return onAuthError(throwable.getMessage(), siteId);
                            }
                        });
                    }
                });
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
     * Deletes by path and returns the response observable unsubscribed. It runs on a new thread
     * and goes through onAuthError on failure.
     */
    @Override
    public Observable<Response> deleteFromServer(final int siteId, String itemPath, String itemId, boolean isFolder, String itemEtag) {
        return getService(siteId, DOWNLOAD_URL)
                .deleteItem(new TypedString("{\"path\":\"" + itemPath + "\"}"))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<?>>() {
                            @Override
                            public Observable<?> call(Throwable throwable) {
                                return onAuthError(throwable.getMessage(), siteId);
                            }
                        });
                    }
                });
    }

    /**
     * Deletes one item, reading the site from its id, and emits the item itself when the server
     * answers 200, so deleteItemsFromServer can report which item went.
     */
    private Observable<Item> deleteFromServer(Item item) {
        Site site = getSiteOf(item);
        final int siteId = site.getId();
        return getService(siteId, DOWNLOAD_URL)
                .deleteItem(new TypedString("{\"path\":\"" + item.getServerPath() + "\"}"))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<?>>() {
                            @Override
                            public Observable<?> call(Throwable throwable) {
                                return onAuthError(throwable.getMessage(), siteId);
                            }
                        });
                    }
                })
                .flatMap(new Func1<Response, Observable<Item>>() {
                    @Override
                    public Observable<Item> call(Response response) {
                        // Emit the deleted item only when the server answered 200
                        return response.getStatus() == 200 ? Observable.just(item) : Observable.error(new Exception(response.getReason()));
                    }
                });
    }

    /**
     * Check-out, check-in, undo-checkout and check-out comment have no effect for this site type
     * and report nothing.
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
     * Renames by moving the item within the same parent. The new path is the old path up to and
     * including the last "/", plus newName. Example: "/a/old.txt" with "new.txt" gives
     * "/a/new.txt". There is no retryWhen, so an auth error goes straight to onError; success
     * reports "renameItem;" plus the new name.
     */
    @Override
    public void renameItem(Item item, String newName) {
        final String title = newName;
        Site site = getSiteOf(item);
        final int siteId = site.getId();
        String currentPath = item.getServerPath().substring(0, item.getServerPath().lastIndexOf("/") + 1);
        getService(siteId, DOWNLOAD_URL)
                .moveItem(new TypedString("{\"from_path\":\"" + item.getServerPath() + "\", \"to_path\":\"" + currentPath + newName + "\"}"))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Response, Object>() {
                    @Override
                    public Object call(Response response) {
                        return response;
                    }
                })
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        listener.onSuccess("renameItem;" + title);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log_OC.e(LOG_TAG, "renameItem(Item item, String newName): " + e.getMessage());
                        listener.onError("renameItem", e.getMessage());
                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });
    }

    /**
     * Searches file names from the root, asking for at most 100 results from offset 0, and passes
     * only file hits to searchListener.onSuccess after SyncTool.syncSearchItems.
     * subscribeOn(newThread) comes before observeOn(mainThread), so the mapping and sync run on
     * the new thread while the listener is called on the main thread. There is no retryWhen, so
     * every error goes straight to searchListener.onError.
     */
    @Override
    public Subscription search(Site site, String searchText) {

        final int siteId = site.getId();
        // Escape the query so it stays a valid JSON string
        String query = searchText != null ? searchText.replace("\\", "\\\\").replace("\"", "\\\"") : null;
        // A null searchText is concatenated as the text null, so the query becomes the four
        // letters null. As an example of the escaping, a"b is sent as a\"b.
        return getService(siteId, DOWNLOAD_URL)
                .search(new TypedString("{\"path\": \"\",\"query\": \"" + query + "\",\"start\": 0,\"max_results\": 100,\"mode\": \"filename\"}"))
                .map(new Func1<SearchBody, List<Item>>() {
                    @Override
                    public List<Item> call(SearchBody searchBody) {
                        List<Metadata> items = Arrays.asList(searchBody.getItems());
                        List<Item> result = new ArrayList<>();
                        for (Metadata i : items) {
                            // Folder hits are dropped, so only files reach the listener.
                            if (!i.getItem().isFolder()) {
                                Item item = new Item();
                                item.setItemId(i.getItem().getId());
                                item.setName(i.getItem().getName());
                                item.setFolderFlag(i.getItem().isFolder());
                                item.setServerPath(i.getItem().getPathLower());
                                if (!i.getItem().isFolder()) {
                                    item.setLastModified(Tools.parseMcmDateToLong(i.getItem().getClientModified()));
                                    item.setFile(new File());
                                    item.setFormat(Tools.getFileFormat(i.getItem().getName()));
                                    item.getFile().setSize(i.getItem().getSize());
                                }
                                item.setId(Rest.generateItemId(siteId, item.getItemId()));
                                result.add(item);
                            }
                        }
                        SyncTool.syncSearchItems(result, context);
                        return result;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Item>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log_OC.e(LOG_TAG, "search(Site site, String searchText): " + e.getMessage());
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

    /**
     * Checks with a metadata request that item still exists. Success reports
     * "fileExists;name;id;callPlace;position", so the listener gets back where the check came
     * from. On failure, a snackbar with file_not_exists is shown on the activity content view, and
     * an error is reported under "fileExists;" plus the name, with " FOLDER" appended to the
     * message for folders.
     */
    @Override
    public void checkIfExists(final Item item, final String callPlace, final int position) {
        Site site = getSiteOf(item);
        final int siteId = site.getId();
        final boolean isFolder = item.isFolderFlag();
        getService(siteId, DOWNLOAD_URL)
                .metadata(new TypedString("{\"path\":\"" + item.getServerPath() + "\"}"))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<?>>() {
                            @Override
                            public Observable<?> call(Throwable throwable) {
                                return onAuthError(throwable.getMessage(), siteId);
                            }
                        });
                    }
                })
                .map(new Func1<Response, Object>() {
                    @Override
                    public Object call(Response response) {
                        return null;
                    }
                })
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        listener.onSuccess("fileExists;" + item.getName() + ";" + item.getId() + ";" + callPlace + ";" + position);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log_OC.e(LOG_TAG, "checkIfExists(final Item item, final String callPlace, final int position): " + e.getMessage());
                        Snackbar snackbar = Snackbar.make(((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content), context.getString(R.string.file_not_exists), 0);
                        snackbar.show();
                        if (isFolder) {
                            listener.onError("fileExists;" + item.getName(), e.getMessage() + " FOLDER");
                        } else {
                            listener.onError("fileExists;" + item.getName(), e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });
    }

    /**
     * Returns the metadata response observable unsubscribed. copy uses it as a gate before a
     * cross-site transfer, and any error, after onAuthError, ends that transfer.
     */
    @Override
    public Observable<Response> checkIfExists(final Item item) {

        // A null item, meaning the site root, exists: one made-up response is emitted without a
        // request.
        if(item == null){
            return Observable.just(new Response("url", 201, "OK", new ArrayList<retrofit.client.Header>(), null));
        }
        Site site = getSiteOf(item);
        final int siteId = site.getId();

        return getService(siteId, DOWNLOAD_URL)
                .metadata(new TypedString("{\"path\":\"" + item.getServerPath() + "\"}"))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<?>>() {
                            @Override
                            public Observable<?> call(Throwable throwable) {
                                return onAuthError(throwable.getMessage(), siteId);
                            }
                        });
                    }
                });
    }

    @Override
    public Observable<CollectionsListData> testMethodGetListDataURL(Site site) {
        return null;
    }

    /**
     * Returns true as soon as one entry is not a folder; an empty list gives false. data must be
     * non-null, since size() is called on it.
     */
    private boolean checkItemsHasFile(List<Item> data) {
        if (data.size() > 0) {
            for (Item item : data) {
                if (!item.isFolderFlag()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Applies the same test to folder entries: true on the first folder, false for an empty list.
     */
    private boolean checkItemsHasFolder(List<Item> data) {
        if (data.size() > 0) {
            for (Item item : data) {
                if (item.isFolderFlag()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a Retrofit proxy of DropboxInterface for the stored site with the given base URL. The
     * site is read from a new Realm instance on each call, so every request uses the site record
     * as stored at that moment.
     */
    private DropboxInterface getService(int siteId, String downloadUrl) {
        Class<DropboxInterface> serviceClass = DropboxInterface.class;
        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        Site site = realm.where(Site.class).equalTo("id", siteId).findFirst();
        return ServiceFactory.createRetrofitService(serviceClass, site, downloadUrl, context, false);
    }

    /**
     * Decides what a failed request turns into by looking for substrings in the error message. A
     * message containing "401", "403" or "404" becomes the de-authorization observable, "end of
     * stream" becomes an error with that text, and "409" becomes an error "409". The checks run in
     * that order, so a message holding both "404" and "409" takes the auth branch. Any other
     * message throws here, a null one through contains, and that ends the chain.
     */
    private Observable<String> onAuthError(String message, int siteId) {
        Observable<String> result;
        if (message.contains("401") || message.contains("403") || message.contains("404")) {
            result = getAuthService(siteId);
        } else if (message.contains("end of stream")) {
            result = Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    subscriber.onError(new RuntimeException("end of stream"));
                }
            });
        } else if (message.contains("409")) {
            result = Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    subscriber.onError(new RuntimeException("409"));
                }
            });
        } else {
            throw new RuntimeException(message);
        }
        return result;
    }

    /**
     * On subscription, marks the stored site unauthorized and sends a local
     * MCM_CHECK_AUTHORIZATION broadcast carrying MCM_SITE_ID, so that a receiver can start
     * authorization again. The work runs on a new thread, and the observable emits no item.
     */
    private Observable<String> getAuthService(final int siteId) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // The site is loaded, flagged and written back in one transaction, and the Realm
                // is closed before the broadcast.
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
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Refreshes the stored subtree under item. One request syncs its files, a second request to
     * the same path syncs its subfolders, and each subfolder is then refreshed the same way. The
     * method subscribes itself and also returns the same observable, so a caller that subscribes
     * again repeats the requests. Errors are only logged.
     */
    public Observable<Body> getItems(final Item item) {
        Site site = getSiteOf(item);
        final int siteId = site.getId();
        final String itemId = item.getId();
        final String itemPath = item.getServerPath();

        // Like the private getFileList, this first request keeps only files. observeOn(mainThread)
        // precedes the map, so its Realm work runs on the main thread.
        Observable<Body> observable = getService(siteId, DOWNLOAD_URL)
                .getFileElements(new TypedString("{\"path\":\"" + item.getServerPath() + "\"}"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                    @Override
                    public Observable<String> call(Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<String>>() {
                            @Override
                            public Observable<String> call(Throwable throwable) {
                                return onAuthError(throwable.getMessage(), siteId);
                            }
                        });
                    }
                })
                .map(new Func1<Body, Body>() {
                    @Override
                    public Body call(Body body) {
                        // This map writes the file entries into Realm and returns null. The value
                        // does not matter, since the next flatMap ignores its argument.
                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                        List<Item> refreshedItems = new ArrayList<>();
                        User user = realm.where(User.class).equalTo("active", true).findFirst();
                        Site siteResult = realm.where(Site.class).equalTo("id", siteId).findFirst();
                        Item itemResult = realm.where(Item.class).equalTo("id", itemId).findFirst();

                        List<com.cyravia.mcm.rest.pojo.dropbox.Item> items = new ArrayList<>(Arrays.asList(body.getItems()));
                        if (!items.isEmpty()) {
                            for (com.cyravia.mcm.rest.pojo.dropbox.Item i : items) {
                                if (!i.isFolder()) {
                                    Item item = new Item();
                                    item.setItemId(i.getId());
                                    item.setName(i.getName());
                                    item.setFolderFlag(false);
                                    if (!i.isFolder()) {
                                        item.setServerPath(i.getPathLower());
                                        item.setLastModified(Tools.parseMcmDateToLong(i.getClientModified()));
                                        item.setFile(new File());
                                        item.setUser(user);
                                        item.setFormat(Tools.getFileFormat(i.getName()));
                                        item.getFile().setSize(i.getSize());
                                    }
                                    item.setId(Rest.generateItemId(siteResult.getId(), item.getItemId()));
                                    refreshedItems.add(item);
                                }
                            }
                        }
                        SyncTool.syncItems(realm, false, itemResult, refreshedItems, context);
                        realm.close();
                        return null;
                    }
                })
                .flatMap(new Func1<Body, Observable<Body>>() {
                    @Override
                    public Observable<Body> call(Body body) {
                        // Lists the same path again; this second Body is the one onNext uses for
                        // subfolders.
                        return getService(siteId, DOWNLOAD_URL)
                                .getFileElements(new TypedString("{\"path\":\"" + itemPath + "\"}"));
                    }
                }).retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                    @Override
                    public Observable<String> call(Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<String>>() {
                            @Override
                            public Observable<String> call(Throwable throwable) {
                                return onAuthError(throwable.getMessage(), siteId);
                            }
                        });
                    }
                });

        observable.subscribe(new Subscriber<Body>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log_OC.e(LOG_TAG, "getItems(Item item): " + e.getMessage());
            }

            @Override
            public void onNext(Body body) {
                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                List<Item> refreshedItems = new ArrayList<>();
                User user = realm.where(User.class).equalTo("active", true).findFirst();
                Site siteResult = realm.where(Site.class).equalTo("id", siteId).findFirst();
                Item itemResult = realm.where(Item.class).equalTo("id", itemId).findFirst();
                List<com.cyravia.mcm.rest.pojo.dropbox.Item> items = new ArrayList<>(Arrays.asList(body.getItems()));
                if (!items.isEmpty()) {
                    for (com.cyravia.mcm.rest.pojo.dropbox.Item i : items) {
                        // Only folders are kept from the second listing, and each gets an empty
                        // Folder before it is synced.
                        if (i.isFolder()) {
                            Item item = new Item();
                            item.setItemId(i.getId());
                            item.setName(i.getName());
                            item.setFolderFlag(true);
                            item.setFolder(new Folder());
                            item.setServerPath(i.getPathLower());
                            if (i.getClientModified() != null) {
                                item.setLastModified(Tools.parseMcmDateToLong(i.getClientModified()));
                            }
                            item.setUser(user);
                            item.setId(Rest.generateItemId(siteResult.getId(), item.getItemId()));
                            refreshedItems.add(item);
                        }
                    }
                }
                // true marks a folder sync, matching getFolderList.
                SyncTool.syncItems(realm, true, itemResult, refreshedItems, context);
                // Each subfolder is refreshed by calling getItems on it, which starts its own
                // subscription. toBlocking().last() then waits on that same observable,
                // subscribing to it a second time.
                for (Item i : refreshedItems) {
                    getItems(i).toBlocking().last();
                }
                realm.close();
            }
        });
        return observable;
    }

    /**
     * Finds the site from the second "/"-separated segment of the item id: an id "a/7/b" gives
     * site 7. A non-numeric segment makes Integer.parseInt throw NumberFormatException. The record
     * is passed through Mapper.mapSite before the realm is closed, and callers keep using the
     * mapped Site afterwards.
     */
    private Site getSiteOf(Item item) {
        int siteId = Integer.parseInt(item.getId().split("/")[1]);
        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        Site s = Mapper.mapSite(realm.where(Site.class).equalTo("id", siteId).findFirst());
        realm.close();
        return s;
    }

    /**
     * Creates the given folders one after another in list order, each under its own server path
     * with its name appended, so a parent listed before its children is requested before them. A
     * failed create is replaced by a made-up 201 response with an empty body, so the rest still
     * run. A null or empty list yields null.
     */
    @Override
    public Observable<Response> createFolderList(Site siteTo, List<Item> folders, Item itemTo, HashMap<String, String> pathToId) {

        final int siteId = siteTo.getId();
        return folders != null && folders.size() > 0 ?
                Observable.from(folders).concatMap(new Func1<Item, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(Item item) {
                        return createFolder(siteId, item, item.getName()).onErrorReturn(new Func1() {
                            @Override
                            public Object call(Object o) {
                                TypedInput input = new TypedInput() {
                                    @Override
                                    public String mimeType() {
                                        return null;
                                    }

                                    @Override
                                    public long length() {
                                        return 0;
                                    }

                                    @Override
                                    public InputStream in() throws IOException {
                                        return null;
                                    }
                                };

                                return new Response("url", 201, "reason", new ArrayList<>(), input);
                            }
                        });
                    }
                }).subscribeOn(AndroidSchedulers.mainThread())
                : null;
    }

    /**
     * Deletes all items at once through flatMap. Each deleted item reports "deleteItemFromRealm-"
     * plus its id, and "deleteRemoteFile" follows when all are done. A non-200 answer or any other
     * error ends the batch with one "deleteRemoteFile" error. The method returns null; results go
     * only through the listener.
     */
    @Override
    public Observable<Response> deleteItemsFromServer(List<Item> itemsToDelete) {
        // Each deletion subscribes on its own new thread, so items are deleted concurrently and
        // reports arrive in completion order.
        Observable.from(itemsToDelete).flatMap(new Func1<Item, Observable<Item>>() {
            @Override
            public Observable<Item> call(Item item) {
                return deleteFromServer(item);
            }
    }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Item>() {
            @Override
            public void onCompleted() {
                Log_OC.i("deleteItemsFromServer", "onCompleted");
                listener.onSuccess("deleteRemoteFile");
            }

            @Override
            public void onError(Throwable e) {
                Log_OC.e(LOG_TAG, "deleteItemsFromServer(List<Item> itemsToDelete): " + e.getMessage());
                listener.onError("deleteRemoteFile", e.getMessage());
            }

            @Override
            public void onNext(Item item) {
                Log_OC.i("deleteItemsFromServer", "deleted on server " + item.getName());
                listener.onSuccess("deleteItemFromRealm-" + item.getId());
            }
        });
        return null;
    }

    /**
     * Wraps the single item in a list, so it reports the same tags as deleteItemsFromServer.
     */
    @Override
    public Observable<Response> deleteItemFromServer(Item itemToDelete) {
        List<Item> items = new ArrayList<>();
        items.add(itemToDelete);
        return deleteItemsFromServer(items);
    }
}
