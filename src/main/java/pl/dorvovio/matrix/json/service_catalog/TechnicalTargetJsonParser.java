/*
 * Turns a JSON array of target rows into TechnicalTargetItem objects. parseList reads the text
 * with Jackson, walks the array and hands each object element to parseObject, which copies the id
 * columns and picks the first non-empty name column.
 */
package pl.dorvovio.matrix.json.service_catalog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import pl.dorvovio.matrix.json.JsonParser;
import pl.dorvovio.matrix.model.catalog.TechnicalTargetItem;

/**
 * Parses the GetFragmentList rows of computers (SPSAssetClassBase) or accounts
 * (SPSAccountClassBase) that a service can be ordered for. The target id comes from the
 * "TechnicalTargetId" column; the shown name from "displayName", falling back to the row's display
 * expression, then to "accountName".
 */
public class TechnicalTargetJsonParser extends JsonParser<TechnicalTargetItem> {

    private static final String ID = "ID";
    private static final String EXPRESSION_OBJECT_ID = "Expression-ObjectID";
    private static final String TECHNICAL_TARGET_ID = "TechnicalTargetId";
    /**
     * Order matters: columns are tried left to right and the first non-empty value wins. For
     * example, a row with an empty displayName and DisplayExpression "PC-01" gets the name
     * "PC-01", and DisplayString is never read.
     */
    private static final String[] NAME_COLUMNS = {"displayName", "DisplayExpression", "DisplayString", "accountName"};

    /**
     * A row without a target id keeps the empty id the item starts with.
     */
    @Override
    public TechnicalTargetItem parseObject(JsonNode node) {
        TechnicalTargetItem item = new TechnicalTargetItem();
        item.setID(getNodeValue(node.get(ID)));
        item.setExpresionObjectId(getNodeValue(node.get(EXPRESSION_OBJECT_ID)));

        String targetId = getNodeValue(node.get(TECHNICAL_TARGET_ID));
        // isEmpty is called directly on the result, so this relies on getNodeValue returning a
        // non-null string for a missing column.
        if (!targetId.isEmpty()) {
            item.setTechnicalTargetId(targetId);
        }

        String name = "";
        // When every column is empty, name ends as the value read for accountName, the last one
        // tried.
        for (String column : NAME_COLUMNS) {
            name = getNodeValue(node.get(column));
            if (!name.isEmpty()) {
                break;
            }
        }
        item.setDisplatName(name);
        return item;
    }

    /**
     * Null or blank text gives an empty list; a root that is not an array gives an empty list
     * too, and text that is not JSON throws.
     */
    @Override
    public List<TechnicalTargetItem> parseList(String jsonStr) throws IOException {
        List<TechnicalTargetItem> items = new ArrayList<>();
        if (jsonStr == null || jsonStr.trim().isEmpty()) {
            return items;
        }
        JsonNode root = new ObjectMapper().readTree(jsonStr);
        if (root != null && root.isArray()) {
            Iterator<JsonNode> it = root.getElements();
            while (it.hasNext()) {
                JsonNode node = it.next();
                // Elements that are not objects (numbers, strings, nulls) are dropped silently;
                // the others keep their array order.
                if (node.isObject()) {
                    items.add(parseObject(node));
                }
            }
        }
        return items;
    }
}
