/*
 * Filters products by a case-insensitive substring match on name or description. The phrase is
 * trimmed and lowercased once in the constructor, so match only lowercases each product's fields.
 */
package pl.dorvovio.matrix.utils.search;

import java.util.List;
import java.util.Locale;

import pl.dorvovio.matrix.model.catalog.Product;

/**
 * Finds catalog products whose name or description contains the phrase, ignoring case.
 */
public class SearchCatalog extends SearchTask<Product> {

    public SearchCatalog(List<Product> data, String filter) {
        super(data, filter != null ? filter.trim().toLowerCase(Locale.getDefault()) : "");
    }

    @Override
    protected boolean match(Product item) {
        return contains(item.getName()) || contains(item.getDescription());
    }

    private boolean contains(String value) {
        // Null fields never match.
        return value != null && value.toLowerCase(Locale.getDefault()).contains(this.filter);
    }
}
