/*
 * Converts orders in both directions between the in-memory Order model and the stored OrderRealm
 * form, one field at a time, for single orders and for lists. Nested data is handed off: progress
 * steps go to OrderProgressChainMapper, products to ProductRealmMapper and costs to CostsMapper.
 * Reading back does not exactly mirror writing: null lists come back as empty lists, and the
 * processing state is reset to pending.
 */
package pl.dorvovio.matrix.model.catalog.mapper;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.catalog.ApprovalStatus;
import pl.dorvovio.matrix.model.catalog.Order;
import pl.dorvovio.matrix.model.catalog.OrderProgressChain;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.model.catalog.realmModel.OrderRealm;

/**
 * Static converters between Order and OrderRealm, copying field by field; products, costs and the
 * progress chain go through their own mappers.
 */
public class OrderMapper {

    /**
     * A null order throws NullPointerException. The id is kept, so -1 still marks an order that
     * CatalogDatabaseServiceHelper has to number.
     */
    public static OrderRealm getRealmOrder(Order o) {
        OrderRealm or = new OrderRealm();
        or.setId(o.getId());
        or.setIsHeader(o.isHeader());
        or.setHeaderText(o.getHeaderText());
        or.setIsEmptyOrderItem(o.isEmptyOrderItem());
        or.setEmptyItemText(o.getEmptyItemText());
        or.setItemId(o.getItemId());
        or.setOrderProgress(OrderProgressChainMapper.getRealmOrderProgressChainList(o.getOrderProgress()));
        or.setOrderObjectID(o.getOrderObjectID());
        or.setOrderTypeDisplay(o.getOrderTypeDisplay());
        or.setTicketNumber(o.getTicketNumber());
        or.setProducts(ProductRealmMapper.getRealmProductList(o.getProducts()));
        // Costs are optional. When the order has none, setCosts is never called and the OrderRealm
        // keeps its own default for that field instead of a converted null.
        if (o.getCosts() != null) {
            or.setCosts(CostsMapper.getRealmCosts(o.getCosts()));
        }
        // The remaining scalar fields, from ordering to photoExist, are copied unchanged.
        or.setOrdering(o.getOrdering());
        or.setDate(o.getDate());
        or.setRecipient(o.getRecipient());
        or.setType(o.getType());
        or.setApprovalStatus(o.getApprovalStatus());
        or.setRequester(o.getRequester());
        or.setRequesterId(o.getRequesterId());
        or.setCostCenterName(o.getCostCenterName());
        or.setCreatedDate(o.getCreatedDate());
        or.setDecidedDate(o.getDecidedDate());
        or.setAnnualRecurringCosts(o.getAnnualRecurringCosts());
        or.setState(o.getState());
        or.setStateDisplay(o.getStateDisplay());
        or.setReason(o.getReason());
        or.setObjectId(o.getObjectId());
        or.setImagePath(o.getImagePath());
        or.setWidth(o.getWidth());
        or.setHeight(o.getHeight());
        or.setPhotoExist(o.isPhotoExist());
        return or;
    }

    /**
     * Reverse of getRealmOrder. Missing product and progress lists come back empty, not null, and
     * the decision state starts as pending, as it does for a freshly downloaded order.
     */
    public static Order getOrder(OrderRealm or) {
        Order o = new Order();
        o.setId(or.getId());
        o.setHeader(or.isHeader());
        o.setHeaderText(or.getHeaderText());
        o.setEmptyOrderItem(or.isEmptyOrderItem());
        o.setEmptyItemText(or.getEmptyItemText());
        o.setItemId(or.getItemId());
        // A step list that the mapper returns as null is replaced with an empty list, so callers
        // can iterate without a null check.
        List<OrderProgressChain> progress = OrderProgressChainMapper.getOrderProgressChainList(or.getOrderProgress());
        o.setOrderProgress(progress == null ? new ArrayList<OrderProgressChain>() : progress);
        o.setOrderObjectID(or.getOrderObjectID());
        o.setOrderTypeDisplay(or.getOrderTypeDisplay());
        o.setTicketNumber(or.getTicketNumber());
        List<Product> products = ProductRealmMapper.getProductList(or.getProducts());
        o.setProducts(products == null ? new ArrayList<Product>() : products);
        // Without stored costs, setCosts is not called and the new Order keeps its default costs.
        if (or.getCosts() != null) {
            o.setCosts(CostsMapper.getCosts(or.getCosts()));
        }
        o.setOrdering(or.getOrdering());
        o.setDate(or.getDate());
        o.setRecipient(or.getRecipient());
        o.setType(or.getType());
        o.setApprovalStatus(or.getApprovalStatus());
        o.setRequester(or.getRequester());
        o.setRequesterId(or.getRequesterId());
        o.setCostCenterName(or.getCostCenterName());
        o.setCreatedDate(or.getCreatedDate());
        o.setDecidedDate(or.getDecidedDate());
        o.setAnnualRecurringCosts(or.getAnnualRecurringCosts());
        o.setState(or.getState());
        o.setStateDisplay(or.getStateDisplay());
        o.setReason(or.getReason());
        o.setObjectId(or.getObjectId());
        o.setImagePath(or.getImagePath());
        o.setWidth(or.getWidth());
        o.setHeight(or.getHeight());
        o.setPhotoExist(or.isPhotoExist());
        // Processing is not stored, so every order read back starts as pending whatever it was
        // when saved.
        o.setProcessing(ApprovalStatus.PENDING);
        return o;
    }

    /**
     * Null input returns null, and an empty list returns an empty RealmList. Order is kept.
     */
    public static RealmList<OrderRealm> getRealmOrderList(List<Order> oList) {
        // Stays null when the input is null, so a stored order list can be null; getORderList
        // turns that back into an empty list on the way out.
        RealmList<OrderRealm> list = null;
        if (oList != null) {
            list = new RealmList<>();
            // The indexed loop keeps input order. Each element goes through getRealmOrder, so a
            // null element throws NullPointerException.
            for (int i = 0; i < oList.size(); i++) {
                list.add(getRealmOrder(oList.get(i)));
            }
        }
        return list;
    }

    /**
     * Null input returns an empty list, so a section that was never stored reads as having no
     * orders. Order is kept.
     */
    public static List<Order> getORderList(RealmList<OrderRealm> oList) {
        // Created before the null check, so the result is never null.
        List<Order> list = new ArrayList<>();
        if (oList != null) {
            for (int i = 0; i < oList.size(); i++) {
                // Each stored order is mapped with getOrder, so every element also comes back with
                // processing set to pending.
                list.add(getOrder(oList.get(i)));
            }
        }
        return list;
    }
}
