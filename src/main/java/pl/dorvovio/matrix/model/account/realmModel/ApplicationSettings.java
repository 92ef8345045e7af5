/*
 * Realm model for one application's settings, keyed by id. Every column is a private field paired
 * with a realmGet$ and realmSet$ accessor declared by the proxy interface; on an unmanaged
 * instance these just read and write the field, with no checks or conversions. The class has no
 * other methods, so any defaults, validation or syncing between related columns is up to the code
 * that fills it.
 */
package pl.dorvovio.matrix.model.account.realmModel;

import io.realm.ApplicationSettingsRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * Realm-persisted launch settings of one MyWorkspace application, linked from Application.
 * fields and fieldJsonPayload are stored apart and are not kept in step here.
 */
public class ApplicationSettings extends RealmObject implements ApplicationSettingsRealmProxyInterface {

    /**
     * Required keeps id non-null in Realm, and the "" default keeps a new object from breaking
     * that. Primary keys are unique, so each object needs its own id before it is stored, and
     * Realm does not allow the key of a stored object to be changed.
     */
    @PrimaryKey
    @Required
    private String id = "";

    /**
     * Boxed Integer columns may hold null, unlike the two boolean columns below, which default to
     * false.
     */
    private Integer appSource;

    private Integer appSourceValue;

    private Integer appType;

    private Integer appTypeValue;

    private String owner;

    /**
     * The template strings are stored as given; nothing here fills them in.
     */
    private String namePropertyTemplate;

    private String descriptionPropertyTemplate;

    private String launchUriTemplate;

    private boolean favorite;

    private boolean hidden;

    private String icon;

    private String iconUriValue;

    private String productCatalog;

    private String productId;

    private String productVersion;

    /**
     * A link to a separate Fields object, or null. Deleting this object in Realm does not delete
     * the linked Fields.
     */
    private Fields fields;

    /**
     * Holds raw JSON text that Realm stores as a plain string, so it is never parsed or checked
     * here.
     */
    private String fieldJsonPayload;

    private String appCategory;

    private String appTagsJsonPayload;

    /**
     * These four columns are plain strings. Timestamp in particular is text, so sorting on it in a
     * Realm query compares characters, not times.
     */
    private String partitionKey;

    private String rowKey;

    private String timestamp;

    private String eTag;

    /**
     * Each accessor name is realmGet$ or realmSet$ followed by the field name, as the proxy
     * interface declares them (hence the Override marks). Adding or renaming a column means
     * changing both this class and that interface.
     */
    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(String value) {
        this.id = value;
    }

    @Override
    public Integer realmGet$appSource() {
        return appSource;
    }

    @Override
    public void realmSet$appSource(Integer value) {
        this.appSource = value;
    }

    @Override
    public Integer realmGet$appSourceValue() {
        return appSourceValue;
    }

    @Override
    public void realmSet$appSourceValue(Integer value) {
        this.appSourceValue = value;
    }

    @Override
    public Integer realmGet$appType() {
        return appType;
    }

    @Override
    public void realmSet$appType(Integer value) {
        this.appType = value;
    }

    @Override
    public Integer realmGet$appTypeValue() {
        return appTypeValue;
    }

    @Override
    public void realmSet$appTypeValue(Integer value) {
        this.appTypeValue = value;
    }

    @Override
    public String realmGet$owner() {
        return owner;
    }

    @Override
    public void realmSet$owner(String value) {
        this.owner = value;
    }

    @Override
    public String realmGet$namePropertyTemplate() {
        return namePropertyTemplate;
    }

    @Override
    public void realmSet$namePropertyTemplate(String value) {
        this.namePropertyTemplate = value;
    }

    @Override
    public String realmGet$descriptionPropertyTemplate() {
        return descriptionPropertyTemplate;
    }

    @Override
    public void realmSet$descriptionPropertyTemplate(String value) {
        this.descriptionPropertyTemplate = value;
    }

    @Override
    public String realmGet$launchUriTemplate() {
        return launchUriTemplate;
    }

    @Override
    public void realmSet$launchUriTemplate(String value) {
        this.launchUriTemplate = value;
    }

    /**
     * Plain primitive booleans, so false is both the default and the only unset value.
     */
    @Override
    public boolean realmGet$favorite() {
        return favorite;
    }

    @Override
    public void realmSet$favorite(boolean value) {
        this.favorite = value;
    }

    @Override
    public boolean realmGet$hidden() {
        return hidden;
    }

    @Override
    public void realmSet$hidden(boolean value) {
        this.hidden = value;
    }

    @Override
    public String realmGet$icon() {
        return icon;
    }

    @Override
    public void realmSet$icon(String value) {
        this.icon = value;
    }

    @Override
    public String realmGet$iconUriValue() {
        return iconUriValue;
    }

    @Override
    public void realmSet$iconUriValue(String value) {
        this.iconUriValue = value;
    }

    @Override
    public String realmGet$productCatalog() {
        return productCatalog;
    }

    @Override
    public void realmSet$productCatalog(String value) {
        this.productCatalog = value;
    }

    @Override
    public String realmGet$productId() {
        return productId;
    }

    @Override
    public void realmSet$productId(String value) {
        this.productId = value;
    }

    @Override
    public String realmGet$productVersion() {
        return productVersion;
    }

    @Override
    public void realmSet$productVersion(String value) {
        this.productVersion = value;
    }

    /**
     * Returns the held object itself, not a copy.
     */
    @Override
    public Fields realmGet$fields() {
        return fields;
    }

    @Override
    public void realmSet$fields(Fields value) {
        this.fields = value;
    }

    @Override
    public String realmGet$fieldJsonPayload() {
        return fieldJsonPayload;
    }

    @Override
    public void realmSet$fieldJsonPayload(String value) {
        this.fieldJsonPayload = value;
    }

    @Override
    public String realmGet$appCategory() {
        return appCategory;
    }

    @Override
    public void realmSet$appCategory(String value) {
        this.appCategory = value;
    }

    @Override
    public String realmGet$appTagsJsonPayload() {
        return appTagsJsonPayload;
    }

    @Override
    public void realmSet$appTagsJsonPayload(String value) {
        this.appTagsJsonPayload = value;
    }

    @Override
    public String realmGet$partitionKey() {
        return partitionKey;
    }

    @Override
    public void realmSet$partitionKey(String value) {
        this.partitionKey = value;
    }

    @Override
    public String realmGet$rowKey() {
        return rowKey;
    }

    @Override
    public void realmSet$rowKey(String value) {
        this.rowKey = value;
    }

    @Override
    public String realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public void realmSet$timestamp(String value) {
        this.timestamp = value;
    }

    /**
     * The eTag is kept as received; nothing in this class compares or updates it.
     */
    @Override
    public String realmGet$eTag() {
        return eTag;
    }

    @Override
    public void realmSet$eTag(String value) {
        this.eTag = value;
    }
}
