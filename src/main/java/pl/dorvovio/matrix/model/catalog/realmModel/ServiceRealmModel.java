/*
 * Groups cached catalog data into a single Realm row keyed by id. It holds two lists of
 * ProductRealm links, productCatalog and workspaceList, and two lists of OrderRealm links,
 * operOrdersList and approvalOrderList. Each list is null until its setter is called.
 */
package pl.dorvovio.matrix.model.catalog.realmModel;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

@SuppressWarnings("ALL")
public class ServiceRealmModel extends RealmObject {
    /**
     * Starts at -1 like OrderRealm's key, so a row stored without setting it is keyed -1.
     */
    @PrimaryKey
    private int id = -1;
    private RealmList<ProductRealm> productCatalog;
    private RealmList<ProductRealm> workspaceList;
    /**
     * A RealmList stores links rather than copies, so the same OrderRealm row can sit in both
     * order lists, and a change to it shows through each.
     */
    private RealmList<OrderRealm> operOrdersList;
    private RealmList<OrderRealm> approvalOrderList;

    public ServiceRealmModel() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public RealmList<ProductRealm> getProductCatalog() {
        return productCatalog;
    }

    public void setProductCatalog(RealmList<ProductRealm> productCatalog) {
        this.productCatalog = productCatalog;
    }

    public RealmList<ProductRealm> getWorkspaceList() {
        return workspaceList;
    }

    public void setWorkspaceList(RealmList<ProductRealm> workspaceList) {
        this.workspaceList = workspaceList;
    }

    public RealmList<OrderRealm> getOperOrdersList() {
        return operOrdersList;
    }

    /**
     * The parameter is named orderList, but it fills operOrdersList.
     */
    public void setOperOrdersList(RealmList<OrderRealm> orderList) {
        this.operOrdersList = orderList;
    }

    public RealmList<OrderRealm> getApprovalOrderList() {
        return approvalOrderList;
    }

    public void setApprovalOrderList(RealmList<OrderRealm> approvalOrderList) {
        this.approvalOrderList = approvalOrderList;
    }
}
