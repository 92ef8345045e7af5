/*
 * Contract for an action on a list of Items; its tags hold the same strings as those for
 * single-item actions.
 */
package com.cyravia.mcm.presenters.action;

import com.cyravia.mcm.model.Item;

import java.util.List;

public interface ActionItemsInterface {
    void doAction(List<Item> items);
    String OPEN_FILE_ACTION = "open file action";
    String FAVOURITE_ACTION = "favourite action";
    String REMOVE_FROM_LOCAL = "remove from local";
    String DOWNLOAD_TO_LOCAL = "download to local";
}
