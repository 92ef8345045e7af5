/*
 * Stand-in for Realm 0.88's RealmSchema (io.realm), which no registry serves. The classes of an in-memory store are
 * the model classes it has held objects of (or has been queried for) in this process, plus those that a migration
 * creates.
 */
package io.realm;

public class RealmSchema {

    private final RealmStore store;

    RealmSchema(RealmStore store) {
        this.store = store;
    }

    /**
     * The schema of a class, or null when the store has no such class.
     */
    public RealmObjectSchema get(String className) {
        RealmStore.Table table = store.table(className);
        return table == null ? null : RealmObjectSchema.of(table);
    }

    public RealmObjectSchema create(String className) {
        if (className == null || className.isEmpty()) {
            throw new IllegalArgumentException("Null or empty class names are not allowed");
        }
        if (store.table(className) != null) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        return RealmObjectSchema.of(store.createTable(className));
    }

    public boolean contains(String className) {
        return store.table(className) != null;
    }
}
