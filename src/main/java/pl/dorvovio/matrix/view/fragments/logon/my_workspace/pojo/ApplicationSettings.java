/*
 * Holds the settings block nested under an application entry's ApplicationSettings key, filled by
 * Gson from capitalized JSON keys. Several values arrive twice in different shapes, such as tags
 * as a list and as a JSON string, or source and type as a pair of integers each. The class keeps
 * every copy as received and does not keep them in step. Like Application, it only stores and
 * returns values, and boxed and object fields are null when the payload omits their keys.
 */
package pl.dorvovio.matrix.view.fragments.logon.my_workspace.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class ApplicationSettings {

    /**
     * This Id is read independently of the outer Application's Id; nothing here checks that the
     * two match.
     */
    @SerializedName("Id")
    private String id;

    /**
     * The template strings are stored verbatim; this class fills in no placeholder in them.
     */
    @SerializedName("NamePropertyTemplate")
    private String namePropertyTemplate;

    @SerializedName("DescriptionPropertyTemplate")
    private String descriptionPropertyTemplate;

    @SerializedName("LaunchUriTemplate")
    private String launchUriTemplate;

    @SerializedName("IsFavorite")
    private Boolean isFavorite;

    /**
     * Icon and IconUriValue are separate keys, and Application carries its own Icon too; reading
     * one never falls back to another.
     */
    @SerializedName("IconUriValue")
    private String iconUriValue;

    @SerializedName("IsHidden")
    private Boolean isHidden;

    @SerializedName("Icon")
    private String icon;

    @SerializedName("ProductCatalog")
    private String productCatalog;

    @SerializedName("ProductId")
    private String productId;

    @SerializedName("ProductVersion")
    private String productVersion;

    /**
     * AppSource with AppSourceValue, and AppType with AppTypeValue, are each read from their own
     * key, so the two members of a pair may differ or one may be null.
     */
    @SerializedName("AppSource")
    private Integer appSource;

    @SerializedName("AppSourceValue")
    private Integer appSourceValue;

    @SerializedName("AppType")
    private Integer appType;

    @SerializedName("AppTypeValue")
    private Integer appTypeValue;

    /**
     * Fields receives the parsed nested object, while FieldJsonPayload keeps a string exactly as
     * sent; a change through setFields does not update the string, nor the reverse.
     */
    @SerializedName("Fields")
    private Fields fields;

    @SerializedName("FieldJsonPayload")
    private String fieldJsonPayload;

    @SerializedName("Owner")
    private String owner;

    /**
     * Object-typed, so Gson delivers a map, list, string, Double or null depending on the JSON
     * value.
     */
    @SerializedName("RolesJsonPayload")
    private Object rolesJsonPayload;

    @SerializedName("AppCategory")
    private String appCategory;

    /**
     * Starts as an empty list so an absent AppTags key still gives a list; AppTagsJsonPayload
     * beside it stays a raw string and is never parsed into this list.
     */
    @SerializedName("AppTags")
    private List<Object> appTags = new ArrayList<>();

    @SerializedName("AppTagsJsonPayload")
    private String appTagsJsonPayload;

    @SerializedName("VisibilityConditionsJson")
    private Object visibilityConditionsJson;

    @SerializedName("PartitionKey")
    private String partitionKey;

    @SerializedName("RowKey")
    private String rowKey;

    /**
     * Timestamp is kept as the raw string from the payload, with no date parsing.
     */
    @SerializedName("Timestamp")
    private String timestamp;

    /**
     * The field name eTag makes the accessors geteTag and seteTag, with a lowercase e after get
     * and set.
     */
    @SerializedName("ETag")
    private String eTag;

    public Integer getAppSource() {
        return appSource;
    }

    public void setAppSource(Integer appSource) {
        this.appSource = appSource;
    }

    public Integer getAppSourceValue() {
        return appSourceValue;
    }

    public void setAppSourceValue(Integer appSourceValue) {
        this.appSourceValue = appSourceValue;
    }

    public Integer getAppType() {
        return appType;
    }

    public void setAppType(Integer appType) {
        this.appType = appType;
    }

    public Integer getAppTypeValue() {
        return appTypeValue;
    }

    public void setAppTypeValue(Integer appTypeValue) {
        this.appTypeValue = appTypeValue;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNamePropertyTemplate() {
        return namePropertyTemplate;
    }

    public void setNamePropertyTemplate(String namePropertyTemplate) {
        this.namePropertyTemplate = namePropertyTemplate;
    }

    public String getDescriptionPropertyTemplate() {
        return descriptionPropertyTemplate;
    }

    public void setDescriptionPropertyTemplate(String descriptionPropertyTemplate) {
        this.descriptionPropertyTemplate = descriptionPropertyTemplate;
    }

    public String getLaunchUriTemplate() {
        return launchUriTemplate;
    }

    public void setLaunchUriTemplate(String launchUriTemplate) {
        this.launchUriTemplate = launchUriTemplate;
    }

    public Boolean getFavorite() {
        return isFavorite;
    }

    public void setFavorite(Boolean favorite) {
        isFavorite = favorite;
    }

    public Boolean getHidden() {
        return isHidden;
    }

    public void setHidden(Boolean hidden) {
        isHidden = hidden;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconUriValue() {
        return iconUriValue;
    }

    public void setIconUriValue(String iconUriValue) {
        this.iconUriValue = iconUriValue;
    }

    public String getProductCatalog() {
        return productCatalog;
    }

    public void setProductCatalog(String productCatalog) {
        this.productCatalog = productCatalog;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public Fields getFields() {
        return fields;
    }

    public void setFields(Fields fields) {
        this.fields = fields;
    }

    public String getFieldJsonPayload() {
        return fieldJsonPayload;
    }

    public void setFieldJsonPayload(String fieldJsonPayload) {
        this.fieldJsonPayload = fieldJsonPayload;
    }

    public Object getRolesJsonPayload() {
        return rolesJsonPayload;
    }

    public void setRolesJsonPayload(Object rolesJsonPayload) {
        this.rolesJsonPayload = rolesJsonPayload;
    }

    public String getAppCategory() {
        return appCategory;
    }

    public void setAppCategory(String appCategory) {
        this.appCategory = appCategory;
    }

    /**
     * Hands out the stored list itself, so callers that modify it modify this object.
     */
    public List<Object> getAppTags() {
        return appTags;
    }

    public void setAppTags(List<Object> appTags) {
        this.appTags = appTags;
    }

    public String getAppTagsJsonPayload() {
        return appTagsJsonPayload;
    }

    public void setAppTagsJsonPayload(String appTagsJsonPayload) {
        this.appTagsJsonPayload = appTagsJsonPayload;
    }

    public Object getVisibilityConditionsJson() {
        return visibilityConditionsJson;
    }

    public void setVisibilityConditionsJson(Object visibilityConditionsJson) {
        this.visibilityConditionsJson = visibilityConditionsJson;
    }

    public String getPartitionKey() {
        return partitionKey;
    }

    public void setPartitionKey(String partitionKey) {
        this.partitionKey = partitionKey;
    }

    public String getRowKey() {
        return rowKey;
    }

    public void setRowKey(String rowKey) {
        this.rowKey = rowKey;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String geteTag() {
        return eTag;
    }

    public void seteTag(String eTag) {
        this.eTag = eTag;
    }
}
