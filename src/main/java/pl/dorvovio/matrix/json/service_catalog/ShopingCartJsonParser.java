/*
 * Builds a ShoppingCart from the cart reply. The cost block goes to CostsJsonParser, and the items
 * go to order, which fixes their display order and calls parseObject for each. parseObject fills
 * an item with Gson by field name, then builds its Product from the same node through
 * parseProduct. Both use the inherited readers and the local text helper, which treats missing,
 * null, empty and empty-id values alike as null. parseList runs the same ordering over a bare
 * array. An instance holds only its Gson, so calls share no per-cart state.
 */
package pl.dorvovio.matrix.json.service_catalog;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import pl.dorvovio.matrix.json.JsonParser;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.model.catalog.ShoppingCart;
import pl.dorvovio.matrix.model.catalog.ShoppingCartItem;
import pl.dorvovio.matrix.model.supportArea.Constants;

/**
 * Parses the cart service reply {"Items":[...], "CostInfo":{...}}. Each item keeps the service's
 * own field names (ID, Amount, Price, ServiceId, ParentItem, AddedAsRequired, ...), and its
 * "Service" object describes the ordered service. Items whose ParentItem names another item of
 * the cart are placed right after that item and marked as having a parent.
 */
public class ShopingCartJsonParser extends JsonParser<ShoppingCartItem> {

    /**
     * Field names of the reply, matched with exact case.
     */
    private static final String ITEMS = "Items";
    private static final String COST_INFO = "CostInfo";
    private static final String ID = "ID";
    private static final String PARENT_ITEM = "ParentItem";
    private static final String SERVICE = "Service";
    private static final String SERVICE_ID = "ServiceId";
    private static final String PRICE = "Price";
    private static final String PAYMENT = "PaymentDisplayString";
    private static final String CYCLE = "CycleDisplayString";
    private static final String TARGET_ID = "TargetId";
    private static final String NAME = "Name";
    private static final String DESCRIPTION = "Description";
    private static final String ICON_PATH = "IconPath";
    private static final String CATALOG = "Catalog";
    private static final String CURRENCY_SYMBOL = "CurrencySymbol";
    private static final String CURRENCY_CODE = "CurrencyCode";

    /**
     * Reused for every item; Gson fills the ShoppingCartItem fields whose names match the JSON
     * keys.
     */
    private final Gson gson = new Gson();

    /**
     * Empty or blank text (what the cart client returns when the request failed) gives an empty
     * cart; text that is not JSON throws IOException.
     */
    public ShoppingCart parseObject(String jsonStr) throws IOException {
        ShoppingCart cart = new ShoppingCart();
        if (jsonStr == null || jsonStr.trim().isEmpty()) {
            return cart;
        }

        JsonNode root = new ObjectMapper().readTree(jsonStr);
        // A reply that is an array or a scalar gives an empty cart, with neither cost info nor
        // items.
        if (root == null || !root.isObject()) {
            return cart;
        }

        JsonNode costs = root.get(COST_INFO);
        if (costs != null && costs.isObject()) {
            // Only an object under CostInfo sets the costs; otherwise they stay as a new
            // ShoppingCart has them.
            cart.setCostInfo(new CostsJsonParser().parseObject(costs));
        }

        JsonNode items = root.get(ITEMS);
        if (items != null && items.isArray()) {
            cart.setItems(order(items));
        }
        return cart;
    }

    /**
     * The item's own fields are filled by name; if a value has the wrong type for Gson, only the
     * fields the cart screens read (id, amount, price, required flag) are taken.
     */
    @Override
    public ShoppingCartItem parseObject(JsonNode node) {
        ShoppingCartItem item;
        try {
            // Gson's syntax and type errors both extend JsonParseException, so either one leads to
            // the fallback below.
            item = gson.fromJson(node.toString(), ShoppingCartItem.class);
        } catch (JsonParseException e) {
            item = new ShoppingCartItem();
            item.setID(text(node.get(ID)));
            // Amount may come as a number or as numeric text; anything else gives 0.
            item.setAmount(getNodeValueInt(node.get("Amount")));
            item.setPrice(node.has(PRICE) ? node.get(PRICE).asDouble() : 0);
            item.setAddedAsRequired(node.has("AddedAsRequired") && node.get("AddedAsRequired").asBoolean());
        }
        // Both paths end here, so every item gets a product, even one without service data.
        item.setProduct(parseProduct(node));
        return item;
    }

    /**
     * Parses a bare array of items in the same display order as a whole cart.
     */
    @Override
    public List<ShoppingCartItem> parseList(String jsonStr) throws IOException {
        if (jsonStr == null || jsonStr.trim().isEmpty()) {
            return new ArrayList<>();
        }
        JsonNode root = new ObjectMapper().readTree(jsonStr);
        // A top-level object gives an empty list here; whole cart replies go through
        // parseObject(String) instead.
        if (root == null || !root.isArray()) {
            return new ArrayList<>();
        }
        return order(root);
    }

