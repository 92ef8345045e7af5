/*
 * Declares the getter and setter pairs for the four string fields of EndPoints, which
 * EndPointsRealmProxy implements against its nullable table columns.
 */
package io.realm;

public interface EndPointsRealmProxyInterface {
    public String realmGet$dataProvider();
    public void realmSet$dataProvider(String value);
    public String realmGet$metaDataProvider();
    public void realmSet$metaDataProvider(String value);
    public String realmGet$syncadmin();
    public void realmSet$syncadmin(String value);
    public String realmGet$personalFileManagement();
    public void realmSet$personalFileManagement(String value);
}
