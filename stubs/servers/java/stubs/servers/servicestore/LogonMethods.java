// Replacement for the product's Service Store / Service Desk server, used by the tests and the README's start
// command: the service methods of the logon path (CheckLogonDataTask, GetUserInfoTask, LogonTask, RelogTask,
// GlobalSettingsTask).
package stubs.servers.servicestore;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LogonMethods {

    private LogonMethods() {
    }

    static void register(ServiceStoreServer server) {
        server.addMethod("ProductVersion", new ServiceMethod() {
            @Override
            public ServiceReply call(ServiceCall call) {
                return productVersion(call);
            }
        }, "GET");
        server.addMethod("GetUserInfo", new ServiceMethod() {
            @Override
            public ServiceReply call(ServiceCall call) {
                return userInfo(call);
            }
        }, "GET");
        server.addMethod("GetFragmentList", new ServiceMethod() {
            @Override
            public ServiceReply call(ServiceCall call) {
                return fragmentList(call);
            }
        }, "GET");
        server.addMethod("GetTabulatorPermissions", new ServiceMethod() {
            @Override
            public ServiceReply call(ServiceCall call) {
                return tabulatorPermissions(call);
            }
        }, "POST");
    }

    /** The version as a JSON string, e.g. "9.1.2.1234" (with the quotes). */
    static ServiceReply productVersion(ServiceCall call) {
        return ServiceReply.json(call.getModel().getProductVersion());
    }

    /** {"UserFragmentId": id, "AccountName": name, "Domain": domain, "CurrencySymbol": "€", "CurrencyCode": "EUR"} */
    static ServiceReply userInfo(ServiceCall call) {
        ServiceStoreUser user = call.getUser();
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("UserFragmentId", user.getId());
        info.put("AccountName", user.getAccountName());
        info.put("Domain", user.getDomain());
        info.put("CurrencySymbol", user.getCurrencySymbol());
        info.put("CurrencyCode", user.getCurrencyCode());
        return ServiceReply.json(info);
    }

    /** A JSON array of rows, each an object keyed by the column aliases. */
    static ServiceReply fragmentList(ServiceCall call) {
        List<Map<String, Object>> rows = new FragmentQuery(call.getModel()).run(
                call.getParameter("dd"),
                call.getParameter("where"),
                call.getParameter("columns"),
                call.getParameter("orderBy"),
                call.getParameter("start"),
                call.getParameter("count"));
        return ServiceReply.json(rows);
    }

    /** Body ["tab-guid", ...]; answer [{"Id": "tab-guid", "Allowed": true}, ...], one entry per asked id, in order. */
    static ServiceReply tabulatorPermissions(ServiceCall call) {
        JsonElement body = call.getJsonBody();
        if (!body.isJsonArray()) {
            throw new IllegalArgumentException("Expected a JSON array of tab ids");
        }
        JsonArray ids = body.getAsJsonArray();
        List<Map<String, Object>> tabs = new ArrayList<Map<String, Object>>();
        for (JsonElement element : ids) {
            if (!element.isJsonPrimitive()) {
                throw new IllegalArgumentException("Expected a tab id, got " + element);
            }
            String id = element.getAsString();
            Map<String, Object> tab = new LinkedHashMap<String, Object>();
            tab.put("Id", id);
            tab.put("Allowed", call.getUser().isTabAllowed(id));
            tabs.add(tab);
        }
        return ServiceReply.json(tabs);
    }
}
