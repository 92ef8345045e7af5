/*
 * Accessor pair for the site link, implemented by OwnCloudSiteRealmProxy.
 */
package io.realm;

public interface OwnCloudSiteRealmProxyInterface {
    public com.cyravia.mcm.model.Site realmGet$site();
    public void realmSet$site(com.cyravia.mcm.model.Site value);
}
