/*
 * Declares the getter and setter pair through which GoogleSiteRealmProxy and its static helpers
 * reach each of the three GoogleSite fields.
 */
package io.realm;

public interface GoogleSiteRealmProxyInterface {
    public boolean realmGet$systemAccount();
    public void realmSet$systemAccount(boolean value);
    public String realmGet$accessToken();
    public void realmSet$accessToken(String value);
    public String realmGet$resfreshToken();
    public void realmSet$resfreshToken(String value);
}
