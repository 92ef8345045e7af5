/*
 * Merges freshly fetched item lists into the Realm database while keeping the local state the
 * server does not return: the sync and favourite flags, and for files the last-opened date,
 * downloaded flag and SharePoint checkout flag. The two private sync overloads do the merge, one
 * by looking each refreshed item up by id anywhere in Realm, the other by matching it against a
 * given list of cached items; both then write the refreshed items with copyToRealmOrUpdate and
 * return that same list. Both need an open write transaction, which each public sync method opens
 * around them, and syncItems sends a local "LIST_REFRESH" broadcast after committing.
 */
package com.cyravia.mcm.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.model.User;
import com.cyravia.mcm.utils.realm.RealmConfig;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.List;

public class SyncTool {

    public static void syncSearchItems(List<Item> searchedItems, Context context) {
        // Opens a Realm from the app configuration; the merge runs inside its own transaction, and
        // items not yet stored are inserted.
        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        realm.beginTransaction();
        //if item is already synchronized or favourited, keep it's status
        sync(realm, searchedItems);
        realm.commitTransaction();
    }

    public static void syncRootItems(final Realm realm, final Site itemResult, final List<Item> refreshedItems) {
        final RealmList<Item> list = new RealmList<>();
        final RealmResults<Item> currentItems = itemResult.getItems().where().findAll();
        // The cached items are copied into a plain list first, because currentItems is emptied
        // inside the transaction after the merge has read their flags.
        list.addAll(currentItems.subList(0, currentItems.size()));

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmList<Item> tempList = new RealmList<>();
                List<Item> compareItems = sync(realm, list, refreshedItems);
                // Deletion comes after the merge, since the merge reads local state from these
                // cached objects.
                currentItems.deleteAllFromRealm();
                itemResult.getItems().addAll(compareItems);
            }
        });

    }

    public static void syncItems(Realm realm, boolean syncFolder, final Item itemResult, final List<Item> refreshedItems, Context context) {
        final RealmList<Item> list = new RealmList<>();
        // Only cached items whose folderFlag equals syncFolder are replaced, so a folder's files
        // and subfolders are refreshed in separate calls; with a null itemResult the merge still
        // stores the refreshed items but no folder list changes.
        final RealmResults<Item> currentItems = itemResult != null ?
                itemResult.getFolder().getItems().where().equalTo("folderFlag", syncFolder).findAll() : null;

        //convert realmresults to realmlist when list is to do operation
        if (currentItems != null)
            list.addAll(currentItems.subList(0, currentItems.size()));

        realm.beginTransaction();
        //if item is already synchronized or favourited, keep it's status
        List<Item> compareItems = sync(realm, list, refreshedItems);

        if (currentItems != null) {
            currentItems.deleteAllFromRealm();
            // The folder list still holds the items of the other kind, so the id check keeps an
            // item from being added twice, including a duplicate id within the refreshed list.
            for (Item refItem : compareItems) {
                boolean exist = false;
                for (Item itemInFolderItems : itemResult.getFolder().getItems()) {
                    if (refItem.getId().compareTo(itemInFolderItems.getId()) == 0) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) itemResult.getFolder().getItems().add(refItem);
            }
        }

        realm.commitTransaction();

        // Sent after the commit, so receivers read the merged data.
        Intent i = new Intent("LIST_REFRESH");
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.sendBroadcast(i);

    }

    private static List<Item> sync(Realm realm, List<Item> refreshedItems) {

        // Without an active user this is null, and every refreshed item gets a null user.
        User user = realm.where(User.class).equalTo("active", true).findFirst();
        for (Item refreshedItem : refreshedItems) {
            Item item = realm.where(Item.class).equalTo("id", refreshedItem.getId()).findFirst();
            if(item!=null){
                refreshedItem.setIsSynchronized(item.isSynchronized());
                refreshedItem.setFavourited(item.isFavourited());

                // Folders keep only the sync and favourite flags; the file state is copied for
                // files alone.
                if (!item.isFolderFlag()) {
                    refreshedItem.setLastOpenedDate(item.getLastOpenedDate());

                    refreshedItem.getFile().setDownloaded(item.getFile().isDownloaded());
                    // The checkout flag is copied only when the refreshed file has SharePoint
                    // data, and the cached file is then expected to have it too.
                    if(refreshedItem.getFile().getSharepointFile() != null)
                        refreshedItem.getFile().getSharepointFile().setCheckedOut(item.getFile().getSharepointFile().isCheckedOut());
                }
            }
            refreshedItem.setUser(user);
        }

        realm.copyToRealmOrUpdate(refreshedItems);
        return refreshedItems;
    }

    /**
     * Each cached item is matched by id against the refreshed list and the first match takes its
     * state; a matched folder takes the cached folder object, so its stored children stay
     * attached.
     */
    private static List<Item> sync(Realm realm, final RealmList<Item> list, List<Item> refreshedItems) {

        for (Item currentItem : list) {

            // Stays true when no refreshed item has this cached item's id.
            boolean associatedFolderDeleted = true;

            for (Item refreshedItem : refreshedItems) {
                if (!currentItem.getId().equals(refreshedItem.getId())) {
                    continue;
                }
                associatedFolderDeleted = false;

                refreshedItem.setIsSynchronized(currentItem.isSynchronized());
                refreshedItem.setFavourited(currentItem.isFavourited());

                if (!currentItem.isFolderFlag()) {
                    refreshedItem.setLastOpenedDate(currentItem.getLastOpenedDate());

                    refreshedItem.getFile().setDownloaded(currentItem.getFile().isDownloaded());
                    if(refreshedItem.getFile().getSharepointFile() != null)
                        refreshedItem.getFile().getSharepointFile().setCheckedOut(currentItem.getFile().getSharepointFile().isCheckedOut());
                } else {
                    refreshedItem.setFolder(currentItem.getFolder());
                }
                break;
            }
            if (associatedFolderDeleted && currentItem.isFolderFlag()) {
                // collect the cached items below the removed folder
                RealmResults<Item> results = realm.where(Item.class).contains("id", currentItem.getId()).findAll();
                RealmList<Item> fileList = new RealmList<>();
                fileList.addAll(results.subList(0, results.size()));
                for (Item item : results) {
                    fileList.remove(item);
                }
            }
        }
        realm.copyToRealmOrUpdate(refreshedItems);
        return refreshedItems;
    }

    /**
     * True as soon as one item is a file; an empty list gives false.
     */
    public static boolean checkItemsHasFile(List<Item> data) {
        if (data.size() > 0) {
            for (Item item : data) {
                if (!item.isFolderFlag()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * True as soon as one item is a folder; an empty list gives false.
     */
    public static boolean checkItemsHasFolder(List<Item> data) {
        if (data.size() > 0) {
            for (Item item : data) {
                if (item.isFolderFlag()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
}
