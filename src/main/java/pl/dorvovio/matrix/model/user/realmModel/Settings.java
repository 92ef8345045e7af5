/*
 * Holds one user's settings as a single Realm row keyed by userId, filled from and turned back
 * into JSON by Gson, and read or changed through plain getters and setters. Every field carries
 * @Expose, so a Gson instance set up to honor that annotation reads and writes all of them. It
 * uses the @SerializedName key where one is given and otherwise, under Gson's default naming, the
 * field name. Extending RealmObject lets the same instance be stored and queried in Realm, and
 * Serializable lets it go through Java serialization. The class only stores values; the meaning of
 * its flag fields is left to callers.
 */
package pl.dorvovio.matrix.model.user.realmModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.io.Serializable;

/**
 * Realm builds its schema from these fields, so adding, removing or retyping one changes the
 * stored schema, and an existing database then needs a Realm migration or a reset.
 */
public class Settings extends RealmObject implements Serializable {
    @SerializedName("logoUrl")
    @Expose
    private String logoUrl;
    @SerializedName("firstName")
    @Expose
    private String firstName;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    @SerializedName("mailAddress")
    @Expose
    private String mailAddress;
    @SerializedName("jobTitle")
    @Expose
    private String jobTitle;
    @Expose
    private String costCenterID;
    @SerializedName("locationID")
    @Expose
    private String locationID;
    @SerializedName("countryID")
    @Expose
    private String countryID;
    /**
     * These Integer flags are boxed and have no initializer, so they stay null when the JSON omits
     * the key; unboxing one into an int without a null check throws NullPointerException.
     */
    @Expose
    private Integer showDeciderRemindButton;
    @SerializedName("showWithdrawButton")
    @Expose
    private Integer showWithdrawButton;
    @SerializedName("disableTicketReopening")
    @Expose
    private Integer disableTicketReopening;
    @SerializedName("askDeliveryInformation")
    @Expose
    private Integer askDeliveryInformation;
    @SerializedName("defaultCategoryIncidents")
    @Expose
    private String defaultCategoryIncidents;
    @SerializedName("defaultCategoryIncidentsName")
    @Expose
    private String defaultCategoryIncidentsName;
    /**
     * Kept as one String; this class does no splitting or parsing of it.
     */
    @SerializedName("excludeComputersWhereStatusIn")
    @Expose
    private String excludeComputersWhereStatusIn;
    @SerializedName("excludeUsersWhereStatusIn")
    @Expose
    private String excludeUsersWhereStatusIn;
    /**
     * Stored as text rather than as a Boolean or Integer, so callers must compare string values,
     * and a missing key leaves it null; the same holds for the facebookAllowed and twitterAllowed
     * fields below.
     */
    @SerializedName("enableHtmlMode")
    @Expose
    private String enableHtmlMode;
    @SerializedName("currency")
    @Expose
    private String currency;
    @SerializedName("currencyCode")
    @Expose
    private String currencyCode;
    @SerializedName("facebookAllowed")
    @Expose
    private String facebookAllowed;
    @SerializedName("facebookAlias")
    @Expose
    private String facebookAlias;
    @SerializedName("facebookAccessToken")
    @Expose
    private String facebookAccessToken;
    @SerializedName("twitterAllowed")
    @Expose
    private String twitterAllowed;
    @SerializedName("twitterAlias")
    @Expose
    private String twitterAlias;
    /**
     * Credential strings are stored in the Realm file and written out by Gson in the same way as
     * every other exposed field.
     */
    @SerializedName("twitterConsumerSecret")
    @Expose
    private String twitterConsumerSecret;
    @SerializedName("twitterConsumerKey")
    @Expose
    private String twitterConsumerKey;
    @Expose
    private String twitterAccessToken;
    @SerializedName("twitterAccessSecret")
    @Expose
    private String twitterAccessSecret;
    @SerializedName("imagePath")
    @Expose
    private String imagePath;
    @SerializedName("gender")
    @Expose
    private String gender;

    @Expose
    @PrimaryKey
    @Required
    private String userId = "";

    /**
     * Boxed Boolean, so it can be null when the JSON leaves it out, as distinct from false.
     */
    @Expose
    private Boolean pushNotification;

    @Expose
    private String currencySymbol;

    @Expose
    private String showAddressInContacts;

    /**
     * For an object managed by Realm, the generated proxy overrides these accessors so that reads
     * go to the database, which is why callers should use them rather than the fields.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    public String getLogoUrl() {
        return logoUrl;
    }

    /**
     * On an object already managed by Realm, this and every other setter must run inside a write
     * transaction; on an unmanaged instance it only assigns the field.
     */
    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMailAddress() {
        return mailAddress;
    }

