/*
 * Handles check-in and check-out of files on SharePoint sites. doAction reads the item's
 * checked-out state and calls either checkInFile or checkOutFile on the item's site service, with
 * a matching progress message. getUserInfo asks the service for a user's full name under a given
 * method name. undoCheckOut later turns such a name-bearing string into a confirmation dialog
 * whose positive button calls undoCheckout. Every service call reports to the same listener.
 */
package com.cyravia.mcm.presenters.action;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;

import com.cyravia.mcm.R;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.rest.ServiceInterface;
import com.cyravia.mcm.rest.SiteServiceFactory;
import com.cyravia.mcm.utils.DocumentProgress;
import com.cyravia.mcm.utils.realm.Utils;

/**
 * Class that processes check in/out action using subversion for SharePoint.
 */
public class Subversion implements ActionInterface {
    private ServiceInterface.serviceResultListener listener;
    private Context context;

    public Subversion(Context context,ServiceInterface.serviceResultListener listener){
        this.context = context;
        this.listener = listener;
    }

    /**
     * Run checking in or out.
     * @param item  an item that has to be checked in/out.
     */
    public void doAction(final Item item) {
        String progressText;
        if (item.getFile().getSharepointFile().isCheckedOut()) {
            progressText = context.getResources().getString(R.string.FileCheckingIn);
        } else {
            progressText = context.getResources().getString(R.string.FileCheckingOut);
        }
        // The context must be an Activity, because the progress dialog is bound to it.
        DocumentProgress.getInstance((Activity)context);
        DocumentProgress.showProgressDialog(progressText);
        ServiceInterface service = SiteServiceFactory.getService(Utils.getSiteFromItem(context, item.getId()));
        service.setContext(context);
        service.setListener(listener);
        // The flag is read again, so a change between the two reads would pair the message with
        // the other call.
        if (item.getFile().getSharepointFile().isCheckedOut()) {
            service.checkInFile(item);
        } else {
            service.checkOutFile(item);
        }
    }

    /**
     * Get a full user name current site.
     * @param item  an item that has to be checked out.
     * @param methodName    method name.
     */
    public void getUserInfo(Item item, String methodName) {
        Site site = Utils.getSiteFromItem(context, item.getId());
        ServiceInterface service = SiteServiceFactory.getService(site);
        service.setContext(context);
        service.setListener(listener);
        service.getUserFullname(site, methodName);
    }

    /**
     * Show confirmation dialog with user name. In case of positive result undo the file checking out.
     * @param methodName    method name.
     * @param item  an item that has to be checked out.
     */
    public void undoCheckOut(String methodName, final Item item) {
        // The user name is everything from the first space on, including that space. Example:
        // "checkOut someone" yields " someone". With no space, indexOf returns -1 and substring
        // throws.
        String userName = methodName.substring(methodName.indexOf(" "), methodName.length());
        String bodyText = context.getResources().getString(R.string.ServiceErrorCheckOutFailed);
        String message = context.getResources().getString(R.string.ServiceErrorFileHasBeenCheckOuted, userName);
        // The dialog is shown at once. Undo sends the request, shows a progress dialog and
        // dismisses; Cancel only dismisses.
        new AlertDialog.Builder(context, R.style.MCMDialogStyle).setTitle(bodyText).setMessage(message)
                .setPositiveButton(context.getResources().getString(R.string.FileUndoCheckOutTitle),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DocumentProgress.getInstance((Activity)context);
                                DocumentProgress.showProgressDialog(context.getResources().getString(R.string.FileUndoingCheckOut));
                                // The service is looked up again on click, from the item's id.
                                ServiceInterface service = SiteServiceFactory.getService(Utils.getSiteFromItem(context, item.getId()));
                                service.setContext(context);
                                service.setListener(listener);
                                service.undoCheckout(item);
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(context.getResources().getString(R.string.GeneralCancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setIcon(getAlertIcon()).show();
    }

    /**
     * Get a dialog alert icon.
     * @return  dialog alert icon.
     */
    private Drawable getAlertIcon() {
        // The platform alert icon is tinted orange with SRC_ATOP so it matches the app's dialogs.
        Drawable alertIcon = context.getResources().getDrawable(android.R.drawable.ic_dialog_alert);
        alertIcon.setColorFilter(context.getResources().getColor(R.color.m42_orange),PorterDuff.Mode.SRC_ATOP);
        return alertIcon;
    }
}
