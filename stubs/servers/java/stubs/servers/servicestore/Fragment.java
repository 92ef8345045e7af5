// Replacement for the product's Service Store / Service Desk server, used by the tests and the README's start
// command: one data row (a "fragment") of a table of the in-memory model.
package stubs.servers.servicestore;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * A row of a table (a data definition such as SPSUserClassBase). Attributes are keyed case-insensitively, as the
 * server's query language names them. A value is a String, Number, Boolean, null or another Fragment (a
 * reference, which a query answers with its ID and which a path such as Location.Country walks through).
 */
public class Fragment {
    public static final String ID = "ID";
    public static final String OBJECT_ID = "Expression-ObjectID";

    private final String table;
    private final Map<String, Object> attributes = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

    public Fragment(String table, String id) {
        this.table = table;
        attributes.put(ID, id);
        attributes.put(OBJECT_ID, newGuid());
    }

    public static String newGuid() {
        return UUID.randomUUID().toString();
    }

    public String getTable() {
        return table;
    }

    public String getId() {
        return (String) attributes.get(ID);
    }

    public String getObjectId() {
        return (String) attributes.get(OBJECT_ID);
    }

    public synchronized Object get(String attribute) {
        return attributes.get(attribute);
    }

    public synchronized boolean has(String attribute) {
        return attributes.containsKey(attribute);
    }

    /**
     * Sets an attribute; a name may carry a type prefix as the query language writes it
     * (T(SPSCommonClassBase).CostCenter is stored as CostCenter).
     */
    public synchronized Fragment set(String attribute, Object value) {
        if (value != null && !(value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof Fragment)) {
            throw new IllegalArgumentException("Unsupported value type " + value.getClass().getName());
        }
        attributes.put(stripTypePrefix(attribute), value);
        return this;
    }

    public synchronized Map<String, Object> getAttributes() {
        return Collections.unmodifiableMap(new TreeMap<String, Object>(attributes));
    }

    static String stripTypePrefix(String attribute) {
        String name = attribute.trim();
        while (name.regionMatches(true, 0, "T(", 0, 2) && name.indexOf(").") > 0) {
            name = name.substring(name.indexOf(").") + 2);
        }
        if (name.startsWith("[") && name.endsWith("]")) {
            name = name.substring(1, name.length() - 1);
        }
        return name;
    }

    @Override
    public String toString() {
        return table + "[" + getId() + "]";
    }
}
