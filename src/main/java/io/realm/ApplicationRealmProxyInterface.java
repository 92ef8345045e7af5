/*
 * Declares the accessor contract for a stored application entry, with one realmGet$/realmSet$ pair
 * per field. It mixes strings, boxed Integers, primitive booleans and a single link to an
 * ApplicationSettings object.
 */
package io.realm;

import pl.dorvovio.matrix.model.account.realmModel.ApplicationSettings;

public interface ApplicationRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$icon();
    public void realmSet$icon(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public String realmGet$category();
    public void realmSet$category(String value);
    public String realmGet$launchUri();
    public void realmSet$launchUri(String value);
    public String realmGet$launcherUri();
    public void realmSet$launcherUri(String value);
    /**
     * The numeric fields use boxed Integer, so their getters can return null and callers must
     * check for it before unboxing.
     */
    public Integer realmGet$supportedAuthorizationMethods();
    public void realmSet$supportedAuthorizationMethods(Integer value);
    public Integer realmGet$ownership();
    public void realmSet$ownership(Integer value);
    public Integer realmGet$applicationSource();
    public void realmSet$applicationSource(Integer value);
    public Integer realmGet$size();
    public void realmSet$size(Integer value);
    /**
     * The boolean flags are primitive, so they always hold true or false and never null.
     */
    public boolean realmGet$allowedToLaunch();
    public void realmSet$allowedToLaunch(boolean value);
    public boolean realmGet$enterpriseHidden();
    public void realmSet$enterpriseHidden(boolean value);
    public boolean realmGet$enterpriseFavorite();
    public void realmSet$enterpriseFavorite(boolean value);
    public boolean realmGet$favorite();
    public void realmSet$favorite(boolean value);
    public boolean realmGet$cached();
    public void realmSet$cached(boolean value);
    public boolean realmGet$compileable();
    public void realmSet$compileable(boolean value);
    public Integer realmGet$order();
    public void realmSet$order(Integer value);
    /**
     * A link to one ApplicationSettings object, unlike the list-valued fields of the account
     * settings.
     */
    public ApplicationSettings realmGet$applicationSettings();
    public void realmSet$applicationSettings(ApplicationSettings value);
}
