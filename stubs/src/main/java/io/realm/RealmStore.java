/*
 * Part of the stand-in for Realm 0.88 (io.realm), which no registry serves: the in-memory store behind one realm
 * file. Every configuration with the same path shares one store for the life of the process. Objects are kept per
 * model class (a table per class, named by its simple name as Realm named its tables); the stored objects are the
 * managed objects that queries return. One write transaction at a time holds the store's lock; beginTransaction
 * records every stored value so that cancelTransaction can put them back.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmMigrationNeededException;

final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, Model> MODELS = new ConcurrentHashMap<>();
    /**
     * How long beginTransaction waits for another thread's write transaction before it gives up.
     */
    private static final long WRITE_WAIT_SECONDS = 60;

    final String path;
    private long schemaVersion;
    private int openInstances;

    private final ReentrantLock writeLock = new ReentrantLock();
    private final Map<Class<?>, Table> tablesByType = new LinkedHashMap<>();
    private final Map<String, Table> tablesByName = new LinkedHashMap<>();
    private volatile long commits;
    private Snapshot snapshot;
    private final Set<RealmObject> pendingDeletes = Collections.newSetFromMap(new IdentityHashMap<RealmObject, Boolean>());
    private final List<Runnable> afterTransaction = new ArrayList<>();
    /**
     * The commits that each looper thread has taken in. As Realm's auto-refresh did, a looper thread takes in another
     * thread's commit at its next message, so that live results do not change while one message (a layout pass) runs.
     */
    private final Map<Looper, Long> takenIn = new HashMap<>();

    private RealmStore(String path, long schemaVersion) {
        this.path = path;
        this.schemaVersion = schemaVersion;
    }

    // ---- opening, closing, deleting ----

    /**
     * Opens the store of the configuration's path, making it on first use. A stored schema version lower than the
     * configuration's runs the configuration's migration (or fails as Realm did without one); a higher one is
     * refused.
     */
    static RealmStore open(RealmConfiguration configuration) {
        RealmStore store;
        synchronized (RealmStore.class) {
            // Stores are found by path alone, so a later configuration for an open path that
            // differs from the first is accepted here and may migrate the shared store; Realm
            // refused a different configuration for a file that was already open, with
            // IllegalArgumentException.
            store = STORES.get(configuration.getPath());
            if (store == null) {
                store = new RealmStore(configuration.getPath(), configuration.getSchemaVersion());
                STORES.put(store.path, store);
            }
            store.openInstances++;
        }
        try {
            store.migrateIfNeeded(configuration);
        } catch (RuntimeException e) {
            store.closed();
            throw e;
        }
        return store;
    }

    void closed() {
        synchronized (RealmStore.class) {
            openInstances--;
        }
    }

    static boolean delete(RealmConfiguration configuration) {
        synchronized (RealmStore.class) {
            RealmStore store = STORES.get(configuration.getPath());
            if (store != null && store.openInstances > 0) {
                throw new IllegalStateException("It's not allowed to delete the file associated with an open Realm. "
                        + "Remember to close() all the instances of the Realm before deleting its file: " + configuration.getPath());
            }
            STORES.remove(configuration.getPath());
            // Always true here, since nothing is kept on disk; Realm's deleteRealm returned false
            // when a file could not be deleted.
            return true;
        }
    }

    private void migrateIfNeeded(RealmConfiguration configuration) {
        long wanted = configuration.getSchemaVersion();
        // Only the version numbers are compared. Realm also checked each model class against its
        // stored table and threw RealmMigrationNeededException on a difference, but here a changed
        // model class at the same version opens without a migration.
        if (wanted == schemaVersion) {
            return;
        }
        begin();
        try {
            long stored = schemaVersion;
            if (wanted < stored) {
                throw new IllegalArgumentException(String.format("Realm on disk is newer than the one specified: v%s vs. v%s", stored, wanted));
            }
            if (wanted > stored) {
                RealmMigration migration = configuration.getMigration();
                if (migration == null) {
                    throw new RealmMigrationNeededException(path, "Realm on disk need to migrate from v" + stored + " to v" + wanted);
                }
                migration.migrate(new DynamicRealm(this), stored, wanted);
                schemaVersion = wanted;
            }
            commit();
        } finally {
            if (inTransaction()) {
                cancel();
            }
        }
    }

    // ---- transactions ----

    boolean inTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    void checkInTransaction() {
        if (!inTransaction()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    void begin() {
        if (inTransaction()) {
            throw new IllegalStateException("Nested transactions are not allowed. Use commitTransaction() after each beginTransaction().");
        }
        try {
            // Realm's beginTransaction waited for the write lock with no time limit; this stub
            // gives up after WRITE_WAIT_SECONDS and throws IllegalStateException instead.
            if (!writeLock.tryLock(WRITE_WAIT_SECONDS, TimeUnit.SECONDS)) {
                throw new IllegalStateException("Another thread has held the write transaction of " + path
                        + " for more than " + WRITE_WAIT_SECONDS + " s");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while waiting for the write transaction of " + path);
        }
        synchronized (this) {
            snapshot = new Snapshot();
        }
    }

    void commit() {
        checkInTransaction();
        synchronized (this) {
            flushDeletes();
            attachLinks();
            snapshot = null;
            commits++;
        }
        endTransaction();
    }

    void cancel() {
        checkInTransaction();
        synchronized (this) {
            snapshot.restore();
            snapshot = null;
            pendingDeletes.clear();
            commits++;
        }
        endTransaction();
    }

    private void endTransaction() {
        List<Runnable> queued = new ArrayList<>(afterTransaction);
        afterTransaction.clear();
        writeLock.unlock();
        synchronized (this) {
            for (final Looper looper : new ArrayList<>(takenIn.keySet())) {
                if (looper == Looper.myLooper()) {
                    takenIn.put(looper, commits);
                } else if (!new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (RealmStore.this) {
                            takenIn.put(looper, commits);
                        }
                    }
                })) {
                    takenIn.remove(looper);
                }
            }
        }
        for (Runnable job : queued) {
            job.run();
        }
    }

    /**
     * Runs the job now, or, while this thread holds the write transaction, once that transaction has ended (an
     * asynchronous transaction of Realm's waited for the write lock in the same way).
     */
    void runWhenNoTransaction(Runnable job) {
        if (inTransaction()) {
            afterTransaction.add(job);
        } else {
            // The job always runs on the calling thread, either at once or from endTransaction,
            // whereas Realm's asynchronous transactions ran on a worker thread.
            job.run();
        }
    }

    /**
     * For a looper thread outside its own write transaction, the commits that it has taken in; -1 for a thread that
     * sees the store as it is (one with no looper, or the writer).
     */
    synchronized long takenIn() {
        Looper looper = Looper.myLooper();
        if (looper == null || inTransaction()) {
            return -1;
        }
        Long taken = takenIn.get(looper);
        if (taken == null) {
            taken = commits;
            takenIn.put(looper, taken);
        }
        return taken;
    }

    // ---- tables ----

    synchronized Table table(Class<?> type) {
        Table table = tablesByType.get(type);
        if (table == null) {
            Model model = model(type);
            table = tablesByName.get(type.getSimpleName());
            if (table == null || table.model != null) {
                table = new Table(type.getSimpleName());
                if (!tablesByName.containsKey(table.name)) {
                    tablesByName.put(table.name, table);
                }
            }
            table.model = model;
            table.schema = null;
            tablesByType.put(type, table);
        }
        return table;
    }

    synchronized Table table(String name) {
        return tablesByName.get(name);
    }

    synchronized Table createTable(String name) {
        Table table = new Table(name);
        tablesByName.put(name, table);
        return table;
    }

    /**
     * The objects of a class as they are now (deleted objects already taken out of every link).
     */
    synchronized List<RealmObject> rows(Class<?> type) {
        flushDeletes();
        return new ArrayList<>(table(type).rows);
    }

    /**
     * Changes whenever objects of the class are added or deleted, or any transaction ends.
     */
    synchronized long stamp(Class<?> type) {
        return (commits << 32) + table(type).version;
    }

    long commits() {
        return commits;
    }

    // ---- writing ----

    /**
     * Copies an object (and the objects that it links) into the store and returns the stored object. With
     * update, an object whose primary key is stored already replaces the stored values; without it, a taken
     * key fails as Realm's did.
     */
    synchronized RealmObject copyIn(RealmObject object, boolean update) {
        checkInTransaction();
        return copyIn(object, update, new IdentityHashMap<RealmObject, RealmObject>());
    }

    private RealmObject copyIn(RealmObject object, boolean update, Map<RealmObject, RealmObject> done) {
        if (object == null) {
            return null;
        }
        if (object.realmStore == this) {
            return object;
        }
        RealmObject target = done.get(object);
        if (target != null) {
            return target;
        }
        Table table = table(object.getClass());
        Model model = table.model;
        Object key = null;
        if (model.primaryKey != null) {
            key = model.read(model.primaryKey, object);
            target = table.find(key);
            if (target != null && !update) {
                throw new RealmException("Primary key constraint broken. Value already exists: " + key);
            }
        }
        boolean created = target == null;
        if (created) {
            target = model.newInstance();
            if (model.primaryKey != null) {
                model.write(model.primaryKey, target, key);
            }
            table.add(target);
            target.realmStore = this;
        }
        done.put(object, target);
        for (Field field : model.fields) {
            Object value = model.read(field, object);
            if (Model.isList(field)) {
                List<RealmObject> elements = new ArrayList<>();
                if (value != null) {
                    for (Object element : (List<?>) value) {
                        if (element != null) {
                            elements.add((RealmObject) element);
                        }
                    }
                }
                RealmList<RealmObject> list = managedList(model, field, target);
                list.setElements(Collections.<RealmObject>emptyList());
                for (RealmObject element : elements) {
                    list.addManaged(copyIn(element, update, done));
                }
            } else if (Model.isLink(field)) {
                model.write(field, target, copyIn((RealmObject) value, update, done));
            } else if (field != model.primaryKey) {
                model.write(field, target, copyValue(value));
            }
        }
        return target;
    }

    @SuppressWarnings("unchecked")
    private RealmList<RealmObject> managedList(Model model, Field field, RealmObject owner) {
        Object current = model.read(field, owner);
        if (current instanceof RealmList && ((RealmList<RealmObject>) current).store == this) {
            return (RealmList<RealmObject>) current;
        }
        RealmList<RealmObject> list = new RealmList<>();
        list.store = this;
        list.elementType = Model.elementType(field);
        model.write(field, owner, list);
        return list;
    }

    /**
     * An object that a managed RealmList is given is copied in first, as Realm's RealmList did: updated by its
     * primary key when it has one.
     */
    synchronized RealmObject copyInIfNeeded(RealmObject object) {
        if (object == null) {
            throw new IllegalArgumentException("RealmList does not accept null values");
        }
        if (object.realmStore == this) {
            return object;
        }
        checkInTransaction();
        return copyIn(object, model(object.getClass()).primaryKey != null, new IdentityHashMap<RealmObject, RealmObject>());
    }

    synchronized void delete(RealmObject object) {
        checkInTransaction();
        if (object.realmStore != this) {
            throw new IllegalStateException("Object is no longer managed by Realm. Has it been deleted?");
        }
        deleteAll(Collections.singletonList(object));
    }

    /**
     * Deletes stored objects (of any classes). Links to them are taken out of the other objects before the
     * next read of the store.
     */
    synchronized void deleteAll(Collection<? extends RealmObject> objects) {
        checkInTransaction();
        Map<Table, Set<RealmObject>> byTable = new LinkedHashMap<>();
        for (RealmObject object : objects) {
            if (object != null && object.realmStore == this) {
                Table table = table(object.getClass());
                Set<RealmObject> set = byTable.get(table);
                if (set == null) {
                    set = Collections.newSetFromMap(new IdentityHashMap<RealmObject, Boolean>());
                    byTable.put(table, set);
                }
                set.add(object);
            }
        }
        for (Map.Entry<Table, Set<RealmObject>> entry : byTable.entrySet()) {
            entry.getKey().remove(entry.getValue());
            for (RealmObject object : entry.getValue()) {
                object.realmStore = null;
                pendingDeletes.add(object);
            }
        }
    }

    synchronized void deleteClass(Class<?> type) {
        checkInTransaction();
        deleteAll(new ArrayList<>(table(type).rows));
    }

    /**
     * Takes deleted objects out of the links and lists of the stored objects, as Realm did when it deleted a row.
     */
    synchronized void flushDeletes() {
        if (pendingDeletes.isEmpty()) {
            return;
        }
        for (Table table : tablesByType.values()) {
            scrub(table);
        }
        pendingDeletes.clear();
    }

    private void scrub(Table table) {
        Model model = table.model;
        if (!model.hasLinks) {
            return;
        }
        for (RealmObject row : table.rows) {
            for (Field field : model.fields) {
                if (Model.isLink(field)) {
                    if (pendingDeletes.contains(model.read(field, row))) {
                        model.write(field, row, null);
                    }
                } else if (Model.isList(field)) {
                    Object value = model.read(field, row);
                    if (value != null) {
                        ((RealmList<?>) value).removeDeleted(pendingDeletes);
                    }
                }
            }
        }
    }

    boolean hasPendingDeletes() {
        return !pendingDeletes.isEmpty();
    }

    /**
     * At commit: objects that setters linked into stored objects while they were unmanaged are copied in (Realm
     * copied them when they were set), and every list field of a stored object is a managed list.
     */
    private void attachLinks() {
        Map<RealmObject, RealmObject> done = new IdentityHashMap<>();
        for (Table table : new ArrayList<>(tablesByType.values())) {
            Model model = table.model;
            if (!model.hasLinks) {
                continue;
            }
            for (RealmObject row : new ArrayList<>(table.rows)) {
                for (Field field : model.fields) {
                    if (Model.isLink(field)) {
                        RealmObject value = (RealmObject) model.read(field, row);
                        if (value != null && value.realmStore != this) {
                            model.write(field, row, copyIn(value, model(value.getClass()).primaryKey != null, done));
                        }
                    } else if (Model.isList(field)) {
                        attachList(model, field, row, done);
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void attachList(Model model, Field field, RealmObject row, Map<RealmObject, RealmObject> done) {
        RealmList<RealmObject> list = (RealmList<RealmObject>) model.read(field, row);
        if (list == null) {
            managedList(model, field, row);
            return;
        }
        list.store = this;
        list.elementType = Model.elementType(field);
        List<RealmObject> elements = list.elements();
        boolean changed = false;
        for (int i = 0; i < elements.size(); i++) {
            RealmObject element = elements.get(i);
            if (element != null && element.realmStore != this) {
                elements.set(i, copyIn(element, model(element.getClass()).primaryKey != null, done));
                changed = true;
            }
        }
        if (changed) {
            list.setElements(elements);
        }
    }

    // ---- copies out of the store ----

    /**
     * A detached deep copy, as Realm's copyFromRealm made.
     */
    static RealmObject copyOut(RealmObject object, Map<RealmObject, RealmObject> done) {
        if (object == null) {
            return null;
        }
        RealmObject copy = done.get(object);
        if (copy != null) {
            return copy;
        }
        Model model = model(object.getClass());
        copy = model.newInstance();
        done.put(object, copy);
        for (Field field : model.fields) {
            Object value = model.read(field, object);
            if (Model.isList(field)) {
                RealmList<RealmObject> list = null;
                if (value != null) {
                    list = new RealmList<>();
                    for (Object element : (List<?>) value) {
                        list.add(copyOut((RealmObject) element, done));
                    }
                }
                model.write(field, copy, list);
            } else if (Model.isLink(field)) {
                model.write(field, copy, copyOut((RealmObject) value, done));
            } else {
                model.write(field, copy, copyValue(value));
            }
        }
        return copy;
    }

    private static Object copyValue(Object value) {
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        return value;
    }

    static Model model(Class<?> type) {
        Model model = MODELS.get(type);
        if (model == null) {
            model = new Model(type);
            MODELS.put(type, model);
        }
        return model;
    }

    // ---- one class of objects ----

    static final class Table {
        final String name;
        /**
         * Null for a class that only a migration has created so far.
         */
        Model model;
        final ArrayList<RealmObject> rows = new ArrayList<>();
        private final Map<Object, RealmObject> keys = new HashMap<>();
        long version;
        RealmObjectSchema schema;

        Table(String name) {
            this.name = name;
        }

        void add(RealmObject object) {
            rows.add(object);
            if (model.primaryKey != null) {
                keys.put(keyOf(model.read(model.primaryKey, object)), object);
            }
            version++;
        }

        void remove(Set<RealmObject> objects) {
            Iterator<RealmObject> it = rows.iterator();
            while (it.hasNext()) {
                if (objects.contains(it.next())) {
                    it.remove();
                }
            }
            if (model.primaryKey != null) {
                Iterator<RealmObject> values = keys.values().iterator();
                while (values.hasNext()) {
                    if (objects.contains(values.next())) {
                        values.remove();
                    }
                }
            }
            version++;
        }

        /**
         * The stored object with this primary key. The key index is rebuilt at each beginTransaction, since a
         * setter may have changed a key in between; a hit is checked against the object's key.
         */
        RealmObject find(Object key) {
            Object normalized = keyOf(key);
            RealmObject hit = keys.get(normalized);
            if (hit != null && !same(keyOf(model.read(model.primaryKey, hit)), normalized)) {
                reindex();
                hit = keys.get(normalized);
            }
            return hit;
        }

        void reindex() {
            keys.clear();
            if (model != null && model.primaryKey != null) {
                for (RealmObject row : rows) {
                    keys.put(keyOf(model.read(model.primaryKey, row)), row);
                }
            }
        }

        private static Object keyOf(Object key) {
            if (key instanceof Number) {
                return ((Number) key).longValue();
            }
            return key;
        }

        private static boolean same(Object a, Object b) {
            return a == null ? b == null : a.equals(b);
        }
    }

    // ---- what beginTransaction saw, for cancelTransaction ----

    private final class Snapshot {
        private final Map<Table, List<RealmObject>> rows = new HashMap<>();
        private final Map<RealmObject, Object[]> values = new IdentityHashMap<>();

        Snapshot() {
            for (Table table : tablesByType.values()) {
                table.reindex();
                rows.put(table, new ArrayList<>(table.rows));
                Model model = table.model;
                for (RealmObject row : table.rows) {
                    Object[] saved = new Object[model.fields.size()];
                    for (int i = 0; i < saved.length; i++) {
                        Object value = model.read(model.fields.get(i), row);
                        if (value instanceof RealmList) {
                            value = new SavedList((RealmList<?>) value);
                        }
                        saved[i] = value;
                    }
                    values.put(row, saved);
                }
            }
        }

        void restore() {
            for (Table table : tablesByType.values()) {
                for (RealmObject row : table.rows) {
                    if (!values.containsKey(row)) {
                        row.realmStore = null;
                    }
                }
                List<RealmObject> before = rows.get(table);
                table.rows.clear();
                if (before != null) {
                    table.rows.addAll(before);
                }
                Model model = table.model;
                for (RealmObject row : table.rows) {
                    Object[] saved = values.get(row);
                    for (int i = 0; i < saved.length; i++) {
                        Object value = saved[i];
                        if (value instanceof SavedList) {
                            value = ((SavedList) value).restore();
                        }
                        model.write(model.fields.get(i), row, value);
                    }
                    row.realmStore = RealmStore.this;
                }
                table.reindex();
                table.version++;
            }
        }
    }

    private static final class SavedList {
        private final RealmList<RealmObject> list;
        private final List<RealmObject> elements;

        @SuppressWarnings("unchecked")
        SavedList(RealmList<?> list) {
            this.list = (RealmList<RealmObject>) list;
            this.elements = this.list.elements();
        }

        RealmList<?> restore() {
            list.setElements(elements);
            return list;
        }
    }

    // ---- what a model class stores ----

    static final class Model {
        final Class<?> type;
        /**
         * The stored fields: every field of the class and its superclasses below RealmObject that is neither
         * static, transient nor @Ignore.
         */
        final List<Field> fields = new ArrayList<>();
        final Map<String, Field> byName = new HashMap<>();
        final Field primaryKey;
        final boolean hasLinks;
        private Constructor<?> constructor;

        Model(Class<?> type) {
            this.type = type;
            List<Class<?>> chain = new ArrayList<>();
            for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                chain.add(0, c);
            }
            Field key = null;
            boolean links = false;
            for (Class<?> c : chain) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || field.isAnnotationPresent(Ignore.class)) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.add(field);
                    byName.put(field.getName(), field);
                    if (field.isAnnotationPresent(PrimaryKey.class)) {
                        key = field;
                    }
                    links |= isLink(field) || isList(field);
                }
            }
            this.primaryKey = key;
            this.hasLinks = links;
        }

        static boolean isLink(Field field) {
            return RealmObject.class.isAssignableFrom(field.getType());
        }

        static boolean isList(Field field) {
            return RealmList.class.isAssignableFrom(field.getType());
        }

        /**
         * The class of a RealmList field's elements.
         */
        static Class<?> elementType(Field field) {
            Type generic = field.getGenericType();
            if (generic instanceof ParameterizedType) {
                Type argument = ((ParameterizedType) generic).getActualTypeArguments()[0];
                if (argument instanceof Class) {
                    return (Class<?>) argument;
                }
            }
            return RealmObject.class;
        }

        static boolean isNullable(Field field) {
            return !field.getType().isPrimitive() && !field.isAnnotationPresent(Required.class)
                    && !isList(field);
        }

        Object read(Field field, Object object) {
            try {
                return field.get(object);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        void write(Field field, Object object, Object value) {
            try {
                if (value == null && field.getType().isPrimitive()) {
                    value = defaultValue(field.getType());
                }
                field.set(object, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        static Object defaultValue(Class<?> type) {
            if (type == boolean.class) {
                return false;
            }
            if (type == char.class) {
                return (char) 0;
            }
            if (type == float.class) {
                return 0f;
            }
            if (type == double.class) {
                return 0d;
            }
            if (type == long.class) {
                return 0L;
            }
            if (type == int.class) {
                return 0;
            }
            if (type == short.class) {
                return (short) 0;
            }
            if (type == byte.class) {
                return (byte) 0;
            }
            return null;
        }

        RealmObject newInstance() {
            try {
                if (constructor == null) {
                    constructor = type.getDeclaredConstructor();
                    constructor.setAccessible(true);
                }
                return (RealmObject) constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RealmException("Could not create an instance of " + type.getName() + ": " + e);
            }
        }
    }
}
