/*
 * Maps a JSON array of incident templates into IncidentTemplate objects, keeping the array order.
 * parseList reads the tree with Jackson and hands each element to parseObject. parseObject copies
 * the text fields and reads the three category defaults as integers, using the base class helpers.
 */
package pl.dorvovio.matrix.json;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import pl.dorvovio.matrix.model.supportArea.IncidentTemplate;

public class TemplateJsonParser extends JsonParser<IncidentTemplate> {

    @Override
    public IncidentTemplate parseObject(JsonNode node) {
        IncidentTemplate template = new IncidentTemplate();

        // node.get reads only direct fields with exact case, so "ID" and "displayName" must match
        // the JSON keys exactly.
        template.setID(getNodeValue(node.get("ID")));
        template.setDisplayName(getNodeValue(node.get("displayName")));
        template.setSummary(getNodeValue(node.get("summary")));
        template.setBody(getNodeValue(node.get("body")));
        template.setCategoryName(getNodeValue(node.get("categoryName")));
        template.setCategoryItemID(getNodeValue(node.get("categoryItemID")));
        // Impact, urgency and priority are the only fields read through getNodeValueInt; all the
        // others go through getNodeValue.
        template.setCategoryDefaultImpact(getNodeValueInt(node.get("categoryDefaultImpact")));
        template.setCategoryDefaultUrgency(getNodeValueInt(node.get("categoryDefaultUrgency")));
        template.setCategoryDefaultPriority(getNodeValueInt(node.get("categoryDefaultPriority")));

        return template;
    }

    @Override
    public List<IncidentTemplate> parseList(String jsonStr) throws IOException {
        ObjectMapper maper = new ObjectMapper();
        JsonNode root = maper.readTree(jsonStr);
        List<IncidentTemplate> listOfTemplate= new ArrayList<>() ;
        // Any root other than an array gives an empty list, and array elements are added without
        // filtering or sorting.
        if(root.isArray())
        {
            Iterator<JsonNode> nodeIterator = root.getElements();

            while(nodeIterator.hasNext())
            {
                JsonNode node = nodeIterator.next();
                IncidentTemplate item = parseObject(node);
                listOfTemplate.add(item);

            }
        }

        return listOfTemplate;
    }
}
