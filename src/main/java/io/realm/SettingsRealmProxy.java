/*
 * Maps the Settings model onto one Realm table, class_Settings, whose 34 columns match the 34
 * entries of FIELD_NAMES one for one. initTable creates that table with userId as an indexed,
 * non-null string primary key. validateTable checks an existing file against the same layout and
 * returns a SettingsColumnInfo that holds each column's index. Each proxy instance reads and
 * writes one row through its ProxyState using those cached indices, and every accessor first
 * checks that the owning Realm is still valid. The static copy, update, JSON and detached-copy
 * helpers move values between plain Settings objects, JSON input and managed rows, while equals
 * and hashCode identify a proxy by Realm path, table name and row index.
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

import pl.dorvovio.matrix.model.user.realmModel.Settings;

/**
 * Managed subclass of Settings. Every realmGet$ and realmSet$ goes to a table row instead of to
 * Java fields. The proxy keeps no copy of any value, so each read goes back to the row and sees
 * whatever was last written there.
 */
public class SettingsRealmProxy extends Settings
        implements RealmObjectProxy, SettingsRealmProxyInterface {

    /**
     * Records where each Settings field lives in the table. Each column is resolved by name once,
     * so accessors can pass a numeric index instead of looking up a name on every call. Each index
     * field must correspond to the column name it was looked up with. If columns in the file are
     * added or reordered, a new instance has to be built from that table.
     */
    static final class SettingsColumnInfo extends ColumnInfo {
        /**
         * Column of the primary key. realmGet$userId and realmSet$userId use it, and so do
         * validateTable's null and nullability checks. The lookups in copyOrUpdate and
         * createOrUpdateUsingJsonObject ask the table for its primary key instead.
         */
        public final long userIdIndex;
        public final long logoUrlIndex;
        public final long firstNameIndex;
        public final long lastNameIndex;
        public final long genderIndex;
        public final long mailAddressIndex;
        public final long jobTitleIndex;
        public final long imagePathIndex;
        public final long costCenterIDIndex;
        public final long locationIDIndex;
        public final long countryIDIndex;
        /**
         * This index and the next three hold INTEGER columns that the accessors expose as Integer,
         * narrowing the stored long to int on read.
         */
        public final long showDeciderRemindButtonIndex;
        public final long showWithdrawButtonIndex;
        public final long disableTicketReopeningIndex;
        public final long askDeliveryInformationIndex;
        public final long defaultCategoryIncidentsIndex;
        public final long defaultCategoryIncidentsNameIndex;
        public final long excludeComputersWhereStatusInIndex;
        public final long excludeUsersWhereStatusInIndex;
        public final long enableHtmlModeIndex;
        public final long currencyIndex;
        public final long currencyCodeIndex;
        public final long facebookAllowedIndex;
        public final long facebookAliasIndex;
        public final long facebookAccessTokenIndex;
        public final long twitterAllowedIndex;
        public final long twitterAliasIndex;
        public final long twitterConsumerSecretIndex;
        public final long twitterAccessTokenIndex;
        public final long twitterConsumerKeyIndex;
        public final long twitterAccessSecretIndex;
        public final long showAddressInContactsIndex;
        /**
         * Index of the only BOOLEAN column, read with getBoolean and written with setBoolean.
         */
        public final long pushNotificationIndex;
        public final long currencySymbolIndex;

        /**
         * Looks up each of the 34 columns by name on the given table. Each index goes into its
         * final field and into a name-to-index map that is handed to the base class. Every lookup
         * is by name, so the order of the calls carries no meaning. What matters is that every
         * name in FIELD_NAMES gets both a field and a map entry.
         */
        SettingsColumnInfo(String path, Table table) {
            // HashMap rounds an initial capacity of 34 up to a 64-slot table. At the default load
            // factor of 0.75 its resize threshold is 48, so the 34 puts below never trigger a
            // rehash.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(34);
            // getValidColumnIndex gets the class name "Settings" and the field name. The returned
            // index is what every userId accessor later passes to the row.
            this.userIdIndex = getValidColumnIndex(path, table, "Settings", "userId");
            indicesMap.put("userId", this.userIdIndex);
            this.logoUrlIndex = getValidColumnIndex(path, table, "Settings", "logoUrl");
            indicesMap.put("logoUrl", this.logoUrlIndex);
            this.firstNameIndex = getValidColumnIndex(path, table, "Settings", "firstName");
            indicesMap.put("firstName", this.firstNameIndex);
            this.lastNameIndex = getValidColumnIndex(path, table, "Settings", "lastName");
            indicesMap.put("lastName", this.lastNameIndex);
            this.genderIndex = getValidColumnIndex(path, table, "Settings", "gender");
            indicesMap.put("gender", this.genderIndex);
            this.mailAddressIndex = getValidColumnIndex(path, table, "Settings", "mailAddress");
            indicesMap.put("mailAddress", this.mailAddressIndex);
            this.jobTitleIndex = getValidColumnIndex(path, table, "Settings", "jobTitle");
            indicesMap.put("jobTitle", this.jobTitleIndex);
            this.imagePathIndex = getValidColumnIndex(path, table, "Settings", "imagePath");
            indicesMap.put("imagePath", this.imagePathIndex);
            this.costCenterIDIndex = getValidColumnIndex(path, table, "Settings", "costCenterID");
            indicesMap.put("costCenterID", this.costCenterIDIndex);
            this.locationIDIndex = getValidColumnIndex(path, table, "Settings", "locationID");
            indicesMap.put("locationID", this.locationIDIndex);
            this.countryIDIndex = getValidColumnIndex(path, table, "Settings", "countryID");
            indicesMap.put("countryID", this.countryIDIndex);
            this.showDeciderRemindButtonIndex = getValidColumnIndex(path, table, "Settings", "showDeciderRemindButton");
            indicesMap.put("showDeciderRemindButton", this.showDeciderRemindButtonIndex);
            this.showWithdrawButtonIndex = getValidColumnIndex(path, table, "Settings", "showWithdrawButton");
            indicesMap.put("showWithdrawButton", this.showWithdrawButtonIndex);
            this.disableTicketReopeningIndex = getValidColumnIndex(path, table, "Settings", "disableTicketReopening");
            indicesMap.put("disableTicketReopening", this.disableTicketReopeningIndex);
            this.askDeliveryInformationIndex = getValidColumnIndex(path, table, "Settings", "askDeliveryInformation");
            indicesMap.put("askDeliveryInformation", this.askDeliveryInformationIndex);
            this.defaultCategoryIncidentsIndex = getValidColumnIndex(path, table, "Settings", "defaultCategoryIncidents");
            indicesMap.put("defaultCategoryIncidents", this.defaultCategoryIncidentsIndex);
            this.defaultCategoryIncidentsNameIndex = getValidColumnIndex(path, table, "Settings", "defaultCategoryIncidentsName");
            indicesMap.put("defaultCategoryIncidentsName", this.defaultCategoryIncidentsNameIndex);
            this.excludeComputersWhereStatusInIndex = getValidColumnIndex(path, table, "Settings", "excludeComputersWhereStatusIn");
            indicesMap.put("excludeComputersWhereStatusIn", this.excludeComputersWhereStatusInIndex);
            this.excludeUsersWhereStatusInIndex = getValidColumnIndex(path, table, "Settings", "excludeUsersWhereStatusIn");
            indicesMap.put("excludeUsersWhereStatusIn", this.excludeUsersWhereStatusInIndex);
            this.enableHtmlModeIndex = getValidColumnIndex(path, table, "Settings", "enableHtmlMode");
            indicesMap.put("enableHtmlMode", this.enableHtmlModeIndex);
            this.currencyIndex = getValidColumnIndex(path, table, "Settings", "currency");
            indicesMap.put("currency", this.currencyIndex);
            this.currencyCodeIndex = getValidColumnIndex(path, table, "Settings", "currencyCode");
            indicesMap.put("currencyCode", this.currencyCodeIndex);
            this.facebookAllowedIndex = getValidColumnIndex(path, table, "Settings", "facebookAllowed");
            indicesMap.put("facebookAllowed", this.facebookAllowedIndex);
            this.facebookAliasIndex = getValidColumnIndex(path, table, "Settings", "facebookAlias");
            indicesMap.put("facebookAlias", this.facebookAliasIndex);
            this.facebookAccessTokenIndex = getValidColumnIndex(path, table, "Settings", "facebookAccessToken");
            indicesMap.put("facebookAccessToken", this.facebookAccessTokenIndex);
            this.twitterAllowedIndex = getValidColumnIndex(path, table, "Settings", "twitterAllowed");
            indicesMap.put("twitterAllowed", this.twitterAllowedIndex);
            this.twitterAliasIndex = getValidColumnIndex(path, table, "Settings", "twitterAlias");
            indicesMap.put("twitterAlias", this.twitterAliasIndex);
            this.twitterConsumerSecretIndex = getValidColumnIndex(path, table, "Settings", "twitterConsumerSecret");
            indicesMap.put("twitterConsumerSecret", this.twitterConsumerSecretIndex);
            this.twitterAccessTokenIndex = getValidColumnIndex(path, table, "Settings", "twitterAccessToken");
            indicesMap.put("twitterAccessToken", this.twitterAccessTokenIndex);
            this.twitterConsumerKeyIndex = getValidColumnIndex(path, table, "Settings", "twitterConsumerKey");
            indicesMap.put("twitterConsumerKey", this.twitterConsumerKeyIndex);
            this.twitterAccessSecretIndex = getValidColumnIndex(path, table, "Settings", "twitterAccessSecret");
            indicesMap.put("twitterAccessSecret", this.twitterAccessSecretIndex);
            this.showAddressInContactsIndex = getValidColumnIndex(path, table, "Settings", "showAddressInContacts");
            indicesMap.put("showAddressInContacts", this.showAddressInContactsIndex);
            this.pushNotificationIndex = getValidColumnIndex(path, table, "Settings", "pushNotification");
            indicesMap.put("pushNotification", this.pushNotificationIndex);
            this.currencySymbolIndex = getValidColumnIndex(path, table, "Settings", "currencySymbol");
            indicesMap.put("currencySymbol", this.currencySymbolIndex);

            // Runs after all 34 puts, so the map handed to ColumnInfo already holds every field
            // name.
            setIndicesMap(indicesMap);
        }
    }

    /**
     * Index table for this proxy's row. It is cast from the ColumnInfo passed to the constructor,
     * so the caller must supply the SettingsColumnInfo built for Settings; any other ColumnInfo
     * type fails the cast with ClassCastException.
     */
    private final SettingsColumnInfo columnInfo;
    /**
     * Holds the Realm and the row this proxy is bound to. The constructor creates it without
     * either. The creation paths in this class attach a Realm with setRealm$realm and a row with
     * setRow$realm before any accessor runs, and every accessor dereferences both.
     */
    private final ProxyState proxyState;
    /**
     * Persisted field names in the order initTable adds their columns, returned by getFieldNames.
     * The static block wraps the list as unmodifiable, so callers cannot add or drop names and
     * drift away from the 34 columns that initTable creates and validateTable expects.
     */
    private static final List<String> FIELD_NAMES;
    static {
        // The list is filled locally and assigned to FIELD_NAMES only once all 34 names are in it.
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("userId");
        fieldNames.add("logoUrl");
        fieldNames.add("firstName");
        fieldNames.add("lastName");
        fieldNames.add("gender");
        fieldNames.add("mailAddress");
        fieldNames.add("jobTitle");
        fieldNames.add("imagePath");
        fieldNames.add("costCenterID");
        fieldNames.add("locationID");
        fieldNames.add("countryID");
        fieldNames.add("showDeciderRemindButton");
        fieldNames.add("showWithdrawButton");
        fieldNames.add("disableTicketReopening");
        fieldNames.add("askDeliveryInformation");
        fieldNames.add("defaultCategoryIncidents");
        fieldNames.add("defaultCategoryIncidentsName");
        fieldNames.add("excludeComputersWhereStatusIn");
        fieldNames.add("excludeUsersWhereStatusIn");
        fieldNames.add("enableHtmlMode");
        fieldNames.add("currency");
        fieldNames.add("currencyCode");
        fieldNames.add("facebookAllowed");
        fieldNames.add("facebookAlias");
        fieldNames.add("facebookAccessToken");
        fieldNames.add("twitterAllowed");
        fieldNames.add("twitterAlias");
        fieldNames.add("twitterConsumerSecret");
        fieldNames.add("twitterAccessToken");
        fieldNames.add("twitterConsumerKey");
        fieldNames.add("twitterAccessSecret");
        fieldNames.add("showAddressInContacts");
        fieldNames.add("pushNotification");
        fieldNames.add("currencySymbol");
        // The returned view rejects add, remove and set with UnsupportedOperationException. The
        // local list behind it is not reachable from anywhere else.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Package-private constructor that binds the column indices but no Realm or row yet.
     * createOrUpdateUsingJsonObject and copyOrUpdate show the two-step attach that must follow
     * before any realmGet$ or realmSet$ call.
     */
    SettingsRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (SettingsColumnInfo) columnInfo;
        this.proxyState = new ProxyState(Settings.class);
    }

    /**
     * Returns the primary key straight from the row. checkIfValid runs first so that a proxy whose
     * Realm is no longer usable fails there, before the row is touched. The same guard opens every
     * getter and setter in this class.
     */
    @SuppressWarnings("cast")
    public String realmGet$userId() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.userIdIndex);
    }

    /**
     * Writes the primary key. Every other string setter here stores null as an empty cell, but
     * this one rejects null with IllegalArgumentException, matching the NOT_NULLABLE flag that
     * initTable gives this column.
     */
    public void realmSet$userId(String value) {
        proxyState.getRealm$realm().checkIfValid();
        // Primary Key
        if (value == null) {
            // The throw happens before any row call, so a rejected call leaves the stored userId
            // as it was.
            throw new IllegalArgumentException("Trying to set non-nullable field userId to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.userIdIndex, value);
    }

    /**
     * Reads logoUrl, the second column initTable adds. No default is substituted for an empty cell
     * here; toString is where a missing value becomes the text null.
     */
    @SuppressWarnings("cast")
    public String realmGet$logoUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.logoUrlIndex);
    }

    /**
     * Null and non-null values take separate row calls: setNull marks the cell empty and setString
     * stores the text. Each nullable string setter below follows this two-branch pattern.
     */
    public void realmSet$logoUrl(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.logoUrlIndex);
            // The early return keeps setString from ever receiving null.
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.logoUrlIndex, value);
    }

    /**
     * Uses firstNameIndex from the shared SettingsColumnInfo rather than a fixed position. A file
     * whose columns were added in another order therefore still reads the right cell, as long as
     * validateTable accepted it.
     */
    @SuppressWarnings("cast")
    public String realmGet$firstName() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.firstNameIndex);
    }

    /**
     * A null argument clears the cell through setNull. validateTable refuses a file where this
     * column is not nullable, so setNull always has a nullable column to write to.
     */
    public void realmSet$firstName(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.firstNameIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.firstNameIndex, value);
    }

    /**
     * No copy of lastName is kept in the proxy. Each call goes to the row, so a value written
     * through another proxy bound to the same row is seen here on the next read.
     */
    @SuppressWarnings("cast")
    public String realmGet$lastName() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.lastNameIndex);
    }

    /**
     * checkIfValid runs before the null branch, so even a null write on a Realm that is no longer
     * usable fails before setNull is reached.
     */
    public void realmSet$lastName(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.lastNameIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.lastNameIndex, value);
    }

    /**
     * Returns the gender text exactly as stored, with no trimming, case change or mapping applied.
     */
    @SuppressWarnings("cast")
    public String realmGet$gender() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.genderIndex);
    }

    /**
     * An empty string is not null, so it takes the setString branch and stays distinct from a
     * cleared cell. Only a null argument reaches setNull.
     */
    public void realmSet$gender(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.genderIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.genderIndex, value);
    }

    /**
     * Neither this getter nor its setter checks the format of the mailAddress text; any string
     * written is read back unchanged.
     */
    @SuppressWarnings("cast")
    public String realmGet$mailAddress() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mailAddressIndex);
    }

    /**
     * createOrUpdateUsingJsonObject, createUsingJsonStream, copy and update all write mailAddress
     * through this setter, so the null rule here is the one all four paths follow.
     */
    public void realmSet$mailAddress(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mailAddressIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mailAddressIndex, value);
    }

    /**
     * toString prints this value in the {jobTitle:...} group. When the getter gives null, that
     * group reads {jobTitle:null}.
     */
    @SuppressWarnings("cast")
    public String realmGet$jobTitle() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.jobTitleIndex);
    }

    /**
     * update copies jobTitle from newObject unconditionally. A null jobTitle in the source
     * therefore clears the stored title instead of leaving it in place.
     */
    public void realmSet$jobTitle(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.jobTitleIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.jobTitleIndex, value);
    }

    /**
     * Returns only the stored imagePath string; no file or resource is opened here.
     */
    @SuppressWarnings("cast")
    public String realmGet$imagePath() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.imagePathIndex);
    }

    /**
     * Mirrors the other nullable setters. The return after setNull is what keeps the two row
     * writes mutually exclusive; without it setString would also run and receive null.
     */
    public void realmSet$imagePath(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.imagePathIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.imagePathIndex, value);
    }

    /**
     * costCenterID is held in a STRING column in both initTable and validateTable, so the getter
     * returns text and performs no numeric conversion.
     */
    @SuppressWarnings("cast")
    public String realmGet$costCenterID() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.costCenterIDIndex);
    }

    /**
     * A JSON number for costCenterID reaches this setter as text. In the JSONObject path getString
     * coerces it, and in the stream path nextString returns its string form, so 7 is stored as
     * "7".
     */
    public void realmSet$costCenterID(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.costCenterIDIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.costCenterIDIndex, value);
    }

    /**
     * Reads locationID, the tenth column initTable adds, through locationIDIndex.
     */
    @SuppressWarnings("cast")
    public String realmGet$locationID() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.locationIDIndex);
    }

    /**
     * Clears or sets locationID. A source object with a null locationID clears it in copy and
     * update alike, since both pass the getter's result straight in.
     */
    public void realmSet$locationID(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.locationIDIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.locationIDIndex, value);
    }

    /**
     * Reads countryID, the last plain string column before the four Integer columns in initTable's
     * order.
     */
    @SuppressWarnings("cast")
    public String realmGet$countryID() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.countryIDIndex);
    }

    /**
     * Writes countryID with the same null handling as the other nullable strings. validateTable
     * rejects a file where this column is not nullable.
     */
    public void realmSet$countryID(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.countryIDIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.countryIDIndex, value);
    }

    /**
     * Integer accessor over an INTEGER column. isNull is checked first because getLong returns a
     * primitive long, which cannot represent an empty cell, so an empty cell and a stored 0 must
     * be told apart here.
     */
    @SuppressWarnings("cast")
    public Integer realmGet$showDeciderRemindButton() {
        proxyState.getRealm$realm().checkIfValid();
        // An empty cell returns null rather than reaching getLong.
        if (proxyState.getRow$realm().isNull(columnInfo.showDeciderRemindButtonIndex)) {
            return null;
        }
        // Narrows the stored long to int and boxes it. Values written by the setter come from an
        // Integer, so they lie within int range and read back unchanged; for example, -5 is stored
        // as -5L and returned as -5.
        return (int) proxyState.getRow$realm().getLong(columnInfo.showDeciderRemindButtonIndex);
    }

    /**
     * Writes a boxed Integer. The null test must come before the cast, because unboxing a null
     * Integer throws NullPointerException.
     */
    public void realmSet$showDeciderRemindButton(Integer value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.showDeciderRemindButtonIndex);
            return;
        }
        // The cast unboxes and widens to long; 3 becomes 3L, which the getter narrows back to 3.
        proxyState.getRow$realm().setLong(columnInfo.showDeciderRemindButtonIndex, (long) value);
    }

    /**
     * Same read path as showDeciderRemindButton. Null means the cell is empty, and any other value
     * is the stored long narrowed to int.
     */
    @SuppressWarnings("cast")
    public Integer realmGet$showWithdrawButton() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.showWithdrawButtonIndex)) {
            return null;
        }
        // The int narrowing keeps the low 32 bits of the stored long, so values written through
        // the Integer setter come back exactly.
        return (int) proxyState.getRow$realm().getLong(columnInfo.showWithdrawButtonIndex);
    }

    /**
     * Null clears the cell through setNull. validateTable requires this INTEGER column to be
     * nullable precisely so that this branch has somewhere to write.
     */
    public void realmSet$showWithdrawButton(Integer value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.showWithdrawButtonIndex);
            return;
        }
        proxyState.getRow$realm().setLong(columnInfo.showWithdrawButtonIndex, (long) value);
    }

    /**
     * Reads disableTicketReopening as a nullable Integer. No meaning is attached to particular
     * numbers in this class; whatever int was written is returned.
     */
    @SuppressWarnings("cast")
    public Integer realmGet$disableTicketReopening() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.disableTicketReopeningIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.disableTicketReopeningIndex);
    }

    /**
     * In the stream path nextInt supplies this value, and in the JSONObject path getInt does; both
     * yield an int that is boxed on the way in.
     */
    public void realmSet$disableTicketReopening(Integer value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.disableTicketReopeningIndex);
            return;
        }
        proxyState.getRow$realm().setLong(columnInfo.disableTicketReopeningIndex, (long) value);
    }

    /**
     * Last of the four Integer getters. Like the others, it returns null only when isNull reports
     * an empty cell, and returns 0 when a 0 was stored.
     */
    @SuppressWarnings("cast")
    public Integer realmGet$askDeliveryInformation() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.askDeliveryInformationIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.askDeliveryInformationIndex);
    }

    /**
     * Writes askDeliveryInformation. If update receives a source whose value is null, this setter
     * clears the stored number.
     */
    public void realmSet$askDeliveryInformation(Integer value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.askDeliveryInformationIndex);
            return;
        }
        proxyState.getRow$realm().setLong(columnInfo.askDeliveryInformationIndex, (long) value);
    }

    /**
     * Reads defaultCategoryIncidents as plain text from a nullable STRING column.
     */
    @SuppressWarnings("cast")
    public String realmGet$defaultCategoryIncidents() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.defaultCategoryIncidentsIndex);
    }

    /**
     * Writes defaultCategoryIncidents. This column and defaultCategoryIncidentsName are written
     * independently; nothing here keeps the two consistent with each other.
     */
    public void realmSet$defaultCategoryIncidents(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.defaultCategoryIncidentsIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.defaultCategoryIncidentsIndex, value);
    }

    /**
     * Reads defaultCategoryIncidentsName through its own index, separate from
     * defaultCategoryIncidentsIndex.
     */
    @SuppressWarnings("cast")
    public String realmGet$defaultCategoryIncidentsName() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.defaultCategoryIncidentsNameIndex);
    }

    /**
     * Clears or stores defaultCategoryIncidentsName with the usual null branch.
     */
    public void realmSet$defaultCategoryIncidentsName(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.defaultCategoryIncidentsNameIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.defaultCategoryIncidentsNameIndex, value);
    }

    /**
     * Returns excludeComputersWhereStatusIn as a single string. The value is not split or parsed
     * here, so any list inside it is the caller's to interpret.
     */
    @SuppressWarnings("cast")
    public String realmGet$excludeComputersWhereStatusIn() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.excludeComputersWhereStatusInIndex);
    }

    /**
     * Stores the text unchanged; a JSON array under this key would fail in getString or nextString
     * before ever reaching here.
     */
    public void realmSet$excludeComputersWhereStatusIn(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.excludeComputersWhereStatusInIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.excludeComputersWhereStatusInIndex, value);
    }

    /**
     * Returns excludeUsersWhereStatusIn as a single unparsed string, like its computers
     * counterpart.
     */
    @SuppressWarnings("cast")
    public String realmGet$excludeUsersWhereStatusIn() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.excludeUsersWhereStatusInIndex);
    }

    /**
     * Writes excludeUsersWhereStatusIn with the standard setNull or setString choice.
     */
    public void realmSet$excludeUsersWhereStatusIn(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.excludeUsersWhereStatusInIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.excludeUsersWhereStatusInIndex, value);
    }

    /**
     * enableHtmlMode is a STRING column in initTable and validateTable, so the getter returns
     * text. No conversion to a boolean happens here.
     */
    @SuppressWarnings("cast")
    public String realmGet$enableHtmlMode() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.enableHtmlModeIndex);
    }

    /**
     * A JSON boolean under this key reaches the setter as text: getString coerces true to "true",
     * and nextString returns the string form of the token.
     */
    public void realmSet$enableHtmlMode(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.enableHtmlModeIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.enableHtmlModeIndex, value);
    }

    /**
     * Reads currency from a nullable STRING column. currencyCode and currencySymbol are separate
     * columns with their own indices.
     */
    @SuppressWarnings("cast")
    public String realmGet$currency() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.currencyIndex);
    }

    /**
     * Writes currency on its own; currencyCode and currencySymbol are not touched by this call.
     */
    public void realmSet$currency(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.currencyIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.currencyIndex, value);
    }

    /**
     * Reads currencyCode exactly as stored, with no check against any list of codes.
     */
    @SuppressWarnings("cast")
    public String realmGet$currencyCode() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.currencyCodeIndex);
    }

    /**
     * Clears or stores currencyCode with the same two-branch pattern as the other strings.
     */
    public void realmSet$currencyCode(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.currencyCodeIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.currencyCodeIndex, value);
    }

    /**
     * facebookAllowed is held as text, not as a BOOLEAN column; the getter returns the stored
     * string unchanged.
     */
    @SuppressWarnings("cast")
    public String realmGet$facebookAllowed() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.facebookAllowedIndex);
    }

    /**
     * Stores facebookAllowed as text. validateTable would reject a file where this column has type
     * BOOLEAN rather than STRING.
     */
    public void realmSet$facebookAllowed(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.facebookAllowedIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.facebookAllowedIndex, value);
    }

    /**
     * Reads facebookAlias from its nullable STRING column.
     */
    @SuppressWarnings("cast")
    public String realmGet$facebookAlias() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.facebookAliasIndex);
    }

    /**
     * Writes facebookAlias. In update it is overwritten from newObject even when the new value is
     * null.
     */
    public void realmSet$facebookAlias(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.facebookAliasIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.facebookAliasIndex, value);
    }

    /**
     * Returns facebookAccessToken as stored. toString also prints this value in full, so it
     * appears in any string produced from this object.
     */
    @SuppressWarnings("cast")
    public String realmGet$facebookAccessToken() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.facebookAccessTokenIndex);
    }

    /**
     * Writes facebookAccessToken. createDetachedCopy copies it into plain objects through the same
     * accessor names.
     */
    public void realmSet$facebookAccessToken(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.facebookAccessTokenIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.facebookAccessTokenIndex, value);
    }

    /**
     * twitterAllowed, like facebookAllowed, is a STRING column, and the getter returns text.
     */
    @SuppressWarnings("cast")
    public String realmGet$twitterAllowed() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.twitterAllowedIndex);
    }

    /**
     * Stores twitterAllowed text with the standard null handling.
     */
    public void realmSet$twitterAllowed(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.twitterAllowedIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.twitterAllowedIndex, value);
    }

    /**
     * Reads twitterAlias from its own column through twitterAliasIndex.
     */
    @SuppressWarnings("cast")
    public String realmGet$twitterAlias() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.twitterAliasIndex);
    }

    /**
     * Writes twitterAlias; a null argument empties the cell.
     */
    public void realmSet$twitterAlias(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.twitterAliasIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.twitterAliasIndex, value);
    }

    /**
     * Returns twitterConsumerSecret as stored. toString includes it among the 34 printed values.
     */
    @SuppressWarnings("cast")
    public String realmGet$twitterConsumerSecret() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.twitterConsumerSecretIndex);
    }

    /**
     * Writes twitterConsumerSecret with no transformation of the value.
     */
    public void realmSet$twitterConsumerSecret(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.twitterConsumerSecretIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.twitterConsumerSecretIndex, value);
    }

    /**
     * Reads twitterAccessToken through its index. The getter does not relate it to
     * twitterAccessSecret or the consumer fields.
     */
    @SuppressWarnings("cast")
    public String realmGet$twitterAccessToken() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.twitterAccessTokenIndex);
    }

    /**
     * Stores twitterAccessToken; update overwrites it from the source object on every call.
     */
    public void realmSet$twitterAccessToken(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.twitterAccessTokenIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.twitterAccessTokenIndex, value);
    }

    /**
     * Returns twitterConsumerKey unchanged from the row.
     */
    @SuppressWarnings("cast")
    public String realmGet$twitterConsumerKey() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.twitterConsumerKeyIndex);
    }

    /**
     * Writes twitterConsumerKey using the standard setNull or setString choice.
     */
    public void realmSet$twitterConsumerKey(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.twitterConsumerKeyIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.twitterConsumerKeyIndex, value);
    }

    /**
     * Reads twitterAccessSecret, the last of the social-account string columns in initTable's
     * order.
     */
    @SuppressWarnings("cast")
    public String realmGet$twitterAccessSecret() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.twitterAccessSecretIndex);
    }

    /**
     * Writes twitterAccessSecret; a null source value in copy or update clears it.
     */
    public void realmSet$twitterAccessSecret(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.twitterAccessSecretIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.twitterAccessSecretIndex, value);
    }

    /**
     * showAddressInContacts is a STRING column despite its flag-like name, so the getter returns
     * text, not a Boolean.
     */
    @SuppressWarnings("cast")
    public String realmGet$showAddressInContacts() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.showAddressInContactsIndex);
    }

    /**
     * Stores showAddressInContacts text. validateTable checks this column against STRING, not
     * BOOLEAN.
     */
    public void realmSet$showAddressInContacts(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.showAddressInContactsIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.showAddressInContactsIndex, value);
    }

    /**
     * Boolean accessor over the one BOOLEAN column. Like the Integer getters, it checks isNull
     * first, because getBoolean returns a primitive that has no null; an empty cell therefore
     * returns null rather than false.
     */
    @SuppressWarnings("cast")
    public Boolean realmGet$pushNotification() {
        proxyState.getRealm$realm().checkIfValid();
        // An empty cell is reported as null before getBoolean is reached.
        if (proxyState.getRow$realm().isNull(columnInfo.pushNotificationIndex)) {
            return null;
        }
        // The primitive result is boxed, so a stored false comes back as Boolean.FALSE and not as
        // null.
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.pushNotificationIndex);
    }

    /**
     * Writes a boxed Boolean. Null is handled before the cast, because unboxing null would throw
     * NullPointerException.
     */
    public void realmSet$pushNotification(Boolean value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.pushNotificationIndex);
            return;
        }
        // The cast unboxes to a primitive for setBoolean.
        proxyState.getRow$realm().setBoolean(columnInfo.pushNotificationIndex, (boolean) value);
    }

    /**
     * Reads currencySymbol, the last column initTable adds.
     */
    @SuppressWarnings("cast")
    public String realmGet$currencySymbol() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.currencySymbolIndex);
    }

    /**
     * Writes currencySymbol; the text is stored as given, with no check on its length or content.
     */
    public void realmSet$currencySymbol(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.currencySymbolIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.currencySymbolIndex, value);
    }

    /**
     * Creates the Settings table on first use and returns it. If class_Settings already exists it
     * is returned untouched, without checking that its columns match; that check is
     * validateTable's job. The order of the addColumn calls fixes the column order in a new file
     * and follows FIELD_NAMES.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        // In this branch getTable is called for a name that hasTable just reported absent, and the
        // returned table then receives all 34 columns, so it starts out empty.
        if (!transaction.hasTable("class_Settings")) {
            Table table = transaction.getTable("class_Settings");
            // userId is the only NOT_NULLABLE column. The other 33 accept null, which the boxed
            // Integer and Boolean accessors and the nullable string setters depend on.
            table.addColumn(RealmFieldType.STRING, "userId", Table.NOT_NULLABLE);
            table.addColumn(RealmFieldType.STRING, "logoUrl", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "firstName", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "lastName", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "gender", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "mailAddress", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "jobTitle", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "imagePath", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "costCenterID", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "locationID", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "countryID", Table.NULLABLE);
            // These four INTEGER columns back the Integer accessors. They are nullable so that
            // passing null to their setters can clear them.
            table.addColumn(RealmFieldType.INTEGER, "showDeciderRemindButton", Table.NULLABLE);
            table.addColumn(RealmFieldType.INTEGER, "showWithdrawButton", Table.NULLABLE);
            table.addColumn(RealmFieldType.INTEGER, "disableTicketReopening", Table.NULLABLE);
            table.addColumn(RealmFieldType.INTEGER, "askDeliveryInformation", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "defaultCategoryIncidents", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "defaultCategoryIncidentsName", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "excludeComputersWhereStatusIn", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "excludeUsersWhereStatusIn", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "enableHtmlMode", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "currency", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "currencyCode", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "facebookAllowed", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "facebookAlias", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "facebookAccessToken", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "twitterAllowed", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "twitterAlias", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "twitterConsumerSecret", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "twitterAccessToken", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "twitterConsumerKey", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "twitterAccessSecret", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "showAddressInContacts", Table.NULLABLE);
            // The only BOOLEAN column, backing the Boolean pushNotification accessors.
            table.addColumn(RealmFieldType.BOOLEAN, "pushNotification", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "currencySymbol", Table.NULLABLE);
            // The search index on userId is added before setPrimaryKey. validateTable later
            // demands both the index and the primary key on this column, so a table made here
            // passes those two checks.
            table.addSearchIndex(table.getColumnIndex("userId"));
            // Marks userId as the key that copyOrUpdate and createOrUpdateUsingJsonObject find
            // through table.getPrimaryKey().
            table.setPrimaryKey("userId");
            return table;
        }
        // When the table already exists, no columns are added, so a file made with a different
        // layout is returned as it is.
        return transaction.getTable("class_Settings");
    }

    /**
     * Checks that an existing file's class_Settings table has the columns, types and nullability
     * this proxy expects, then returns the column indices for the accessors to use. Each mismatch
     * throws RealmMigrationNeededException with the file path, except a null stored in userId,
     * which throws IllegalStateException. Checks run field by field in FIELD_NAMES order and stop
     * at the first failure, so a call reports only one problem.
     */
    public static SettingsColumnInfo validateTable(ImplicitTransaction transaction) {
        // A missing table fails before any column is inspected.
        if (!transaction.hasTable("class_Settings")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Settings class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Settings");
        // The count must be exact. A file with 35 columns fails here even when all 34 expected
        // ones are present, and one with 33 fails before the by-name checks can say which field is
        // absent.
        if (table.getColumnCount() != 34) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 34 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Builds a name-to-type map for columns 0 through 33. Stopping at 34 covers every column
        // because the count was just checked.
        for (long i = 0; i < 34; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Column indices are resolved by name here, before the per-field checks. The nullability
        // checks below use these indices rather than column positions.
        final SettingsColumnInfo columnInfo = new SettingsColumnInfo(transaction.getPath(), table);

        // Each field is checked in the same sequence: present by name, expected type, then
        // nullability. userId instead gets checks for null content, primary key and search index.
        if (!columnTypes.containsKey("userId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'userId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("userId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'userId' in existing Realm file.");
        }
        // A nullable userId column is accepted as long as no row holds null in it; findFirstNull
        // returns NO_MATCH when none does. If some row holds null, the error is
        // IllegalStateException rather than a migration exception.
        if (table.isColumnNullable(columnInfo.userIdIndex) && table.findFirstNull(columnInfo.userIdIndex) != io.realm.internal.Table.NO_MATCH) {
            throw new IllegalStateException("Cannot migrate an object with null value in field 'userId'. Either maintain the same type for primary key field 'userId', or remove the object with null value before migration.");
        }
        // table.getPrimaryKey() must equal userId's column index exactly, so a file with no
        // primary key, or with the key on another column, fails here.
        if (table.getPrimaryKey() != table.getColumnIndex("userId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'userId' in existing Realm file. Add @PrimaryKey.");
        }
        // The search index is required in addition to the primary key, mirroring the
        // addSearchIndex call in initTable.
        if (!table.hasSearchIndex(table.getColumnIndex("userId"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'userId' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        // From here on each string field repeats three checks. A missing name, a non-STRING type
        // or a non-nullable column each stops validation with a message naming that field.
        if (!columnTypes.containsKey("logoUrl")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'logoUrl' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("logoUrl") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'logoUrl' in existing Realm file.");
        }
        // For this and every other string field except userId the column must be nullable, because
        // the setters store null through setNull. A non-nullable column in the file is reported as
        // a required-field mismatch.
        if (!table.isColumnNullable(columnInfo.logoUrlIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'logoUrl' is required. Either set @Required to field 'logoUrl' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("firstName")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'firstName' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("firstName") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'firstName' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.firstNameIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'firstName' is required. Either set @Required to field 'firstName' or migrate using RealmObjectSchema.setNullable().");
        }
        // lastName is checked only after firstName passes, so a file missing both reports
        // firstName alone.
        if (!columnTypes.containsKey("lastName")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'lastName' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("lastName") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'lastName' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.lastNameIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'lastName' is required. Either set @Required to field 'lastName' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("gender")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'gender' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("gender") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'gender' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.genderIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'gender' is required. Either set @Required to field 'gender' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("mailAddress")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'mailAddress' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mailAddress") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'mailAddress' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.mailAddressIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'mailAddress' is required. Either set @Required to field 'mailAddress' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("jobTitle")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'jobTitle' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("jobTitle") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'jobTitle' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.jobTitleIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'jobTitle' is required. Either set @Required to field 'jobTitle' or migrate using RealmObjectSchema.setNullable().");
        }
        // The three imagePath checks; a file whose imagePath column is INTEGER fails at the type
        // test even if it is nullable.
        if (!columnTypes.containsKey("imagePath")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'imagePath' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("imagePath") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'imagePath' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.imagePathIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'imagePath' is required. Either set @Required to field 'imagePath' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("costCenterID")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'costCenterID' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("costCenterID") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'costCenterID' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.costCenterIDIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'costCenterID' is required. Either set @Required to field 'costCenterID' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("locationID")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'locationID' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("locationID") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'locationID' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.locationIDIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'locationID' is required. Either set @Required to field 'locationID' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("countryID")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'countryID' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("countryID") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'countryID' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.countryIDIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'countryID' is required. Either set @Required to field 'countryID' or migrate using RealmObjectSchema.setNullable().");
        }
        // The first Integer field. Its type must be RealmFieldType.INTEGER; the accessor's int
        // narrowing happens on read, so the column type itself makes no int-versus-long
        // distinction.
        if (!columnTypes.containsKey("showDeciderRemindButton")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'showDeciderRemindButton' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("showDeciderRemindButton") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Integer' for field 'showDeciderRemindButton' in existing Realm file.");
        }
        // A boxed Integer field must be backed by a nullable column so its getter can return null
        // and its setter can store it. A non-nullable column fails here with a message about null
        // support rather than a required-field message.
        if (!table.isColumnNullable(columnInfo.showDeciderRemindButtonIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'showDeciderRemindButton' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'showDeciderRemindButton' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("showWithdrawButton")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'showWithdrawButton' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("showWithdrawButton") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Integer' for field 'showWithdrawButton' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.showWithdrawButtonIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'showWithdrawButton' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'showWithdrawButton' or migrate using RealmObjectSchema.setNullable().");
        }
        // disableTicketReopening goes through the same INTEGER and nullability tests as the other
        // three Integer fields.
        if (!columnTypes.containsKey("disableTicketReopening")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'disableTicketReopening' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("disableTicketReopening") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Integer' for field 'disableTicketReopening' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.disableTicketReopeningIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'disableTicketReopening' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'disableTicketReopening' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("askDeliveryInformation")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'askDeliveryInformation' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("askDeliveryInformation") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Integer' for field 'askDeliveryInformation' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.askDeliveryInformationIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'askDeliveryInformation' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'askDeliveryInformation' or migrate using RealmObjectSchema.setNullable().");
        }
        // Back to string fields, which use the STRING type test and the required-field nullability
        // message.
        if (!columnTypes.containsKey("defaultCategoryIncidents")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'defaultCategoryIncidents' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("defaultCategoryIncidents") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'defaultCategoryIncidents' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.defaultCategoryIncidentsIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'defaultCategoryIncidents' is required. Either set @Required to field 'defaultCategoryIncidents' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("defaultCategoryIncidentsName")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'defaultCategoryIncidentsName' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("defaultCategoryIncidentsName") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'defaultCategoryIncidentsName' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.defaultCategoryIncidentsNameIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'defaultCategoryIncidentsName' is required. Either set @Required to field 'defaultCategoryIncidentsName' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("excludeComputersWhereStatusIn")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'excludeComputersWhereStatusIn' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("excludeComputersWhereStatusIn") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'excludeComputersWhereStatusIn' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.excludeComputersWhereStatusInIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'excludeComputersWhereStatusIn' is required. Either set @Required to field 'excludeComputersWhereStatusIn' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("excludeUsersWhereStatusIn")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'excludeUsersWhereStatusIn' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("excludeUsersWhereStatusIn") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'excludeUsersWhereStatusIn' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.excludeUsersWhereStatusInIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'excludeUsersWhereStatusIn' is required. Either set @Required to field 'excludeUsersWhereStatusIn' or migrate using RealmObjectSchema.setNullable().");
        }
        // enableHtmlMode is tested against STRING, so a file storing it as BOOLEAN fails with the
        // invalid-type message.
        if (!columnTypes.containsKey("enableHtmlMode")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'enableHtmlMode' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("enableHtmlMode") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'enableHtmlMode' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.enableHtmlModeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'enableHtmlMode' is required. Either set @Required to field 'enableHtmlMode' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("currency")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'currency' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("currency") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'currency' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.currencyIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'currency' is required. Either set @Required to field 'currency' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("currencyCode")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'currencyCode' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("currencyCode") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'currencyCode' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.currencyCodeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'currencyCode' is required. Either set @Required to field 'currencyCode' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("facebookAllowed")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'facebookAllowed' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("facebookAllowed") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'facebookAllowed' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.facebookAllowedIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'facebookAllowed' is required. Either set @Required to field 'facebookAllowed' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("facebookAlias")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'facebookAlias' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("facebookAlias") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'facebookAlias' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.facebookAliasIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'facebookAlias' is required. Either set @Required to field 'facebookAlias' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("facebookAccessToken")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'facebookAccessToken' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("facebookAccessToken") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'facebookAccessToken' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.facebookAccessTokenIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'facebookAccessToken' is required. Either set @Required to field 'facebookAccessToken' or migrate using RealmObjectSchema.setNullable().");
        }
        // twitterAllowed is tested against STRING, the same as facebookAllowed above.
        if (!columnTypes.containsKey("twitterAllowed")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'twitterAllowed' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("twitterAllowed") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'twitterAllowed' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.twitterAllowedIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'twitterAllowed' is required. Either set @Required to field 'twitterAllowed' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("twitterAlias")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'twitterAlias' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("twitterAlias") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'twitterAlias' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.twitterAliasIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'twitterAlias' is required. Either set @Required to field 'twitterAlias' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("twitterConsumerSecret")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'twitterConsumerSecret' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("twitterConsumerSecret") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'twitterConsumerSecret' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.twitterConsumerSecretIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'twitterConsumerSecret' is required. Either set @Required to field 'twitterConsumerSecret' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("twitterAccessToken")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'twitterAccessToken' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("twitterAccessToken") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'twitterAccessToken' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.twitterAccessTokenIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'twitterAccessToken' is required. Either set @Required to field 'twitterAccessToken' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("twitterConsumerKey")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'twitterConsumerKey' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("twitterConsumerKey") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'twitterConsumerKey' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.twitterConsumerKeyIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'twitterConsumerKey' is required. Either set @Required to field 'twitterConsumerKey' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("twitterAccessSecret")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'twitterAccessSecret' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("twitterAccessSecret") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'twitterAccessSecret' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.twitterAccessSecretIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'twitterAccessSecret' is required. Either set @Required to field 'twitterAccessSecret' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("showAddressInContacts")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'showAddressInContacts' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("showAddressInContacts") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'showAddressInContacts' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.showAddressInContactsIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'showAddressInContacts' is required. Either set @Required to field 'showAddressInContacts' or migrate using RealmObjectSchema.setNullable().");
        }
        // pushNotification is the only field whose type is tested against BOOLEAN.
        if (!columnTypes.containsKey("pushNotification")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'pushNotification' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("pushNotification") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Boolean' for field 'pushNotification' in existing Realm file.");
        }
        // As with the Integer fields, a non-nullable BOOLEAN column fails here, because the
        // Boolean accessor needs to store and return null.
        if (!table.isColumnNullable(columnInfo.pushNotificationIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'pushNotification' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'pushNotification' or migrate using RealmObjectSchema.setNullable().");
        }
        // currencySymbol is the last of the 34 fields checked; reaching it means every earlier
        // field passed.
        if (!columnTypes.containsKey("currencySymbol")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'currencySymbol' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("currencySymbol") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'currencySymbol' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.currencySymbolIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'currencySymbol' is required. Either set @Required to field 'currencySymbol' or migrate using RealmObjectSchema.setNullable().");
        }
        // Returned only after every field has passed, so callers receive indices the accessors can
        // use directly.
        return columnInfo;
    }

    /**
     * Internal name of the table: the model name Settings with the class_ prefix, the same literal
     * that initTable and validateTable use.
     */
    public static String getTableName() {
        return "class_Settings";
    }

    /**
     * Returns the shared unmodifiable list itself, not a copy; its order matches initTable's
     * column order.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Writes a Settings row from an org.json object and returns a proxy on it. With update true, a
     * row whose userId equals the JSON userId is reused; otherwise a new row is created. Only keys
     * present in the JSON are applied, so an updated row keeps its current value for every absent
     * key, while a key present with JSON null clears that column.
     */
    @SuppressWarnings("cast")
    public static Settings createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Stays null unless the update lookup finds a row; the creation block below tests for
        // that.
        Settings obj = null;
        // With update false the lookup is skipped and control goes straight to creation.
        if (update) {
            // The Table is fetched through the Realm rather than from columnInfo, since this
            // static method has no proxy instance yet.
            Table table = realm.getTable(Settings.class);
            long pkColumnIndex = table.getPrimaryKey();
            // Starts at NO_MATCH, so that a missing or null userId in the JSON falls through to
            // creation.
            long rowIndex = Table.NO_MATCH;
            // JSONObject.isNull is true both for a missing key and for an explicit null. In either
            // case rowIndex stays NO_MATCH and creation follows.
            if (!json.isNull("userId")) {
                // getString coerces non-string values, so a JSON number 42 is looked up as the key
                // "42".
                rowIndex = table.findFirstString(pkColumnIndex, json.getString("userId"));
            }
            // A matching row is wrapped in a fresh proxy that is then bound to this Realm and to
            // the found row. Both setRealm$realm and setRow$realm must run before the field
            // setters further down.
            if (rowIndex != Table.NO_MATCH) {
                // The column info comes from the Realm's schema, so the new proxy uses the indices
                // that validation produced for this file.
                obj = new SettingsRealmProxy(realm.schema.getColumnInfo(Settings.class));
                ((RealmObjectProxy) obj).realmGet$proxyState().setRealm$realm(realm);
                ((RealmObjectProxy) obj).realmGet$proxyState().setRow$realm(table.getUncheckedRow(rowIndex));
            }
        }
        // Reached when update is false or when no row matched.
        if (obj == null) {
            // has separates a present key from a missing one. A key present with null goes to
            // createObject with a null key, and a missing key uses the overload without a key.
            if (json.has("userId")) {
                if (json.isNull("userId")) {
                    obj = (SettingsRealmProxy) realm.createObject(Settings.class, null);
                } else {
                    obj = (SettingsRealmProxy) realm.createObject(Settings.class, json.getString("userId"));
                }
            } else {
                obj = (SettingsRealmProxy) realm.createObject(Settings.class);
            }
        }
        // userId is written again even on a new object, with the same string just used to create
        // it. If the key is present as JSON null and execution gets this far, realmSet$userId
        // throws IllegalArgumentException, because the column is non-nullable.
        if (json.has("userId")) {
            if (json.isNull("userId")) {
                ((SettingsRealmProxyInterface) obj).realmSet$userId(null);
            } else {
                ((SettingsRealmProxyInterface) obj).realmSet$userId((String) json.getString("userId"));
            }
        }
        // Each remaining key follows the same three-way rule: an absent key leaves the column
        // alone, JSON null clears it, and any other value is coerced to the field's type and
        // stored.
        if (json.has("logoUrl")) {
            if (json.isNull("logoUrl")) {
                ((SettingsRealmProxyInterface) obj).realmSet$logoUrl(null);
            } else {
                ((SettingsRealmProxyInterface) obj).realmSet$logoUrl((String) json.getString("logoUrl"));
            }
        }
        // For an updated row, firstName is replaced only when the JSON carries the key; an input
        // with just userId and lastName leaves firstName as it was.
        if (json.has("firstName")) {
            if (json.isNull("firstName")) {
                ((SettingsRealmProxyInterface) obj).realmSet$firstName(null);
            } else {
                ((SettingsRealmProxyInterface) obj).realmSet$firstName((String) json.getString("firstName"));
            }
        }
        if (json.has("lastName")) {
            if (json.isNull("lastName")) {
                ((SettingsRealmProxyInterface) obj).realmSet$lastName(null);
            } else {
                ((SettingsRealmProxyInterface) obj).realmSet$lastName((String) json.getString("lastName"));
            }
        }
        if (json.has("gender")) {
            if (json.isNull("gender")) {
                ((SettingsRealmProxyInterface) obj).realmSet$gender(null);
            } else {
                ((SettingsRealmProxyInterface) obj).realmSet$gender((String) json.getString("gender"));
            }
        }
        if (json.has("mailAddress")) {
            if (json.isNull("mailAddress")) {
                ((SettingsRealmProxyInterface) obj).realmSet$mailAddress(null);
            } else {
                ((SettingsRealmProxyInterface) obj).realmSet$mailAddress((String) json.getString("mailAddress"));
            }
        }
        if (json.has("jobTitle")) {
            if (json.isNull("jobTitle")) {
                ((SettingsRealmProxyInterface) obj).realmSet$jobTitle(null);
            } else {
                ((SettingsRealmProxyInterface) obj).realmSet$jobTitle((String) json.getString("jobTitle"));
            }
        }
        if (json.has("imagePath")) {
            if (json.isNull("imagePath")) {
                ((SettingsRealmProxyInterface) obj).realmSet$imagePath(null);
            } else {
                ((SettingsRealmProxyInterface) obj).realmSet$imagePath((String) json.getString("imagePath"));
            }
        }
        // getString turns a numeric costCenterID such as 12 into "12" before storing it.
        if (json.has("costCenterID")) {
            if (json.isNull("costCenterID")) {
                ((SettingsRealmProxyInterface) obj).realmSet$costCenterID(null);
            } else {
                ((SettingsRealmProxyInterface) obj).realmSet$costCenterID((String) json.getString("costCenterID"));
            }
        }
        if (json.has("locationID")) {
            if (json.isNull("locationID")) {
                ((SettingsRealmProxyInterface) obj).realmSet$locationID(null);
            } else {
                ((SettingsRealmProxyInterface) obj).realmSet$locationID((String) json.getString("locationID"));
            }
        }
        if (json.has("countryID")) {
            if (json.isNull("countryID")) {
                ((SettingsRealmProxyInterface) obj).realmSet$countryID(null);
            } else {
                ((SettingsRealmProxyInterface) obj).realmSet$countryID((String) json.getString("countryID"));
            }
        }
        // getInt throws JSONException when the value cannot be coerced to an int. The fields
        // earlier in this method have already been written by then.
        if (json.has("showDeciderRemindButton")) {
            if (json.isNull("showDeciderRemindButton")) {
                ((SettingsRealmProxyInterface) obj).realmSet$showDeciderRemindButton(null);
            } else {
                ((SettingsRealmProxyInterface) obj).realmSet$showDeciderRemindButton((int) json.getInt("showDeciderRemindButton"));
            }
        }
        // Same Integer handling: JSON null clears the column, and a number is converted by getInt
        // and boxed by the setter.
        if (json.has("showWithdrawButton")) {
            if (json.isNull("showWithdrawButton")) {
                ((SettingsRealmProxyInterface) obj).realmSet$showWithdrawButton(null);
            } else {
                ((SettingsRealmProxyInterface) obj).realmSet$showWithdrawButton((int) json.getInt("showWithdrawButton"));
            }
        }
        if (json.has("disableTicketReopening")) {
            if (json.isNull("disableTicketReopening")) {
                ((SettingsRealmProxyInterface) obj).realmSet$disableTicketReopening(null);
            } else {
                ((SettingsRealmProxyInterface) obj).realmSet$disableTicketReopening((int) json.getInt("disableTicketReopening"));
            }
        }
        if (json.has("askDeliveryInformation")) {
            if (json.isNull("askDeliveryInformation")) {
                ((SettingsRealmProxyInterface) obj).realmSet$askDeliveryInformation(null);
            } else {
                ((SettingsRealmProxyInterface) obj).realmSet$askDeliveryInformation((int) json.getInt("askDeliveryInformation"));
            }
        }
        // String keys from here on use getString, which throws JSONException only when the key is
        // absent, and that is ruled out by the has test just above.
        if (json.has("defaultCategoryIncidents")) {
            if (json.isNull("defaultCategoryIncidents")) {
                ((SettingsRealmProxyInterface) obj).realmSet$defaultCategoryIncidents(null);
            } else {
                ((SettingsRealmProxyInterface) obj).realmSet$defaultCategoryIncidents((String) json.getString("defaultCategoryIncidents"));
            }
        }
        if (json.has("defaultCategoryIncidentsName")) {
            if (json.isNull("defaultCategoryIncidentsName")) {
                ((SettingsRealmProxyInterface) obj).realmSet$defaultCategoryIncidentsName(null);
            } else {
                ((SettingsRealmProxyInterface) obj).realmSet$defaultCategoryIncidentsName((String) json.getString("defaultCategoryIncidentsName"));
            }
        }
        if (json.has("excludeComputersWhereStatusIn")) {
            if (json.isNull("excludeComputersWhereStatusIn")) {
                ((SettingsRealmProxyInterface) obj).realmSet$excludeComputersWhereStatusIn(null);
            } else {
                ((SettingsRealmProxyInterface) obj).realmSet$excludeComputersWhereStatusIn((String) json.getString("excludeComputersWhereStatusIn"));
            }
        }
        if (json.has("excludeUsersWhereStatusIn")) {
            if (json.isNull("excludeUsersWhereStatusIn")) {
                ((SettingsRealmProxyInterface) obj).realmSet$excludeUsersWhereStatusIn(null);
            } else {
                ((SettingsRealmProxyInterface) obj).realmSet$excludeUsersWhereStatusIn((String) json.getString("excludeUsersWhereStatusIn"));
            }
        }
        if (json.has("enableHtmlMode")) {
            if (json.isNull("enableHtmlMode")) {
                ((SettingsRealmProxyInterface) obj).realmSet$enableHtmlMode(null);
            } else {
                ((SettingsRealmProxyInterface) obj).realmSet$enableHtmlMode((String) json.getString("enableHtmlMode"));
            }
        }
        if (json.has("currency")) {
            if (json.isNull("currency")) {
                ((SettingsRealmProxyInterface) obj).realmSet$currency(null);
            } else {
                ((SettingsRealmProxyInterface) obj).realmSet$currency((String) json.getString("currency"));
            }
        }
        if (json.has("currencyCode")) {
            if (json.isNull("currencyCode")) {
                ((SettingsRealmProxyInterface) obj).realmSet$currencyCode(null);
            } else {
                ((SettingsRealmProxyInterface) obj).realmSet$currencyCode((String) json.getString("currencyCode"));
            }
        }
        // A JSON boolean under facebookAllowed is coerced to text, so true is stored as "true".
        if (json.has("facebookAllowed")) {
            if (json.isNull("facebookAllowed")) {
                ((SettingsRealmProxyInterface) obj).realmSet$facebookAllowed(null);
            } else {
                ((SettingsRealmProxyInterface) obj).realmSet$facebookAllowed((String) json.getString("facebookAllowed"));
            }
        }
        if (json.has("facebookAlias")) {
            if (json.isNull("facebookAlias")) {
                ((SettingsRealmProxyInterface) obj).realmSet$facebookAlias(null);
            } else {
                ((SettingsRealmProxyInterface) obj).realmSet$facebookAlias((String) json.getString("facebookAlias"));
            }
        }
        if (json.has("facebookAccessToken")) {
            if (json.isNull("facebookAccessToken")) {
                ((SettingsRealmProxyInterface) obj).realmSet$facebookAccessToken(null);
            } else {
                ((SettingsRealmProxyInterface) obj).realmSet$facebookAccessToken((String) json.getString("facebookAccessToken"));
            }
        }
        if (json.has("twitterAllowed")) {
            if (json.isNull("twitterAllowed")) {
                ((SettingsRealmProxyInterface) obj).realmSet$twitterAllowed(null);
            } else {
                ((SettingsRealmProxyInterface) obj).realmSet$twitterAllowed((String) json.getString("twitterAllowed"));
            }
        }
        if (json.has("twitterAlias")) {
            if (json.isNull("twitterAlias")) {
                ((SettingsRealmProxyInterface) obj).realmSet$twitterAlias(null);
            } else {
                ((SettingsRealmProxyInterface) obj).realmSet$twitterAlias((String) json.getString("twitterAlias"));
            }
        }
        if (json.has("twitterConsumerSecret")) {
            if (json.isNull("twitterConsumerSecret")) {
                ((SettingsRealmProxyInterface) obj).realmSet$twitterConsumerSecret(null);
            } else {
                ((SettingsRealmProxyInterface) obj).realmSet$twitterConsumerSecret((String) json.getString("twitterConsumerSecret"));
            }
        }
        if (json.has("twitterAccessToken")) {
            if (json.isNull("twitterAccessToken")) {
                ((SettingsRealmProxyInterface) obj).realmSet$twitterAccessToken(null);
            } else {
                ((SettingsRealmProxyInterface) obj).realmSet$twitterAccessToken((String) json.getString("twitterAccessToken"));
            }
        }
        if (json.has("twitterConsumerKey")) {
            if (json.isNull("twitterConsumerKey")) {
                ((SettingsRealmProxyInterface) obj).realmSet$twitterConsumerKey(null);
            } else {
                ((SettingsRealmProxyInterface) obj).realmSet$twitterConsumerKey((String) json.getString("twitterConsumerKey"));
            }
        }
        if (json.has("twitterAccessSecret")) {
            if (json.isNull("twitterAccessSecret")) {
                ((SettingsRealmProxyInterface) obj).realmSet$twitterAccessSecret(null);
            } else {
                ((SettingsRealmProxyInterface) obj).realmSet$twitterAccessSecret((String) json.getString("twitterAccessSecret"));
            }
        }
        if (json.has("showAddressInContacts")) {
            if (json.isNull("showAddressInContacts")) {
                ((SettingsRealmProxyInterface) obj).realmSet$showAddressInContacts(null);
            } else {
                ((SettingsRealmProxyInterface) obj).realmSet$showAddressInContacts((String) json.getString("showAddressInContacts"));
            }
        }
        // getBoolean accepts a JSON boolean or, through org.json coercion, the strings "true" and
        // "false" in any case; any other value throws JSONException.
        if (json.has("pushNotification")) {
            if (json.isNull("pushNotification")) {
                ((SettingsRealmProxyInterface) obj).realmSet$pushNotification(null);
            } else {
                ((SettingsRealmProxyInterface) obj).realmSet$pushNotification((boolean) json.getBoolean("pushNotification"));
            }
        }
        // The last key handled. Keys in the JSON that match no field are ignored, because only the
        // 34 known names are queried.
        if (json.has("currencySymbol")) {
            if (json.isNull("currencySymbol")) {
                ((SettingsRealmProxyInterface) obj).realmSet$currencySymbol(null);
            } else {
                ((SettingsRealmProxyInterface) obj).realmSet$currencySymbol((String) json.getString("currencySymbol"));
            }
        }
        // The same variable is returned whether the row was found or created.
        return obj;
    }

    /**
     * Streaming variant. It creates one new Settings object, then consumes a single JSON object
     * token by token, writing each recognised key as it arrives. There is no lookup by userId, so
     * this path does not update an existing row. Unknown keys are skipped, and a key repeated in
     * the input is written each time, so its last occurrence wins.
     */
    @SuppressWarnings("cast")
    public static Settings createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // The object is created before any input is read and without a primary-key argument;
        // userId is set only when its key is reached in the stream.
        Settings obj = realm.createObject(Settings.class);
        // The reader must be positioned at the start of an object; beginObject consumes the
        // opening brace.
        reader.beginObject();
        // Loops until the closing brace. Each pass reads one name and exactly one value, which
        // keeps the reader aligned on the next name.
        while (reader.hasNext()) {
            // Names are compared with equals, so matching is exact and case-sensitive; "UserId"
            // falls through to the skip branch.
            String name = reader.nextName();
            if (name.equals("userId")) {
                // peek inspects the value token without consuming it. For JSON null, skipValue
                // consumes it so the next nextName lands on the following key, and userId's setter
                // then rejects the null with IllegalArgumentException.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SettingsRealmProxyInterface) obj).realmSet$userId(null);
                } else {
                    ((SettingsRealmProxyInterface) obj).realmSet$userId((String) reader.nextString());
                }
            } else if (name.equals("logoUrl")) {
                // For a nullable field, a JSON null is consumed and then turned into setNull by
                // the setter.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SettingsRealmProxyInterface) obj).realmSet$logoUrl(null);
                } else {
                    ((SettingsRealmProxyInterface) obj).realmSet$logoUrl((String) reader.nextString());
                }
            } else if (name.equals("firstName")) {
                // nextString returns the string form of a number or literal token, so firstName 5
                // would be stored as "5".
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SettingsRealmProxyInterface) obj).realmSet$firstName(null);
                } else {
                    ((SettingsRealmProxyInterface) obj).realmSet$firstName((String) reader.nextString());
                }
            } else if (name.equals("lastName")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SettingsRealmProxyInterface) obj).realmSet$lastName(null);
                } else {
                    ((SettingsRealmProxyInterface) obj).realmSet$lastName((String) reader.nextString());
                }
            } else if (name.equals("gender")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SettingsRealmProxyInterface) obj).realmSet$gender(null);
                } else {
                    ((SettingsRealmProxyInterface) obj).realmSet$gender((String) reader.nextString());
                }
            } else if (name.equals("mailAddress")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SettingsRealmProxyInterface) obj).realmSet$mailAddress(null);
                } else {
                    ((SettingsRealmProxyInterface) obj).realmSet$mailAddress((String) reader.nextString());
                }
            } else if (name.equals("jobTitle")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SettingsRealmProxyInterface) obj).realmSet$jobTitle(null);
                } else {
                    ((SettingsRealmProxyInterface) obj).realmSet$jobTitle((String) reader.nextString());
                }
            } else if (name.equals("imagePath")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SettingsRealmProxyInterface) obj).realmSet$imagePath(null);
                } else {
                    ((SettingsRealmProxyInterface) obj).realmSet$imagePath((String) reader.nextString());
                }
            } else if (name.equals("costCenterID")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SettingsRealmProxyInterface) obj).realmSet$costCenterID(null);
                } else {
                    ((SettingsRealmProxyInterface) obj).realmSet$costCenterID((String) reader.nextString());
                }
            } else if (name.equals("locationID")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SettingsRealmProxyInterface) obj).realmSet$locationID(null);
                } else {
                    ((SettingsRealmProxyInterface) obj).realmSet$locationID((String) reader.nextString());
                }
            } else if (name.equals("countryID")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SettingsRealmProxyInterface) obj).realmSet$countryID(null);
                } else {
                    ((SettingsRealmProxyInterface) obj).realmSet$countryID((String) reader.nextString());
                }
            } else if (name.equals("showDeciderRemindButton")) {
                // nextInt parses number tokens and numeric strings. A value that cannot be
                // represented exactly as an int, such as 1.5, throws NumberFormatException.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SettingsRealmProxyInterface) obj).realmSet$showDeciderRemindButton(null);
                } else {
                    ((SettingsRealmProxyInterface) obj).realmSet$showDeciderRemindButton((int) reader.nextInt());
                }
            } else if (name.equals("showWithdrawButton")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SettingsRealmProxyInterface) obj).realmSet$showWithdrawButton(null);
                } else {
                    ((SettingsRealmProxyInterface) obj).realmSet$showWithdrawButton((int) reader.nextInt());
                }
            } else if (name.equals("disableTicketReopening")) {
                // Same Integer handling as the other three INTEGER keys: JSON null is consumed and
                // cleared, and anything else must parse as an int.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SettingsRealmProxyInterface) obj).realmSet$disableTicketReopening(null);
                } else {
                    ((SettingsRealmProxyInterface) obj).realmSet$disableTicketReopening((int) reader.nextInt());
                }
            } else if (name.equals("askDeliveryInformation")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SettingsRealmProxyInterface) obj).realmSet$askDeliveryInformation(null);
                } else {
                    ((SettingsRealmProxyInterface) obj).realmSet$askDeliveryInformation((int) reader.nextInt());
                }
            } else if (name.equals("defaultCategoryIncidents")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SettingsRealmProxyInterface) obj).realmSet$defaultCategoryIncidents(null);
                } else {
                    ((SettingsRealmProxyInterface) obj).realmSet$defaultCategoryIncidents((String) reader.nextString());
                }
            } else if (name.equals("defaultCategoryIncidentsName")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SettingsRealmProxyInterface) obj).realmSet$defaultCategoryIncidentsName(null);
                } else {
                    ((SettingsRealmProxyInterface) obj).realmSet$defaultCategoryIncidentsName((String) reader.nextString());
                }
            } else if (name.equals("excludeComputersWhereStatusIn")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SettingsRealmProxyInterface) obj).realmSet$excludeComputersWhereStatusIn(null);
                } else {
                    ((SettingsRealmProxyInterface) obj).realmSet$excludeComputersWhereStatusIn((String) reader.nextString());
                }
            } else if (name.equals("excludeUsersWhereStatusIn")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SettingsRealmProxyInterface) obj).realmSet$excludeUsersWhereStatusIn(null);
                } else {
                    ((SettingsRealmProxyInterface) obj).realmSet$excludeUsersWhereStatusIn((String) reader.nextString());
                }
            } else if (name.equals("enableHtmlMode")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SettingsRealmProxyInterface) obj).realmSet$enableHtmlMode(null);
                } else {
                    ((SettingsRealmProxyInterface) obj).realmSet$enableHtmlMode((String) reader.nextString());
                }
            } else if (name.equals("currency")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SettingsRealmProxyInterface) obj).realmSet$currency(null);
                } else {
                    ((SettingsRealmProxyInterface) obj).realmSet$currency((String) reader.nextString());
                }
            } else if (name.equals("currencyCode")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SettingsRealmProxyInterface) obj).realmSet$currencyCode(null);
                } else {
                    ((SettingsRealmProxyInterface) obj).realmSet$currencyCode((String) reader.nextString());
                }
            } else if (name.equals("facebookAllowed")) {
                // A boolean token under facebookAllowed reaches nextString and is stored as its
                // text.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SettingsRealmProxyInterface) obj).realmSet$facebookAllowed(null);
                } else {
                    ((SettingsRealmProxyInterface) obj).realmSet$facebookAllowed((String) reader.nextString());
                }
            } else if (name.equals("facebookAlias")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SettingsRealmProxyInterface) obj).realmSet$facebookAlias(null);
                } else {
                    ((SettingsRealmProxyInterface) obj).realmSet$facebookAlias((String) reader.nextString());
                }
            } else if (name.equals("facebookAccessToken")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SettingsRealmProxyInterface) obj).realmSet$facebookAccessToken(null);
                } else {
                    ((SettingsRealmProxyInterface) obj).realmSet$facebookAccessToken((String) reader.nextString());
                }
            } else if (name.equals("twitterAllowed")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SettingsRealmProxyInterface) obj).realmSet$twitterAllowed(null);
                } else {
                    ((SettingsRealmProxyInterface) obj).realmSet$twitterAllowed((String) reader.nextString());
                }
            } else if (name.equals("twitterAlias")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SettingsRealmProxyInterface) obj).realmSet$twitterAlias(null);
                } else {
                    ((SettingsRealmProxyInterface) obj).realmSet$twitterAlias((String) reader.nextString());
                }
            } else if (name.equals("twitterConsumerSecret")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SettingsRealmProxyInterface) obj).realmSet$twitterConsumerSecret(null);
                } else {
                    ((SettingsRealmProxyInterface) obj).realmSet$twitterConsumerSecret((String) reader.nextString());
                }
            } else if (name.equals("twitterAccessToken")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SettingsRealmProxyInterface) obj).realmSet$twitterAccessToken(null);
                } else {
                    ((SettingsRealmProxyInterface) obj).realmSet$twitterAccessToken((String) reader.nextString());
                }
            } else if (name.equals("twitterConsumerKey")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SettingsRealmProxyInterface) obj).realmSet$twitterConsumerKey(null);
                } else {
                    ((SettingsRealmProxyInterface) obj).realmSet$twitterConsumerKey((String) reader.nextString());
                }
            } else if (name.equals("twitterAccessSecret")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SettingsRealmProxyInterface) obj).realmSet$twitterAccessSecret(null);
                } else {
                    ((SettingsRealmProxyInterface) obj).realmSet$twitterAccessSecret((String) reader.nextString());
                }
            } else if (name.equals("showAddressInContacts")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SettingsRealmProxyInterface) obj).realmSet$showAddressInContacts(null);
                } else {
                    ((SettingsRealmProxyInterface) obj).realmSet$showAddressInContacts((String) reader.nextString());
                }
            } else if (name.equals("pushNotification")) {
                // nextBoolean requires a boolean token. A string such as "true" is not accepted
                // here, unlike getBoolean in the JSONObject path.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SettingsRealmProxyInterface) obj).realmSet$pushNotification(null);
                } else {
                    ((SettingsRealmProxyInterface) obj).realmSet$pushNotification((boolean) reader.nextBoolean());
                }
            } else if (name.equals("currencySymbol")) {
                // Last recognised key; every other name ends up in the skip branch below.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SettingsRealmProxyInterface) obj).realmSet$currencySymbol(null);
                } else {
                    ((SettingsRealmProxyInterface) obj).realmSet$currencySymbol((String) reader.nextString());
                }
            } else {
                // A key with no matching field is consumed whole, including any nested object or
                // array, so parsing continues at the next key.
                reader.skipValue();
            }
        }
        // Consumes the closing brace and leaves the reader just after this object for the caller.
        reader.endObject();
        // The object is returned even if the stream set only some of its fields; the others keep
        // whatever values the new row started with.
        return obj;
    }

    /**
     * Entry point for bringing a Settings into this Realm. A managed object from another thread is
     * refused, and an object already in a Realm at the same path is returned as it is. Otherwise
     * the object is merged into an existing row with the same userId (update) or copied into a new
     * row (copy). The cache records the mapping from the source object to the managed one.
     */
    public static Settings copyOrUpdate(Realm realm, Settings object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // Compares the thread id of the object's Realm with the target's. An object with no Realm
        // attached passes this check.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // The same-path test uses getPath().equals, so an object already managed by any Realm
        // instance opened on this file is returned unchanged, and the update flag has no effect.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        Settings realmObject = null;
        // canUpdate starts as the caller's flag and is cleared when no row matches, so update
        // falls back to copy instead of failing.
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(Settings.class);
            long pkColumnIndex = table.getPrimaryKey();
            // Looks up by primary key through table.getPrimaryKey(), using the userId read from
            // the incoming object.
            long rowIndex = table.findFirstString(pkColumnIndex, ((SettingsRealmProxyInterface) object).realmGet$userId());
            if (rowIndex != Table.NO_MATCH) {
                // The proxy for the found row gets the schema's column info and is then bound to
                // the Realm and row, in the same order as in the JSON path.
                realmObject = new SettingsRealmProxy(realm.schema.getColumnInfo(Settings.class));
                ((RealmObjectProxy) realmObject).realmGet$proxyState().setRealm$realm(realm);
                ((RealmObjectProxy) realmObject).realmGet$proxyState().setRow$realm(table.getUncheckedRow(rowIndex));
                // The cache entry is added before update runs, mapping the source object to the
                // managed proxy.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                // No row has this userId, so the object is created as a new row by copy.
                canUpdate = false;
            }
        }

        // For example, update true with a userId of "u1" present in the table goes to update;
        // update true with "u1" absent, or update false, goes to copy.
        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates a new row keyed by the source's userId and copies all 34 values across through the
     * accessors, so every value goes through the same null handling as a direct setter call.
     */
    public static Settings copy(Realm realm, Settings newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // The primary key is supplied when the row is created; the realmSet$userId that follows
        // writes the same value again.
        Settings realmObject = realm.createObject(Settings.class, ((SettingsRealmProxyInterface) newObject).realmGet$userId());
        // The cache entry is added before the fields are copied, so the mapping exists as soon as
        // the row does.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((SettingsRealmProxyInterface) realmObject).realmSet$userId(((SettingsRealmProxyInterface) newObject).realmGet$userId());
        ((SettingsRealmProxyInterface) realmObject).realmSet$logoUrl(((SettingsRealmProxyInterface) newObject).realmGet$logoUrl());
        ((SettingsRealmProxyInterface) realmObject).realmSet$firstName(((SettingsRealmProxyInterface) newObject).realmGet$firstName());
        ((SettingsRealmProxyInterface) realmObject).realmSet$lastName(((SettingsRealmProxyInterface) newObject).realmGet$lastName());
        ((SettingsRealmProxyInterface) realmObject).realmSet$gender(((SettingsRealmProxyInterface) newObject).realmGet$gender());
        ((SettingsRealmProxyInterface) realmObject).realmSet$mailAddress(((SettingsRealmProxyInterface) newObject).realmGet$mailAddress());
        ((SettingsRealmProxyInterface) realmObject).realmSet$jobTitle(((SettingsRealmProxyInterface) newObject).realmGet$jobTitle());
        ((SettingsRealmProxyInterface) realmObject).realmSet$imagePath(((SettingsRealmProxyInterface) newObject).realmGet$imagePath());
        ((SettingsRealmProxyInterface) realmObject).realmSet$costCenterID(((SettingsRealmProxyInterface) newObject).realmGet$costCenterID());
        ((SettingsRealmProxyInterface) realmObject).realmSet$locationID(((SettingsRealmProxyInterface) newObject).realmGet$locationID());
        ((SettingsRealmProxyInterface) realmObject).realmSet$countryID(((SettingsRealmProxyInterface) newObject).realmGet$countryID());
        ((SettingsRealmProxyInterface) realmObject).realmSet$showDeciderRemindButton(((SettingsRealmProxyInterface) newObject).realmGet$showDeciderRemindButton());
        ((SettingsRealmProxyInterface) realmObject).realmSet$showWithdrawButton(((SettingsRealmProxyInterface) newObject).realmGet$showWithdrawButton());
        ((SettingsRealmProxyInterface) realmObject).realmSet$disableTicketReopening(((SettingsRealmProxyInterface) newObject).realmGet$disableTicketReopening());
        ((SettingsRealmProxyInterface) realmObject).realmSet$askDeliveryInformation(((SettingsRealmProxyInterface) newObject).realmGet$askDeliveryInformation());
        ((SettingsRealmProxyInterface) realmObject).realmSet$defaultCategoryIncidents(((SettingsRealmProxyInterface) newObject).realmGet$defaultCategoryIncidents());
        ((SettingsRealmProxyInterface) realmObject).realmSet$defaultCategoryIncidentsName(((SettingsRealmProxyInterface) newObject).realmGet$defaultCategoryIncidentsName());
        ((SettingsRealmProxyInterface) realmObject).realmSet$excludeComputersWhereStatusIn(((SettingsRealmProxyInterface) newObject).realmGet$excludeComputersWhereStatusIn());
        ((SettingsRealmProxyInterface) realmObject).realmSet$excludeUsersWhereStatusIn(((SettingsRealmProxyInterface) newObject).realmGet$excludeUsersWhereStatusIn());
        ((SettingsRealmProxyInterface) realmObject).realmSet$enableHtmlMode(((SettingsRealmProxyInterface) newObject).realmGet$enableHtmlMode());
        ((SettingsRealmProxyInterface) realmObject).realmSet$currency(((SettingsRealmProxyInterface) newObject).realmGet$currency());
        ((SettingsRealmProxyInterface) realmObject).realmSet$currencyCode(((SettingsRealmProxyInterface) newObject).realmGet$currencyCode());
        ((SettingsRealmProxyInterface) realmObject).realmSet$facebookAllowed(((SettingsRealmProxyInterface) newObject).realmGet$facebookAllowed());
        ((SettingsRealmProxyInterface) realmObject).realmSet$facebookAlias(((SettingsRealmProxyInterface) newObject).realmGet$facebookAlias());
        ((SettingsRealmProxyInterface) realmObject).realmSet$facebookAccessToken(((SettingsRealmProxyInterface) newObject).realmGet$facebookAccessToken());
        ((SettingsRealmProxyInterface) realmObject).realmSet$twitterAllowed(((SettingsRealmProxyInterface) newObject).realmGet$twitterAllowed());
        ((SettingsRealmProxyInterface) realmObject).realmSet$twitterAlias(((SettingsRealmProxyInterface) newObject).realmGet$twitterAlias());
        ((SettingsRealmProxyInterface) realmObject).realmSet$twitterConsumerSecret(((SettingsRealmProxyInterface) newObject).realmGet$twitterConsumerSecret());
        ((SettingsRealmProxyInterface) realmObject).realmSet$twitterAccessToken(((SettingsRealmProxyInterface) newObject).realmGet$twitterAccessToken());
        ((SettingsRealmProxyInterface) realmObject).realmSet$twitterConsumerKey(((SettingsRealmProxyInterface) newObject).realmGet$twitterConsumerKey());
        ((SettingsRealmProxyInterface) realmObject).realmSet$twitterAccessSecret(((SettingsRealmProxyInterface) newObject).realmGet$twitterAccessSecret());
        ((SettingsRealmProxyInterface) realmObject).realmSet$showAddressInContacts(((SettingsRealmProxyInterface) newObject).realmGet$showAddressInContacts());
        ((SettingsRealmProxyInterface) realmObject).realmSet$pushNotification(((SettingsRealmProxyInterface) newObject).realmGet$pushNotification());
        ((SettingsRealmProxyInterface) realmObject).realmSet$currencySymbol(((SettingsRealmProxyInterface) newObject).realmGet$currencySymbol());
        // The returned object is the managed proxy, not the argument that was passed in.
        return realmObject;
    }

    /**
     * Builds a plain, unmanaged Settings holding the current values of a managed one. currentDepth
     * above maxDepth returns null, and an object already copied at the same or a shallower depth
     * is reused. Example with maxDepth 2: the first visit at depth 2 copies the object with
     * minDepth 2. A later visit at depth 3 returns null, one at depth 2 returns the cached copy,
     * and one at depth 1 copies the fields again into the same instance and lowers minDepth to 1.
     */
    public static Settings createDetachedCopy(Settings realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        // Null input returns null, and so does exceeding maxDepth; with maxDepth 0, only the
        // top-level call at depth 0 produces a copy.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        Settings standaloneObject;
        // The cache is keyed by the managed object, so two visits to the same proxy share one
        // detached instance.
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // Already copied at this depth or a shallower one, so the existing detached object
                // is returned without reading the row again.
                return (Settings)cachedObject.object;
            }
            standaloneObject = (Settings) cachedObject.object;
            // Lowering minDepth records that the object is now reachable at a shallower depth, so
            // later visits at that depth or deeper reuse this copy.
            cachedObject.minDepth = currentDepth;
        } else {
            // new Settings() is the plain model class, so the result is not tied to any Realm or
            // row.
            standaloneObject = new Settings();
            // The cache entry is created before the fields are copied and keyed by the managed
            // object.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, standaloneObject));
        }
        ((SettingsRealmProxyInterface) standaloneObject).realmSet$userId(((SettingsRealmProxyInterface) realmObject).realmGet$userId());
        ((SettingsRealmProxyInterface) standaloneObject).realmSet$logoUrl(((SettingsRealmProxyInterface) realmObject).realmGet$logoUrl());
        ((SettingsRealmProxyInterface) standaloneObject).realmSet$firstName(((SettingsRealmProxyInterface) realmObject).realmGet$firstName());
        ((SettingsRealmProxyInterface) standaloneObject).realmSet$lastName(((SettingsRealmProxyInterface) realmObject).realmGet$lastName());
        ((SettingsRealmProxyInterface) standaloneObject).realmSet$gender(((SettingsRealmProxyInterface) realmObject).realmGet$gender());
        ((SettingsRealmProxyInterface) standaloneObject).realmSet$mailAddress(((SettingsRealmProxyInterface) realmObject).realmGet$mailAddress());
        ((SettingsRealmProxyInterface) standaloneObject).realmSet$jobTitle(((SettingsRealmProxyInterface) realmObject).realmGet$jobTitle());
        ((SettingsRealmProxyInterface) standaloneObject).realmSet$imagePath(((SettingsRealmProxyInterface) realmObject).realmGet$imagePath());
        ((SettingsRealmProxyInterface) standaloneObject).realmSet$costCenterID(((SettingsRealmProxyInterface) realmObject).realmGet$costCenterID());
        ((SettingsRealmProxyInterface) standaloneObject).realmSet$locationID(((SettingsRealmProxyInterface) realmObject).realmGet$locationID());
        ((SettingsRealmProxyInterface) standaloneObject).realmSet$countryID(((SettingsRealmProxyInterface) realmObject).realmGet$countryID());
        ((SettingsRealmProxyInterface) standaloneObject).realmSet$showDeciderRemindButton(((SettingsRealmProxyInterface) realmObject).realmGet$showDeciderRemindButton());
        ((SettingsRealmProxyInterface) standaloneObject).realmSet$showWithdrawButton(((SettingsRealmProxyInterface) realmObject).realmGet$showWithdrawButton());
        ((SettingsRealmProxyInterface) standaloneObject).realmSet$disableTicketReopening(((SettingsRealmProxyInterface) realmObject).realmGet$disableTicketReopening());
        ((SettingsRealmProxyInterface) standaloneObject).realmSet$askDeliveryInformation(((SettingsRealmProxyInterface) realmObject).realmGet$askDeliveryInformation());
        ((SettingsRealmProxyInterface) standaloneObject).realmSet$defaultCategoryIncidents(((SettingsRealmProxyInterface) realmObject).realmGet$defaultCategoryIncidents());
        ((SettingsRealmProxyInterface) standaloneObject).realmSet$defaultCategoryIncidentsName(((SettingsRealmProxyInterface) realmObject).realmGet$defaultCategoryIncidentsName());
        ((SettingsRealmProxyInterface) standaloneObject).realmSet$excludeComputersWhereStatusIn(((SettingsRealmProxyInterface) realmObject).realmGet$excludeComputersWhereStatusIn());
        ((SettingsRealmProxyInterface) standaloneObject).realmSet$excludeUsersWhereStatusIn(((SettingsRealmProxyInterface) realmObject).realmGet$excludeUsersWhereStatusIn());
        ((SettingsRealmProxyInterface) standaloneObject).realmSet$enableHtmlMode(((SettingsRealmProxyInterface) realmObject).realmGet$enableHtmlMode());
        ((SettingsRealmProxyInterface) standaloneObject).realmSet$currency(((SettingsRealmProxyInterface) realmObject).realmGet$currency());
        ((SettingsRealmProxyInterface) standaloneObject).realmSet$currencyCode(((SettingsRealmProxyInterface) realmObject).realmGet$currencyCode());
        ((SettingsRealmProxyInterface) standaloneObject).realmSet$facebookAllowed(((SettingsRealmProxyInterface) realmObject).realmGet$facebookAllowed());
        ((SettingsRealmProxyInterface) standaloneObject).realmSet$facebookAlias(((SettingsRealmProxyInterface) realmObject).realmGet$facebookAlias());
        ((SettingsRealmProxyInterface) standaloneObject).realmSet$facebookAccessToken(((SettingsRealmProxyInterface) realmObject).realmGet$facebookAccessToken());
        ((SettingsRealmProxyInterface) standaloneObject).realmSet$twitterAllowed(((SettingsRealmProxyInterface) realmObject).realmGet$twitterAllowed());
        ((SettingsRealmProxyInterface) standaloneObject).realmSet$twitterAlias(((SettingsRealmProxyInterface) realmObject).realmGet$twitterAlias());
        ((SettingsRealmProxyInterface) standaloneObject).realmSet$twitterConsumerSecret(((SettingsRealmProxyInterface) realmObject).realmGet$twitterConsumerSecret());
        ((SettingsRealmProxyInterface) standaloneObject).realmSet$twitterAccessToken(((SettingsRealmProxyInterface) realmObject).realmGet$twitterAccessToken());
        ((SettingsRealmProxyInterface) standaloneObject).realmSet$twitterConsumerKey(((SettingsRealmProxyInterface) realmObject).realmGet$twitterConsumerKey());
        ((SettingsRealmProxyInterface) standaloneObject).realmSet$twitterAccessSecret(((SettingsRealmProxyInterface) realmObject).realmGet$twitterAccessSecret());
        ((SettingsRealmProxyInterface) standaloneObject).realmSet$showAddressInContacts(((SettingsRealmProxyInterface) realmObject).realmGet$showAddressInContacts());
        ((SettingsRealmProxyInterface) standaloneObject).realmSet$pushNotification(((SettingsRealmProxyInterface) realmObject).realmGet$pushNotification());
        ((SettingsRealmProxyInterface) standaloneObject).realmSet$currencySymbol(((SettingsRealmProxyInterface) realmObject).realmGet$currencySymbol());
        // Holds the values as they were read during this call; later writes to the row do not
        // reach it.
        return standaloneObject;
    }

    /**
     * Overwrites every column of an existing managed row with the values of newObject, except
     * userId, which is the key the row was found by and stays unchanged. Nulls in newObject clear
     * the matching nullable columns. An Integer or Boolean that is null in the source also clears
     * its column rather than writing 0 or false.
     */
    static Settings update(Realm realm, Settings realmObject, Settings newObject, Map<RealmModel, RealmObjectProxy> cache) {
        ((SettingsRealmProxyInterface) realmObject).realmSet$logoUrl(((SettingsRealmProxyInterface) newObject).realmGet$logoUrl());
        ((SettingsRealmProxyInterface) realmObject).realmSet$firstName(((SettingsRealmProxyInterface) newObject).realmGet$firstName());
        ((SettingsRealmProxyInterface) realmObject).realmSet$lastName(((SettingsRealmProxyInterface) newObject).realmGet$lastName());
        ((SettingsRealmProxyInterface) realmObject).realmSet$gender(((SettingsRealmProxyInterface) newObject).realmGet$gender());
        ((SettingsRealmProxyInterface) realmObject).realmSet$mailAddress(((SettingsRealmProxyInterface) newObject).realmGet$mailAddress());
        ((SettingsRealmProxyInterface) realmObject).realmSet$jobTitle(((SettingsRealmProxyInterface) newObject).realmGet$jobTitle());
        ((SettingsRealmProxyInterface) realmObject).realmSet$imagePath(((SettingsRealmProxyInterface) newObject).realmGet$imagePath());
        ((SettingsRealmProxyInterface) realmObject).realmSet$costCenterID(((SettingsRealmProxyInterface) newObject).realmGet$costCenterID());
        ((SettingsRealmProxyInterface) realmObject).realmSet$locationID(((SettingsRealmProxyInterface) newObject).realmGet$locationID());
        ((SettingsRealmProxyInterface) realmObject).realmSet$countryID(((SettingsRealmProxyInterface) newObject).realmGet$countryID());
        ((SettingsRealmProxyInterface) realmObject).realmSet$showDeciderRemindButton(((SettingsRealmProxyInterface) newObject).realmGet$showDeciderRemindButton());
        ((SettingsRealmProxyInterface) realmObject).realmSet$showWithdrawButton(((SettingsRealmProxyInterface) newObject).realmGet$showWithdrawButton());
        ((SettingsRealmProxyInterface) realmObject).realmSet$disableTicketReopening(((SettingsRealmProxyInterface) newObject).realmGet$disableTicketReopening());
        ((SettingsRealmProxyInterface) realmObject).realmSet$askDeliveryInformation(((SettingsRealmProxyInterface) newObject).realmGet$askDeliveryInformation());
        ((SettingsRealmProxyInterface) realmObject).realmSet$defaultCategoryIncidents(((SettingsRealmProxyInterface) newObject).realmGet$defaultCategoryIncidents());
        ((SettingsRealmProxyInterface) realmObject).realmSet$defaultCategoryIncidentsName(((SettingsRealmProxyInterface) newObject).realmGet$defaultCategoryIncidentsName());
        ((SettingsRealmProxyInterface) realmObject).realmSet$excludeComputersWhereStatusIn(((SettingsRealmProxyInterface) newObject).realmGet$excludeComputersWhereStatusIn());
        ((SettingsRealmProxyInterface) realmObject).realmSet$excludeUsersWhereStatusIn(((SettingsRealmProxyInterface) newObject).realmGet$excludeUsersWhereStatusIn());
        ((SettingsRealmProxyInterface) realmObject).realmSet$enableHtmlMode(((SettingsRealmProxyInterface) newObject).realmGet$enableHtmlMode());
        ((SettingsRealmProxyInterface) realmObject).realmSet$currency(((SettingsRealmProxyInterface) newObject).realmGet$currency());
        ((SettingsRealmProxyInterface) realmObject).realmSet$currencyCode(((SettingsRealmProxyInterface) newObject).realmGet$currencyCode());
        ((SettingsRealmProxyInterface) realmObject).realmSet$facebookAllowed(((SettingsRealmProxyInterface) newObject).realmGet$facebookAllowed());
        ((SettingsRealmProxyInterface) realmObject).realmSet$facebookAlias(((SettingsRealmProxyInterface) newObject).realmGet$facebookAlias());
        ((SettingsRealmProxyInterface) realmObject).realmSet$facebookAccessToken(((SettingsRealmProxyInterface) newObject).realmGet$facebookAccessToken());
        ((SettingsRealmProxyInterface) realmObject).realmSet$twitterAllowed(((SettingsRealmProxyInterface) newObject).realmGet$twitterAllowed());
        ((SettingsRealmProxyInterface) realmObject).realmSet$twitterAlias(((SettingsRealmProxyInterface) newObject).realmGet$twitterAlias());
        ((SettingsRealmProxyInterface) realmObject).realmSet$twitterConsumerSecret(((SettingsRealmProxyInterface) newObject).realmGet$twitterConsumerSecret());
        ((SettingsRealmProxyInterface) realmObject).realmSet$twitterAccessToken(((SettingsRealmProxyInterface) newObject).realmGet$twitterAccessToken());
        ((SettingsRealmProxyInterface) realmObject).realmSet$twitterConsumerKey(((SettingsRealmProxyInterface) newObject).realmGet$twitterConsumerKey());
        ((SettingsRealmProxyInterface) realmObject).realmSet$twitterAccessSecret(((SettingsRealmProxyInterface) newObject).realmGet$twitterAccessSecret());
        ((SettingsRealmProxyInterface) realmObject).realmSet$showAddressInContacts(((SettingsRealmProxyInterface) newObject).realmGet$showAddressInContacts());
        ((SettingsRealmProxyInterface) realmObject).realmSet$pushNotification(((SettingsRealmProxyInterface) newObject).realmGet$pushNotification());
        ((SettingsRealmProxyInterface) realmObject).realmSet$currencySymbol(((SettingsRealmProxyInterface) newObject).realmGet$currencySymbol());
        // Returns the same managed object it was given, now holding newObject's values.
        return realmObject;
    }

    /**
     * Renders all 34 fields as {name:value} groups separated by commas inside "Settings = [" and
     * "]", for example Settings = [{userId:u1},{logoUrl:null},...]. An invalid object prints
     * Invalid object instead of touching its row.
     */
    @Override
    public String toString() {
        // Checked first so that none of the getters below runs against a row that is no longer
        // usable.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("Settings = [");
        stringBuilder.append("{userId:");
        // userId is appended without a null check, since its column is non-nullable.
        stringBuilder.append(realmGet$userId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{logoUrl:");
        // Nullable fields print the literal text null when empty. Each getter is called twice,
        // once for the test and once for the value.
        stringBuilder.append(realmGet$logoUrl() != null ? realmGet$logoUrl() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{firstName:");
        stringBuilder.append(realmGet$firstName() != null ? realmGet$firstName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lastName:");
        stringBuilder.append(realmGet$lastName() != null ? realmGet$lastName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{gender:");
        stringBuilder.append(realmGet$gender() != null ? realmGet$gender() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mailAddress:");
        stringBuilder.append(realmGet$mailAddress() != null ? realmGet$mailAddress() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{jobTitle:");
        stringBuilder.append(realmGet$jobTitle() != null ? realmGet$jobTitle() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{imagePath:");
        stringBuilder.append(realmGet$imagePath() != null ? realmGet$imagePath() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{costCenterID:");
        stringBuilder.append(realmGet$costCenterID() != null ? realmGet$costCenterID() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{locationID:");
        stringBuilder.append(realmGet$locationID() != null ? realmGet$locationID() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{countryID:");
        stringBuilder.append(realmGet$countryID() != null ? realmGet$countryID() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{showDeciderRemindButton:");
        // Integer and Boolean values are appended through their string form, for example 3 or
        // true.
        stringBuilder.append(realmGet$showDeciderRemindButton() != null ? realmGet$showDeciderRemindButton() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{showWithdrawButton:");
        stringBuilder.append(realmGet$showWithdrawButton() != null ? realmGet$showWithdrawButton() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{disableTicketReopening:");
        stringBuilder.append(realmGet$disableTicketReopening() != null ? realmGet$disableTicketReopening() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{askDeliveryInformation:");
        stringBuilder.append(realmGet$askDeliveryInformation() != null ? realmGet$askDeliveryInformation() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{defaultCategoryIncidents:");
        stringBuilder.append(realmGet$defaultCategoryIncidents() != null ? realmGet$defaultCategoryIncidents() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{defaultCategoryIncidentsName:");
        stringBuilder.append(realmGet$defaultCategoryIncidentsName() != null ? realmGet$defaultCategoryIncidentsName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{excludeComputersWhereStatusIn:");
        stringBuilder.append(realmGet$excludeComputersWhereStatusIn() != null ? realmGet$excludeComputersWhereStatusIn() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{excludeUsersWhereStatusIn:");
        stringBuilder.append(realmGet$excludeUsersWhereStatusIn() != null ? realmGet$excludeUsersWhereStatusIn() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{enableHtmlMode:");
        stringBuilder.append(realmGet$enableHtmlMode() != null ? realmGet$enableHtmlMode() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{currency:");
        stringBuilder.append(realmGet$currency() != null ? realmGet$currency() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{currencyCode:");
        stringBuilder.append(realmGet$currencyCode() != null ? realmGet$currencyCode() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{facebookAllowed:");
        stringBuilder.append(realmGet$facebookAllowed() != null ? realmGet$facebookAllowed() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{facebookAlias:");
        stringBuilder.append(realmGet$facebookAlias() != null ? realmGet$facebookAlias() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{facebookAccessToken:");
        stringBuilder.append(realmGet$facebookAccessToken() != null ? realmGet$facebookAccessToken() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{twitterAllowed:");
        stringBuilder.append(realmGet$twitterAllowed() != null ? realmGet$twitterAllowed() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{twitterAlias:");
        stringBuilder.append(realmGet$twitterAlias() != null ? realmGet$twitterAlias() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{twitterConsumerSecret:");
        stringBuilder.append(realmGet$twitterConsumerSecret() != null ? realmGet$twitterConsumerSecret() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{twitterAccessToken:");
        stringBuilder.append(realmGet$twitterAccessToken() != null ? realmGet$twitterAccessToken() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{twitterConsumerKey:");
        stringBuilder.append(realmGet$twitterConsumerKey() != null ? realmGet$twitterConsumerKey() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{twitterAccessSecret:");
        stringBuilder.append(realmGet$twitterAccessSecret() != null ? realmGet$twitterAccessSecret() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{showAddressInContacts:");
        stringBuilder.append(realmGet$showAddressInContacts() != null ? realmGet$showAddressInContacts() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{pushNotification:");
        stringBuilder.append(realmGet$pushNotification() != null ? realmGet$pushNotification() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{currencySymbol:");
        stringBuilder.append(realmGet$currencySymbol() != null ? realmGet$currencySymbol() : "null");
        stringBuilder.append("}");
        // Closes the bracket opened with "Settings = [". There is no trailing comma, because the
        // comma is appended only between groups.
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Exposes the Realm and row binding. The creation paths use it to attach a Realm and row to a
     * new proxy, and copyOrUpdate reads it to compare threads and paths.
     */
    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Derived from the same three values that equals compares: Realm path, table name and row
     * index, combined with the 17 and 31 multipliers. Two proxies on the same row of the same file
     * therefore hash alike, whatever their field values.
     */
    @Override
    public int hashCode() {
        // Reads the binding rather than any column, so writing a field does not change the hash.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        // A null path or table name contributes 0 instead of throwing.
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into 32 bits. For index 5 the high half is 0 and the term is
        // 5. For 4294967297 (2^32 + 1), the shift gives 1, the XOR gives 4294967296, and the int
        // cast keeps the low 32 bits, which are 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they have the same class, belong to Realms at the same path, and
     * point to the same row index in tables of the same name; field values are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a plain Settings never equals a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        SettingsRealmProxy aSettings = (SettingsRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aSettings.proxyState.getRealm$realm().getPath();
        // Null-tolerant comparison: two null paths count as equal, while one null and one non-null
        // path count as different.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aSettings.proxyState.getRow$realm().getTable().getName();
        // Table names are compared the same null-tolerant way as the paths.
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The row index is compared only after path and table agree; on its own it would not
        // identify a row, since every table has its own row indices.
        if (proxyState.getRow$realm().getIndex() != aSettings.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
