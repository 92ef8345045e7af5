/*
 * Saves the categories section of the catalog to Realm and loads it back. save replaces every
 * stored category and the single product-category record with id 0 in one background transaction.
 * load fills the section model's two lists from those records, categories first, then products.
 * Both methods cast the model, so it must be a CategoriesSectionModel.
 */
package pl.dorvovio.matrix.dataManagement.databaseManagement;

import android.content.Context;

import com.brivivel.android.lib.common.utils.Log_OC;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.List;

import pl.dorvovio.matrix.dataManagement.interfaces.SectionSaveableService;
import pl.dorvovio.matrix.model.SectionModel;
import pl.dorvovio.matrix.model.catalog.Categorie;
import pl.dorvovio.matrix.model.catalog.mapper.CategorieMapper;
import pl.dorvovio.matrix.model.catalog.mapper.ProductRealmMapper;
import pl.dorvovio.matrix.model.catalog.realmModel.CategorieRealm;
import pl.dorvovio.matrix.model.catalog.realmModel.ProductCategories;
import pl.dorvovio.matrix.model.catalog.viewModel.CategoriesSectionModel;

public class CategoriesDatabaseService implements SectionSaveableService {


    @Override
    public void save(final SectionModel sectionModel, Context context) {
        Log_OC.i("App", "Save categories to base");
        final CategoriesSectionModel categoriesSectionModel = (CategoriesSectionModel) sectionModel;


        Realm realm = Realm.getDefaultInstance();

        // The asynchronous transaction runs on a background thread, and execute receives a
        // separate Realm. So save returns, and the outer instance closes, before the data is
        // written.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Every stored category is deleted first, so categories missing from the model
                // also vanish from the database.
                realm.clear(CategorieRealm.class);
                RealmList<CategorieRealm> categories = CategorieMapper.getRealmCategorieList(categoriesSectionModel.getCategorieList());

                RealmList<CategorieRealm> categoriesFromBase = CatalogDatabaseServiceHelper.getCategoriesFromBase(realm, categories);
                // An existing record is deleted and rebuilt, so its product list is replaced, not
                // merged.
                ProductCategories productCategories = realm.where(ProductCategories.class).equalTo("id", 0).findFirst();
                if (productCategories == null) {
                    productCategories = new ProductCategories();
                    productCategories.setId(0);

                } else {
                    productCategories.removeFromRealm();
                    productCategories = new ProductCategories();
                    productCategories.setId(0);
                }

                productCategories.setProductCategorieList(ProductRealmMapper.getRealmProductList(categoriesSectionModel.getProductCategorieList()));
                realm.copyToRealmOrUpdate(categoriesFromBase);
                realm.copyToRealmOrUpdate(productCategories);
            }
        });

        realm.close();
    }


    @Override
    public void load(SectionModel categoriesSectionModel, Context context) {
        Log_OC.i("App", "Load categories from base");
        CategoriesSectionModel model = (CategoriesSectionModel) categoriesSectionModel;
        loadCategories(model, context);
        loadProducts(model, context);
    }

    /**
     * Replaces the model's category list with every stored category, mapped back to view objects.
     */
    private void loadCategories(final CategoriesSectionModel categoriesSectionModel, Context context) {
        Realm realm = Realm.getDefaultInstance();

        // The model lists are filled inside the transaction, so they are already updated when
        // load returns.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                RealmResults<CategorieRealm> realmCategories = realm.where(CategorieRealm.class).findAll();
                List<Categorie> categories = CategorieMapper.getCategorieList(realmCategories);
                categoriesSectionModel.getCategorieList().clear();
                categoriesSectionModel.getCategorieList().addAll(categories);
            }
        });

        realm.close();
    }

    /**
     * Replaces the model's product-category list with the stored one. If no record with id 0
     * exists, the list is left empty.
     */
    private void loadProducts(final CategoriesSectionModel categoriesSectionModel, Context context) {
        ProductCategories productCategories = new ProductCategories();

        Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ProductCategories products = realm.where(ProductCategories.class).equalTo("id", 0).findFirst();
                categoriesSectionModel.getProductCategorieList().clear();
                if (products != null) {
                    categoriesSectionModel.getProductCategorieList().addAll(ProductRealmMapper.getProductList(products.getProductCategorieList()));
                }

            }
        });

        realm.close();
    }
}
