/*
 * Holds one shopping-cart line: amount, price, flags and identifiers, with inner items for nested
 * lines and optional links to a Product and a ShopingCardItemService. Most fields are
 * package-private and have no accessors, so only classes in this package can read them.
 */
package pl.dorvovio.matrix.model.catalog;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.Model;

public class ShoppingCartItem extends Model {
    boolean AddedAsRequired;
    int Amount;
    boolean ChangeOrderAmountAllowed;
    int CombinedServiceAdditionalCharge;
    int CombinedServicePriceType;
    String CombinedServicePriceTypeString;
    String Comment;
    String FormId;
    String FormObjectId;
    String ID;
    boolean IsAdditionalService;
    boolean IsCombinedService;
    String ParentItem;
    String ParentServiceId;
    String PaymentDisplayString;
    double Price;
    boolean RemoveAllowed;
    String ServiceId;
    String TargetId;
    boolean hasParent = false;
    /**
     * Starts empty, so nested items can be added without a null check.
     */
    List<ShoppingCartItem> innerItems = new ArrayList<ShoppingCartItem>();
    /**
     * Stays null until setProduct is called.
     */
    Product product = null;
    /**
     * Created eagerly, so each cart item starts with its own ShopingCardItemService instance.
     */
    ShopingCardItemService Service = new ShopingCardItemService();

    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public int getAmount() {
        return Amount;
    }

    public void setAmount(int amount) {
        Amount = amount;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product products) {
        this.product = products;
    }

    public boolean isHasParent() {
        return hasParent;
    }

    public void setHasParent(boolean hasParent) {
        this.hasParent = hasParent;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }

    public boolean isAddedAsRequired() {
        return AddedAsRequired;
    }

    public void setAddedAsRequired(boolean addedAsRequired) {
        AddedAsRequired = addedAsRequired;
    }


}
