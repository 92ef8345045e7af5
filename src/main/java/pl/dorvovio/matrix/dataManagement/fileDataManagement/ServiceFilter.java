/*
 * Fills the catalog section's filtered product list from a search phrase. When
 * DataContext.categories has a selected category, the phrase filter searches that category's
 * products; otherwise it searches the whole available product list. It stores the SearchCatalog it
 * used on the model. cancelFilter drops that searcher and empties the results, while the
 * phrase-less filter and startFilter do nothing.
 */
package pl.dorvovio.matrix.dataManagement.fileDataManagement;

import android.content.Context;

import pl.dorvovio.matrix.dataManagement.interfaces.FilterService;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.SectionModel;
import pl.dorvovio.matrix.model.catalog.viewModel.ServiceSectionModel;
import pl.dorvovio.matrix.utils.search.SearchCatalog;

public class ServiceFilter implements FilterService {


    @Override
    public void filter(SectionModel serviceSectionModel, String phraze, Context context) {
        ServiceSectionModel model = (ServiceSectionModel) serviceSectionModel;
            // Cleared first so that each call replaces the previous results instead of appending
            // to them.
            model.getFiltredListOfProducts().clear();
            if (DataContext.categories.getSelectedCategorie() != null) {
                // The same category list is given both to SearchCatalog's constructor and to
                // filter(), so the searcher is built from exactly the list it filters.
                model.setSearcher(new SearchCatalog(model.getProductsToCategorie(), phraze));
                model.getFiltredListOfProducts().addAll(
                        model.getSearcher()
                        .filter(model.getProductsToCategorie()));
            } else {
                SearchCatalog s = new SearchCatalog(model.getListOfAvailableProducts(), phraze);
                model.setSearcher(s);
                model.getFiltredListOfProducts().addAll(
                        model.getSearcher().filter(model.getListOfAvailableProducts()));
            }
    }

    @Override
    public synchronized void filter(SectionModel serviceSectionModel, Context context) {

    }

    @Override
    public void startFilter(SectionModel serviceSectionModel) {

    }

    @Override
    public void cancelFilter(SectionModel serviceSectionModel) {
        ServiceSectionModel model = (ServiceSectionModel) serviceSectionModel;
        // After this the model's searcher is null until the phrase filter runs again.
        model.setSearcher(null);
        model.getFiltredListOfProducts().clear();
    }
}
