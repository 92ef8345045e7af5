/*
 * Converts a JSON list of open orders into Order objects. parseList reads the top-level Orders
 * array and passes each object element to parseObject. parseObject re-serializes the Bookings
 * array for ProductJsonParser and the ProgressChain for ProgressChainJsonParser. It then copies
 * identifiers, state and three cost totals directly from the node.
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
import pl.dorvovio.matrix.model.catalog.Costs;
import pl.dorvovio.matrix.model.catalog.Order;
import pl.dorvovio.matrix.utils.Tools;

/**
 * Json parser for open orders
 */
public class JsonOpenOrderParser extends JsonParser<Order>{

    private static final String ORDERS = "Orders";
    private static final String ORDER_OBJECT_ID = "OrderObjectId";
    private static final String TICKET_NUMBER = "TicketNumber";
    private static final String COST_CENTER_ID = "CostCenterID";
    private static final String REQUESTOR_NAME = "RequesterName";
    private static final String ORDER_TYPE = "OrderType";
    private static final String CREAED_DATE = "CreatedDate";
    private static final String STATE = "State";
    private static final String STATE_DISPLAY = "StateDisplayString";
    private static final String COSTS = "Costs";
    private static final String TOTAL_RECURRING_COSTS = "TotalRecurringCostsInOneYear";
    private static final String TOTAL_INSTALLATION_COSTS = "TotalInstallationCosts";
    private static final String TOTAL_PURCHASE = "TotalPurchase";
    private static final String PROGRESS_CHAIN = "ProgressChain";
    private static final String BOOKINGS = "Bookings";

    @Override
    public List<Order> parseList(String jsonStr) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        List<Order> orders = new ArrayList<Order>();
        
        // A null input or a missing Orders key returns null rather than an empty list, so callers
        // must tell null apart from an empty Orders array.
        if(jsonStr != null) {
            JsonNode ordersNode = mapper.readTree(jsonStr).get(ORDERS);
            if(ordersNode != null) {
                Iterator<JsonNode> it = ordersNode.getElements();
                while (it.hasNext()) {
                    JsonNode node = it.next();
                    // Elements that are not JSON objects are skipped.
                    if (node instanceof ObjectNode) {
                        Order order = parseObject(node);
                        orders.add(order);
                    }
                }
            } else {
                orders = null;
            }
        } else  {
            orders = null;
        }
        return orders;
    }

    @Override
    public Order parseObject(JsonNode node) {
        Order order = new Order();
        JsonNode bookings = node.get(BOOKINGS);
        if(bookings != null) {
            // A failed product parse prints its trace and leaves the order without products; the
            // remaining fields are still filled.
            try {
                if(!bookings.equals("")) {
                    order.setProducts(new ProductJsonParser().parseList(checkNullString(bookings.toString())));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        JsonNode progressChain = node.get(PROGRESS_CHAIN);
        if(order != null && progressChain != null) {

            try {
                // Progress steps are parsed from the re-serialized ProgressChain text; on
                // IOException the order keeps no progress.
                order.setOrderProgress(new ProgressChainJsonParser().parseList(checkNullString(progressChain.toString())));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        order.setOrderObjectID(getNodeValue(node.get(ORDER_OBJECT_ID)));
        order.setTicketNumber(getNodeValue(node.get(TICKET_NUMBER)));
        // The item id is taken from the cost center id field.
        order.setItemId(getNodeValue(node.get(COST_CENTER_ID)));
        order.setRequester(getNodeValue(node.get(REQUESTOR_NAME)));
        order.setType(getNodeValue(node.get(ORDER_TYPE)));
        order.setCreatedDate(Tools.getTimeStamp(node.get(CREAED_DATE).asText()));
        // asInt returns 0 for a value that is not numeric, so a malformed State becomes 0.
        order.setState(node.get(STATE).asInt());
        order.setStateDisplay(node.get(STATE_DISPLAY).asText());

        JsonNode costs = node.get(COSTS);
        // Only the three totals are copied here, read as direct children of Costs; the periodic
        // recurring figures that CostsJsonParser fills stay unset.
        if(order != null && costs != null) {
            Costs cost = new Costs();
            cost.setTotalRecurringYearCosts(costs.get(TOTAL_RECURRING_COSTS).asText());
            cost.setTotalInstallationCosts(costs.get(TOTAL_INSTALLATION_COSTS).asText());
            cost.setTotalPurchase(costs.get(TOTAL_PURCHASE).asText());
            order.setCosts(cost);
        }

        return order;
    }
}
