/*
 * Stand-in for Realm 0.88's RealmQuery (io.realm), which no registry serves. Conditions are checked against the
 * model's fields, read by reflection; "a.b" follows the link a (any element of a RealmList). Conditions are joined
 * by AND; or() starts another alternative of the current group, so "a, b, or(), c" is (a AND b) OR c, and
 * beginGroup()/endGroup() bracket a group. A field that the class lacks, or a value of the wrong kind for the field,
 * fails with IllegalArgumentException as Realm's did.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final RealmStore store;
    private final Class<E> clazz;
    private final Source source;
    private final Deque<Group> groups = new ArrayDeque<>();

    RealmQuery(RealmStore store, Class<E> clazz, Source source) {
        this.store = store;
        this.clazz = clazz;
        this.source = source;
        groups.push(new Group());
    }

    // ---- conditions ----

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equal(path(fieldName, Kind.STRING), value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equal(path(fieldName, Kind.NUMBER), value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return equal(path(fieldName, Kind.BOOLEAN), value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return equal(path(fieldName, Kind.NUMBER), value, false);
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, final String value, final Case casing) {
        FieldPath path = path(fieldName, Kind.STRING);
        if (value == null) {
            throw new IllegalArgumentException("Non-null 'value' required for contains()");
        }
        return add(path, new Test() {
            @Override
            boolean test(Object field) {
                if (field == null) {
                    return false;
                }
                // Lower-casing here uses the default locale and covers all of Unicode, while
                // Realm's Case.INSENSITIVE folds only Latin-1 letters.
                if (casing == Case.INSENSITIVE) {
                    return ((String) field).toLowerCase().contains(value.toLowerCase());
                }
                return ((String) field).contains(value);
            }
        });
    }

    public RealmQuery<E> greaterThan(String fieldName, int value) {
        return greater(path(fieldName, Kind.NUMBER), value);
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return greater(path(fieldName, Kind.NUMBER), value);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return add(path(fieldName, Kind.ANY), new Test() {
            @Override
            boolean test(Object field) {
                return field != null;
            }
        });
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new UnsupportedOperationException("Unbalanced endGroup(): no group was begun");
        }
        Group group = groups.pop();
        groups.peek().add(group);
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().or();
        return this;
    }

    // ---- results ----

    public RealmResults<E> findAll() {
        return new RealmResults<E>(store, clazz, source, condition(), null, null);
    }

    public RealmResults<E> findAllSorted(String fieldName) {
        return findAllSorted(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return new RealmResults<E>(store, clazz, source, condition(), new String[] {fieldName}, new Sort[] {sortOrder});
    }

    public RealmResults<E> findAllSorted(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return new RealmResults<E>(store, clazz, source, condition(),
                new String[] {fieldName1, fieldName2}, new Sort[] {sortOrder1, sortOrder2});
    }

    /**
     * The first object that matches, or null.
     */
    @SuppressWarnings("unchecked")
    public E findFirst() {
        Condition condition = condition();
        for (RealmObject row : source.rows()) {
            if (isLive(row) && condition.test(row)) {
                return (E) row;
            }
        }
        return null;
    }

    public long count() {
        Condition condition = condition();
        long count = 0;
        for (RealmObject row : source.rows()) {
            if (isLive(row) && condition.test(row)) {
                count++;
            }
        }
        return count;
    }

    /**
     * The largest value of a numeric field among the matches (Long for integer fields, Double or Float for
     * floating ones), or null when nothing matches.
     */
    public Number max(String fieldName) {
        FieldPath path = path(fieldName, Kind.NUMBER);
        Condition condition = condition();
        Number best = null;
        for (RealmObject row : source.rows()) {
            if (!isLive(row) || !condition.test(row)) {
                continue;
            }
            for (Object value : path.values(row)) {
                // A Date field passes the NUMBER check, but its values are not Numbers, so max
                // gives null here; Realm's max rejects a Date field with IllegalArgumentException
                // and offers maximumDate instead.
                if (value instanceof Number && (best == null || Values.compare(value, best) > 0)) {
                    best = (Number) value;
                }
            }
        }
        if (best == null) {
            return null;
        }
        if (best instanceof Double || best instanceof Float) {
            return best;
        }
        return best.longValue();
    }

    /**
     * Whether an object still belongs to the store queried (any object does for a query over an unmanaged list).
     */
    private boolean isLive(RealmObject row) {
        return store == null || row.realmStore == store;
    }

    // ---- building ----

    private RealmQuery<E> equal(FieldPath path, final Object value, final boolean wanted) {
        return add(path, new Test() {
            @Override
            boolean test(Object field) {
                return Values.same(field, value) == wanted;
            }
        });
    }

    private RealmQuery<E> greater(FieldPath path, final Object value) {
        return add(path, new Test() {
            @Override
            boolean test(Object field) {
                return field != null && Values.compare(field, value) > 0;
            }
        });
    }

    private RealmQuery<E> add(final FieldPath path, final Test test) {
        groups.peek().add(new Condition() {
            @Override
            boolean test(RealmObject object) {
                for (Object value : path.values(object)) {
                    if (test.test(value)) {
                        return true;
                    }
                }
                return false;
            }
        });
        return this;
    }

    private Condition condition() {
        if (groups.size() != 1) {
            throw new UnsupportedOperationException("Missing endGroup(): every beginGroup() needs an endGroup()");
        }
        return groups.peek().copy();
    }

    private FieldPath path(String fieldName, Kind kind) {
        FieldPath path = FieldPath.of(clazz, fieldName);
        if (!kind.accepts(path.type)) {
            throw new IllegalArgumentException(String.format("Field '%s': type mismatch. Was %s, expected %s.",
                    fieldName, path.type.getSimpleName(), kind));
        }
        return path;
    }

    // ---- what a query reads ----

    /**
     * Where a query's objects come from: a class's stored objects, a RealmList or earlier results.
     */
    abstract static class Source {
        /**
         * The candidate objects now, in their order.
         */
        abstract List<RealmObject> rows();

        /**
         * Changes whenever rows() may have changed.
         */
        abstract long stamp();
    }

    static Source table(final RealmStore store, final Class<?> clazz) {
        return new Source() {
            @Override
            List<RealmObject> rows() {
                return store.rows(clazz);
            }

            @Override
            long stamp() {
                return store.stamp(clazz);
            }
        };
    }

    abstract static class Condition {
        abstract boolean test(RealmObject object);
    }

    private abstract static class Test {
        abstract boolean test(Object field);
    }

    /**
     * Alternatives joined by OR, each a list of conditions joined by AND.
     */
    private static final class Group extends Condition {
        private final List<List<Condition>> alternatives = new ArrayList<>();

        Group() {
            alternatives.add(new ArrayList<Condition>());
        }

        void add(Condition condition) {
            alternatives.get(alternatives.size() - 1).add(condition);
        }

        void or() {
            alternatives.add(new ArrayList<Condition>());
        }

        Group copy() {
            Group copy = new Group();
            copy.alternatives.clear();
            for (List<Condition> alternative : alternatives) {
                copy.alternatives.add(new ArrayList<>(alternative));
            }
            return copy;
        }

        @Override
        boolean test(RealmObject object) {
            boolean any = false;
            for (List<Condition> alternative : alternatives) {
                if (alternative.isEmpty()) {
                    continue;
                }
                any = true;
                boolean all = true;
                for (Condition condition : alternative) {
                    if (!condition.test(object)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    return true;
                }
            }
            return !any;
        }
    }

    private enum Kind {
        ANY, STRING, NUMBER, BOOLEAN;

        boolean accepts(Class<?> type) {
            if (type == null) {
                return true;
            }
            switch (this) {
                case STRING:
                    return type == String.class;
                case NUMBER:
                    // NUMBER takes every numeric type and Date, so an Integer, int or long
                    // condition runs here on a float, double or Date field and is compared through
                    // Values.compare, with a Date compared by its milliseconds; Realm ties these
                    // overloads to integer fields and fails on any other field with a type
                    // mismatch.
                    return Values.isNumeric(type) || Date.class.isAssignableFrom(type);
                case BOOLEAN:
                    return type == boolean.class || type == Boolean.class;
                default:
                    return true;
            }
        }
    }

    /**
     * A field of the query's class, or a path of fields through links ("user.active").
     */
    static final class FieldPath {
        final Field[] fields;
        final Class<?> type;

        private FieldPath(Field[] fields) {
            this.fields = fields;
            this.type = fields == null ? null : fields[fields.length - 1].getType();
        }

        /**
         * The path of a field; with no class (a query over an empty unmanaged list) any name is taken and reaches
         * no value.
         */
        static FieldPath of(Class<?> clazz, String fieldName) {
            if (fieldName == null || fieldName.isEmpty()) {
                throw new IllegalArgumentException("Non-empty fieldname required.");
            }
            if (clazz == null) {
                return new FieldPath(null);
            }
            String[] parts = fieldName.split("\\.");
            Field[] fields = new Field[parts.length];
            Class<?> current = clazz;
            for (int i = 0; i < parts.length; i++) {
                Field field = RealmStore.model(current).byName.get(parts[i]);
                if (field == null) {
                    throw new IllegalArgumentException(String.format("Field '%s' does not exist.", fieldName));
                }
                fields[i] = field;
                if (i < parts.length - 1) {
                    if (RealmStore.Model.isLink(field)) {
                        current = field.getType();
                    } else if (RealmStore.Model.isList(field)) {
                        current = RealmStore.Model.elementType(field);
                    } else {
                        throw new IllegalArgumentException(String.format("Invalid query: '%s' does not refer to a class.", parts[i]));
                    }
                }
            }
            return new FieldPath(fields);
        }

        /**
         * The values the path reaches from an object: one for a plain field, none past an empty link, one per
         * element past a RealmList.
         */
        List<Object> values(RealmObject object) {
            if (fields == null) {
                return Collections.emptyList();
            }
            if (fields.length == 1) {
                return Collections.singletonList(read(fields[0], object));
            }
            List<Object> values = new ArrayList<>();
            collect(object, 0, values);
            return values;
        }

        /**
         * The first value the path reaches, for sorting.
         */
        Object value(RealmObject object) {
            List<Object> values = values(object);
            return values.isEmpty() ? null : values.get(0);
        }

        private void collect(Object object, int index, List<Object> values) {
            Object value = read(fields[index], object);
            if (index == fields.length - 1) {
                values.add(value);
            } else if (value instanceof RealmList) {
                for (Object element : (RealmList<?>) value) {
                    collect(element, index + 1, values);
                }
            } else if (value != null) {
                collect(value, index + 1, values);
            }
        }

        private static Object read(Field field, Object object) {
            try {
                return field.get(object);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Comparing stored values: numbers by value whatever their type, dates by time, strings first without
     * and then with regard to case (so "a" and "A" sort next to each other).
     */
    static final class Values {

        static boolean isNumeric(Class<?> type) {
            return type == int.class || type == long.class || type == short.class || type == byte.class
                    || type == float.class || type == double.class || Number.class.isAssignableFrom(type);
        }

        static boolean same(Object a, Object b) {
            if (a == null || b == null) {
                return a == b;
            }
            return compare(a, b) == 0;
        }

        static int compare(Object a, Object b) {
            if (a instanceof Date) {
                a = ((Date) a).getTime();
            }
            if (b instanceof Date) {
                b = ((Date) b).getTime();
            }
            if (a instanceof Number && b instanceof Number) {
                if (isFloating(a) || isFloating(b)) {
                    return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
                }
                return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            }
            if (a instanceof Boolean && b instanceof Boolean) {
                return Boolean.compare((Boolean) a, (Boolean) b);
            }
            if (a instanceof String && b instanceof String) {
                int order = ((String) a).compareToIgnoreCase((String) b);
                return order != 0 ? order : ((String) a).compareTo((String) b);
            }
            return String.valueOf(a).compareTo(String.valueOf(b));
        }

        /**
         * Nulls first, as Realm sorted them in ascending order.
         */
        static int compareNullable(Object a, Object b) {
            if (a == null || b == null) {
                return a == b ? 0 : (a == null ? -1 : 1);
            }
            return compare(a, b);
        }

        private static boolean isFloating(Object value) {
            return value instanceof Double || value instanceof Float;
        }
    }

    static Comparator<RealmObject> sorter(final FieldPath[] paths, final Sort[] orders) {
        return new Comparator<RealmObject>() {
            @Override
            public int compare(RealmObject a, RealmObject b) {
                for (int i = 0; i < paths.length; i++) {
                    int order = Values.compareNullable(paths[i].value(a), paths[i].value(b));
                    if (order != 0) {
                        return orders[i] == Sort.DESCENDING ? -order : order;
                    }
                }
                return 0;
            }
        };
    }
}
