/*
 * Connects the app's generic site operations to Google Drive: it lists root, folder and file
 * children with Drive query strings, turns each returned pojo item into a Realm model Item, and
 * passes the results to SyncTool. Outcomes reach callers through the serviceResultListener as
 * string tags such as "getRootLists" or "fileExists;name;id;place;pos". Copying a file downloads
 * it into the cache folder and then uploads it through the target site's service. Copying a folder
 * first walks its subfolder tree, then recreates it on the target, then copies each folder's
 * files. Every remote call is wrapped in retryWhen with onAuthError, which refreshes the access
 * token on 401/403 and resubscribes. setContext and setListener must be called before any other
 * method.
 */
package com.cyravia.mcm.rest.googledrive;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.webkit.MimeTypeMap;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.cyravia.mcm.R;
import com.cyravia.mcm.fragments.SourcesFragment;
import com.cyravia.mcm.fragments.web_form_auth.WebFormAuthDialogFragment;
import com.cyravia.mcm.model.File;
import com.cyravia.mcm.model.Folder;
import com.cyravia.mcm.model.GoogleItem;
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
import com.cyravia.mcm.rest.pojo.google_drive.Body;
import com.cyravia.mcm.rest.pojo.google_drive.ExportLinks;
import com.cyravia.mcm.rest.pojo.google_drive.Oauth;
import com.cyravia.mcm.rest.pojo.google_drive.Parent;
import com.cyravia.mcm.rest.pojo.google_drive.UploadType;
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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedString;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Keeps no per-site state: every call looks up its Site by id, either given or parsed from an Item
 * id, so one instance can serve several Drive sites as long as context and listener are set.
 */
public class GoogleDriveService implements ServiceInterface{

    public static final int AUTHORIZATION_CODE = 1993;
    public static final String ASK_ABOUT_ACCESS = "ASK_ABOUT_ACCESS";

    /**
     * Resolved at runtime from the concrete class, so a subclass logs under its own simple name.
     */
    public final String LOG_TAG = getClass().getSimpleName();
    /**
     * Used to open Realm and, in several methods, cast to Activity or FragmentActivity, so it must
     * be an Activity for the dialog, snackbar, progress and download paths to work.
     */
    private Context context;
    /**
     * Receives every tagged success and error callback except search results; each method assumes
     * it is already set.
     */
    private serviceResultListener listener;
    /**
     * Only search reports through this listener; its onSuccess receives the mapped result list.
     */
    private searchResultListener searchListener;



    /**
     * Makes no request and reports nothing for this site type.
     */
    @Override
    public void getUserFullname(Site site, String username) {
    }

    /**
     * Decides whether the user must sign in: with no stored refresh token the site is first forced
     * to unauthorized, and an unauthorized site gets the web sign-in dialog instead of an
     * immediate success.
     */
    @Override
    public Subscription checkAuthorization(final Site site) {
        // A missing refresh token means onAuthError could never recover from a 401, so the stored
        // flag is cleared inside a Realm transaction before the isAuthorized check below reads it.
        if(site.getGoogleSite().getResfreshToken() == null) {
            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
            realm.beginTransaction();
            site.setAuthorized(false);
            realm.commitTransaction();
        }
        if (!site.isAuthorized()) {
            // The dialog receives the same listener as this service, so the sign-in result is
            // reported through the callbacks the caller already handles.
            WebFormAuthDialogFragment dialog = new WebFormAuthDialogFragment(site, Tools.isTablet(context));

            dialog.setListener(listener);
            dialog.show(((FragmentActivity)context).getSupportFragmentManager(), "GoogleDriveAuth");


        } else{
            // An authorized site needs no network round trip; the tag matches the one the dialog
            // path eventually reports.
            listener.onSuccess("checkAuthorization");
        }
        // No Subscription is created on either path, so callers always get null here.
        return null;
    }

