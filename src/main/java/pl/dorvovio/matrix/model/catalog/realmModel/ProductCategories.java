/*
 * Stores one Realm row, looked up by its integer key, that holds an ordered list of links to
 * ProductRealm objects.
 */
package pl.dorvovio.matrix.model.catalog.realmModel;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

@SuppressWarnings("ALL")
public class ProductCategories extends RealmObject {
    /**
     * No default is given, so the key is 0 until it is set, unlike the -1 default of the other two
     * models.
     */
    @PrimaryKey
    private int id;

    private RealmList<ProductRealm> productCategorieList;

    public ProductCategories() {
    }

    public RealmList<ProductRealm> getProductCategorieList() {
        return productCategorieList;
    }

    public void setProductCategorieList(RealmList<ProductRealm> productCategorieList) {
        this.productCategorieList = productCategorieList;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
