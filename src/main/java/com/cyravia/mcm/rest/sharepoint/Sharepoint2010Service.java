/*
 * Implements the service interface for a SharePoint 2010 site. It sends SOAP envelopes and
 * list-data queries through Retrofit observables and copies what the server returns into the Realm
 * store. Most server calls are wrapped in a retryWhen handler that passes the error text to
 * onAuthError; on a 401 or 403 message that handler signs in again through getAuthService and then
 * repeats the request. Write operations first fetch a form digest with getDigitToken and pass that
 * token to the create, upload, check-out or check-in call. Outcomes reach callers as string tags
 * passed to the listener and searchListener fields, so setContext and setListener must be called
 * before any operation. Item ids are slash-separated: the second segment is parsed as the site id,
 * and many methods branch on whether an id has more than three segments.
 */
package com.cyravia.mcm.rest.sharepoint;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.cyravia.mcm.fragments.SourcesFragment;
import com.cyravia.mcm.fragments.web_form_auth.WebFormAuthDialogFragment;
import com.cyravia.mcm.fragments.wizard_new_source.SourceFragment;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.model.ItemAction;
import com.cyravia.mcm.model.Mapper;
import com.cyravia.mcm.model.SharepointFile;
import com.cyravia.mcm.model.SharepointFolder;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.model.User;
import com.cyravia.mcm.rest.CountingTypedFile;
import com.cyravia.mcm.rest.DownloadReceiver;
import com.cyravia.mcm.rest.ProgressListener;
import com.cyravia.mcm.rest.ServiceFactory;
import com.cyravia.mcm.rest.ServiceInterface;
import com.cyravia.mcm.rest.SiteServiceFactory;
import com.cyravia.mcm.rest.pojo.SoapEnvelope;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.request.AddList;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.request.CheckInRequest;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.request.CheckoutRequest;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.request.DigitTokenRequest;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.request.GetFormCollection;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.request.GetListCollectionRequest;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.request.QueryEx;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.request.UndoCheckoutRequest;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.response.CollectionsListData;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.response.File;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.response.Folder;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.response.GetListCollectionResponse;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.response.RelevantResults;
import com.cyravia.mcm.rest.pojo.soap.Batch;
import com.cyravia.mcm.rest.pojo.soap.Field;
import com.cyravia.mcm.rest.pojo.soap.GetUserInfo;
import com.cyravia.mcm.rest.pojo.soap.GetWeb;
import com.cyravia.mcm.rest.pojo.soap.Login;
import com.cyravia.mcm.rest.pojo.soap.Method;
import com.cyravia.mcm.rest.pojo.soap.UpdateListItems;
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
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedString;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class Sharepoint2010Service implements ServiceInterface {

    /**
     * Tag for every Log_OC call in this class. It is read from the runtime class, so a subclass
     * logs under its own simple name.
     */
    public final String LOG_TAG = this.getClass().getSimpleName();
    /**
     * Receives the success and error tags that every public operation reports, such as
     * "getRootLists" or "uploadFile-errorMessage". It is dereferenced without a null check, so
     * setListener must run first.
     */
    private serviceResultListener listener;
    /**
     * Receives only the results of search; no other method reads it.
     */
    private searchResultListener searchListener;
    /**
     * Used to build Realm configurations and Retrofit services, and cast to FragmentActivity or
     * Activity for dialogs, snackbars and runOnUiThread, so those paths need an Activity here.
     */
    private Context context;

    /**
     * Checks whether the stored credentials still work. Web-forms sites get a sign-in dialog that
     * reports to listener, and the method returns null. Other modes subscribe to the login call
     * from getAuthService, flag the site as authorized in Realm when a response arrives, and
     * report "checkAuthorization" on completion. When getAuthService returns null for an unknown
     * mode, nothing is sent and null is returned.
     */
    @Override
    public Subscription checkAuthorization(final Site site) {
        // The login observable is built before the mode check, so getSite and a Retrofit service
        // are created even when the web-forms branch is taken.
        final Observable<Response> s = getAuthService(site.getId());
        // The id is kept as a plain int so that the callback can load a fresh Site by id from its
        // own Realm instance instead of touching the passed object.
        final int siteId = site.getId();

        int authType = site.getSharepointSite().getAuthenticationMode();
        // Web-forms sign-in needs an interactive page, so it goes to the dialog instead of the
        // SOAP login used for the other modes.
        if(authType == SourceFragment.AuthenticationType.WEB_FORMS.getId()){
            WebFormAuthDialogFragment dialog = new WebFormAuthDialogFragment(site, Tools.isTablet(context));
            dialog.setListener(listener);
            // The cast assumes that the context set through setContext is a FragmentActivity; any
            // other Context throws ClassCastException here.
            dialog.show(((FragmentActivity)context).getSupportFragmentManager(), "webFormAuth");
            // The dialog reports its outcome through the shared listener, so there is no
            // subscription to hand back.
            return null;
        }
        else if(s != null) {
            // The request is subscribed on a new thread, and the callbacks below are delivered on
            // the main thread through observeOn.
            return s
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Response>() {

                        @Override
                        public void onCompleted() {
                            // onCompleted follows onNext for the single login response, so by the
                            // time success is reported the authorized flag has already been
                            // committed.
                            listener.onSuccess("checkAuthorization");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log_OC.e(LOG_TAG, "checkAuthorization(final Site site): " + e.getMessage());
                            // The error tag matches the success tag, so the listener can tell
                            // which operation failed.
                            listener.onError("checkAuthorization", e.getMessage());
                        }

                        @Override
                        public void onNext(Response o) {
                            // A Realm instance is opened for this thread, the site is reloaded by
                            // id, its authorized flag is set inside a transaction, and the
                            // instance is closed again.
                            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                            realm.beginTransaction();
                            Site s = realm.where(Site.class).equalTo("id", siteId).findFirst();
                            s.setAuthorized(true);
                            realm.commitTransaction();
                            realm.close();
                        }
                    });
        }

        // Reached only when getAuthService gave null, which happens for an authentication mode it
        // does not handle.
        return null;
    }

    /**
     * Looks up a user's display name with a GetUserInfo SOAP call. On success the listener
     * receives "getUserInfo " followed by the name; failures go to the listener with the tag
     * "getUserInfo". There is no retryWhen here, so an expired session is reported instead of
     * triggering a new login.
     */
    @Override
    public void getUserFullname(Site site, String username) {
        AuthenticationService service = ServiceFactory.createRetrofitService(AuthenticationService.class, site, context);
        // Keeps the text after the last space and drops the last character. For "Full Name acct!"
        // the result is "acct". Text with no space starts at index 0, so only the last character
        // is cut. An empty string makes substring throw StringIndexOutOfBoundsException.
        username = username.substring(username.lastIndexOf(" ") + 1, username.length() - 1);
        SoapEnvelope soapE = new SoapEnvelope();
        GetUserInfo info = new GetUserInfo();
        // The trimmed login name is the only field of the request.
        info.userLoginName = username;
        Body body = new Body();
        body.setUserInfo(info);
        soapE.setBody(body);
        // Subscribed on a new thread and observed on the main thread, like the other
        // listener-reporting calls.
        service.getUserName(soapE).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SoapEnvelope>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log_OC.e(LOG_TAG, "getUserFullname(Site site, String username): " + e.getMessage());

                        // The error tag is "getUserInfo" rather than the method name, matching the
                        // success tag prefix.
                        listener.onError("getUserInfo", e.getMessage());
                    }

                    @Override
                    public void onNext(SoapEnvelope o) {
                        // The name travels inside the tag string itself, so listeners must split
                        // it off the "getUserInfo " prefix.
                        listener.onSuccess("getUserInfo " + o.getBody().getUserInfoResponse().user.Name);
                    }
                });
    }


    /**
     * Reloads the site's top-level libraries when the site has no stored items or refresh is true;
     * otherwise it reports "getRootLists" at once and returns null. A GetListCollection SOAP
     * request is sent. The response is turned into folder Items, which SyncTool.syncRootItems
     * merges into Realm, and completion is reported to the listener.
     */
    @Override
    public Subscription getRootLists(final Site site, boolean refresh) {
        final int siteId = site.getId();
        // Stays null on the cached path, so callers must handle a null Subscription.
        Subscription c = null;
        // The Retrofit service is bound to this site's URL and credentials, and the retry handler
        // below reuses it for the repeated request.
        final Sharepoint2010Interface service = ServiceFactory.createRetrofitService(Sharepoint2010Interface.class, site, context);
        // Counts site.getItems(), so the passed Site must still be readable. An empty library list
        // therefore always triggers a network request.
        if(site.getItems().size()==0 || refresh) {
            // Each attempt needs its own envelope, which is why the retry handler builds another
            // one.
            SoapEnvelope s = new SoapEnvelope();
            Body body = new Body();
            body.setListCollectionRequest(new GetListCollectionRequest());
            s.setBody(body);
            c = service.getRootFolderRequestURL(
                    s).subscribeOn(Schedulers.newThread())
                    .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                        @Override
                        public Observable<SoapEnvelope> call(final Observable<? extends Throwable> observable) {
                            // Each failure goes to onAuthError. A 401 or 403 message leads to a
                            // new login, and the list request inside the next flatMap then runs.
                            // Whatever that inner call emits signals retryWhen to resubscribe to
                            // the original request; an error from it, or the RuntimeException
                            // onAuthError throws for other messages, ends the chain.
                            return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                                @Override
                                public Observable<Response> call(Throwable throwable) {
                                    return onAuthError(throwable.getMessage(), siteId);
                                }
                            }).flatMap(new Func1<Object, Observable<SoapEnvelope>>() {
                                @Override
                                public Observable<SoapEnvelope> call(Object o) {
                                    // A fresh envelope holding a new GetListCollectionRequest,
                                    // built the same way as the first one.
                                    SoapEnvelope s = new SoapEnvelope();
                                    Body body = new Body();
                                    body.setListCollectionRequest(new GetListCollectionRequest());
                                    s.setBody(body);
                                    return service.getRootFolderRequestURL(
                                            s);
                                }
                            });
                        }
                    })
                    .map(new Func1<SoapEnvelope, SoapEnvelope>() {
                        // Runs before the observeOn switch to the main thread, so the Realm work
                        // here happens on the background thread that delivered the response. It
                        // returns null, so the subscriber's onNext receives null and only
                        // onCompleted matters.
                        @Override
                        public SoapEnvelope call(SoapEnvelope response) {
                            // A thread-local Realm instance, closed again after syncRootItems.
                            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                            realm.beginTransaction();
                            List<Item> refreshedItems = new ArrayList<>();
                            // The site is reloaded inside this thread's Realm because the outer
                            // Site object cannot be shared across threads.
                            Site site = realm.where(Site.class).equalTo("id", siteId).findFirst();
                            // The one user flagged active is attached as owner to each library
                            // item built below.
                            User user = realm.where(User.class).equalTo("active", true).findFirst();

                            // Keys handed out so far in this response, so no two libraries share a
                            // REST key.
                            HashSet<String> usedIds = new HashSet<>();
                            // A response without lists skips the loop, and syncRootItems then
                            // receives an empty list.
                            if(response.getBody().getListCollectionResponse().listCollectionResult.listsElement.getLists() != null) {
                                for (GetListCollectionResponse.ListElement ee : response.getBody().getListCollectionResponse().listCollectionResult.listsElement.getLists()) {
                                    Item i = new Item();

                                    // Only lists that are not hidden and allow folder creation
                                    // become items. A hidden list, or one with folder creation
                                    // off, is left out of refreshedItems entirely.
                                    if (!ee.hidden && ee.enableFolderCreation) {
                                        // The item id and server path both come from the first
                                        // folder of the list's default view URL, as
                                        // Tools.getRootFolder extracts it.
                                        i.setId(Rest.generateItemId(site.getId(), Tools.getRootFolder(ee.defaultViewUrl)));
                                        i.setItemId(ee.id);
                                        i.setUser(user);
                                        // Root server paths always start with "/", which getItems
                                        // relies on when it matches "/" plus the root folder of a
                                        // path.
                                        i.setServerPath("/" + Tools.getRootFolder(ee.defaultViewUrl));
                                        // The SharePoint folder details, display name and folder
                                        // flag are set only when the new Item already carries a
                                        // Folder.
                                        if (i.getFolder() != null) {
                                            i.getFolder().setSharepointFolder(new SharepointFolder());
                                            i.getFolder().getSharepointFolder().setCreatedDate(Tools.parseMcmDateToLong(ee.created));
                                            i.getFolder().getSharepointFolder().setEntityTypeName(ee.name);
                                            i.getFolder().getSharepointFolder().setImageURL(ee.imageUrl);
                                            i.getFolder().getSharepointFolder().setLastItemDeleted(Tools.parseMcmDateToLong(ee.lastDeleted));
                                            i.getFolder().getSharepointFolder().setLastItemModified(Tools.parseMcmDateToLong(ee.modified));
                                            i.getFolder().getSharepointFolder().setParentWebURL(ee.webFullUrl);
                                            i.setName(ee.title);
                                            i.setFolderFlag(true);
                                            i.getFolder().getSharepointFolder().setListItemEntityTypeFullName(ee.title);
                                        }
                                        // Asks the helper for candidate keys with index 0, 1, 2
                                        // and so on until one is not in usedIds. If two lists
                                        // yield the same key at index 0, the second one keeps
                                        // asking and takes the key for index 1.
                                        int keyI = 0;
                                        String key;
                                        do {
                                            key = SharepointFileNameHelper.createLibraryForRestName(i.getName(), keyI);
                                            keyI++;
                                        } while (usedIds.contains(key));
                                        // This key is what later list-data queries use to address
                                        // the library, and every child item inherits it.
                                        i.setSharePointRest2010ID(key);
                                        usedIds.add(key);
                                        refreshedItems.add(i);
                                    }
                                }
                            }
                            // The transaction is committed before syncRootItems, which gets the
                            // same open Realm and the unmanaged items collected above.
                            realm.commitTransaction();
                            // Merges the fresh library list with the site's stored items.
                            SyncTool.syncRootItems(realm, site, refreshedItems);
                            realm.close();
                            // The null becomes the single onNext value; the subscriber ignores it.
                            return null;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<SoapEnvelope>() {

                        @Override
                        public void onCompleted() {
                            // Reported after the Realm sync in map has finished, because map runs
                            // before the completion signal.
                            listener.onSuccess("getRootLists");
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            Log_OC.e(LOG_TAG, "getRootLists(final Site site, boolean refresh): " + e.getMessage());
                            listener.onError("getRootLists", e.getMessage());
                        }

                        @Override
                        public void onNext(SoapEnvelope response) {

                        }
                    });
        }else
        {
            // The cached path reports success synchronously, before this method returns.
            listener.onSuccess("getRootLists");
        }


        // Null on the cached path; otherwise the live subscription for the network call.
        return c;
    }


    /**
     * Builds the list-data query for the files directly inside one folder. If the folder has no
     * REST key, it reports "FOLDER_OUT_OF_DATE" and returns null, so callers must check for null.
     * Each File result is tagged with the folder's server path and name; the folder-copy pipeline
     * reads these later to work out each folder's destination.
     */
    private Observable<File> getFileList(final Item mainitem, final int siteId, final Sharepoint2010Interface service) {
        final String sharepointId = mainitem.getSharePointRest2010ID();
        final String parentPath = mainitem.getServerPath();
        final String parentName = mainitem.getName();
        // A folder stored before REST keys existed cannot be queried, so the listener is told it
        // is out of date.
        if (sharepointId == null) {
            listener.onError("FOLDER_OUT_OF_DATE", "Folder does not hava sharepoint Rest Id");
            return null;
        } else {
            Observable<File> webReq;
            // The Path filter depends on how deep the item lies. Library roots keep their own
            // server path; deeper folders need their name appended.
            String serverPath = mainitem.getServerPath();
            // Without an id the depth is unknown, and the name is appended as for a nested folder.
            if (mainitem.getId() != null) {
                String itemId = mainitem.getId();
                String[] idParts = getId(itemId);
                // An id such as "a/5/Docs/12" has four segments, so a folder with server path
                // "/Docs" and name "Sub" is queried as "/Docs/Sub". An id "a/5/Docs" has three
                // segments and queries "/Docs".
                if (idParts.length > 3) {
                    webReq = getFilesService(service, mainitem.getSharePointRest2010ID(), serverPath + "/" + mainitem.getName(), siteId, mainitem);
                } else {
                    webReq = getFilesService(service, mainitem.getSharePointRest2010ID(), serverPath, siteId, mainitem);
                }
            } else {
                // Items with no id are treated like nested folders, so their name is joined to
                // their path.
                webReq = getFilesService(service, mainitem.getSharePointRest2010ID(), serverPath + "/" + mainitem.getName(), siteId, mainitem);
            }
            // The tagging step below runs on each File the query emits.
            return webReq
                    .map(new Func1<File, File>() {
                        @Override
                        public File call(File file) {
                            // Records which folder this batch came from, because the File response
                            // itself carries only entries.
                            file.setFileServerPath(parentPath);
                            file.setFileName(parentName);
                            return file;
                        }
                    })
                    .subscribeOn(AndroidSchedulers.mainThread());
        }
    }

    /**
     * Loads a folder's files into Realm when the folder has no stored file items or refresh is
     * true, unless brutalLoad is set; in every other case it reports "getFileList" straight away.
     * It returns the subscription when a request starts, and null otherwise or when the folder
     * lacks a REST key.
     */
    @Override
    public Subscription getFileList(final Item mainitem, final Site site, boolean refresh, boolean brutalLoad) {
        final Sharepoint2010Interface service = ServiceFactory.createRetrofitService(Sharepoint2010Interface.class, site, context);
        final int siteId = site.getId();
        final String itemId = mainitem.getId();
        final String parentName = mainitem.getName();
        final String parentPath = mainitem.getServerPath();
        final String sharepointId = mainitem.getSharePointRest2010ID();
        // Reads mainitem.getFolder().getItems(), so mainitem must be a folder item that has a
        // Folder object.
        if ((!SyncTool.checkItemsHasFile(mainitem.getFolder().getItems()) || refresh) && !brutalLoad) {
            // The private overload returns null after reporting FOLDER_OUT_OF_DATE, and in that
            // case nothing is subscribed.
            Observable<File> o = getFileList(mainitem, siteId, service);
            if(o != null) {
                // The map step does the Realm work off the main thread; the subscriber only
                // reports the outcome.
                return o.map(new Func1<File, File>() {
                    @Override
                    public File call(File response) {
                        // Opened on the thread that delivers the response, and closed once
                        // syncItems has run.
                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                        Item itemResult = realm.where(Item.class).equalTo("id", itemId).findFirst();
                        List<Item> refreshedItems = new ArrayList<>();
                        User user = realm.where(User.class).equalTo("active", true).findFirst();
                        // File ids are built from the normalized parent id; see prepareId.
                        String parentId = prepareId(itemResult.getId());
                        response.setFileServerPath(parentPath);
                        response.setFileName(parentName);

                        if (response.getEntries() != null) {
                            for (File.EntryElement ee : response.getEntries()) {
                                File.Properties p = ee.getProperties();

                                // With parent id "a/5/Docs/Sub", prepareId gives "a/5/Docs", so a
                                // file whose list item id is 42 gets id "a/5/Docs/42".
                                String newId = parentId + "/" + p.id;
                                Item i = new Item();
                                i.setId(newId);
                                // The list item id is stored on its own as well; downloadFile uses
                                // it as the local file name.
                                i.setItemId(p.id + "");
                                i.setUser(user);
                                i.setFile(new com.cyravia.mcm.model.File());
                                i.getFile().setCreatedDate(Tools.parseMcmDateToLong(p.created));
                                // The file size field is filled from the entry's virusStatus
                                // property.
                                i.getFile().setSize(p.virusStatus);
                                i.getFile().getSharepointFile().setCheckInComment("");
                                i.getFile().getSharepointFile().setUiVersion(p.version);
                                i.getFile().getSharepointFile().setUiVersionLabel(p.version);
                                i.setFormat(Tools.getFileFormat(p.name));
                                i.setLastModified(Tools.parseMcmDateToLong(p.modified));
                                if (p.title != null && !p.title.isEmpty()) {
                                    i.getFile().setTitle(p.title);
                                }
                                // The server path comes from the entry's own Path property, not
                                // from the parent item.
                                i.setServerPath(p.path);
                                i.setName(p.name);
                                i.setFolderFlag(false);
                                // Files inherit the parent's REST key so that later single-item
                                // lookups query the same list.
                                i.setSharePointRest2010ID(sharepointId);
                                refreshedItems.add(i);
                            }
                        }
                        // The boolean is false for file batches and true for folder batches
                        // everywhere in this class.
                        SyncTool.syncItems(realm, false, itemResult, refreshedItems, context);
                        realm.close();
                        // Returns null, so the subscriber's onNext receives null.
                        return null;
                    }
                })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<File>() {

                            @Override
                            public void onCompleted() {
                                // Reported once the map step has synced the files into Realm.
                                listener.onSuccess("getFileList");
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log_OC.e(LOG_TAG, "getFileList(final Item mainitem, final Site site, boolean refresh, boolean brutalLoad): " + e.getMessage());
                                listener.onError("getFileList", e.getMessage());
                            }

                            @Override
                            public void onNext(File response) {

                            }
                        });
            }
            // Reached when the private overload gave null; the listener has already been told
            // "FOLDER_OUT_OF_DATE".
            return null;
        } else {
            // Cached files, or brutalLoad, skip the network and report success at once.
            listener.onSuccess("getFileList");
        }
        return null;
    }

    /**
     * Turns an item id into the parent id used for building child ids. Ids with exactly three
     * segments are returned unchanged; any other id loses its last segment. For example "a/5/Docs"
     * stays as it is, "a/5/Docs/12" becomes "a/5/Docs", and "a/5/Docs/12/34" becomes
     * "a/5/Docs/12".
     */
    private String prepareId(String parentId) {
        String[] parts = parentId.split("/");
        // An id without any "/" splits into one part, and lastIndexOf then returns -1, which makes
        // substring throw StringIndexOutOfBoundsException.
        if(parts.length != 3){
            parentId = parentId.substring(0, parentId.lastIndexOf("/"));
        }
        return parentId;
    }

    /**
     * Queries the list for entries whose content type is not Folder and whose Path equals
     * serverPath exactly. The list key is the item's REST key, or rootName when that key is the
     * empty string. An auth failure signs in again and sends the same query once more.
     */
    private Observable<File> getFilesService(final Sharepoint2010Interface service, final String rootName, final String serverPath, final int siteId, final Item item) {
        String sharepointKey;
        // True only for an empty key; a non-empty key is used as it is.
        if (item.getSharePointRest2010ID().isEmpty() && item.getSharePointRest2010ID().equals("")) {
            sharepointKey = rootName;
        } else {
            sharepointKey = item.getSharePointRest2010ID();
        }
        final String sharepointKeyFinal = sharepointKey;
        // The filter is an OData expression; serverPath is inserted between single quotes as
        // given.
        return service.getFileRequestURL(
                sharepointKey,
                "ContentType ne 'Folder' and Path eq '" + serverPath + "'")
                .subscribeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<File> call(final Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                            @Override
                            public Observable<Response> call(Throwable throwable) {
                                return onAuthError(throwable.getMessage(), siteId);
                            }
                        }).flatMap(new Func1<Object, Observable<File>>() {
                            @Override
                            public Observable<File> call(Object o) {
                                // The same key and filter as the first attempt, so a retry asks
                                // for exactly the same entries.
                                return service.getFileRequestURL(
                                        sharepointKeyFinal,
                                        "ContentType ne 'Folder' and Path eq '" + serverPath + "'");
                            }
                        });
                    }
                });
    }

    /**
     * Loads the sub-folders of a folder into Realm under the same cache rule as getFileList. A
     * folder without a REST key is reported as "FOLDER_OUT_OF_DATE". A cache hit reports
     * "getFolderList;" followed by the item id. A started request returns its subscription, and
     * every other case returns null.
     */
    @Override
    public Subscription getFolderList(final Item mainItem, final Site site, boolean refresh, boolean brutalLoad) {
        final Sharepoint2010Interface service = ServiceFactory.createRetrofitService(Sharepoint2010Interface.class, site, context);
        final int siteId = site.getId();

        final String itemId = mainItem.getId();
        // getId runs before the key check, so the item id must have at least three segments even
        // on the out-of-date path; otherwise it throws ArrayIndexOutOfBoundsException.
        String[] idParts = getId(itemId);
        final String sharepointKey = mainItem.getSharePointRest2010ID();
        Observable<Folder> webReq;
        final String servicePAth = mainItem.getServerPath();
        // A null key ends the call here; an empty key falls back to the third id segment inside
        // getFoldersService.
        if (sharepointKey == null) {
            listener.onError("FOLDER_OUT_OF_DATE", "Folder does not have sharepoint Rest Id");
            return null;
        } else if ((!SyncTool.checkItemsHasFolder(mainItem.getFolder().getItems()) || refresh) && !brutalLoad) {
            // For nested folders the folder's name is appended to its path, following the same
            // depth rule as getFileList, and the third id segment, with its spaces removed, is
            // passed as the fallback list key.
            if (idParts.length > 3) {
                webReq = getFoldersService(service, idParts[2], servicePAth + "/" + mainItem.getName(), siteId, mainItem);
            } else {
                webReq = getFoldersService(service, idParts[2], servicePAth, siteId, mainItem);
            }
            if(webReq != null) {
                // The query is observed on the main thread, so the Realm writes in onNext below
                // run there.
                return webReq
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Folder>() {
                            @Override
                            public void onCompleted() {
                                listener.onSuccess("getFolderList");
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log_OC.e(LOG_TAG, "getFolderList(final Item mainItem, final Site site, final boolean refresh, boolean brutalLoad): " + e.getMessage());
                                listener.onError("getFolderList", e.getMessage());
                            }

                            // The folders are synced here rather than in a map step, so they are
                            // written on the main thread before onCompleted reports success.
                            @Override
                            public void onNext(Folder response) {
                                // The parent item is reloaded by id, the child id prefix is
                                // derived with prepareId, and the active user becomes owner of
                                // each folder.
                                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                Item itemResult = realm.where(Item.class).equalTo("id", itemId).findFirst();
                                String parentId = prepareId(itemResult.getId());
                                User user = realm.where(User.class).equalTo("active", true).findFirst();
                                List<Item> refreshedItems = new ArrayList<>();
                                if (response.getEntries() != null) {
                                    for (Folder.EntryElement ee : response.getEntries()) {
                                        Item i = new Item();
                                        Folder.Properties p = ee.getProperties();

                                        // Logs each entry's content type and content type id.
                                        Log_OC.i("contentType", ee.getProperties().contentType + " " + ee.getProperties().contentTypeID);

                                        // Folder ids follow the same parent-plus-list-item-id
                                        // scheme as file ids, so files and folders of one library
                                        // share one id space.
                                        i.setId(parentId + "/" + p.id);
                                        i.setItemId(p.id + "");
                                        i.setUser(user);
                                        i.setServerPath(p.path);
                                        i.setName(p.name);
                                        i.setLastModified(Tools.parseMcmDateToLong(p.modified));
                                        i.setFolderFlag(true);
                                        i.setFolder(new com.cyravia.mcm.model.Folder());
                                        i.getFolder().setSharepointFolder(new SharepointFolder());
                                        i.getFolder().getSharepointFolder().setListItemEntityTypeFullName(ee.title);
                                        // Sub-folders inherit the parent's REST key so that later
                                        // queries address the same list.
                                        i.setSharePointRest2010ID(sharepointKey);
                                        refreshedItems.add(i);
                                    }
                                }
                                // The true flag marks this as a folder batch for syncItems.
                                SyncTool.syncItems(realm, true, itemResult, refreshedItems, context);
                                realm.close();
                            }
                        });
            }
        } else {
            // The item id follows the ";" so the listener can tell which folder finished.
            listener.onSuccess("getFolderList;" + itemId);
        }
        return null;
    }

    /**
     * Builds the folder query for one level. It matches entries of content type Folder whose Path
     * ends with serverPath, and on an auth failure signs in again and sends the same query. It
     * reports "FOLDER_OUT_OF_DATE" and returns null when the item has no REST key.
     */
    private Observable<Folder> getFoldersService(final Sharepoint2010Interface service, String rootName, final String serverPath, final int siteId, final Item mainItem) {
        if (mainItem.getSharePointRest2010ID() == null) {
            listener.onError("FOLDER_OUT_OF_DATE", "Folder does not have sharepoint Rest Id");
            return null;
        } else {
            String key;
            // The key falls back to rootName only when the item's key is empty.
            if (mainItem.getSharePointRest2010ID() == null || mainItem.getSharePointRest2010ID().isEmpty() || mainItem.getSharePointRest2010ID().equals("")) {
                key = rootName;
            } else {
                key = mainItem.getSharePointRest2010ID();
            }
            final String folderKey = key;
            // endswith matches any folder whose Path ends with the given text, whereas the file
            // query compares Path for equality.
            return service.getFolderRequestURL(
                    key,
                    "ContentType eq 'Folder' and endswith(Path, '" + serverPath + "')")
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                        @Override
                        public Observable<Folder> call(final Observable<? extends Throwable> observable) {
                            return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                                @Override
                                public Observable<Response> call(Throwable throwable) {
                                    return onAuthError(throwable.getMessage(), siteId);
                                }
                            }).flatMap(new Func1<Object, Observable<Folder>>() {
                                @Override
                                public Observable<Folder> call(Object o) {
                                    return service.getFolderRequestURL(
                                            folderKey,
                                            "ContentType eq 'Folder' and endswith(Path, '" + serverPath + "')");
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Loads the whole tree below a folder into Realm. Files are queried first and synced, then
     * folders are queried and synced, and then the same runs for every sub-folder. The method
     * subscribes to its own chain before returning it. Because the observable is cold, a caller
     * that subscribes again runs every request and sync again.
     */
    public Observable<Folder> getItems(final Item item) {
        final Site site = getSiteOf(item);
        final Sharepoint2010Interface service = ServiceFactory.createRetrofitService(Sharepoint2010Interface.class, site, context);
        final int siteId = site.getId();
        final String itemId = item.getId();
        final String itemPath = item.getServerPath();

        // Finds the library root in the default Realm. Its id must contain "/<siteId>/" and its
        // server path must equal "/" plus the root folder of the item's path; for site 5 the id
        // match is "/5/". findFirst gives null when no root is stored, and getName then throws.
        Item rootItem = Realm.getDefaultInstance().where(Item.class).contains("id", "/" + String.valueOf(site.getId() + "/")).equalTo("serverPath", "/" + Tools.getRootFolderFromPath(item.getServerPath())).findFirst();
        String rootName = rootItem.getName();
        String temp;
        // True only for an empty key; the root name with its spaces removed then serves as the
        // list key.
        if (rootItem.getSharePointRest2010ID().isEmpty() && rootItem.getSharePointRest2010ID().equals("")) {
            temp = Tools.getRootFolderFromPathNoSpaces(rootName);
        } else {
            temp = rootItem.getSharePointRest2010ID();
        }
        final String rootNameFinal = temp;

        // Single quotes are doubled, as OData string literals require, so "O'Brien" is sent as
        // "O''Brien".
        Observable<Folder> observable = service.getFileRequestURL(
                rootNameFinal,
                "ContentType ne 'Folder' and endswith(Path, '" + itemPath.replace("'", "''") + "')")
                .subscribeOn(Schedulers.io())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    // An auth failure signs in again, and the file query that follows serves as
                    // the signal for retryWhen to resubscribe.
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
                                return service.getFileRequestURL(
                                        rootNameFinal,
                                        "ContentType ne 'Folder' and endswith(Path, '" + itemPath.replace("'", "''") + "')");
                            }
                        });
                    }
                })
                .map(
                        new Func1<File, File>() {
                            // Runs off the main thread; it syncs the files and returns null, which
                            // only triggers the folder query in the next step.
                            @Override
                            public File call(File response) {
                                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                Item itemResult = realm.where(Item.class).equalTo("id", itemId).findFirst();
                                List<Item> refreshedItems = new ArrayList<>();
                                User user = realm.where(User.class).equalTo("active", true).findFirst();
                                if (response.getEntries() != null) {
                                    for (File.EntryElement ee : response.getEntries()) {
                                        File.Properties p = ee.getProperties();
                                        // Unlike getFileList, child ids here come from
                                        // Rest.generateItemId applied to the parent path plus the
                                        // file name, not from list item ids.
                                        String id = Rest.generateItemId(siteId, itemResult.getServerPath() + "/" + p.name);
                                        Item i = new Item();
                                        i.setId(id);
                                        i.setUser(user);
                                        i.setFile(new com.cyravia.mcm.model.File());
                                        i.getFile().setCreatedDate(Tools.parseMcmDateToLong(p.created));
                                        // The size is taken from virusStatus, as in getFileList.
                                        i.getFile().setSize(p.virusStatus);
                                        i.getFile().setSharepointFile(new SharepointFile());
                                        i.getFile().getSharepointFile().setCheckInComment("");
                                        i.getFile().getSharepointFile().setUiVersion(p.version);
                                        i.getFile().getSharepointFile().setUiVersionLabel(p.version);
                                        i.setLastModified(Tools.parseMcmDateToLong(p.modified));
                                        if (p.title != null && !p.title.isEmpty()) {
                                            i.getFile().setTitle(p.title);
                                        }
                                        // Child paths are built from the parent's server path and
                                        // the file name, not from the entry's Path property.
                                        i.setServerPath(itemResult.getServerPath() + "/" + p.name);
                                        i.setName(p.name);
                                        i.setFolderFlag(false);
                                        refreshedItems.add(i);
                                    }
                                }
                                // Syncs the file batch (false flag) under the parent before the
                                // folder query starts.
                                SyncTool.syncItems(realm, false, itemResult, refreshedItems, context);
                                realm.close();
                                // The null result is ignored by the flatMap below, which only uses
                                // the moment it arrives.
                                return null;
                            }
                        })
                .flatMap(new Func1<File, Observable<Folder>>() {
                    // The folder query starts only once the file sync has finished.
                    @Override
                    public Observable<Folder> call(File file) {
                        return service.getFolderRequestURL(
                                rootNameFinal,
                                "ContentType eq 'Folder' and endswith(Path, '" + itemPath.replace("'", "''") + "')");
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    // This retry wraps the whole chain. An auth failure in the folder query
                    // resubscribes from the start, which repeats the file query and its sync.
                    @Override
                    public Observable<Folder> call(final Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                            @Override
                            public Observable<Response> call(Throwable throwable) {
                                return onAuthError(throwable.getMessage(), siteId);
                            }
                        }).flatMap(new Func1<Object, Observable<Folder>>() {
                            @Override
                            public Observable<Folder> call(Object o) {
                                return service.getFolderRequestURL(
                                        rootNameFinal,
                                        "ContentType eq 'Folder' and endswith(Path, '" + itemPath.replace("'", "''") + "')");
                            }
                        });
                    }
                });
        // There is no observeOn, so onNext runs on a background thread rather than the main
        // thread; errors are only logged and never reach the listener.
        observable.subscribe(new Subscriber<Folder>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // This is the only failure handling for this method.
                Log_OC.e(LOG_TAG, "getItems(final Item item): " + e.getMessage());
            }

            // Builds folder items with path-based ids, syncs them (true flag), and then descends
            // into each one.
            @Override
            public void onNext(Folder response) {
                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                Item itemResult = realm.where(Item.class).equalTo("id", itemId).findFirst();
                List<Item> refreshedItems = new ArrayList<>();
                if (response.getEntries() != null) {
                    for (Folder.EntryElement ee : response.getEntries()) {
                        Item i = new Item();
                        Folder.Properties p = ee.getProperties();

                        // The same path-based id scheme as the files above, so ids stay stable
                        // across reloads.
                        i.setId(Rest.generateItemId(siteId, itemResult.getServerPath() + "/" + p.name));
                        i.setServerPath(itemResult.getServerPath() + "/" + p.name);
                        i.setName(p.name);
                        i.setFolderFlag(true);
                        i.setFolder(new com.cyravia.mcm.model.Folder());
                        i.getFolder().setSharepointFolder(new SharepointFolder());
                        i.getFolder().getSharepointFolder().setListItemEntityTypeFullName(ee.title);
                        refreshedItems.add(i);
                    }
                }
                // The folders are synced before the recursion, so each child exists in Realm when
                // its own getItems call looks it up by id.
                SyncTool.syncItems(realm, true, itemResult, refreshedItems, context);
                for (Item i : refreshedItems) {
                    // toBlocking subscribes to the child's returned observable again and waits for
                    // its last folder response before the next child starts. That subscription is
                    // separate from the one getItems made internally.
                    getItems(i).toBlocking().last();
                }
                realm.close();
            }
        });
        // The returned observable is the one already subscribed above.
        return observable;
    }

    /**
     * Fetches a form digest and then creates either a folder or, when item is null, a new list.
     * With destinationPath, the slug is that path plus the name. For an id of more than three
     * segments, the item is looked up to find its real path. Otherwise the item's server path is
     * used. Every slug ends in "|0x0120", as the calls below build it.
     */
    public Observable<Response> createFolder(final int siteId, final Sharepoint2010Interface service, final Item item, final String name, final String destinationPath) {
        SoapEnvelope s = new SoapEnvelope();
        Body body = new Body();
        body.setDigitTokenRequest(new DigitTokenRequest());
        s.setBody(body);
        // The digest request retries after a new login, like the reads, and is observed on the
        // main thread.
        final Observable<SoapEnvelope> webReq = service.getDigitToken(
                s)
                .subscribeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<SoapEnvelope> call(final Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                            @Override
                            public Observable<Response> call(Throwable throwable) {
                                return onAuthError(throwable.getMessage(), siteId);
                            }
                        }).flatMap(new Func1<Object, Observable<SoapEnvelope>>() {
                            @Override
                            public Observable<SoapEnvelope> call(Object o) {
                                SoapEnvelope s = new SoapEnvelope();
                                Body body = new Body();
                                body.setDigitTokenRequest(new DigitTokenRequest());
                                s.setBody(body);
                                return service.getDigitToken(
                                        s);
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
        // A null item means a new list is created at the site root instead of a folder inside a
        // library.
        if (item != null) {
            final String sharepointID = item.getSharePointRest2010ID();
            final String itemId = item.getId();
            // Both values stay -1 when the item has no id, which leaves them out of the lookup
            // branch below.
            int idPartsLength = -1;
            String elementId = "-1";
            if (itemId != null) {
                String[] idParts = getId(itemId);
                idPartsLength = idParts.length;
                // For id "a/5/Docs/12" the length is 4 and the element id is "12", the list item
                // used for the lookup.
                elementId = idParts[idParts.length - 1];
            }
            final int idPartsLengthFinal = idPartsLength;
            final String elementIdFinal = elementId;
            // Each branch passes the same digest token to the create call.
            return webReq.flatMap(new Func1<SoapEnvelope, Observable<Response>>() {
                @Override
                public Observable<Response> call(final SoapEnvelope soapEnvelope) {
                    Observable<Response> o;
                    // Set by createFoldersList during folder copies, so copied folders are created
                    // at the paths already worked out for them.
                    if (destinationPath != null) {
                        // For destination "/Dest/A" and name "B", the slug is "/Dest/A/B|0x0120".
                        String slug = destinationPath + "/" + name + "|0x0120";
                        o = service.createFolder(
                                sharepointID,
                                soapEnvelope.getBody().getDigitTokenResponse().getToken(),
                                slug)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread());
                    } else if (idPartsLengthFinal > 3 && idPartsLengthFinal != -1) {
                        // The item is fetched by list key and list item id; its Path and name then
                        // make up the parent path.
                        o = service.getItemRequestURL(sharepointID, elementIdFinal)
                                .flatMap(new Func1<File.EntryElement, Observable<Response>>() {
                                    @Override
                                    public Observable<Response> call(File.EntryElement file) {
                                        // For an entry with path "/Docs" and name "Sub", creating
                                        // "New" gives "/Docs/Sub/New|0x0120".
                                        String slug = file.getProperties().path + "/" + file.getProperties().name + "/" + name + "|0x0120";
                                        return service.createFolder(
                                                sharepointID,
                                                soapEnvelope.getBody().getDigitTokenResponse().getToken(),
                                                slug)
                                                .subscribeOn(Schedulers.newThread())
                                                .observeOn(AndroidSchedulers.mainThread());
                                    }
                                });
                    } else {
                        // A library root uses its own server path, so "/Docs" and "New" give
                        // "/Docs/New|0x0120".
                        String slug = item.getServerPath() + "/" + name + "|0x0120";
                        o = service.createFolder(
                                sharepointID,
                                soapEnvelope.getBody().getDigitTokenResponse().getToken(),
                                slug)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                    return o;
                }
            });
        } else {
            // New lists go through an AddList SOAP call that carries the digest token.
            return webReq.flatMap(new Func1<SoapEnvelope, Observable<Response>>() {
                @Override
                public Observable<Response> call(SoapEnvelope soapEnvelope) {
                    // The first character is upper-cased, so "reports" becomes "Reports"; an empty
                    // name makes charAt throw StringIndexOutOfBoundsException.
                    String nameWithCapitalFirstLetter = String.valueOf(Character.toUpperCase(name.charAt(0))) + name.substring(1);

                    SoapEnvelope s = new SoapEnvelope();
                    Body body = new Body();
                    AddList list = new AddList();
                    list.setListName(nameWithCapitalFirstLetter);
                    body.setAddList(list);
                    s.setBody(body);

                    // The list is created from the capitalized name; the digest is sent alongside
                    // the envelope.
                    return service.createRootFolder(
                            s,
                            soapEnvelope.getBody().getDigitTokenResponse().getToken()
                    );
                }
            });
        }
    }

    /**
     * Creates a folder named name under item, or a new list when item is null, and reports
     * "addFolder". On a server error it pulls the first errorstring element out of the XML
     * response body and reports it.
     */
    @Override
    public void addFolder(final Site site, final Item item, final String name) {
        final int siteId = site.getId();
        final Sharepoint2010Interface service = ServiceFactory.createRetrofitService(Sharepoint2010Interface.class, site, context);
        SoapEnvelope s = new SoapEnvelope();
        Body body = new Body();
        body.setDigitTokenRequest(new DigitTokenRequest());
        s.setBody(body);

        // A null destination path makes createFolder choose its target from the item's id depth.
        Observable<Response> o = createFolder(siteId, service, item, name, null);
        o.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {
                        listener.onSuccess("addFolder");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log_OC.e(LOG_TAG, "addFolder(final Site site, final Item item, final String name): " + e.getMessage());
                        // Only Retrofit errors can carry a server response body to parse.
                        if (e instanceof RetrofitError) {
                            RetrofitError err = (RetrofitError) e;
                            Response response = err.getResponse();
                            // No response means a network-level failure, so the message is passed
                            // on unchanged.
                            if (response == null) {
                                listener.onError("addFolder", e.getMessage());
                            } else {
                                // The whole body is decoded with the platform default charset
                                // before it is parsed.
                                String responseBody = new String(((TypedByteArray) response.getBody()).getBytes());
                                try {
                                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                                    // Namespace awareness makes getName return the local name, so
                                    // "errorstring" matches whatever prefix the server uses.
                                    factory.setNamespaceAware(true);
                                    XmlPullParser xpp = factory.newPullParser();
                                    xpp.setInput(new StringReader(responseBody));
                                    int eventType = xpp.getEventType();
                                    String errorMessage = "";
                                    // Scanning stops at the first errorstring element. If there is
                                    // none, errorMessage stays empty and the listener receives
                                    // just "errorMessage".
                                    while (eventType != XmlPullParser.END_DOCUMENT) {
                                        if (eventType == XmlPullParser.START_TAG) {
                                            if (xpp.getName().equals("errorstring")) {
                                                // next moves to the text inside the element. For an
                                                // empty element it lands on the end tag, where
                                                // getText returns null, which gives
                                                // "errorMessagenull".
                                                xpp.next();
                                                errorMessage = xpp.getText();
                                                break;
                                            }
                                        }
                                        eventType = xpp.next();
                                    }
                                    // The "errorMessage" prefix is joined to the server text
                                    // without a separator.
                                    listener.onError("addFolder", "errorMessage" + errorMessage);
                                } catch (XmlPullParserException | IOException e1) {
                                    // A body that is not well-formed XML falls back to the
                                    // original exception message.
                                    listener.onError("addFolder", e.getMessage());
                                }
                            }
                        } else {
                            listener.onError("addFolder", e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(Response o) {

                    }
                });
    }

    /**
     * Copies or moves one item to another site. The destination site's service first checks that
     * itemTo exists; each response from that check then runs the folder or file copy. The
     * destination service reports to sourcesFragment, while this service keeps its own listener.
     */
    @Override
    public Observable<Response> copy(final Site siteFrom, final Site siteTo, final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumb, final SourcesFragment sourcesFragment, final boolean isMove) {
        final int siteToType = siteTo.getType();
        final boolean isFolder = itemFrom.isFolderFlag();
        // The destination service is chosen by the destination site's type, so copies between
        // different storage types go through that type's implementation.
        ServiceInterface service = SiteServiceFactory.getService(siteToType);
        service.setContext(context);
        // Progress and errors from the destination service reach the fragment directly.
        service.setListener(sourcesFragment);
        // The copy runs once for each response that checkIfExists emits; an existence check that
        // emits nothing copies nothing.
        Func1<Response, Observable<Response>> func = new Func1<Response, Observable<Response>>() {
            @Override
            public Observable<Response> call(Response response) {
                if (isFolder) {
                    return copyOrMoveFolderOtherSource(siteFrom, siteTo, itemFrom, itemTo, crumb, sourcesFragment, isMove);
                } else {
                    return copyOrMoveFileOtherSources(siteFrom, siteTo, itemFrom, itemTo, crumb, isMove);
                }
            }
        };
        // If the existence check fails, the copy never starts and the error travels on to the
        // caller.
        return service
                .checkIfExists(itemTo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(func);
    }

    /**
     * Emits mainitem and then every folder below path, level by level. Each level queries folders
     * whose Path equals path, syncs them into Realm under the parent, and recurses into each child
     * with its path plus "/" plus its name. flatMap merges the branches, so the order across
     * sibling subtrees is not fixed, but within each level mainitem comes first.
     */
    private Observable<Item> getFolderListRecursive(final String path, final Item mainitem, final Sharepoint2010Interface service) {
        final String sharepointId = mainitem.getSharePointRest2010ID();
        final String itemFromId = mainitem.getId();
        // A one-element array lets the anonymous class assign a value, since captured locals must
        // be final.
        final Item[] thisItem = new Item[1];

        // Equality on Path selects only the direct children of path, not deeper folders.
        final String query = "ContentType eq 'Folder' and Path eq '" + path + "'";
        Observable<List<Item>> oblist = service.getFolderRequestURL(
                sharepointId,
                query)
                .flatMap(new Func1<Folder, Observable<List<Item>>>() {
                    @Override
                    public Observable<List<Item>> call(final Folder file) {
                        // The Realm work runs inside OnSubscribe, so it happens when the
                        // downstream subscribes rather than when flatMap runs.
                        Observable.OnSubscribe<List<Item>> onSubscribe = new Observable.OnSubscribe<List<Item>>() {
                            @Override
                            public void call(Subscriber<? super List<Item>> subscriber) {


                                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                User user = realm.where(User.class).equalTo("active", true).findFirst();
                                List<Item> refreshedItems = new ArrayList<>();
                                List<Item> returnItems = new ArrayList<>();


                                // The parent is reloaded by id, and prepareId derives the prefix
                                // for its children's ids.
                                Item paremtitemResult = realm.where(Item.class).equalTo("id", itemFromId).findFirst();
                                String parentId = prepareId(paremtitemResult.getId());


                                if (file.getEntries() != null) {
                                    for (Folder.EntryElement ee : file.getEntries()) {
                                        Folder.Properties p = ee.getProperties();
                                        Item itemResult = new Item();
                                        // The same parent-plus-list-item-id scheme as
                                        // getFolderList, so the synced ids match the ones normal
                                        // browsing stores.
                                        itemResult.setId(parentId + "/" + p.id);
                                        itemResult.setUser(user);
                                        itemResult.setItemId(p.id + "");
                                        itemResult.setServerPath(p.path);
                                        itemResult.setName(p.name);
                                        itemResult.setLastModified(Tools.parseMcmDateToLong(p.modified));
                                        itemResult.setFolderFlag(true);
                                        itemResult.setSharePointRest2010ID(sharepointId);
                                        itemResult.setFolder(new com.cyravia.mcm.model.Folder());
                                        itemResult.getFolder().setSharepointFolder(new SharepointFolder());
                                        itemResult.getFolder().getSharepointFolder().setListItemEntityTypeFullName(ee.title);
                                        refreshedItems.add(itemResult);
                                        // The Mapper.mapItem result is what gets emitted and later
                                        // recursed on, not the object handed to syncItems.
                                        Item r = Mapper.mapItem(itemResult);
                                        returnItems.add(r);
                                    }
                                }
                                // The parent is looked up again by id so that syncItems receives a
                                // Realm-managed parent.
                                thisItem[0] = realm.where(Item.class).equalTo("id", itemFromId).findFirst();
                                // syncItems runs only when the query returned at least one folder.
                                if (refreshedItems.size() > 0) {
                                    SyncTool.syncItems(realm, true, thisItem[0], refreshedItems, context);
                                }

                                // onNext is called before onCompleted.
                                subscriber.onNext(returnItems);
                                // The whole level is emitted as one list, so the flatMap below
                                // sees every child of this level together.
                                subscriber.onCompleted();

                            }
                        };
                        return Observable.create(onSubscribe);
                    }
                });
        // Expands each level's list into its items, recursing into each child.
        return oblist.flatMap(new Func1<List<Item>, Observable<Item>>() {
            @Override
            public Observable<Item> call(List<Item> items) {
                Observable ob;

                // An empty level ends that branch with mainitem alone.
                if (items != null && items.size() > 0) {

                    Observable<Item> form = Observable
                            .from(items)
                            .flatMap(new Func1<Item, Observable<Item>>() {
                                @Override
                                public Observable<Item> call(Item item) {
                                    String itemPath = item.getServerPath();
                                    String itemName = item.getName();
                                    // The child's query path is its server path plus its name, for
                                    // example "/Docs" and "A" giving "/Docs/A".
                                    return getFolderListRecursive(itemPath + "/" + itemName, item, service);
                                }
                            });
                    // merge subscribes to just(mainitem) first, so the parent is emitted before
                    // any of its descendants.
                    ob = Observable.merge(Observable.just(mainitem), form);
                } else {

                    // A leaf folder contributes only itself.
                    ob = Observable.just(mainitem);
                }
                return ob;
            }
        });
    }

    /**
     * Copies or moves a folder tree to another site in four ordered stages. First it collects the
     * source folder and all sub-folders. Then it builds source and destination folder lists and
     * asks the destination service to create the folders. Next it lists the files of each source
     * folder. Finally it groups the files by destination folder and copies them with copyFileList.
     * concatMap keeps each stage waiting for the previous one.
     */
    private Observable<Response> copyOrMoveFolderOtherSource(Site siteFromRaw, Site siteToRaw, Item itemFromRaw, Item itemToRaw, LinkedHashMap<String, String> crumb, SourcesFragment sourcesFragment, boolean isMove) {

        // Everything below reads only the Mapper results, never the objects the caller passed in.
        final Site siteFrom = Mapper.mapSite(siteFromRaw);
        final Site siteTo = Mapper.mapSite(siteToRaw);
        final Item itemFrom = Mapper.mapItem(itemFromRaw);
        final Item itemTo = Mapper.mapItem(itemToRaw);

        final String itemFromId = itemFrom.getId();
        String tempitemToPath;
        String tempitemToName;
        String tempitemToId;
        String tempitemToSharepointId;
        // A null target means copying into the destination root: empty path and name, no item id,
        // and an empty REST key.
        if (itemTo != null) {
            tempitemToPath = itemTo.getServerPath();
            tempitemToName = itemTo.getName();
            tempitemToId = itemTo.getItemId();
            tempitemToSharepointId = itemTo.getSharePointRest2010ID();
        } else {
            // Empty strings, not nulls, so the path builders below can join them safely.
            tempitemToPath = "";
            tempitemToName = "";
            tempitemToId = null;
            tempitemToSharepointId = "";
        }

        final String itemToPath = tempitemToPath;
        final String itemToName = tempitemToName;
        final String itemToItemId = tempitemToId;
        final String itemToSharepointId = tempitemToSharepointId;
        // Built by the second stage and read by the fourth; the two lists are filled in the same
        // order as the collected folders.
        final List<Item> newFolders = new ArrayList<>();
        final List<Item> oldFolders = new ArrayList<>();

        final int siteFromType = siteFrom.getType();
        final int siteToType = siteTo.getType();
        final int siteFromId = siteFrom.getId();
        final int siteToId = siteTo.getId();
        final String movedFolderPath = itemFrom.getServerPath();
        final String movedFolderName = itemFrom.getName();
        // Destination folders parsed from the creation responses, matched later to the file lists
        // by index.
        final ArrayList<Item> createdFolders = new ArrayList<>();

        final String itemFromSharepointId = itemFrom.getSharePointRest2010ID();

        String pathToMove;
        // The same depth rule as getFileList: ids of more than three segments append the folder
        // name to its path.
        if (itemFromId.split("/").length > 3) {
            pathToMove = movedFolderPath + "/" + movedFolderName;
        } else {
            pathToMove = movedFolderPath;
        }
        // This service addresses the source site; the file listing and downloads below use it.
        final Sharepoint2010Interface service = ServiceFactory.createRetrofitService(Sharepoint2010Interface.class, siteFrom, context);

        // Emits the source folder followed by its descendants.
        Observable<Item> o1 = getFolderListRecursive(pathToMove, itemFrom, service);
        o1.observeOn(AndroidSchedulers.mainThread());
        // toList waits for the whole tree before any folder is created, so parents and children
        // end up in a single list.
        Observable<List<Response>> o2 = o1.toList().concatMap(new Func1<List<Item>, Observable<? extends List<Response>>>() {
            @Override
            public Observable<? extends List<Response>> call(List<Item> items) {
                Observable<List<Response>> ob;

                // Opened on the thread that delivers the collected tree.
                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                User user = realm.where(User.class).equalTo("active", true).findFirst();
                if (items != null && items.size() > 0) {
                    // The first element is the top folder. If its copy has no id, it is replaced
                    // by the Realm item with itemFromId.
                    if (items.get(0).getId() == null) {
                        Item itemt = realm.where(Item.class).equalTo("id", itemFromId).findFirst();
                        items.set(0, itemt);
                    }
                    // Segment count of the top folder's path, fed to Tools.getNewPath: "/Docs/A"
                    // splits into "", "Docs" and "A", giving 3.
                    int pathSize = items.get(0).getServerPath().split("/").length;
                    boolean firstFolder = true;
                    for (Item ee : items) {
                        Item itemOldResult = new Item();
                        itemOldResult.setServerPath(ee.getServerPath());
                        itemOldResult.setItemId(ee.getItemId());
                        itemOldResult.setId(ee.getId());
                        itemOldResult.setUser(user);
                        itemOldResult.setServerPath(ee.getServerPath());
                        itemOldResult.setName(ee.getName());
                        // Source entries carry the source list key so that their files can be
                        // listed from the source site.
                        itemOldResult.setSharePointRest2010ID(itemFromSharepointId);

                        itemOldResult.setFolderFlag(true);
                        itemOldResult.setFolder(new com.cyravia.mcm.model.Folder());
                        oldFolders.add(itemOldResult);

                        Item itemResult = new Item();
                        // Each destination path comes from Tools.getNewPath, which is given the
                        // folder's path, its name, the target path and name, and the moved
                        // folder's path and name.
                        itemResult.setServerPath(Tools.getNewPath(siteToType, firstFolder, pathSize, true, ee.getServerPath(), ee.getName(), itemToPath, itemToName, movedFolderPath, movedFolderName));
                        itemResult.setId(ee.getId());
                        itemResult.setUser(user);
                        itemResult.setName(ee.getName());
                        itemResult.setLastModified(ee.getLastModified());
                        itemResult.setFolderFlag(true);
                        itemResult.setFolder(new com.cyravia.mcm.model.Folder());


                        // Destination entries carry the target's REST key; createFoldersList sets
                        // it again before each creation.
                        itemResult.setSharePointRest2010ID(itemToSharepointId);

                        newFolders.add(itemResult);
                        // The next folder is measured against this folder's segment count, and
                        // only the first folder is marked as first.
                        pathSize = ee.getServerPath().split("/").length;
                        firstFolder = false;
                    }
                    (newFolders.get(0)).setItemId(itemToItemId);
                    HashMap<String, String> pathToId = new HashMap<>();

                    // Just above, the first new folder took the target's item id, which stays null
                    // when there is no target. The destination type's service creates the folders,
                    // and its responses are gathered into one list.
                    ServiceInterface service = SiteServiceFactory.getService(siteToType);
                    service.setContext(context);
                    service.setListener(sourcesFragment);
                    // For a SharePoint destination this leads to createFoldersList, which creates
                    // the folders one at a time in list order.
                    Observable<Response> folderList = service.createFolderList(siteTo, newFolders, itemTo, pathToId);
                    ob = folderList.toList();
                } else {
                    // An empty tree completes without emitting, so no files are listed and nothing
                    // is copied.
                    ob = Observable.empty();
                }
                return ob;
            }
        });
        o2.observeOn(AndroidSchedulers.mainThread());


        o2.observeOn(AndroidSchedulers.mainThread());
        // Runs once the folder creations have finished.
        Observable<List<File>> o3 = o2.concatMap(new Func1<List<Response>, Observable<List<File>>>() {
            @Override
            public Observable<List<File>> call(List<Response> res) {
                // Responses that Rest.getItemFromResponse cannot turn into an item are skipped, so
                // createdFolders can be shorter than the response list.
                for (int i = 0; i < res.size(); i++) {
                    Item item = Rest.getItemFromResponse(res.get(i), siteToType);
                    if (item != null) {
                        createdFolders.add(item);
                    }
                }

                // One File per source folder, in folder order, because listItemsOfFolderList uses
                // concatMap.
                Observable<List<File>> listFileObservable = listItemsOfFolderList(siteFromId, service, oldFolders).toList();
                return listFileObservable.observeOn(AndroidSchedulers.mainThread());
            }
        });
        // Pairs each folder's file list with its destination path and hands the groups to
        // copyFileList.
        Func1<List<File>, Observable<Response>> func = new Func1<List<File>, Observable<Response>>() {
            @Override
            public Observable<Response> call(List<File> files) {
                // -1 until the first folder that has entries sets it from its first file's path.
                int pathSize = -1;
                boolean firstFolder = true;
                ArrayList<Item> fileDirectories = new ArrayList<>();
                for (int i = 0; i < files.size(); i++) {
                    RealmList<Item> filesToCopy = new RealmList<>();
                    Item thisFolder = new Item();
                    // Destination ids are matched by index only when the counts agree; otherwise
                    // the directory items keep no item id.
                    if (createdFolders.size() == files.size()) {
                        if (createdFolders.get(i) != null) {
                            thisFolder.setItemId(createdFolders.get(i).getItemId());
                        }
                    }

                    com.cyravia.mcm.model.Folder f = new com.cyravia.mcm.model.Folder();
                    thisFolder.setFolder(f);

                    Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                    User user = realm.where(User.class).equalTo("active", true).findFirst();

                    // The source folder is reloaded so that the file ids share its normalized
                    // prefix.
                    Item paremtitemResult = realm.where(Item.class).equalTo("id", itemFromId).findFirst();
                    String parentId = prepareId(paremtitemResult.getId());
                    String elementPath = "";
                    Boolean first = true;
                    // A folder with no entries gets no directory item and leaves pathSize
                    // unchanged, but firstFolder is still cleared below.
                    if (files.get(i).getEntries() != null) {
                        for (File.EntryElement ee : files.get(i).getEntries()) {
                            File.Properties p = ee.getProperties();
                            Item item = new Item();
                            item.setId(parentId + "/" + p.id);
                            item.setItemId(p.id + "");
                            item.setUser(user);
                            item.setFile(new com.cyravia.mcm.model.File());
                            item.getFile().setCreatedDate(Tools.parseMcmDateToLong(p.created));
                            item.getFile().setSize(p.virusStatus);
                            item.getFile().getSharepointFile().setCheckInComment("");
                            item.getFile().getSharepointFile().setUiVersion(p.version);
                            item.getFile().getSharepointFile().setUiVersionLabel(p.version);
                            item.setFormat(Tools.getFileFormat(p.name));
                            item.setLastModified(Tools.parseMcmDateToLong(p.modified));
                            if (p.title != null && !p.title.isEmpty()) {
                                item.getFile().setTitle(p.title);
                            }
                            item.setServerPath(p.path);
                            item.setName(p.name);
                            item.setFolderFlag(false);
                            item.setSharePointRest2010ID(itemFromSharepointId);

                            // Only the first file's path is kept; it is used solely to seed
                            // pathSize.
                            if (first) {
                                elementPath = item.getServerPath();
                            }

                            filesToCopy.add(item);
                            first = false;
                        }

                        // Set only once, from the first folder that has files.
                        if (pathSize == -1) {
                            pathSize = elementPath.split("/").length;
                        }

                        // The destination folder path comes from the folder path and name that
                        // getFileList stamped on this File.
                        String folderPath = Tools.getNewPath(siteToType, firstFolder, pathSize, false, files.get(i).getFileServerPath(), files.get(i).getFileName(), itemToPath, itemToName, movedFolderPath, movedFolderName);
                        // A trailing slash is trimmed, so "/Dest/A/" becomes "/Dest/A".
                        if (folderPath.lastIndexOf("/") == folderPath.length() - 1) {
                            folderPath = folderPath.substring(0, folderPath.length() - 1);
                        }
                        thisFolder.setServerPath(folderPath);
                        thisFolder.getFolder().setItems(filesToCopy);
                        // The id is built from the destination site id and the destination path.
                        thisFolder.setId(Rest.generateItemId(siteToId, folderPath));
                        fileDirectories.add(thisFolder);
                        // The next folder is measured against this destination path's segment
                        // count.
                        pathSize = folderPath.split("/").length;

                    }
                    // Cleared after every folder, whether or not it had files.
                    firstFolder = false;

                }
                Observable<Response> o;
                // Only folders that produced directory items are copied.
                if (fileDirectories.size() > 0) {
                    o = copyFileList(siteToId, siteFromId, fileDirectories, crumb, siteFromType, siteToType, isMove, service);
                } else {
                    // No files at all: the chain completes without emitting.
                    o = Observable.create(
                            new Observable.OnSubscribe<Response>() {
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
        // The returned observable completes once every file copy has finished.
        return o3.concatMap(func);


    }

    /**
     * Lists the files of each folder in turn through getFileList, each request finishing before
     * the next starts, so the Files come out in folder order. Returns null for a null or empty
     * list.
     */
    private Observable<File> listItemsOfFolderList(final int siteId, final Sharepoint2010Interface service, List<Item> folders) {
        Observable<File> result;
        if (folders != null && folders.size() > 0) {
            // concatMap, not flatMap, keeps the output order matched to the folder order that the
            // copy stage relies on.
            result = Observable.from(folders)
                    .concatMap(new Func1<Item, Observable<File>>() {
                        @Override
                        public Observable<File> call(Item item) {
                            // getFileList reports "FOLDER_OUT_OF_DATE" and returns null for a
                            // folder that has no REST key.
                            Observable<File> ob = getFileList(item, siteId, service);
                            if (ob != null) {
                                ob.subscribeOn(AndroidSchedulers.mainThread());
                            }
                            return ob;
                        }
                    });
            result.subscribeOn(AndroidSchedulers.mainThread());
        } else {
            // Callers must check for null before using the result.
            result = null;
        }

        return result;
    }

    /**
     * Creates the destination folders one after another in list order. Each folder gets the
     * target's REST key, is checked with checkIfFolderExists, and is created with createFolder
     * only when the check does not answer "Exists". itemTo must not be null, because its key is
     * read at once.
     */
    private Observable<Response> createFoldersList(Site siteToRaw, List<Item> foldersToCreate, Item itemTo) {
        final Site siteTo = Mapper.mapSite(siteToRaw);
        // Every created folder is placed in the target's list.
        final String sharePointRestId = itemTo.getSharePointRest2010ID();

        final Sharepoint2010Interface service = ServiceFactory.createRetrofitService(Sharepoint2010Interface.class, siteTo, context);
        final int siteId = siteTo.getId();

        Observable<Response> result;

        if (foldersToCreate != null && foldersToCreate.size() > 0) {
            Func1<Item, Observable<Response>> func = new Func1<Item, Observable<Response>>() {
                @Override
                public Observable<Response> call(final Item item) {
                    // Sets the key on the passed item, which createFolder then reads.
                    item.setSharePointRest2010ID(sharePointRestId);
                    // The check compares the folder's path and name within the target list.
                    Observable<Response> o = checkIfFolderExists(item.getServerPath(), item.getName(), sharePointRestId, service)
                            .observeOn(AndroidSchedulers.mainThread())
                            .concatMap(new Func1<Response, Observable<Response>>() {
                                @Override
                                public Observable<Response> call(Response response) {
                                    // "Exists" is the reason text that checkIfFolderExists puts in
                                    // its synthetic response.
                                    if (!response.getReason().equals("Exists")) {
                                        return createFolder(siteId, service, item, item.getName(), item.getServerPath());
                                    } else {
                                        // An existing folder completes without a response, so it
                                        // contributes nothing to the list the caller collects.
                                        return Observable.create(new Observable.OnSubscribe<Response>() {
                                            @Override
                                            public void call(Subscriber<? super Response> subscriber) {
                                                subscriber.onCompleted();
                                            }
                                        });
                                    }
                                }
                            });
                    o.subscribeOn(AndroidSchedulers.mainThread());
                    return o;
                }
            };

            // concatMap creates parent folders before their children, since the tree list puts
            // parents first.
            result = Observable.from(foldersToCreate)
                    .concatMap(func)
                    .subscribeOn(AndroidSchedulers.mainThread());
        } else {
            // Completes at once when there is nothing to create.
            result = Observable.empty();
        }

        return result;
    }

    /**
     * Copies the files of each directory item, one directory after another, with the files of one
     * directory copied concurrently. Each file goes through copyFile with its directory as the
     * target and deleteFromServer set to false. Returns null for an empty list;
     * copyOrMoveFolderOtherSource calls it only when the list is non-empty.
     */
    private Observable<Response> copyFileList(final int siteToId, final int siteFromId, final ArrayList<Item> itemsToCopy, final LinkedHashMap<String, String> crumb, final int siteFromType, final int seteToType, final boolean isMove, final Sharepoint2010Interface service) {
        Observable<Response> result;
        if (itemsToCopy != null && itemsToCopy.size() > 0) {
            Func1<Item, Observable<Response>> func = new Func1<Item, Observable<Response>>() {
                @Override
                public Observable<Response> call(final Item item) {
                    final Item parent = item;
                    Observable<Response> o;

                    // Directories without files complete immediately.
                    if (item.getFolder() != null && item.getFolder().getItems() != null && item.getFolder().getItems().size() > 0) {
                        // flatMap starts every file copy of this directory together.
                        o = Observable.from(item.getFolder().getItems())
                                .flatMap(new Func1<Item, Observable<Response>>() {
                                    @Override
                                    public Observable<Response> call(Item item) {
                                        // With deleteFromServer false, copyFile's delete stage
                                        // completes without emitting, so its Realm stage never
                                        // runs for these files.
                                        return copyFile(siteToId, siteFromId, service, item, parent, crumb, siteFromType, seteToType, isMove, false);
                                    }
                                });
                    } else {
                        // The unsubscribed check avoids signalling a subscriber that has already
                        // gone.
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
            // concatMap waits for one directory's copies to finish before the next directory
            // starts.
            result = Observable.from(itemsToCopy)
                    .concatMap(func)
                    .subscribeOn(AndroidSchedulers.mainThread());
        } else {
            // Null rather than empty, so callers must check the list size first.
            result = null;
        }

        return result;
    }

    /**
     * Copies one file across sites in stages. It downloads the source, writes it to the cache or
     * local folder unless already stored, uploads it to the destination, optionally deletes it on
     * the source server, and finally updates Realm. Each stage runs once for each value the
     * previous stage emits.
     */
    private Observable<Response> copyFile(final int siteToId, final int siteFromId, final Sharepoint2010Interface serviceFrom, final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumb, final int siteFromType, final int siteToType, final boolean isMove, final boolean deleteFromServer) {

        final String itemFromId = itemFrom.getId();
        final String itemFromName = itemFrom.getName();
        String itemFromPath;
        // The source path for the download follows the id depth rule; ids of more than three
        // segments append the file name.
        if (itemFromId != null) {
            String[] idParts = getId(itemFromId);
            if (idParts.length > 3) {
                itemFromPath = itemFrom.getServerPath() + "/" + itemFromName;
            } else {
                itemFromPath = itemFrom.getServerPath();
            }
        } else {
            // Without an id, the number of path segments decides: "/Docs/A" splits into 3 parts,
            // so the name is appended, while "/Docs" splits into 2 and is used as it is.
            if (itemFrom.getServerPath().split("/").length > 2) {
                itemFromPath = itemFrom.getServerPath() + "/" + itemFromName;
            } else {
                itemFromPath = itemFrom.getServerPath();
            }
        }
        String itemToId = "";
        final boolean isFolder = itemFrom.isFolderFlag();

        // Stays null when there is no target; the upload branches then receive null.
        String itemToPath = null;
        if (itemTo != null) {
            itemToPath = itemTo.getServerPath();
            itemToId = itemTo.getItemId();
        }
        final String finalItemToPath = itemToPath;

        // Starts a background load of the folder tree without waiting for it.
        if (isFolder) {
            getItems(itemFrom);
        }
        final String itemToFinalId = itemToId;

        final String fromPath = itemFromPath;

        // Signs in again through onAuthError for the source site and repeats the same download,
        // which makes retryWhen resubscribe.
        Func1<Observable<? extends Throwable>, Observable<?>> notificationHandler = new Func1<Observable<? extends Throwable>, Observable<?>>() {
            @Override
            public Observable<Response> call(final Observable<? extends Throwable> observable) {
                return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(Throwable throwable) {
                        return onAuthError(throwable.getMessage(), siteFromId);
                    }
                }).flatMap(new Func1<Object, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(Object o) {
                        // The same path as the first download attempt.
                        return serviceFrom
                                .fileDownload(
                                        fromPath)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                });
            }
        };
        // Writes the downloaded bytes to disk when needed and chooses the upload call by
        // destination type.
        Func1<Response, Observable<Response>> func = new Func1<Response, Observable<Response>>() {
            @Override
            public Observable<Response> call(Response response) {
                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                Item item = realm.where(Item.class).equalTo("id", itemFromId).findFirst();
                // A file not stored in Realm is handled through a temporary item built from the
                // id, path and name.
                if (item == null) {
                    item = new Item();
                    item.setId(itemFromId);
                    item.setServerPath(fromPath);
                    item.setName(itemFromName);
                }
                StringBuilder path = new StringBuilder();
                String rootFolder;
                // Items marked as downloaded live under the local root, and all others under the
                // cache root.
                if (!item.getFile().isDownloaded()) {
                    rootFolder = Tools.getCacheRootFolder(context);
                } else {
                    rootFolder = Tools.getLocalRootFolder();
                }
                path.append(rootFolder);
                // The item's name is removed from its id, and the remainder is cut at the last
                // "/". Id "a/5/Docs/r.pdf" with name "r.pdf" gives "a/5/Docs". replace removes
                // every occurrence of the name, not only the last one.
                String pathToSave = item.getId().replace(item.getName(), "");
                path.append(pathToSave.substring(0, pathToSave.lastIndexOf("/")));
                java.io.File pts = new java.io.File(path.toString());
                // The canonical target path must lie inside the root folder. A name such as "../x"
                // resolves outside it and yields the "Invalid file name" error instead of a write.
                if (!isInsideFolder(new java.io.File(rootFolder), new java.io.File(path.toString() + "/" + item.getName()))) {
                    realm.close();
                    return Observable.error(new IOException("Invalid file name: " + item.getName()));
                }
                // Creates the folder structure for the target file.
                if (!pts.exists()) {
                    pts.mkdirs();
                }
                path.append("/").append(item.getName());
                java.io.File pts1 = new java.io.File(path.toString());
                // Bytes are written only when the item is neither cached nor downloaded; otherwise
                // the file already on disk is uploaded as it is.
                if (!item.isCached() && !item.getFile().isDownloaded()) {
                    try {
                        if (!pts1.exists()) {
                            pts1.createNewFile();
                        }
                        // Streams the response body into the file at the full path.
                        Rest.saveBytesToFile(response.getBody().in(), path.toString());

                        realm.beginTransaction();
                        item.setCached(true);
                        item.setLastModified(new Date().getTime());
                        item.setLastOpenedDate(new Date().getTime());
                        // The item, new or managed, is stored with its cached flag and time
                        // stamps.
                        realm.copyToRealmOrUpdate(item);
                        realm.commitTransaction();
                        realm.close();
                    } catch (IOException e) {
                        Log_OC.e(LOG_TAG, "copyFile(final int siteToId, final int siteFromId, final Sharepoint2010Interface serviceFrom, final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumb, final int siteFromType, final int siteToType, final SourcesFragment sourcesFragment, final boolean isMove, final boolean deleteFromServer, final boolean subscribeSourceFragment): " + e.getMessage());
                        realm.close();
                        return Observable.error(e);
                    }
                }
                String[] arr = pts1.getPath().split("\\.");
                MimeTypeMap myMime = MimeTypeMap.getSingleton();
                String mimeType = myMime.getMimeTypeFromExtension(arr[arr.length - 1]);
                // An unknown extension falls back to the wildcard type.
                if (mimeType == null) {
                    mimeType = "*/*";
                }
                TypedFile fileToSend = new TypedFile(mimeType, pts1);
                Observable<Response> observable;
                // Same site type: this class's uploadFile sends the file to the destination path.
                if (siteFromType == siteToType) {
                    observable = uploadFile(siteToId, itemFromName, finalItemToPath, fileToSend, crumb).observeOn(AndroidSchedulers.mainThread());
                } else {
                    // Other destination types get their own service, which has no listener set
                    // here.
                    ServiceInterface service = SiteServiceFactory.getService(siteToType);
                    service.setContext(context);
                    // SharePoint destinations take the destination folder path.
                    if (siteToType == Site.Type.SHAREPOINT2010.getValue() || siteToType == Site.Type.SHAREPOINT2013.getValue()) {
                        observable = service.uploadFile(siteToId, itemFromName, finalItemToPath, fileToSend, crumb).observeOn(AndroidSchedulers.mainThread());
                    } else if (siteToType == Site.Type.GOOGLEDRIVE.getValue()) {
                        // The GOOGLEDRIVE type takes the destination item id instead of a path.
                        observable = service.uploadFile(siteToId, itemFromName, itemToFinalId, fileToSend, crumb).observeOn(AndroidSchedulers.mainThread());
                    } else if (siteToType == Site.Type.ONEDRIVE.getValue()) {
                        // The ONEDRIVE type takes the local file path and the target item.
                        String fileToUploadPath = fileToSend.file().getPath();
                        observable = service.uploadFile(siteToId, fileToUploadPath, itemFromName, itemTo);
                    } else {
                        // Every other type receives both items and the file.
                        observable = service.uploadFile(siteToId, itemFrom, itemTo, fileToSend).observeOn(AndroidSchedulers.mainThread());
                    }
                }
                return observable;
            }
        };
        // Deletes the source on the server only for moves that ask for it.
        Func1<Response, Observable<? extends Response>> deleteFunc = new Func1<Response, Observable<? extends Response>>() {
            @Override
            public Observable<? extends Response> call(Response response) {
                Observable<Response> o;
                // Both flags must be set: copyOrMoveFileOtherSources passes true, and copyFileList
                // passes false.
                if (deleteFromServer && isMove) {
                    Log_OC.i(LOG_TAG, "copyFile(final int siteToId, final int siteFromId, final Sharepoint2010Interface serviceFrom, final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumb, final int siteFromType, final int siteToType, final SourcesFragment sourcesFragment, final boolean isMove, final boolean deleteFromServer, final boolean subscribeSourceFragment): Delete from server");
                    o = deleteFromServer(siteFromId, fromPath, itemFromId, isFolder, "");
                } else {
                    // This branch completes without emitting, so the Realm stage after it does not
                    // run.
                    o = Observable.create(new Observable.OnSubscribe<Response>() {
                        @Override
                        public void call(Subscriber<? super Response> subscriber) {
                            Log_OC.i(LOG_TAG, "copyFile(final int siteToId, final int siteFromId, final Sharepoint2010Interface serviceFrom, final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumb, final int siteFromType, final int siteToType, final SourcesFragment sourcesFragment, final boolean isMove, final boolean deleteFromServer, final boolean subscribeSourceFragment): Do not delete file from server");

                            subscriber.onCompleted();
                        }
                    });
                }
                return o;
            }
        };
        // Removes the local copy and updates Realm, reached only when the delete stage emitted a
        // response.
        Func1<Response, Observable<? extends Response>> realmFunc = new Func1<Response, Observable<? extends Response>>() {
            @Override
            public Observable<? extends Response> call(Response response) {
                Observable<Response> ob = Observable.create(new Observable.OnSubscribe<Response>() {
                    @Override
                    public void call(final Subscriber<? super Response> subscriber) {
                        Log_OC.i(LOG_TAG, "copyFile(final int siteToId, final int siteFromId, final Sharepoint2010Interface serviceFrom, final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumb, final int siteFromType, final int siteToType, final SourcesFragment sourcesFragment, final boolean isMove, final boolean deleteFromServer, final boolean subscribeSourceFragment): Delete from realm");

                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                // Looked up inside the transaction so that the item belongs to
                                // this Realm instance.
                                Item item = realm.where(Item.class).equalTo("id", itemFromId).findFirst();
                                if (item != null) {
                                    // The file is removed from the same root that the write step
                                    // used, chosen by the downloaded flag.
                                    if (!item.getFile().isDownloaded()) {
                                        Tools.removeFile(Tools.getCacheRootFolder(context) + itemFromId);
                                    } else {
                                        Tools.removeFile(Tools.getLocalRootFolder() + itemFromId);
                                    }
                                    // A move deletes the item; otherwise it is marked
                                    // unsynchronized and uncached.
                                    if (isMove) {
                                        item.deleteFromRealm();
                                    } else {
                                        item.setIsSynchronized(false);
                                        item.setCached(false);
                                    }
                                }
                            }
                        }, new Realm.Transaction.Callback() {
                                    @Override
                                    public void onSuccess() {

                                        // Completion comes from the transaction callback, so the
                                        // chain waits for the write to finish.
                                        subscriber.onCompleted();
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        Log_OC.e(LOG_TAG, "copyFile(final int siteToId, final int siteFromId, final Sharepoint2010Interface serviceFrom, final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumb, final int siteFromType, final int siteToType, final SourcesFragment sourcesFragment, final boolean isMove, final boolean deleteFromServer, final boolean subscribeSourceFragment): " + e.getMessage());
                                        subscriber.onError(e);

                                    }

                                }

                        );

                    }
                });
                return ob;
            }
        };


        // The download is subscribed on a new thread, then the retry is applied, then each stage
        // runs through concatMap so that every step waits for the previous one.
        return serviceFrom
                .fileDownload(
                        itemFromPath)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(notificationHandler)
                .concatMap(func)
                .concatMap(deleteFunc)
                .concatMap(realmFunc);

    }

    /**
     * Copies or moves one file to another site. The destination folder path is rebuilt from the
     * breadcrumb, a target item carrying that path is built, and copyFile runs with
     * deleteFromServer set to true.
     */
    private Observable<Response> copyOrMoveFileOtherSources(Site siteFrom, Site siteTo, Item itemFrom, Item itemTo, LinkedHashMap<String, String> crumb, boolean isMove) {
        int siteFromId = siteFrom.getId();
        int siteToId = siteTo.getId();
        int siteFromType = siteFrom.getType();
        int siteToType = siteTo.getType();

        StringBuilder newPath = new StringBuilder();
        // Breadcrumb values from index 2 onwards are joined with "/", so values root, site, "Docs"
        // and "Sub" give "/Docs/Sub".
        for (int i = 0; i < crumb.size(); i++) {
            if (i >= 2) {
                newPath.append("/").append(new ArrayList(crumb.values()).get(i));
            }
        }
        // Only the id, item id, name and REST key of the target are carried over, with the path
        // replaced.
        Item newitemTo = new Item();
        if (itemTo != null) {
            newitemTo.setId(itemTo.getId());
            newitemTo.setItemId(itemTo.getItemId());
            newitemTo.setName(itemTo.getName());
            newitemTo.setServerPath(newPath.toString());
            newitemTo.setSharePointRest2010ID(itemTo.getSharePointRest2010ID());
        } else {
            // Without a target, copyFile receives null and uploads with no destination path.
            newitemTo = null;
        }

        boolean isFolder = itemFrom.isFolderFlag();

        // Starts a background tree load for folders without waiting for it.
        if (isFolder) {
            getItems(itemFrom);
        }


        final Sharepoint2010Interface service = ServiceFactory.createRetrofitService(Sharepoint2010Interface.class, siteFrom, context);

        // true lets a move delete the source on the server after the upload.
        return copyFile(siteToId, siteFromId, service, itemFrom, newitemTo, crumb, siteFromType, siteToType, isMove, true);
    }


    /**
     * Downloads a file and marks it as downloaded or cached in Realm. The item is fetched by list
     * key and list item id to find its real server path; that path is then downloaded, signing in
     * again on auth errors. The bytes are handed to a DownloadFileTask on the UI thread. Failures
     * go to the listener, and "Not Found" errors also show a snackbar.
     */
    @Override
    public void downloadFile(final Item item, final boolean saveLocally, final ItemAction action) {
        // This instance is closed by the final subscriber in both onCompleted and onError.
        final Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        final Site site = getSiteOf(item);
        final int siteId = site.getId();
        final String itemId = item.getId();
        // The last id segment is the list item id for the lookup, for example "42" from
        // "a/5/Docs/42".
        final String[] idParts = getId(itemId);
        final Sharepoint2010Interface service = ServiceFactory.createRetrofitService(Sharepoint2010Interface.class, site, context);

        // The path is taken from the server rather than from the stored item, so the download uses
        // whatever Path and name the server reports for that item.
        service
                .getItemRequestURL(
                        item.getSharePointRest2010ID(),
                        idParts[idParts.length - 1])
                .flatMap(new Func1<File.EntryElement, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(File.EntryElement file) {
                        // For an entry with path "/Docs" and name "r.pdf", the server path is
                        // "/Docs/r.pdf".
                        final String serverPath = file.getProperties().path + "/" + file.getProperties().name;
                        return service
                                .fileDownload(
                                        serverPath)
                                .subscribeOn(Schedulers.newThread())
                                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                                    @Override
                                    public Observable<Response> call(final Observable<? extends Throwable> observable) {
                                        return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                                            @Override
                                            public Observable<Response> call(Throwable throwable) {
                                                return onAuthError(throwable.getMessage(), siteId);
                                            }
                                        }).flatMap(new Func1<Object, Observable<Response>>() {
                                            @Override
                                            public Observable<Response> call(Object o) {
                                                return service
                                                        .fileDownload(
                                                                serverPath);
                                            }
                                        });
                                    }
                                });
                    }
                })
                .flatMap(new Func1<Response, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(Response response) {
                        // The disk and Realm work is deferred until this observable is subscribed
                        // on a new thread.
                        Observable<Response> ob = Observable.create(new Observable.OnSubscribe<Response>() {
                            @Override
                            public void call(Subscriber<? super Response> subscriber) {
                                // Opened for this thread and handed to the download task.
                                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                Item item = realm.where(Item.class).equalTo("id", itemId).findFirst();
                                try {
                                    StringBuilder path = new StringBuilder();
                                    // saveLocally decides between the permanent local root and the
                                    // cache root.
                                    if (saveLocally) {
                                        path.append(Tools.getLocalRootFolder());
                                    } else {
                                        path.append(Tools.getCacheRootFolder(context));
                                    }
                                    // The folder is the id up to its last "/": "a/5/Docs/42" gives
                                    // "a/5/Docs".
                                    String pathToSave = item.getId().substring(0, item.getId().lastIndexOf("/"));
                                    path.append(pathToSave);
                                    java.io.File pts = new java.io.File(path.toString());
                                    if (!pts.exists()) {
                                        pts.mkdirs();
                                    }

                                    // The local file is named after the list item id, not the file
                                    // name.
                                    path.append("/").append(item.getItemId());
                                    java.io.File pts1 = new java.io.File(path.toString());
                                    if (!pts1.exists()) {
                                        pts1.createNewFile();
                                    }
                                    // The task reads the stream later on the UI thread.
                                    final InputStream inn = response.getBody().in();
                                    final DownloadFileTask task = new DownloadFileTask(context, response.getBody().length(), path.toString(), action, realm, itemId);
                                    task.setListener(listener);
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            task.execute(inn);
                                        }
                                    });

                                    // The flags are committed as soon as the task is posted,
                                    // before it has finished writing.
                                    realm.beginTransaction();
                                    // Only one of the two flags is set, matching the root chosen
                                    // above.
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

                                    // Completion means the download has been handed over, not that
                                    // the file is complete.
                                    subscriber.onCompleted();
                                } catch (IOException e) {
                                    Log_OC.e(LOG_TAG, "downloadFile(final Item item, final boolean saveLocally, final ItemAction action): " + e.getMessage());
                                    subscriber.onError(e);
                                }
                            }
                        });
                        return ob.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {
                        // Closes the instance opened at the start of the method.
                        realm.close();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log_OC.e(LOG_TAG, "downloadFile(final Item item, final boolean saveLocally, final ItemAction action): " + e.getMessage());
                        // Matching is done on the message text, so any error whose message
                        // contains "Not Found" gets the FILESEARCHFAIL tag and the snackbar.
                        if (e.getMessage().contains("Not Found")) {
                            Snackbar.make(((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content)
                                    , context.getString(com.cyravia.mcm.R.string.file_not_exists), Snackbar.LENGTH_LONG).show();
                            listener.onError("downloadFile-errorMessage-FILESEARCHFAIL", e.getMessage());
                        } else {
                            listener.onError("downloadFile-errorMessage", e.getMessage());
                        }
                        realm.close();
                    }

                    @Override
                    public void onNext(Response o) {

                    }
                });
    }

    /**
     * Hands a download to the system DownloadManager, authenticated with a Basic header built from
     * the stored username and password whatever the site's authentication mode. Completion is
     * reported by a DownloadReceiver to the listener passed in, not to the field.
     */
    @Override
    public void downloadFileToDevice(Item item, serviceResultListener listener) {
        Site site = getSiteOf(item);

        // The URL is the server URL, the server path, "/" and the name, without any encoding of
        // its parts.
        String downloadUrl = site.getServerURL() + item.getServerPath() + "/" + item.getName();


        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        // Username and password are joined with ":" and Base64-encoded without line breaks.
        String auth = "Basic " + new String(Base64.encode(
                (site.getUsername() + ":" + site.getPassword()).getBytes(), Base64.NO_WRAP));
        request.addRequestHeader("Authorization", auth);
        // The receiver is registered for every download-complete broadcast, not just this request.
        DownloadReceiver receiver = new DownloadReceiver(listener);
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // The system service performs the transfer outside this class.
        dm.enqueue(request);
    }


    /**
     * Uploads a file into a SharePoint folder path, used by copyFile when source and destination
     * share a site type. The site is read from Realm, a digest is fetched, and the file is sent to
     * itemToPath plus "/" plus the file name.
     */
    @Override
    public Observable<Response> uploadFile(final int siteId, final String itemFromName, final String itemToPath, final TypedFile fileToSend, final LinkedHashMap<String, String> crumbs) {
        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        final Site site = realm.where(Site.class).equalTo("id", siteId).findFirst();
        final Sharepoint2010Interface service = ServiceFactory.createRetrofitService(Sharepoint2010Interface.class, site, context);
        SoapEnvelope s = new SoapEnvelope();
        Body body = new Body();
        body.setDigitTokenRequest(new DigitTokenRequest());
        s.setBody(body);
        // This retry signs in again through getAuthService on any error, without the status filter
        // that onAuthError applies.
        return service
                .getDigitToken(
                        s)
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<SoapEnvelope> call(Observable<? extends Throwable> observable) {
                        // The login response triggers the inner digest request, whose result
                        // signals retryWhen to resubscribe.
                        return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                            @Override
                            public Observable<Response> call(Throwable throwable) {
                                // Returns null for an unknown authentication mode.
                                return getAuthService(siteId);
                            }
                        }).flatMap(new Func1<Object, Observable<SoapEnvelope>>() {
                            @Override
                            public Observable<SoapEnvelope> call(Object o) {
                                SoapEnvelope s = new SoapEnvelope();
                                Body body = new Body();
                                body.setDigitTokenRequest(new DigitTokenRequest());
                                s.setBody(body);
                                return service.getDigitToken(
                                        s)
                                        .observeOn(AndroidSchedulers.mainThread());
                            }
                        });

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<SoapEnvelope, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(SoapEnvelope response) {
                        // "/Docs/Sub" and "a.txt" give the upload path "/Docs/Sub/a.txt".
                        StringBuilder newPath = new StringBuilder(itemToPath);
                        return service.fileUpload(newPath + "/" + itemFromName, fileToSend).observeOn(AndroidSchedulers.mainThread());
                    }
                });
    }

    @Override
    public Observable<Response> uploadFile(int siteId, String fileLocalPath, String fileName, Item itemTo) {
        return null;
    }


    /**
     * Uploads a stored local file into a target folder, showing progress through DocumentProgress.
     * The file is copied to a temporary location with a cleaned name, a digest is fetched, and the
     * file is uploaded to the target path. The temporary copy is deleted when the upload ends
     * either way. An unreadable temporary file is reported as "uploadFile" success without
     * uploading.
     */
    @Override
    public void uploadFile(final Site site, Item itemFrom, final Item itemTo, LinkedHashMap<String, String> crumb) {
        final String itemId = itemFrom.getId();
        final String itemName = itemFrom.getName();
        // The target id must have at least three segments, because getId indexes the third one.
        final String[] idParts = getId(itemTo.getId());

        final Sharepoint2010Interface service = ServiceFactory.createRetrofitService(Sharepoint2010Interface.class, site, context);


        // The source lies under the local root at the item id.
        java.io.File source = new java.io.File(Tools.getLocalRootFolder() + itemId);
        // The temporary file uses the name with unsupported characters removed.
        java.io.File f = new java.io.File(Tools.prepareTmpLocationSharePoint(itemId, getFileNameSharePoint(itemName)));

        try {
            Tools.copyFile(source, f);
            // Only a readable copy is uploaded.
            if (f.canRead()) {
                MimeTypeMap myMime = MimeTypeMap.getSingleton();
                // The extension is taken from the text after the last "."; a name without a dot
                // passes the whole name.
                String mimeType = myMime.getMimeTypeFromExtension(itemFrom.getName().substring(itemFrom.getName().lastIndexOf(".") + 1));
                if (mimeType == null) {
                    mimeType = "*/*";
                }
                // Forwards upload progress to DocumentProgress on the UI thread and lets it cancel
                // the transfer.
                ProgressListener progressListener = new ProgressListener() {
                    @Override
                    public void transferred(final long num, long total) {
                        // Casting to int wraps sizes above Integer.MAX_VALUE to negative values.
                        final int numF = (int) num;
                        final int totalF = (int) total;
                        // The cancel flag is checked on every progress tick; once it is set, the
                        // dialog is hidden instead of updated.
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

                    // Called after the last bytes are sent; it changes the dialog text.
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

                    // CountingTypedFile polls this to stop the transfer.
                    @Override
                    public boolean isCancel() {

                        return DocumentProgress.isCancelProgress();
                    }
                };
                // Wraps the temporary file so that writing the body reports progress to the
                // listener above.
                final TypedFile fileToSend = new CountingTypedFile(mimeType, f, progressListener, context);
                SoapEnvelope s = new SoapEnvelope();
                Body body = new Body();
                body.setDigitTokenRequest(new DigitTokenRequest());
                s.setBody(body);
                // The digest is fetched with a retry that signs in again on any error.
                Observable<SoapEnvelope> tokenObs = service.getDigitToken(
                        s)
                        .subscribeOn(Schedulers.newThread())
                        .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                            @Override
                            public Observable<SoapEnvelope> call(Observable<? extends Throwable> observable) {
                                return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                                    @Override
                                    public Observable<Response> call(Throwable throwable) {
                                        // Returns null for an unknown authentication mode.
                                        return getAuthService(site.getId());
                                    }
                                }).flatMap(new Func1<Object, Observable<SoapEnvelope>>() {
                                    @Override
                                    public Observable<SoapEnvelope> call(Object o) {
                                        SoapEnvelope s = new SoapEnvelope();
                                        Body body = new Body();
                                        body.setDigitTokenRequest(new DigitTokenRequest());
                                        s.setBody(body);
                                        return service.getDigitToken(s);
                                    }
                                });
                            }
                        });
                // The upload path is resolved once the digest has arrived.
                Observable<Response> ob = tokenObs.observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Func1<SoapEnvelope, Observable<Response>>() {
                            @Override
                            public Observable<Response> call(final SoapEnvelope response) {
                                Observable<Response> ob;
                                // Nested targets are looked up by list item id to get their real
                                // server path.
                                if (idParts.length > 3) {
                                    ob = service.getItemRequestURL(itemTo.getSharePointRest2010ID(), idParts[idParts.length - 1])
                                            .flatMap(new Func1<File.EntryElement, Observable<Response>>() {
                                                @Override
                                                public Observable<Response> call(File.EntryElement file) {
                                                    // The server path is the entry's Path plus its name;
                                                    // the original, uncleaned file name is appended to
                                                    // it.
                                                    String serverPath = file.getProperties().path + "/" + file.getProperties().name;
                                                    return service.fileUpload(serverPath + "/" + itemName, fileToSend);
                                                }
                                            })
                                            .observeOn(AndroidSchedulers.mainThread());
                                } else {
                                    // Library roots upload to their name plus the file name, for
                                    // example "Docs/a.txt".
                                    ob = service.fileUpload(itemTo.getName() + "/" + itemName, fileToSend)
                                            .observeOn(AndroidSchedulers.mainThread());
                                }

                                return ob;
                            }
                        });
                // Subscribed here; completion and error both delete the temporary file.
                ob.subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {
                        // Removes the temporary copy before reporting success.
                        f.delete();
                        listener.onSuccess("uploadFile");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log_OC.e(LOG_TAG, "uploadFile(final Site site, final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumb): " + e.getMessage());
                        f.delete();
                        listener.onError("uploadFile-errorMessage", e.getMessage());
                    }

                    @Override
                    public void onNext(Response o) {

                    }
                });
            } else {
                // Success is reported even though nothing was uploaded.
                listener.onSuccess("uploadFile");
            }
        } catch (IOException e) {
            Log_OC.e(LOG_TAG, "uploadFile(final Site site, final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumb): " + e.getMessage());
            // Covers a failed copy to the temporary location.
            listener.onError("uploadFile-errorMessage", e.getMessage());
        }
    }


    /**
     * Uploads any local file into a target folder. The flow matches the item-based upload, but the
     * temporary name and the server name both use the cleaned file name.
     */
    @Override
    public void uploadFile(final Site site, String fileToUploadPath, final Item itemTo) {
        final int siteId = site.getId();
        // The file name is the text after the last "/".
        String fileName = fileToUploadPath.substring(fileToUploadPath.lastIndexOf("/") + 1);
        // The id starts after the "/" that opens "/MCM/<siteId>/": for site 5,
        // "/storage/MCM/5/Docs/a.txt" gives "MCM/5/Docs/a.txt". Without that marker, lastIndexOf
        // returns -1 and the whole path is used.
        final String itemFromId = fileToUploadPath.substring(fileToUploadPath.lastIndexOf("/MCM/" + siteId + "/") + 1);
        final String[] idParts = getId(itemTo.getId());

        final Sharepoint2010Interface service = ServiceFactory.createRetrofitService(Sharepoint2010Interface.class, site, context);

        java.io.File source = new java.io.File(fileToUploadPath);
        // The temporary copy is placed by that id and the cleaned name.
        java.io.File f = new java.io.File(Tools.prepareTmpLocationSharePoint(itemFromId, getFileNameSharePoint(fileName)));
        // The same progress forwarding as in the item-based upload.
        ProgressListener progressListener = new ProgressListener() {
            @Override
            public void transferred(final long num, long total) {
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

        try {
            Tools.copyFile(source, f);
            // An unreadable copy skips the upload and still reports success.
            if (f.canRead()) {
                MimeTypeMap myMime = MimeTypeMap.getSingleton();
                // The extension is read from the local path after its last ".".
                String mimeType = myMime.getMimeTypeFromExtension(fileToUploadPath.substring(fileToUploadPath.lastIndexOf(".") + 1));
                if (mimeType == null) {
                    mimeType = "*/*";
                }
                final TypedFile fileToSend = new CountingTypedFile(mimeType, f, progressListener, context);
                SoapEnvelope s = new SoapEnvelope();
                Body body = new Body();
                body.setDigitTokenRequest(new DigitTokenRequest());
                s.setBody(body);
                // The digest retry signs in again through getAuthService on any error.
                Observable<SoapEnvelope> tokenObs = service.getDigitToken(
                        s).subscribeOn(Schedulers.newThread())
                        .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                            @Override
                            public Observable<SoapEnvelope> call(Observable<? extends Throwable> observable) {
                                return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                                    @Override
                                    public Observable<Response> call(Throwable throwable) {
                                        return getAuthService(siteId);
                                    }
                                }).flatMap(new Func1<Object, Observable<SoapEnvelope>>() {
                                    @Override
                                    public Observable<SoapEnvelope> call(Object o) {
                                        SoapEnvelope s = new SoapEnvelope();
                                        Body body = new Body();
                                        body.setDigitTokenRequest(new DigitTokenRequest());
                                        s.setBody(body);
                                        return service.getDigitToken(s);
                                    }
                                });
                            }
                        });
                // The target path is resolved after the digest, as in the item-based upload.
                Observable<Response> ob = tokenObs.observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Func1<SoapEnvelope, Observable<Response>>() {
                            @Override
                            public Observable<Response> call(final SoapEnvelope response) {

                                Observable<Response> ob;
                                if (idParts.length > 3) {
                                    ob = service.getItemRequestURL(itemTo.getSharePointRest2010ID(), idParts[idParts.length - 1])
                                            .flatMap(new Func1<File.EntryElement, Observable<Response>>() {
                                                @Override
                                                public Observable<Response> call(File.EntryElement file) {
                                                    String serverPath = file.getProperties().path + "/" + file.getProperties().name;
                                                    // The cleaned name is appended to the real server
                                                    // path of a nested target.
                                                    return service.fileUpload(serverPath + "/" + getFileNameSharePoint(fileName), fileToSend);
                                                }
                                            })
                                            .observeOn(AndroidSchedulers.mainThread());
                                } else {
                                    // Library roots take their name plus the cleaned file name.
                                    ob = service.fileUpload(itemTo.getName() + "/" + getFileNameSharePoint(fileName), fileToSend)
                                            .observeOn(AndroidSchedulers.mainThread());
                                }

                                return ob;
                            }
                        });
                // The temporary copy is deleted on completion and on error.
                ob.subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {
                        f.delete();
                        listener.onSuccess("uploadFile");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log_OC.e(LOG_TAG, "uploadFile(Site site, String fileToUploadPath, final Item itemTo): " + e.getMessage());
                        f.delete();
                        listener.onError("uploadFile-errorMessage", e.getMessage());
                    }

                    @Override
                    public void onNext(Response o) {

                    }
                });
            } else {
                // Reported as success even though no upload happened.
                listener.onSuccess("uploadFile");
            }
        } catch (IOException e) {
            Log_OC.e(LOG_TAG, "uploadFile(Site site, String fileToUploadPath, final Item itemTo): " + e.getMessage());
            listener.onError("uploadFile-errorMessage", e.getMessage());
        }
    }


    /**
     * Copies or moves several items to the same target, running copy for all of them at once.
     * toList gathers their responses, then "move" or "copy" is reported once. The first error
     * stops the rest and is reported with the same tag. Returns null.
     */
    @Override
    public Observable<Response> copyItems(final Site siteFrom, final Site siteTo, final List<Item> itemsToAction, final Item itemTo, final LinkedHashMap<String, String> crumb, final SourcesFragment sourcesFragment, final boolean isMove) {

        // flatMap runs the item copies in parallel rather than one by one.
        Observable.from(itemsToAction)
                .flatMap(new Func1<Item, Observable<?>>() {

                    @Override
                    public Observable<?> call(Item itemFrom) {
                        return copy(siteFrom, siteTo, itemFrom, itemTo, crumb, sourcesFragment, isMove);
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        // A single tag marks the end of the whole batch.
                        String action;
                        if (isMove) {
                            action = "move";
                        } else {
                            action = "copy";
                        }
                        listener.onSuccess(action);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log_OC.e(LOG_TAG, "copyItems(final Site siteFrom, final Site siteTo, List<Item> itemsToAction, final Item itemTo, final LinkedHashMap<String, String> crumb, final SourcesFragment sourcesFragment, final boolean isMove): " + e.getMessage());
                        // The error tag matches the success tag for the operation.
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
        return null;
    }

    /**
     * Deletes one item on the server and emits it when the server answers with status 200. Nested
     * items are looked up by list item id to find their real path; library-level items use their
     * server path.
     */
    private Observable<Item> deleteFromServer(final Item item) {
        final String itemId = item.getId();
        final String[] idParts = getId(itemId);
        final Site site = getSiteOf(item);
        final int siteId = site.getId();
        final Sharepoint2010Interface service = ServiceFactory.createRetrofitService(Sharepoint2010Interface.class, site, context);

        SoapEnvelope s = new SoapEnvelope();
        Body body = new Body();
        body.setDigitTokenRequest(new DigitTokenRequest());
        s.setBody(body);
        // A digest is fetched first, with a new login on auth errors.
        return service
                .getDigitToken(
                        s)
                .subscribeOn(Schedulers.newThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<SoapEnvelope> call(final Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                            @Override
                            public Observable<Response> call(Throwable throwable) {
                                return onAuthError(throwable.getMessage(), siteId);
                            }
                        }).flatMap(new Func1<Object, Observable<SoapEnvelope>>() {
                            @Override
                            public Observable<SoapEnvelope> call(Object o) {
                                SoapEnvelope s = new SoapEnvelope();
                                Body body = new Body();
                                body.setDigitTokenRequest(new DigitTokenRequest());
                                s.setBody(body);
                                return service.getDigitToken(
                                        s);
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<Object, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(Object object) {
                        // The digest value is not used below; only its arrival moves the chain on.
                        Observable<Response> observable;
                        // The same depth rule as the upload and download paths.
                        if (idParts.length > 3) {
                            observable = service.getItemRequestURL(item.getSharePointRest2010ID(), idParts[idParts.length - 1])
                                    .flatMap(new Func1<File.EntryElement, Observable<Response>>() {
                                        @Override
                                        public Observable<Response> call(File.EntryElement file) {
                                            String serverPath = file.getProperties().path + "/" + file.getProperties().name;
                                            return service.fileDeleteFromSharepointURL(serverPath);
                                        }
                                    })
                                    .observeOn(AndroidSchedulers.mainThread());
                        } else {
                            // Items with an id of three segments are deleted by their stored
                            // server path.
                            observable = service.fileDeleteFromSharepointURL(item.getServerPath())
                                    .observeOn(AndroidSchedulers.mainThread());
                        }
                        return observable;
                    }
                }).flatMap(new Func1<Response, Observable<Item>>() {
                    @Override
                    public Observable<Item> call(Response response) {
                        Observable ob;
                        // Only status 200 counts as deleted.
                        if (response.getStatus() == 200) {
                            ob = Observable.just(item);
                        } else {
                            // Any other status, such as 204, becomes an error carrying the reason
                            // phrase.
                            ob = Observable.error(new Exception(response.getReason()));
                        }
                        return ob;
                    }
                });

    }

    /**
     * Deletes the file at itemPath on the site's server after fetching a digest, signing in again
     * on 401 or 403. It is used by copyFile to remove a moved source.
     */
    @Override
    public Observable<Response> deleteFromServer(final int siteId, final String itemPath, String itemId, boolean isFolder, String eTag) {
        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        final Site site = realm.where(Site.class).equalTo("id", siteId).findFirst();
        final Sharepoint2010Interface service = ServiceFactory.createRetrofitService(Sharepoint2010Interface.class, site, context);

        SoapEnvelope s = new SoapEnvelope();
        Body body = new Body();
        body.setDigitTokenRequest(new DigitTokenRequest());
        s.setBody(body);
        // There is no subscribeOn here, so the digest request is subscribed on the caller's
        // thread.
        return service
                .getDigitToken(
                        s)

                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<SoapEnvelope> call(final Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                            @Override
                            public Observable<Response> call(Throwable throwable) {
                                return onAuthError(throwable.getMessage(), siteId);
                            }
                        }).flatMap(new Func1<Object, Observable<SoapEnvelope>>() {
                            @Override
                            public Observable<SoapEnvelope> call(Object o) {
                                SoapEnvelope s = new SoapEnvelope();
                                Body body = new Body();
                                body.setDigitTokenRequest(new DigitTokenRequest());
                                s.setBody(body);
                                return service.getDigitToken(
                                        s)
                                        .observeOn(AndroidSchedulers.mainThread());
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<SoapEnvelope, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(SoapEnvelope object) {
                        // The path is sent exactly as given.
                        return service.fileDeleteFromSharepointURL(itemPath)
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                });
    }

    /**
     * Checks a file out on the server and keeps a local working copy. A digest is fetched, the
     * item is looked up by list item id, a CheckOutFile SOAP call is made for its full URL, and
     * the file is then downloaded into the cache. The checked-out flag and the cached data are
     * committed together in Realm, and the listener gets "checkOutFile".
     */
    @Override
    public void checkOutFile(final Item item) {
        final Site site = getSiteOf(item);

        // The full page URL for the SOAP call is the server URL followed by the item's server
        // path.
        final String serverUrl = site.getServerURL();
        final String itemId = item.getId();
        final String[] idParts = getId(itemId);
        final int siteId = site.getId();

        final Sharepoint2010Interface service = ServiceFactory.createRetrofitService(Sharepoint2010Interface.class, site, context);

        SoapEnvelope s = new SoapEnvelope();
        Body body = new Body();
        body.setDigitTokenRequest(new DigitTokenRequest());
        s.setBody(body);

        // The digest request is retried after a new login on auth errors.
        service
                .getDigitToken(
                        s)
                .subscribeOn(Schedulers.newThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<SoapEnvelope> call(final Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                            @Override
                            public Observable<Response> call(Throwable throwable) {
                                return onAuthError(throwable.getMessage(), siteId);
                            }
                        }).flatMap(new Func1<Response, Observable<SoapEnvelope>>() {
                            @Override
                            public Observable<SoapEnvelope> call(Response soap) {
                                SoapEnvelope s = new SoapEnvelope();
                                Body body = new Body();
                                body.setDigitTokenRequest(new DigitTokenRequest());
                                s.setBody(body);
                                return service.getDigitToken(
                                        s);
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<SoapEnvelope, Observable<Response>>() {

                    @Override
                    public Observable<Response> call(final SoapEnvelope soapEnvelope) {
                        // The real Path and name come from the list item so that the check-out
                        // targets the current location.
                        return service
                                .getItemRequestURL(
                                        item.getSharePointRest2010ID(),
                                        idParts[idParts.length - 1])
                                .flatMap(new Func1<File.EntryElement, Observable<Response>>() {
                                    @Override
                                    public Observable<Response> call(File.EntryElement file) {
                                        // The path is the entry's Path plus its name.
                                        String serverPath = file.getProperties().path + "/" + file.getProperties().name;

                                        SoapEnvelope s = new SoapEnvelope();
                                        CheckoutRequest rq = new CheckoutRequest();
                                        // Doubled single quotes in the path are turned back into
                                        // single ones, so "O''Brien.docx" becomes "O'Brien.docx".
                                        rq.setPageUrl(serverUrl + serverPath.replace("''", "'"));
                                        // Requests a check-out to a local copy.
                                        rq.setCheckoutToLocal("true");
                                        // A fixed last-modified value is sent with every request.
                                        rq.setLastmodified("20 Jun 1982 12:00:00 GMT");
                                        Body b = new Body();
                                        b.setCheckoutRequest(rq);
                                        s.setBody(b);
                                        Log_OC.e("request", s.toString());
                                        // The download starts only after the check-out response
                                        // has arrived.
                                        return service.fileCheckOutURL(
                                                s,
                                                soapEnvelope.getBody().getDigitTokenResponse().getToken())
                                                .flatMap(new Func1<SoapEnvelope, Observable<Response>>() {
                                                    @Override
                                                    public Observable<Response> call(SoapEnvelope checkoutResponse) {
                                                        // Downloads the checked-out file from the same
                                                        // server path.
                                                        return service
                                                                .fileDownload(
                                                                        serverPath)
                                                                .subscribeOn(Schedulers.newThread())
                                                                .observeOn(AndroidSchedulers.mainThread());
                                                    }
                                                });
                                    }
                                })
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                })
                .flatMap(new Func1<Response, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(Response response) {
                        // The disk and Realm work is deferred until this observable is subscribed
                        // on a new thread.
                        Observable<Response> ob = Observable.create(new Observable.OnSubscribe<Response>() {
                            @Override
                            public void call(Subscriber<? super Response> subscriber) {
                                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                // The transaction covers both the flag and the cache update, so a
                                // failed write leaves neither in place.
                                realm.beginTransaction();
                                Item item = realm.where(Item.class).equalTo("id", itemId).findFirst();
                                // Set before the file is written; cancelTransaction below undoes
                                // it if the write fails.
                                item.getFile().getSharepointFile().setCheckedOut(true);
                                try {
                                    StringBuilder path = new StringBuilder();
                                    path.append(Tools.getCacheRootFolder(context));
                                    // The folder is the id up to its last "/".
                                    String pathToSave = item.getId().substring(0, item.getId().lastIndexOf("/"));
                                    path.append(pathToSave);
                                    java.io.File pts = new java.io.File(path.toString());
                                    if (!pts.exists()) {
                                        pts.mkdirs();
                                    }
                                    // append changes path itself, so from here on it also holds
                                    // "/" and the item id.
                                    java.io.File pts1 = new java.io.File(path.append("/").append(item.getItemId()).toString());
                                    if (!pts1.exists()) {
                                        pts1.createNewFile();
                                    }

                                    // Writes the bytes into the file named by the item id.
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
                                    // Rolls back the checked-out flag that was set above.
                                    realm.cancelTransaction();
                                    realm.close();
                                    subscriber.onError(e);
                                }
                            }
                        });
                        return ob.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
                    }
                })
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {
                        listener.onSuccess("checkOutFile");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log_OC.e(LOG_TAG, "checkOutFile(final Item item): " + e.getMessage());
                        // Retrofit errors have the server's message from
                        // Rest.getErrorFromRetrofitError appended.
                        if (e instanceof RetrofitError) {
                            Rest.Error error = Rest.getErrorFromRetrofitError(((RetrofitError) e));
                            listener.onError("checkOutFile-errorMessage", e.getMessage() + " " + error.getMessage());
                        } else {
                            listener.onError("checkOutFile-errorMessage", e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(Response response) {

                    }
                });
    }

    /**
     * Uploads the cached working copy and then checks the file in. It needs a cached file at the
     * cache root plus the item id, and otherwise reports "File not exists". After the digest, the
     * item is looked up, the file is uploaded to its server path, and CheckInFile runs. The Realm
     * flag is cleared for each response.
     */
    @Override
    public void checkInFile(final Item item) {
        final Site site = getSiteOf(item);
        final String serverUrl = site.getServerURL();
        final String itemId = item.getId();
        final String[] idParts = getId(itemId);
        final int siteId = site.getId();

        final Sharepoint2010Interface service = ServiceFactory.createRetrofitService(Sharepoint2010Interface.class, site, context);

        // The working copy is expected at the cache root followed by the full item id.
        java.io.File f = new java.io.File(Tools.getCacheRootFolder(context) + item.getId());
        // Nothing is sent when the cached copy is missing.
        if (f.exists()) {
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            String mimeType = myMime.getMimeTypeFromExtension(item.getName().substring(item.getName().lastIndexOf(".") + 1));
            if (mimeType == null) {
                mimeType = "*/*";
            }
            // A plain TypedFile with no progress reporting.
            final TypedFile fileToSend = new TypedFile(mimeType, f);
            SoapEnvelope s = new SoapEnvelope();
            Body body = new Body();
            body.setDigitTokenRequest(new DigitTokenRequest());
            s.setBody(body);
            Observable<SoapEnvelope> tokenObs = service.getDigitToken(
                    s)
                    .subscribeOn(Schedulers.newThread())
                    .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                        @Override
                        public Observable<SoapEnvelope> call(Observable<? extends Throwable> observable) {
                            return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                                @Override
                                public Observable<Response> call(Throwable throwable) {
                                    return onAuthError(throwable.getMessage(), siteId);
                                }
                            }).flatMap(new Func1<Object, Observable<SoapEnvelope>>() {
                                @Override
                                public Observable<SoapEnvelope> call(Object o) {
                                    SoapEnvelope s = new SoapEnvelope();
                                    Body body = new Body();
                                    body.setDigitTokenRequest(new DigitTokenRequest());
                                    s.setBody(body);
                                    return service.getDigitToken(
                                            s);
                                }
                            });
                        }
                    });

            // The digest is stored, the item looked up, and the file uploaded and checked in, in
            // that order.
            tokenObs.observeOn(AndroidSchedulers.mainThread())
                    .flatMap(new Func1<SoapEnvelope, Observable<Response>>() {
                        @Override
                        public Observable<Response> call(final SoapEnvelope soapEnvelope) {
                            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                            realm.beginTransaction();
                            // The fresh digest is saved on the site's SharePoint settings.
                            site.getSharepointSite().setDigitToken(soapEnvelope.getBody().getDigitTokenResponse().getToken());
                            realm.commitTransaction();
                            // The item is looked up by list item id to get its real path.
                            return service.getItemRequestURL(
                                    item.getSharePointRest2010ID(),
                                    idParts[idParts.length - 1])
                                    .flatMap(new Func1<File.EntryElement, Observable<Response>>() {
                                        @Override
                                        public Observable<Response> call(File.EntryElement file) {
                                            String serverPath = file.getProperties().path + "/" + file.getProperties().name;

                                            SoapEnvelope s = new SoapEnvelope();
                                            CheckInRequest rq = new CheckInRequest();
                                            // The same quote handling as for check-out.
                                            rq.setPageUrl(serverUrl + serverPath.replace("''", "'"));
                                            rq.setComment("Completed revision.");
                                            // The check-in type sent is "0".
                                            rq.setCheckinType("0");
                                            Body b = new Body();
                                            b.setCheckInRequest(rq);
                                            s.setBody(b);
                                            Log_OC.e("request", s.toString());
                                            // The upload goes to the same server path that the
                                            // check-in then names.
                                            return service.fileUpload(serverPath, fileToSend)
                                                    .flatMap(new Func1<Response, Observable<Response>>() {
                                                        // The file is checked in only after the upload
                                                        // succeeds.
                                                        @Override
                                                        public Observable<Response> call(final Response uploaded) {
                                                            return service.fileCheckInURL(
                                                                    s,
                                                                    soapEnvelope.getBody().getDigitTokenResponse().getToken())
                                                                    .map(new Func1<SoapEnvelope, Response>() {
                                                                        @Override
                                                                        public Response call(SoapEnvelope checkin) {
                                                                            // The check-in SOAP reply is discarded, and the
                                                                            // upload response is passed on.
                                                                            return uploaded;
                                                                        }
                                                                    })
                                                                    .observeOn(AndroidSchedulers.mainThread());
                                                        }
                                                    });
                                        }
                                    }).observeOn(AndroidSchedulers.mainThread());
                        }
                    })
                    .subscribe(new Subscriber<Response>() {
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
                        public void onNext(Response response) {
                            // The checked-out flag is cleared in Realm for each response.
                            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                            realm.beginTransaction();
                            Item item = realm.where(Item.class).equalTo("id", itemId).findFirst();
                            item.getFile().getSharepointFile().setCheckedOut(false);
                            realm.commitTransaction();
                            realm.close();
                        }
                    });
        } else {
            // The error tag here is "checkInFile", without the "-errorMessage" suffix used for
            // other failures.
            listener.onError("checkInFile", "File not exists");
        }
    }

    /**
     * Cancels a check-out on the server. A digest is fetched, the item is looked up, and an
     * UndoCheckOut SOAP call is sent for its full URL. Each reply clears the checked-out flag in
     * Realm, and completion is reported as "undoCheckout".
     */
    @Override
    public void undoCheckout(final Item item) {
        final Site site = getSiteOf(item);
        final String serverUrl = site.getServerURL();
        final int siteId = site.getId();
        final String itemId = item.getId();
        final String[] idParts = getId(itemId);

        final Sharepoint2010Interface service = ServiceFactory.createRetrofitService(Sharepoint2010Interface.class, site, context);

        SoapEnvelope s = new SoapEnvelope();
        Body body = new Body();
        body.setDigitTokenRequest(new DigitTokenRequest());
        s.setBody(body);

        service
                .getDigitToken(
                        s)
                .subscribeOn(Schedulers.newThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<SoapEnvelope> call(final Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                            @Override
                            public Observable<Response> call(Throwable throwable) {
                                return onAuthError(throwable.getMessage(), siteId);
                            }
                        }).flatMap(new Func1<Object, Observable<SoapEnvelope>>() {
                            @Override
                            public Observable<SoapEnvelope> call(Object o) {
                                SoapEnvelope s = new SoapEnvelope();
                                Body body = new Body();
                                body.setDigitTokenRequest(new DigitTokenRequest());
                                s.setBody(body);
                                return service.getDigitToken(
                                        s);
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<SoapEnvelope, Observable<SoapEnvelope>>() {
                    @Override
                    public Observable<SoapEnvelope> call(final SoapEnvelope soapEnvelope) {
                        // The real path comes from the list item.
                        return service.getItemRequestURL(
                                item.getSharePointRest2010ID(),
                                idParts[idParts.length - 1])
                                .flatMap(new Func1<File.EntryElement, Observable<SoapEnvelope>>() {
                                    @Override
                                    public Observable<SoapEnvelope> call(File.EntryElement file) {
                                        String serverPath = file.getProperties().path + "/" + file.getProperties().name;

                                        SoapEnvelope s = new SoapEnvelope();
                                        UndoCheckoutRequest rq = new UndoCheckoutRequest();
                                        // The same quote handling as for check-out.
                                        rq.setPageUrl(serverUrl + serverPath.replace("''", "'"));
                                        Body b = new Body();
                                        b.setUndoCheckoutRequest(rq);
                                        s.setBody(b);
                                        // The digest travels with the envelope.
                                        return service.fileUndoCheckOutURL(
                                                s,
                                                soapEnvelope.getBody().getDigitTokenResponse().getToken());
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                })
                .subscribe(new Subscriber<SoapEnvelope>() {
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
                    public void onNext(SoapEnvelope response) {
                        // Clears the flag for each reply.
                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                        realm.beginTransaction();
                        Item item = realm.where(Item.class).equalTo("id", itemId).findFirst();
                        item.getFile().getSharepointFile().setCheckedOut(false);
                        realm.commitTransaction();
                        realm.close();
                    }
                });
    }


    @Override
    public void checkoutUserComment(Site site) {

    }

    /**
     * Renames a list item through an UpdateListItems SOAP batch holding a single Update method. It
     * is sent on the same endpoint as the list collection request, with no digest and no retry.
     * For id "a/5/Docs/42" and title "new", the fields are ID "42" and BaseName "new".
     */
    @Override
    public void renameItem(final Item item, String title) {
        final Site site = getSiteOf(item);
        final String[] idParts = getId(item.getId());
        final Sharepoint2010Interface service = ServiceFactory.createRetrofitService(Sharepoint2010Interface.class, site, context);
        SoapEnvelope s = new SoapEnvelope();
        Body b = new Body();
        UpdateListItems item1 = new UpdateListItems();
        List<Method> methods = new ArrayList<>();
        List<Field> fields = new ArrayList<>();
        // The last id segment is the list item ID. BaseName is the new name without its path.
        fields.add(new Field(idParts[idParts.length - 1], "ID"));
        fields.add(new Field(title, "BaseName"));
        // The batch holds one Update method.
        methods.add(new Method("1", "Update", fields));
        // The batch values are passed to Batch as they stand.
        Batch batch = new Batch(methods, "continue", "1");
        item1.setBatch(batch);
        // The list name is the root folder of the item's server path.
        item1.setListName(Tools.getRootFolderFromPath(item.getServerPath()));
        b.setUpdateListItems(item1);
        s.setBody(b);

        // The endpoint is reused because it accepts any SOAP body for this service.
        service
                .getRootFolderRequestURL(s)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SoapEnvelope>() {
                    @Override
                    public void onCompleted() {
                        listener.onSuccess("renameItem");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log_OC.e(LOG_TAG, "renameItem(Item item, String title): " + e.getMessage());
                        // "Not Found" errors show a snackbar and get the FILESEARCHFAIL tag.
                        if (e.getMessage().contains("Not Found")) {
                            Snackbar.make(((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content)
                                    , context.getString(com.cyravia.mcm.R.string.file_not_exists), Snackbar.LENGTH_LONG).show();
                            listener.onError("renameItem-errorMessage-FILESEARCHFAIL", e.getMessage());
                        } else {
                            listener.onError("renameItem", e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(SoapEnvelope soapEnvelope) {

                    }
                });
    }

    /**
     * Searches the site for entries whose title contains the given text. The search envelope is
     * posted as a raw string, signing in again on auth errors. Each relevant result becomes an
     * Item with a server path relative to the site, the items are synced through
     * SyncTool.syncSearchItems, and the list is passed to searchListener. Returns the
     * subscription.
     */
    @Override
    public Subscription search(final Site site, String title) {
        final int siteId = site.getId();
        // The server URL is stripped from each result path.
        final String siteName = site.getServerURL();
        final Sharepoint2010Interface service = ServiceFactory.createRetrofitService(Sharepoint2010Interface.class, site, context);
        // the title sits in an XML query nested inside the SOAP XML, so it is escaped for both levels
        String escapedTitle = title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("&", "&amp;");
        SoapEnvelope s = new SoapEnvelope();
        Body b = new Body();
        QueryEx query = new QueryEx();
        query.setQueryXml("<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body><QueryEx xmlns=\"http://microsoft.com/webservices/OfficeServer/QueryService\"><queryXml>&lt;QueryPacket xmlns=&quot;urn:Microsoft.Search.Query&quot;&gt;&lt;Query&gt;&lt;Context&gt;&lt;QueryText type=&quot;STRING&quot; language=&quot;en-us&quot;&gt;title:*" + escapedTitle + "* AND isDocument=false&lt;/QueryText&gt;&lt;/Context&gt;&lt;Range&gt;&lt;StartAt&gt;1&lt;/StartAt&gt;&lt;Count&gt;500&lt;/Count&gt;&lt;/Range&gt;&lt;/Query&gt;&lt;/QueryPacket&gt;</queryXml></QueryEx></soap:Body></soap:Envelope>");
        b.setQueryEx(query);
        s.setBody(b);
        // The request asks for results starting at 1, up to a count of 500. In the query, the
        // escaped title sits between "*" wildcards.
        TypedString localQuery = new TypedString("<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body><QueryEx xmlns=\"http://microsoft.com/webservices/OfficeServer/QueryService\"><queryXml>&lt;QueryPacket xmlns=&quot;urn:Microsoft.Search.Query&quot;&gt;&lt;Query&gt;&lt;Context&gt;&lt;QueryText type=&quot;STRING&quot; language=&quot;en-us&quot;&gt;title:*" + escapedTitle + "* AND isDocument=false&lt;/QueryText&gt;&lt;/Context&gt;&lt;Range&gt;&lt;StartAt&gt;1&lt;/StartAt&gt;&lt;Count&gt;500&lt;/Count&gt;&lt;/Range&gt;&lt;/Query&gt;&lt;/QueryPacket&gt;</queryXml></QueryEx></soap:Body></soap:Envelope>");
        // This raw string is what gets posted.
        return service
                .search(localQuery)
                .subscribeOn(Schedulers.newThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<Response> call(final Observable<? extends Throwable> observable) {
                        // Only the login response triggers resubscription; no second search
                        // request is made here.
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
                        // Each RelevantResults entry becomes one file item.
                        List<RelevantResults> items = soapEnvelope.getBody().getQueryExResponse().getDiffgram().getResults();
                        List<Item> result = new ArrayList<>();
                        for (RelevantResults i : items) {
                            Item item = new Item();
                            // A result path of "U/Docs/x.docx" with site URL "U" becomes
                            // "/Docs/x.docx".
                            item.setServerPath(preparePath(i.getPath(), siteName));
                            // The id is built from the site id and that relative path.
                            item.setId(Rest.generateItemId(siteId, item.getServerPath()));
                            item.setFolderFlag(false);
                            item.setName(i.getTitle());
                            item.setFile(new com.cyravia.mcm.model.File());
                            item.getFile().setTitle(i.getTitle());
                            item.setFormat(i.getFormat());
                            item.getFile().setSize(i.getSize());
                            item.getFile().setCreatedDate(Tools.parseMcmDateToLong(i.getCreatedDate()));
                            item.setLastModified(Tools.parseMcmDateToLong(i.getLastModifiedDate()));
                            result.add(item);
                        }
                        // Synced before the list reaches the listener.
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

                        // Search errors go to searchListener, not to listener.
                        searchListener.onError(e.getMessage());
                    }

                    @Override
                    public void onNext(List<Item> result) {
                        // The whole list arrives in a single callback.
                        searchListener.onSuccess(result);
                    }
                });
    }

    /**
     * Takes the first segment after the leading "/": "/Docs/x" gives "Docs". A path with no
     * segment after the slash throws ArrayIndexOutOfBoundsException.
     */
    private String prepareSearchId(String id, String siteUrl) {
        return preparePath(id, siteUrl).split("/")[1];
    }

    /**
     * Makes a path relative to the site by removing the site URL and making sure it starts with
     * "/".
     */
    private String preparePath(String path, String siteUrl) {
        // replace removes every occurrence of siteUrl, not just a leading one.
        String s = path.replace(siteUrl, "");
        if (!s.startsWith("/")) {
            s = "/" + s;
        }
        return s;
    }


    /**
     * Required before any call that reports a result.
     */
    @Override
    public void setListener(serviceResultListener listener) {
        this.listener = listener;

    }

    /**
     * Used only by search.
     */
    @Override
    public void setSearchListener(searchResultListener listener) {
        searchListener = listener;
    }

    /**
     * Must be an Activity for the dialog, snackbar and UI-thread paths.
     */
    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Builds the existence check used before a copy. For files it fetches the item's metadata. For
     * folders with an id of more than three segments it uses checkIfFolderExists. For library
     * roots it calls GetFormCollection and maps any answer to a synthetic response. Failures other
     * than auth errors end the observable with an error.
     */
    @Override
    public Observable<Response> checkIfExists(Item item) {
        final Site site = getSiteOf(item);
        final int siteId = site.getId();
        final String shaarePointRestId = item.getSharePointRest2010ID();
        final String itemId = item.getId();
        final String[] idParts = getId(itemId);

        final Sharepoint2010Interface service = ServiceFactory.createRetrofitService(Sharepoint2010Interface.class, site, context);
        final boolean isFolder = item.isFolderFlag();
        final String itemPath = item.getServerPath();
        final String itemName = item.getName();
        final ArrayList<Observable<Response>> list = new ArrayList<>();

        // Files are checked by list key and list item id.
        if (!isFolder) {
            Observable<Response> observable;
            // This retry only signs in again; the login response triggers the resubscription.
            observable = service.getItemRequestURLMetadata(item.getSharePointRest2010ID(), idParts[idParts.length - 1])
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                        @Override
                        public Observable<Response> call(final Observable<? extends Throwable> observable) {
                            return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                                @Override
                                public Observable<Response> call(Throwable throwable) {
                                    return onAuthError(throwable.getMessage(), siteId);
                                }
                            });
                        }
                    });
            list.add(0, observable);
        } else {
            SharepointFileNameHelper.createLibraryForRestName(idParts[2]);
            // Nested folders are matched by path and name within their list.
            if (idParts.length > 3) {
                // Emits a response whose reason is "Exists" or "Not Found".
                Observable<Response> observable = checkIfFolderExists(itemPath, itemName, shaarePointRestId, service);
                list.add(0, observable);
            } else {
                // Library roots are checked by requesting the form collection of a list with the
                // item's name.
                SoapEnvelope s = new SoapEnvelope();
                Body b = new Body();
                GetFormCollection getFormCollection = new GetFormCollection();
                getFormCollection.setListName(item.getName());
                b.setGetFormCollection(getFormCollection);
                s.setBody(b);
                Observable<Response> observable = service.getRootForms(
                        s)
                        .subscribeOn(Schedulers.newThread())
                        .retryWhen(new Func1<Observable<? extends Throwable>, Observable<Response>>() {
                            @Override
                            public Observable<Response> call(final Observable<? extends Throwable> observable) {
                                // A new login triggers resubscription to the form request.
                                return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                                    @Override
                                    public Observable<Response> call(Throwable throwable) {
                                        return onAuthError(throwable.getMessage(), siteId);
                                    }
                                });
                            }
                        })
                        .flatMap(new Func1<SoapEnvelope, Observable<Response>>() {
                            @Override
                            public Observable<Response> call(SoapEnvelope soapEnvelope) {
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
                                // A synthetic 201 response with no headers and a body stream that
                                // returns null, so callers must not read its body.
                                Response r = new Response("url", 201, "reason", new ArrayList<>(), input);
                                return Observable.just(r);
                            }
                        });
                list.add(0, observable);
            }
        }
        // The list always holds exactly one observable at this point.
        return list.get(0);
    }

    /**
     * Looks for a folder with the given name directly under path in the given list. It emits one
     * synthetic 201 response whose reason is "Exists" when the query returned any entry and "Not
     * Found" otherwise. Callers compare getReason.
     */
    private Observable<Response> checkIfFolderExists(String path, final String name, String sharepointId, Sharepoint2010Interface service) {
        // Path and Name are both compared for equality in the OData filter.
        String query = "ContentType eq 'Folder' and Path eq '" + path + "' and Name eq '" + name + "'";
        Observable<Response> oblist = service.getFolderRequestURL(
                sharepointId,
                query)
                .concatMap(new Func1<Folder, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(final Folder file) {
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
                        Observable<Response> ob;
                        // Any entry counts as a match.
                        if (file != null && file.getEntries() != null && file.entries.size() > 0) {
                            // The body of these responses is a stub whose in returns null.
                            Response r = new Response("url", 201, "Exists", new ArrayList<>(), input);
                            ob = Observable.just(r);
                        } else {
                            Response r = new Response("url", 201, "Not Found", new ArrayList<>(), input);
                            ob = Observable.just(r);
                        }
                        return ob;
                    }

                });
        oblist.subscribeOn(AndroidSchedulers.mainThread());
        return oblist;
    }

    /**
     * Checks whether an item exists and reports the result to the listener, tagged with the
     * caller's place and list position. It uses the same checks as the observable version, except
     * that nested folders are fetched by their own item id and compared by path.
     */
    @Override
    public void checkIfExists(final Item item, final String callPlace, final int position) {
        final Site site = getSiteOf(item);
        final int siteId = site.getId();
        final String itemId = item.getId();
        final String[] idParts = getId(itemId);

        final Sharepoint2010Interface service = ServiceFactory.createRetrofitService(Sharepoint2010Interface.class, site, context);
        final boolean isFolder = item.isFolderFlag();
        final ArrayList<Observable<Response>> list = new ArrayList<>();

        if (!isFolder) {
            Observable<Response> observable;
            // The file check reads metadata by list item id.
            observable = service.getItemRequestURLMetadata(item.getSharePointRest2010ID(), idParts[idParts.length - 1])
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                        @Override
                        public Observable<Response> call(final Observable<? extends Throwable> observable) {
                            return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                                @Override
                                public Observable<Response> call(Throwable throwable) {
                                    return onAuthError(throwable.getMessage(), siteId);
                                }
                            });
                        }
                    });
            list.add(0, observable);
        } else {
            SharepointFileNameHelper.createLibraryForRestName(idParts[2]);
            // Nested folders are fetched by their stored item id.
            if (idParts.length > 3) {
                Observable<Response> observable;
                // The answer is turned into an "OK" or "Not Found" response by comparing paths.
                observable = service
                        .getItemRequestURL(
                                item.getSharePointRest2010ID(),
                                item.getItemId())
                        .map(new Func1<File.EntryElement, Response>() {
                            @Override
                            public Response call(File.EntryElement element) {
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
                                // The server location is the entry's Path plus its title.
                                String path = element.getProperties().path;
                                path = path + "/" + element.title;
                                String itemPath = item.getServerPath() + "/" + item.getName();
                                // For Path "/Docs", title "A", server path "/Docs" and name "A",
                                // both sides read "/Docs/A", giving "OK".
                                if (path.equals(itemPath)) {
                                    return new Response("url", 201, "OK", new ArrayList<>(), input);
                                } else {
                                    return new Response("url", 201, "Not Found", new ArrayList<>(), input);
                                }
                            }
                        })
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                            @Override
                            public Observable<Response> call(final Observable<? extends Throwable> observable) {
                                return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                                    @Override
                                    public Observable<Response> call(Throwable throwable) {
                                        return onAuthError(throwable.getMessage(), siteId);
                                    }
                                });
                            }
                        });
                list.add(0, observable);
            } else {
                // Library roots use the form-collection request.
                SoapEnvelope s = new SoapEnvelope();
                Body b = new Body();
                GetFormCollection getFormCollection = new GetFormCollection();
                getFormCollection.setListName(item.getName());
                b.setGetFormCollection(getFormCollection);
                s.setBody(b);
                Observable<Response> observable = service.getRootForms(
                        s)
                        .subscribeOn(Schedulers.newThread())
                        .retryWhen(new Func1<Observable<? extends Throwable>, Observable<Response>>() {
                            @Override
                            public Observable<Response> call(final Observable<? extends Throwable> observable) {
                                return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                                    @Override
                                    public Observable<Response> call(Throwable throwable) {
                                        return onAuthError(throwable.getMessage(), siteId);
                                    }
                                });
                            }
                        })
                        .map(new Func1<SoapEnvelope, Response>() {
                            @Override
                            public Response call(SoapEnvelope soapEnvelope) {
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
                                // Any form-collection answer becomes a synthetic 201 response.
                                return new Response("url", 201, "reason", new ArrayList<>(), input);
                            }
                        })
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                            @Override
                            public Observable<Response> call(final Observable<? extends Throwable> observable) {
                                return observable.flatMap(new Func1<Throwable, Observable<Response>>() {
                                    @Override
                                    public Observable<Response> call(Throwable throwable) {
                                        return onAuthError(throwable.getMessage(), siteId);
                                    }
                                });
                            }
                        });
                list.add(0, observable);
            }
        }
        // Reports from onCompleted and onError only; the reason inside a synthetic response does
        // not change which tag is sent.
        list.get(0).subscribe(new Subscriber<Response>() {
            @Override
            public void onCompleted() {
                if (!isFolder) {
                    // The tag is "fileExists;name;id;callPlace;position", for example
                    // "fileExists;a.txt;a/5/Docs/42;list;3", with ";FOLDER" added for folders.
                    listener.onSuccess("fileExists;" + item.getName() + ";" + item.getId() + ";" + callPlace + ";" + position);
                } else {
                    listener.onSuccess("fileExists;" + item.getName() + ";" + item.getId() + ";" + callPlace + ";" + position + ";" + "FOLDER");
                }
            }

            @Override
            public void onError(Throwable e) {
                Log_OC.e(LOG_TAG, "checkIfExists(final Item item, final String callPlace, final int position): " + e.getMessage());
                if (!isFolder) {
                    listener.onError("fileExists;" + item.getName(), e.getMessage());
                } else {
                    // For folders, "FOLDER" is appended straight onto the error message without a
                    // separator.
                    listener.onError("fileExists;" + item.getName(), e.getMessage() + "FOLDER");
                }
            }

            @Override
            public void onNext(Response o) {
            }
        });
    }

    /**
     * Parses the second id segment as the site id and loads that Site: "a/5/Docs/42" gives 5. A
     * non-numeric segment throws NumberFormatException.
     */
    private Site getSiteOf(Item item) {
        // The id must have at least two segments.
        int siteId = Integer.parseInt(item.getId().split("/")[1]);
        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        Site s = realm.where(Site.class).equalTo("id", siteId).findFirst();
        realm.close();
        return s;
    }

    /**
     * Builds the login envelope for the site's mode: an empty GetWeb for basic and client
     * certificate, a Login with credentials for forms, and a WS-Trust token request for Office 365.
     * Any other mode gives an empty envelope.
     */
    private SoapEnvelope getAuthEnvelop(Site site) {
        // The mode number decides which envelope is built.
        int authType = site.getSharepointSite().getAuthenticationMode();
        SoapEnvelope soapE = new SoapEnvelope();
        if (authType == SourceFragment.AuthenticationType.BASIC_AUTHENTICATION.getId() || authType == SourceFragment.AuthenticationType.CLIENTCERTIFICATE.getId()) {
            GetWeb web = new GetWeb();
            // Basic and client-certificate modes send a GetWeb call with an empty body.
            String bodyString = "";
            web.setBody(bodyString);
            Body body = new Body();
            body.setWeb(web);
            soapE.setBody(body);
        } else if (authType == SourceFragment.AuthenticationType.FORMS_AUTHENTICATION.getId()) {
            // Forms mode sends the stored username and password in a Login call.
            Login login = new Login();
            login.setUsername(site.getUsername());
            login.setPassword(site.getPassword());
            Body body = new Body();
            body.setLogin(login);
            soapE.setBody(body);
        } else if (authType == SourceFragment.AuthenticationType.OFFICE_365.getId()) {
            // The Office 365 header carries the WS-Trust action, the reply address, the target and
            // the security token.
            Header h = new Header();
            Action action = new Action("1", "http://schemas.xmlsoap.org/ws/2005/02/trust/RST/Issue");
            ReplyTo rt = new ReplyTo("http://www.w3.org/2005/08/addressing/anonymous");
            To t = new To("1", "https://login.microsoftonline.com/extSTS.srf");
            // The stored credentials go into a UsernameToken inside the security header.
            Security s = new Security("1", new UsernameToken(site.getUsername(), site.getPassword()));
            h.setAction(action);
            h.setReplyTo(rt);
            h.setTo(t);
            h.setSecurity(s);
            Body b = new Body();
            RequestSecurityToken rst = new RequestSecurityToken();
            String serverUrl = site.getServerURL();
            // AppliesTo names the site's server URL as the scope of the issued token.
            AppliesTo at = new AppliesTo(new EndpointReference(serverUrl));
            rst.setAppliesTo(at);
            rst.setKeyType("http://schemas.xmlsoap.org/ws/2005/05/identity/NoProofKey");
            rst.setRequestType("http://schemas.xmlsoap.org/ws/2005/02/trust/Issue");
            rst.setTokenType("urn:oasis:names:tc:SAML:1.0:assertion");
            b.setRequestSecurityToken(rst);
            soapE.setHeader(h);
            soapE.setBody(b);
        }
        return soapE;
    }

    /**
     * Decides how a retryWhen handler reacts to an error message. A message containing "401" or
     * "403" returns the login observable from getAuthService, which may be null. "end of stream"
     * gives an observable that fails with that message. Any other message is thrown as a
     * RuntimeException, which ends the chain with an error.
     */
    private Observable<Response> onAuthError(String message, int siteId) {
        Observable result;
        // Matching is by substring, so "HTTP 401 Unauthorized" signs in again while "404 Not
        // Found" is rethrown.
        if (message.contains("401") || message.contains("403")) {
            result = getAuthService(siteId);
        } else if (message.contains("end of stream")) {
            // Emitting an error here ends the retry loop with a RuntimeException carrying "end of
            // stream".
            result = Observable.create(new Observable.OnSubscribe<Response>() {
                @Override
                public void call(Subscriber<? super Response> subscriber) {
                    subscriber.onError(new RuntimeException("end of stream"));
                }
            });
        } else {
            // Thrown inside the handler's flatMap, so it reaches the subscriber as onError.
            throw new RuntimeException(message);
        }
        return result;
    }

    /**
     * Builds the login call for the site's authentication mode. Web forms share the
     * forms-authentication call; a client certificate signs in as basic does. An unknown mode
     * returns null. checkAuthorization then subscribes
     * to nothing, and retry handlers that use the result directly get a null observable.
     */
    private Observable<Response> getAuthService(int siteId) {
        // Loaded through getSite, whose Realm instance stays open.
        final Site s = getSite(siteId);
        int authType = s.getSharepointSite().getAuthenticationMode();
        final AuthenticationService authenticationService = ServiceFactory.createRetrofitService(AuthenticationService.class, s, context);
        Observable<Response> result;
        if (authType == SourceFragment.AuthenticationType.BASIC_AUTHENTICATION.getId()) {
            result = authenticationService.checkBasicAuthentication(getAuthEnvelop(s));
        } else if (authType == SourceFragment.AuthenticationType.FORMS_AUTHENTICATION.getId() || authType == SourceFragment.AuthenticationType.WEB_FORMS.getId()) {
            result = authenticationService.checkFormsAuthentication(getAuthEnvelop(s));
        } else if (authType == SourceFragment.AuthenticationType.OFFICE_365.getId()) {

            // Targets the public login host instead of the site.
            final AuthenticationService office365Service = ServiceFactory.createRetrofitService(AuthenticationService.class, s, "https://login.microsoftonline.com", context, false);
            // Bound to the site so that the cookie request goes to the site itself.
            final AuthenticationService cookieService = ServiceFactory.createRetrofitService(AuthenticationService.class, s, context);
            result = office365Service.checkOffice365Authentication(getAuthEnvelop(s))
                    .flatMap(new Func1<SoapEnvelope, Observable<Response>>() {
                        @Override
                        public Observable<Response> call(SoapEnvelope soapEnvelope) {
                            // A SOAP fault from the login service is rethrown with its detail
                            // text.
                            if (soapEnvelope.getBody().getFault() != null) {
                                throw new RuntimeException(soapEnvelope.getBody().getFault().getDetail().getText());
                            }
                            // The token value is posted as a raw string to fetch the site cookie.
                            TypedString token = new TypedString(soapEnvelope.getBody().getRequestSecurityTokenResponse().getRequestedSecurityToken().getBinarySecurityToken().getValue());
                            return cookieService.getOfficeCookie(token);
                        }
                    });
        } else if (authType == SourceFragment.AuthenticationType.CLIENTCERTIFICATE.getId()) {
            // Over the connection that the site's client certificate secures, with the user's credentials.
            result = authenticationService.checkBasicAuthentication(getAuthEnvelop(s));
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Loads a Site by id. Unlike getSiteOf, it leaves the Realm instance open, so the returned
     * managed object stays readable.
     */
    private Site getSite(int siteId) {
        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        // Returns null when no site has this id.
        return realm.where(Site.class).equalTo("id", siteId).findFirst();
    }

    /**
     * Splits an item id on "/" and removes spaces from the third segment only: "a/5/My Docs/42"
     * gives "a", "5", "MyDocs" and "42". Ids with fewer than three segments throw
     * ArrayIndexOutOfBoundsException.
     */
    private String[] getId(String id) {
        String[] idPart = id.split("/");
        // Only the third segment is changed; later segments keep their spaces.
        idPart[2] = idPart[2].replace(" ", "");

        return idPart;
    }

    /**
     * Removes characters the server does not accept from a file name.
     */
    private String getFileNameSharePoint(String fileName) {
        return SharepointFileNameHelper.removeNotAcceptedCharacters(fileName);
    }

    /**
     * Checks that a file lies inside a base folder by comparing canonical paths, which resolve
     * ".." and symbolic links. Returns false when either path cannot be resolved.
     */
    private boolean isInsideFolder(java.io.File base, java.io.File file) {
        try {
            String basePath = base.getCanonicalPath();
            // The trailing separator stops a sibling such as "/data/cache2/x" from passing for
            // base "/data/cache".
            if (!basePath.endsWith(java.io.File.separator)) {
                basePath = basePath + java.io.File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            // A failure to resolve is treated as outside, so copyFile rejects the name.
            return false;
        }
    }

    @Override
    public Observable<CollectionsListData> testMethodGetListDataURL(Site site) {
        return null;
    }

    /**
     * Creates the folders through createFoldersList, one at a time in list order.
     */
    @Override
    public Observable<Response> createFolderList(Site siteTo, List<Item> folders, Item itemTo, HashMap<String, String> pathToId) {
        return createFoldersList(siteTo, folders, itemTo);
    }

    /**
     * Deletes several items at once and reports each success as "deleteItemFromRealm-" followed by
     * its id, then "deleteRemoteFile" when all have finished. The first failure reports
     * "deleteRemoteFile" with its message. Returns null.
     */
    @Override
    public Observable<Response> deleteItemsFromServer(final List<Item> itemsToDelete) {
        // flatMap runs the deletions in parallel, so items may be reported in any order.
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
                        // The item id follows the "-", so the listener can remove that item
                        // locally.
                        listener.onSuccess("deleteItemFromRealm" + "-" + item.getId());
                    }
                });
        // Results arrive only through the listener.
        return null;
    }

    /**
     * Wraps one item in a list and delegates, so it reports the same tags and also returns null.
     */
    @Override
    public Observable<Response> deleteItemFromServer(Item itemToDelete) {
        List<Item> items = new ArrayList<>();
        items.add(itemToDelete);
        return deleteItemsFromServer(items);
    }
}
