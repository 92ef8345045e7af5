/*
 * Realm record that only links one Site; its accessors store that reference unchanged.
 */
package com.cyravia.mcm.model;

import io.realm.RealmObject;

public class OwnCloudSite  extends RealmObject {

	private Site site;

	public OwnCloudSite() {
	}

	public Site getSite() {
		return site;
	}

	public void setSite(Site site) {
		this.site = site;
	}
}
