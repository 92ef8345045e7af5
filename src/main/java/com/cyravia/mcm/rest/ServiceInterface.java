/*
 * Declares the one contract every storage backend implements, so callers can browse, search,
 * transfer and edit items on any site type through the same calls. Results come back in three
 * ways. Methods returning Subscription have already subscribed, so the caller can only cancel
 * them. Methods returning Observable<Response> leave subscribing and error handling to the caller.
 * Void methods return nothing, so any outcome has to reach the caller through the listeners or
 * other state. The nested listener interfaces define the callback shapes those results use.
 */
package com.cyravia.mcm.rest;

import android.content.Context;

import com.cyravia.mcm.fragments.SourcesFragment;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.model.ItemAction;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.response.CollectionsListData;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit.client.Response;
import retrofit.mime.TypedFile;

import rx.Observable;
import rx.Subscription;

public interface ServiceInterface {

    // constants
    String DELETE_ITEM_FROM_REALM = "deleteItemFromRealm";
    /**
     * Interface fields are implicitly public static final, so these operation names are shared
     * constants visible to every implementation and caller.
     */
    String GET_FILE_LIST = "getFileList";
    String GET_FOLDER_LIST = "getFolderList";
    String DELETE_REMOTE_FILE = "deleteRemoteFile";
    String RENAME_ITEM = "renameItem";
    String UNDO_CHECKOUT = "undoCheckout";
    String CHECKOUT_USER_COMMENT = "checkoutUserComment";
    String CHECK_IN_FILE = "checkInFile";
    String CHECK_OUT_FILE = "checkOutFile";
    String DOWNLOAD_FILE_TO_DEVICE = "downloadFileToDevice";
    String CHECK_AUTHENTICATION = "checkAuthorization";
    String GET_ROOT_LIST = "getRootLists";
    String ADD_FOLDER = "addFolder";
    String UPLOAD_FILE = "uploadFile";
    String GET_DIGIT_TOKEN = "getDigitToken";
    String CHECH_IF_FILE_EXISTS = "fileExists";
    String MOVE = "move";
    String COPY = "copy";
    String GET_USER_INFO = "getUserInfo";
    String DOWNLOAD_FILE = "downloadFile";

    void setContext(Context context);

    /**
     * Installs the general result callback; downloadFileToDevice is the only method that takes a
     * listener as an argument on each call instead.
     */
    void setListener(serviceResultListener listener);

    void setSearchListener(searchResultListener listener);

    /**
     * Returning the Subscription lets the caller call unsubscribe to stop receiving the result of
     * the request.
     */
    Subscription checkAuthorization(Site site);

    Subscription getFileList(Item item, Site site, boolean forEdit, boolean reloadFromCache);

    Subscription getRootLists(Site item, boolean reloadFromCache);

    Subscription getFolderList(Item item, Site site, boolean onlySites, boolean showSites);

    Subscription search(Site site, String query);

    void checkoutUserComment(Site site);

    void renameItem(Item item, String newName);

    void undoCheckout(Item item);

    void checkInFile(Item item);

    void downloadFile(Item item, boolean forEdit, ItemAction itemAction);

    void downloadFileToDevice(Item item, serviceResultListener listener);

    void addFolder(Site site, Item targetItem, String folderName);

    void checkOutFile(Item item);

    Observable<Response> deleteItemFromServer(Item item);

    void uploadFile(Site site, String localFile, Item targetItem);

    /**
     * There are two checkIfExists overloads: this one gives nothing back directly, while the
     * single-argument form returns an Observable the caller must subscribe to.
     */
    void checkIfExists(Item item, String targetItem, int action);

    void getUserFullname(Site site, String email);

    /**
     * Progress arrives as a plain int through onProgress, errors carry a code string alongside the
     * message, and success carries its whole payload as one String.
     */
    interface serviceResultListener {
        void onCancel();

        void onError(String code, String message);

        void onSuccess(String content);

        void onProgress(int progress);
    }

    /**
     * Search results arrive as one whole list in a single onSuccess call, with no progress or
     * cancel callback, unlike serviceResultListener.
     */
    interface searchResultListener {
        void onSuccess(List<Item> list);

        void onError(String message);
    }

    /**
     * Takes metadata as a LinkedHashMap, which keeps its entries in insertion order, and takes a
     * SourcesFragment as the listener, which ties callers to that fragment type.
     */
    Observable<Response> copyItems(Site sourceSite, Site site, List<Item> items, Item targetItem, LinkedHashMap<String, String> metadatas, SourcesFragment listener, boolean hasDialog);

    Observable<CollectionsListData> testMethodGetListDataURL(Site site);

    Observable<Response> deleteItemsFromServer(List<Item> itemList);

    Observable<Response> deleteFromServer(int siteTypes, String ids, String path, boolean hasDialog, String versionHeader);

    /**
     * Unlike copy and upload, folder creation takes a plain HashMap, so the order of metadata
     * entries is not kept.
     */
    Observable<Response> createFolderList(Site site, List<Item> folderList, Item item, HashMap<String, String> metadatas);

    Observable<Response> checkIfExists(Item item);

    /**
     * uploadFile has five overloads, told apart only by their parameter types. Those whose first
     * parameter is an int take a numeric site type and return an Observable, while those whose
     * first parameter is a Site return void.
     */
    Observable<Response> uploadFile(int siteType, Item targetItem, Item itemToUpload, TypedFile file);

    void uploadFile(Site site, Item targetItem, Item item, LinkedHashMap<String, String> metadatas);

    Observable<Response> copy(Site sourceSite, Site site, Item item, Item targetItem, LinkedHashMap<String, String> metadatas, SourcesFragment listener, boolean hasDialog);

    Observable<Response> uploadFile(int site, String siteId, String itemId, Item targetItem);

    Observable<Response> uploadFile(int site, String siteId, String itemId, TypedFile file, LinkedHashMap<String, String> tags);
}
