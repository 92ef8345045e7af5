/*
 * Stand-in for Realm 0.88's RealmMigration (io.realm), which no registry serves. Realm.getInstance calls it when
 * a configuration with a higher schema version than the stored one opens a realm.
 */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
