/*
 * Accessors for an int id and four RealmList properties: approvalOrderList and operOrdersList of
 * OrderRealm, and productCatalog and workspaceList of ProductRealm. Lists that share an element
 * type are told apart only by name, so the compiler will not catch a swap between them.
 */
package io.realm;

import pl.dorvovio.matrix.model.catalog.realmModel.OrderRealm;
import pl.dorvovio.matrix.model.catalog.realmModel.ProductRealm;

public interface ServiceRealmModelRealmProxyInterface {
    public RealmList<OrderRealm> realmGet$approvalOrderList();
    public int realmGet$id();
    public RealmList<OrderRealm> realmGet$operOrdersList();
    public RealmList<ProductRealm> realmGet$productCatalog();
    public RealmList<ProductRealm> realmGet$workspaceList();
    public void realmSet$approvalOrderList(RealmList<OrderRealm> value);
    public void realmSet$id(int value);
    public void realmSet$operOrdersList(RealmList<OrderRealm> value);
    public void realmSet$productCatalog(RealmList<ProductRealm> value);
    public void realmSet$workspaceList(RealmList<ProductRealm> value);
}
