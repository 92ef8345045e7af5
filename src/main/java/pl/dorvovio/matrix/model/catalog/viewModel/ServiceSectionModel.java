/*
 * Holds the state of a service section split into four fragments, numbered 0 to 3 by the FRAGMENT_
 * constants. It keeps order lists for open orders and approvals, product lists for available,
 * filtered and per-category products, recently added services, an observable product collection,
 * workplace info, a search helper and one loading flag per fragment. The constructor gives every
 * field an instance except the searcher, which stays null until setSearcher runs. Getters return
 * the stored objects themselves and setters store references without copying, so any holder of a
 * returned list or of the flag array shares it with this model.
 */
package pl.dorvovio.matrix.model.catalog.viewModel;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.SectionModel;
import pl.dorvovio.matrix.model.catalog.Order;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.model.catalog.WorkplaceInfo;
import pl.dorvovio.matrix.utils.ObservableCollection;
import pl.dorvovio.matrix.utils.search.SearchCatalog;

public class ServiceSectionModel extends SectionModel {
    /**
     * These values run from 0 to 3 without gaps, so each is a valid index into the four-element
     * loadingOnProgress array that the constructor creates.
     */
    public static final int FRAGMENT_CATALOG = 0;
    public static final int FRAGMENT_ORDERS = 1;
    public static final int FRAGMENT_SERVICES = 2;
    public static final int FRAGMENT_APPROVALS = 3;

    private ArrayList<Order> openOrdersList;
    private ArrayList<Order> approvalsOrderList;
    private ArrayList<Order> approvalsOpenApporvalOrderList;
    private ArrayList<Product> listOfAvailableProducts;
    private ArrayList<Product> filtredListOfProducts;
    private ArrayList<Product> productsToCategorie;
    private List<Product> lastAddedServices;
    private ObservableCollection<Product> listWithChildren;
    private SearchCatalog searcher;
    private WorkplaceInfo workplaceList;
    /**
     * The constructor fixes the length at four, one per fragment constant; an array with fewer
     * elements passed to setLoadingOnProgress makes indexing by FRAGMENT_APPROVALS (3) throw
     * ArrayIndexOutOfBoundsException.
     */
    private boolean[] loadingOnProgress;

    public ServiceSectionModel() {
        openOrdersList = new ArrayList<>();
        approvalsOrderList = new ArrayList<>();
        approvalsOpenApporvalOrderList = new ArrayList<>();
        listOfAvailableProducts = new ArrayList<>();
        filtredListOfProducts = new ArrayList<>();
        productsToCategorie = new ArrayList<>();
        lastAddedServices = new ArrayList<>();
        listWithChildren = new ObservableCollection<>();
        // Unlike every other field, this one starts null, so getSearcher returns null until
        // setSearcher is called and callers must check for it.
        searcher = null;
        workplaceList = new WorkplaceInfo();
        loadingOnProgress = new boolean[]{false,false,false,false};
    }

    public ArrayList<Order> getOpenOrdersList() {
        return openOrdersList;
    }

    public void setOpenOrdersList(ArrayList<Order> openOrdersList) {
        this.openOrdersList = openOrdersList;
    }

    public ArrayList<Order> getApprovalsOrderList() {
        return approvalsOrderList;
    }

    public void setApprovalsOrderList(ArrayList<Order> approvalsOrderList) {
        this.approvalsOrderList = approvalsOrderList;
    }

    public ArrayList<Order> getApprovalsOpenApporvalOrderList() {
        return approvalsOpenApporvalOrderList;
    }

    public void setApprovalsOpenApporvalOrderList(ArrayList<Order> approvalsOpenApporvalOrderList) {
        this.approvalsOpenApporvalOrderList = approvalsOpenApporvalOrderList;
    }

    public ArrayList<Product> getListOfAvailableProducts() {
        return listOfAvailableProducts;
    }

    public void setListOfAvailableProducts(ArrayList<Product> listOfAvailableProducts) {
        this.listOfAvailableProducts = listOfAvailableProducts;
    }

    public ArrayList<Product> getFiltredListOfProducts() {
        return filtredListOfProducts;
    }

    public void setFiltredListOfProducts(ArrayList<Product> filtredListOfProducts) {
        this.filtredListOfProducts = filtredListOfProducts;
    }

    public ArrayList<Product> getProductsToCategorie() {
        return productsToCategorie;
    }

    public void setProductsToCategorie(ArrayList<Product> productsToCategorie) {
        this.productsToCategorie = productsToCategorie;
    }

    public List<Product> getLastAddedServices() {
        return lastAddedServices;
    }

    public void setLastAddedServices(List<Product> lastAddedServices) {
        this.lastAddedServices = lastAddedServices;
    }

    public ObservableCollection<Product> getListWithChildren() {
        return listWithChildren;
    }

    public void setListWithChildren(ObservableCollection<Product> listWithChildren) {
        this.listWithChildren = listWithChildren;
    }

    public WorkplaceInfo getWorkplaceList() {
        return workplaceList;
    }

    public void setWorkplaceList(WorkplaceInfo workplaceList) {
        this.workplaceList = workplaceList;
    }

    /**
     * These static getters return the same values as the public constants; for example,
     * getFragmentServices() yields 2.
     */
    public static int getFragmentCatalog() {
        return FRAGMENT_CATALOG;
    }

    public static int getFragmentOrders() {
        return FRAGMENT_ORDERS;
    }

    public static int getFragmentServices() {
        return FRAGMENT_SERVICES;
    }

    public static int getFragmentApprovals() {
        return FRAGMENT_APPROVALS;
    }

    /**
     * Returns the array itself, so assigning an element, such as flags[FRAGMENT_ORDERS] = true,
     * changes the model's state without a setter call.
     */
    public boolean[] getLoadingOnProgress() {
        return loadingOnProgress;
    }

    public void setLoadingOnProgress(boolean[] loadingOnProgress) {
        this.loadingOnProgress = loadingOnProgress;
    }

    public SearchCatalog getSearcher() {
        return searcher;
    }

    public void setSearcher(SearchCatalog searcher) {
        this.searcher = searcher;
    }
}
