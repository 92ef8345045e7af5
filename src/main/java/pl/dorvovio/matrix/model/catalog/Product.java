/*
 * Models a catalog service or order entry that Gson fills from its @Expose fields and that the app
 * also passes around as a Serializable object. Products form a tree: childServices holds direct
 * children, getAllChilds flattens the whole subtree, and requiredServices and installationService
 * point to further Product instances. setImagePath turns a relative image path into a full address
 * through ServiceFactory, so the value read back from getImagePath is already prefixed. compareTo
 * orders products by lower-cased name, and clone copies through super.clone.
 */
package pl.dorvovio.matrix.model.catalog;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.io.net.ServiceFactory;
import pl.dorvovio.matrix.model.Model;
import pl.dorvovio.matrix.view.activities.ActivityMediator;

public class Product extends Model implements Serializable, Cloneable, Comparable<Product> {

	/**
	 * Flag values for addedAsRequired; that field's default of 0 equals NOT_REQUIRED.
	 */
	public static final int REQUIRED = 1;
	public static final int NOT_REQUIRED = 0;
	@Expose
	protected String description;
	@Expose
	protected String amount;
	@Expose
	protected String price;
	/**
	 * transient keeps the thumbnail out of Java serialization and out of Gson output, so a
	 * deserialized copy has a null thumbnail until setBitmapThumb is called again.
	 */
	transient Bitmap bitmapThumb;
	@Expose
	private String parentID;
	@Expose
    private String serviceNumber;
	@Expose
	protected String provisioning;
	@Expose
	private String requestor;
	@Expose
	private String catalogId;
	@Expose
	private String id;
	@Expose
	private String createDate;
	@Expose
	private String fragmentID;
	@Expose
	private int orderState;
    @Expose
    private String targetId;

	/**
	 * Starts as an empty list, but setChildServices stores whatever is passed, null included, and
	 * getAllChilds checks for that null.
	 */
	private List<Product> childServices = new ArrayList<>();
	@Expose
	private String parentBookindId;
	/**
	 * Starts empty; setRequiredServices stores the given reference as is, and getRequiredServices
	 * returns that same list, so callers edit it in place.
	 */
	private List<Product> requiredServices = new ArrayList<>();
	@Expose
	protected String orderObjectId;
	@Expose
	protected String orderID;
	@Expose
	private int requiredServicesCount;
	@Expose
	protected String categoryId;
	@Expose
	protected String bookingID;
	@Expose
	private String groupName;
	@Expose
	protected String name;
	@Expose
	private int orderType;
	@Expose
	private String returnAllowed;
	@Expose
	private String repairAllowed;
	@Expose
	private String formObjectId;
	@Expose
	private String installationString;
	@Expose
	private String cycleDisplayString;
	@Expose
	private String customFormTypeId;
	@Expose
	private String customFormTypeName;
	/**
	 * Boxed fields like this one stay null when no value arrives, unlike the primitive fields,
	 * which default to false or 0.
	 */
	@Expose
	private Boolean formIsAllowed;
	@Expose
	private Integer childLvl;
	@Expose
	protected String discriptionHTML;
	@Expose
	private Integer acceptanceStatus;
	@Expose
	private Integer approvalStatus;
	/**
	 * Nested installation service, serialized as a full Product object rather than as an ID.
	 */
	@Expose
	private Product installationService;
	@Expose
	private Integer combinedServiceType;
	@Expose
	private int addedAsRequired = 0;
	@Expose
	private Boolean isMandatory;
	@Expose
	private boolean allowedForDecision;
	@Expose
	private Boolean isPreselected;
	@Expose
	private int targetType;
	@Expose
	private Boolean isAlternativeSet;
	@Expose
	private boolean enable;
	@Expose
	private Boolean isGroup;
	@Expose
	private String currencyCode;
	@Expose
	private String currencySymbol;
	@Expose
	private Double rate;
	@Expose
	private Integer ratingCount;
	@Expose
	private boolean hasDetail;
	/**
	 * Exposed, so a selection made through setChecked is written out with the rest of the product
	 * when exposure filtering is used.
	 */
	@Expose
	private boolean checked;
	@Expose
	protected String installPrice;
	@Expose
	protected String paymentString;
	/**
	 * Never initialized, so getProgressChain returns null until setProgressChain is called.
	 */
	private List<OrderProgressChain> progressChain;
	@Expose
	private String activeStepName;

