// Replacement for the product's Service Store / Service Desk server, used by the tests and the README's start
// command: the incident service's create call as the agents' new incident form sends it (NewIncidentStepFirstFragment).
package stubs.servers.servicestore;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

final class NewIncidentMethods {

    private NewIncidentMethods() {
    }

    /** Registered after SupportMethods: the agent's form names more of the incident than the user's ticket. */
    static void register(ServiceStoreServer server) {
        server.addMethod("incident/Create", new ServiceMethod() {
            public ServiceReply call(ServiceCall call) {
                return create(call);
            }
        }, "POST");
    }

    /**
     * Body as SupportMethods.create takes it, and the agent's "Asset", "AffectedAsset", "AffectedService", "SLA"
     * (ids), "ReportedPer", "NotificationMode" (pick list Values), "ReachableAt", "Deadline" (epoch ms) and
     * "NotifyResponsible" ("1" or "0"), each optional: the incident, kept with them; the answer is its ObjectId.
     */
    static ServiceReply create(ServiceCall call) {
        JsonObject body = CatalogMethods.jsonObject(call);
        ServiceStoreModel model = call.getModel();
        Object[][] references = {{"Asset", ServiceStoreModel.ASSET_TABLE}, {"AffectedAsset", ServiceStoreModel.ASSET_TABLE},
                {"AffectedService", ServiceStoreModel.SERVICE_TABLE}, {"SLA", ServiceStoreModel.SLA_TABLE},
                {"ReportedPer", ServiceStoreModel.REPORTED_PER_TABLE},
                {"NotificationMode", ServiceStoreModel.NOTIFICATION_MODE_TABLE}};
        Fragment[] rows = new Fragment[references.length];
        for (int i = 0; i < references.length; i++) {
            String id = CatalogMethods.text(body, (String) references[i][0]);
            rows[i] = id == null ? null : model.getFragment((String) references[i][1], id);
            if (id != null && rows[i] == null) {
                throw new IllegalArgumentException("Unknown " + references[i][0] + " " + id);
            }
        }
        String deadline = CatalogMethods.text(body, "Deadline");
        Long deadlineMillis = deadline == null ? null : Long.valueOf(deadline);
        ServiceReply reply = SupportMethods.create(call);
        Fragment incident = model.getIncidentByObjectId(
                new Gson().fromJson(new String(reply.getBody(), StandardCharsets.UTF_8), String.class));
        for (int i = 0; i < references.length; i++) {
            if (rows[i] != null) {
                incident.set((String) references[i][0], rows[i]);
            }
        }
        incident.set("ReachableAt", CatalogMethods.text(body, "ReachableAt"))
                .set("Deadline", deadlineMillis == null ? null : NewsMethods.jsonDate(deadlineMillis))
                .set("NotifyResponsible", CatalogMethods.text(body, "NotifyResponsible"));
        return reply;
    }
}
