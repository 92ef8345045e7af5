/*
 * Persists the categories section model as two separately serialized lists within the categories
 * section's data directory: categories go under "categorieData" and products under
 * "categorieProductsData". save writes products before categories and load reads categories before
 * products; since each list has its own directory, the order does not change the result. Each
 * write goes through FileSerializer.writeToFile, which deletes the files already in that directory
 * before serializing.
 */
package pl.dorvovio.matrix.dataManagement.fileDataManagement;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.interfaces.SectionSaveableService;
import pl.dorvovio.matrix.io.files.DataType;
import pl.dorvovio.matrix.model.SectionModel;
import pl.dorvovio.matrix.model.SectionType;
import pl.dorvovio.matrix.model.catalog.Categorie;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.model.catalog.viewModel.CategoriesSectionModel;

public class CategoriesFileService implements SectionSaveableService{



    @Override
    public void save(SectionModel DATA, Context context) {
        // The cast throws ClassCastException for any other SectionModel, so callers must pass a
        // CategoriesSectionModel; the same holds for load.
        CategoriesSectionModel dataToSave=(CategoriesSectionModel)DATA;
        saveProductsCategorie(dataToSave, context);
        saveCategories(dataToSave, context);
    }

    @Override
    public void load(SectionModel DATA, Context context) {
        CategoriesSectionModel dataToLoad=(CategoriesSectionModel)DATA;
        loadCategories(dataToLoad, context);
        loadProducts(dataToLoad, context);
    }

    private void saveCategories(CategoriesSectionModel dataToSave, Context context) {
        // The directory name must match the one in loadCategories, otherwise save and load would
        // use different directories.
        FileSerializer<Categorie> fileserializer=new FileSerializer<Categorie>(SectionType.categories, DataType.data, "categorieData");
        fileserializer.writeToFile(context, dataToSave.getCategorieList());
    }

    private void saveProductsCategorie(CategoriesSectionModel dataToSave, Context context) {
        // Must match the name in loadProducts for the same reason.
        FileSerializer<Product> fileserializer=new FileSerializer<Product>(SectionType.categories, DataType.data,"categorieProductsData");
        fileserializer.writeToFile(context, dataToSave.getProductCategorieList());
    }

    private void loadProducts(CategoriesSectionModel dataToLoad, Context context) {
        FileSerializer<Product> fileserializer=new FileSerializer<Product>(SectionType.categories, DataType.data,"categorieProductsData");
        // The file is read and copied before clear() runs, so a failed read leaves the model list
        // untouched. When nothing was saved, readFromFile returns null and the model list is left
        // as it is.
        Collection<Product> read = fileserializer.readFromFile(context);
        if (read == null) {
            return;
        }
        List<Product> products = new ArrayList<Product>(read);
        dataToLoad.getProductCategorieList().clear();
        dataToLoad.getProductCategorieList().addAll(products);

    }

    private void loadCategories(CategoriesSectionModel dataToLoad, Context context) {
        // Follows the same pattern as loadProducts. A missing save leaves the category list as it
        // was; otherwise the list's contents are replaced while the list object itself is kept.
        FileSerializer<Categorie> fileserializer=new FileSerializer<Categorie>(SectionType.categories, DataType.data,"categorieData");
        Collection<Categorie> read = fileserializer.readFromFile(context);
        if (read == null) {
            return;
        }
        List<Categorie> categories = new ArrayList<Categorie>(read);
        dataToLoad.getCategorieList().clear();
        dataToLoad.getCategorieList().addAll(categories);
    }
}
