/*
 * Opens the directory dialog for copying one Item when storage read and write permissions are both
 * held. Otherwise it asks the Activity for both permissions and does not open the dialog in that
 * call.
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

public class Copy implements ActionInterface {

    /**
     * Must be an Activity whenever permissions are missing on API 23 or later, since it is cast to
     * one there.
     */
    private Context context;
    private ServiceInterface.serviceResultListener listener;

    public Copy(Context context, ServiceInterface.serviceResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void doAction(Item item) {

        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both are
        // granted; one denial gives -1.
        int permissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE) + ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Before API 23, permissions are granted at install time, so the dialog opens whatever the
        // check returned.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //granted
            showChangeItemDirectoryLayout(item);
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
     * Wraps the single item in a list because the dialog takes a list. The dialog is attached to
     * the SourcesFragment instance's child fragment manager under the tag
     * "DirectoryDialogFragment".
     */
    private void showChangeItemDirectoryLayout(Item item) {
        List<Item> items = new ArrayList<>();
        items.add(item);
        DirectoryDialogFragment localFilesDialogFragment = DirectoryDialogFragment.newInstance(items, false);
        localFilesDialogFragment.show(SourcesFragment.getInstance().getChildFragmentManager(), "DirectoryDialogFragment");
    }
}
