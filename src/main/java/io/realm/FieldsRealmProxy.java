/*
 * Maps the Fields model onto a Realm table named "class_Fields" that has five string columns, with
 * applicationName as primary key and search-indexed column. initTable creates the table if it is
 * absent, and validateTable checks an existing table. validateTable also resolves column positions
 * into a FieldsColumnInfo. A proxy built with that FieldsColumnInfo reads and writes one row held
 * in its ProxyState, and it must have its Realm and row set before any accessor runs. The JSON,
 * copy and update helpers find or create rows by primary key and write values through the proxy
 * setters. createDetachedCopy reads a row back into a plain Fields object.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.dorvovio.matrix.model.account.realmModel.Fields;

/**
 * A managed Fields whose getters and setters go to one table row, not to fields of the Fields
 * object itself; equality and hashing follow that row's identity.
 */
public class FieldsRealmProxy extends Fields
        implements RealmObjectProxy, FieldsRealmProxyInterface {

    /**
     * Resolves and holds the column position of each of the five fields for one table, so
     * accessors index the row directly instead of looking columns up by name on every call.
     */
    static final class FieldsColumnInfo extends ColumnInfo {
        public final long applicationNameIndex;
        public final long applicationDescriptionIndex;
        public final long applicationParametersIndex;
        public final long applicationWorkingDirectoryIndex;
        public final long applicationLocationIndex;

        /**
         * Each lookup passes the Realm path and the class name "Fields" along with the column
         * name, so getValidColumnIndex can report which file and field it could not resolve.
         */
        FieldsColumnInfo(String path, Table table) {
            // The capacity of 5 matches the five columns put into the map below.
            Map<String, Long> indicesMap = new HashMap<>(5);
            this.applicationNameIndex = getValidColumnIndex(path, table, "Fields", "applicationName");
            indicesMap.put("applicationName", this.applicationNameIndex);
            this.applicationDescriptionIndex = getValidColumnIndex(path, table, "Fields", "applicationDescription");
            indicesMap.put("applicationDescription", this.applicationDescriptionIndex);
            this.applicationParametersIndex = getValidColumnIndex(path, table, "Fields", "applicationParameters");
            indicesMap.put("applicationParameters", this.applicationParametersIndex);
            this.applicationWorkingDirectoryIndex = getValidColumnIndex(path, table, "Fields", "applicationWorkingDirectory");
            indicesMap.put("applicationWorkingDirectory", this.applicationWorkingDirectoryIndex);
            this.applicationLocationIndex = getValidColumnIndex(path, table, "Fields", "applicationLocation");
            indicesMap.put("applicationLocation", this.applicationLocationIndex);

            // Registers the name-to-index map with the ColumnInfo base, so the same positions can
            // also be found by field name.
            setIndicesMap(indicesMap);
        }
    }

    /**
     * Shared with the other proxies built from the same schema's column info; the accessors read
     * the index fields of this object and never change them.
     */
    private final FieldsColumnInfo columnInfo;
    /**
     * Holds the owning Realm and the row this proxy stands for; both are set after construction
     * through realmGet$proxyState().
     */
    private final ProxyState proxyState;
    /**
     * Unmodifiable, and in the same order in which initTable adds the columns.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<>();
        fieldNames.add("applicationName");
        fieldNames.add("applicationDescription");
        fieldNames.add("applicationParameters");
        fieldNames.add("applicationWorkingDirectory");
        fieldNames.add("applicationLocation");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Throws ClassCastException unless given a FieldsColumnInfo. The new ProxyState has no Realm
     * or row yet, so callers attach both (as createOrUpdateUsingJsonObject and copyOrUpdate do)
     * before any getter or setter is used.
     */
    FieldsRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (FieldsColumnInfo) columnInfo;
        this.proxyState = new ProxyState(Fields.class);
    }

    /**
     * Each getter validates the owning Realm first and then reads the string at the cached column
     * index of the attached row. The cast is redundant, hence the suppressed warning.
     */
    @SuppressWarnings("cast")
    public String realmGet$applicationName() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.applicationNameIndex);
    }

    /**
     * applicationName is the non-nullable primary key column, so null is rejected here with
     * IllegalArgumentException before the row is written, while the other four setters store null
     * with setNull.
     */
    public void realmSet$applicationName(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field applicationName to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.applicationNameIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$applicationDescription() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.applicationDescriptionIndex);
    }

    /**
     * Null becomes an explicit setNull on the nullable column; any other value is stored as given.
     */
    public void realmSet$applicationDescription(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.applicationDescriptionIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.applicationDescriptionIndex, value);
    }

    /**
     * Returns null when the column holds null, because initTable creates this column as nullable.
     */
    @SuppressWarnings("cast")
    public String realmGet$applicationParameters() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.applicationParametersIndex);
    }

    public void realmSet$applicationParameters(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.applicationParametersIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.applicationParametersIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$applicationWorkingDirectory() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.applicationWorkingDirectoryIndex);
    }

    public void realmSet$applicationWorkingDirectory(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.applicationWorkingDirectoryIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.applicationWorkingDirectoryIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$applicationLocation() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.applicationLocationIndex);
    }

    public void realmSet$applicationLocation(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.applicationLocationIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.applicationLocationIndex, value);
    }

    /**
     * Creates and returns the table only when it is missing, adding the columns in the order that
     * FIELD_NAMES lists. An existing table is returned untouched, with no check of its shape; that
     * check is the job of validateTable.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Fields")) {
            Table table = transaction.getTable("class_Fields");
            // The final argument is the nullability flag: false only for applicationName, true for
            // the other four.
            table.addColumn(RealmFieldType.STRING,"applicationName", false);
            table.addColumn(RealmFieldType.STRING,"applicationDescription", true);
            table.addColumn(RealmFieldType.STRING,"applicationParameters", true);
            table.addColumn(RealmFieldType.STRING,"applicationWorkingDirectory", true);
            table.addColumn(RealmFieldType.STRING,"applicationLocation", true);
            // The primary key column gets a search index as well as the primary key mark, and
            // validateTable later demands both.
            table.addSearchIndex(table.getColumnIndex("applicationName"));
            table.setPrimaryKey("applicationName");
            return table;
        }
        return transaction.getTable("class_Fields");
    }

    /**
     * Checks that the stored table matches this model and returns the resolved column positions.
     * The table must exist and have exactly five columns, and every field must be present and of
     * type STRING. applicationName must be the primary key and carry a search index, and the other
     * four fields must be nullable. Every mismatch throws RealmMigrationNeededException, except a
     * nullable key column that already holds null values, which throws IllegalStateException.
     */
    public static FieldsColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Fields")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Fields class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Fields");
        // The count must match exactly, so an extra column fails even when all five expected
        // columns are present.
        if (table.getColumnCount() != 5) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 5 but was " + table.getColumnCount());
        }
        // Since the count was just confirmed to be 5, indices 0 to 4 cover every column, and the
        // map holds each stored column's name and type.
        Map<String, RealmFieldType> columnTypes = new HashMap<>();
        for (long i = 0; i < 5; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built after the count check but before the per-field checks below, which need its
        // resolved indices for the nullability tests.
        final FieldsColumnInfo columnInfo = new FieldsColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("applicationName")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'applicationName' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("applicationName") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'applicationName' in existing Realm file.");
        }
        // A nullable key column is accepted only if no row holds null in it: findFirstNull
        // returning NO_MATCH means no null was found.
        if (table.isColumnNullable(columnInfo.applicationNameIndex)) {
            if (table.findFirstNull(columnInfo.applicationNameIndex) != Table.NO_MATCH) {
                throw new IllegalStateException("Cannot migrate an object with null value in field 'applicationName'. Either maintain the same type for primary key field 'applicationName', or remove the object with null value before migration.");
            }
        }
        // Compares the table's primary key column with the position of applicationName; any other
        // key, or none, fails.
        if (table.getPrimaryKey() != table.getColumnIndex("applicationName")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'applicationName' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("applicationName"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'applicationName' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("applicationDescription")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'applicationDescription' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("applicationDescription") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'applicationDescription' in existing Realm file.");
        }
        // Each of the four non-key columns must be stored as nullable, because their setters write
        // null through setNull.
        if (!table.isColumnNullable(columnInfo.applicationDescriptionIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'applicationDescription' is required. Either set @Required to field 'applicationDescription' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("applicationParameters")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'applicationParameters' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("applicationParameters") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'applicationParameters' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.applicationParametersIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'applicationParameters' is required. Either set @Required to field 'applicationParameters' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("applicationWorkingDirectory")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'applicationWorkingDirectory' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("applicationWorkingDirectory") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'applicationWorkingDirectory' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.applicationWorkingDirectoryIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'applicationWorkingDirectory' is required. Either set @Required to field 'applicationWorkingDirectory' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("applicationLocation")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'applicationLocation' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("applicationLocation") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'applicationLocation' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.applicationLocationIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'applicationLocation' is required. Either set @Required to field 'applicationLocation' or migrate using RealmObjectSchema.setNullable().");
        }
        // Reached only when every check passed; the returned positions are what proxy constructors
        // receive as their column info.
        return columnInfo;
    }

    /**
     * The model name with the "class_" prefix, the same literal that initTable and validateTable
     * use.
     */
    public static String getTableName() {
        return "class_Fields";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Builds or refreshes a managed Fields from a JSONObject. With update set, a row whose key
     * equals the JSON applicationName is reused. Otherwise, or when no such row exists, a new row
     * is created, using the key when the JSON has one. Every field present in the JSON is then
     * written through the setters, and absent fields keep their existing or default values.
     */
    @SuppressWarnings("cast")
    public static Fields createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
            throws JSONException {
        Fields obj = null;
        if (update) {
            Table table = realm.getTable(Fields.class);
            // The lookup only happens for a non-null JSON key; a null or missing applicationName
            // leaves rowIndex at NO_MATCH and so falls through to creation.
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = Table.NO_MATCH;
            if (!json.isNull("applicationName")) {
                rowIndex = table.findFirstString(pkColumnIndex, json.getString("applicationName"));
            }
            // A match wraps the existing row in a fresh proxy, attaching the Realm and then the
            // row before any setter below runs.
            if (rowIndex != Table.NO_MATCH) {
                obj = new FieldsRealmProxy(realm.schema.getColumnInfo(Fields.class));
                ((RealmObjectProxy) obj).realmGet$proxyState().setRealm$realm(realm);
                ((RealmObjectProxy) obj).realmGet$proxyState().setRow$realm(table.getUncheckedRow(rowIndex));
            } else {
                // Clearing the flag sends execution into the creation block that follows.
                update = false;
            }
        }

        // The key is passed to createObject when the JSON carries it, including an explicit null,
        // and createObject is called without a key when the JSON has no applicationName at all.
        if (!update) {
            if (json.has("applicationName")) {
                if (json.isNull("applicationName")) {
                    obj = (FieldsRealmProxy) realm.createObject(Fields.class, null);
                } else {
                    obj = (FieldsRealmProxy) realm.createObject(Fields.class, json.getString("applicationName"));
                }
            } else {
                obj = (FieldsRealmProxy) realm.createObject(Fields.class);
            }
        }
        // The key is written again even when the row was just found or created with it. A JSON
        // null here reaches realmSet$applicationName, which throws IllegalArgumentException.
        if (json.has("applicationName")) {
            if (json.isNull("applicationName")) {
                ((FieldsRealmProxyInterface) obj).realmSet$applicationName(null);
            } else {
                ((FieldsRealmProxyInterface) obj).realmSet$applicationName((String) json.getString("applicationName"));
            }
        }
        // has distinguishes an absent key, which is left alone, from an explicit JSON null, which
        // is stored as null in this nullable column.
        if (json.has("applicationDescription")) {
            if (json.isNull("applicationDescription")) {
                ((FieldsRealmProxyInterface) obj).realmSet$applicationDescription(null);
            } else {
                ((FieldsRealmProxyInterface) obj).realmSet$applicationDescription((String) json.getString("applicationDescription"));
            }
        }
        if (json.has("applicationParameters")) {
            if (json.isNull("applicationParameters")) {
                ((FieldsRealmProxyInterface) obj).realmSet$applicationParameters(null);
            } else {
                ((FieldsRealmProxyInterface) obj).realmSet$applicationParameters((String) json.getString("applicationParameters"));
            }
        }
        if (json.has("applicationWorkingDirectory")) {
            if (json.isNull("applicationWorkingDirectory")) {
                ((FieldsRealmProxyInterface) obj).realmSet$applicationWorkingDirectory(null);
            } else {
                ((FieldsRealmProxyInterface) obj).realmSet$applicationWorkingDirectory((String) json.getString("applicationWorkingDirectory"));
            }
        }
        if (json.has("applicationLocation")) {
            if (json.isNull("applicationLocation")) {
                ((FieldsRealmProxyInterface) obj).realmSet$applicationLocation(null);
            } else {
                ((FieldsRealmProxyInterface) obj).realmSet$applicationLocation((String) json.getString("applicationLocation"));
            }
        }
        return obj;
    }

    /**
     * Streams one JSON object into a newly created row, which is made without a key before any
     * field is read. Fields are applied in the order they appear in the stream, and a name that
     * appears twice is applied twice, so the last value wins.
     */
    @SuppressWarnings("cast")
    public static Fields createUsingJsonStream(Realm realm, JsonReader reader)
            throws IOException {
        Fields obj = realm.createObject(Fields.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("applicationName")) {
                // A JSON null must still be consumed with skipValue before the setter runs, or the
                // next nextName call would find the reader positioned on the value instead of a
                // name.
                if (reader.peek() == JsonToken.NULL) {
                    // For applicationName the null then goes to realmSet$applicationName, which
                    // throws IllegalArgumentException.
                    reader.skipValue();
                    ((FieldsRealmProxyInterface) obj).realmSet$applicationName(null);
                } else {
                    ((FieldsRealmProxyInterface) obj).realmSet$applicationName((String) reader.nextString());
                }
            } else if (name.equals("applicationDescription")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((FieldsRealmProxyInterface) obj).realmSet$applicationDescription(null);
                } else {
                    ((FieldsRealmProxyInterface) obj).realmSet$applicationDescription((String) reader.nextString());
                }
            } else if (name.equals("applicationParameters")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((FieldsRealmProxyInterface) obj).realmSet$applicationParameters(null);
                } else {
                    ((FieldsRealmProxyInterface) obj).realmSet$applicationParameters((String) reader.nextString());
                }
            } else if (name.equals("applicationWorkingDirectory")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((FieldsRealmProxyInterface) obj).realmSet$applicationWorkingDirectory(null);
                } else {
                    ((FieldsRealmProxyInterface) obj).realmSet$applicationWorkingDirectory((String) reader.nextString());
                }
            } else if (name.equals("applicationLocation")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((FieldsRealmProxyInterface) obj).realmSet$applicationLocation(null);
                } else {
                    ((FieldsRealmProxyInterface) obj).realmSet$applicationLocation((String) reader.nextString());
                }
            } else {
                // Names not in the model are skipped together with their whole value, including
                // nested objects or arrays, so the loop stays aligned on the next name.
                reader.skipValue();
            }
        }
        // Closes the object that beginObject opened; reading stops here even if the stream holds
        // more.
        reader.endObject();
        return obj;
    }

    /**
     * Returns a managed Fields in this Realm for the given object. A proxy from another thread's
     * Realm is rejected, and one already managed by a Realm with the same path is returned as is.
     * With update set, a row with the same applicationName is reused and its other fields are
     * overwritten through update; otherwise a new row is made through copy.
     */
    public static Fields copyOrUpdate(Realm realm, Fields object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // The thread ids of the object's Realm and the target Realm are compared, and any
        // difference throws IllegalArgumentException before anything is written.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // Equal paths mean the object already lives in the target file, so no copy is made and the
        // caller's instance is returned.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        Fields realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(Fields.class);
            long pkColumnIndex = table.getPrimaryKey();
            // The key is read through the interface, so the lookup works for a plain Fields as
            // well as a proxy from a different file.
            long rowIndex = table.findFirstString(pkColumnIndex, ((FieldsRealmProxyInterface) object).realmGet$applicationName());
            if (rowIndex != Table.NO_MATCH) {
                realmObject = new FieldsRealmProxy(realm.schema.getColumnInfo(Fields.class));
                ((RealmObjectProxy) realmObject).realmGet$proxyState().setRealm$realm(realm);
                ((RealmObjectProxy) realmObject).realmGet$proxyState().setRow$realm(table.getUncheckedRow(rowIndex));
                // The source is mapped to its managed counterpart in the cache before its fields
                // are written, so callers sharing the cache reuse this row.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                canUpdate = false;
            }
        }

        // canUpdate stays true only when a matching row was found; otherwise copy creates a new
        // row, while the caller's update flag is passed on unchanged.
        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates the row with the source's key, records it in the cache, and then copies all five
     * values. The key setter runs again with the same value, and a null key from the source
     * reaches realmSet$applicationName, which throws IllegalArgumentException.
     */
    public static Fields copy(Realm realm, Fields newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        Fields realmObject = realm.createObject(Fields.class, ((FieldsRealmProxyInterface) newObject).realmGet$applicationName());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((FieldsRealmProxyInterface) realmObject).realmSet$applicationName(((FieldsRealmProxyInterface) newObject).realmGet$applicationName());
        ((FieldsRealmProxyInterface) realmObject).realmSet$applicationDescription(((FieldsRealmProxyInterface) newObject).realmGet$applicationDescription());
        ((FieldsRealmProxyInterface) realmObject).realmSet$applicationParameters(((FieldsRealmProxyInterface) newObject).realmGet$applicationParameters());
        ((FieldsRealmProxyInterface) realmObject).realmSet$applicationWorkingDirectory(((FieldsRealmProxyInterface) newObject).realmGet$applicationWorkingDirectory());
        ((FieldsRealmProxyInterface) realmObject).realmSet$applicationLocation(((FieldsRealmProxyInterface) newObject).realmGet$applicationLocation());
        return realmObject;
    }

    /**
     * Produces a plain, unmanaged Fields holding the row's values. The cache maps each managed
     * object to its copy and to the smallest depth at which it was reached. Because Fields has
     * only string fields, depth matters here only for the cut-off and for the cache entry.
     */
    public static Fields createDetachedCopy(Fields realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        // Verify current depth
        if ((currentDepth > maxDepth) || (realmObject == null)) {
            // A null input, or a depth past the limit, yields null: with maxDepth 0, depth 0 gets
            // a copy and depth 1 gets null.
            return null;
        }

        Fields standaloneObject;
        // The lookup keys on the managed object, so the equals and hashCode of this proxy decide
        // whether a cached copy is found.
        CacheData<RealmModel> cachedObject = cache.get(realmObject);

        // Get standalone object, or create it if it does not exist
        if (cachedObject != null) {
            // Return the standalone object directly if the proxy already exists
            if (currentDepth >= cachedObject.minDepth) {
                // A copy cached at minDepth 2 is returned unchanged when reached again at depth 3,
                // because 3 >= 2.
                return (Fields) cachedObject.object;
            }

            // If not but the current depth is smaller, we continue and test the fields
            standaloneObject = (Fields) cachedObject.object;
            // Reached at depth 1 after being cached at depth 2, the entry's depth is lowered to 1
            // and the values are copied again into the same instance.
            cachedObject.minDepth = currentDepth;
        } else {
            // A new copy is cached before its values are filled in, under the depth at which it
            // was first reached.
            standaloneObject = new Fields();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, standaloneObject));
        }

        // Copy value in standalone object
        ((FieldsRealmProxyInterface) standaloneObject).realmSet$applicationName(((FieldsRealmProxyInterface) realmObject).realmGet$applicationName());
        ((FieldsRealmProxyInterface) standaloneObject).realmSet$applicationDescription(((FieldsRealmProxyInterface) realmObject).realmGet$applicationDescription());
        ((FieldsRealmProxyInterface) standaloneObject).realmSet$applicationParameters(((FieldsRealmProxyInterface) realmObject).realmGet$applicationParameters());
        ((FieldsRealmProxyInterface) standaloneObject).realmSet$applicationWorkingDirectory(((FieldsRealmProxyInterface) realmObject).realmGet$applicationWorkingDirectory());
        ((FieldsRealmProxyInterface) standaloneObject).realmSet$applicationLocation(((FieldsRealmProxyInterface) realmObject).realmGet$applicationLocation());

        // Return standalone object
        return standaloneObject;
    }

    /**
     * Overwrites only the four non-key columns of an already matched row; applicationName is left
     * as is, since the row was found by that same value.
     */
    static Fields update(Realm realm, Fields realmObject, Fields newObject, Map<RealmModel, RealmObjectProxy> cache) {
        ((FieldsRealmProxyInterface) realmObject).realmSet$applicationDescription(((FieldsRealmProxyInterface) newObject).realmGet$applicationDescription());
        ((FieldsRealmProxyInterface) realmObject).realmSet$applicationParameters(((FieldsRealmProxyInterface) newObject).realmGet$applicationParameters());
        ((FieldsRealmProxyInterface) realmObject).realmSet$applicationWorkingDirectory(((FieldsRealmProxyInterface) newObject).realmGet$applicationWorkingDirectory());
        ((FieldsRealmProxyInterface) realmObject).realmSet$applicationLocation(((FieldsRealmProxyInterface) newObject).realmGet$applicationLocation());
        return realmObject;
    }

    /**
     * Prints every column in the order of FIELD_NAMES, such as "Fields =
     * [{applicationName:app},{applicationDescription:null},...]", with null written as the text
     * null.
     */
    @Override
    public String toString() {
        // An invalid object returns a fixed text and no getter is called.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("Fields = [");
        stringBuilder.append("{applicationName:");
        stringBuilder.append(realmGet$applicationName());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{applicationDescription:");
        stringBuilder.append(realmGet$applicationDescription() != null ? realmGet$applicationDescription() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{applicationParameters:");
        stringBuilder.append(realmGet$applicationParameters() != null ? realmGet$applicationParameters() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{applicationWorkingDirectory:");
        stringBuilder.append(realmGet$applicationWorkingDirectory() != null ? realmGet$applicationWorkingDirectory() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{applicationLocation:");
        stringBuilder.append(realmGet$applicationLocation() != null ? realmGet$applicationLocation() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Hashes the same three values that equals compares: the Realm path, the table name and the
     * row index. Two proxies for one row in one file therefore hash alike.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into 32 bits: for rowIndex 5 the term is 5 ^ 0 = 5, and for
        // rowIndex 4294967299 (2^32 + 3) it is (2^32 + 3) ^ 1, which the int cast cuts down to 2.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so a plain Fields never equals a proxy even when all
        // values match.
        if (o == null || getClass() != o.getClass()) return false;

        FieldsRealmProxy aFields = (FieldsRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aFields.proxyState.getRealm$realm().getPath();
        // Null-safe comparison: two null paths count as equal, and one null path against a
        // non-null path does not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aFields.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Row indices are compared last, after the path and table name have already matched.
        if (proxyState.getRow$realm().getIndex() != aFields.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }


}
