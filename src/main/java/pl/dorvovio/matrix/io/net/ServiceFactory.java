/*
 * Every endpoint address is the server root from getServerURL joined with a fixed relative path.
 * The account is looked up again on each call, so the addresses follow account changes without any
 * caching; the Context parameters are not used. getAccount is package-visible, so WebClientFactory
 * chooses its client from the same account these addresses were built for.
 */
package pl.dorvovio.matrix.io.net;

import android.content.Context;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.model.account.ServiceStoreAccount;

/**
 * Base addresses of the Service Store services for the current account. Each service address ends
 * with "/" and callers append the method name (e.g. getObjectServiceURL + "GetFragmentList?dd=...");
 * the attachment file and custom form addresses are whole endpoints that callers append a query
 * to. The server root is https://server[:port]/ of the account being created during logon, else of
 * the stored Service Store account; a server written with "http://", and a demo account's server,
 * are used over plain HTTP. With no account or no server every address is "".
 */
public class ServiceFactory {

    /**
     * These prefixes are matched case-insensitively in getServerURL to remove a scheme written
     * into the server field.
     */
    private static final String HTTPS = "https://";
    private static final String HTTP = "http://";

    /**
     * The paths have no leading "/" because the root from getServerURL already ends with one.
     */
    private static final String OBJECT_SERVICE = "api/object/";
    private static final String INCIDENT_SERVICE = "api/incident/";
    private static final String CATALOG_SERVICE = "api/catalog/";
    private static final String CATALOG_ORDER_SERVICE = "api/order/";
    private static final String CATALOG_SHOPPING_CART_SERVICE = "api/shoppingcart/";
    private static final String ANNOUNCEMENT_SERVICE = "api/announcement/";
    private static final String USER_INFO_SERVICE = "api/user/";
    private static final String SERVER_VERSION_SERVICE = "api/server/";
    private static final String KNOWLEDGE_BASE_SERVICE = "api/knowledgebase/";
    private static final String CONFIGURATION_SERVICE = "api/configuration/";
    private static final String PUSH_NOTIFICATION_SERVICE = "api/notification/";
    private static final String ATTACHMENT_FILE = "api/attachment/file";
    /**
     * CUSTOM_FORM and IMAGES sit under SPS/ rather than api/. They are resolved against the same
     * root but a different application path.
     */
    private static final String CUSTOM_FORM = "SPS/CustomForm";
    private static final String IMAGES = "SPS/Images/";

    /**
     * Object (data) service: GetFragmentList, GetDashboardDataByName, GetJournalList,
     * GetObjectAttachments, AddAttachment, RemoveAttachment.
     */
    public static String getObjectServiceURL(Context context) {
        return getServiceURL(OBJECT_SERVICE);
    }

    /**
     * Incident service: GetIncidentsForMobile, Create, Withdraw, Rate.
     */
    public static String getIncidentService(Context context) {
        return getServiceURL(INCIDENT_SERVICE);
    }

    /**
     * Catalog service: GetServices, ServiceDetails, CatalogCategories, GetUserCatalogs,
     * GetServiceFormUri.
     */
    public static String getCatalogServiceURL(Context context) {
        return getServiceURL(CATALOG_SERVICE);
    }

    /**
     * Order service: orders, bookings, approvals and targets (GetDeciderOrders, ApproveOrder,
     * getBookings, GetComputerTargetInfo, ...).
     */
    public static String getCatalogOrderServiceURL(Context context) {
        return getServiceURL(CATALOG_ORDER_SERVICE);
    }

    /**
     * Shopping cart service: ShoppingCart, AddServices, RemoveItems.
     */
    public static String getCatalogShoppingCartServiceURL(Context context) {
        return getServiceURL(CATALOG_SHOPPING_CART_SERVICE);
    }

