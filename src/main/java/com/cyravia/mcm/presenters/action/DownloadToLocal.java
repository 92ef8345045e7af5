/*
 * Downloads an Item into local storage when storage read and write permissions are both held. It
 * shows a preparing progress dialog and hands the download to the site's service. Without
 * permission, it only requests the permissions from the Activity.
 */
package com.cyravia.mcm.presenters.action;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.cyravia.mcm.R;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.model.ItemAction;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.rest.ServiceInterface;
import com.cyravia.mcm.rest.SiteServiceFactory;
import com.cyravia.mcm.utils.DocumentProgress;
import com.cyravia.mcm.utils.realm.Utils;

public class DownloadToLocal implements ActionInterface {

    /**
     * Must be an Activity when permissions are missing on API 23 or later, because of the casts in
     * doAction and in the progress setup.
     */
    private Context context;
    private ServiceInterface.serviceResultListener listener;


    public DownloadToLocal(Context context, ServiceInterface.serviceResultListener listener) {
        this.context = context;
        this.listener = listener;
    }



    @Override
    public void doAction(Item item) {
        // The sum is 0 only when both checks return PERMISSION_GRANTED (0); any denial (-1) makes
        // it negative.
        int permissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE) + ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Below API 23 the download starts without a runtime check.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //granted
            downloadItemToLocal(item);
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
     * Binds the progress dialog to the Activity before showing it. The service gets the context
     * and listener before downloadFile, which is tagged with ItemAction.DOWNLOAD_TO_LOCAL.
     */
    private void downloadItemToLocal(Item item) {
        DocumentProgress.getInstance((Activity)context);
        DocumentProgress.showProgressDialog(context.getResources().getString(R.string.info_preparing));
        Site site = Utils.getSiteFromItem(context, item.getId());

        ServiceInterface service = SiteServiceFactory.getService(site);
        service.setContext(context);
        service.setListener(listener);
        service.downloadFile(item, true, ItemAction.DOWNLOAD_TO_LOCAL);
    }
}
