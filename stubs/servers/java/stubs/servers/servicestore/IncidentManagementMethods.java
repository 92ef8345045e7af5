// Replacement for the product's Service Store / Service Desk server, used by the tests and the README's start
// command: the incident service's calls of the agents' incident management (ServiceDeskService).
package stubs.servers.servicestore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class IncidentManagementMethods {

    private IncidentManagementMethods() {
    }

    static void register(ServiceStoreServer server) {
        server.addMethod("GetTimeTrackForIncident", new ServiceMethod() {
            public ServiceReply call(ServiceCall call) {
                return timeTracks(call);
            }
        }, "POST");
    }

    /**
     * Body {"ObjectId"}: the incident's time tracks in the order booked, [{"Begin", "End" ("/Date(ms)/"), "Minutes",
     * "ActivityType" (the Value as a string), "Description"}].
     */
    static ServiceReply timeTracks(ServiceCall call) {
        String objectId = CatalogMethods.text(CatalogMethods.jsonObject(call), "ObjectId");
        Fragment incident = objectId == null ? null : call.getModel().getIncidentByObjectId(objectId);
        if (incident == null) {
            throw new IllegalArgumentException("Unknown incident " + objectId);
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Fragment track : call.getModel().getTimeTracks(incident)) {
            Map<String, Object> json = new LinkedHashMap<String, Object>();
            json.put("Begin", NewsMethods.jsonDate(track.get("Begin")));
            json.put("End", NewsMethods.jsonDate(track.get("End")));
            json.put("Minutes", track.get("Minutes"));
            json.put("ActivityType", String.valueOf(track.get("ActivityType")));
            json.put("Description", track.get("Description"));
            list.add(json);
        }
        return ServiceReply.json(list);
    }
}
