/*
 * Declares the property accessors of a product record as realmGet$ and realmSet$ pairs of matching
 * type, getters first and then setters, each group in name order. The type links to itself through
 * childServices, requiredServices and installationService, so products form a graph. It links to
 * OrderProgressChainRealm through progressChain.
 */
package io.realm;

import pl.dorvovio.matrix.model.catalog.realmModel.OrderProgressChainRealm;
import pl.dorvovio.matrix.model.catalog.realmModel.ProductRealm;

public interface ProductRealmRealmProxyInterface {
    /**
     * acceptanceStatus, approvalStatus, childLvl and combinedServiceType are Integer and can be
     * null, unlike the int orderState, orderType and targetType, which always hold a number.
     */
    public Integer realmGet$acceptanceStatus();
    public String realmGet$activeStepName();
    public int realmGet$addedAsRequired();
    public boolean realmGet$allowedForDecision();
    public String realmGet$amount();
    public Integer realmGet$approvalStatus();
    public String realmGet$bookingID();
    public String realmGet$catalogId();
    public String realmGet$categoryId();
    public boolean realmGet$checked();
    public Integer realmGet$childLvl();
    /**
     * childServices, requiredServices and installationService point back at ProductRealm, so code
     * that follows them recursively can meet the same product again. Such code needs a depth limit
     * or a visited cache like the one in OwnCloudSiteRealmProxy.createDetachedCopy.
     */
    public RealmList<ProductRealm> realmGet$childServices();
    public Integer realmGet$combinedServiceType();
    public String realmGet$createDate();
    public String realmGet$currencyCode();
    public String realmGet$currencySymbol();
    public String realmGet$customFormTypeId();
    public String realmGet$customFormTypeName();
    public String realmGet$cycleDisplayString();
    public String realmGet$description();
    /**
     * discriptionHTML is its own property, separate from description, with its own getter and
     * setter.
     */
    public String realmGet$discriptionHTML();
    public boolean realmGet$enable();
    /**
     * formIsAllowed, isAlternativeSet, isGroup, isMandatory and isPreselected are Boolean and
     * allow null as a third state. checked, enable, hasDetail and photoExist are primitive and do
     * not.
     */
    public Boolean realmGet$formIsAllowed();
    public String realmGet$formObjectId();
    public String realmGet$fragmentID();
    public String realmGet$groupName();
    public boolean realmGet$hasDetail();
    public int realmGet$height();
    /**
     * Here id is a String, unlike the int id in the order, category, widget list and service
     * interfaces.
     */
    public String realmGet$id();
    public String realmGet$imagePath();
    /**
     * installPrice, price and amount are Strings, so any arithmetic on them needs parsing first.
     */
    public String realmGet$installPrice();
    public ProductRealm realmGet$installationService();
    public String realmGet$installationString();
    public Boolean realmGet$isAlternativeSet();
    public Boolean realmGet$isGroup();
    public Boolean realmGet$isMandatory();
    public Boolean realmGet$isPreselected();
    public String realmGet$name();
    public String realmGet$objectId();
    public String realmGet$orderID();
    public String realmGet$orderObjectId();
    public int realmGet$orderState();
    public int realmGet$orderType();
    /**
     * parentBookindId and parentID are separate String properties; neither is a linked object.
     */
    public String realmGet$parentBookindId();
    public String realmGet$parentID();
    public String realmGet$paymentString();
    public boolean realmGet$photoExist();
    public String realmGet$price();
    public RealmList<OrderProgressChainRealm> realmGet$progressChain();
    public String realmGet$provisioning();
    /**
     * rate is a Double and ratingCount an Integer, both boxed and so able to hold null.
     */
    public Double realmGet$rate();
    public Integer realmGet$ratingCount();
    public String realmGet$repairAllowed();
    public String realmGet$requestor();
    public RealmList<ProductRealm> realmGet$requiredServices();
    /**
     * requiredServicesCount is an int kept apart from the requiredServices list, and nothing in
     * this interface ties the two together, so code that changes one must keep the other in step
     * if they are to agree.
     */
    public int realmGet$requiredServicesCount();
    public String realmGet$returnAllowed();
    public String realmGet$serviceNumber();
    public String realmGet$targetId();
    public int realmGet$targetType();
    public int realmGet$width();
    public void realmSet$acceptanceStatus(Integer value);
    public void realmSet$activeStepName(String value);
    public void realmSet$addedAsRequired(int value);
    public void realmSet$allowedForDecision(boolean value);
    public void realmSet$amount(String value);
    public void realmSet$approvalStatus(Integer value);
    public void realmSet$bookingID(String value);
    public void realmSet$catalogId(String value);
    public void realmSet$categoryId(String value);
    public void realmSet$checked(boolean value);
    public void realmSet$childLvl(Integer value);
    public void realmSet$childServices(RealmList<ProductRealm> value);
    public void realmSet$combinedServiceType(Integer value);
    public void realmSet$createDate(String value);
    public void realmSet$currencyCode(String value);
    public void realmSet$currencySymbol(String value);
    public void realmSet$customFormTypeId(String value);
    public void realmSet$customFormTypeName(String value);
    public void realmSet$cycleDisplayString(String value);
    public void realmSet$description(String value);
    public void realmSet$discriptionHTML(String value);
    public void realmSet$enable(boolean value);
    public void realmSet$formIsAllowed(Boolean value);
    public void realmSet$formObjectId(String value);
    public void realmSet$fragmentID(String value);
    public void realmSet$groupName(String value);
    public void realmSet$hasDetail(boolean value);
    public void realmSet$height(int value);
    public void realmSet$id(String value);
    public void realmSet$imagePath(String value);
    public void realmSet$installPrice(String value);
    public void realmSet$installationService(ProductRealm value);
    public void realmSet$installationString(String value);
    public void realmSet$isAlternativeSet(Boolean value);
    public void realmSet$isGroup(Boolean value);
    public void realmSet$isMandatory(Boolean value);
    public void realmSet$isPreselected(Boolean value);
    public void realmSet$name(String value);
    public void realmSet$objectId(String value);
    public void realmSet$orderID(String value);
    public void realmSet$orderObjectId(String value);
    public void realmSet$orderState(int value);
    public void realmSet$orderType(int value);
    public void realmSet$parentBookindId(String value);
    public void realmSet$parentID(String value);
    public void realmSet$paymentString(String value);
    public void realmSet$photoExist(boolean value);
    public void realmSet$price(String value);
    public void realmSet$progressChain(RealmList<OrderProgressChainRealm> value);
    public void realmSet$provisioning(String value);
    public void realmSet$rate(Double value);
    public void realmSet$ratingCount(Integer value);
    public void realmSet$repairAllowed(String value);
    public void realmSet$requestor(String value);
    public void realmSet$requiredServices(RealmList<ProductRealm> value);
    public void realmSet$requiredServicesCount(int value);
    public void realmSet$returnAllowed(String value);
    public void realmSet$serviceNumber(String value);
    public void realmSet$targetId(String value);
    public void realmSet$targetType(int value);
    public void realmSet$width(int value);
}
