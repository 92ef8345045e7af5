/*
 * Declares the property accessors of an order record as pairs: a realmGet$ and a realmSet$ method
 * of the same type for each property, getters first and then setters, each group in name order.
 * OwnCloudSiteRealmProxy shows the same pattern for its own interface: its copy and JSON code
 * casts objects to the interface and moves each property through it.
 */
package io.realm;

import pl.dorvovio.matrix.model.catalog.realmModel.CostsRealm;
import pl.dorvovio.matrix.model.catalog.realmModel.OrderProgressChainRealm;
import pl.dorvovio.matrix.model.catalog.realmModel.ProductRealm;

public interface OrderRealmRealmProxyInterface {
    public String realmGet$AnnualRecurringCosts();
    /**
     * Integer and Long properties such as approvalStatus, state and createdDate can hold null. The
     * int and boolean ones, such as id, height and isHeader, always return a value, so for them 0
     * or false cannot signal that no value exists.
     */
    public Integer realmGet$approvalStatus();
    public String realmGet$costCenterName();
    /**
     * A single linked CostsRealm object, whereas orderProgress and products return RealmList
     * collections of linked objects.
     */
    public CostsRealm realmGet$costs();
    /**
     * createdDate and decidedDate are Long values while date is a String, so the two date forms
     * need different handling.
     */
    public Long realmGet$createdDate();
    public String realmGet$date();
    public Long realmGet$decidedDate();
    public String realmGet$emptyItemText();
    public String realmGet$headerText();
    public int realmGet$height();
    /**
     * The int id is a separate property from the String identifiers itemId, objectId and
     * orderObjectID.
     */
    public int realmGet$id();
    public String realmGet$imagePath();
    public boolean realmGet$isEmptyOrderItem();
    public boolean realmGet$isHeader();
    public String realmGet$itemId();
    public String realmGet$objectId();
    public String realmGet$orderObjectID();
    public RealmList<OrderProgressChainRealm> realmGet$orderProgress();
    public String realmGet$orderTypeDisplay();
    public String realmGet$ordering();
    public boolean realmGet$photoExist();
    public RealmList<ProductRealm> realmGet$products();
    public String realmGet$reason();
    public String realmGet$recipient();
    public String realmGet$requester();
    public String realmGet$requesterId();
    public Integer realmGet$state();
    public String realmGet$stateDisplay();
    public String realmGet$ticketNumber();
    public String realmGet$type();
    public int realmGet$width();
    public void realmSet$AnnualRecurringCosts(String value);
    public void realmSet$approvalStatus(Integer value);
    public void realmSet$costCenterName(String value);
    public void realmSet$costs(CostsRealm value);
    public void realmSet$createdDate(Long value);
    public void realmSet$date(String value);
    public void realmSet$decidedDate(Long value);
    public void realmSet$emptyItemText(String value);
    public void realmSet$headerText(String value);
    public void realmSet$height(int value);
    public void realmSet$id(int value);
    public void realmSet$imagePath(String value);
    public void realmSet$isEmptyOrderItem(boolean value);
    public void realmSet$isHeader(boolean value);
    public void realmSet$itemId(String value);
    public void realmSet$objectId(String value);
    public void realmSet$orderObjectID(String value);
    public void realmSet$orderProgress(RealmList<OrderProgressChainRealm> value);
    public void realmSet$orderTypeDisplay(String value);
    public void realmSet$ordering(String value);
    public void realmSet$photoExist(boolean value);
    public void realmSet$products(RealmList<ProductRealm> value);
    public void realmSet$reason(String value);
    public void realmSet$recipient(String value);
    public void realmSet$requester(String value);
    public void realmSet$requesterId(String value);
    public void realmSet$state(Integer value);
    public void realmSet$stateDisplay(String value);
    public void realmSet$ticketNumber(String value);
    public void realmSet$type(String value);
    public void realmSet$width(int value);
}
