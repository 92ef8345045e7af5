/*
 * Starts moving one item. If both storage permissions are granted, or the platform predates
 * runtime permissions, the item is wrapped in a one-element list and the directory chooser dialog
 * is shown under SourcesFragment. Otherwise the activity is asked for both permissions with
 * request code 100, and no dialog opens on that path.
 */
package com.cyravia.mcm.presenters.action;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.cyravia.mcm.fragments.SourcesFragment;
import com.cyravia.mcm.fragments.change_files_directory.DirectoryDialogFragment;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.rest.ServiceInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Class responsible for moving one item to another folder.
 */
public class Move implements ActionInterface {
    private ServiceInterface.serviceResultListener listener;
    private Context context;

    public Move(Context context, ServiceInterface.serviceResultListener listener){
        this.context = context;
        this.listener = listener;
    }

    /**
     * Run moving.
     * @param item  an item that has to be moved.
     */
    public void doAction(Item item) {
        // Granted is 0 and denied is -1, so the sum equals granted only when both are granted. One
        // denial gives -1 and two give -2.
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) +   ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Below Android M, permissions are granted at install time, so the check result is ignored
        // and the dialog opens directly.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            // Init view
            showChangeItemDirectoryLayout(item);
        } else {
            // Both branches send the same request, and the context must be an Activity here or the
            // cast fails. The answer goes to that activity's permission callback under request
            // code 100; this method does not retry the move.
            if (((Activity) context).shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) && ((Activity) context).shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ((Activity)context).requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            } else {
                ((Activity)context).requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            }
        }
    }

    /**
     * Open dialog with other sources.
     * @param item  an item that has to be moved.
     */
    private void showChangeItemDirectoryLayout(Item item) {
        // The dialog takes a list, so the single item is wrapped to reuse the dialog that also
        // serves multi-item moves.
        List<Item> items = new ArrayList<Item>();
        items.add(item);
        DirectoryDialogFragment localFilesDialogFragment = DirectoryDialogFragment
                .newInstance(items, true);
        // SourcesFragment.getInstance() must return an attached fragment, because the dialog is
        // added to its child fragment manager.
        localFilesDialogFragment.show(SourcesFragment.getInstance().getChildFragmentManager(), "DirectoryDialogFragment");
    }
}
