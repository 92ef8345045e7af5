/*
 * Holds one catalog product or service as a Realm-persisted object that Gson can also read from
 * and write to JSON. Every field has a plain getter and setter with no checks or conversions, so
 * prices, amounts and flags such as returnAllowed stay as the strings supplied. A product links to
 * other ProductRealm objects through childServices, requiredServices and installationService, so
 * one record can be the root of a tree, and progressChain links it to OrderProgressChainRealm
 * entries. On an object managed by Realm, the setters write to the database and must run inside a
 * write transaction.
 */
package pl.dorvovio.matrix.model.catalog.realmModel;

import com.google.gson.annotations.Expose;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * Extends RealmObject so Realm stores one row per instance, keyed by id; Realm needs a public
 * no-argument constructor, which the implicit default constructor supplies.
 */
public class ProductRealm extends RealmObject {

    @Expose
    @PrimaryKey
    @Required
    private String id = "";

    @Expose
    private String parentID;

    @Expose
    private String parentBookindId;

    @Expose
    private String bookingID;

    @Expose
    private String fragmentID;

    @Expose
    private String serviceNumber;

    @Expose
    private String name;

    @Expose
    private String imagePath;

    @Expose
    private String description;

    /**
     * HTML version of the description.
     */
    @Expose
    private String discriptionHTML;

    @Expose
    private String categoryId;

    @Expose
    private String catalogId;

    @Expose
    private String orderID;

    @Expose
    private String orderObjectId;

    @Expose
    private String installationString;

    @Expose
    private String paymentString;

    @Expose
    private String cycleDisplayString;

    @Expose
    private String provisioning;

    @Expose
    private String price;

    @Expose
    private String installPrice;

    @Expose
    private String amount;

    @Expose
    private String currencyCode;

    @Expose
    private String currencySymbol;

    /**
     * Primitive int and boolean fields default to 0 and false and cannot hold null, so after Gson
     * parsing a value missing from the JSON looks the same as an explicit 0 or false.
     */
    @Expose
    private int height;

    @Expose
    private int width;

    @Expose
    private boolean enable;

    @Expose
    private boolean checked;

    /**
     * Set to false explicitly, the same value a boolean gets anyway; Gson keeps it when the JSON
     * leaves the field out.
     */
    @Expose
    private boolean photoExist = false;

    @Expose
    private boolean allowedForDecision;

    /**
     * Boxed Integer, unlike the int fields, so null stays distinct from 0; callers that unbox it
     * into an int throw NullPointerException when it is null.
     */
    @Expose
    private Integer approvalStatus;

    @Expose
    private Integer acceptanceStatus;

    /**
     * Stored as an int, not a boolean; this class gives no meaning to its values.
     */
    @Expose
    private int addedAsRequired;

    @Expose
    private int orderState;

    @Expose
    private String requestor;

    @Expose
    private String createDate;

    @Expose
    private String objectId;

    @Expose
    private int orderType;

    @Expose
    private boolean hasDetail;

    public String getId() {
        return id;
    }

    /**
     * Realm rejects a change of primary key on an object it already manages, so call this only on
     * an unmanaged instance before it is copied into Realm.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Kept separate from description; nothing here converts between the plain and HTML forms or
     * keeps them in step.
     */
    public String getDiscriptionHTML() {
        return discriptionHTML;
    }

