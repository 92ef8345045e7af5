/*
 * Maps the GoogleSite model onto a Realm table named "class_GoogleSite". The table has three
 * columns: a non-null boolean systemAccount and the nullable strings accessToken and
 * resfreshToken. GoogleSiteColumnInfo resolves each column's index once, and validateTable checks
 * the stored schema against this layout and returns that column info. Every proxy accessor first
 * checks that the owning Realm is valid, then reads or writes the current row through ProxyState
 * at those indices. The static helpers build rows from a JSONObject or a JsonReader stream, copy
 * an object into a Realm, or make a detached copy, each moving values field by field through
 * GoogleSiteRealmProxyInterface.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.cyravia.mcm.model.GoogleSite;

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

public class GoogleSiteRealmProxy extends GoogleSite
        implements RealmObjectProxy, GoogleSiteRealmProxyInterface {

    /**
     * Holds the column index of each field, resolved by field name through getValidColumnIndex
     * against the "GoogleSite" table and the file path. The accessors therefore use whatever
     * position a column has in the table, not its declaration order.
     */
    static final class GoogleSiteColumnInfo extends ColumnInfo {

        public final long systemAccountIndex;
        public final long accessTokenIndex;
        /**
         * The column is named "resfreshToken" in initTable, validateTable, FIELD_NAMES and the
         * JSON keys alike, so renaming it in one place alone would break the lookups.
         */
        public final long resfreshTokenIndex;

        GoogleSiteColumnInfo(String path, Table table) {
            // The capacity of 3 matches the three columns registered below.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(3);
            this.systemAccountIndex = getValidColumnIndex(path, table, "GoogleSite", "systemAccount");
            indicesMap.put("systemAccount", this.systemAccountIndex);

            this.accessTokenIndex = getValidColumnIndex(path, table, "GoogleSite", "accessToken");
            indicesMap.put("accessToken", this.accessTokenIndex);

            this.resfreshTokenIndex = getValidColumnIndex(path, table, "GoogleSite", "resfreshToken");
            indicesMap.put("resfreshToken", this.resfreshTokenIndex);

            // Passes the name-to-index map to the ColumnInfo base class after all three indices
            // have been resolved.
            setIndicesMap(indicesMap);
        }
    }

    /**
     * Shared column positions, typically the instance that validateTable returns; every accessor
     * indexes the row with them.
     */
    private final GoogleSiteColumnInfo columnInfo;
    /**
     * Holds the Realm and row this proxy is bound to; each accessor reads both on every call.
     */
    private final ProxyState proxyState;
    /**
     * Lists the field names in column order; it is wrapped unmodifiable so that callers of
     * getFieldNames cannot alter it.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("systemAccount");
        fieldNames.add("accessToken");
        fieldNames.add("resfreshToken");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    GoogleSiteRealmProxy(ColumnInfo columnInfo) {
        // The cast throws ClassCastException if the ColumnInfo passed in belongs to another model.
        this.columnInfo = (GoogleSiteColumnInfo) columnInfo;
        this.proxyState = new ProxyState(GoogleSite.class);
    }

    @SuppressWarnings("cast")
    public boolean realmGet$systemAccount() {
        // checkIfValid runs before each row read or write in every accessor, so no column is
        // touched on a Realm that fails the check.
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.systemAccountIndex);
    }

    public void realmSet$systemAccount(boolean value) {
        proxyState.getRealm$realm().checkIfValid();
        // There is no null branch here because the column is NOT_NULLABLE and a primitive boolean
        // cannot be null.
        proxyState.getRow$realm().setBoolean(columnInfo.systemAccountIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$accessToken() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.accessTokenIndex);
    }

    public void realmSet$accessToken(String value) {
        proxyState.getRealm$realm().checkIfValid();
        // A null value is written with setNull, since setString is reached only with a non-null
        // value; the column is declared NULLABLE for this.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.accessTokenIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.accessTokenIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$resfreshToken() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.resfreshTokenIndex);
    }

    public void realmSet$resfreshToken(String value) {
        proxyState.getRealm$realm().checkIfValid();
        // Same null handling as accessToken: null goes to setNull, anything else to setString.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.resfreshTokenIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.resfreshTokenIndex, value);
    }

    /**
     * Creates the table and its three columns only when the table is absent. An existing table is
     * returned as it is, without checking its columns; validateTable does that.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_GoogleSite")) {
            Table table = transaction.getTable("class_GoogleSite");
            table.addColumn(RealmFieldType.BOOLEAN, "systemAccount", Table.NOT_NULLABLE);
            table.addColumn(RealmFieldType.STRING, "accessToken", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "resfreshToken", Table.NULLABLE);
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_GoogleSite");
    }

    /**
     * Throws RealmMigrationNeededException at the first mismatch. The checks run in this order:
     * the table is missing, the column count is not 3, and then, for each field in turn, the
     * column is absent, has the wrong type, or has the wrong nullability.
     */
    public static GoogleSiteColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_GoogleSite")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The GoogleSite class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_GoogleSite");
        // The count must be exactly 3, so an extra column fails here just as a missing one does.
        if (table.getColumnCount() != 3) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 3 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Only indices 0 to 2 are read, and the count check above guarantees that all three exist.
        for (long i = 0; i < 3; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // The nullability checks below depend on the indices resolved here.
        final GoogleSiteColumnInfo columnInfo = new GoogleSiteColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("systemAccount")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'systemAccount' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("systemAccount") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'systemAccount' in existing Realm file.");
        }
        // systemAccount must not be nullable because its getter returns a primitive boolean.
        if (table.isColumnNullable(columnInfo.systemAccountIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'systemAccount' does support null values in the existing Realm file. Use corresponding boxed type for field 'systemAccount' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("accessToken")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'accessToken' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("accessToken") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'accessToken' in existing Realm file.");
        }
        // accessToken must be nullable, the reverse of the rule for systemAccount, matching the
        // setNull path in its setter.
        if (!table.isColumnNullable(columnInfo.accessTokenIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'accessToken' is required. Either set @Required to field 'accessToken' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("resfreshToken")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'resfreshToken' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("resfreshToken") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'resfreshToken' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.resfreshTokenIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'resfreshToken' is required. Either set @Required to field 'resfreshToken' or migrate using RealmObjectSchema.setNullable().");
        }
        return columnInfo;
    }

    /**
     * Returns the same name that initTable and validateTable use for the table.
     */
    public static String getTableName() {
        return "class_GoogleSite";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Always creates a new row. A key that is absent leaves that field untouched, and a JSON null
     * clears a string field but is rejected for systemAccount. For example,
     * {"systemAccount":true,"accessToken":null} sets systemAccount to true and accessToken to
     * null, and leaves resfreshToken alone.
     */
    @SuppressWarnings("cast")
    public static GoogleSite createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // The row is added before any JSON key is read.
        GoogleSite obj = realm.createObject(GoogleSite.class);
        if (json.has("systemAccount")) {
            if (json.isNull("systemAccount")) {
                throw new IllegalArgumentException("Trying to set non-nullable field systemAccount to null.");
            } else {
                ((GoogleSiteRealmProxyInterface) obj).realmSet$systemAccount((boolean) json.getBoolean("systemAccount"));
            }
        }
        if (json.has("accessToken")) {
            if (json.isNull("accessToken")) {
                ((GoogleSiteRealmProxyInterface) obj).realmSet$accessToken(null);
            } else {
                ((GoogleSiteRealmProxyInterface) obj).realmSet$accessToken((String) json.getString("accessToken"));
            }
        }
        if (json.has("resfreshToken")) {
            if (json.isNull("resfreshToken")) {
                ((GoogleSiteRealmProxyInterface) obj).realmSet$resfreshToken(null);
            } else {
                ((GoogleSiteRealmProxyInterface) obj).realmSet$resfreshToken((String) json.getString("resfreshToken"));
            }
        }
        return obj;
    }

    /**
     * Reads a single JSON object from the stream, name by name, and sets the matching field. The
     * reader must be positioned at the start of an object, as beginObject requires.
     */
    public static GoogleSite createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        GoogleSite obj = realm.createObject(GoogleSite.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("systemAccount")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token is consumed before the exception is thrown.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field systemAccount to null.");
                } else {
                    ((GoogleSiteRealmProxyInterface) obj).realmSet$systemAccount((boolean) reader.nextBoolean());
                }
            } else if (name.equals("accessToken")) {
                if (reader.peek() == JsonToken.NULL) {
                    // skipValue consumes the null token so that the next loop pass reads a name
                    // and not a leftover value.
                    reader.skipValue();
                    ((GoogleSiteRealmProxyInterface) obj).realmSet$accessToken(null);
                } else {
                    ((GoogleSiteRealmProxyInterface) obj).realmSet$accessToken((String) reader.nextString());
                }
            } else if (name.equals("resfreshToken")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((GoogleSiteRealmProxyInterface) obj).realmSet$resfreshToken(null);
                } else {
                    ((GoogleSiteRealmProxyInterface) obj).realmSet$resfreshToken((String) reader.nextString());
                }
            } else {
                // The value of an unknown key, including a nested object or array, is skipped
                // whole, so the next nextName call lands on the following key.
                reader.skipValue();
            }
        }
        // endObject closes the object opened by beginObject.
        reader.endObject();
        return obj;
    }

    /**
     * Has three outcomes. An object managed by a Realm on another thread throws. An object managed
     * by a Realm with the same path as this one is returned as it is. Anything else, including an
     * object that is not a RealmObjectProxy, is copied into a new row.
     */
    public static GoogleSite copyOrUpdate(Realm realm, GoogleSite object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // The thread check runs first, so an object from another thread throws even when its path
        // matches.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // Objects are matched to this Realm by comparing file paths, not Realm instances.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    /**
     * Always adds a new row and copies all three fields from the source into it.
     */
    public static GoogleSite copy(Realm realm, GoogleSite newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        GoogleSite realmObject = realm.createObject(GoogleSite.class);
        // The source is mapped to the new managed object in the cache before any field is copied.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((GoogleSiteRealmProxyInterface) realmObject).realmSet$systemAccount(((GoogleSiteRealmProxyInterface) newObject).realmGet$systemAccount());
        ((GoogleSiteRealmProxyInterface) realmObject).realmSet$accessToken(((GoogleSiteRealmProxyInterface) newObject).realmGet$accessToken());
        ((GoogleSiteRealmProxyInterface) realmObject).realmSet$resfreshToken(((GoogleSiteRealmProxyInterface) newObject).realmGet$resfreshToken());
        return realmObject;
    }

    /**
     * Builds a plain GoogleSite holding the row's values. It returns null when the input is null
     * or currentDepth exceeds maxDepth. The cache is keyed by the managed object and records the
     * smallest depth at which that object has been seen.
     */
    public static GoogleSite createDetachedCopy(GoogleSite realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        GoogleSite standaloneObject;
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        // For example, an object first copied at depth 2 and then met at depth 1 keeps its cached
        // instance: its minDepth is lowered to 1 and its fields are rewritten. A later visit at
        // depth 3 returns the cached instance untouched.
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (GoogleSite)cachedObject.object;
            }
            standaloneObject = (GoogleSite)cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            // The copy is made with GoogleSite's no-argument constructor, not through a Realm.
            standaloneObject = new GoogleSite();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, standaloneObject));
        }
        ((GoogleSiteRealmProxyInterface) standaloneObject).realmSet$systemAccount(((GoogleSiteRealmProxyInterface) realmObject).realmGet$systemAccount());
        ((GoogleSiteRealmProxyInterface) standaloneObject).realmSet$accessToken(((GoogleSiteRealmProxyInterface) realmObject).realmGet$accessToken());
        ((GoogleSiteRealmProxyInterface) standaloneObject).realmSet$resfreshToken(((GoogleSiteRealmProxyInterface) realmObject).realmGet$resfreshToken());
        return standaloneObject;
    }

    @Override
    public String toString() {
        // An invalid object prints a fixed text without reading the row, since each getter would
        // first call checkIfValid.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Produces text such as GoogleSite =
        // [{systemAccount:true},{accessToken:null},{resfreshToken:abc}].
        StringBuilder stringBuilder = new StringBuilder("GoogleSite = [");
        stringBuilder.append("{systemAccount:");
        stringBuilder.append(realmGet$systemAccount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{accessToken:");
        stringBuilder.append(realmGet$accessToken() != null ? realmGet$accessToken() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{resfreshToken:");
        stringBuilder.append(realmGet$resfreshToken() != null ? realmGet$resfreshToken() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

    /**
     * The hash comes from the Realm path, the table name and the row index, never from field
     * values. Two proxies on the same row therefore hash alike, which is consistent with equals.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int by XORing its high and low halves; an index of 5
        // contributes 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another GoogleSiteRealmProxy can be equal, so an unmanaged GoogleSite with the same
        // field values is not.
        if (o == null || getClass() != o.getClass()) return false;

        GoogleSiteRealmProxy aGoogleSite = (GoogleSiteRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aGoogleSite.proxyState.getRealm$realm().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aGoogleSite.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Equality means the same path, the same table and the same row index; field contents are
        // never compared.
        if (proxyState.getRow$realm().getIndex() != aGoogleSite.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }
}
