/*
 * Maps SharepointSite objects onto rows of the Realm table class_SharepointSite. Accessors read
 * and write row columns through column indices cached in a SharepointSiteColumnInfo. Static
 * helpers create or check the table schema, build managed objects from JSON, copy standalone
 * objects into a Realm and copy managed ones back out. initTable or validateTable runs against a
 * transaction first, and validateTable yields the column info each proxy instance needs; every
 * accessor then goes through the ProxyState, whose Realm and row must already be set. The site
 * link is handled through SiteRealmProxy at each of these steps, and identity for equals and
 * hashCode is the Realm path, table name and row index rather than the field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.cyravia.mcm.model.SharepointSite;
import com.cyravia.mcm.model.Site;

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
 * Subclasses the model so callers keep using the SharepointSite type, while every field read or
 * write made through these accessors is redirected to a row of the Realm table.
 */
public class SharepointSiteRealmProxy extends SharepointSite
    implements RealmObjectProxy, SharepointSiteRealmProxyInterface {

    /**
     * Holds the column index of each persisted field, resolved once by name against a concrete
     * table so accessors can use plain long indices instead of a name lookup on every access.
     */
    static final class SharepointSiteColumnInfo extends ColumnInfo {
        public final long siteIndex;
        public final long apiVersionIndex;
        public final long accessModelIndex;
        public final long authenticationModeIndex;
        public final long certificateIDIndex;
        public final long digitTokenIndex;
        public final long policySharePointURLIDIndex;

        /**
         * Looks up each of the seven columns in the given table and records both the typed field
         * and a name-to-index map; the map is sized 7 to match the field count.
         */
        SharepointSiteColumnInfo(String path, Table table) {
            Map<String, Long> indicesMap = new HashMap<String, Long>(7);
            this.siteIndex = getValidColumnIndex(path, table, "SharepointSite", "site");
            indicesMap.put("site", this.siteIndex);
            this.apiVersionIndex = getValidColumnIndex(path, table, "SharepointSite", "apiVersion");
            indicesMap.put("apiVersion", this.apiVersionIndex);
            this.accessModelIndex = getValidColumnIndex(path, table, "SharepointSite", "accessModel");
            indicesMap.put("accessModel", this.accessModelIndex);
            this.authenticationModeIndex = getValidColumnIndex(path, table, "SharepointSite", "authenticationMode");
            indicesMap.put("authenticationMode", this.authenticationModeIndex);
            this.certificateIDIndex = getValidColumnIndex(path, table, "SharepointSite", "certificateID");
            indicesMap.put("certificateID", this.certificateIDIndex);
            this.digitTokenIndex = getValidColumnIndex(path, table, "SharepointSite", "digitToken");
            indicesMap.put("digitToken", this.digitTokenIndex);
            this.policySharePointURLIDIndex = getValidColumnIndex(path, table, "SharepointSite", "policySharePointURLID");
            indicesMap.put("policySharePointURLID", this.policySharePointURLIDIndex);

            // Registers the name lookup with the ColumnInfo base, while the typed fields above are
            // what the accessors in this class use directly.
            setIndicesMap(indicesMap);
        }
    }

    /**
     * Persisted field names, in the same order the columns are added in initTable; the list is
     * wrapped unmodifiable because getFieldNames hands out this one shared instance.
     */
    private final static List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("site");
        fieldNames.add("apiVersion");
        fieldNames.add("accessModel");
        fieldNames.add("authenticationMode");
        fieldNames.add("certificateID");
        fieldNames.add("digitToken");
        fieldNames.add("policySharePointURLID");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Index cache used by every accessor; it must describe the table the row belongs to, or reads
     * and writes hit the wrong columns.
     */
    private final SharepointSiteColumnInfo columnInfo;
    /**
     * Carries the owning Realm and the backing row; it is created empty here, so both must be set
     * on it before any accessor, equals, hashCode or toString runs.
     */
    private final ProxyState proxyState;

    SharepointSiteRealmProxy(ColumnInfo columnInfo) {
        // The cast throws ClassCastException unless the caller passes the info built for this
        // class, such as the result of validateTable.
        this.columnInfo = (SharepointSiteColumnInfo) columnInfo;
        this.proxyState = new ProxyState(SharepointSite.class);
    }

    /**
     * Returns null for an empty link; otherwise it resolves the stored row index in the Site table
     * to a managed Site from the same Realm.
     */
    @SuppressWarnings("cast")
    public Site realmGet$site() {
        // Runs before every row access in this class, so use of a closed Realm or of a Realm from
        // another thread fails at once instead of reaching the row.
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.siteIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(Site.class, proxyState.getRow$realm().getLink(columnInfo.siteIndex));
    }

    /**
     * Stores only the target's row index, so the value must already be a managed, valid Site in
     * this very Realm; a standalone Site has to be copied in first, for example through
     * copyOrUpdate.
     */
    public void realmSet$site(Site value) {
        proxyState.getRealm$realm().checkIfValid();
        // Null clears the link instead of being rejected.
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.siteIndex);
            return;
        }
        if (!RealmObject.isValid(value)) {
            throw new IllegalArgumentException("'value' is not a valid managed object.");
        }
        // Realm instances are compared by identity, so a Site held by any other Realm instance is
        // rejected, even one open on the same file.
        if (((RealmObjectProxy)value).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
            throw new IllegalArgumentException("'value' belongs to a different Realm.");
        }
        proxyState.getRow$realm().setLink(columnInfo.siteIndex, ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex());
    }

    /**
     * Columns are 64-bit, so the cast keeps only the low 32 bits: a stored 4294967297 reads back
     * as 1. Values written through the int setter always round-trip unchanged.
     */
    public int realmGet$apiVersion() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.apiVersionIndex);
    }

    /**
     * Widens to long for storage; the column is non-nullable, so there is no null path here.
     */
    public void realmSet$apiVersion(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.apiVersionIndex, (long) value);
    }

    public int realmGet$accessModel() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.accessModelIndex);
    }

    public void realmSet$accessModel(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.accessModelIndex, (long) value);
    }

    public int realmGet$authenticationMode() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.authenticationModeIndex);
    }

    public void realmSet$authenticationMode(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.authenticationModeIndex, (long) value);
    }

    public int realmGet$certificateID() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.certificateIDIndex);
    }

    public void realmSet$certificateID(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.certificateIDIndex, (long) value);
    }

    /**
     * May return null, since this column is created nullable in initTable and the setter stores
     * null as such.
     */
    public String realmGet$digitToken() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.digitTokenIndex);
    }

    public void realmSet$digitToken(String value) {
        proxyState.getRealm$realm().checkIfValid();
        // Null has to go through setNull, since setString is called here only with a real value.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.digitTokenIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.digitTokenIndex, value);
    }

    /**
     * Full 64-bit column read into a long, so unlike the int fields nothing is truncated.
     */
    public long realmGet$policySharePointURLID() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.policySharePointURLIDIndex);
    }

    public void realmSet$policySharePointURLID(long value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.policySharePointURLIDIndex, (long) value);
    }

    /**
     * Creates the table and its seven columns only when the table is absent; an existing table is
     * returned as it is, without checking its columns, which is left to validateTable.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_SharepointSite")) {
            Table table = transaction.getTable("class_SharepointSite");
            // The link column needs its target table to exist, so the Site table is created first
            // when it is missing.
            if (!transaction.hasTable("class_Site")) {
                SiteRealmProxy.initTable(transaction);
            }
            // Column order here must stay in step with FIELD_NAMES and with the seven-column count
            // checked in validateTable.
            table.addColumnLink(RealmFieldType.OBJECT, "site", transaction.getTable("class_Site"));
            table.addColumn(RealmFieldType.INTEGER, "apiVersion", false);
            table.addColumn(RealmFieldType.INTEGER, "accessModel", false);
            table.addColumn(RealmFieldType.INTEGER, "authenticationMode", false);
            table.addColumn(RealmFieldType.INTEGER, "certificateID", false);
            // The only nullable column; the integer columns are created non-nullable to match the
            // primitive fields they back.
            table.addColumn(RealmFieldType.STRING, "digitToken", true);
            table.addColumn(RealmFieldType.INTEGER, "policySharePointURLID", false);
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_SharepointSite");
    }

    /**
     * Checks an existing file against the fields this class expects and, when every check passes,
     * returns the column info the proxies use. Any mismatch throws RealmMigrationNeededException
     * carrying the file path, so the caller has to migrate instead of opening with a wrong schema.
     */
    public static SharepointSiteColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_SharepointSite")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The SharepointSite class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_SharepointSite");
        // Exactly seven columns are required, so a table with an extra column fails too; this
        // check also guarantees the loop below reads only valid column positions 0 to 6.
        if (table.getColumnCount() != 7) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 7 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < 7; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the per-field checks because the nullability and link checks below need the
        // resolved indices.
        final SharepointSiteColumnInfo columnInfo = new SharepointSiteColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("site")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'site' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("site") != RealmFieldType.OBJECT) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Site' for field 'site'");
        }
        if (!transaction.hasTable("class_Site")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_Site' for field 'site'");
        }
        Table table_10 = transaction.getTable("class_Site");
        // Compares the link target's schema with the Site table in this file, not just the
        // target's name.
        if (!table.getLinkTarget(columnInfo.siteIndex).hasSameSchema(table_10)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmObject for field 'site': '" + table.getLinkTarget(columnInfo.siteIndex).getName() + "' expected - was '" + table_10.getName() + "'");
        }
        if (!columnTypes.containsKey("apiVersion")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'apiVersion' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("apiVersion") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'apiVersion' in existing Realm file.");
        }
        // A primitive int field cannot hold null, so its column must be non-nullable; the same
        // rule is applied to each integer field below.
        if (table.isColumnNullable(columnInfo.apiVersionIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'apiVersion' does support null values in the existing Realm file. Use corresponding boxed type for field 'apiVersion' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("accessModel")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'accessModel' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("accessModel") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'accessModel' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.accessModelIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'accessModel' does support null values in the existing Realm file. Use corresponding boxed type for field 'accessModel' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("authenticationMode")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'authenticationMode' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("authenticationMode") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'authenticationMode' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.authenticationModeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'authenticationMode' does support null values in the existing Realm file. Use corresponding boxed type for field 'authenticationMode' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("certificateID")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'certificateID' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("certificateID") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'certificateID' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.certificateIDIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'certificateID' does support null values in the existing Realm file. Use corresponding boxed type for field 'certificateID' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("digitToken")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'digitToken' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("digitToken") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'digitToken' in existing Realm file.");
        }
        // The String field can be null, so here the rule is reversed and the column must accept
        // null.
        if (!table.isColumnNullable(columnInfo.digitTokenIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'digitToken' is required. Either set @Required to field 'digitToken' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("policySharePointURLID")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'policySharePointURLID' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("policySharePointURLID") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'policySharePointURLID' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.policySharePointURLIDIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'policySharePointURLID' does support null values in the existing Realm file. Use corresponding boxed type for field 'policySharePointURLID' or migrate using RealmObjectSchema.setNullable().");
        }
        return columnInfo;
    }

    /**
     * Table name used by initTable and validateTable: the model name with the class_ prefix.
     */
    public static String getTableName() {
        return "class_SharepointSite";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Always inserts a new row, which needs an open write transaction, and fills only the keys
     * present in the JSON; missing keys keep what createObject gave the new row, and the update
     * flag is passed on only to the nested Site import.
     */
    @SuppressWarnings("cast")
    public static SharepointSite createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Created before any key is read, so an exception further down leaves this partly filled
        // row in the transaction unless the caller cancels it.
        SharepointSite obj = realm.createObject(SharepointSite.class);

            if (json.has("site")) {
                // An explicit JSON null clears the link; a nested object is imported through
                // SiteRealmProxy and then linked.
                if (json.isNull("site")) {
                    ((SharepointSiteRealmProxyInterface) obj).realmSet$site(null);
                } else {
                    Site siteObj = SiteRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("site"), update);
                    ((SharepointSiteRealmProxyInterface) obj).realmSet$site(siteObj);
                }
            }
            if (json.has("apiVersion")) {
                // An explicit null for a primitive field is rejected while an absent key is simply
                // skipped; the same split holds for each int and long field below.
                if (json.isNull("apiVersion")) {
                    throw new IllegalArgumentException("Trying to set non-nullable field apiVersion to null.");
                } else {
                    ((SharepointSiteRealmProxyInterface) obj).realmSet$apiVersion((int) json.getInt("apiVersion"));
                }
            }
            if (json.has("accessModel")) {
                if (json.isNull("accessModel")) {
                    throw new IllegalArgumentException("Trying to set non-nullable field accessModel to null.");
                } else {
                    ((SharepointSiteRealmProxyInterface) obj).realmSet$accessModel((int) json.getInt("accessModel"));
                }
            }
            if (json.has("authenticationMode")) {
                if (json.isNull("authenticationMode")) {
                    throw new IllegalArgumentException("Trying to set non-nullable field authenticationMode to null.");
                } else {
                    ((SharepointSiteRealmProxyInterface) obj).realmSet$authenticationMode((int) json.getInt("authenticationMode"));
                }
            }
            if (json.has("certificateID")) {
                if (json.isNull("certificateID")) {
                    throw new IllegalArgumentException("Trying to set non-nullable field certificateID to null.");
                } else {
                    ((SharepointSiteRealmProxyInterface) obj).realmSet$certificateID((int) json.getInt("certificateID"));
                }
            }
            if (json.has("digitToken")) {
                // Unlike the primitive fields, a null digitToken is accepted and stored as null.
                if (json.isNull("digitToken")) {
                    ((SharepointSiteRealmProxyInterface) obj).realmSet$digitToken(null);
                } else {
                    ((SharepointSiteRealmProxyInterface) obj).realmSet$digitToken((String) json.getString("digitToken"));
                }
            }
            // Read with getLong so the full 64-bit range is kept, where the int fields go through
            // getInt.
            if (json.has("policySharePointURLID")) {
                if (json.isNull("policySharePointURLID")) {
                    throw new IllegalArgumentException("Trying to set non-nullable field policySharePointURLID to null.");
                } else {
                    ((SharepointSiteRealmProxyInterface) obj).realmSet$policySharePointURLID((long) json.getLong("policySharePointURLID"));
                }
            }
        return obj;
    }

    /**
     * Streaming counterpart of the JSONObject import: it consumes exactly one JSON object from the
     * reader and matches keys in any order; a key that repeats is applied again, so its last value
     * wins.
     */
    @SuppressWarnings("cast")
    public static SharepointSite createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        SharepointSite obj = realm.createObject(SharepointSite.class);
        // The reader must be positioned at an object start; beginObject and endObject bracket the
        // loop so the reader ends just past this object, ready for the caller's next token.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("site")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token must be consumed before moving on, or the next nextName call
                    // would find a value instead of a name.
                    reader.skipValue();
                    ((SharepointSiteRealmProxyInterface) obj).realmSet$site(null);
                } else {
                    // Hands the same reader to the Site import, which consumes the nested object
                    // in place.
                    Site siteObj = SiteRealmProxy.createUsingJsonStream(realm, reader);
                    ((SharepointSiteRealmProxyInterface) obj).realmSet$site(siteObj);
                }
            } else if (name.equals("apiVersion")) {
                if (reader.peek() == JsonToken.NULL) {
                    // Consumes the null before throwing, so the reader is not left sitting on an
                    // unread value.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field apiVersion to null.");
                } else {
                    ((SharepointSiteRealmProxyInterface) obj).realmSet$apiVersion((int) reader.nextInt());
                }
            } else if (name.equals("accessModel")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field accessModel to null.");
                } else {
                    ((SharepointSiteRealmProxyInterface) obj).realmSet$accessModel((int) reader.nextInt());
                }
            } else if (name.equals("authenticationMode")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field authenticationMode to null.");
                } else {
                    ((SharepointSiteRealmProxyInterface) obj).realmSet$authenticationMode((int) reader.nextInt());
                }
            } else if (name.equals("certificateID")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field certificateID to null.");
                } else {
                    ((SharepointSiteRealmProxyInterface) obj).realmSet$certificateID((int) reader.nextInt());
                }
            } else if (name.equals("digitToken")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SharepointSiteRealmProxyInterface) obj).realmSet$digitToken(null);
                } else {
                    ((SharepointSiteRealmProxyInterface) obj).realmSet$digitToken((String) reader.nextString());
                }
            } else if (name.equals("policySharePointURLID")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field policySharePointURLID to null.");
                } else {
                    ((SharepointSiteRealmProxyInterface) obj).realmSet$policySharePointURLID((long) reader.nextLong());
                }
            } else {
                // Unknown keys are skipped whole, nested objects or arrays included, so extra JSON
                // fields do not break the import.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * Returns the object itself when it is already managed by a Realm on the same file, and
     * otherwise copies it into realm; a managed object from a Realm on another thread is rejected
     * first.
     */
    public static SharepointSite copyOrUpdate(Realm realm, SharepointSite object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // The thread check comes before the path check, so an object from another thread's Realm
        // is neither returned nor read by copy.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // Only the file path is compared, so an object managed by a Realm on the same file counts
        // as already present and is returned without a new row.
        return (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) ? object : copy(realm, object, update, cache);
    }

    /**
     * Creates a fresh row for newObject and fills every field from it, following the site link
     * through the cache so a Site already copied in this pass is linked rather than copied again.
     */
    public static SharepointSite copy(Realm realm, SharepointSite newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        SharepointSite realmObject = realm.createObject(SharepointSite.class);
        // Recorded before the link is followed, so any later lookup of newObject in the same cache
        // during this pass finds this row.
        cache.put(newObject, (RealmObjectProxy) realmObject);
                    Site siteObj = ((SharepointSiteRealmProxyInterface) newObject).realmGet$site();
                    if (siteObj != null) {
                        // A hit means this Site was already copied in this pass; reusing it keeps
                        // one row per source object.
                        Site cachesite = (Site) cache.get(siteObj);
                        if (cachesite != null) {
                            ((SharepointSiteRealmProxyInterface) realmObject).realmSet$site(cachesite);
                        } else {
                            ((SharepointSiteRealmProxyInterface) realmObject).realmSet$site(SiteRealmProxy.copyOrUpdate(realm, siteObj, update, cache));
                        }
                    } else {
                        ((SharepointSiteRealmProxyInterface) realmObject).realmSet$site(null);
                    }
                ((SharepointSiteRealmProxyInterface) realmObject).realmSet$apiVersion(((SharepointSiteRealmProxyInterface) newObject).realmGet$apiVersion());
                ((SharepointSiteRealmProxyInterface) realmObject).realmSet$accessModel(((SharepointSiteRealmProxyInterface) newObject).realmGet$accessModel());
                ((SharepointSiteRealmProxyInterface) realmObject).realmSet$authenticationMode(((SharepointSiteRealmProxyInterface) newObject).realmGet$authenticationMode());
                ((SharepointSiteRealmProxyInterface) realmObject).realmSet$certificateID(((SharepointSiteRealmProxyInterface) newObject).realmGet$certificateID());
                ((SharepointSiteRealmProxyInterface) realmObject).realmSet$digitToken(((SharepointSiteRealmProxyInterface) newObject).realmGet$digitToken());
                ((SharepointSiteRealmProxyInterface) realmObject).realmSet$policySharePointURLID(((SharepointSiteRealmProxyInterface) newObject).realmGet$policySharePointURLID());
        return realmObject;
    }

    /**
     * Builds a standalone copy of a managed object, following links down to maxDepth, and returns
     * null for a null input or once currentDepth exceeds maxDepth. The cache maps each managed
     * object to its copy together with the shallowest depth it was copied at.
     */
    public static SharepointSite createDetachedCopy(SharepointSite realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        SharepointSite standaloneObject;
        if (currentDepth <= maxDepth && realmObject != null) {
            CacheData<RealmModel> cachedObject = cache.get(realmObject);
            if (cachedObject != null) {
                // Reuse cached object or recreate it because it was encountered at a lower depth.
                if (currentDepth >= cachedObject.minDepth) {
                    // A copy made at this depth or shallower already followed at least as many
                    // link levels, so it is returned unchanged.
                    return (SharepointSite)cachedObject.object;
                }
                // The object is met again closer to the root, for example first at depth 3 and now
                // at depth 1: the same copy is refilled and minDepth becomes 1, so its links get
                // the larger remaining budget.
                standaloneObject = (SharepointSite) cachedObject.object;
                cachedObject.minDepth = currentDepth;
            } else {
                standaloneObject = new SharepointSite();
                // Cached before the link is followed, so a reference back to realmObject further
                // down reuses this copy; the site link is then requested at currentDepth + 1, so
                // with maxDepth 0 it is asked for beyond the limit.
                cache.put(realmObject, new CacheData<RealmModel>(currentDepth, standaloneObject));
            }
                    ((SharepointSiteRealmProxyInterface) standaloneObject).realmSet$site(SiteRealmProxy.createDetachedCopy(((SharepointSiteRealmProxyInterface) realmObject).realmGet$site(), currentDepth + 1, maxDepth, cache));
                ((SharepointSiteRealmProxyInterface) standaloneObject).realmSet$apiVersion(((SharepointSiteRealmProxyInterface) realmObject).realmGet$apiVersion());
                ((SharepointSiteRealmProxyInterface) standaloneObject).realmSet$accessModel(((SharepointSiteRealmProxyInterface) realmObject).realmGet$accessModel());
                ((SharepointSiteRealmProxyInterface) standaloneObject).realmSet$authenticationMode(((SharepointSiteRealmProxyInterface) realmObject).realmGet$authenticationMode());
                ((SharepointSiteRealmProxyInterface) standaloneObject).realmSet$certificateID(((SharepointSiteRealmProxyInterface) realmObject).realmGet$certificateID());
                ((SharepointSiteRealmProxyInterface) standaloneObject).realmSet$digitToken(((SharepointSiteRealmProxyInterface) realmObject).realmGet$digitToken());
                ((SharepointSiteRealmProxyInterface) standaloneObject).realmSet$policySharePointURLID(((SharepointSiteRealmProxyInterface) realmObject).realmGet$policySharePointURLID());
        } else {
            // Beyond the depth limit links are cut off, and the caller gets null in place of the
            // object.
            standaloneObject = null;
        }
        return standaloneObject;
    }

    /**
     * Shows the link only as the word Site or null, so printing never walks into the linked
     * object; an invalid object prints as Invalid object without touching its row.
     */
    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("SharepointSite = [");
            stringBuilder.append("{site:");
            stringBuilder.append(realmGet$site() != null ? "Site" : "null");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{apiVersion:");
            stringBuilder.append(realmGet$apiVersion());
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{accessModel:");
            stringBuilder.append(realmGet$accessModel());
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{authenticationMode:");
            stringBuilder.append(realmGet$authenticationMode());
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{certificateID:");
            stringBuilder.append(realmGet$certificateID());
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{digitToken:");
            stringBuilder.append(realmGet$digitToken() != null ? realmGet$digitToken() : "null");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{policySharePointURLID:");
            stringBuilder.append(realmGet$policySharePointURLID());
            stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Exposes the state so other code can inspect this proxy's Realm and row, as realmSet$site and
     * copyOrUpdate do with the objects they are given.
     */
    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Hashes the same three values that equals compares, which keeps the two consistent; field
     * values are not part of it, so changing a field leaves the hash unchanged.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int: for row 4294967297 (2^32 + 1), the high word 1
        // is XORed into the low word 1, giving 4294967296, whose low 32 bits cast to 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row index in same-named tables of Realm
     * files at the same path; the exact class must match, so a plain SharepointSite never equals a
     * proxy.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SharepointSiteRealmProxy aSharepointSite = (SharepointSiteRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aSharepointSite.proxyState.getRealm$realm().getPath();
        // Null-safe comparison: two null paths count as equal, while a null path and a non-null
        // path do not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aSharepointSite.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The row index is compared last, only after the path and the table name have matched.
        if (proxyState.getRow$realm().getIndex() != aSharepointSite.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
