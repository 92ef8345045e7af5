package pl.dorvovio.matrix.dataManagement.sectionManagement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.databaseManagement.ServiceDatabaseService;
import pl.dorvovio.matrix.dataManagement.fileDataManagement.ServiceFilter;
import pl.dorvovio.matrix.dataManagement.interfaces.FilterService;
import pl.dorvovio.matrix.dataManagement.interfaces.SectionSaveable;
import pl.dorvovio.matrix.dataManagement.interfaces.ServiceSaveableInterface;
import pl.dorvovio.matrix.model.catalog.Categorie;
import pl.dorvovio.matrix.model.catalog.Order;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.model.catalog.WorkplaceInfo;
import pl.dorvovio.matrix.model.catalog.viewModel.ServiceSectionModel;
import pl.dorvovio.matrix.services.catalog.categories.CategorieProductsDownloader;
import pl.dorvovio.matrix.utils.ObservableCollection;
import pl.dorvovio.matrix.utils.search.SearchCatalog;

/**
 * Section state for the service catalogue. DataContext.serviceCatalog is expected to be this
 * object, since the loading flag at slot 0 is cleared through it.
 */
public class ServiceSection implements SectionSaveable {
    private ServiceSectionModel sectionModel = new ServiceSectionModel();
    ServiceSaveableInterface currentService = new ServiceDatabaseService();
    FilterService filterService = new ServiceFilter();

    public ServiceSection() {

    }

    /**
     * The flags are kept in an array indexed by slot, so an index outside the array throws.
     */
    public void setLoadingOnProgress(boolean value, int index) {
        getSectionModel().getLoadingOnProgress()[index] = value;
    }


    /**
     * Czyszczenie wszystkich zapisanych danych z pamieci tworzonego obiektu.
     */
    public synchronized void clear() {
        getSectionModel().getOpenOrdersList().clear();
        getSectionModel().getApprovalsOrderList().clear();
        getSectionModel().getWorkplaceList().clear();
        getSectionModel().getListOfAvailableProducts().clear();
        getSectionModel().getFiltredListOfProducts().clear();
        getSectionModel().getProductsToCategorie().clear();
        getSectionModel().getListWithChildren().clear();
        getSectionModel().getLastAddedServices().clear();
    }

    /**
     * Przeladowanie produktow dla wybranej kategorii.
     *
     * @param activity the activity
     */
    public void reloadProducts(Activity activity) {
        // A selected category id that is not found only clears the loading flag at slot 0; nothing
        // is downloaded.
        getCategorieProducts(DataContext.categories.getSelectedCategorie(), activity);
    }

    /**
     * Metoda na rozpoczecie ladowania produktow dla danej kategorii
     *
     * @param id kategorii
     * @param activity the activity
     */
    private void getCategorieProducts(String id, Activity activity) {
        Categorie cat = DataContext.categories.findCategorieById(id);
        if (cat != null) {
            // nothingCached stays true only when no cached product matches both the category and the
            // catalogue.
            boolean nothingCached = true;
            getSectionModel().getProductsToCategorie().clear();
            for (Product pr : DataContext.categories.getProductCategorieList()) {
                if (pr.getCategoryId().equals(cat.getIdCategorie())) {
                    // The catalogue ids must be equal, or both must be null. A product with a
                    // catalogue id never matches when no catalogue is selected.
                    if ((DataContext.catalogId != null && DataContext.catalogId.equals(pr.getCatalogId()))
                            || (DataContext.catalogId == null && pr.getCatalogId() == null)) {
                        getSectionModel().getProductsToCategorie().add(pr);
                        nothingCached = false;
                    }
                }
            }
            if (nothingCached) {
                // With nothing cached, the products are fetched in the background on the shared
                // thread pool, and the loading flag is left set for that task to clear.
                CategorieProductsDownloader task = new CategorieProductsDownloader(activity, cat.getIdCategorie());
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                DataContext.serviceCatalog.setLoadingOnProgress(false, 0);
                // Cached products were found, so loading ends here and the "searchTextChange"
                // broadcast asks listeners to refresh the list.
                Intent i = new Intent("searchTextChange");
                activity.sendBroadcast(i);
            }
        } else {
            DataContext.serviceCatalog.setLoadingOnProgress(false, 0);
        }
    }


    /**
     * Filtrowanie wyszukiwania
     *
     * @param term text of product that should be searched upon
     * @param context application context
     */
    public void filter(String term, Context context) {
        filterService.filter(sectionModel, term, context);
    }


    /**
     * Method removing filtration of products list.
     */
    public void clearFilter() {
        filterService.cancelFilter(sectionModel);
    }


    @Override
    public void save(Context context) {
        currentService.save(sectionModel, context);
    }

    @Override
    public void load(Context context) {
        currentService.load(sectionModel, context);
    }

    /**
     * Metoda odpowiadajaca za zapisywanie katalogu produktow.
     *
     * @param context the context
     */
    public void saveProductsCatalog(Context context) {
        currentService.saveProductsCatalog(sectionModel, context);
    }

