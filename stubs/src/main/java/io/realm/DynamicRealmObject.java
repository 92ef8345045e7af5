/*
 * Stand-in for Realm 0.88's DynamicRealmObject (io.realm), which no registry serves: one stored object as a
 * migration's transform sees it, its fields read by name.
 */
package io.realm;

public class DynamicRealmObject {

    private final RealmObjectSchema schema;
    private final RealmObject object;

    DynamicRealmObject(RealmObjectSchema schema, RealmObject object) {
        this.schema = schema;
        this.object = object;
    }

    public String getString(String fieldName) {
        Object value = schema.read(object, fieldName);
        if (value != null && !(value instanceof String)) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not a String field");
        }
        return (String) value;
    }

    public boolean getBoolean(String fieldName) {
        Object value = schema.read(object, fieldName);
        if (value != null && !(value instanceof Boolean)) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not a boolean field");
        }
        return value != null && (Boolean) value;
    }

    public int getInt(String fieldName) {
        Object value = schema.read(object, fieldName);
        // Any Number passes and is cut by intValue, so a stored 2.9 gives 2; Realm throws
        // IllegalArgumentException for a field that is not an integer field.
        if (value != null && !(value instanceof Number)) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not an integer field");
        }
        return value == null ? 0 : ((Number) value).intValue();
    }
}
