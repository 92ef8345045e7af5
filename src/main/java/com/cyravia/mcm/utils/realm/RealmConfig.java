/*
 * Lazily builds one shared RealmConfiguration for MCM.realm with all model classes, schema version
 * 8 and Migration; later calls ignore the context and return the cached instance.
 */
package com.cyravia.mcm.utils.realm;

import android.content.Context;

import com.cyravia.mcm.modules.AllClassesModule;

import io.realm.RealmConfiguration;

public class RealmConfig {
	public static RealmConfiguration config;

	public static RealmConfiguration getConfig(Context context) {
		int currentVersion = 8;

		if(config == null) {
			config = new RealmConfiguration.Builder(context)
					.name("MCM.realm")
					.setModules(new AllClassesModule())
					.migration(new Migration())
					.schemaVersion(currentVersion)
					.build();
		}
		return config;
	}
}
