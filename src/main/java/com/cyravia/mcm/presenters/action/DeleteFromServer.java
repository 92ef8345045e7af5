/*
 * Handles deletion of an Item from its remote site and the local state afterwards. doAction asks
 * for confirmation, shows a progress dialog and hands the deletion to the site's service, which
 * reports to the listener. removeRealmItem then keeps a downloaded file as a standalone local copy
 * under a new id. Any other item is deleted from Realm along with its cached file.
 */
package com.cyravia.mcm.presenters.action;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.cyravia.mcm.R;
import com.cyravia.mcm.model.Folder;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.rest.ServiceInterface;
import com.cyravia.mcm.rest.SiteServiceFactory;
import com.cyravia.mcm.utils.DocumentProgress;
import com.cyravia.mcm.utils.Tools;
import com.cyravia.mcm.utils.realm.RealmConfig;
import com.cyravia.mcm.utils.realm.Utils;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.IOException;

public class DeleteFromServer implements ActionInterface {
    private Context context;
    private ServiceInterface.serviceResultListener listener;

    public DeleteFromServer(Context context, ServiceInterface.serviceResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void doAction(final Item item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MCMDialogStyle);
        // Chooses the folder message or the file message from the item's folder flag.
        builder.setMessage(item.isFolderFlag() ? R.string.remove_folder_from_sharepoint : R.string.remove_file_from_sharepoint)
                .setTitle(R.string.mcm_delete_file);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The progress dialog is bound to the Activity before the static show call, so the
                // context must be an Activity.
                DocumentProgress.getInstance((Activity)context);
                DocumentProgress.showProgressDialog(context.getResources().getString(R.string.FileDeleting));

                // The site is found from the item id, and it selects which service implementation
                // handles the deletion.
                Site site = Utils.getSiteFromItem(context,item.getId());



                ServiceInterface service = SiteServiceFactory.getService(site);
                service.setContext(context);
                // Context and listener are set before the delete call so the service can report
                // the outcome.
                service.setListener(listener);
                service.deleteItemFromServer(item);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        // Buttons exist only after show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Tools.getThemeColor(context, 100));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Tools.getThemeColor(context, 100));
    }


    /**
     * For a downloaded item, unlinks it from its parent list, resets its remote state and moves
     * its file to a path built from a local name, renaming for duplicates. Otherwise removes its
     * cache file and deletes the row.
     */
    public void removeRealmItem(Item item){
        Site site = Utils.getSiteFromItem(context,item.getId());
        if (item.getFile().isDownloaded()) {
            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
            realm.beginTransaction();
            // Looks for the folder whose items list holds this id; with none, the item sits
            // directly in the site's list.
            Folder result = realm.where(Folder.class).equalTo("items.id", item.getId()).findFirst();
            RealmList<Item> list;
            if (result == null)
                list = site.getItems();
            else
                list = result.getItems();

            // Only unlinks the item from the parent list; the Item row itself stays in Realm.
            list.remove(item);
            // Resets the remote state: path to "/", favourite off, last-opened time 0, and not
            // encrypted.
            item.setServerPath("/");
            item.setFavourited(false);
            item.setLastOpenedDate(0);
            item.getFile().setEncrypted(false);

            // Gathers downloaded items of the active user with the same name, this one included,
            // to decide whether a distinct local name is needed.
            RealmResults<Item> items = realm.where(Item.class).equalTo("file.downloaded", true).equalTo("user.active", true).equalTo("name", item.getName()).findAll();
            items.sort("name", Sort.DESCENDING);

            String localName;
            // GOOGLEDRIVE sites prefix the remote item id to the name. Other types rename only
            // when there is more than one match; for example, three matches pass the count 3 and
            // the last sorted match.
            if (site.getType() != Site.Type.GOOGLEDRIVE.getValue()) {
                if (items.size() > 1)
                    localName = "" + Tools.changeNameForDuplicate(item.getName(), items.size(), items.get(items.size() - 1));
                else
                    localName = item.getName();
            } else
                localName = item.getItemId() + item.getName();

            StringBuilder id = new StringBuilder(), idFolder = new StringBuilder();
            // Fills id and idFolder with the new file path and its folder, both relative to the
            // local root.
            Tools.getLocalFile(item, id, idFolder, localName);

            File source = new File(Tools.getLocalRootFolder() + item.getId());
            File f = new File(Tools.getLocalRootFolder() + id.toString());
            File folder = new File(Tools.getLocalRootFolder() + idFolder.toString());

            // On copy failure the error is only printed; the id keeps pointing to the file it
            // has, and the transaction commits.
            try {
                // Copies the file into the new location, deletes the old file at local root plus
                // old id, and stores the built id without its first character.
                Tools.copyFile(source, folder, f);
                Tools.removeFile(Tools.getLocalRootFolder() + item.getId());
                item.setId(id.toString().substring(1));
            } catch (IOException e) {
                e.printStackTrace();
            }
            realm.commitTransaction();
            realm.close();

        } else {
            // The cache file here is keyed by itemId.
            if (item.isCached())
                Tools.removeFile(Tools.getCacheRootFolder(context) +   item.getItemId());

            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
            realm.beginTransaction();
            // Deletes the row, which Realm allows only inside the open transaction.
            item.removeFromRealm();
            realm.commitTransaction();
            realm.close();
        }
    }

}
