// Replacement for the product's Service Store / Service Desk server, used by the tests and the README's start
// command: the incident service's actions of the agents (ServiceDeskService): accept, edit, forward, return, pause,
// close, merge, track time, modify data and user. Each changes the incident that the model holds and notes the
// action in its journal.
package stubs.servers.servicestore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class IncidentActionMethods {

    private IncidentActionMethods() {
    }

    static void register(ServiceStoreServer server) {
        String[] actions = {"Accept", "Edit", "Forward", "Return", "Pause", "Close", "Merge", "TrackTime",
                "ModifyData", "ModifyUser"};
        for (final String action : actions) {
            server.addMethod(action, new ServiceMethod() {
                public ServiceReply call(ServiceCall call) {
                    return act(call, action);
                }
            }, "POST");
        }
    }

    /** Body {"ObjectId", ...}: the action on an open incident (time is also booked on a closed one). */
    static ServiceReply act(ServiceCall call, String action) {
        JsonObject body = CatalogMethods.jsonObject(call);
        ServiceStoreModel model = call.getModel();
        Fragment incident = SupportMethods.incident(call, CatalogMethods.text(body, "ObjectId"));
        Fragment caller = call.getUser().getFragment();
        String comments = CatalogMethods.text(body, "Comments");
        if (!"TrackTime".equals(action) && ServiceStoreModel.stateOf(incident) == ServiceStoreModel.INCIDENT_CLOSED) {
            throw new IllegalArgumentException("Ticket " + incident.get("TicketNumber") + " is closed");
        }
        if ("Accept".equals(action) || "Edit".equals(action)) {
            incident.set("ResponsibleUser", caller);
            model.setIncidentState(incident, "Accept".equals(action) ? 205 : ServiceStoreModel.INCIDENT_IN_PROGRESS, null);
        } else if ("Forward".equals(action)) {
            Fragment user = SupportMethods.row(model, ServiceStoreModel.USER_TABLE, CatalogMethods.text(body, "ResponsibleUser"), false);
            Fragment role = SupportMethods.row(model, ServiceStoreModel.ROLE_TABLE, CatalogMethods.text(body, "ResponsibleRole"), false);
            if (user == null && role == null) {
                throw new IllegalArgumentException("Forward needs a ResponsibleUser or a ResponsibleRole");
            }
            incident.set("ResponsibleUser", user).set("ResponsibleRole", role);
            model.setIncidentState(incident, 201, null);
        } else if ("Return".equals(action)) {
            incident.set("ResponsibleUser", null).set("ResponsibleRole", model.getRows(ServiceStoreModel.ROLE_TABLE).get(0));
            model.setIncidentState(incident, ServiceStoreModel.INCIDENT_NEW, null);
        } else if ("Pause".equals(action)) {
            model.setIncidentState(incident, 203, reason(model, body, 203));
            incident.set("EscalateWhilePaused", Boolean.TRUE.equals(bool(body, "EscalateWhilePaused")))
                    .set("ReminderDate", date(body, "ReminderDate"));
        } else if ("Close".equals(action)) {
            model.closeIncident(incident, ServiceStoreModel.intValue(reason(model, body, ServiceStoreModel.INCIDENT_CLOSED).get("Value")));
            incident.set("ErrorType", SupportMethods.row(model, ServiceStoreModel.ERROR_TYPE_TABLE, CatalogMethods.text(body, "ErrorType"), false))
                    .set("Solution", comments).set("SolutionHTML", comments == null ? null : "<p>" + ServiceStoreModel.escapeHtml(comments) + "</p>");
            if (CatalogMethods.text(body, "Category") != null) {
                incident.set("Category", SupportMethods.row(model, ServiceStoreModel.INCIDENT_CATEGORY_TABLE, CatalogMethods.text(body, "Category"), true));
            }
        } else if ("Merge".equals(action)) {
            Fragment target = SupportMethods.incident(call, CatalogMethods.text(body, "TargetObjectId"));
            if (target == incident) {
                throw new IllegalArgumentException("An incident is not merged into itself");
            }
            // A merged incident is closed, or else paused, with a reason of that state.
            boolean close = !Boolean.FALSE.equals(bool(body, "CloseMergedActivities"));
            Fragment reason = reason(model, body, close ? ServiceStoreModel.INCIDENT_CLOSED : 203);
            model.mergeIncident(incident, target, Boolean.TRUE.equals(bool(body, "CopyJournal")),
                    Boolean.TRUE.equals(bool(body, "CopyAttachments")));
            if (close) {
                model.closeIncident(incident, ServiceStoreModel.intValue(reason.get("Value")));
            } else {
                model.setIncidentState(incident, 203, reason);
            }
            comments = "Merged into " + target.get("TicketNumber");
        } else if ("TrackTime".equals(action)) {
            Integer minutes = CatalogMethods.integer(body, "Minutes");
            Long begin = date(body, "Begin");
            Long end = date(body, "End");
            if (minutes == null || minutes <= 0 || begin == null || end == null) {
                throw new IllegalArgumentException("TrackTime needs Minutes, Begin and End");
            }
            Fragment type = SupportMethods.row(model, ServiceStoreModel.ACTIVITY_TYPE_TABLE, CatalogMethods.text(body, "ActivityType"), true);
            model.addTimeTrack(incident, caller, begin, end, ServiceStoreModel.intValue(type.get("Value")),
                    CatalogMethods.text(body, "Description")).set("Minutes", minutes);
            comments = minutes + " minutes booked";
        } else if ("ModifyData".equals(action)) {
            modifyData(model, incident, body);
        } else {
            incident.set("User", SupportMethods.row(model, ServiceStoreModel.USER_TABLE, CatalogMethods.text(body, "User"), true));
            for (String asset : new String[]{"Asset", "AffectedAsset"}) {
                incident.set(asset, SupportMethods.row(model, ServiceStoreModel.ASSET_TABLE, id(body, asset), false));
            }
            for (String service : new String[]{"Service", "AffectedService"}) {
                incident.set(service, SupportMethods.row(model, ServiceStoreModel.SERVICE_DESK_SERVICE_TABLE, id(body, service), false));
            }
            incident.set("NotificationMode", SupportMethods.row(model, ServiceStoreModel.NOTIFICATION_MODE_TABLE, id(body, "NotificationMode"), false))
                    .set("ReachableAt", CatalogMethods.text(body, "ReachableAt"));
        }
        SupportMethods.journal(call, incident, action + " by ", comments, false);
        return ServiceReply.json(true);
    }

    /** A value that the body leaves out or empties stays as it is; given ids must name rows. */
    private static void modifyData(ServiceStoreModel model, Fragment incident, JsonObject body) {
        String subject = CatalogMethods.text(body, "Subject");
        if (subject == null || subject.trim().isEmpty()) {
            throw new IllegalArgumentException("Subject is required");
        }
        incident.set("Subject", subject);
        String description = CatalogMethods.text(body, "Description");
        if (description != null) {
            incident.set("Description", description).set("DescriptionHTML", "<p>" + ServiceStoreModel.escapeHtml(description) + "</p>");
        }
        String[][] references = {{"Urgency", ServiceStoreModel.URGENCY_TABLE}, {"Impact", ServiceStoreModel.IMPACT_TABLE},
                {"Category", ServiceStoreModel.INCIDENT_CATEGORY_TABLE}, {"SLA", ServiceStoreModel.SLA_TABLE},
                {"ReportedPer", ServiceStoreModel.REPORTED_PER_TABLE}};
        for (String[] reference : references) {
            String id = CatalogMethods.text(body, reference[0]);
            if (id != null && !id.isEmpty()) {
                incident.set(reference[0], SupportMethods.row(model, reference[1], id, true));
            }
        }
        incident.set("Priority", model.getFragment(ServiceStoreModel.PRIORITY_TABLE, String.valueOf(ServiceStoreModel.priority(
                ServiceStoreModel.intValue(((Fragment) incident.get("Urgency")).get("Value")),
                ServiceStoreModel.intValue(((Fragment) incident.get("Impact")).get("Value"))))));
        for (String text : new String[]{"NotifyResponsible", "Deadline"}) {
            if (CatalogMethods.text(body, text) != null) {
                incident.set(text, CatalogMethods.text(body, text));
            }
        }
    }

    /** The reason (its Value under "Reason") of the state that the action leads to; required. */
    private static Fragment reason(ServiceStoreModel model, JsonObject body, int state) {
        Fragment reason = SupportMethods.row(model, ServiceStoreModel.REASON_TABLE, CatalogMethods.text(body, "Reason"), true);
        if (ServiceStoreModel.intValue(reason.get("State")) != state) {
            throw new IllegalArgumentException("Reason " + reason.get("Value") + " is not one of state " + state);
        }
        return reason;
    }

    /** The id that the body names, null when it leaves it out or empty (not set). */
    private static String id(JsonObject body, String name) {
        String id = CatalogMethods.text(body, name);
        return id == null || id.isEmpty() ? null : id;
    }

    private static Boolean bool(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || !value.isJsonPrimitive() ? null : Boolean.valueOf(value.getAsString());
    }

    /** A "/Date(ms)/" value as epoch ms, or null. */
    private static Long date(JsonObject body, String name) {
        String text = CatalogMethods.text(body, name);
        return text == null ? null : Long.valueOf(text.replaceAll("[^0-9-]", ""));
    }
}
