/*
 * Declares realmGet$ and realmSet$ pairs for five String fields whose names start with
 * application, each setter taking the type its getter returns, in the same accessor pattern
 * EndPointsRealmProxy implements.
 */
package io.realm;

public interface FieldsRealmProxyInterface {
    public String realmGet$applicationName();
    public void realmSet$applicationName(String value);
    public String realmGet$applicationDescription();
    public void realmSet$applicationDescription(String value);
    public String realmGet$applicationLocation();
    public void realmSet$applicationLocation(String value);
    public String realmGet$applicationParameters();
    public void realmSet$applicationParameters(String value);
    public String realmGet$applicationWorkingDirectory();
    public void realmSet$applicationWorkingDirectory(String value);
}
