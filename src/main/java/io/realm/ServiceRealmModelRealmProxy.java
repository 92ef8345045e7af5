/*
 * Backs a ServiceRealmModel with one row of the "class_ServiceRealmModel" table, which has an int
 * primary key "id" and four link-list columns pointing to ProductRealm or OrderRealm rows.
 * ServiceRealmModelColumnInfo looks up the column indices once, and the proxy's accessors use them
 * to read and write the row held in proxyState, keeping one RealmList wrapper per list. Static
 * helpers create or check the table schema, build objects from a JSONObject or a streaming
 * JsonReader, copy unmanaged objects in (copyOrUpdate hands off to copy or update), and make
 * unmanaged copies of managed ones. The recursive copies share a cache map, so an object reached
 * twice maps to one result. Callers must set the realm and row on proxyState before using any
 * accessor.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.LinkView;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.dorvovio.matrix.model.catalog.realmModel.OrderRealm;
import pl.dorvovio.matrix.model.catalog.realmModel.ProductRealm;
import pl.dorvovio.matrix.model.catalog.realmModel.ServiceRealmModel;

/**
 * Stands in for a managed ServiceRealmModel. Every field read or write goes to the row in
 * proxyState rather than to the inherited fields, so an instance is only usable once it is bound
 * to a row.
 */
