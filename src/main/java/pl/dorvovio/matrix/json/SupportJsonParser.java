/*
 * Converts the server's pick-list rows into Impact, Urgency and Category models. Each public
 * method gets its rows from rows, which keeps only the object elements of a top-level array. It
 * reads each column through value, so a missing or null column becomes empty text, and then sorts
 * the list. Impacts and urgencies are sorted by position number through comparePositions,
 * categories by display name ignoring case. Collections.sort is stable, so rows with equal keys
 * keep the server's order.
 */
package pl.dorvovio.matrix.json;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import pl.dorvovio.matrix.model.supportArea.Category;
import pl.dorvovio.matrix.model.supportArea.Impact;
import pl.dorvovio.matrix.model.supportArea.Urgency;

/**
 * Reads the GetFragmentList rows of the impact, urgency and category pick lists that
 * SupportService asks for, by the column aliases of those queries (IMP..., UR..., CAT...).
 * Impacts and urgencies come back in their list position order, categories by name.
 */
public class SupportJsonParser {

    public List<Impact> parseImpactList(String jsonStr) throws IOException {
        List<Impact> impacts = new ArrayList<>();
        for (JsonNode node : rows(jsonStr)) {
            Impact impact = new Impact();
            // Every setter gets a string, never null, since value maps a missing column to "".
            impact.setiMPitemID(value(node, "IMPitemID"));
            impact.setiMPitemNumber(value(node, "IMPitemNumber"));
            impact.setiMPdisplayName(value(node, "IMPdisplayName"));
            impact.setiMPposition(value(node, "IMPposition"));
            impacts.add(impact);
        }
        // e.g. positions "3", "1" and "x" come out as 1, 3, x, because "x" ranks as
        // Integer.MAX_VALUE.
        Collections.sort(impacts, new Comparator<Impact>() {
            @Override
            public int compare(Impact lhs, Impact rhs) {
                return comparePositions(lhs.getiMPposition(), rhs.getiMPposition());
            }
        });
        return impacts;
    }

    public List<Urgency> parseUrgencyList(String jsonStr) throws IOException {
        List<Urgency> urgencies = new ArrayList<>();
        for (JsonNode node : rows(jsonStr)) {
            Urgency urgency = new Urgency();
            urgency.setuRitemID(value(node, "URitemID"));
            urgency.setuRitemNumber(value(node, "URitemNumber"));
            urgency.setuRdisplayName(value(node, "URdisplayName"));
            urgency.setuRposition(value(node, "URposition"));
            urgencies.add(urgency);
        }
        // Same ordering rule as for impacts, applied to URposition.
        Collections.sort(urgencies, new Comparator<Urgency>() {
            @Override
            public int compare(Urgency lhs, Urgency rhs) {
                return comparePositions(lhs.getuRposition(), rhs.getuRposition());
            }
        });
        return urgencies;
    }

    /**
     * A category without a parent keeps a null parent id.
     */
    public List<Category> parseCategoryList(String jsonStr) throws IOException {
        List<Category> categories = new ArrayList<>();
        for (JsonNode node : rows(jsonStr)) {
            Category category = new Category();
            category.setcATitemID(value(node, "CATitemID"));
            category.setcATdisplayName(value(node, "CATdisplayName"));
            category.setcATdefaultImpact(value(node, "CATdefaultImpact"));
            category.setcATdefaultUrgency(value(node, "CATdefaultUrgency"));
            category.setcATdefaultPriority(value(node, "CATdefaultPriority"));
            String parent = value(node, "CATparentID");
            // Empty text becomes null here, so a top-level category is marked by a null parent
            // rather than by "". The parent name follows the same rule.
            category.setcATparentID(parent.isEmpty() ? null : parent);
            String parentName = value(node, "CATparentDisplayName");
            category.setcATparentDisplayName(parentName.isEmpty() ? null : parentName);
            categories.add(category);
        }
        Collections.sort(categories, new Comparator<Category>() {
            @Override
            public int compare(Category lhs, Category rhs) {
                // Ignoring case sorts "apps" and "Apps" together instead of putting every
                // upper-case name before the lower-case ones.
                return lhs.getcATdisplayName().compareToIgnoreCase(rhs.getcATdisplayName());
            }
        });
        return categories;
    }

    /**
     * The object rows of a JSON array; null or blank text gives none, text that is not JSON
     * throws.
     */
    private List<JsonNode> rows(String jsonStr) throws IOException {
        List<JsonNode> rows = new ArrayList<>();
        if (jsonStr == null || jsonStr.trim().isEmpty()) {
            return rows;
        }
        JsonNode root = new ObjectMapper().readTree(jsonStr);
        // A top-level object or scalar gives no rows. So do array elements that are not objects,
        // such as nulls or numbers.
        if (root != null && root.isArray()) {
            Iterator<JsonNode> it = root.getElements();
            while (it.hasNext()) {
                JsonNode node = it.next();
                if (node.isObject()) {
                    rows.add(node);
                }
            }
        }
        return rows;
    }

    /**
     * Text of a column; "" when the column is missing or null.
     */
    private String value(JsonNode node, String column) {
        JsonNode value = node.get(column);
        if (value == null || value.isNull()) {
            return "";
        }
        // asText gives the text of numbers and booleans too, e.g. 5 gives "5".
        return value.asText();
    }

    /**
     * Numeric positions compare as numbers; text that is not a number goes last.
     */
    private static int comparePositions(String lhs, String rhs) {
        // Integer.compareTo avoids the overflow that subtracting two positions could give when one
        // of them is Integer.MAX_VALUE.
        return Integer.valueOf(position(lhs)).compareTo(position(rhs));
    }

    private static int position(String value) {
        try {
            // Surrounding spaces are ignored, so " 2 " gives 2. Null, empty or non-numeric text
            // gives Integer.MAX_VALUE, so two such rows compare equal and keep their order.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return Integer.MAX_VALUE;
        }
    }
}
