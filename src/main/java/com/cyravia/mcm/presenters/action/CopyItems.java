/*
 * Opens the directory dialog for copying a list of Items when storage read and write permissions
 * are both held. Otherwise it requests both from the Activity, and that call does not open the
 * dialog.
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

import java.util.List;

public class CopyItems implements ActionItemsInterface {

    /**
     * Must be an Activity whenever permissions are missing on API 23 or later, because it is cast
     * to one there.
     */
    private Context context;
    private ServiceInterface.serviceResultListener listener;

    public CopyItems(Context context, ServiceInterface.serviceResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void doAction(List<Item> items) {

        // Both results must be PERMISSION_GRANTED (0) for the sum to be 0; a single denial (-1)
        // makes the sum -1.
        int permissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE) + ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Below API 23 there are no runtime permissions, so the dialog opens regardless of the
        // check.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //granted
            showChangeItemDirectoryLayout(items);
        } else {
            //not granted
            if (((Activity) context).shouldShowRequestPermissionRationale(
                    Manifest.permission.READ_EXTERNAL_STORAGE) && ((Activity) context).shouldShowRequestPermissionRationale(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ((Activity) context).requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            } else {
                //show again
                ((Activity) context).requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            }
        }
    }

    /**
     * Passes the list unchanged to the dialog, which is shown on the SourcesFragment instance's
     * child fragment manager with the tag "DirectoryDialogFragment".
     */
    private void showChangeItemDirectoryLayout(List<Item> items) {
        DirectoryDialogFragment localFilesDialogFragment = DirectoryDialogFragment.newInstance(items, false);
        localFilesDialogFragment.show(SourcesFragment.getInstance().getChildFragmentManager(), "DirectoryDialogFragment");
    }
}