    public void setDiscriptionHTML(String discriptionHTML) {
        this.discriptionHTML = discriptionHTML;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Price, install price and amount are strings, so any arithmetic needs parsing by the caller;
     * blank or non-numeric values are stored as given.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getInstallPrice() {
        return installPrice;
    }

    public void setInstallPrice(String installPrice) {
        this.installPrice = installPrice;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public String getOrderID() {
        return orderID;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getOrderObjectId() {
        return orderObjectId;
    }

    public void setOrderObjectId(String orderObjectId) {
        this.orderObjectId = orderObjectId;
    }

    public String getServiceNumber() {
        return serviceNumber;
    }

    public void setServiceNumber(String serviceNumber) {
        this.serviceNumber = serviceNumber;
    }

    public boolean isAllowedForDecision() {
        return allowedForDecision;
    }

    public void setAllowedForDecision(boolean allowedForDecision) {
        this.allowedForDecision = allowedForDecision;
    }

    public Integer getApprovalStatus() {
        return approvalStatus;
    }

    public void setApprovalStatus(Integer integer) {
        this.approvalStatus = integer;
    }

    public Integer getAcceptanceStatus() {
        return acceptanceStatus;
    }

    public void setAcceptanceStatus(Integer acceptanceStatus) {
        this.acceptanceStatus = acceptanceStatus;
    }

    public String getFragmentID() {
        return fragmentID;
    }

    public void setFragmentID(String fragmentID) {
        this.fragmentID = fragmentID;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public String getBookingID() {
        return bookingID;
    }

    public void setBookingID(String bookingID) {
        this.bookingID = bookingID;
    }

    public String getProvisioning() {
        return provisioning;
    }

    public void setProvisioning(String provisioning) {
        this.provisioning = provisioning;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public String getInstallationString() {
        return installationString;
    }

    public void setInstallationString(String installationString) {
        this.installationString = installationString;
    }

    public String getPaymentString() {
        return paymentString;
    }

    public void setPaymentString(String paymentString) {
        this.paymentString = paymentString;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public String getCycleDisplayString() {
        return cycleDisplayString;
    }

    public void setCycleDisplayString(String cycleDisplayString) {
        this.cycleDisplayString = cycleDisplayString;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    /**
     * Declared after its accessors, as several fields below are; field position in the class
     * changes nothing at runtime.
     */
    @Expose
    private int targetType;

    @Expose
    private Integer combinedServiceType;

    /**
     * Nullable Boolean flags: each can be true, false or null, and the getters return the boxed
     * value, so a test such as if (p.getIsMandatory()) throws NullPointerException for null. Use
     * Boolean.TRUE.equals(...) where null must count as false.
     */
    @Expose
    private Boolean isPreselected;

    @Expose
    private Boolean isMandatory;

    @Expose
    private Boolean isAlternativeSet;

    @Expose
    private Boolean isGroup;

    @Expose
    private String groupName;

    public Integer getCombinedServiceType() {
        return combinedServiceType;
    }

    public void setCombinedServiceType(Integer combinedServiceType) {
        this.combinedServiceType = combinedServiceType;
    }

    private RealmList<ProductRealm> childServices;

    /**
     * Single link to another product record; because it is exposed, Gson nests the whole
     * installation product inside this one's JSON.
     */
    @Expose
    private ProductRealm installationService;

    /**
     * Like childServices, it is left out of exposed-only Gson output but kept in Realm.
     */
    private RealmList<ProductRealm> requiredServices;

    @Expose
    private String customFormTypeId;

    @Expose
    private Boolean formIsAllowed;

    @Expose
    private String customFormTypeName;

    /**
     * A plain stored count, not derived from requiredServices; setting either one leaves the other
     * unchanged.
     */
    @Expose
    private int requiredServicesCount;

    @Expose
    private String activeStepName;

    @Expose
    private String formObjectId;

    @Expose
    private String targetId;


    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getFormObjectId() {
        return formObjectId;
    }

    public void setFormObjectId(String formObjectId) {
        this.formObjectId = formObjectId;
    }

    public RealmList<OrderProgressChainRealm> getProgressChain() {
        return progressChain;
    }

    //Products progress chains
    private RealmList<OrderProgressChainRealm> progressChain;

    public void setProgressChain(RealmList<OrderProgressChainRealm> progressChain) {
        this.progressChain = progressChain;
    }

    public String getActiveStepName() {
        return activeStepName;
    }

    public void setActiveStepName(String activeStepName) {
        this.activeStepName = activeStepName;
    }

    /**
     * Rating count and rate are boxed, so null stays distinct from a zero count or a zero rate;
     * unbox only after a null check.
     */
    public Integer getRatingCount() {
        return ratingCount;
    }

    public void setRatingCount(Integer ratingCount) {
        this.ratingCount = ratingCount;
    }

    public Double getRate() {
        return rate;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }

    @Expose
    private Integer ratingCount;

    @Expose
    private Double rate;

    /**
     * Stored as strings rather than booleans; no parsing or validation happens here.
     */
    @Expose
    private String returnAllowed;

    @Expose
    private String repairAllowed;

    public String getReturnAllowed() {
        return returnAllowed;
    }

    public void setReturnAllowed(String returnAllowed) {
        this.returnAllowed = returnAllowed;
    }

    public String getRepairAllowed() {
        return repairAllowed;
    }

    public void setRepairAllowed(String repairAllowed) {
        this.repairAllowed = repairAllowed;
    }

    public String getParentBookindId() {
        return parentBookindId;
    }

    public int getAddedAsRequired() {
        return addedAsRequired;
    }

    public void setAddedAsRequired(int addedAsRequired) {
        this.addedAsRequired = addedAsRequired;
    }

    public String getCustomFormTypeId() {
        return customFormTypeId;
    }

    public String getCustomFormTypeName() {
        return customFormTypeName;
    }

    public void setCustomFormTypeName(String customFormTypeName) {
        this.customFormTypeName = customFormTypeName;
    }

    public void setCustomFormTypeId(String customFormTypeId) {
        this.customFormTypeId = customFormTypeId;
    }

    public void setParentBookindId(String parentBookindId) {
        this.parentBookindId = parentBookindId;
    }

    public String getRequestor() {
        return requestor;
    }

    public void setRequestor(String requestor) {
        this.requestor = requestor;
    }

    public Boolean getIsPreselected() {
        return isPreselected;
    }

    public void setIsPreselected(Boolean isPreselected) {
        this.isPreselected = isPreselected;
    }

    public Boolean getIsMandatory() {
        return isMandatory;
    }

    public void setIsMandatory(Boolean isMandatory) {
        this.isMandatory = isMandatory;
    }

    public Boolean getIsAlternativeSet() {
        return isAlternativeSet;
    }

    public void setIsAlternativeSet(Boolean isAlternativeSet) {
        this.isAlternativeSet = isAlternativeSet;
    }

    public Boolean getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(Boolean isGroup) {
        this.isGroup = isGroup;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Boolean getFormIsAllowed() {
        return formIsAllowed;
    }

    public void setFormIsAllowed(Boolean formIsAllowed) {
        this.formIsAllowed = formIsAllowed;
    }

    /**
     * Nullable Integer, so reading it into an int needs a null check first.
     */
    public Integer getChildLvl() {
        return childLvl;
    }

    public void setChildLvl(Integer childLvl) {
        this.childLvl = childLvl;
    }

    @Expose
    private Integer childLvl;

    public ProductRealm getInstallationService() {
        return installationService;
    }

    public void setInstallationService(ProductRealm installationService) {
        this.installationService = installationService;
    }

    public boolean isHasDetail() {
        return hasDetail;
    }

    public void setHasDetail(boolean hasDetail) {
        this.hasDetail = hasDetail;
    }

    public int getRequiredServicesCount() {
        return requiredServicesCount;
    }

    public void setRequiredServicesCount(int requiredServicesCount) {
        this.requiredServicesCount = requiredServicesCount;
    }

    /**
     * On a managed object the returned list is live: adding or removing items changes the database
     * and must happen inside a write transaction.
     */
    public RealmList<ProductRealm> getChildServices() {
        return childServices;
    }

    public void setChildServices(RealmList<ProductRealm> childServices) {
        this.childServices = childServices;
    }

    public RealmList<ProductRealm> getRequiredServices() {
        return requiredServices;
    }

    public void setRequiredServices(RealmList<ProductRealm> requiredServices) {
        this.requiredServices = requiredServices;
    }

    public int getOrderState() {
        return orderState;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    /**
     * Returns only the stored flag; nothing here looks at imagePath or any file.
     */
    public boolean isPhotoExist() {
        return photoExist;
    }

    public void setPhotoExist(boolean photoExist) {
        this.photoExist = photoExist;
    }

    /**
     * Height and width are returned as stored, with no unit or range enforced here, and both are 0
     * when never set.
     */
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }


}
