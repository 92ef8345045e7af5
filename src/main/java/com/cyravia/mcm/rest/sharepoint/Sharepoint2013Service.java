/*
 * Implements the service interface for SharePoint 2013 sites. It lists root lists, folders and
 * files into the Realm store, and it creates folders, uploads, downloads and deletes. It also
 * handles check-out, check-in and undo, searches titles, checks whether items exist, and copies or
 * moves items to a site of any type. Most public methods build a Retrofit service for the site and
 * run an RxJava chain whose failures pass through onAuthError inside retryWhen: a 401 or 403
 * re-authenticates with getAuthService, and the request is then tried again. Results reach the
 * shared listener as tag strings such as "getFileList" or "uploadFile-errorMessage". Write
 * requests first fetch a DigitToken and send its token with the change. setContext and setListener
 * must be called before use, because almost every path reads context and listener without a null
 * check.
 */
package com.cyravia.mcm.rest.sharepoint;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.cyravia.mcm.fragments.SourcesFragment;
import com.cyravia.mcm.fragments.web_form_auth.WebFormAuthDialogFragment;
import com.cyravia.mcm.fragments.wizard_new_source.SourceFragment;
import com.cyravia.mcm.model.Folder;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.model.ItemAction;
import com.cyravia.mcm.model.Mapper;
import com.cyravia.mcm.model.SharepointFile;
import com.cyravia.mcm.model.SharepointFolder;
import com.cyravia.mcm.model.SharepointSite;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.model.User;
import com.cyravia.mcm.rest.CountingTypedFile;
import com.cyravia.mcm.rest.DownloadReceiver;
import com.cyravia.mcm.rest.ProgressListener;
import com.cyravia.mcm.rest.ServiceFactory;
import com.cyravia.mcm.rest.ServiceInterface;
import com.cyravia.mcm.rest.SiteServiceFactory;
import com.cyravia.mcm.rest.pojo.DigitToken;
import com.cyravia.mcm.rest.pojo.SoapEnvelope;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.request.AddList;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.request.QueryEx;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.response.CollectionsListData;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.response.RelevantResults;
import com.cyravia.mcm.rest.pojo.sharepoint_2013.Checkin;
import com.cyravia.mcm.rest.pojo.sharepoint_2013.Checkout;
import com.cyravia.mcm.rest.pojo.sharepoint_2013.File;
import com.cyravia.mcm.rest.pojo.sharepoint_2013.RootCatalog;
import com.cyravia.mcm.rest.pojo.sharepoint_2013.UndoCheckout;
import com.cyravia.mcm.rest.pojo.soap.GetUserInfo;
import com.cyravia.mcm.rest.pojo.soap.GetWeb;
import com.cyravia.mcm.rest.pojo.soap.Login;
import com.cyravia.mcm.rest.pojo.soap.office365.Action;
import com.cyravia.mcm.rest.pojo.soap.office365.AppliesTo;
import com.cyravia.mcm.rest.pojo.soap.office365.Body;
import com.cyravia.mcm.rest.pojo.soap.office365.EndpointReference;
import com.cyravia.mcm.rest.pojo.soap.office365.Header;
import com.cyravia.mcm.rest.pojo.soap.office365.ReplyTo;
import com.cyravia.mcm.rest.pojo.soap.office365.RequestSecurityToken;
import com.cyravia.mcm.rest.pojo.soap.office365.Security;
import com.cyravia.mcm.rest.pojo.soap.office365.To;
import com.cyravia.mcm.rest.pojo.soap.office365.UsernameToken;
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
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class Sharepoint2013Service implements ServiceInterface {

    /**
     * Tag used by every Log_OC call here; getClass() gives the runtime class name, so a subclass
     * would log under its own name.
     */
    public final String LOG_TAG = getClass().getSimpleName();
    /**
     * Receives each operation's outcome as a tag string, sometimes with extra fields joined by
     * ";". Set through setListener and read inside subscriber callbacks, so it must be set before
     * the first call.
     */
    private serviceResultListener listener;
    /**
     * Used only by search, which hands it the result list or the error message; set through
     * setSearchListener.
     */
    private searchResultListener searchListener;
    /**
     * Feeds RealmConfig, ServiceFactory and the cache-folder lookup. Some paths cast it to
     * FragmentActivity (web-forms authorization) or Activity (download task, upload progress), so
     * in those paths it must be an activity or the cast throws ClassCastException.
     */
    private Context context;

    /**
     * Folder listings skip a child whose name equals this exactly, in getFolderListRecursive,
     * getFolderList and getItems, so it is neither stored, recursed into nor copied. The
     * comparison is case-sensitive: "forms" would be kept.
     */
    private static final String FORMS_FOLDER_NAME = "Forms";

    /**
     * Checks a site's credentials. In the web-forms mode it only shows WebFormAuthDialogFragment,
     * which gets the listener. In every other mode it subscribes to the login request from
     * getAuthService, marks the stored Site authorized on the first response and reports
     * "checkAuthorization" on completion. The subscription is returned only in that second case.
     */
    @Override
    public Subscription checkAuthorization(final Site site) {
        // Built before the mode is checked, so it is null for a mode getAuthService has no branch
        // for. In the web-forms branch it is built but never subscribed.
        Observable<Response> o = getAuthService(site.getId());
        // onNext re-reads the Site by this id in its own Realm instance and writes to that copy,
        // not to the object passed in.
        final int siteId = site.getId();
        int authType = site.getSharepointSite().getAuthenticationMode();

        if (authType == SourceFragment.AuthenticationType.WEB_FORMS.getId()) {
            WebFormAuthDialogFragment df = new WebFormAuthDialogFragment(site, Tools.isTablet(context));
            df.setListener(listener);
            // The context is cast to FragmentActivity to get the fragment manager; the dialog
            // reports to the listener set just above, and this method returns null.
            df.show(((FragmentActivity) context).getSupportFragmentManager(), "webFormAuth");
        } else if (o != null) {
            // The request runs on a new thread and the callbacks are observed on the main thread,
            // where the listener is called.
            return o.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Response>() {
                        @Override
                        public void onCompleted() {
                            listener.onSuccess("checkAuthorization");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log_OC.e(LOG_TAG, "checkAuthorization(final Site site): " + e.getMessage());
                            listener.onError("checkAuthorization", e.getMessage());
                        }

                        @Override
                        public void onNext(Response item) {
                            // A separate Realm instance is opened for the write and closed right
                            // after the commit, so the authorized flag is persisted before
                            // onCompleted tells the listener.
                            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                            realm.beginTransaction();
                            Site site = realm.where(Site.class).equalTo("id", siteId).findFirst();
                            site.setAuthorized(true);
                            realm.commitTransaction();
                            realm.close();
                        }
                    });
        }
        // Reached in the web-forms mode and when no login request exists for the mode, so callers
        // must accept a null subscription.
        return null;
    }

    /**
     * Looks up the display name for a login through the SOAP user-info call. On success the
     * listener gets "getUserInfo " followed by the name in one string; on failure it gets the tag
     * "getUserInfo" and the error message.
     */
    @Override
    public void getUserFullname(Site site, String username) {
        AuthenticationService service = ServiceFactory.createRetrofitService(AuthenticationService.class, site, context);
        // Keeps the text after the last space and drops the final character: for "Display login!"
        // the last space is at 7, so substring(8, 13) gives "login". With no space, lastIndexOf is
        // -1 and the cut starts at 0. An empty username gives end index -1 and throws
        // StringIndexOutOfBoundsException.
        String s = username.substring(username.lastIndexOf(" ") + 1, username.length() - 1);
        SoapEnvelope request = new SoapEnvelope();
        GetUserInfo getUserInfo = new GetUserInfo();
        getUserInfo.userLoginName = s;
        Body body = new Body();
        body.setUserInfo(getUserInfo);
        request.setBody(body);
        service.getUserName(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SoapEnvelope>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log_OC.e(LOG_TAG, "getUserFullname(Site site, String username): " + e.getMessage());
                        listener.onError("getUserInfo", e.getMessage());
                    }

                    @Override
                    public void onNext(SoapEnvelope item) {
                        // The name is joined into the tag string itself, so the listener has to
                        // strip the "getUserInfo " prefix to read it.
                        listener.onSuccess("getUserInfo " + item.getBody().getUserInfoResponse().user.Name);
                    }
                });
    }

    /**
     * Loads the site's top-level lists and stores them as folder Items. A request runs only when
     * the site has no items yet or refresh is true; otherwise "getRootLists" is reported at once
     * and null is returned. In the request path the map step builds the Items, hands them to
     * SyncTool.syncRootItems and emits null; the listener hears only completion or the error.
     */
    @Override
    public Subscription getRootLists(final Site site, boolean refresh) {
        final int siteId = site.getId();
        final Sharepoint2013Interface service = ServiceFactory.createRetrofitService(Sharepoint2013Interface.class, site, context);
        Subscription s = null;
        // Example: a site with 5 stored items and refresh false takes the else branch and makes no
        // request; the same site with refresh true is fetched again.
        if (site.getItems().size() == 0 || refresh) {
            // Runs on the io scheduler. retryWhen below turns each failure into an onAuthError
            // call, and every value that handler emits makes retryWhen resubscribe to the original
            // request.
            s = service.getBaseTemplateUrl().subscribeOn(Schedulers.io())
                    .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                        @Override
                        public Observable<RootCatalog> call(Observable<? extends Throwable> observable) {
                            // A 401 or 403 message leads to a login request. An "end of stream"
                            // message gives an error observable, and any other message makes
                            // onAuthError throw; in both of these cases the error ends the chain
                            // and goes to onError.
                            return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                                @Override
                                public Observable<Response> call(Throwable throwable) {
                                    return onAuthError(throwable.getMessage(), siteId);
                                }
                            }).flatMap(new Func1<Object, Observable<RootCatalog>>() {
                                @Override
                                public Observable<RootCatalog> call(Object o) {
                                    // Issued after re-authentication succeeds; the value it emits
                                    // is the signal that makes retryWhen repeat the base request.
                                    return service.getBaseTemplateUrl();
                                }
                            });
                        }
                    })
                    .map(new Func1<RootCatalog, RootCatalog>() {
                        @Override
                        public RootCatalog call(RootCatalog rootList) {
                            // This runs on the io thread, so a Realm instance is opened here and
                            // closed after the sync. The transaction covers only the reads of the
                            // active user and the site.
                            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                            realm.beginTransaction();
                            // The active user is attached to every new Item; if no user is flagged
                            // active, findFirst gives null and the Items carry no user.
                            final User user = realm.where(User.class).equalTo("active", true).findFirst();
                            final Site site = realm.where(Site.class).equalTo("id", siteId).findFirst();
                            List<Item> refreshedItems = new ArrayList<>();
                            // With null entries no Item is built, but the sync below still runs
                            // with an empty list.
                            if (rootList.getEntries() != null) {
                                for (RootCatalog.EntryElement ee : rootList.getEntries()) {
                                    Item item = new Item();
                                    RootCatalog.Properties p = ee.contentElement.getProperties();
                                    // The id comes from the site id and the entity type name after
                                    // Tools.replaceUMLCodes, so fetching the same list again
                                    // yields the same id.
                                    item.setId(Rest.generateItemId(site.getId(), Tools.replaceUMLCodes(p.entityTypeName)));
                                    item.setItemId(p.id);
                                    item.setUser(user);
                                    // The path is "/" plus the cleaned entity type name, with each
                                    // single quote doubled. If replaceUMLCodes leaves "Docs'X"
                                    // unchanged, the path is "/Docs''X". Methods that build
                                    // request paths, such as createFolder and downloadFile, turn
                                    // "''" back into "'".
                                    item.setServerPath("/" + Tools.replaceUMLCodes(p.entityTypeName).replace("'", "''"));
                                    item.setFolder(new Folder());
                                    item.getFolder().setSharepointFolder(new SharepointFolder());
                                    // Created, last-deleted and last-modified times are stored as
                                    // longs parsed by Tools.parseMcmDateToLong from the server's
                                    // date strings.
                                    item.getFolder().getSharepointFolder().setCreatedDate(Tools.parseMcmDateToLong(p.created));
                                    item.getFolder().getSharepointFolder().setEntityTypeName(p.entityTypeName);
                                    item.getFolder().getSharepointFolder().setImageURL(p.imageUrl);
                                    item.getFolder().getSharepointFolder().setLastItemDeleted(Tools.parseMcmDateToLong(p.lastItemDeleted));
                                    item.getFolder().getSharepointFolder().setLastItemModified(Tools.parseMcmDateToLong(p.lastItemModified));
                                    item.getFolder().getSharepointFolder().setParentWebURL(p.parentWebUrl);
                                    item.setName(p.title);
                                    item.setFolderFlag(true);
                                    item.getFolder().getSharepointFolder().setListItemEntityTypeFullName(p.listItemEntityTypeFullName);
                                    refreshedItems.add(item);
                                }

                            }
                            // The commit comes before SyncTool.syncRootItems receives the Realm
                            // and the site, so the sync runs outside this transaction.
                            realm.commitTransaction();
                            SyncTool.syncRootItems(realm, site, refreshedItems);
                            realm.close();
                            // Null is emitted and onNext ignores it; only completion or an error
                            // reaches the listener.
                            return null;
                        }
                    })

                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<RootCatalog>() {
                        @Override
                        public void onCompleted() {
                            listener.onSuccess("getRootLists");

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log_OC.e(LOG_TAG, "getRootLists(final Site site, boolean refresh): " + e.getMessage());
                            listener.onError("getRootLists", e.getMessage());
                        }

                        @Override
                        public void onNext(RootCatalog response) {
                        }
                    });
        } else listener.onSuccess("getRootLists");
        return s;
    }

    /**
     * Requests one folder's file listing with a supplied service and stamps the result with that
     * folder's name and server path. listItemsOfFolderList uses it when copying a folder tree, so
     * each File later tells which source folder it came from.
     */
    private Observable<File> getFileList(final int siteId, final Item item, final Sharepoint2013Interface service) {

        // Path and name are read once, before any request, so the map step can stamp them without
        // touching the Item again.
        final String parentPath = item.getServerPath();
        final String parentName = item.getName();

        return service.getFileRequestURL(item.getServerPath())
                .subscribeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<File> call(Observable<? extends Throwable> observable) {
                        // concatMap handles one failure at a time, so a second failure waits for
                        // the first re-authentication and retry to finish instead of overlapping
                        // it.
                        return observable.concatMap(new Func1<Throwable, Observable<Response>>() {
                            @Override
                            public Observable<Response> call(Throwable throwable) {
                                return onAuthError(throwable.getMessage(), siteId);
                            }
                        }).concatMap(new Func1<Object, Observable<File>>() {
                            @Override
                            public Observable<File> call(Object o) {
                                return service.getFileRequestURL(item.getServerPath());
                            }
                        });
                    }
                })
                .map(new Func1<File, File>() {
                    @Override
                    public File call(File file) {
                        // copyOrMoveFolderOtherSources reads these two fields, through getFileName
                        // and getServerPath, to compute each destination folder path.
                        file.setFileName(parentName);
                        file.setServerPath(parentPath);
                        return file;
                    }
                });
    }


    /**
     * The same file-listing request with retry, but it builds its own service from the site and
     * does not stamp the result; the public getFileList uses it.
     */
    private Observable<File> getFileList(final Item item, final Site site) {
        final Sharepoint2013Interface service = ServiceFactory.createRetrofitService(Sharepoint2013Interface.class, site, context);
        final int siteId = site.getId();

        return service.getFileRequestURL(item.getServerPath()).subscribeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<File> call(Observable<? extends Throwable> observable) {
                        return observable.concatMap(new Func1<Throwable, Observable<Response>>() {
                            @Override
                            public Observable<Response> call(Throwable throwable) {
                                return onAuthError(throwable.getMessage(), siteId);
                            }
                        }).concatMap(new Func1<Object, Observable<File>>() {
                            @Override
                            public Observable<File> call(Object o) {
                                return service.getFileRequestURL(item.getServerPath());
                            }
                        });
                    }
                });
    }

    /**
     * Refreshes the files inside a folder Item. The request runs when the folder holds no file
     * items or refresh is true, and never when brutalLoad is true. The map step builds a file Item
     * per entry, merges them with the folder through SyncTool.syncItems and emits null.
     * "getFileList" is reported on completion or at once when skipped, and then null is returned.
     */
    @Override
    public Subscription getFileList(final Item item, final Site site, final boolean refresh, final boolean brutalLoad) {
        final int siteId = site.getId();
        final String itemId = item.getId();
        Subscription subscription = null;
        // Cases: no stored files and brutalLoad false → request; stored files and refresh true →
        // request; stored files, refresh false → no request; brutalLoad true → no request whatever
        // the other two say.
        if ((!SyncTool.checkItemsHasFile(item.getFolder().getItems()) || refresh) && !brutalLoad) {
            subscription = getFileList(item, site)
                    .map(new Func1<File, File>() {
                        @Override
                        public File call(File file) {
                            // A Realm instance is opened for the conversion and closed after the
                            // sync, so every step here uses one instance.
                            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                            List<Item> refreshedItems = new ArrayList<>();
                            User user = realm.where(User.class).equalTo("active", true).findFirst();
                            if (file.getEntries() != null) {
                                for (File.EntryElement ee : file.getEntries()) {
                                    File.Properties p = ee.contentElement.getProperties();

                                    // The id uses the raw server-relative URL, while the stored
                                    // server path below has its quotes doubled; for
                                    // "/Docs/It's.txt" the path is "/Docs/It''s.txt".
                                    String id = Rest.generateItemId(siteId, p.serverRelativeUrl);
                                    Item item = new Item();
                                    item.setId(id);
                                    item.setUser(user);
                                    item.getFile().setSize(p.length);
                                    item.getFile().setSharepointFile(new SharepointFile());
                                    // A null check-in comment is stored as "", so readers of the
                                    // comment never see null.
                                    item.getFile().getSharepointFile().setCheckInComment(p.checkInComment == null ? "" : p.checkInComment);
                                    item.getFile().setCreatedDate(Tools.parseMcmDateToLong(p.timeCreated));
                                    item.getFile().getSharepointFile().setUiVersion(p.uIVersion);
                                    item.getFile().getSharepointFile().setUiVersionLabel(p.uIVersionLabel);
                                    item.setFormat(Tools.getFileFormat(p.name));
                                    item.setLastModified(Tools.parseMcmDateToLong(p.timeLastModified));
                                    // The title is copied only when it is non-empty; otherwise the
                                    // File keeps whatever title it had.
                                    if (p.title != null && !p.title.isEmpty()) {
                                        item.getFile().setTitle(p.title);
                                    }
                                    item.setServerPath(p.serverRelativeUrl.replace("'", "''"));
                                    item.setName(p.name);
                                    item.setFolderFlag(false);
                                    refreshedItems.add(item);
                                }
                            }
                            // The parent folder is re-read by the id captured before the request.
                            // syncItems gets false as its second argument for file listings and
                            // true in the folder listings.
                            Item itemResult = realm.where(Item.class).equalTo("id", itemId).findFirst();
                            SyncTool.syncItems(realm, false, itemResult, refreshedItems, context);
                            realm.close();
                            // Null is emitted; the subscriber reacts only to completion and
                            // errors.
                            return null;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<File>() {
                        @Override
                        public void onCompleted() {
                            listener.onSuccess("getFileList");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log_OC.e(LOG_TAG, "getFileList(final Item item, final Site site, boolean refresh, boolean brutalLoad): " + e.getMessage());
                            listener.onError("getFileList", e.getMessage());
                        }

                        @Override
                        public void onNext(File response) {
                        }
                    });
        } else
            listener.onSuccess("getFileList");
        // Null in the skipped case; otherwise the subscription of the running request.
        return subscription;
    }

    /**
     * Requests a folder's subfolder listing on a new thread, with the same onAuthError retry as
     * the other requests. Conversion and syncing are left to the caller.
     */
    private Observable<com.cyravia.mcm.rest.pojo.sharepoint_2013.Folder> getFolderList(Item item, Site site) {
        final Sharepoint2013Interface service = ServiceFactory.createRetrofitService(Sharepoint2013Interface.class, site, context);
        final int siteId = site.getId();

        return service.getFolderRequestURL(item.getServerPath()).subscribeOn(Schedulers.newThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<com.cyravia.mcm.rest.pojo.sharepoint_2013.Folder> call(Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                            @Override
                            public Observable<Response> call(Throwable throwable) {
                                return onAuthError(throwable.getMessage(), siteId);
                            }
                        }).flatMap(new Func1<Object, Observable<com.cyravia.mcm.rest.pojo.sharepoint_2013.Folder>>() {
                            @Override
                            public Observable<com.cyravia.mcm.rest.pojo.sharepoint_2013.Folder> call(Object o) {
                                return service.getFolderRequestURL(item.getServerPath());
                            }
                        });
                    }
                });
    }

    /**
     * Emits the starting folder Item and, recursively, every descendant folder Item. For each
     * folder it fetches the subfolder listing, stores the children through SyncTool.syncItems, and
     * recurses into Mapper.mapItem copies of them. A folder with no subfolders, or only a Forms
     * folder, emits just itself.
     */
    private Observable<Item> getFolderListRecursive(Item mainitem, final Site site, final Sharepoint2013Interface service) {

        final String mainPAth = mainitem.getServerPath();
        final String itemFromId = mainitem.getId();
        final int siteId = site.getId();
        // A one-element array lets the OnSubscribe below assign the parent found in Realm, since
        // an anonymous class can only capture effectively final locals.
        final Item[] thisItem = new Item[1];

        Observable<List<Item>> oblist = service.getFolderRequestURL(mainPAth)
                .flatMap(new Func1<com.cyravia.mcm.rest.pojo.sharepoint_2013.Folder, Observable<List<Item>>>() {
                    @Override
                    public Observable<List<Item>> call(com.cyravia.mcm.rest.pojo.sharepoint_2013.Folder file) {
                        // Wrapping the conversion in Observable.create delays it until
                        // subscription, after the listing has arrived.
                        Observable.OnSubscribe<List<Item>> func = new Observable.OnSubscribe<List<Item>>() {
                            @Override
                            public void call(Subscriber<? super List<Item>> subscriber) {
                                // Opened per listing; the OnSubscribe never closes this instance.
                                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));

                                User user = realm.where(User.class).equalTo("active", true).findFirst();
                                List<Item> refreshedItems = new ArrayList<>();
                                List<Item> returnItems = new ArrayList<>();
                                if (file.getEntries() != null) {
                                    for (com.cyravia.mcm.rest.pojo.sharepoint_2013.Folder.EntryElement ee : file.getEntries()) {
                                        com.cyravia.mcm.rest.pojo.sharepoint_2013.Folder.Properties p = ee.contentElement.getProperties();
                                        Item itemResult = new Item();
                                        // Forms folders are dropped from both lists, so they are
                                        // neither synced nor recursed into.
                                        if (!p.name.equals(FORMS_FOLDER_NAME)) {
                                            itemResult.setId(Rest.generateItemId(siteId, p.serverRelativeUrl));
                                            itemResult.setUser(user);
                                            itemResult.setServerPath(p.serverRelativeUrl.replace("'", "''"));
                                            itemResult.setName(p.name);
                                            itemResult.setLastModified(Tools.parseMcmDateToLong(ee.timeLastModified));
                                            itemResult.setFolderFlag(true);
                                            refreshedItems.add(itemResult);
                                            // The recursion works on these mapped copies, while
                                            // the freshly built Items go to SyncTool.
                                            Item r = Mapper.mapItem(itemResult);
                                            returnItems.add(r);
                                        }
                                    }
                                }
                                // The parent is re-read by the id captured before the request.
                                // Syncing runs only when at least one subfolder was found, so an
                                // empty listing leaves the stored children as they are.
                                thisItem[0] = realm.where(Item.class).equalTo("id", itemFromId).findFirst();
                                if (refreshedItems.size() > 0) {
                                    SyncTool.syncItems(realm, true, thisItem[0], refreshedItems, context);
                                }

                                // Emits the mapped copies as one list and completes; the flatMap
                                // below recurses into each of them.
                                subscriber.onNext(returnItems);
                                subscriber.onCompleted();
                            }
                        };
                        return Observable.create(func);
                    }
                });

        // Each level turns into its parent Item followed by the recursive results of its children,
        // merged into one stream.
        return oblist.flatMap(new Func1<List<Item>, Observable<Item>>() {
            @Override
            public Observable<Item> call(List<Item> items) {
                Observable<Item> observable;
                if (items != null && items.size() > 0) {
                    Observable<Item> form = Observable.from(items).flatMap(new Func1<Item, Observable<Item>>() {
                        @Override
                        public Observable<Item> call(Item item) {
                            // The child's Site is resolved from its id by getSiteOf, while the
                            // caller's service is reused for the child's request.
                            Site itemsite = getSiteOf(item);
                            return getFolderListRecursive(item, itemsite, service);
                        }
                    });
                    // The parent comes first because Observable.just emits synchronously.
                    // Descendants follow in the order their responses arrive, so siblings can
                    // interleave.
                    observable = Observable.merge(Observable.just(mainitem), form);
                } else {
                    observable = Observable.just(mainitem);
                }
                return observable;

            }
        });
    }

    /**
     * Refreshes the subfolders of a folder Item. A request runs when the folder has no folder
     * items or refresh is true, and never when brutalLoad is true. onNext converts and syncs the
     * entries on the main thread, and completion reports "getFolderList". The skipped path reports
     * "getFolderList;" plus the item id instead.
     */
    @Override
    public Subscription getFolderList(final Item item, final Site site, final boolean refresh, boolean brutalLoad) {

        // Read before any request so the skipped path can add it to the success tag.
        final String itemIdToFav = item.getId();
        Subscription subscription = null;
        // Same decision as getFileList, but it checks for stored folder items rather than files.
        if ((!SyncTool.checkItemsHasFolder(item.getFolder().getItems()) || refresh) && !brutalLoad) {
            subscription = getFolderList(item, site)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<com.cyravia.mcm.rest.pojo.sharepoint_2013.Folder>() {
                        @Override
                        public void onCompleted() {
                            listener.onSuccess("getFolderList");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log_OC.e(LOG_TAG, "getFolderList(final Item item, final Site site, final boolean refresh, boolean brutalLoad): " + e.getMessage());
                            listener.onError("getFolderList", e.getMessage());
                        }

                        @Override
                        public void onNext(com.cyravia.mcm.rest.pojo.sharepoint_2013.Folder response) {
                            // observeOn puts onNext on the main thread, so this conversion and the
                            // Realm sync run there. The instance is closed at the end.
                            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));

                            User user = realm.where(User.class).equalTo("active", true).findFirst();
                            List<Item> refreshedItems = new ArrayList<>();
                            if (response.getEntries() != null) {
                                for (com.cyravia.mcm.rest.pojo.sharepoint_2013.Folder.EntryElement ee : response.getEntries()) {
                                    Item item1 = new Item();
                                    com.cyravia.mcm.rest.pojo.sharepoint_2013.Folder.Properties p = ee.contentElement.getProperties();
                                    // Forms folders are left out, as in the recursive listing.
                                    if (!p.name.equals(FORMS_FOLDER_NAME)) {
                                        item1.setId(Rest.generateItemId(site.getId(), p.serverRelativeUrl));
                                        item1.setUser(user);
                                        item1.setServerPath(p.serverRelativeUrl.replace("'", "''"));
                                        item1.setName(p.name);
                                        item1.setLastModified(Tools.parseMcmDateToLong(ee.timeLastModified));
                                        item1.setFolderFlag(true);
                                        refreshedItems.add(item1);
                                    }
                                }
                            }

                            // The parent is re-read by the captured argument's id; subfolders sync
                            // with true as SyncTool's second argument.
                            Item itemResult = realm.where(Item.class).equalTo("id", item.getId()).findFirst();
                            SyncTool.syncItems(realm, true, itemResult, refreshedItems, context);
                            realm.close();
                        }
                    });
        } else {
            // Example: item id "/12/Docs" gives the tag "getFolderList;/12/Docs".
            listener.onSuccess("getFolderList;" + itemIdToFav);
        }
        return subscription;

    }


    /**
     * Creates a folder on the server after fetching a DigitToken. With a parent item it posts the
     * path parent + "/" + name. With a null item it sends a SOAP AddList request named name, which
     * creates a top-level list. The returned observable is not subscribed.
     */
    private Observable<Response> createFolder(final int siteId, final Sharepoint2013Interface service, final Item item, final String name) {
        String tempParentPath;
        if (item != null) {
            String s = item.getServerPath();
            // Doubled quotes are turned back into single ones for the request path: "/Docs/It''s"
            // becomes "/Docs/It's".
            tempParentPath = s.replace("''", "'");
        } else {
            tempParentPath = null;
        }

        final String parentPath = tempParentPath;
        // The token request retries through onAuthError; the create request starts only once a
        // token arrives, through concatMap.
        return service.getDigitToken()
                .subscribeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<DigitToken>>() {
                    @Override
                    public Observable<DigitToken> call(Observable<? extends Throwable> observable) {
                        return observable.concatMap(new Func1<Throwable, Observable<Response>>() {
                            @Override
                            public Observable<Response> call(Throwable throwable) {
                                return onAuthError(throwable.getMessage(), siteId);
                            }
                        }).concatMap(new Func1<Object, Observable<DigitToken>>() {
                            @Override
                            public Observable<DigitToken> call(Object o) {
                                return service.getDigitToken();
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .concatMap(new Func1<DigitToken, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(DigitToken digitToken) {
                        Observable<Response> observable;
                        if (item != null) {
                            // Parent path and name are joined with one slash: parent "/Docs" and
                            // name "New" give "/Docs/New".
                            observable = service.createFolder(parentPath + "/" + name, digitToken.getToken());
                        } else {
                            SoapEnvelope request = new SoapEnvelope();
                            Body body = new Body();

                            AddList addList = new AddList();
                            addList.setListName(name);

                            body.setAddList(addList);
                            request.setBody(body);
                            // Without a parent the request body is the AddList envelope, still
                            // sent with the token.
                            observable = service.createRootFolder(request, digitToken.getToken());
                        }
                        return observable;
                    }
                });
    }

    /**
     * Builds the service for the site and delegates to the overload above.
     */
    private Observable<Response> createFolder(final Site site, final Item item, final String name) {
        final int siteId = site.getId();
        Sharepoint2013Interface service = ServiceFactory.createRetrofitService(Sharepoint2013Interface.class, site, context);
        return createFolder(siteId, service, item, name);
    }

    /**
     * Creates a folder under item, or a top-level list when item is null. It reports "addFolder"
     * on completion, or "addFolder-errorMessage" with the message on failure; the subscription is
     * not returned.
     */
    @Override
    public void addFolder(Site site, final Item item, final String name) {

        createFolder(site, item, name)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {
                        listener.onSuccess("addFolder");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log_OC.e(LOG_TAG, "addFolder(Site site, final Item item, final String name): " + e.getMessage());
                        listener.onError("addFolder-errorMessage", e.getMessage());
                    }

                    @Override
                    public void onNext(Response response) {
                    }
                });
    }

    /**
     * Requests the file listing of each folder in turn. concatMap keeps the Files in the same
     * order as the folders, which copyOrMoveFolderOtherSources needs to pair them by index. Null
     * or empty input gives an empty observable that completes at once.
     */
    private Observable<File> listItemsOfFolderList(final int siteId, final Sharepoint2013Interface service, List<Item> folders) {
        final Observable<File> o;
        if (folders != null && folders.size() > 0) {
            // The AtomicReference only holds the built observable, and its value is read on the
            // next line.
            AtomicReference<Observable<File>> form = new AtomicReference<>(Observable.from(folders)
                    .concatMap(new Func1<Item, Observable<File>>() {
                        @Override
                        public Observable<File> call(Item item) {
                            // Uses the stamping overload, so each File carries its source folder's
                            // name and path.
                            return getFileList(siteId, item, service);
                        }
                    }).subscribeOn(AndroidSchedulers.mainThread()));
            o = form.get();
        } else {
            o = Observable.empty();
        }
        return o;
    }

    /**
     * Creates the listed folders one by one, starting at currentElement. When a creation responds,
     * its Response is emitted and creation of the next index starts, so folders are made strictly
     * in list order; a parent that comes before its children exists before they are posted. An
     * empty list or an index past the end gives an empty observable.
     */
    private Observable<Response> createFoldersList(final Site siteToRaw, final List<Item> foldersToCreate, final int currentElement) {
        // The site is mapped with Mapper.mapSite at each level, and that mapped site is passed to
        // the next level.
        final Site siteTo = Mapper.mapSite(siteToRaw);
        Sharepoint2013Interface service = ServiceFactory.createRetrofitService(Sharepoint2013Interface.class, siteTo, context);
        final int siteId = siteTo.getId();

        Observable<Response> o;

        // Stops the recursion once currentElement reaches the list size.
        if (foldersToCreate != null && foldersToCreate.size() > 0 && currentElement < foldersToCreate.size()) {
            final Func1<Response, Observable<Response>> func = new Func1<Response, Observable<Response>>() {
                @Override
                public Observable<Response> call(Response response) {
                    Observable<Response> observable;
                    // Example with three folders: index 0 creates its folder, then merges its
                    // Response with the chain for index 1, which does the same with index 2. Index
                    // 2 has no successor, so it emits only its own Response.
                    if (currentElement + 1 < foldersToCreate.size()) {
                        Observable<Response> ob = createFoldersList(siteTo, foldersToCreate, currentElement + 1);
                        observable = Observable.merge(Observable.just(response), ob);
                    } else {
                        observable = Observable.just(response);
                    }
                    return observable;
                }
            };

            // The Item's server path serves as the parent path and its name as the new folder's
            // name, both passed to createFolder.
            o = createFolder(siteId, service, foldersToCreate.get(currentElement), foldersToCreate.get(currentElement).getName())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .concatMap(func);
        } else {

            o = Observable.empty();
        }


        return o;
    }


    /**
     * Copies, folder by folder, each file in the folder's item list through copyFile, with that
     * folder as target and deleteFromServer false. concatMap keeps both folders and files strictly
     * sequential. A folder with no items gives an observable that only completes. Null or empty
     * input gives an empty observable.
     */
    private Observable<Response> copyFileList(final int siteToId, final int siteFromId, List<Item> itemsToCopy, final LinkedHashMap<String, String> crumb, final int siteFromType, final int seteToType, final boolean isMove, final Sharepoint2013Interface service) {

        Observable<Response> o;
        if (itemsToCopy != null && itemsToCopy.size() > 0) {
            Func1<Item, Observable<Response>> func = new Func1<Item, Observable<Response>>() {
                @Override
                public Observable<Response> call(Item item) {
                    // The folder is the target copyFile receives; it reads the folder's server
                    // path and item id for the upload.
                    final Item parent = item;

                    Observable<Response> o;
                    if (item.getFolder() != null && item.getFolder().getItems() != null && item.getFolder().getItems().size() > 0) {
                        o = Observable.from(item.getFolder().getItems())
                                .concatMap(new Func1<Item, Observable<Response>>() {
                                    @Override
                                    public Observable<Response> call(Item item) {
                                        // Because deleteFromServer is false, even a move does not
                                        // call deleteFromServer on the source file; copyFile's
                                        // last step still removes the local record when isMove is
                                        // true.
                                        return copyFile(siteToId, siteFromId, service, item, parent, crumb, siteFromType, seteToType, isMove, false);
                                    }
                                });
                    } else {
                        // Completes without emitting, as long as the observer is still subscribed,
                        // so concatMap can move to the next folder.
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
            };

            o = Observable.from(itemsToCopy)
                    .concatMap(func)
                    .subscribeOn(AndroidSchedulers.mainThread());
        } else {
            o = Observable.empty();
        }
        return o;
    }

    /**
     * Copies a folder tree to another site in three stages chained with concatMap. First it lists
     * the source tree with getFolderListRecursive and builds two parallel lists: the source
     * folders and their destination paths. Next it creates the destination folders through the
     * destination service's createFolderList. Last it lists the files of each source folder,
     * rebuilds them under the new folder paths, and copies them with copyFileList. The result
     * completes after the last file copy.
     */
    private Observable<Response> copyOrMoveFolderOtherSources(
            Site siteFromRaw,
            Site siteToRaw,
            Item itemFromRaw,
            final Item itemToRaw,
            final LinkedHashMap<String, String> crumb,
            SourcesFragment sourcesFragment,
            boolean isMove
    ) {
        // The four inputs are replaced by Mapper copies, and the values used later are read from
        // these copies into finals up front.
        final Site siteFrom = Mapper.mapSite(siteFromRaw);
        final Site siteTo = Mapper.mapSite(siteToRaw);
        final Item itemFrom = Mapper.mapItem(itemFromRaw);
        final Item itemTo = Mapper.mapItem(itemToRaw);
        final String itemFromId = itemFrom.getId();
        String tempitemToPath;
        String tempitemToName;
        String tempitemToId;
        // With no target item, the path and name are "" and the item id is null; Tools.getNewPath
        // and the first new folder receive them like that.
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
        final String itemToItemId = tempitemToId;

        // Filled together in the first stage, one entry per source folder, so index i in both
        // lists refers to the same folder.
        final List<Item> newFolders = new ArrayList<>();
        final List<Item> oldFolders = new ArrayList<>();

        final int siteFromType = siteFrom.getType();
        final int siteToType = siteTo.getType();
        final int siteFromId = siteFrom.getId();
        final int siteToId = siteTo.getId();


        final String movedFolderPath = itemFrom.getServerPath();
        final String movedFolderName = itemFrom.getName();
        // Filled in the second stage from the creation responses; the third stage reads it by
        // index only when its size equals the number of file listings.
        final ArrayList<Item> createdFolders = new ArrayList<>();

        // One source service is shared by the tree walk, the file listings and every file
        // download.
        final Sharepoint2013Interface serviceFrom = ServiceFactory.createRetrofitService(Sharepoint2013Interface.class, siteFrom, context);
        Observable<Item> o1 = getFolderListRecursive(itemFrom, siteFrom, serviceFrom);

        o1.observeOn(AndroidSchedulers.mainThread());
        // toList waits for the whole tree before any folder is created.
        Observable<List<Response>> o2 = o1.toList()
                .concatMap(new Func1<List<Item>, Observable<? extends List<Response>>>() {
                    @Override
                    public Observable<? extends List<Response>> call(List<Item> items) {
                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                        User user = realm.where(User.class).equalTo("active", true).findFirst();
                        Observable<List<Response>> observable;
                        if (items != null && items.size() > 0) {
                            // If the first emitted folder has no id, the stored source folder is
                            // loaded by its captured id and put in its place.
                            if (items.get(0).getId() == null) {
                                Item itemt = realm.where(Item.class).equalTo("id", itemFromId).findFirst();
                                items.set(0, itemt);
                            }
                            // Path depth is the number of "/"-separated parts: "/Docs/A" splits
                            // into "", "Docs", "A", giving 3. It is reset to each folder's own
                            // depth after that folder, and Tools.getNewPath gets firstFolder true
                            // only for the first entry.
                            int pathSize = items.get(0).getServerPath().split("/").length;

                            boolean firstFolder = true;
                            for (Item ee : items) {
                                Item itemOldResult = new Item();
                                itemOldResult.setServerPath(ee.getServerPath());
                                itemOldResult.setUser(user);
                                itemOldResult.setName(ee.getName());
                                itemOldResult.setFolderFlag(true);
                                oldFolders.add(itemOldResult);

                                Item itemResult = new Item();
                                // The destination path comes from Tools.getNewPath using the
                                // destination type, the position flag, the current depth, the
                                // source path and name, the target path and name, and the moved
                                // folder's path and name. The id is derived from that path and the
                                // destination site id.
                                itemResult.setServerPath(Tools.getNewPath(siteToType, firstFolder, pathSize, true, ee.getServerPath(), ee.getName(), itemToPath, itemToName, movedFolderPath, movedFolderName));
                                itemResult.setId(Rest.generateItemId(siteToId, itemResult.getServerPath()));
                                itemResult.setUser(user);
                                itemResult.setName(ee.getName());
                                itemResult.setLastModified(ee.getLastModified());
                                itemResult.setFolderFlag(true);
                                newFolders.add(itemResult);

                                pathSize = ee.getServerPath().split("/").length;
                                firstFolder = false;
                            }

                            // Only the first new folder gets the target's item id;
                            // createFolderList puts it into pathToId under that folder's path.
                            newFolders.get(0).setItemId(itemToItemId);

                            HashMap<String, String> pathToId = new HashMap<>();

                            // The destination site type selects the service, which may belong to
                            // another backend; it gets this context and the fragment as listener.
                            ServiceInterface service = SiteServiceFactory.getService(siteToType);
                            service.setContext(context);
                            service.setListener(sourcesFragment);

                            Observable<Response> folderList = service.createFolderList(siteTo, newFolders, itemTo, pathToId);

                            // toList waits until every folder is created and then emits all
                            // Responses as one list.
                            observable = folderList.toList();

                        } else {

                            observable = Observable.empty();
                        }


                        return observable;
                    }
                });

        o2.observeOn(AndroidSchedulers.mainThread());
        Observable<List<File>> o3 = o2.concatMap(new Func1<List<Response>, Observable<List<File>>>() {
            @Override
            public Observable<List<File>> call(List<Response> res) {

                // Each Response becomes an Item through Rest.getItemFromResponse for the
                // destination type. Null results are skipped, which can leave createdFolders
                // shorter than the number of listings.
                for (int i = 0; i < res.size(); i++) {
                    Item item = Rest.getItemFromResponse(res.get(i), siteToType);
                    if (item != null) {
                        createdFolders.add(item);
                    }
                }
                // One file listing per source folder, in oldFolders order, collected into a single
                // list.
                Observable<List<File>> listFileObservable = listItemsOfFolderList(siteFromId, serviceFrom, oldFolders).toList();

                return listFileObservable.observeOn(AndroidSchedulers.mainThread());
            }

        });

        // Rebuilds each listing's files as Items under the destination and passes the folders to
        // copyFileList. For listing i the folder's item id is taken from createdFolders[i] only
        // when both lists have the same size. The folder path comes from Tools.getNewPath. An
        // empty listing adds no folder but still clears firstFolder.
        Func1<List<File>, Observable<Response>> func = new Func1<List<File>, Observable<Response>>() {
            @Override
            public Observable<Response> call(List<File> files) {
                // pathSize stays -1 until the first non-empty listing, where it is set from that
                // listing's first file path: "/Docs/A/f.txt" gives 4.
                int pathSize = -1;
                boolean firstFolder = true;
                ArrayList<Item> fileDirectories = new ArrayList<>();
                for (int i = 0; i < files.size(); i++) {

                    RealmList<Item> filesToCopy = new RealmList<>();


                    Item thisFolder = new Item();

                    // Pairing by index works because both earlier stages keep the source folder
                    // order through concatMap.
                    if (createdFolders.size() == files.size() && createdFolders.get(i) != null) {
                        thisFolder.setItemId(createdFolders.get(i).getItemId());
                    }

                    Folder f = new Folder();
                    thisFolder.setFolder(f);

                    if (files.get(i).getEntries() != null && files.get(i).getEntries().size() > 0) {
                        String elementPath = "";
                        // Only the first entry's path is kept, to seed pathSize for the first
                        // non-empty listing.
                        Boolean first = true;
                        for (File.EntryElement ee : files.get(i).getEntries()) {


                            File.Properties p = ee.contentElement.getProperties();
                            // File ids use the destination site id with the source server-relative
                            // URL; the new location is carried by the folder Item, not by each
                            // file.
                            String id = Rest.generateItemId(siteToId, p.serverRelativeUrl);
                            Item item = new Item();
                            item.setId(id);
                            item.getFile().setSize(p.length);
                            item.getFile().getSharepointFile().setCheckInComment(p.checkInComment == null ? "" : p.checkInComment);
                            item.getFile().setCreatedDate(Tools.parseMcmDateToLong(p.timeCreated));
                            item.getFile().getSharepointFile().setUiVersion(p.uIVersion);
                            item.getFile().getSharepointFile().setUiVersionLabel(p.uIVersionLabel);
                            item.setFormat(Tools.getFileFormat(p.name));
                            item.setLastModified(Tools.parseMcmDateToLong(p.timeLastModified));
                            if (p.title != null && !p.title.isEmpty()) {
                                item.getFile().setTitle(p.title);
                            }
                            item.setServerPath(p.serverRelativeUrl.replace("'", "''"));
                            if (first) {
                                elementPath = item.getServerPath();
                            }
                            item.setName(p.name);
                            item.setFolderFlag(false);
                            filesToCopy.add(item);
                            first = false;
                        }


                        if (pathSize == -1) {
                            pathSize = elementPath.split("/").length;
                        }

                        // Uses the folder name and path that the stamping getFileList set on this
                        // listing, with firstFolder true only when the first listing is non-empty.
                        String folderPath = Tools.getNewPath(siteToType, firstFolder, pathSize, false, files.get(i).getServerPath(), files.get(i).getFileName(), itemToPath, itemToName, movedFolderPath, movedFolderName);
                        thisFolder.setServerPath(folderPath);
                        thisFolder.getFolder().setItems(filesToCopy);
                        thisFolder.setId(Rest.generateItemId(siteToId, folderPath));


                        fileDirectories.add(thisFolder);
                        // The next listing's depth follows this new folder path: "/Copy/A" gives
                        // 3.
                        pathSize = folderPath.split("/").length;
                    }
                    firstFolder = false;

                }

                Observable<Response> o;

                // With no files in any folder, an observable that only completes is returned, so
                // the whole copy still finishes.
                if (fileDirectories.size() > 0) {
                    o = copyFileList(siteToId, siteFromId, fileDirectories, crumb, siteFromType, siteToType, isMove, serviceFrom);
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

        };
        return o3.concatMap(func);
    }


    /**
     * Copies one file in ordered stages. It downloads the file from the source (retrying through
     * onAuthError), saves it to the cache or local folder, and uploads it to the destination. It
     * deletes the source on the server when isMove and deleteFromServer are both true, and finally
     * removes or resets the local record. concatMap starts each stage only after the previous one
     * emits, and an error at any stage ends the chain.
     */
    private Observable<Response> copyFile(final int siteToId, final int siteFromId, final Sharepoint2013Interface serviceFrom, final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumb, final int siteFromType, final int seteToType, final boolean isMove, final boolean deleteFromServer) {

        final String itemFromPath = itemFrom.getServerPath();

        final String itemFromId = itemFrom.getId();
        final String itemFromName = itemFrom.getName();

        // With no target item, both the target path and the target item id stay null and go into
        // the upload call as null.
        String tempItemToId = null;
        String tempitemToPath = null;
        if (itemTo != null) {
            tempitemToPath = itemTo.getServerPath();
            tempItemToId = itemTo.getItemId();
        }

        final String itemToFinalId = tempItemToId;
        final String finalItemToPath = tempitemToPath;


        // A failed download goes through onAuthError for the source site; the download issued
        // after re-authentication makes retryWhen resubscribe.
        Func1<Observable<? extends Throwable>, Observable<?>> handler = new Func1<Observable<? extends Throwable>, Observable<?>>() {
            @Override
            public Observable<Response> call(Observable<? extends Throwable> observable) {

                return observable.concatMap(new Func1<Throwable, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(Throwable throwable) {
                        return onAuthError(throwable.getMessage(), siteFromId);
                    }
                }).concatMap(new Func1<Object, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(Object o) {
                        return serviceFrom.fileDownload(itemFromPath)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                });
            }
        };


        Func1<Response, Observable<Response>> func = new Func1<Response, Observable<Response>>() {
            @Override
            public Observable<Response> call(Response response) {


                // The stored source item is looked up first. If none exists, a bare Item with the
                // captured id, path and name stands in and is written later by
                // copyToRealmOrUpdate.
                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                Item item = realm.where(Item.class).equalTo("id", itemFromId).findFirst();
                if (item == null) {
                    item = new Item();
                    item.setId(itemFromId);
                    item.setServerPath(itemFromPath);
                    item.setName(itemFromName);
                }
                StringBuilder path = new StringBuilder();
                // The root is the cache folder unless the file is marked downloaded, then the
                // local folder. With no File object, no root is added.
                if (item.getFile() != null) {
                    if (!item.getFile().isDownloaded()) {
                        path.append(Tools.getCacheRootFolder(context));
                    } else {
                        path.append(Tools.getLocalRootFolder());
                    }
                }

                /*create file*/
                String rootFolder = path.toString();
                // The directory is the item id with every occurrence of the name removed. For an
                // id such as "/12/Docs/a.txt" and name "a.txt" it is "/12/Docs/", and the file
                // ends up at root + "/12/Docs/a.txt".
                String pathToSave = item.getId().replace(item.getName(), "");
                path.append(pathToSave);

                // An id whose resolved path leaves the chosen root, for example through "..",
                // fails here before any directory or file is created.
                if (!isInsideFolder(rootFolder, new java.io.File(path.toString() + item.getName()))) {
                    return Observable.error(new IOException("Invalid item path: " + item.getId()));
                }

                java.io.File pts = new java.io.File(path.toString());

                if (!pts.exists()) {
                    pts.mkdirs();
                }


                path.append(item.getName());

                java.io.File pts1 = new java.io.File(path.toString());

                // An item already cached or downloaded is not written again, and its existing copy
                // at this path is what gets uploaded.
                if (item.isCached() || item.getFile().isDownloaded()) {
                } else {
                    try {
                        if (!pts1.exists()) {
                            pts1.createNewFile();
                        }
                        // With a null body the newly created file stays empty and is uploaded like
                        // that.
                        if (response.getBody() != null) {
                            Rest.saveBytesToFile(response.getBody().in(), path.toString());
                        }


                        // Marks the item cached with fresh modified and opened times only after
                        // the bytes are saved. An IOException skips this and ends the chain with
                        // the error.
                        realm.beginTransaction();
                        item.setCached(true);
                        item.setLastModified(new Date().getTime());
                        item.setLastOpenedDate(new Date().getTime());
                        realm.copyToRealmOrUpdate(item);
                        realm.commitTransaction();
                    } catch (IOException e) {
                        Log_OC.e(LOG_TAG, "copyFile(final int siteToId, final int siteFromId, final Sharepoint2013Interface serviceFrom, final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumb, final int siteFromType, final int seteToType, final boolean isMove, final boolean deleteFromServer): " + e.getMessage());
                        return Observable.error(e);
                    }
                }


                /*choose mimetype and prepare upload data*/

                String[] arr = pts1.getPath().split("\\.");
                MimeTypeMap myMime = MimeTypeMap.getSingleton();
                String mimeType = myMime.getMimeTypeFromExtension(arr[arr.length - 1]);
                if (mimeType == null) {
                    mimeType = "*/*";
                }


                TypedFile fileToSend = new TypedFile(mimeType, pts1);

                Observable<Response> observable;

                // When the source and destination types are equal, this class's own uploadFile
                // posts to the target path.
                if (siteFromType == seteToType) {
                    observable = uploadFile(siteToId, itemFromName, finalItemToPath, fileToSend, crumb).observeOn(AndroidSchedulers.mainThread());
                } else {

                    ServiceInterface service = SiteServiceFactory.getService(seteToType);
                    service.setContext(context);


                    // Both SharePoint types take the target folder path, which is null when there
                    // is no target item.
                    if (seteToType == Site.Type.SHAREPOINT2010.getValue() || seteToType == Site.Type.SHAREPOINT2013.getValue()) {
                        observable = service.uploadFile(siteToId, itemFromName, finalItemToPath, fileToSend, crumb).observeOn(AndroidSchedulers.mainThread());
                    } else if (seteToType == Site.Type.GOOGLEDRIVE.getValue()) {
                        // Site.Type.GOOGLEDRIVE takes the target item id instead of a path.
                        observable = service.uploadFile(siteToId, itemFromName, itemToFinalId, fileToSend, crumb).observeOn(AndroidSchedulers.mainThread());
                    } else if (seteToType == Site.Type.ONEDRIVE.getValue()) {
                        // Site.Type.ONEDRIVE takes the local file path and the target Item, and
                        // its result is not moved to the main thread.
                        String fileToUploadPath = fileToSend.file().getPath();
                        observable = service.uploadFile(siteToId, fileToUploadPath, itemFromName, itemTo);
                    } else {
                        // Every other type gets the source and target Items with the TypedFile.
                        observable = service.uploadFile(siteToId, itemFrom, itemTo, fileToSend).observeOn(AndroidSchedulers.mainThread());
                    }
                }
                return observable;
            }
        };

        Func1<Response, Observable<? extends Response>> observableFunc = new Func1<Response, Observable<? extends Response>>() {
            @Override
            public Observable<? extends Response> call(Response response) {

                Observable<Response> o;
                // The server copy is deleted only when moving with deleteFromServer true, which
                // copyOrMoveFileOtherSources passes and copyFileList does not.
                if (isMove && deleteFromServer) {
                    Log_OC.i(LOG_TAG, "copyFile(final int siteToId, final int siteFromId, final Sharepoint2013Interface serviceFrom, final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumb, final int siteFromType, final int seteToType, final boolean isMove, final boolean deleteFromServer): Delete from server");



                    // Passes the source site id, path, id and folder flag, with "" as the eTag.
                    o = deleteFromServer(siteFromId, itemFromPath, itemFromId, itemFrom.isFolderFlag(), "");
                } else {

                    o = Observable.create(new Observable.OnSubscribe<Response>() {
                        @Override
                        public void call(Subscriber<? super Response> subscriber) {
                            subscriber.onCompleted();
                        }
                    });
                }
                return o;
            }
        };

        // Last stage. It removes the local copy under the cache or local root; then, for a move,
        // it deletes the Realm record, and for a copy it clears the synchronized and cached flags.
        // The work runs as an async Realm transaction, and the callback completes or fails the
        // subscriber.
        Func1<Response, Observable<? extends Response>> observableFunc1 = new Func1<Response, Observable<? extends Response>>() {
            @Override
            public Observable<? extends Response> call(final Response response) {

                Observable.OnSubscribe<Response> subscribe = new Observable.OnSubscribe<Response>() {
                    @Override
                    public void call(final Subscriber<? super Response> subscriber) {
                        Log_OC.i(LOG_TAG, "copyFile(final int siteToId, final int siteFromId, final Sharepoint2013Interface serviceFrom, final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumb, final int siteFromType, final int seteToType, final boolean isMove, final boolean deleteFromServer): Delete from realm");

                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));


                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                Item item = realm.where(Item.class).equalTo("id", itemFromId).findFirst();
                                if (item != null) {
                                    String rootFolder;
                                    // The same cache-or-local choice as in the download stage, so
                                    // the file removed is the one that stage wrote.
                                    if (!item.getFile().isDownloaded()) {
                                        rootFolder = String.valueOf(Tools.getCacheRootFolder(context));
                                    } else {
                                        rootFolder = String.valueOf(Tools.getLocalRootFolder());
                                    }
                                    // The local file is removed only when root plus id resolves
                                    // inside that root.
                                    if (isInsideFolder(rootFolder, new java.io.File(rootFolder + itemFromId))) {
                                        Tools.removeFile(rootFolder + itemFromId);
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
                                Log_OC.e(LOG_TAG, "copyFile(final int siteToId, final int siteFromId, final Sharepoint2013Interface serviceFrom, final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumb, final int siteFromType, final int seteToType, final boolean isMove, final boolean deleteFromServer): " + e.getMessage());
                                subscriber.onError(e);
                            }
                        });
                    }
                };
                return Observable.create(subscribe);
            }
        };


        // Download first, then save and upload, then the optional server delete, then local
        // cleanup; retryWhen covers only the download.
        return serviceFrom.fileDownload(itemFromPath).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(handler)
                .concatMap(func)
                .concatMap(observableFunc)
                .concatMap(observableFunc1);

    }


    /**
     * Copies a single file through copyFile with deleteFromServer true, so a move also deletes the
     * source on the server. For a folder item getItems starts first, and its result is not waited
     * for.
     */
    private Observable<Response> copyOrMoveFileOtherSources(Site siteFrom, Site siteTo, Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumb, boolean isMove) {
        final int siteFromId = siteFrom.getId();
        final int siteToId = siteTo.getId();
        final int siteFromType = siteFrom.getType();
        final int siteToType = siteTo.getType();
        final boolean isFolder = itemFrom.isFolderFlag();
        if (isFolder) {
            getItems(itemFrom);
        }
        final Sharepoint2013Interface serviceFrom = ServiceFactory.createRetrofitService(Sharepoint2013Interface.class, siteFrom, context);
        return copyFile(siteToId, siteFromId, serviceFrom, itemFrom, itemTo, crumb, siteFromType, siteToType, isMove, true);


    }


    /**
     * Copies or moves one item after asking the destination service whether the target exists.
     * Each Response from that check starts the folder or file path. A folder source also starts
     * getItems to refresh its stored contents, without waiting for it.
     */
    @Override
    public Observable<Response> copy(Site siteFrom, final Site siteTo, final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumb, SourcesFragment sourcesFragment, boolean isMove) {

        final int siteToType = siteTo.getType();
        final boolean isFolder = itemFrom.isFolderFlag();
        if (isFolder) {
            getItems(itemFrom);
        }
        // The destination type selects the service for the existence check; it gets this context
        // and the fragment as listener.
        final ServiceInterface service = SiteServiceFactory.getService(siteToType);
        service.setContext(context);
        service.setListener(sourcesFragment);
        Func1<Response, Observable<Response>> func = new Func1<Response, Observable<Response>>() {
            @Override
            public Observable<Response> call(Response response) {
                return isFolder ? copyOrMoveFolderOtherSources(siteFrom, siteTo, itemFrom, itemTo, crumb, sourcesFragment, isMove) : copyOrMoveFileOtherSources(siteFrom, siteTo, itemFrom, itemTo, crumb, isMove);
            }
        };

        // If the existence check errors, no copy starts and that error reaches the subscriber of
        // the returned observable.
        return service.checkIfExists(itemTo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(func);
    }

    /**
     * Downloads a file into the local folder when saveLocally is true, or into the cache
     * otherwise. After the download, which retries through onAuthError, the directories and file
     * are created, the body stream goes to a DownloadFileTask started on the UI thread, and the
     * item is marked downloaded or cached. Errors report "downloadFile-errorMessage"; success is
     * left to the task, which gets the listener.
     */
    @Override
    public void downloadFile(final Item item, final boolean saveLocally, final ItemAction action) {
        // Opened for the whole operation and closed in onCompleted or onError.
        final Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        final Site site = getSiteOf(item);
        String p = item.getServerPath();
        // Doubled quotes are restored for the request path: "/Docs/It''s.txt" becomes
        // "/Docs/It's.txt".
        final String path = p.replace("''", "'");
        final int siteId = site.getId();
        final String itemId = item.getId();
        final Sharepoint2013Interface service = ServiceFactory.createRetrofitService(Sharepoint2013Interface.class, site, context);

        service.fileDownload(path).subscribeOn(Schedulers.newThread()).retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
            @Override
            public Observable<Response> call(Observable<? extends Throwable> observable) {
                return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(Throwable throwable) {
                        return onAuthError(throwable.getMessage(), siteId);
                    }
                }).flatMap(new Func1<Object, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(Object o) {
                        return service.fileDownload(path);
                    }

                });
            }
        })
                .flatMap(new Func1<Response, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(final Response response) {
                        return Observable.create(new Observable.OnSubscribe<Response>() {
                            @Override
                            public void call(Subscriber<? super Response> subscriber) {
                                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                // The item is read again by id in a Realm instance opened on this
                                // worker thread.
                                Item item = realm.where(Item.class).equalTo("id", itemId).findFirst();

                                try {
                                    StringBuilder path = new StringBuilder();
                                    // saveLocally picks the local root; otherwise the cache root
                                    // is used, and the flag set below follows the same choice.
                                    if (saveLocally) {
                                        path.append(Tools.getLocalRootFolder());
                                    } else {
                                        path.append(Tools.getCacheRootFolder(context));
                                    }

                                    String rootFolder = path.toString();
                                    String pathToSave = item.getId().replace(item.getName(), "");
                                    path.append(pathToSave);
                                    // The resolved target must stay inside the chosen root;
                                    // otherwise an IOException leads to onError.
                                    if (!isInsideFolder(rootFolder, new java.io.File(path.toString() + item.getName()))) {
                                        throw new IOException("Invalid item path: " + item.getId());
                                    }
                                    java.io.File pts = new java.io.File(path.toString());
                                    if (!pts.exists()) {
                                        pts.mkdirs();
                                    }
                                    path.append(item.getName());
                                    java.io.File pts1 = new java.io.File(path.toString());
                                    if (!pts1.exists()) {
                                        pts1.createNewFile();
                                    }

                                    // The stream is handed to the task unread; the flags below are
                                    // written as soon as the task is posted, not when it finishes.
                                    final InputStream inn = response.getBody().in();
                                    // The task gets the body length for progress, the target path,
                                    // the action, this Realm instance and the item id.
                                    final DownloadFileTask task = new DownloadFileTask(context, response.getBody().length(), path.toString(), action, realm, itemId);
                                    task.setListener(listener);
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            task.execute(inn);
                                        }
                                    });


                                    realm.beginTransaction();
                                    // saveLocally sets the File's downloaded flag; a cache
                                    // download sets the Item's cached flag instead.
                                    if (saveLocally) {
                                        item.getFile().setDownloaded(true);
                                    } else {
                                        item.setCached(true);
                                    }
                                    item.setLastModified(new Date().getTime());
                                    item.setLastOpenedDate(new Date().getTime());
                                    realm.copyToRealmOrUpdate(item);
                                    realm.commitTransaction();
                                    realm.close();
                                    subscriber.onCompleted();
                                } catch (IOException e) {
                                    Log_OC.e(LOG_TAG, "downloadFile(final Item item, final boolean saveLocally, final ItemAction action): " + e.getMessage());
                                    subscriber.onError(e);
                                }
                            }
                        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {
                        realm.close();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log_OC.e(LOG_TAG, "downloadFile(final Item item, final boolean saveLocally, final ItemAction action): " + e.getMessage());
                        listener.onError("downloadFile-errorMessage", e.getMessage());
                        realm.close();
                    }

                    @Override
                    public void onNext(Response response) {

                    }
                });
    }

    /**
     * Hands the download to the system DownloadManager with a Basic Authorization header built
     * from the site's username and password. A new DownloadReceiver is registered for the
     * completion broadcast and reports to the listener passed in, not to the field.
     */
    @Override
    public void downloadFileToDevice(Item item, final serviceResultListener listener) {
        Site site = getSiteOf(item);
        // The URL is the server URL plus the server path with doubled quotes restored.
        String downloadUrl = site.getServerURL() + item.getServerPath().replace("''", "'");
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        // Example: user "u" and password "p" encode "u:p" to "dTpw", giving "Basic dTpw"; NO_WRAP
        // keeps the encoded value on one line.
        String auth = "Basic " + new String(Base64.encode((site.getUsername() + ":" + site.getPassword()).getBytes(), Base64.NO_WRAP));
        request.addRequestHeader("Authorization", auth);
        DownloadReceiver receiver = new DownloadReceiver(listener);
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        dm.enqueue(request);
    }

    /**
     * Uploads a locally stored file into itemTo's folder. The file is copied to a temporary
     * location under a name cleaned by getFileNameSharePoint, a DigitToken is fetched, and the
     * bytes are posted to the target. If that post fails, the retry handler sends the file through
     * createFileAndSaveBinaryURL with a CountingTypedFile that drives the progress dialog. The
     * temporary copy is deleted on completion or error.
     */
    @Override
    public void uploadFile(final Site site, final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumb) {
        final int siteId = site.getId();
        final String itemId = itemFrom.getId();
        final String itemName = itemFrom.getName();
        final String itemPath = itemTo.getServerPath();

        final Sharepoint2013Interface service = ServiceFactory.createRetrofitService(Sharepoint2013Interface.class, site, context);
        // The source is the local root plus the item id, so the file must already be saved
        // locally.
        java.io.File source = new java.io.File(Tools.getLocalRootFolder() + itemId);
        java.io.File f = new java.io.File(Tools.prepareTmpLocationSharePoint(itemId, getFileNameSharePoint(itemName)));

        try {
            Tools.copyFile(source, f);
            // If the temporary copy cannot be read, success is reported without any request.
            if (f.canRead()) {
                String[] arr = f.getPath().split("\\.");
                MimeTypeMap myMime = MimeTypeMap.getSingleton();
                String mimeType = myMime.getMimeTypeFromExtension(arr[arr.length - 1]);
                if (mimeType == null) {
                    mimeType = "*/*";
                }
                final String mime = mimeType;
                final TypedFile fileToSend = new TypedFile(mimeType, f);

                service.getDigitToken()
                        .subscribeOn(Schedulers.newThread())
                        .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                            @Override
                            public Observable<DigitToken> call(Observable<? extends Throwable> observable) {
                                return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                                    @Override
                                    public Observable<Response> call(Throwable throwable) {
                                        return onAuthError(throwable.getMessage(), siteId);
                                    }
                                }).flatMap(new Func1<Object, Observable<DigitToken>>() {
                                    @Override
                                    public Observable<DigitToken> call(Object o) {
                                        return service.getDigitToken();
                                    }
                                });
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Func1<DigitToken, Observable<Response>>() {
                            @Override
                            public Observable<Response> call(DigitToken digitToken) {
                                // The first attempt posts to target path plus "/" plus the
                                // original item name, not the cleaned one.
                                return service.saveBinaryURL(fileToSend, itemPath + "/" + itemName,
                                        digitToken.getToken())
                        .subscribeOn(Schedulers.newThread())
                                        .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                                            @Override
                                            public Observable<Response> call(Observable<? extends Throwable> observable) {
                                                return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                                                    @Override
                                                    public Observable<Response> call(Throwable throwable) {
                                                        // Forwards byte counts to DocumentProgress on the UI
                                                        // thread and hides the dialog once cancellation is
                                                        // flagged; isCancel exposes the same flag to the
                                                        // counting file.
                                                        ProgressListener progressListener = new ProgressListener() {
                                                            @Override
                                                            public void transferred(final long num, final long total) {
                                                                // The int casts truncate counts above 2147483647
                                                                // bytes, which is just under 2 GiB.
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

                                                        // The fallback builds a new CountingTypedFile over
                                                        // the same temporary copy so its progress can be
                                                        // reported.
                                                        TypedFile fileToSend = new CountingTypedFile(mime, f, progressListener, context);
                                                        return service.createFileAndSaveBinaryURL(fileToSend, itemPath, itemName, digitToken.getToken());
                                                    }
                                                });
                                            }
                                        }).observeOn(AndroidSchedulers.mainThread());
                            }
                        }).subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {
                        // The temporary copy is removed before the listener hears about success.
                        f.delete();
                        listener.onSuccess("uploadFile");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log_OC.e(LOG_TAG, "uploadFile(final Site site, final Item itemFrom, Item itemTo, final LinkedHashMap<String, String> crumb): " + e.getMessage());
                        f.delete();
                        listener.onError("uploadFile-errorMessage", e.getMessage());
                    }

                    @Override
                    public void onNext(Response response) {
                    }
                });
            } else listener.onSuccess("uploadFile");
        } catch (IOException e) {
            Log_OC.e(LOG_TAG, "uploadFile(final Site site, final Item itemFrom, Item itemTo, final LinkedHashMap<String, String> crumb): " + e.getMessage());
            listener.onError("uploadFile-errorMessage", e.getMessage());
        }
    }

    /**
     * Uploads a file given by local path into itemTo's folder. The name is the text after the last
     * "/", and the cleaned name is used for both the first post and the fallback. The temporary
     * copy, retry and cleanup work as in the other listener-based uploadFile.
     */
    @Override
    public void uploadFile(final Site site, String fileToUploadPath, final  Item itemTo) {
        final int siteId = site.getId();
        final String fileName = fileToUploadPath.substring(fileToUploadPath.lastIndexOf("/") + 1);
        // For "/s/MCM/12/Docs/a.txt" with site 12, lastIndexOf finds the slash before "MCM" and +1
        // gives "MCM/12/Docs/a.txt". Without that marker, -1 + 1 = 0 keeps the whole path.
        final String itemFromId = fileToUploadPath.substring(fileToUploadPath.lastIndexOf("/MCM/" + siteId + "/") + 1);
        final String itemPath = itemTo.getServerPath();

        final Sharepoint2013Interface service = ServiceFactory.createRetrofitService(Sharepoint2013Interface.class, site, context);
        java.io.File source = new java.io.File(fileToUploadPath);
        java.io.File f = new java.io.File(Tools.prepareTmpLocationSharePoint(itemFromId, getFileNameSharePoint(fileName)));
        try {
            Tools.copyFile(source, f);
            if (f.canRead()) {
                MimeTypeMap myMime = MimeTypeMap.getSingleton();
                String mimeType = myMime.getMimeTypeFromExtension(fileToUploadPath.substring(fileToUploadPath.lastIndexOf(".") + 1));
                if (mimeType == null) {
                    mimeType = "*/*";
                }
                final String mime = mimeType;
                final TypedFile fileToSend = new TypedFile(mimeType, f);
                service.getDigitToken().subscribeOn(Schedulers.newThread())
                        .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                            @Override
                            public Observable<DigitToken> call(Observable<? extends Throwable> observable) {
                                return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                                    @Override
                                    public Observable<Response> call(Throwable throwable) {
                                        return onAuthError(throwable.getMessage(), siteId);
                                    }
                                }).flatMap(new Func1<Object, Observable<DigitToken>>() {
                                    @Override
                                    public Observable<DigitToken> call(Object o) {
                                        return service.getDigitToken();
                                    }
                                });
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Func1<DigitToken, Observable<Response>>() {
                            @Override
                            public Observable<Response> call(DigitToken digitToken) {
                                // The target is itemTo's path plus "/" plus the cleaned file name.
                                return service.saveBinaryURL(fileToSend, itemPath + "/" + getFileNameSharePoint(fileName), digitToken.getToken()).subscribeOn(Schedulers.newThread())
                                        .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                                    @Override
                                    public Observable<Response> call(Observable<? extends Throwable> observable) {
                                        return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                                            @Override
                                            public Observable<Response> call(Throwable throwable) {
                                                ProgressListener progressListener = new ProgressListener() {
                                                    @Override
                                                    public void transferred(final long num, final long total) {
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

                                                TypedFile fileToSend = new CountingTypedFile(mime, f, progressListener, context);
                                                return service.createFileAndSaveBinaryURL(fileToSend, itemPath, getFileNameSharePoint(fileName), digitToken.getToken());
                                            }
                                        });
                                    }
                                }).observeOn(AndroidSchedulers.mainThread());
                            }
                        }).subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {
                        // The temporary copy is deleted on completion and on error alike.
                        f.delete();
                        listener.onSuccess("uploadFile");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log_OC.e(LOG_TAG, "uploadFile(Site site, String fileToUploadPath, Item itemTo): " + e.getMessage());
                        f.delete();
                        listener.onError("uploadFile-errorMessage", e.getMessage());
                    }

                    @Override
                    public void onNext(Response response) {
                    }
                });
            } else listener.onSuccess("uploadFile");
        } catch (IOException e) {
            Log_OC.e(LOG_TAG, "uploadFile(Site site, String fileToUploadPath, Item itemTo): " + e.getMessage());
            listener.onError("uploadFile-errorMessage", e.getMessage());
        }
    }

    /**
     * Copies or moves every item through copy; flatMap subscribes to them all at once, so they run
     * in parallel. toList gathers the results. The listener gets "move" or "copy" on completion,
     * or the same tag with the message on the first error. The chain is subscribed here and null
     * is returned.
     */
    @Override
    public Observable<Response> copyItems(final Site siteFrom, final Site siteTo, List<Item> itemsToAction, final Item itemTo, final LinkedHashMap<String, String> crumb, final SourcesFragment sourcesFragment, final boolean isMove) {
        Observable.from(itemsToAction).flatMap(new Func1<Item, Observable<?>>() {
            @Override
            public Observable<?> call(Item item) {
                return copy(siteFrom, siteTo, item, itemTo, crumb, sourcesFragment, isMove);
            }
        }).toList().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
                String s;
                // The success tag follows isMove: true gives "move", false gives "copy".
                if (isMove) s = "move";
                else s = "copy";
                listener.onSuccess(s);
            }

            @Override
            public void onError(Throwable e) {
                Log_OC.e(LOG_TAG, "copyItems(final Site siteFrom, final Site siteTo, List<Item> itemsToAction, final Item itemTo, final LinkedHashMap<String, String> crumb, final SourcesFragment sourcesFragment, final boolean isMove): " + e.getMessage());
                listener.onError(isMove ? "move" : "copy", e.getMessage());
            }

            @Override
            public void onNext(Object o) {
                Log_OC.i("copyItems", "Kopiuje kolejny");
            }
        });
        return null;
    }

    /**
     * Not supported in this class; any call throws UnsupportedOperationException.
     */
    @Override
    public Observable<Response> uploadFile(int siteId, Item itemFrom, Item itemTo, TypedFile fileToSend) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /**
     * Returns, without subscribing, an upload of fileToSend to itemToPath plus "/" plus
     * itemFromName, after a DigitToken. A null path counts as "", so the target becomes "/" plus
     * the name. A failed post is sent again through createFileAndSaveBinaryURL with the same
     * token, and each value it emits makes retryWhen repeat the post.
     */
    @Override
    public Observable<Response> uploadFile(int siteId, final String itemFromName, final String itemToPath, final TypedFile fileToSend, final LinkedHashMap<String, String> crumbs) {

        final String finalItemToPath;
        if (itemToPath == null) finalItemToPath = "";
        else finalItemToPath = itemToPath;

        Class<Sharepoint2013Interface> c = Sharepoint2013Interface.class;
        // The Site is loaded by id from a Realm instance opened here.
        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        final Site site = realm.where(Site.class).equalTo("id", siteId).findFirst();
        final int siteId1 = siteId;
        final Sharepoint2013Interface service = ServiceFactory.createRetrofitService(c, site, context);

        return service.getDigitToken()
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<DigitToken> call(Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                            @Override
                            public Observable<Response> call(Throwable throwable) {
                                return onAuthError(throwable.getMessage(), siteId1);
                            }
                        }).flatMap(new Func1<Object, Observable<DigitToken>>() {
                            @Override
                            public Observable<DigitToken> call(Object o) {
                                return service.getDigitToken().observeOn(AndroidSchedulers.mainThread());
                            }
                        });
                    }
                })
                .flatMap(new Func1<DigitToken, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(DigitToken digitToken) {
                        return service.saveBinaryURL(fileToSend, finalItemToPath + "/" + itemFromName, digitToken.getToken())
                                .observeOn(AndroidSchedulers.mainThread()).retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                                    @Override
                                    public Observable<Response> call(Observable<? extends Throwable> observable) {
                                        return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                                            @Override
                                            public Observable<Response> call(Throwable throwable) {
                                                // The fallback request itself runs on a new thread,
                                                // and its result is observed on the main thread.
                                                return service.createFileAndSaveBinaryURL(fileToSend, finalItemToPath, itemFromName, digitToken.getToken())
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .subscribeOn(Schedulers.newThread());
                                            }
                                        });
                                    }
                                });
                    }
                });
    }

    /**
     * Returns null; callers of this overload get no observable.
     */
    @Override
    public Observable<Response> uploadFile(int siteId, String fileLocalPath, String fileName, Item itemTo) {
        return null;
    }

    /**
     * Deletes a file or folder on the server with a fresh DigitToken and emits the item when the
     * status is 200. Any other status becomes an error carrying the response reason.
     * deleteItemsFromServer subscribes to this for each item.
     */
    public Observable<Item> deleteFromServer(final Item item) {

        final Site site = getSiteOf(item);
        final int siteId = site.getId();
        String p = item.getServerPath();
        final String path = p;

        final String s;
        // The folder flag picks the request segment: a folder uses "GetFolderByServerRelativeUrl",
        // a file "GetFileByServerRelativeUrl".
        if (item.isFolderFlag()) s = "GetFolderByServerRelativeUrl";
        else
            s = "GetFileByServerRelativeUrl";

        final Sharepoint2013Interface service = ServiceFactory.createRetrofitService(Sharepoint2013Interface.class, site, context);

        final String method = s;
        return service.getDigitToken()
                .subscribeOn(Schedulers.newThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<DigitToken> call(Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                            @Override
                            public Observable<Response> call(Throwable throwable) {
                                return onAuthError(throwable.getMessage(), siteId);
                            }
                        }).flatMap(new Func1<Object, Observable<DigitToken>>() {
                            @Override
                            public Observable<DigitToken> call(Object o) {
                                return service.getDigitToken();
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<DigitToken, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(DigitToken digitToken) {
                        // The server path is sent as stored, with its quotes still doubled.
                        return service.fileDeleteFromSharepointURL(method, path, digitToken.getToken())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                }).flatMap(new Func1<Response, Observable<Item>>() {
                    @Override
                    public Observable<Item> call(Response response) {
                        // Only 200 counts as success; for example, a 204 becomes an error with its
                        // reason.
                        if (response.getStatus() == 200)
                            return Observable.just(item);
                        else
                            return Observable.error(new Exception(response.getReason()));
                    }
                });

    }

    /**
     * Observable form used by copyFile: it builds the delete request for the path and returns it
     * without subscribing or checking the status. The Site is loaded by id from a Realm instance
     * opened here.
     */
    @Override
    public Observable<Response> deleteFromServer(final int siteId, final String itemPath, final String itemId, boolean isFolder, final String eTag) {


        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));


        final String s;
        if (isFolder) s = "GetFolderByServerRelativeUrl";
        else s = "GetFileByServerRelativeUrl";


        Class<Sharepoint2013Interface> c = Sharepoint2013Interface.class;
        Site site = realm.where(Site.class).equalTo("id", siteId).findFirst();
        Sharepoint2013Interface service = ServiceFactory.createRetrofitService(c, site, context);

        final String method = s;


        return service.getDigitToken()
                .subscribeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<DigitToken> call(Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                            @Override
                            public Observable<Response> call(Throwable throwable) {
                                return onAuthError(throwable.getMessage(), siteId);
                            }
                        }).flatMap(new Func1<Object, Observable<DigitToken>>() {
                            @Override
                            public Observable<DigitToken> call(Object o) {
                                return service.getDigitToken().observeOn(AndroidSchedulers.mainThread());
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<DigitToken, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(DigitToken digitToken) {
                        // The Response goes straight to the caller; copyFile treats any successful
                        // Response as done.
                        return service.fileDeleteFromSharepointURL(method, itemPath, digitToken.getToken())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                });
    }

    /**
     * Checks out a file on the server, then saves a copy in the cache and marks it checked out and
     * cached. The order is DigitToken, check-out, download of the unquoted path, then a Realm
     * transaction that also writes the bytes. The listener gets "checkOutFile" or
     * "checkOutFile-errorMessage"; for a RetrofitError, the message from
     * Rest.getErrorFromRetrofitError is added.
     */
    @Override
    public void checkOutFile(final Item item) {
        final Site site = getSiteOf(item);
        final String itemId = item.getId();
        String p = item.getServerPath();
        final String path = p;
        final int siteId = site.getId();

        final Sharepoint2013Interface service = ServiceFactory.createRetrofitService(Sharepoint2013Interface.class, site, context);
        service.getDigitToken().subscribeOn(Schedulers.newThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<DigitToken> call(Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                            @Override
                            public Observable<Response> call(Throwable throwable) {
                                return onAuthError(throwable.getMessage(), siteId);
                            }
                        }).flatMap(new Func1<Object, Observable<DigitToken>>() {
                            @Override
                            public Observable<DigitToken> call(Object o) {
                                return service.getDigitToken();
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<DigitToken, Observable<Checkout>>() {
                    @Override
                    public Observable<Checkout> call(DigitToken digitToken) {
                        // The check-out must succeed before the download starts; a failure here
                        // skips the download and the local flags.
                        return service.fileCheckOutURL(path, digitToken.getToken())
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                })
                .flatMap(new Func1<Checkout, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(Checkout checkout) {
                        // Doubled quotes are restored only for the download; the check-out above
                        // used the stored path.
                        return service.fileDownload(path.replace("''", "'")).subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                }).flatMap(new Func1<Response, Observable<Response>>() {
            @Override
            public Observable<Response> call(final Response response) {
                return Observable.create(new Observable.OnSubscribe<Response>() {
                    @Override
                    public void call(Subscriber<? super Response> subscriber) {
                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                        // The transaction opens before the file is written, so an IOException
                        // cancels it and the checked-out flag is not stored.
                        realm.beginTransaction();
                        Item item = realm.where(Item.class).equalTo("id", itemId).findFirst();
                        item.getFile().getSharepointFile().setCheckedOut(true);
                        try {
                            StringBuilder path = new StringBuilder();
                            path.append(Tools.getCacheRootFolder(context));
                            // The whole id is checked against the cache root, the same place the
                            // bytes are saved below.
                            if (!isInsideFolder(path.toString(), new java.io.File(path.toString() + item.getId()))) {
                                throw new IOException("Invalid item path: " + item.getId());
                            }
                            String pathToSave = item.getId().replace(item.getName(), "");
                            // The item's directory under the cache, the id with the name removed,
                            // is created when missing.
                            if (!new java.io.File(path.toString() + pathToSave).exists()) {
                                new java.io.File(path.toString() + pathToSave).mkdirs();
                                new java.io.File(path.toString() + pathToSave).createNewFile();
                            }


                            // The file ends up at cache root plus the full id, the path
                            // checkInFile later reads.
                            path.append(item.getId());
                            Rest.saveBytesToFile(response.getBody().in(), path.toString());
                            item.setCached(true);
                            item.setLastModified(new Date().getTime());
                            item.setLastOpenedDate(new Date().getTime());
                            realm.copyToRealmOrUpdate(item);
                            realm.commitTransaction();
                            realm.close();

                            subscriber.onCompleted();
                        } catch (IOException e) {
                            Log_OC.e(LOG_TAG, "checkOutFile(final Item item): " + e.getMessage());
                            realm.cancelTransaction();
                            realm.close();
                            subscriber.onError(e);
                        }

                    }

                }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
            }
        })
                .subscribe((new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {
                        listener.onSuccess("checkOutFile");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log_OC.e(LOG_TAG, "checkOutFile(final Item item): " + e.getMessage());
                        if (e instanceof RetrofitError) {
                            // A RetrofitError gets the extracted server message after its own,
                            // separated by one space.
                            listener.onError("checkOutFile-errorMessage", e.getMessage() + " " + Rest.getErrorFromRetrofitError((RetrofitError) e).getMessage());
                        } else {
                            listener.onError("checkOutFile-errorMessage", e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(Response response) {
                    }
                }));
    }

    /**
     * Uploads the cached copy of a file and then checks it in. With no cached file, "checkInFile"
     * is reported and no request is made. The order is DigitToken, content upload to the item
     * path, check-in, and finally the checked-out flag is cleared in Realm. Errors report
     * "checkInFile-errorMessage".
     */
    @Override
    public void checkInFile(Item item) {

        Site site = getSiteOf(item);
        final int siteId = site.getId();
        String p = item.getServerPath();
        final String path = p;

        final Site finalSite = site;
        final String itemId = item.getId();
        final Sharepoint2013Interface service = ServiceFactory.createRetrofitService(Sharepoint2013Interface.class, site, context);
        System.out.println("FILE: " + Tools.getCacheRootFolder(context) + item.getId());
        // Reads the copy at cache root plus the item id, where checkOutFile saves it.
        java.io.File f = new java.io.File(Tools.getCacheRootFolder(context) + item.getId());
        if (f.exists()) {

            System.out.println("FILE: TAK");
            String[] arr = f.getPath().split("\\.");
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            String mimeType = myMime.getMimeTypeFromExtension(arr[arr.length - 1]);
            if (mimeType == null) {
                mimeType = "*/*";
            }
            final TypedFile fileToSend = new TypedFile(mimeType, f);
            service.getDigitToken()
                    .subscribeOn(Schedulers.newThread())
                    .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                        @Override
                        public Observable<DigitToken> call(Observable<? extends Throwable> observable) {
                            return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                                @Override
                                public Observable<Response> call(Throwable throwable) {
                                    return onAuthError(throwable.getMessage(), siteId);
                                }
                            }).flatMap(new Func1<Object, Observable<DigitToken>>() {
                                @Override
                                public Observable<DigitToken> call(Object o) {
                                    return service.getDigitToken();
                                }
                            });
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(new Func1<DigitToken, Observable<Response>>() {
                        @Override
                        public Observable<Response> call(DigitToken digitToken) {
                            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                            realm.beginTransaction();
                            // The token is kept on the site, so the check-in after the upload reads it
                            // back from there.
                            finalSite.getSharepointSite().setDigitToken(digitToken.getToken());
                            realm.commitTransaction();
                            realm.close();

                            // The content upload runs before check-in.
                            return service.saveBinaryURL(fileToSend, path, digitToken.getToken())
                                    .observeOn(AndroidSchedulers.mainThread());
                        }
                    })
                    .flatMap(new Func1<Response, Observable<Checkin>>() {
                        @Override
                        public Observable<Checkin> call(Response response) {
                            // Check-in follows with an empty comment and check-in type 0.
                            return service.fileCheckInURL(path, "",
                                    0, finalSite.getSharepointSite().getDigitToken())
                                    .observeOn(AndroidSchedulers.mainThread());
                        }
                    }).subscribe(new Subscriber<Checkin>() {
                @Override
                public void onCompleted() {
                    listener.onSuccess("checkInFile");
                }

                @Override
                public void onError(Throwable e) {
                    Log_OC.e(LOG_TAG, "checkInFile(final Item item): " + e.getMessage());
                    listener.onError("checkInFile-errorMessage", e.getMessage());
                }

                @Override
                public void onNext(Checkin response) {
                    Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                    // The check-out flag is cleared on the check-in response.
                    realm.beginTransaction();
                    realm.where(com.cyravia.mcm.model.Item.class).equalTo("id", itemId)
                            .findFirst().getFile().getSharepointFile().setCheckedOut(false);
                    realm.commitTransaction();
                    realm.close();
                }
            });
        } else {
            System.out.println("FILE: NIE");
            listener.onSuccess("checkInFile");
        }
    }

    /**
     * Discards a check-out on the server after a DigitToken and clears the stored checked-out flag
     * when the response arrives. The listener gets "undoCheckout", or "undoCheckout-errorMessage"
     * with the message.
     */
    @Override
    public void undoCheckout(final Item item) {
        final Site site = getSiteOf(item);
        final int siteId = site.getId();
        String p = item.getServerPath();
        final String path = p;

        final String itemId = item.getId();
        final Sharepoint2013Interface service = ServiceFactory.createRetrofitService(Sharepoint2013Interface.class, site, context);
        service.getDigitToken()
                .subscribeOn(Schedulers.newThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<DigitToken> call(Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                            @Override
                            public Observable<Response> call(Throwable throwable) {
                                return onAuthError(throwable.getMessage(), siteId);
                            }
                        }).flatMap(new Func1<Object, Observable<DigitToken>>() {
                            @Override
                            public Observable<DigitToken> call(Object o) {
                                return service.getDigitToken();
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<DigitToken, Observable<UndoCheckout>>() {
                    @Override
                    public Observable<UndoCheckout> call(DigitToken digitToken) {
                        return service.fileUndoCheckOutURL(path, digitToken.getToken())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                })
                .subscribe(new Subscriber<UndoCheckout>() {
                    @Override
                    public void onCompleted() {
                        listener.onSuccess("undoCheckout");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log_OC.e(LOG_TAG, "undoCheckout(final Item item): " + e.getMessage());
                        listener.onError("undoCheckout-errorMessage", e.getMessage());
                    }

                    @Override
                    public void onNext(UndoCheckout response) {
                        // The flag is cleared in its own Realm transaction on the main thread,
                        // before onCompleted reports success.
                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                        realm.beginTransaction();
                        realm.where(com.cyravia.mcm.model.Item.class).equalTo("id", itemId)
                                .findFirst().getFile().getSharepointFile().setCheckedOut(false);
                        realm.commitTransaction();
                        realm.close();
                    }
                });
    }

    /**
     * Does nothing for this site type and reports nothing to the listener.
     */
    @Override
    public void checkoutUserComment(Site site) {
    }

    /**
     * Renaming is not supported here; any call throws UnsupportedOperationException.
     */
    @Override
    public void renameItem(Item item, String title) {
        throw new UnsupportedOperationException("Not Implemented Yet");
    }

    /**
     * Searches for files whose title contains the given text through the SOAP query service,
     * asking for results 1 to 500 that are not containers. Each result becomes a file Item whose
     * path is the result path minus the site's server URL. SyncTool.syncSearchItems stores the
     * Items, and searchListener receives the list. After a 401 or 403, the login request's
     * emission makes retryWhen resubscribe to the search.
     */
    @Override
    public Subscription search(final Site site, String title) {
        final int siteId = site.getId();
        final String siteName = site.getServerURL();
        final Sharepoint2013Interface service = ServiceFactory.createRetrofitService(Sharepoint2013Interface.class, site, context);
        SoapEnvelope envelope = new SoapEnvelope();

        Body body = new Body();
        QueryEx query = new QueryEx();
        // The QueryEx envelope is assembled here, but the call below sends the same XML as a
        // TypedString.
        query.setQueryXml("<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body><QueryEx xmlns=\"http://microsoft.com/webservices/OfficeServer/QueryService\"><queryXml>&lt;QueryPacket xmlns=&quot;urn:Microsoft.Search.Query&quot;&gt;&lt;Query&gt;&lt;Context&gt;&lt;QueryText type=&quot;STRING&quot; language=&quot;en-us&quot;&gt;title:*" + title + "* AND IsContainer=false&lt;/QueryText&gt;&lt;/Context&gt;&lt;Range&gt;&lt;StartAt&gt;1&lt;/StartAt&gt;&lt;Count&gt;500&lt;/Count&gt;&lt;/Range&gt;&lt;/Query&gt;&lt;/QueryPacket&gt;</queryXml></QueryEx></soap:Body></soap:Envelope>");
        body.setQueryEx(query);
        envelope.setBody(body);

        TypedString queryString = new TypedString("<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body><QueryEx xmlns=\"http://microsoft.com/webservices/OfficeServer/QueryService\"><queryXml>&lt;QueryPacket xmlns=&quot;urn:Microsoft.Search.Query&quot;&gt;&lt;Query&gt;&lt;Context&gt;&lt;QueryText type=&quot;STRING&quot; language=&quot;en-us&quot;&gt;title:*" + title + "* AND IsContainer=false&lt;/QueryText&gt;&lt;/Context&gt;&lt;Range&gt;&lt;StartAt&gt;1&lt;/StartAt&gt;&lt;Count&gt;500&lt;/Count&gt;&lt;/Range&gt;&lt;/Query&gt;&lt;/QueryPacket&gt;</queryXml></QueryEx></soap:Body></soap:Envelope>");
        return service.search(queryString).subscribeOn(Schedulers.newThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<Response> call(Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                            @Override
                            public Observable<Response> call(Throwable throwable) {
                                return onAuthError(throwable.getMessage(), siteId);
                            }
                        });
                    }
                })
                .map(new Func1<SoapEnvelope, List<Item>>() {
                    @Override
                    public List<Item> call(SoapEnvelope soapEnvelope) {
                        // Path example: a result path "S/sites/a/f.docx" with server URL "S"
                        // becomes "/sites/a/f.docx", from which the id is generated.
                        List<RelevantResults> items = soapEnvelope.getBody().getQueryExResponse().getDiffgram().getResults();
                        List<Item> result = new ArrayList<>();
                        for (RelevantResults i : items) {
                            Item item = new Item();
                            item.setServerPath(i.getPath().replace(siteName, ""));
                            item.setId(Rest.generateItemId(siteId, item.getServerPath()));
                            item.setFolderFlag(false);
                            item.setName(i.getTitle());
                            item.getFile().setTitle(i.getTitle());
                            item.setFormat(i.getFormat());
                            item.getFile().setSize(i.getSize());
                            item.getFile().setCreatedDate(Tools.parseMcmDateToLong(i.getCreatedDate()));
                            item.setLastModified(Tools.parseMcmDateToLong(i.getLastModifiedDate()));
                            result.add(item);
                        }
                        // The sync runs inside map on the worker thread, before the list is
                        // delivered on the main thread.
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
                        Log_OC.e(LOG_TAG, "search(Site site, String title): " + e.getMessage());
                        searchListener.onError(e.getMessage());
                    }

                    @Override
                    public void onNext(List<Item> result) {
                        // The whole list arrives in one onNext; an empty result gives an empty
                        // list.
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

    /**
     * Must be set before most methods run, because they use it for Realm, Retrofit services and
     * file roots.
     */
    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns, without subscribing, a request that succeeds when the item exists on the server.
     * Files ask for metadata and folders make a request with no content, each after a DigitToken.
     * The folder branch also stores the token on the item's Site.
     */
    @Override
    public Observable<Response> checkIfExists(final Item item) {
        final Site site = getSiteOf(item);
        final boolean isFolder = item.isFolderFlag();
        final int siteId = site.getId();
        final String path = item.getServerPath();

        final Sharepoint2013Interface service = ServiceFactory.createRetrofitService(Sharepoint2013Interface.class, site, context);
        // Files take the metadata branch; folders take the no-content branch.
        return (!isFolder) ?
                service.getDigitToken().
                        subscribeOn(AndroidSchedulers.mainThread())
                        .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                            @Override
                            public Observable<DigitToken> call(Observable<? extends Throwable> observable) {
                                return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                                    @Override
                                    public Observable<Response> call(Throwable throwable) {
                                        return onAuthError(throwable.getMessage(), siteId);
                                    }
                                }).flatMap(new Func1<Object, Observable<DigitToken>>() {
                                    @Override
                                    public Observable<DigitToken> call(Object o) {
                                        return service.getDigitToken();
                                    }
                                });
                            }
                        })
                        .flatMap(new Func1<DigitToken, Observable<Response>>() {
                            @Override
                            public Observable<Response> call(DigitToken digitToken) {
                                // The token itself is not sent; it only orders this request after
                                // a successful token fetch.
                                return service.fileGetMetadata(path);
                            }
                        }) :

                service.getDigitToken().subscribeOn(AndroidSchedulers.mainThread())
                        .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                            @Override
                            public Observable<DigitToken> call(Observable<? extends Throwable> observable) {
                                return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                                    @Override
                                    public Observable<Response> call(Throwable throwable) {
                                        return onAuthError(throwable.getMessage(), siteId);
                                    }
                                }).flatMap(new Func1<Object, Observable<DigitToken>>() {
                                    @Override
                                    public Observable<DigitToken> call(Object o) {
                                        return service.getDigitToken();
                                    }
                                });
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Func1<DigitToken, Observable<Response>>() {
                            @Override
                            public Observable<Response> call(DigitToken digitToken) {
                                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                realm.beginTransaction();
                                // The new token is stored on the Site from getSiteOf inside a
                                // Realm transaction, before the folder request.
                                site.getSharepointSite().setDigitToken(digitToken.getToken());
                                realm.commitTransaction();
                                return service.getFolderRequestURLNoContent(path)
                                        .observeOn(AndroidSchedulers.mainThread());
                            }
                        });
    }

    /**
     * Listener form of the existence check. Success reports
     * "fileExists;name;id;callPlace;position", with ";FOLDER" added for folders. Failure reports
     * "fileExists;name" with the message, with "FOLDER" added for folders. Both branches store the
     * fresh DigitToken on the site first.
     */
    @Override
    public void checkIfExists(final Item item, final String callPlace, final int position) {
        final Site site = getSiteOf(item);
        final int siteId = site.getId();
        final String path = item.getServerPath();
        final Sharepoint2013Interface service = ServiceFactory.createRetrofitService(Sharepoint2013Interface.class, site, context);

        boolean isFolder = item.isFolderFlag();

        if (!isFolder) {
            service.getDigitToken().subscribeOn(Schedulers.newThread())
                    .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                        @Override
                        public Observable<DigitToken> call(Observable<? extends Throwable> observable) {
                            return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                                @Override
                                public Observable<Response> call(Throwable throwable) {
                                    return onAuthError(throwable.getMessage(), siteId);
                                }
                            }).flatMap(new Func1<Object, Observable<DigitToken>>() {
                                @Override
                                public Observable<DigitToken> call(Object o) {
                                    return service.getDigitToken();
                                }
                            });
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .
                            flatMap(new Func1<DigitToken, Observable<Response>>() {
                                @Override
                                public Observable<Response> call(DigitToken digitToken) {
                                    Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                    realm.beginTransaction();
                                    site.getSharepointSite().setDigitToken(digitToken.getToken());
                                    realm.commitTransaction();
                                    realm.close();
                                    return service.fileGetMetadata(path).observeOn(AndroidSchedulers.mainThread());
                                }
                            })
                    .subscribe(new Subscriber<Response>() {

                        @Override
                        public void onCompleted() {
                            // Example: name "a.txt", id "/12/a.txt", callPlace "list" and position
                            // 3 give "fileExists;a.txt;/12/a.txt;list;3".
                            listener.onSuccess("fileExists;" + item.getName() + ";" + item.getId() + ";" + callPlace + ";" + position);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log_OC.e(LOG_TAG, "checkIfExists(final Item item, final String callPlace, final int position): " + e.getMessage());
                            listener.onError("fileExists;" + item.getName(), e.getMessage());
                        }

                        @Override
                        public void onNext(Response response) {

                        }
                    });
        } else {

            service.getDigitToken()
                    .subscribeOn(Schedulers.newThread())
                    .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                        @Override
                        public Observable<DigitToken> call(Observable<? extends Throwable> observable) {
                            return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                                @Override
                                public Observable<Response> call(Throwable throwable) {
                                    return onAuthError(throwable.getMessage(), siteId);
                                }
                            }).flatMap(new Func1<Object, Observable<DigitToken>>() {
                                @Override
                                public Observable<DigitToken> call(Object o) {
                                    return service.getDigitToken();
                                }
                            });
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(new Func1<DigitToken, Observable<Response>>() {
                        @Override
                        public Observable<Response> call(DigitToken digitToken) {
                            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                            realm.beginTransaction();
                            site.getSharepointSite().setDigitToken(digitToken.getToken());
                            realm.commitTransaction();
                            realm.close();
                            return service.getFolderRequestURLNoContent(path)
                                    .observeOn(AndroidSchedulers.mainThread());
                        }
                    })

                    .subscribe(new Subscriber<Response>() {
                        @Override
                        public void onCompleted() {
                            // Folder example: name "A", id "/12/A", callPlace "list" and position
                            // 0 give "fileExists;A;/12/A;list;0;FOLDER".
                            listener.onSuccess("fileExists;" + item.getName() + ";" + item.getId() + ";" + callPlace + ";" + position + ";FOLDER");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log_OC.e(LOG_TAG, "checkIfExists(final Item item, final String callPlace, final int position): " + e.getMessage());
                            // "FOLDER" is joined to the message with no separator.
                            listener.onError("fileExists;" + item.getName(), e.getMessage() + "FOLDER");
                        }

                        @Override
                        public void onNext(Response response) {
                        }
                    });
        }

    }

    /**
     * Returns null; this site type provides no list-data observable.
     */
    @Override
    public Observable<CollectionsListData> testMethodGetListDataURL(Site site) {
        return null;
    }

    /**
     * Records the first folder's path with its item id in pathToId, then creates every folder in
     * list order through createFoldersList. An empty list throws IndexOutOfBoundsException at
     * get(0).
     */
    @Override
    public Observable<Response> createFolderList(final Site siteTo, List<Item> folders, Item itemTo, HashMap<String, String> pathToId) {
        pathToId.put(folders.get(0).getServerPath(), folders.get(0).getItemId());

       return createFoldersList(siteTo, folders, 0);

    }

    /**
     * Refreshes a folder's stored contents recursively. It fetches and syncs the folder's files,
     * then fetches and syncs its subfolders, then runs getItems for each subfolder in turn,
     * blocking until that one finishes. The chain is subscribed here; the returned observable is
     * the same request chain, so subscribing to it again sends the requests again.
     */
    public Observable<com.cyravia.mcm.rest.pojo.sharepoint_2013.Folder> getItems(final Item item) {

        Class<Sharepoint2013Interface> c = Sharepoint2013Interface.class;
        final Site site = getSiteOf(item);
        final Sharepoint2013Interface service = ServiceFactory.createRetrofitService(c, site, context);
        final int siteId = site.getId();
        final String itemId = item.getId();
        final String itemPath = item.getServerPath();

        // Files are fetched first on the io scheduler, with the usual onAuthError retry.
        Observable<com.cyravia.mcm.rest.pojo.sharepoint_2013.Folder> observable = service.getFileRequestURL(itemPath)
                .subscribeOn(Schedulers.io())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<File> call(Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                            @Override
                            public Observable<Response> call(Throwable throwable) {
                                return onAuthError(throwable.getMessage(), siteId);
                            }
                        }).flatMap(new Func1<Object, Observable<File>>() {
                            @Override
                            public Observable<File> call(Object o) {
                                return service.getFileRequestURL(itemPath);
                            }
                        });
                    }
                })
                .map(new Func1<File, File>() {
                    @Override
                    public File call(File file) {
                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                        List<Item> refreshedItems = new ArrayList<>();
                        User user = realm.where(User.class).equalTo("active", true).findFirst();
                        if (file.getEntries() != null) {
                            for (File.EntryElement ee : file.getEntries()) {
                                File.Properties p = ee.contentElement.getProperties();

                                String id = Rest.generateItemId(siteId, p.serverRelativeUrl);
                                Item item = new Item();
                                item.setId(id);
                                item.setUser(user);
                                item.getFile().setSize(p.length);
                                item.getFile().setSharepointFile(new SharepointFile());
                                item.getFile().getSharepointFile().setCheckInComment(p.checkInComment == null ? "" : p.checkInComment);
                                item.getFile().setCreatedDate(Tools.parseMcmDateToLong(p.timeCreated));
                                item.getFile().getSharepointFile().setUiVersion(p.uIVersion);
                                item.getFile().getSharepointFile().setUiVersionLabel(p.uIVersionLabel);
                                item.setFormat(Tools.getFileFormat(p.name));
                                item.setLastModified(Tools.parseMcmDateToLong(p.timeLastModified));
                                if (p.title != null && !p.title.isEmpty()) {
                                    item.getFile().setTitle(p.title);
                                }
                                item.setServerPath(p.serverRelativeUrl.replace("'", "''"));
                                item.setName(p.name);
                                item.setFolderFlag(false);
                                refreshedItems.add(item);
                            }
                        }
                        Item itemResult = realm.where(Item.class).equalTo("id", itemId).findFirst();
                        SyncTool.syncItems(realm, false, itemResult, refreshedItems, context);
                        realm.close();
                        return null;
                    }
                })
                .flatMap(new Func1<File, Observable<com.cyravia.mcm.rest.pojo.sharepoint_2013.Folder>>() {
                    @Override
                    public Observable<com.cyravia.mcm.rest.pojo.sharepoint_2013.Folder> call(File file) {
                        return service.getFolderRequestURL(item.getServerPath());
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<com.cyravia.mcm.rest.pojo.sharepoint_2013.Folder> call(Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                            @Override
                            public Observable<Response> call(Throwable throwable) {
                                return onAuthError(throwable.getMessage(), siteId);
                            }
                        }).flatMap(new Func1<Object, Observable<com.cyravia.mcm.rest.pojo.sharepoint_2013.Folder>>() {
                            @Override
                            public Observable<com.cyravia.mcm.rest.pojo.sharepoint_2013.Folder> call(Object o) {
                                return service.getFolderRequestURL(item.getServerPath());
                            }
                        });
                    }
                });


        observable.subscribe(new Subscriber<com.cyravia.mcm.rest.pojo.sharepoint_2013.Folder>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log_OC.e(LOG_TAG, "getItems(final Item item): " + e.getMessage());
            }

            @Override
            public void onNext(com.cyravia.mcm.rest.pojo.sharepoint_2013.Folder response) {
                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));

                User user = realm.where(User.class).equalTo("active", true).findFirst();
                // The parent is read by the id of the captured argument, in a Realm instance
                // opened for this onNext.
                final Item itemResult = realm.where(Item.class).equalTo("id", item.getId()).findFirst();
                List<Item> refreshedItems = new ArrayList<>();
                if (response.getEntries() != null) {
                    for (com.cyravia.mcm.rest.pojo.sharepoint_2013.Folder.EntryElement ee : response.getEntries()) {
                        Item item1 = new Item();
                        com.cyravia.mcm.rest.pojo.sharepoint_2013.Folder.Properties p = ee.contentElement.getProperties();
                        if (!p.name.equals(FORMS_FOLDER_NAME)) {
                            item1.setId(Rest.generateItemId(site.getId(), p.serverRelativeUrl));
                            item1.setUser(user);
                            item1.setServerPath(p.serverRelativeUrl.replace("'", "''"));
                            item1.setName(p.name);
                            item1.setLastModified(Tools.parseMcmDateToLong(ee.timeLastModified));
                            item1.setFolderFlag(true);
                            refreshedItems.add(item1);
                        }
                    }

                }

                // Subfolders sync with true as SyncTool's second argument; Forms folders were left
                // out above.
                SyncTool.syncItems(realm, true, itemResult, refreshedItems, context);

                for (Item i : refreshedItems) {
                    // Blocks the thread running onNext until the child's chain emits its last
                    // value, so subfolders are processed one at a time.
                    getItems(i).toBlocking().last();
                }
                realm.close();
            }
        });
        return observable;

    }


    /**
     * Finds an item's Site from its id, parsing the second "/"-separated part as the site id. For
     * "/12/Docs/a.txt" the parts are "", "12", "Docs", "a.txt", giving 12. An id without that part
     * throws, and an id whose site is missing gives null.
     */
    private Site getSiteOf(Item item) {
        String s = item.getId();
        String[] arr = s.split("/");

        int siteId = Integer.parseInt(arr[1]);
        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        return realm.where(Site.class).equalTo("id", siteId).findFirst();
    }

    /**
     * Builds the SOAP body for the login request of each authentication mode (a client certificate
     * takes basic's). For any other mode the envelope is returned empty.
     */
    private SoapEnvelope getAuthEnvelop(Site site) {

        final int authType = site.getSharepointSite().getAuthenticationMode();
        SoapEnvelope request = new SoapEnvelope();

        if (authType == SourceFragment.AuthenticationType.BASIC_AUTHENTICATION.getId() || authType == SourceFragment.AuthenticationType.CLIENTCERTIFICATE.getId()) {
            GetWeb web = new GetWeb();
            web.setBody("");
            Body b = new Body();
            b.setWeb(web);
            request.setBody(b);
        } else if (authType == SourceFragment.AuthenticationType.FORMS_AUTHENTICATION.getId()) {
            Login login = new Login();
            login.setUsername(site.getUsername());
            login.setPassword(site.getPassword());
            Body b = new Body();
            b.setLogin(login);
            request.setBody(b);
        } else if (authType == SourceFragment.AuthenticationType.OFFICE_365.getId()) {

            // The header names the token-issue action, an anonymous reply address and the token
            // endpoint, and carries the site's username and password as a UsernameToken.
            Header header = new Header();
            Action action = new Action("1", "http://schemas.xmlsoap.org/ws/2005/02/trust/RST/Issue");
            ReplyTo rt = new ReplyTo("http://www.w3.org/2005/08/addressing/anonymous");
            To t = new To("1", "https://login.microsoftonline.com/extSTS.srf");
            Security s = new Security("1", new UsernameToken(site.getUsername(), site.getPassword()));
            header.setAction(action);
            header.setReplyTo(rt);
            header.setTo(t);
            header.setSecurity(s);

            Body body = new Body();
            // The body asks for a SAML 1.0 assertion for the site's server URL, with no proof key.
            RequestSecurityToken rst = new RequestSecurityToken();
            String serverUrl = site.getServerURL();
            AppliesTo at = new AppliesTo(new EndpointReference(serverUrl));
            rst.setAppliesTo(at);
            rst.setKeyType("http://schemas.xmlsoap.org/ws/2005/05/identity/NoProofKey");
            rst.setRequestType("http://schemas.xmlsoap.org/ws/2005/02/trust/Issue");
            rst.setTokenType("urn:oasis:names:tc:SAML:1.0:assertion");
            body.setRequestSecurityToken(rst);
            request.setHeader(header);
            request.setBody(body);
        }

        return request;
    }

    /**
     * Decides, from the error message, how a failed request continues under retryWhen. "401" or
     * "403" anywhere in the message returns the site's login request, whose emission lets the
     * caller retry. "end of stream" returns an observable that errors, which ends the retries. Any
     * other message is thrown as RuntimeException, which also ends the chain, and a null message
     * throws NullPointerException.
     */
    private Observable<Response> onAuthError(String message, int siteId) {
        Observable<Response> observable;
        if (message.contains("401") || message.contains("403")) {
            observable = getAuthService(siteId);
        } else if (message.contains("end of stream")) {
            observable = Observable.create(new Observable.OnSubscribe<Response>() {
                @Override
                public void call(Subscriber<? super Response> subscriber) {
                    subscriber.onError(new RuntimeException("end of stream"));
                }
            });
        } else {
            throw new RuntimeException(message);
        }
        return observable;
    }

    /**
     * Builds the login request for the site's authentication mode. Basic and client-certificate
     * modes post the GetWeb envelope to the basic check. Forms and web-forms modes use the forms
     * check, but only forms mode gets a Login body. The OFFICE_365 mode gets a security token from
     * the login host and exchanges it for a cookie with the site. Any other mode returns null.
     */
    private Observable<Response> getAuthService(int siteId) {
        Site s = getSite(siteId);
        SharepointSite ss = s.getSharepointSite();
        int authType = ss.getAuthenticationMode();

        Observable<Response> observable = null;
        AuthenticationService authService = ServiceFactory.createRetrofitService(AuthenticationService.class, s, context);
        if (authType == SourceFragment.AuthenticationType.BASIC_AUTHENTICATION.getId()) {
            observable = authService.checkBasicAuthentication(getAuthEnvelop(s));
        } else if (authType == SourceFragment.AuthenticationType.FORMS_AUTHENTICATION.getId() || authType == SourceFragment.AuthenticationType.WEB_FORMS.getId()) {
            observable = authService.checkFormsAuthentication(getAuthEnvelop(s));
        } else if (authType == SourceFragment.AuthenticationType.OFFICE_365.getId()) {

            // A service bound to the login host rather than the site; the cookie service on the
            // next line targets the site itself.
            final AuthenticationService loginHostService = ServiceFactory.createRetrofitService(AuthenticationService.class, s, "https://login.microsoftonline.com", context, false);
            final AuthenticationService  cookieService = ServiceFactory.createRetrofitService(AuthenticationService.class, s, context);
            observable = loginHostService.checkOffice365Authentication(getAuthEnvelop(s))
                    .flatMap(new Func1<SoapEnvelope, Observable<Response>>() {
                        @Override
                        public Observable<Response> call(SoapEnvelope soapEnvelope) {
                            // A SOAP fault in the token response becomes a RuntimeException
                            // carrying the fault detail text, so no cookie request is made.
                            if (soapEnvelope.getBody().getFault() != null)
                                throw new RuntimeException(soapEnvelope.getBody().getFault().getDetail().getText());
                            // The binary security token's value is sent as the plain-text body of
                            // the cookie request.
                            TypedString token = new TypedString(soapEnvelope.getBody().getRequestSecurityTokenResponse().getRequestedSecurityToken().getBinarySecurityToken().getValue());
                            return cookieService.getOfficeCookie(token);
                        }
                    });
        } else if (authType == SourceFragment.AuthenticationType.CLIENTCERTIFICATE.getId()) {
            observable = authService.checkBasicAuthentication(getAuthEnvelop(s));
        }
        return observable;

    }

    /**
     * Loads the Site by id from a fresh Realm instance; findFirst gives null when no site has that
     * id.
     */
    private Site getSite(int siteId) {
        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        return realm.where(Site.class).equalTo("id", siteId).findFirst();
    }

    /**
     * Applied to upload names, both for the temporary copy and for the target name.
     */
    private String getFileNameSharePoint(String fileName) {
        return SharepointFileNameHelper.removeNotAcceptedCharacters(fileName);
    }

    /**
     * Tells whether the file resolves to rootFolder itself or a path beneath it. Canonical paths
     * resolve ".." and symbolic links before the comparison. The separator added to the base stops
     * "/cache" from accepting "/cacheX/a". Any IOException while resolving counts as outside.
     */
    private static boolean isInsideFolder(String rootFolder, java.io.File file) {
        try {
            String base = new java.io.File(rootFolder).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(java.io.File.separator) ? base : base + java.io.File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes all items in parallel through deleteFromServer. Each deleted item reports
     * "deleteItemFromRealm-" plus its id, and completion reports "deleteRemoteFile". The first
     * error reports "deleteRemoteFile" with its message and unsubscribes the remaining deletes.
     * The chain is subscribed here and null is returned.
     */
    @Override
    public Observable<Response> deleteItemsFromServer(List<Item> itemsToDelete) {
        Observable.from(itemsToDelete).flatMap(new Func1<Item, Observable<Item>>() {
            @Override
            public Observable<Item> call(Item item) {
                return deleteFromServer(item);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Item>() {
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
                // Example: item id "/12/Docs/a.txt" gives "deleteItemFromRealm-/12/Docs/a.txt".
                listener.onSuccess("deleteItemFromRealm-" + item.getId());
            }
        });
        return null;
    }

    /**
     * Wraps the one item in a list and reuses deleteItemsFromServer, so the return value is null
     * and the outcome reaches the caller only through the listener.
     */
    @Override
    public Observable<Response> deleteItemFromServer(Item itemToDelete) {

        List<Item> items = new ArrayList<>();
        items.add(itemToDelete);

        return deleteItemsFromServer(items);
    }
}
