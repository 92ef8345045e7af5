package com.cyravia.mcm.rest.box;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.webkit.MimeTypeMap;

import com.cyravia.mcm.R;
import com.cyravia.mcm.fragments.SourcesFragment;
import com.cyravia.mcm.fragments.web_form_auth.WebFormAuthDialogFragment;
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
import com.cyravia.mcm.rest.pojo.box.Body;
import com.cyravia.mcm.rest.pojo.box.Entry;
import com.cyravia.mcm.rest.pojo.box.File;
import com.cyravia.mcm.rest.pojo.box.Oauth;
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
import retrofit.mime.TypedString;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Each instance keeps its context and two listeners in fields that callbacks read when they fire,
 * so results of calls already in flight go to whichever listener was set last.
 */
public class BoxService implements ServiceInterface {
    /**
     * Tag for Log_OC output, taken from the runtime class name.
     */
    public final String LOG_TAG = getClass().getSimpleName();

    /**
     * Used to open Realm, to build the Retrofit services and as a UI host; dialogs, snackbars and
     * UI-thread posts cast it to Activity or FragmentActivity, so it must be one of those for
     * those paths.
     */
    private Context context;
    /**
     * Receives nearly every result as a string key, such as "getRootLists" or "renameItem;" plus a
     * name, with the error text on failure.
     */
    private serviceResultListener listener;
    /**
     * Only search() reports here, passing the list of hits on success or the error text on
     * failure.
     */
    private searchResultListener searchListener;

    /**
     * Shows the web login dialog when the site is not yet authorized, handing it the current
     * listener so the dialog reports the outcome; an authorized site gets "checkAuthorization" at
     * once. Returns null in both cases because no Rx subscription is made.
     */
    @Override
    public Subscription checkAuthorization(Site site) {
        if (!site.isAuthorized()) {
            WebFormAuthDialogFragment dialog = new WebFormAuthDialogFragment(site, Tools.isTablet(context));
            dialog.setListener(listener);
            // The cast requires a FragmentActivity context; "BoxFormAuth" is the tag the dialog
            // fragment is shown under.
            dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "BoxFormAuth");
        } else {
            listener.onSuccess("checkAuthorization");
        }

