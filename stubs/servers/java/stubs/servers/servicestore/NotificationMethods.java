// Replacement for the product's Service Store / Service Desk server, used by the tests and the README's start
// command: the push notification service (api/notification/) whose tags NotificationHubGetTags asks for.
package stubs.servers.servicestore;

final class NotificationMethods {

    private NotificationMethods() {
    }

    static void register(ServiceStoreServer server) {
        server.addMethod("tags", new ServiceMethod() {
            @Override
            public ServiceReply call(ServiceCall call) {
                return tags(call);
            }
        }, "GET");
    }

    /** tags?userid=ID: a JSON array of the notification hub tags that the model holds for that user. */
    static ServiceReply tags(ServiceCall call) {
        String userId = call.getParameter("userid");
        if (userId == null || call.getModel().getFragment(ServiceStoreModel.USER_TABLE, userId) == null) {
            throw new IllegalArgumentException("No user " + userId);
        }
        return ServiceReply.json(call.getModel().getPushTags(userId));
    }
}
