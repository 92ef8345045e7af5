/*
 * Talks to a WebDAV server through Jackrabbit DAV methods on a Commons HttpClient and reports
 * outcomes to the serviceResultListener given to setListener, mostly returning null or an empty
 * Observable. Most methods that send a request first call init, which rebuilds the shared client
 * and hostConfig with the site's credentials, then send PROPFIND, GET, PUT, MKCOL, COPY, MOVE or
 * DELETE. Listings become Items handed to SyncTool, and downloads write files through
 * DownloadFileTask and record their paths in pathsToUploadMap. Copies to another site type walk
 * folders, create them through the target service, download each file, then upload the recorded
 * paths. setContext and setListener must precede other calls.
 */
package com.cyravia.mcm.rest.webdav;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cyravia.mcm.R;
import com.cyravia.mcm.fragments.SourcesFragment;
import com.cyravia.mcm.model.File;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.model.ItemAction;
import com.cyravia.mcm.model.Mapper;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.model.User;
import com.cyravia.mcm.rest.DownloadReceiver;
import com.cyravia.mcm.rest.ServiceInterface;
import com.cyravia.mcm.rest.SiteServiceFactory;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.response.CollectionsListData;
import com.cyravia.mcm.utils.DownloadFileTask;
import com.cyravia.mcm.utils.Rest;
import com.cyravia.mcm.utils.SyncTool;
import com.cyravia.mcm.utils.Tools;
import com.cyravia.mcm.utils.realm.RealmConfig;
import com.cyravia.mcm.utils.realm.Utils;
import com.brivivel.android.lib.common.utils.Log_OC;

import io.realm.Realm;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.FileRequestEntity;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.jackrabbit.webdav.DavException;
import org.apache.jackrabbit.webdav.MultiStatus;
import org.apache.jackrabbit.webdav.MultiStatusResponse;
import org.apache.jackrabbit.webdav.client.methods.CopyMethod;
import org.apache.jackrabbit.webdav.client.methods.DavMethod;
import org.apache.jackrabbit.webdav.client.methods.DeleteMethod;
import org.apache.jackrabbit.webdav.client.methods.MkColMethod;
import org.apache.jackrabbit.webdav.client.methods.MoveMethod;
import org.apache.jackrabbit.webdav.client.methods.PropFindMethod;
import org.apache.jackrabbit.webdav.client.methods.PutMethod;

import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedInput;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * All methods share client, hostConfig, pathsToUploadMap and folders, so an init or a cross-type
 * copy on one instance replaces or clears what an earlier call left there. The copy flows reach
 * other site types through ServiceInterface instances made by SiteServiceFactory, while their
 * download phase runs on this instance.
 */
public class WebDavService implements ServiceInterface {

    private final String WEBDAV_LOG = "WEBDAV";
    /**
     * Both are rebuilt by init and initCredentialsForAuth, so they hold the site given to the most
     * recent such call. hostConfig's host is the whole server URL string, which the listing
     * filters below compare hrefs against.
     */
    private HostConfiguration hostConfig;
    private HttpClient client;
    /**
     * Receives every result as an operation tag plus a message, for example
     * onSuccess("getRootLists") or onError("uploadFile", text). Methods call it without a null
     * check, so setListener must come first; downloadFileToDevice uses the listener passed to it
     * instead.
     */
    private serviceResultListener listener;
    /**
     * Used to open Realm, find the cache folder, system services and string resources. The copy
     * flows cast it to Activity to call runOnUiThread, so those flows need an Activity here.
     */
    private Context context;
    /**
     * Filled by downloadFile with the local path of each fetched file, keyed by a mapped copy of
     * the item. The cross-service copy flows read it after their download phase to know what to
     * upload; copyItems empties it before each of them.
     */
    private Map<Item, String> pathsToUploadMap = new HashMap<>();
    /**
     * Set by createFolderList to a mapped copy of the folders it is asked to create; no other
     * method in this class reads it.
     */
    private List<Item> folders;

    public List<Item> getFolders() {
        return folders;
    }

    public void setFolders(List<Item> folders) {
        this.folders = folders;
    }

    private String prepareHost(String url) {
        int i = 0, counter = 0;
        for (char c : url.toCharArray()) {
            if (c == '/') counter++;
            i++;
            if (counter == 3) break;
        }
        // No third slash: nothing follows the host, and the whole URL is kept.
        if (counter < 3) i++;
        Log_OC.i("webdav.auth", url.substring(0, i - 1));
        return url.substring(0, i - 1);
    }

    /**
     * Builds a fresh HostConfiguration whose host is the whole server URL string, a multi-threaded
     * connection manager allowing 20 connections to that host, and an HttpClient holding the
     * site's username and password for AuthScope.ANY, which matches any host, port, realm and
     * scheme. It sends nothing; the next executeMethod in this instance uses the new client.
     */
    private void init(Site site) {
        hostConfig = new HostConfiguration();
        hostConfig.setHost(site.getServerURL());
        HttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
        HttpConnectionManagerParams params = new HttpConnectionManagerParams();
        params.setMaxConnectionsPerHost(hostConfig, 20);
        connectionManager.setParams(params);
        client = new HttpClient(connectionManager);
        Credentials creds = new UsernamePasswordCredentials(site.getUsername(), site.getPassword());
        client.getState().setCredentials(AuthScope.ANY, creds);
        client.setHostConfiguration(hostConfig);
    }

    /**
     * Repeats init's setup and then probes the server URL. A 2xx reply marks the stored Site row
     * authorized inside a Realm transaction before onSuccess("checkAuthorization"); any other
     * status goes to onError. Network and DAV failures propagate to checkAuthorization, which
     * reports them.
     */
    private void initCredentialsForAuth(final Site site) throws IOException, DavException {
        hostConfig = new HostConfiguration();
        hostConfig.setHost(site.getServerURL());
        HttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
        HttpConnectionManagerParams params = new HttpConnectionManagerParams();
        params.setMaxConnectionsPerHost(hostConfig, 20);
        connectionManager.setParams(params);
        client = new HttpClient(connectionManager);
        Credentials creds = new UsernamePasswordCredentials(site.getUsername(),
                site.getPassword());
        client.getState().setCredentials(AuthScope.ANY, creds);
        client.setHostConfiguration(hostConfig);
        // PropFindMethod(uri, 1, 1) is Jackrabbit's all-properties request at depth 1, covering
        // the resource and its direct children.
        DavMethod pFind = new PropFindMethod(site.getServerURL(), 1, 1);
        client.executeMethod(pFind);
        if (pFind.succeeded()) {
            // The flag is persisted by changing the row fetched here inside the transaction, so a
            // row must exist under site.getId().
            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
            realm.beginTransaction();
            Site s = realm.where(Site.class).equalTo("id", site.getId()).findFirst();
            s.setAuthorized(true);
            realm.commitTransaction();
            realm.close();
            listener.onSuccess("checkAuthorization");
        } else {
            listener.onError("checkAuthorization","Authentication failed!");
        }
    }

    /**
     * Runs the probe synchronously on the caller's thread and always returns null; the result
     * arrives only through the listener. Any exception, including a network error or one from the
     * Realm update, is reported with the same "Authentication failed!" text as a rejected request.
     */
    @Override
    public Subscription checkAuthorization(Site site) {
        try {
            initCredentialsForAuth(site);
        } catch (Exception e) {
            Log_OC.e("ex ", e.getMessage());
            listener.onError("checkAuthorization","Authentication failed!");
        }
        return null;
    }

    /**
     * Does nothing and reports nothing to the listener.
     */
    @Override
    public void getUserFullname(Site site,String username) {

    }

    /**
     * Turns the depth-1 PROPFIND entries of the server root into unsaved Items and passes the
     * whole list, even when empty, to SyncTool.syncRootItems with the stored Site row. Hrefs
     * ending in '/' become folders, the rest files with a File and a format from
     * Tools.getFileFormat. Each itemId is the href, each id is Rest.generateItemId(site id, href),
     * each serverPath is prepareHost's value plus the href, and each idPath is "/".
     */
    private void onSuccesRefresh(MultiStatusResponse[] tab, Site s) {
        int siteId = s.getId();
        String host = prepareHost(s.getServerURL());
        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        List<Item> refreshedItems = new ArrayList<>();
        User user = realm.where(User.class).equalTo("active", true).findFirst();
        Site siteResult = realm.where(Site.class)
                .equalTo("id", siteId).findFirst();
        if (tab.length > 0) {
            for (MultiStatusResponse currResponse : tab) {
                Item item = new Item();
                if (client.getHostConfiguration().getHost().endsWith(currResponse.getHref().substring(0, currResponse.getHref().length() - 1)))
                    continue;
                if (currResponse.getHref().endsWith("/")) {
                    item.setFolderFlag(true);
                    // split drops trailing empty strings, so for /dav/docs/ the last element is
                    // docs, not an empty name.
                    item.setName(currResponse.getHref().split("/")[currResponse.getHref().split("/").length - 1]);
                } else {
                    String name = currResponse.getHref().split("/")[currResponse.getHref().split("/").length - 1];
                    item.setFolderFlag(false);
                    item.setFile(new File());
                    item.setFormat(Tools.getFileFormat(name));
                    item.setName(name);
                }
                item.setUser(user);
                item.setItemId(currResponse.getHref());
                item.setId(Rest.generateItemId(siteResult.getId(), item.getItemId()));
                Log_OC.i(WEBDAV_LOG, "serverPath " + host + currResponse.getHref());
                item.setServerPath(host + currResponse.getHref());
                item.setIdPath("/");

                refreshedItems.add(item);
            }

        }
        SyncTool.syncRootItems(realm, siteResult, refreshedItems);
    }

    /**
     * Lists the server root synchronously, stores it through onSuccesRefresh and then reports
     * onSuccess("getRootLists"); refresh is not read, so every call queries the server. A non-2xx
     * reply reports its status code, and any exception, including one thrown while storing, gives
     * a generic error. Always returns null.
     */
    @Override
    public Subscription getRootLists(Site site, boolean refresh) {
        Log_OC.i(WEBDAV_LOG, "getRootLists");
        init(site);
        try {
            DavMethod pFind = new PropFindMethod(site.getServerURL(), 1, 1);
            client.executeMethod(pFind);
            if (pFind.succeeded()) {
                Log_OC.i(WEBDAV_LOG, hostConfig.getHost() + " " + hostConfig.getHostURL());
                MultiStatus multiStatus = pFind.getResponseBodyAsMultiStatus();
                MultiStatusResponse[] tab = multiStatus.getResponses();
                for (MultiStatusResponse currResponse : tab) {
                    Log_OC.i(WEBDAV_LOG, currResponse.getHref());
                }
                onSuccesRefresh(tab, site);
                listener.onSuccess("getRootLists");
            } else {
                int code = pFind.getStatusCode();
                listener.onError("getRootLists","Error on root list!\nResponse code: " + pFind.getStatusCode());
            }
        } catch (Exception ex) {
            Log_OC.i("WEBDAV_LOG", "getRootLists ex " + ex.getMessage());
            listener.onError("getRootLists","Error on root list!");
        }
        return null;
    }

