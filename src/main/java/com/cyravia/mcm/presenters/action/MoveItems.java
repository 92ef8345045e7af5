/*
 * Starts moving several items at once. It uses the same permission gate as the single-item move:
 * with both storage permissions, or below Android M, the caller's list goes straight to the
 * directory chooser dialog hosted by SourcesFragment. Otherwise both permissions are requested
 * from the activity with code 100, and the dialog is not shown.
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

/**
 * Class responsible for moving several items to another folder.
 */
public class MoveItems implements ActionItemsInterface {

    private ServiceInterface.serviceResultListener listener;
    private Context context;

    public MoveItems(Context context, ServiceInterface.serviceResultListener listener){
        this.context = context;
        this.listener = listener;
    }

    /**
     * Run moving .
     * @param selectedItems  a list of items that should be moved
     */
    public void doAction(List<Item> selectedItems) {
        // The two results are added. Since granted is 0 and denied is -1, only two grants give a
        // sum equal to granted.
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) +   ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // On pre-M devices runtime permissions do not exist, so this branch is taken whatever the
        // check returned.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            // Init view
            showChangeItemDirectoryLayout(selectedItems);
        } else {
            // The context must be an Activity, or the casts throw. Either branch requests both
            // permissions; the result is delivered to the activity under code 100, not back to
            // this class.
            if (((Activity) context).shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) && ((Activity) context).shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ((Activity)context).requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            } else {
                ((Activity)context).requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            }
        }
    }

    /**
     * Open dialog with other resources.
     * @param selectedItems  a list of items that should be moved
     */
    private void showChangeItemDirectoryLayout(List<Item> selectedItems) {
        // The selected list is passed on unchanged, and an empty list is not rejected here.
        DirectoryDialogFragment localFilesDialogFragment = DirectoryDialogFragment
                .newInstance(selectedItems, true);
        // This depends on the SourcesFragment instance being attached so that its child fragment
        // manager can show the dialog.
        localFilesDialogFragment.show(SourcesFragment.getInstance().getChildFragmentManager(), "DirectoryDialogFragment");
    }
}
