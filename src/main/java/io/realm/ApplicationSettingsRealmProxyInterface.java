/*
 * Declares the accessor contract for a stored application-settings record, with one
 * realmGet$/realmSet$ pair per field. Several values are kept as raw text: timestamp, eTag and two
 * JSON payload strings, none of which are parsed here. Numeric fields are boxed Integers and can
 * therefore be null.
 */
package io.realm;

import pl.dorvovio.matrix.model.account.realmModel.Fields;

public interface ApplicationSettingsRealmProxyInterface {
    public String realmGet$rowKey();
    public void realmSet$rowKey(String value);
    public String realmGet$timestamp();
    public void realmSet$timestamp(String value);
    public String realmGet$partitionKey();
    public void realmSet$partitionKey(String value);
    public String realmGet$eTag();
    public void realmSet$eTag(String value);
    public String realmGet$descriptionPropertyTemplate();
    public void realmSet$descriptionPropertyTemplate(String value);
    public boolean realmGet$hidden();
    public void realmSet$hidden(boolean value);
    public String realmGet$iconUriValue();
    public void realmSet$iconUriValue(String value);
    /**
     * appTypeValue and appType are separate stored fields, as are appSourceValue and appSource;
     * nothing here keeps them in step.
     */
    public Integer realmGet$appTypeValue();
    public void realmSet$appTypeValue(Integer value);
    public String realmGet$productCatalog();
    public void realmSet$productCatalog(String value);
    /**
     * The JSON is stored as an unparsed string, so callers must parse it themselves.
     */
    public String realmGet$appTagsJsonPayload();
    public void realmSet$appTagsJsonPayload(String value);
    public boolean realmGet$favorite();
    public void realmSet$favorite(boolean value);
    /**
     * fields links to a separate Fields object, while fieldJsonPayload holds its own string next
     * to it.
     */
    public Fields realmGet$fields();
    public void realmSet$fields(Fields value);
    public String realmGet$fieldJsonPayload();
    public void realmSet$fieldJsonPayload(String value);
    public String realmGet$owner();
    public void realmSet$owner(String value);
    public Integer realmGet$appSourceValue();
    public void realmSet$appSourceValue(Integer value);
    public String realmGet$icon();
    public void realmSet$icon(String value);
    public String realmGet$productId();
    public void realmSet$productId(String value);
    public String realmGet$launchUriTemplate();
    public void realmSet$launchUriTemplate(String value);
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$namePropertyTemplate();
    public void realmSet$namePropertyTemplate(String value);
    public String realmGet$appCategory();
    public void realmSet$appCategory(String value);
    public String realmGet$productVersion();
    public void realmSet$productVersion(String value);
    public Integer realmGet$appType();
    public void realmSet$appType(Integer value);
    public Integer realmGet$appSource();
    public void realmSet$appSource(Integer value);
}
