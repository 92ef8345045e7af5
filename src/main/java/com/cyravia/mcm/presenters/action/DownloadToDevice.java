/*
 * Finds an Item's site and asks that site's service to download the file to the device, reporting
 * to the given listener.
 */
package com.cyravia.mcm.presenters.action;

import android.content.Context;

import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.rest.ServiceInterface;
import com.cyravia.mcm.rest.SiteServiceFactory;
import com.cyravia.mcm.utils.realm.Utils;

public class DownloadToDevice implements ActionInterface {


    private Context context;
    private ServiceInterface.serviceResultListener listener;


    public DownloadToDevice(Context context, ServiceInterface.serviceResultListener listener) {
        this.context = context;
        this.listener = listener;
    }


    @Override
    public void doAction(Item item) {
        Site site = Utils.getSiteFromItem(context, item.getId());
        // When the item has no site, nothing happens and the listener is never called.
        if (site != null) {
            ServiceInterface service = SiteServiceFactory.getService(site);
            service.setContext(context);
            // The listener is passed with the call rather than through setListener.
            service.downloadFileToDevice(item,listener);
        }
    }
}
