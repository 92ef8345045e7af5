/*
 * Sets or clears the favourite flag on a list of Items in one Realm transaction and marks them
 * unsynchronized. It then shows a Snackbar matching the outcome and reports FAVOURITE_ACTION.
 */
package com.cyravia.mcm.presenters.action;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.cyravia.mcm.R;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.rest.ServiceInterface;
import com.cyravia.mcm.utils.realm.RealmConfig;

import io.realm.Realm;

import java.util.List;

public class FavouriteItems implements ActionItemsInterface {


    private Activity activity;
    private View view;
    private ServiceInterface.serviceResultListener listener;


    public FavouriteItems(Activity activity, View view, ServiceInterface.serviceResultListener listener) {
        this.activity = activity;
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void doAction(List<Item> items) {
        Realm realm = Realm.getInstance(RealmConfig.getConfig(activity));
        // Counts synchronized favourites across all stored items, not only those passed in.
        int ticked = realm.where(Item.class).equalTo("isSynchronized", true).equalTo("favourited", true).findAll().size();
        boolean favourited = true;
        // Uses integer division: 3 items with 2 ticked gives 1, below 2, so all are unfavourited.
        // 4 items with 2 ticked gives 2, so all are favourited. With none ticked, they are
        // favourited.
        if (ticked > 0 && (items.size() / ticked) < 2.0)
            favourited = false;
        realm.beginTransaction();
        for (Item item : items) {
            item.setFavourited(favourited);
            // Every item in the list is set unsynchronized, whichever way its flag went.
            item.setIsSynchronized(false);
        }
        realm.commitTransaction();
        if (favourited)
            Snackbar.make(view, activity.getResources().getString(R.string.files_is_marked_as_favorites), Snackbar.LENGTH_LONG).show();
        else
            Snackbar.make(view, activity.getResources().getString(R.string.files_no_longer_as_favorites), Snackbar.LENGTH_LONG).show();

        listener.onSuccess(ActionItemsInterface.FAVOURITE_ACTION);
        realm.close();


    }
}