    /**
     * Announcement service: Announcements, GetAnnouncements, Create, Update, Delete.
     */
    public static String getAnnouncementService(Context context) {
        return getServiceURL(ANNOUNCEMENT_SERVICE);
    }

    /**
     * User service: GetUserInfo.
     */
    public static String getUserInfoServiceURL(Context context) {
        return getServiceURL(USER_INFO_SERVICE);
    }

    /**
     * Server service: ProductVersion.
     */
    public static String getServerVersionURL(Context context) {
        return getServiceURL(SERVER_VERSION_SERVICE);
    }

    /**
     * Knowledge base service: Portal/KBArticles, Rate.
     */
    public static String getKnowledgeBaseServiceURL(Context context) {
        return getServiceURL(KNOWLEDGE_BASE_SERVICE);
    }

    /**
     * Configuration service: GetTabulatorPermissions.
     */
    public static String getConfigurationService(Context context) {
        return getServiceURL(CONFIGURATION_SERVICE);
    }

    /**
     * Push notification service: tags.
     */
    public static String getPushNotificationService(Context context) {
        return getServiceURL(PUSH_NOTIFICATION_SERVICE);
    }

    /**
     * Attachment download endpoint; callers append ?FileID=&ObjectID=&TypeID=.
     */
    public static String getAttachmentFileURL(Context context) {
        return getServiceURL(ATTACHMENT_FILE);
    }

    /**
     * Custom order form page shown in a WebView; callers append ?ServiceID=&ObjectTypeID=....
     */
    public static String getCustomFormServiceURL(Context context) {
        return getServiceURL(CUSTOM_FORM);
    }

    /**
     * Image folder; callers append an image path relative to it.
     */
    public static String getImageService(Context context) {
        return getServiceURL(IMAGES);
    }

    /**
     * Root of the current Service Store server, ending with "/", or "" when there is none.
     */
    private static String getServerURL() {
        ServiceStoreAccount account = getAccount();
        // A blank or whitespace-only server counts as no server. Every getter then returns ""
        // rather than a half-built address.
        if (account == null || account.getServer() == null || account.getServer().trim().isEmpty()) {
            return "";
        }
        String server = account.getServer().trim();
        // A demo account's server is reached over plain HTTP, as HttpWebClient names it (http://mobiledemo.example).
        String scheme = account.isDemo() ? HTTP : HTTPS;
        if (server.regionMatches(true, 0, HTTPS, 0, HTTPS.length())) {
            server = server.substring(HTTPS.length());
        } else if (server.regionMatches(true, 0, HTTP, 0, HTTP.length())) {
            server = server.substring(HTTP.length());
            scheme = HTTP;
        }
        // Every trailing slash is removed, so "srv//" becomes "srv" and the final "/" is added
        // exactly once.
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        String port = account.getPort() != null ? account.getPort().trim() : "";
        // A port already written in the server name wins; the scheme's default port is left out.
        if (!port.isEmpty() && server.indexOf(':') < 0
                && !(HTTPS.equals(scheme) && "443".equals(port))
                && !(HTTP.equals(scheme) && "80".equals(port))) {
            server = server + ":" + port;
        }
        return scheme + server + "/";
    }

    private static String getServiceURL(String path) {
        String root = getServerURL();
        // An empty root is passed on as "", so callers never receive a bare relative path such as
        // "api/object/".
        return root.isEmpty() ? "" : root + path;
    }

    /**
     * The account being created during logon wins over the stored one, as in
     * HttpWebConnectionClient; HttpWebClient and WebClientFactory use it too.
     */
    static ServiceStoreAccount getAccount() {
        // Only a ServiceStoreAccount under creation counts. Any other kind of account being
        // created falls through to the stored Service Store account.
        if (AccountsService.getCurrentlyCreatedAccount() instanceof ServiceStoreAccount) {
            return (ServiceStoreAccount) AccountsService.getCurrentlyCreatedAccount();
        }
        return AccountsService.getServiceStoreAccount();
    }
}
