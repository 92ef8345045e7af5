/*
 * Maps a JSON costs object onto a Costs model, one text field per cost figure.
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

public class CostsJsonParser extends JsonParser<Costs> {


	@Override
	public Costs parseObject(JsonNode node) {
		Costs c = new Costs();
		// A null node yields a Costs with no fields set. findValue searches the node and its
		// descendants, so each figure comes from the first matching field at any depth.
		if(node != null){
			c.setAnnualRecurringCosts(getNodeValue(node.findValue("AnnualRecurringCosts")));
			c.setSemiAnnualRecurringCosts(getNodeValue(node.findValue("SemiAnnualRecurringCosts")));
			c.setQuarterlyRecurringCosts(getNodeValue(node.findValue("QuarterlyRecurringCosts")));
			c.setTotalRecurringYearCosts(getNodeValue(node.findValue("TotalRecurringCostsInOneYear")));
			c.setMonthlyRecurringCosts(getNodeValue(node.findValue("MonthlyRecurringCosts")));
			c.setTotalInstallationCosts(getNodeValue(node.findValue("TotalInstallationCosts")));
			c.setTotalPurchase(getNodeValue(node.findValue("TotalPurchase")));
		}
		return c;

	}

	@Override
	public List<Costs> parseList(String jsonStr) throws IOException {
		ObjectMapper mapper = new ObjectMapper();
		List<Costs> costs = new ArrayList<Costs>();

        JsonNode coreNode = mapper.readTree(jsonStr);

        // Iterates the root's elements, whether array items or object values; each must be an
        // object, or the cast throws ClassCastException.
        Iterator<JsonNode> it = coreNode.getElements();
        while (it.hasNext()) {
            ObjectNode node = (ObjectNode) it.next();
            Costs c = parseObject(node);                    
            costs.add(c);
        }
        return costs;
	}
	
	

}
