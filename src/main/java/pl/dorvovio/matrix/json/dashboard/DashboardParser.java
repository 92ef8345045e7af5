/*
 * Reshapes dashboard rows into the array text the charts read. Both public methods share two
 * helpers. rows reads a bare array or the "Data" array of an object, and firstOf picks the first
 * present of several field names. So rows in the server's shape and rows already produced here are
 * read alike, and countOf applies the same lookup to counts. parseIncidentStates merges rows per
 * state, names them and sorts them by id; parseTop5Employees sorts by count and keeps the first
 * five. One ObjectMapper serves every call on an instance.
 */
package pl.dorvovio.matrix.json.dashboard;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;

import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.filter.IncidentFilterStateFragment;

/**
 * Turns the rows of the GetDashboardDataByName charts into the JSON arrays the chart pages in the
 * assets read. A server row holds an expression value and a count, e.g.
 * {"Expr_State": 200, "Expr_Count": 4} or {"Expr_Name": "Doe, Jane", "Expr_Count": 7}; the rows
 * may come as a bare array or under "Data". Both methods accept their own output again, so a
 * chart can be redrawn from data that was already parsed, and never throw: bad input gives "[]".
 */
public class DashboardParser {

    /**
     * Output field names. The Expr_ ones are the server's own names, so employee entries keep the
     * server's shape.
     */
    public static final String STATE_ID = "stateId";
    public static final String STATE_NAME = "stateName";
    public static final String COUNT = "count";
    public static final String EXPR_NAME = "Expr_Name";
    public static final String EXPR_COUNT = "Expr_Count";
    private static final String EXPR_STATE = "Expr_State";
    private static final int TOP_EMPLOYEES = 5;

    /**
     * Used only to look up state names in the user's language.
     */
    private final Context context;
    private final ObjectMapper mapper = new ObjectMapper();

    public DashboardParser(Context context) {
        this.context = context;
    }

    /**
     * Incidents by state: [{"stateId": 200, "stateName": "New", "count": 4}, ...] ordered by state
     * id, one entry per state, names in the user's language.
     */
    public String parseIncidentStates(String data) {
        ArrayNode result = JsonNodeFactory.instance.arrayNode();
        List<ObjectNode> states = new ArrayList<>();
        for (JsonNode row : rows(data)) {
            // A row already parsed here carries stateId; a server row may name the state under any
            // of the listed fields. asInt gives 0 for text that is not a number.
            JsonNode stateNode = row.has(STATE_ID) ? row.get(STATE_ID) : firstOf(row, EXPR_STATE, "State", "StateId");
            if (stateNode == null || stateNode.isNull()) {
                continue;
            }
            int stateId = stateNode.asInt();
            // Rows in either shape give their count, with the output name "count" tried first,
            // then the server names.
            int count = countOf(row, COUNT);

            ObjectNode existing = null;
            // A linear search over the states built so far merges repeated ids. e.g. two rows for
            // state 200 with counts 4 and 3 give one entry with count 7, keeping the name found
            // for the first row.
            for (ObjectNode state : states) {
                if (state.get(STATE_ID).asInt() == stateId) {
                    existing = state;
                }
            }
            if (existing != null) {
                existing.put(COUNT, existing.get(COUNT).asInt() + count);
                continue;
            }

            ObjectNode state = JsonNodeFactory.instance.objectNode();
            state.put(STATE_ID, stateId);
            // The name from the state list wins. Only when it gives null is a name from the row
            // used, and failing that the id itself, e.g. "200".
            String name = IncidentFilterStateFragment.getStateName(context, stateId);
            if (name == null) {
                JsonNode given = firstOf(row, STATE_NAME, "Expr_StateName", "StateName", "DisplayString");
                name = given == null || given.isNull() ? String.valueOf(stateId) : given.asText();
            }
            state.put(STATE_NAME, name);
            state.put(COUNT, count);
            states.add(state);
        }
        // Ascending state id, e.g. 300, 100, 200 become 100, 200, 300.
        Collections.sort(states, new Comparator<ObjectNode>() {
            @Override
            public int compare(ObjectNode lhs, ObjectNode rhs) {
                return Integer.valueOf(lhs.get(STATE_ID).asInt()).compareTo(rhs.get(STATE_ID).asInt());
            }
        });
        for (ObjectNode state : states) {
            result.add(state);
        }
        return result.toString();
    }

    /**
     * The five employees with most open incidents: [{"Expr_Name": "Doe, Jane", "Expr_Count": 7},
     * ...], most incidents first; rows without a name are left out.
     */
    public String parseTop5Employees(String data) {
        List<ObjectNode> employees = new ArrayList<>();
        for (JsonNode row : rows(data)) {
            JsonNode name = firstOf(row, EXPR_NAME, "Name", "DisplayString");
            // Blank names are dropped, so no entry with an empty label is produced.
            if (name == null || name.isNull() || name.asText().trim().isEmpty()) {
                continue;
            }
            ObjectNode employee = JsonNodeFactory.instance.objectNode();
            employee.put(EXPR_NAME, name.asText());
            employee.put(EXPR_COUNT, countOf(row, EXPR_COUNT));
            employees.add(employee);
        }
        Collections.sort(employees, new Comparator<ObjectNode>() {
            @Override
            public int compare(ObjectNode lhs, ObjectNode rhs) {
                // Comparing rhs to lhs gives descending counts, e.g. 2, 9, 5 become 9, 5, 2. The
                // stable sort keeps rows with equal counts in input order.
                return Integer.valueOf(rhs.get(EXPR_COUNT).asInt()).compareTo(lhs.get(EXPR_COUNT).asInt());
            }
        });
        ArrayNode result = JsonNodeFactory.instance.arrayNode();
        // min keeps subList within bounds when there are fewer than five employees. e.g. three
        // rows give three entries, and no rows give "[]".
        for (ObjectNode employee : employees.subList(0, Math.min(TOP_EMPLOYEES, employees.size()))) {
            result.add(employee);
        }
        return result.toString();
    }

    private List<JsonNode> rows(String data) {
        List<JsonNode> rows = new ArrayList<>();
        if (data == null || data.trim().isEmpty()) {
            return rows;
        }
        JsonNode root;
        try {
            // Malformed text is logged and read as no rows, which is how both public methods
            // return "[]" instead of throwing.
            root = mapper.readTree(data);
        } catch (IOException e) {
            e.printStackTrace();
            return rows;
        }
        if (root != null && root.isObject()) {
            // An object without "Data", or whose "Data" is not an array, gives no rows.
            root = root.get("Data");
        }
        if (root != null && root.isArray()) {
            Iterator<JsonNode> it = root.getElements();
            while (it.hasNext()) {
                JsonNode row = it.next();
                if (row.isObject()) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private JsonNode firstOf(JsonNode row, String... names) {
        for (String name : names) {
            if (row.has(name)) {
                return row.get(name);
            }
        }
        return null;
    }

    private int countOf(JsonNode row, String preferred) {
        // Names are tried in order, so the caller's preferred field wins when a row has several.
        // asInt turns text that is not a number into 0.
        JsonNode count = firstOf(row, preferred, EXPR_COUNT, COUNT, "Count");
        return count == null || count.isNull() ? 0 : count.asInt();
    }
}