    /**
     * Metoda odpowiadajaca za zapisywanie listy zatweirdzen.
     *
     * @param context the context
     */
    public void saveApprovals(Context context) {
        currentService.saveApprovals(sectionModel, context);
    }

    /**
     * Metoda odpowiadajaca za zapisywanie danych stanowiska pracy.
     *
     * @param context the context
     */
    public void saveWorkplace(Context context) {
        currentService.saveWorkplace(sectionModel, context);
    }

    /**
     * Metoda ktora ustawia wartosc list zatweirdzen zamowien
     *
     * @param approvalsOrderList the approvals order list
     */
    public void setApprovalsOrderList(ArrayList<Order> approvalsOrderList) {
        getSectionModel().setApprovalsOrderList(approvalsOrderList);
    }

    /**
     * Gets the approvals order list.
     *
     * @return the approvals order list
     */
    public ArrayList<Order> getApprovalsOrderList() {
        return getSectionModel().getApprovalsOrderList();
    }

    /**
     * Gets the open orders list.
     *
     * @return the open orders list
     */
    public ArrayList<Order> getOpenOrdersList() {
        return getSectionModel().getOpenOrdersList();
    }

    /**
     * Sets the open orders list.
     *
     * @param openOrdersList the new open orders list
     */
    public void setOpenOrdersList(ArrayList<Order> openOrdersList) {
        getSectionModel().setOpenOrdersList(openOrdersList);
    }

    /**
     * Gets the workplace list.
     *
     * @return the workplace list
     */
    public WorkplaceInfo getWorkplaceList() {
        return getSectionModel().getWorkplaceList();
    }

    /**
     * Sets the workplace list.
     *
     * @param workplaceList the new workplace list
     */
    public void setWorkplaceList(WorkplaceInfo workplaceList) {
        getSectionModel().setWorkplaceList(workplaceList);
    }

    /**
     * Gets the section model.
     *
     * @return the section model
     */
    public ServiceSectionModel getSectionModel() {
        return this.sectionModel;
    }

    /**
     * Sets the section model.
     *
     * @param model the new section model
     */
    public void setSectionModel(ServiceSectionModel model) {
        this.sectionModel = model;
    }

    /**
     * Gets the list of available products.
     *
     * @return the list of available products
     */
    public ArrayList<Product> getListOfAvailableProducts() {
        return this.sectionModel.getListOfAvailableProducts();
    }

    /**
     * Sets the list of available products.
     *
     * @param listOfProducts the new list of available products
     */
    public void setListOfAvailableProducts(ArrayList<Product> listOfProducts) {
        this.sectionModel.setListOfAvailableProducts(listOfProducts);
    }

    /**
     * Sets the filtred list of products.
     *
     * @param filtredListOfProducts the new filtred list of products
     */
    public void setFiltredListOfProducts(ArrayList<Product> filtredListOfProducts) {
        this.sectionModel.setFiltredListOfProducts(filtredListOfProducts);
    }

    /**
     * Gets the products to categorie.
     *
     * @return the products to categorie
     */
    public ArrayList<Product> getProductsToCategorie() {
        return this.sectionModel.getProductsToCategorie();
    }

    /**
     * Sets the products to categorie.
     *
     * @param productsToCategorie the new products to categorie
     */
    public void setProductsToCategorie(ArrayList<Product> productsToCategorie) {
        this.sectionModel.setProductsToCategorie(productsToCategorie);
    }

    /**
     * Gets the list with children.
     *
     * @return the list with children
     */
    public ObservableCollection<Product> getListWithChildren() {
        return this.sectionModel.getListWithChildren();
    }

    /**
     * Sets the list with children.
     *
     * @param listWithChildren the new list with children
     */
    public void setListWithChildren(ObservableCollection<Product> listWithChildren) {
        this.sectionModel.setListWithChildren(listWithChildren);
    }

    /**
     * Gets the filtred list of products.
     *
     * @return the filtred list of products
     */
    public ArrayList<Product> getFiltredListOfProducts() {
        return this.sectionModel.getFiltredListOfProducts();
    }

    /**
     * Gets the last added services.
     *
     * @return the last added services
     */
    public List<Product> getLastAddedServices() {
        return this.sectionModel.getLastAddedServices();
    }

    /**
     * Sets the last added services.
     *
     * @param lastAdded the new last added services
     */
    public void setLastAddedServices(List<Product> lastAdded) {
        this.sectionModel.setLastAddedServices(lastAdded);
    }

    /**
     * Gets the searcher.
     *
     * @return the searcher
     */
    public SearchCatalog getSearcher() {
        return this.sectionModel.getSearcher();
    }

    @Override
    public boolean isLoadingOnProgress() {
        // The single-flag interface reports slot 0 only.
        return getSectionModel().getLoadingOnProgress()[0];
    }

    @Override
    public void setLoadingOnProgress(boolean value) {

    }

    public boolean isLoadingOnProgress(int index) {
        return getSectionModel().getLoadingOnProgress()[index];
    }
}
