/*
 * Turns a JSON document of pending approvals into Order objects. parseList reads the top-level
 * Orders array and hands each object element to parseObject, which fills one Order field by field.
 * The nested Bookings array is re-serialized and delegated to ProductJsonParser, and the Costs
 * object goes to CostsJsonParser. Every order produced is marked ApprovalStatus.PENDING, whatever
 * its State field says.
 */
package pl.dorvovio.matrix.json.service_catalog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

import pl.dorvovio.matrix.json.JsonParser;
import pl.dorvovio.matrix.model.catalog.ApprovalStatus;
import pl.dorvovio.matrix.model.catalog.Costs;
import pl.dorvovio.matrix.model.catalog.Order;
import pl.dorvovio.matrix.utils.Tools;

public class ApprovalsJsonParser extends JsonParser<Order> {

    private static final String ORDERS = "Orders";
    private static final String BOOKINGS = "Bookings";
    private static final String CREATED_DATE = "CreatedDate";
    private static final String REASON = "Reason";
    private static final String ORDER_TYPE_DISPLAY_STRING = "OrderTypeDisplayString";
    private static final String RECIPIENT_NAME = "RecipientName";
    private static final String REQUESTER_ID = "RequestorID";
    private static final String REQUESTER_NAME = "RequesterName";
    private static final String COST_CENTER_NAME = "CostCenterName";
    private static final String STATE = "State";
    private static final String STATE_DISPLAY = "StateDisplayString";
    /**
     * Same key as CREATED_DATE, so both the raw date string and the created timestamp come from
     * one field.
     */
    private static final String CREATED_AT = "CreatedDate";
    private static final String DECIDED_DATE = "DecidedDate";
    private static final String ANNUAL_RECURRING_COSTS = "AnnualRecurringCosts";
    private static final String COSTS = "Costs";
    private static final String ORDER_OBJECT_ID = "OrderObjectId";
    private static final String TICKET_NUMBER = "TicketNumber";
    private static final String COST_CENTER_ID = "CostCenterID";

	@Override
	public Order parseObject(JsonNode node) {
		Order order = new Order();

        JsonNode bookings = node.get(BOOKINGS);
        try {
            // Bookings is turned back into JSON text so ProductJsonParser can parse it as its own
            // list; on IOException the trace is printed and the order keeps no products.
            order.setProducts(new ProductJsonParser().parseList(checkNullString(bookings.toString())));

        } catch (IOException e) {
            e.printStackTrace();
        }
        String dateStr = "";
        // Only dates starting with a slash are stripped: for example /Date(1500)/ loses "Date",
        // both slashes and the parentheses and becomes 1500. Any other format leaves the date
        // empty.
        if(node.get(CREATED_DATE).asText().startsWith("/")) {
            dateStr = getNodeValue(node.get(CREATED_DATE)).replace("Date", "").replace("/", "").replace("(", "").replace(")", "");

        }
        order.setDate(dateStr);
        order.setReason(getNodeValue(node.get(REASON)));
        order.setOrderTypeDisplay(getNodeValue(node.get(ORDER_TYPE_DISPLAY_STRING)));
        order.setRecipient(getNodeValue(node.get(RECIPIENT_NAME)));
        order.setRequesterId(getNodeValue(node.get(REQUESTER_ID)));
        order.setRequester(getNodeValue(node.get(REQUESTER_NAME)));
        order.setCostCenterName(getNodeValue(node.get(COST_CENTER_NAME)));
        order.setState(getNodeValueInt(node.get(STATE)));
        order.setStateDisplay(getNodeValue(node.get(STATE_DISPLAY)));
        order.setCreatedDate(Tools.getTimeStamp(node.get(CREATED_AT).asText()));
        order.setDecidedDate(Tools.getTimeStamp(node.get(DECIDED_DATE).asText()));
        order.setAnnualRecurringCosts(getNodeValue(node.get(ANNUAL_RECURRING_COSTS)));
		
        JsonNode costsNode = node.get(COSTS); 
        // CostsJsonParser returns an empty Costs when the node is null, so a missing Costs field
        // still yields a Costs object.
        Costs cost = new CostsJsonParser().parseObject(costsNode);
        order.setCosts(cost);

        order.setOrderObjectID(getNodeValue(node.get(ORDER_OBJECT_ID)));
        order.setTicketNumber(getNodeValue(node.get(TICKET_NUMBER)));
        // The item id is taken from the cost center id field.
        order.setItemId(getNodeValue(node.get(COST_CENTER_ID)));
        order.setProcessing(ApprovalStatus.PENDING);
        return order;
	}

	@Override
	public List<Order> parseList(String jsonStr) throws IOException {
		
        ObjectMapper mapper = new ObjectMapper();
        List<Order> orders = new ArrayList<Order>();
        // An absent Orders key gives an empty list, not null.
        JsonNode ordersNode = mapper.readTree(jsonStr).get(ORDERS);
        if(ordersNode != null) {
            Iterator<JsonNode> it = ordersNode.getElements();
            while (it.hasNext()) {
                JsonNode node = it.next();
                // Non-object elements of the array are skipped silently.
                if (node instanceof ObjectNode) {
                    Order order = parseObject(node);
                    orders.add(order);
                }
            }
        } 
        return orders;
	}
	


}
