/*
 * Asks for confirmation, then deletes an Item's local copy and any cached copy from disk. It also
 * updates the item's flags in Realm and reports REMOVE_FROM_LOCAL to the listener. Cancel only
 * closes the dialog.
 */
package com.cyravia.mcm.presenters.action;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.cyravia.mcm.R;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.rest.ServiceInterface;
import com.cyravia.mcm.utils.Tools;
import com.cyravia.mcm.utils.realm.RealmConfig;

import io.realm.Realm;

public class DeleteFromLocal implements ActionInterface {
    private Context context;
    private ServiceInterface.serviceResultListener listener;


    public DeleteFromLocal(Context context, ServiceInterface.serviceResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void doAction(final Item item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MCMDialogStyle);
        builder.setMessage(R.string.remove_file_from_localfiles)
                .setTitle(R.string.mcm_delete_file);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens a Realm instance for this click and closes it after the commit.
                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));

                // The item's setters run between begin and commit, since Realm rejects changes to
                // stored objects outside a write transaction.
                realm.beginTransaction();
                if (item.isCached()) {
                    item.setCached(false);
                    // Cached copies are stored under the cache root, keyed by the item id.
                    Tools.removeFile(Tools.getCacheRootFolder(context) + item.getId());
                    realm.copyToRealmOrUpdate(item);
                }
                // The local file is deleted whether or not a cached copy existed, and the
                // downloaded flag is cleared to match.
                Tools.removeFile(Tools.getLocalRootFolder() + item.getId());
                item.getFile().setDownloaded(false);
                realm.commitTransaction();
                realm.close();
                // Reported only after the commit, so a listener that reads Realm sees the new
                // flags.
                listener.onSuccess(ActionInterface.REMOVE_FROM_LOCAL);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }
}
