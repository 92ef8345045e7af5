/*
 * Maps the EndPoints model onto a Realm table named class_EndPoints that holds four nullable
 * string columns. initTable creates that table when it is absent, and validateTable checks an
 * existing one and returns the column indexes. Every getter and setter uses those indexes to read
 * or write the row bound through proxyState. The static helpers build managed EndPoints rows from
 * a JSONObject, from a streaming JsonReader or from another EndPoints, and createDetachedCopy
 * copies a managed row back into a plain EndPoints. Equality and hashing use the Realm path, table
 * name and row index rather than field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.cyravia.mcm.model.EndPoints;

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

/**
 * Each instance is bound to one row through proxyState, and all four accessor pairs reach that row
 * through the column indexes held in columnInfo.
 */
@SuppressWarnings("all")
public class EndPointsRealmProxy extends EndPoints
    implements RealmObjectProxy, EndPointsRealmProxyInterface {

    /**
     * Resolves each field's column index by name once, so accessors use a stored long instead of
     * looking up a name on every call; the same indexes are also handed to setIndicesMap keyed by
     * field name.
     */
    static final class EndPointsColumnInfo extends ColumnInfo {
        public final long dataProviderIndex;
        public final long metaDataProviderIndex;
        public final long syncadminIndex;
        public final long personalFileManagementIndex;

        EndPointsColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(4);
            this.dataProviderIndex = getValidColumnIndex(path, table, "EndPoints", "dataProvider");
            indicesMap.put("dataProvider", this.dataProviderIndex);
            this.metaDataProviderIndex = getValidColumnIndex(path, table, "EndPoints", "metaDataProvider");
            indicesMap.put("metaDataProvider", this.metaDataProviderIndex);
            this.syncadminIndex = getValidColumnIndex(path, table, "EndPoints", "syncadmin");
            indicesMap.put("syncadmin", this.syncadminIndex);
            this.personalFileManagementIndex = getValidColumnIndex(path, table, "EndPoints", "personalFileManagement");
            indicesMap.put("personalFileManagement", this.personalFileManagementIndex);

            setIndicesMap(indicesMap);
        }
    }

    /**
     * The indexes must come from the same table the bound row lives in, or accessors would read
     * the wrong columns.
     */
    private final EndPointsColumnInfo columnInfo;
    /**
     * Holds the Realm and row this proxy works on; every accessor, equals and hashCode dereference
     * both.
     */
    private final ProxyState proxyState;
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("dataProvider");
        fieldNames.add("metaDataProvider");
        fieldNames.add("syncadmin");
        fieldNames.add("personalFileManagement");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Accepts only an EndPointsColumnInfo; any other ColumnInfo subtype fails the cast with
     * ClassCastException.
     */
    EndPointsRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (EndPointsColumnInfo) columnInfo;
        this.proxyState = new ProxyState(EndPoints.class);
    }

    @SuppressWarnings("cast")
    public String realmGet$dataProvider() {
        // The Realm validity check runs before the row is touched, so a read on a closed or
        // unusable Realm throws there instead of reading the row.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.dataProviderIndex);
    }

    public void realmSet$dataProvider(String value) {
        proxyState.getRealm$realm().checkIfValid();
        // Null is written with setNull rather than setString; initTable creates the column
        // nullable, and validateTable rejects a file where it is not.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.dataProviderIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.dataProviderIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$metaDataProvider() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.metaDataProviderIndex);
    }

    public void realmSet$metaDataProvider(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.metaDataProviderIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.metaDataProviderIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$syncadmin() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.syncadminIndex);
    }

    public void realmSet$syncadmin(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.syncadminIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.syncadminIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$personalFileManagement() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.personalFileManagementIndex);
    }

    public void realmSet$personalFileManagement(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.personalFileManagementIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.personalFileManagementIndex, value);
    }

    public static Table initTable(ImplicitTransaction transaction) {
        // Adds the four nullable string columns only when the table is absent; an existing table
        // is returned as it is, without checking its columns, which is left to validateTable.
        if (!transaction.hasTable("class_EndPoints")) {
            Table table = transaction.getTable("class_EndPoints");
            table.addColumn(RealmFieldType.STRING, "dataProvider", true);
            table.addColumn(RealmFieldType.STRING, "metaDataProvider", true);
            table.addColumn(RealmFieldType.STRING, "syncadmin", true);
            table.addColumn(RealmFieldType.STRING, "personalFileManagement", true);
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_EndPoints");
    }

    /**
     * Checks in order that the table exists, has exactly four columns, and that each field is
     * present, of STRING type and nullable; the first failure throws RealmMigrationNeededException
     * carrying the file path.
     */
    public static EndPointsColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_EndPoints")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The EndPoints class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_EndPoints");
        if (table.getColumnCount() != 4) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 4 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Collects name-to-type for columns 0 to 3; the column count check above guarantees these
        // positions exist.
        for (long i = 0; i < 4; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the per-field checks because the nullability checks read the resolved
        // indexes from it.
        final EndPointsColumnInfo columnInfo = new EndPointsColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("dataProvider")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'dataProvider' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("dataProvider") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'dataProvider' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.dataProviderIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'dataProvider' is required. Either set @Required to field 'dataProvider' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("metaDataProvider")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'metaDataProvider' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("metaDataProvider") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'metaDataProvider' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.metaDataProviderIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'metaDataProvider' is required. Either set @Required to field 'metaDataProvider' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("syncadmin")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'syncadmin' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("syncadmin") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'syncadmin' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.syncadminIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'syncadmin' is required. Either set @Required to field 'syncadmin' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("personalFileManagement")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'personalFileManagement' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("personalFileManagement") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'personalFileManagement' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.personalFileManagementIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'personalFileManagement' is required. Either set @Required to field 'personalFileManagement' or migrate using RealmObjectSchema.setNullable().");
        }
        // Reached only when all four fields pass every check, so the returned indexes match the
        // columns the accessors expect.
        return columnInfo;
    }

    public static String getTableName() {
        return "class_EndPoints";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Always creates a new row; a missing key leaves that column as the new row holds it, while a
     * key with JSON null sets the column to null. Example: {"dataProvider":"x","syncadmin":null}
     * writes dataProvider = x and syncadmin = null and leaves the other two alone. Keys other than
     * the four are ignored.
     */
    @SuppressWarnings("cast")
    public static EndPoints createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        EndPoints obj = realm.createObject(EndPoints.class);
        if (json.has("dataProvider")) {
            if (json.isNull("dataProvider")) {
                ((EndPointsRealmProxyInterface) obj).realmSet$dataProvider(null);
            } else {
                ((EndPointsRealmProxyInterface) obj).realmSet$dataProvider((String) json.getString("dataProvider"));
            }
        }
        if (json.has("metaDataProvider")) {
            if (json.isNull("metaDataProvider")) {
                ((EndPointsRealmProxyInterface) obj).realmSet$metaDataProvider(null);
            } else {
                ((EndPointsRealmProxyInterface) obj).realmSet$metaDataProvider((String) json.getString("metaDataProvider"));
            }
        }
        if (json.has("syncadmin")) {
            if (json.isNull("syncadmin")) {
                ((EndPointsRealmProxyInterface) obj).realmSet$syncadmin(null);
            } else {
                ((EndPointsRealmProxyInterface) obj).realmSet$syncadmin((String) json.getString("syncadmin"));
            }
        }
        if (json.has("personalFileManagement")) {
            if (json.isNull("personalFileManagement")) {
                ((EndPointsRealmProxyInterface) obj).realmSet$personalFileManagement(null);
            } else {
                ((EndPointsRealmProxyInterface) obj).realmSet$personalFileManagement((String) json.getString("personalFileManagement"));
            }
        }
        return obj;
    }

    @SuppressWarnings("cast")
    public static EndPoints createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // Consumes exactly one JSON object from the reader, setting fields in whatever order the
        // keys arrive.
        EndPoints obj = realm.createObject(EndPoints.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("dataProvider")) {
                // A null token still has to be consumed with skipValue, so the next nextName call
                // lines up with the following key.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((EndPointsRealmProxyInterface) obj).realmSet$dataProvider(null);
                } else {
                    ((EndPointsRealmProxyInterface) obj).realmSet$dataProvider((String) reader.nextString());
                }
            } else if (name.equals("metaDataProvider")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((EndPointsRealmProxyInterface) obj).realmSet$metaDataProvider(null);
                } else {
                    ((EndPointsRealmProxyInterface) obj).realmSet$metaDataProvider((String) reader.nextString());
                }
            } else if (name.equals("syncadmin")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((EndPointsRealmProxyInterface) obj).realmSet$syncadmin(null);
                } else {
                    ((EndPointsRealmProxyInterface) obj).realmSet$syncadmin((String) reader.nextString());
                }
            } else if (name.equals("personalFileManagement")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((EndPointsRealmProxyInterface) obj).realmSet$personalFileManagement(null);
                } else {
                    ((EndPointsRealmProxyInterface) obj).realmSet$personalFileManagement((String) reader.nextString());
                }
            } else {
                // Unknown keys are skipped together with their values, so extra properties in the
                // input do not break parsing.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * Three outcomes: a proxy bound to a Realm on another thread throws IllegalArgumentException;
     * a proxy bound to a Realm with the same path is returned unchanged; anything else, including
     * a plain EndPoints or a proxy whose Realm is null, goes to copy and becomes a new row.
     */
    public static EndPoints copyOrUpdate(Realm realm, EndPoints object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        return (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) ? object : copy(realm, object, update, cache);
    }

    public static EndPoints copy(Realm realm, EndPoints newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // Creates a new managed row and fills the four strings from the source's accessors, one
        // column at a time.
        EndPoints realmObject = realm.createObject(EndPoints.class);
        // The source-to-new-row mapping is recorded in the caller's cache before any field is
        // filled.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((EndPointsRealmProxyInterface) realmObject).realmSet$dataProvider(((EndPointsRealmProxyInterface) newObject).realmGet$dataProvider());
        ((EndPointsRealmProxyInterface) realmObject).realmSet$metaDataProvider(((EndPointsRealmProxyInterface) newObject).realmGet$metaDataProvider());
        ((EndPointsRealmProxyInterface) realmObject).realmSet$syncadmin(((EndPointsRealmProxyInterface) newObject).realmGet$syncadmin());
        ((EndPointsRealmProxyInterface) realmObject).realmSet$personalFileManagement(((EndPointsRealmProxyInterface) newObject).realmGet$personalFileManagement());
        return realmObject;
    }

    /**
     * Returns null when realmObject is null or currentDepth exceeds maxDepth; with maxDepth 0, a
     * call at depth 0 copies and a call at depth 1 returns null. The cache maps each managed
     * object to one standalone copy plus the lowest depth it was reached at.
     */
    public static EndPoints createDetachedCopy(EndPoints realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        EndPoints standaloneObject;
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // Example: cached with minDepth 1 and now reached at depth 3, the earlier copy is
                // returned without rewriting its fields.
                return (EndPoints)cachedObject.object;
            }
            // Reached at a shallower depth than before, for instance depth 1 after minDepth 2: the
            // same standalone object is reused, its minDepth is lowered and its fields are
            // rewritten below.
            standaloneObject = (EndPoints)cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            // On a first visit a fresh plain EndPoints is cached at the current depth before its
            // fields are filled.
            standaloneObject = new EndPoints();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, standaloneObject));
        }
        ((EndPointsRealmProxyInterface) standaloneObject).realmSet$dataProvider(((EndPointsRealmProxyInterface) realmObject).realmGet$dataProvider());
        ((EndPointsRealmProxyInterface) standaloneObject).realmSet$metaDataProvider(((EndPointsRealmProxyInterface) realmObject).realmGet$metaDataProvider());
        ((EndPointsRealmProxyInterface) standaloneObject).realmSet$syncadmin(((EndPointsRealmProxyInterface) realmObject).realmGet$syncadmin());
        ((EndPointsRealmProxyInterface) standaloneObject).realmSet$personalFileManagement(((EndPointsRealmProxyInterface) realmObject).realmGet$personalFileManagement());
        return standaloneObject;
    }

    @Override
    public String toString() {
        // Returns a fixed marker for an invalid object without reading any column.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Produces for example EndPoints =
        // [{dataProvider:a},{metaDataProvider:null},{syncadmin:s},{personalFileManagement:p}]; a
        // null column prints as the word null.
        StringBuilder stringBuilder = new StringBuilder("EndPoints = [");
        stringBuilder.append("{dataProvider:");
        stringBuilder.append(realmGet$dataProvider() != null ? realmGet$dataProvider() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{metaDataProvider:");
        stringBuilder.append(realmGet$metaDataProvider() != null ? realmGet$metaDataProvider() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{syncadmin:");
        stringBuilder.append(realmGet$syncadmin() != null ? realmGet$syncadmin() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{personalFileManagement:");
        stringBuilder.append(realmGet$personalFileManagement() != null ? realmGet$personalFileManagement() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public int hashCode() {
        // Hashes the identity of the row, not its contents, so two proxies on the same row of the
        // same Realm file hash alike whatever their values.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into an int: rowIndex 4294967299 (0x100000003) XOR its high word
        // 1 gives 0x100000002, which casts to 2.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another EndPointsRealmProxy can be equal; a plain EndPoints holding the same
        // strings is not.
        if (o == null || getClass() != o.getClass()) return false;

        EndPointsRealmProxy aEndPoints = (EndPointsRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aEndPoints.proxyState.getRealm$realm().getPath();
        // Comparison that tolerates null: two null paths count as equal.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aEndPoints.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Equal only when Realm path, table name and row index all match, the same three values
        // hashCode mixes, which keeps the two consistent.
        if (proxyState.getRow$realm().getIndex() != aEndPoints.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
