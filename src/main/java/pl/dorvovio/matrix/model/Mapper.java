/*
 * Builds fresh Tab and Settings objects from existing ones. Tabs are rebuilt one at a time or as a
 * list, keeping only id and allowed. Settings are copied by mapSettings, and mergeSettings starts
 * from such a copy of a base object and overlays the user object's filled-in values. Every method
 * returns a new instance rather than one of its arguments, except that mapSettings and
 * mergeSettings return null when given no object to copy.
 */
package pl.dorvovio.matrix.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pl.dorvovio.matrix.model.account.realmModel.Tab;
import pl.dorvovio.matrix.model.user.realmModel.Settings;

public class Mapper {
    /**
     * Only id and allowed are carried over; any other Tab fields stay as a new Tab holds them.
     */
    public static Tab mapTab(Tab realmTab) {
        Tab tab = new Tab();

        tab.setId(realmTab.getId());
        tab.setAllowed(realmTab.isAllowed());

        return tab;
    }

    /**
     * Keeps the collection's iteration order; an empty collection gives an empty list.
     */
    public static List<Tab> mapTabList(Collection<Tab> realmList) {
        List<Tab> list = new ArrayList<>();

        for (Tab t : realmList) {
            list.add(mapTab(t));
        }

        return list;
    }

    /**
     * Precedence is user over from: the result copies from, then each user field that is set
     * replaces it. Both null gives null, because mapSettings(null) returns null.
     */
    public static Settings mergeSettings(Settings from, Settings user) {
        Settings toSettings;

        // With one side null the result is a plain copy of the other side.
        if(from == null){
            toSettings = mapSettings(user);
        } else if(user == null){
            toSettings = mapSettings(from);
        } else {
            // The overlay below writes only fields the user object actually holds, so base values
            // survive anything the user left blank.
            toSettings = mapSettings(from);

            // Fields like this one are checked only against null, so a user value of false still
            // replaces a base value of true.
            if (user.getAskDeliveryInformation() != null)
                toSettings.setAskDeliveryInformation(user.getAskDeliveryInformation());

            // Text and list fields must also be non-empty to override. Example: base currency
            // "EUR" with user currency "" keeps "EUR"; user currency "USD" gives "USD".
            if (user.getCostCenterID() != null && !user.getCostCenterID().isEmpty())
                toSettings.setCostCenterID(user.getCostCenterID());

            if (user.getCountryID() != null && !user.getCountryID().isEmpty())
                toSettings.setCountryID(user.getCountryID());

            if (user.getCurrency() != null && !user.getCurrency().isEmpty())
                toSettings.setCurrency(user.getCurrency());

            if (user.getCurrencyCode() != null && !user.getCurrencyCode().isEmpty())
                toSettings.setCurrencyCode(user.getCurrencyCode());

            if (user.getCurrencySymbol() != null && !user.getCurrencySymbol().isEmpty())
                toSettings.setCurrencySymbol(user.getCurrencySymbol());

            if (user.getDefaultCategoryIncidents() != null && !user.getDefaultCategoryIncidents().isEmpty())
                toSettings.setDefaultCategoryIncidents(user.getDefaultCategoryIncidents());

            if (user.getDefaultCategoryIncidentsName() != null && !user.getDefaultCategoryIncidentsName().isEmpty())
                toSettings.setDefaultCategoryIncidentsName(user.getDefaultCategoryIncidentsName());

            if (user.getDisableTicketReopening() != null)
                toSettings.setDisableTicketReopening(user.getDisableTicketReopening());

            if (user.getEnableHtmlMode() != null && !user.getEnableHtmlMode().isEmpty())
                toSettings.setEnableHtmlMode(user.getEnableHtmlMode());

            if (user.getExcludeComputersWhereStatusIn() != null && !user.getExcludeComputersWhereStatusIn().isEmpty())
                toSettings.setExcludeComputersWhereStatusIn(user.getExcludeComputersWhereStatusIn());

            if (user.getExcludeUsersWhereStatusIn() != null && !user.getExcludeUsersWhereStatusIn().isEmpty())
                toSettings.setExcludeUsersWhereStatusIn(user.getExcludeUsersWhereStatusIn());

            if (user.getFacebookAccessToken() != null && !user.getFacebookAccessToken().isEmpty())
                toSettings.setFacebookAccessToken(user.getFacebookAccessToken());

            if (user.getFacebookAlias() != null && !user.getFacebookAlias().isEmpty())
                toSettings.setFacebookAlias(user.getFacebookAlias());

            if (user.getFacebookAllowed() != null && !user.getFacebookAllowed().isEmpty())
                toSettings.setFacebookAllowed(user.getFacebookAllowed());

            if (user.getFirstName() != null && !user.getFirstName().isEmpty())
                toSettings.setFirstName(user.getFirstName());

            if (user.getGender() != null && !user.getGender().isEmpty())
                toSettings.setGender(user.getGender());

            if (user.getImagePath() != null && !user.getImagePath().isEmpty())
                toSettings.setImagePath(user.getImagePath());

            if (user.getJobTitle() != null && !user.getJobTitle().isEmpty())
                toSettings.setJobTitle(user.getJobTitle());

            if (user.getLastName() != null && !user.getLastName().isEmpty())
                toSettings.setLastName(user.getLastName());

            if (user.getLocationID() != null && !user.getLocationID().isEmpty())
                toSettings.setLocationID(user.getLocationID());

            if (user.getLogoUrl() != null && !user.getLogoUrl().isEmpty())
                toSettings.setLogoUrl(user.getLogoUrl());

            if (user.getMailAddress() != null && !user.getMailAddress().isEmpty())
                toSettings.setMailAddress(user.getMailAddress());

            if (user.isPushNotification() != null)
                toSettings.setPushNotification(user.isPushNotification());

            if (user.getShowAddressInContacts() != null && !user.getShowAddressInContacts().isEmpty())
                toSettings.setShowAddressInContacts(user.getShowAddressInContacts());

            if (user.getTwitterAccessSecret() != null && !user.getTwitterAccessSecret().isEmpty())
                toSettings.setTwitterAccessSecret(user.getTwitterAccessSecret());

            if (user.getTwitterAccessToken() != null && !user.getTwitterAccessToken().isEmpty())
                toSettings.setTwitterAccessToken(user.getTwitterAccessToken());

            if (user.getTwitterAlias() != null && !user.getTwitterAlias().isEmpty())
                toSettings.setTwitterAlias(user.getTwitterAlias());

            if (user.getTwitterAllowed() != null && !user.getTwitterAllowed().isEmpty())
                toSettings.setTwitterAllowed(user.getTwitterAllowed());

            if (user.getTwitterConsumerKey() != null && !user.getTwitterConsumerKey().isEmpty())
                toSettings.setTwitterConsumerKey(user.getTwitterConsumerKey());

            if (user.getTwitterConsumerSecret() != null && !user.getTwitterConsumerSecret().isEmpty())
                toSettings.setTwitterConsumerSecret(user.getTwitterConsumerSecret());

            // Even the user id is taken from the user object when set, otherwise the base id
            // stays.
            if (user.getUserId() != null && !user.getUserId().isEmpty())
                toSettings.setUserId(user.getUserId());

            if (user.getShowDeciderRemindButton() != null)
                toSettings.setShowDeciderRemindButton(user.getShowDeciderRemindButton());

            if (user.getShowWithdrawButton() != null)
                toSettings.setShowWithdrawButton(user.getShowWithdrawButton());
        }

        return toSettings;
    }

