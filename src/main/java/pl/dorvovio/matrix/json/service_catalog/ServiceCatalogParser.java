/*
 * Reads a service catalog response into Product objects. parseList finds the Services array
 * anywhere in the document, and parseObject maps each entry's identity, name, icon, price,
 * descriptions, catalog currency, target type, selection flags and custom-form fields. Child and
 * required services are turned back into text and passed through parseList again, so they are
 * collected only from a Services key found inside those nested arrays.
 */
package pl.dorvovio.matrix.json.service_catalog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import pl.dorvovio.matrix.json.JsonParser;
import pl.dorvovio.matrix.model.catalog.Product;

public class ServiceCatalogParser extends JsonParser<Product> {

    private static final String ID = "Id";
    private static final String PAYMENT_STRING = "PaymentMethodDisplayString";
    private static final String PRICE = "Price";
    private static final String CURRENCY_SYMBOL = "CurrencySymbol";
    private static final String CATALOG = "Catalog";
    private static final String NAME = "Name";
    private static final String DESCRIPTION = "Description";
    private static final String DESCRIPTION_HTML = "DescriptionHTML";
    private static final String SERVICE_NUMBER = "ServiceNumber";
    private static final String REQUIRED_SERVICES_COUNT = "RequiredServicesCount";
    private static final String OBJECT_ID = "ObjectId";
    private static final String IMAGE_PATH = "IconPath";
    private static final String CURRENCY_CODE = "CurrencyCode";
    private static final String TARGET_TYPE = "TargetType";

    @Override
    public Product parseObject(JsonNode node) {
        Product product = new Product();

        product.setID(getNodeValue(node.get(ID)));
        product.setName(getNodeValue(node.get(NAME)));

        String icon = getNodeValue(node.get(IMAGE_PATH));

        if (icon.isEmpty()) {
            icon = getNodeValue(node.get(IMAGE_PATH));
        }


        // A non-empty icon path marks the product as having a photo.
        if (icon != null && !icon.isEmpty())
            product.setPhotoExist(true);

        product.setImagePath(icon);
        product.setPrice(getNodeValue(node.get(PRICE)));
        product.setPaymentString(getNodeValue(node.get(PAYMENT_STRING)));
        product.setDescription(getNodeValue(node.get(DESCRIPTION)));
        product.setDiscriptionHTML(getNodeValue(node.get(DESCRIPTION_HTML)));

        product.setServiceNumber(getNodeValue(node.get(SERVICE_NUMBER)));
        // RequiredServicesCount and Catalog are read without presence checks, so each entry must
        // carry both.
        product.setRequiredServicesCount(node.get(REQUIRED_SERVICES_COUNT).asInt());
        product.setObjectId(getNodeValue(node.get(OBJECT_ID)));

        JsonNode catalog = node.get(CATALOG);
        product.setCatalogId(getNodeValue(catalog.get(ID)));

        if (catalog.has(CURRENCY_CODE))
            product.setCurrencyCode(getNodeValue(catalog.get(CURRENCY_CODE)));

        product.setCurrencySymbol(getNodeValue(catalog.get(CURRENCY_SYMBOL)));

        // When TargetType is present, the asInt value below replaces the one set here.
        product.setTargetType(getNodeValueInt(node.get(TARGET_TYPE)));

        if (node.has("TargetType")) {
            product.setTargetType(node.get("TargetType").asInt());
        }


        if (node.get("CombinedServiceType") != null)
            product.setCombinedServiceType(node.get("CombinedServiceType").asInt());

        if (node.get("IsPreselected") != null)
            product.setIsPreselected(node.get("IsPreselected").asBoolean());

        if (node.get("IsMandatory") != null)
            product.setIsMandatory(node.get("IsMandatory").asBoolean());

        if (node.get("IsAlternativeSet") != null)
            product.setIsAlternativeSet(node.get("IsAlternativeSet").asBoolean());

        if (node.get("GroupName") != null)
            product.setGroupName(node.get("GroupName").asText());

        // Sets the currency symbol again from the same key, but only when that key exists in
        // Catalog.
        if (node.get("Catalog") != null) {
            JsonNode catalogNode = node.get("Catalog");
            if (catalogNode.get("CurrencySymbol") != null)
                product.setCurrencySymbol(catalogNode.get("CurrencySymbol").asText());
        }

        // Nested arrays go through parseList, which searches them for a "Services" key; a plain
        // array of service objects without such a key gives an empty list. An IOException from
        // ChildServices is printed and skips RequiredServices.
        try {
            JsonNode childNode = node.get("ChildServices");
            if (childNode != null)
                product.setChildServices(parseList(checkNullString(childNode.toString())));

            childNode = node.get("RequiredServices");
            if (childNode != null)
                product.setRequiredServices(parseList(checkNullString(childNode.toString())));
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (node.get("CustomFormTypeID") != null)
            product.setCustomFormTypeId(node.get("CustomFormTypeID").asText());

        if (node.get("CustomFormTypeName") != null)
            product.setCustomFormTypeName(node.get("CustomFormTypeName").asText());

        if (node.get("CustomFormIsAllowed") != null)
            product.setFormIsAllowed(node.get("CustomFormIsAllowed").asBoolean());


        return product;
    }

    @Override
    public List<Product> parseList(String jsonStr) throws IOException {
        // Null input returns null rather than an empty list, so callers must check for it.
        List<Product> list = null;

        if (jsonStr != null) {
            list = new ArrayList<Product>();

            ObjectMapper mapper = new ObjectMapper();
            JsonNode coreNode = mapper.readTree(jsonStr);
            // findValue takes the first Services key met while walking the tree, however deeply it
            // is nested.
            JsonNode services = coreNode.findValue("Services");

            if (services == null) {
                return list;
            } else {
                // A Services value that is not an array gives an empty list.
                if (services.isArray()) {
                    Iterator<JsonNode> it = services.getElements();
                    while (it.hasNext()) {
                        JsonNode obj = it.next();
                        list.add(parseObject(obj));
                    }
                } else {
                    list = new ArrayList<Product>();
                }
            }
        }
        return list;
    }
}
