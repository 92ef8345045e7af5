/*
 * Maps order or booking entries in JSON onto Product objects: identity, price, payment text,
 * image, status flags, and an optional nested Service block with its catalog currency. parseObject
 * builds one Product per node and parses ChildServices recursively through parseList(String). That
 * method returns each item followed by its children, and each child is tagged with the parent's
 * ID. The JsonNode overload walks a node that is already parsed and keeps only the top-level
 * items.
 */
package pl.dorvovio.matrix.json.service_catalog;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import pl.dorvovio.matrix.json.JsonParser;
import pl.dorvovio.matrix.model.catalog.Product;

public class ProductJsonParser extends JsonParser<Product> {

    private static final String DECISION_ALLOWED = "AllowedForDecision";
    private static final String PAYMENT_STRING = "PaymentString";
    private static final String PAYMENT_STRING_ALT = "PaymentMethodDisplayString";
    private static final String AMOUNT = "OrderAmount";
    private static final String PRICE = "Price";
    private static final String CURRENCY_SYMBOL = "CurrencySymbol";
    private static final String SERVICE_ID = "ServiceID";
    private static final String BOOKING_ID = "BookingID";
    private static final String OBJECT_ID = "ObjectID";
    private static final String ORDER_ID = "OrderID";
    private static final String IS_MANDATORY = "CurrencySymbol";
    private static final String SERVICE_NAME = "ServiceName";
    private static final String CHILD_SERVICES = "ChildServices";
    private static final String APPROVAL_STATUS = "ApprovalStatus";
    private static final String ACCEPTANCE_STATUS = "AcceptanceStatus";
    private static final String IMAGE_PATH = "ServiceImagePath";
    private static final String SERVICE_ID_STRING = "ServiceIDString";