    public void setMailAddress(String mailAddress) {
        this.mailAddress = mailAddress;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getCostCenterID() {
        return costCenterID;
    }

    public void setCostCenterID(String costCenterID) {
        this.costCenterID = costCenterID;
    }

    public String getLocationID() {
        return locationID;
    }

    public void setLocationID(String locationID) {
        this.locationID = locationID;
    }

    public String getCountryID() {
        return countryID;
    }

    public void setCountryID(String countryID) {
        this.countryID = countryID;
    }

    /**
     * Returns the boxed value as stored, so the result may be null when the key was absent in the
     * JSON.
     */
    public Integer getShowDeciderRemindButton() {
        return showDeciderRemindButton;
    }

    public void setShowDeciderRemindButton(Integer showDeciderRemindButton) {
        this.showDeciderRemindButton = showDeciderRemindButton;
    }

    public Integer getShowWithdrawButton() {
        return showWithdrawButton;
    }

    public void setShowWithdrawButton(Integer showWithdrawButton) {
        this.showWithdrawButton = showWithdrawButton;
    }

    public Integer getDisableTicketReopening() {
        return disableTicketReopening;
    }

    public void setDisableTicketReopening(Integer disableTicketReopening) {
        this.disableTicketReopening = disableTicketReopening;
    }

    public Integer getAskDeliveryInformation() {
        return askDeliveryInformation;
    }

    public void setAskDeliveryInformation(Integer askDeliveryInformation) {
        this.askDeliveryInformation = askDeliveryInformation;
    }

    public String getDefaultCategoryIncidents() {
        return defaultCategoryIncidents;
    }

    public void setDefaultCategoryIncidents(String defaultCategoryIncidents) {
        this.defaultCategoryIncidents = defaultCategoryIncidents;
    }

    public String getDefaultCategoryIncidentsName() {
        return defaultCategoryIncidentsName;
    }

    public void setDefaultCategoryIncidentsName(String defaultCategoryIncidentsName) {
        this.defaultCategoryIncidentsName = defaultCategoryIncidentsName;
    }

    public String getExcludeComputersWhereStatusIn() {
        return excludeComputersWhereStatusIn;
    }

    public void setExcludeComputersWhereStatusIn(String excludeComputersWhereStatusIn) {
        this.excludeComputersWhereStatusIn = excludeComputersWhereStatusIn;
    }

    public String getExcludeUsersWhereStatusIn() {
        return excludeUsersWhereStatusIn;
    }

    public void setExcludeUsersWhereStatusIn(String excludeUsersWhereStatusIn) {
        this.excludeUsersWhereStatusIn = excludeUsersWhereStatusIn;
    }

    public String getEnableHtmlMode() {
        return enableHtmlMode;
    }

    public void setEnableHtmlMode(String enableHtmlMode) {
        this.enableHtmlMode = enableHtmlMode;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getFacebookAllowed() {
        return facebookAllowed;
    }

    public void setFacebookAllowed(String facebookAllowed) {
        this.facebookAllowed = facebookAllowed;
    }

    public String getFacebookAlias() {
        return facebookAlias;
    }

    public void setFacebookAlias(String facebookAlias) {
        this.facebookAlias = facebookAlias;
    }

    public String getFacebookAccessToken() {
        return facebookAccessToken;
    }

    public void setFacebookAccessToken(String facebookAccessToken) {
        this.facebookAccessToken = facebookAccessToken;
    }

    public String getTwitterAllowed() {
        return twitterAllowed;
    }

    public void setTwitterAllowed(String twitterAllowed) {
        this.twitterAllowed = twitterAllowed;
    }

    public String getTwitterAlias() {
        return twitterAlias;
    }

    public void setTwitterAlias(String twitterAlias) {
        this.twitterAlias = twitterAlias;
    }

    public String getTwitterConsumerSecret() {
        return twitterConsumerSecret;
    }

    public void setTwitterConsumerSecret(String twitterConsumerSecret) {
        this.twitterConsumerSecret = twitterConsumerSecret;
    }

    public String getTwitterAccessToken() {
        return twitterAccessToken;
    }

    public void setTwitterAccessToken(String twitterAccessToken) {
        this.twitterAccessToken = twitterAccessToken;
    }

    public String getTwitterConsumerKey() {
        return twitterConsumerKey;
    }

    public void setTwitterConsumerKey(String twitterConsumerKey) {
        this.twitterConsumerKey = twitterConsumerKey;
    }

    public String getTwitterAccessSecret() {
        return twitterAccessSecret;
    }

    public void setTwitterAccessSecret(String twitterAccessSecret) {
        this.twitterAccessSecret = twitterAccessSecret;
    }

    public String getShowAddressInContacts() {
        return showAddressInContacts;
    }

    public void setShowAddressInContacts(String showAddressInContacts) {
        this.showAddressInContacts = showAddressInContacts;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Returns the boxed Boolean, so writing if (settings.isPushNotification()) throws
     * NullPointerException when the value was never set.
     */
    public Boolean isPushNotification() {
        return pushNotification;
    }

    public void setPushNotification(Boolean pushNotification) {
        this.pushNotification = pushNotification;
    }

    /**
     * Independent of currency and currencyCode: each setter assigns only its own field, so the
     * three values can disagree unless callers keep them in step.
     */
    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }
}
