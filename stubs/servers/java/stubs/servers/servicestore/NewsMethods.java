// Replacement for the product's Service Store / Service Desk server, used by the tests and the README's start
// command: the announcements that NewsDownloadTask lists as the News section's company news.
package stubs.servers.servicestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class NewsMethods {

    private NewsMethods() {
    }

    static void register(ServiceStoreServer server) {
        server.addMethod("Announcements", new ServiceMethod() {
            @Override
            public ServiceReply call(ServiceCall call) {
                return announcements(call);
            }
        }, "GET");
    }

    /** A JSON array of the announcements visible now (ServiceStoreModel.isAnnouncementVisible), newest first. */
    static ServiceReply announcements(ServiceCall call) {
        long now = System.currentTimeMillis();
        List<Fragment> visible = new ArrayList<Fragment>();
        for (Fragment announcement : call.getModel().getRows(ServiceStoreModel.ANNOUNCEMENT_TABLE)) {
            if (ServiceStoreModel.isAnnouncementVisible(announcement, now)) {
                visible.add(announcement);
            }
        }
        Collections.sort(visible, new Comparator<Fragment>() {
            @Override
            public int compare(Fragment a, Fragment b) {
                return Long.compare(millis(b.get("CreatedDate")), millis(a.get("CreatedDate")));
            }
        });
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Fragment announcement : visible) {
            list.add(announcement(announcement));
        }
        return ServiceReply.json(list);
    }

    /**
     * {"ID", "Expression-ObjectID", "ObjectId", "Subject", "Message" (HTML), "CreatedDate", "Visibility",
     * "VisibleFrom", "VisibleUntil", "IsRestricted"}; the dates as "/Date(ms)/" or null. NewsJsonParser reads ID,
     * Expression-ObjectID, Subject, Message and CreatedDate; the app's Announcement the ObjectId and the rest.
     */
    static Map<String, Object> announcement(Fragment announcement) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("ID", announcement.getId());
        json.put("Expression-ObjectID", announcement.getObjectId());
        json.put("ObjectId", announcement.getObjectId());
        json.put("Subject", announcement.get("Subject"));
        json.put("Message", announcement.get("Message"));
        json.put("CreatedDate", jsonDate(announcement.get("CreatedDate")));
        json.put("Visibility", ServiceStoreModel.intValue(announcement.get("Visibility")));
        json.put("VisibleFrom", jsonDate(announcement.get("VisibleFrom")));
        json.put("VisibleUntil", jsonDate(announcement.get("VisibleUntil")));
        json.put("IsRestricted", Boolean.TRUE.equals(announcement.get("IsRestricted")));
        return json;
    }

    /** Epoch milliseconds as the server's JSON dates write them, "/Date(1700000000000)/"; null stays null. */
    static String jsonDate(Object millis) {
        return millis instanceof Number ? "/Date(" + ((Number) millis).longValue() + ")/" : null;
    }

    private static long millis(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }
}
