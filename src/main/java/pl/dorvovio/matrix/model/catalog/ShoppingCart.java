/*
 * Carries a cart's item lines and its cost summary as received from the cart service; both start
 * non-null.
 */
package pl.dorvovio.matrix.model.catalog;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.Model;

/**
 * The user's cart as the cart service returns it: the lines in display order (each main line
 * followed by the lines that depend on it) and the cost summary of the whole cart. A new cart is
 * empty, with an empty cost summary, never null.
 */
public class ShoppingCart extends Model {

    private List<ShoppingCartItem> items = new ArrayList<ShoppingCartItem>();
    private Costs costInfo = new Costs();

    public List<ShoppingCartItem> getItems() {
        return items;
    }

    /**
     * Stores the given list as is, so a null argument replaces the empty default and getItems then
     * returns null.
     */
    public void setItems(List<ShoppingCartItem> items) {
        this.items = items;
    }

    public Costs getCostInfo() {
        return costInfo;
    }

    public void setCostInfo(Costs costInfo) {
        this.costInfo = costInfo;
    }
}
