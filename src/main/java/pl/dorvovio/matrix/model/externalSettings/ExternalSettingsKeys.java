/*
 * Lists the setting names as enum constants, each paired with a string equal to its own constant
 * name.
 */
package pl.dorvovio.matrix.model.externalSettings;

public enum ExternalSettingsKeys {

    pin("pin"),
    pattern("pattern"),
    logging("logging"),
    analytics("analytics"),
    logoUrl("logoUrl"),
    serviceStoreName("serviceStoreName"),
    serviceStorePassword("serviceStorePassword"),
    serviceStoreDomain("serviceStoreDomain"),
    serviceStorePort("serviceStorePort"),
    tintColor("tintColor"),
    silverBackServer("silverBackServer"),
    serviceStoreServer("serviceStoreServer"),
    pushNotifications("pushNotifications"),
    disableAddSource("disableAddSource"),
    disableAddAccount("disableAddAccount"),
    defaultStartMenu("defaultStartMenu");


    /**
     * Set once by the constructor and final afterwards; the enum declares no accessor for it.
     */
    private final String value;

    ExternalSettingsKeys(String s) {
        this.value = s;
    }

}