    /**
     * Lists one folder with a depth-1 PROPFIND on its serverPath and stores only its files through
     * onSuccessFilesRefresh; folders are stored by getFolderList. refresh and load are not read.
     * Errors are reported as in getRootLists, and the return value is always null.
     */
    @Override
    public Subscription getFileList(Item item, Site site, boolean refresh, boolean load) {
        Log_OC.i(WEBDAV_LOG, "getFileList(Item item, Site site, boolean refresh, boolean load)");
        init(site);
        try {
            DavMethod pFind = new PropFindMethod(item.getServerPath(), 1, 1);
            client.executeMethod(pFind);
            if (pFind.succeeded()) {
                Log_OC.i(WEBDAV_LOG, hostConfig.getHost() + " " + hostConfig.getHostURL());
                MultiStatus multiStatus = pFind.getResponseBodyAsMultiStatus();
                MultiStatusResponse[] tab = multiStatus.getResponses();
                onSuccessFilesRefresh(tab, site, item);
                listener.onSuccess("getFileList");
            } else {
                listener.onError("getFileList","Error on get folder list!\nResponse code: " + pFind.getStatusCode());
            }

        } catch (Exception ex) {
            Log_OC.i("WEBDAV_LOG", "getFolderList ex " + ex.getMessage());
            listener.onError("getFileList","Error on get folder list!");
        }
        return null;
    }

    /**
     * Builds file Items from parentItem's listing and passes them to SyncTool.syncItems with false
     * as the second argument, where onSuccesFolderRefresh passes true for its folder list. The
     * Items get the same itemId, id, serverPath and idPath scheme as the root listing, so a file
     * seen in both listings is given the same id arguments.
     */
    private void onSuccessFilesRefresh(MultiStatusResponse[] tab, Site s, Item parentItem) {
        int siteId = s.getId();
        String host = prepareHost(s.getServerURL());
        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        List<Item> refreshedItems = new ArrayList<>();
        User user = realm.where(User.class).equalTo("active", true).findFirst();
        Site siteResult = realm.where(Site.class).equalTo("id", siteId).findFirst();

        if (tab.length > 0) {
            for (MultiStatusResponse currResponse : tab) {
                Item item = new Item();
                // Skip the listed folder itself and any subfolders; only files are collected
                if (client.getHostConfiguration().getHost().endsWith(currResponse.getHref().substring(0, currResponse.getHref().length() - 1)) || currResponse.getHref().endsWith("/")) {

                } else {
                    if (!currResponse.getHref().endsWith("/")) {
                        String name = currResponse.getHref().split("/")[currResponse.getHref().split("/").length - 1];
                        item.setFolderFlag(false);
                        item.setFile(new File());
                        Log_OC.i(WEBDAV_LOG, currResponse.getHref());
                        Log_OC.i(WEBDAV_LOG, name);
                        item.setFormat(Tools.getFileFormat(name));
                        item.setName(name);
                    }
                    item.setUser(user);
                    item.setItemId(currResponse.getHref());
                    item.setId(Rest.generateItemId(siteResult.getId(), item.getItemId()));
                    Log_OC.i(WEBDAV_LOG, "serverPath " + host + currResponse.getHref());
                    item.setServerPath(host + currResponse.getHref());
                    item.setIdPath("/");
                    refreshedItems.add(item);
                }
            }
        }
        SyncTool.syncItems(realm, false, parentItem, refreshedItems, context);
    }

    private void onSuccesFolderRefresh(MultiStatusResponse[] tab, Site s, Item parentItem) {
        int siteId = s.getId();
        String host = prepareHost(s.getServerURL());
        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        List<Item> refreshedItems = new ArrayList<>();
        User user = realm.where(User.class).equalTo("active", true).findFirst();
        Site siteResult = realm.where(Site.class).equalTo("id", siteId).findFirst();

        if (tab.length > 0) {
            for (MultiStatusResponse currResponse : tab) {
                Item item = new Item();
                if (client.getHostConfiguration().getHost().endsWith(currResponse.getHref().substring(0, currResponse.getHref().length() - 1)))
                    continue;
                if (currResponse.getHref().endsWith("/")) {
                    item.setFolderFlag(true);
                    item.setName(currResponse.getHref().split("/")[currResponse.getHref().split("/").length - 1]);
                } else {
                    continue;
                }
                item.setUser(user);
                item.setItemId(currResponse.getHref());
                item.setId(Rest.generateItemId(siteResult.getId(), item.getItemId()));
                Log_OC.i(WEBDAV_LOG, "serverPath " + host + currResponse.getHref());
                item.setServerPath(host + currResponse.getHref());
                item.setIdPath("/");
                if (item.getServerPath().compareTo(parentItem.getServerPath()) != 0)
                    refreshedItems.add(item);
            }

        }
        SyncTool.syncItems(realm, true, parentItem, refreshedItems, context);
    }

    /**
     * Same request as getFileList, but the reply goes to onSuccesFolderRefresh, so only subfolders
     * are stored. refresh and load are not read, and null is returned.
     */
    @Override
    public Subscription getFolderList(Item item,Site site,boolean refresh,boolean load) {
        Log_OC.i(WEBDAV_LOG, "getFolderList(Item item, Site site, boolean refresh, boolean load)");
        init(site);
        try {
            DavMethod pFind = new PropFindMethod(item.getServerPath(), 1, 1);
            client.executeMethod(pFind);
            if (pFind.succeeded()) {
                Log_OC.i(WEBDAV_LOG, hostConfig.getHost() + " " + hostConfig.getHostURL());
                MultiStatus multiStatus = pFind.getResponseBodyAsMultiStatus();
                MultiStatusResponse[] tab = multiStatus.getResponses();
                onSuccesFolderRefresh(tab, site, item);
                listener.onSuccess("getFolderList");

            } else {
                listener.onError("getFolderList","Error on get folder list!\nResponse code: " + pFind.getStatusCode());
            }

        } catch (Exception ex) {
            Log_OC.i("WEBDAV_LOG", "getFolderList ex " + ex.getMessage());
            listener.onError("getFolderList","Error on get folder list!");
        }
        return null;
    }

    @Override
    public void addFolder(Site site,Item item,String name) {
        Log_OC.i(WEBDAV_LOG, "addFolder(Site site, Item item, String name)");
        init(site);
        try {
            DavMethod m;
            if (item != null)
                m = new MkColMethod(item.getServerPath() + name);
            else
                m = new MkColMethod(site.getServerURL() + "/" + name);
            client.executeMethod(m);
            listener.onSuccess("addFolder");
        } catch (Exception ex) {
            listener.onError("addFolder", ex.getMessage());
        }
    }

    /**
     * Sends nothing and returns null; copying between sites goes through copyItems.
     */
    @Override
    public Observable<Response> copy(Site siteFrom, Site siteTo, Item itemFrom, Item itemTo, LinkedHashMap<String, String> crumb, SourcesFragment sourcesFragment, boolean isMove) {
        Log_OC.i(WEBDAV_LOG, " copy(Site siteFrom, Site siteTo, Item itemFrom, Item itemTo, LinkedHashMap<String, String> crumb, SourcesFragment sourcesFragment, boolean isMove)");
        return null;
    }

