/*
 * Stand-in for Realm 0.88's RealmList (io.realm), which no registry serves: the to-many link of a model. Unmanaged
 * it is a plain list; once it belongs to a stored object it is managed: it changes only inside a transaction, an
 * object added to it is copied into the store first (as Realm did), and objects deleted from the store drop out of
 * it.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

public class RealmList<E extends RealmObject> extends AbstractList<E> {

    /**
     * The store of the object that owns the list; null while the list is unmanaged.
     */
    transient RealmStore store;
    /**
     * The class of the elements, known once the list is managed.
     */
    transient Class<?> elementType;
    private final ArrayList<E> items = new ArrayList<>();

    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        if (objects == null) {
            throw new IllegalArgumentException("The objects argument cannot be null");
        }
        Collections.addAll(items, objects);
    }

    @Override
    public E get(int location) {
        settle();
        return items.get(location);
    }

    @Override
    public int size() {
        settle();
        return items.size();
    }

    @Override
    public void add(int location, E object) {
        items.add(location, accept(object));
        modCount++;
    }

    @Override
    public E set(int location, E object) {
        E element = accept(object);
        settle();
        modCount++;
        return items.set(location, element);
    }

    @Override
    public E remove(int location) {
        checkWritable();
        settle();
        modCount++;
        return items.remove(location);
    }

    @Override
    public void clear() {
        checkWritable();
        items.clear();
        modCount++;
    }

    /**
     * Iterates over the elements as they were when iteration began, so that deleting objects while iterating
     * does not upset it.
     */
    @Override
    public Iterator<E> iterator() {
        final List<E> elements = elements();
        return new Iterator<E>() {
            private int next;
            private E last;

            @Override
            public boolean hasNext() {
                return next < elements.size();
            }

            @Override
            public E next() {
                if (next >= elements.size()) {
                    throw new NoSuchElementException();
                }
                last = elements.get(next++);
                return last;
            }

            @Override
            public void remove() {
                if (last == null) {
                    throw new IllegalStateException();
                }
                checkWritable();
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i) == last) {
                        items.remove(i);
                        modCount++;
                        break;
                    }
                }
                last = null;
            }
        };
    }

    /**
     * A query over the elements of this list. Realm allowed it only on a managed list; here an unmanaged list
     * can be queried too (the app queries an empty one and expects no results).
     */
    @SuppressWarnings("unchecked")
    public RealmQuery<E> where() {
        Class<?> type = elementType;
        if (type == null && !items.isEmpty()) {
            type = items.get(0).getClass();
        }
        return new RealmQuery<E>(store, (Class<E>) type, new RealmQuery.Source() {
            @Override
            List<RealmObject> rows() {
                return new ArrayList<RealmObject>(elements());
            }

            @Override
            long stamp() {
                settle();
                return store == null ? modCount : (store.commits() << 32) + modCount;
            }
        });
    }

    /**
     * Deletes every object of the list from the store; the list is left empty.
     */
    public void deleteAllFromRealm() {
        checkManaged();
        store.checkInTransaction();
        store.deleteAll(elements());
        items.clear();
        modCount++;
    }

    // ---- for the store ----

    List<E> elements() {
        settle();
        return new ArrayList<>(items);
    }

    void setElements(Collection<? extends E> elements) {
        items.clear();
        items.addAll(elements);
        modCount++;
    }

    void addManaged(E object) {
        items.add(object);
        modCount++;
    }

    void removeDeleted(Set<RealmObject> deleted) {
        Iterator<E> it = items.iterator();
        while (it.hasNext()) {
            if (deleted.contains(it.next())) {
                it.remove();
                modCount++;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private E accept(E object) {
        if (object == null) {
            throw new IllegalArgumentException("RealmList does not accept null values");
        }
        if (store == null) {
            return object;
        }
        store.checkInTransaction();
        return (E) store.copyInIfNeeded(object);
    }

    private void settle() {
        if (store != null && store.hasPendingDeletes()) {
            store.flushDeletes();
        }
    }

    private void checkWritable() {
        if (store != null) {
            store.checkInTransaction();
        }
    }

    private void checkManaged() {
        if (store == null) {
            throw new UnsupportedOperationException("This method is only available in managed mode");
        }
    }
}