	public String getInstallPrice() {
		return installPrice;
	}

	public void setInstallPrice(String installPrice) {
		this.installPrice = installPrice;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public int getOrderState() {
		return orderState;
	}

	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}

	public String getRequestor() {
		return requestor;
	}

	public void setRequestor(String requestor) {
		this.requestor = requestor;
	}

	public int getAddedAsRequired() {
		return addedAsRequired;
	}

	public void setAddedAsRequired(int addedAsRequired) {
		this.addedAsRequired = addedAsRequired;
	}

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

	public boolean isHasDetail() {
		return hasDetail;
	}

	public void setHasDetail(boolean hasDetail) {
		this.hasDetail = hasDetail;
	}

	public Double getRate() {
		return rate;
	}

	public void setRate(Double rate) {
		this.rate = rate;
	}

	public Integer getRatingCount() {
		return ratingCount;
	}

	public void setRatingCount(Integer ratingCount) {
		this.ratingCount = ratingCount;
	}

	public String getFragmentID() {
		return fragmentID;
	}

	public void setFragmentID(String fragmentID) {
		this.fragmentID = fragmentID;
	}

	public List<OrderProgressChain> getProgressChain() {
		return progressChain;
	}

	public void setProgressChain(List<OrderProgressChain> progressChain) {
		this.progressChain = progressChain;
	}
	public String getActiveStepName() {
		return activeStepName;
	}

	public void setActiveStepName(String activeStepName) {
		this.activeStepName = activeStepName;
	}
	public String getParentBookindId() {
		return parentBookindId;
	}

