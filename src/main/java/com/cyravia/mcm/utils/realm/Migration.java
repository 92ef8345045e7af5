/*
 * Realm migration that brings an older stored schema up to date by creating missing classes and
 * adding missing fields. Each step checks the live schema first, and none reads oldVersion or
 * newVersion, so on any older file only what is absent gets added. Order matters: a class is
 * created before any link field that points to it, for example EndPoints before
 * SilversyncSite.endPoints and GoogleSite before Site.googleSite. Site, Item and User are never
 * created here, so they must already exist in the stored schema.
 */
package com.cyravia.mcm.utils.realm;

import com.brivivel.android.lib.common.utils.Log_OC;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

/**
 * Package-private; RealmConfig in the same package installs it through the configuration builder.
 */
class Migration implements RealmMigration {

	private static final String TAG = "RealmMigration-APP";

	@Override
	public void migrate(DynamicRealm dynamicRealm, long oldVersion, long newVersion) {
		RealmSchema schema = dynamicRealm.getSchema();

		// schema.get returns null for an absent class, which serves as the existence test; the
		// ServiceRealmModel step uses contains for the same test.
		if (schema.get("SilversyncSite") == null) {
			schema.create("SilversyncSite");
			Log_OC.i(TAG, "Database migration: Creation of SilversyncSite");
		}

		// Each field is added as a String column only when hasField is false, so a schema that
		// already has some of these fields gets only the rest and nothing is added twice.
		if (!schema.get("SilversyncSite").hasField("scope")) {
			schema.get("SilversyncSite").addField("scope", String.class);
			Log_OC.i(TAG, "Database migration: Field 'scope' added to 'SilversyncSite'");
		}

		if (!schema.get("SilversyncSite").hasField("clientId")) {
			schema.get("SilversyncSite").addField("clientId", String.class);
			Log_OC.i(TAG, "Database migration: Field 'clientId' added to 'SilversyncSite'");
		}

		if (!schema.get("SilversyncSite").hasField("client_secret")) {
			schema.get("SilversyncSite").addField("client_secret", String.class);
			Log_OC.i(TAG, "Database migration: Field 'client_secret' added to 'SilversyncSite'");
		}

		if (!schema.get("SilversyncSite").hasField("silversyncStsUrl")) {
			schema.get("SilversyncSite").addField("silversyncStsUrl", String.class);
			Log_OC.i(TAG, "Database migration: Field 'silversyncStsUrl' added to 'SilversyncSite'");
		}

		if (!schema.get("SilversyncSite").hasField("silversyncRefreshToken")) {
			schema.get("SilversyncSite").addField("silversyncRefreshToken", String.class);
			Log_OC.i(TAG, "Database migration: Field 'silversyncRefreshToken' added to 'SilversyncSite'");
		}

		if (!schema.get("SilversyncSite").hasField("token")) {
			schema.get("SilversyncSite").addField("token", String.class);
			Log_OC.i(TAG, "Database migration: Field 'token' added to 'SilversyncSite'");
		}

		//Service
		if (!schema.contains("ServiceRealmModel")) {
			// Unlike the other new classes, this creation is not logged.
			schema.create("ServiceRealmModel");
		}

		if (!schema.get("ServiceRealmModel").hasField("scope")) {
			schema.get("ServiceRealmModel").addField("scope", String.class);
			Log_OC.i(TAG, "Database migration: Field 'scope' added to 'ServiceRealmModel'");
		}

		if (!schema.get("ServiceRealmModel").hasField("clientId")) {
			schema.get("ServiceRealmModel").addField("clientId", String.class);
			Log_OC.i(TAG, "Database migration: Field 'clientId' added to 'ServiceRealmModel'");
		}

		if (!schema.get("ServiceRealmModel").hasField("client_secret")) {
			schema.get("ServiceRealmModel").addField("client_secret", String.class);
			Log_OC.i(TAG, "Database migration: Field 'client_secret' added to 'ServiceRealmModel'");
		}

		// SilversyncSite exists by this point from the first step, so the link field can reference
		// it.
		if (!schema.get("Site").hasField("silversyncSite")) {
			schema.get("Site").addRealmObjectField("silversyncSite", schema.get("SilversyncSite"));
			Log_OC.i(TAG, "Database migration: Field 'silversyncSite' added to 'Site'");
		}

		if (!schema.get("Site").hasField("apiAction")) {
			// boolean.class adds a primitive, non-nullable field, unlike the String fields.
			schema.get("Site").addField("apiAction", boolean.class);
			Log_OC.i(TAG, "Database migration: Field 'apiAction' added to 'Site'");
		}

		// EndPoints receives its four String fields before SilversyncSite is linked to it below.
		if (schema.get("EndPoints") == null) {
			schema.create("EndPoints");
			Log_OC.i(TAG, "Database migration: Creation of EndPoints");
		}

		if (!schema.get("EndPoints").hasField("dataProvider")) {
			schema.get("EndPoints").addField("dataProvider", String.class);
			Log_OC.i(TAG, "Database migration: Field 'dataProvider' added to 'EndPoints'");
		}

		if (!schema.get("EndPoints").hasField("metaDataProvider")) {
			schema.get("EndPoints").addField("metaDataProvider", String.class);
			Log_OC.i(TAG, "Database migration: Field 'metaDataProvider' added to 'EndPoints'");
		}

		if (!schema.get("EndPoints").hasField("syncadmin")) {
			schema.get("EndPoints").addField("syncadmin", String.class);
			Log_OC.i(TAG, "Database migration: Field 'syncadmin' added to 'EndPoints'");
		}

		if (!schema.get("EndPoints").hasField("personalFileManagement")) {
			schema.get("EndPoints").addField("personalFileManagement", String.class);
			Log_OC.i(TAG, "Database migration: Field 'personalFileManagement' added to 'EndPoints'");
		}

		if (!schema.get("SilversyncSite").hasField("endPoints")) {
			schema.get("SilversyncSite").addRealmObjectField("endPoints", schema.get("EndPoints"));
			Log_OC.i(TAG, "Database migration: Field 'endPoints' added to 'SilversyncSite'");
		}

		// Item is taken as already present; only its fields are added.
		if (!schema.get("Item").hasField("idPrefix")) {
			schema.get("Item").addField("idPrefix", String.class);
			Log_OC.i(TAG, "Database migration: Field 'idPrefix' added to 'Item'");
		}

		if (!schema.get("Item").hasField("idPath")) {
			schema.get("Item").addField("idPath", String.class);
			Log_OC.i(TAG, "Database migration: Field 'idPath' added to 'Item'");
		}

		if (!schema.get("Item").hasField("sharePointRest2010ID")) {
			schema.get("Item").addField("sharePointRest2010ID", String.class);
			Log_OC.i(TAG, "Database migration: Field 'sharePointRest2010ID' added to 'Item'");
		}

		if (schema.get("OwnCloudSite") == null) {
			schema.create("OwnCloudSite");
			Log_OC.i(TAG, "Database migration: Creation of OwnCloudSite");
		}

		if (!schema.get("OwnCloudSite").hasField("site")) {
			// Links OwnCloudSite to the existing Site class.
			schema.get("OwnCloudSite").addRealmObjectField("site", schema.get("Site"));
			Log_OC.i(TAG, "Database migration: Field 'Site' added to 'OwnCloudSite'");
		}

		if (!schema.get("User").hasField("username")) {
			schema.get("User").addField("username", String.class);
			Log_OC.i(TAG, "Database migration: Field 'username' added to 'User'");
		}

		if (!schema.get("Site").hasField("preconfigured")) {
			schema.get("Site").addField("preconfigured", boolean.class);
			Log_OC.i(TAG, "Database migration: Field 'preconfigured' added to 'Site'");
		}

		if (schema.get("GoogleSite") == null) {
			schema.create("GoogleSite");
			Log_OC.i(TAG, "Database migration: Creation of GoogleSite");
		}

		// An old token field is renamed rather than replaced, so its stored values carry over to
		// accessToken; a new empty accessToken field is added only when neither name exists.
		if (schema.get("GoogleSite").hasField("token")) {
			schema.get("GoogleSite").renameField("token", "accessToken");
			Log_OC.i(TAG, "Database migration: Field 'token' renamed to 'accessToken' in 'GoogleSite'");
		} else if (!schema.get("GoogleSite").hasField("accessToken")) {
			schema.get("GoogleSite").addField("accessToken", String.class);
			Log_OC.i(TAG, "Database migration: Field 'accessToken' added to 'GoogleSite'");
		}

		if (!schema.get("GoogleSite").hasField("resfreshToken")) {
			schema.get("GoogleSite").addField("resfreshToken", String.class);
			Log_OC.i(TAG, "Database migration: Field 'resfreshToken' added to 'GoogleSite'");
		}

		if (!schema.get("GoogleSite").hasField("systemAccount")) {
			schema.get("GoogleSite").addField("systemAccount", boolean.class);
			Log_OC.i(TAG, "Database migration: Field 'systemAccount' added to 'GoogleSite'");
		}

		// Comes after the GoogleSite steps so the linked class and its fields are in place.
		if (!schema.get("Site").hasField("googleSite")) {
			schema.get("Site").addRealmObjectField("googleSite", schema.get("GoogleSite"));
			Log_OC.i(TAG, "Database migration: Field 'googleSite' added to 'Site'");
		}
	}
}