    /**
     * Fetches the item with MyGetMethod, whose isSuccess judges the status code, and holds the
     * whole body in memory. The local path is the local root (saveLocally) or the cache root, plus
     * the item id with every occurrence of its itemId removed, plus the itemId; when the id ends
     * with the itemId this is root plus id. Any other status reports nothing. The copy flows call
     * this overload with their mapped source Site.
     */
    public void downloadFile(Site site,Item item,boolean saveLocally,ItemAction action) {
        Log_OC.i(WEBDAV_LOG, "downloadFile(Item " + item.getServerPath() + " boolean " + saveLocally + " ItemAction " + action.getValue() + ")");
        init(site);
        final String itemId = item.getId();
        try {
            MyGetMethod pFind = new MyGetMethod(item.getServerPath());
            client.executeMethod(pFind);
            if (pFind.isSuccess(pFind.getStatusCode())) {
                Log_OC.i(WEBDAV_LOG, Arrays.toString(pFind.getResponseBody()) + " ");

                final StringBuilder path = new StringBuilder();
                if (saveLocally) {
                    path.append(Tools.getLocalRootFolder());
                } else {
                    path.append(Tools.getCacheRootFolder(context));
                }
                String rootFolder = path.toString();
                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                Item i = Mapper.mapItem(item);
                String pathToSave = i.getId().replace(i.getItemId(), "");
                path.append(pathToSave);
                path.append(i.getItemId());

                // Canonical paths resolve '..' segments, so an itemId whose '..' segments climb
                // above the root is refused with an IOException that ends in
                // onError("downloadFile", ...). Both the write target and the parent-plus-name
                // file created below are checked, since the two differ when the itemId's last
                // segment is not the item's name.
                if (!isInsideFolder(rootFolder, path.toString())
                        || !isInsideFolder(rootFolder, path.substring(0, path.lastIndexOf("/")) + "/" + i.getName())) {
                    realm.close();
                    throw new IOException("Invalid item path: " + i.getItemId());
                }
                // Creates missing parent folders and an empty file at parent/name before the task
                // runs. For href /dav/a.txt named a.txt this is the same file the task writes.
                java.io.File pts = new java.io.File(path.substring(0, path.lastIndexOf("/")));
                if (!pts.exists()) pts.mkdirs();

                java.io.File pts1 = new java.io.File(path.substring(0, path.lastIndexOf("/")) + "/" + i.getName());
                if (!pts1.exists()) {
                    try {
                        pts1.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                realm.close();

                // The task gets the body as a stream, its length, the full target path, the action
                // and the item id, and reports to this service's listener. The cached or
                // downloaded flag below is set on this thread right after task.execute returns.
                InputStream bis = new ByteArrayInputStream(pFind.getResponseBody());
                DownloadFileTask task = new DownloadFileTask(context, pFind.getResponseBody().length, path.toString(), action, realm, itemId);
                task.setListener(listener);
                task.execute(bis);
                realm = Realm.getInstance(RealmConfig.getConfig(context));
                realm.beginTransaction();
                // A missing row is tolerated by committing an empty transaction. Otherwise a cache
                // download sets cached and a local download marks the row's File downloaded.
                Item downloadedItem = realm.where(Item.class).equalTo("id", item.getId()).findFirst();
                if (downloadedItem == null){
                    realm.commitTransaction();
                    realm.close();
                }else {
                    if (!saveLocally) {
                        downloadedItem.setCached(true);
                    } else {
                        downloadedItem.getFile().setDownloaded(true);
                    }
                    realm.commitTransaction();
                    realm.close();
                }
                // Recorded for plain opens as well as copy flows, so the map keeps growing with
                // ordinary downloads until the next cross-type copyItems clears it.
                pathsToUploadMap.put(Mapper.mapItem(item), path.toString());
                Log_OC.i(WEBDAV_LOG, path.toString());
            }
        } catch (Exception ex) {
            Log_OC.e(WEBDAV_LOG, ex.getMessage());
            Log_OC.e(WEBDAV_LOG, ex.getMessage());
            listener.onError("downloadFile", ex.getMessage());
        }
    }

    /**
     * Same flow as the overload above, with the site found through Utils.getSiteOf. This overload
     * expects the item's row to exist in Realm, since the flag update below reads the fetched row
     * without a null check.
     */
    @Override
    public void downloadFile(Item item,boolean saveLocally,ItemAction action) {
        Log_OC.i(WEBDAV_LOG, "downloadFile(Item " + item.getServerPath() + " boolean " + saveLocally + " ItemAction " + action.getValue() + ")");
        init(Utils.getSiteOf(context, item));
        final String itemId = item.getId();
        try {
            MyGetMethod pFind = new MyGetMethod(item.getServerPath());
            client.executeMethod(pFind);
            if (pFind.isSuccess(pFind.getStatusCode())) {
                Log_OC.i(WEBDAV_LOG, Arrays.toString(pFind.getResponseBody()) + " ");
                final StringBuilder path = new StringBuilder();
                if (saveLocally) {
                    path.append(Tools.getLocalRootFolder());
                } else {
                    path.append(Tools.getCacheRootFolder(context));
                }
                String rootFolder = path.toString();
                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                Item i = Mapper.mapItem(item);
                String pathToSave = i.getId().replace(i.getItemId(), "");
                path.append(pathToSave);
                path.append(i.getItemId());
                if (!isInsideFolder(rootFolder, path.toString())
                        || !isInsideFolder(rootFolder, path.substring(0, path.lastIndexOf("/")) + "/" + i.getName())) {
                    realm.close();
                    throw new IOException("Invalid item path: " + i.getItemId());
                }
                java.io.File pts = new java.io.File(path.substring(0, path.lastIndexOf("/")));
                if (!pts.exists()) pts.mkdirs();
                java.io.File pts1 = new java.io.File(path.substring(0, path.lastIndexOf("/")) + "/" + i.getName());
                if (!pts1.exists()) {
                    try {
                        pts1.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                realm.close();
                InputStream bis = new ByteArrayInputStream(pFind.getResponseBody());
                DownloadFileTask task = new DownloadFileTask(context, pFind.getResponseBody().length, path.toString(), action, realm, itemId);
                task.setListener(listener);
                task.execute(bis);
                realm = Realm.getInstance(RealmConfig.getConfig(context));
                realm.beginTransaction();
                Item downloadedItem = realm.where(Item.class).equalTo("id", item.getId()).findFirst();
                if (!saveLocally) {
                    downloadedItem.setCached(true);
                } else {
                    downloadedItem.getFile().setDownloaded(true);
                }
                realm.commitTransaction();
                realm.close();
                pathsToUploadMap.put(Mapper.mapItem(item), path.toString());
                Log_OC.i(WEBDAV_LOG, path.toString());
            }
        } catch (Exception ex) {
            Log_OC.e(WEBDAV_LOG, ex.getMessage());
            Log_OC.e(WEBDAV_LOG, ex.getMessage());
            listener.onError("downloadFile",ex.getMessage());
        }
    }

    /**
     * Hands the download to Android's DownloadManager instead of the HttpClient, so init is not
     * called. The Authorization header carries Basic credentials: Base64 of username:password
     * encoded with NO_WRAP, so no line break ends up in the header. A new DownloadReceiver built
     * on the listener argument, not the field, is registered for ACTION_DOWNLOAD_COMPLETE on each
     * call.
     */
    @Override
    public void downloadFileToDevice(Item item, serviceResultListener listener) {
        DownloadManager dm;
        Site site = Utils.getSiteOf(context, item);
        String itemFromDownloadUrl = item.getServerPath();

        dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(itemFromDownloadUrl));
        String userPass = site.getUsername() + ":" + site.getPassword();
        request.addRequestHeader("Authorization", "Basic " + new String(Base64.encode(userPass.getBytes(), Base64.NO_WRAP)));
        DownloadReceiver receiver = new DownloadReceiver(listener);
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        dm.enqueue(request);


    }

    /**
     * PUTs the locally saved copy of itemFrom, read from the local root plus its id, which is
     * where downloadFile with saveLocally true writes when the id ends with the itemId. The target
     * is itemTo's serverPath plus the name, listed folders ending in '/', or the server URL plus
     * '/' plus the name. crumb is not read. A non-2xx reply reports its status text.
     */
    @Override
    public void uploadFile(Site site,Item itemFrom,Item itemTo,LinkedHashMap<String,String> crumb) {
        Log_OC.i(WEBDAV_LOG, "uploadFile(Site site, Item itemFrom, Item itemTo, LinkedHashMap<String, String> crumb)");
        Log_OC.i(WEBDAV_LOG, itemFrom.getId());
        init(site);
        try {
            String pathToUpload = Tools.getLocalRootFolder() + itemFrom.getId();
            String s = itemTo != null ? itemTo.getServerPath() : site.getServerURL() + "/";
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            java.io.File f = new java.io.File(pathToUpload);
            String mimeType = myMime.getMimeTypeFromExtension(f.getName());
            PutMethod method = new PutMethod(s + itemFrom.getName());
            RequestEntity requestEntity = new FileRequestEntity(f, mimeType);
            method.setRequestEntity(requestEntity);
            client.executeMethod(method);
            System.out.println(method.getStatusCode() + " " + method.getStatusText());
            if (method.succeeded()) {
                listener.onSuccess("uploadFile");
            } else {
                listener.onError("uploadFile", method.getStatusText());
            }
        } catch (Exception ex) {
            Log_OC.i(WEBDAV_LOG, ex.getMessage());
            Log_OC.i(WEBDAV_LOG, ex.getMessage());
            listener.onError("uploadFile", ex.getMessage());
        }
    }

    @Override
    public void uploadFile(Site site,String fileToUploadPath,Item itemTo) {
        Log_OC.i(WEBDAV_LOG, "uploadFile(Site site, String fileToUploadPath, Item itemTo)");

        init(site);
        try {
            String pathToUpload;
            if (itemTo == null)
                pathToUpload = site.getServerURL();
            else pathToUpload = itemTo.getServerPath();
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            java.io.File f = new java.io.File(fileToUploadPath);
            String mimeType = myMime.getMimeTypeFromExtension(f.getName());
            PutMethod method = new PutMethod(pathToUpload + "/" + fileToUploadPath.split("/")[fileToUploadPath.split("/").length - 1]);
            RequestEntity requestEntity = new FileRequestEntity(f, mimeType);
            method.setRequestEntity(requestEntity);
            client.executeMethod(method);
            System.out.println(method.getStatusCode() + " " + method.getStatusText());
            if (method.succeeded()) {
                Thread.sleep(2000);

                listener.onSuccess("uploadFile");
            }
        } catch (Exception ex) {
            Log_OC.i(WEBDAV_LOG, ex.getMessage());
            Log_OC.i(WEBDAV_LOG, ex.getMessage());
            listener.onError("uploadFile",ex.getMessage());
        }
    }

    public void uploadFile(Site site,String fileToUploadPath,Item itemTo,String fileName) {
        Log_OC.i(WEBDAV_LOG, "uploadFile(Site site, String fileToUploadPath, Item itemTo, String fileName)");
        init(site);
        try {
            String pathToUpload;
            if (itemTo == null)
                pathToUpload = site.getServerURL();
            else pathToUpload = itemTo.getServerPath();
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            java.io.File f = new java.io.File(fileToUploadPath);
            String mimeType = myMime.getMimeTypeFromExtension(f.getName());
            PutMethod method = new PutMethod(pathToUpload + "/" + fileToUploadPath.split("/")[fileToUploadPath.split("/").length - 1]);
            RequestEntity requestEntity = new FileRequestEntity(f, mimeType);
            method.setRequestEntity(requestEntity);
            client.executeMethod(method);
            System.out.println(method.getStatusCode() + " " + method.getStatusText());
            if (method.succeeded()) {
                Thread.sleep(2000);
                init(site);
                // Rename the uploaded file to the requested name
                try {
                    String newURL = pathToUpload + "/" + fileToUploadPath.split("/")[fileToUploadPath.split("/").length - 1];
                    // Dropping the last segment of the PUT URL and appending fileName keeps the
                    // file in the folder it was uploaded to.
                    int index = newURL.lastIndexOf("/");
                    newURL = newURL.substring(0, index);
                    newURL = newURL + "/" + fileName;
                    MoveMethod m = new MoveMethod(pathToUpload + "/" + fileToUploadPath.split("/")[fileToUploadPath.split("/").length - 1], newURL, true);
                    client.executeMethod(m);
                    if (m.succeeded()) {
                        listener.onSuccess("uploadFile");
                    } else {
                        listener.onError("uploadFile", m.getStatusText());
                    }
                } catch (Exception ex) {
                    listener.onError("uploadFile", ex.getMessage());
                }
            }
        } catch (Exception ex) {
            Log_OC.i(WEBDAV_LOG, ex.getMessage());
            Log_OC.i(WEBDAV_LOG, ex.getMessage());
            listener.onError("uploadFile", ex.getMessage());
        }
    }

    /**
     * Same-type sites copy or move on the server; other target types go to copyForBox,
     * copyForGoogle or copyForDropbox, which continue through callbacks after this returns.
     * Results arrive through listeners and the returned Observable is empty; crumb and
     * sourcesFragment are not read. The equality test is on site type, not on site identity.
     */
    @Override
    public Observable<Response> copyItems(Site siteFrom, Site siteTo, List<Item> itemsToAction, Item itemTo, LinkedHashMap<String, String> crumb, SourcesFragment sourcesFragment, boolean isMove) {
        Log_OC.i(WEBDAV_LOG, "copyItems(Site siteFrom, Site siteTo, List<Item> itemsToAction, Item itemTo, LinkedHashMap<String, String> crumb, SourcesFragment sourcesFragment, boolean isMove)");
        init(siteFrom);
        try {
            // Requests go through the client init built for siteFrom, so siteFrom's credentials
            // are used even when the destination URL belongs to siteTo.
            if (siteFrom.getType() == siteTo.getType()) {
                if (!isMove) {
                    for (Item i : itemsToAction) {
                        CopyMethod m;
                        if (itemTo == null) {
                            m = new CopyMethod(i.getServerPath(), siteTo.getServerURL() + "/" + i.getName(), true);
                        } else {
                            m = new CopyMethod(i.getServerPath(), itemTo.getServerPath() + i.getName(), true);
                        }
                        client.executeMethod(m);
                        Log_OC.i(WEBDAV_LOG, m.getStatusCode() + m.getStatusText());
                        if (!(m.getStatusCode() >= 200 && m.getStatusCode() <= 299)) {
                            listener.onError("copy", m.getStatusText());
                            return Observable.empty();
                        }
                    }
                    listener.onSuccess("copy");

                } else {
                    // Moves follow the same order and stopping rule; items moved before a failure
                    // stay at the destination.
                    for (Item i : itemsToAction) {
                        MoveMethod m;
                        if (itemTo == null) {
                            m = new MoveMethod(i.getServerPath(), siteTo.getServerURL() + "/" + i.getName(), true);
                        } else {
                            m = new MoveMethod(i.getServerPath(), itemTo.getServerPath() + i.getName(), true);
                        }
                        client.executeMethod(m);
                        Log_OC.i(WEBDAV_LOG, m.getStatusCode() + m.getStatusText());
                        if (!(m.getStatusCode() >= 200 && m.getStatusCode() <= 299)) {
                            listener.onError("move", m.getStatusText());
                            return Observable.empty();
                        }
                    }
                    listener.onSuccess("move");
                }

            } else {
                // Each copy uploads only the files that it downloads itself.
                pathsToUploadMap.clear();
                // Dispatch is by target type alone; any other type is only logged and no listener
                // is called.
                if (siteTo.getType() == Site.Type.BOX.getValue()) {
                    copyForBox(siteFrom, siteTo, itemsToAction, itemTo, isMove);
                } else if (siteTo.getType() == Site.Type.GOOGLEDRIVE.getValue()) {
                    copyForGoogle(siteFrom, siteTo, itemsToAction, itemTo, isMove);
                } else if (siteTo.getType() == Site.Type.DROPBOX.getValue()) {
                    Log_OC.i(WEBDAV_LOG, "copyForDropBox");
                    copyForDropbox(siteFrom, siteTo, itemsToAction, itemTo, isMove);
                } else {
                    Log_OC.i(WEBDAV_LOG, "Unsupported method!");
                }
            }
        } catch (Exception ex) {
            listener.onError("copy", ex.getMessage());
        }
        return Observable.empty();
    }

    /**
     * Expands each selected folder into allItems, asks the target service to create the folders,
     * then downloads every collected file and uploads the recorded local paths, deleting the
     * selection afterwards for a move. Plain files in itemsToAction are not added to allItems
     * here, unlike copyForGoogle and copyForBox, so only files found inside selected folders are
     * copied. No success reaches this service's listener; the created services report to
     * SourcesFragment.getInstance().
     */
    private void copyForDropbox(final Site siteFrom, final Site siteTo, final List<Item> itemsToAction, final Item itemTo, final boolean isMove) {
        final List<Item> allItems = new ArrayList<>();
        Log_OC.i(WEBDAV_LOG, "copy to Dropbox");
        for (Item i : itemsToAction) {
            if (i.isFolderFlag()) {
                getRecursiveItemsFromFolderDropbox(siteFrom, i, allItems, itemTo, true, i.getServerPath(), i);
            }
        }
        final ServiceInterface webdavRestApiImpl = SiteServiceFactory.getService(siteTo);
        webdavRestApiImpl.setContext(context);
        webdavRestApiImpl.setListener(SourcesFragment.getInstance());
        List<Item> folderItems = new ArrayList<>();
        for (int i = 0; i < allItems.size(); i++) {
            Item ii = allItems.get(i);
            if (ii.isFolderFlag()) {
                folderItems.add(ii);
            }
        }

        // Each folder's serverPath becomes the destination parent path computed during the walk,
        // so createFolder makes it under that path with the folder's name; pathToId is null for
        // this target.
        for (int i = 0; i < folderItems.size(); i++) {
            if (folderItems.get(i).getFile() != null) {
                folderItems.get(i).setServerPath(folderItems.get(i).getFile().getItem().getServerPath());
                Log_OC.i(WEBDAV_LOG, "folder path: " + folderItems.get(i).getServerPath());
            }
        }
        final Site fSite = Mapper.mapSite(siteFrom);
        final Site tSite = Mapper.mapSite(siteTo);
        final List<Item> toRx = Mapper.mapItemList(allItems);
        final List<Item> toDelete = Mapper.mapItemList(itemsToAction);
        webdavRestApiImpl.createFolderList(siteTo, folderItems, itemTo, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {
                        Log_OC.i(WEBDAV_LOG, "____onComplete____");

                        // This onCompleted runs on the main thread because of observeOn, and
                        // Activity.runOnUiThread runs its action at once when already on that
                        // thread, so each downloadFile finishes, and fills pathsToUploadMap,
                        // before concatMap moves to the next item. Folders are passed over, and
                        // every item yields an empty Observable.
                        Observable.from(toRx).concatMap(new Func1<Item, Observable<?>>() {
                            @Override
                            public Observable<?> call(final Item item) {
                                if (!item.isFolderFlag()) {
                                    Log_OC.i(WEBDAV_LOG, "pobieranie do innego \u017ar\u00f3d\u0142a1 " + item.getName() + " " + item.getServerPath());
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            downloadFile(fSite, item, false, ItemAction.CHECK_IN);
                                        }
                                    });
                                }
                                return Observable.empty();
                            }
                        })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<Object>() {
                                    @Override
                                    public void onCompleted() {
                                        // Reached through a second observeOn hop after all
                                        // downloads ran. Each key's serverPath is set to the
                                        // destination folder path stored in its File during the
                                        // walk, and the target service uploads the local file
                                        // there. For a move, the selected source items are deleted
                                        // once every upload call has returned.
                                        for (Map.Entry me : pathsToUploadMap.entrySet()) {
                                            Log_OC.i(WEBDAV_LOG, "_______________upload " + me.getValue());
                                            ((Item) me.getKey()).setServerPath(((Item) me.getKey()).getFile().getItem().getServerPath());
                                            ServiceInterface service = SiteServiceFactory.getService(tSite);
                                            service.setContext(WebDavService.this.context);
                                            service.setListener(SourcesFragment.getInstance());
                                            service.uploadFile(tSite, (String) me.getValue(), (Item) me.getKey());
                                        }
                                        if (isMove) {
                                            ServiceInterface service = SiteServiceFactory.getService(fSite);
                                            service.setContext(WebDavService.this.context);
                                            service.setListener(SourcesFragment.getInstance());
                                            service.deleteItemsFromServer(toDelete);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onNext(Object o) {
                                        Log_OC.i(WEBDAV_LOG, "_________next___________");
                                    }
                                });
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log_OC.i(WEBDAV_LOG, "____onError____ " + e.getMessage());
                    }

                    @Override
                    public void onNext(Response response) {
                        Log_OC.i(WEBDAV_LOG, "____onNext____");

                    }
                });

    }

