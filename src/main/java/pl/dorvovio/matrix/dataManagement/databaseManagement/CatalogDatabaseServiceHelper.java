/*
 * Copies catalog object graphs (products, categories, order progress chains and orders) into an
 * open Realm and returns lists of the managed copies. Because copyToRealmOrUpdate is used, the
 * caller must already hold a write transaction. Nested lists are handled depth first, so children
 * are stored and relinked before their parent is copied. Entries whose id is -1 count as new and
 * get ids above the current stored maximum. A null or empty input list always comes back as null,
 * not as an empty list.
 */
package pl.dorvovio.matrix.dataManagement.databaseManagement;

import io.realm.Realm;
import io.realm.RealmList;

import pl.dorvovio.matrix.model.catalog.realmModel.CategorieRealm;
import pl.dorvovio.matrix.model.catalog.realmModel.CostsRealm;
import pl.dorvovio.matrix.model.catalog.realmModel.OrderProgressChainRealm;
import pl.dorvovio.matrix.model.catalog.realmModel.OrderRealm;
import pl.dorvovio.matrix.model.catalog.realmModel.ProductRealm;

public class CatalogDatabaseServiceHelper {

    /**
     * Changes the input products in place. Each product's child services, required services and
     * progress chain are replaced by stored copies, and its installation service is stored when
     * present, before the product itself is copied. So an empty nested list becomes null on the
     * product.
     */
    public static RealmList<ProductRealm> getProductsFromBase(Realm realm, RealmList<ProductRealm> products) {
        RealmList<ProductRealm> list;
        if (products != null && products.size() > 0) {
            list = new RealmList<>();
            for (int i = 0; i < products.size(); i++) {
                ProductRealm p = products.get(i);
                p.setChildServices(getProductsFromBase(realm, p.getChildServices()));
                p.setRequiredServices(getProductsFromBase(realm, p.getRequiredServices()));
                p.setProgressChain(getOrderProgressChainFromBase(realm, p.getProgressChain()));
                if (p.getInstallationService() != null)
                    p.setInstallationService(realm.copyToRealmOrUpdate(p.getInstallationService()));
                list.add(realm.copyToRealmOrUpdate(p));
            }
        } else {
            list = null;
        }
        return list;
    }


    /**
     * Works the same way for categories, storing child categories at any depth before their
     * parent.
     */
    public static RealmList<CategorieRealm> getCategoriesFromBase(Realm realm, RealmList<CategorieRealm> categories) {
        RealmList<CategorieRealm> list;
        if (categories != null && categories.size() > 0) {
            list = new RealmList<>();
            for (int i = 0; i < categories.size(); i++) {
                CategorieRealm p = categories.get(i);
                p.setChildCategories(getCategoriesFromBase(realm, p.getChildCategories()));
                list.add(realm.copyToRealmOrUpdate(p));
            }


        } else {
            list = null;
        }
        return list;
    }

    public static RealmList<OrderProgressChainRealm> getOrderProgressChainFromBase(Realm realm, RealmList<OrderProgressChainRealm> orders) {
        RealmList<OrderProgressChainRealm> list;
        if (orders != null && orders.size() > 0) {

            // The maximum is read again before each new id, after the entry's children and the
            // earlier entries in this list have been copied.
            Number idnum = realm.where(OrderProgressChainRealm.class).max("id");
            // With no stored entries the maximum is null, so counting starts at -1 and the first
            // new id is 0.
            int id;
            if (idnum == null) {
                id = -1;
            } else {
                id = idnum.intValue();
            }

            list = new RealmList<>();
            for (int i = 0; i < orders.size(); i++) {

                orders.get(i).setChild(getOrderProgressChainFromBase(realm, orders.get(i).getChild()));
                // An id of -1 marks a new entry; give it the next free id
                if (orders.get(i).getId() == -1) {
                    // Example: the stored maximum is 9 and a new parent has one new child. The
                    // recursion stores the child as 10, this query then returns 10, and the parent
                    // becomes 11.
                    Number current = realm.where(OrderProgressChainRealm.class).max("id");
                    if (current != null && current.intValue() > id) {
                        id = current.intValue();
                    }
                    id++;
                    orders.get(i).setId(id);
                }
                list.add(realm.copyToRealmOrUpdate(orders.get(i)));

            }
        } else {
            list = null;
        }
        return list;
    }

    /**
     * New orders and new costs get ids from two separate counters, each read once before the loop.
     * With a stored order maximum of 4, two new orders get 5 and 6, and with no stored costs the
     * first new cost gets 0.
     */
    public static RealmList<OrderRealm> getOrdersFromBase(Realm realm, RealmList<OrderRealm> orders) {
        RealmList<OrderRealm> list;
        if (orders != null && orders.size() > 0) {

            Number maxIdnum = realm.where(OrderRealm.class).max("id");
            int maxId;
            if (maxIdnum == null) {
                maxId = -1;
            } else {
                maxId = maxIdnum.intValue();
            }

            Number maxCostIdnum = realm.where(CostsRealm.class).max("id");
            int maxCostId;
            if (maxCostIdnum == null) {
                maxCostId = -1;
            } else {
                maxCostId = maxCostIdnum.intValue();
            }


            list = new RealmList<>();
            for (int i = 0; i < orders.size(); i++) {

                if (orders.get(i).getId() == -1) {
                    maxId++;
                    orders.get(i).setId(maxId);
                }

                // A cost gets its id before it is stored, and the order is then pointed at the
                // managed copy.
                if (orders.get(i).getCosts() != null && orders.get(i).getCosts().getId() == -1) {
                    maxCostId++;
                    orders.get(i).getCosts().setId(maxCostId);
                }


                if (orders.get(i).getCosts() != null) {
                    orders.get(i).setCosts(realm.copyToRealmOrUpdate(orders.get(i).getCosts()));
                }

                // Progress and products are only replaced when non-empty, so an empty list on the
                // order stays as it is rather than becoming null.
                if (orders.get(i).getOrderProgress() != null && orders.get(i).getOrderProgress().size() > 0) {
                    orders.get(i).setOrderProgress(getOrderProgressChainFromBase(realm, orders.get(i).getOrderProgress()));
                }
                if (orders.get(i).getProducts() != null && orders.get(i).getProducts().size() > 0) {
                    orders.get(i).setProducts(getProductsFromBase(realm, orders.get(i).getProducts()));
                }

                list.add(realm.copyToRealmOrUpdate(orders.get(i)));
            }
        } else {
            list = null;
        }
        return list;
    }
}
