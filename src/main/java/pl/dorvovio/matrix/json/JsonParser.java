/*
 * Gives the Jackson tree parsers one shape: parseList for a whole response text and parseObject
 * for a single element node. The protected readers turn missing or null nodes into "" or 0, so
 * subclasses can read fields without null checks.
 */
package pl.dorvovio.matrix.json;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonNode;

/**
 * Base of the Jackson tree parsers: a subclass turns a whole response into a list and one node
 * into one object, using the null-safe readers below.
 */
public abstract class JsonParser<T> {

    /**
     * Text that is not JSON may surface as IOException; implementations decide what empty or
     * non-array text gives.
     */
    public abstract List<T> parseList(String jsonStr) throws IOException;

    public abstract T parseObject(JsonNode node);

    /**
     * Text of a value node; a missing node or a JSON null gives "" (never null), numbers and
     * booleans give their text, e.g. 3 gives "3".
     */
    protected String getNodeValue(JsonNode node) {
        if (node == null || node.isNull()) {
            return "";
        }
        return node.asText();
    }

    /**
     * Integer of a value node; a missing node, a JSON null or text that is not a number gives 0.
     */
    protected int getNodeValueInt(JsonNode node) {
        if (node == null || node.isNull()) {
            return 0;
        }
        if (node.isNumber()) {
            // asInt truncates a decimal, e.g. 2.9 gives 2.
            return node.asInt();
        }
        try {
            // Text values are trimmed first, so " 12 " gives 12, while "12.5" or "abc" give 0.
            return Integer.parseInt(node.asText().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Replaces a null reference or the text "null" (what toString or asText of a JSON null gives)
     * with the quoted empty string "\"\"", which parses as an empty text node, so a sub-parser
     * called on it finds no elements. Any other text is returned unchanged.
     */
    protected String checkNullString(String value) {
        if (value == null || "null".equals(value)) {
            return "\"\"";
        }
        return value;
    }
}
