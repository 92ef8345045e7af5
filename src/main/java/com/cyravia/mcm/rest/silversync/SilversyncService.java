/*
 * Implements ServiceInterface for sites whose server offers an API description, a token endpoint
 * and separate metadata and data provider URLs, using Retrofit requests wrapped in RxJava
 * Observables and storing results in Realm. checkAuthorization trades a stored refresh token for
 * an access token. getRootLists first stores the four endpoint URLs from the API description, then
 * lists the root folders, and later listing, upload and download calls read those stored URLs back
 * from Realm. Listings turn server JSON into Items, derive each id from the backslash path, and
 * hand the list to SyncTool. Copy and move download each file locally and upload it through the
 * target site type's service, walking folder trees recursively for folders, and most outcomes
 * reach callers only through the listener.
 */
package com.cyravia.mcm.rest.silversync;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.webkit.MimeTypeMap;

import com.cyravia.mcm.R;
import com.cyravia.mcm.fragments.SourcesFragment;
import com.cyravia.mcm.model.File;
import com.cyravia.mcm.model.Folder;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.model.ItemAction;
import com.cyravia.mcm.model.Mapper;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.model.User;
import com.cyravia.mcm.rest.CountingTypedFile;
import com.cyravia.mcm.rest.ProgressListener;
import com.cyravia.mcm.rest.ServiceFactory;
import com.cyravia.mcm.rest.ServiceInterface;
import com.cyravia.mcm.rest.SiteServiceFactory;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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

public class SilversyncService implements ServiceInterface {

    /**
     * Tag used by every log call in this class; it is the runtime simple class name, so a subclass
     * would log under its own name.
     */
    public final String LOG_TAG = getClass().getSimpleName();
    /**
     * Receives every result and error. The callbacks here dereference it without a null check, so
     * setListener has to be called before any request starts.
     */
    private serviceResultListener listener;
    /**
     * Used to open Realm, read string resources and the cache folder, and is cast to Activity for
     * runOnUiThread in the download and upload paths. It must therefore be set through setContext,
     * with an Activity, before those calls.
     */
    private Context context;

    /**
     * Trades the site's stored refresh token for a new access token with a refresh_token grant
     * against the STS URL. onNext saves the token and the authorized flag, and onCompleted or
     * onError then report 'checkAuthorization' to the listener. The method returns null, so
     * callers get the outcome only through the listener.
     */
    @Override
    public Subscription checkAuthorization(Site site) {

        // These site fields are copied into finals up front, because the callbacks run later and
        // capture only these values and the id, not the Site object.
        final int siteId = site.getId();
        final String clientId = site.getSilversyncSite().getClientId();
        final String clientSecret = site.getSilversyncSite().getClient_secret();
        final String silversyncRefreshToken = site.getSilversyncSite().getSilversyncRefreshToken();
        final String scope = site.getSilversyncSite().getScope();

        getService(site.getId(), site.getSilversyncSite().getSilversyncStsUrl())
                .authorizeToken(clientId, clientSecret, "refresh_token",
                        silversyncRefreshToken, scope)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Response, Response>() {
                    // Identity step: each Response passes through unchanged.
                    @Override
                    public Response call(Response response) {
                        return response;
                    }
                }).subscribe(new Subscriber<Response>() {
            // Runs after onNext has stored the token, so by the time success is reported the Realm
            // update has already been attempted.
            @Override
            public void onCompleted() {
                Log_OC.i(LOG_TAG, "checkAuthorization(Site site): onCompleted");
                listener.onSuccess("checkAuthorization");
            }

            @Override
            public void onError(Throwable e) {

                Log_OC.e(LOG_TAG, "checkAuthorization(Site site): " + e.getMessage());

                // For HTTP failures the response body is parsed as JSON and its 'error' field is
                // preferred, so a body {"error":"invalid_grant"} is reported as 'invalid_grant'.
                // With no response, errorJson stays empty and new JSONObject("") throws.
                // errorMessage then stays empty and the exception message is reported instead.
                if (e instanceof RetrofitError) {
                    Response response = ((RetrofitError) e).getResponse();
                    String errorJson = "";
                    String errorMessage = "";
                    if (response != null) {
                        errorJson = Rest.convertToString(response.getBody());
                    }

                    try {
                        errorMessage = new JSONObject(errorJson).getString("error");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    if (errorMessage.isEmpty())
                        listener.onError("checkAuthorization", e.getMessage());
                    else
                        listener.onError("checkAuthorization", errorMessage);

                } else {
                    listener.onError("checkAuthorization", e.getMessage());
                }
            }

            @Override
            public void onNext(Response r) {
                String response = Rest.convertToString(r.getBody());

                try {
                    // optString yields an empty string when access_token is absent, so such a
                    // reply still marks the site authorized, with an empty token.
                    String token = new JSONObject(response).optString("access_token");
                    // A new Realm instance is opened for this callback and closed after the
                    // commit. The site is looked up again by id, because the callback works only
                    // with the captured siteId.
                    Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                    realm.beginTransaction();
                    Site s = realm.where(Site.class).equalTo("id", siteId).findFirst();
                    s.setAuthorized(true);
                    s.getSilversyncSite().setToken(token);
                    realm.commitTransaction();
                    realm.close();
                } catch (JSONException e) {

                    Log_OC.e(LOG_TAG, "checkAuthorization(Site site): " + e.getMessage());
                    listener.onError("checkAuthorization", e.getMessage());

                }
            }
        });

        return null;
    }

    @Override
    public void getUserFullname(Site site, String username) {
    }

