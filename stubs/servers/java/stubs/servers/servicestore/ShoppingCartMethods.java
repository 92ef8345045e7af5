// Replacement for the product's Service Store / Service Desk server, used by the tests and the README's start
// command: the shopping cart service methods (ShoppingCartClient: the cart, AddServices, RemoveItems) and the order
// that CreateOrderTask places from the cart.
package stubs.servers.servicestore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ShoppingCartMethods {

    private ShoppingCartMethods() {
    }

    static void register(ServiceStoreServer server) {
        server.addMethod("ShoppingCart", new ServiceMethod() {
            @Override
            public ServiceReply call(ServiceCall call) {
                return shoppingCart(call);
            }
        }, "POST");
        server.addMethod("AddServices", new ServiceMethod() {
            @Override
            public ServiceReply call(ServiceCall call) {
                return addServices(call);
            }
        }, "POST");
        server.addMethod("RemoveItems", new ServiceMethod() {
            @Override
            public ServiceReply call(ServiceCall call) {
                return removeItems(call);
            }
        }, "POST");
        server.addMethod("CreateOrder", new ServiceMethod() {
            @Override
            public ServiceReply call(ServiceCall call) {
                return createOrder(call);
            }
        }, "POST");
    }

    /**
     * Body {"UserId": id, "OrderRecipientId": id, "CostsCurrencyCode": code, "ClientView": 1}, every field
     * optional: the cart of the user named by UserId (none: the caller). Prices stay in the catalogs' currency.
     * Answer {"Items": [item, ...], "CostInfo": {...}}; see item and costInfo.
     */
    static ServiceReply shoppingCart(ServiceCall call) {
        JsonObject body = CatalogMethods.jsonObject(call);
        ServiceStoreUser owner = CatalogMethods.userById(call.getModel(), CatalogMethods.text(body, "UserId"),
                call.getUser());
        return shoppingCart(call.getModel(), owner);
    }

    private static ServiceReply shoppingCart(ServiceStoreModel model, ServiceStoreUser owner) {
        List<Fragment> lines = model.getCartItems(owner);
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Fragment line : lines) {
            items.add(item(line));
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("Items", items);
        answer.put("CostInfo", costInfo(lines));
        return ServiceReply.json(answer);
    }

    /**
     * One cart line as ShopingCartJsonParser reads it (the fields of the app's ShoppingCartItem, plus the
     * ordered service): {"ID", "ServiceId", "ParentItem", "ParentServiceId", "Amount", "Price" (one piece),
     * "PaymentDisplayString", "CycleDisplayString", "CurrencySymbol", "AddedAsRequired", "IsAdditionalService",
     * "IsCombinedService", "ChangeOrderAmountAllowed", "RemoveAllowed", "CombinedServiceAdditionalCharge",
     * "CombinedServicePriceType", "CombinedServicePriceTypeString", "Comment", "FormId" and "FormObjectId" (the
     * filled custom form's type and id), "TargetId", "Service": {"Id", "Name", "Description", "IconPath", "AdditionalInstallationCharge",
     * "Catalog": {"Id", "Name", "CurrencyCode", "CurrencySymbol"}}}. Missing ids are the empty GUID.
     */
    static Map<String, Object> item(Fragment line) {
        Fragment service = (Fragment) line.get("Service");
        Fragment parent = line.get("ParentItem") instanceof Fragment ? (Fragment) line.get("ParentItem") : null;
        Fragment parentService = parent == null ? null : (Fragment) parent.get("Service");
        Map<String, Object> catalog = CatalogMethods.catalog((Fragment) service.get("Catalog"));
        int cycle = ServiceStoreModel.intValue(service.get("PaymentCycle"));

        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("ID", line.getId());
        json.put("ServiceId", service.getId());
        json.put("ParentItem", parent == null ? CatalogMethods.EMPTY_ID : parent.getId());
        json.put("ParentServiceId", parentService == null ? CatalogMethods.EMPTY_ID : parentService.getId());
        json.put("Amount", ServiceStoreModel.intValue(line.get("Amount")));
        json.put("Price", number(service.get("Price")));
        json.put("PaymentDisplayString", cycle == ServiceStoreModel.PAYMENT_ONE_TIME ? "One-time payment"
                : "Recurring payment");
        json.put("CycleDisplayString", cycle == ServiceStoreModel.PAYMENT_ONE_TIME ? ""
                : CatalogMethods.paymentDisplayString(service));
        json.put("CurrencySymbol", catalog.get("CurrencySymbol"));
        json.put("AddedAsRequired", Boolean.TRUE.equals(line.get("AddedAsRequired")));
        json.put("IsAdditionalService", false);
        json.put("IsCombinedService", false);
        json.put("ChangeOrderAmountAllowed", true);
        json.put("RemoveAllowed", !Boolean.TRUE.equals(line.get("AddedAsRequired")));
        json.put("CombinedServiceAdditionalCharge", 0);
        json.put("CombinedServicePriceType", 0);
        json.put("CombinedServicePriceTypeString", "");
        json.put("Comment", line.get("Comment"));
        Fragment form = (Fragment) line.get("FormObject");
        json.put("FormId", form == null ? CatalogMethods.EMPTY_ID : ((Fragment) form.get("FormType")).getId());
        json.put("FormObjectId", form == null ? CatalogMethods.EMPTY_ID : form.getId());
        json.put("TargetId", line.get("TargetId") == null ? CatalogMethods.EMPTY_ID : line.get("TargetId"));

        Map<String, Object> serviceJson = new LinkedHashMap<String, Object>();
        serviceJson.put("Id", service.getId());
        serviceJson.put("Name", service.get("Name"));
        serviceJson.put("Description", service.get("Description"));
        serviceJson.put("IconPath", service.get("IconPath"));
        serviceJson.put("AdditionalInstallationCharge", number(service.get("AdditionalInstallationCharge")));
        serviceJson.put("Catalog", catalog);
        json.put("Service", serviceJson);
        return json;
    }

    /**
     * Body [{"ServiceId", "ParentServiceId", "FormObjectId", "Amount", "AddedAsRequired", "TargetId", ...}, ...]: adds
     * each service (of a catalog that the caller may use) to the caller's cart. A line goes below the line of its
     * ParentServiceId (the newest cart line of that service, which may come earlier in the same body); a
     * FormObjectId that names a filled form of the service is kept with the line. Answers the cart as ShoppingCart.
     */
    static ServiceReply addServices(ServiceCall call) {
        JsonElement body = call.getJsonBody();
        if (!body.isJsonArray()) {
            throw new IllegalArgumentException("Expected a JSON array of services");
        }
        ServiceStoreModel model = call.getModel();
        List<Fragment> services = new ArrayList<Fragment>();
        for (JsonElement element : body.getAsJsonArray()) {
            if (!element.isJsonObject()) {
                throw new IllegalArgumentException("Expected a service object, got " + element);
            }
            services.add(CatalogMethods.usableService(call, CatalogMethods.text(element.getAsJsonObject(), "ServiceId")));
        }
        synchronized (model) {
            for (int i = 0; i < services.size(); i++) {
                JsonObject item = body.getAsJsonArray().get(i).getAsJsonObject();
                Integer amount = CatalogMethods.integer(item, "Amount");
                String required = CatalogMethods.text(item, "AddedAsRequired");
                String formId = CatalogMethods.text(item, "FormObjectId");
                Fragment form = formId == null ? null : model.getFragment(ServiceStoreModel.FORM_TABLE, formId);
                Fragment line = model.addCartItem(call.getUser(), services.get(i), amount == null ? 1 : amount)
                        .set("AddedAsRequired", "1".equals(required) || "true".equalsIgnoreCase(required))
                        .set("TargetId", id(CatalogMethods.text(item, "TargetId")))
                        .set("FormObject", form != null && form.get("Service") == services.get(i) ? form : null);
                String parentService = id(CatalogMethods.text(item, "ParentServiceId"));
                for (Fragment other : model.getCartItems(call.getUser())) {
                    if (other != line && ((Fragment) other.get("Service")).getId().equalsIgnoreCase(parentService)) {
                        line.set("ParentItem", other);
                    }
                }
            }
        }
        return shoppingCart(call.getModel(), call.getUser());
    }

    /** An id, or null for none or the empty GUID. */
    private static String id(String text) {
        return text == null || text.equals(CatalogMethods.EMPTY_ID) ? null : text;
    }

    /**
     * Body ["lineId", ...]: removes those lines of the caller's cart and the lines below them; an id that is not
     * a line of the caller's cart is refused, and nothing is removed. Answers the cart as ShoppingCart.
     */
    static ServiceReply removeItems(ServiceCall call) {
        JsonElement body = call.getJsonBody();
        if (!body.isJsonArray()) {
            throw new IllegalArgumentException("Expected a JSON array of cart line ids");
        }
        ServiceStoreModel model = call.getModel();
        synchronized (model) {
            List<String> ids = new ArrayList<String>();
            for (JsonElement id : body.getAsJsonArray()) {
                Fragment line = model.getFragment(ServiceStoreModel.CART_ITEM_TABLE,
                        id.isJsonPrimitive() ? id.getAsString() : "");
                if (line == null || line.get("User") != call.getUser().getFragment()) {
                    throw new IllegalArgumentException("Not a line of your shopping cart: " + id);
                }
                ids.add(line.getId());
            }
            for (String id : ids) {
                model.removeCartItem(call.getUser(), id);
            }
        }
        return shoppingCart(model, call.getUser());
    }

    /**
     * Body {"UserId", "OrderRecipientId" (none: the caller), "Comments", "DeliveryAddress": {"Street", "ZipCode",
     * "City"} or none, "CostsCurrencyCode"}: orders the cart of UserId (none: the caller) for the recipient, which
     * empties the cart. An empty cart is refused. Answer {"OrderObjectId", "TicketNumber"}.
     */
    static ServiceReply createOrder(ServiceCall call) {
        JsonObject body = CatalogMethods.jsonObject(call);
        ServiceStoreModel model = call.getModel();
        ServiceStoreUser requester = CatalogMethods.userById(model, CatalogMethods.text(body, "UserId"), call.getUser());
        ServiceStoreUser recipient = CatalogMethods.userById(model, CatalogMethods.text(body, "OrderRecipientId"),
                call.getUser());
        JsonObject address = body.has("DeliveryAddress") && body.get("DeliveryAddress").isJsonObject()
                ? body.getAsJsonObject("DeliveryAddress") : new JsonObject();
        Fragment order = model.placeOrder(requester, recipient, CatalogMethods.text(body, "Comments"),
                CatalogMethods.text(address, "Street"), CatalogMethods.text(address, "ZipCode"),
                CatalogMethods.text(address, "City"));
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("OrderObjectId", order.getObjectId());
        answer.put("TicketNumber", order.get("TicketNumber"));
        return ServiceReply.json(answer);
    }

    /**
     * {"TotalPurchase", "TotalInstallationCosts", "MonthlyRecurringCosts", "QuarterlyRecurringCosts",
     * "SemiAnnualRecurringCosts", "AnnualRecurringCosts", "TotalRecurringCostsInOneYear"}: price times amount
     * summed by payment cycle (one-time prices count as purchase), installation charges times amount, and the
     * recurring costs of one year. Always all seven numbers, 0 for an empty cart.
     */
    static Map<String, Object> costInfo(List<Fragment> lines) {
        BigDecimal purchase = BigDecimal.ZERO;
        BigDecimal installation = BigDecimal.ZERO;
        BigDecimal monthly = BigDecimal.ZERO;
        BigDecimal quarterly = BigDecimal.ZERO;
        BigDecimal semiAnnual = BigDecimal.ZERO;
        BigDecimal annual = BigDecimal.ZERO;
        BigDecimal perYear = BigDecimal.ZERO;
        for (Fragment line : lines) {
            Fragment service = (Fragment) line.get("Service");
            BigDecimal amount = BigDecimal.valueOf(ServiceStoreModel.intValue(line.get("Amount")));
            BigDecimal cost = BigDecimal.valueOf(number(service.get("Price"))).multiply(amount);
            installation = installation.add(
                    BigDecimal.valueOf(number(service.get("AdditionalInstallationCharge"))).multiply(amount));
            int cycle = ServiceStoreModel.intValue(service.get("PaymentCycle"));
            if (cycle <= ServiceStoreModel.PAYMENT_ONE_TIME) {
                purchase = purchase.add(cost);
                continue;
            }
            if (cycle == ServiceStoreModel.PAYMENT_MONTHLY) {
                monthly = monthly.add(cost);
            } else if (cycle == ServiceStoreModel.PAYMENT_QUARTERLY) {
                quarterly = quarterly.add(cost);
            } else if (cycle == ServiceStoreModel.PAYMENT_SEMI_ANNUAL) {
                semiAnnual = semiAnnual.add(cost);
            } else if (cycle == ServiceStoreModel.PAYMENT_ANNUAL) {
                annual = annual.add(cost);
            }
            perYear = perYear.add(cost.multiply(BigDecimal.valueOf(12)).divide(BigDecimal.valueOf(cycle),
                    2, BigDecimal.ROUND_HALF_UP));
        }
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("TotalPurchase", purchase);
        json.put("TotalInstallationCosts", installation);
        json.put("MonthlyRecurringCosts", monthly);
        json.put("QuarterlyRecurringCosts", quarterly);
        json.put("SemiAnnualRecurringCosts", semiAnnual);
        json.put("AnnualRecurringCosts", annual);
        json.put("TotalRecurringCostsInOneYear", perYear);
        return json;
    }

    private static double number(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }
}
