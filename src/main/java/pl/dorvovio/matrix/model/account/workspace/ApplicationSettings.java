package pl.dorvovio.matrix.model.account.workspace;

/**
 * Plain holder for the launch settings of one workspace application, the in-memory counterpart
 * of the stored realmModel.ApplicationSettings; the start fields travel as fieldJsonPayload.
 */
public class ApplicationSettings {
	private String id;
	private Integer appSource;
	private Integer appSourceValue;
	private Integer appType;
	private Integer appTypeValue;
	private String owner;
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
	private String fieldJsonPayload;
	private String appCategory;
	private String appTagsJsonPayload;
	private String partitionKey;
	private String rowKey;
	private String timestamp;
	private String eTag;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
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

	public String getFieldJsonPayload() {
		return fieldJsonPayload;
	}

	public void setFieldJsonPayload(String fieldJsonPayload) {
		this.fieldJsonPayload = fieldJsonPayload;
	}

	public String getAppCategory() {
		return appCategory;
	}

	public void setAppCategory(String appCategory) {
		this.appCategory = appCategory;
	}

	public String getAppTagsJsonPayload() {
		return appTagsJsonPayload;
	}

	public void setAppTagsJsonPayload(String appTagsJsonPayload) {
		this.appTagsJsonPayload = appTagsJsonPayload;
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

	public String getETag() {
		return eTag;
	}

	public void setETag(String eTag) {
		this.eTag = eTag;
	}
}