    @Override
    public Product parseObject(JsonNode node) {
        Product product = new Product();
        product.setID(getNodeValue(node.get(SERVICE_ID)));
        product.setServiceNumber(getNodeValue(node.get(SERVICE_ID_STRING)));
        product.setName(getNodeValue(node.get(SERVICE_NAME)));

        // Falls back to IconPath when ServiceImagePath gives an empty string. A non-empty result
        // marks the product as having a photo.
        String icon = getNodeValue(node.get(IMAGE_PATH));

        if (icon.isEmpty())
            icon = getNodeValue(node.get("IconPath"));

        if (icon != null && !icon.isEmpty())
            product.setPhotoExist(true);

        product.setImagePath(icon);
        product.setPrice(getNodeValue(node.get(PRICE)));
        product.setAmount(getNodeValue(node.get(AMOUNT)));
        // The fallback applies only when PaymentString is missing. An explicit JSON null is still
        // a node and is passed on as it is.
        JsonNode paymentString = node.get(PAYMENT_STRING);
        if (paymentString == null)
            paymentString = node.get(PAYMENT_STRING_ALT);
        product.setPaymentString(getNodeValue(paymentString));

        product.setOrderID(getNodeValue(node.get(ORDER_ID)));
        product.setBookingID(getNodeValue(node.get(BOOKING_ID)));
        product.setObjectId(getNodeValue(node.get(OBJECT_ID)));

        // Boolean.valueOf gives true only for the text "true" in any letter case. Anything else,
        // including an empty value, gives false.
        product.setAllowedForDecision(Boolean.valueOf(getNodeValue(node.get(DECISION_ALLOWED))));

        JsonNode service = node.get("Service");
        // This branch reads Service.Catalog and the top-level CurrencyCode without checks, so both
        // must be present whenever Service is. Without a Service block, only a top-level
        // Description is taken.
        if (service != null) {
            if (service.get("IsMandatory") != null)
                product.setIsMandatory(service.get("IsMandatory").asBoolean());

            if (service.get("RequiredServicesCount") != null)
                product.setRequiredServicesCount(service.get("RequiredServicesCount").asInt());


            product.setDescription(getNodeValue(service.get("Description")));
            product.setDiscriptionHTML(getNodeValue(service.get("DescriptionHTML")));

            product.setCurrencySymbol(getNodeValue(service.get("Catalog").get(CURRENCY_SYMBOL)));
            product.setCurrencyCode(node.get("CurrencyCode").asText());

        } else if (node.has("Description")) {
            product.setDescription(getNodeValue(node.get("Description")));
        }

        product.setFragmentID(getNodeValue(node.get("FragmentID")));

        // findValue searches the whole subtree, so these four keys can be found inside Service or
        // inside ChildServices entries when the top level lacks them. The first match met during
        // the walk wins.
        JsonNode parentBookingId = node.findValue("ParentBookingId");
        JsonNode orderType = node.findValue("OrderType");
        JsonNode returnAllowed = node.findValue("IsReturnAllowed");
        JsonNode isRepairAllowed = node.findValue("IsRepairAllowed");

        if (parentBookingId != null)
            product.setParentBookindId(parentBookingId.asText());

        if (orderType != null)
            product.setOrderType(orderType.asInt());

        if (returnAllowed != null)
            product.setReturnAllowed(returnAllowed.asText());

        if (isRepairAllowed != null)
            product.setRepairAllowed(isRepairAllowed.asText());

        if (node.get(ACCEPTANCE_STATUS) != null)
            product.setAcceptanceStatus(node.get(ACCEPTANCE_STATUS).asInt());

        String status = getNodeValue(node.get(APPROVAL_STATUS));

        // A non-empty ApprovalStatus must be an integer string, otherwise Integer.valueOf throws
        // NumberFormatException out of parseObject.
        if (!status.isEmpty()) {
            product.setApprovalStatus(Integer.valueOf(status));
        }


        // The text is just the formatted price: 40 with "$" gives "$ 40.00". Because asInt
        // truncates, a charge of 0.5 counts as zero and sets the string to null, as an explicit 0
        // does.
        if (node.has("AdditionalInstallationCharge") && !node.get("AdditionalInstallationCharge").isNull()) {
            if (node.get("AdditionalInstallationCharge").asInt() != 0) {
                String installtionString = generatePrice(node.get("AdditionalInstallationCharge").asText(), product);
                product.setInstallationString(installtionString);
            } else {
                product.setInstallationString(null);
            }
        }

        // A read failure is printed, and the child list stays as the Product already had it.
        try {
            JsonNode childNode = node.get(CHILD_SERVICES);
            if (childNode != null)
                product.setChildServices(parseList(checkNullString(childNode.toString())));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return product;
    }

    @Override
    public List<Product> parseList(String jsonStr) throws IOException {
        List<Product> products = new ArrayList<>();

        if (jsonStr == null || jsonStr.isEmpty()) {
            return products;
        }

        ObjectMapper mapper = new ObjectMapper();
        JsonNode coreNode = mapper.readTree(jsonStr);
        Iterator<JsonNode> it = coreNode.getElements();

        while (it.hasNext()) {
            JsonNode node = it.next();
            Product p = parseObject(node);
            products.add(p);

            // Children follow their parent in the result. parseObject built the child list through
            // this method, so that list already holds grandchildren, and this loop sets their
            // parent ID to the top-level item as well.
            for (Product child : p.getChildServices()) {
                child.setParentID(p.getID());
                products.add(child);
            }

        }

        return products;
    }

    /**
     * Unlike the String overload, this one does no null handling and no flattening; children stay
     * only inside each Product's child list.
     */
    public List<Product> parseList(JsonNode coreNode) throws IOException {
        List<Product> products = new ArrayList<Product>();
        Iterator<JsonNode> it = coreNode.getElements();

        while (it.hasNext()) {
            JsonNode node = it.next();
            Product p = parseObject(node);
            products.add(p);

        }

        return products;
    }

    /**
     * Formats with two decimals and half-even rounding, replaces a comma separator with a dot, and
     * prefixes the product's currency symbol, which parseObject sets only inside the Service
     * branch.
     */
    private String generatePrice(String priceString, Product product) {
        BigDecimal price = new BigDecimal(priceString);
        price.round(new MathContext(2, RoundingMode.HALF_UP));
        String formatted = new DecimalFormat("#0.00").format(price);
        return product.getCurrencySymbol() + " " + formatted.replace(",", ".");
    }

}