    /**
     * Loads the top level of the drive; a non-null Subscription is returned only when a request is
     * actually made.
     */
    @Override
    public Subscription getRootLists(final Site site, boolean refresh) {
        final int siteId = site.getId();
        Subscription subscription = null;
        // Uses the cache when the site already holds at least one folder or file item and refresh
        // is false. For example, a site with two cached files and refresh=false reports success at
        // once; refresh=true always goes to the network.
        if ((SyncTool.checkItemsHasFolder(site.getItems()) || SyncTool.checkItemsHasFile(site.getItems())) && !refresh) {
            listener.onSuccess("getRootLists");
        }
        else{

            // The Drive query selects direct children of the root that are not in the trash; the
            // request runs on the io scheduler and callbacks arrive on the main thread.
            subscription = getService(siteId).getItemsRequestURL("'root' in parents and trashed = false")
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
                    .subscribe(new Subscriber<Body>() {
                        @Override
                        public void onCompleted() {
                            // Fires after onNext has already synced the single listing, so
                            // listeners see updated Realm data.
                            listener.onSuccess("getRootLists");
                        }
                        @Override
                        public void onError(Throwable e) {
                            Log_OC.e(LOG_TAG, "getRootLists(final Site site, boolean refresh): " + e.getMessage());
                            listener.onError("getRootLists", e.getMessage());
                        }

                        @Override
                        public void onNext(Body response) {
                            // Runs on the main thread because of observeOn; the Realm is opened
                            // here and closed only after syncRootItems.
                            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                            List<Item> refreshedItems = new ArrayList<Item>();
                            User user = realm.where(User.class)
                                    .equalTo("active", true)
                                    .findFirst();

                            // The Site is looked up again in this Realm instance by its captured
                            // id instead of using the site argument, so only the int id crosses
                            // into the callback.
                            Site siteResult = realm.where(Site.class)
                                    .equalTo("id", siteId).findFirst();

                            // Arrays.asList alone would give a fixed-size view; the copy gives an
                            // ordinary mutable list.
                            List<com.cyravia.mcm.rest.pojo.google_drive.Item> items = new ArrayList<>(Arrays.asList(response.getItems()));

                            if(!items.isEmpty()) {
                                for (com.cyravia.mcm.rest.pojo.google_drive.Item i : items) {

                                    com.cyravia.mcm.model.Item item = new com.cyravia.mcm.model.Item();
                                    item.setItemId(i.getId());
                                    item.setUser(user);
                                    item.setName(i.getTitle());
                                    // Root children all get "/" as both server path and id path;
                                    // deeper levels append to these strings in getFileList and
                                    // getFolderList.
                                    item.setServerPath("/");
                                    item.setIdPath("/");
                                    // Any mime type containing "folder" marks a folder, e.g.
                                    // "application/vnd.google-apps.folder".
                                    item.setFolderFlag(i.getMimeType().contains("folder"));
                                    item.setLastModified(Tools.parseMcmDateToLong(i.getModifiedDate()));

                                    // Only non-folders get a File child with size, creation date
                                    // and thumbnail; folders keep no File object here.
                                    if (!item.isFolderFlag()) {
                                        item.setFile(new File());
                                        item.setFormat(Tools.getFileFormat(i.getTitle()));
                                        item.getFile().setSize(i.getFileSize());
                                        item.getFile().setCreatedDate(Tools.parseMcmDateToLong(i.getCreatedDate()));
                                        item.getFile().setThumbnail(i.getThumbnailLink());
                                    }
                                    item.setGoogleItem(new GoogleItem());
                                    // Uploaded binary files carry a direct downloadUrl. Native
                                    // Drive documents have none, so the export link chosen by
                                    // getExportUrl for their mime type is stored in the same
                                    // field.
                                    item.getGoogleItem().setDownloadUrl(i.getDownloadUrl());
                                    if(i.getDownloadUrl() == null)
                                        item.getGoogleItem().setDownloadUrl(getExportUrl(i.getExportLinks(), i.getMimeType()));
                                    // The local id combines the site id with the Drive id;
                                    // getSiteOf later reads the site id back from the second
                                    // slash-separated segment of this id.
                                    item.setId(Rest.generateItemId(siteResult.getId(), item.getItemId()));

                                    refreshedItems.add(item);
                                }
                            }

                            // Reconciliation of the site's root items with the fresh listing is
                            // delegated to SyncTool, which receives the Realm still open.
                            SyncTool.syncRootItems(realm, siteResult, refreshedItems);
                            realm.close();
                        }
                    });
        }

        return subscription;
    }
    /**
     * Builds, without subscribing, a listing of the non-folder children of mainItem. The map step
     * stores them under mainItem in Realm and returns the Body tagged with the parent's Drive id,
     * path and name. Both the listener-driven getFileList and the folder copy in
     * listItemsOfFolderList use it.
     */
    public Observable<Body> getFileList(final Item mainItem, final Site site, GoogleDriveInterface service){
        // The parent's fields are read into plain finals now, so the map step below uses these
        // strings and never reads mainItem itself.
        final int siteId = site.getId();
        final String parentPath = mainItem.getServerPath();
        final String parentIdPath = mainItem.getIdPath();
        final String parentName = mainItem.getName();
        final String parentItemId = mainItem.getItemId();
        final String itemId = mainItem.getId();

        // Folders are excluded here because getFolderList and getFolderListRecursive list them
        // with the opposite mime condition; trashed files are excluded too.
        String query = "'"+mainItem.getItemId()+"' in parents and mimeType != 'application/vnd.google-apps.folder' and trashed = false";
        // Both subscription and delivery are on the main thread, so the Realm work in map runs
        // there too.
        return service.getItemsRequestURL(query).subscribeOn(AndroidSchedulers.mainThread())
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
                }).map(new Func1<Body, Body>() {
                    @Override
                    public Body call(Body file) {
                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));

                        List<Item> refreshedItems = new ArrayList<Item>();
                        User user = realm.where(User.class)
                                .equalTo("active", true)
                                .findFirst();

                        // Tagging the Body with its parent's id, path and title lets
                        // copyOrMoveFolder rebuild target paths from the listing alone, through
                        // getServerPath and getTitle.
                        file.setGoogleId(parentItemId);
                        file.setServerPath(parentPath);

                        file.setTitle(parentName);


                        if(file.getItems().length > 0) {
                            for (com.cyravia.mcm.rest.pojo.google_drive.Item i : file.getItems()) {

                                com.cyravia.mcm.model.Item item = new com.cyravia.mcm.model.Item();
                                item.setUser(user);
                                item.setItemId(i.getId());
                                item.setName(i.getTitle());
                                item.setId(Rest.generateItemId(siteId, item.getItemId()));
                                item.setFolderFlag(false);
                                item.setFormat(Tools.getFileFormat(i.getTitle()));

                                item.setFile(new File());
                                item.getFile().setSize(i.getFileSize());
                                item.getFile().setCreatedDate(Tools.parseMcmDateToLong(i.getCreatedDate()));
                                item.setLastModified(Tools.parseMcmDateToLong(i.getModifiedDate()));
                                item.getFile().setThumbnail(i.getThumbnailLink());
                                item.setGoogleItem(new GoogleItem());
                                item.getGoogleItem().setDownloadUrl(i.getDownloadUrl());
                                if(i.getDownloadUrl() == null)
                                    item.getGoogleItem().setDownloadUrl(getExportUrl(i.getExportLinks(), i.getMimeType()));

                                // Child paths append the parent's name and Drive id. For example,
                                // a parent at "/Docs" named "Reports" with id path "/p1" and Drive
                                // id "r9" gives children the server path "/Docs/Reports" and the
                                // id path "/p1/r9".
                                item.setServerPath(parentPath + "/" + parentName);
                                item.setIdPath(parentIdPath + "/" + parentItemId);
                                refreshedItems.add(item);
                            }
                        }
                        // The parent is found by its local id; the false flag passed to syncItems
                        // matches the files-only listing above.
                        com.cyravia.mcm.model.Item itemResult = realm.where(Item.class).equalTo("id", itemId).findFirst();
                        SyncTool.syncItems(realm, false, itemResult, refreshedItems, context);
                        realm.close();
                        // The Body is returned, not the mapped Items, so subscribers still see the
                        // raw Drive items along with the parent tags set above.
                        return file;
                    }
                });
    }
    /**
     * Listener-driven variant: it answers from cache or subscribes to the helper above, and
     * reports through the "getFileList" tag.
     */
    @Override
    public Subscription getFileList(final com.cyravia.mcm.model.Item item, final Site site, boolean refresh, boolean load) {

        final int siteId = site.getId();
        Subscription subscription = null;

        // load=true always takes the cache path, whatever refresh says; otherwise cached files are
        // used unless refresh is true. For example, refresh=true with load=false always hits the
        // network.
        if((SyncTool.checkItemsHasFile(item.getFolder().getItems()) && !refresh) || load){
            listener.onSuccess("getFileList");

        }
        else subscription = getFileList(item, site, getService(siteId))
                .subscribe(new Subscriber<Body>() {
                    @Override
                    public void onCompleted() {
                        listener.onSuccess("getFileList");
                    }
                    @Override
                    public void onError(Throwable e) {
                        Log_OC.e(LOG_TAG, "getFileList(Item item, final Site site, boolean refresh, boolean load): " + e.getMessage());
                        listener.onError("getFileList", e.getMessage());
                    }

                    // Nothing to do per emission, because the helper's map step has already
                    // written the items to Realm.
                    @Override
                    public void onNext(Body response) {

                    }


                });

        return  subscription;
    }

    /**
     * Creates one Drive folder and returns the raw create Response, whose body holds the new
     * folder's JSON. A null item sends no parents field, so the folder gets no explicit parent.
     */
    public Observable<Response> createFolder(final int siteId, Item item, String name){
        Gson gson = new Gson();

        com.cyravia.mcm.rest.pojo.google_drive.Item body = new com.cyravia.mcm.rest.pojo.google_drive.Item();
        body.setTitle(name);
        body.setMimeType("application/vnd.google-apps.folder");
        if(item != null){
            List<Parent> parents = new ArrayList<Parent>();
            Parent parent = new Parent();
            // Only the parent's Drive id is sent; createFoldersList relies on this by passing an
            // Item whose itemId was swapped for the parent's id.
            parent.setId(item.getItemId());
            parents.add(parent);
            body.setParents(parents);
        }
        // Gson serializes the pojo and TypedString sends that JSON text as the request body.
        TypedString json = new TypedString(gson.toJson(body));
        return getService(siteId).createFolder(json)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                    @Override
                    public Observable<String> call(Observable<? extends Throwable> observable) {
                        // concatMap handles failures one at a time and in order, so a token
                        // refresh finishes before the next error is examined.
                        return observable.concatMap(new Func1<Throwable, Observable<String>>() {
                            @Override
                            public Observable<String> call(Throwable throwable) {
                                return onAuthError(throwable.getMessage(), siteId);
                            }
                        });
                    }
                });
    }

    /**
     * Fire-and-forget wrapper around createFolder that reports "addFolder"; the created folder's
     * data is not used.
     */
    @Override
    public void addFolder(Site site, Item item, String name) {
        Observable<Response> o = createFolder(site.getId(), item, name);
        o.subscribe(new Subscriber<Response>() {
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
            public void onNext(Response file) {

            }
        });
    }




    /**
     * Lists subfolders of item from the network, or answers from cache; the success tag carries
     * the item id only on the cache path.
     */
    @Override
    public Subscription getFolderList(final com.cyravia.mcm.model.Item item, final Site site, boolean refresh, boolean load) {
        final int siteId = site.getId();
        final String parentPath = item.getServerPath();
        final String parentIdPath = item.getIdPath();
        final String parentTitle = item.getName();
        final String parentId = item.getItemId();
        final String itemIdToFav = item.getId();
        final String itemId = item.getId();

        // Query for direct child folders that are not trashed; a Drive id containing a single
        // quote would break this string, as it is not escaped here.
        String query = "'"+item.getItemId()+"' in parents and mimeType = 'application/vnd.google-apps.folder' and trashed = false";

        Subscription subscription = null;
        if((SyncTool.checkItemsHasFolder(item.getFolder().getItems()) && !refresh) || load) {
            // Cached answer: the tag is "getFolderList;" followed by the local id, while the
            // network path below reports plain "getFolderList".
            listener.onSuccess("getFolderList;" + itemIdToFav);
        }
        else{
            subscription = getService(siteId).getItemsRequestURL(query).subscribeOn(Schedulers.io())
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
                    .subscribe(
                            new Subscriber<Body>() {
                                @Override
                                public void onCompleted() {

                                    listener.onSuccess("getFolderList");
                                }
                                @Override
                                public void onError(Throwable e) {
                                    Log_OC.e(LOG_TAG, "getFolderList(Item item, final Site site, boolean refresh, boolean load): " + e.getMessage());
                                    listener.onError("getFolderList", e.getMessage());
                                }

                                @Override
                                public void onNext(Body file) {
                                    // The transaction brackets building the unmanaged children and
                                    // is committed before syncItems runs on the same Realm.
                                    Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                    realm.beginTransaction();

                                    List<Item> refreshedItems = new ArrayList<Item>();
                                    User user = realm.where(User.class)
                                            .equalTo("active", true)
                                            .findFirst();
                                    if(file.getItems().length > 0) {
                                        for (com.cyravia.mcm.rest.pojo.google_drive.Item i : file.getItems()) {
                                            Item item = new Item();
                                            item.setUser(user);
                                            item.setItemId(i.getId());
                                            item.setName(i.getTitle());
                                            item.setId(Rest.generateItemId(siteId, item.getItemId()));
                                            // Children are all folders, each with an empty Folder
                                            // holder that its own listing fills later.
                                            item.setFolderFlag(true);
                                            item.setFolder(new Folder());

                                            // Same path scheme as getFileList: the parent path
                                            // plus the parent's title, and the parent id path plus
                                            // its Drive id.
                                            item.setServerPath(parentPath + "/" + parentTitle);
                                            item.setIdPath(parentIdPath + "/" + parentId);
                                            item.setLastModified(Tools.parseMcmDateToLong(i.getModifiedDate()));
                                            item.setGoogleItem(new GoogleItem());
                                            item.getGoogleItem().setDownloadUrl(i.getDownloadUrl());
                                            if(i.getDownloadUrl() == null)
                                                item.getGoogleItem().setDownloadUrl(getExportUrl(i.getExportLinks(), i.getMimeType()));
                                            refreshedItems.add(item);
                                        }
                                    }
                                    realm.commitTransaction();
                                    Item itemResult = realm.where(Item.class).equalTo("id", itemId).findFirst();
                                    // The true flag marks this as a folder sync, the counterpart
                                    // of the false used for file listings.
                                    SyncTool.syncItems(realm, true, itemResult, refreshedItems, context);


                                    realm.close();
                                }
                            }
                    );
        }
        return subscription;
    }

    // Emits the given folder and, recursively, all of its subfolders
    private Observable<Item> getFolderListRecursive(final Item mainitem, Site site2, GoogleDriveInterface service2){
        // The Site and service are copied into finals so the recursive calls below can reuse the
        // same service for every level.
        final GoogleDriveInterface service = service2;
        final Site site = site2;

        final String mainPath = mainitem.getServerPath();
        final String itemFromItemId = mainitem.getItemId();
        final String itemFromName = mainitem.getName();
        final String parentIdPath = mainitem.getIdPath();
        final int siteId = site.getId();

        // Each level issues one query for the direct child folders of the current folder,
        // excluding trashed ones.
        final String query = "'"+itemFromItemId+"' in parents and mimeType = 'application/vnd.google-apps.folder' and trashed = false";

        Observable<List<Item>> oblist = service.getItemsRequestURL(query).subscribeOn(AndroidSchedulers.mainThread())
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
                }).concatMap(new Func1<Body, Observable<List<Item>>>() {
                    @Override
                    public Observable<List<Item>> call(final Body body) {
                        // Wrapping the Realm work in Observable.create defers it to subscription
                        // time, so it runs on whatever thread the listing result arrives on.
                        return Observable.create(new Observable.OnSubscribe<List<Item>>() {
                            @Override
                            public void call(Subscriber<? super List<Item>> subscriber) {
                                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                List<Item> refreshedItems = new ArrayList<>();
                                List<Item> returnItems = new ArrayList<>();
                                User user = realm.where(User.class)
                                        .equalTo("active", true)
                                        .findFirst();
                                if(body.getItems().length > 0) {
                                    for (com.cyravia.mcm.rest.pojo.google_drive.Item i : body.getItems()) {
                                        Item item = new Item();
                                        item.setUser(user);
                                        item.setItemId(i.getId());
                                        item.setName(i.getTitle());
                                        item.setId(Rest.generateItemId(siteId, item.getItemId()));
                                        item.setFolderFlag(true);
                                        item.setFolder(new Folder());
                                        item.setServerPath(mainPath + "/" + itemFromName);
                                        item.setIdPath(parentIdPath + "/" + itemFromItemId);
                                        item.setLastModified(Tools.parseMcmDateToLong(i.getModifiedDate()));
                                        item.setGoogleItem(new GoogleItem());
                                        item.getGoogleItem().setDownloadUrl(i.getDownloadUrl());
                                        if(i.getDownloadUrl() == null)
                                            item.getGoogleItem().setDownloadUrl(getExportUrl(i.getExportLinks(), i.getMimeType()));
                                        refreshedItems.add(item);
                                        // Downstream recursion receives the Mapper.mapItem result
                                        // of each child, while the originals in refreshedItems are
                                        // the ones handed to syncItems.
                                        Item r = Mapper.mapItem(item);
                                        returnItems.add(r);
                                    }
                                }
                                // An empty listing skips syncItems entirely, so a folder with no
                                // subfolders leaves its stored children untouched.
                                if(refreshedItems.size() > 0) {
                                    SyncTool.syncItems(realm, true, realm.where(Item.class).equalTo("id", mainitem.getId()).findFirst(), refreshedItems, context);
                                }
                                // Emits exactly one list per folder and completes, which the
                                // flatMap below turns into the folder plus its subtree.
                                subscriber.onNext(returnItems);
                                subscriber.onCompleted();
                            }
                        });
                    }
                });
        // The parent is always emitted before anything from its own subtree, because each
        // recursive call emits its folder only after that folder's listing has returned. For
        // example, with root A holding B and C, and B holding D, A comes first, B and C follow in
        // whichever order their listings finish, and D always comes after B.
        return oblist.flatMap(new Func1<List<Item>, Observable<Item>>() {
            @Override
            public Observable<Item> call(List<Item> items) {
                Observable<Item> observable = null;
                if(items != null && items.size() > 0) {
                    Observable<Item> form = Observable.from(items).flatMap(new Func1<Item, Observable<Item>>() {
                        @Override
                        public Observable<Item> call(Item item) {
                            // The Site is re-read for every child from the site id embedded in its
                            // local id, so recursion does not depend on site2.
                            Site itemsite = getSiteOf(item);
                            Item i = Mapper.mapItem(item);
                            return getFolderListRecursive(i, itemsite, service);
                        }
                    });
                    // Observable.just emits synchronously when merge subscribes, so mainitem leads
                    // this merged stream; copyOrMoveFolder relies on the root being element 0
                    // after toList.
                    observable = Observable.merge(Observable.just(mainitem), form);
                }
                else{
                    // A folder without subfolders contributes only itself.
                    observable = Observable.just(mainitem);
                }
                return observable;
            }
        });
    }

    // Creates the folders one after another, recording each new folder's id by its path
    private Observable<Response> createFoldersList(final Site siteToRaw, final List<Item> foldersToCreate, final int currentElement,
                                  final HashMap<String, String> pathToId){
        // Relies on list order: every folder must appear after its parent, so the parent's new
        // Drive id is already in pathToId when the child is created.
        final Site siteTo = Mapper.mapSite(siteToRaw);
        int siteId = siteTo.getId();
        Observable<Response> observable = null;
        // Recursion ends once currentElement reaches the list size; a null or empty list yields an
        // empty stream and creates nothing.
        if(foldersToCreate != null && foldersToCreate.size() > 0 && currentElement < foldersToCreate.size()){

            // The element's itemId is overwritten with its parent's new Drive id, looked up by the
            // element's own server path. For example, with pathToId {"/x": "p1"}, an element at
            // path "/x" named "A" is created under p1.
            String itemPath = foldersToCreate.get(currentElement).getServerPath();
            foldersToCreate.get(currentElement).setItemId(pathToId.get(itemPath));
            Item itemTo;
            // No id recorded for that path means createFolder gets null and sends no parents
            // field.
            if( foldersToCreate.get(currentElement).getItemId() == null)
                itemTo = null;
            else
                itemTo = foldersToCreate.get(currentElement);
            observable = createFolder(siteId,
                    itemTo,
                    foldersToCreate.get(currentElement).getName()).subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .concatMap(new Func1<Response, Observable<Response>>() {
                        @Override
                        public Observable<Response> call(Response response) {
                            Gson gson = new Gson();
                            Type collectionType = new TypeToken<com.cyravia.mcm.rest.pojo.google_drive.File>() {
                            }.getType();
                            // The create response body is parsed as a Drive File only to read the
                            // id of the folder just made.
                            com.cyravia.mcm.rest.pojo.google_drive.File googleFile = gson.fromJson(
                                    Tools.getStringBody(response), collectionType);
                            // The key is the full path of the new folder, with "//" collapsed for
                            // folders whose parent path is "/": "/" + "/" + "A" gives "//A",
                            // stored as "/A". Children look this key up as their own server path.
                            final String path = (foldersToCreate.get(currentElement).getServerPath() + "/" + foldersToCreate.get(currentElement).getName()).replace("//", "/");
                            pathToId.put(path, googleFile.getId());
                            Observable<Response> observable = null;
                            // The next folder is requested only inside this callback, after the
                            // current creation succeeded, so folders are created strictly one
                            // after another and a failure stops all later ones.
                            if (currentElement + 1 < foldersToCreate.size()){
                                Observable<Response> ob = createFoldersList(siteTo, foldersToCreate, currentElement+1, pathToId);
                                observable = Observable.merge(Observable.just(response), ob);
                            }
                            else{
                                observable = Observable.just(response);
                            }
                            return observable;
                        }
                    });
        }
        else{
            observable = Observable.empty();
        }
        return observable;
    }

    /**
     * Lists the files of each given folder in list order: concatMap waits for one listing before
     * starting the next, so copyOrMoveFolder can pair result i with folder i.
     */
    private Observable<Body> listItemsOfFolderList(final int siteId, final GoogleDriveInterface service,final List<Item> folders){
        return folders != null && folders.size() > 0? Observable.from(folders).concatMap(new Func1<Item, Observable<Body>>() {
            @Override
            public Observable<Body> call(Item item) {
                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                // The Site is loaded by id on each emission because getFileList needs a Site
                // object, not only an id.
                Site site = realm.where(Site.class).equalTo("id", siteId).findFirst();
                return getFileList(item, site, service);
            }
        }).subscribeOn(AndroidSchedulers.mainThread()) : null;
    }

    /**
     * Entry point for one item: the target site's own service first confirms the destination
     * exists, and only then does the folder or file branch run. A missing destination errors out
     * before anything is downloaded.
     */
    @Override
    public Observable<Response> copy(final Site siteFrom,
                           final Site siteTo,
                           final Item itemFrom,
                           final Item itemTo,
                           final LinkedHashMap<String, String> crumb,
                           final SourcesFragment sourcesFragment,
                           final boolean isMove) {
        int siteToType = siteTo.getType();
        final boolean isFolder = itemFrom.isFolderFlag();
        // The target may be another kind of site, so its service comes from the factory by type
        // and gets this context and sourcesFragment as its listener.
        ServiceInterface service = SiteServiceFactory.getService(siteToType);
        service.setContext(context);
        service.setListener(sourcesFragment);
        return service.checkIfExists(itemTo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<Response, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(Response response) {
                        // One response from checkIfExists leads to exactly one copy pipeline,
                        // chosen by whether the source is a folder.
                        return isFolder ? copyOrMoveFolder(siteFrom, siteTo, itemFrom, itemTo, crumb, sourcesFragment, isMove) : copyOrMoveFile(siteFrom, siteTo, itemFrom, itemTo, crumb, isMove);
                    }
                });
    }

    /**
     * Copies or moves a whole folder tree in four chained stages. It lists all source subfolders
     * recursively, computes target paths and creates the folders on the target, parses the created
     * folders and lists the source files folder by folder, and finally copies every file under its
     * new parent. Each stage starts only after the previous one has emitted.
     */
    public Observable<Response> copyOrMoveFolder(
            final Site siteFrom,
            final Site siteToRaw,
            final Item itemFromRaw,
            final Item itemToRaw,
            final LinkedHashMap<String, String> crumb,
            final SourcesFragment sourcesFragment,
            final boolean isMove){
        // The arguments are passed through Mapper once here, and all later stages read these
        // results rather than the caller's objects.
        final Site siteTo = Mapper.mapSite(siteToRaw);
        final Item itemFrom = Mapper.mapItem(itemFromRaw);
        final Item itemTo = Mapper.mapItem(itemToRaw);
        final String itemFromId = itemFrom.getId();
        // A null destination means the target root: empty path and name, and no parent id.
        String tempitemToPath = "";
        String tempitemToName = "";
        String tempitemToId = null;
        if(itemTo != null) {
            tempitemToPath = itemTo.getServerPath();
            tempitemToName = itemTo.getName();
            tempitemToId =itemTo.getItemId();
        }
        final String itemToPath = tempitemToPath;
        final String itemToName = tempitemToName;
        final String itemToItemID = tempitemToId;
        // newFolders holds the target-side folder descriptions, oldFolders the source-side ones;
        // both are filled in the same order by the first stage and read by later stages.
        final List<Item> newFolders = new ArrayList<>();
        final List<Item> oldFolders = new ArrayList<>();

        final int siteFromType = siteFrom.getType();
        final int siteToType = siteTo.getType();
        final int siteFromId = siteFrom.getId();
        final int siteToId = siteTo.getId();
        // Filled by the third stage from the create responses; stage-to-stage sharing through
        // these lists works only because each stage runs after the previous one emitted.
        final ArrayList<Item> createdFolders = new ArrayList<Item>();
        final String movedFolderPath = itemFrom.getServerPath();
        final String movedFolderName = itemFrom.getName();

        // Maps a target server path to the Drive id created for it. It is seeded with the
        // destination folder, extended by createFoldersList, and read in the last stage to find
        // each file's parent.
        final HashMap<String, String> pathToId = new HashMap<>();
        GoogleDriveInterface service = getService(siteFromId);

        // The recursive listing also syncs each source level into Realm as a side effect.
        Observable<Item> o1 = getFolderListRecursive(itemFrom, siteFrom, service);
        o1.observeOn(AndroidSchedulers.mainThread());
        Observable<List<Response>> o2 = o1.toList()
                .concatMap(new Func1<List<Item>, Observable<? extends List<Response>>>() {
                    @Override
                    public Observable<? extends List<Response>> call(List<Item> items) {
                        Observable<List<Response>> observable;
                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                        User user = realm.where(User.class)
                                .equalTo("active", true)
                                .findFirst();
                        if (items != null && items.size() > 0) {

                            // If the first emitted folder has no local id, it is replaced by the
                            // stored Item for the source folder id, so the path and id fields read
                            // below are populated.
                            if (items.get(0).getId() == null) {
                                Item itemt = realm.where(Item.class).equalTo("id", itemFromId).findFirst();
                                items.set(0, itemt);
                            }
                            // Counts segments of the source folder's server path. For example,
                            // "/Docs/Work".split("/") gives ["", "Docs", "Work"], so pathSize
                            // starts at 3.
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
                                itemoldResult.setFolder(new Folder());
                                oldFolders.add(itemoldResult);

                                Item itemResult = new Item();

                                // Tools.getNewPath derives each folder's target path from the
                                // target site type, whether this is the first folder, the previous
                                // path's segment count, the source path and name, the destination
                                // path and name, and the moved folder's path and name.
                                itemResult.setServerPath(Tools.getNewPath(
                                        siteToType,
                                        firstFolder,
                                        pathSize,
                                        true,
                                        ee.getServerPath(),
                                        ee.getName(),
                                        itemToPath,
                                        itemToName,
                                        movedFolderPath,
                                        movedFolderName));

                                // Every new folder starts with the destination's Drive id, but
                                // only the first entry's value is used, to seed pathToId below;
                                // createFoldersList overwrites each itemId with its parent's id.
                                itemResult.setItemId(itemToItemID);

                                // The target folder has no Drive id yet, so its local id is
                                // generated from the target site id and its new server path.
                                itemResult.setId(Rest.generateItemId(siteToId, itemResult.getServerPath()));

                                itemResult.setUser(user);
                                itemResult.setName(ee.getName());
                                itemResult.setLastModified(ee.getLastModified());
                                itemResult.setFolderFlag(true);
                                itemResult.setFolder(new Folder());
                                newFolders.add(itemResult);
                                // pathSize becomes this folder's own segment count, so the next
                                // getNewPath call sees the previous folder's depth.
                                pathSize = ee.getServerPath().split("/").length;
                                firstFolder = false;
                            }
                            if (newFolders.size() > 0) {
                                // Seeding the first folder's path with the destination id makes
                                // createFoldersList create that first folder inside the
                                // destination.
                                pathToId.put(newFolders.get(0).getServerPath(), newFolders.get(0).getItemId());
                            }
                            realm.close();
                            ServiceInterface service = SiteServiceFactory.getService(siteToType);
                            service.setContext(context);
                            service.setListener(sourcesFragment);
                            List<Item> toReturn = Mapper.mapItemList(newFolders);
                            Item itemtoReturn = Mapper.mapItem(itemTo);
                            Site siteToReturn = Mapper.mapSite(siteTo);
                            // Creation goes through the target site's service; toList waits for
                            // every create Response and passes them on as one list.
                            observable = service.createFolderList(siteToReturn, toReturn, itemtoReturn, pathToId).toList();
                        }
                        else {
                            // With no folders the stream is empty, so the later concatMaps never
                            // run and the returned Observable completes without emitting.
                            observable = Observable.empty();
                        }
                        return observable;
                    }
                });
        o2.observeOn(AndroidSchedulers.mainThread());

        Observable<List<Body>> o3 = o2.concatMap(new Func1<List<Response>, Observable<List<Body>>>() {
            @Override
            public Observable<List<Body>> call(List<Response> res) {
                // Each create Response is parsed into an Item for the target site type; responses
                // that yield null are skipped, so createdFolders can end up shorter than the list
                // of responses.
                for(int i = 0; i < res.size(); i++){
                    Item item = Rest.getItemFromResponse(res.get(i), siteToType);
                    if (item != null) {
                        createdFolders.add(item);
                    }
                }

                // File listings are taken from the source folders in oldFolders order, which is
                // the order the folders were created in.
                Observable<List<Body>> listFileObservable = listItemsOfFolderList(
                        siteFromId,
                        getService(siteFromId),
                        oldFolders).toList();
                return listFileObservable.observeOn(AndroidSchedulers.mainThread());
            }
        });
        return o3.concatMap(new Func1<List<Body>, Observable<Response>>() {
                @Override
                public Observable<Response> call(List<Body> files) {
                    // The -1 marks that no folder with files has been seen yet; on the first such
                    // folder it becomes the segment count of elementPath, and "".split("/") yields
                    // one element, so pathSize becomes 1.
                    int pathSize = -1;
                    boolean firstFolder = true;
                    ArrayList<Item> fileDirectories = new ArrayList<Item>();
                    for (int i = 0; i < files.size(); i++) {
                        RealmList<Item> filesToCopy = new RealmList<Item>();
                        Item thisFolder = new Item();

                        if (createdFolders.size() == files.size()) {
                            if (createdFolders.get(i) != null) {
                                thisFolder.setItemId(createdFolders.get(i).getItemId());
                            }
                        }
                        Folder f = new Folder();
                        thisFolder.setFolder(f);
                        // Folders without files add nothing to fileDirectories, though firstFolder
                        // is still cleared for them below.
                        if (files.get(i).getItems().length > 0) {
                            String elementPath = "";
                            for (com.cyravia.mcm.rest.pojo.google_drive.Item currentItem : files.get(i).getItems()) {
                                Item item = new Item();
                                item.setItemId(currentItem.getId());
                                item.setName(currentItem.getTitle());
                                // Files keep their source-site id, so copyFile can find any cached
                                // copy and its Realm row.
                                item.setId(Rest.generateItemId(siteFromId, item.getItemId()));

                                item.setFolderFlag(false);
                                item.setFormat(Tools.getFileFormat(currentItem.getTitle()));

                                item.setFile(new File());
                                item.getFile().setSize(currentItem.getFileSize());
                                item.getFile().setCreatedDate(Tools.parseMcmDateToLong(currentItem.getCreatedDate()));
                                item.setLastModified(Tools.parseMcmDateToLong(currentItem.getModifiedDate()));
                                item.getFile().setThumbnail(currentItem.getThumbnailLink());
                                item.setGoogleItem(new GoogleItem());
                                item.getGoogleItem().setDownloadUrl(currentItem.getDownloadUrl());
                                // Native documents get the same export-link fallback as in the
                                // listings, so copyFile can choose its export download branch.
                                if(currentItem.getDownloadUrl() == null)
                                    item.getGoogleItem().setDownloadUrl(getExportUrl(currentItem.getExportLinks(), currentItem.getMimeType()));

                                filesToCopy.add(item);
                            }
                            if (pathSize == -1)
                                pathSize = elementPath.split("/").length;

                            // The Body's server path and title come from the tags set in the
                            // getFileList helper; the false flag distinguishes this file-folder
                            // call from the folder-creation call in the first stage.
                            String folderPath = Tools.getNewPath(
                                    siteToType,
                                    firstFolder,
                                    pathSize,
                                    false,
                                    files.get(i).getServerPath(),
                                    files.get(i).getTitle(),
                                    itemToPath,
                                    itemToName,
                                    movedFolderPath,
                                    movedFolderName);

                            // A trailing slash is dropped, e.g. "/Dest/" becomes "/Dest", so the
                            // key built below matches the form createFoldersList stored.
                            if (folderPath.lastIndexOf("/") == folderPath.length() - 1)
                                folderPath = folderPath.substring(0, folderPath.length() - 1);

                            thisFolder.setServerPath(folderPath);
                            // The parent's new Drive id is found under folder path + "/" + title.
                            // For example, folderPath "/Dest" and title "A" look up "/Dest/A", the
                            // key stored when "A" was created under "/Dest".
                            thisFolder.setItemId(pathToId.get(folderPath + "/" + files.get(i).getTitle()));
                            thisFolder.getFolder().setItems(filesToCopy);
                            // The local id of the target folder is derived from its path, as for
                            // the folders made in the first stage.
                            thisFolder.setId(Rest.generateItemId(siteToId, folderPath));
                            fileDirectories.add(thisFolder);

                            // The next folder's getNewPath call sees this folder's depth; folders
                            // without files leave pathSize unchanged.
                            pathSize = folderPath.split("/").length;
                        }
                        firstFolder = false;
                    }

                    Observable<Response> o;
                    // If no folder had files, an Observable that only completes is returned, so
                    // the copy finishes with no emissions.
                    if (fileDirectories.size() > 0) {
                        o = copyFileList(siteToId, siteFromId, fileDirectories, crumb, siteFromType, siteToType, isMove);
                    } else {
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
     * Copies the files of all folders concurrently (flatMap at both levels). Each file goes
     * through copyFile with deleteFromServer=false, so this path never sends a delete request to
     * the source drive.
     */
    private Observable<Response> copyFileList(final int siteToId, final int siteFromId, final List<Item> itemsToCopy, final LinkedHashMap<String, String> crumb, final int siteFromType, final int seteToType, final boolean isMove){
        return itemsToCopy != null && itemsToCopy.size() > 0
                ? Observable.from(itemsToCopy).flatMap(new Func1<Item, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(Item item) {
                        final Item parent = item;
                        Observable<Response> o = null;

                        // Each entry's files are sent to its own target folder, passed to copyFile
                        // as the destination Item.
                        if(item.getFolder() != null && item.getFolder().getItems() != null && item.getFolder().getItems().size() > 0) {
                            o = Observable.from(item.getFolder().getItems()).flatMap(new Func1<Item, Observable<Response>>() {
                                @Override
                                public Observable<Response> call(Item item) {
                                    return copyFile(siteToId, siteFromId, item, parent, crumb, siteFromType, seteToType, isMove, false);
                                }
                            });
                        }
                        else{
                            // A folder entry without files completes at once, unless the
                            // subscriber has already unsubscribed.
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
                }).subscribeOn(AndroidSchedulers.mainThread()) : Observable.empty();
    }


    /**
     * Single-file pipeline: fetch source metadata, download, save into the cache or local folder,
     * upload to the target site, optionally delete from the source drive, and finally clean up the
     * local copy. Each step is chained with concatMap, so it starts only after the previous one
     * emitted.
     */
    private Observable<Response> copyFile(final int siteToId,
                                  final int siteFromId,
                                  final Item itemFrom,
                                  final Item itemTo,
                                  final LinkedHashMap<String, String> crumbs,
                                  final int siteFromType,
                                  final int siteToType,
                                  final boolean isMove,
                                  final boolean deleteFromServer) {

        // All needed fields of itemFrom and itemTo are read into finals before any asynchronous
        // step runs.
        final String itemFromId = itemFrom.getId();
        final String itemFromItemId = itemFrom.getItemId();
        final String itemFromName = itemFrom.getName();
        final String itemFromPath = itemFrom.getServerPath();
        final String itemFromIdPath = itemFrom.getIdPath();
        final String itemFromGoogleId = itemFrom.getItemId();
        String tempitemToPath = "";
        String tempitemToId = null;
        if(itemTo != null) {
            tempitemToPath = itemTo.getServerPath();
            tempitemToId =itemTo.getItemId();
        }
        final String itemToPath = tempitemToPath;
        final String itemToItemId = tempitemToId;

        // The stored link may be the export link set by getExportUrl; it matters only when the
        // fresh metadata has no downloadUrl.
        final String itemFromDownloadUrl = itemFrom.getGoogleItem() != null ? itemFrom.getGoogleItem().getDownloadUrl() : null;
        final boolean isFolder = itemFrom.isFolderFlag();

        // getItems subscribes on its own, so for a folder this only starts a background listing
        // refresh; the copy below does not wait for it.
        if (isFolder) {
            getItems(itemFrom);
        }
        return getService(siteFromId).getItemMetaDataURL(itemFromGoogleId)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .concatMap(new Func1<com.cyravia.mcm.rest.pojo.google_drive.Item, Observable<Response>>() {

                            @Override
                            public Observable<Response> call(com.cyravia.mcm.rest.pojo.google_drive.Item itemResponse) {
                                Observable<Response> observable;
                                // Native documents have no downloadUrl in their metadata, so the
                                // stored export link is used instead. The format is the text after
                                // its last "=", e.g. a link ending in "=pdf" gives "pdf".
                                if(itemResponse.getDownloadUrl() == null && itemFromDownloadUrl != null){
                                    String format = itemFromDownloadUrl.substring(itemFromDownloadUrl.lastIndexOf("=")+1);
                                    // The base URL is the link up to "/Export" or "/export": the
                                    // capitalized form uses fileExportDownload, the other
                                    // fileDownload. A link containing neither makes substring(0,
                                    // -1) throw StringIndexOutOfBoundsException.
                                    if(itemFromDownloadUrl.lastIndexOf("/Export") > -1){
                                        String path = itemFromDownloadUrl.substring(0, itemFromDownloadUrl.lastIndexOf("/Export"));
                                        observable = getService(siteFromId, path).fileExportDownload(itemFromGoogleId, format)
                                                .observeOn(AndroidSchedulers.mainThread());
                                    }
                                    else{
                                        String path = itemFromDownloadUrl.substring(0, itemFromDownloadUrl.lastIndexOf("/export"));
                                        observable = getService(siteFromId, path).fileDownload(itemFromGoogleId, format)
                                                .observeOn(AndroidSchedulers.mainThread());
                                    }
                                }
                                else {
                                    // Ordinary files are fetched from the metadata's downloadUrl,
                                    // used as the base of a dedicated service instance.
                                    observable = getService(siteFromId, itemResponse.getDownloadUrl()).fileDownload()
                                            .observeOn(AndroidSchedulers.mainThread());
                                }
                                return observable;
                            }
                        })
                        .retryWhen(new Func1<Observable<? extends Throwable>, Observable<Response>>() {
                            @Override
                            public Observable<Response> call(Observable<? extends Throwable> observable) {
                                return observable.flatMap(new Func1<Throwable, Observable<String>>() {
                                    @Override
                                    public Observable<String> call(Throwable throwable) {
                                        return onAuthError(throwable.getMessage(), siteFromId);
                                    }
                                }).flatMap(new Func1<Object, Observable<com.cyravia.mcm.rest.pojo.google_drive.Item>>() {
                                    @Override
                                    public Observable<com.cyravia.mcm.rest.pojo.google_drive.Item> call(Object object) {
                                        return getService(siteFromId).getItemMetaDataURL(itemFromGoogleId);
                                    }
                                })
                                .flatMap(new Func1<com.cyravia.mcm.rest.pojo.google_drive.Item, Observable<Response>>() {
                                    @Override
                                    public Observable<Response> call(com.cyravia.mcm.rest.pojo.google_drive.Item itemResponse) {
                                        Observable<Response> observable;
                                        if (itemResponse.getDownloadUrl() == null && itemFromDownloadUrl != null) {
                                            String format = itemFromDownloadUrl.substring(itemFromDownloadUrl.lastIndexOf("=") + 1);
                                            if (itemFromDownloadUrl.lastIndexOf("/Export") > -1) {
                                                String path = itemFromDownloadUrl.substring(0, itemFromDownloadUrl.lastIndexOf("/Export"));
                                                observable = getService(siteFromId, path).fileExportDownload(itemFromGoogleId, format)
                                                        .observeOn(AndroidSchedulers.mainThread());
                                            } else {
                                                String path = itemFromDownloadUrl.substring(0, itemFromDownloadUrl.lastIndexOf("/export"));
                                                observable = getService(siteFromId, path).fileDownload(itemFromGoogleId, format)
                                                        .observeOn(AndroidSchedulers.mainThread());
                                            }
                                        } else {
                                            observable = getService(siteFromId, itemResponse.getDownloadUrl()).fileDownload()
                                                    .observeOn(AndroidSchedulers.mainThread());
                                        }
                                        return observable;
                                    }
                                });
                            }
                        })
                        .concatMap(new Func1<Response, Observable<Response>>() {
                            @Override
                            public Observable<Response> call(Response response) {
                                // Starts as an always-empty stream, so a response without a body
                                // yields an empty file instead of a null stream.
                                InputStream in = new InputStream() {

                                    @Override
                                    public int read() throws IOException {
                                        return -1;
                                    }
                                };
                                Log_OC.i(LOG_TAG, "copyFile(final int siteToId, final int siteFromId, final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumbs, final int siteFromType, final int siteToType, final boolean isMove, final boolean deleteFromServer): File downloaded");
                                if (response.getBody() != null) {
                                    // A body that cannot be opened ends the pipeline with that
                                    // IOException before anything is written to disk.
                                    try {
                                        in = response.getBody().in();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        return Observable.<Response>error(e);
                                    }
                                }
                                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));

                                // The stored Item is used when present; otherwise a temporary
                                // unmanaged Item is built from the captured fields, with a File
                                // child so the download checks below can read it.
                                Item item = realm.where(Item.class).equalTo("id", itemFromId).findFirst();
                                if(item == null){
                                    item = new Item();
                                    item.setId(itemFromId);
                                    item.setServerPath(itemFromPath);
                                    item.setIdPath(itemFromIdPath);
                                    item.setName(itemFromName);
                                    item.setFile(new File());
                                }
                                StringBuilder path = new StringBuilder();

                                // Files already marked downloaded live under the local root;
                                // everything else goes under the cache root.
                                if(item.getFile() != null){
                                    boolean isLocal = item.getFile().isDownloaded();
                                    if(!isLocal)
                                        path.append(Tools.getCacheRootFolder(context));
                                    else
                                        path.append(Tools.getLocalRootFolder());

                                }
                                // Removing the Drive id from the local id leaves the directory
                                // part: for an id ending in the Drive id, the prefix becomes the
                                // folder and the Drive id becomes the file name.
                                String pathToSave = item.getId().replace(itemFromGoogleId, "");
                                path.append(pathToSave);
                                java.io.File pts = new java.io.File(path.toString());
                                if (!pts.exists()) {
                                    pts.mkdirs();
                                }
                                path.append(itemFromGoogleId);
                                java.io.File pts1 = new java.io.File(path.toString());
                                // Only writes when the item is neither cached nor downloaded;
                                // otherwise the existing file on disk is uploaded and the
                                // downloaded stream is left unread.
                                if (!item.isCached() && !item.getFile().isDownloaded()) {

                                    try {
                                        if (!pts1.exists()) {
                                            pts1.createNewFile();
                                        }
                                        Rest.saveBytesToFile(in, path.toString());
                                        realm.beginTransaction();
                                        item.setCached(true);
                                        item.setLastModified(new Date().getTime());
                                        item.setLastOpenedDate(new Date().getTime());
                                        // copyToRealmOrUpdate inserts the temporary Item or
                                        // updates the stored one, now marked cached.
                                        realm.copyToRealmOrUpdate(item);
                                        realm.commitTransaction();
                                    } catch (IOException e) {
                                        Log_OC.e(LOG_TAG, "copyFile(final int siteToId, final int siteFromId, final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumbs, final int siteFromType, final int siteToType, final boolean isMove, final boolean deleteFromServer): " + e.getMessage());
                                        return Observable.<Response>error(e);
                                    }
                                }
                                String[] arr = itemFromName.split("\\.");
                                MimeTypeMap myMime = MimeTypeMap.getSingleton();
                                String mimeType = myMime.getMimeTypeFromExtension(arr[arr.length - 1]);
                                if (mimeType == null) mimeType = "*/*";
                                TypedFile fileToSend = new TypedFile(mimeType, pts1);

                                Observable<Response> observable;

                                // Drive-to-Drive copies use this class's own parent-id overload.
                                // Other targets get the argument shape their service expects:
                                // SharePoint the target path, Drive the parent id, OneDrive the
                                // local file path and target Item, and anything else the two
                                // Items.
                                if(siteFromType == siteToType){
                                    observable = uploadFile(siteToId, itemFromName, itemToItemId, fileToSend, crumbs)
                                            .observeOn(AndroidSchedulers.mainThread());
                                }
                                else{
                                    ServiceInterface service = SiteServiceFactory.getService(siteToType);

                                    service.setContext(context);
                                    if(siteToType == Site.Type.SHAREPOINT2010.getValue() || siteToType == Site.Type.SHAREPOINT2013.getValue()) {
                                        observable = service.uploadFile(siteToId, itemFromName, itemToPath, fileToSend, crumbs)
                                                .observeOn(AndroidSchedulers.mainThread());
                                    }
                                    else if(siteToType == Site.Type.GOOGLEDRIVE.getValue()) {
                                        observable = service.uploadFile(siteToId, itemFromName, itemToItemId, fileToSend, crumbs)
                                                .observeOn(AndroidSchedulers.mainThread());
                                    }
                                    else if(siteToType == Site.Type.ONEDRIVE.getValue()) {
                                        String fileToUploadPath = fileToSend.file().getPath();
                                        observable = service.uploadFile(siteToId, fileToUploadPath, itemFromName, itemTo);
                                    }
                                    else{
                                        observable = service.uploadFile(siteToId, itemFrom, itemTo, fileToSend)
                                                .observeOn(AndroidSchedulers.mainThread());
                                    }
                                }
                                return observable;
                            }
                        })
                        .concatMap(new Func1<Response, Observable<Response>>() {

                            @Override
                            public Observable<Response> call(Response response) {
                                // Removes the source file from the drive only for a move with
                                // deleteFromServer set, which only copyOrMoveFile passes.
                                // Otherwise the stream is empty, so the cleanup step below never
                                // receives a Response and never runs.
                                return isMove && deleteFromServer
                                        ? deleteFromServer(siteFromId, itemFromPath, itemFromItemId, isFolder, "")
                                                .observeOn(AndroidSchedulers.mainThread())
                                        : Observable.<Response>empty();
                            }
                        })
                        .concatMap(new Func1<Response, Observable<? extends Response>>() {
                            @Override
                            public Observable<? extends Response> call(Response response) {
                                 // Local cleanup after a delete: the cached or local file named by
                                 // the item id is removed. A move deletes the Realm row; otherwise
                                 // the row is marked unsynchronized and not cached.
                                 return Observable.create(new Observable.OnSubscribe<Response>() {
                                    @Override
                                    public void call(final Subscriber<? super Response> subscriber) {
                                        Log_OC.i(LOG_TAG, "copyFile(final int siteToId, final int siteFromId, final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumbs, final int siteFromType, final int siteToType, final boolean isMove, final boolean deleteFromServer): Delete from realm");
                                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                        realm.executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm realm) {
                                                Item item = realm.where(Item.class).equalTo("id", itemFromId).findFirst();
                                                if (item != null) {
                                                    if (!item.getFile().isDownloaded()) {
                                                        Tools.removeFile(Tools.getCacheRootFolder(context) + itemFromId);
                                                    } else {
                                                        Tools.removeFile(Tools.getLocalRootFolder() + itemFromId);
                                                    }
                                                    if (isMove)
                                                        item.removeFromRealm();
                                                    else {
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
                                                Log_OC.e(LOG_TAG, "copyFile(final int siteToId, final int siteFromId, final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumbs, final int siteFromType, final int siteToType, final boolean isMove, final boolean deleteFromServer): " + e.getMessage());
                                                subscriber.onError(e);
                                            }
                                        });
                                    }
                                });
                            }
                        });
    }



    /**
     * Single-file copy or move; passes deleteFromServer=true, so a move also deletes the source
     * file on the drive after the upload.
     */
    private Observable<Response> copyOrMoveFile(Site siteFrom, Site siteTo, final Item itemFrom, Item itemTo, LinkedHashMap<String, String> crumbs, boolean isMove){
        int siteFromId = siteFrom.getId();
        int siteToId = siteTo.getId();
        int siteFromType = siteFrom.getType();
        int siteToType = siteTo.getType();
        return copyFile(siteToId, siteFromId, itemFrom, itemTo, crumbs, siteFromType, siteToType, isMove, true);
    }

    /**
     * Downloads a file for viewing or for keeping on the device. Metadata supplies the size and
     * download link, DownloadFileTask writes the stream, and the Item is marked cached or
     * downloaded. Only errors reach this listener directly; DownloadFileTask gets the listener
     * too.
     */
    @Override
    public void downloadFile(Item item, final boolean saveLocally, final ItemAction action){
        final Site site = getSiteOf(item);
        final int siteId = site.getId();
        final String itemId = item.getId();
        final String itemGoogleId = item.getItemId();
        final String itemFromDownloadUrl = item.getGoogleItem().getDownloadUrl();
        // A one-element array works as a mutable holder: the metadata step records the size, and
        // the later write step, which cannot assign a captured local, reads it.
        final long[] fileSize = new long[1];

        getService(siteId).getItemMetaDataURL(itemGoogleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<com.cyravia.mcm.rest.pojo.google_drive.Item, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(com.cyravia.mcm.rest.pojo.google_drive.Item itemResponse) {
                        fileSize[0] = itemResponse.getFileSize();
                        Observable<Response> observable;
                        // Same export-link fallback as in copyFile: the format after the last "="
                        // and a base URL cut at "/Export" or "/export".
                        if (itemResponse.getDownloadUrl() == null && itemFromDownloadUrl != null) {
                            String format = itemFromDownloadUrl.substring(itemFromDownloadUrl.lastIndexOf("=") + 1);
                            if (itemFromDownloadUrl.lastIndexOf("/Export") > -1) {
                                String path = itemFromDownloadUrl.substring(0, itemFromDownloadUrl.lastIndexOf("/Export"));
                                observable = getService(siteId, path).fileExportDownload(itemGoogleId, format).
                                        subscribeOn(Schedulers.newThread())
                                        .observeOn(AndroidSchedulers.mainThread());
                            } else {
                                String path = itemFromDownloadUrl.substring(0, itemFromDownloadUrl.lastIndexOf("/export"));
                                observable = getService(siteId, path).fileDownload(itemGoogleId, format)
                                        .subscribeOn(Schedulers.newThread())
                                        .observeOn(AndroidSchedulers.mainThread());
                            }
                        } else {
                            observable = getService(siteId, itemResponse.getDownloadUrl()).fileDownload()
                                    .subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread());
                        }
                        return observable;
                    }
                })
                .flatMap(new Func1<Response, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(final Response response) {
                        // The file work runs on a new thread, so the Realm opened below belongs to
                        // that thread.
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
                                    if (response.getBody() != null) {
                                        in = response.getBody().in();
                                    }
                                    StringBuilder path = new StringBuilder();
                                    if(saveLocally)
                                        path.append(Tools.getLocalRootFolder());
                                    else
                                        path.append(Tools.getCacheRootFolder(context));
                                    Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                    // The item must already be stored in Realm; if the lookup
                                    // returns null, the next line throws and the error goes
                                    // through retryWhen to the listener.
                                    final Item i = realm.where(Item.class).equalTo("id", itemId).findFirst();
                                    String pathToSave = i.getId().replace(i.getItemId(), "");

                                    path.append(pathToSave);
                                    java.io.File pts = new java.io.File(path.toString());
                                    if (!pts.exists()) {
                                        pts.mkdirs();
                                    }
                                    path.append(i.getItemId());
                                    java.io.File pts1 = new java.io.File(path.toString());
                                    if (!pts1.exists()) {
                                        pts1.createNewFile();
                                    }

                                    final InputStream inn = in;
                                    final DownloadFileTask task = new DownloadFileTask(context, fileSize[0], path.toString(), action, realm, itemId);
                                    task.setListener(listener);
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            task.execute(inn);
                                        }
                                    });
                                    // The cached or downloaded flag and the timestamps are set
                                    // right after the task is scheduled, not when writing
                                    // finishes.
                                    realm.beginTransaction();
                                    if(saveLocally)
                                        i.getFile().setDownloaded(true);
                                    else
                                        i.setCached(true);
                                    i.setLastModified(new Date().getTime());
                                    i.setLastOpenedDate(new Date().getTime());
                                    realm.commitTransaction();
                                    realm.close();
                                    // Completion here only means the write was handed off; the
                                    // outer onCompleted does nothing, leaving any success report
                                    // to DownloadFileTask.
                                    subscriber.onCompleted();
                                } catch (IOException e) {
                                    Log_OC.e(LOG_TAG, "downloadFile(final Item item, final boolean saveLocally, final ItemAction action): " + e.getMessage());
                                    subscriber.onError(e);
                                }
                            }
                        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
                    }
                })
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
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log_OC.e(LOG_TAG, "downloadFile(final Item item, final boolean saveLocally, final ItemAction action): " + e.getMessage());
                        listener.onError("downloadFile-errorMessage", e.getMessage());
                    }

                    @Override
                    public void onNext(Response response) {
                    }
                });
    }

    /**
     * Hands the download to the system DownloadManager using the stored access token as a bearer
     * header; no token refresh happens on this path. The receiver registered for
     * ACTION_DOWNLOAD_COMPLETE reports to the listener passed in, not to the field.
     */
    @Override
    public void downloadFileToDevice(Item item, serviceResultListener listener){
        String itemFromDownloadUrl = item.getGoogleItem().getDownloadUrl();
        Site site = getSiteOf(item);
        String token = site.getGoogleSite().getAccessToken();
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(itemFromDownloadUrl));
        request.addRequestHeader("Authorization", "Bearer " + token);
        DownloadReceiver receiver = new DownloadReceiver(listener);
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        dm.enqueue(request);
    }

    /**
     * Uploads a file from the local root folder. It copies the file to a temporary location,
     * creates the Drive metadata entry, then uploads the content into that new file id with
     * progress shown. The temporary copy is deleted on both completion and error.
     */
    @Override
    public void uploadFile(final Site site, final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumbs) {
        final int siteId = site.getId();
        String itemId = itemFrom.getId();
        final java.io.File source, f;
        // The source is read from local root + local item id; the temporary copy goes where
        // Tools.prepareTmpLocation puts that id under the same root.
        source = new java.io.File(Tools.getLocalRootFolder() + itemId);
        f = new java.io.File(Tools.getLocalRootFolder() + Tools.prepareTmpLocation(itemId));
        // Feeds DocumentProgress on the UI thread. Casting to int wraps sizes above 2147483647
        // bytes, and while cancel is flagged each progress report only hides the dialog.
        ProgressListener progressListener = new ProgressListener() {
            @Override
            public void transferred(long num, long total) {
                final int numF = (int) num, totalF = (int) total;
                if (DocumentProgress.isCancelProgress())
                    DocumentProgress.hideProgressDialog();
                else {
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

            // Returns the cancel flag shared through DocumentProgress, so cancelling the dialog is
            // seen on the next check.
            @Override
            public boolean isCancel() {
                return DocumentProgress.isCancelProgress();
            }
        };

        try {
            Tools.copyFile(source, f);
            // If the temporary copy is not readable, success is reported without any request being
            // made.
            if (f.canRead()) {
                MimeTypeMap myMime = MimeTypeMap.getSingleton();

                String mimeType = myMime.getMimeTypeFromExtension(itemFrom.getName().substring(itemFrom.getName().lastIndexOf(".") + 1));
                if (mimeType == null) mimeType = "*/*";
                final TypedInput fileToSend = new CountingTypedFile(mimeType, f, progressListener, context);

                Gson gson = new Gson();
                com.cyravia.mcm.rest.pojo.google_drive.Item body = new com.cyravia.mcm.rest.pojo.google_drive.Item();
                body.setTitle(itemFrom.getName());
                body.setMimeType(mimeType);

                // A parent is sent only when there is a destination and crumbs has more than two
                // entries. For example, with two breadcrumb entries the file is created with no
                // parents even if itemTo is given.
                if (itemTo != null && crumbs.size() > 2) {
                    List<Parent> parents = new ArrayList<Parent>();
                    Parent parent = new Parent();
                    parent.setId(itemTo.getItemId());
                    parents.add(parent);
                    body.setParents(parents);
                }


                TypedString json = new TypedString(gson.toJson(body));

                // Two requests: createFile registers title, mime type and parent and returns the
                // new file's JSON, then fileUpload sends the bytes in media mode to that id. Only
                // createFile is covered by the auth retry.
                getService(siteId).createFile(json).subscribeOn(Schedulers.newThread())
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
                        }).flatMap(new Func1<Response, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(Response body) {
                        Gson gson = new Gson();
                        Type collectionType = new TypeToken<com.cyravia.mcm.rest.pojo.google_drive.File>() {
                        }.getType();
                        // The create response is parsed only for the new file's id, which the
                        // content upload targets.
                        com.cyravia.mcm.rest.pojo.google_drive.File file =
                                gson.fromJson(Tools.getStringBody(body), collectionType);
                        return getService(siteId).fileUpload(file.getId(), UploadType.MEDIA.getItem(), fileToSend)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                }).subscribe(
                        new Subscriber<Response>() {
                            @Override
                            public void onCompleted() {
                                f.delete();
                                listener.onSuccess("uploadFile");
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log_OC.e(LOG_TAG, "uploadFile(Site site, final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumbs): " + e.getMessage());
                                f.delete();
                                listener.onError("uploadFile-errorMessage", e.getMessage());
                            }

                            @Override
                            public void onNext(Response response) {
                            }
                        }
                );
            }
            else {
                listener.onSuccess("uploadFile");
            }
        } catch (IOException e) {
            Log_OC.e(LOG_TAG, "uploadFile(Site site, final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumbs): " + e.getMessage());
            listener.onError("uploadFile-errorMessage", e.getMessage());
        }

    }

    /**
     * Same two-step upload, but for an arbitrary local path. The file name is the last path
     * segment, and the parent is sent only when itemTo has a Drive id.
     */
    @Override
    public void uploadFile(final Site site, final String fileToUploadPath, final Item itemTo) {

        String fileName = fileToUploadPath.substring(fileToUploadPath.lastIndexOf("/") + 1);
        final int siteId = site.getId();
        // Takes the path from just after the first slash of the last "/MCM/<siteId>/" match, e.g.
        // "/s/MCM/5/a/f.txt" with site 5 gives "MCM/5/a/f.txt". With no match, lastIndexOf gives
        // -1 and the whole path is kept.
        String itemFromId = fileToUploadPath.substring(fileToUploadPath.lastIndexOf("/MCM/" + siteId + "/") + 1);
        final java.io.File source, f;
        source = new java.io.File(fileToUploadPath);
        // A whole-path value still contains the local root, so it is passed to prepareTmpLocation
        // without prefixing the root again.
        if (itemFromId.contains(Tools.getLocalRootFolder()))
            f = new java.io.File(Tools.prepareTmpLocation(itemFromId));
        else
            f = new java.io.File(Tools.getLocalRootFolder() + Tools.prepareTmpLocation(itemFromId));
        ProgressListener progressListener = new ProgressListener() {
            @Override
            public void transferred(long num, long total) {
                final int numF = (int) num, totalF = (int) total;
                if (DocumentProgress.isCancelProgress())
                    DocumentProgress.hideProgressDialog();
                else {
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


        try {
            Tools.copyFile(source, f);
            if (f.canRead()) {
                MimeTypeMap myMime = MimeTypeMap.getSingleton();

                String mimeType = myMime.getMimeTypeFromExtension(fileToUploadPath.substring(fileToUploadPath.lastIndexOf(".") + 1));
                if (mimeType == null) mimeType = "*/*";
                final TypedInput fileToSend = new CountingTypedFile(mimeType, f, progressListener, context);

                Gson gson = new Gson();
                com.cyravia.mcm.rest.pojo.google_drive.Item body = new com.cyravia.mcm.rest.pojo.google_drive.Item();
                body.setTitle(fileName);
                body.setMimeType(mimeType);

                if (itemTo != null && itemTo.getItemId() != null) {
                    List<Parent> parents = new ArrayList<Parent>();
                    Parent parent = new Parent();
                    parent.setId(itemTo.getItemId());
                    parents.add(parent);
                    body.setParents(parents);
                }


                TypedString json = new TypedString(gson.toJson(body));

                // Gives the completion callbacks a final reference to the temporary file to
                // delete.
                final java.io.File file1 = f;
                getService(siteId).createFile(json)
                        .subscribeOn(Schedulers.newThread())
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
                        }).flatMap(new Func1<Response, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(Response body) {
                        Gson gson = new Gson();
                        Type collectionType = new TypeToken<com.cyravia.mcm.rest.pojo.google_drive.File>() {
                        }.getType();
                        com.cyravia.mcm.rest.pojo.google_drive.File file =
                                gson.fromJson(Tools.getStringBody(body), collectionType);
                        return getService(siteId).fileUpload(file.getId(), UploadType.MEDIA.getItem(), fileToSend)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                }).subscribe(
                        new Subscriber<Response>() {
                            @Override
                            public void onCompleted() {
                                file1.delete();
                                listener.onSuccess("uploadFile");
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log_OC.e(LOG_TAG, "uploadFile(Site site, String fileToUploadPath, Item itemTo): " + e.getMessage());
                                file1.delete();
                                listener.onError("uploadFile-errorMessage", e.getMessage());
                            }

                            @Override
                            public void onNext(Response response) {
                            }
                        }
                );
            }
            else {
                listener.onSuccess("uploadFile");
            }
        } catch (IOException e) {
            Log_OC.e(LOG_TAG, "uploadFile(Site site, String fileToUploadPath, Item itemTo): " + e.getMessage());
            listener.onError("uploadFile-errorMessage", e.getMessage());
        }

    }




    /**
     * Runs copy for every selected item concurrently and reports once, as "move" or "copy", after
     * all of them finish or the first one fails. The result reaches the caller only through the
     * listener, and the method returns null.
     */
    @Override
    public Observable<Response> copyItems(final Site siteFrom, final Site siteTo, List<Item> itemsToAction, final Item itemTo, final LinkedHashMap<String, String> crumb, final SourcesFragment sourcesFragment, final boolean isMove){
        Observable.from(itemsToAction).flatMap(new Func1<Item, Observable<?>>() {
            @Override
            public Observable<?> call(Item item) {
                // Each item goes through the existence check of the destination and then its own
                // folder or file pipeline; sourcesFragment becomes the listener of the target
                // services.
                return copy(siteFrom, siteTo, item, itemTo, crumb, sourcesFragment, isMove);
            }
        }).toList()
                .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
                String s = isMove ? "move" : "copy";
                listener.onSuccess(s);
            }
            @Override
            public void onError(Throwable e) {
                Log_OC.e(LOG_TAG, "copyItems(final Site siteFrom, final Site siteTo, List<Item> itemsToAction, final Item itemTo, final LinkedHashMap<String, String> crumb, final SourcesFragment sourcesFragment, final boolean isMove): "+e.getMessage());
                String s = isMove ? "move" : "copy";
                listener.onError(s, e.getMessage());
            }

            @Override
            public void onNext(Object o) {
                Log_OC.i(LOG_TAG, "copyItems(final Site siteFrom, final Site siteTo, List<Item> itemsToAction, final Item itemTo, final LinkedHashMap<String, String> crumb, final SourcesFragment sourcesFragment, final boolean isMove): Kopiuje kolejny");

            }
        });
        return null;
    }

    /**
     * Returns an unsubscribed two-step upload (create metadata, then media upload) for an already
     * prepared TypedFile. No auth retry is attached and no scheduler is set for subscription.
     */
    @Override
    public Observable<Response> uploadFile(final int siteId, Item itemFrom, Item itemTo, final TypedFile fileToSend){
        Gson gson = new Gson();
        com.cyravia.mcm.rest.pojo.google_drive.Item body = new com.cyravia.mcm.rest.pojo.google_drive.Item();
        body.setTitle(itemFrom.getName());
        // The mime type comes from the TypedFile itself rather than from the file name.
        body.setMimeType(fileToSend.mimeType());

        if (itemTo != null && itemTo.getItemId() != null) {
            List<Parent> parents = new ArrayList<>();
            Parent parent = new Parent();
            parent.setId(itemTo.getItemId());
            parents.add(parent);
            body.setParents(parents);
        }


        TypedString json = new TypedString(gson.toJson(body));
        return getService(siteId).createFile(json).observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<Response, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(Response body) {
                        Gson gson = new Gson();
                        Type collectionType = new TypeToken<com.cyravia.mcm.rest.pojo.google_drive.File>(){}.getType();
                        com.cyravia.mcm.rest.pojo.google_drive.File file =
                                gson.fromJson(Tools.getStringBody(body), collectionType);
                        return getService(siteId).fileUpload(file.getId(), UploadType.MEDIA.getItem(), fileToSend).observeOn(AndroidSchedulers.mainThread());
                    }
                });
    }

    /**
     * Same two-step upload, addressed by parent Drive id; copyFile uses it for Drive-to-Drive
     * copies. null, "" and "0" all mean no parent, so the file is created without a parents field.
     */
    @Override
    public Observable<Response> uploadFile(final int siteId, String itemFromName, String itemToID, final TypedFile fileToSend, LinkedHashMap<String, String> crumbs){
        Gson gson = new Gson();
        com.cyravia.mcm.rest.pojo.google_drive.Item body = new com.cyravia.mcm.rest.pojo.google_drive.Item();
        body.setTitle(itemFromName);
        body.setMimeType(fileToSend.mimeType());

        if (itemToID != null && !itemToID.equals("") && !itemToID.equals("0")) {
            List<Parent> parents = new ArrayList<Parent>();
            Parent parent = new Parent();
            parent.setId(itemToID);
            parents.add(parent);
            body.setParents(parents);
        }


        TypedString json = new TypedString(gson.toJson(body));
        return getService(siteId).createFile(json).observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<Response, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(Response body) {
                        Gson gson = new Gson();
                        Type collectionType = new TypeToken<com.cyravia.mcm.rest.pojo.google_drive.File>(){}.getType();
                        com.cyravia.mcm.rest.pojo.google_drive.File file =
                                gson.fromJson(Tools.getStringBody(body), collectionType);
                        return getService(siteId).fileUpload(file.getId(), UploadType.MEDIA.getItem(), fileToSend).observeOn(AndroidSchedulers.mainThread());
                    }
                });
    }

    @Override
    public Observable<Response> uploadFile(int siteId, String fileLocalPath, String fileName, Item itemTo) {

        return null;
    }





    /**
     * Deletes one item by Drive id and emits the Item only for a 2xx status. For example, 204/100
     * is 2, so it succeeds, while 404/100 is 4, so it fails with the response's reason text.
     */
    private Observable<Item> deleteFromServer(final Item item) {
        // The Site is resolved from the site id embedded in the item's local id.
        final Site site = getSiteOf(item);
        final int siteId = site.getId();
        String itemId = item.getItemId();

        return getService(siteId).deleteItemRequestURL(itemId)
                .subscribeOn(Schedulers.newThread())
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
                .flatMap(new Func1<Response, Observable<Item>>() {
                    @Override
                    public Observable<Item> call(Response response) {
                        return response.getStatus() / 100 == 2 ? Observable.just(item) : Observable.<Item>error(new Exception(response.getReason()));
                    }
                });
    }

    /**
     * Only siteId and itemId reach the delete request. There is no scheduler or status check here,
     * so the caller subscribes and receives the raw Response.
     */
    @Override
    public Observable<Response> deleteFromServer(final int siteId, String itemPath,String itemId, boolean isFolder, String itemEtag){
        return getService(siteId).deleteItemRequestURL(itemId)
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
                });
    }

    /**
     * The check-out, check-in and comment operations below make no request and report nothing for
     * this site type.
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
     * Renames by sending only a new title for the Drive id; the success tag "renameItem;" + title
     * gives listeners the new name.
     */
    @Override
    public void renameItem(Item item, final String title) {
        Site site = getSiteOf(item);
        final int siteId = site.getId();
        String itemId = item.getItemId();

        JsonObject titleJson = new JsonObject();
        // Building the body with JsonObject lets Gson escape quotes or backslashes in the title,
        // keeping the JSON valid.
        titleJson.addProperty("title", title);
        TypedString json = new TypedString(titleJson.toString());

        getService(siteId).updateItemRequestURL(itemId, json)
                .subscribeOn(Schedulers.newThread())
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
                .subscribe(
                        new Subscriber<Response>() {
                            @Override
                            public void onCompleted() {
                                listener.onSuccess("renameItem;" + title);
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log_OC.e(LOG_TAG, "renameItem(Item item, String title): " + e.getMessage());
                                listener.onError("renameItem", e.getMessage());
                            }

                            @Override
                            public void onNext(Response response) {

                            }
                        }
                );
    }

    /**
     * Searches the whole drive for titles containing the text and reports the mapped list to
     * searchListener. Every hit is mapped as a file, folders included, and trashed items are not
     * filtered out.
     */
    @Override
    public Subscription search(final Site site, String queryString){
        final int siteId = site.getId();
        // The service is built straight from the given Site, not looked up again by id as
        // getService does.
        GoogleDriveInterface service = ServiceFactory.createRetrofitService(GoogleDriveInterface.class, site, context);
        return service.getItemsRequestURL("title contains '" + escapeQueryValue(queryString) + "'")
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
                        List<com.cyravia.mcm.rest.pojo.google_drive.Item> items = Arrays.asList(body.getItems());
                        List<Item> result = new ArrayList<Item>();
                        for (com.cyravia.mcm.rest.pojo.google_drive.Item i : items) {
                            Item item = new Item();
                            item.setItemId(i.getId());
                            item.setId(Rest.generateItemId(siteId, item.getItemId()));
                            item.setName(i.getTitle());
                            item.setFolderFlag(false);
                            item.setFormat(Tools.getFileFormat(i.getTitle()));

                            item.setFile(new File());
                            item.getFile().setSize(i.getFileSize());
                            item.getFile().setCreatedDate(Tools.parseMcmDateToLong(i.getCreatedDate()));
                            item.setLastModified(Tools.parseMcmDateToLong(i.getModifiedDate()));
                            item.getFile().setThumbnail(i.getThumbnailLink());
                            item.setGoogleItem(new GoogleItem());
                            item.getGoogleItem().setDownloadUrl(i.getDownloadUrl());
                            if(i.getDownloadUrl() == null)
                                item.getGoogleItem().setDownloadUrl(getExportUrl(i.getExportLinks(), i.getMimeType()));
                            result.add(item);
                        }
                        // Search results go to SyncTool.syncSearchItems rather than being attached
                        // under a parent folder.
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
                        Log_OC.e(LOG_TAG, "search(Site site, String queryString): " + e.getMessage());
                        searchListener.onError(e.getMessage());
                    }

                    @Override
                    public void onNext(List<Item> result) {
                        searchListener.onSuccess(result);
                    }
                });
    }

    // Escapes a value for use inside a single-quoted Drive query string
    private static String escapeQueryValue(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again. For example, a'b\c becomes a\'b\\c. A null query becomes the text
        // "null" when concatenated by the caller.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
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
     * Existence check used before a copy. A null item means the target root and yields a synthetic
     * 201 Response at once. Otherwise a metadata fetch that succeeds is mapped to the same
     * synthetic Response, and a missing item ends with an error.
     */
    @Override
    public Observable<Response> checkIfExists(Item item){
        Observable<Response> observable;
        if(item == null){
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
            // Only the fact of an emission matters to copy, which ignores the Response; the "url"
            // text and 201 status are never read there.
            Response r = new Response("url", 201, "OK", new ArrayList<Header>(), input);
            observable = Observable.just(r);
        }
        else {
            final Site site = getSiteOf(item);
            final int siteId = site.getId();
            GoogleDriveInterface service = ServiceFactory.createRetrofitService(GoogleDriveInterface.class, site, context);

            observable = service.getItemMetaDataURL(item.getItemId()).subscribeOn(AndroidSchedulers.mainThread())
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
            }).map(new Func1<com.cyravia.mcm.rest.pojo.google_drive.Item, Response>() {
                    @Override
                    public Response call(com.cyravia.mcm.rest.pojo.google_drive.Item item) {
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
                        return new Response("url", 201, "OK", new ArrayList<Header>(), input);
                    }
                });
        }
        return observable;
    }

    /**
     * Callback form of the existence check. Success reports
     * "fileExists;name;id;callPlace;position"; a name containing ";" therefore shifts the fields a
     * listener reads by splitting.
     */
    @Override
    public void checkIfExists(final Item item, final String callPlace, final int position) {
        if(item == null){
            listener.onSuccess("fileExists;null item");
        }
        else {
            final Site site = getSiteOf(item);
            final int siteId = site.getId();
            final boolean isFolder = item.isFolderFlag();
            GoogleDriveInterface service = ServiceFactory.createRetrofitService(GoogleDriveInterface.class, site, context);

            service.getItemMetaDataURL(item.getItemId())
                    .subscribeOn(Schedulers.newThread())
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
                    }).map(new Func1<com.cyravia.mcm.rest.pojo.google_drive.Item, Object>() {
                // The metadata itself is not needed; mapping to null keeps only the success or
                // failure of the request.
                @Override
                public Object call(com.cyravia.mcm.rest.pojo.google_drive.Item o) {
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
                            // On failure a snackbar is shown in the Activity's content view, and
                            // for folders the error message gets "FOLDER" appended so listeners
                            // can tell the two cases apart.
                            Snackbar.make(((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content), context.getString(R.string.file_not_exists), Snackbar.LENGTH_LONG)
                                    .show();
                            if(isFolder)
                                listener.onError("fileExists;" + item.getName(), e.getMessage()+"FOLDER");
                            else
                                listener.onError("fileExists;" + item.getName(), e.getMessage());
                        }

                        @Override
                        public void onNext(Object response) {
                        }
                    });
        }
    }

    @Override
    public Observable<CollectionsListData> testMethodGetListDataURL(Site site) {
        return null;
    }

    /**
     * Refreshes a folder's subtree into Realm. It lists and syncs the folder's files, then lists
     * its subfolders and does the same for each one, one after another. The method subscribes to
     * the chain itself, and the returned Observable is that same cold chain, so each further
     * subscription issues the requests again.
     */
    public Observable<Body> getItems(final Item item) {
        final Site site = getSiteOf(item);
        final int siteId = site.getId();
        final String itemId = item.getId();
        // Unlike getFileList, neither query here filters out trashed items.
        String query = "'"+item.getItemId()+"' in parents and mimeType != 'application/vnd.google-apps.folder'";

        Observable<Body> observable = getService(siteId).getItemsRequestURL(query).subscribeOn(Schedulers.io())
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
                    public Body call(Body file) {
                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));

                        List<Item> refreshedItems = new ArrayList<Item>();
                        User user = realm.where(User.class)
                                .equalTo("active", true)
                                .findFirst();
                        if (file.getItems().length > 0) {
                            for (com.cyravia.mcm.rest.pojo.google_drive.Item i : file.getItems()) {

                                com.cyravia.mcm.model.Item item = new com.cyravia.mcm.model.Item();
                                item.setUser(user);
                                item.setItemId(i.getId());
                                item.setName(i.getTitle());
                                item.setId(Rest.generateItemId(siteId, item.getItemId()));
                                item.setFolderFlag(false);
                                item.setFormat(Tools.getFileFormat(i.getTitle()));

                                item.setFile(new File());
                                item.getFile().setSize(i.getFileSize());
                                item.getFile().setCreatedDate(Tools.parseMcmDateToLong(i.getCreatedDate()));
                                item.setLastModified(Tools.parseMcmDateToLong(i.getModifiedDate()));
                                item.getFile().setThumbnail(i.getThumbnailLink());

                                item.setGoogleItem(new GoogleItem());
                                item.getGoogleItem().setDownloadUrl(i.getDownloadUrl());
                                if(i.getDownloadUrl() == null)
                                    item.getGoogleItem().setDownloadUrl(getExportUrl(i.getExportLinks(), i.getMimeType()));
                                refreshedItems.add(item);
                            }
                        }
                        com.cyravia.mcm.model.Item itemResult = realm.where(Item.class).equalTo("id", itemId).findFirst();
                        SyncTool.syncItems(realm, false, itemResult, refreshedItems, context);
                        realm.close();
                        // The value passed on is ignored by the following flatMap, which starts
                        // the folder query for the same parent.
                        return null;
                    }
                })
                .flatMap(new Func1<Body, Observable<Body>>() {
                    @Override
                    public Observable<Body> call(Body body) {
                        // Second request: the direct child folders of the same item, delivered to
                        // the subscriber below.
                        String query = "'"+item.getItemId()+"' in parents and mimeType = 'application/vnd.google-apps.folder'";
                        return getService(siteId).getItemsRequestURL(query);
                    }
                })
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
            public void onNext(Body file) {
                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                // The transaction brackets building the unmanaged folder Items and is committed
                // before syncItems runs.
                realm.beginTransaction();

                Item itemResult = realm.where(Item.class).equalTo("id", itemId).findFirst();
                List<Item> refreshedItems = new ArrayList<Item>();
                User user = realm.where(User.class)
                        .equalTo("active", true)
                        .findFirst();
                if (file.getItems().length > 0) {
                    for (com.cyravia.mcm.rest.pojo.google_drive.Item i : file.getItems()) {

                        com.cyravia.mcm.model.Item item = new com.cyravia.mcm.model.Item();
                        item.setUser(user);
                        item.setItemId(i.getId());
                        item.setName(i.getTitle());
                        item.setId(Rest.generateItemId(siteId, item.getItemId()));
                        // Folders synced here get no server path or id path, unlike those built in
                        // getFolderList.
                        item.setFolderFlag(true);
                        item.setFolder(new Folder());
                        item.setLastModified(Tools.parseMcmDateToLong(i.getModifiedDate()));
                        refreshedItems.add(item);
                    }
                }
                realm.commitTransaction();
                SyncTool.syncItems(realm, true, itemResult, refreshedItems, context);
                for(Item i : refreshedItems){
                    // toBlocking().last() holds the current thread until the child's whole chain
                    // has emitted, so subfolders are processed one at a time, depth first.
                    getItems(i).toBlocking().last();
                }
                realm.close();
            }
        });
        return observable;
    }

    /**
     * Parses the site id from the second slash-separated segment of the local id: an id whose
     * second segment is 7 loads site 7, and a non-numeric segment throws NumberFormatException.
     */
    private Site getSiteOf(Item item){
        int siteId = Integer.parseInt(item.getId().split("/")[1]);
        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        Site s = realm.where(Site.class).equalTo("id", siteId).findFirst();
        realm.close();
        return s;
    }
    // Refreshes the token on 401/403, otherwise passes the error on
    private Observable<String> onAuthError(final String message, final int siteId){
        // Any message containing "401" or "403" leads to a token refresh whose emission makes
        // retryWhen resubscribe. For example, "403 Forbidden" refreshes and retries, while "500"
        // fails with an Exception carrying the same message. No retry count is kept, and a null
        // message throws here.
        Observable<String> ob;
        if(message.contains("401") || message.contains("403"))
            ob = getAuthService(siteId);
        else if(message.contains("end of stream")) {
            // An "end of stream" message is rethrown as a RuntimeException, with no refresh
            // attempted.
            ob = Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    subscriber.onError(new RuntimeException("end of stream"));
                }
            });
        }
        else if(message.contains("Daily Limit")){
            // A "Daily Limit" message gives the same error as the final branch, with no refresh or
            // retry.
            ob = Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    subscriber.onError(new Exception(message));
                }
            });
        }
        else
            ob = Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    subscriber.onError(new Exception(message));
                }
            });
        return ob;

    }
    /**
     * Refreshes the access token with the stored refresh token using the OAuth 2.0 "refresh_token"
     * grant. It saves the new access token, marks the site authorized, then emits "" as the retry
     * signal. A failed refresh is passed to sub as an error, which ends the retried chain.
     */
    private Observable<String> getAuthService(final int siteId){
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> sub) {
                // The refresh token is read and the Realm closed before the request, so only the
                // plain string is used by the network call.
                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                Site s = realm.where(Site.class).equalTo("id", siteId).findFirst();
                String refreshToken = s.getGoogleSite().getResfreshToken();
                realm.close();
                getService(siteId).refreshToken(refreshToken, "YOUR_GOOGLE_CLIENT_ID", "YOUR_GOOGLE_CLIENT_SECRET", "refresh_token")
                        .map(new Func1<Oauth, Object>() {
                            @Override
                            public Object call(Oauth oauth) {
                                // The write happens inside map, before onNext, so the new token is
                                // stored before the retry signal reaches retryWhen.
                                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                Site site = realm.where(Site.class).equalTo("id", siteId).findFirst();
                                realm.beginTransaction();
                                site.setAuthorized(true);
                                site.getGoogleSite().setAccessToken(oauth.getAccessToken());
                                realm.commitTransaction();
                                realm.close();

                                return null;
                            }
                        }).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(new Subscriber<Object>() {
                            @Override
                            public void onCompleted() {
                                sub.onCompleted();
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log_OC.e(LOG_TAG, "getAuthService(final int siteId, final String username): " + e.getMessage());
                                sub.onError(e);
                            }

                            @Override
                            public void onNext(Object o) {
                                // The empty string has no meaning; retryWhen only needs an
                                // emission to subscribe to the failed request again.
                                sub.onNext("");
                            }
                        });
            }
        });
    }
    /**
     * Builds a new Retrofit interface on every call from the Site stored under this id, so no
     * service instance is shared between calls.
     */
    private GoogleDriveInterface getService(final int siteId){
        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        Site s = realm.where(Site.class).equalTo("id", siteId).findFirst();
        realm.close();
        return ServiceFactory.createRetrofitService(GoogleDriveInterface.class, s, context);
    }

    /**
     * Same, but with a base URL override used for direct and export downloads, and a false flag
     * passed to the factory.
     */
    private GoogleDriveInterface getService(final int siteId, String downloadUrl){
        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        Site s = realm.where(Site.class).equalTo("id", siteId).findFirst();
        realm.close();
        return ServiceFactory.createRetrofitService(GoogleDriveInterface.class, s, downloadUrl, context, false);

    }



    /**
     * Chooses the export link for a native Drive type: documents get the Word link, drawings JPEG,
     * spreadsheets Excel, presentations PowerPoint, and any other type PDF. Null links give an
     * empty string, and a null mime type with links present throws NullPointerException.
     */
    private String getExportUrl(ExportLinks links, String mimeType){
        String exportUrl = "";
        if(links != null) {
            if (mimeType.equals("application/vnd.google-apps.document"))
                exportUrl = links.getAppWordUrl();
            else if (mimeType.equals("application/vnd.google-apps.drawing"))
                exportUrl = links.getImageJpegUrl();
            else if (mimeType.equals("application/vnd.google-apps.spreadsheet"))
                exportUrl = links.getAppExcellUrl();
            else if (mimeType.equals("application/vnd.google-apps.presentation"))
                exportUrl = links.getAppPowerPointUrl();
            else
                exportUrl = links.getAppPdfUrl();
        }
        return  exportUrl;
    }

    /**
     * Seeds pathToId with the first folder's path mapped to its itemId, then creates the folders
     * sequentially from index 0. An empty list throws IndexOutOfBoundsException at get(0).
     */
    @Override
    public Observable<Response> createFolderList(Site siteTo, List<Item> folders, Item itemTo, HashMap<String, String> pathToId) {
        // copyOrMoveFolder sets every new folder's itemId to the destination id, so this entry
        // makes the first folder be created inside the destination.
        pathToId.put(folders.get(0).getServerPath(), folders.get(0).getItemId());
        return createFoldersList(siteTo, folders, 0, pathToId);
    }

    /**
     * Deletes all items concurrently. Each successful delete reports "deleteItemFromRealm-" plus
     * the item's local id, and "deleteRemoteFile" reports overall completion or the first failure.
     * Results come only through the listener; the method returns null.
     */
    @Override
    public Observable<Response> deleteItemsFromServer(final List<Item> itemsToDelete) {
        Observable.from(itemsToDelete).flatMap(new Func1<Item, Observable<Item>>() {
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
                Log_OC.e(LOG_TAG,"deleteItemsFromServer(List<Item> itemsToDelete): "+e.getMessage());
                listener.onError("deleteRemoteFile", e.getMessage());

            }

            @Override
            public void onNext(Item item) {
                listener.onSuccess("deleteItemFromRealm-" + item.getId());
            }
        });
        return null;
    }

    /**
     * Wraps the single item in a list and reuses the batch path, so callers get the same tags and
     * a null return.
     */
    @Override
    public Observable<Response> deleteItemFromServer(Item itemToDelete){
        List<Item> items = new ArrayList<>();
        items.add(itemToDelete);
        return deleteItemsFromServer(items);
    }


}