    /**
     * Lists folderToListPath at depth 1 and adds its files and its own entry to toRturn, recursing
     * into each subfolder, so every reached folder is added once, from its own listing. Each
     * Item's File holds a target-side parent path built from the part of its serverPath below
     * basePath, the parent of the selected folder, prefixed with itemTo's serverPath plus '/'.
     * Errors are only logged and the list built so far is returned.
     */
    private List<Item> getRecursiveItemsFromFolderDropbox(Site site, final Item item, List<Item> toRturn, Item itemTo, boolean firstItem, String folderToListPath, Item baseItem) {
        String pathTo;
        if (itemTo != null) pathTo = itemTo.getServerPath() + "/";
        else pathTo = "";
        Log_OC.i(WEBDAV_LOG, "getRecursiveItemsFromFolderDropbox(Item item)");
        String basePath = baseItem.getServerPath().substring(0, baseItem.getServerPath().lastIndexOf(baseItem.getName() + "/"));
        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        User user = realm.where(User.class).equalTo("active", true).findFirst();
        init(site);
        try {
            DavMethod pFind = new PropFindMethod(folderToListPath, 1, 1);
            client.executeMethod(pFind);
            if (pFind.succeeded()) {
                MultiStatus multiStatus = pFind.getResponseBodyAsMultiStatus();
                MultiStatusResponse[] tab = multiStatus.getResponses();
                for (MultiStatusResponse ms : tab) {
                    Item i = new Item();
                    if (ms.getHref().endsWith("/"))
                        i.setFolderFlag(true);
                    else i.setFolderFlag(false);

                    i.setName(ms.getHref().split("/")[ms.getHref().split("/").length - 1]);
                    i.setServerPath(site.getServerURL().replace(findLongestPrefixSuffix(ms.getHref(), site.getServerURL()), "").concat(ms.getHref()));
                    i.setItemId(ms.getHref());
                    if (firstItem){
                        if (i.isFolderFlag()) {
                            File f = new File();
                            f.setItem(new Item());

                            String pp = i.getServerPath().replace(basePath, "");
                            if (pp.endsWith(i.getName() + "/")) {
                                f.getItem().setServerPath(pathTo + pp.substring(0, pp.lastIndexOf(i.getName() + "/")));
                            }
                            i.setFile(f);
                        } else {
                            File f = new File();
                            f.setItem(new Item());
                            String pp = i.getServerPath().replace(basePath, "");
                            f.getItem().setServerPath(pathTo + i.getServerPath().replace(basePath, "").substring(0, pp.lastIndexOf(i.getName()) - 1));
                            i.setFile(f);
                        }

                    } else{
                        // Deeper listings cut one character earlier for folders, dropping the
                        // slash before the name: docs/sub/x/ gives docs/sub. A folder whose pp
                        // does not end with its name plus '/' gets no File, and a file whose pp
                        // does not end with its name keeps a File with no path.
                        if (i.isFolderFlag()) {
                            File f = new File();
                            f.setItem(new Item());

                            String pp = i.getServerPath().replace(basePath, "");
                            if (pp.endsWith(i.getName() + "/")) {
                                f.getItem().setServerPath(pathTo + pp.substring(0, pp.lastIndexOf(i.getName() + "/") - 1));
                                i.setFile(f);

                            }
                        } else {

                            File f = new File();
                            f.setItem(new Item());
                            String pp = i.getServerPath().replace(basePath, "");
                            if (pp.endsWith(i.getName())) {
                                f.getItem().setServerPath(pathTo + pp.substring(0, pp.lastIndexOf(i.getName()) - 1));
                            }
                            i.setFile(f);
                        }
                    }

                    i.setId(Rest.generateItemId(site.getId(), i.getItemId()));
                    i.setUser(user);


                    // A folder other than the one being listed is walked instead of added; the
                    // listed folder's own entry falls to the else branch and is added.
                    if (i.isFolderFlag() && i.getServerPath().compareTo(item.getServerPath()) != 0) {
                        getRecursiveItemsFromFolderDropbox(site, i, toRturn, itemTo, false, i.getServerPath(), baseItem);
                    } else {
                        toRturn.add(i);
                    }
                }
            }
        } catch (Exception e) {
            Log_OC.e(WEBDAV_LOG, e.getMessage());
        }
        return toRturn;
    }

