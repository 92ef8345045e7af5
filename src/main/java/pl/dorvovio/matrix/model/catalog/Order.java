/*
 * Represents a catalog order shown in lists, holding identifiers, dates, requester and recipient
 * data, products, progress steps, a Costs object, status values and flags for header and empty
 * placeholder rows. Several methods derive values from the products list: the icon comes from the
 * first product's image, the products string joins all the names, and needDecision asks whether
 * any product allows a decision. compareTo uses needDecision to choose which timestamp to sort by,
 * so sorting depends on both the products and the date fields.
 */
package pl.dorvovio.matrix.model.catalog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.Model;
import pl.dorvovio.matrix.utils.ListItemInterface;

public class Order extends Model implements Serializable, ListItemInterface, Comparable<Order> {

	protected String						ordering;
	protected String						itemId;
	protected String						orderObjectID;
	protected String						date;
	/**
	 * Starts as an empty list rather than null; setProducts replaces it with the list passed in,
	 * without copying it.
	 */
	protected List<Product>					products				= new ArrayList<Product>();
	protected String						reason;
	protected String						type;
	protected String						recipient;
	/**
	 * Also starts empty, and setOrderProgress stores the given list reference as is.
	 */
	protected List<OrderProgressChain>		orderProgress			= new ArrayList<OrderProgressChain>();
	protected Costs							costs;
	protected String						requester;
	protected String						costCenterName;
	protected Long							createdDate;
	protected Long							decidedDate;
	protected String						AnnualRecurringCosts;
	protected String						orderTypeDisplay;
	/**
	 * state holds a raw code and stateDisplay its text; the class keeps the two independently and
	 * never derives one from the other.
	 */
	protected Integer						state;
	protected String						stateDisplay;
    /**
     * approvalStatus keeps a raw Integer while processing holds an ApprovalStatus; nothing here
     * converts between them, so each has to be set on its own.
     */
    protected Integer                       approvalStatus;
	protected String						requesterId;
	protected ApprovalStatus				processing;
	protected String						ticketNumber;
	private boolean							isSelected;
    protected String                        headerText;
    protected boolean 						isHeader				= false;
    protected boolean						isEmptyOrderItem 		= false;
    protected String						emptyItemText;
    /**
     * Starts at -1 until setId is called.
     */
    private int id = -1;

	/**
	 * @return the processing
	 */
	public ApprovalStatus getProcessing() {
		return this.processing;
	}

	/**
	 * @param processing
	 *            the processing to set
	 */
	public void setProcessing(ApprovalStatus processing) {
		this.processing = processing;
	}
	
