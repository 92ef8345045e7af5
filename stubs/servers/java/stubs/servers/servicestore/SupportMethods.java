// Replacement for the product's Service Store / Service Desk server, used by the tests and the README's start
// command: the incident service and the journal and attachment calls of the object service (SupportService,
// ServiceDeskService, SupportDownloadTask, GetIncidentById, CreateNewTaskAsynchTask, GetJournals, GetAttachments,
// AddAttachmentTask, UpdateAttachmentsIncidentTask).
package stubs.servers.servicestore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class SupportMethods {

    private SupportMethods() {
    }

    static void register(ServiceStoreServer server) {
        server.addMethod("GetIncidentsForMobile", new ServiceMethod() {
            public ServiceReply call(ServiceCall call) {
                return incidents(call);
            }
        }, "POST");
        server.addMethod("incident/Create", new ServiceMethod() {
            public ServiceReply call(ServiceCall call) {
                return create(call);
            }
        }, "POST");
        server.addMethod("Withdraw", new ServiceMethod() {
            public ServiceReply call(ServiceCall call) {
                return withdraw(call);
            }
        }, "POST");
        server.addMethod("incident/Rate", new ServiceMethod() {
            public ServiceReply call(ServiceCall call) {
                return rate(call);
            }
        }, "POST");
        server.addMethod("Reopen", new ServiceMethod() {
            public ServiceReply call(ServiceCall call) {
                return reopen(call);
            }
        }, "POST");
        server.addMethod("AddJournalEntry", new ServiceMethod() {
            public ServiceReply call(ServiceCall call) {
                return addJournalEntry(call);
            }
        }, "POST");
        server.addMethod("UpdateJournalEntry", new ServiceMethod() {
            public ServiceReply call(ServiceCall call) {
                return updateJournalEntry(call);
            }
        }, "POST");
        server.addMethod("GetJournalList", new ServiceMethod() {
            public ServiceReply call(ServiceCall call) {
                return journal(call);
            }
        }, "GET");
        server.addMethod("GetObjectAttachments", new ServiceMethod() {
            public ServiceReply call(ServiceCall call) {
                return attachments(call);
            }
        }, "GET");
        server.addMethod("AddAttachment", new ServiceMethod() {
            public ServiceReply call(ServiceCall call) {
                return addAttachment(call);
            }
        }, "POST");
        server.addMethod("RemoveAttachment", new ServiceMethod() {
            public ServiceReply call(ServiceCall call) {
                return removeAttachment(call);
            }
        }, "GET");
        server.addMethod("attachment/file", new ServiceMethod() {
            public ServiceReply call(ServiceCall call) {
                return attachmentFile(call);
            }
        }, "GET");
    }

    // region incidents

    /**
     * Body {"Where": condition, "OrderBy": "Field[ desc], ...", "Start": n, "Count": n, "UserId": id}, each optional:
     * the incidents that the condition (GetFragmentList's language, on SPSActivityClassBase) accepts, of which
     * the user is the initiator or the user, in that order, one page of them. A JSON array of incident().
     */
    static ServiceReply incidents(ServiceCall call) {
        JsonObject body = CatalogMethods.jsonObject(call);
        List<String> conditions = new ArrayList<String>();
        if (CatalogMethods.text(body, "Where") != null) {
            conditions.add("(" + CatalogMethods.text(body, "Where") + ")");
        }
        String userId = CatalogMethods.text(body, "UserId");
        if (userId != null) {
            String literal = "'" + userId.replace("'", "''") + "'";
            conditions.add("(Initiator = " + literal + " OR User = " + literal + ")");
        }
        StringBuilder columns = new StringBuilder("ID");
        StringBuilder orderBy = new StringBuilder();
        String order = CatalogMethods.text(body, "OrderBy");
        int keys = 0;
        for (String word : (order == null ? "" : order).split("[\\s,]+")) {
            if (word.equalsIgnoreCase("desc") || word.equalsIgnoreCase("asc")) {
                orderBy.append(keys > 0 ? " " + word : "");
            } else if (!word.isEmpty()) {
                columns.append(", ").append(word).append(" as o").append(keys);
                orderBy.append(keys > 0 ? ", o" : "o").append(keys++);
            }
        }
        ServiceStoreModel model = call.getModel();
        List<Map<String, Object>> rows = new FragmentQuery(model).run(ServiceStoreModel.INCIDENT_TABLE,
                String.join(" AND ", conditions), columns.toString(), orderBy.toString(),
                CatalogMethods.text(body, "Start"), CatalogMethods.text(body, "Count"));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : rows) {
            list.add(incident(model, model.getFragment(ServiceStoreModel.INCIDENT_TABLE, (String) row.get("ID")),
                    call.getUser().getFragment()));
        }
        return ServiceReply.json(list);
    }

    /**
     * One incident under the names of the app's Incident model: ids, texts and names as strings ("" when not set),
     * State, Reason, Urgency, Impact and Priority as numbers with their *String names, the dates as "/Date(ms)/"
     * (ClosedDate null while open), Rate (the mean rating) and AllowRate (whether the caller may rate it).
     */
    static Map<String, Object> incident(ServiceStoreModel model, Fragment incident, Fragment caller) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("Id", incident.getId());
        json.put("ObjectId", incident.getObjectId());
        for (String name : new String[]{"TicketNumber", "Subject", "Description", "Solution", "Deadline",
                "NotifyResponsible", "ReachableAt", "Phone", "Accounts"}) {
            json.put(name, text(incident.get(name)));
        }
        json.put("DescriptionHtml", text(incident.get("DescriptionHTML")));
        json.put("SolutionHtml", text(incident.get("SolutionHTML")));
        json.put("State", ServiceStoreModel.intValue(walk(incident, "State", "Value")));
        json.put("StateString", text(walk(incident, "State", "DisplayString")));
        json.put("Reason", ServiceStoreModel.intValue(walk(incident, "Reason", "Value")));
        json.put("ReasonString", text(walk(incident, "Reason", "DisplayString")));
        for (String pick : new String[]{"Urgency", "Impact"}) {
            json.put(pick, ServiceStoreModel.intValue(walk(incident, pick, "Value")));
            json.put(pick + "String", text(walk(incident, pick, "DisplayString")));
        }
        json.put("Priority", ServiceStoreModel.intValue(walk(incident, "Priority", "Priority")));
        json.put("PriorityString", text(walk(incident, "Priority", "Description")));
        json.put("CreatedDate", NewsMethods.jsonDate(incident.get("CreatedDate")));
        json.put("ClosedDate", NewsMethods.jsonDate(incident.get("ClosedDate")));
        for (String reference : new String[]{"Category", "User", "Creator", "Owner", "ResponsibleUser",
                "ResponsibleRole", "Asset", "Service", "AffectedAsset", "AffectedService", "SLA", "NotificationMode",
                "ReportedPer"}) {
            json.put(reference, text(walk(incident, reference, Fragment.ID)));
        }
        json.put("CategoryName", text(walk(incident, "Category", "Name")));
        json.put("UserFullName", fullName(incident.get("User")));
        json.put("UserEmail", text(walk(incident, "User", "MailAddress")));
        json.put("UserPhoto", text(walk(incident, "User", "Photo")));
        json.put("UserCostCenterName", text(walk(incident, "User", "CostCenter", "Name")));
        json.put("UserLocationName", text(walk(incident, "User", "Location", "Name")));
        json.put("UserOUName", text(walk(incident, "User", "OU", "Name")));
        json.put("OwnerFullName", fullName(incident.get("Owner")));
        json.put("OwnerPhoto", text(walk(incident, "Owner", "Photo")));
        json.put("ResponsibleUserFullName", fullName(incident.get("ResponsibleUser")));
        json.put("ResponsibleUserPhoto", text(walk(incident, "ResponsibleUser", "Photo")));
        json.put("ResponsibleRoleName", text(walk(incident, "ResponsibleRole", "Name")));
        for (String named : new String[]{"Asset", "Service", "AffectedAsset", "AffectedService", "SLA"}) {
            json.put(named + "Name", text(walk(incident, named, "Name")));
        }
        json.put("NotificationModeName", text(walk(incident, "NotificationMode", "DisplayString")));
        json.put("ReportedPerString", text(walk(incident, "ReportedPer", "DisplayString")));
        json.put("QuickCallName", text(walk(incident, "Template", "Name")));
        for (String flag : new String[]{"QuickFilterGreenFlagSet", "QuickFilterYellowFlagSet", "QuickFilterRedFlagSet"}) {
            json.put(flag, Boolean.TRUE.equals(incident.get(flag)));
        }
        Object average = incident.get("Average");
        json.put("Rate", average instanceof Number ? ((Number) average).doubleValue() : 0);
        json.put("AllowRate", model.isRatingAllowed(incident, caller));
        return json;
    }

    /**
     * Body {"Subject", "Description", "Category", "Urgency" and "Impact" (positions in their pick lists), "User",
     * "ComputerId", "Service", "Template", "State", "Priority" (-1: from urgency and impact), "SkipSettingOwner"
     * ("1": no owner), "CreatedFromSSP"}: a new incident that the caller reports; the answer is its ObjectId as a
     * JSON string. Subject, Description and Category are required; ids must name existing rows.
     */
    static ServiceReply create(ServiceCall call) {
        JsonObject body = CatalogMethods.jsonObject(call);
        ServiceStoreModel model = call.getModel();
        String subject = CatalogMethods.text(body, "Subject");
        String description = CatalogMethods.text(body, "Description");
        if (subject == null || description == null) {
            throw new IllegalArgumentException("Subject and Description are required");
        }
        Fragment category = row(model, ServiceStoreModel.INCIDENT_CATEGORY_TABLE, CatalogMethods.text(body, "Category"), true);
        String userId = CatalogMethods.text(body, "User");
        Fragment user = userId == null ? call.getUser().getFragment() : row(model, ServiceStoreModel.USER_TABLE, userId, true);
        Fragment incident = model.addIncident(call.getUser().getFragment(), user, subject, description, category,
                valueAt(model, ServiceStoreModel.URGENCY_TABLE, body, "Urgency"),
                valueAt(model, ServiceStoreModel.IMPACT_TABLE, body, "Impact"));
        incident.set("Asset", row(model, ServiceStoreModel.ASSET_TABLE, CatalogMethods.text(body, "ComputerId"), false))
                .set("Service", row(model, ServiceStoreModel.SERVICE_TABLE, CatalogMethods.text(body, "Service"), false))
                .set("Template", row(model, ServiceStoreModel.TEMPLATE_TABLE, CatalogMethods.text(body, "Template"), false))
                .set("Owner", "1".equals(CatalogMethods.text(body, "SkipSettingOwner")) ? null : call.getUser().getFragment());
        if (CatalogMethods.text(body, "State") != null) {
            incident.set("State", row(model, ServiceStoreModel.STATE_TABLE, CatalogMethods.text(body, "State"), true));
        }
        Integer priority = CatalogMethods.integer(body, "Priority");
        if (priority != null && priority > 0) {
            incident.set("Priority", row(model, ServiceStoreModel.PRIORITY_TABLE, String.valueOf(priority), true));
        }
        return ServiceReply.json(incident.getObjectId());
    }

    /**
     * Body {"ObjectId", "Reason", "JournalEntryVisibleInPortal": "1"}: the caller's open incident is closed as
     * withdrawn, the reason goes into its journal.
     */
    static ServiceReply withdraw(ServiceCall call) {
        JsonObject body = CatalogMethods.jsonObject(call);
        Fragment incident = incident(call, CatalogMethods.text(body, "ObjectId"));
        Fragment caller = call.getUser().getFragment();
        if (incident.get("User") != caller && incident.get("Initiator") != caller) {
            throw new IllegalArgumentException("Only the user of a ticket withdraws it");
        }
        if (ServiceStoreModel.stateOf(incident) == ServiceStoreModel.INCIDENT_CLOSED) {
            throw new IllegalArgumentException("The ticket is closed already");
        }
        call.getModel().closeIncident(incident, ServiceStoreModel.REASON_WITHDRAWN);
        journal(call, incident, "Withdrawn by ", CatalogMethods.text(body, "Reason"),
                !"0".equals(CatalogMethods.text(body, "JournalEntryVisibleInPortal")));
        return ServiceReply.json(true);
    }

    /** Body {"Id": ObjectId, "Rate": 1 to 5, "Comments"}: the caller rates a closed incident once (AllowRate). */
    static ServiceReply rate(ServiceCall call) {
        JsonObject body = CatalogMethods.jsonObject(call);
        Fragment incident = incident(call, CatalogMethods.text(body, "Id"));
        Integer rate = CatalogMethods.integer(body, "Rate");
        if (rate == null || rate < 1 || rate > 5) {
            throw new IllegalArgumentException("Rate must be 1 to 5");
        }
        if (!call.getModel().isRatingAllowed(incident, call.getUser().getFragment())) {
            throw new IllegalArgumentException("The ticket cannot be rated");
        }
        call.getModel().rateIncident(incident, call.getUser().getFragment(), rate, CatalogMethods.text(body, "Comments"));
        journal(call, incident, "Rated " + rate + " of 5 by ", CatalogMethods.text(body, "Comments"), true);
        return ServiceReply.json(true);
    }

    /** Body {"ObjectIds": [...], "Reason"}: the closed incidents are opened again, the reason in their journals. */
    static ServiceReply reopen(ServiceCall call) {
        JsonObject body = CatalogMethods.jsonObject(call);
        String reason = CatalogMethods.text(body, "Reason");
        Object disabled = call.getModel().getRows(ServiceStoreModel.CONFIG_SERVICE_CATALOG).get(0).get("DisableTicketReopening");
        if (ServiceStoreModel.intValue(disabled) == 1 || reason == null || !body.has("ObjectIds")
                || !body.get("ObjectIds").isJsonArray()) {
            throw new IllegalArgumentException("Reopening needs ObjectIds and a Reason, and must be enabled");
        }
        List<Fragment> incidents = new ArrayList<Fragment>();
        for (JsonElement id : body.getAsJsonArray("ObjectIds")) {
            Fragment incident = incident(call, id.isJsonPrimitive() ? id.getAsString() : null);
            if (ServiceStoreModel.stateOf(incident) != ServiceStoreModel.INCIDENT_CLOSED) {
                throw new IllegalArgumentException("Ticket " + incident.get("TicketNumber") + " is not closed");
            }
            incidents.add(incident);
        }
        for (Fragment incident : incidents) {
            call.getModel().reopenIncident(incident);
            journal(call, incident, "Reopened by ", reason, true);
        }
        return ServiceReply.json(true);
    }

    /** Body {"ObjectId", "Comments", "VisibleInPortal"}: a comment of the caller in the incident's journal. */
    static ServiceReply addJournalEntry(ServiceCall call) {
        JsonObject body = CatalogMethods.jsonObject(call);
        Fragment incident = incident(call, CatalogMethods.text(body, "ObjectId"));
        String comments = CatalogMethods.text(body, "Comments");
        if (comments == null) {
            throw new IllegalArgumentException("Comments are required");
        }
        Fragment entry = journal(call, incident, "Comment from ", comments,
                !"false".equalsIgnoreCase(CatalogMethods.text(body, "VisibleInPortal")));
        return ServiceReply.json(entry.getId());
    }

    /** Body {"Id", "VisibleInPortal"}: shows or hides a journal entry in the portal. */
    static ServiceReply updateJournalEntry(ServiceCall call) {
        JsonObject body = CatalogMethods.jsonObject(call);
        Fragment entry = row(call.getModel(), ServiceStoreModel.JOURNAL_TABLE, CatalogMethods.text(body, "Id"), true);
        entry.set("VisibleInPortal", "true".equalsIgnoreCase(CatalogMethods.text(body, "VisibleInPortal")));
        return ServiceReply.json(true);
    }

    static Fragment journal(ServiceCall call, Fragment incident, String header, String text, boolean visible) {
        Fragment caller = call.getUser().getFragment();
        return call.getModel().addJournalEntry(incident, caller, header + fullName(caller),
                text == null ? "" : "<p>" + ServiceStoreModel.escapeHtml(text) + "</p>", visible);
    }

    // endregion

    // region journal and attachments

    /** ?objectId=: [{"Id", "CreatedDate" (as the app shows it), "Header", "Text" (HTML), "VisibleInPortal"}], newest first. */
    static ServiceReply journal(ServiceCall call) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.ROOT);
        for (Fragment entry : call.getModel().getJournal(incident(call, call.getParameter("objectId")))) {
            Map<String, Object> json = new LinkedHashMap<String, Object>();
            json.put("Id", entry.getId());
            json.put("CreatedDate", format.format(new Date(((Number) entry.get("CreatedDate")).longValue())));
            json.put("Header", text(entry.get("Header")));
            json.put("Text", text(entry.get("Text")));
            json.put("VisibleInPortal", Boolean.TRUE.equals(entry.get("VisibleInPortal")));
            list.add(json);
        }
        return ServiceReply.json(list);
    }

    /** ?typeId=&objectId=: [{"FileId", "FileName", "Comment"}] in the order added. */
    static ServiceReply attachments(ServiceCall call) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Fragment attachment : call.getModel().getAttachments(object(call, "typeId", "objectId"))) {
            Map<String, Object> json = new LinkedHashMap<String, Object>();
            json.put("FileId", attachment.getId());
            json.put("FileName", attachment.get("FileName"));
            json.put("Comment", text(attachment.get("Comment")));
            list.add(json);
        }
        return ServiceReply.json(list);
    }

    /** ?fileName=&objectId=&typeId=[&Comment=], the file as the body: the answer is the new FileId. */
    static ServiceReply addAttachment(ServiceCall call) {
        Fragment object = object(call, "typeId", "objectId");
        String fileName = call.getParameter("fileName");
        if (fileName == null || fileName.trim().isEmpty()) {
            throw new IllegalArgumentException("fileName is required");
        }
        return ServiceReply.json(call.getModel().addAttachment(object, fileName.trim(), call.getParameter("Comment"),
                call.getBodyBytes()).getId());
    }

    /** ?fileId=&objectId=&typeId=: removes the object's attachment. */
    static ServiceReply removeAttachment(ServiceCall call) {
        call.getModel().removeFragment(attachment(call, object(call, "typeId", "objectId"), call.getParameter("fileId")));
        return ServiceReply.json(true);
    }

    /** ?FileID=&ObjectID=&TypeID=: the file, with a content type after its name. */
    static ServiceReply attachmentFile(ServiceCall call) {
        Fragment attachment = attachment(call, object(call, "TypeID", "ObjectID"), call.getParameter("FileID"));
        String type = URLConnection.guessContentTypeFromName((String) attachment.get("FileName"));
        return new ServiceReply(200, type == null ? "application/octet-stream" : type,
                ServiceStoreModel.getAttachmentContent(attachment));
    }

    private static Fragment object(ServiceCall call, String typeParameter, String objectParameter) {
        if (!ServiceStoreModel.INCIDENT_TYPE_ID.equalsIgnoreCase(call.getParameter(typeParameter))) {
            throw new IllegalArgumentException("Unknown type " + call.getParameter(typeParameter));
        }
        return incident(call, call.getParameter(objectParameter));
    }

    private static Fragment attachment(ServiceCall call, Fragment object, String fileId) {
        Fragment attachment = call.getModel().getFragment(ServiceStoreModel.ATTACHMENT_TABLE, String.valueOf(fileId));
        if (attachment == null || attachment.get("Object") != object) {
            throw new IllegalArgumentException("Unknown attachment " + fileId);
        }
        return attachment;
    }

    // endregion

    static Fragment incident(ServiceCall call, String objectId) {
        Fragment incident = objectId == null ? null : call.getModel().getIncidentByObjectId(objectId);
        if (incident == null) {
            throw new IllegalArgumentException("Unknown incident " + objectId);
        }
        return incident;
    }

    /** The row with the id; null for no id unless required; an unknown id is refused. */
    static Fragment row(ServiceStoreModel model, String table, String id, boolean required) {
        Fragment row = id == null ? null : model.getFragment(table, id);
        if (row == null && (id != null || required)) {
            throw new IllegalArgumentException("Unknown " + table + " " + id);
        }
        return row;
    }

    /** The Value of the pick list row at the Position that the body names (the first row when none). */
    private static int valueAt(ServiceStoreModel model, String table, JsonObject body, String name) {
        Integer position = CatalogMethods.integer(body, name);
        for (Fragment row : model.getRows(table)) {
            if (position == null || ServiceStoreModel.intValue(row.get("Position")) == position) {
                return ServiceStoreModel.intValue(row.get("Value"));
            }
        }
        throw new IllegalArgumentException("Unknown " + name + " " + position);
    }

    private static Object walk(Object value, String... path) {
        for (String attribute : path) {
            value = value instanceof Fragment ? ((Fragment) value).get(attribute) : null;
        }
        return value;
    }

    private static String text(Object value) {
        return value == null ? "" : value instanceof Fragment ? ((Fragment) value).getId() : String.valueOf(value);
    }

    private static String fullName(Object user) {
        return (text(walk(user, "FirstName")) + " " + text(walk(user, "LastName"))).trim();
    }
}
