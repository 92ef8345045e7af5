/*
 * Stand-in for Realm 0.88's RealmObject (io.realm), which no registry serves. The models extend it as they did;
 * a managed object is the very instance that the in-memory store holds (there are no generated proxies), so its
 * getters and setters read and write the stored values directly.
 */
package io.realm;

public abstract class RealmObject {

    /**
     * The store that holds this object; null while the object is unmanaged and once it has been deleted.
     * Transient, so that Gson leaves it out.
     */
    transient RealmStore realmStore;

    /**
     * Realm 0.88's name for deleteFromRealm().
     */
    public void removeFromRealm() {
        deleteFromRealm();
    }

    public void deleteFromRealm() {
        RealmStore store = realmStore;
        if (store == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        store.delete(this);
    }
}
