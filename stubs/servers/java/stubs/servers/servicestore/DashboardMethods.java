// Replacement for the product's Service Store / Service Desk server, used by the tests and the README's start
// command: the dashboard charts (GetDashboardDataByName) that the app's DashboardClient asks for.
package stubs.servers.servicestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class DashboardMethods {
    static final String INCIDENTS_BY_STATUS = "Incidents by Status";
    static final String EMPLOYEES_WITH_MOST_OPEN_INCIDENTS = "Employees With Most Open Incidents";

    private DashboardMethods() {
    }

    static void register(ServiceStoreServer server) {
        server.addMethod("GetDashboardDataByName", new ServiceMethod() {
            @Override
            public ServiceReply call(ServiceCall call) {
                return dashboardData(call);
            }
        }, "GET");
    }

    /**
     * The rows of the named chart, counted from the incident table: "Incidents by Status" gives
     * [{"Expr_State": 200, "Expr_Count": 2}, ...] by state; "Employees With Most Open Incidents" gives
     * [{"Expr_Name": "Doe, Jane", "Expr_Count": 3}, ...] for the employees with incidents that are not closed, most
     * first. Another name is a 400.
     */
    static ServiceReply dashboardData(ServiceCall call) {
        String name = call.getParameter("name");
        List<Fragment> incidents = call.getModel().getRows(ServiceStoreModel.INCIDENT_TABLE);
        if (incidents == null) {
            incidents = Collections.emptyList();
        }
        if (INCIDENTS_BY_STATUS.equalsIgnoreCase(name)) {
            Map<Integer, Integer> counts = new TreeMap<Integer, Integer>();
            for (Fragment incident : incidents) {
                int state = ServiceStoreModel.stateOf(incident);
                counts.put(state, counts.containsKey(state) ? counts.get(state) + 1 : 1);
            }
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map.Entry<Integer, Integer> count : counts.entrySet()) {
                rows.add(row("Expr_State", count.getKey(), count.getValue()));
            }
            return ServiceReply.json(rows);
        }
        if (EMPLOYEES_WITH_MOST_OPEN_INCIDENTS.equalsIgnoreCase(name)) {
            Map<Fragment, Integer> counts = new LinkedHashMap<Fragment, Integer>();
            for (Fragment incident : incidents) {
                Object employee = incident.get("User");
                if (employee instanceof Fragment
                        && ServiceStoreModel.stateOf(incident) != ServiceStoreModel.INCIDENT_CLOSED) {
                    counts.put((Fragment) employee, counts.containsKey(employee) ? counts.get(employee) + 1 : 1);
                }
            }
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map.Entry<Fragment, Integer> count : counts.entrySet()) {
                Fragment employee = count.getKey();
                rows.add(row("Expr_Name", employee.get("LastName") + ", " + employee.get("FirstName"), count.getValue()));
            }
            Collections.sort(rows, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    return Integer.compare((Integer) b.get("Expr_Count"), (Integer) a.get("Expr_Count"));
                }
            });
            return ServiceReply.json(rows);
        }
        throw new IllegalArgumentException("No dashboard named " + name);
    }

    private static Map<String, Object> row(String expression, Object value, int count) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put(expression, value);
        row.put("Expr_Count", count);
        return row;
    }
}
