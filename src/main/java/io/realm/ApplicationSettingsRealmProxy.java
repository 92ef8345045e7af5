/*
 * Backs the ApplicationSettings model with one row of the Realm table class_ApplicationSettings.
 * That table has 24 columns: 17 strings, 4 nullable integers, 2 booleans and 1 link to a Fields
 * row. initTable creates the table and validateTable checks an existing one, returning the column
 * positions that proxy instances read through their ColumnInfo. Each realmGet$/realmSet$ accessor
 * works on the row held in the proxy's ProxyState. The static helpers fill rows from a JSONObject,
 * a JsonReader or another object, recursing into FieldsRealmProxy for the link, and
 * createDetachedCopy turns rows back into plain objects. Equality and hashing follow the row's
 * location, not its values.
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

import pl.dorvovio.matrix.model.account.realmModel.ApplicationSettings;
import pl.dorvovio.matrix.model.account.realmModel.Fields;

/**
 * Managed view of one ApplicationSettings row. It subclasses the model so it can be used wherever
 * the model is expected, but every field goes through the realmGet$/realmSet$ pairs below rather
 * than Java fields. An instance does nothing useful until its ProxyState holds both a Realm and a
 * row. createOrUpdateUsingJsonObject and copyOrUpdate set both right after construction.
 */
