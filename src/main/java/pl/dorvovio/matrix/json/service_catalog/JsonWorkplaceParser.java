/*
 * Builds Product trees from the Bookings array of a workplace JSON document. parseList finds the
 * first Bookings field anywhere in the document and turns each element into a Product through
 * parseProduct. parseProduct recurses through ChildServices first, so every child Product is
 * complete before its parent is built. It then copies booking, order and pricing fields and the
 * nested Service description.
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
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.utils.Tools;

public class JsonWorkplaceParser extends JsonParser<Product> {


    @Override
    public ArrayList<Product> parseList(String jsonStr) throws IOException {

        ArrayList<Product> products = new ArrayList<Product>();
        // Null or empty input gives an empty list, while a document without any Bookings field
        // gives null.
        if(jsonStr != null && !jsonStr.isEmpty()) {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode workplace = mapper.readTree(jsonStr).findValue("Bookings");

            if (workplace != null) {

                Iterator<JsonNode> it = workplace.getElements();
                while (it.hasNext()) {
                    // Each Bookings element must be a JSON object; anything else makes the cast
                    // throw ClassCastException.
                    ObjectNode node = (ObjectNode) it.next();
                    Product p = parseProduct(node);
                    products.add(p);
                }
            } else {
                products = null;
            }
        } else {
            products = new ArrayList<Product>();
        }
        return products;
    }

    public Product parseProduct(JsonNode node) {

        // findValue returns the first ChildServices field found in this node or its descendants;
        // its elements are parsed recursively, depth first.
        JsonNode childServices = node.findValue("ChildServices");

        Iterator<JsonNode> iterChildren = childServices.getElements();
        List<Product> children = new ArrayList<Product>();

        while(iterChildren.hasNext()){
            ObjectNode child = (ObjectNode) iterChildren.next();
            children.add(parseProduct(child));

        }
        Product model = new Product();
        // The photo counts as absent only when checkNullString of the image path text equals a
        // pair of quote characters; any other result, including an empty string, marks it present.
        if(checkNullString(node.get("ServiceImagePath").asText()).equals("\"\"")){
            model.setPhotoExist(false);
        } else {
            model.setPhotoExist(true);
        }

        // These fields are read with asInt or asText directly; the numeric reads yield 0 for
        // non-numeric text.
        model.setOrderState(node.get("OrderState").asInt());
        model.setRequestor(node.get("OrderRequestorName").asText());
        model.setOrderID(node.get("OrderTicketNumber").asText());
        model.setCreateDate(Tools.getDateFromTimeStamp(node.get("CreatedDate").asText()));
        model.setID(checkNullString(getNodeValue(node.get("ServiceID"))));
        model.setName(checkNullString(getNodeValue(node.get("ServiceName"))));
        model.setPrice(checkNullString(getNodeValue(node.get("Price"))));
        model.setOrderObjectId(getNodeValue(node.get("OrderID")));
        model.setObjectId(getNodeValue(node.get("ObjectID")));
        model.setCurrencySymbol(getNodeValue(node.get("CurrencySymbol")));
        model.setPaymentString(getNodeValue(node.get("PaymentString")));
        model.setOrderType(node.get("OrderType").asInt());
        model.setParentBookindId(checkNullString(getNodeValue(node.get("ParentBookingId"))));
        model.setRepairAllowed(checkNullString(getNodeValue(node.get("IsRepairAllowed"))));
        model.setReturnAllowed(checkNullString(getNodeValue(node.get("IsReturnAllowed"))));
        model.setInstallPrice(getNodeValue(node.get("AdditionalInstallationCharge")));
        model.setAcceptanceStatus(node.get("AcceptanceStatus").asInt());
        model.setAmount(node.get("OrderAmount").asText());
        model.setChildServices(children);
        // Description, HTML description, provisioning text and icon path come from the nested
        // Service object rather than from the booking itself.
        JsonNode serviceNode = node.get("Service");
        model.setDescription(checkNullString(getNodeValue(serviceNode.get("Description"))));
        model.setDiscriptionHTML(checkNullString(getNodeValue(serviceNode.get("DescriptionHTML"))));
        model.setProvisioning(checkNullString(getNodeValue(serviceNode.get("InstallationChargeTypeDisplayString"))));
        model.setImagePath(getNodeValue(serviceNode.get("IconPath")));

        return model;
    }

    @Override
    public Product parseObject(JsonNode node) {
        return null;
    }



}