    /**
     * Returns null for null input. Fields before the first name are copied only when non-null and
     * non-empty, except the delivery-information and ticket-reopening values; from the allowed
     * flag after the alias onward every field is copied as is, null or empty included.
     */
    public static Settings mapSettings(Settings from) {
        Settings toSettings = null;

        if(from != null) {
            toSettings = new Settings();

            // Copied unconditionally, unlike the guarded text fields around it.
            toSettings.setAskDeliveryInformation(from.getAskDeliveryInformation());

            // When skipped, the field keeps whatever a new Settings holds.
            if (from.getCostCenterID() != null && !from.getCostCenterID().isEmpty())
                toSettings.setCostCenterID(from.getCostCenterID());

            if (from.getCountryID() != null && !from.getCountryID().isEmpty())
                toSettings.setCountryID(from.getCountryID());

            if (from.getCurrency() != null && !from.getCurrency().isEmpty())
                toSettings.setCurrency(from.getCurrency());

            if (from.getCurrencyCode() != null && !from.getCurrencyCode().isEmpty())
                toSettings.setCurrencyCode(from.getCurrencyCode());

            if (from.getCurrencySymbol() != null && !from.getCurrencySymbol().isEmpty())
                toSettings.setCurrencySymbol(from.getCurrencySymbol());

            if (from.getDefaultCategoryIncidents() != null && !from.getDefaultCategoryIncidents().isEmpty())
                toSettings.setDefaultCategoryIncidents(from.getDefaultCategoryIncidents());

            if (from.getDefaultCategoryIncidentsName() != null && !from.getDefaultCategoryIncidentsName().isEmpty())
                toSettings.setDefaultCategoryIncidentsName(from.getDefaultCategoryIncidentsName());

            toSettings.setDisableTicketReopening(from.getDisableTicketReopening());

            if (from.getEnableHtmlMode() != null && !from.getEnableHtmlMode().isEmpty())
                toSettings.setEnableHtmlMode(from.getEnableHtmlMode());

            if (from.getExcludeComputersWhereStatusIn() != null && !from.getExcludeComputersWhereStatusIn().isEmpty())
                toSettings.setExcludeComputersWhereStatusIn(from.getExcludeComputersWhereStatusIn());

            if (from.getExcludeUsersWhereStatusIn() != null && !from.getExcludeUsersWhereStatusIn().isEmpty())
                toSettings.setExcludeUsersWhereStatusIn(from.getExcludeUsersWhereStatusIn());

            if (from.getFacebookAccessToken() != null && !from.getFacebookAccessToken().isEmpty())
                toSettings.setFacebookAccessToken(from.getFacebookAccessToken());

            if (from.getFacebookAlias() != null && !from.getFacebookAlias().isEmpty())
                toSettings.setFacebookAlias(from.getFacebookAlias());

            // From here on no guards apply, so a blank value in from becomes a blank value in the
            // copy.
            toSettings.setFacebookAllowed(from.getFacebookAllowed());

            toSettings.setFirstName(from.getFirstName());

            toSettings.setGender(from.getGender());

            toSettings.setImagePath(from.getImagePath());

            toSettings.setJobTitle(from.getJobTitle());

            toSettings.setLastName(from.getLastName());

            toSettings.setLocationID(from.getLocationID());

            toSettings.setLogoUrl(from.getLogoUrl());

            toSettings.setMailAddress(from.getMailAddress());

            toSettings.setPushNotification(from.isPushNotification());

            toSettings.setShowAddressInContacts(from.getShowAddressInContacts());

            toSettings.setShowDeciderRemindButton(from.getShowDeciderRemindButton());

            toSettings.setShowWithdrawButton(from.getShowWithdrawButton());

            toSettings.setTwitterAccessSecret(from.getTwitterAccessSecret());

            toSettings.setTwitterAccessToken(from.getTwitterAccessToken());

            toSettings.setTwitterAlias(from.getTwitterAlias());

            toSettings.setTwitterAllowed(from.getTwitterAllowed());

            toSettings.setTwitterConsumerKey(from.getTwitterConsumerKey());

            toSettings.setTwitterConsumerSecret(from.getTwitterConsumerSecret());

            // The user id is copied even when null, so a base with no id gives a copy with no id.
            toSettings.setUserId(from.getUserId());
        }

        return toSettings;
    }
}