public class ApplicationSettingsRealmProxy extends ApplicationSettings
    implements RealmObjectProxy, ApplicationSettingsRealmProxyInterface {

    /**
     * Holds the position of every column of the table, resolved once per schema so accessors can
     * index the row by number instead of by name. Each position is looked up by field name, so the
     * indices follow the table as it exists in the file rather than the order of declarations
     * here.
     */
    static final class ApplicationSettingsColumnInfo extends ColumnInfo {

        /**
         * All 24 indices are final and assigned only in the constructor; a table whose columns sit
         * in another order still works because each one is found by its name.
         */
        public final long idIndex;
        public final long appSourceIndex;
        public final long appSourceValueIndex;
        public final long appTypeIndex;
        public final long appTypeValueIndex;
        public final long ownerIndex;
        public final long namePropertyTemplateIndex;
        public final long descriptionPropertyTemplateIndex;
        public final long launchUriTemplateIndex;
        public final long favoriteIndex;
        public final long hiddenIndex;
        public final long iconIndex;
        public final long iconUriValueIndex;
        public final long productCatalogIndex;
        public final long productIdIndex;
        public final long productVersionIndex;
        /**
         * Position of the link column pointing into class_Fields; the link getter and setter use
         * it, and validateTable uses it to read the link's target table.
         */
        public final long fieldsIndex;
        public final long fieldJsonPayloadIndex;
        public final long appCategoryIndex;
        public final long appTagsJsonPayloadIndex;
        public final long partitionKeyIndex;
        public final long rowKeyIndex;
        public final long timestampIndex;
        public final long eTagIndex;

        ApplicationSettingsColumnInfo(String path, Table table) {
            // The map mirrors the 24 fields one to one, keyed by field name; the capacity of 24 is
            // only an initial sizing hint for the HashMap.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(24);
            // Each field is resolved by name and the same index is stored twice: in its final
            // field for the accessors, and in the map for lookups by name through the ColumnInfo
            // base class.
            idIndex = getValidColumnIndex(path, table, "ApplicationSettings", "id");
            indicesMap.put("id", idIndex);
            appSourceIndex = getValidColumnIndex(path, table, "ApplicationSettings", "appSource");
            indicesMap.put("appSource", appSourceIndex);
            appSourceValueIndex = getValidColumnIndex(path, table, "ApplicationSettings", "appSourceValue");
            indicesMap.put("appSourceValue", appSourceValueIndex);
            appTypeIndex = getValidColumnIndex(path, table, "ApplicationSettings", "appType");
            indicesMap.put("appType", appTypeIndex);
            appTypeValueIndex = getValidColumnIndex(path, table, "ApplicationSettings", "appTypeValue");
            indicesMap.put("appTypeValue", appTypeValueIndex);
            ownerIndex = getValidColumnIndex(path, table, "ApplicationSettings", "owner");
            indicesMap.put("owner", ownerIndex);
            namePropertyTemplateIndex = getValidColumnIndex(path, table, "ApplicationSettings", "namePropertyTemplate");
            indicesMap.put("namePropertyTemplate", namePropertyTemplateIndex);
            descriptionPropertyTemplateIndex = getValidColumnIndex(path, table, "ApplicationSettings", "descriptionPropertyTemplate");
            indicesMap.put("descriptionPropertyTemplate", descriptionPropertyTemplateIndex);
            launchUriTemplateIndex = getValidColumnIndex(path, table, "ApplicationSettings", "launchUriTemplate");
            indicesMap.put("launchUriTemplate", launchUriTemplateIndex);
            favoriteIndex = getValidColumnIndex(path, table, "ApplicationSettings", "favorite");
            indicesMap.put("favorite", favoriteIndex);
            hiddenIndex = getValidColumnIndex(path, table, "ApplicationSettings", "hidden");
            indicesMap.put("hidden", hiddenIndex);
            iconIndex = getValidColumnIndex(path, table, "ApplicationSettings", "icon");
            indicesMap.put("icon", iconIndex);
            iconUriValueIndex = getValidColumnIndex(path, table, "ApplicationSettings", "iconUriValue");
            indicesMap.put("iconUriValue", iconUriValueIndex);
            productCatalogIndex = getValidColumnIndex(path, table, "ApplicationSettings", "productCatalog");
            indicesMap.put("productCatalog", productCatalogIndex);
            productIdIndex = getValidColumnIndex(path, table, "ApplicationSettings", "productId");
            indicesMap.put("productId", productIdIndex);
            productVersionIndex = getValidColumnIndex(path, table, "ApplicationSettings", "productVersion");
            indicesMap.put("productVersion", productVersionIndex);
            fieldsIndex = getValidColumnIndex(path, table, "ApplicationSettings", "fields");
            indicesMap.put("fields", fieldsIndex);
            fieldJsonPayloadIndex = getValidColumnIndex(path, table, "ApplicationSettings", "fieldJsonPayload");
            indicesMap.put("fieldJsonPayload", fieldJsonPayloadIndex);
            appCategoryIndex = getValidColumnIndex(path, table, "ApplicationSettings", "appCategory");
            indicesMap.put("appCategory", appCategoryIndex);
            appTagsJsonPayloadIndex = getValidColumnIndex(path, table, "ApplicationSettings", "appTagsJsonPayload");
            indicesMap.put("appTagsJsonPayload", appTagsJsonPayloadIndex);
            partitionKeyIndex = getValidColumnIndex(path, table, "ApplicationSettings", "partitionKey");
            indicesMap.put("partitionKey", partitionKeyIndex);
            rowKeyIndex = getValidColumnIndex(path, table, "ApplicationSettings", "rowKey");
            indicesMap.put("rowKey", rowKeyIndex);
            timestampIndex = getValidColumnIndex(path, table, "ApplicationSettings", "timestamp");
            indicesMap.put("timestamp", timestampIndex);
            eTagIndex = getValidColumnIndex(path, table, "ApplicationSettings", "eTag");
            indicesMap.put("eTag", eTagIndex);

            // The name-to-index map is handed to the base class only after all 24 entries are in
            // it.
            setIndicesMap(indicesMap);
        }
    }

    /**
     * Shared column positions for this schema; the constructor casts to the subclass, so passing
     * ColumnInfo built for another class fails with ClassCastException at construction rather than
     * on first field access.
     */
    private final ApplicationSettingsColumnInfo columnInfo;
    /**
     * Holds the Realm and row this proxy reads and writes; both are set from outside after
     * construction, and every field accessor goes through them.
     */
    private final ProxyState proxyState;
    /**
     * Field names in the same order as the columns initTable adds; wrapped unmodifiable so
     * getFieldNames can hand out the one shared list without callers changing it.
     */
    private static final List<String> FIELD_NAMES;
    static {
        // Filled once when the class loads. Adding a field means touching this list, initTable,
        // the ColumnInfo constructor and validateTable, including its hard count of 24, or
        // validation will reject the file.
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("id");
        fieldNames.add("appSource");
        fieldNames.add("appSourceValue");
        fieldNames.add("appType");
        fieldNames.add("appTypeValue");
        fieldNames.add("owner");
        fieldNames.add("namePropertyTemplate");
        fieldNames.add("descriptionPropertyTemplate");
        fieldNames.add("launchUriTemplate");
        fieldNames.add("favorite");
        fieldNames.add("hidden");
        fieldNames.add("icon");
        fieldNames.add("iconUriValue");
        fieldNames.add("productCatalog");
        fieldNames.add("productId");
        fieldNames.add("productVersion");
        fieldNames.add("fields");
        fieldNames.add("fieldJsonPayload");
        fieldNames.add("appCategory");
        fieldNames.add("appTagsJsonPayload");
        fieldNames.add("partitionKey");
        fieldNames.add("rowKey");
        fieldNames.add("timestamp");
        fieldNames.add("eTag");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Package-private constructor that only stores the column positions and an empty ProxyState.
     * The caller must then set the Realm and the row, in that order as the helpers below do,
     * before any accessor is used.
     */
    ApplicationSettingsRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (ApplicationSettingsColumnInfo) columnInfo;
        // ProxyState is created for ApplicationSettings.class with neither a Realm nor a row yet.
        this.proxyState = new ProxyState(ApplicationSettings.class);
    }

    /**
     * Every field accessor calls checkIfValid on the owning Realm before touching the row, so use
     * after the Realm is closed or from the wrong thread fails at that check rather than deeper in
     * the row access.
     */
    @SuppressWarnings("cast")
    public String realmGet$id() {
        proxyState.getRealm$realm().checkIfValid();
        // initTable creates id as a non-nullable column, so the string read here is expected to be
        // present for any row made through this class.
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.idIndex);
    }

    /**
     * id is the primary key and the only string column created non-nullable, so null is refused
     * before the row is touched. The JSON helpers pass null here when the input has an explicit
     * null id, and that ends in this IllegalArgumentException.
     */
    public void realmSet$id(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field id to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.idIndex, value);
    }

    /**
     * Nullable integer columns need an explicit null test, because getLong alone has no way to
     * express a missing value. A null cell returns null, and any other cell is narrowed to int.
     */
    @SuppressWarnings("cast")
    public Integer realmGet$appSource() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.appSourceIndex)) {
            return null;
        }
        // The (int) cast keeps the low 32 bits of the stored long. Values written through
        // realmSet$appSource come from an Integer and always fit, e.g. 7 is stored as 7L and read
        // back as 7.
        return (int) proxyState.getRow$realm().getLong(columnInfo.appSourceIndex);
    }

    /**
     * null clears the cell with setNull rather than writing 0, so a later read can tell an unset
     * value from zero.
     */
    public void realmSet$appSource(Integer value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.appSourceIndex);
            return;
        }
        // The Integer is unboxed and widened to long for setLong; the null case has already
        // returned, so unboxing here cannot throw.
        proxyState.getRow$realm().setLong(columnInfo.appSourceIndex, value);
    }

    @SuppressWarnings("cast")
    public Integer realmGet$appSourceValue() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.appSourceValueIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.appSourceValueIndex);
    }

    /**
     * appSourceValue, appType and appTypeValue follow appSource exactly: null clears the cell, and
     * any other Integer is stored as a long in its own column.
     */
    public void realmSet$appSourceValue(Integer value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.appSourceValueIndex);
            return;
        }
        proxyState.getRow$realm().setLong(columnInfo.appSourceValueIndex, value);
    }

    @SuppressWarnings("cast")
    public Integer realmGet$appType() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.appTypeIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.appTypeIndex);
    }

    public void realmSet$appType(Integer value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.appTypeIndex);
            return;
        }
        proxyState.getRow$realm().setLong(columnInfo.appTypeIndex, value);
    }

    @SuppressWarnings("cast")
    public Integer realmGet$appTypeValue() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.appTypeValueIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.appTypeValueIndex);
    }

    public void realmSet$appTypeValue(Integer value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.appTypeValueIndex);
            return;
        }
        proxyState.getRow$realm().setLong(columnInfo.appTypeValueIndex, value);
    }

    /**
     * String getters return getString's result directly, with no separate isNull test as the
     * Integer getters have.
     */
    @SuppressWarnings("cast")
    public String realmGet$owner() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.ownerIndex);
    }

    /**
     * Nullable string columns take null through setNull; every optional string setter from here to
     * eTag follows this same shape with its own column index.
     */
    public void realmSet$owner(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.ownerIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.ownerIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$namePropertyTemplate() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.namePropertyTemplateIndex);
    }

    /**
     * An empty string goes through setString and null goes through setNull, so the two stay
     * distinct values in the column.
     */
    public void realmSet$namePropertyTemplate(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.namePropertyTemplateIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.namePropertyTemplateIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$descriptionPropertyTemplate() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.descriptionPropertyTemplateIndex);
    }

    public void realmSet$descriptionPropertyTemplate(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.descriptionPropertyTemplateIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.descriptionPropertyTemplateIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$launchUriTemplate() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.launchUriTemplateIndex);
    }

    public void realmSet$launchUriTemplate(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.launchUriTemplateIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.launchUriTemplateIndex, value);
    }

    /**
     * favorite and hidden are primitive booleans stored in non-nullable columns, so neither read
     * nor write has a null branch. A JSON null for them is refused by the JSON helpers instead.
     */
    @SuppressWarnings("cast")
    public boolean realmGet$favorite() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.favoriteIndex);
    }

    /**
     * Writes straight through; the parameter is a primitive, so there is no null to check.
     */
    public void realmSet$favorite(boolean value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.favoriteIndex, value);
    }

    @SuppressWarnings("cast")
    public boolean realmGet$hidden() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.hiddenIndex);
    }

    public void realmSet$hidden(boolean value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.hiddenIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$icon() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.iconIndex);
    }

    public void realmSet$icon(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.iconIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.iconIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$iconUriValue() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.iconUriValueIndex);
    }

    public void realmSet$iconUriValue(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.iconUriValueIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.iconUriValueIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$productCatalog() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.productCatalogIndex);
    }

    public void realmSet$productCatalog(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.productCatalogIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.productCatalogIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$productId() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.productIdIndex);
    }

    public void realmSet$productId(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.productIdIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.productIdIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$productVersion() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.productVersionIndex);
    }

    public void realmSet$productVersion(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.productVersionIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.productVersionIndex, value);
    }

    /**
     * An empty link returns null. Otherwise the target row index from getLink is wrapped as a
     * Fields object of this same Realm by realm.get.
     */
    @SuppressWarnings("cast")
    public pl.dorvovio.matrix.model.account.realmModel.Fields realmGet$fields() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.fieldsIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(pl.dorvovio.matrix.model.account.realmModel.Fields.class,
                proxyState.getRow$realm().getLink(columnInfo.fieldsIndex));
    }

    /**
     * Linking follows three rules in order. null only clears the link; otherwise the value must be
     * a valid object, and it must belong to this very Realm instance. Only then is its row index
     * written into the link column.
     */
    public void realmSet$fields(pl.dorvovio.matrix.model.account.realmModel.Fields value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.fieldsIndex);
            return;
        }
        // Refuses objects that RealmObject.isValid reports as invalid, before the cast to
        // RealmObjectProxy is used to reach their row.
        if (!RealmObject.isValid(value)) {
            throw new IllegalArgumentException("'value' is not a valid managed object.");
        }
        // Realm instances are compared by reference, not by path, so a Fields object held by
        // another Realm instance is refused here even when both open the same file.
        if (((RealmObjectProxy) value).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
            throw new IllegalArgumentException("'value' belongs to a different Realm.");
        }
        // The link column stores only the target's row index inside class_Fields, which is why the
        // target has to come from this same Realm.
        proxyState.getRow$realm().setLink(columnInfo.fieldsIndex, ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex());
    }

    /**
     * Stored and returned as an opaque string; nothing in this class parses or checks its content.
     */
    @SuppressWarnings("cast")
    public String realmGet$fieldJsonPayload() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.fieldJsonPayloadIndex);
    }

    public void realmSet$fieldJsonPayload(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.fieldJsonPayloadIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.fieldJsonPayloadIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$appCategory() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.appCategoryIndex);
    }

    public void realmSet$appCategory(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.appCategoryIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.appCategoryIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$appTagsJsonPayload() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.appTagsJsonPayloadIndex);
    }

    public void realmSet$appTagsJsonPayload(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.appTagsJsonPayloadIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.appTagsJsonPayloadIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$partitionKey() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.partitionKeyIndex);
    }

    public void realmSet$partitionKey(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.partitionKeyIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.partitionKeyIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$rowKey() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.rowKeyIndex);
    }

    /**
     * rowKey and partitionKey are ordinary nullable strings here: neither is indexed nor part of
     * the primary key, which is id alone.
     */
    public void realmSet$rowKey(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.rowKeyIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.rowKeyIndex, value);
    }

    /**
     * timestamp is a plain string column, so its text comes back exactly as stored; any parsing or
     * ordering is left to callers.
     */
    @SuppressWarnings("cast")
    public String realmGet$timestamp() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.timestampIndex);
    }

    public void realmSet$timestamp(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.timestampIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.timestampIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$eTag() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.eTagIndex);
    }

    /**
     * eTag is written as given; nothing in this class compares it against the stored value before
     * overwriting.
     */
    public void realmSet$eTag(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.eTagIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.eTagIndex, value);
    }

    /**
     * Creates the table with its full column set only when it does not exist yet. An existing
     * table is returned unchanged and unchecked, and its shape is left to validateTable.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_ApplicationSettings")) {
            Table table = transaction.getTable("class_ApplicationSettings");
            // Column order here fixes the indices of a new file and matches FIELD_NAMES. The third
            // argument is the nullable flag: false for id and the two booleans, true for the four
            // boxed integers and the other 16 strings.
            table.addColumn(RealmFieldType.STRING, "id", false);
            table.addColumn(RealmFieldType.INTEGER, "appSource", true);
            table.addColumn(RealmFieldType.INTEGER, "appSourceValue", true);
            table.addColumn(RealmFieldType.INTEGER, "appType", true);
            table.addColumn(RealmFieldType.INTEGER, "appTypeValue", true);
            table.addColumn(RealmFieldType.STRING, "owner", true);
            table.addColumn(RealmFieldType.STRING, "namePropertyTemplate", true);
            table.addColumn(RealmFieldType.STRING, "descriptionPropertyTemplate", true);
            table.addColumn(RealmFieldType.STRING, "launchUriTemplate", true);
            // Booleans are created non-nullable, matching the primitive fields and the check
            // validateTable applies to them.
            table.addColumn(RealmFieldType.BOOLEAN, "favorite", false);
            table.addColumn(RealmFieldType.BOOLEAN, "hidden", false);
            table.addColumn(RealmFieldType.STRING, "icon", true);
            table.addColumn(RealmFieldType.STRING, "iconUriValue", true);
            table.addColumn(RealmFieldType.STRING, "productCatalog", true);
            table.addColumn(RealmFieldType.STRING, "productId", true);
            table.addColumn(RealmFieldType.STRING, "productVersion", true);
            // The link column needs its target table to exist, so class_Fields is created first
            // when missing; if it already exists it is used as found.
            if (!transaction.hasTable("class_Fields")) {
                FieldsRealmProxy.initTable(transaction);
            }
            // Adds fields as a single-object link whose target is the class_Fields table.
            table.addColumnLink(RealmFieldType.OBJECT, "fields", transaction.getTable("class_Fields"));
            table.addColumn(RealmFieldType.STRING, "fieldJsonPayload", true);
            table.addColumn(RealmFieldType.STRING, "appCategory", true);
            table.addColumn(RealmFieldType.STRING, "appTagsJsonPayload", true);
            table.addColumn(RealmFieldType.STRING, "partitionKey", true);
            table.addColumn(RealmFieldType.STRING, "rowKey", true);
            table.addColumn(RealmFieldType.STRING, "timestamp", true);
            table.addColumn(RealmFieldType.STRING, "eTag", true);
            // The search index on id and the primary key are both added; validateTable requires
            // both, so a new file missing either would then fail validation.
            table.addSearchIndex(table.getColumnIndex("id"));
            table.setPrimaryKey("id");
            return table;
        }
        // Existing-table path: nothing is added, even if the existing table lacks columns.
        return transaction.getTable("class_ApplicationSettings");
    }

    /**
     * Checks an existing table against this class field by field and returns the column positions
     * proxies index rows with. A mismatch throws RealmMigrationNeededException naming the file
     * path. The one exception is null values in a nullable id column, which raise
     * IllegalStateException.
     */
    public static ApplicationSettingsColumnInfo validateTable(ImplicitTransaction transaction) {
        // A missing class table counts as a migration case here; this method never creates tables,
        // only initTable does.
        if (!transaction.hasTable("class_ApplicationSettings")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The ApplicationSettings class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_ApplicationSettings");
        // The column count must be exactly 24, so an extra column fails as well as a missing one,
        // before any per-field check. For example, a table with 25 columns reports expected 24 but
        // was 25.
        if (table.getColumnCount() != 24) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 24 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Builds a name-to-type map of all columns. Since the count is already known to be 24,
        // every column is in the map, and a missing name below means some column carries a
        // different name.
        for (long i = 0; i < 24; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Column positions are resolved before the per-field checks, because the nullability,
        // primary key and link checks below index columns through this object.
        final ApplicationSettingsColumnInfo columnInfo = new ApplicationSettingsColumnInfo(transaction.getPath(), table);

        // Each field is checked in the same order: present, then the right RealmFieldType, then
        // the right nullability. A missing column is therefore reported before any type problem.
        if (!columnTypes.containsKey("id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'id' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("id") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'id' in existing Realm file.");
        }
        // id may be nullable in the file only if no row holds null in it; findFirstNull returning
        // -1 means none was found, so a nullable id column with no nulls passes.
        if (table.isColumnNullable(columnInfo.idIndex) && table.findFirstNull(columnInfo.idIndex) != -1L) {
            throw new IllegalStateException("Cannot migrate an object with null value in field 'id'. Either maintain the same type for primary key field 'id', or remove the object with null value before migration.");
        }
        // The primary key must be the id column itself; comparing indices catches both a table
        // with no primary key and one keyed on another column.
        if (table.getPrimaryKey() != table.getColumnIndex("id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'id' in existing Realm file. Add @PrimaryKey.");
        }
        // A search index on id is required as well as the primary key, mirroring what initTable
        // sets up.
        if (!table.hasSearchIndex(table.getColumnIndex("id"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'id' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("appSource")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'appSource' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("appSource") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Integer' for field 'appSource' in existing Realm file.");
        }
        // Boxed Integer fields need nullable columns, so a non-nullable INTEGER column for
        // appSource is reported as needing migration; the next three integer fields repeat this
        // rule.
        if (!table.isColumnNullable(columnInfo.appSourceIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'appSource' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'appSource' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("appSourceValue")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'appSourceValue' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("appSourceValue") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Integer' for field 'appSourceValue' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.appSourceValueIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'appSourceValue' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'appSourceValue' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("appType")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'appType' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("appType") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Integer' for field 'appType' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.appTypeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'appType' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'appType' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("appTypeValue")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'appTypeValue' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("appTypeValue") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Integer' for field 'appTypeValue' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.appTypeValueIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'appTypeValue' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'appTypeValue' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("owner")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'owner' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("owner") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'owner' in existing Realm file.");
        }
        // Every optional string field from owner through eTag must be nullable in the file; the
        // message wording differs from the integer case, but the rule is the same.
        if (!table.isColumnNullable(columnInfo.ownerIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'owner' is required. Either set @Required to field 'owner' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("namePropertyTemplate")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'namePropertyTemplate' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("namePropertyTemplate") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'namePropertyTemplate' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.namePropertyTemplateIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'namePropertyTemplate' is required. Either set @Required to field 'namePropertyTemplate' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("descriptionPropertyTemplate")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'descriptionPropertyTemplate' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("descriptionPropertyTemplate") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'descriptionPropertyTemplate' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.descriptionPropertyTemplateIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'descriptionPropertyTemplate' is required. Either set @Required to field 'descriptionPropertyTemplate' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("launchUriTemplate")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'launchUriTemplate' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("launchUriTemplate") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'launchUriTemplate' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.launchUriTemplateIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'launchUriTemplate' is required. Either set @Required to field 'launchUriTemplate' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("favorite")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'favorite' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("favorite") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'favorite' in existing Realm file.");
        }
        // The reverse rule for primitives: favorite and hidden must not be nullable, since a
        // primitive boolean has no null to receive a null cell.
        if (table.isColumnNullable(columnInfo.favoriteIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'favorite' does support null values in the existing Realm file. Use corresponding boxed type for field 'favorite' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("hidden")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'hidden' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("hidden") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'hidden' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.hiddenIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'hidden' does support null values in the existing Realm file. Use corresponding boxed type for field 'hidden' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("icon")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'icon' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("icon") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'icon' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.iconIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'icon' is required. Either set @Required to field 'icon' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("iconUriValue")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'iconUriValue' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("iconUriValue") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'iconUriValue' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.iconUriValueIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'iconUriValue' is required. Either set @Required to field 'iconUriValue' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("productCatalog")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'productCatalog' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("productCatalog") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'productCatalog' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.productCatalogIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'productCatalog' is required. Either set @Required to field 'productCatalog' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("productId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'productId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("productId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'productId' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.productIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'productId' is required. Either set @Required to field 'productId' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("productVersion")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'productVersion' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("productVersion") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'productVersion' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.productVersionIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'productVersion' is required. Either set @Required to field 'productVersion' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("fields")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'fields' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        // For the link, type OBJECT is not enough: class_Fields must also exist, and the link's
        // actual target must match it.
        if (columnTypes.get("fields") != RealmFieldType.OBJECT) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Fields' for field 'fields'");
        }
        // Checked only after the link column's type, so a wrong type is reported before a missing
        // target class.
        if (!transaction.hasTable("class_Fields")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_Fields' for field 'fields'");
        }
        Table fieldsTable = transaction.getTable("class_Fields");
        // hasSameSchema compares the link's target table with class_Fields; on mismatch the
        // message shows both table names.
        if (!table.getLinkTarget(columnInfo.fieldsIndex).hasSameSchema(fieldsTable)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmObject for field 'fields': '" + table.getLinkTarget(columnInfo.fieldsIndex).getName() + "' expected - was '" + fieldsTable.getName() + "'");
        }
        if (!columnTypes.containsKey("fieldJsonPayload")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'fieldJsonPayload' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("fieldJsonPayload") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'fieldJsonPayload' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.fieldJsonPayloadIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'fieldJsonPayload' is required. Either set @Required to field 'fieldJsonPayload' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("appCategory")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'appCategory' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("appCategory") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'appCategory' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.appCategoryIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'appCategory' is required. Either set @Required to field 'appCategory' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("appTagsJsonPayload")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'appTagsJsonPayload' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("appTagsJsonPayload") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'appTagsJsonPayload' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.appTagsJsonPayloadIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'appTagsJsonPayload' is required. Either set @Required to field 'appTagsJsonPayload' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("partitionKey")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'partitionKey' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("partitionKey") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'partitionKey' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.partitionKeyIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'partitionKey' is required. Either set @Required to field 'partitionKey' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("rowKey")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'rowKey' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("rowKey") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'rowKey' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.rowKeyIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'rowKey' is required. Either set @Required to field 'rowKey' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("timestamp")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'timestamp' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("timestamp") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'timestamp' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.timestampIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'timestamp' is required. Either set @Required to field 'timestamp' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("eTag")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'eTag' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("eTag") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'eTag' in existing Realm file.");
        }
        // eTag is the last of the per-field checks, which cover all 24 fields in the order of
        // FIELD_NAMES.
        if (!table.isColumnNullable(columnInfo.eTagIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'eTag' is required. Either set @Required to field 'eTag' or migrate using RealmObjectSchema.setNullable().");
        }
        // Reached only if every check passed; the positions resolved earlier are returned
        // unchanged.
        return columnInfo;
    }

    /**
     * Must equal the name initTable and validateTable use; the class_ prefix is part of the stored
     * table name.
     */
    public static String getTableName() {
        return "class_ApplicationSettings";
    }

    /**
     * Returns the shared unmodifiable list built in the static block, not a copy.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Builds or refreshes a managed object from a JSONObject. With update set, an existing row
     * whose id matches is reused; otherwise a new row is created. Then every key present in the
     * JSON is written. Absent keys leave the row's current or default values untouched.
     */
    @SuppressWarnings("cast")
    public static ApplicationSettings createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        ApplicationSettings obj = null;
        // update decides only whether an existing row is looked up first; the field writes below
        // run the same way on both paths.
        if (update) {
            Table table = realm.getTable(ApplicationSettings.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = -1L;
            // org.json isNull is also true for a missing key, so without a usable id the lookup is
            // skipped and rowIndex stays -1.
            if (!json.isNull("id")) {
                rowIndex = table.findFirstString(pkColumnIndex, json.getString("id"));
            }
            // A matching row is wrapped in a new proxy by hand: column info from the schema, then
            // the Realm, then the row, before any setter below touches it.
            if (rowIndex != -1L) {
                obj = new ApplicationSettingsRealmProxy(realm.schema.getColumnInfo(ApplicationSettings.class));
                ((RealmObjectProxy)obj).realmGet$proxyState().setRealm$realm(realm);
                ((RealmObjectProxy)obj).realmGet$proxyState().setRow$realm(table.getUncheckedRow(rowIndex));
            }
        }
        // Reached when update is false or no row matched; a new row is created here.
        if (obj == null) {
            // json.has tells a key that is present, even holding null, from a missing one; only a
            // non-null id is passed as the new row's primary key value.
            if (json.has("id")) {
                if (json.isNull("id")) {
                    obj = (ApplicationSettingsRealmProxy) realm.createObject(ApplicationSettings.class, null);
                } else {
                    obj = (ApplicationSettingsRealmProxy) realm.createObject(ApplicationSettings.class, json.getString("id"));
                }
            } else {
                // Without an id key the object is created with no primary key value passed in.
                obj = (ApplicationSettingsRealmProxy) realm.createObject(ApplicationSettings.class);
            }
        }
        // id is written again even right after creation with that id, so on the update path the
        // primary key is rewritten with the same string. If a JSON null id reaches here,
        // realmSet$id throws IllegalArgumentException.
        if (json.has("id")) {
            if (json.isNull("id")) {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$id(null);
            } else {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$id((String) json.getString("id"));
            }
        }
        // Pattern for every optional key. An absent key leaves the column alone, and JSON null
        // writes null. Anything else is converted with getInt or getString, which throw
        // JSONException when the value cannot be converted.
        if (json.has("appSource")) {
            if (json.isNull("appSource")) {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$appSource(null);
            } else {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$appSource((int) json.getInt("appSource"));
            }
        }
        if (json.has("appSourceValue")) {
            if (json.isNull("appSourceValue")) {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$appSourceValue(null);
            } else {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$appSourceValue((int) json.getInt("appSourceValue"));
            }
        }
        if (json.has("appType")) {
            if (json.isNull("appType")) {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$appType(null);
            } else {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$appType((int) json.getInt("appType"));
            }
        }
        if (json.has("appTypeValue")) {
            if (json.isNull("appTypeValue")) {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$appTypeValue(null);
            } else {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$appTypeValue((int) json.getInt("appTypeValue"));
            }
        }
        if (json.has("owner")) {
            if (json.isNull("owner")) {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$owner(null);
            } else {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$owner((String) json.getString("owner"));
            }
        }
        if (json.has("namePropertyTemplate")) {
            if (json.isNull("namePropertyTemplate")) {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$namePropertyTemplate(null);
            } else {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$namePropertyTemplate((String) json.getString("namePropertyTemplate"));
            }
        }
        if (json.has("descriptionPropertyTemplate")) {
            if (json.isNull("descriptionPropertyTemplate")) {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$descriptionPropertyTemplate(null);
            } else {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$descriptionPropertyTemplate((String) json.getString("descriptionPropertyTemplate"));
            }
        }
        if (json.has("launchUriTemplate")) {
            if (json.isNull("launchUriTemplate")) {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$launchUriTemplate(null);
            } else {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$launchUriTemplate((String) json.getString("launchUriTemplate"));
            }
        }
        // favorite has no null form, so a JSON null fails here. Columns written earlier in this
        // method have already been changed on the row by then.
        if (json.has("favorite")) {
            if (json.isNull("favorite")) {
                throw new IllegalArgumentException("Trying to set non-nullable field favorite to null.");
            } else {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$favorite((boolean) json.getBoolean("favorite"));
            }
        }
        if (json.has("hidden")) {
            if (json.isNull("hidden")) {
                throw new IllegalArgumentException("Trying to set non-nullable field hidden to null.");
            } else {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$hidden((boolean) json.getBoolean("hidden"));
            }
        }
        if (json.has("icon")) {
            if (json.isNull("icon")) {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$icon(null);
            } else {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$icon((String) json.getString("icon"));
            }
        }
        if (json.has("iconUriValue")) {
            if (json.isNull("iconUriValue")) {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$iconUriValue(null);
            } else {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$iconUriValue((String) json.getString("iconUriValue"));
            }
        }
        if (json.has("productCatalog")) {
            if (json.isNull("productCatalog")) {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$productCatalog(null);
            } else {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$productCatalog((String) json.getString("productCatalog"));
            }
        }
        if (json.has("productId")) {
            if (json.isNull("productId")) {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$productId(null);
            } else {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$productId((String) json.getString("productId"));
            }
        }
        if (json.has("productVersion")) {
            if (json.isNull("productVersion")) {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$productVersion(null);
            } else {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$productVersion((String) json.getString("productVersion"));
            }
        }
        // A JSON null clears the link. Otherwise the nested object is passed to FieldsRealmProxy
        // with the same update flag, so a Fields row may be reused or created, and the result is
        // linked.
        if (json.has("fields")) {
            if (json.isNull("fields")) {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$fields(null);
            } else {
                // The nested call must return a Fields object managed by this same Realm, or
                // realmSet$fields refuses it.
                pl.dorvovio.matrix.model.account.realmModel.Fields fieldsObj = FieldsRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("fields"), update);
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$fields(fieldsObj);
            }
        }
        if (json.has("fieldJsonPayload")) {
            if (json.isNull("fieldJsonPayload")) {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$fieldJsonPayload(null);
            } else {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$fieldJsonPayload((String) json.getString("fieldJsonPayload"));
            }
        }
        if (json.has("appCategory")) {
            if (json.isNull("appCategory")) {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$appCategory(null);
            } else {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$appCategory((String) json.getString("appCategory"));
            }
        }
        if (json.has("appTagsJsonPayload")) {
            if (json.isNull("appTagsJsonPayload")) {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$appTagsJsonPayload(null);
            } else {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$appTagsJsonPayload((String) json.getString("appTagsJsonPayload"));
            }
        }
        if (json.has("partitionKey")) {
            if (json.isNull("partitionKey")) {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$partitionKey(null);
            } else {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$partitionKey((String) json.getString("partitionKey"));
            }
        }
        if (json.has("rowKey")) {
            if (json.isNull("rowKey")) {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$rowKey(null);
            } else {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$rowKey((String) json.getString("rowKey"));
            }
        }
        if (json.has("timestamp")) {
            if (json.isNull("timestamp")) {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$timestamp(null);
            } else {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$timestamp((String) json.getString("timestamp"));
            }
        }
        if (json.has("eTag")) {
            if (json.isNull("eTag")) {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$eTag(null);
            } else {
                ((ApplicationSettingsRealmProxyInterface) obj).realmSet$eTag((String) json.getString("eTag"));
            }
        }
        // Returns the proxy for the reused or new row; on the update path it is the wrapper built
        // above, not an object the caller already held.
        return obj;
    }

    /**
     * Streaming variant: always creates a new row first, with no primary key lookup and no update
     * mode, then fills it while reading one JSON object name by name.
     */
    @SuppressWarnings("cast")
    public static ApplicationSettings createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        ApplicationSettings obj = null;
        // The object is created before any field is read, so the id can appear at any position
        // among the object's names.
        obj = realm.createObject(ApplicationSettings.class);
        // beginObject expects the reader to be at an object. It pairs with endObject so the reader
        // is left just past this object for the caller.
        reader.beginObject();
        // hasNext turns false at the end of this object, so the loop reads exactly the name/value
        // pairs of one object.
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                // A null token must be consumed with skipValue before null is written; otherwise
                // the next nextName would find the null value still pending.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$id(null);
                } else {
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$id((String) reader.nextString());
                }
            } else if (name.equals("appSource")) {
                // nextInt throws NumberFormatException when the token is not an exact int, e.g.
                // 2.5, so such input stops the import at this field.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$appSource(null);
                } else {
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$appSource((int) reader.nextInt());
                }
            } else if (name.equals("appSourceValue")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$appSourceValue(null);
                } else {
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$appSourceValue((int) reader.nextInt());
                }
            } else if (name.equals("appType")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$appType(null);
                } else {
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$appType((int) reader.nextInt());
                }
            } else if (name.equals("appTypeValue")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$appTypeValue(null);
                } else {
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$appTypeValue((int) reader.nextInt());
                }
            } else if (name.equals("owner")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$owner(null);
                } else {
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$owner((String) reader.nextString());
                }
            } else if (name.equals("namePropertyTemplate")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$namePropertyTemplate(null);
                } else {
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$namePropertyTemplate((String) reader.nextString());
                }
            } else if (name.equals("descriptionPropertyTemplate")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$descriptionPropertyTemplate(null);
                } else {
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$descriptionPropertyTemplate((String) reader.nextString());
                }
            } else if (name.equals("launchUriTemplate")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$launchUriTemplate(null);
                } else {
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$launchUriTemplate((String) reader.nextString());
                }
            } else if (name.equals("favorite")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    // The null is consumed first so the reader stays in step, then the
                    // non-nullable boolean is refused.
                    throw new IllegalArgumentException("Trying to set non-nullable field favorite to null.");
                } else {
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$favorite((boolean) reader.nextBoolean());
                }
            } else if (name.equals("hidden")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field hidden to null.");
                } else {
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$hidden((boolean) reader.nextBoolean());
                }
            } else if (name.equals("icon")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$icon(null);
                } else {
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$icon((String) reader.nextString());
                }
            } else if (name.equals("iconUriValue")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$iconUriValue(null);
                } else {
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$iconUriValue((String) reader.nextString());
                }
            } else if (name.equals("productCatalog")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$productCatalog(null);
                } else {
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$productCatalog((String) reader.nextString());
                }
            } else if (name.equals("productId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$productId(null);
                } else {
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$productId((String) reader.nextString());
                }
            } else if (name.equals("productVersion")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$productVersion(null);
                } else {
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$productVersion((String) reader.nextString());
                }
            } else if (name.equals("fields")) {
                // A JSON null clears the link; any other value must be an object that
                // FieldsRealmProxy can read.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$fields(null);
                } else {
                    // The same reader is handed to FieldsRealmProxy, which reads the whole nested
                    // object; this loop then carries on with the next name of the outer object.
                    pl.dorvovio.matrix.model.account.realmModel.Fields fieldsObj = FieldsRealmProxy.createUsingJsonStream(realm, reader);
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$fields(fieldsObj);
                }
            } else if (name.equals("fieldJsonPayload")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$fieldJsonPayload(null);
                } else {
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$fieldJsonPayload((String) reader.nextString());
                }
            } else if (name.equals("appCategory")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$appCategory(null);
                } else {
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$appCategory((String) reader.nextString());
                }
            } else if (name.equals("appTagsJsonPayload")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$appTagsJsonPayload(null);
                } else {
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$appTagsJsonPayload((String) reader.nextString());
                }
            } else if (name.equals("partitionKey")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$partitionKey(null);
                } else {
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$partitionKey((String) reader.nextString());
                }
            } else if (name.equals("rowKey")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$rowKey(null);
                } else {
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$rowKey((String) reader.nextString());
                }
            } else if (name.equals("timestamp")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$timestamp(null);
                } else {
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$timestamp((String) reader.nextString());
                }
            } else if (name.equals("eTag")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$eTag(null);
                } else {
                    ((ApplicationSettingsRealmProxyInterface) obj).realmSet$eTag((String) reader.nextString());
                }
            } else {
                // Unknown names are skipped together with their whole value, nested objects
                // included, so extra JSON keys are ignored.
                reader.skipValue();
            }
        }
        // Consumes the closing brace of this object, leaving the reader positioned after it.
        reader.endObject();
        return obj;
    }

    /**
     * Brings an object into this Realm. Objects from another thread's Realm are refused, and
     * objects already managed by a Realm on the same path are returned as they are. The rest are
     * either merged into the row with the same id or copied into a new row. The cache maps each
     * source object to its managed result for the whole operation.
     */
    public static ApplicationSettings copyOrUpdate(Realm realm, ApplicationSettings object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // Objects that are not proxies, or whose ProxyState has no Realm, skip both this thread
        // check and the next path check.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // Sameness is judged by file path, not by instance, so an object managed by another Realm
        // instance on the same file is returned without copying.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        ApplicationSettings realmObject = null;
        // canUpdate starts as the caller's flag and drops to false when no row with this id
        // exists, which sends the object down the copy path.
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(ApplicationSettings.class);
            long pkColumnIndex = table.getPrimaryKey();
            // Primary key lookup with the source object's id string; -1 means no row matches.
            long rowIndex = table.findFirstString(pkColumnIndex, ((ApplicationSettingsRealmProxyInterface) object).realmGet$id());
            if (rowIndex != -1L) {
                realmObject = new ApplicationSettingsRealmProxy(realm.schema.getColumnInfo(ApplicationSettings.class));
                ((RealmObjectProxy)realmObject).realmGet$proxyState().setRealm$realm(realm);
                ((RealmObjectProxy)realmObject).realmGet$proxyState().setRow$realm(table.getUncheckedRow(rowIndex));
                // The match is recorded in the cache, keyed by the source object, before update()
                // runs.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                canUpdate = false;
            }
        }

        // update() overwrites the found row. copy() creates a new row and still receives the
        // caller's update flag, which it passes on for the nested Fields object.
        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates a row keyed by the source's id and copies every field onto it, returning the managed
     * object.
     */
    public static ApplicationSettings copy(Realm realm, ApplicationSettings newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // createObject sets the primary key when the row is made; the realmSet$id right after
        // writes the same string again.
        ApplicationSettings realmObject = realm.createObject(ApplicationSettings.class, ((ApplicationSettingsRealmProxyInterface) newObject).realmGet$id());
        // The source is mapped to its new managed row in the cache before the link is followed, so
        // the mapping already exists while the Fields object is copied.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$id(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$id());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$appSource(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$appSource());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$appSourceValue(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$appSourceValue());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$appType(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$appType());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$appTypeValue(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$appTypeValue());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$owner(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$owner());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$namePropertyTemplate(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$namePropertyTemplate());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$descriptionPropertyTemplate(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$descriptionPropertyTemplate());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$launchUriTemplate(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$launchUriTemplate());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$favorite(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$favorite());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$hidden(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$hidden());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$icon(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$icon());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$iconUriValue(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$iconUriValue());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$productCatalog(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$productCatalog());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$productId(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$productId());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$productVersion(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$productVersion());
        // The link is resolved through the cache first: a Fields source already handled in this
        // operation is linked to its managed copy. Otherwise FieldsRealmProxy.copyOrUpdate brings
        // it in with the same update flag. A null source link clears the new row's link.
        pl.dorvovio.matrix.model.account.realmModel.Fields fieldsObj = ((ApplicationSettingsRealmProxyInterface) newObject).realmGet$fields();
        if (fieldsObj != null) {
            Fields cachefields = (Fields) cache.get(fieldsObj);
            if (cachefields != null) {
                ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$fields(cachefields);
            } else {
                ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$fields(FieldsRealmProxy.copyOrUpdate(realm, fieldsObj, update, cache));
            }
        } else {
            ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$fields(null);
        }
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$fieldJsonPayload(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$fieldJsonPayload());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$appCategory(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$appCategory());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$appTagsJsonPayload(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$appTagsJsonPayload());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$partitionKey(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$partitionKey());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$rowKey(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$rowKey());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$timestamp(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$timestamp());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$eTag(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$eTag());
        // Returns the managed proxy created at the start of this method.
        return realmObject;
    }

    /**
     * Turns a managed object into a plain ApplicationSettings, copying linked objects down to
     * maxDepth. The cache maps each managed object to its plain copy and the smallest depth it was
     * copied at, so a row reached twice yields one plain object.
     */
    public static ApplicationSettings createDetachedCopy(ApplicationSettings realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        ApplicationSettings standaloneObject;
        // Beyond maxDepth, or for a null object, the result is null. For example, with maxDepth 0
        // the top object at depth 0 is copied, but its fields link, requested at depth 1, becomes
        // null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        // The cache is keyed by the managed object; each entry carries the plain copy and the
        // depth it was made at.
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // Already copied at this depth or shallower, so the earlier copy reaches at least
                // as deep and is returned unchanged.
                return (ApplicationSettings)cachedObject.object;
            } else {
                // Copied before only at a deeper level, so the same plain object is reused and
                // refilled from this shallower depth, letting its link go deeper. With maxDepth 2,
                // an object first reached at depth 2 has fields null; reached again at depth 1,
                // minDepth becomes 1 and fields is copied at depth 2.
                standaloneObject = (ApplicationSettings) cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        } else {
            // First visit: a new plain object is registered in the cache before its fields are
            // filled, so a later visit to this same row during the copy finds it there.
            standaloneObject = new ApplicationSettings();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, standaloneObject));
        }
        ((ApplicationSettingsRealmProxyInterface) standaloneObject).realmSet$id(((ApplicationSettingsRealmProxyInterface) realmObject).realmGet$id());
        ((ApplicationSettingsRealmProxyInterface) standaloneObject).realmSet$appSource(((ApplicationSettingsRealmProxyInterface) realmObject).realmGet$appSource());
        ((ApplicationSettingsRealmProxyInterface) standaloneObject).realmSet$appSourceValue(((ApplicationSettingsRealmProxyInterface) realmObject).realmGet$appSourceValue());
        ((ApplicationSettingsRealmProxyInterface) standaloneObject).realmSet$appType(((ApplicationSettingsRealmProxyInterface) realmObject).realmGet$appType());
        ((ApplicationSettingsRealmProxyInterface) standaloneObject).realmSet$appTypeValue(((ApplicationSettingsRealmProxyInterface) realmObject).realmGet$appTypeValue());
        ((ApplicationSettingsRealmProxyInterface) standaloneObject).realmSet$owner(((ApplicationSettingsRealmProxyInterface) realmObject).realmGet$owner());
        ((ApplicationSettingsRealmProxyInterface) standaloneObject).realmSet$namePropertyTemplate(((ApplicationSettingsRealmProxyInterface) realmObject).realmGet$namePropertyTemplate());
        ((ApplicationSettingsRealmProxyInterface) standaloneObject).realmSet$descriptionPropertyTemplate(((ApplicationSettingsRealmProxyInterface) realmObject).realmGet$descriptionPropertyTemplate());
        ((ApplicationSettingsRealmProxyInterface) standaloneObject).realmSet$launchUriTemplate(((ApplicationSettingsRealmProxyInterface) realmObject).realmGet$launchUriTemplate());
        ((ApplicationSettingsRealmProxyInterface) standaloneObject).realmSet$favorite(((ApplicationSettingsRealmProxyInterface) realmObject).realmGet$favorite());
        ((ApplicationSettingsRealmProxyInterface) standaloneObject).realmSet$hidden(((ApplicationSettingsRealmProxyInterface) realmObject).realmGet$hidden());
        ((ApplicationSettingsRealmProxyInterface) standaloneObject).realmSet$icon(((ApplicationSettingsRealmProxyInterface) realmObject).realmGet$icon());
        ((ApplicationSettingsRealmProxyInterface) standaloneObject).realmSet$iconUriValue(((ApplicationSettingsRealmProxyInterface) realmObject).realmGet$iconUriValue());
        ((ApplicationSettingsRealmProxyInterface) standaloneObject).realmSet$productCatalog(((ApplicationSettingsRealmProxyInterface) realmObject).realmGet$productCatalog());
        ((ApplicationSettingsRealmProxyInterface) standaloneObject).realmSet$productId(((ApplicationSettingsRealmProxyInterface) realmObject).realmGet$productId());
        ((ApplicationSettingsRealmProxyInterface) standaloneObject).realmSet$productVersion(((ApplicationSettingsRealmProxyInterface) realmObject).realmGet$productVersion());

        // Deep copy of fields
        ((ApplicationSettingsRealmProxyInterface) standaloneObject).realmSet$fields(FieldsRealmProxy.createDetachedCopy(((ApplicationSettingsRealmProxyInterface) realmObject).realmGet$fields(), currentDepth + 1, maxDepth, cache));
        ((ApplicationSettingsRealmProxyInterface) standaloneObject).realmSet$fieldJsonPayload(((ApplicationSettingsRealmProxyInterface) realmObject).realmGet$fieldJsonPayload());
        ((ApplicationSettingsRealmProxyInterface) standaloneObject).realmSet$appCategory(((ApplicationSettingsRealmProxyInterface) realmObject).realmGet$appCategory());
        ((ApplicationSettingsRealmProxyInterface) standaloneObject).realmSet$appTagsJsonPayload(((ApplicationSettingsRealmProxyInterface) realmObject).realmGet$appTagsJsonPayload());
        ((ApplicationSettingsRealmProxyInterface) standaloneObject).realmSet$partitionKey(((ApplicationSettingsRealmProxyInterface) realmObject).realmGet$partitionKey());
        ((ApplicationSettingsRealmProxyInterface) standaloneObject).realmSet$rowKey(((ApplicationSettingsRealmProxyInterface) realmObject).realmGet$rowKey());
        ((ApplicationSettingsRealmProxyInterface) standaloneObject).realmSet$timestamp(((ApplicationSettingsRealmProxyInterface) realmObject).realmGet$timestamp());
        ((ApplicationSettingsRealmProxyInterface) standaloneObject).realmSet$eTag(((ApplicationSettingsRealmProxyInterface) realmObject).realmGet$eTag());
        // Returns the plain object held in the cache, the same instance any other visit to this
        // row in the copy returns.
        return standaloneObject;
    }

    /**
     * Overwrites every column of an existing row from newObject except id, the primary key the row
     * was found by, which stays as it is.
     */
    static ApplicationSettings update(Realm realm, ApplicationSettings realmObject, ApplicationSettings newObject, Map<RealmModel, RealmObjectProxy> cache) {
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$appSource(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$appSource());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$appSourceValue(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$appSourceValue());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$appType(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$appType());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$appTypeValue(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$appTypeValue());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$owner(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$owner());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$namePropertyTemplate(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$namePropertyTemplate());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$descriptionPropertyTemplate(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$descriptionPropertyTemplate());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$launchUriTemplate(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$launchUriTemplate());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$favorite(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$favorite());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$hidden(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$hidden());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$icon(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$icon());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$iconUriValue(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$iconUriValue());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$productCatalog(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$productCatalog());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$productId(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$productId());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$productVersion(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$productVersion());
        // Unlike copy(), the nested Fields object is always brought in with update set to true,
        // whatever flag the original caller of copyOrUpdate passed.
        pl.dorvovio.matrix.model.account.realmModel.Fields fieldsObj = ((ApplicationSettingsRealmProxyInterface) newObject).realmGet$fields();
        if (fieldsObj != null) {
            // A cache hit means this Fields source was already brought in during the current
            // operation, so its managed copy is linked directly.
            Fields cachefields = (Fields) cache.get(fieldsObj);
            if (cachefields != null) {
                ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$fields(cachefields);
            } else {
                ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$fields(FieldsRealmProxy.copyOrUpdate(realm, fieldsObj, true, cache));
            }
        } else {
            ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$fields(null);
        }
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$fieldJsonPayload(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$fieldJsonPayload());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$appCategory(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$appCategory());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$appTagsJsonPayload(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$appTagsJsonPayload());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$partitionKey(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$partitionKey());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$rowKey(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$rowKey());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$timestamp(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$timestamp());
        ((ApplicationSettingsRealmProxyInterface) realmObject).realmSet$eTag(((ApplicationSettingsRealmProxyInterface) newObject).realmGet$eTag());
        // Returns the same managed object that was passed in, now updated.
        return realmObject;
    }

    /**
     * Describes the row as a list of {name:value} pairs; if isValid reports the object invalid,
     * the text Invalid object comes back before any getter runs.
     */
    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("ApplicationSettings = [");
        stringBuilder.append("{id:");
        stringBuilder.append(realmGet$id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{appSource:");
        // Each nullable getter is called twice, once for the test and once for the value, so each
        // reads the row twice.
        stringBuilder.append(realmGet$appSource() != null ? realmGet$appSource() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{appSourceValue:");
        stringBuilder.append(realmGet$appSourceValue() != null ? realmGet$appSourceValue() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{appType:");
        stringBuilder.append(realmGet$appType() != null ? realmGet$appType() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{appTypeValue:");
        stringBuilder.append(realmGet$appTypeValue() != null ? realmGet$appTypeValue() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{owner:");
        stringBuilder.append(realmGet$owner() != null ? realmGet$owner() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{namePropertyTemplate:");
        stringBuilder.append(realmGet$namePropertyTemplate() != null ? realmGet$namePropertyTemplate() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{descriptionPropertyTemplate:");
        stringBuilder.append(realmGet$descriptionPropertyTemplate() != null ? realmGet$descriptionPropertyTemplate() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{launchUriTemplate:");
        stringBuilder.append(realmGet$launchUriTemplate() != null ? realmGet$launchUriTemplate() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{favorite:");
        // Primitive booleans cannot be null and are appended directly as true or false.
        stringBuilder.append(realmGet$favorite());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{hidden:");
        stringBuilder.append(realmGet$hidden());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{icon:");
        stringBuilder.append(realmGet$icon() != null ? realmGet$icon() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{iconUriValue:");
        stringBuilder.append(realmGet$iconUriValue() != null ? realmGet$iconUriValue() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{productCatalog:");
        stringBuilder.append(realmGet$productCatalog() != null ? realmGet$productCatalog() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{productId:");
        stringBuilder.append(realmGet$productId() != null ? realmGet$productId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{productVersion:");
        stringBuilder.append(realmGet$productVersion() != null ? realmGet$productVersion() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{fields:");
        // The link is printed only as the word Fields, or null when unset; none of the linked
        // object's values appear in the text.
        stringBuilder.append(realmGet$fields() != null ? "Fields" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{fieldJsonPayload:");
        stringBuilder.append(realmGet$fieldJsonPayload() != null ? realmGet$fieldJsonPayload() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{appCategory:");
        stringBuilder.append(realmGet$appCategory() != null ? realmGet$appCategory() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{appTagsJsonPayload:");
        stringBuilder.append(realmGet$appTagsJsonPayload() != null ? realmGet$appTagsJsonPayload() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{partitionKey:");
        stringBuilder.append(realmGet$partitionKey() != null ? realmGet$partitionKey() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{rowKey:");
        stringBuilder.append(realmGet$rowKey() != null ? realmGet$rowKey() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{timestamp:");
        stringBuilder.append(realmGet$timestamp() != null ? realmGet$timestamp() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{eTag:");
        stringBuilder.append(realmGet$eTag() != null ? realmGet$eTag() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        // Closes with ] after the last pair; no comma follows eTag.
        return stringBuilder.toString();
    }

    /**
     * Exposes the ProxyState so other code can reach this object's Realm and row through
     * RealmObjectProxy, as the link setter and copyOrUpdate do.
     */
    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Hash built from the Realm path, table name and row index, the same three values equals
     * compares, so equal proxies hash alike whatever their field values.
     */
    @Override
    public int hashCode() {
        // Path and table name are null-checked below before hashing; a null part adds 0.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        // Standard 17/31 combination: each part is mixed in as result = 31 * result + part, in
        // path, table, row order.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int by XOR with its upper half; e.g. row 5
        // contributes 5, and row 4294967296 contributes 1.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row of the same table in the same Realm
     * file, whatever their field values. Separate proxy instances for one row therefore compare
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The classes must match exactly, so a plain ApplicationSettings or another class never
        // equals a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        ApplicationSettingsRealmProxy aApplicationSettings = (ApplicationSettingsRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aApplicationSettings.proxyState.getRealm$realm().getPath();
        // Null-safe path comparison: two null paths count as equal, and a null against a non-null
        // path does not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aApplicationSettings.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Finally the row index within the table must match.
        if (proxyState.getRow$realm().getIndex() != aApplicationSettings.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
