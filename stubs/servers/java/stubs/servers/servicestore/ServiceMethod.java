// Replacement for the product's Service Store / Service Desk server, used by the tests and the README's start
// command: one service method (the last segment of the request path, e.g. GetUserInfo).
package stubs.servers.servicestore;

/**
 * Handles one service method for an authenticated user. Register it with ServiceStoreServer.addMethod; a
 * FragmentQuery.QueryException (or any IllegalArgumentException) thrown here is answered with HTTP 400.
 */
public interface ServiceMethod {
    ServiceReply call(ServiceCall call) throws Exception;
}
