/*
 * Keeps the product list for a workplace, plus a filtered list built by a case-insensitive text
 * search over product names and descriptions.
 */
package pl.dorvovio.matrix.model.catalog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.dorvovio.matrix.model.Model;

public class WorkplaceInfo extends Model implements Serializable {

	public List<Product> products = new ArrayList<Product>();

	public List<Product> filtredProduct = new ArrayList<Product>();

	public List<Product> getProducts() {
		return products;
	}

	/**
	 * Stores the caller's list itself, so a later clear also empties that caller's list.
	 */
	public synchronized void setProducts(List<Product> products) {
		this.products = products;
	}

	/**
	 * Indexes products directly, so an index outside 0 to getSize()-1 throws
	 * IndexOutOfBoundsException.
	 */
	public Product getElementAt(int id) {
		return products.get(id);
	}

	public synchronized void clear() {
		if (products != null) {
			products.clear();
		}
	}

	public int getSize() {
		return products.size();
	}

	private void getSearchResults(String filterText) {
		int textLenght = filterText.length();
		filtredProduct.clear();
		for (int i = 0; i < products.size(); i++) {
			// A product qualifies only when the filter is no longer than both its name and its
			// description. For example, with filter "dru", name "Drucker" and description "HP",
			// the check fails (3 > 2) and the product is skipped even though its name matches. A
			// null name or description throws NullPointerException.
			if (textLenght <= products.get(i).getName().length() && textLenght <= products.get(i).getDescription().length()) {
				if ((products.get(i).getName().toLowerCase(Locale.GERMAN).indexOf(filterText.toLowerCase(Locale.GERMAN)) != -1)
						|| (products.get(i).getDescription().toLowerCase(Locale.GERMAN).indexOf(filterText.toLowerCase(Locale.GERMAN)) != -1)) {
					filtredProduct.add(products.get(i));
				}
			}
		}
	}
}