    /**
     * Puts every item whose parent is in the cart right after that parent, depth first; items
     * whose parent is missing stay main items.
     */
    private List<ShoppingCartItem> order(JsonNode items) {
        // Ids map to their nodes only to test whether a ParentItem points inside this cart. A
        // repeated id keeps the last node but still counts as present.
        Map<String, JsonNode> byId = new LinkedHashMap<>();
        List<JsonNode> all = new ArrayList<>();
        Iterator<JsonNode> it = items.getElements();
        while (it.hasNext()) {
            JsonNode node = it.next();
            if (node.isObject()) {
                all.add(node);
                String id = text(node.get(ID));
                if (id != null) {
                    byId.put(id, node);
                }
            }
        }

        List<ShoppingCartItem> result = new ArrayList<>();
        for (JsonNode node : all) {
            String parent = text(node.get(PARENT_ITEM));
            // Main items are taken in input order, each followed at once by its descendants. e.g.
            // items A, B (parent A), C (parent B) and D give A, B, C, D with hasParent false,
            // true, true, false.
            if (parent == null || !byId.containsKey(parent)) {
                addWithChildren(node, false, all, result, 0);
            }
        }
        return result;
    }

    private void addWithChildren(JsonNode node, boolean hasParent, List<JsonNode> all, List<ShoppingCartItem> result, int depth) {
        // The item is added before its children are searched, so a parent always precedes them in
        // the result.
        ShoppingCartItem item = parseObject(node);
        item.setHasParent(hasParent);
        result.add(item);

        String id = text(node.get(ID));
        // The depth guard stops a cart whose items name each other as parents.
        if (id == null || depth > all.size()) {
            return;
        }
        for (JsonNode child : all) {
            // Children are found by scanning every item, so siblings keep their input order.
            if (child != node && id.equals(text(child.get(PARENT_ITEM)))) {
                addWithChildren(child, true, all, result, depth + 1);
            }
        }
    }

    /**
     * The product shown for a cart line: the service from the "Service" object, priced with the
     * line's own price. A line without a service id gets a product without an id, which the cart
     * does not count.
     */
    private Product parseProduct(JsonNode node) {
        Product product = new Product();
        JsonNode service = node.get(SERVICE);
        if (service == null || !service.isObject()) {
            service = null;
        }

        // The line's ServiceId wins. The Service object's Id is used only when the line has none,
        // or holds the empty id.
        String serviceId = text(node.get(SERVICE_ID));
        if (serviceId == null && service != null) {
            serviceId = text(service.get("Id"));
        }
        product.setID(serviceId);

        // Price, payment and cycle texts come from the line, not from the service, so the product
        // shows what this line costs.
        product.setPrice(price(node.get(PRICE)));
        product.setPaymentString(getNodeValue(node.get(PAYMENT)));
        product.setCycleDisplayString(getNodeValue(node.get(CYCLE)));
        product.setTargetId(text(node.get(TARGET_ID)));

        if (service != null) {
            product.setName(getNodeValue(service.get(NAME)));
            product.setDescription(getNodeValue(service.get(DESCRIPTION)));
            String icon = getNodeValue(service.get(ICON_PATH));
            // Only a non-empty icon path marks the product as having a photo.
            if (!icon.isEmpty()) {
                product.setImagePath(icon);
                product.setPhotoExist(true);
            }
            JsonNode catalog = service.get(CATALOG);
            if (catalog != null && catalog.isObject()) {
                product.setCatalogId(text(catalog.get("Id")));
                product.setCurrencySymbol(text(catalog.get(CURRENCY_SYMBOL)));
                product.setCurrencyCode(text(catalog.get(CURRENCY_CODE)));
            }
        }
        // A currency given on the line itself wins over the catalog's.
        if (text(node.get(CURRENCY_SYMBOL)) != null) {
            product.setCurrencySymbol(text(node.get(CURRENCY_SYMBOL)));
        }
        return product;
    }

    /**
     * The price as plain decimal text, which the cart shows through BigDecimal; anything that is
     * not a number counts as 0.
     */
    private String price(JsonNode node) {
        String value = getNodeValue(node);
        try {
            // e.g. "12.50" stays "12.50" and "1E+3" becomes "1000". A missing price gives "",
            // which fails to parse and becomes "0".
            return new BigDecimal(value.trim()).toPlainString();
        } catch (NumberFormatException e) {
            return "0";
        }
    }

    /**
     * Text of a value node, or null when it is missing, JSON null, empty or the empty GUID.
     */
    private String text(JsonNode node) {
        String value = getNodeValue(node);
        // Treating Constants.EMPTY_ID as absent has two effects. A ParentItem holding it makes a
        // main item, and a ServiceId holding it falls back to the service's Id.
        if (value.isEmpty() || Constants.EMPTY_ID.equals(value)) {
            return null;
        }
        return value;
    }
}
