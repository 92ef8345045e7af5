/*
 * Toggles one Item's favourite flag in a Realm write transaction and reports FAVOURITE_ACTION to
 * the listener.
 */
package com.cyravia.mcm.presenters.action;

import android.content.Context;

import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.rest.ServiceInterface;
import com.cyravia.mcm.utils.realm.RealmConfig;

import io.realm.Realm;

public class Favourites implements ActionInterface {

    private Context context;
    private ServiceInterface.serviceResultListener listener;

    public Favourites(Context context, ServiceInterface.serviceResultListener listener) {
        this.context = context;
        this.listener = listener;
    }


    @Override
    public void doAction(Item item) {
        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        realm.beginTransaction();
        // Flips the flag inside the transaction, where Realm allows changes to stored objects.
        item.setFavourited(!item.isFavourited());
        realm.commitTransaction();
        // The listener is called before the Realm instance is closed.
        listener.onSuccess(ActionInterface.FAVOURITE_ACTION);
        realm.close();
    }
}
