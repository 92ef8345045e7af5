/*
 * Builds the app's Realm configuration and installs it as the default that later
 * Realm.getDefaultInstance calls use.
 */
package pl.dorvovio.matrix.utils.realm;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class RealmConfig {

    public static RealmConfiguration config;

    public static void getConfig(Context ctx) {
        // Raising this makes Realm run Migration on files stored at an older schema version.
        int currentVersion = 8;
        RealmConfiguration config = new RealmConfiguration.Builder(ctx)
                .name("default.realm")
                .migration(new Migration())
                .schemaVersion(currentVersion)
                .build();
        Realm.setDefaultConfiguration(config);
    }
}
