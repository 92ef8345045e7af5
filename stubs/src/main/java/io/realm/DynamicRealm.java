/*
 * Stand-in for Realm 0.88's DynamicRealm (io.realm), which no registry serves: what a RealmMigration is given,
 * giving access to the schema of the store being migrated.
 */
package io.realm;

public class DynamicRealm {

    private final RealmSchema schema;

    DynamicRealm(RealmStore store) {
        this.schema = new RealmSchema(store);
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
