/*
 * Holds the state of a catalog categories section as plain fields behind getters and setters: the
 * full category list, the subset to show, the products of a category, a mixed list of items to
 * show, a filtered product list, and the current selection by name and position. Getters return
 * the live list objects, and setters store the passed reference without copying. Changes made
 * through either path are therefore shared with every other holder of that list.
 */
package pl.dorvovio.matrix.model.catalog.viewModel;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.SectionModel;
import pl.dorvovio.matrix.model.catalog.Categorie;
import pl.dorvovio.matrix.model.catalog.Product;

public class CategoriesSectionModel extends SectionModel {
    private ArrayList<Categorie> categorieList;
    private List<Categorie> showCategorieList;
    private ArrayList<Product> productCategorieList;
    /**
     * The element type is Object, so the list can mix categories, products or other rows, and
     * readers must check each element's type before casting.
     */
    private ArrayList<Object> itemsToShow;
    private List<Product> filtredListOfProducts;

    private String selectedCategorie;
    private int selectedCategoriePosition;

    /**
     * Every list starts empty rather than null, so callers can iterate right away; only a setter
     * given null can make a getter return null.
     */
    public CategoriesSectionModel() {
        categorieList = new ArrayList<>();
        showCategorieList = new ArrayList<>();
        productCategorieList = new ArrayList<>();
        itemsToShow = new ArrayList<>();
        filtredListOfProducts = new ArrayList<>();

        selectedCategorie = null;
        selectedCategoriePosition = 0;
    }

    public ArrayList<Categorie> getCategorieList() {
        return categorieList;
    }

    public void setCategorieList(ArrayList<Categorie> categorieList) {
        this.categorieList = categorieList;
    }

    public List<Categorie> getShowCategorieList() {
        return showCategorieList;
    }

    public void setShowCategorieList(List<Categorie> showCategorieList) {
        this.showCategorieList = showCategorieList;
    }

    public ArrayList<Product> getProductCategorieList() {
        return productCategorieList;
    }

    public void setProductCategorieList(ArrayList<Product> productCategorieList) {
        this.productCategorieList = productCategorieList;
    }

    public ArrayList<Object> getItemsToShow() {
        return itemsToShow;
    }

    public void setItemsToShow(ArrayList<Object> itemsToShow) {
        this.itemsToShow = itemsToShow;
    }

    public List<Product> getFiltredListOfProducts() {
        return filtredListOfProducts;
    }

    public void setFiltredListOfProducts(List<Product> filtredListOfProducts) {
        this.filtredListOfProducts = filtredListOfProducts;
    }

    public String getSelectedCategorie() {
        return selectedCategorie;
    }

    public void setSelectedCategorie(String selectedCategorie) {
        this.selectedCategorie = selectedCategorie;
    }

    public int getSelectedCategoriePosition() {
        return selectedCategoriePosition;
    }

    public void setSelectedCategoriePosition(int selectedCategoriePosition) {
        this.selectedCategoriePosition = selectedCategoriePosition;
    }
}
