/*
 * Stand-in for Realm 0.88's RealmResults (io.realm), which no registry serves. Results are live as Realm's were:
 * when objects of the class are added or deleted, or a transaction ends, the query runs again on the next read, so
 * deleted objects drop out and new matches appear; on a looper thread, another thread's changes appear once the
 * looper has taken in its commit (RealmStore.takenIn). Iterators walk the results as they were when iteration began.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmStore store;
    private final Class<E> clazz;
    private final RealmQuery.Source source;
    private final RealmQuery.Condition condition;
    private RealmQuery.FieldPath[] sortFields;
    private Sort[] sortOrders;
    private List<E> rows;
    private long stamp;
    private long taken;

    RealmResults(RealmStore store, Class<E> clazz, RealmQuery.Source source, RealmQuery.Condition condition,
                 String[] sortFieldNames, Sort[] sortOrders) {
        this.store = store;
        this.clazz = clazz;
        this.source = source;
        this.condition = condition;
        if (sortFieldNames != null) {
            setSort(sortFieldNames, sortOrders);
        }
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        // Iteration walks a copy of the rows taken when it begins, so changes to the store made
        // while iterating go unseen and never fail; Realm 0.88's iterator instead threw
        // ConcurrentModificationException when the results changed from outside while it walked
        // them.
        return Collections.unmodifiableList(new ArrayList<>(rows())).iterator();
    }

    /**
     * The first object; ArrayIndexOutOfBoundsException when there is none, as in Realm 0.88.
     */
    public E first() {
        List<E> rows = rows();
        if (rows.isEmpty()) {
            throw new ArrayIndexOutOfBoundsException("No results where found.");
        }
        return rows.get(0);
    }

    /**
     * Sorts these results in place (Realm 0.88 sorted the results themselves).
     */
    public void sort(String fieldName, Sort sortOrder) {
        setSort(new String[] {fieldName}, new Sort[] {sortOrder});
    }

    public RealmQuery<E> where() {
        return new RealmQuery<E>(store, clazz, new RealmQuery.Source() {
            @Override
            List<RealmObject> rows() {
                return new ArrayList<RealmObject>(RealmResults.this.rows());
            }

            @Override
            long stamp() {
                return source.stamp();
            }
        });
    }

    /**
     * Deletes every object of the results from the store.
     */
    public void deleteAllFromRealm() {
        if (store == null) {
            throw new UnsupportedOperationException("This method is only available in managed mode");
        }
        store.checkInTransaction();
        store.deleteAll(new ArrayList<>(rows()));
    }

    /**
     * Realm 0.88's remove(int) deleted the object at that index from the store.
     */
    @Override
    public E remove(int location) {
        E object = get(location);
        object.deleteFromRealm();
        return object;
    }

    /**
     * Realm 0.88's clear() deleted the objects from the store, as deleteAllFromRealm() does.
     */
    @Override
    public void clear() {
        deleteAllFromRealm();
    }

    private void setSort(String[] fieldNames, Sort[] orders) {
        RealmQuery.FieldPath[] paths = new RealmQuery.FieldPath[fieldNames.length];
        for (int i = 0; i < fieldNames.length; i++) {
            paths[i] = RealmQuery.FieldPath.of(clazz, fieldNames[i]);
            if (orders[i] == null) {
                throw new IllegalArgumentException("Non-null 'sortOrder' required.");
            }
        }
        this.sortFields = paths;
        this.sortOrders = orders.clone();
        this.rows = null;
    }

    @SuppressWarnings("unchecked")
    private List<E> rows() {
        long now = source.stamp();
        long taken = store == null ? -1 : store.takenIn();
        if (rows == null || now != stamp && (taken < 0 || taken != this.taken)) {
            List<RealmObject> matches = new ArrayList<>();
            for (RealmObject row : source.rows()) {
                if ((store == null || row.realmStore == store) && condition.test(row)) {
                    matches.add(row);
                }
            }
            if (sortFields != null) {
                Collections.sort(matches, RealmQuery.sorter(sortFields, sortOrders));
            }
            rows = (List<E>) (List<?>) matches;
            stamp = now;
            this.taken = taken;
        }
        return rows;
    }
}