    /**
     * Like copyForDropbox, but plain selected files join allItems, and the target service's folder
     * responses are paired in order with the folders it was asked to create, so uploads can be
     * aimed at the created folders' ids. Each folder's itemId becomes the destination id recorded
     * in the first folder's File, itemTo's id or null. When itemTo is given, pathToId maps its
     * serverPath plus name to its itemId.
     */
    private void copyForGoogle(Site siteFrom, Site siteTo, List<Item> itemsToAction, final Item itemTo, final boolean isMove) {
        final List<Item> allItems = new ArrayList<>();
        Log_OC.i(WEBDAV_LOG, "copy to GoogleDrive");
        for (Item i : itemsToAction) {
            if (i.isFolderFlag()) {
                getRecursiveItemsFromFolderGoogle(siteFrom, i, allItems, itemTo, true, i.getServerPath());
            } else {
                allItems.add(i);
            }
        }
        final ServiceInterface webdavRestApiImpl = SiteServiceFactory.getService(siteTo);
        webdavRestApiImpl.setContext(context);
        webdavRestApiImpl.setListener(SourcesFragment.getInstance());
        List<Item> folderItems = new ArrayList<>();
        for (int i = 0; i < allItems.size(); i++) {
            Item ii = allItems.get(i);
            if (ii.isFolderFlag()) {
                folderItems.add(ii);
            }
        }
        final List<Item> toRx = Mapper.mapItemList(allItems);
        for (int i = 0; i < folderItems.size(); i++) {
            if (folderItems.get(i).getFile() != null) {
                folderItems.get(i).setServerPath(folderItems.get(i).getFile().getItem().getServerPath());
                Log_OC.i(WEBDAV_LOG, "folder path: " + folderItems.get(i).getServerPath());
                folderItems.get(i).setItemId(folderItems.get(0).getFile().getItem().getItemId());
            }

        }
        List<Item> copyFolders = new ArrayList<>();
        copyFolders.addAll(folderItems);
        final List<Item> responsesItem = new ArrayList<>();
        final Site fSite = Mapper.mapSite(siteFrom);
        final Site tSite = Mapper.mapSite(siteTo);
        final List<Item> toDelete = Mapper.mapItemList(itemsToAction);
        HashMap<String, String> m = new HashMap<>();
        if (itemTo != null)
            m.put(itemTo.getServerPath() + itemTo.getName(), itemTo.getItemId());
        // A one-element array lets the anonymous onNext advance this counter. Each Response that
        // Rest.getItemFromResponse turns into an Item is paired with copyFolders at the counter's
        // position, which relies on createFolderList emitting one Response per folder in list
        // order; a response that yields no Item does not advance it.
        final int[] globalInc = new int[1];
        globalInc[0] = 0;
        webdavRestApiImpl.createFolderList(siteTo, folderItems, itemTo, m)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {
                        Observable.from(toRx).concatMap(new Func1<Item, Observable<?>>() {
                            @Override
                            public Observable<?> call(final Item item) {
                                Log_OC.i(WEBDAV_LOG, "responses size: " + responsesItem.size());
                                if (!item.isFolderFlag()) {
                                    Log_OC.i(WEBDAV_LOG, "pobieranie do innego \u0139\u015fr\u0102\u0142d\u0139\u201aa1 " + item.getName() + " " + item.getServerPath());
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            downloadFile(fSite, item, false, ItemAction.CHECK_IN);
                                        }
                                    });
                                }
                                return Observable.empty();
                            }
                        })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<Object>() {
                                    @Override
                                    public void onCompleted() {
                                        // Runs after the downloads, as in copyForDropbox; for each
                                        // recorded local path the destination folder id is looked
                                        // up among the created folders before the target service
                                        // uploads it.
                                        for (Map.Entry me : pathsToUploadMap.entrySet()) {
                                            Log_OC.i(WEBDAV_LOG, "_______________upload " + me.getValue());
                                            Item itemToUpload = new Item();
                                            String destinationFolderId = "";
                                            boolean found = false;
                                            // First lookup by id: a created folder whose id, the
                                            // source folder's id, equals the file's id with its
                                            // name removed. The loops do not stop at a match, so
                                            // the last match in responsesItem wins.
                                            for (Item ii : responsesItem) {
                                                if (ii.getId().compareTo(((Item) me.getKey()).getId().replace(((Item) me.getKey()).getName(), "")) == 0) {
                                                    Log_OC.i(WEBDAV_LOG, "find folder: " + ii.getName() + " " + ((Item) me.getKey()).getName());
                                                    destinationFolderId = ii.getItemId();
                                                    found = true;
                                                }
                                            }
                                            // Second lookup by path: a created folder whose
                                            // serverPath equals the file's target path with '/'
                                            // plus its name removed.
                                            if (!found) {
                                                for (Item ii : responsesItem) {
                                                    if (((Item) me.getKey()).getFile().getItem() != null)
                                                        if (ii.getServerPath().compareTo(((Item) me.getKey()).getFile().getItem().getServerPath().replace("/" + ((Item) me.getKey()).getName(), "")) == 0) {
                                                            Log_OC.i(WEBDAV_LOG, "find folder:1  " + ii.getName() + " " + ((Item) me.getKey()).getName());
                                                            destinationFolderId = ii.getItemId();
                                                            found = true;
                                                        }
                                                }
                                            }

                                            // Otherwise the file goes to itemTo's folder, or
                                            // carries a null id when there is no itemTo. Only
                                            // itemToUpload's itemId is set before the upload.
                                            if (!found) {
                                                if (itemTo != null)
                                                    destinationFolderId = itemTo.getItemId();
                                                else
                                                    destinationFolderId = null;
                                            }
                                            itemToUpload.setItemId(destinationFolderId);
                                            ServiceInterface service = SiteServiceFactory.getService(tSite);
                                            service.setContext(WebDavService.this.context);
                                            service.setListener(SourcesFragment.getInstance());
                                            service.uploadFile(tSite, (String) me.getValue(), itemToUpload);
                                        }
                                        if (isMove) {
                                            ServiceInterface service = SiteServiceFactory.getService(fSite);
                                            service.setContext(WebDavService.this.context);
                                            service.setListener(SourcesFragment.getInstance());
                                            service.deleteItemsFromServer(toDelete);
                                        }


                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onNext(Object o) {
                                        Log_OC.i(WEBDAV_LOG, "_________next___________");
                                    }
                                });

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log_OC.i(WEBDAV_LOG, "error: " + e.getMessage());

                    }

                    @Override
                    public void onNext(Response response) {
                        int type = tSite.getType();
                        Item i = Rest.getItemFromResponse(response, type);
                        if (i != null) {
                            // The created Item takes the source folder's id, which the id lookup
                            // in the upload step compares against, and a path of the folder's
                            // destination parent plus its name.
                            i.setId(copyFolders.get(globalInc[0]).getId());
                            i.setServerPath(copyFolders.get(globalInc[0]).getServerPath() + "/" + i.getName());
                            responsesItem.add(i);
                            globalInc[0]++;
                        }
                    }
                });

    }

    /**
     * Walks a source folder like getRecursiveItemsFromFolderDropbox, but File.item carries
     * itemTo's path and itemId, and entries of the selected folder get a new itemId, itemTo's
     * serverPath plus '/name' or just '/name', from which their id is generated. Files of the
     * selected folder and deeper folders compute paths from toRturn.get(0), the first entry of the
     * shared list, so that entry must already be there. Deeper files get no File.
     */
    private List<Item> getRecursiveItemsFromFolderGoogle(Site site, final Item item, List<Item> toRturn, Item itemTo, boolean firstItem, String folderToListPath) {
        Log_OC.i(WEBDAV_LOG, "getRecursiveItemsFromFolderGoogle(Item item)");
        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        User user = realm.where(User.class).equalTo("active", true).findFirst();
        init(site);
        try {
            DavMethod pFind = new PropFindMethod(folderToListPath, 1, 1);
            client.executeMethod(pFind);
            if (pFind.succeeded()) {
                MultiStatus multiStatus = pFind.getResponseBodyAsMultiStatus();
                MultiStatusResponse[] tab = multiStatus.getResponses();
                for (MultiStatusResponse ms : tab) {
                    Item i = new Item();
                    if (ms.getHref().endsWith("/"))
                        i.setFolderFlag(true);
                    else i.setFolderFlag(false);
                    i.setName(ms.getHref().split("/")[ms.getHref().split("/").length - 1]);
                    i.setServerPath(site.getServerURL().replace(findLongestPrefixSuffix(ms.getHref(), site.getServerURL()), "").concat(ms.getHref()));
                    i.setItemId(ms.getHref());
                    if (firstItem) {
                        if (i.isFolderFlag()) {
                            File f = new File();
                            f.setItem(new Item());
                            if (itemTo != null) {
                                f.getItem().setServerPath(itemTo.getServerPath() + itemTo.getName());
                                f.getItem().setItemId(itemTo.getItemId());
                                i.setItemId(itemTo.getServerPath() + "/" + i.getName());

                            } else {
                                f.getItem().setServerPath("");
                                f.getItem().setItemId(null);
                                i.setItemId("/" + i.getName());

                            }

                            i.setFile(f);


                        } else {
                            File f = new File();
                            f.setItem(new Item());
                            if (itemTo != null) {
                                f.getItem().setServerPath(itemTo.getServerPath() + itemTo.getName());
                                f.getItem().setItemId(itemTo.getItemId());
                                i.setItemId(itemTo.getServerPath() + "/" + i.getName());

                            } else {
                                f.getItem().setServerPath("/");
                                f.getItem().setItemId(null);
                                i.setItemId("/" + i.getName());

                            }
                            i.setFile(f);
                            // Overrides the path set just above with toRturn.get(0)'s parent path,
                            // its name and the file name. Example: a first entry with parent ""
                            // and name docs gives /docs/a.txt for a.txt.
                            f.getItem().setServerPath(toRturn.get(0).getFile().getItem().getServerPath() + "/" + toRturn.get(0).getName() + "/" + i.getName());
                        }

                    } else {
                        if (i.isFolderFlag()) {
                            File f = new File();
                            f.setItem(new Item());
                            if (itemTo != null) {
                                f.getItem().setItemId(itemTo.getItemId());
                            } else {
                                f.getItem().setItemId(null);
                            }

                            String[] newPathToSplit = (toRturn.get(0).getFile().getItem().getServerPath() + "/" + toRturn.get(0).getName() + "/" + i.getServerPath().replace(toRturn.get(0).getServerPath(), "")).split("/");
                            String itemServerPath = "/";
                            for (int ii = 1; ii < newPathToSplit.length - 1; ii++) {
                                itemServerPath += newPathToSplit[ii] + "/";
                            }
                            f.getItem().setServerPath(itemServerPath.substring(0, itemServerPath.length() - 1));
                            i.setFile(f);

                        }
                    }

                    i.setId(Rest.generateItemId(site.getId(), i.getItemId()));
                    i.setUser(user);


                    if (i.isFolderFlag() && i.getServerPath().compareTo(item.getServerPath()) != 0) {
                        getRecursiveItemsFromFolderGoogle(site, i, toRturn, itemTo, false, i.getServerPath());
                    } else {
                        toRturn.add(i);
                    }
                }
            }
        } catch (Exception e) {
            Log_OC.e(WEBDAV_LOG, e.getMessage());
        }
        return toRturn;
    }

    /**
     * Copies to the BOX target type: walks selected folders with getRecursiveItemsFromFolder,
     * creates them through the target service, downloads every file, then uploads each recorded
     * local path into the created folder whose name matches the file's parent folder name. For a
     * move the selection is then deleted, and onSuccess("copy") is reported. Errors at each stage
     * go to onError("copy", ...), and uploads are chained one after another through concatMap.
     */
    private void copyForBox(Site siteFrom, Site siteTo, List<Item> itemsToAction, final Item itemTo, final boolean isMove) {
        final List<Item> allItems = new ArrayList<>();
        Log_OC.i(WEBDAV_LOG, "copy to Box");
        for (Item i : itemsToAction) {
            if (i.isFolderFlag()) {
                getRecursiveItemsFromFolder(siteFrom, i, allItems, itemTo, true, i.getServerPath());
            } else {
                allItems.add(i);
            }
        }
        final ServiceInterface webdavRestApiImpl = SiteServiceFactory.getService(siteTo);
        webdavRestApiImpl.setContext(context);
        webdavRestApiImpl.setListener(SourcesFragment.getInstance());
        List<Item> folderItems = new ArrayList<>();
        for (int i = 0; i < allItems.size(); i++) {
            Item ii = allItems.get(i);
            if (ii.isFolderFlag()) {
                folderItems.add(ii);
            }
        }
        final List<Item> toRx = Mapper.mapItemList(allItems);
        for (int i = 0; i < folderItems.size(); i++) {
            if (folderItems.get(i).getFile() != null) {
                folderItems.get(i).setServerPath(folderItems.get(i).getFile().getItem().getServerPath());
                Log_OC.i(WEBDAV_LOG, "folder path: " + folderItems.get(i).getServerPath());
                // Every folder gets the destination id taken from the first folder's path, which
                // getRecursiveItemsFromFolder sets to '/' plus itemTo's itemId or '/0'; removing
                // the first '/' leaves that id, for example 0 when there is no itemTo.
                folderItems.get(i).setItemId(folderItems.get(0).getFile().getItem().getServerPath().replaceFirst("/", ""));
            }

        }
        List<Item> copyFolders = new ArrayList<>();
        copyFolders.addAll(folderItems);
        final List<Item> responsesItem = new ArrayList<>();
        final Site fSite = Mapper.mapSite(siteFrom);
        final Site tSite = Mapper.mapSite(siteTo);
        final List<Item> toDelete = Mapper.mapItemList(itemsToAction);


        HashMap<String, String> m = new HashMap<>();
        // The destination folder is keyed by its serverPath; with no itemTo both key and value are
        // "0", the same root id the walk uses.
        m.put(itemTo != null ? itemTo.getServerPath() : "0", itemTo != null ? itemTo.getItemId() : "0");


        webdavRestApiImpl.createFolderList(siteTo, folderItems, itemTo, m)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {
                        Observable.from(toRx).concatMap(new Func1<Item, Observable<?>>() {
                            @Override
                            public Observable<?> call(final Item item) {
                                Log_OC.i(WEBDAV_LOG, "responses size: " + responsesItem.size());

                                if (!item.isFolderFlag()) {
                                    Log_OC.i(WEBDAV_LOG, "pobieranie do innego \u017ar\u00f3d\u0142a1 " + item.getName() + " " + item.getServerPath());
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            downloadFile(fSite, item, false, ItemAction.CHECK_IN);
                                        }
                                    });
                                }
                                return Observable.empty();
                            }
                        })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<Object>() {
                                    @Override
                                    public void onCompleted() {
                                        Log_OC.i(WEBDAV_LOG, "_________complete___________");
                                        // Rebuilds each created folder's chain of ancestors: every
                                        // segment after the first of the returned Item's
                                        // serverPath is parsed by Gson as a
                                        // ResponseAfterCreateFolder, so that path must hold one
                                        // JSON object per segment, and the created folder is
                                        // appended with its name from copyFolders and its id from
                                        // the response. This relies on responsesItem and
                                        // copyFolders lining up by index.
                                        final List<AllResponse> allResponses = new ArrayList<>();
                                        for (int iii = 0; iii < responsesItem.size(); iii++) {
                                            String[] e = responsesItem.get(iii).getServerPath().split("/");
                                            AllResponse s = new AllResponse();
                                            s.setValue(new ArrayList<ResponseAfterCreateFolder>());
                                            for (int iter = 1; iter < e.length; iter++) {
                                                Gson gson = new GsonBuilder().serializeNulls().create();
                                                Type collectionType = new TypeToken<ResponseAfterCreateFolder>() {
                                                }.getType();
                                                ResponseAfterCreateFolder o = gson.fromJson(e[iter], collectionType);
                                                s.getValue().add(o);
                                                Log_OC.i(WEBDAV_LOG, "splitted " + o.getName());
                                            }
                                            ResponseAfterCreateFolder temp1 = new ResponseAfterCreateFolder();
                                            temp1.setName(copyFolders.get(iii).getName());
                                            temp1.setId(responsesItem.get(iii).getItemId());
                                            s.getValue().add(temp1);
                                            allResponses.add(s);
                                        }
                                        Observable.from(pathsToUploadMap.entrySet()).concatMap(new Func1<Map.Entry<Item, String>, Observable<?>>() {
                                            @Override
                                            public Observable<?> call(Map.Entry<Item, String> me) {
                                                boolean flagToBreak = false;

                                                Log_OC.i(WEBDAV_LOG, "_______________upload " + me.getValue());
                                                Item itemToUpload = new Item();
                                                String destinationFolderName = me.getKey().getServerPath().split("/")[me.getKey().getServerPath().split("/").length - 2];
                                                String destinationFolderId = "";
                                                // Matching is by folder name alone. break leaves
                                                // only the inner loop, so a later chain holding the
                                                // same name overrides an earlier match; with no
                                                // match the file goes to itemTo's id or "0".
                                                for (AllResponse a : allResponses) {
                                                    for (int iter = a.getValue().size() - 1; iter >= 0; iter--) {
                                                        if (a.getValue().get(iter).getName().compareTo(destinationFolderName) == 0) {
                                                            destinationFolderId = a.getValue().get(iter).getId();
                                                            flagToBreak = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (flagToBreak == true) {
                                                    itemToUpload.setItemId(destinationFolderId);
                                                } else {
                                                    itemToUpload.setItemId(itemTo != null ? itemTo.getItemId() : "0");
                                                }
                                                ServiceInterface service = SiteServiceFactory.getService(tSite);
                                                service.setContext(WebDavService.this.context);
                                                service.setListener(SourcesFragment.getInstance());
                                                service.uploadFile(tSite, me.getValue(), itemToUpload);
                                                return Observable.empty();
                                            }
                                        })
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Subscriber<Object>() {
                                                    @Override
                                                    public void onCompleted() {

                                                        // Runs once every upload call has returned; for a
                                                        // move the selected items are deleted from the
                                                        // source, then success is reported.
                                                        if (isMove) {
                                                            ServiceInterface service = SiteServiceFactory.getService(fSite);
                                                            service.setContext(WebDavService.this.context);
                                                            service.setListener(SourcesFragment.getInstance());
                                                            service.deleteItemsFromServer(toDelete);
                                                        }
                                                        listener.onSuccess("copy");

                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        Log_OC.e(WEBDAV_LOG, e.getMessage());
                                                        listener.onError("copy", e.getMessage());
                                                    }

                                                    @Override
                                                    public void onNext(Object o) {

                                                    }
                                                });
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Log_OC.e(WEBDAV_LOG, e.getMessage());
                                        listener.onError("copy", e.getMessage());
                                    }

                                    @Override
                                    public void onNext(Object o) {
                                        Log_OC.i(WEBDAV_LOG, "_________next___________");
                                    }
                                });

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log_OC.e(WEBDAV_LOG, e.getMessage());
                        listener.onError("copy", e.getMessage());
                    }

                    @Override
                    public void onNext(Response response) {
                        Log_OC.i(WEBDAV_LOG, "response: " + response.getBody());
                        int type = tSite.getType();
                        // Created folders are collected in arrival order; a response that yields
                        // no Item is skipped without a placeholder.
                        final Item i = Rest.getItemFromResponse(response, type);
                        if (i != null) {
                            Log_OC.i(WEBDAV_LOG, "next item: " + i.getName() + " " + i.getItemId());
                            responsesItem.add(i);
                        }
                    }
                });
    }

    /**
     * Walks a source folder for the BOX flow. Entries of the selected folder's listing get a File
     * whose path is '/' plus itemTo's itemId or '/0', and an itemId of that id plus '/name'; files
     * there instead take toRturn.get(0)'s path and name plus their own name. Deeper folders get a
     * parent path built as in getRecursiveItemsFromFolderGoogle, and deeper files get no File.
     */
    private List<Item> getRecursiveItemsFromFolder(Site site, final Item item, List<Item> toRturn, Item itemTo, boolean firstItem, String folderToListPath) {
        Log_OC.i(WEBDAV_LOG, "getRecursiveItemsFromFolder(Item item)");
        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        User user = realm.where(User.class).equalTo("active", true).findFirst();
        init(site);
        try {
            DavMethod pFind = new PropFindMethod(folderToListPath, 1, 1);
            client.executeMethod(pFind);
            if (pFind.succeeded()) {
                MultiStatus multiStatus = pFind.getResponseBodyAsMultiStatus();
                MultiStatusResponse[] tab = multiStatus.getResponses();
                for (MultiStatusResponse ms : tab) {
                    Item i = new Item();
                    if (ms.getHref().endsWith("/"))
                        i.setFolderFlag(true);
                    else i.setFolderFlag(false);
                    i.setName(ms.getHref().split("/")[ms.getHref().split("/").length - 1]);
                    i.setServerPath(site.getServerURL().replace(findLongestPrefixSuffix(ms.getHref(), site.getServerURL()), "").concat(ms.getHref()));
                    i.setItemId(ms.getHref());
                    if (firstItem) {
                        File f = new File();
                        f.setItem(new Item());
                        f.getItem().setServerPath("/" + (itemTo != null ? itemTo.getItemId() : "0"));
                        i.setFile(f);
                        if (!i.isFolderFlag()) {
                            // Example: with no itemTo and a first entry docs whose path is /0,
                            // a.txt gets /0/docs/a.txt.
                            f.getItem().setServerPath(toRturn.get(0).getFile().getItem().getServerPath() + "/" + toRturn.get(0).getName() + "/" + i.getName());
                        }
                        i.setItemId((itemTo != null ? itemTo.getItemId() : "0") + "/" + i.getName());


                    } else {
                        if (i.isFolderFlag()) {
                            File f = new File();
                            f.setItem(new Item());
                            String[] newPathToSplit = (toRturn.get(0).getFile().getItem().getServerPath() + "/" + toRturn.get(0).getName() + "/" + i.getServerPath().replace(toRturn.get(0).getServerPath(), "")).split("/");
                            String itemServerPath = "/";
                            for (int ii = 1; ii < newPathToSplit.length - 1; ii++) {
                                itemServerPath += newPathToSplit[ii] + "/";
                            }
                            f.getItem().setServerPath(itemServerPath.substring(0, itemServerPath.length() - 1));
                            i.setFile(f);
                        }
                    }
                    i.setId(Rest.generateItemId(site.getId(), i.getItemId()));
                    i.setUser(user);
                    if (i.isFolderFlag() && i.getServerPath().compareTo(item.getServerPath()) != 0) {
                        getRecursiveItemsFromFolder(site, i, toRturn, itemTo, false, i.getServerPath());
                    } else {
                        toRturn.add(i);
                    }
                }
            }
        } catch (Exception e) {
            Log_OC.e(WEBDAV_LOG, e.getMessage());
        }
        return toRturn;
    }

    // Whether target resolves to a location below the base folder
    private boolean isInsideFolder(String base, String target) throws IOException {
        // getCanonicalPath resolves '.', '..' and symbolic links and can throw IOException, which
        // downloadFile reports through onError.
        String basePath = new java.io.File(base).getCanonicalPath();
        String targetPath = new java.io.File(target).getCanonicalPath();
        // Adding the separator keeps a sibling that shares the prefix out: with base /data/cache,
        // /data/cache2/x fails while /data/cache/x passes. The base itself also fails, as it lacks
        // the trailing separator.
        String prefix = basePath.endsWith(java.io.File.separator) ? basePath : basePath + java.io.File.separator;
        return targetPath.startsWith(prefix);
    }

    // Longest prefix of s1 (shorter than both strings) that s2 ends with; s1 itself when both are equal
    private String findLongestPrefixSuffix(String s1, String s2) {
        if (!s1.equals(s2)) {
            int max = 0;
            for (int i = 0; i < Math.min(s1.length(), s2.length()); i++) {
                if (s2.endsWith(s1.substring(0, i)))
                    max = i;
            }
            s1 = s1.substring(0, max);
        }
        return s1;
    }

    @Override
    public Observable<Response> uploadFile(int siteId, Item itemFrom, Item itemTo, TypedFile fileToSend) {
        Realm r = Realm.getInstance(RealmConfig.getConfig(context));
        r.beginTransaction();
        Site s = r.where(Site.class).equalTo("id", siteId).findFirst();
        Site site = Mapper.mapSite(s);
        r.commitTransaction();
        r.close();
        String pathToUpload;
        if (itemTo == null || itemTo.getServerPath().equals("")) {
            pathToUpload = site.getServerURL();
        } else {
            if (!itemTo.getServerPath().contains(site.getServerURL())) {
                if (site.getServerURL().endsWith("/"))
                    site.setServerURL(site.getServerURL().substring(0, site.getServerURL().length() - 1));
                if (itemTo.getServerPath().startsWith("/"))
                    itemTo.setServerPath(itemTo.getServerPath().substring(1));
                pathToUpload = site.getServerURL() + "/" + itemTo.getServerPath();
            } else {
                pathToUpload = itemTo.getServerPath();
            }
        }
        return uploadFileByGoogleDrive(site, fileToSend, pathToUpload, itemFrom.getName());
    }

    /**
     * On subscribe, initialises the client, PUTs the file as filename under serverTo2 and emits
     * one synthetic 201 Response before completing, all on the subscribing thread. A non-2xx reply
     * neither emits nor completes, and an exception goes to onError.
     */
    private Observable<Response> uploadFileByGoogleDrive(final Site site, final TypedFile typedFile, final String serverTo2, final String filename) {
        return Observable.create(new Observable.OnSubscribe<Response>() {
            @Override
            public void call(Subscriber<? super Response> subscriber) {
                Log_OC.i(WEBDAV_LOG, "uploadFileByGoogleDrive(Site site, TypedFile typedFile, String serverTo)");
                Log_OC.i(WEBDAV_LOG, "serverTo " + serverTo2);
                init(site);
                String serverTo = serverTo2;
                if (!serverTo.contains("http://")) {
                    serverTo = serverTo.replace("http:/", "http://");
                }

                try {
                    MimeTypeMap myMime = MimeTypeMap.getSingleton();
                    java.io.File f = new java.io.File(typedFile.file().getPath());
                    String mimeType = myMime.getMimeTypeFromExtension(f.getName());
                    PutMethod method = new PutMethod(serverTo + "/" + filename);
                    RequestEntity requestEntity = new FileRequestEntity(f, mimeType);
                    method.setRequestEntity(requestEntity);
                    client.executeMethod(method);
                    System.out.println(method.getStatusCode() + " " + method.getStatusText());
                    if (method.succeeded()) {
                        TypedInput body = new TypedInput() {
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
                        // Subscribers see only status 201 and a body whose stream is null; nothing
                        // from the server's reply is passed on.
                        Response res = new Response("url", 201, "reason", new ArrayList<>(), body);
                        subscriber.onNext(res);
                        subscriber.onCompleted();
                    }
                } catch (Exception ex) {
                    Log_OC.i(WEBDAV_LOG, ex.getMessage());
                    Log_OC.i(WEBDAV_LOG, ex.getMessage());
                    subscriber.onError(ex);
                }


            }

        });

    }

    /**
     * Sends nothing and returns null.
     */
    @Override
    public Observable<Response> uploadFile(int siteId,String itemFromName,String itemToPath,TypedFile fileToSend,final LinkedHashMap<String, String> crumbs) {
        Log_OC.i(WEBDAV_LOG, " uploadFile(int siteId, String itemFromName, String itemToPath, TypedFile fileToSend, LinkedHashMap<String, String> crumbs)");
        return null;
    }

    /**
     * Cold Observable: on subscribe, reads the site from the default Realm rather than
     * RealmConfig's configuration, resolves the target as the uploadFile(int, Item, Item,
     * TypedFile) overload does, and PUTs the file under the last segment of fileLocalPath;
     * fileName is not used. Success emits one synthetic 201 Response, completes and then sleeps
     * two seconds on the subscribing thread. An exception goes to both the subscriber and the
     * listener; a non-2xx reply produces neither.
     */
    @Override
    public Observable<Response> uploadFile(final int siteId, final String fileLocalPath, final String fileName, final Item itemTo) {
        return Observable.create(new Observable.OnSubscribe<Response>() {
            @Override
            public void call(Subscriber<? super Response> subscriber) {
                Log_OC.i(WEBDAV_LOG, "uploadFile(Site site, String fileToUploadPath, Item itemTo)");
                Log_OC.i(WEBDAV_LOG, "path " + fileLocalPath);
                Realm r = Realm.getDefaultInstance();
                Site s = r.where(Site.class).equalTo("id", siteId).findFirst();
                Site site = Mapper.mapSite(s);
                r.close();
                init(site);
                try {
                    String pathToUpload;
                    if (itemTo == null || itemTo.getServerPath().equals("")) {
                        pathToUpload = site.getServerURL();
                    } else {
                        if (!itemTo.getServerPath().contains(site.getServerURL())) {
                            if (site.getServerURL().endsWith("/"))
                                site.setServerURL(site.getServerURL().substring(0, site.getServerURL().length() - 1));
                            if (itemTo.getServerPath().startsWith("/"))
                                itemTo.setServerPath(itemTo.getServerPath().substring(1));
                            pathToUpload = site.getServerURL() + "/" + itemTo.getServerPath();
                        } else {
                            pathToUpload = itemTo.getServerPath();
                        }
                    }
                    Log_OC.i(WEBDAV_LOG, "path to upload: " + pathToUpload);

                    MimeTypeMap myMime = MimeTypeMap.getSingleton();
                    java.io.File f = new java.io.File(fileLocalPath);
                    String mimeType = myMime.getMimeTypeFromExtension(f.getName());
                    PutMethod method = new PutMethod(pathToUpload + "/" + fileLocalPath.split("/")[fileLocalPath.split("/").length - 1]);
                    RequestEntity requestEntity = new FileRequestEntity(f, mimeType);
                    method.setRequestEntity(requestEntity);
                    client.executeMethod(method);
                    System.out.println(method.getStatusCode() + " " + method.getStatusText());
                    if (method.succeeded()) {

                        if (method.succeeded()) {
                            TypedInput body = new TypedInput() {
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
                            Response res = new Response("url", 201, "reason", new ArrayList<>(), body);
                            subscriber.onNext(res);
                            subscriber.onCompleted();
                            Thread.sleep(2000);
                        }

                    }
                } catch (Exception ex) {
                    subscriber.onError(ex);
                    Log_OC.i(WEBDAV_LOG, ex.getMessage());
                    Log_OC.i(WEBDAV_LOG, ex.getMessage());
                    listener.onError("uploadFile", ex.getMessage());
                }
            }
        });
    }

    /**
     * Sends one DELETE. The listener tag is "deleteRemoteFile-" plus the localized folder or file
     * string; on success "-" and the item id are appended. Always returns null.
     */
    @Override
    public Observable<Response> deleteItemFromServer(Item itemToDelete) {
        Log_OC.i(WEBDAV_LOG, "deleteItemFromServer(Item itemToDelete)");
        init(Utils.getSiteOf(context, itemToDelete));
        try {
            DeleteMethod m = new DeleteMethod(itemToDelete.getServerPath());
            client.executeMethod(m);
            if (!m.succeeded()) {
                listener.onError("deleteRemoteFile-" +
                        context.getResources().getString(itemToDelete.isFolderFlag() ? R.string.FolderRemoteFolderDeleted : R.string.FileRemoteFileDeleted), m.getStatusText());
                return null;
            }
            listener.onSuccess("deleteRemoteFile-" +
                    context.getResources().getString(itemToDelete.isFolderFlag() ? R.string.FolderRemoteFolderDeleted : R.string.FileRemoteFileDeleted) + "-" + itemToDelete.getId());
        } catch (Exception ex) {
            listener.onError("deleteRemoteFile-" +
                    context.getResources().getString(itemToDelete.isFolderFlag() ? R.string.FolderRemoteFolderDeleted : R.string.FileRemoteFileDeleted), ex.getMessage());
        }
        return null;
    }

    /**
     * Deletes the items in order with the client built for the first item's site, stopping at the
     * first non-2xx reply; items deleted before it stay deleted. One success is reported for the
     * whole list, tagged with the first item's type and id. An empty list sends and reports
     * nothing.
     */
    @Override
    public Observable<Response> deleteItemsFromServer(List<Item> itemsToDelete) {
        Log_OC.i(WEBDAV_LOG, "deleteItemsFromServer(List<Item> itemsToDelete)");
        if (itemsToDelete.size() > 0) {
            init(Utils.getSiteOf(context, itemsToDelete.get(0)));
            try {
                for (Item i : itemsToDelete) {
                    DeleteMethod m = new DeleteMethod(i.getServerPath());
                    client.executeMethod(m);
                    if (!m.succeeded()) {
                        listener.onError("deleteRemoteFile-" +
                                context.getResources().getString(i.isFolderFlag() ? R.string.FolderRemoteFolderDeleted : R.string.FileRemoteFileDeleted), m.getStatusText());
                        return null;
                    }
                }
                listener.onSuccess("deleteRemoteFile-" +
                        context.getResources().getString(itemsToDelete.get(0).isFolderFlag() ? R.string.FolderRemoteFolderDeleted : R.string.FileRemoteFileDeleted) + "-" + itemsToDelete.get(0).getId());
            } catch (Exception ex) {
                listener.onError("deleteRemoteFile-" +
                        context.getResources().getString(itemsToDelete.get(0).isFolderFlag() ? R.string.FolderRemoteFolderDeleted : R.string.FileRemoteFileDeleted), ex.getMessage());
            }
        }

        return null;
    }

    /**
     * Sends nothing and returns null.
     */
    @Override
    public Observable<Response> deleteFromServer(int siteId, String itemPath, String itemId, boolean isFolder, String itemEtag) {
        Log_OC.i(WEBDAV_LOG, "deleteFromServer(int siteId, String itemPath, String itemId, boolean isFolder, String itemEtag) {");
        return null;
    }

    /**
     * Only logs, as do checkInFile, undoCheckout and checkoutUserComment below; no request is sent
     * and the listener is not called.
     */
    @Override
    public void checkOutFile(Item item) {
        Log_OC.i(WEBDAV_LOG, "checkOutFile(Item item)");
    }

    @Override
    public void checkInFile(Item item) {
        Log_OC.i(WEBDAV_LOG, "checkInFile(Item item)");
    }

    @Override
    public void undoCheckout(Item item) {
        Log_OC.i(WEBDAV_LOG, "undoCheckout(Item item)");
    }

    @Override
    public void checkoutUserComment(Site site) {
        Log_OC.i(WEBDAV_LOG, "checkoutUserComment(Site site)");
    }

    /**
     * Renames with a MOVE, overwrite on, and reports "renameItem;title;itemId" on success; a
     * non-2xx reply reports nothing. Only favourited items are updated in Realm here: serverPath,
     * id, name and itemId are rewritten through changeServerPath, changeId and changeItemId, and
     * the favourited flag is set again on the row found under the new id.
     */
    @Override
    public void renameItem(final Item item,final String title) {
        Log_OC.i(WEBDAV_LOG, " renameItem(Item item, String title)");
        init(Utils.getSiteOf(context, item));
        final String oldName = item.getName();
        try {

            // Only the last occurrence of the old name, the item's own segment, is swapped. The
            // Destination header is a URL: the new name goes in encoded, as its path.
            int at = item.getServerPath().lastIndexOf(item.getName());
            MoveMethod m = new MoveMethod(item.getServerPath(), item.getServerPath().substring(0, at) + Uri.encode(title) + item.getServerPath().substring(at + item.getName().length()), true);
            client.executeMethod(m);
            if (m.succeeded()) {
                listener.onSuccess("renameItem;" + title + ";" + item.getItemId());
                if (item.isFavourited()) {
                    Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                    realm.beginTransaction();
                    Item i = realm.where(Item.class).equalTo("id", item.getId()).findFirst();
                    // Folder server paths get their trailing '/' back here, since changeServerPath
                    // joins segments without adding one at the end.
                    i.setServerPath(changeServerPath(i.getServerPath(), title, oldName, Utils.getSiteOf(context, i)) + (i.isFolderFlag() ? "/" : ""));

                    String newId = changeId(i.getId(), title, oldName);
                    i.setId(changeId(i.getId(), title, oldName));
                    i.setName(title);
                    i.setItemId(changeItemId(i.getItemId(), title, oldName));
                    i.setFavourited(true);
                    realm.copyToRealmOrUpdate(i);
                    realm.commitTransaction();
                    realm.beginTransaction();
                    Item ii = realm.where(Item.class).equalTo("id", newId).findFirst();
                    ii.setFavourited(true);
                    realm.copyToRealmOrUpdate(ii);
                    realm.commitTransaction();
                    realm.close();
                }
            }
        } catch (Exception ex) {
            listener.onError("renameItem", ex.getMessage());
        }
    }

    /**
     * Takes the part of id after the server URL, replaces the last segment equal to oldName with
     * title, and appends each segment to the server URL with a leading '/'. split treats baseURL
     * as a regular expression, and id must contain a match of it for element 1 to exist.
     */
    private String changeServerPath(String id, String title, String oldName, Site s) {
        String baseURL = s.getServerURL();
        String postfix = id.split(baseURL)[1];
        String[] postfixTab = postfix.split("/");
        for (int i = postfixTab.length - 1; i >= 0; i--) {
            if (postfixTab[i].compareTo(oldName) == 0) {
                postfixTab[i] = title;
                break;
            }
        }
        String toReturn = baseURL;
        for (String ss : postfixTab) {
            toReturn += "/" + ss;
        }
        return toReturn;
    }

    /**
     * Replaces the last '/'-separated segment equal to oldName and rejoins with '/', keeping a
     * trailing '/' only when id had one. Example: /dav/docs/a.txt with a.txt renamed to b.txt
     * gives /dav/docs/b.txt; /dav/docs/ with docs renamed to new gives /dav/new/.
     */
    private String changeId(String id, String title, String oldName) {
        String[] splitted = id.split("/");
        boolean folder = false;
        if (id.endsWith("/")) folder = true;
        for (int i = splitted.length - 1; i >= 0; i--) {
            if (splitted[i].compareTo(oldName) == 0) {
                splitted[i] = title;
                break;
            }
        }
        String toReturn = "";
        for (String ss : splitted) {
            toReturn += ss + "/";
        }
        if (!folder) toReturn = toReturn.substring(0, toReturn.length() - 1);
        return toReturn;
    }

    /**
     * Same steps as changeId, applied to the itemId, which holds the href.
     */
    private String changeItemId(String id, String title, String oldName) {
        String[] splitted = id.split("/");
        boolean folder = false;
        if (id.endsWith("/")) folder = true;
        for (int i = splitted.length - 1; i >= 0; i--) {
            if (splitted[i].compareTo(oldName) == 0) {
                splitted[i] = title;
                break;
            }
        }
        String toReturn = "";
        for (String ss : splitted) {
            toReturn += ss + "/";
        }
        if (!folder) toReturn = toReturn.substring(0, toReturn.length() - 1);
        return toReturn;
    }

    /**
     * Sends nothing and returns null.
     */
    @Override
    public Subscription search(Site site, String title) {
        Log_OC.i(WEBDAV_LOG, "search(Site site, String title)");
        return null;
    }

    @Override
    public void setListener(serviceResultListener listener) {
        this.listener = listener;
    }

    /**
     * The search listener is ignored.
     */
    @Override
    public void setSearchListener(searchResultListener listener) {

    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Sends no request and reports the item as existing through onSuccess, with name, id,
     * callPlace and position joined by ';' after "fileExists".
     */
    @Override
    public void checkIfExists(Item item, String callPlace, int position) {
        Log_OC.i(WEBDAV_LOG, "checkIfExists(Item item, String callPlace, int position)");
        listener.onSuccess("fileExists;" + item.getName() + ";" + item.getId() + ";" + callPlace + ";" + position);
    }

    /**
     * Cold Observable that checks existence with an all-properties PROPFIND at depth 0, which asks
     * only about the resource itself. A 2xx reply emits one synthetic 201 Response with a null
     * body and completes; any other status becomes an IOException carrying the code, so
     * subscribers see a missing item as onError.
     */
    @Override
    public Observable<Response> checkIfExists(final Item item) {
        Log_OC.i(WEBDAV_LOG, "checkIfExists(Item item)");
        return Observable.create(new Observable.OnSubscribe<Response>() {
            @Override
            public void call(Subscriber<? super Response> subscriber) {
                // A null item (the root) exists: one made-up response is emitted without a request.
                Response r = new Response("url", 201, "reason", new ArrayList<>(), null);
                if (item == null) {
                    subscriber.onNext(r);
                    subscriber.onCompleted();
                    return;
                }
                init(Utils.getSiteOf(context, item));
                try {
                    DavMethod pFind = new PropFindMethod(item.getServerPath(), 1, 0);
                    client.executeMethod(pFind);
                    if (!pFind.succeeded()) {
                        throw new IOException("Response code: " + pFind.getStatusCode());
                    }
                    subscriber.onNext(r);
                    subscriber.onCompleted();
                } catch (Exception ex) {
                    Log_OC.e(WEBDAV_LOG, ex.getMessage());
                    subscriber.onError(ex);
                }
            }
        });
    }

    @Override
    public Observable<CollectionsListData> testMethodGetListDataURL(Site site) {
        return null;
    }

    /**
     * Creates the folders one after another on the main thread: concatMap subscribes to each
     * createFolder only after the previous one completed, so the stream emits one Response per
     * folder in list order, which copyForGoogle's counter depends on, and an error ends it. The
     * target site is read from Realm by id and mapped before the Realm is closed. itemTo and
     * pathToId are not read.
     */
    @Override
    public Observable<Response> createFolderList(Site siteTo, List<Item> folders, Item itemTo, final HashMap<String, String> pathToId) {
        Log_OC.i(WEBDAV_LOG, "createFolderList(Site siteTo, List<Item> folders, Item itemTo, HashMap<String, String> pathToId) ");
        setFolders(Mapper.mapItemList(folders));
        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        Site siteToRe = realm.where(Site.class).equalTo("id", siteTo.getId()).findFirst();
        final List<Item> items = Mapper.mapItemList(folders);
        final Site siteToReturn = Mapper.mapSite(siteToRe);
        realm.close();

        Observable<Response> o =  Observable.from(items).concatMap(new Func1<Item, Observable<Response>>() {
            @Override
            public Observable<Response> call(Item ii) {
                Log_OC.i(WEBDAV_LOG, "folder: " + ii.getName());
                return createFolder(Mapper.mapSite(siteToReturn),Mapper.mapItem(ii),ii.getName()).observeOn(AndroidSchedulers.mainThread());
            }
        });
        return o.observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Makes item's server path absolute under the site URL when needed, then runs MKCOL for name
     * beneath it. Emits one synthetic 201 Response on success. A non-2xx reply neither emits nor
     * completes, so a concatMap waiting on it never moves on.
     */
    private Observable<Response> createFolder(final Site site, final Item item, final String name) {
        return Observable.create(new Observable.OnSubscribe<Response>() {
            @Override
            public void call(Subscriber<? super Response> subscriber) {
                Log_OC.i(WEBDAV_LOG, "createFolder(Site site, Item i, String name)");
                init(site);
                String siteServerPath = site.getServerURL();
                String serverPath = item.getServerPath();

                if (!serverPath.contains(siteServerPath)) {
                    if (siteServerPath.endsWith("/"))
                        siteServerPath = siteServerPath.substring(0, siteServerPath.length() - 1);
                    if (serverPath.startsWith("/"))
                        serverPath = serverPath.substring(1);
                    serverPath = siteServerPath + "/" + serverPath;
                }
                // Same scheme-slash repair as in uploadFileByGoogleDrive.
                if (!serverPath.contains("http://")) {
                    serverPath = serverPath.replace("http:/", "http://");
                }
                try {
                    DavMethod m;
                    if (serverPath.endsWith("/"))
                        m = new MkColMethod(serverPath + name);
                    else m = new MkColMethod(serverPath + "/" + name);
                    client.executeMethod(m);
                    if (m.succeeded()) {
                        TypedInput body = new TypedInput() {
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
                        Response r = new Response("url",201,"reason",new ArrayList<>(),body);
                        subscriber.onNext(r);
                        subscriber.onCompleted();
                    }
                } catch (Exception ex) {
                    // Errors reach both the subscriber, which ends a concatMap chain such as
                    // createFolderList's, and the listener under the addFolder tag.
                    subscriber.onError(ex);
                    Log_OC.e(WEBDAV_LOG, ex.getMessage());
                    listener.onError("addFolder", ex.getMessage());

                }


            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread());
    }

}
