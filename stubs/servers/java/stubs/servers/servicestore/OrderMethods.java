// Replacement for the product's Service Store / Service Desk server, used by the tests and the README's start
// command: the order service methods behind the catalog's Orders, Services and Approvals tabs (OpenOrdersClient,
// CatalogActionsClient, ServiceCatalogClient's bookings, ApprovalsServiceClient and its approve and decline calls).
package stubs.servers.servicestore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class OrderMethods {

    private OrderMethods() {
    }

    static void register(ServiceStoreServer server) {
        String[] names = {"GetRequesterOrders", "BuildProgressChainForOrder", "RemindOrderDeciders", "WithdrawOrder",
                "AcceptOrder", "DenyOrder", "getBookings", "BuildProgressChainForBooking", "WithdrawBooking",
                "AcceptBooking", "DenyBooking", "CreateRepairOrder", "PrepareUninstallShoppingCart",
                "CreateUninstallOrder", "GetDeciderOrders", "ApproveOrder", "DeclineOrder"};
        for (final String name : names) {
            server.addMethod(name, new ServiceMethod() {
                @Override
                public ServiceReply call(ServiceCall call) {
                    synchronized (call.getModel()) {
                        return OrderMethods.call(name, call);
                    }
                }
            }, "POST");
        }
    }

    private static ServiceReply call(String name, ServiceCall call) {
        ServiceStoreModel model = call.getModel();
        ServiceStoreUser user = call.getUser();
        if (name.startsWith("BuildProgressChainFor")) {
            // The body is the order's or booking's Expression-ObjectID as a JSON string.
            String id = call.getJsonBody().getAsString();
            Fragment booking = name.endsWith("Booking") ? find(model, ServiceStoreModel.BOOKING_TABLE, id) : null;
            Fragment order = booking != null ? (Fragment) booking.get("Order") : find(model, ServiceStoreModel.ORDER_TABLE, id);
            return ServiceReply.json(progressChain(model, order, booking));
        }
        if (name.equals("PrepareUninstallShoppingCart")) {
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            for (Fragment booking : bookings(model, call.getJsonBody())) {
                if (!model.canOrderFor(booking, ServiceStoreModel.ORDER_TYPE_UNINSTALL)) {
                    throw new IllegalArgumentException("The service cannot be returned: " + booking.getObjectId());
                }
                items.add(booking(model, booking, user, false));
            }
            Map<String, Object> answer = new LinkedHashMap<String, Object>();
            answer.put("Items", items);
            return ServiceReply.json(answer);
        }
        JsonObject body = CatalogMethods.jsonObject(call);
        String comments = CatalogMethods.text(body, "Comments");
        Integer rate = CatalogMethods.integer(body, "Rate");
        if (name.equals("GetRequesterOrders") || name.equals("GetDeciderOrders") || name.equals("getBookings")) {
            return list(name, call, body);
        } else if (name.equals("RemindOrderDeciders")) {
            model.remindDeciders(user, find(model, ServiceStoreModel.ORDER_TABLE, CatalogMethods.text(body, "ObjectId")), comments);
        } else if (name.equals("WithdrawOrder")) {
            model.withdrawOrder(user, find(model, ServiceStoreModel.ORDER_TABLE, CatalogMethods.text(body, "ObjectId")), comments);
        } else if (name.equals("AcceptOrder") || name.equals("DenyOrder")) {
            model.acceptOrder(user, find(model, ServiceStoreModel.ORDER_TABLE, CatalogMethods.text(body, "Id")),
                    name.equals("AcceptOrder") ? ServiceStoreModel.DECISION_YES : ServiceStoreModel.DECISION_NO,
                    rate == null ? 0 : rate, comments);
        } else if (name.equals("WithdrawBooking")) {
            model.withdrawBooking(user, find(model, ServiceStoreModel.BOOKING_TABLE, CatalogMethods.text(body, "ObjectId")));
        } else if (name.equals("AcceptBooking") || name.equals("DenyBooking")) {
            // The denial's reason comes as Message.
            model.acceptBooking(user, find(model, ServiceStoreModel.BOOKING_TABLE, CatalogMethods.text(body, "Id")),
                    name.equals("AcceptBooking") ? ServiceStoreModel.DECISION_YES : ServiceStoreModel.DECISION_NO,
                    rate == null ? 0 : rate, name.equals("AcceptBooking") ? comments : CatalogMethods.text(body, "Message"));
        } else if (name.equals("CreateRepairOrder") || name.equals("CreateUninstallOrder")) {
            Fragment order = model.orderFor(user, bookings(model, body.get("BookingIds")), name.equals("CreateRepairOrder")
                    ? ServiceStoreModel.ORDER_TYPE_REPAIR : ServiceStoreModel.ORDER_TYPE_UNINSTALL).get(0);
            Map<String, Object> answer = new LinkedHashMap<String, Object>();
            answer.put("OrderObjectId", order.getObjectId());
            answer.put("TicketNumber", order.get("TicketNumber"));
            return ServiceReply.json(answer);
        } else {
            // ApproveOrder names the bookings by their ID (FragmentID), DeclineOrder by their Expression-ObjectID.
            Fragment order = find(model, ServiceStoreModel.ORDER_TABLE, CatalogMethods.text(body, "OrderObjectId"));
            boolean approve = name.equals("ApproveOrder");
            List<Fragment> decided = new ArrayList<Fragment>();
            JsonElement ids = body.get("DecideBookings");
            for (JsonElement id : ids != null && ids.isJsonArray() ? ids.getAsJsonArray() : new com.google.gson.JsonArray()) {
                Fragment booking = approve ? model.getFragment(ServiceStoreModel.BOOKING_TABLE, id.getAsString())
                        : model.getFragmentByObjectId(ServiceStoreModel.BOOKING_TABLE, id.getAsString());
                if (booking == null) {
                    throw new IllegalArgumentException("Unknown booking " + id);
                }
                decided.add(booking);
            }
            model.decide(user, order, decided, approve ? ServiceStoreModel.DECISION_YES : ServiceStoreModel.DECISION_NO,
                    comments);
        }
        return ServiceReply.json(Boolean.TRUE);
    }

    /**
     * GetRequesterOrders: the orders that the user (UserId, none: the caller) requested, or only the one of
     * OrderObjectId. GetDeciderOrders: the orders that the caller decides on whose fields the Filter condition
     * (e.g. "T(SPSCommonClassBase).State = 1040") accepts. getBookings: the user's install bookings that are not
     * cancelled (withdrawn or declined), as services with their options, or all those of OrderObjectId; the
     * WhereExpression that the app sends says the same and is not read. Newest first, one page (PageSize,
     * PageIndex): {"Orders" or "Bookings": [...], "TotalCount": n}.
     */
    private static ServiceReply list(String name, ServiceCall call, JsonObject body) {
        ServiceStoreModel model = call.getModel();
        ServiceStoreUser user = CatalogMethods.userById(model, CatalogMethods.text(body, "UserId"), call.getUser());
        String only = CatalogMethods.text(body, "OrderObjectId");
        List<Fragment> rows = new ArrayList<Fragment>();
        if (name.equals("GetDeciderOrders")) {
            String filter = CatalogMethods.text(body, "Filter");
            Set<Object> accepted = new HashSet<Object>();
            for (Map<String, Object> row : new FragmentQuery(model).run(ServiceStoreModel.ORDER_TABLE, filter, "ID as id",
                    null, null, null)) {
                accepted.add(row.get("id"));
            }
            for (Fragment order : model.getDeciderOrders(call.getUser())) {
                if (accepted.contains(order.getId())) {
                    rows.add(order);
                }
            }
        } else if (name.equals("GetRequesterOrders")) {
            for (Fragment order : model.getOrders(user)) {
                if (only == null || order.getObjectId().equalsIgnoreCase(only)) {
                    rows.add(order);
                }
            }
        } else {
            List<Fragment> bookings = model.getRows(ServiceStoreModel.BOOKING_TABLE);
            for (int i = bookings.size() - 1; i >= 0; i--) {
                Fragment booking = bookings.get(i);
                Fragment order = (Fragment) booking.get("Order");
                if (order.get("Recipient") == user.getFragment() && booking.get("ParentItem") == null
                        && ServiceStoreModel.intValue(order.get("OrderType")) == ServiceStoreModel.ORDER_TYPE_INSTALL
                        && (only == null ? ServiceStoreModel.intValue(booking.get("ProvisioningStatus"))
                        != ServiceStoreModel.PROVISIONING_CANCELLED : order.getObjectId().equalsIgnoreCase(only))) {
                    rows.add(booking);
                }
            }
        }
        int total = rows.size();
        Integer pageSize = CatalogMethods.integer(body, "PageSize");
        int pageIndex = CatalogMethods.integer(body, "PageIndex") == null ? 0 : CatalogMethods.integer(body, "PageIndex");
        if (pageIndex < 0 || (pageSize != null && pageSize <= 0)) {
            throw new IllegalArgumentException("PageSize must be positive and PageIndex not negative");
        }
        if (pageSize != null) {
            int from = (int) Math.min((long) pageIndex * pageSize, total);
            rows = rows.subList(from, Math.min(from + pageSize, total));
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Fragment row : rows) {
            list.add(name.equals("getBookings") ? booking(model, row, call.getUser(), true) : order(model, row, call.getUser()));
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put(name.equals("getBookings") ? "Bookings" : "Orders", list);
        answer.put("TotalCount", total);
        return ServiceReply.json(answer);
    }

    /**
     * An order as JsonOpenOrderParser and ApprovalsJsonParser read it: {"OrderObjectId", "TicketNumber",
     * "CostCenterID", "CostCenterName", "RequestorID", "RequesterName", "RecipientName", "OrderType",
     * "OrderTypeDisplayString", "Reason" (the requester's comments), "State", "StateDisplayString", "CreatedDate",
     * "DecidedDate", "AnnualRecurringCosts", "Costs" (ShoppingCartMethods.costInfo), "Bookings": [booking, ...]}.
     */
    static Map<String, Object> order(ServiceStoreModel model, Fragment order, ServiceStoreUser user) {
        List<Fragment> bookings = model.getBookings(order);
        Map<String, Object> costs = ShoppingCartMethods.costInfo(bookings);
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("OrderObjectId", order.getObjectId());
        json.put("TicketNumber", order.get("TicketNumber"));
        json.put("CostCenterID", null);
        json.put("CostCenterName", null);
        json.put("RequestorID", ((Fragment) order.get("Requester")).getId());
        json.put("RequesterName", name(order.get("Requester")));
        json.put("RecipientName", name(order.get("Recipient")));
        json.put("OrderType", order.get("OrderType"));
        json.put("OrderTypeDisplayString", typeDisplay(ServiceStoreModel.intValue(order.get("OrderType"))));
        json.put("Reason", order.get("Comments"));
        json.put("Comments", order.get("Comments"));
        json.put("State", order.get("State"));
        json.put("StateDisplayString", stateDisplay(ServiceStoreModel.intValue(order.get("State"))));
        json.put("CreatedDate", NewsMethods.jsonDate(order.get("CreatedDate")));
        json.put("DecidedDate", NewsMethods.jsonDate(order.get("DecidedDate")));
        json.put("AnnualRecurringCosts", costs.get("AnnualRecurringCosts"));
        json.put("Costs", costs);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Fragment booking : bookings) {
            if (booking.get("ParentItem") == null) {
                list.add(booking(model, booking, user, false));
            }
        }
        json.put("Bookings", list);
        return json;
    }

    /**
     * A booking with its options ("ChildServices"), as ProductJsonParser and JsonWorkplaceParser read it: ids
     * ("BookingID" and "FragmentID" its ID, "ObjectID", "OrderID" the order's Expression-ObjectID), the service
     * ("ServiceID", "ServiceIDString", "ServiceName", "ServiceImagePath", "Price", "CurrencySymbol", "CurrencyCode",
     * "PaymentString", "AdditionalInstallationCharge", "Service": {..., "IsMandatory", "Catalog"}), "OrderAmount",
     * "ParentBookingId", the order ("OrderTicketNumber", "OrderRequestorName", "OrderType", "OrderState",
     * "CreatedDate"), "ApprovalStatus", "AcceptanceStatus", "AllowedForDecision" (for the user), "IsRepairAllowed"
     * and "IsReturnAllowed" (withOrderActions, else false).
     */
    static Map<String, Object> booking(ServiceStoreModel model, Fragment booking, ServiceStoreUser user,
                                       boolean withOrderActions) {
        Fragment service = (Fragment) booking.get("Service");
        Fragment order = (Fragment) booking.get("Order");
        Fragment parent = (Fragment) booking.get("ParentItem");
        Map<String, Object> catalog = CatalogMethods.catalog((Fragment) service.get("Catalog"));
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("BookingID", booking.getId());
        json.put("FragmentID", booking.getId());
        json.put("ObjectID", booking.getObjectId());
        json.put("OrderID", order.getObjectId());
        json.put("ServiceID", service.getId());
        json.put("ServiceIDString", service.get("ServiceNumber"));
        json.put("ServiceName", service.get("Name"));
        json.put("ServiceImagePath", service.get("IconPath") == null ? "" : service.get("IconPath"));
        json.put("Price", service.get("Price"));
        json.put("CurrencySymbol", catalog.get("CurrencySymbol"));
        json.put("CurrencyCode", catalog.get("CurrencyCode"));
        json.put("PaymentString", CatalogMethods.paymentDisplayString(service));
        json.put("AdditionalInstallationCharge", service.get("AdditionalInstallationCharge"));
        json.put("OrderAmount", ServiceStoreModel.intValue(booking.get("Amount")));
        json.put("ParentBookingId", parent == null ? null : parent.getId());
        json.put("OrderTicketNumber", order.get("TicketNumber"));
        json.put("OrderRequestorName", name(order.get("Requester")));
        json.put("OrderType", order.get("OrderType"));
        json.put("OrderState", order.get("State"));
        json.put("CreatedDate", NewsMethods.jsonDate(order.get("CreatedDate")));
        json.put("ApprovalStatus", ServiceStoreModel.intValue(booking.get("ApprovalStatus")));
        json.put("AcceptanceStatus", ServiceStoreModel.intValue(booking.get("AcceptanceStatus")));
        json.put("AllowedForDecision", model.canDecide(user, booking));
        json.put("IsRepairAllowed", withOrderActions && model.canOrderFor(booking, ServiceStoreModel.ORDER_TYPE_REPAIR));
        json.put("IsReturnAllowed", withOrderActions && model.canOrderFor(booking, ServiceStoreModel.ORDER_TYPE_UNINSTALL));
        Map<String, Object> serviceJson = new LinkedHashMap<String, Object>();
        serviceJson.put("Id", service.getId());
        serviceJson.put("Description", service.get("Description"));
        serviceJson.put("DescriptionHTML", service.get("DescriptionHTML"));
        serviceJson.put("IconPath", service.get("IconPath"));
        serviceJson.put("InstallationChargeTypeDisplayString", "");
        serviceJson.put("IsMandatory", model.isMandatory(booking));
        serviceJson.put("Catalog", catalog);
        json.put("Service", serviceJson);
        List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
        for (Fragment child : model.getBookings(order)) {
            if (child.get("ParentItem") == booking) {
                children.add(booking(model, child, user, withOrderActions));
            }
        }
        json.put("ChildServices", children);
        return json;
    }

    /**
     * The steps of an order, or of one of its bookings, as ProgressChainJsonParser reads them: {"Title",
     * "ImageSkinID", "Text1" (who, or why), "Text2" (Done, Pending, Approved, Declined, Withdrawn, Delivered,
     * Accepted, Denied, or empty for a step not reached), "CreatedDate" ("/Date(ms+0000)/" or null),
     * "IsActiveStep" (the pending step, else the last one reached), "ChildItems": []}.
     */
    static List<Map<String, Object>> progressChain(ServiceStoreModel model, Fragment order, Fragment booking) {
        int state = ServiceStoreModel.intValue(order.get("State"));
        int approval;
        boolean cancelled;
        boolean delivered;
        int acceptance;
        if (booking != null) {
            approval = ServiceStoreModel.intValue(booking.get("ApprovalStatus"));
            cancelled = ServiceStoreModel.intValue(booking.get("ProvisioningStatus")) == ServiceStoreModel.PROVISIONING_CANCELLED;
            delivered = ServiceStoreModel.intValue(booking.get("ProvisioningStatus")) == ServiceStoreModel.PROVISIONING_DELIVERED;
            acceptance = ServiceStoreModel.intValue(booking.get("AcceptanceStatus"));
        } else {
            approval = state == ServiceStoreModel.ORDER_STATE_DECLINED ? ServiceStoreModel.DECISION_NO
                    : state == ServiceStoreModel.ORDER_STATE_OPEN || order.get("DecidedDate") == null
                    ? ServiceStoreModel.DECISION_NONE : ServiceStoreModel.DECISION_YES;
            cancelled = state == ServiceStoreModel.ORDER_STATE_DECLINED || state == ServiceStoreModel.ORDER_STATE_WITHDRAWN;
            delivered = state == ServiceStoreModel.ORDER_STATE_PROVISIONED || state == ServiceStoreModel.ORDER_STATE_FULFILLED
                    || state == ServiceStoreModel.ORDER_STATE_ACCEPTANCE_DENIED;
            acceptance = state == ServiceStoreModel.ORDER_STATE_FULFILLED ? ServiceStoreModel.DECISION_YES
                    : state == ServiceStoreModel.ORDER_STATE_ACCEPTANCE_DENIED ? ServiceStoreModel.DECISION_NO
                    : ServiceStoreModel.DECISION_NONE;
        }
        String decider = name(model.getDecider(order));
        int reminders = ServiceStoreModel.intValue(order.get("Reminders"));
        String approvalText = approval == ServiceStoreModel.DECISION_NO && order.get("DecisionComments") != null
                ? decider + ": " + order.get("DecisionComments")
                : decider + (reminders > 0 ? ", reminded " + reminders + " time" + (reminders > 1 ? "s" : "") : "");
        String[][] steps = {
                {"Ordered", "by " + name(order.get("Requester")), "Done"},
                {"Approval", approvalText, approval == ServiceStoreModel.DECISION_YES ? "Approved"
                        : approval == ServiceStoreModel.DECISION_NO ? "Declined" : cancelled ? "Withdrawn" : "Pending"},
                {"Delivery", "Service desk", approval != ServiceStoreModel.DECISION_YES ? "" : delivered ? "Delivered"
                        : cancelled ? "Withdrawn" : "Pending"},
                {"Acceptance", order.get("ClosingComments") == null ? name(order.get("Recipient"))
                        : String.valueOf(order.get("ClosingComments")), !delivered ? ""
                        : acceptance == ServiceStoreModel.DECISION_YES ? "Accepted"
                        : acceptance == ServiceStoreModel.DECISION_NO ? "Denied" : "Pending"}};
        int active = 0;
        for (int i = 0; i < steps.length; i++) {
            if (!steps[i][2].isEmpty() && (active == 0 || !steps[active][2].equals("Pending"))) {
                active = i;
            }
        }
        Object[] dates = {order.get("CreatedDate"), order.get("DecidedDate"), null, null};
        List<Map<String, Object>> chain = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < steps.length; i++) {
            Map<String, Object> step = new LinkedHashMap<String, Object>();
            step.put("Title", steps[i][0]);
            step.put("ImageSkinID", steps[i][0]);
            step.put("Text1", steps[i][1]);
            step.put("Text2", steps[i][2]);
            step.put("CreatedDate", dates[i] instanceof Number && !steps[i][2].isEmpty()
                    ? "/Date(" + ((Number) dates[i]).longValue() + "+0000)/" : null);
            step.put("IsActiveStep", i == active);
            step.put("ChildItems", new ArrayList<Object>());
            chain.add(step);
        }
        return chain;
    }

    /** The bookings whose Expression-ObjectIDs the JSON array holds; none or an unknown one is refused. */
    private static List<Fragment> bookings(ServiceStoreModel model, JsonElement ids) {
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
            throw new IllegalArgumentException("Expected a JSON array of booking ids");
        }
        List<Fragment> bookings = new ArrayList<Fragment>();
        for (JsonElement id : ids.getAsJsonArray()) {
            bookings.add(find(model, ServiceStoreModel.BOOKING_TABLE, id.getAsString()));
        }
        return bookings;
    }

    /** The order or booking of that Expression-ObjectID; unknown: IllegalArgumentException. */
    private static Fragment find(ServiceStoreModel model, String table, String objectId) {
        Fragment row = model.getFragmentByObjectId(table, objectId);
        if (row == null) {
            throw new IllegalArgumentException("Unknown " + table + " " + objectId);
        }
        return row;
    }

    private static String name(Object userRow) {
        return userRow instanceof Fragment
                ? ((Fragment) userRow).get("FirstName") + " " + ((Fragment) userRow).get("LastName") : "";
    }

    static String stateDisplay(int state) {
        switch (state) {
            case ServiceStoreModel.ORDER_STATE_OPEN: return "Open";
            case ServiceStoreModel.ORDER_STATE_APPROVED: return "Approved";
            case ServiceStoreModel.ORDER_STATE_DECLINED: return "Declined";
            case ServiceStoreModel.ORDER_STATE_PROVISIONED: return "Provisioned";
            case ServiceStoreModel.ORDER_STATE_WITHDRAWN: return "Withdrawn";
            case ServiceStoreModel.ORDER_STATE_FULFILLED: return "Fulfilled";
            case ServiceStoreModel.ORDER_STATE_ACCEPTANCE_DENIED: return "Acceptance denied";
            default: return String.valueOf(state);
        }
    }

    private static String typeDisplay(int type) {
        return type == ServiceStoreModel.ORDER_TYPE_REPAIR ? "Repair"
                : type == ServiceStoreModel.ORDER_TYPE_UNINSTALL ? "Uninstall" : "Install";
    }
}
