/*
 * Contract for an action on one Item, with string tags that implementations pass to the result
 * listener's onSuccess.
 */
package com.cyravia.mcm.presenters.action;

import com.cyravia.mcm.model.Item;

public interface ActionInterface {
    void doAction(Item item);
    String OPEN_FILE_ACTION = "open file action";
    String FAVOURITE_ACTION = "favourite action";
    String REMOVE_FROM_LOCAL = "remove from local";
    String DOWNLOAD_TO_LOCAL = "download to local";
}
