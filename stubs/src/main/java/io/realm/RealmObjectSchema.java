/*
 * Stand-in for Realm 0.88's RealmObjectSchema (io.realm), which no registry serves: the fields of one class of an
 * in-memory store, as a migration changes them. A field of the model class keeps its values in the stored objects'
 * Java fields; a field that the model class lacks (added by a migration) keeps them beside the objects. Removing a
 * field drops its values; adding one gives every object the field's default; renaming moves the values.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class RealmObjectSchema {

    private final RealmStore.Table table;
    private final Map<String, Spec> specs = new LinkedHashMap<>();
    private final Map<RealmObject, Map<String, Object>> extra = new IdentityHashMap<>();

    private RealmObjectSchema(RealmStore.Table table) {
        this.table = table;
        RealmStore.Model model = table.model;
        if (model != null) {
            for (Field field : model.fields) {
                specs.put(field.getName(), new Spec(field.getType(), RealmStore.Model.isNullable(field)));
            }
        }
    }

    static RealmObjectSchema of(RealmStore.Table table) {
        if (table.schema == null) {
            table.schema = new RealmObjectSchema(table);
        }
        return table.schema;
    }

    public boolean hasField(String fieldName) {
        return specs.containsKey(fieldName);
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        boolean nullable = !fieldType.isPrimitive();
        // Only PRIMARY_KEY on a String field is read here, and all it does is clear nullable;
        // REQUIRED leaves a boxed field nullable and no index is built, whereas Realm makes a
        // REQUIRED field non-nullable and indexes an INDEXED or PRIMARY_KEY field.
        for (FieldAttribute attribute : attributes) {
            if (attribute == FieldAttribute.PRIMARY_KEY && fieldType == String.class) {
                nullable = false;
            }
        }
        return add(fieldName, new Spec(fieldType, nullable));
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        // The target schema is only checked for null, and the new field records no target class,
        // whereas Realm links the new column to that class.
        checkTarget(objectSchema);
        return add(fieldName, new Spec(RealmObject.class, true));
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        // As in addRealmObjectField, the target schema sets no element class, unlike Realm, whose
        // link-list column points at that class.
        checkTarget(objectSchema);
        return add(fieldName, new Spec(RealmList.class, false));
    }

    public RealmObjectSchema removeField(String fieldName) {
        checkHas(fieldName);
        specs.remove(fieldName);
        clear(fieldName);
        return this;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        checkHas(currentFieldName);
        if (specs.containsKey(newFieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + table.name + "': " + newFieldName);
        }
        Map<RealmObject, Object> values = new IdentityHashMap<>();
        for (RealmObject row : table.rows) {
            values.put(row, read(row, currentFieldName));
        }
        Spec spec = specs.remove(currentFieldName);
        clear(currentFieldName);
        specs.put(newFieldName, spec);
        for (RealmObject row : table.rows) {
            write(row, newFieldName, values.get(row));
        }
        return this;
    }

    public boolean isNullable(String fieldName) {
        checkHas(fieldName);
        return specs.get(fieldName).nullable;
    }

    public RealmObjectSchema setNullable(String fieldName, boolean nullable) {
        checkHas(fieldName);
        specs.get(fieldName).nullable = nullable;
        return this;
    }

    /**
     * Calls the function with every stored object of the class.
     */
    public RealmObjectSchema transform(Function function) {
        for (RealmObject row : new ArrayList<>(table.rows)) {
            function.apply(new DynamicRealmObject(this, row));
        }
        return this;
    }

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    // ---- values ----

    Object read(RealmObject row, String fieldName) {
        if (!specs.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in '" + table.name + "'");
        }
        Field field = javaField(fieldName);
        if (field != null) {
            return table.model.read(field, row);
        }
        Map<String, Object> values = extra.get(row);
        return values == null ? null : values.get(fieldName);
    }

    private void write(RealmObject row, String fieldName, Object value) {
        Field field = javaField(fieldName);
        if (field != null) {
            if (value == null || field.getType().isPrimitive() || field.getType().isInstance(value)) {
                table.model.write(field, row, value);
            }
            return;
        }
        Map<String, Object> values = extra.get(row);
        if (values == null) {
            values = new HashMap<>();
            extra.put(row, values);
        }
        values.put(fieldName, value);
    }

    private RealmObjectSchema add(String fieldName, Spec spec) {
        if (fieldName == null || fieldName.isEmpty()) {
            throw new IllegalArgumentException("Field name can not be null or empty");
        }
        if (specs.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + table.name + "': " + fieldName);
        }
        specs.put(fieldName, spec);
        // A new list field is given null rather than a list, whereas Realm gives every existing
        // object an empty list for it.
        Object initial = spec.type == RealmList.class ? null : RealmStore.Model.defaultValue(spec.type);
        for (RealmObject row : table.rows) {
            write(row, fieldName, initial);
        }
        return this;
    }

    /**
     * Drops a field's values: a Java field goes back to its default, a field kept beside the objects goes.
     */
    private void clear(String fieldName) {
        Field field = table.model == null ? null : table.model.byName.get(fieldName);
        for (RealmObject row : table.rows) {
            if (field != null) {
                // A RealmList field of the model keeps its elements when the field is removed or
                // renamed here, while Realm drops that column together with its links.
                if (!RealmStore.Model.isList(field)) {
                    table.model.write(field, row, null);
                }
            } else {
                Map<String, Object> values = extra.get(row);
                if (values != null) {
                    values.remove(fieldName);
                }
            }
        }
    }

    private Field javaField(String fieldName) {
        return table.model == null ? null : table.model.byName.get(fieldName);
    }

    private void checkHas(String fieldName) {
        if (!specs.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field name doesn't exist on object '" + table.name + "': " + fieldName);
        }
    }

    private static void checkTarget(RealmObjectSchema objectSchema) {
        if (objectSchema == null) {
            throw new IllegalArgumentException("A non-null RealmObjectSchema is required");
        }
    }

    private static final class Spec {
        final Class<?> type;
        boolean nullable;

        Spec(Class<?> type, boolean nullable) {
            this.type = type;
            this.nullable = nullable;
        }
    }
}
