/*
 * Holds the catalog categories state in a CategoriesSectionModel and offers lookups over it.
 * Categories are found by id with linear scans of the model's category list, and the selected
 * category is kept as an id string. Persistence hands the whole model to a replaceable
 * SectionSaveableService, a CategoriesDatabaseService by default. clear empties the model's five
 * lists in place.
 */
package pl.dorvovio.matrix.dataManagement.sectionManagement;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.databaseManagement.CategoriesDatabaseService;
import pl.dorvovio.matrix.dataManagement.interfaces.SectionSaveable;
import pl.dorvovio.matrix.dataManagement.interfaces.SectionSaveableService;
import pl.dorvovio.matrix.model.catalog.Categorie;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.model.catalog.viewModel.CategoriesSectionModel;

public class CategoriesSection implements SectionSaveable {

    /**
     * Every accessor reads through getCategoriesSectionModel, so setCategoriesSectionModel
     * redirects all of them to the new model.
     */
    private CategoriesSectionModel categoriesSectionModel = new CategoriesSectionModel();
    private SectionSaveableService currentService = new CategoriesDatabaseService();


    /**
     * Returns the first category whose id equals the argument, or null when none matches or the
     * list is empty.
     */
    public Categorie findCategorieById(String id){

        for(Categorie cat:getCategoriesSectionModel().getCategorieList()){
            if(cat.getIdCategorie().equals(id)) return cat;
        }
        return null;
    }

    /**
     * Lists are emptied in place, so any code holding a reference to one sees it empty; the
     * selected category id and the current service are kept.
     */
    public void clear() {
        getCategoriesSectionModel().getCategorieList().clear();
        getShowCategorieList().clear();
        getCategoriesSectionModel().getProductCategorieList().clear();
        getCategoriesSectionModel().getItemsToShow().clear();
        getCategoriesSectionModel().getFiltredListOfProducts().clear();
    }

    /**
     * Example: a selected id of "5" that matches a category named Hardware gives " : Hardware".
     * Returns an empty string when nothing is selected or no category has that id. The context
     * argument is not used.
     */
    public String getSelectedCategorieName(Context context) {
        if(getCategoriesSectionModel().getSelectedCategorie()!=null) {
            for (Categorie cat : getCategoriesSectionModel().getCategorieList()) {
                if (cat.getIdCategorie().equals(getCategoriesSectionModel().getSelectedCategorie()))
                    return " : " + cat.getName();
            }
        }
        return "";
    }


    public SectionSaveableService getCurrentService() {
        return currentService;
    }

    /**
     * save and load use whichever service is set at the moment they are called.
     */
    public void setCurrentService(SectionSaveableService currentService) {
        this.currentService = currentService;

    }

    @Override
    public void save(Context context) {
        getCurrentService().save(getCategoriesSectionModel(),context);
    }

    @Override
    public void load(Context context) {
        getCurrentService().load(getCategoriesSectionModel(),context);
    }

    @Override
    public boolean isLoadingOnProgress() {
        return getCategoriesSectionModel().isLoadingOnProgress();
    }

    public void setLoadingOnProgress(boolean value) {
        getCategoriesSectionModel().setLoadingOnProgress(value);
    }

    public String getSelectedCategorie() {
        return getCategoriesSectionModel().getSelectedCategorie();
    }


    public ArrayList<Product> getProductCategorieList() {
        return getCategoriesSectionModel().getProductCategorieList();
    }

    public CategoriesSectionModel getCategoriesSectionModel() {
        return categoriesSectionModel;
    }

    public void setCategoriesSectionModel(CategoriesSectionModel categoriesSectionModel) {
        this.categoriesSectionModel = categoriesSectionModel;
    }

    public List<Categorie> getShowCategorieList() {
        return getCategoriesSectionModel().getShowCategorieList();
    }

    public ArrayList<Categorie> getCategorieList() {
        return getCategoriesSectionModel().getCategorieList();
    }

    public void setShowCategorieList(List<Categorie> showCategorieList) {
        getCategoriesSectionModel().setShowCategorieList(showCategorieList);
    }
}
