/*
 * Accessors for an int id and a RealmList of ProductRealm objects, each as a realmGet$ and
 * realmSet$ pair.
 */
package io.realm;

import pl.dorvovio.matrix.model.catalog.realmModel.ProductRealm;

public interface ProductCategoriesRealmProxyInterface {
    public int realmGet$id();
    public RealmList<ProductRealm> realmGet$productCategorieList();
    public void realmSet$id(int value);
    public void realmSet$productCategorieList(RealmList<ProductRealm> value);
}