        return null;
    }

    @Override
    public void getUserFullname(Site site, String username) {

    }


    /**
     * Lists the Box root folder into Realm, then refreshes size and dates for every root file. The
     * request is made only when the site has no cached root items or refresh is true; otherwise
     * success is reported at once and null is returned. On the network path, the returned
     * Subscription cancels the whole chain, and success is reported once, on completion.
     */
    @Override
    public Subscription getRootLists(final Site site, boolean refresh) {
        final int siteId = site.getId();

        Subscription s = null;

        // Parsed as (no folders and no files) || refresh, so a single cached root item is enough
        // to skip the request unless refresh is set.
        if (!SyncTool.checkItemsHasFolder(site.getItems()) && !SyncTool.checkItemsHasFile(site.getItems()) || refresh) {
            // The retryWhen directly after this call resubscribes only to this listing request,
            // not to the mapping and metadata steps that follow it.
            s = getService(siteId, "https://api.box.com/2.0").getRootElements()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                        @Override
                        public Observable<String> call(Observable<? extends Throwable> observable) {
                            return observable
                                    .flatMap(new Func1<Throwable, Observable<String>>() {
                                        @Override
                                        public Observable<String> call(Throwable throwable) {
                                            // Each error goes to onAuthError. After a 401 or 403
                                            // the tokens are refreshed, and the value that
                                            // onAuthError emits makes retryWhen resubscribe to the
                                            // request. Any other error comes back as an error
                                            // here, which ends the chain and reaches onError
                                            // below.
                                            return onAuthError(throwable.getMessage(), siteId);
                                        }
                                    });
                        }
                    })
                    .map(new Func1<Body, List<Item>>() {
                        @Override
                        public List<Item> call(Body body) {
                            // Runs on the main thread because of the observeOn above; the Realm
                            // instance is opened and closed inside this step.
                            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                            List<Item> refreshedItems = new ArrayList<>();
                            User user = realm.where(User.class).equalTo("active", true).findFirst();
                            Site siteResult = realm.where(Site.class).equalTo("id", siteId).findFirst();

                            // An empty entries array still reaches syncRootItems, with an empty
                            // list.
                            if (body.getEntries().length != 0) {
                                Item item;
                                for (Entry entry : body.getEntries()) {
                                    item = new Item();
                                    item.setItemId(entry.getId());
                                    item.setName(entry.getName());
                                    // Root items use "/" plus their Box id as server path, e.g.
                                    // entry 12345 gets "/12345".
                                    item.setServerPath("/" + entry.getId());
                                    // Any type text containing "folder" counts as a folder; every
                                    // other entry is treated as a file and gets a format from its
                                    // name.
                                    item.setFolderFlag(entry.getType().contains("folder"));
                                    item.setUser(user);

                                    if (!item.isFolderFlag()) {
                                        item.setFile(new com.cyravia.mcm.model.File());
                                        item.setFormat(Tools.getFileFormat(entry.getName()));
                                        item.setFile(new com.cyravia.mcm.model.File());
                                    } else {
                                        item.setFolder(new Folder());
                                    }

                                    // The row id combines the site id and the Box id; getSiteOf
                                    // later parses the site id back out of it.
                                    item.setId(Rest.generateItemId(siteResult.getId(), item.getItemId()));
                                    refreshedItems.add(item);
                                }
                            }

                            // syncRootItems reconciles the site's stored root items with this
                            // fresh list before the metadata lookups below read those rows.
                            SyncTool.syncRootItems(realm, siteResult, refreshedItems);
                            realm.close();
                            return refreshedItems;
                        }
                    })
                    .flatMap(new Func1<List<Item>, Observable<?>>() {
                        @Override
                        public Observable<?> call(List<Item> items) {
                            // One metadata request per file, run concurrently through flatMap, so
                            // they can finish in any order; folders are filtered out and get no
                            // lookup.
                            return Observable.from(items)
                                    .filter(new Func1<Item, Boolean>() {
                                        @Override
                                        public Boolean call(Item item) {
                                            return !item.isFolderFlag();
                                        }
                                    })
                                    .flatMap(new Func1<Item, Observable<Item>>() {
                                        @Override
                                        public Observable<Item> call(Item item) {
                                            return getService(siteId, "https://api.box.com/2.0")
                                                    .getInfoAboutFile(item.getItemId())
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .map(new Func1<File, Item>() {
                                                        @Override
                                                        public Item call(File file) {
                                                            Item item = null;
                                                            if (file != null) {

                                                                // The row is found by Box id alone, updated inside a
                                                                // transaction and returned; a null File leaves the
                                                                // result null.
                                                                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                                                item = realm.where(Item.class).equalTo("itemId", file.getId()).findFirst();
                                                                realm.beginTransaction();
                                                                item.setLastModified(Tools.parseMcmDateToLong(String.valueOf(file.getLastModified())));

                                                                item.getFile().setSize(file.getSize());
                                                                item.getFile().setCreatedDate(Tools.parseMcmDateToLong(String.valueOf(file.getCreatedModified())));
                                                                realm.copyToRealmOrUpdate(item);
                                                                realm.commitTransaction();
                                                                realm.close();
                                                            }
                                                            return item;
                                                        }
                                                    });
                                        }
                                    });
                        }
                    })
                    .subscribe(new Subscriber() {
                        // onNext ignores the per-file results; success is reported once after
                        // every request has completed, and the first failure reports
                        // "getRootLists" with its error text instead.
                        @Override
                        public void onCompleted() {
                            listener.onSuccess("getRootLists");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log_OC.e(LOG_TAG, "getRootLists(Site site, boolean refresh): " +e.getMessage());
                            listener.onError("getRootLists", e.getMessage());
                        }

                        @Override
                        public void onNext(Object o) {

                        }
                    });
        } else {
            // Cached path: no request is made, and the method returns null.
            listener.onSuccess("getRootLists");
        }
        return s;
    }

    /**
     * Fills mainitem's folder with its direct files and emits mainitem once when done. It lists
     * the folder, stores the file rows through syncItems, then fetches each file's metadata in
     * turn and adds the updated Realm row to mainitem's folder list. A folder without files still
     * emits mainitem, with an empty list.
     */
    private Observable<Item> getFileList(Item mainitem, Site site, final BoxInterface service) {
        final int siteId = site.getId();
        final String itemId = mainitem.getItemId();
        final String id = mainitem.getId();
        final String parentServerPath = mainitem.getServerPath();
        final String parentName = mainitem.getName();

        // mainitem gets a fresh empty list, replacing any folder it had, so earlier contents never
        // mix with this listing.
        Folder f = new Folder();
        f.setItems(new RealmList<Item>());
        mainitem.setFolder(f);



        Observable<Item> o = service.getElementsInFolder(itemId)
                .subscribeOn(Schedulers.io())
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
                .concatMap(new Func1<Body, Observable<Item>>() {
                    @Override
                    public Observable<Item> call(final Body body) {
                        final RealmList<Item> refreshedItems = new RealmList<>();
                        // Each file item is emitted as soon as it is built, before syncItems runs.
                        // The metadata lookups it triggers are observed on the main thread, which
                        // is busy running this block, so they are handled only after the rows are
                        // stored.
                        return Observable.create(new Observable.OnSubscribe<Item>() {
                            @Override
                            public void call(final Subscriber<? super Item> subscriber) {
                                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                User user = realm.where(User.class).equalTo("active", true).findFirst();
                                Item item;
                                if (body.getEntries().length != 0) {

                                    for (Entry entry : body.getEntries()) {
                                        if (!entry.getType().contains("folder")) {
                                            item = new Item();
                                            item.setUser(user);
                                            item.setItemId(entry.getId());
                                            item.setName(entry.getName());
                                            item.setId(Rest.generateItemId(siteId, item.getItemId()));
                                            item.setFolderFlag(false);
                                            item.setFile(new com.cyravia.mcm.model.File());
                                            // File server paths are the parent's path plus its
                                            // name, e.g. parent path "/12345" with name "Docs"
                                            // gives "/12345/Docs".
                                            item.setServerPath(parentServerPath + "/" + parentName);
                                            item.setFormat(Tools.getFileFormat(entry.getName()));
                                            refreshedItems.add(item);
                                            subscriber.onNext(item);
                                        }
                                    }
                                }


                                Item itemResult = realm.where(Item.class).equalTo("id", id).findFirst();
                                SyncTool.syncItems(realm, false, itemResult, refreshedItems, context);
                                realm.close();

                                subscriber.onCompleted();
                            }
                        });
                    }
                });


        // concatMap keeps one metadata request at a time, in listing order, so files are appended
        // to mainitem's folder in that order.
        Observable<Item> ob = o.concatMap(new Func1<Item, Observable<Item>>() {
            @Override
            public Observable<Item> call(Item folderitem) {
                return service.getInfoAboutFile(folderitem.getItemId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .concatMap(new Func1<File, Observable<Item>>() {
                            @Override
                            public Observable<Item> call(File file) {
                                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                Item item = realm.where(Item.class).equalTo("itemId", file.getId()).findFirst();
                                realm.beginTransaction();
                                item.setLastModified(Tools.parseMcmDateToLong(String.valueOf(file.getLastModified())));

                                item.getFile().setSize(file.getSize());
                                item.getFile().setCreatedDate(Tools.parseMcmDateToLong(String.valueOf(file.getCreatedModified())));
                                item.getFile().setEtag(file.getEtag());
                                item.setServerPath(parentServerPath + "/" + parentName);
                                realm.copyToRealmOrUpdate(item);
                                realm.commitTransaction();
                                realm.close();
                                // The updated Realm row is appended to mainitem's list, which is
                                // what listItemsOfFolderList callers read back from the emitted
                                // mainitem.
                                mainitem.getFolder().getItems().add(item);
                                return Observable.just(item);
                            }
                        });
            }
        });


        // toList waits for every metadata step, then drops the list and emits mainitem alone, so
        // exactly one value leaves this method on success.
        return ob.toList()
                .concatMap(new Func1<List<Item>, Observable<Item>>() {
                    @Override
                    public Observable<Item> call(List<Item> items) {
                        return Observable.just(mainitem);
                    }
                });

    }

    /**
     * Refreshes the direct files of a folder into Realm, then their metadata. The network is
     * skipped when the folder already holds files and refresh is false, or whenever load is true;
     * the test parses as (hasFiles && !refresh) || load. Subfolders in the listing are ignored.
     */
    @Override
    public Subscription getFileList(final Item item, final Site site, boolean refresh, final boolean load) {
        final int siteId = site.getId();
        final String itemId = item.getItemId();
        final String id = item.getId();
        final String parentServerPath = item.getServerPath();
        final String parentName = item.getName();
        Subscription s = null;

        if (SyncTool.checkItemsHasFile(item.getFolder().getItems()) && !refresh || load) {
            listener.onSuccess("getFileList");
        } else {
            // Retry covers only this listing call; the metadata requests below have no retry step.
            s = getService(siteId, "https://api.box.com/2.0").getElementsInFolder(itemId)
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
                    .map(new Func1<Body, List<Item>>() {
                        @Override
                        public List<Item> call(Body body) {
                            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                            // Only non-folder entries are kept, and syncItems receives them with
                            // false as the folder's file list.
                            List<Item> refreshedItems = new ArrayList<Item>();
                            User user = realm.where(User.class).equalTo("active", true).findFirst();
                            Item item;
                            if (body.getEntries().length != 0) {

                                for (Entry entry : body.getEntries()) {
                                    if (!entry.getType().contains("folder")) {
                                        item = new Item();
                                        item.setUser(user);
                                        item.setItemId(entry.getId());
                                        item.setName(entry.getName());
                                        item.setId(Rest.generateItemId(siteId, item.getItemId()));
                                        item.setFolderFlag(false);
                                        item.setFile(new com.cyravia.mcm.model.File());
                                        item.setServerPath(parentServerPath + "/" + parentName);
                                        item.setFormat(Tools.getFileFormat(entry.getName()));
                                        refreshedItems.add(item);
                                    }
                                }

                            }


                            // The parent row is looked up by row id, and syncItems stores the
                            // refreshed list under it before any metadata lookup runs.
                            Item itemResult = realm.where(Item.class).equalTo("id", id).findFirst();
                            SyncTool.syncItems(realm, false, itemResult, refreshedItems, context);
                            realm.close();

                            return refreshedItems;
                        }
                    })
                    .flatMap(new Func1<List<Item>, Observable<?>>() {
                        @Override
                        public Observable<?> call(final List<Item> items) {
                            // All metadata requests run at once; each one finds its row by Box id
                            // and writes the size, both dates and the etag.
                            return Observable.from(items)
                                    .flatMap(new Func1<Item, Observable<?>>() {
                                        @Override
                                        public Observable<?> call(final Item item) {
                                            return getService(siteId, "https://api.box.com/2.0")
                                                    .getInfoAboutFile(item.getItemId())
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .map(new Func1<File, Item>() {
                                                        @Override
                                                        public Item call(File file) {
                                                            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                                            Item item = realm.where(Item.class).equalTo("itemId", file.getId()).findFirst();
                                                            realm.beginTransaction();
                                                            item.setLastModified(Tools.parseMcmDateToLong(String.valueOf(file.getLastModified())));

                                                            item.getFile().setSize(file.getSize());
                                                            item.getFile().setCreatedDate(Tools.parseMcmDateToLong(String.valueOf(file.getCreatedModified())));
                                                            item.getFile().setEtag(file.getEtag());
                                                            realm.copyToRealmOrUpdate(item);
                                                            realm.commitTransaction();
                                                            realm.close();

                                                            return item;
                                                        }
                                                    });
                                        }
                                    });


                        }
                    })
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {
                            listener.onSuccess("getFileList");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log_OC.e(LOG_TAG, "getFileList(Item item, Site site, boolean refresh, boolean load): " +e.getMessage());
                            listener.onError("getFileList", e.getMessage());
                        }

                        // Each finished metadata request reports "getFileList", and completion
                        // reports it once more, so a folder with three files yields four success
                        // calls.
                        @Override
                        public void onNext(Object o) {
                            listener.onSuccess("getFileList");
                        }
                    });
        }
        return s;
    }

    /**
     * Refreshes a folder's subfolders into Realm without touching their contents. The network is
     * skipped when the folder already holds files and refresh is false, or whenever load is true;
     * that path reports "getFolderList;" plus the row id, while the network path reports plain
     * "getFolderList" on completion.
     */
    @Override
    public Subscription getFolderList(Item item, final Site site, boolean refresh, final boolean load) {
        Subscription s = null;
        final int siteId = site.getId();
        final String parentName = item.getName();
        final String itemId = item.getId();
        final String iId = item.getItemId();
        final String parentServerPath = item.getServerPath();


        if (SyncTool.checkItemsHasFile(item.getFolder().getItems()) && !refresh || load) {
            listener.onSuccess("getFolderList;" + itemId);
        } else {
            s = getService(siteId, "https://api.box.com/2.0").getElementsInFolder(iId)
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
                    .map(new Func1<Body, List<Item>>() {
                        @Override
                        public List<Item> call(Body body) {
                            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                            List<Item> refreshedItems = new ArrayList<Item>();
                            User user = realm.where(User.class).equalTo("active", true).findFirst();
                            Site siteResult = realm.where(Site.class).equalTo("id", siteId).findFirst();
                            Item item;
                            if (body.getEntries().length != 0) {
                                for (Entry entry : body.getEntries()) {
                                    // Only folder entries are kept, each with an empty Folder and
                                    // the parent's path plus name as server path.
                                    if (entry.getType().contains("folder")) {
                                        item = new Item();
                                        item.setUser(user);
                                        item.setItemId(entry.getId());
                                        item.setName(entry.getName());
                                        item.setId(Rest.generateItemId(siteResult.getId(), item.getItemId()));
                                        item.setFolderFlag(true);
                                        item.setFolder(new Folder());
                                        item.setServerPath(parentServerPath + "/" + parentName);
                                        refreshedItems.add(item);
                                    }
                                }
                            }

                            Item itemResult = realm.where(Item.class).equalTo("id", itemId).findFirst();
                            // Passed with true, where the file listings pass false, to store the
                            // list as this row's subfolders.
                            SyncTool.syncItems(realm, true, itemResult, refreshedItems, context);
                            realm.close();

                            return refreshedItems;
                        }
                    })
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {
                            listener.onSuccess("getFolderList");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log_OC.e(LOG_TAG, "getFolderList(Item item, Site site, boolean refresh, boolean load): " +e.getMessage());
                            listener.onError("getFolderList", e.getMessage());
                        }

                        @Override
                        public void onNext(Object o) {

                        }
                    });

        }

        return s;
    }

    /**
     * Creates a folder named folderName inside item on Box and returns the raw response. A null
     * item, or one whose Box id is null or empty, targets folder "0", which Box uses for the root.
     * The item's Box id is read as the parent here, not as the new folder's own id.
     */
    private Observable<Response> createFolder(final int siteId, final Item item, final String folderName) {
        String temp;
        if (item == null || item.getItemId() == null || item.getItemId().equals("")) {
            temp = "0";
        } else {
            temp = item.getItemId();
        }
        final String parentFolderId = temp;


        // The JSON body is built by concatenation, e.g. name "New" under parent 42 gives
        // {"name":"New", "parent": {"id": "42"}}.
        return getService(siteId, "https://api.box.com/2.0")
                .createFolder(new TypedString("{\"name\":\"" + folderName + "\", \"parent\": {\"id\": \"" + parentFolderId + "\"}}"))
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

    @Override
    public void addFolder(Site site, Item item, String folderName) {
        final int siteId = site.getId();

        createFolder(siteId, item, folderName)
                .map(new Func1<Response, Object>() {
                    @Override
                    public Object call(Response response) {
                        // The response is discarded; the subscriber only needs completion or the
                        // error.
                        return null;
                    }
                })
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        listener.onSuccess("addFolder");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log_OC.e(LOG_TAG, "addFolder(Site site, Item item, String name): " +e.getMessage());
                        listener.onError("addFolder", e.getMessage());
                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });
    }

    /**
     * Runs the private getFileList for each folder in turn. concatMap handles one folder at a
     * time, so the results come out in input order, one filled folder item per input. A null or
     * empty list gives an empty observable.
     */
    private Observable<Item> listItemsOfFolderList(final BoxInterface service, List<Item> folders) {
        if (folders != null && folders.size() > 0) {
            return Observable.from(folders)
                    .concatMap(new Func1<Item, Observable<Item>>() {
                        @Override
                        public Observable<Item> call(final Item item) {

                            // Each folder's site comes from its own row id, so the list may mix
                            // sites.
                            Site site = getSiteOf(item);
                            return getFileList(item, site, service);
                        }
                    })
                    .subscribeOn(AndroidSchedulers.mainThread());
        }

        return Observable.empty();
    }

    /**
     * Walks a Box folder tree and emits every folder in it, starting with mainitem. At each level
     * it lists the folder, stores the subfolders in Realm with server and id paths extended by the
     * parent, then recurses into each subfolder. Each folder is emitted before any of its
     * descendants, which copyOrMoveFolderOtherSources relies on when it creates folders parent
     * first.
     */
    private Observable<Item> getFolderListRecursive(final Item mainitem, final Site site, final BoxInterface service) {
        final String mainPAth = mainitem.getServerPath();
        final String itemFromId = mainitem.getId();
        final String itemFromItemId = mainitem.getItemId();
        final String itemFromName = mainitem.getName();
        final String parentIdPath = mainitem.getIdPath();
        final int siteId = site.getId();
        // A one-slot array, so the inner class can store the Realm row it finds.
        final Item[] thisItem = new Item[1];


        Observable<List<Item>> oblist =
                service.getElementsInFolder(itemFromItemId)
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
                        .flatMap(new Func1<Body, Observable<List<Item>>>() {
                            @Override
                            public Observable<List<Item>> call(final Body body) {
                                return Observable.create(new Observable.OnSubscribe<List<Item>>() {
                                    @Override
                                    public void call(Subscriber<? super List<Item>> subscriber) {
                                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                        List<Item> refreshedItems = new ArrayList<Item>();
                                        User user = realm.where(User.class).equalTo("active", true).findFirst();
                                        Site siteResult = realm.where(Site.class).equalTo("id", siteId).findFirst();
                                        Item item;

                                        if (body.getEntries().length != 0) {
                                            for (Entry entry : body.getEntries()) {
                                                if (entry.getType().contains("folder")) {
                                                    item = new Item();
                                                    item.setUser(user);
                                                    item.setItemId(entry.getId());
                                                    item.setName(entry.getName());
                                                    item.setId(Rest.generateItemId(siteResult.getId(), item.getItemId()));
                                                    item.setFolderFlag(true);
                                                    item.setFolder(new Folder());
                                                    // Child paths extend the parent, e.g. server path
                                                    // "/12345" with name "Docs" gives "/12345/Docs", and
                                                    // id path "/12345" with Box id "678" gives
                                                    // "/12345/678".
                                                    item.setServerPath(mainPAth + "/" + itemFromName);
                                                    item.setIdPath(parentIdPath + "/" + itemFromItemId);
                                                    refreshedItems.add(item);
                                                }
                                            }
                                        }

                                        thisItem[0] = realm.where(Item.class).equalTo("id", itemFromId).findFirst();
                                        // syncItems is skipped when there are no subfolders, so an
                                        // empty listing leaves the stored children as they were.
                                        if (refreshedItems.size() > 0) {
                                            SyncTool.syncItems(realm, true, thisItem[0], refreshedItems, context);
                                        }
                                        // onNext is signalled before onCompleted, so the list
                                        // reaches the recursion below.
                                        subscriber.onNext(refreshedItems);
                                        subscriber.onCompleted();
                                    }
                                });
                            }
                        });


        // flatMap lets sibling subtrees run concurrently, so descendants of different subfolders
        // can interleave; only the parent-before-descendant order is fixed.
        return oblist.flatMap(new Func1<List<Item>, Observable<Item>>() {
            @Override
            public Observable<Item> call(List<Item> items) {
                Observable observable;
                if (items != null && items.size() > 0) {
                    Observable<Item> form = Observable.from(items)
                            .flatMap(new Func1<Item, Observable<Item>>() {
                                @Override
                                public Observable<Item> call(Item item) {
                                    Site itemsite = getSiteOf(item);
                                    return getFolderListRecursive(item, itemsite, service);
                                }
                            });

                    // Observable.just emits mainitem synchronously on subscription, ahead of
                    // anything from the recursive requests, so each level emits its own folder
                    // first.
                    observable = Observable.merge(Observable.just(mainitem), form);
                } else {
                    observable = Observable.just(mainitem);
                }

                return observable;
            }
        });
    }

    /**
     * Copies one Box file to another site. It downloads the file, writes it locally unless a local
     * copy is already marked, uploads that file through the destination site's service and, when
     * isMove and deleteFromServer are both set, deletes the Box original and then clears its Realm
     * row. It emits no Response itself, so callers see only completion or an error.
     */
    private Observable<Response> copyFile(final int siteToId, final int siteFromId, final BoxInterface serviceFrom, final Item itemFrom,
                                          final Item itemTo, final LinkedHashMap<String, String> crumb, final int siteToType,
                                          final SourcesFragment sourcesFragment, final boolean isMove, final boolean deleteFromServer) {


        final String itemFromId = itemFrom.getId();
        final String itemFromItemId = itemFrom.getItemId();
        final String itemFromName = itemFrom.getName();
        final String itemFromPath = itemFrom.getServerPath();
        final String itemFromIdPath = itemFrom.getIdPath();
        final boolean isFolder = itemFrom.isFolderFlag();

        // A null itemTo stands for the destination root: the destination id stays null and the
        // path becomes "0".
        String temp;
        if (itemTo != null) {
            temp = itemTo.getItemId();
        } else {
            temp = null;
        }

        final String destinationItemId = temp;

        if (itemTo != null) {
            temp = itemTo.getServerPath();
        } else {
            temp = "0";
        }


        final String itemToPath = temp;

        return serviceFrom.downloadItem(itemFromItemId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                    @Override
                    public Observable<String> call(Observable<? extends Throwable> observable) {
                        return observable
                                .flatMap(new Func1<Throwable, Observable<String>>() {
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
                        Observable<Response> observable;
                        // Stream that reads as empty at once; it is used when the response has no
                        // body.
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
                                // A body that cannot be opened ends the chain with that
                                // IOException.
                                return Observable.<Response>error(e);
                            }
                        }

                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                        Item item = realm.where(Item.class).equalTo("id", itemFromId).findFirst();
                        // Items not yet in Realm get a transient row built from the captured
                        // fields and an empty file object.
                        if (item == null) {
                            item = new Item();
                            item.setFile(new com.cyravia.mcm.model.File());
                            item.setId(itemFromId);
                            item.setServerPath(itemFromPath);
                            item.setIdPath(itemFromIdPath);
                            item.setName(itemFromName);
                            item.setItemId(itemFromItemId);
                        }
                        StringBuilder path = new StringBuilder();


                        // Rows not marked downloaded are written under the local root, and rows
                        // marked downloaded under the cache root.
                        if (!item.getFile().isDownloaded()) {
                            path.append(Tools.getLocalRootFolder());
                        } else {
                            path.append(Tools.getCacheRootFolder(context));
                        }


                        // Removing the Box id from the row id leaves the directory part, e.g. row
                        // id "/3/12345" with Box id "12345" gives "/3/", so the file lands at root
                        // plus "/3/12345".
                        String pathToSave = item.getId().replace(item.getItemId(), "");
                        path.append(pathToSave);

                        java.io.File pts = new java.io.File(path.toString());
                        if (!pts.exists()) {
                            pts.mkdirs();
                        }
                        path.append(item.getItemId());
                        java.io.File pts1 = new java.io.File(path.toString());
                        // Cached or downloaded rows skip the write and upload the existing local
                        // file as it is.
                        if (!item.isCached() && !item.getFile().isDownloaded()) {
                            try {
                                if (!pts1.exists()) {
                                    pts1.createNewFile();
                                }
                                Rest.saveBytesToFile(in, path.toString());

                                // Marks the row cached and stamps both its modified and opened
                                // times with the current clock.
                                realm.beginTransaction();
                                item.setCached(true);
                                item.setLastModified(new Date().getTime());
                                item.setLastOpenedDate(new Date().getTime());
                                realm.commitTransaction();

                            } catch (IOException e) {
                                Log_OC.e(LOG_TAG, "copyFile(final int siteToId, final int siteFromId, final BoxInterface serviceFrom, final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumb, final int siteToType, final SourcesFragment sourcesFragment, final boolean isMove, final boolean deleteFromServer): " +e.getMessage());
                                return Observable.<Response>error(e);

                            }
                        }

                        String[] arr = pts1.getPath().split("\\.");
                        MimeTypeMap myMime = MimeTypeMap.getSingleton();
                        String mimeType = myMime.getMimeTypeFromExtension(arr[arr.length - 1]);
                        if (mimeType == null) {
                            mimeType = "*/*";
                        }

                        final TypedFile fileToSend = new TypedFile(mimeType, pts1);

                        // The destination site's service gets this context and the fragment as its
                        // listener before use.
                        ServiceInterface service = SiteServiceFactory.getService(siteToType);
                        service.setContext(context);
                        service.setListener(sourcesFragment);
                        // Each destination type takes different upload arguments: SHAREPOINT2010
                        // and SHAREPOINT2013 get the destination path and crumb, GOOGLEDRIVE the
                        // destination id, ONEDRIVE the local file path and target item, and every
                        // other type the source and target items with the file.
                        if (siteToType == Site.Type.SHAREPOINT2010.getValue()
                                || siteToType == Site.Type.SHAREPOINT2013.getValue()) {

                            observable = service.uploadFile(siteToId, itemFromName, itemToPath, fileToSend, crumb)
                                    .observeOn(AndroidSchedulers.mainThread());


                        } else if (siteToType == Site.Type.GOOGLEDRIVE.getValue()) {
                            observable = service.uploadFile(siteToId, itemFromName, destinationItemId, fileToSend, crumb)
                                    .observeOn(AndroidSchedulers.mainThread());
                        } else if (siteToType == Site.Type.ONEDRIVE.getValue()) {


                            String fileToUploadPath = fileToSend.file().getPath();
                            observable = service.uploadFile(siteToId, fileToUploadPath, itemFromName, itemTo);
                        } else {
                            observable = service.uploadFile(siteToId, itemFrom, itemTo, fileToSend).observeOn(AndroidSchedulers.mainThread());
                        }

                        return observable;
                    }
                })
                .flatMap(new Func1<Response, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(Response o) {
                        // When no delete is wanted this returns an empty observable, so nothing
                        // reaches the Realm step below, and the row and local file stay as they
                        // are.
                        return (isMove && deleteFromServer) ?
                                deleteFromServer(siteFromId, itemFromPath, itemFromItemId, isFolder, "")
                                        .observeOn(AndroidSchedulers.mainThread())
                                : Observable.empty();
                    }
                })
                .concatMap(new Func1<Response, Observable<? extends Response>>() {
                    @Override
                    public Observable<? extends Response> call(Response response) {
                        // Runs once for each delete response and signals only completion, or the
                        // error from the transaction.
                        return Observable.create(new Observable.OnSubscribe<Response>() {
                            @Override
                            public void call(final Subscriber<? super Response> subscriber) {
                                Log_OC.i(LOG_TAG, "copyFile(final int siteToId, final int siteFromId, final BoxInterface serviceFrom, final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumb, final int siteToType, final SourcesFragment sourcesFragment, final boolean isMove, final boolean deleteFromServer): Delete from realm");
                                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        Item i = realm.where(Item.class).equalTo("id", itemFromId).findFirst();
                                        if (i != null) {
                                            // The local file to remove is the cache root plus the
                                            // row id for rows not marked downloaded, and the local
                                            // root plus the row id otherwise.
                                            if (!i.getFile().isDownloaded()) {
                                                Tools.removeFile(Tools.getCacheRootFolder(context) + itemFromId);
                                            } else {
                                                Tools.removeFile(Tools.getLocalRootFolder() + itemFromId);
                                            }

                                            if (isMove) {
                                                i.removeFromRealm();
                                            } else {
                                                i.setIsSynchronized(false);
                                                i.setCached(false);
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
                                        Log_OC.e(LOG_TAG, "copyFile(final int siteToId, final int siteFromId, final BoxInterface serviceFrom, final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumb, final int siteToType, final SourcesFragment sourcesFragment, final boolean isMove, final boolean deleteFromServer): " +e.getMessage());
                                        subscriber.onError(e);
                                    }
                                });

                            }
                        });
                    }
                });
    }


    /**
     * Single-file transfer to another site; with deleteFromServer fixed to true, a move also
     * deletes the Box original.
     */
    private Observable<Response> copyOrMoveFileOtherSources(Site siteFrom, Site siteTo, Item itemFrom, Item itemTo, LinkedHashMap<String, String> crumb, SourcesFragment sourcesFragment, boolean isMove) {

        final int siteFromId = siteFrom.getId();
        final int siteToId = siteTo.getId();
        final int siteToType = siteTo.getType();
        BoxInterface serviceFrom = getService(siteFromId, "https://api.box.com/2.0");

        return copyFile(siteToId, siteFromId, serviceFrom, itemFrom, itemTo, crumb, siteToType, sourcesFragment, isMove, true);
    }


    /**
     * Copies the files of prepared folders: each entry in itemsToCopy is a destination folder
     * whose list holds the source files, and each file goes through copyFile with that folder as
     * target and no server delete. Copies run concurrently through flatMap; entries without files
     * just complete. A null or empty list returns null.
     */
    private Observable<Response> copyFileList(final int siteToId, final int siteFromId, List<Item> itemsToCopy,
                                              final LinkedHashMap<String, String> crumb, final int seteToType,
                                              final boolean isMove, final BoxInterface service, final SourcesFragment fragment) {


        if (itemsToCopy != null && itemsToCopy.size() > 0) {
            return Observable.from(itemsToCopy)
                    .flatMap(new Func1<Item, Observable<Response>>() {
                        @Override
                        public Observable<Response> call(final Item parent) {
                            Observable<Response> o;
                            if (parent.getFolder() != null && parent.getFolder().getItems() != null && parent.getFolder().getItems().size() > 0) {
                                o = Observable.from(parent.getFolder().getItems())
                                        .flatMap(new Func1<Item, Observable<Response>>() {
                                            @Override
                                            public Observable<Response> call(Item item) {

                                                return copyFile(siteToId, siteFromId,
                                                        service, item, parent, crumb,
                                                        seteToType, fragment, isMove, false);
                                            }
                                        });
                            } else {
                                // Completes at once, unless the subscriber already left, so a
                                // folder without files adds nothing.
                                o = Observable.create(new Observable.OnSubscribe<Response>() {
                                    @Override
                                    public void call(final Subscriber<? super Response> observer) {
                                        if (!observer.isUnsubscribed()) {
                                            observer.onCompleted();
                                        }
                                    }
                                });
                            }
                            return o;
                        }
                    })
                    .subscribeOn(AndroidSchedulers.mainThread());
        }

        return null;
    }

    /**
     * Recreates a Box folder tree on another site and copies its files into it, in three chained
     * stages that share the lists and the map declared below. First the whole tree is listed
     * recursively; then matching folders are created on the destination, parents first; then each
     * source folder's files are listed and copied into the new folder whose id pathToId recorded
     * for its path.
     */
    public Observable<Response> copyOrMoveFolderOtherSources(final Site siteFrom, final Site siteTo, final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumb, final SourcesFragment sourcesFragment, final boolean isMove) {

        final String itemFromId = itemFrom.getId();
        String tempItemToPath, tempItemToName, tempItemToId;

        // A null destination stands for the root: empty path and name, and a null Box id.
        if (itemTo != null) {
            tempItemToPath = itemTo.getServerPath();
            tempItemToName = itemTo.getName();
            tempItemToId = itemTo.getItemId();
        } else {
            tempItemToPath = "";
            tempItemToName = "";
            tempItemToId = null;
        }

        final String itemToItemID = tempItemToId;

        final String itemToPath = tempItemToPath;
        final String itemToName = tempItemToName;


        // oldFolders keeps the source side of each folder and newFolders the destination side, in
        // the same order; pathToId maps destination paths to created folder ids, and
        // createdFolders holds the items parsed from the creation responses.
        final List<Item> newFolders = new ArrayList<Item>();
        final List<Item> oldFolders = new ArrayList<Item>();
        final int siteToType = siteTo.getType();
        final int siteFromId = siteFrom.getId();
        final int siteToId = siteTo.getId();
        final String movedFolderPath = itemFrom.getServerPath();
        final String movedFolderName = itemFrom.getName();
        final HashMap<String, String> pathToId = new HashMap<String, String>();
        final ArrayList<Item> createdFolders = new ArrayList<Item>();

        final BoxInterface serviceFrom = getService(siteFromId, "https://api.box.com/2.0");
        Observable<Item> folderItems = getFolderListRecursive(itemFrom, siteFrom, serviceFrom);
        folderItems.observeOn(AndroidSchedulers.mainThread());
        Observable<List<Item>> folderItemsList = folderItems.toList();


        Observable<List<Response>> copyResults = folderItemsList
                .concatMap(new Func1<List<Item>, Observable<? extends List<Response>>>() {
                    @Override
                    public Observable<? extends List<Response>> call(List<Item> items) {
                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                        User user = realm.where(User.class).equalTo("active", true).findFirst();
                        Observable<List<Response>> observable;
                        if (items != null && items.size() > 0) {
                            // Index 0 is itemFrom, since the recursive walk emits its starting
                            // folder first; when it has no row id it is replaced by its Realm row.
                            if (items.get(0).getId() == null) {
                                Item itemt = realm.where(Item.class).equalTo("id", itemFromId).findFirst();
                                items.set(0, itemt);
                            }

                            // pathSize starts as the segment count of the moved folder's path,
                            // e.g. "/a/b" splits into "", "a", "b" for 3, and then follows the
                            // previous folder's count for getNewPath.
                            int pathSize = items.get(0).getServerPath().split("/").length;
                            boolean firstFolder = true;
                            Item itemResult;
                            Item itemoldResult;

                            for (Item ee : items) {
                                itemoldResult = new Item();
                                itemoldResult.setServerPath(ee.getServerPath());
                                itemoldResult.setIdPath(ee.getIdPath());
                                itemoldResult.setId(ee.getId());
                                itemoldResult.setItemId(ee.getItemId());
                                itemoldResult.setUser(user);
                                itemoldResult.setName(ee.getName());
                                itemoldResult.setFolderFlag(true);
                                itemoldResult.setFolder(new Folder());
                                oldFolders.add(itemoldResult);

                                itemResult = new Item();
                                itemResult.setServerPath(Tools.getNewPath(
                                        siteToType, firstFolder, pathSize, true,
                                        ee.getServerPath(), ee.getName(), itemToPath, itemToName,
                                        movedFolderPath, movedFolderName));

                                // Every new folder starts with the destination's Box id; a
                                // createFolderList that seeds from the first folder, as this
                                // class's does, reads it as the parent of the top folder.
                                itemResult.setItemId(itemToItemID);
                                // Destination row ids are built from the new server path, since
                                // the folders have no Box id yet.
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

                            // Seeds the lookup so the top folder's path resolves to the
                            // destination id.
                            if (newFolders.size() > 0) {
                                pathToId.put(newFolders.get(0).getServerPath(), newFolders.get(0).getItemId());
                            }

                            ServiceInterface service = SiteServiceFactory.getService(siteToType);
                            service.setContext(context);
                            service.setListener(sourcesFragment);
                            // The destination site's service creates the folders; this class's own
                            // createFolderList, for example, creates them one after another, in
                            // list order.
                            Observable<Response> o = service.createFolderList(siteTo, newFolders, itemTo, pathToId);
                            observable = o.toList();


                        } else {
                            // An empty walk ends this stage without a list, so the later stages
                            // never run.
                            observable = Observable.empty();
                        }

                        return observable;
                    }
                });


        copyResults.observeOn(AndroidSchedulers.mainThread());

        Observable<List<Item>> createdFoldersObservable = copyResults
                .concatMap(new Func1<List<Response>, Observable<List<Item>>>() {
                    @Override
                    public Observable<List<Item>> call(List<Response> res) {
                        // Responses that parse to an item are kept in order and others are
                        // skipped, so createdFolders can end up shorter than the folder list.
                        for (int i = 0; i < res.size(); i++) {
                            Item item = Rest.getItemFromResponse(res.get(i), siteToType);
                            if (item != null) {
                                createdFolders.add(item);
                            }
                        }

                        // Lists the files of every source folder, one folder at a time, and
                        // returns those folders with their file lists filled.
                        Observable<List<Item>> listFileObservable = listItemsOfFolderList(serviceFrom, oldFolders).toList();
                        return listFileObservable
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                });


        return createdFoldersObservable.concatMap(new Func1<List<Item>, Observable<Response>>() {
            @Override
            public Observable<Response> call(List<Item> files) {
                RealmList<Item> filesToCopy;
                ArrayList<Item> fileDirectories = new ArrayList<Item>();
                String elementPath;
                Item thisFolder;
                Item item;
                Folder f;
                boolean firstFolder = true;
                int pathSize = -1;
                Observable<Response> o;

                for (int i = 0; i < files.size(); i++) {
                    filesToCopy = new RealmList<Item>();
                    thisFolder = new Item();

                    // The created folder's id is taken by index only when both lists have the same
                    // length; for folders with files, the pathToId lookup below replaces it.
                    if (createdFolders.size() == files.size()) {
                        if (createdFolders.get(i) != null) {
                            thisFolder.setItemId(createdFolders.get(i).getItemId());
                        }
                    }

                    f = new Folder();
                    thisFolder.setFolder(f);
                    elementPath = "";


                    // Folders without files are skipped: they get no entry in fileDirectories and
                    // no copies.
                    if (files.get(i).getFolder().getItems().size() > 0) {
                        for (Item currentItem : files.get(i).getFolder().getItems()) {

                            item = new Item();
                            item.setItemId(currentItem.getItemId());

                            item.setName(currentItem.getName());
                            item.setId(Rest.generateItemId(siteToId, item.getItemId()));
                            item.setFolderFlag(false);
                            item.setFormat(Tools.getFileFormat(currentItem.getFormat()));
                            item.setFile(new com.cyravia.mcm.model.File());
                            item.getFile().setSize(currentItem.getFile().getSize());
                            item.getFile().setCreatedDate(currentItem.getFile().getCreatedDate());
                            item.setLastModified(currentItem.getLastModified());
                            item.getFile().setThumbnail(currentItem.getFile().getThumbnail());
                            item.setServerPath(currentItem.getServerPath());

                            filesToCopy.add(item);
                        }

                        // On first use elementPath is still empty, and "".split("/") yields one
                        // empty string, so pathSize becomes 1.
                        if (pathSize == -1) {
                            pathSize = elementPath.split("/").length;
                        }

                        String folderPath = Tools.getNewPath(siteToType, firstFolder, pathSize, false,
                                files.get(i).getServerPath(), files.get(i).getName(), itemToPath, itemToName,
                                movedFolderPath, movedFolderName);

                        // A trailing slash is cut, e.g. "/Dest/Docs/" becomes "/Dest/Docs".
                        if (folderPath.lastIndexOf("/") == folderPath.length() - 1) {
                            folderPath = folderPath.substring(0, folderPath.length() - 1);
                        }

                        thisFolder.setServerPath(folderPath);
                        // The target keeps the new folder's id under its parent's path and its name.
                        thisFolder.setItemId(pathToId.get(folderPath + "/" + files.get(i).getName()));
                        thisFolder.getFolder().setItems(filesToCopy);
                        // The target row id comes from the site id and the folder path, the same
                        // way the new folder ids were built above.
                        thisFolder.setId(Rest.generateItemId(siteToId, folderPath));

                        fileDirectories.add(thisFolder);
                        pathSize = folderPath.split("/").length;
                    }
                    // firstFolder turns false after the first list entry, even when that entry had
                    // no files.
                    firstFolder = false;
                }

                // Only folders with files go on to copyFileList; with none, the stream just
                // completes.
                if (fileDirectories.size() > 0) {
                    o = copyFileList(siteToId, siteFromId, fileDirectories,
                            crumb, siteToType, isMove, serviceFrom, sourcesFragment);
                } else {
                    o = Observable.create(new Observable.OnSubscribe<Response>() {
                        @Override
                        public void call(final Subscriber<? super Response> observer) {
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
     * Copies or moves one item. Between different site records the destination is checked first,
     * and a failed check ends the copy with that error; otherwise the folder or file transfer
     * runs. Within one site record, Box copies the item server-side.
     */
    @Override
    public Observable<Response> copy(Site siteFrom, Site siteTo, final Item itemFrom, Item itemTo, final LinkedHashMap<String, String> crumb, final SourcesFragment sourcesFragment, final boolean isMove) {
        int siteFromId = siteFrom.getId();
        int siteToId = siteTo.getId();
        final int siteToType = siteTo.getType();
        final boolean isFolder = itemFrom.isFolderFlag();

        // getItems subscribes on its own, so this starts a refresh of the source tree in Realm
        // without waiting for it.
        if (isFolder) {
            getItems(itemFrom);
        }

        if (siteFromId != siteToId) {
            ServiceInterface service = SiteServiceFactory.getService(siteToType);
            service.setContext(context);
            service.setListener(sourcesFragment);
            // The check emits one response on success, so the flatMap below starts the transfer
            // once.
            return service.checkIfExists(itemTo)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .flatMap(new Func1<Response, Observable<Response>>() {
                        @Override
                        public Observable<Response> call(Response response) {
                            return (isFolder) ? copyOrMoveFolderOtherSources(siteFrom, siteTo, itemFrom, itemTo, crumb, sourcesFragment, isMove) : copyOrMoveFileOtherSources(siteFrom, siteTo, itemFrom, itemTo, crumb, sourcesFragment, isMove);
                        }
                    });


        } else {
            // Same site record: Box copies the item server-side instead of downloading and
            // uploading it.
            return copyOfTheSameSource(itemFrom, itemTo, isMove);
        }

    }


    /**
     * Uses Box's copy endpoint to place the item under itemTo, or under folder "0" when itemTo is
     * null, and for a move deletes the original afterwards. The site comes from the source row id.
     */
    private Observable<Response> copyOfTheSameSource(final Item itemFrom, Item itemTo, boolean isMove) {
        final int siteId = getSiteOf(itemFrom).getId();
        final String itemToCopyId = itemFrom.getItemId();

        String s;
        if (itemTo != null) {
            s = itemTo.getItemId();
        } else {
            s = "0";
        }

        final boolean isFolder = itemFrom.isFolderFlag();
        String itemTypeURL;
        if (isFolder) {
            itemTypeURL = "folders";
        } else {
            itemTypeURL = "files";
        }


        // The parent id is written without quotes, e.g. {"parent": {"id" : 42}}.
        TypedString requestBody = new TypedString("{\"parent\": {\"id\" : " + s + "}}");

        return getService(siteId, "https://api.box.com/2.0").copy(itemTypeURL, itemToCopyId, requestBody)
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
                .observeOn(AndroidSchedulers.mainThread())
                .concatMap(new Func1<Response, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(Response response) {
                        Observable<Response> observable;

                        // A plain copy emits nothing further; a move continues with the delete
                        // response.
                        if (!isMove) {
                            Log_OC.i(LOG_TAG, "copyOfTheSameSource(final Item itemFrom, Item itemTo, final boolean isMove): Copying file success");
                            observable = Observable.empty();
                        } else {
                            // The etag stored on the source item's file is sent with the delete.
                            String itemEtag = itemFrom.getFile().getEtag();
                            observable = deleteFromServer(siteId, "", itemToCopyId, isFolder, itemEtag);

                        }

                        return observable;
                    }
                });
    }

    /**
     * Downloads a Box file to the cache root, or to the local root when saveLocally is set, in two
     * steps: it refreshes the file's metadata in Realm first, and starts the download only once
     * that completes. A DownloadFileTask copies the bytes and holds the listener and the action;
     * the subscribers here report only errors, under "downloadFile-errorMessage".
     */
    @Override
    public void downloadFile(final Item item, final boolean saveLocally, final ItemAction action) {
        final String itemId = item.getId();
        final String itemItemId = item.getItemId();
        final Site site = getSiteOf(item);
        final int siteId = site.getId();

        // A failed metadata request is reported here, and the download never starts.
        getService(siteId, "https://api.box.com/2.0").getInfoAboutFile(item.getItemId())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return observable
                                .flatMap(new Func1<Throwable, Observable<?>>() {
                                    @Override
                                    public Observable<?> call(Throwable throwable) {
                                        return onAuthError(throwable.getMessage(), siteId);
                                    }
                                });
                    }
                })
                .map(new Func1<File, Item>() {
                    @Override
                    public Item call(File file) {

                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                        Item item = realm.where(Item.class).equalTo("itemId", file.getId()).findFirst();
                        realm.beginTransaction();
                        item.setLastModified(Tools.parseMcmDateToLong(String.valueOf(file.getLastModified())));

                        item.getFile().setSize(file.getSize());
                        item.getFile().setCreatedDate(Tools.parseMcmDateToLong(String.valueOf(file.getCreatedModified())));
                        item.getFile().setEtag(file.getEtag());
                        realm.copyToRealmOrUpdate(item);
                        realm.commitTransaction();
                        realm.close();
                        return item;
                    }
                })
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        // Started from onCompleted, so it runs only after the metadata update has
                        // been committed.
                        getService(site.getId(), "https://api.box.com/2.0").downloadItem(itemItemId)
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
                                .flatMap(new Func1<Response, Observable<Response>>() {
                                    @Override
                                    public Observable<Response> call(final Response response) {
                                        // The file setup below runs on a new thread because of the
                                        // subscribeOn after this block.
                                        return Observable.create(new Observable.OnSubscribe<Response>() {
                                            @Override
                                            public void call(final Subscriber<? super Response> subscriber) {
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

                                                    // saveLocally picks the local root, otherwise the
                                                    // cache root; the same choice decides which flag is
                                                    // set below.
                                                    if (saveLocally) {
                                                        path.append(Tools.getLocalRootFolder());
                                                    } else {
                                                        path.append(Tools.getCacheRootFolder(context));
                                                    }
                                                    Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                                    Item i = realm.where(Item.class).equalTo("id", itemId).findFirst();
                                                    // Same layout as copyFile: the row id minus the Box
                                                    // id gives the directory, and the Box id is the file
                                                    // name.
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
                                                    // The task gets the body's content length, the
                                                    // target path, the action, the open Realm and the
                                                    // row id; execute is posted to the UI thread.
                                                    final DownloadFileTask task = new DownloadFileTask(context, response.getBody().length(), path.toString(), action, realm, itemId);
                                                    task.setListener(listener);

                                                    ((Activity) context).runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            task.execute(inn);
                                                        }
                                                    });

                                                    // The row is flagged downloaded or cached and
                                                    // time-stamped right after the task is posted, not
                                                    // after its copy ends.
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
                                                    // Completion here only means the task was handed
                                                    // off; the subscriber below ignores it.
                                                    subscriber.onCompleted();
                                                } catch (IOException e) {
                                                    Log_OC.e(LOG_TAG, "downloadFile(Item item, final boolean saveLocally, final ItemAction action): " +e.getMessage());
                                                    subscriber.onError(e);
                                                }
                                            }
                                        }).subscribeOn(Schedulers.newThread())
                                                .observeOn(AndroidSchedulers.mainThread());
                                    }
                                })
                                .subscribe(new Subscriber<Response>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Log_OC.e(LOG_TAG, "downloadFile(Item item, final boolean saveLocally, final ItemAction action): " +e.getMessage());
                                        listener.onError("downloadFile-errorMessage", e.getMessage());
                                    }

                                    @Override
                                    public void onNext(Response response) {

                                    }
                                });
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log_OC.e(LOG_TAG, "downloadFile(Item item, final boolean saveLocally, final ItemAction action): " +e.getMessage());
                        listener.onError("downloadFile-errorMessage", e.getMessage());
                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });
    }

    /**
     * Hands the download to Android's DownloadManager instead of Retrofit: the request targets the
     * file's content endpoint and carries the site's stored access token as a Bearer header. The
     * listener passed in, not the field, gets the completion broadcast through a DownloadReceiver
     * registered for ACTION_DOWNLOAD_COMPLETE.
     */
    @Override
    public void downloadFileToDevice(final Item item, serviceResultListener listener) {
        Site site = getSiteOf(item);
        // The token is used as stored; this path has no refresh-and-retry step.
        String accessToken = site.getBoxSite().getAccessToken();

        String itemFromDownloadUrl = "https://api.box.com/2.0/files/" + item.getItemId() + "/content";
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(itemFromDownloadUrl));

        request.addRequestHeader("Authorization", "Bearer " + accessToken);
        DownloadReceiver receiver = new DownloadReceiver(listener);
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        dm.enqueue(request);
    }

    /**
     * Uploads the local copy of itemFrom, found at the local root plus its row id, into itemTo or
     * the root folder "0", showing progress through DocumentProgress. A missing local file reports
     * "uploadFile" with the file_not_exists string and sends nothing.
     */
    @Override
    public void uploadFile(Site site, final Item itemFrom, Item itemTo, LinkedHashMap<String, String> crumb) {
        String temp;
        if (itemTo == null) {
            temp = "0";
        } else {
            temp = itemTo.getItemId();
        }
        final String destinationFolderId = temp;

        final java.io.File fileToUpload = new java.io.File(Tools.getLocalRootFolder() + itemFrom.getId());
        final int siteId = site.getId();
        final String fileName = itemFrom.getName();


        // The counting body calls this listener while it writes; each UI change is posted to the
        // UI thread, as the calls can arrive on another thread.
        ProgressListener progressListener = new ProgressListener() {
            @Override
            public void transferred(long num, long total) {
                // Byte counts are narrowed to int, so values past Integer.MAX_VALUE wrap, e.g.
                // 3,000,000,000 becomes -1,294,967,296.
                final int numF = (int) num;
                final int totalF = (int) total;
                // After a cancel, progress updates stop and the dialog is hidden; isCancel below
                // exposes the same flag to the counting body.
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
            public void finishing(long num) {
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
            // The extension is the text after the last dot, e.g. "report.pdf" gives "pdf"; a name
            // without a dot is used whole, because lastIndexOf returns -1.
            String mimeType = myMime.getMimeTypeFromExtension(itemFrom.getName().substring(itemFrom.getName().lastIndexOf(".") + 1));
            if (mimeType == null) {
                mimeType = "**/*//*";
            }
            // Uploads go to the separate upload host; the JSON part gives the file name and the
            // parent folder id.
            getService(site.getId(), "https://upload.box.com/api/2.0")
                    .uploadFile(new TypedString("{\"name\":\"" + fileName
                            + "\", \"parent\":{\"id\":\"" + destinationFolderId
                            + "\"}}"), new CountingTypedFile(mimeType, fileToUpload, progressListener, context))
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
                    .subscribe(new Subscriber<Object>() {
                        @Override
                        public void onCompleted() {
                            listener.onSuccess("uploadFile");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log_OC.e(LOG_TAG, "uploadFile(Site site, Item itemFrom, Item itemTo, LinkedHashMap<String, String> crumb): " +e.getMessage());
                            listener.onError("uploadFile", e.getMessage());
                        }

                        @Override
                        public void onNext(Object o) {
                            Log_OC.i("onnext", "o");
                        }
                    });
        } else {
            // Nothing is sent when the local file is missing; the listener gets the error right
            // away.
            listener.onError("uploadFile", context.getString(R.string.file_not_exists));
        }
    }

    /**
     * Observable form that copyFile uses for destinations outside its named types: uploads
     * fileToSend into itemTo, or root "0", under itemFrom's name, with no progress reporting and
     * no subscriber of its own.
     */
    @Override
    public Observable<Response> uploadFile(final int siteId, final Item itemFrom, Item itemTo, TypedFile fileToSend) {
        String s;
        if (itemTo == null) {
            s = "0";
        } else {
            s = itemTo.getItemId();
        }

        final String fileName = itemFrom.getName();

        return getService(siteId, "https://upload.box.com/api/2.0")
                .uploadFile(new TypedString("{\"name\":\"" + fileName
                        + "\", \"parent\":{\"id\":\"" + s
                        + "\"}}"), fileToSend)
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

    /**
     * Like the item-based upload, but the file comes from a full path.
     */
    @Override
    public void uploadFile(Site site, final String fileToUploadPath, Item itemTo) {
        String temp;
        if (itemTo == null) {
            temp = "0";
        } else {
            temp = itemTo.getItemId();
        }
        final String destinationFolderId = temp;

        final java.io.File fileToUpload = new java.io.File(fileToUploadPath);
        final int siteId = site.getId();
        // The upload name is the text after the last slash, e.g. "/sdcard/a/b.txt" gives "b.txt".
        final String fileName = fileToUploadPath.substring(fileToUploadPath.lastIndexOf("/") + 1);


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
            public void finishing(long num) {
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
            String mimeType = myMime.getMimeTypeFromExtension(fileToUploadPath.substring(fileToUploadPath.lastIndexOf(".") + 1));
            if (mimeType == null) {
                mimeType = "**/*//*";
            }
            getService(site.getId(), "https://upload.box.com/api/2.0")
                    .uploadFile(new TypedString("{\"name\":\"" + fileName
                            + "\", \"parent\":{\"id\":\"" + destinationFolderId
                            + "\"}}"), new CountingTypedFile(mimeType, fileToUpload, progressListener, context))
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
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {
                            listener.onSuccess("uploadFile");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log_OC.e(LOG_TAG, "uploadFile(Site site, String fileToUploadPath, Item itemTo)" +e.getMessage());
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
     * Starts a copy or move for each item and subscribes to them itself, returning null. Copies
     * run concurrently through flatMap, and toList makes completion wait for all of them; the
     * listener then gets "move" or "copy", while the first error reports the same key with its
     * text.
     */
    @Override
    public Observable<Response> copyItems(final Site siteFrom, final Site siteTo, List<Item> itemsToAction, final Item itemTo, final LinkedHashMap<String, String> crumb, final SourcesFragment sourcesFragment, final boolean isMove) {
        Log_OC.i("copyItems", "Ilosc itemow: " + itemsToAction.size());
        Observable.from(itemsToAction)
                .flatMap(new Func1<Item, Observable<?>>() {
                    @Override
                    public Observable<?> call(Item item) {
                        return copy(siteFrom, siteTo, item, itemTo, crumb, sourcesFragment, isMove);
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        String s = isMove ? "move" : "copy";
                        listener.onSuccess(s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log_OC.e(LOG_TAG, "copyItems(final Site siteFrom, final Site siteTo, List<Item> itemsToAction, final Item itemTo, final LinkedHashMap<String, String> crumb, final SourcesFragment sourcesFragment, final boolean isMove): " +e.getMessage());
                        String s = isMove ? "move" : "copy";
                        listener.onError(s, e.getMessage());
                    }

                    @Override
                    public void onNext(Object o) {
                        Log_OC.i(LOG_TAG, "Kopiuje kolejny");
                    }
                });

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
     * Deletes one item and emits it only when Box answers with a 2xx status; any other status
     * becomes an error.
     */
    private Observable<Item> deleteFromServer(final Item item) {
        // The site is parsed from the row id, as in getSiteOf's other callers.
        Site site = getSiteOf(item);
        final int siteId = site.getId();
        String itemItemId = item.getItemId();
        // The stored etag goes with the delete request.
        String itemEtag = item.getFile().getEtag();

        final String itemTypeURL;
        if (item.isFolderFlag()) {
            itemTypeURL = "folders";
        } else {
            itemTypeURL = "files";
        }

        return getService(siteId, "https://api.box.com/2.0").deleteItem(itemTypeURL, itemItemId, itemEtag)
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
                .flatMap(new Func1<Response, Observable<Item>>() {
                    @Override
                    public Observable<Item> call(Response response) {
                        // A successful delete can return 204 instead of 200, so any 2xx status
                        // counts as success.
                        return (response.getStatus() >= 200 && response.getStatus() < 300) ? Observable.just(item) : Observable.error(new Exception(response.getReason()));
                    }
                });
    }

    /**
     * Deletes a file or folder by Box id with the given etag and returns the raw response for the
     * caller to chain on.
     */
    @Override
    public Observable<Response> deleteFromServer(final int siteId, final String itemPath, String itemId, boolean isFolder, String itemEtag) {
        final String itemTypeURL;
        if (isFolder) {
            itemTypeURL = "folders";
        } else {
            itemTypeURL = "files";
        }

        return getService(siteId, "https://api.box.com/2.0").deleteItem(itemTypeURL, itemId, itemEtag)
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
     * Renames a file or folder by sending a JSON body with the new name; success reports
     * "renameItem;" plus that name, e.g. "renameItem;Notes.txt".
     */
    @Override
    public void renameItem(Item item, String name) {
        final String newName = name;
        Site site = getSiteOf(item);
        final int siteId = site.getId();
        final String itemId = item.getItemId();

        String itemTypeURL;
        if (item.isFolderFlag()) {
            itemTypeURL = "folders";
        } else {
            itemTypeURL = "files";
        }

        getService(siteId, "https://api.box.com/2.0").renameFile(itemTypeURL, itemId, new TypedString("{\"name\":\"" + name + "\"}"))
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
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {
                        listener.onSuccess("renameItem;" + newName);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log_OC.e(LOG_TAG, "renameItem(Item item, String title): " +e.getMessage());
                        listener.onError("renameItem", e.getMessage());
                    }

                    @Override
                    public void onNext(Response response) {
                        Log_OC.i("boxService rename", "next");
                    }

                });
    }

    /**
     * Searches non-trashed files for query and passes the file hits to the search listener,
     * dropping folder hits. The hits are reconciled with Realm through syncSearchItems before
     * delivery.
     */
    @Override
    public Subscription search(final Site site, final String query) {

        String mcmType = "file";

        final int siteId = site.getId();

        // Because retryWhen comes after map here, a refreshed token re-runs both the search
        // request and the mapping.
        return getService(siteId, "https://api.box.com/2.0").search(query, mcmType, "non_trashed_only")
                .map(new Func1<Body, List<Item>>() {
                    @Override
                    public List<Item> call(Body body) {
                        List<Entry> items = Arrays.asList(body.getEntries());

                        List<Item> result = new ArrayList<>();
                        Item item;

                        for (Entry i : items) {
                            // The entry's isFolder flag decides here, where the listings test the
                            // type text instead.
                            if (!i.isFolder()) {
                                item = new Item();
                                item.setItemId(i.getId());
                                item.setId(Rest.generateItemId(siteId, item.getItemId()));
                                item.setName(i.getName());
                                item.setFolderFlag(false);
                                item.setFile(new com.cyravia.mcm.model.File());
                                item.setFormat(Tools.getFileFormat(i.getName()));
                            } else {
                                continue;
                            }


                            result.add(item);
                        }

                        // The reconciled list is returned and delivered to onNext once per
                        // successful search.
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
                        Log_OC.e(LOG_TAG, "search(Site site, String title): " +e.getMessage());
                        searchListener.onError(e.getMessage());
                    }

                    @Override
                    public void onNext(List<Item> i) {
                        searchListener.onSuccess(i);
                    }
                });
    }

    /**
     * Replaces the result listener that every later callback reads, including callbacks of calls
     * already running.
     */
    @Override
    public void setListener(serviceResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSearchListener(searchResultListener listener) {
        searchListener = listener;
    }

    /**
     * Must be set before any other call: it opens Realm, builds the Retrofit clients and, cast to
     * Activity, hosts UI work.
     */
    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Checks that a file or folder still exists on Box and reports through the listener; a file
     * also gets its size, dates and etag refreshed in Realm. Success reports
     * "fileExists;name;id;callPlace;position", e.g. "fileExists;a.txt;/3/9;list;2". Failure shows
     * a snackbar and reports "fileExists;name" with the error text, plus " FOLDER" for folders.
     */
    @Override
    public void checkIfExists(final Item item, final String callPlace, final int position) {
        Site site = getSiteOf(item);
        final int siteId = site.getId();
        final boolean isFolder = item.isFolderFlag();
        Observable o;

        if (!isFolder) {
            o = getService(siteId, "https://api.box.com/2.0").getInfoAboutFile(item.getItemId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                        @Override
                        public Observable<?> call(Observable<? extends Throwable> observable) {
                            return observable
                                    .flatMap(new Func1<Throwable, Observable<?>>() {
                                        @Override
                                        public Observable<?> call(Throwable throwable) {
                                            return onAuthError(throwable.getMessage(), siteId);
                                        }
                                    });
                        }
                    })
                    .map(new Func1<File, Item>() {
                        @Override
                        public Item call(File file) {

                            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                            Item item = realm.where(Item.class).equalTo("itemId", file.getId()).findFirst();
                            realm.beginTransaction();
                            item.setLastModified(Tools.parseMcmDateToLong(String.valueOf(file.getLastModified())));

                            item.getFile().setSize(file.getSize());
                            item.getFile().setCreatedDate(Tools.parseMcmDateToLong(String.valueOf(file.getCreatedModified())));
                            item.getFile().setEtag(file.getEtag());
                            realm.copyToRealmOrUpdate(item);
                            realm.commitTransaction();
                            realm.close();
                            return item;
                        }
                    });

        } else {
            // Folders are only looked up; nothing is written to Realm for them.
            o = getService(siteId, "https://api.box.com/2.0").getInfoAboutFolder(item.getItemId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                        @Override
                        public Observable<?> call(Observable<? extends Throwable> observable) {
                            return observable
                                    .flatMap(new Func1<Throwable, Observable<?>>() {
                                        @Override
                                        public Observable<?> call(Throwable throwable) {
                                            return onAuthError(throwable.getMessage(), siteId);
                                        }
                                    });
                        }
                    });
        }

        o.subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
                listener.onSuccess("fileExists;" + item.getName() + ";" + item.getId() + ";" + callPlace + ";" + position);
            }

            @Override
            public void onError(Throwable e) {
                Log_OC.e(LOG_TAG, "checkIfExists(final Item item, final String callPlace, final int position): " +e.getMessage());
                // The snackbar attaches to the activity's content view, so the context must be an
                // Activity.
                Snackbar.make(((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content),
                        context.getString(R.string.file_not_exists), Snackbar.LENGTH_LONG).show();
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
     * Observable form that copy uses to gate a transfer: it emits one synthetic 201 response when
     * the target exists, and an error when the lookup fails.
     */
    @Override
    public Observable<Response> checkIfExists(final Item item) {
        Observable o;

        // A null target (the root) counts as existing and emits one made-up response.
        if (item == null) {
            o = Observable.just(new Response("url", 201, "OK", new ArrayList<retrofit.client.Header>(), null));
        } else {
            Site site = getSiteOf(item);
            final int siteId = site.getId();
            final boolean isFolder = item.isFolderFlag();
            if (!isFolder) {
                o = getService(siteId, "https://api.box.com/2.0").getInfoAboutFile(item.getItemId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                            @Override
                            public Observable<?> call(Observable<? extends Throwable> observable) {
                                return observable
                                        .flatMap(new Func1<Throwable, Observable<?>>() {
                                            @Override
                                            public Observable<?> call(Throwable throwable) {
                                                return onAuthError(throwable.getMessage(), siteId);
                                            }
                                        });
                            }
                        })
                        .map(new Func1<File, Item>() {
                            @Override
                            public Item call(File file) {

                                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                Item item = realm.where(Item.class).equalTo("itemId", file.getId()).findFirst();
                                realm.beginTransaction();
                                item.setLastModified(Tools.parseMcmDateToLong(String.valueOf(file.getLastModified())));

                                item.getFile().setSize(file.getSize());
                                item.getFile().setCreatedDate(Tools.parseMcmDateToLong(String.valueOf(file.getCreatedModified())));
                                item.getFile().setEtag(file.getEtag());
                                realm.copyToRealmOrUpdate(item);
                                realm.commitTransaction();
                                realm.close();
                                return item;
                            }
                        })
                        .map(new Func1<Object, Response>() {
                            @Override
                            public Response call(Object o) {
                                // The fetched item is dropped in favour of a response with an
                                // empty body, so files and folders give the caller the same shape.
                                TypedInput tin = new TypedInput() {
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

                                return new Response("url", 201, "OK", new ArrayList<retrofit.client.Header>(), tin);
                            }
                        });
            } else {
                o = getService(siteId, "https://api.box.com/2.0").getInfoAboutFolder(item.getItemId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                            @Override
                            public Observable<?> call(Observable<? extends Throwable> observable) {
                                return observable
                                        .flatMap(new Func1<Throwable, Observable<?>>() {
                                            @Override
                                            public Observable<?> call(Throwable throwable) {
                                                return onAuthError(throwable.getMessage(), siteId);
                                            }
                                        });
                            }
                        })
                        .map(new Func1<Object, Response>() {
                            @Override
                            public Response call(Object o) {
                                TypedInput tin = new TypedInput() {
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

                                return new Response("url", 201, "OK", new ArrayList<retrofit.client.Header>(), tin);
                            }
                        });

            }
        }

        return o;
    }

    @Override
    public Observable<CollectionsListData> testMethodGetListDataURL(Site site) {
        return null;
    }

    /**
     * Refreshes a whole folder tree in Realm and also returns the observable it runs. It lists the
     * folder's files, stores them and refreshes their metadata, then lists the folder again; its
     * own subscriber stores the subfolders and descends into each. Because it subscribes itself,
     * calling it starts the work even when the result is ignored.
     */
    public Observable<Body> getItems(final Item item) {
        final Site site = getSiteOf(item);
        final int siteId = site.getId();
        final String itemId = item.getId();
        final String itemItemId = item.getItemId();

        Observable<Body> observable =

                getService(siteId, "https://api.box.com/2.0").getElementsInFolder(itemItemId)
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
                        .map(new Func1<Body, List<Item>>() {
                            @Override
                            public List<Item> call(Body body) {
                                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                List<Item> refreshedItems = new ArrayList<Item>();
                                User user = realm.where(User.class).equalTo("active", true).findFirst();
                                Item item;
                                Item itemResult = realm.where(Item.class).equalTo("id", itemId).findFirst();
                                if (body.getEntries().length != 0) {

                                    for (Entry entry : body.getEntries()) {
                                        if (!entry.getType().contains("folder")) {
                                            item = new Item();
                                            item.setUser(user);
                                            item.setItemId(entry.getId());
                                            item.setName(entry.getName());
                                            item.setId(Rest.generateItemId(siteId, item.getItemId()));
                                            item.setFolderFlag(false);
                                            item.setFile(new com.cyravia.mcm.model.File());
                                            item.setFormat(Tools.getFileFormat(entry.getName()));
                                            refreshedItems.add(item);
                                        }
                                    }
                                }

                                SyncTool.syncItems(realm, false, itemResult, refreshedItems, context);
                                realm.close();

                                return refreshedItems;
                            }
                        })
                        .flatMap(new Func1<List<Item>, Observable<?>>() {
                            @Override
                            public Observable<?> call(List<Item> items) {
                                return Observable.from(items)
                                        .flatMap(new Func1<Item, Observable<?>>() {
                                            @Override
                                            public Observable<?> call(Item item) {
                                                return getService(siteId, "https://api.box.com/2.0")
                                                        .getInfoAboutFile(item.getItemId())
                                                        .subscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .map(new Func1<File, Item>() {
                                                            @Override
                                                            public Item call(File file) {

                                                                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                                                Item item = realm.where(Item.class).equalTo("itemId", file.getId()).findFirst();
                                                                realm.beginTransaction();
                                                                item.setLastModified(Tools.parseMcmDateToLong(String.valueOf(file.getLastModified())));

                                                                item.getFile().setSize(file.getSize());
                                                                item.getFile().setCreatedDate(Tools.parseMcmDateToLong(String.valueOf(file.getCreatedModified())));
                                                                item.getFile().setEtag(file.getEtag());
                                                                realm.copyToRealmOrUpdate(item);
                                                                realm.commitTransaction();
                                                                realm.close();
                                                                return item;
                                                            }
                                                        });
                                            }
                                        });

                            }
                        })
                        .toList()
                        .flatMap(new Func1<Object, Observable<Body>>() {
                            @Override
                            public Observable<Body> call(Object items) {
                                // The second listing supplies the subfolders, which the subscriber
                                // below stores.
                                return getService(siteId, "https://api.box.com/2.0").getElementsInFolder(itemItemId);

                            }
                        })
                        .retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                            // This retry wraps everything above it, so after a token refresh the
                            // whole chain starts over, including the first listing and the
                            // metadata requests.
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

        // onCompleted and onError only log; no outcome reaches the listener.
        observable.subscribe(new Subscriber<Body>() {
            @Override
            public void onCompleted() {


            }

            @Override
            public void onError(Throwable e) {
                Log_OC.e(LOG_TAG, "getItems(Item item): " +e.getMessage());

            }

            @Override
            public void onNext(Body body) {
                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                List<Item> refreshedItems = new ArrayList<>();
                User user = realm.where(User.class).equalTo("active", true).findFirst();

                Site siteResult = realm.where(Site.class).equalTo("id", siteId).findFirst();
                Item itemResult = realm.where(Item.class).equalTo("id", itemId).findFirst();

                if (body.getEntries().length != 0) {

                    for (Entry entry : body.getEntries()) {
                        if (entry.getType().contains("folder")) {
                            Item item = new Item();
                            item.setUser(user);
                            item.setItemId(entry.getId());
                            item.setName(entry.getName());
                            item.setId(Rest.generateItemId(siteResult.getId(), item.getItemId()));

                            // Subfolder rows get only ids, name, user and an empty Folder here,
                            // with no server or id path.
                            item.setFolderFlag(true);
                            item.setFolder(new Folder());
                            refreshedItems.add(item);
                        }
                    }
                }

                SyncTool.syncItems(realm, true, itemResult, refreshedItems, context);

                // descend into each subfolder, waiting for it to finish
                for (Item i : refreshedItems) {
                    getItems(i).toBlocking().last();
                }
                realm.close();


            }
        });

        return observable;
    }

    /**
     * Builds a Retrofit client for BoxInterface from the Site row, with downloadUrl as the base
     * URL: the API host for most calls, the upload host for uploads and the bare API host for
     * token refresh.
     */
    private BoxInterface getService(final int siteId, final String downloadUrl) {

        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        Site site = realm.where(Site.class).equalTo("id", siteId).findFirst();
        return ServiceFactory.createRetrofitService(BoxInterface.class, site, downloadUrl, context, false);

    }

    // 401/403 triggers a token refresh and a retry; any other error is passed on
    private Observable<String> onAuthError(final String message, final int siteId) {
        Observable<String> observable;

        // These are substring matches on the error text, so any message containing "401" or "403"
        // triggers a refresh.
        if (message.contains("401") || message.contains("403")) {
            observable = getAuthService(siteId);
        } else if (message.contains("end of stream")) {
            observable = Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    subscriber.onError(new Exception("end of stream"));
                }
            });
        } else {
            observable = Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    subscriber.onError(new Exception(message));
                }
            });
        }

        return observable;
    }

    /**
     * Exchanges the site's stored refresh token for new tokens, saves both in Realm, then emits
     * one empty string, which retryWhen takes as the signal to resubscribe. A failure whose text
     * contains "400" first marks the site unauthorized, and the error then passes on.
     */
    private Observable<String> getAuthService(final int siteId) {
        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        Site s = realm.where(Site.class).equalTo("id", siteId).findFirst();
        // The token is read into a String before the Realm instance is closed.
        String token = s.getBoxSite().getRefreshToken();
        realm.close();

        // The form fields are the grant type, client id, client secret, redirect URI and the
        // refresh token.
        return getService(siteId, "https://api.box.com").refreshToken("refresh_token", "YOUR_BOX_CLIENT_ID", "YOUR_BOX_CLIENT_SECRET", "https://localhost", token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Only errors whose text contains "400" change the site; others pass
                        // through untouched.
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
                    public Observable<String> call(final Oauth oauth) {

                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                        Site site = realm.where(Site.class).equalTo("id", siteId).findFirst();

                        realm.beginTransaction();
                        site.getBoxSite().setAccessToken(oauth.getAccessToken());
                        site.getBoxSite().setRefreshToken(oauth.getRefreshToken());
                        realm.copyToRealmOrUpdate(site);
                        realm.commitTransaction();
                        realm.close();

                        return Observable.create(new Observable.OnSubscribe<String>() {
                            @Override
                            public void call(final Subscriber<? super String> subscriber) {
                                // One value followed by completion: retryWhen resubscribes on the
                                // value, and completing without one would end the retried stream
                                // instead.
                                subscriber.onNext("");
                                subscriber.onCompleted();
                            }
                        });
                    }
                });
    }

    // the item id carries the site id as its second path segment
    private Site getSiteOf(Item item) {
        // An id without a second segment throws ArrayIndexOutOfBoundsException, and a non-numeric
        // one throws NumberFormatException.
        int siteId = Integer.parseInt(item.getId().split("/")[1]);

        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        // The Realm row is mapped before the instance is closed, and callers get the mapped Site.
        Site s = Mapper.mapSite(realm.where(Site.class).equalTo("id", siteId).findFirst());
        realm.close();
        return s;
    }


    /**
     * Creates the folders from currentElement onward, one by one, each only after the previous
     * response has arrived. Before each request, the folder's Box id is overwritten with the id
     * pathToId holds for its server path, which createFolder uses as the parent. Afterwards the
     * new id is stored under path plus "/" plus name, e.g. folder "B" at "/Dest" is created under
     * pathToId["/Dest"] and recorded as pathToId["/Dest/B"].
     */
    private Observable<Response> createFoldersList(final Site siteTo, final List<Item> foldersToCreate, final int currentElement, final HashMap<String, String> pathToId) {
        final int siteToType = siteTo.getType();
        final int siteId = siteTo.getId();
        Observable observable;

        // Returns null when the list is null, empty or used up; createFolderList starts at index 0
        // of a list it has already read from.
        if (foldersToCreate != null && foldersToCreate.size() > 0 && currentElement < foldersToCreate.size()) {
            String itemPath = foldersToCreate.get(currentElement).getServerPath();
            // A path with no entry gives null, and createFolder then targets the root "0".
            foldersToCreate.get(currentElement).setItemId(pathToId.get(itemPath));

            observable = createFolder(siteId, foldersToCreate.get(currentElement), foldersToCreate.get(currentElement).getName())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .concatMap(new Func1<Response, Observable<Response>>() {
                        @Override
                        public Observable<Response> call(Response response) {
                            Item item = Rest.getItemFromResponse(response, siteToType);
                            if (item != null) {
                                pathToId.put(foldersToCreate.get(currentElement).getServerPath() + "/" +
                                        foldersToCreate.get(currentElement).getName(), item.getItemId());
                            }

                            Observable<Response> ob;
                            if ((currentElement + 1) < foldersToCreate.size()) {
                                ob = createFoldersList(siteTo, foldersToCreate, currentElement + 1, pathToId);
                                // merge emits this response first and the later ones as they
                                // arrive, so responses come out in list order.
                                return Observable.merge(Observable.just(response), ob);
                            } else {
                                return Observable.just(response);
                            }

                        }
                    });

        } else {
            observable = null;
        }

        return observable;
    }

    /**
     * Seeds pathToId with the first folder's path mapped to its own Box id, which
     * copyOrMoveFolderOtherSources sets to the destination folder's id, so the top folder is
     * created inside the destination. Expects at least one folder: folders.get(0) throws on an
     * empty list.
     */
    @Override
    public Observable<Response> createFolderList(final Site siteTo, List<Item> folders, Item itemTo, HashMap<String, String> pathToId) {
        pathToId.put(folders.get(0).getServerPath(), folders.get(0).getItemId());
        return createFoldersList(siteTo, folders, 0, pathToId);
    }

    /**
     * Deletes every item concurrently and reports through the listener; the return value is null.
     * Each successful delete reports "deleteItemFromRealm-" plus the row id, and completion
     * reports "deleteRemoteFile"; the first error reports that key with its text and ends further
     * reports.
     */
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
                        Log_OC.e(LOG_TAG, "deleteItemsFromServer(List<Item> itemsToDelete): " +e.getMessage());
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
     * Single-item form that delegates to deleteItemsFromServer, so it also returns null and
     * reports through the listener.
     */
    @Override
    public Observable<Response> deleteItemFromServer(Item itemToDelete) {
        List<Item> items = new ArrayList<>();
        items.add(itemToDelete);
        return deleteItemsFromServer(items);
    }

}