	public void setParentBookindId(String parentBookindId) {
		this.parentBookindId = parentBookindId;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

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

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public String getFormObjectId() {
		return formObjectId;
	}

	public void setFormObjectId(String formObjectId) {
		this.formObjectId = formObjectId;
	}

	public Product getInstallationService() {
		return installationService;
	}

	public void setInstallationService(Product installationService) {
		this.installationService = installationService;
	}

	public String getCustomFormTypeId() {
		return customFormTypeId;
	}

	public void setCustomFormTypeId(String customFormTypeId) {
		this.customFormTypeId = customFormTypeId;
	}

	public String getCustomFormTypeName() {
		return customFormTypeName;
	}

	public void setCustomFormTypeName(String customFormTypeName) {
		this.customFormTypeName = customFormTypeName;
	}

	public Boolean getFormIsAllowed() {
		return formIsAllowed;
	}

	public void setFormIsAllowed(Boolean formIsAllowed) {
		this.formIsAllowed = formIsAllowed;
	}

	public String getInstallationString() {
		return installationString;
	}

	public void setInstallationString(String installationString) {
		this.installationString = installationString;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public Integer getChildLvl() {
		return childLvl;
	}

	public void setChildLvl(Integer childLvl) {
		this.childLvl = childLvl;
	}

	public String getGroupName() {
		return groupName;
	}

	public Integer getCombinedServiceType() {
		return combinedServiceType;
	}

	public void setCombinedServiceType(Integer combinedServiceType) {
		this.combinedServiceType = combinedServiceType;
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

	public String getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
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

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean value) {
		this.checked = value;
	}

	public String getBookingID() {
		return bookingID;
	}

	public void setBookingID(String bookingID) {
		this.bookingID = bookingID;
	}

	public boolean isAllowedForDecision() {
		return allowedForDecision;
	}

	public void setAllowedForDecision(boolean allowedForDecision) {
		this.allowedForDecision = allowedForDecision;
	}

	public String getOrderObjectId() {
		return orderObjectId;
	}

	public void setOrderObjectId(String orderObjectId) {
		this.orderObjectId = orderObjectId;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	/**
	 * Returns the live list, not a copy, so adding to it changes this product's tree and what
	 * getAllChilds returns.
	 */
	public List<Product> getChildServices() {
		return childServices;
	}

	public String getPaymentString() {
		return paymentString;
	}

	public void setPaymentString(String paymentString) {
		this.paymentString = paymentString;
	}

	/**
	 * Keeps the caller's list reference; passing null makes getChildServices return null and
	 * getAllChilds return an empty list.
	 */
	public void setChildServices(List<Product> subproducts) {
		this.childServices = subproducts;
	}

	public void setRequiredServices(List<Product> subproducts) {
		this.requiredServices = subproducts;
	}

	public List<Product> getRequiredServices() {
		return requiredServices;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getDiscriptionHTML() {
		return discriptionHTML;
	}

	public void setDiscriptionHTML(String discriptionHTML) {
		this.discriptionHTML = discriptionHTML;
	}

	/**
	 * Alias for getId; both read the same id field.
	 */
	public String getID() {
		return getId();
	}

	/**
	 * Alias for setId; both write the same id field.
	 */
	public void setID(String id) {
		setId(id);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * imagePath is inherited from Model and holds the value as setImagePath stored it, already
	 * prefixed.
	 */
	@Override
	public String getImagePath() {
		return imagePath;
	}

	// Relative paths are prefixed with the image service base address
	@Override
	public void setImagePath(String imagePath) {
		// Null and empty input both store null rather than a bare base address. Each call prefixes
		// again, so feeding back a value read from getImagePath, such as base+"a.png", stores
		// base+base+"a.png".
		if(imagePath != null && !imagePath.equals("")) {
			this.imagePath = ServiceFactory.getImageService(ActivityMediator.getInstance().getActivity()) + imagePath;
		}else {
			this.imagePath = null;
		}
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String category) {
		this.categoryId = category;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getProvisioning() {
		return provisioning;
	}

	public void setProvisioning(String provisioning) {
		this.provisioning = provisioning;
	}

	@Override
	public Bitmap getBitmapThumb() {
		return bitmapThumb;
	}

	@Override
	public void setBitmapThumb(Bitmap bitmapThumb) {
		this.bitmapThumb = bitmapThumb;
	}

	public String getServiceNumber() {
        return serviceNumber;
    }

    public void setServiceNumber(String serviceNumber) {
        this.serviceNumber = serviceNumber;
    }

    /**
     * Collects the subtree in depth-first pre-order and leaves this product out: for A with
     * children B (which has child C) and D, it returns [B, C, D]. Every level builds a new list,
     * and a product reachable from itself recurses until the stack overflows.
     */
    public List<? extends Product> getAllChilds() {
		List<Product> result = new ArrayList<Product>();
		if(getChildServices() != null){
			for(Product p : getChildServices()) {
				result.add(p);
				result.addAll(p.getAllChilds());
			}
		}
		return result;
	}

	public void setAcceptanceStatus(Integer status) {
		this.acceptanceStatus = status;
	}

	public Integer getAcceptanceStatus() {
		return acceptanceStatus;
	}

	public void setApprovalStatus(Integer status) {
		this.approvalStatus = status;
	}

	public Integer getApprovalStatus() {
		return approvalStatus;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	@Override
	public Product clone() {
		// Because Product implements Cloneable, super.clone is expected to succeed; the catch only
		// turns the checked exception into an unchecked AssertionError.
		try {
			return (Product) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError();
		}
	}

	/**
	 * Unboxes isGroup, so an unset (null) value throws NullPointerException; callers that may see
	 * an unset value should read getIsGroup instead.
	 */
	public boolean isGroup() {
		return this.getIsGroup();
	}

	public void setIsGroup(Boolean group) {
		this.isGroup = group;
	}

	@Override
	public int compareTo(Product another) {
		// Compares names after lower-casing with the default locale, so "apple" sorts before
		// "Banana"; a null name on either side throws NullPointerException.
		return this.getName().toLowerCase().compareTo(another.getName().toLowerCase());
	}

	@Override
	public String toString() {
		// Formats name through %s, so a null name prints as the text null.
		return String.format("%s", name);
	}

	public void setRequiredServicesCount(int requiredServicesCount) {
		this.requiredServicesCount = requiredServicesCount;
	}

	public int getRequiredServicesCount() {
		return requiredServicesCount;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Boolean getIsGroup() {
		return isGroup;
	}
}
