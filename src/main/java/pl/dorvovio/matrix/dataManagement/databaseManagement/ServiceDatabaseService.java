/*
 * Stores the service section in a single ServiceRealmModel row with id 0: open orders, workspace
 * products, product catalog and approval orders. save rewrites all four lists, while
 * saveProductsCatalog, saveWorkplace and saveApprovals each rewrite only their own list and leave
 * the rest of the row untouched. Every write runs in an asynchronous Realm transaction. It finds
 * or creates the row, deletes the objects of the list being replaced, maps the section model's
 * list to Realm objects, passes it through CatalogDatabaseServiceHelper and upserts the row. load
 * starts three independent asynchronous reads that refill the model's order, workspace and
 * approval lists on the main thread.
 */
package pl.dorvovio.matrix.dataManagement.databaseManagement;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brivivel.android.lib.common.utils.Log_OC;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.interfaces.ServiceSaveableInterface;
import pl.dorvovio.matrix.model.SectionModel;
import pl.dorvovio.matrix.model.catalog.Order;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.model.catalog.mapper.OrderMapper;
import pl.dorvovio.matrix.model.catalog.mapper.ProductRealmMapper;
import pl.dorvovio.matrix.model.catalog.realmModel.OrderRealm;
import pl.dorvovio.matrix.model.catalog.realmModel.ProductRealm;
import pl.dorvovio.matrix.model.catalog.realmModel.ServiceRealmModel;
import pl.dorvovio.matrix.model.catalog.viewModel.ServiceSectionModel;

/**
 * Zapis materiałów/workspacea itp do bazy
 */



public class ServiceDatabaseService implements ServiceSaveableInterface {
    String TAG = "ServiceDatabaseService";