    /**
     * Two chained requests. initEndpoints fetches and stores the endpoint URLs, and only in its
     * onCompleted is the metadata provider read back from Realm to request the root items. The
     * root entries become folder Items passed to SyncTool.syncRootItems, and the listener then
     * hears 'getRootLists'. The method returns null.
     */
    @Override
    public Subscription getRootLists(final Site site, boolean refresh) {

        final int siteId = site.getId();

        // initEndpoints' onNext does nothing. The root listing starts only in onCompleted, after
        // the endpoint URLs have been committed.
        initEndpoints(site).subscribe(new Subscriber<Response>() {
            @Override
            public void onCompleted() {

                // This Realm stays open across the getRootItems request and is used and closed
                // inside the map below. subscribeOn and observeOn keep both steps on the main
                // thread, the thread where this instance was opened.
                final Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                final Site s = realm.where(Site.class).equalTo("id", siteId).findFirst();
                getService(siteId, s.getSilversyncSite().getEndPoints().getMetaDataProvider())
                        .getRootItems()
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Func1<Response, List<Item>>() {
                            @Override
                            public List<Item> call(Response response) {
                                // Each element of the JSON array is a backslash path string.
                                List<Item> refreshedItems = new ArrayList<>();
                                User user = realm.where(User.class).equalTo("active", true).findFirst();
                                Site siteResult = realm.where(Site.class).equalTo("id", siteId).findFirst();

                                JSONArray items = null;

                                try {
                                    items = new JSONArray(Rest.convertToString(response.getBody()));
                                    for (int i = 0; i < items.length(); i++) {
                                        Item item = new Item();

                                        // The name is the text after the last backslash, so
                                        // 'C:\Users\docs' gives 'docs'. A string with no backslash
                                        // gives lastIndexOf -1, and the whole string becomes the
                                        // name.
                                        item.setName(items.getString(i).substring(items.getString(i).lastIndexOf("\\") + 1, items.getString(i).length()));
                                        // Every root folder gets the server path '/'. Its full
                                        // backslash path is kept in itemId, which later getFolder
                                        // requests send back to the server.
                                        item.setServerPath("/");
                                        item.setFolderFlag(true);
                                        item.setFolder(new Folder());
                                        item.setItemId(items.getString(i));
                                        item.setUser(user);

                                        // The drive prefix is stripped before the id is built. For
                                        // 'C:\Users\docs', indexOf(':') is 1, domain is the first
                                        // three characters 'C:\', and path becomes 'Users/docs'.
                                        // getFileList and getFolderList repeat this step.
                                        String path = item.getItemId();
                                        if (path.contains(":")) {
                                            String domain = path.substring(0, path.indexOf(":") + 2);
                                            path = path.replace(domain, "").replace("\\", "/");
                                        }
                                        // The id is built from the site id and the stripped path,
                                        // using the same steps as the file and folder listings.
                                        item.setId(Rest.generateItemId(siteResult.getId(), path));

                                        refreshedItems.add(item);
                                    }
                                    // The whole list is passed to SyncTool.syncRootItems together
                                    // with this open Realm and the stored site.
                                    SyncTool.syncRootItems(realm, siteResult, refreshedItems);
                                    realm.close();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // On a JSON parse error the list built so far is still returned,
                                // and SyncTool is not called.
                                return refreshedItems;
                            }
                        })
                        .subscribe(new Subscriber<Object>() {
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
                            public void onNext(Object response) {
                            }
                        });
            }

            // Failures of the endpoint request are split by HTTP status. With no response, the
            // exception message is reported. A 401 clears the authorized flag of the passed-in
            // Site inside a transaction and reports the status as text, e.g. '401'. A 403 reports
            // the localized permission_denied string under the 'checkAuthorization' tag.
            @Override
            public void onError(Throwable e) {

                Log_OC.e(LOG_TAG, "getRootLists(final Site site, boolean refresh): " + e.getMessage());

                if (e instanceof RetrofitError) {
                    RetrofitError retrofitError = (RetrofitError) e;
                    Response response = retrofitError.getResponse();

                    if (response == null) {
                        listener.onError("getRootLists", e.getMessage());
                    } else if (response.getStatus() == 401) {
                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                        realm.beginTransaction();
                        site.setAuthorized(false);
                        realm.commitTransaction();
                        listener.onError("getRootLists(final Site site, boolean refresh): ",
                                String.valueOf(response.getStatus()));
                    } else if (response.getStatus() == 403) {
                        String message = context.getString(R.string.permission_denied);
                        listener.onError("checkAuthorization", message);
                    } else {
                        listener.onError("getRootLists", e.getMessage());
                    }
                } else {
                    listener.onError("getRootLists", e.getMessage());
                }
            }

            @Override
            public void onNext(Response response) {
            }
        });
        return null;
    }

