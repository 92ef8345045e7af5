/*
 * Declares a getter and a setter for each stored settings field, using Realm's realmGet$ and
 * realmSet$ accessor naming in the io.realm package. Each pair shares one field name and one value
 * type. The interface holds no state and needs no call order, so how values are stored and read
 * back is up to the classes that implement it.
 */
package io.realm;

public interface SettingsRealmProxyInterface {
    /**
     * The push notification setting is a boxed Boolean rather than a primitive boolean, so its
     * type admits null as a third state beside true and false.
     */
    public Boolean realmGet$pushNotification();
    public void realmSet$pushNotification(Boolean value);
    /**
     * The user, location, cost center and country identifiers are all typed String, so no numeric
     * parsing or range applies to them here.
     */
    public String realmGet$userId();
    public void realmSet$userId(String value);
    public String realmGet$locationID();
    public void realmSet$locationID(String value);
    public String realmGet$costCenterID();
    public void realmSet$costCenterID(String value);
    public String realmGet$jobTitle();
    public void realmSet$jobTitle(String value);
    public String realmGet$firstName();
    public void realmSet$firstName(String value);
    public String realmGet$lastName();
    public void realmSet$lastName(String value);
    public String realmGet$gender();
    public void realmSet$gender(String value);
    public String realmGet$showAddressInContacts();
    public void realmSet$showAddressInContacts(String value);
    public String realmGet$countryID();
    public void realmSet$countryID(String value);
    /**
     * Currency is spread over separate String fields for symbol, currency and code, and nothing
     * here keeps them consistent with each other.
     */
    public String realmGet$currencySymbol();
    public void realmSet$currencySymbol(String value);
    public String realmGet$logoUrl();
    public void realmSet$logoUrl(String value);
    public String realmGet$imagePath();
    public void realmSet$imagePath(String value);
    public String realmGet$mailAddress();
    public void realmSet$mailAddress(String value);
    public String realmGet$currency();
    public void realmSet$currency(String value);
    public String realmGet$currencyCode();
    public void realmSet$currencyCode(String value);
    public String realmGet$excludeUsersWhereStatusIn();
    public void realmSet$excludeUsersWhereStatusIn(String value);
    public String realmGet$excludeComputersWhereStatusIn();
    public void realmSet$excludeComputersWhereStatusIn(String value);
    public String realmGet$defaultCategoryIncidents();
    public void realmSet$defaultCategoryIncidents(String value);
    public String realmGet$facebookAlias();
    public void realmSet$facebookAlias(String value);
    public String realmGet$facebookAllowed();
    public void realmSet$facebookAllowed(String value);
    public String realmGet$facebookAccessToken();
    public void realmSet$facebookAccessToken(String value);
    public String realmGet$twitterAlias();
    public void realmSet$twitterAlias(String value);
    public String realmGet$twitterAllowed();
    public void realmSet$twitterAllowed(String value);
    /**
     * Twitter keys, secrets and tokens use the same plain String get and set shape as every other
     * field, with no special handling declared.
     */
    public String realmGet$twitterConsumerKey();
    public void realmSet$twitterConsumerKey(String value);
    public String realmGet$twitterConsumerSecret();
    public void realmSet$twitterConsumerSecret(String value);
    public String realmGet$twitterAccessToken();
    public void realmSet$twitterAccessToken(String value);
    public String realmGet$twitterAccessSecret();
    public void realmSet$twitterAccessSecret(String value);
    public String realmGet$enableHtmlMode();
    public void realmSet$enableHtmlMode(String value);
    /**
     * These four settings are boxed Integer, so they admit null and any int value, and the
     * interface enforces no range on them.
     */
    public Integer realmGet$askDeliveryInformation();
    public void realmSet$askDeliveryInformation(Integer value);
    public Integer realmGet$showDeciderRemindButton();
    public void realmSet$showDeciderRemindButton(Integer value);
    public Integer realmGet$disableTicketReopening();
    public void realmSet$disableTicketReopening(Integer value);
    public Integer realmGet$showWithdrawButton();
    public void realmSet$showWithdrawButton(Integer value);
    /**
     * This value is kept apart from defaultCategoryIncidents, so the interface does nothing to
     * keep the two in step.
     */
    public String realmGet$defaultCategoryIncidentsName();
    public void realmSet$defaultCategoryIncidentsName(String value);
}