public class ServiceRealmModelRealmProxy extends pl.dorvovio.matrix.model.catalog.realmModel.ServiceRealmModel
implements RealmObjectProxy, ServiceRealmModelRealmProxyInterface {

/**
 * Turns each field name into a column index once per table, so the accessors can use numbers
 * instead of looking up names on every call. The same indices are also stored in a name-keyed map
 * through setIndicesMap, so they can be looked up by field name.
 */
static final class ServiceRealmModelColumnInfo extends ColumnInfo {
public final long idIndex;
public final long productCatalogIndex;
public final long workspaceListIndex;
public final long operOrdersListIndex;
public final long approvalOrderListIndex;
ServiceRealmModelColumnInfo(String path, Table table) {
// The initial capacity of 5 matches the five columns registered below.
final Map<String, Long> indicesMap = new HashMap<String, Long>(5);
this.idIndex = getValidColumnIndex(path, table, "ServiceRealmModel", "id");
indicesMap.put("id", this.idIndex);
this.productCatalogIndex = getValidColumnIndex(path, table, "ServiceRealmModel", "productCatalog");
indicesMap.put("productCatalog", this.productCatalogIndex);
this.workspaceListIndex = getValidColumnIndex(path, table, "ServiceRealmModel", "workspaceList");
indicesMap.put("workspaceList", this.workspaceListIndex);
this.operOrdersListIndex = getValidColumnIndex(path, table, "ServiceRealmModel", "operOrdersList");
indicesMap.put("operOrdersList", this.operOrdersListIndex);
this.approvalOrderListIndex = getValidColumnIndex(path, table, "ServiceRealmModel", "approvalOrderList");
indicesMap.put("approvalOrderList", this.approvalOrderListIndex);
setIndicesMap(indicesMap);
}}

    /**
     * Comes from the schema's shared column info. The constructor casts it, so passing any other
     * ColumnInfo subtype fails there with a ClassCastException.
     */
    private final ServiceRealmModelColumnInfo columnInfo;
    /**
     * Holds the Realm and row this proxy reads from. Both are null-free only after a caller sets
     * them, which createOrUpdateUsingJsonObject and copyOrUpdate do right after construction.
     */
    private final ProxyState proxyState;
    /**
     * These four fields stay null until the matching getter first runs, then keep the wrapper it
     * built. Setters write the LinkView directly and do not replace these fields, so a cached
     * wrapper still shows the new links.
     */
    private RealmList<ProductRealm> productCatalogRealmList;
    private RealmList<ProductRealm> workspaceListRealmList;
    private RealmList<OrderRealm> operOrdersListRealmList;
    private RealmList<OrderRealm> approvalOrderListRealmList;
    /**
     * Lists the field names in the same order as initTable adds the columns.
     */
    private static final List<String> FIELD_NAMES;
    static {
            List<String> fieldNames = new ArrayList<String>();
            fieldNames.add("id");
            fieldNames.add("productCatalog");
            fieldNames.add("workspaceList");
            fieldNames.add("operOrdersList");
            fieldNames.add("approvalOrderList");
            FIELD_NAMES = Collections.unmodifiableList(fieldNames);
            }

            /**
             * Does not bind to a row. Each accessor calls proxyState.getRow$realm(), so that row
             * has to be set before any getter or setter runs.
             */
            ServiceRealmModelRealmProxy(ColumnInfo columnInfo)
            {
            this.columnInfo = (ServiceRealmModelColumnInfo) columnInfo;
            this.proxyState = new ProxyState(ServiceRealmModel.class);
            }

            @Override
            @SuppressWarnings("cast")
            public int realmGet$id() {
            // Checks that the owning Realm is still usable before touching the row, so reading
            // from a closed instance fails here and not deep inside the row access.
            proxyState.getRealm$realm().checkIfValid();
            // The column stores a long, which is narrowed to int here. realmSet$id only ever
            // writes int values, so a value written through this proxy reads back unchanged.
            return (int) proxyState.getRow$realm().getLong(columnInfo.idIndex);
            }

            @Override
            public void realmSet$id(int value) {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setLong(columnInfo.idIndex, (long) value);
            }

            @Override
    public RealmList<ProductRealm> realmGet$productCatalog() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (productCatalogRealmList != null) {
        return productCatalogRealmList;
        } else {
        // The LinkView is a live view of the row's link column, not a snapshot. Adding to or
        // clearing the RealmList built on it changes the stored links.
        LinkView linkView = proxyState.getRow$realm().getLinkList(columnInfo.productCatalogIndex);
        productCatalogRealmList = new RealmList<ProductRealm>(ProductRealm.class, linkView, proxyState.getRealm$realm());
        return productCatalogRealmList;
        }
        }

            @Override
        public void realmSet$productCatalog(RealmList<ProductRealm> value) {
            proxyState.getRealm$realm().checkIfValid();
            // The links are cleared before the null check, so passing null leaves an empty link
            // list rather than a null field. For example, setting null on a row that had 3
            // products leaves 0 links.
            LinkView links = proxyState.getRow$realm().getLinkList(columnInfo.productCatalogIndex);
        links.clear();
            if (value == null) {
            return;
        }
            for (RealmModel linkedObject : value) {
                // Each element is checked as the loop reaches it. If an exception is thrown
                // partway through, the links stay cleared and hold only the elements added before
                // the bad one.
                if (!(RealmObject.isValid(linkedObject))) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
                // The realms are compared by reference, so the element must come from this same
                // Realm instance; a row index from another instance would point into a different
                // table.
                if (((RealmObjectProxy)linkedObject).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
                // Only the target row's index is stored, so the link refers to the row and not to
                // the Java object passed in.
                links.add(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }

            /**
             * Stores ProductRealm links in its own column and cache field, separate from
             * productCatalog. The same product rows can appear in both lists, and clearing one
             * list leaves the other unchanged.
             */
            @Override
    public RealmList<ProductRealm> realmGet$workspaceList() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (workspaceListRealmList != null) {
        return workspaceListRealmList;
        } else {
        // The wrapper is built on first access and reused by later calls, in the same way as for
        // productCatalog.
        LinkView linkView = proxyState.getRow$realm().getLinkList(columnInfo.workspaceListIndex);
        workspaceListRealmList = new RealmList<ProductRealm>(ProductRealm.class, linkView, proxyState.getRealm$realm());
        return workspaceListRealmList;
        }
        }

            /**
             * Clears first, then checks each element is valid and comes from this Realm before
             * adding its row index. A null value leaves the list empty.
             */
            @Override
        public void realmSet$workspaceList(RealmList<ProductRealm> value) {
            proxyState.getRealm$realm().checkIfValid();
            LinkView links = proxyState.getRow$realm().getLinkList(columnInfo.workspaceListIndex);
        links.clear();
            if (value == null) {
            return;
        }
            for (RealmModel linkedObject : value) {
                if (!(RealmObject.isValid(linkedObject))) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
                if (((RealmObjectProxy)linkedObject).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
                links.add(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }

            /**
             * Holds OrderRealm links, independent of approvalOrderList even though both lists
             * point at the same target table.
             */
            @Override
    public RealmList<OrderRealm> realmGet$operOrdersList() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (operOrdersListRealmList != null) {
        return operOrdersListRealmList;
        } else {
        // Built on first access over the operOrdersList link column and then cached in
        // operOrdersListRealmList.
        LinkView linkView = proxyState.getRow$realm().getLinkList(columnInfo.operOrdersListIndex);
        operOrdersListRealmList = new RealmList<OrderRealm>(OrderRealm.class, linkView, proxyState.getRealm$realm());
        return operOrdersListRealmList;
        }
        }

            /**
             * Same replace-all behaviour as the product list setters: clear, then check each
             * element and add its row index. A null value leaves the list empty.
             */
            @Override
        public void realmSet$operOrdersList(RealmList<OrderRealm> value) {
            proxyState.getRealm$realm().checkIfValid();
            LinkView links = proxyState.getRow$realm().getLinkList(columnInfo.operOrdersListIndex);
        links.clear();
            if (value == null) {
            return;
        }
            for (RealmModel linkedObject : value) {
                if (!(RealmObject.isValid(linkedObject))) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
                if (((RealmObjectProxy)linkedObject).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
                links.add(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }

            /**
             * The second OrderRealm list, with its own column and its own cached wrapper.
             */
            @Override
    public RealmList<OrderRealm> realmGet$approvalOrderList() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (approvalOrderListRealmList != null) {
        return approvalOrderListRealmList;
        } else {
        LinkView linkView = proxyState.getRow$realm().getLinkList(columnInfo.approvalOrderListIndex);
        approvalOrderListRealmList = new RealmList<OrderRealm>(OrderRealm.class, linkView, proxyState.getRealm$realm());
        return approvalOrderListRealmList;
        }
        }

            /**
             * Replaces every link in approvalOrderList. If an element fails validation, only the
             * elements before it stay linked.
             */
            @Override
        public void realmSet$approvalOrderList(RealmList<OrderRealm> value) {
            proxyState.getRealm$realm().checkIfValid();
            LinkView links = proxyState.getRow$realm().getLinkList(columnInfo.approvalOrderListIndex);
        links.clear();
            if (value == null) {
            return;
        }
            for (RealmModel linkedObject : value) {
                if (!(RealmObject.isValid(linkedObject))) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
                if (((RealmObjectProxy)linkedObject).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
                links.add(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }

/**
 * Creates the table only when it is absent; otherwise it returns the existing table without
 * checking its columns, which validateTable does. Each linked table is created before the link
 * column that points at it, because addColumnLink needs the target table.
 */
public static Table initTable(ImplicitTransaction transaction) {
        // The columns are added in the order id, productCatalog, workspaceList, operOrdersList,
        // approvalOrderList, matching FIELD_NAMES.
        if (!transaction.hasTable("class_ServiceRealmModel")) {
        Table table = transaction.getTable("class_ServiceRealmModel");
            table.addColumn(RealmFieldType.INTEGER, "id", false);
        if (!transaction.hasTable("class_ProductRealm")) {
        ProductRealmRealmProxy.initTable(transaction);
        }
            table.addColumnLink(RealmFieldType.LIST, "productCatalog", transaction.getTable("class_ProductRealm"));
        // After the first check has created class_ProductRealm, this second check finds it
        // present, so ProductRealmRealmProxy.initTable runs at most once here.
        if (!transaction.hasTable("class_ProductRealm")) {
        ProductRealmRealmProxy.initTable(transaction);
        }
            table.addColumnLink(RealmFieldType.LIST, "workspaceList", transaction.getTable("class_ProductRealm"));
        if (!transaction.hasTable("class_OrderRealm")) {
        OrderRealmRealmProxy.initTable(transaction);
        }
            table.addColumnLink(RealmFieldType.LIST, "operOrdersList", transaction.getTable("class_OrderRealm"));
        // The same applies to class_OrderRealm: the earlier check has already created it if
        // needed.
        if (!transaction.hasTable("class_OrderRealm")) {
        OrderRealmRealmProxy.initTable(transaction);
        }
            table.addColumnLink(RealmFieldType.LIST, "approvalOrderList", transaction.getTable("class_OrderRealm"));
            // Adds a search index and marks id as the primary key. validateTable later requires
            // both of these, and the primary-key lookups in createOrUpdateUsingJsonObject and
            // copyOrUpdate search this column.
            table.addSearchIndex(table.getColumnIndex("id"));
            table.setPrimaryKey("id");
        return table;

        }
        return transaction.getTable("class_ServiceRealmModel");

        }

/**
 * Checks an existing table against the expected schema, stopping at the first mismatch, and
 * returns the resolved column indices for the accessors. For example, a table with 6 columns fails
 * at the count check before any name is looked at.
 */
public static ServiceRealmModelColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_ServiceRealmModel")) {
        throw new RealmMigrationNeededException(transaction.getPath(), "The ServiceRealmModel class is missing from the schema for this Realm.");

        }
        Table table = transaction.getTable("class_ServiceRealmModel");
        // The exact count of five rejects both extra and missing columns before any names are
        // compared.
        if (table.getColumnCount() != 5) {
        throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 5 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Reading only indices 0 to 4 is safe because the count was just confirmed to be exactly
        // 5.
        for (long i = 0; i < 5; i++) {
        columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the per-field checks, so the constructor's own name lookups run first. The
        // indices it resolves are the ones used in the link-target comparisons below.
        final ServiceRealmModelColumnInfo columnInfo = new ServiceRealmModelColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("id")) {
        throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'id' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("id") != RealmFieldType.INTEGER) {
        throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'id' in existing Realm file.");
        }
        // A nullable id column is accepted only when no row holds null; findFirstNull returns -1
        // when no such row exists.
        if (table.isColumnNullable(columnInfo.idIndex)) {
        if (table.findFirstNull(columnInfo.idIndex) != -1L) {
        throw new IllegalStateException("Cannot migrate an object with null value in field 'id'. Either maintain the same type for primary key field 'id', or remove the object with null value before migration.");
        }
        }
        // The primary-key column is compared by index, so a key on any other column fails the
        // check even if an id column exists.
        if (table.getPrimaryKey() != table.getColumnIndex("id")) {
        throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'id' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("id"))) {
        throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'id' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        // Each list field is checked in the same order: the column exists, it has type LIST, the
        // target class table exists, and the link target has the same schema as that table.
        if (!columnTypes.containsKey("productCatalog")) {
        throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'productCatalog'");
        }
        if (columnTypes.get("productCatalog") != RealmFieldType.LIST) {
        throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'ProductRealm' for field 'productCatalog'");
        }
        if (!transaction.hasTable("class_ProductRealm")) {
        throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_ProductRealm' for field 'productCatalog'");
        }
        Table table_1 = transaction.getTable("class_ProductRealm");
        // Compares the table this column actually links to with the expected class table, so a
        // list that points at the wrong class is rejected even though its type is LIST.
        if (!table.getLinkTarget(columnInfo.productCatalogIndex).hasSameSchema(table_1)) {
        throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'productCatalog': '" + table.getLinkTarget(columnInfo.productCatalogIndex).getName() + "' expected - was '" + table_1.getName() + "'");
        }
        if (!columnTypes.containsKey("workspaceList")) {
        throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'workspaceList'");
        }
        if (columnTypes.get("workspaceList") != RealmFieldType.LIST) {
        throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'ProductRealm' for field 'workspaceList'");
        }
        if (!transaction.hasTable("class_ProductRealm")) {
        throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_ProductRealm' for field 'workspaceList'");
        }
        Table table_2 = transaction.getTable("class_ProductRealm");
        if (!table.getLinkTarget(columnInfo.workspaceListIndex).hasSameSchema(table_2)) {
        throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'workspaceList': '" + table.getLinkTarget(columnInfo.workspaceListIndex).getName() + "' expected - was '" + table_2.getName() + "'");
        }
        if (!columnTypes.containsKey("operOrdersList")) {
        throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'operOrdersList'");
        }
        if (columnTypes.get("operOrdersList") != RealmFieldType.LIST) {
        throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'OrderRealm' for field 'operOrdersList'");
        }
        if (!transaction.hasTable("class_OrderRealm")) {
        throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_OrderRealm' for field 'operOrdersList'");
        }
        Table table_3 = transaction.getTable("class_OrderRealm");
        if (!table.getLinkTarget(columnInfo.operOrdersListIndex).hasSameSchema(table_3)) {
        throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'operOrdersList': '" + table.getLinkTarget(columnInfo.operOrdersListIndex).getName() + "' expected - was '" + table_3.getName() + "'");
        }
        if (!columnTypes.containsKey("approvalOrderList")) {
        throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'approvalOrderList'");
        }
        if (columnTypes.get("approvalOrderList") != RealmFieldType.LIST) {
        throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'OrderRealm' for field 'approvalOrderList'");
        }
        if (!transaction.hasTable("class_OrderRealm")) {
        throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_OrderRealm' for field 'approvalOrderList'");
        }
        Table table_4 = transaction.getTable("class_OrderRealm");
        if (!table.getLinkTarget(columnInfo.approvalOrderListIndex).hasSameSchema(table_4)) {
        throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'approvalOrderList': '" + table.getLinkTarget(columnInfo.approvalOrderListIndex).getName() + "' expected - was '" + table_4.getName() + "'");
        }
        // The returned indices are the ones every proxy for this class reads through.
        return columnInfo;
        }

        /**
         * Matches the name used by initTable and validateTable.
         */
        public static String getTableName() {
        return "class_ServiceRealmModel";
        }

        /**
         * The list cannot be modified, so callers cannot change the shared static field order.
         */
        public static List<String> getFieldNames() {
        return FIELD_NAMES;
        }

/**
 * With update true, finds the existing row by id and wraps it in a new proxy; otherwise it creates
 * a new row. It then writes only the keys present in the JSON and leaves the others untouched. For
 * example, {"id":7,"productCatalog":[{}]} with row 7 present clears and refills productCatalog but
 * keeps the other three lists.
 */
@SuppressWarnings("cast")
        public static pl.dorvovio.matrix.model.catalog.realmModel.ServiceRealmModel createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        pl.dorvovio.matrix.model.catalog.realmModel.ServiceRealmModel obj = null;
        if (update) {
        Table table = realm.getTable(pl.dorvovio.matrix.model.catalog.realmModel.ServiceRealmModel.class);
        long pkColumnIndex = table.getPrimaryKey();
        long rowIndex = -1L;
        // org.json's isNull is true both for a missing key and for an explicit null. In either
        // case rowIndex stays -1 and the code falls through to creating a new object.
        if (!json.isNull("id")) {
        rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("id"));
        }
        if (rowIndex != -1L) {
        // The proxy is created unbound, and its realm and row are set straight after, before any
        // accessor runs.
        obj = new ServiceRealmModelRealmProxy(realm.schema.getColumnInfo(pl.dorvovio.matrix.model.catalog.realmModel.ServiceRealmModel.class));
        ((RealmObjectProxy)obj).realmGet$proxyState().setRealm$realm(realm);
        ((RealmObjectProxy)obj).realmGet$proxyState().setRow$realm(table.getUncheckedRow(rowIndex));
        }
        }
            // Handles three cases when no row was found: an explicit null id, a numeric id passed
            // as the primary key value, or no id key at all, which uses the default createObject.
            if (obj == null) {
        if (json.has("id")) {
        if (json.isNull("id")) {
        obj = realm.createObject(pl.dorvovio.matrix.model.catalog.realmModel.ServiceRealmModel.class, null);
        } else {
        obj = realm.createObject(pl.dorvovio.matrix.model.catalog.realmModel.ServiceRealmModel.class, json.getInt("id"));
        }
        } else {
        obj = realm.createObject(pl.dorvovio.matrix.model.catalog.realmModel.ServiceRealmModel.class);
        }
        }
            // Writes id again on the object it just created or found. This writes the same value,
            // and it also rejects an explicit null.
            if (json.has("id")) {
         {
            if (json.isNull("id")) {
                throw new IllegalArgumentException("Trying to set non-nullable field id to null.");
            }
            ((ServiceRealmModelRealmProxyInterface) obj).realmSet$id((int) json.getInt("id"));
        }
        }
            if (json.has("productCatalog")) {
        // A JSON null calls the setter with null, which leaves the list empty. A JSON array clears
        // the list and then adds one element per entry, in array order.
        if (json.isNull("productCatalog")) {
        ((ServiceRealmModelRealmProxyInterface) obj).realmSet$productCatalog(null);
        } else {
        ((ServiceRealmModelRealmProxyInterface) obj).realmGet$productCatalog().clear();
        JSONArray array = json.getJSONArray("productCatalog");
        for (int i = 0; i < array.length(); i++) {
        // Each nested object is built recursively with the same update flag, so with update true
        // an entry whose key matches an existing product reuses that row.
        ProductRealm item = ProductRealmRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
        ((ServiceRealmModelRealmProxyInterface) obj).realmGet$productCatalog().add(item);
        }
        }
        }
            if (json.has("workspaceList")) {
        if (json.isNull("workspaceList")) {
        ((ServiceRealmModelRealmProxyInterface) obj).realmSet$workspaceList(null);
        } else {
        ((ServiceRealmModelRealmProxyInterface) obj).realmGet$workspaceList().clear();
        JSONArray array = json.getJSONArray("workspaceList");
        for (int i = 0; i < array.length(); i++) {
        // workspaceList is rebuilt in the same way from its own array, independently of
        // productCatalog.
        ProductRealm item = ProductRealmRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
        ((ServiceRealmModelRealmProxyInterface) obj).realmGet$workspaceList().add(item);
        }
        }
        }
            if (json.has("operOrdersList")) {
        if (json.isNull("operOrdersList")) {
        ((ServiceRealmModelRealmProxyInterface) obj).realmSet$operOrdersList(null);
        } else {
        ((ServiceRealmModelRealmProxyInterface) obj).realmGet$operOrdersList().clear();
        JSONArray array = json.getJSONArray("operOrdersList");
        for (int i = 0; i < array.length(); i++) {
        // OrderRealm entries are built through OrderRealmRealmProxy with the same update flag.
        OrderRealm item = OrderRealmRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
        ((ServiceRealmModelRealmProxyInterface) obj).realmGet$operOrdersList().add(item);
        }
        }
        }
            if (json.has("approvalOrderList")) {
        if (json.isNull("approvalOrderList")) {
        ((ServiceRealmModelRealmProxyInterface) obj).realmSet$approvalOrderList(null);
        } else {
        ((ServiceRealmModelRealmProxyInterface) obj).realmGet$approvalOrderList().clear();
        JSONArray array = json.getJSONArray("approvalOrderList");
        for (int i = 0; i < array.length(); i++) {
        // approvalOrderList entries are built in the same way, independently of operOrdersList.
        OrderRealm item = OrderRealmRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
        ((ServiceRealmModelRealmProxyInterface) obj).realmGet$approvalOrderList().add(item);
        }
        }
        }
        return obj;
        }

        /**
         * Creates the object first, without a primary key value, then reads the fields in whatever
         * order the stream gives them. There is no update lookup here, so every call adds a new
         * row.
         */
        public static pl.dorvovio.matrix.model.catalog.realmModel.ServiceRealmModel createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        pl.dorvovio.matrix.model.catalog.realmModel.ServiceRealmModel obj = realm.createObject(pl.dorvovio.matrix.model.catalog.realmModel.ServiceRealmModel.class);
        reader.beginObject();
        while (reader.hasNext()) {
        String name = reader.nextName();
        if (name.equals("id")) {
        // skipValue consumes the null token before the exception is thrown, which leaves the
        // reader positioned after the value.
        if (reader.peek() == JsonToken.NULL) {
        reader.skipValue();
        throw new IllegalArgumentException("Trying to set non-nullable field id to null.");
        } else {
        ((ServiceRealmModelRealmProxyInterface) obj).realmSet$id((int) reader.nextInt());
        }
        } else if (name.equals("productCatalog")) {
        if (reader.peek() == JsonToken.NULL) {
        reader.skipValue();
        ((ServiceRealmModelRealmProxyInterface) obj).realmSet$productCatalog(null);
        } else {
        // Each nested call reads exactly one JSON object, so the loop runs once per array element
        // until hasNext reports the end of the array.
        reader.beginArray();
        while (reader.hasNext()) {
        ProductRealm item = ProductRealmRealmProxy.createUsingJsonStream(realm, reader);
        ((ServiceRealmModelRealmProxyInterface) obj).realmGet$productCatalog().add(item);
        }
        // Must match the beginArray above; a missing close bracket makes the reader throw here.
        reader.endArray();
        }
        } else if (name.equals("workspaceList")) {
        if (reader.peek() == JsonToken.NULL) {
        reader.skipValue();
        ((ServiceRealmModelRealmProxyInterface) obj).realmSet$workspaceList(null);
        } else {
        reader.beginArray();
        while (reader.hasNext()) {
        ProductRealm item = ProductRealmRealmProxy.createUsingJsonStream(realm, reader);
        ((ServiceRealmModelRealmProxyInterface) obj).realmGet$workspaceList().add(item);
        }
        reader.endArray();
        }
        } else if (name.equals("operOrdersList")) {
        if (reader.peek() == JsonToken.NULL) {
        reader.skipValue();
        ((ServiceRealmModelRealmProxyInterface) obj).realmSet$operOrdersList(null);
        } else {
        reader.beginArray();
        while (reader.hasNext()) {
        OrderRealm item = OrderRealmRealmProxy.createUsingJsonStream(realm, reader);
        ((ServiceRealmModelRealmProxyInterface) obj).realmGet$operOrdersList().add(item);
        }
        reader.endArray();
        }
        } else if (name.equals("approvalOrderList")) {
        if (reader.peek() == JsonToken.NULL) {
        reader.skipValue();
        ((ServiceRealmModelRealmProxyInterface) obj).realmSet$approvalOrderList(null);
        } else {
        reader.beginArray();
        while (reader.hasNext()) {
        OrderRealm item = OrderRealmRealmProxy.createUsingJsonStream(realm, reader);
        ((ServiceRealmModelRealmProxyInterface) obj).realmGet$approvalOrderList().add(item);
        }
        reader.endArray();
        }
        } else {
        // Unknown keys are skipped whole, including nested objects or arrays, so extra JSON fields
        // do not break parsing.
        reader.skipValue();
        }
        }
        // Consumes the closing brace so that a caller reading an enclosing array can move on to
        // the next element.
        reader.endObject();
        return obj;
        }

        /**
         * Rejects objects owned by a Realm on another thread, and returns unchanged an object
         * already managed by a Realm at the same path. Otherwise, with update true, it looks up
         * the row by id and overwrites that row, or copies into a new row when no row matches.
         */
        public static pl.dorvovio.matrix.model.catalog.realmModel.ServiceRealmModel copyOrUpdate(Realm realm, pl.dorvovio.matrix.model.catalog.realmModel.ServiceRealmModel object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // Thread ids are compared only when the object is a proxy bound to a realm; plain
        // unmanaged objects skip both of these checks.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
        throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // The Realm path is compared, not the instance, so an object from another instance of the
        // same file on this thread is also returned without copying.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
        return object;
        }
        pl.dorvovio.matrix.model.catalog.realmModel.ServiceRealmModel realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
        Table table = realm.getTable(pl.dorvovio.matrix.model.catalog.realmModel.ServiceRealmModel.class);
        long pkColumnIndex = table.getPrimaryKey();
        // On an unmanaged object this reads the plain field value, which is the primary key to
        // look up.
        long rowIndex = table.findFirstLong(pkColumnIndex, ((ServiceRealmModelRealmProxyInterface)object).realmGet$id());
        if (rowIndex != -1L) {
            realmObject = new ServiceRealmModelRealmProxy(realm.schema.getColumnInfo(pl.dorvovio.matrix.model.catalog.realmModel.ServiceRealmModel.class));
            ((RealmObjectProxy)realmObject).realmGet$proxyState().setRealm$realm(realm);
            ((RealmObjectProxy)realmObject).realmGet$proxyState().setRow$realm(table.getUncheckedRow(rowIndex));
            // The object is registered before update recurses, so a nested reference back to the
            // same source object resolves to this row instead of starting a second update.
            cache.put(object, (RealmObjectProxy) realmObject);
        } else {
            // The fallback to copy still passes the caller's original update flag, so nested
            // objects inside the copy can still match existing rows.
            canUpdate = false;
        }
        }
        if (canUpdate) {
        return update(realm, realmObject, object, cache);
        } else {
        return copy(realm, object, update, cache);
        }
        }

        /**
         * Creates a new row keyed by the source's id and registers it in the cache before copying
         * any lists, so a cycle that leads back to newObject reuses this row. A null list on the
         * source leaves the new row's list empty.
         */
        public static pl.dorvovio.matrix.model.catalog.realmModel.ServiceRealmModel copy(Realm realm, pl.dorvovio.matrix.model.catalog.realmModel.ServiceRealmModel newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        pl.dorvovio.matrix.model.catalog.realmModel.ServiceRealmModel realmObject = realm.createObject(pl.dorvovio.matrix.model.catalog.realmModel.ServiceRealmModel.class, ((ServiceRealmModelRealmProxyInterface)newObject).realmGet$id());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((ServiceRealmModelRealmProxyInterface) realmObject).realmSet$id(((ServiceRealmModelRealmProxyInterface) newObject).realmGet$id());
        RealmList<ProductRealm> productCatalogList = ((ServiceRealmModelRealmProxyInterface) newObject).realmGet$productCatalog();
        if (productCatalogList != null) {
        RealmList<ProductRealm> productCatalogRealmList = ((ServiceRealmModelRealmProxyInterface) realmObject).realmGet$productCatalog();
        for (int i = 0; i < productCatalogList.size(); i++) {
            ProductRealm productCatalogItem = productCatalogList.get(i);
            // A linked object that was already copied earlier in this operation is reused, so an
            // item appearing in two lists, or twice in one list, maps to a single row.
            ProductRealm cacheproductCatalog = (ProductRealm) cache.get(productCatalogItem);
            if (cacheproductCatalog != null) {
                productCatalogRealmList.add(cacheproductCatalog);
            } else {
                // An item not yet seen is copied or updated recursively, and that call adds it to
                // the shared cache.
                productCatalogRealmList.add(ProductRealmRealmProxy.copyOrUpdate(realm, productCatalogList.get(i), update, cache));
            }
        }
        }
        RealmList<ProductRealm> workspaceListList = ((ServiceRealmModelRealmProxyInterface) newObject).realmGet$workspaceList();
        if (workspaceListList != null) {
        RealmList<ProductRealm> workspaceListRealmList = ((ServiceRealmModelRealmProxyInterface) realmObject).realmGet$workspaceList();
        for (int i = 0; i < workspaceListList.size(); i++) {
            ProductRealm workspaceListItem = workspaceListList.get(i);
            ProductRealm cacheworkspaceList = (ProductRealm) cache.get(workspaceListItem);
            if (cacheworkspaceList != null) {
                workspaceListRealmList.add(cacheworkspaceList);
            } else {
                // Same cache-then-recurse rule as for productCatalog.
                workspaceListRealmList.add(ProductRealmRealmProxy.copyOrUpdate(realm, workspaceListList.get(i), update, cache));
            }
        }
        }
        RealmList<OrderRealm> operOrdersListList = ((ServiceRealmModelRealmProxyInterface) newObject).realmGet$operOrdersList();
        if (operOrdersListList != null) {
        RealmList<OrderRealm> operOrdersListRealmList = ((ServiceRealmModelRealmProxyInterface) realmObject).realmGet$operOrdersList();
        for (int i = 0; i < operOrdersListList.size(); i++) {
            OrderRealm operOrdersListItem = operOrdersListList.get(i);
            OrderRealm cacheoperOrdersList = (OrderRealm) cache.get(operOrdersListItem);
            if (cacheoperOrdersList != null) {
                operOrdersListRealmList.add(cacheoperOrdersList);
            } else {
                // OrderRealm items go through OrderRealmRealmProxy.copyOrUpdate with the caller's
                // update flag.
                operOrdersListRealmList.add(OrderRealmRealmProxy.copyOrUpdate(realm, operOrdersListList.get(i), update, cache));
            }
        }
        }
        RealmList<OrderRealm> approvalOrderListList = ((ServiceRealmModelRealmProxyInterface) newObject).realmGet$approvalOrderList();
        if (approvalOrderListList != null) {
        RealmList<OrderRealm> approvalOrderListRealmList = ((ServiceRealmModelRealmProxyInterface) realmObject).realmGet$approvalOrderList();
        for (int i = 0; i < approvalOrderListList.size(); i++) {
            OrderRealm approvalOrderListItem = approvalOrderListList.get(i);
            OrderRealm cacheapprovalOrderList = (OrderRealm) cache.get(approvalOrderListItem);
            if (cacheapprovalOrderList != null) {
                approvalOrderListRealmList.add(cacheapprovalOrderList);
            } else {
                // Same pattern, which keeps shared OrderRealm objects as single rows.
                approvalOrderListRealmList.add(OrderRealmRealmProxy.copyOrUpdate(realm, approvalOrderListList.get(i), update, cache));
            }
        }
        }
        return realmObject;
        }

        /**
         * Builds an unmanaged copy down to maxDepth levels of links. At depth maxDepth all four
         * lists are set to null. For example, with currentDepth 0 and maxDepth 0 only id is copied
         * and every list is null; with maxDepth 1 the lists are filled with item copies made at
         * depth 1.
         */
        public static pl.dorvovio.matrix.model.catalog.realmModel.ServiceRealmModel createDetachedCopy(pl.dorvovio.matrix.model.catalog.realmModel.ServiceRealmModel realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Returns null for a null source or a depth past the limit. The loops below always pass
        // currentDepth + 1, which is at most maxDepth, so list items do not receive null because
        // of depth.
        if (currentDepth > maxDepth || realmObject == null) {
        return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        pl.dorvovio.matrix.model.catalog.realmModel.ServiceRealmModel standaloneObject;
        if (cachedObject != null) {
        // A cached copy made at the same or a shallower depth already holds at least as many
        // levels, so it is returned as is. If the object is now reached at a shallower depth, the
        // same instance is reused, its fields are refilled one level deeper, and minDepth is
        // updated.
        if (currentDepth >= cachedObject.minDepth) {
        return (pl.dorvovio.matrix.model.catalog.realmModel.ServiceRealmModel)cachedObject.object;
        }
        standaloneObject = (pl.dorvovio.matrix.model.catalog.realmModel.ServiceRealmModel)cachedObject.object;
        cachedObject.minDepth = currentDepth;
        } else {
        standaloneObject = new pl.dorvovio.matrix.model.catalog.realmModel.ServiceRealmModel();
        // Registered before the lists are filled, so a cycle back to this object returns the copy
        // under construction instead of recursing forever.
        cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, standaloneObject));
        }
        ((ServiceRealmModelRealmProxyInterface) standaloneObject).realmSet$id(((ServiceRealmModelRealmProxyInterface) realmObject).realmGet$id());
         if (currentDepth == maxDepth) {
        ((ServiceRealmModelRealmProxyInterface) standaloneObject).realmSet$productCatalog(null);
         } else {
        RealmList<ProductRealm> managedproductCatalogList = ((ServiceRealmModelRealmProxyInterface) realmObject).realmGet$productCatalog();
        // A fresh unmanaged RealmList is attached to the copy, and items are added to it
        // afterwards; the copy shares nothing with the managed list.
        RealmList<ProductRealm> standaloneproductCatalogList = new RealmList<ProductRealm>();
        ((ServiceRealmModelRealmProxyInterface) standaloneObject).realmSet$productCatalog(standaloneproductCatalogList);
        int nextDepth = currentDepth + 1;
        int size = managedproductCatalogList.size();
        for (int i = 0; i < size; i++) {
            // nextDepth counts how far this item is from the root. For example, with currentDepth
            // 0 and maxDepth 2, these items are copied at depth 1, and their own links at depth 2.
            ProductRealm item = ProductRealmRealmProxy.createDetachedCopy(managedproductCatalogList.get(i), nextDepth, maxDepth, cache);
            standaloneproductCatalogList.add(item);
        }
        }
         // The depth check is the same for each list, so at maxDepth all four are null together.
         if (currentDepth == maxDepth) {
        ((ServiceRealmModelRealmProxyInterface) standaloneObject).realmSet$workspaceList(null);
         } else {
        RealmList<ProductRealm> managedworkspaceListList = ((ServiceRealmModelRealmProxyInterface) realmObject).realmGet$workspaceList();
        RealmList<ProductRealm> standaloneworkspaceListList = new RealmList<ProductRealm>();
        ((ServiceRealmModelRealmProxyInterface) standaloneObject).realmSet$workspaceList(standaloneworkspaceListList);
        int nextDepth = currentDepth + 1;
        int size = managedworkspaceListList.size();
        for (int i = 0; i < size; i++) {
            // Items are copied in the managed list's order, so the copy keeps the original
            // ordering.
            ProductRealm item = ProductRealmRealmProxy.createDetachedCopy(managedworkspaceListList.get(i), nextDepth, maxDepth, cache);
            standaloneworkspaceListList.add(item);
        }
        }
         if (currentDepth == maxDepth) {
        ((ServiceRealmModelRealmProxyInterface) standaloneObject).realmSet$operOrdersList(null);
         } else {
        RealmList<OrderRealm> managedoperOrdersListList = ((ServiceRealmModelRealmProxyInterface) realmObject).realmGet$operOrdersList();
        RealmList<OrderRealm> standaloneoperOrdersListList = new RealmList<OrderRealm>();
        ((ServiceRealmModelRealmProxyInterface) standaloneObject).realmSet$operOrdersList(standaloneoperOrdersListList);
        int nextDepth = currentDepth + 1;
        int size = managedoperOrdersListList.size();
        for (int i = 0; i < size; i++) {
            // OrderRealm items are detached through OrderRealmRealmProxy, which shares the same
            // cache, so an order that appears in both order lists becomes a single unmanaged
            // object.
            OrderRealm item = OrderRealmRealmProxy.createDetachedCopy(managedoperOrdersListList.get(i), nextDepth, maxDepth, cache);
            standaloneoperOrdersListList.add(item);
        }
        }
         if (currentDepth == maxDepth) {
        ((ServiceRealmModelRealmProxyInterface) standaloneObject).realmSet$approvalOrderList(null);
         } else {
        RealmList<OrderRealm> managedapprovalOrderListList = ((ServiceRealmModelRealmProxyInterface) realmObject).realmGet$approvalOrderList();
        RealmList<OrderRealm> standaloneapprovalOrderListList = new RealmList<OrderRealm>();
        ((ServiceRealmModelRealmProxyInterface) standaloneObject).realmSet$approvalOrderList(standaloneapprovalOrderListList);
        int nextDepth = currentDepth + 1;
        int size = managedapprovalOrderListList.size();
        for (int i = 0; i < size; i++) {
            // The last list is copied the same way; the fully filled copy is returned below.
            OrderRealm item = OrderRealmRealmProxy.createDetachedCopy(managedapprovalOrderListList.get(i), nextDepth, maxDepth, cache);
            standaloneapprovalOrderListList.add(item);
        }
        }
        return standaloneObject;
        }

    /**
     * Overwrites the four lists of an existing row with the contents of newObject and leaves id
     * untouched, since id is the key that found the row. Each list is cleared first, so a null
     * list on newObject leaves that list empty.
     */
    static pl.dorvovio.matrix.model.catalog.realmModel.ServiceRealmModel update(Realm realm, pl.dorvovio.matrix.model.catalog.realmModel.ServiceRealmModel realmObject, pl.dorvovio.matrix.model.catalog.realmModel.ServiceRealmModel newObject, Map<RealmModel, RealmObjectProxy> cache) {
            RealmList<ProductRealm> productCatalogList = ((ServiceRealmModelRealmProxyInterface) newObject).realmGet$productCatalog();
            RealmList<ProductRealm> productCatalogRealmList = ((ServiceRealmModelRealmProxyInterface) realmObject).realmGet$productCatalog();
            productCatalogRealmList.clear();
            if (productCatalogList != null) {
            for (int i = 0; i < productCatalogList.size(); i++) {
                ProductRealm productCatalogItem = productCatalogList.get(i);
                ProductRealm cacheproductCatalog = (ProductRealm) cache.get(productCatalogItem);
                if (cacheproductCatalog != null) {
                    productCatalogRealmList.add(cacheproductCatalog);
                } else {
                    // Nested objects are always passed update true here, so items whose ids match
                    // existing rows are overwritten rather than inserted again.
                    productCatalogRealmList.add(ProductRealmRealmProxy.copyOrUpdate(realm, productCatalogList.get(i), true, cache));
                }
            }
            }
            RealmList<ProductRealm> workspaceListList = ((ServiceRealmModelRealmProxyInterface) newObject).realmGet$workspaceList();
            RealmList<ProductRealm> workspaceListRealmList = ((ServiceRealmModelRealmProxyInterface) realmObject).realmGet$workspaceList();
            // Cleared even when the new list is null, so the replacement is complete in every
            // case.
            workspaceListRealmList.clear();
            if (workspaceListList != null) {
            for (int i = 0; i < workspaceListList.size(); i++) {
                ProductRealm workspaceListItem = workspaceListList.get(i);
                ProductRealm cacheworkspaceList = (ProductRealm) cache.get(workspaceListItem);
                if (cacheworkspaceList != null) {
                    workspaceListRealmList.add(cacheworkspaceList);
                } else {
                    workspaceListRealmList.add(ProductRealmRealmProxy.copyOrUpdate(realm, workspaceListList.get(i), true, cache));
                }
            }
            }
            RealmList<OrderRealm> operOrdersListList = ((ServiceRealmModelRealmProxyInterface) newObject).realmGet$operOrdersList();
            RealmList<OrderRealm> operOrdersListRealmList = ((ServiceRealmModelRealmProxyInterface) realmObject).realmGet$operOrdersList();
            // Same clear-then-refill for the first order list.
            operOrdersListRealmList.clear();
            if (operOrdersListList != null) {
            for (int i = 0; i < operOrdersListList.size(); i++) {
                OrderRealm operOrdersListItem = operOrdersListList.get(i);
                OrderRealm cacheoperOrdersList = (OrderRealm) cache.get(operOrdersListItem);
                if (cacheoperOrdersList != null) {
                    operOrdersListRealmList.add(cacheoperOrdersList);
                } else {
                    operOrdersListRealmList.add(OrderRealmRealmProxy.copyOrUpdate(realm, operOrdersListList.get(i), true, cache));
                }
            }
            }
            RealmList<OrderRealm> approvalOrderListList = ((ServiceRealmModelRealmProxyInterface) newObject).realmGet$approvalOrderList();
            RealmList<OrderRealm> approvalOrderListRealmList = ((ServiceRealmModelRealmProxyInterface) realmObject).realmGet$approvalOrderList();
            // Same clear-then-refill for the second order list, after which the updated row is
            // returned.
            approvalOrderListRealmList.clear();
            if (approvalOrderListList != null) {
            for (int i = 0; i < approvalOrderListList.size(); i++) {
                OrderRealm approvalOrderListItem = approvalOrderListList.get(i);
                OrderRealm cacheapprovalOrderList = (OrderRealm) cache.get(approvalOrderListItem);
                if (cacheapprovalOrderList != null) {
                    approvalOrderListRealmList.add(cacheapprovalOrderList);
                } else {
                    approvalOrderListRealmList.add(OrderRealmRealmProxy.copyOrUpdate(realm, approvalOrderListList.get(i), true, cache));
                }
            }
            }
        return realmObject;
    }

        /**
         * Shows id and, for each list, only its size, so printing does not load or format the
         * linked objects.
         */
        @Override
        public String toString() {
        // Returns a fixed text for a deleted or closed object instead of throwing from the
        // accessors below.
        if (!RealmObject.isValid(this)) {
        return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("ServiceRealmModel = [");
        stringBuilder.append("{id:");
        stringBuilder.append(realmGet$id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{productCatalog:");
        stringBuilder.append("RealmList<ProductRealm>[").append(realmGet$productCatalog().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{workspaceList:");
        stringBuilder.append("RealmList<ProductRealm>[").append(realmGet$workspaceList().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{operOrdersList:");
        stringBuilder.append("RealmList<OrderRealm>[").append(realmGet$operOrdersList().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{approvalOrderList:");
        stringBuilder.append("RealmList<OrderRealm>[").append(realmGet$approvalOrderList().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
        }

        @Override
        public ProxyState realmGet$proxyState() {
        return proxyState;
        }

        /**
         * Hashes where the row lives (Realm path, table name and row index), not the field values,
         * so editing fields does not change the hash.
         */
        @Override
        public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into 32 bits by XORing its high and low halves. For example, row
        // index 5 contributes 5, and index 2^32 contributes 1.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
        }

        /**
         * Two proxies are equal when they point at the same row of the same table in a Realm file
         * at the same path, even if they are different instances. This matches the inputs used by
         * hashCode.
         */
        @Override
        public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is compared rather than using instanceof, so only objects of this exact proxy
        // class can be equal.
        if (o == null || getClass() != o.getClass()) return false;

        ServiceRealmModelRealmProxy aServiceRealmModel = (ServiceRealmModelRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aServiceRealmModel.proxyState.getRealm$realm().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aServiceRealmModel.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The final row-index check decides equality once the path and table name match.
        if (proxyState.getRow$realm().getIndex() != aServiceRealmModel.proxyState.getRow$realm().getIndex()) return false;

        return true;
            }


            }
