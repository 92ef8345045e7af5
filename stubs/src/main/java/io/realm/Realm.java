/*
 * Stand-in for Realm 0.88's Realm (io.realm), which no registry serves: an in-memory database with the calls the
 * app makes. Every configuration with the same file path shares one store (see RealmStore) for the life of the
 * process. As in Realm, getInstance hands a thread the same instance for the same file until each getInstance has
 * been matched by a close(); a closed instance refuses further use. Writes need a transaction (one at a time per
 * file); cancelTransaction puts back what was stored when the transaction began. Asynchronous transactions run on
 * the calling thread at once (or right after the transaction that thread is in), so their results are there when
 * the call returns.
 */
package io.realm;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {

    private static RealmConfiguration defaultConfiguration;
    private static final ThreadLocal<Map<String, Realm>> THREAD_REALMS = new ThreadLocal<Map<String, Realm>>() {
        @Override
        protected Map<String, Realm> initialValue() {
            return new HashMap<>();
        }
    };

    private final RealmConfiguration configuration;
    private final RealmStore store;
    private final Map<String, Realm> threadRealms;
    private int references;

    private Realm(RealmConfiguration configuration, RealmStore store, Map<String, Realm> threadRealms) {
        this.configuration = configuration;
        this.store = store;
        this.threadRealms = threadRealms;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new NullPointerException("No default RealmConfiguration was found. Call setDefaultConfiguration() first");
        }
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        Map<String, Realm> realms = THREAD_REALMS.get();
        // An open instance is looked up by path alone, so a configuration that differs in schema
        // version or migration still gets it; Realm throws IllegalArgumentException when two
        // differing configurations open one file.
        Realm realm = realms.get(configuration.getPath());
        if (realm == null) {
            realm = new Realm(configuration, RealmStore.open(configuration), realms);
            realms.put(configuration.getPath(), realm);
        }
        realm.references++;
        return realm;
    }

    /**
     * Deletes the stored data of the configuration's file; refused while any instance of it is open.
     */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        return RealmStore.delete(configuration);
    }

    /**
     * Matches one getInstance; the last close of this thread's instance closes it (cancelling a transaction
     * left open, as closing Realm's file did).
     */
    @Override
    public void close() {
        if (references <= 0) {
            return;
        }
        references--;
        if (references == 0) {
            if (store.inTransaction()) {
                store.cancel();
            }
            if (threadRealms.get(configuration.getPath()) == this) {
                threadRealms.remove(configuration.getPath());
            }
            store.closed();
        }
    }

    // ---- transactions ----

    public void beginTransaction() {
        checkIfValid();
        store.begin();
    }

    public void commitTransaction() {
        checkIfValid();
        store.commit();
    }

    public void cancelTransaction() {
        checkIfValid();
        store.cancel();
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException e) {
            if (store.inTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    /**
     * Realm 0.88's asynchronous transaction: runs in its own instance, then reports to the callback.
     */
    public void executeTransaction(Transaction transaction, Transaction.Callback callback) {
        runAsync(transaction, callback);
    }

    public void executeTransactionAsync(Transaction transaction) {
        runAsync(transaction, null);
    }

    private void runAsync(final Transaction transaction, final Transaction.Callback callback) {
        checkIfValid();
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        store.runWhenNoTransaction(new Runnable() {
            @Override
            public void run() {
                RuntimeException failure = null;
                Realm realm = getInstance(configuration);
                try {
                    realm.beginTransaction();
                    transaction.execute(realm);
                    realm.commitTransaction();
                } catch (RuntimeException e) {
                    if (realm.store.inTransaction()) {
                        realm.cancelTransaction();
                    }
                    failure = e;
                } finally {
                    realm.close();
                }
                if (callback == null) {
                    if (failure != null) {
                        throw failure;
                    }
                } else if (failure == null) {
                    callback.onSuccess();
                } else {
                    callback.onError(failure);
                }
            }
        });
    }

    // ---- reading ----

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        store.table(clazz);
        return new RealmQuery<E>(store, clazz, RealmQuery.table(store, clazz));
    }

    public <E extends RealmObject> RealmResults<E> allObjects(Class<E> clazz) {
        return where(clazz).findAll();
    }

    // ---- writing ----

    public <E extends RealmObject> E copyToRealm(E object) {
        checkIfValid();
        checkNotNull(object);
        return copy(object, false);
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkIfValid();
        checkNotNull(object);
        checkHasPrimaryKey(object.getClass());
        return copy(object, true);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkIfValid();
        List<E> copies = new ArrayList<>();
        if (objects == null) {
            return copies;
        }
        for (E object : objects) {
            checkNotNull(object);
            checkHasPrimaryKey(object.getClass());
            copies.add(copy(object, true));
        }
        return copies;
    }

    /**
     * Deletes every stored object of the class.
     */
    public void delete(Class<? extends RealmObject> clazz) {
        checkIfValid();
        store.deleteClass(clazz);
    }

    /**
     * Realm 0.88's name for delete(Class).
     */
    public void clear(Class<? extends RealmObject> clazz) {
        delete(clazz);
    }

    // ---- copies out ----

    /**
     * Detached deep copies of the objects, as Realm's copyFromRealm made: changing them changes nothing stored.
     */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkIfValid();
        List<E> copies = new ArrayList<>();
        if (realmObjects == null) {
            return copies;
        }
        Map<RealmObject, RealmObject> done = new IdentityHashMap<>();
        for (E object : realmObjects) {
            copies.add(copyOut(object, done));
        }
        return copies;
    }

    // ---- helpers ----

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E copy(E object, boolean update) {
        return (E) store.copyIn(object, update);
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E copyOut(E object, Map<RealmObject, RealmObject> done) {
        return (E) RealmStore.copyOut(object, done);
    }

    /**
     * Checks only that the instance is open, so any thread may use an instance here; Realm also
     * throws IllegalStateException when an instance is used from a thread other than the one that
     * opened it.
     */
    private void checkIfValid() {
        if (references <= 0) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private static void checkNotNull(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
    }

    private static void checkHasPrimaryKey(Class<?> clazz) {
        if (RealmStore.model(clazz).primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz.toString());
        }
    }

    public interface Transaction {
        void execute(Realm realm);

        /**
         * What Realm 0.88's asynchronous executeTransaction reports when the transaction has ended.
         */
        class Callback {
            public void onSuccess() {
            }

            public void onError(Exception e) {
            }
        }
    }
}
