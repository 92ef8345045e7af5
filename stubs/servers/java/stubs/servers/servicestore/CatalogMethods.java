// Replacement for the product's Service Store / Service Desk server, used by the tests and the README's start
// command: the service methods of the service catalog (ServiceCatalogProductsTask, CategoriesProductsServiceClient,
// DashboardClient, CategoriesServiceClient, ServiceGetUserCatalogs, the product detail with its options, technical
// target and custom form).
package stubs.servers.servicestore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CatalogMethods {

    /** The app's Constants.EMPTY_ID: "no custom form". */
    static final String EMPTY_ID = "00000000-0000-0000-0000-000000000000";

    private CatalogMethods() {
    }

    static void register(ServiceStoreServer server) {
        server.addMethod("GetServices", new ServiceMethod() {
            @Override
            public ServiceReply call(ServiceCall call) {
                return services(call);
            }
        }, "POST");
        server.addMethod("CatalogCategories", new ServiceMethod() {
            @Override
            public ServiceReply call(ServiceCall call) {
                return categories(call);
            }
        }, "GET");
        server.addMethod("GetUserCatalogs", new ServiceMethod() {
            @Override
            public ServiceReply call(ServiceCall call) {
                return userCatalogs(call);
            }
        }, "GET");
        server.addMethod("ServiceDetails", new ServiceMethod() {
            @Override
            public ServiceReply call(ServiceCall call) {
                return serviceDetails(call);
            }
        }, "GET");
        server.addMethod("GetComputerTargetInfo", new ServiceMethod() {
            @Override
            public ServiceReply call(ServiceCall call) {
                return computerTargetInfo(call);
            }
        }, "POST");
        server.addMethod("GetAccountTargetInfo", new ServiceMethod() {
            @Override
            public ServiceReply call(ServiceCall call) {
                return accountTargetInfo(call);
            }
        }, "POST");
        final ServiceStoreServer formServer = server;
        server.addMethod("GetServiceFormUri", new ServiceMethod() {
            @Override
            public ServiceReply call(ServiceCall call) {
                return serviceFormUri(call, formServer.getUrl());
            }
        }, "POST");
        server.addMethod("CustomForm", new ServiceMethod() {
            @Override
            public ServiceReply call(ServiceCall call) throws Exception {
                return CustomFormPage.answer(call);
            }
        }, "GET", "POST");
    }

    /**
     * Body {"PageSize": n, "PageIndex": i, "CatalogId": id, "CategoryId": id, "OrderBy": "Field[, DESC]",
     * "UserCurrencyCode": code}, every field optional: the services of the catalog (none or empty: the default
     * catalog; else one the user may use) in the category or below it, ordered by a service attribute (default
     * ArticleID), one page of them (no PageSize: all). Prices stay in the catalog's currency.
     * Answer {"Services": [service, ...], "TotalCount": n, "PageIndex": i, "PageSize": n}.
     */
    static ServiceReply services(ServiceCall call) {
        JsonObject body = jsonObject(call);
        ServiceStoreModel model = call.getModel();

        Fragment catalog;
        String catalogId = text(body, "CatalogId");
        if (catalogId == null) {
            catalog = model.getDefaultCatalog();
            if (catalog == null) {
                throw new IllegalArgumentException("There is no default catalog");
            }
        } else {
            catalog = model.getFragment(ServiceStoreModel.CATALOG_TABLE, catalogId);
            if (catalog == null || !model.canUseCatalog(call.getUser(), catalog)) {
                throw new IllegalArgumentException("Unknown catalog " + catalogId);
            }
        }

        Fragment category = null;
        String categoryId = text(body, "CategoryId");
        if (categoryId != null) {
            category = model.getFragment(ServiceStoreModel.SERVICE_CATEGORY_TABLE, categoryId);
            if (category == null) {
                throw new IllegalArgumentException("Unknown category " + categoryId);
            }
        }

        List<Fragment> services = new ArrayList<Fragment>();
        for (Fragment service : model.getRows(ServiceStoreModel.SERVICE_TABLE)) {
            if (service.get("Catalog") == catalog
                    && (category == null || model.isInCategory((Fragment) service.get("Category"), category))) {
                services.add(service);
            }
        }
        sort(services, text(body, "OrderBy"));

        int total = services.size();
        Integer pageSize = integer(body, "PageSize");
        int pageIndex = integer(body, "PageIndex") == null ? 0 : integer(body, "PageIndex");
        if (pageIndex < 0 || (pageSize != null && pageSize <= 0)) {
            throw new IllegalArgumentException("PageSize must be positive and PageIndex not negative");
        }
        if (pageSize != null) {
            int from = (int) Math.min((long) pageIndex * pageSize, total);
            services = services.subList(from, Math.min(from + pageSize, total));
        }

        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Fragment service : services) {
            list.add(service(service));
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("Services", list);
        answer.put("TotalCount", total);
        answer.put("PageIndex", pageIndex);
        answer.put("PageSize", pageSize == null ? total : pageSize);
        return ServiceReply.json(answer);
    }

    /**
     * One service as ServiceCatalogParser reads it: {"Id", "ObjectId", "Name", "ServiceNumber", "ArticleID",
     * "Description", "DescriptionHTML", "IconPath", "Price", "PaymentMethodDisplayString", "CreatedDate",
     * "Catalog": {"Id", "Name", "CurrencyCode", "CurrencySymbol"}, "Category": {"Id", "Name"} or null,
     * "TargetType", "RequiredServicesCount": 0, "RequiredServices": [], "ChildServices": [],
     * "CombinedServiceType": 0, "IsPreselected", "IsMandatory", "IsAlternativeSet": false, "GroupName": "",
     * "CustomFormTypeID", "CustomFormTypeName", "CustomFormIsAllowed" (the service's CustomFormType, or EMPTY_ID,
     * "" and false)}.
     */
    static Map<String, Object> service(Fragment service) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("Id", service.getId());
        json.put("ObjectId", service.getObjectId());
        json.put("Name", service.get("Name"));
        json.put("ServiceNumber", service.get("ServiceNumber"));
        json.put("ArticleID", service.get("ArticleID"));
        json.put("Description", service.get("Description"));
        json.put("DescriptionHTML", service.get("DescriptionHTML"));
        json.put("IconPath", service.get("IconPath"));
        json.put("Price", service.get("Price"));
        json.put("PaymentMethodDisplayString", paymentDisplayString(service));
        json.put("CreatedDate", NewsMethods.jsonDate(service.get("CreatedDate")));
        json.put("Catalog", catalog((Fragment) service.get("Catalog")));
        Fragment category = (Fragment) service.get("Category");
        if (category == null) {
            json.put("Category", null);
        } else {
            Map<String, Object> categoryJson = new LinkedHashMap<String, Object>();
            categoryJson.put("Id", category.getId());
            categoryJson.put("Name", category.get("Name"));
            json.put("Category", categoryJson);
        }
        json.put("TargetType", ServiceStoreModel.intValue(service.get("TargetType")));
        json.put("RequiredServicesCount", 0);
        json.put("RequiredServices", new ArrayList<Object>());
        json.put("ChildServices", new ArrayList<Object>());
        json.put("CombinedServiceType", 0);
        json.put("IsPreselected", false);
        json.put("IsMandatory", false);
        json.put("IsAlternativeSet", false);
        json.put("GroupName", "");
        Fragment formType = (Fragment) service.get("CustomFormType");
        json.put("CustomFormTypeID", formType == null ? EMPTY_ID : formType.getId());
        json.put("CustomFormTypeName", formType == null ? "" : formType.get("Name"));
        json.put("CustomFormIsAllowed", formType != null);
        return json;
    }

    /** {"Id", "Name", "CurrencyCode", "CurrencySymbol"} */
    static Map<String, Object> catalog(Fragment catalog) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        Fragment currency = (Fragment) catalog.get("Currency");
        json.put("Id", catalog.getId());
        json.put("Name", catalog.get("Name"));
        json.put("CurrencyCode", currency == null ? null : currency.get("CurrencyCode"));
        json.put("CurrencySymbol", currency == null ? null : currency.get("CurrencySymbol"));
        return json;
    }

    /** "One-time payment", or the cycle: "Monthly", "Quarterly", "Semi-annually", "Annually", "Every n months". */
    static String paymentDisplayString(Fragment service) {
        int cycle = ServiceStoreModel.intValue(service.get("PaymentCycle"));
        switch (cycle) {
            case ServiceStoreModel.PAYMENT_ONE_TIME:
                return "One-time payment";
            case ServiceStoreModel.PAYMENT_MONTHLY:
                return "Monthly";
            case ServiceStoreModel.PAYMENT_QUARTERLY:
                return "Quarterly";
            case ServiceStoreModel.PAYMENT_SEMI_ANNUAL:
                return "Semi-annually";
            case ServiceStoreModel.PAYMENT_ANNUAL:
                return "Annually";
            default:
                return "Every " + cycle + " months";
        }
    }

    /** OrderBy "Attribute[, ASC|DESC]" (also "Attribute DESC"); an attribute no service has is refused. */
    private static void sort(List<Fragment> services, String orderBy) {
        String attribute = "ArticleID";
        boolean descending = false;
        if (orderBy != null) {
            String[] words = orderBy.replace(',', ' ').trim().split("\\s+");
            attribute = words[0];
            if (words.length > 2 || (words.length == 2 && !words[1].equalsIgnoreCase("asc")
                    && !words[1].equalsIgnoreCase("desc"))) {
                throw new IllegalArgumentException("Unsupported OrderBy: " + orderBy);
            }
            descending = words.length == 2 && words[1].equalsIgnoreCase("desc");
            for (Fragment service : services) {
                if (!service.has(attribute)) {
                    throw new IllegalArgumentException("OrderBy names no service attribute: " + orderBy);
                }
            }
        }
        final String key = attribute;
        final int sign = descending ? -1 : 1;
        Collections.sort(services, new Comparator<Fragment>() {
            @Override
            public int compare(Fragment a, Fragment b) {
                return sign * compareValues(a.get(key), b.get(key));
            }
        });
    }

    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
    }

    /**
     * {"Categories": [{"Id", "Name", "IconPath", "ChildCategories": [...]}, ...]}: the top-level categories, each
     * with its children (down to any depth).
     */
    static ServiceReply categories(ServiceCall call) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("Categories", categoryList(call.getModel(), null, 0));
        return ServiceReply.json(answer);
    }

    private static List<Map<String, Object>> categoryList(ServiceStoreModel model, Fragment parent, int depth) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        if (depth > model.getRows(ServiceStoreModel.SERVICE_CATEGORY_TABLE).size()) {
            return list;
        }
        for (Fragment category : model.getChildCategories(parent)) {
            Map<String, Object> json = new LinkedHashMap<String, Object>();
            json.put("Id", category.getId());
            json.put("Name", category.get("Name"));
            json.put("IconPath", category.get("IconPath"));
            json.put("ChildCategories", categoryList(model, category, depth + 1));
            list.add(json);
        }
        return list;
    }

    /**
     * GetUserCatalogs?id=userId (none: the caller): [{"Id", "Name", "CurrencyCode", "CurrencySymbol", "Ranking"},
     * ...], the catalogs assigned to that user by ranking; the default catalog is not among them (the app lists
     * it itself).
     */
    static ServiceReply userCatalogs(ServiceCall call) {
        ServiceStoreUser user = userById(call.getModel(), call.getParameter("id"), call.getUser());
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Fragment catalog : call.getModel().getAssignedCatalogs(user)) {
            Map<String, Object> json = catalog(catalog);
            json.put("Ranking", ServiceStoreModel.intValue(catalog.get("Ranking")));
            list.add(json);
        }
        return ServiceReply.json(list);
    }

    /**
     * ServiceDetails?id=serviceId: a service of a catalog that the caller may use, as in GetServices, with
     * "PaymentCycleDisplayString", "RatingsCount": 0, "Rate": 0, "InstallationService": null, "RequiredServices": []
     * and its options as "ChildServices" (see option).
     */
    static ServiceReply serviceDetails(ServiceCall call) {
        Fragment service = usableService(call, call.getParameter("id"));
        Map<String, Object> json = service(service);
        json.put("PaymentCycleDisplayString", cycleDisplayString(service));
        json.put("RatingsCount", 0);
        json.put("Rate", 0);
        json.put("AdditionalInstallationCharge", service.get("AdditionalInstallationCharge"));
        json.put("InstallationService", null);
        List<Map<String, Object>> options = new ArrayList<Map<String, Object>>();
        for (Fragment row : call.getModel().getServiceOptions(service)) {
            options.add(option(row));
        }
        json.put("ChildServices", options);
        return ServiceReply.json(json);
    }

    /**
     * One option as ProductDetailJsonParser reads a child service: {"ID", "ServiceName", "ServiceID" (its number),
     * "Description", "DescriptionHTML", "Price", "PaymentMethodDisplayString", "PaymentCycleDisplayString",
     * "RatingsCount": 0, "Rate": 0, "TargetType", "Catalog", "GroupName", "IsPreselected", "IsMandatory",
     * "IsAlternativeSet", "CombinedServiceType": 0, "AdditionalInstallationCharge", the custom form fields,
     * "ChildServices": [], "RequiredServices": [], "InstallationService": null}.
     */
    static Map<String, Object> option(Fragment row) {
        Fragment option = (Fragment) row.get("Option");
        Map<String, Object> service = service(option);
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("ID", option.getId());
        json.put("ServiceName", option.get("Name"));
        json.put("ServiceID", option.get("ServiceNumber"));
        for (String key : new String[]{"Description", "DescriptionHTML", "Price", "PaymentMethodDisplayString",
                "TargetType", "Catalog", "CombinedServiceType", "CustomFormTypeID", "CustomFormTypeName",
                "CustomFormIsAllowed", "RequiredServices", "ChildServices"}) {
            json.put(key, service.get(key));
        }
        json.put("PaymentCycleDisplayString", cycleDisplayString(option));
        json.put("RatingsCount", 0);
        json.put("Rate", 0);
        json.put("GroupName", row.get("GroupName"));
        json.put("IsPreselected", row.get("IsPreselected"));
        json.put("IsMandatory", row.get("IsMandatory"));
        json.put("IsAlternativeSet", row.get("IsAlternativeSet"));
        json.put("AdditionalInstallationCharge", option.get("AdditionalInstallationCharge"));
        json.put("InstallationService", null);
        return json;
    }

    /** "" for a one-time price, else the cycle ("Monthly", ...). */
    static String cycleDisplayString(Fragment service) {
        return ServiceStoreModel.intValue(service.get("PaymentCycle")) == ServiceStoreModel.PAYMENT_ONE_TIME ? ""
                : paymentDisplayString(service);
    }

    /** A service of a catalog that the caller may use; any other id is an IllegalArgumentException. */
    static Fragment usableService(ServiceCall call, String id) {
        Fragment service = id == null ? null : call.getModel().getFragment(ServiceStoreModel.SERVICE_TABLE, id.trim());
        if (service == null || !call.getModel().canUseCatalog(call.getUser(), (Fragment) service.get("Catalog"))) {
            throw new IllegalArgumentException("Unknown service " + id);
        }
        return service;
    }

    /**
     * Body {"ServiceId", "OrderRecipient"}: the recipient's computers that the service can be ordered for.
     * Answer {"InitialWhereClause" (a condition on SPSAssetClassBase that leaves out the states that the service
     * desk excludes), "ComputerName" and "ComputerTargetID" (the recipient's first computer, or null),
     * "ServiceIsAlreadyShoppedOrInstalled": 1 when the recipient's cart or orders hold the service, else 0}.
     */
    static ServiceReply computerTargetInfo(ServiceCall call) {
        JsonObject body = jsonObject(call);
        Fragment service = usableService(call, text(body, "ServiceId"));
        ServiceStoreUser recipient = userById(call.getModel(), text(body, "OrderRecipient"), call.getUser());
        List<Fragment> computers = call.getModel().getRowsOf(ServiceStoreModel.ASSET_TABLE, "AssignedUser", recipient);
        Object excluded = call.getModel().getRows(ServiceStoreModel.CONFIG_SERVICE_DESK).get(0)
                .get("ExcludeComputersWhereStatusIn");
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("InitialWhereClause", "(State IS NULL OR State NOT IN (" + excluded + ")) ");
        json.put("ComputerName", computers.isEmpty() ? null : computers.get(0).get("Name"));
        json.put("ComputerTargetID", computers.isEmpty() ? null : computers.get(0).getId());
        boolean shopped = false;
        for (Fragment line : call.getModel().getCartItems(recipient)) {
            shopped |= line.get("Service") == service;
        }
        List<Fragment> bookings = call.getModel().getRows(ServiceStoreModel.BOOKING_TABLE);
        for (Fragment booking : bookings == null ? new ArrayList<Fragment>() : bookings) {
            shopped |= booking.get("Service") == service
                    && ((Fragment) booking.get("Order")).get("Recipient") == recipient.getFragment();
        }
        json.put("ServiceIsAlreadyShoppedOrInstalled", shopped ? 1 : 0);
        return ServiceReply.json(json);
    }

    /**
     * Body {"ServiceId", "OrderRecipient"}: the recipient's accounts. Answer {"InitialWhereClause" (the accounts
     * that the recipient owns, on SPSAccountClassBase), "DefaultAccountName" and "DefaultAccount" (the first of
     * them, or null)}.
     */
    static ServiceReply accountTargetInfo(ServiceCall call) {
        JsonObject body = jsonObject(call);
        usableService(call, text(body, "ServiceId"));
        ServiceStoreUser recipient = userById(call.getModel(), text(body, "OrderRecipient"), call.getUser());
        List<Fragment> accounts = call.getModel().getRowsOf(ServiceStoreModel.ACCOUNT_TABLE, "Owner", recipient);
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("InitialWhereClause", "Owner = '" + recipient.getId() + "'");
        json.put("DefaultAccountName", accounts.isEmpty() ? null : accounts.get(0).get("DisplayName"));
        json.put("DefaultAccount", accounts.isEmpty() ? null : accounts.get(0).getId());
        return ServiceReply.json(json);
    }

    /**
     * Body {"ServiceId", "EntityTypeId" (the form type), "RecipientId", ...}: the address of the service's custom
     * form page as a JSON string, serverUrl + "SPS/CustomForm?ServiceID=&ObjectTypeID=&OrderReciptientId=". A
     * service without that form type is refused.
     */
    static ServiceReply serviceFormUri(ServiceCall call, String serverUrl) {
        JsonObject body = jsonObject(call);
        Fragment service = usableService(call, text(body, "ServiceId"));
        Fragment formType = CustomFormPage.formType(service, text(body, "EntityTypeId"));
        ServiceStoreUser recipient = userById(call.getModel(), text(body, "RecipientId"), call.getUser());
        return ServiceReply.json(serverUrl + "SPS/CustomForm?ServiceID=" + service.getId() + "&ObjectTypeID="
                + formType.getId() + "&OrderReciptientId=" + recipient.getId());
    }

    /** The user whose UserFragmentId is given; none or empty: the fallback; unknown: IllegalArgumentException. */
    static ServiceStoreUser userById(ServiceStoreModel model, String id, ServiceStoreUser fallback) {
        if (id == null || id.trim().isEmpty()) {
            return fallback;
        }
        for (ServiceStoreUser user : model.getUsers()) {
            if (user.getId().equalsIgnoreCase(id.trim())) {
                return user;
            }
        }
        throw new IllegalArgumentException("Unknown user " + id);
    }

    /** The body as a JSON object; an empty body counts as {}. */
    static JsonObject jsonObject(ServiceCall call) {
        if (call.getBody() == null || call.getBody().trim().isEmpty()) {
            return new JsonObject();
        }
        JsonElement body = call.getJsonBody();
        if (!body.isJsonObject()) {
            throw new IllegalArgumentException("Expected a JSON object");
        }
        return body.getAsJsonObject();
    }

    /** A text field of the body; missing, null or blank: null. */
    static String text(JsonObject body, String name) {
        JsonElement value = body.get(name);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        if (!value.isJsonPrimitive()) {
            throw new IllegalArgumentException(name + " must be a value, got " + value);
        }
        String text = value.getAsString().trim();
        return text.isEmpty() ? null : text;
    }

    /** A whole number field of the body; missing or null: null. */
    static Integer integer(JsonObject body, String name) {
        String text = text(body, name);
        if (text == null) {
            return null;
        }
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(name + " must be a whole number, got " + text);
        }
    }
}
