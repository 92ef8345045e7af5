/*
 * Static helpers that open the Realm from RealmConfig to look up Items and Sites, and count name
 * matches in a folder. Item ids take the form prefix/siteId/path, so the site id is parsed from
 * the second segment.
 */
package com.cyravia.mcm.utils.realm;

import android.content.Context;

import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.model.Site;

import java.util.List;

import io.realm.Realm;

public class Utils {
	public static Item getItemById(Context context, String id) {
		Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
		return realm.where(Item.class).equalTo("id", id).findFirst();
	}

	/**
	 * Returns null when the id has no "/"; for "p/12/docs/a.txt", parts[1] is "12" and the Site
	 * with id 12 is returned. A non-numeric second segment makes parseInt throw
	 * NumberFormatException.
	 */
	public static Site getSiteFromItem(Context context, String id) {
		String[] parts = id.split("/");
		Site site = null;
		if(parts.length>1){
			//prefix/siteId/path
			Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
			site = realm.where(Site.class).equalTo("id",  Integer.parseInt(parts[1])).findFirst();
		}
		return site;
	}

	public static Site getSiteOf(Context context, Item item){
		String[] idparts = item.getId().split("/");
		// idparts[1] is read without a length check, so the item id must contain at least one "/".
		int siteid = Integer.parseInt(idparts[1]);
		Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
		Site s = realm.where(Site.class).equalTo("id", siteid).findFirst();
		realm.close();
		return s;
	}

	// Counts the items in the folder of currentItem (or at the site root if currentItem is null)
	// whose name equals itemName, ignoring case
	public static int findTheSameItems(Site site, Item currentItem, String itemName){
		int theSameItemsInFolder = 0;
		List<Item> arrayOfItemsInFolder;
		if(currentItem != null) {
			arrayOfItemsInFolder = currentItem.getFolder().getItems();
		}
		else{
			arrayOfItemsInFolder = site.getItems();
		}
		for (Item itemInFolder : arrayOfItemsInFolder) {
			// Both names are lowercased before comparing, so "Report.PDF" and "report.pdf" count
			// as the same.
			if ((itemInFolder.getName().toLowerCase()).equals(itemName.toLowerCase())) {
				theSameItemsInFolder++;
			}
		}
		return theSameItemsInFolder;
	}
}