	public String getReason() {
		return this.reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getStateDisplay() {
		return this.stateDisplay;
	}

	public void setStateDisplay(String stateDisplay) {
		this.stateDisplay = stateDisplay;
	}

	public Integer getState() {
		return this.state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getAnnualRecurringCosts() {
		return this.AnnualRecurringCosts;
	}

	public void setAnnualRecurringCosts(String annualRecurringCosts) {
		this.AnnualRecurringCosts = annualRecurringCosts;
	}

	public String getRequester() {
		return this.requester;
	}

	public void setRequester(String requester) {
		this.requester = requester;
	}

	public String getCostCenterName() {
		return this.costCenterName;
	}

	public void setCostCenterName(String costCenterName) {
		this.costCenterName = costCenterName;
	}

	public Long getCreatedDate() {
		return this.createdDate;
	}

	public void setCreatedDate(Long createdDate) {
		this.createdDate = createdDate;
	}

	public Long getDecidedDate() {
		return this.decidedDate;
	}

	public void setDecidedDate(Long decidedDate) {
		this.decidedDate = decidedDate;
	}

	public void setApprovalStatus(Integer approvalStatus) {
		this.approvalStatus = approvalStatus;
	}

	public Integer getApprovalStatus() {
		return this.approvalStatus;
	}

	/**
	 * @return the isSelected
	 */
	public boolean isSelected() {
		return this.isSelected;
	}

	/**
	 * @param isSelected
	 *            the isSelected to set
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getOrderIconPath() {
		// Uses only the first product's image path, and returns null when the list is null or
		// empty.
		String path = null;

		if ((this.products != null) && !this.products.isEmpty()) {
			path = this.products.get(0).getImagePath();
		}

		return path;
	}

	public List<OrderProgressChain> getOrderProgress() {
		return this.orderProgress;
	}

	public String getTicketNumber() {
		return this.ticketNumber;
	}

	public void setTicketNumber(String ticketNumber) {
		this.ticketNumber = ticketNumber;
	}

	public void setOrderProgress(List<OrderProgressChain> orderProgress) {
		this.orderProgress = orderProgress;
	}

	public Costs getCosts() {
		return this.costs;
	}

	public void setCosts(Costs costs) {
		this.costs = costs;
	}

	public String getProductsString() {

		// Joins product names with ", " and returns null for an empty list. Example: names Mouse
		// and Keyboard build "Mouse, Keyboard, ", and cutting the last two characters gives
		// "Mouse, Keyboard". It calls products.size() directly, so the list must not be null.
		StringBuilder result = new StringBuilder();
		String value = null;

		if (this.products.size() != 0) {
			for (Product p : this.products) {
				result.append(p.getName()).append(", ");
			}
			value = result.toString().substring(0, result.toString().length() - 2);
		}

		return value;
	}

	public String getOrderObjectID() {
		return this.orderObjectID;
	}

	public void setOrderObjectID(String orderObjectID) {
		this.orderObjectID = orderObjectID;
	}

	public String getItemId() {
		return this.itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getOrdering() {
		return this.ordering;
	}

	public void setOrdering(String ordering) {
		this.ordering = ordering;
	}

	public String getDate() {
		return this.date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getRecipient() {
		return this.recipient;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<Product> getProducts() {
		return this.products;
	}


	public List<Product> getProductsWithChilds() {
		return new ArrayList<Product>();
	}

	public void setProducts(List<Product> products) {
		this.products = products;
	}

	public String getOrderTypeDisplay() {
		return this.orderTypeDisplay;
	}

	public void setOrderTypeDisplay(String orderTypeDisplay) {
		this.orderTypeDisplay = orderTypeDisplay;
	}

	@Override
	public boolean isHeaderItem() {
		return false;
	}

	public boolean needDecision() {
		// Becomes true as soon as one product reports isAllowedForDecision and stops looking; an
		// empty product list gives false.
		boolean need = false;

		for (Product product : getProducts()) {
			if (product.isAllowedForDecision()) {
				need = true;
				break;
			}
		}
		return need;

	}
/**
 * Compare base on date 
 */
	@Override
	public int compareTo(Order another) {
		// Dated orders sort newest first because theirs.compareTo(mine) reverses the natural
		// order. Example: this order at 200 and another at 100 gives a negative result, so this
		// one comes first.
		Long mine = sortDate(), theirs = another.sortDate();
		// An order without a date sorts last.
		if (mine == null) return theirs == null ? 0 : 1;
		if (theirs == null) return -1;
		return theirs.compareTo(mine);
	}

	private Long sortDate() {
		// Orders awaiting a decision sort by creation time and all others by decision time; either
		// value may be null, which compareTo handles.
		return needDecision() ? getCreatedDate() : getDecidedDate();
	}

	/**
	 * @return the isHeader
	 */
	public boolean isHeader() {
		return this.isHeader;
	}

	/**
	 * @param isHeader
	 *            the isHeader to set
	 */
	public void setHeader(boolean isHeader) {
		this.isHeader = isHeader;
	}


	/**
	 * @return the headerText
	 */
	public String getHeaderText() {
		return this.headerText;
	}

	/**
	 * @param headerText
	 *            the headerText to set
	 */
	public void setHeaderText(String headerText) {
		this.headerText = headerText;
	}

	public boolean isEmptyOrderItem() {
		return this.isEmptyOrderItem;
	}

	public void setEmptyOrderItem(boolean isEmptyOrderItem) {
		this.isEmptyOrderItem = isEmptyOrderItem;
	}

	public String getEmptyItemText() {
		return this.emptyItemText;
	}

	public void setEmptyItemText(String emptyItemText) {
		this.emptyItemText = emptyItemText;
	}

	/**
	 * @param requesterId
	 */
	public void setRequesterId(String requesterId) {
		this.requesterId = requesterId;
		
	}

	/**
	 * @return the requesterId
	 */
	public String getRequesterId() {
		return this.requesterId;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return this.id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}



}
