/*
 * Fills in the detail fields of a Product that already exists from one service-detail JSON object,
 * and builds new Product objects for its nested child, required and installation services.
 * parseObject writes straight into the Product given to the constructor and returns that same
 * instance, so each call overwrites the same object. Nested arrays are turned back into text and
 * passed to parseList, which reads them with a new ObjectMapper and maps each element through
 * parseProduct. parseProduct recurses the same way, so nesting of any depth is followed.
 * Installation prices are formatted with the currency symbol already stored on the target Product,
 * so the Catalog step must run before the installation steps.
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

public class ProductDetailJsonParser extends JsonParser<Product> {


    /**
     * Target of every parseObject call; it is changed in place and returned, not copied.
     */
    private Product productParent;

    public ProductDetailJsonParser(Product p) {
        super();
        this.productParent = p;
    }

    @Override
    public Product parseObject(JsonNode node) {
        productParent.setCycleDisplayString(getNodeValue(node.get("PaymentCycleDisplayString")));
        productParent.setPaymentString(getNodeValue(node.get("PaymentMethodDisplayString")));
        productParent.setPrice(getNodeValue(node.get("Price")));


        // The stored rate is an average: a Rate of 18 with a RatingsCount of 4 stores 4.5. Both
        // keys must be present, and a count of zero leaves the existing rating as it was instead
        // of dividing by zero.
        if (node.get("RatingsCount") != null && node.get("Rate") != null) {
            Integer rateCount = node.get("RatingsCount").asInt();
            Double rate = node.get("Rate").asDouble();
            if (rateCount != 0) {
                productParent.setRatingCount(rateCount);
                productParent.setRate(rate / rateCount);
            }
        }

        if (node.get("CombinedServiceType") != null)
            productParent.setCombinedServiceType(node.get("CombinedServiceType").asInt());

        if (node.get("IsPreselected") != null)
            productParent.setIsPreselected(node.get("IsPreselected").asBoolean());

        if (node.get("IsMandatory") != null)
            productParent.setIsMandatory(node.get("IsMandatory").asBoolean());

        if (node.get("IsAlternativeSet") != null)
            productParent.setIsAlternativeSet(node.get("IsAlternativeSet").asBoolean());

        if (node.get("GroupName") != null)
            productParent.setGroupName(node.get("GroupName").asText());

        // Must run before the installation blocks below, because generatePrice reads the currency
        // symbol from the Product.
        if (node.get("Catalog") != null) {
            JsonNode catalogNode = node.get("Catalog");
            if (catalogNode.get("CurrencySymbol") != null)
                productParent.setCurrencySymbol(catalogNode.get("CurrencySymbol").asText());
        }

        if (node.get("CustomFormTypeID") != null)
            productParent.setCustomFormTypeId(node.get("CustomFormTypeID").asText());

        if (node.get("CustomFormTypeName") != null)
            productParent.setCustomFormTypeName(node.get("CustomFormTypeName").asText());

        if (node.get("CustomFormIsAllowed") != null)
            productParent.setFormIsAllowed(node.get("CustomFormIsAllowed").asBoolean());

        // Both lists share one try, so an IOException while reading ChildServices is printed and
        // RequiredServices is then skipped. The rest of the method still runs.
        try {
            JsonNode childNode = node.get("ChildServices");
            if (childNode != null)
                productParent.setChildServices(parseList(checkNullString(childNode.toString())));

            childNode = node.get("RequiredServices");
            if (childNode != null)
                productParent.setRequiredServices(parseList(checkNullString(childNode.toString())));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only a charge that reads as a positive number produces text. A zero, negative or absent
        // charge leaves the installation string as it was. For example, 25 with the symbol "$"
        // gives "Installation Charge $ 25.00".
        if (node.get("AdditionalInstallationCharge") != null && node.get("AdditionalInstallationCharge").asDouble() > 0)
            productParent.setInstallationString("Installation Charge " + generatePrice(node.get("AdditionalInstallationCharge").asText(), productParent));

        // A JSON null counts as absent here. When the service is present, the text built from it
        // replaces any charge string set just above, so this block decides the final installation
        // string.
        if (node.has("InstallationService") && !node.get("InstallationService").isNull()) {
            Product installationService;
            String installtionString = "";
            JsonNode childNode = node.get("InstallationService");
            installationService = new Product();
            installationService = parseProduct(childNode);
            // The nested service's price is shown with the outer product's currency symbol, not
            // its own.
            installtionString += "Installation Serivce 1 x " + installationService.getName() + " @ " + generatePrice(installationService.getPrice(), productParent) + " ";

            productParent.setInstallationService(installationService);
            productParent.setInstallationString(installtionString);
        }


        // Only this path sets the flag; parseProduct never does, so the nested services it builds
        // stay without it.
        productParent.setHasDetail(true);
        return productParent;
    }

    @Override
    public List<Product> parseList(String jsonStr) throws IOException {
        List<Product> products = new ArrayList<>();

        // Null or empty input gives an empty list, never null.
        if (jsonStr == null || jsonStr.isEmpty()) {
            return products;
        }


        ObjectMapper mapper = new ObjectMapper();
        JsonNode coreNode = mapper.readTree(jsonStr);
        // Each element of the top-level array becomes an independent Product built by
        // parseProduct, with no parent link set.
        Iterator<JsonNode> it = coreNode.getElements();

        while (it.hasNext()) {
            JsonNode node = it.next();
            Product p = parseProduct(node);
            products.add(p);
        }

        return products;

    }

    /**
     * Builds a new Product from one service node, independent of productParent. It reads the same
     * keys as parseObject plus ID, name, service number, descriptions and TargetType, and calls
     * itself for child, required and installation services.
     */
    public Product parseProduct(JsonNode node) {
        Product product = new Product();
        product.setID(getNodeValue(node.get("ID")));
        product.setName(getNodeValue(node.get("ServiceName")));
        product.setServiceNumber(getNodeValue(node.get("ServiceID")));
        product.setDescription(getNodeValue(node.get("Description")));
        product.setDiscriptionHTML(getNodeValue(node.get("DescriptionHTML")));
        product.setCycleDisplayString(getNodeValue(node.get("PaymentCycleDisplayString")));
        product.setPaymentString(getNodeValue(node.get("PaymentMethodDisplayString")));
        product.setPrice(getNodeValue(node.get("Price")));

        // Uses the same averaging as parseObject; a count of zero leaves the rating unset.
        Integer rateCount = node.get("RatingsCount").asInt();
        Double rate = node.get("Rate").asDouble();
        if (rateCount != 0) {
            product.setRatingCount(rateCount);
            product.setRate(rate / rateCount);
        }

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

        // Must come before the charge and installation text below, which use this product's
        // currency symbol.
        if (node.get("Catalog") != null) {
            JsonNode catalogNode = node.get("Catalog");
            if (catalogNode.get("CurrencySymbol") != null)
                product.setCurrencySymbol(catalogNode.get("CurrencySymbol").asText());
        }

        // An IOException from ChildServices is printed and skips RequiredServices, but the product
        // is still returned.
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

        if (node.get("AdditionalInstallationCharge") != null && node.get("AdditionalInstallationCharge").asDouble() > 0)
            product.setInstallationString("Installation Charge " + generatePrice(node.get("AdditionalInstallationCharge").asText(), product));

        if (node.get("CustomFormTypeID") != null)
            product.setCustomFormTypeId(node.get("CustomFormTypeID").asText());

        if (node.get("CustomFormTypeName") != null)
            product.setCustomFormTypeName(node.get("CustomFormTypeName").asText());

        if (node.get("CustomFormIsAllowed") != null)
            product.setFormIsAllowed(node.get("CustomFormIsAllowed").asBoolean());

        // When present, this text replaces the charge string set above. The nested service's price
        // is prefixed with this product's currency symbol.
        if (node.has("InstallationService") && !node.get("InstallationService").isNull()) {
            Product installationService;
            String installtionString = "";
            JsonNode childNode = node.get("InstallationService");
            installationService = new Product();
            installationService = parseProduct(childNode);
            installtionString += "Installation Serivce 1 x " + installationService.getName() + " @ " + generatePrice(installationService.getPrice(), product) + " ";

            product.setInstallationService(installationService);
            product.setInstallationString(installtionString);
        }
        return product;
    }

    /**
     * Formats a decimal price string to two decimals after the currency symbol. DecimalFormat
     * rounds half-even and uses the default locale's decimal separator, which the replace turns
     * back into a dot. For example, "3.456" with "$" gives "$ 3.46", and in a comma locale "12,50"
     * becomes "12.50". A non-numeric string makes the BigDecimal constructor throw
     * NumberFormatException.
     */
    private String generatePrice(String priceString, Product product) {
        BigDecimal price = new BigDecimal(priceString);
        price.round(new MathContext(2, RoundingMode.HALF_UP));
        String formatted = new DecimalFormat("#0.00").format(price);
        return product.getCurrencySymbol() + " " + formatted.replace(",", ".");
    }

}