    /**
     * Builds the file listing of one folder. The folder's backslash itemId is posted as a
     * one-element JSON array to the metadata provider, and the 'Files' object of the reply is
     * turned into file Items that SyncTool.syncItems stores under the folder. No request is sent
     * until the Observable is subscribed, and it emits the built list once.
     */
    public Observable<List<Item>> getFileList(final Item item, Site site) {

        final int siteId = site.getId();
        final String itemId = item.getId();

        // The metadata provider URL is read from Realm at call time, so initEndpoints must already
        // have stored it for this site.
        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        Site s = realm.where(Site.class).equalTo("id", siteId).findFirst();

        // Here parentPath uses forward slashes; getFolderList keeps the backslashes.
        final String parentPath = item.getItemId().replace("\\", "/");
        // The body is a JSON array string with each backslash doubled for JSON escaping. The regex
        // '\\\\' matches one backslash and the replacement writes two, so itemId C:\docs is sent
        // as ["C:\\docs"].
        return getService(siteId, s.getSilversyncSite().getEndPoints().getMetaDataProvider())
                .getFolder(new TypedString("[\"" + item.getItemId().replaceAll("\\\\", "\\\\\\\\") + "\"]"))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Response, List<Item>>() {
                    @Override
                    public List<Item> call(Response r) {
                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                        List<Item> refreshedItems = new ArrayList<>();
                        User user = realm.where(User.class).equalTo("active", true).findFirst();
                        Site siteResult = realm.where(Site.class).equalTo("id", siteId).findFirst();
                        try {
                            String response = Rest.convertToString(r.getBody());

                            // 'Files' maps each file name to its last-modified value. A reply
                            // without that key throws JSONException, leaving the list empty, and
                            // the empty list is still passed to syncItems below.
                            JSONObject jsonFiles = new JSONObject(response).getJSONObject("Files");

                            Iterator<?> keys = jsonFiles.keys();

                            while (keys.hasNext()) {
                                String filename = (String) keys.next();
                                String lastModifiedDate = jsonFiles.getString(filename);
                                // The value is expected as '/Date(<millis>)/'. Stripping both
                                // wrappers leaves the digits, e.g. '/Date(1500000000000)/' becomes
                                // 1500000000000. Any other leftover text makes Long.parseLong
                                // throw NumberFormatException, which this catch does not take, so
                                // the Observable ends with onError.
                                lastModifiedDate = lastModifiedDate.replace("/Date(", "");
                                lastModifiedDate = lastModifiedDate.replace(")/", "");

                                Item item = new Item();

                                // For parent 'C:\docs' and file 'a.txt', itemId is 'C:/docs/a.txt'
                                // and the server path is 'C:/docs\a.txt', because parentPath
                                // already has forward slashes. The id path below becomes
                                // 'docs/a.txt'.
                                item.setItemId(parentPath + "/" + filename);
                                item.setName(filename);
                                item.setFolderFlag(false);
                                item.setServerPath(parentPath + "\\" + filename);
                                item.setLastModified(Long.parseLong(lastModifiedDate));
                                item.setFile(new File());
                                item.setUser(user);
                                item.setFormat(Tools.getFileFormat(item.getName()));

                                String path = item.getItemId();
                                if (path.contains(":")) {
                                    String domain = path.substring(0, path.indexOf(":") + 2);
                                    path = path.replace(domain, "").replace("\\", "/");
                                }
                                item.setId(Rest.generateItemId(siteResult.getId(), path));

                                refreshedItems.add(item);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The parent folder is looked up by its id in this Realm. syncItems
                        // receives false here, where getFolderList passes true.
                        Item itemResult = realm.where(Item.class).equalTo("id", itemId).findFirst();
                        SyncTool.syncItems(realm, false, itemResult, refreshedItems, context);
                        realm.close();
                        return refreshedItems;
                    }
                });
    }

    /**
     * Subscribes to the listing using Mapper copies of item and site, and reports 'getFileList' to
     * the listener on completion or error.
     */
    @Override
    public Subscription getFileList(Item item, Site site, boolean refresh, boolean load) {
        Observable<List<Item>> o = getFileList(Mapper.mapItem(item), Mapper.mapSite(site));

        return o.subscribe(new Subscriber<Object>() {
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

    /**
     * Lists the direct subfolders of one folder. It sends the same request as getFileList but
     * reads the 'Folders' array, hands the folders to SyncTool.syncItems under the parent, and
     * emits Mapper copies of them. getFolderListRecursive builds on this when a folder is copied.
     */
    public Observable<List<Item>> getFolderList(final Item item, final Site site) {

        // parentPath keeps the backslashes of itemId, so 'C:\docs' plus 'sub' gives itemId and
        // server path 'C:\docs\sub' and the id path 'docs/sub'.
        final String parentPath = item.getItemId();
        return getService(site.getId(), site.getSilversyncSite().getEndPoints().getMetaDataProvider())
                .getFolder(new TypedString("[\"" + item.getItemId().replaceAll("\\\\", "\\\\\\\\") + "\"]"))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Response, List<Item>>() {
                    @Override
                    public List<Item> call(Response r) {
                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                        List<Item> refreshedItems = new ArrayList<>();
                        User user = realm.where(User.class).equalTo("active", true).findFirst();
                        Site siteResult = realm.where(Site.class).equalTo("id", site.getId()).findFirst();

                        List<Item> copiedItems = new ArrayList<>();
                        try {
                            String response = Rest.convertToString(r.getBody());

                            JSONObject myJson = new JSONObject(response);
                            JSONArray jsonFolders = myJson.getJSONArray("Folders");
                            String[] folders = jsonArrayToStringArray(jsonFolders);

                            for (String folder : folders) {
                                Item i = new Item();
                                i.setItemId(parentPath + "\\" + folder);
                                // An entry may itself contain backslashes. The name keeps only the
                                // text after the last one, while itemId and server path append the
                                // full entry.
                                i.setName(folder.substring(folder.lastIndexOf("\\") + 1, folder.length()));
                                i.setFolderFlag(true);
                                i.setFolder(new Folder());
                                i.setServerPath(parentPath + "\\" + folder);

                                i.setUser(user);
                                String path = i.getItemId();
                                if (path.contains(":")) {
                                    String domain = path.substring(0, path.indexOf(":") + 2);
                                    path = path.replace(domain, "").replace("\\", "/");
                                }
                                i.setId(Rest.generateItemId(siteResult.getId(), path));

                                refreshedItems.add(i);

                                // detached copies are returned to subscribers
                                copiedItems.add(Mapper.mapItem(i));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The parent is found by item.getId(), so the item passed in must carry
                        // the id under which it is stored.
                        Item itemResult = realm.where(Item.class).equalTo("id", item.getId()).findFirst();
                        SyncTool.syncItems(realm, true, itemResult, refreshedItems, context);
                        realm.close();

                        return copiedItems;
                    }
                });
    }

    /**
     * Wraps the subfolder listing with listener reports under 'getFolderList', after copying item
     * and site with Mapper.
     */
    @Override
    public Subscription getFolderList(Item item, Site site, boolean refresh, boolean load) {
        return getFolderList(Mapper.mapItem(item), Mapper.mapSite(site))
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

    @Override
    public void addFolder(Site site, Item item, String name) {
    }

    /**
     * Dispatches one item. A folder goes to copyOrMoveFolder with Mapper copies of the sites and
     * items, and a file goes to copyOrMoveFile with the objects as given. No transfer request is
     * sent until the returned Observable is subscribed, as copyItems does.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Observable<Response> copy(final Site siteFrom, final Site siteTo, final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumb, final SourcesFragment sourcesFragment, final boolean isMove) {
        boolean isFolder = itemFrom.isFolderFlag();
        Site siteFromCopy = Mapper.mapSite(siteFrom);
        Site siteToCopy = Mapper.mapSite(siteTo);

        Item itemFromCopy = Mapper.mapItem(itemFrom);
        Item itemToCopy = Mapper.mapItem(itemTo);

        return (isFolder ? copyOrMoveFolder(siteFromCopy, siteToCopy, itemFromCopy, itemToCopy, crumb, sourcesFragment) : copyOrMoveFile(siteTo, itemFrom, itemTo, crumb, sourcesFragment));
    }

    /**
     * Downloads a file from the data provider and writes it under the local root when saveLocally
     * is true, or the cache root otherwise, at a path built from the item id. A DownloadFileTask
     * started on the UI thread writes the stream and is given the listener. This method itself
     * reports only errors, under 'downloadFile-errorMessage'.
     */
    @Override
    public void downloadFile(Item item, final boolean saveLocally, final ItemAction action) {

        final String itemId = item.getId();
        // The site is resolved from the site id stored inside the item id; see getSiteOf.
        Site site = getSiteOf(item);
        final int siteId = site.getId();


        if(site.getSilversyncSite().getEndPoints().getDataProvider() != null) {
            // The download base is the data provider URL with '/syncdata' removed, e.g.
            // 'x/syncdata' becomes 'x'.
            String downloadUrl = site.getSilversyncSite().getEndPoints().getDataProvider().replace("/syncdata", "");
            // Doubled backslashes in the server path collapse to single ones, so 'C:\\docs'
            // becomes 'C:\docs'. The request runs on the io scheduler, and its result is handled
            // on the main thread.
            getDownloadService(siteId, downloadUrl)
                    .downloadItem(item.getServerPath().replace("\\\\", "\\"))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(new Func1<Response, Observable<Response>>() {
                        @Override
                        public Observable<Response> call(final Response response) {
                            return Observable.create(new Observable.OnSubscribe<Response>() {
                                @Override
                                public void call(Subscriber<? super Response> subscriber) {
                                    try {
                                        // Placeholder stream that reports end of data at once. It
                                        // is used when the response has no body.
                                        InputStream in = new InputStream() {
                                            @Override
                                            public int read() throws IOException {
                                                return -1;
                                            }
                                        };

                                        if (response.getBody() != null)
                                            in = response.getBody().in();

                                        final StringBuilder path = new StringBuilder();

                                        if (saveLocally)
                                            path.append(Tools.getLocalRootFolder());
                                        else
                                            path.append(Tools.getCacheRootFolder(context));

                                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                                        final Item i = realm.where(Item.class).equalTo("id", itemId).findFirst();

                                        final String rootFolder = path.toString();
                                        // The folder part is the item id with the name removed. Id
                                        // '/5/docs/a.txt' with name 'a.txt' gives '/5/docs/', so
                                        // the file is written to the root plus '/5/docs/a.txt'.
                                        String pathToSave = i.getId().replace(i.getName(), "");
                                        path.append(pathToSave);

                                        // The target is checked against the chosen root using
                                        // canonical paths. An id or name whose '..' parts would
                                        // resolve outside the root aborts with an IOException
                                        // before any directory or file is created.
                                        if (!isInsideFolder(rootFolder, new java.io.File(path.toString() + i.getName()))) {
                                            realm.close();
                                            throw new IOException("Invalid file path: " + i.getName());
                                        }

                                        java.io.File dir = new java.io.File(path.toString());
                                        if (!dir.exists()) {
                                            dir.mkdirs();
                                        }

                                        path.append(i.getName());

                                        java.io.File file = new java.io.File(path.toString());
                                        if (!file.exists()) {
                                            file.createNewFile();
                                        }

                                        final InputStream stream = in;
                                        // The stream and task are final so the Runnable can use
                                        // them. The task is started through the Activity's
                                        // runOnUiThread, so a context that is not an Activity
                                        // fails the cast with ClassCastException.
                                        final DownloadFileTask task = new DownloadFileTask(context, response.getBody().length(), path.toString(), action, realm, itemId);
                                        task.setListener(listener);

                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                task.execute(stream);
                                            }
                                        });

                                        // Committed in the same emission that queues the task. It
                                        // marks the file as downloaded (local) or cached, and sets
                                        // both the modified and the opened time to now.
                                        realm.beginTransaction();
                                        if(saveLocally)
                                            i.getFile().setDownloaded(true);
                                        else
                                            i.setCached(true);
                                        i.setLastModified(new Date().getTime());
                                        i.setLastOpenedDate(new Date().getTime());
                                        realm.commitTransaction();
                                        realm.close();

                                        // Completion here means only that the write task was
                                        // queued; the task itself holds the listener.
                                        subscriber.onCompleted();
                                    } catch (IOException e) {

                                        Log_OC.e(LOG_TAG, "downloadFile(Item item, final boolean saveLocally, final ItemAction action): " + e.getMessage());

                                        subscriber.onError(e);
                                    }
                                }
                            });
                        }
                    }).subscribe(new Subscriber<Response>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {

                    Log_OC.e(LOG_TAG, "downloadFile(Item item, final boolean saveLocally, final ItemAction action): " + e.getMessage());

                    listener.onError("downloadFile-errorMessage", e.getMessage());
                }

                @Override
                public void onNext(Response response) {
                }
            });
        } else {
            // With no data provider stored, e.g. before initEndpoints has stored one, the failure
            // still reaches the listener under the same tag, through an Observable that errors at
            // once.
            Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    subscriber.onError(new Exception("Data provider is null"));
                }
            }).subscribe(new Subscriber<Object>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                    Log_OC.e(LOG_TAG, "downloadFile(Item item, final boolean saveLocally, final ItemAction action): " + e.getMessage());

                    listener.onError("downloadFile-errorMessage", e.getMessage());
                }

                @Override
                public void onNext(Object o) {

                }
            });
        }

    }

    @Override
    public void downloadFileToDevice(Item item, serviceResultListener listener) {
    }

    /**
     * Uploads the local file found at the local root plus the item id. The file is first copied to
     * a temporary location from Tools.prepareTmpLocation, and that copy is sent with progress
     * shown through DocumentProgress. The temporary file is deleted once the upload completes or
     * fails. The target path is itemTo's itemId, a backslash, and the source name.
     */
    @Override
    public void uploadFile(Site site, final Item itemFrom, @NonNull final Item itemTo, final LinkedHashMap<String, String> crumb) {

        final int siteId = site.getId();
        String itemId = itemFrom.getId();

        final java.io.File source = new java.io.File(Tools.getLocalRootFolder() + itemId);
        final java.io.File tmpFile = new java.io.File(Tools.getLocalRootFolder() + Tools.prepareTmpLocation(itemId));

        // Progress callbacks can arrive off the main thread, so each UI update is posted with
        // runOnUiThread.
        ProgressListener progressListener = new ProgressListener() {

            @Override
            public void transferred(final long num, long total) {
                // Byte counts are narrowed to int for DocumentProgress's maximum and current
                // values.
                final int numF = (int) num;
                final int totalF = (int) total;

                // Once a cancel is flagged, the dialog is hidden instead of updated, and isCancel
                // reports the same flag to the upload.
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
            // Both the source and the temporary copy must resolve inside the local root. Otherwise
            // nothing is copied and the listener gets 'uploadFile-errorMessage'.
            if (!isInsideFolder(Tools.getLocalRootFolder(), source) || !isInsideFolder(Tools.getLocalRootFolder(), tmpFile)) {
                throw new IOException("Invalid file path: " + itemFrom.getName());
            }

            Tools.copyFile(source, tmpFile);

            if (tmpFile.canRead()) {

                String mimeType;
                MimeTypeMap myMime = MimeTypeMap.getSingleton();
                mimeType = myMime.getMimeTypeFromExtension(itemFrom.getName().substring(itemFrom.getName().lastIndexOf(".") + 1));

                if (mimeType == null)
                    mimeType = "*/*";

                CountingTypedFile typedFile = new CountingTypedFile(mimeType, tmpFile, progressListener, context);

                // The upload runs on a new thread. Its callbacks return on the main thread, where
                // the temporary file is removed and the listener is called.
                getService(siteId, site.getSilversyncSite().getEndPoints().getMetaDataProvider())
                        .fileUpload(itemTo.getItemId() + "\\" + itemFrom.getName(), typedFile)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Response>() {
                            @Override
                            public void onCompleted() {
                                tmpFile.delete();
                                listener.onSuccess("uploadFile");
                            }

                            @Override
                            public void onError(Throwable e) {

                                Log_OC.e(LOG_TAG, "uploadFile(Site site, final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumbs): " + e.getMessage());

                                tmpFile.delete();
                                listener.onError("uploadFile-errorMessage", e.getMessage());
                            }

                            @Override
                            public void onNext(Response response) {
                            }
                        });
            } else {
                listener.onSuccess("uploadFile");
            }
        } catch (IOException e) {

            Log_OC.e(LOG_TAG, "uploadFile(Site site, final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumbs): " + e.getMessage());

            listener.onError("uploadFile-errorMessage", e.getMessage());
        }
    }

    /**
     * Uploads a file given by path, without a temporary copy. The upload name is the text after
     * the last '/', so '/sdcard/x/report.pdf' gives 'report.pdf', and the text after the last '.'
     * chooses the MIME type.
     */
    @Override
    public void uploadFile(Site site, String fileToUploadPath, Item itemTo) {

        final java.io.File fileToUpload = new java.io.File(fileToUploadPath);
        final int siteId = site.getId();
        final String fileName = fileToUploadPath.substring(fileToUploadPath.lastIndexOf("/") + 1);

        // Same progress and cancel handling as the other uploadFile overload.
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

        if (fileToUpload.exists()) {

            String mimeType;
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            mimeType = myMime.getMimeTypeFromExtension(fileToUploadPath.substring(fileToUploadPath.lastIndexOf(".") + 1));

            if (mimeType == null) {
                mimeType = "*/*";
            }
            CountingTypedFile typedFile = new CountingTypedFile(mimeType, fileToUpload, progressListener, context);
            // The target path is itemTo's itemId, a backslash, then the file name.
            getService(siteId, site.getSilversyncSite().getEndPoints().getMetaDataProvider())
                    .fileUpload(itemTo.getItemId() + "\\" + fileName, typedFile)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Response>() {
                        @Override
                        public void onCompleted() {
                            listener.onSuccess("uploadFile");
                        }

                        @Override
                        public void onError(Throwable e) {

                            Log_OC.e(LOG_TAG, "uploadFile(Site site, String fileToUploadPath, Item itemTo)" + e.getMessage());

                            listener.onError("uploadFile-errorMessage", e.getMessage());
                        }

                        @Override
                        public void onNext(Response response) {
                        }
                    });
        } else {
            listener.onSuccess("uploadFile");
        }
    }

    /**
     * Runs copy for each item through flatMap, so transfers for different items may overlap.
     * toList waits for all of them, so the listener hears 'copy' or 'move' once, after every item
     * has finished. The first error ends the whole batch with onError under the same tag. The
     * method returns null, so the listener is the only result channel.
     */
    @Override
    public Observable<Response> copyItems(final Site siteFrom, final Site siteTo, List<Item> itemsToAction, final Item itemTo, final LinkedHashMap<String, String> crumb, final SourcesFragment sourcesFragment, final boolean isMove) {

        Log_OC.i(LOG_TAG, "copyItems(final Site siteFrom, final Site siteTo, List<Item> itemsToAction, final Item itemTo, final LinkedHashMap<String, String> crumb, final SourcesFragment sourcesFragment, final boolean isMove): Ilosc itemow: " + itemsToAction.size());

        Observable
                .from(itemsToAction)
                .flatMap(new Func1<Item, Observable<?>>() {
                    @Override
                    public Observable<?> call(Item item) {
                        // Call copy for each item
                        return copy(siteFrom, siteTo, item, itemTo, crumb, sourcesFragment, isMove);
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        // Inform activity about success
                        String s = isMove ? "move" : "copy";
                        listener.onSuccess(s);
                    }

                    @Override
                    public void onError(Throwable e) {

                        Log_OC.e(LOG_TAG, "copyItems(final Site siteFrom, final Site siteTo, List<Item> itemsToAction, final Item itemTo, final LinkedHashMap<String, String> crumb, final SourcesFragment sourcesFragment, final boolean isMove): " + e.getMessage());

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
     * The request body is the temporary-location file for itemFrom's id, with a MIME type taken
     * from itemFrom's name. It is uploaded to itemTo's itemId plus a backslash and the name. The
     * metadata provider URL comes from the site of itemFrom, while siteId selects the Site passed
     * to the service factory.
     */
    @Override
    public Observable<Response> uploadFile(int siteId, final Item itemFrom, Item itemTo, TypedFile fileToSend) {

        final Site site = getSiteOf(itemFrom);

        String itemId = itemFrom.getId();
        java.io.File tmpFile = new java.io.File(Tools.getLocalRootFolder() + Tools.prepareTmpLocation(itemId));

        String mimeType;
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        mimeType = myMime.getMimeTypeFromExtension(itemFrom.getName().substring(itemFrom.getName().lastIndexOf(".") + 1));
        if (mimeType == null) {
            mimeType = "*/*";
        }
        TypedFile typedFile = new TypedFile(mimeType, tmpFile);

        return getService(siteId, site.getSilversyncSite().getEndPoints().getMetaDataProvider())
                .fileUpload(itemTo.getItemId() + "\\" + itemFrom.getName(), typedFile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<String>>() {
                    // Each failure is passed to onAuthError by its message. For 'end of stream'
                    // and for any message without 401 or 403, that yields an Observable that
                    // errors, so retryWhen ends the upload with that error instead of
                    // resubscribing.
                    @Override
                    public Observable<String> call(Observable<? extends Throwable> observable) {
                        return observable.flatMap(new Func1<Throwable, Observable<String>>() {
                            @Override
                            public Observable<String> call(Throwable throwable) {
                                return onAuthError(throwable.getMessage(), site);
                            }
                        });
                    }
                });
    }

    @Override
    public Observable<Response> uploadFile(int siteId, String itemFromName, String itemToPath, TypedFile fileToSend, final LinkedHashMap<String, String> crumbs) {
        return null;
    }

    @Override
    public Observable<Response> uploadFile(int siteId, String fileLocalPath, String fileName, Item itemTo) {
        return null;
    }

    @Override
    public Observable<Response> deleteItemFromServer(Item itemToDelete) {
        return null;
    }

    @Override
    public Observable<Response> deleteItemsFromServer(List<Item> itemsToDelete) {
        return null;
    }

    @Override
    public Observable<Response> deleteFromServer(int siteId, String itemPath, String itemId, boolean isFolder, String itemEtag) {
        return null;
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
    public void renameItem(Item item, String title) {
    }

    @Override
    public Subscription search(Site site, String title) {
        return null;
    }

    /**
     * Stores the single listener used by all callbacks here. Callbacks read this field when they
     * fire, so a later call also redirects reports from requests already in flight.
     */
    @Override
    public void setListener(serviceResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSearchListener(searchResultListener listener) {
    }

    /**
     * Stores the context used for Realm, resources, folders and UI-thread posting. The copy flows
     * also pass it on to the target site's service.
     */
    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Answers at once, without a server request, with a ';'-joined string. Name 'a.txt', id
     * '/5/a.txt', callPlace 'list' and position 3 give 'fileExists;a.txt;/5/a.txt;list;3'. A name
     * containing ';' adds extra fields to that string.
     */
    @Override
    public void checkIfExists(Item item, String callPlace, int position) {
        listener.onSuccess("fileExists;" + item.getName() + ";" + item.getId() + ";" + callPlace + ";" + position);
    }

    /**
     * Maps an upload error message for retryWhen in uploadFile. 'end of stream' yields an
     * Observable failing with a new Exception of that text. Any other message without 401 or 403
     * yields one failing with the same message. A message containing 401 or 403 is checked first,
     * and only the site name is logged for it.
     */
    private Observable<String> onAuthError(final String message, final Site site) {
        Observable<String> observable = null;
        if (message.contains("401") || message.contains("403")) {
            Log_OC.i(LOG_TAG, site.getName());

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

    /**
     * Builds a Retrofit client for the given base URL. It passes ServiceFactory the Site looked up
     * in Realm by id, with false as the last argument.
     */
    @SuppressWarnings("unchecked")
    private SilversyncInterface getService(int siteId, String url) {
        Class serviceClass = SilversyncInterface.class;

        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        Site site = realm.where(Site.class).equalTo("id", siteId).findFirst();

        return (SilversyncInterface) ServiceFactory.createRetrofitService(serviceClass, site, url, context, false);
    }

    /**
     * Same as getService except that createRetrofitService receives true as its last argument;
     * downloadFile uses it.
     */
    @SuppressWarnings("unchecked")
    private SilversyncInterface getDownloadService(int siteId, String url) {
        Class serviceClass = SilversyncInterface.class;

        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        Site site = realm.where(Site.class).equalTo("id", siteId).findFirst();

        return (SilversyncInterface) ServiceFactory.createRetrofitService(serviceClass, site, url, context, true);
    }

    /**
     * Requests the API description from the site's server URL. In map, it saves the four EndPoints
     * URLs on the site's SilversyncSite record in one transaction. The Response is emitted
     * unchanged, which lets getRootLists chain after it. Every method here that reads the metadata
     * or data provider depends on this having run for the site.
     */
    @NonNull
    private Observable<Response> initEndpoints(Site site) {
        final int siteId = site.getId();
        String serverUrl = site.getServerURL();
        return getService(siteId, serverUrl)
                .getApi()
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Response, Response>() {
                    @Override
                    public Response call(Response r) {
                        try {
                            String response = Rest.convertToString(r.getBody());
                            // All four endpoint keys must be present. A missing key throws before
                            // the transaction starts, and the response still passes through.
                            JSONObject endpoint = new JSONObject(response).getJSONObject("EndPoints");
                            String dataProvider = endpoint.getString("DataProvider");
                            String metaDataProvider = endpoint.getString("MetaDataProvider");
                            String personalFileManagement = endpoint.getString("PersonalFileManagement");
                            String syncadmin = endpoint.getString("Syncadmin");
                            // The site is found by id in a new Realm instance, and all four URLs
                            // are written in one transaction, so they are updated together.
                            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                            realm.beginTransaction();
                            Site s = realm.where(Site.class).equalTo("id", siteId).findFirst();
                            s.getSilversyncSite().getEndPoints().setDataProvider(dataProvider);
                            s.getSilversyncSite().getEndPoints().setMetaDataProvider(metaDataProvider);
                            s.getSilversyncSite().getEndPoints().setPersonalFileManagement(personalFileManagement);
                            s.getSilversyncSite().getEndPoints().setSyncadmin(syncadmin);
                            realm.commitTransaction();
                            realm.close();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        return r;
                    }
                });
    }

    /**
     * Copies a JSONArray into a String[] in order, converting each element with getString. On a
     * JSONException it returns null instead of a partial array.
     */
    private String[] jsonArrayToStringArray(JSONArray jsonArray) {
        String[] strArray = null;
        try {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.getString(i));
            }
            strArray = list.toArray(new String[list.size()]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strArray;
    }

    /**
     * Compares canonical paths, so '..' segments and symbolic links are resolved first. The
     * separator suffix keeps sibling prefixes out: with base '/data/root', '/data/root/a' passes,
     * '/data/rootx/a' fails, and '/data/root/../x' resolves to '/data/x' and fails. An IOException
     * during canonicalization counts as outside.
     */
    private static boolean isInsideFolder(String base, java.io.File file) {
        try {
            String basePath = new java.io.File(base).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.equals(basePath) || filePath.startsWith(basePath + java.io.File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads the site id from the second '/'-separated field of the item id: '/5/docs/a.txt' splits
     * to '', '5', ... and gives 5. An id without that field throws ArrayIndexOutOfBoundsException,
     * and a non-number throws NumberFormatException.
     */
    private Site getSiteOf(Item item) {
        int siteId = Integer.parseInt(item.getId().split("/")[1]);

        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        // A separate copy is returned, as the realm is closed before callers read the Site.
        Site s = Mapper.mapSite(realm.where(Site.class).equalTo("id", siteId).findFirst());
        realm.close();

        return s;
    }

    /**
     * Copies a folder tree to another site in three stages, chained with concatMap so each starts
     * after the previous one ends. Stage one lists the source tree and creates the matching
     * folders through the target service's createFolderList. Stage two collects the created
     * folders and lists the files of every source folder. Stage three copies those files folder by
     * folder with copyFileList. The collections declared below are shared: stage one fills
     * oldFolders, newFolders and pathToId, stage two fills createdFolders, and stage three reads
     * them.
     */
    private Observable<Response> copyOrMoveFolder(final Site siteFrom, Site siteTo, Item itemFrom, Item itemTo, final LinkedHashMap<String, String> crumbs, final SourcesFragment sourcesFragment) {
        final int siteFromId = siteFrom.getId();
        final int siteToId = siteTo.getId();
        final int siteToType = siteTo.getType();

        final String itemToPath, itemToItemID, itemToNameValue;

        // With no itemTo, its path, itemId and name are passed on as empty strings.
        if (itemTo != null) {
            itemToPath = itemTo.getServerPath();
        } else {
            itemToPath = "";
        }

        if (itemTo != null) {
            itemToItemID = itemTo.getItemId();
        } else {
            itemToItemID = "";
        }

        if (itemTo != null) {
            itemToNameValue = itemTo.getName();
        } else {
            itemToNameValue = "";
        }

        // The moved folder's own path and name are passed to Tools.getNewSilversyncPath for every
        // folder of the tree, not only the first.
        final String itemFromId = itemFrom.getId();
        final String movedFolderPath = itemFrom.getServerPath();
        final String movedFolderName = itemFrom.getName();

        final List<Item> newFolders = new ArrayList<>();
        final List<Item> oldFolders = new ArrayList<>();
        final HashMap<String, String> pathToId = new HashMap<>();
        final ArrayList<Item> createdFolders = new ArrayList<>();

        // getFolderListRecursive emits the source folder and each folder below it. toList turns
        // that into one flat list whose first element is the source folder.
        Observable<List<Item>> itemsObservable = getFolderListRecursive(itemFrom, siteFrom).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).toList();
        final String itemToPathValue = itemToPath;
        final String itemToName = itemToNameValue;
        final String itemToItemIdValue = itemToItemID;
        // Stage one runs once, with the flat folder list.
        Observable<List<Response>> folderCreation = itemsObservable.concatMap(new Func1<List<Item>, Observable<? extends List<Response>>>() {
            @Override
            public Observable<? extends List<Response>> call(List<Item> itemFlatList) {
                Observable<List<Response>> result;
                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                User user = realm.where(User.class).equalTo("active", true).findFirst();
                boolean firstFolder = true;

                if (itemFlatList != null && itemFlatList.size() > 0) {

                    if (itemFlatList.get(0).getId() == null) {
                        Item itemt = realm.where(Item.class).equalTo("id", itemFromId).findFirst();
                        itemFlatList.set(0, itemt);
                    }

                    // pathSize starts as the number of '/'-separated fields of the source folder's
                    // server path, e.g. '/docs/sub' gives 3 ('', 'docs', 'sub'), and after that it
                    // follows the previous folder. It and firstFolder are passed to
                    // Tools.getNewSilversyncPath.
                    int pathSize = itemFlatList.get(0).getServerPath().split("/").length;

                    for (Item sourceFolder : itemFlatList) {

                        // oldFolders holds plain copies of the source folders, whose files stage
                        // two lists.
                        Item itemoldResult = new Item();
                        itemoldResult.setServerPath(sourceFolder.getServerPath());
                        itemoldResult.setIdPath(sourceFolder.getIdPath());
                        itemoldResult.setId(sourceFolder.getId());
                        itemoldResult.setItemId(sourceFolder.getItemId());
                        itemoldResult.setUser(user);
                        itemoldResult.setName(sourceFolder.getName());
                        itemoldResult.setFolderFlag(true);
                        itemoldResult.setFolder(new Folder());
                        oldFolders.add(itemoldResult);

                        Item itemResult = new Item();
                        // The target server path is derived from the source folder, the target
                        // item's path and name, and the moved folder's path and name.
                        itemResult.setServerPath(Tools.getNewSilversyncPath(siteToType, firstFolder, pathSize, true, sourceFolder.getServerPath(), sourceFolder.getName(), itemToPathValue, itemToName, movedFolderPath, movedFolderName));
                        itemResult.setItemId(itemToItemIdValue);
                        // Every new folder gets itemTo's itemId. Only the first folder going to a
                        // GOOGLEDRIVE target without itemTo has that itemId cleared and gets no
                        // generated id. Otherwise the id comes from the target site id and the new
                        // server path.
                        if (firstFolder && itemTo == null && siteTo.getType() == Site.Type.GOOGLEDRIVE.getValue())
                            itemResult.setItemId(null);
                        else
                            itemResult.setId(Rest.generateItemId(siteToId, itemResult.getServerPath()));
                        itemResult.setUser(user);
                        itemResult.setName(sourceFolder.getName());
                        itemResult.setLastModified(sourceFolder.getLastModified());
                        itemResult.setFolderFlag(true);
                        itemResult.setFolder(new Folder());
                        newFolders.add(itemResult);

                        pathSize = sourceFolder.getServerPath().split("/").length;
                        firstFolder = false;
                    }

                    // pathToId is seeded with the first new folder's path and itemId before it is
                    // passed to createFolderList. Stage three looks up file targets in it.
                    if (newFolders.size() > 0) {
                        pathToId.put(newFolders.get(0).getServerPath(), newFolders.get(0).getItemId());
                    }

                    // The folders are created by the target site's own ServiceInterface. It gets
                    // this context and the SourcesFragment as its listener, so its reports go to
                    // the fragment, not to this service's listener.
                    ServiceInterface service = SiteServiceFactory.getService(siteToType);
                    service.setContext(context);
                    service.setListener(sourcesFragment);

                    result = service.createFolderList(siteTo, newFolders, itemTo, pathToId).toList();
                } else {
                    // An empty tree yields an empty Observable. The later stages then never run,
                    // and the returned Observable completes without copying anything.
                    result = Observable.empty();
                }

                return result;
            }
        });

        folderCreation.observeOn(AndroidSchedulers.mainThread());

        // Stage two runs once, with all creation responses in order.
        Observable<List<Item>> folderListFiles = folderCreation.concatMap(new Func1<List<Response>, Observable<List<Item>>>() {
            @Override
            public Observable<List<Item>> call(List<Response> res) {

                // Extract folder info from responses.

                for (int i = 0; i < res.size(); i++) {

                    // Each response is turned into an Item for the target type by
                    // Rest.getItemFromResponse. Null results are skipped, so createdFolders can be
                    // shorter than the folder list.
                    Item item = Rest.getItemFromResponse(res.get(i), siteToType);

                    if (item != null) {
                        createdFolders.add(item);
                    }
                }

                // Fetches each source folder's files from the source site, in order, and gathers
                // the folders into one list for stage three.
                Observable<List<Item>> listFileObservable = listItemsOfFolderList(siteFromId, oldFolders).toList();
                return listFileObservable.observeOn(AndroidSchedulers.mainThread());
            }
        });

        // Stage three runs once, with the source folders, each carrying its files.
        return folderListFiles.concatMap(new Func1<List<Item>, Observable<Response>>() {
            @Override
            public Observable<Response> call(List<Item> files) {

                String elementPath = "";
                // pathSize is set on first use from elementPath, which is empty; "".split("/") has
                // length 1. After each folder with files, it becomes that folder's target field
                // count.
                int pathSize = -1;
                boolean firstFolder = true;

                ArrayList<Item> fileDirectories = new ArrayList<>();


                for (int i = 0; i < files.size(); i++) {

                    // Each folder's files are gathered as Mapper copies into a RealmList, which
                    // becomes the target folder's item list.
                    RealmList<Item> filesToCopy = new RealmList<>();

                    Item thisFolder = new Item();


                    // createdFolders is read by index only when it has exactly one entry per
                    // listed folder; otherwise no id is taken from it.
                    if (createdFolders.size() == files.size()) {
                        if (createdFolders.get(i) != null) {
                            thisFolder.setItemId(createdFolders.get(i).getItemId());
                        }
                    }

                    Folder newFolder = new Folder();
                    thisFolder.setFolder(newFolder);

                    // Only folders holding files are added to fileDirectories. Empty ones are
                    // skipped, yet firstFolder still turns false after the first folder either
                    // way.
                    if (files.get(i).getFolder() != null && files.get(i).getFolder().getItems().size() > 0) {

                        for (Item currentItem : files.get(i).getFolder().getItems()) {
                            Item item = Mapper.mapItem(currentItem);
                            filesToCopy.add(item);
                        }

                        if (pathSize == -1) {
                            pathSize = elementPath.split("/").length;
                        }

                        String folderPath = Tools.getNewSilversyncPath(siteToType, firstFolder, pathSize, false, files.get(i).getServerPath(), files.get(i).getName(), itemToPathValue, itemToName, movedFolderPath, movedFolderName);

                        // A trailing '/' is dropped, so 'a/b/' becomes 'a/b' before it is used for
                        // the server path, the pathToId lookup and the generated id.
                        if (folderPath.lastIndexOf("/") == folderPath.length() - 1) {
                            folderPath = folderPath.substring(0, folderPath.length() - 1);
                        }

                        thisFolder.setServerPath(folderPath);

                        // This lookup replaces any id taken from createdFolders above, and sets
                        // null when the path has no entry.
                        thisFolder.setItemId(pathToId.get(folderPath));
                        thisFolder.getFolder().setItems(filesToCopy);
                        thisFolder.setId(Rest.generateItemId(siteToId, folderPath));

                        fileDirectories.add(thisFolder);

                        pathSize = folderPath.split("/").length;
                    }

                    firstFolder = false;
                }

                Observable<Response> copyResult;

                // With nothing to copy, an Observable that only completes is returned, so the
                // caller's chain still finishes.
                if (fileDirectories.size() > 0) {
                    copyResult = copyFileList(siteToId, fileDirectories, crumbs, siteToType, sourcesFragment);
                } else {
                    copyResult = Observable.create(new Observable.OnSubscribe<Response>() {
                        @Override
                        public void call(Subscriber<? super Response> observer) {
                            observer.onCompleted();
                        }
                    });
                }
                copyResult.subscribeOn(AndroidSchedulers.mainThread());
                return copyResult;
            }
        });
    }

    /**
     * Copies the files held in each destination folder Item. Folders are handled one after another
     * with concatMap, and the files inside one folder with flatMap, so uploads within a folder may
     * overlap. Each file goes through copyFile with its folder as the target item. A null or empty
     * list, or a folder without files, completes at once.
     */
    private Observable<Response> copyFileList(final int siteToId, final List<Item> itemsToCopy, final LinkedHashMap<String, String> crumb, final int seteToType, final SourcesFragment fragment) {

        Observable<Response> ret;

        if (itemsToCopy == null || itemsToCopy.size() <= 0) {
            ret = Observable.empty();
        } else {
            ret = Observable.from(itemsToCopy).concatMap(new Func1<Item, Observable<Response>>() {
                @Override
                public Observable<Response> call(final Item item) {
                    Observable<Response> observable;
                    final Item parent = item;

                    if (item.getFolder() != null && item.getFolder().getItems() != null && item.getFolder().getItems().size() > 0) {

                        observable = Observable.from(item.getFolder().getItems()).flatMap(new Func1<Item, Observable<Response>>() {
                            @Override
                            public Observable<Response> call(Item item) {
                                return copyFile(siteToId, item, parent, crumb, seteToType, fragment);
                            }
                        });
                    } else {
                        observable = Observable.create(new Observable.OnSubscribe<Response>() {
                            @Override
                            public void call(Subscriber<? super Response> observer) {
                                if (!observer.isUnsubscribed()) {
                                    observer.onCompleted();
                                }
                            }
                        });
                    }

                    return observable;
                }
            }).subscribeOn(AndroidSchedulers.mainThread());
        }

        return ret;
    }

    /**
     * Emits mainitem, then every folder below it, by calling getFolderList on each child with the
     * site from getSiteOf. mainitem comes first because Observable.just emits on subscription,
     * before merge reaches the children. Sibling subtrees are merged with flatMap, so their items
     * can interleave. Each folder costs one getFolder request, and each listing also runs
     * SyncTool.syncItems.
     */
    private Observable<Item> getFolderListRecursive(final Item mainitem, final Site site) {
        Observable<Item> observable;

        Observable<List<Item>> listObservable = getFolderList(mainitem, site);

        observable = listObservable.concatMap(new Func1<List<Item>, Observable<Item>>() {
            @Override
            public Observable<Item> call(List<Item> items) {

                Observable<Item> form;
                Observable observable;

                if (items != null && items.size() > 0) {
                    form = Observable.from(items).flatMap(new Func1<Item, Observable<Item>>() {
                        @Override
                        public Observable<Item> call(final Item item) {

                            // The child's site is resolved from its own id instead of reusing the
                            // parent's site.
                            Site itemsite = getSiteOf(item);
                            Item i = Mapper.mapItem(item);

                            return getFolderListRecursive(i, itemsite);
                        }
                    });

                    observable = Observable.merge(Observable.just(mainitem), form);
                } else
                    observable = Observable.just(mainitem);

                return observable;

            }
        });

        return observable;
    }

    /**
     * For each folder in order, fetches its files through getFileList using copies of the site and
     * folder. It then emits the folder copy with a new Folder holding copies of those files. A
     * null or empty list yields an empty Observable.
     */
    private Observable<Item> listItemsOfFolderList(final int siteId, final List<Item> folders) {
        Observable<Item> result;

        if (folders == null || folders.size() <= 0) {
            result = Observable.empty();
        } else {
            Observable<Item> resultfileListsListItem = Observable.from(folders)
                    .concatMap(new Func1<Item, Observable<Item>>() {

                        @Override
                        public Observable<Item> call(Item item) {
                            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                            Site site = realm.where(Site.class).equalTo("id", siteId).findFirst();

                            Site siteCopy = Mapper.mapSite(site);
                            final Item itemCopy = Mapper.mapItem(item);

                            return getFileList(itemCopy, siteCopy).concatMap(new Func1<List<Item>, Observable<Item>>() {
                                @Override
                                public Observable<Item> call(List<Item> items) {

                                    // A new Folder is created so the item list holds only the
                                    // files just listed.
                                    itemCopy.setFolder(new Folder());

                                    RealmList<Item> realmList = new RealmList<Item>();
                                    for (int i = 0; i < items.size(); i++) {
                                        realmList.add(Mapper.mapItem(items.get(i)));
                                    }

                                    itemCopy.getFolder().setItems(realmList);

                                    return Observable.just(itemCopy);
                                }
                            });
                        }
                    });

            result = resultfileListsListItem.subscribeOn(AndroidSchedulers.mainThread());
        }

        return result;
    }

    /**
     * Reads the target site id and type, then copies one file with copyFile, using itemTo as the
     * upload target.
     */
    private Observable<Response> copyOrMoveFile(Site siteTo, Item itemFrom, Item itemTo, final LinkedHashMap<String, String> crumbs, SourcesFragment sourcesFragment) {
        int siteToId = siteTo.getId();
        int siteToType = siteTo.getType();

        return copyFile(siteToId, itemFrom, itemTo, crumbs, siteToType, sourcesFragment);
    }

    /**
     * Copies one file across sites. It downloads the file from the source site's data provider,
     * writes it under a local folder built from the item id, and updates its timestamps in Realm.
     * It then uploads the written file through the target site type's service. Each target type
     * takes a different form of destination, chosen by the branches at the end.
     */
    private Observable<Response> copyFile(final int siteToId, final Item itemFrom, final Item itemTo, final LinkedHashMap<String, String> crumbs, final int siteToType, final SourcesFragment sourcesFragment) {
        final String itemFromId, itemFromName, itemToItemId, itemToServerPath;
        final Site site;

        itemFromId = itemFrom.getId();
        itemFromName = itemFrom.getName();

        if (itemTo != null) {
            itemToItemId = itemTo.getItemId();
        } else {
            itemToItemId = null;
        }

        if (itemTo != null) {
            itemToServerPath = itemTo.getServerPath();
        } else {
            // Without itemTo, the SHAREPOINT2010 and SHAREPOINT2013 uploads receive '0' as the
            // target path, and the GOOGLEDRIVE upload receives a null itemId.
            itemToServerPath = "0";
        }

        site = getSiteOf(itemFrom);

        final int siteId = site.getId();

        // The data provider must already be stored for the source site. A null value throws
        // NullPointerException here, while the Observable is being built.
        final String downloadUrl = site.getSilversyncSite().getEndPoints().getDataProvider().replace("/syncdata", "");

        final String itemToPath = itemToServerPath;
        final String itemToItemIdValue = itemToItemId;

        // The download runs on the io scheduler. Writing the file and starting the upload happen
        // in flatMap, on the main thread.
        return getService(siteId, downloadUrl)
                .downloadItem(itemFrom.getServerPath().replace("\\\\", "\\"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<Response, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(final Response response) {

                        // Placeholder stream at end of data, used when the response has no body.
                        InputStream in = new InputStream() {
                            @Override
                            public int read() throws IOException {
                                return -1;
                            }
                        };

                        // If opening the body stream throws, the error is only printed and the
                        // placeholder stays, so the written file has no content.
                        if (response.getBody() != null) {
                            try {
                                in = response.getBody().in();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        StringBuilder path = new StringBuilder();

                        // A file not marked downloaded is written under the local root; a file
                        // marked downloaded is written under the cache root.
                        if (!itemFrom.getFile().isDownloaded())
                            path.append(Tools.getLocalRootFolder());
                        else
                            path.append(Tools.getCacheRootFolder(context));

                        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                        Item i = realm.where(Item.class).equalTo("id", itemFromId).findFirst();

                        String rootFolder = path.toString();
                        String pathToSave = i.getId().replace(i.getName(), "");
                        path.append(pathToSave);

                        // Same canonical-path check as in downloadFile. A path outside the root
                        // ends this copy with an IOException error before anything is written.
                        if (!isInsideFolder(rootFolder, new java.io.File(path.toString() + i.getName()))) {
                            return Observable.error(new IOException("Invalid file path: " + i.getName()));
                        }

                        java.io.File dir = new java.io.File(path.toString());
                        try {
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }

                            path.append(i.getName());

                            // dir is reassigned to the file itself, so the TypedFile below points
                            // at the written file.
                            dir = new java.io.File(path.toString());
                            if (!dir.exists()) {
                                dir.createNewFile();
                            }

                            Rest.saveBytesToFile(in, path.toString());
                            realm.beginTransaction();
                            i.setLastModified(new Date().getTime());
                            i.setLastOpenedDate(new Date().getTime());
                            realm.commitTransaction();
                        } catch (IOException e) {
                            e.printStackTrace();
                            return Observable.error(e);
                        }

                        String mimeType;

                        String[] arr = dir.getPath().split("\\.");
                        MimeTypeMap myMime = MimeTypeMap.getSingleton();
                        mimeType = myMime.getMimeTypeFromExtension(arr[arr.length - 1]);

                        if (mimeType == null) {
                            mimeType = "*/*";
                        }

                        Observable<Response> observable;

                        TypedFile fileToSend = new TypedFile(mimeType, dir);

                        ServiceInterface service = SiteServiceFactory.getService(siteToType);
                        service.setContext(context);
                        service.setListener(sourcesFragment);

                        // The destination form depends on the target type. SHAREPOINT2010 and
                        // SHAREPOINT2013 take itemTo's server path, GOOGLEDRIVE takes itemTo's
                        // itemId, ONEDRIVE takes the local file path, the name and itemTo, and any
                        // other type receives the source and target Items with the TypedFile.
                        if (siteToType == Site.Type.SHAREPOINT2010.getValue() || siteToType == Site.Type.SHAREPOINT2013.getValue()) {
                            observable = service.uploadFile(siteToId, itemFromName, itemToPath, fileToSend, crumbs).observeOn(AndroidSchedulers.mainThread());
                        } else if (siteToType == Site.Type.GOOGLEDRIVE.getValue()) {
                            observable = service.uploadFile(siteToId, itemFromName, itemToItemIdValue, fileToSend, crumbs).observeOn(AndroidSchedulers.mainThread());
                        } else if (siteToType == Site.Type.ONEDRIVE.getValue()) {
                            String fileToUploadPath = fileToSend.file().getPath();
                            String fileLocalPath = fileToUploadPath;
                            String fileName = itemFromName;
                            Item itemToUpload = itemTo;
                            observable = service.uploadFile(siteToId, fileLocalPath, fileName, itemToUpload);
                        } else {
                            observable = service.uploadFile(siteToId, itemFrom, itemTo, fileToSend).observeOn(AndroidSchedulers.mainThread());
                        }

                        return observable;
                    }
                });
    }


}
