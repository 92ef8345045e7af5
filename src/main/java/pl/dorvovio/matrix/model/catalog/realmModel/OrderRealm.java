/*
 * Stores one row of an order listing in a Realm database. Each field becomes a stored column, and
 * callers go through the getters and setters. Besides order data such as the ticket number,
 * requester, costs, dates, approval and state codes, a row can be flagged as a header or as an
 * empty placeholder with its own text. That lets one list type carry section headings and
 * placeholder rows next to real orders. Products and progress entries are kept as RealmList links
 * to other stored objects, and costs as a single link to a CostsRealm row.
 */
package pl.dorvovio.matrix.model.catalog.realmModel;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

@SuppressWarnings("ALL")
public class OrderRealm extends RealmObject {
    /**
     * This primary key must be unique in the table, and every instance starts at -1. Two objects
     * stored without an id would both be keyed -1, so the second either fails or replaces the
     * first, depending on which Realm insert call is used.
     */
    @PrimaryKey
    private int id = -1;
    /**
     * Both row-kind flags default to false, so a new object is an ordinary order row until
     * setIsHeader or setIsEmptyOrderItem is called with true.
     */
    private boolean isHeader = false;
    private String headerText;
    private boolean isEmptyOrderItem = false;
    private String emptyItemText;
    private String itemId;
    /**
     * Holds links to other stored objects. On a new, unmanaged instance it stays null until a list
     * is set, so readers should not assume it is non-null.
     */
    private RealmList<OrderProgressChainRealm> orderProgress;
    private String orderObjectID;
    private String orderTypeDisplay;
    private String ticketNumber;
    private RealmList<ProductRealm> products;
    private CostsRealm costs;
    private String ordering;
    private String date;
    private String recipient;
    private String type;
    /**
     * The boxed Integer and Long fields can be null, which lets a missing approval status, state
     * or date be told apart from 0. Unboxing a null one into an int or long throws
     * NullPointerException.
     */
    private Integer approvalStatus;
    private String requester;
    private String requesterId;
    private String costCenterName;
    private Long createdDate;
    private Long decidedDate;
    /**
     * Unlike the other fields, this name starts with an upper-case letter. Realm takes the column
     * name from the field, so renaming it changes the stored schema.
     */
    private String AnnualRecurringCosts;
    private Integer state;
    private String stateDisplay;
    private String reason;
    private String objectId;
    private String imagePath;
    /**
     * Width and height default to 0 and photoExist to false, so an order with no image data reads
     * as zero-sized and without a photo.
     */
    private int width;
    private int height;
    private boolean photoExist = false;

    /**
     * Realm needs a public no-argument constructor to build instances when it reads rows back.
     */
    public OrderRealm() {
    }

    public RealmList<OrderProgressChainRealm> getOrderProgress() {
        return orderProgress;
    }

    public void setOrderProgress(RealmList<OrderProgressChainRealm> orderProgress) {
        this.orderProgress = orderProgress;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getOrderTypeDisplay() {
        return orderTypeDisplay;
    }

    public void setOrderTypeDisplay(String orderTypeDisplay) {
        this.orderTypeDisplay = orderTypeDisplay;
    }

    public String getOrderObjectID() {
        return orderObjectID;
    }

    public void setOrderObjectID(String orderObjectID) {
        this.orderObjectID = orderObjectID;
    }

    public String getTicketNumber() {
        return ticketNumber;
    }

    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    public RealmList<ProductRealm> getProducts() {
        return products;
    }

    public void setProducts(RealmList<ProductRealm> products) {
        this.products = products;
    }

    public CostsRealm getCosts() {
        return costs;
    }

    public void setCosts(CostsRealm costs) {
        this.costs = costs;
    }

    public String getOrdering() {
        return ordering;
    }

    public void setOrdering(String ordering) {
        this.ordering = ordering;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getApprovalStatus() {
        return approvalStatus;
    }

    public void setApprovalStatus(Integer approvalStatus) {
        this.approvalStatus = approvalStatus;
    }

    public String getRequester() {
        return requester;
    }

    public void setRequester(String requester) {
        this.requester = requester;
    }

    public String getCostCenterName() {
        return costCenterName;
    }

    public void setCostCenterName(String costCenterName) {
        this.costCenterName = costCenterName;
    }

    public Long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Long createdDate) {
        this.createdDate = createdDate;
    }

    public Long getDecidedDate() {
        return decidedDate;
    }

    public void setDecidedDate(Long decidedDate) {
        this.decidedDate = decidedDate;
    }

    public String getAnnualRecurringCosts() {
        return AnnualRecurringCosts;
    }

    /**
     * No this. is needed here, because the parameter differs in case from the upper-case field
     * name.
     */
    public void setAnnualRecurringCosts(String annualRecurringCosts) {
        AnnualRecurringCosts = annualRecurringCosts;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setIsHeader(boolean header) {
        isHeader = header;
    }

    public String getHeaderText() {
        return headerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public boolean isEmptyOrderItem() {
        return isEmptyOrderItem;
    }

    public void setIsEmptyOrderItem(boolean emptyOrderItem) {
        isEmptyOrderItem = emptyOrderItem;
    }

    public String getEmptyItemText() {
        return emptyItemText;
    }

    public void setEmptyItemText(String emptyItemText) {
        this.emptyItemText = emptyItemText;
    }

    public String getStateDisplay() {
        return stateDisplay;
    }

    public void setStateDisplay(String stateDisplay) {
        this.stateDisplay = stateDisplay;
    }

    public String getRequesterId() {
        return requesterId;
    }

    public void setRequesterId(String requesterId) {
        this.requesterId = requesterId;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isPhotoExist() {
        return photoExist;
    }

    public void setPhotoExist(boolean photoExist) {
        this.photoExist = photoExist;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