    /**
     * Ogólny zapis sekcji usług
     *
     * @param categoriesSectionModel Model usług
     * @param context                Aktywność
     */
    @Override
    public void save(SectionModel categoriesSectionModel, Context context) {
        Log_OC.i("App", "Save Service  to base");
        // The cast requires callers to pass a ServiceSectionModel; its lists are not read here but
        // later, inside the background transaction.
        final ServiceSectionModel sectionModel = (ServiceSectionModel) categoriesSectionModel;

        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                //Sprawdzamy czy jest zapis w bazie
                ServiceRealmModel realmModel = realm.where(ServiceRealmModel.class).equalTo("id", 0).findFirst();
                // A missing row is created unmanaged here and only reaches the database through
                // copyToRealmOrUpdate at the end of the transaction.
                if (realmModel == null) {
                    //Nie ma zapisu, tworz nowy
                    realmModel = new ServiceRealmModel();
                    realmModel.setId(0);
                } else {
                    //Czyscimy liste
                    RealmList<OrderRealm> open = realmModel.getOperOrdersList();
                    RealmList<ProductRealm> openWorkspaces = realmModel.getWorkspaceList();
                    RealmList<ProductRealm> openProductCatalog = realmModel.getProductCatalog();
                    RealmList<OrderRealm> approvalOrderList = realmModel.getApprovalOrderList();

                    // deleteAllFromRealm removes the referenced objects from the database, not
                    // just the links from this row, so old orders and products do not pile up on
                    // every save; null or empty lists are skipped.
                    if (open != null && open.size() > 0) {
                        open.deleteAllFromRealm();
                    }

                    if (openWorkspaces != null && openWorkspaces.size() > 0) {
                        openWorkspaces.deleteAllFromRealm();
                    }

                    if (openProductCatalog != null && openProductCatalog.size() > 0) {
                        openProductCatalog.deleteAllFromRealm();
                    }

                    if (approvalOrderList != null && approvalOrderList.size() > 0) {
                        approvalOrderList.deleteAllFromRealm();
                    }
                }
                //Mapowanie listy z modelu servicu do realmListy
                RealmList<ProductRealm> productsCatalog = ProductRealmMapper.getRealmProductList(sectionModel.getListOfAvailableProducts());
                // The workplace list object must be non-null here, since its products are read
                // directly without a check.
                RealmList<ProductRealm> products = ProductRealmMapper.getRealmProductList(sectionModel.getWorkplaceList().getProducts());
                RealmList<OrderRealm> orders = OrderMapper.getRealmOrderList(sectionModel.getOpenOrdersList());
                RealmList<OrderRealm> approvalOrders = OrderMapper.getRealmOrderList(sectionModel.getApprovalsOrderList());

                //Przypisujemy listy i zapisujemy
                realmModel.setWorkspaceList(CatalogDatabaseServiceHelper.getProductsFromBase(realm, products));
                realmModel.setOperOrdersList(CatalogDatabaseServiceHelper.getOrdersFromBase(realm, orders));
                realmModel.setApprovalOrderList(CatalogDatabaseServiceHelper.getOrdersFromBase(realm, approvalOrders));
                realmModel.setProductCatalog(CatalogDatabaseServiceHelper.getProductsFromBase(realm, productsCatalog));
                // copyToRealmOrUpdate inserts the row or, when a row with the same primary key
                // already exists, updates it, so saves keep writing into the one id 0 row.
                realm.copyToRealmOrUpdate(realmModel);
            }
        });
        realm.close();
    }

    /**
     * Ogolny odczyt sekcji materiałów
     *
     * @param categoriesSectionModel Model kategorii
     * @param context                Aktywność
     */
    @Override
    public void load(SectionModel categoriesSectionModel, Context context) {
        Log_OC.i("App", "Load Service from base");

        // Without a context nothing is read and the model keeps whatever lists it already has.
        if (context != null) {
            // The three reads are separate asynchronous transactions, so load does not wait for
            // any of them, and each one touches only its own list in the model.
            loadOrders(categoriesSectionModel, context);
            loadWorkplace(categoriesSectionModel, context);
            loadApprovals(categoriesSectionModel, context);
        }
    }

    /**
     * Zapis katalogu produktów
     *
     * @param model   Model kategorii
     * @param context Aktywnosc
     */
    @Override
    public void saveProductsCatalog(SectionModel model, Context context) {
        // Only the product catalog is replaced; the workspace and both order lists stored in the
        // same row are kept as they are.
        final ServiceSectionModel sectionModel = (ServiceSectionModel) model;

        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ServiceRealmModel realmModel = realm.where(ServiceRealmModel.class).equalTo("id", 0).findFirst();
                if (realmModel == null) {
                    realmModel = new ServiceRealmModel();
                    realmModel.setId(0);
                } else {
                    RealmList<ProductRealm> open = realmModel.getProductCatalog();
                    if (open != null && open.size() > 0) {
                        open.deleteAllFromRealm();
                    }
                }

                RealmList<ProductRealm> products = ProductRealmMapper.getRealmProductList(sectionModel.getListOfAvailableProducts());
                realmModel.setProductCatalog(CatalogDatabaseServiceHelper.getProductsFromBase(realm, products));
                realm.copyToRealmOrUpdate(realmModel);
            }
        });
        realm.close();
    }

    /**
     * Zapis workspacea
     *
     * @param model   Model kategorii
     * @param context Aktywnosc
     */
    @Override
    public void saveWorkplace(SectionModel model, Context context) {
        // Only the workspace list is replaced; its products come from the model's workplace list
        // object, which must be non-null.
        final ServiceSectionModel sectionModel = (ServiceSectionModel) model;

        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ServiceRealmModel realmModel = realm.where(ServiceRealmModel.class).equalTo("id", 0).findFirst();
                if (realmModel == null) {
                    realmModel = new ServiceRealmModel();
                    realmModel.setId(0);
                } else {
                    RealmList<ProductRealm> open = realmModel.getWorkspaceList();
                    if (open != null && open.size() > 0) {
                        open.deleteAllFromRealm();
                    }
                }

                RealmList<ProductRealm> products = ProductRealmMapper.getRealmProductList(sectionModel.getWorkplaceList().getProducts());
                realmModel.setWorkspaceList(CatalogDatabaseServiceHelper.getProductsFromBase(realm, products));
                realm.copyToRealmOrUpdate(realmModel);
            }
        });
        realm.close();
    }

    /**
     * Zapis zatwierdzeń
     *
     * @param model   Model kategorii
     * @param context Aktywnosc
     */
    @Override
    public void saveApprovals(SectionModel model, Context context) {
        // Only the approval orders are replaced; open orders, workspace and catalog stay as
        // stored.
        final ServiceSectionModel sectionModel = (ServiceSectionModel) model;

        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ServiceRealmModel realmModel = realm.where(ServiceRealmModel.class).equalTo("id", 0).findFirst();
                if (realmModel == null) {
                    realmModel = new ServiceRealmModel();
                    realmModel.setId(0);
                } else {
                    RealmList<OrderRealm> open = realmModel.getApprovalOrderList();
                    if (open != null && open.size() > 0) {
                        open.deleteAllFromRealm();
                    }
                }

                RealmList<OrderRealm> orders = OrderMapper.getRealmOrderList(sectionModel.getApprovalsOrderList());
                realmModel.setApprovalOrderList(CatalogDatabaseServiceHelper.getOrdersFromBase(realm, orders));
                realm.copyToRealmOrUpdate(realmModel);
            }
        });
        realm.close();
    }

    /**
     * Odczyt workspacea
     *
     * @param categoriesSectionModel Model kategorii
     * @param context                Aktywność
     */
    private void loadWorkplace(SectionModel categoriesSectionModel, Context context) {
        final ServiceSectionModel sectionModel = (ServiceSectionModel) categoriesSectionModel;
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ServiceRealmModel result = realm.where(ServiceRealmModel.class).equalTo("id", 0).findFirst();
                // When no row exists the model's workspace list is left as it is, whereas
                // loadOrders and loadApprovals replace theirs with an empty list when the context
                // is an Activity.
                if (result != null) {
                    // Mapping happens inside the transaction so that the mapped Product list, not
                    // the Realm list belonging to the background thread, is what gets handed to
                    // the main thread.
                    List<Product> products = ProductRealmMapper.getProductList(result.getWorkspaceList());
                    // The model is updated on the main thread, like loadOrders and loadApprovals.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing and refilling keeps the list object the model already
                            // holds, so anything referencing that list sees the new products.
                            sectionModel.getWorkplaceList().getProducts().clear();
                            sectionModel.getWorkplaceList().getProducts().addAll(products);
                        }
                    });
                }
            }
        });
        realm.close();
    }

    /**
     * Odczyt zamowień
     *
     * @param categoriesSectionModel Model kategorii
     * @param context                Aktywność
     */
    private void loadOrders(SectionModel categoriesSectionModel, Context context) {
        final ServiceSectionModel sectionModel = (ServiceSectionModel) categoriesSectionModel;
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ServiceRealmModel result = realm.where(ServiceRealmModel.class).equalTo("id", 0).findFirst();
                // A missing row yields an empty list, so the model's open orders are emptied
                // rather than kept.
                List<Order> orders = result == null ? new ArrayList<Order>() : OrderMapper.getORderList(result.getOperOrdersList());
                // The result only reaches the model when the context is an Activity; for any other
                // non-null context the read still runs but nothing is updated.
                if (context instanceof Activity) {
                    Activity act = (Activity) context;
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // As with the workspace, the existing list object is cleared and
                            // refilled rather than replaced.
                            sectionModel.getOpenOrdersList().clear();
                            sectionModel.getOpenOrdersList().addAll(orders);
                        }
                    });
                }
            }
        });
        realm.close();
    }

    /**
     * Odczyt zatwierdzeń
     *
     * @param categoriesSectionModel Model kategorii
     * @param context                Aktywnosc
     */
    private void loadApprovals(SectionModel categoriesSectionModel, Context context) {
        final ServiceSectionModel sectionModel = (ServiceSectionModel) categoriesSectionModel;
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ServiceRealmModel result = realm.where(ServiceRealmModel.class).equalTo("id", 0).findFirst();
                // As in loadOrders, a missing row empties the approvals list, and only an Activity
                // context gets the update posted to its UI thread.
                List<Order> orders = result == null ? new ArrayList<Order>() : OrderMapper.getORderList(result.getApprovalOrderList());
                if (context instanceof Activity) {
                    Activity act = (Activity) context;
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sectionModel.getApprovalsOrderList().clear();
                            sectionModel.getApprovalsOrderList().addAll(orders);
                        }
                    });
                }
            }
        });
        realm.close();
    }

}
