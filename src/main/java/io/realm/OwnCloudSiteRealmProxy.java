/*
 * Maps the OwnCloudSite model onto the table class_OwnCloudSite, whose single column site links to
 * a row of class_Site. initTable builds that schema, and validateTable checks an existing one and
 * returns the column info whose index both site accessors use on the row held in proxyState. The
 * JSON and copy methods create managed rows and hand the nested Site to SiteRealmProxy, while
 * createDetachedCopy builds unmanaged objects down to maxDepth. equals and hashCode identify a
 * proxy by Realm path, table name and row index.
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

public class OwnCloudSiteRealmProxy extends com.cyravia.mcm.model.OwnCloudSite
    implements RealmObjectProxy, OwnCloudSiteRealmProxyInterface {

    /**
     * Holds the index of the site column as found in the actual table, so the accessors address
     * the column by number rather than by name.
     */
    static final class OwnCloudSiteColumnInfo extends ColumnInfo {

        public final long siteIndex;

        OwnCloudSiteColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(1);
            this.siteIndex = getValidColumnIndex(path, table, "OwnCloudSite", "site");
            indicesMap.put("site", siteIndex);
            setIndicesMap(indicesMap);
        }
    }

    private final OwnCloudSiteColumnInfo columnInfo;
    private final ProxyState proxyState;
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("site");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * The cast accepts only the OwnCloudSiteColumnInfo type that validateTable returns; any other
     * ColumnInfo subtype throws ClassCastException here.
     */
    OwnCloudSiteRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (OwnCloudSiteColumnInfo) columnInfo;
        this.proxyState = new ProxyState(com.cyravia.mcm.model.OwnCloudSite.class);
    }

    @SuppressWarnings("cast")
    public com.cyravia.mcm.model.Site realmGet$site() {
        // Checks the Realm before reading, so using a closed or unusable instance fails here
        // rather than inside the row access.
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.siteIndex)) {
            return null;
        }
        return (com.cyravia.mcm.model.Site) proxyState.getRealm$realm().get(com.cyravia.mcm.model.Site.class, proxyState.getRow$realm().getLink(columnInfo.siteIndex));
    }

    public void realmSet$site(com.cyravia.mcm.model.Site value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.siteIndex);
            return;
        }
        if (!RealmObject.isValid(value)) {
            throw new IllegalArgumentException("'value' is not a valid managed object.");
        }
        // Realm instances are compared by reference, so a Site from a second instance of the same
        // file is rejected just like one from another file.
        if (((RealmObjectProxy)value).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
            throw new IllegalArgumentException("'value' belongs to a different Realm.");
        }
        proxyState.getRow$realm().setLink(columnInfo.siteIndex, ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex());
    }

    /**
     * Builds the table and its link column only when class_OwnCloudSite is absent. An existing
     * table is returned without checking its columns; validateTable does that.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        Table table;
        if (!transaction.hasTable("class_OwnCloudSite")) {
            table = transaction.getTable("class_OwnCloudSite");
            // addColumnLink needs the Site table as its target, so that table is created first
            // when it is missing.
            if (!transaction.hasTable("class_Site")) {
                SiteRealmProxy.initTable(transaction);
            }
            table.addColumnLink(RealmFieldType.OBJECT, "site", transaction.getTable("class_Site"));
            table.setPrimaryKey("");
        } else {
            table = transaction.getTable("class_OwnCloudSite");
        }
        return table;
    }

    /**
     * Checks in order that the table exists, that it has exactly one column, that the column is
     * named site with type OBJECT, and that class_Site exists with the link's schema. The first
     * failure throws RealmMigrationNeededException with the file path. Because the count is
     * checked first, a table with site plus one extra column fails with "expected 1 but was 2".
     */
    public static OwnCloudSiteColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_OwnCloudSite")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The OwnCloudSite class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_OwnCloudSite");
        if (table.getColumnCount() != 1) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 1 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < 1; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        final OwnCloudSiteColumnInfo columnInfo = new OwnCloudSiteColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("site")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'site' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("site") != RealmFieldType.OBJECT) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Site' for field 'site'");
        }
        if (!transaction.hasTable("class_Site")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_Site' for field 'site'");
        }
        Table table_1 = transaction.getTable("class_Site");
        // A site column that links to a table whose schema differs from class_Site fails here even
        // though its name and type already matched.
        if (!table.getLinkTarget(columnInfo.siteIndex).hasSameSchema(table_1)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmObject for field 'site': '" + table.getLinkTarget(columnInfo.siteIndex).getName() + "' expected - was '" + table_1.getName() + "'");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_OwnCloudSite";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Always creates a new row, so two calls with the same JSON give two OwnCloudSite rows; update
     * only reaches the nested Site. A missing site key leaves the link unset, an explicit null
     * clears it, and an object value becomes a Site through SiteRealmProxy.
     */
    @SuppressWarnings("cast")
    public static com.cyravia.mcm.model.OwnCloudSite createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        com.cyravia.mcm.model.OwnCloudSite obj = realm.createObject(com.cyravia.mcm.model.OwnCloudSite.class);
        final OwnCloudSiteRealmProxyInterface objProxy = (OwnCloudSiteRealmProxyInterface) obj;
        if (json.has("site")) {
            if (json.isNull("site")) {
                objProxy.realmSet$site(null);
            } else {
                com.cyravia.mcm.model.Site siteObj = SiteRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("site"), update);
                objProxy.realmSet$site(siteObj);
            }
        }
        return obj;
    }

    /**
     * Expects the reader at the start of an object and consumes it through its end. Unknown names
     * are skipped, and a nested site object is read from the same reader by SiteRealmProxy.
     */
    @SuppressWarnings("cast")
    public static com.cyravia.mcm.model.OwnCloudSite createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        com.cyravia.mcm.model.OwnCloudSite obj = realm.createObject(com.cyravia.mcm.model.OwnCloudSite.class);
        final OwnCloudSiteRealmProxyInterface objProxy = (OwnCloudSiteRealmProxyInterface) obj;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("site")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token must still be consumed, or the next nextName call would meet
                    // a value instead of a name.
                    reader.skipValue();
                    objProxy.realmSet$site(null);
                } else {
                    com.cyravia.mcm.model.Site siteObj = SiteRealmProxy.createUsingJsonStream(realm, reader);
                    objProxy.realmSet$site(siteObj);
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * Proxies of a Realm on another thread are rejected, and a proxy of a Realm with the same path
     * is returned as is. Unmanaged objects and proxies from another file go through copy.
     */
    public static com.cyravia.mcm.model.OwnCloudSite copyOrUpdate(Realm realm, com.cyravia.mcm.model.OwnCloudSite object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        com.cyravia.mcm.model.OwnCloudSite realmObject = copy(realm, object, update, cache);
        return realmObject;
    }

    public static com.cyravia.mcm.model.OwnCloudSite copy(Realm realm, com.cyravia.mcm.model.OwnCloudSite newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        com.cyravia.mcm.model.OwnCloudSite realmObject = realm.createObject(com.cyravia.mcm.model.OwnCloudSite.class);
        // The new row is cached under the source object before the link is followed, so a graph
        // that leads back to this object reuses the row instead of copying it again.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        OwnCloudSiteRealmProxyInterface realmObjectSource = (OwnCloudSiteRealmProxyInterface) newObject;
        OwnCloudSiteRealmProxyInterface realmObjectCopy = (OwnCloudSiteRealmProxyInterface) realmObject;

        com.cyravia.mcm.model.Site siteObj = realmObjectSource.realmGet$site();
        if (siteObj != null) {
            // A Site already copied in this pass is reused, so shared references to one source
            // Site end up on a single row.
            com.cyravia.mcm.model.Site cachesite = (com.cyravia.mcm.model.Site) cache.get(siteObj);
            if (cachesite != null) {
                realmObjectCopy.realmSet$site(cachesite);
            } else {
                realmObjectCopy.realmSet$site(SiteRealmProxy.copyOrUpdate(realm, siteObj, update, cache));
            }
        } else {
            realmObjectCopy.realmSet$site(null);
        }
        return realmObject;
    }

    /**
     * With maxDepth 0, the OwnCloudSite at depth 0 is copied, but its site, requested at depth 1,
     * comes back null. The cache keeps each copy with the smallest depth it was filled at. Meeting
     * the same managed object at that depth or deeper returns the copy, while meeting it shallower
     * refills the same instance so more of its links fit under maxDepth.
     */
    public static com.cyravia.mcm.model.OwnCloudSite createDetachedCopy(com.cyravia.mcm.model.OwnCloudSite realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        com.cyravia.mcm.model.OwnCloudSite standaloneObject;
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (com.cyravia.mcm.model.OwnCloudSite) cachedObject.object;
            } else {
                standaloneObject = (com.cyravia.mcm.model.OwnCloudSite) cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        } else {
            standaloneObject = new com.cyravia.mcm.model.OwnCloudSite();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, standaloneObject));
        }
        // Both casts rely on the model class itself implementing OwnCloudSiteRealmProxyInterface,
        // since standaloneObject is a plain instance, not a proxy.
        OwnCloudSiteRealmProxyInterface standaloneObjectProxy = (OwnCloudSiteRealmProxyInterface) standaloneObject;
        OwnCloudSiteRealmProxyInterface realmObjectSourceProxy = (OwnCloudSiteRealmProxyInterface) realmObject;

        // Deep copy of site
        standaloneObjectProxy.realmSet$site(SiteRealmProxy.createDetachedCopy(realmObjectSourceProxy.realmGet$site(), currentDepth + 1, maxDepth, cache));
        return standaloneObject;
    }

    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("OwnCloudSite = [");
        stringBuilder.append("{site:");
        // Only whether the link is set is printed, giving OwnCloudSite = [{site:Site}] or
        // OwnCloudSite = [{site:null}].
        stringBuilder.append(realmGet$site() != null ? "Site" : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Mixes path, table name and row index with the multipliers 17 and 31, folding the 64-bit
     * index by XOR of its halves, so it uses the same fields that equals compares.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Proxies from different instances of one Realm file are equal when they point at the same row
     * of the same table.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OwnCloudSiteRealmProxy aOwnCloudSite = (OwnCloudSiteRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aOwnCloudSite.proxyState.getRealm$realm().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aOwnCloudSite.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.getRow$realm().getIndex() != aOwnCloudSite.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
