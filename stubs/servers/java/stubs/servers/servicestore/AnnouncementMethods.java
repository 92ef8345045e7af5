// Replacement for the product's Service Store / Service Desk server, used by the tests and the README's start
// command: the announcement service (api/announcement/) through which the service desk's announcements tab lists,
// creates, updates and deletes the announcements that News shows.
package stubs.servers.servicestore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AnnouncementMethods {

    // A folder, so that its Create, Update and Delete are not the incident service's.
    static final String FOLDER = "/api/announcement/";
    private static final Pattern JSON_DATE = Pattern.compile("/Date\\((-?\\d+)[^)]*\\)/");

    private AnnouncementMethods() {
    }

    static void register(ServiceStoreServer server) {
        server.addFolder(FOLDER, new ServiceMethod() {
            @Override
            public ServiceReply call(ServiceCall call) {
                String method = call.getFolderPath().replaceAll("^/+", "");
                if (method.equalsIgnoreCase("Announcements")) {
                    return NewsMethods.announcements(call);
                }
                if (method.equalsIgnoreCase("GetAnnouncements")) {
                    return list(call);
                }
                if (method.equalsIgnoreCase("Create") || method.equalsIgnoreCase("Update")) {
                    return save(call, method.equalsIgnoreCase("Create"));
                }
                if (method.equalsIgnoreCase("Delete")) {
                    return delete(call);
                }
                return ServiceReply.error(404, "EndpointNotFoundException", "Endpoint not found: " + method);
            }
        }, "GET", "POST");
    }

    /** GetAnnouncements with {"UserId"}: every announcement, visible or not (NewsMethods.announcement), newest first. */
    static ServiceReply list(ServiceCall call) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Fragment announcement : call.getModel().getRows(ServiceStoreModel.ANNOUNCEMENT_TABLE)) {
            list.add(NewsMethods.announcement(announcement));
        }
        Collections.reverse(list);
        return ServiceReply.json(list);
    }

    /**
     * Create, or Update of the announcement whose "ObjectId" is given, with {"Subject", "Message", "Visibility" (0
     * to 3), "VisibleFrom" and "VisibleUntil" ("/Date(ms)/", kept for a time span only), "IsRestricted"}; answers
     * the announcement. An empty subject or an unknown visibility is refused.
     */
    static ServiceReply save(ServiceCall call, boolean create) {
        JsonObject body = call.getJsonBody().getAsJsonObject();
        String subject = text(body, "Subject");
        if (subject == null || subject.trim().isEmpty()) {
            throw new IllegalArgumentException("The announcement has no subject");
        }
        JsonElement visibilityValue = body.get("Visibility");
        int visibility = visibilityValue == null || visibilityValue.isJsonNull() ? -1 : visibilityValue.getAsInt();
        if (visibility < ServiceStoreModel.VISIBILITY_NEVER || visibility > ServiceStoreModel.VISIBILITY_RETIRED) {
            throw new IllegalArgumentException("Not a visibility: " + visibility);
        }
        boolean timeSpan = visibility == ServiceStoreModel.VISIBILITY_TIMESPAN;
        Long from = timeSpan ? millis(text(body, "VisibleFrom")) : null;
        Long until = timeSpan ? millis(text(body, "VisibleUntil")) : null;
        Fragment announcement;
        if (create) {
            announcement = call.getModel().addAnnouncement(subject, text(body, "Message"), visibility, from, until);
        } else {
            announcement = call.getModel().getFragmentByObjectId(ServiceStoreModel.ANNOUNCEMENT_TABLE, text(body, "ObjectId"));
            if (announcement == null) {
                return ServiceReply.error(404, "ObjectNotFoundException", "No announcement " + text(body, "ObjectId"));
            }
            announcement.set("Subject", subject).set("Message", text(body, "Message")).set("Visibility", visibility)
                    .set("VisibleFrom", from).set("VisibleUntil", until);
        }
        JsonElement restricted = body.get("IsRestricted");
        announcement.set("IsRestricted", restricted != null && !restricted.isJsonNull() && restricted.getAsBoolean());
        return ServiceReply.json(NewsMethods.announcement(announcement));
    }

    /** Delete?objectId=...: removes the announcement; an unknown one is 404. */
    static ServiceReply delete(ServiceCall call) {
        String objectId = call.getParameter("objectId");
        if (!call.getModel().removeAnnouncement(objectId)) {
            return ServiceReply.error(404, "ObjectNotFoundException", "No announcement " + objectId);
        }
        return ServiceReply.json(Boolean.TRUE);
    }

    private static String text(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** Epoch milliseconds of "/Date(ms)/" (or "/Date(ms+zzzz)/"); other text is refused. */
    private static Long millis(String date) {
        Matcher matcher = JSON_DATE.matcher(date == null ? "" : date);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Not a date: " + date);
        }
        return Long.parseLong(matcher.group(1));
    }
}
