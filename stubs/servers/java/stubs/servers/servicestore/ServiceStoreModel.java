// Replacement for the product's Service Store / Service Desk server, used by the tests and the README's start
// command: the server's data, held in memory.
package stubs.servers.servicestore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import stubs.servers.facebook.FacebookGraphServer;
import stubs.servers.twitter.TwitterServer;

/**
 * Tables of fragments (keyed by data definition name, case-insensitively), the users, the image folder and the
 * product version. The global configuration classes (SPSGlobalConfigurationClass*) are tables with one row, which
 * subquery(SPSGlobalConfigurationClassBase as gs, gs.Field) reads.
 *
 * The service catalog (catalogs, service categories, services, the users' catalogs and shopping carts) and the
 * announcements are tables too; the add* methods below create their rows with every attribute the service
 * methods read, and a test may set further attributes on the returned fragment. Dates are epoch milliseconds
 * (Long), answered as "/Date(ms)/".
 */
public class ServiceStoreModel {
    // The tab ids that GlobalSettingsTask asks GetTabulatorPermissions about (the app's GlobalSettings.TAB_ID_*).
    public static final String TAB_ID_HELPDESK = "a5d1fb3e-c698-417c-a0d2-f6bfbc6a1b4a";
    public static final String TAB_ID_HELPDESK_KB = "0c12c37a-1bff-4c75-acd9-b090ac76b7d4";
    public static final String TAB_ID_INC_MGMT = "bfffcc71-9ca0-43a9-848d-e7892d59e9d4";
    public static final String TAB_ID_INC_MGMT_KB = "662578de-f1c7-486b-af86-22b126ad104b";
    public static final String TAB_ID_INC_ANNOUNCEMENT = "9c2521cb-228b-4ed4-8e9d-1c02c4d35399";
    public static final String TAB_ID_CATALOG = "25f4fc46-b595-4875-b73c-13932f193529";
    public static final String[] ALL_TABS = {TAB_ID_HELPDESK, TAB_ID_HELPDESK_KB, TAB_ID_INC_MGMT,
            TAB_ID_INC_MGMT_KB, TAB_ID_CATALOG, TAB_ID_INC_ANNOUNCEMENT};

    public static final String USER_TABLE = "SPSUserClassBase";
    public static final String CONFIG_BASE = "SPSGlobalConfigurationClassBase";
    public static final String CONFIG_SERVICE_CATALOG = "SPSGlobalConfigurationClassServiceCatalog";
    public static final String CONFIG_SERVICE_DESK = "SPSGlobalConfigurationClassServiceDesk";
    public static final String CONFIG_MOBILE = "SPSGlobalConfigurationClassMobileApplications";
    public static final String CURRENCY_TABLE = "SPSCurrencyClassBase";
    public static final String INCIDENT_CATEGORY_TABLE = "SPSScCategoryClassBase";
    /** Catalogs: Name, Currency (a SPSCurrencyClassBase row), Ranking, IsDefault. */
    public static final String CATALOG_TABLE = "SPSCatalogClassBase";
    /** Which users may order from which catalog besides the default one: Catalog, User. */
    public static final String CATALOG_USER_TABLE = "SPSCatalogClassUser";
    /** Service categories: Name, Parent (a category or null), IconPath. */
    public static final String SERVICE_CATEGORY_TABLE = "SPSArticleCategoryClassBase";
    /**
     * Services: Name, Catalog, Category, ArticleID (1, 2, ... in the order added), ServiceNumber, Description,
     * DescriptionHTML, Price, PaymentCycle (PAYMENT_*), AdditionalInstallationCharge, IconPath, TargetType,
     * CreatedDate.
     */
    public static final String SERVICE_TABLE = "SPSArticleClassBase";
    /** Shopping cart lines: User, Service, Amount, ParentItem (a line or null), AddedAsRequired, TargetId, Comment. */
    public static final String CART_ITEM_TABLE = "SPSShoppingCartItemClassBase";
    /** Announcements: Subject, Message (HTML), CreatedDate, Visibility (VISIBILITY_*), VisibleFrom, VisibleUntil, IsRestricted. */
    public static final String ANNOUNCEMENT_TABLE = "SPSAnnouncementClassBase";

    /** A service's PaymentCycle: months between payments, 0 for a one-time price. */
    public static final int PAYMENT_ONE_TIME = 0;
    public static final int PAYMENT_MONTHLY = 1;
    public static final int PAYMENT_QUARTERLY = 3;
    public static final int PAYMENT_SEMI_ANNUAL = 6;
    public static final int PAYMENT_ANNUAL = 12;

    /** An announcement's Visibility, as the app's Announcement.Visibility numbers it. */
    public static final int VISIBILITY_NEVER = 0;
    public static final int VISIBILITY_ALWAYS = 1;
    public static final int VISIBILITY_TIMESPAN = 2;
    public static final int VISIBILITY_RETIRED = 3;

    /** The image path that the app's GlobalSettingsTask fixes for the logo (ReportsLogo). */
    public static final String LOGO_PATH = "/FileMenu/fmLogo.png";
    private static final long DAY = 24L * 60 * 60 * 1000;

    public static final String DEFAULT_DOMAIN = "M42";
    public static final String DEFAULT_USER = "demo";
    public static final String DEFAULT_PASSWORD = "demo";
    /** Fixed, so that the default user's UserFragmentId is the same on every start. */
    public static final String DEFAULT_USER_ID = "3f0c5b1e-7a42-4d2b-9c1e-42d3e0a5c001";
    /** Newer than the app's minimum (R.array.min_version 9.0.0.0) and of the form CheckLogonDataTask accepts. */
    public static final String DEFAULT_PRODUCT_VERSION = "9.1.2.1234";
    /** A service's id is this followed by its article number in twelve digits, so that links to it stay the same. */
    public static final String SERVICE_ID_PREFIX = "5e2b7c90-1d3a-4f6e-8b21-";

    private final Map<String, List<Fragment>> tables = new TreeMap<String, List<Fragment>>(String.CASE_INSENSITIVE_ORDER);
    private final List<ServiceStoreUser> users = new ArrayList<ServiceStoreUser>();
    private final Map<String, Image> images = new TreeMap<String, Image>(String.CASE_INSENSITIVE_ORDER);
    private long lastArticleId;
    private volatile String productVersion = DEFAULT_PRODUCT_VERSION;

    /**
     * A model with the global configuration, the default user M42\demo (password demo, Demo User), the default
     * catalog (Standard Catalog: five services in four categories), a second catalog (IT Hardware Catalog) for the
     * demo user, empty shopping carts, two visible announcements, and the image folder holding the logo and the
     * services' icons; the laptop's options, a custom form for the shared mailbox and the demo user's accounts and
     * computer that VPN Access is ordered for (addDefaultCatalogDetails).
     */
    public ServiceStoreModel() {
        Fragment euro = addFragment(CURRENCY_TABLE)
                .set("CurrencySymbol", "\u20ac")
                .set("CurrencyCode", "EUR");
        Fragment category = addFragment(INCIDENT_CATEGORY_TABLE)
                .set("Name", "General");

        addFragment(CONFIG_BASE)
                .set("ReportsLogo", LOGO_PATH)
                .set("DefaultCurrency", euro);
        addFragment(CONFIG_SERVICE_CATALOG)
                .set("ShowRemindButton", 1)
                .set("DisableTicketReopening", 0)
                .set("ShowWithdrawButton", 1)
                .set("AskDeliveryInformation", 0)
                // State values (comma-separated) whose users and assets the app leaves out; 3 = inactive here.
                .set("ExcludeUsersWhereStatusIn", "3");
        addFragment(CONFIG_SERVICE_DESK)
                .set("DefaultCategoryIncidents", category)
                .set("ExcludeComputersWhereStatusIn", "3")
                .set("EnableHtmlMode", Boolean.FALSE);
        // The news feeds are on, with the page, user and keys that the Facebook and Twitter replacements hold.
        addFragment(CONFIG_MOBILE)
                .set("FacebookAvailable", 1)
                .set("FacebookAlias", FacebookGraphServer.DEMO_PAGE)
                .set("FacebookAccessToken", FacebookGraphServer.DEMO_ACCESS_TOKEN)
                .set("TwitterAvailable", 1)
                .set("TwitterAlias", TwitterServer.DEMO_SCREEN_NAME)
                .set("TwitterConsumerSecret", TwitterServer.DEMO_CONSUMER_SECRET)
                .set("TwitterAccessToken", TwitterServer.DEMO_ACCESS_TOKEN)
                .set("TwitterConsumerKey", TwitterServer.DEMO_CONSUMER_KEY)
                .set("TwitterAccessSecret", TwitterServer.DEMO_ACCESS_SECRET)
                .set("ShowAddressInContacts", 1);

        ServiceStoreUser demo = addUser(DEFAULT_USER_ID, DEFAULT_DOMAIN, DEFAULT_USER, DEFAULT_PASSWORD, "Demo", "User")
                .setMailAddress("demo@m42.example")
                .setPosition("Employee");

        putImage(LOGO_PATH, solidPng(96, 0x1565C0), "image/png");
        addDefaultCatalog(demo);
        addDefaultCatalogDetails(demo);
        addDefaultAnnouncements();
        addDefaultKnowledgeBase();
        addDefaultEmployees();
        addDefaultIncidents(demo);
        addDefaultIncidentManagement();
        addDefaultIncidentActions();
        addPushTags(demo.getId(), "user-" + demo.getId(), "employees");
        addDefaultOrders(demo);
        addDefaultAgent();
    }

    private void addDefaultCatalog(ServiceStoreUser demo) {
        Fragment standard = addCatalog("Standard Catalog", "EUR", 0).set("IsDefault", Boolean.TRUE);
        Fragment hardwareCatalog = addCatalog("IT Hardware Catalog", "EUR", 1);
        assignCatalog(demo, hardwareCatalog);

        Fragment hardware = addServiceCategory("Hardware", null);
        Fragment computers = addServiceCategory("Computers", hardware);
        Fragment accessories = addServiceCategory("Accessories", hardware);
        Fragment software = addServiceCategory("Software", null);
        Fragment office = addServiceCategory("Office Applications", software);
        Fragment access = addServiceCategory("Access and Accounts", software);

        addService(standard, computers, "Standard Laptop", 899.0, PAYMENT_ONE_TIME)
                .set("Description", "14 inch business laptop with docking support, set up with the company image.")
                .set("AdditionalInstallationCharge", 50.0)
                .set("IconPath", serviceIcon("laptop", 0x455A64));
        addService(standard, accessories, "Wireless Mouse", 24.9, PAYMENT_ONE_TIME)
                .set("Description", "Ergonomic wireless mouse with USB receiver.")
                .set("IconPath", serviceIcon("mouse", 0x6D4C41));
        addService(standard, office, "Office 365 License", 12.5, PAYMENT_MONTHLY)
                .set("Description", "Word, Excel, PowerPoint and Outlook for one user, billed monthly.")
                .set("IconPath", serviceIcon("office", 0xD84315));
        addService(standard, access, "VPN Access", 0.0, PAYMENT_ONE_TIME)
                .set("Description", "Remote access to the company network.")
                .set("IconPath", serviceIcon("vpn", 0x2E7D32));
        addService(standard, access, "Shared Mailbox", 30.0, PAYMENT_ANNUAL)
                .set("Description", "A mailbox shared by a team, billed yearly.");
        addService(hardwareCatalog, computers, "Docking Station", 189.0, PAYMENT_ONE_TIME)
                .set("Description", "USB-C docking station with two display ports.");
        addService(hardwareCatalog, accessories, "27 inch Monitor", 279.0, PAYMENT_ONE_TIME)
                .set("Description", "27 inch IPS monitor, height adjustable.");
    }

    private String serviceIcon(String name, int rgb) {
        String path = "Services/" + name + ".png";
        putImage(path, solidPng(64, rgb), "image/png");
        return path;
    }

    private void addDefaultAnnouncements() {
        long now = System.currentTimeMillis();
        addAnnouncement("Welcome to the Service Store",
                "<p>Order services from the <b>service catalog</b> and follow your tickets in the app.</p>",
                VISIBILITY_ALWAYS, null, null)
                .set("CreatedDate", now - 2 * DAY);
        addAnnouncement("Planned maintenance on Saturday",
                "<p>The e-mail servers are updated on Saturday from 8:00 to 12:00. Mail may be delayed.</p>",
                VISIBILITY_TIMESPAN, now - DAY, now + 7 * DAY)
                .set("CreatedDate", now - DAY);
    }

    // region tables

    public synchronized Fragment addFragment(String table) {
        return addFragment(table, Fragment.newGuid());
    }

    public synchronized Fragment addFragment(String table, String id) {
        if (getFragment(table, id) != null) {
            throw new IllegalArgumentException("Fragment exists: " + table + " " + id);
        }
        Fragment fragment = new Fragment(table, id);
        rowsOf(table).add(fragment);
        return fragment;
    }

    /** The rows of a table, or null when the model has no such table. */
    public synchronized List<Fragment> getRows(String table) {
        List<Fragment> rows = tables.get(table);
        return rows == null ? null : new ArrayList<Fragment>(rows);
    }

    public synchronized Fragment getFragment(String table, String id) {
        List<Fragment> rows = tables.get(table);
        if (rows != null) {
            for (Fragment fragment : rows) {
                if (fragment.getId().equalsIgnoreCase(id)) {
                    return fragment;
                }
            }
        }
        return null;
    }

    private List<Fragment> rowsOf(String table) {
        List<Fragment> rows = tables.get(table);
        if (rows == null) {
            rows = new ArrayList<Fragment>();
            tables.put(table, rows);
        }
        return rows;
    }

    // endregion

    // region users

    /**
     * Adds a user with the given UserFragmentId who may use all six tabs, with the default currency (EUR) and
     * gender male; the user's row in SPSUserClassBase holds the names.
     */
    ServiceStoreUser addUser(String id, String domain, String accountName, String password,
                             String firstName, String lastName) {
        Fragment row = addFragment(USER_TABLE, id);
        ServiceStoreUser user = new ServiceStoreUser(domain, accountName, password, row)
                .setFirstName(firstName)
                .setLastName(lastName)
                .setGender(ServiceStoreUser.GENDER_MALE)
                .setCurrency("\u20ac", "EUR");
        row.set("Photo", null).set("Position", null).set("MailAddress", null)
                .set("CostCenter", null).set("Location", null);
        users.add(user);
        return user;
    }

    public synchronized ServiceStoreUser getUser(String domain, String accountName) {
        for (ServiceStoreUser user : users) {
            if (user.getDomain().equalsIgnoreCase(domain) && user.getAccountName().equalsIgnoreCase(accountName)) {
                return user;
            }
        }
        return null;
    }

    public synchronized List<ServiceStoreUser> getUsers() {
        return Collections.unmodifiableList(new ArrayList<ServiceStoreUser>(users));
    }

    /** The user whom a Basic credential names with the right password, or null (the server then answers 401). */
    public synchronized ServiceStoreUser authenticate(String login, String password) {
        for (ServiceStoreUser user : users) {
            if (user.matchesLogin(login)) {
                return user.getPassword().equals(password) ? user : null;
            }
        }
        return null;
    }

    // endregion

    // region currencies and catalogs

    /** The currency row of a code (EUR is there from the start), or null. */
    public synchronized Fragment getCurrency(String code) {
        for (Fragment currency : rowsOf(CURRENCY_TABLE)) {
            if (String.valueOf(currency.get("CurrencyCode")).equalsIgnoreCase(code)) {
                return currency;
            }
        }
        return null;
    }

    /**
     * A catalog in a known currency; lower rankings come first in the app's list. Nobody but the users it is
     * assigned to (assignCatalog) sees it, unless it is the default catalog (IsDefault).
     */
    public synchronized Fragment addCatalog(String name, String currencyCode, int ranking) {
        Fragment currency = getCurrency(currencyCode);
        if (currency == null) {
            throw new IllegalArgumentException("Unknown currency " + currencyCode);
        }
        return addFragment(CATALOG_TABLE)
                .set("Name", name)
                .set("Currency", currency)
                .set("Ranking", ranking)
                .set("IsDefault", Boolean.FALSE);
    }

    /** The catalog that every user orders from when the app names none (the Standard Catalog at first). */
    public synchronized Fragment getDefaultCatalog() {
        for (Fragment catalog : rowsOf(CATALOG_TABLE)) {
            if (Boolean.TRUE.equals(catalog.get("IsDefault"))) {
                return catalog;
            }
        }
        return null;
    }

    /** Lets the user order from the catalog too (GetUserCatalogs lists it). */
    public synchronized Fragment assignCatalog(ServiceStoreUser user, Fragment catalog) {
        for (Fragment row : rowsOf(CATALOG_USER_TABLE)) {
            if (row.get("Catalog") == catalog && row.get("User") == user.getFragment()) {
                return row;
            }
        }
        return addFragment(CATALOG_USER_TABLE).set("Catalog", catalog).set("User", user.getFragment());
    }

    /** The catalogs assigned to the user, without the default catalog, by ranking. */
    public synchronized List<Fragment> getAssignedCatalogs(ServiceStoreUser user) {
        List<Fragment> catalogs = new ArrayList<Fragment>();
        for (Fragment row : rowsOf(CATALOG_USER_TABLE)) {
            Object catalog = row.get("Catalog");
            if (row.get("User") == user.getFragment() && catalog instanceof Fragment
                    && rowsOf(CATALOG_TABLE).contains(catalog) && !Boolean.TRUE.equals(((Fragment) catalog).get("IsDefault"))) {
                catalogs.add((Fragment) catalog);
            }
        }
        Collections.sort(catalogs, new Comparator<Fragment>() {
            @Override
            public int compare(Fragment a, Fragment b) {
                return Integer.compare(intValue(a.get("Ranking")), intValue(b.get("Ranking")));
            }
        });
        return catalogs;
    }

    /** Whether the user may order from the catalog: the default catalog, or one assigned to the user. */
    public synchronized boolean canUseCatalog(ServiceStoreUser user, Fragment catalog) {
        return Boolean.TRUE.equals(catalog.get("IsDefault")) || getAssignedCatalogs(user).contains(catalog);
    }

    /** A service category; parent null makes a top-level one (the app lists top-level categories with children). */
    public synchronized Fragment addServiceCategory(String name, Fragment parent) {
        return addFragment(SERVICE_CATEGORY_TABLE)
                .set("Name", name)
                .set("Parent", parent)
                .set("IconPath", null);
    }

    /** The category's direct children, in the order added. */
    public synchronized List<Fragment> getChildCategories(Fragment parent) {
        List<Fragment> children = new ArrayList<Fragment>();
        for (Fragment category : rowsOf(SERVICE_CATEGORY_TABLE)) {
            if (category.get("Parent") == parent) {
                children.add(category);
            }
        }
        return children;
    }

    /** Whether the category is the ancestor or one of its descendants. */
    public synchronized boolean isInCategory(Fragment category, Fragment ancestor) {
        Object current = category;
        for (int depth = 0; current instanceof Fragment && depth <= rowsOf(SERVICE_CATEGORY_TABLE).size(); depth++) {
            if (current == ancestor) {
                return true;
            }
            current = ((Fragment) current).get("Parent");
        }
        return false;
    }

    /**
     * A service of a catalog in a category (or none), priced in the catalog's currency, paid once or every
     * paymentCycle months (PAYMENT_*). ArticleID and ServiceNumber (SVC-00001, ...) count up; the service needs
     * no target (TargetType 0) and has no installation charge, icon or description until set.
     */
    public synchronized Fragment addService(Fragment catalog, Fragment category, String name, double price,
                                            int paymentCycle) {
        if (catalog == null || !rowsOf(CATALOG_TABLE).contains(catalog)) {
            throw new IllegalArgumentException("Not a catalog of this model: " + catalog);
        }
        if (paymentCycle != PAYMENT_ONE_TIME && paymentCycle != PAYMENT_MONTHLY && paymentCycle != PAYMENT_QUARTERLY
                && paymentCycle != PAYMENT_SEMI_ANNUAL && paymentCycle != PAYMENT_ANNUAL) {
            throw new IllegalArgumentException("Not a payment cycle (PAYMENT_*): " + paymentCycle);
        }
        long articleId = ++lastArticleId;
        return addFragment(SERVICE_TABLE, SERVICE_ID_PREFIX + String.format(Locale.ROOT, "%012d", articleId))
                .set("Name", name)
                .set("Catalog", catalog)
                .set("Category", category)
                .set("ArticleID", articleId)
                .set("ServiceNumber", String.format(Locale.ROOT, "SVC-%05d", articleId))
                .set("Description", "")
                .set("DescriptionHTML", "")
                .set("Price", price)
                .set("PaymentCycle", paymentCycle)
                .set("AdditionalInstallationCharge", 0.0)
                .set("IconPath", null)
                .set("TargetType", 0)
                .set("CreatedDate", System.currentTimeMillis());
    }

    // endregion

    // region shopping carts

    /** A line of the user's shopping cart: amount pieces of the service, priced as the service. */
    public synchronized Fragment addCartItem(ServiceStoreUser user, Fragment service, int amount) {
        if (service == null || !rowsOf(SERVICE_TABLE).contains(service)) {
            throw new IllegalArgumentException("Not a service of this model: " + service);
        }
        return addFragment(CART_ITEM_TABLE)
                .set("User", user.getFragment())
                .set("Service", service)
                .set("Amount", amount)
                .set("ParentItem", null)
                .set("AddedAsRequired", Boolean.FALSE)
                .set("TargetId", null)
                .set("Comment", null);
    }

    /** The lines of the user's cart, in the order added. */
    public synchronized List<Fragment> getCartItems(ServiceStoreUser user) {
        List<Fragment> items = new ArrayList<Fragment>();
        for (Fragment item : rowsOf(CART_ITEM_TABLE)) {
            if (item.get("User") == user.getFragment()) {
                items.add(item);
            }
        }
        return items;
    }

    // endregion

    // region announcements

    /**
     * An announcement created now; visibleFrom and visibleUntil (epoch ms, may be null) count only for
     * VISIBILITY_TIMESPAN.
     */
    public synchronized Fragment addAnnouncement(String subject, String message, int visibility, Long visibleFrom,
                                                 Long visibleUntil) {
        return addFragment(ANNOUNCEMENT_TABLE)
                .set("Subject", subject)
                .set("Message", message)
                .set("CreatedDate", System.currentTimeMillis())
                .set("Visibility", visibility)
                .set("VisibleFrom", visibleFrom)
                .set("VisibleUntil", visibleUntil)
                .set("IsRestricted", Boolean.FALSE);
    }

    /**
     * Whether the announcement shows at the time: always for VISIBILITY_ALWAYS, within [VisibleFrom, VisibleUntil]
     * (an open end when null) for VISIBILITY_TIMESPAN, never otherwise.
     */
    public static boolean isAnnouncementVisible(Fragment announcement, long time) {
        int visibility = intValue(announcement.get("Visibility"));
        if (visibility == VISIBILITY_ALWAYS) {
            return true;
        }
        if (visibility != VISIBILITY_TIMESPAN) {
            return false;
        }
        Object from = announcement.get("VisibleFrom");
        Object until = announcement.get("VisibleUntil");
        return (!(from instanceof Number) || ((Number) from).longValue() <= time)
                && (!(until instanceof Number) || time <= ((Number) until).longValue());
    }

    // endregion

    // region images

    /** A file of the image folder (SPS/Images). */
    public static class Image {
        private final byte[] bytes;
        private final String contentType;

        public Image(byte[] bytes, String contentType) {
            this.bytes = bytes.clone();
            this.contentType = contentType;
        }

        public byte[] getBytes() {
            return bytes.clone();
        }

        public String getContentType() {
            return contentType;
        }
    }

    /**
     * Puts a file into the image folder under a path relative to it ("/FileMenu/fmLogo.png" and
     * "FileMenu/fmLogo.png" name the same file; case does not matter, as on IIS).
     */
    public synchronized void putImage(String path, byte[] bytes, String contentType) {
        images.put(imageKey(path), new Image(bytes, contentType));
    }

    /** The image at the path, or null. */
    public synchronized Image getImage(String path) {
        return images.get(imageKey(path));
    }

    /** Backslashes as slashes, repeated slashes as one, no leading or trailing slash. */
    static String imageKey(String path) {
        String key = path == null ? "" : path.replace('\\', '/').replaceAll("/{2,}", "/");
        while (key.startsWith("/")) {
            key = key.substring(1);
        }
        while (key.endsWith("/")) {
            key = key.substring(0, key.length() - 1);
        }
        return key;
    }

    /** A PNG file of a size x size square of one colour (0xRRGGBB), e.g. for putImage. */
    public static byte[] solidPng(int size, int rgb) {
        if (size <= 0) {
            throw new IllegalArgumentException("Size must be positive: " + size);
        }
        try {
            // Each scanline: filter type 0, then size RGB pixels.
            byte[] raw = new byte[size * (1 + 3 * size)];
            for (int y = 0; y < size; y++) {
                int line = y * (1 + 3 * size);
                for (int x = 0; x < size; x++) {
                    raw[line + 1 + 3 * x] = (byte) (rgb >> 16);
                    raw[line + 2 + 3 * x] = (byte) (rgb >> 8);
                    raw[line + 3 + 3 * x] = (byte) rgb;
                }
            }
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(compressed);
            deflater.write(raw);
            deflater.close();

            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            byte[] header = new byte[13];
            writeInt(header, 0, size);
            writeInt(header, 4, size);
            header[8] = 8;  // bit depth
            header[9] = 2;  // colour type RGB
            pngChunk(png, "IHDR", header);
            pngChunk(png, "IDAT", compressed.toByteArray());
            pngChunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] length = new byte[4];
        writeInt(length, 0, data.length);
        byte[] typeBytes = type.getBytes(Charset.forName("US-ASCII"));
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        byte[] checksum = new byte[4];
        writeInt(checksum, 0, (int) crc.getValue());
        out.write(length, 0, 4);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        out.write(checksum, 0, 4);
    }

    private static void writeInt(byte[] target, int offset, int value) {
        target[offset] = (byte) (value >>> 24);
        target[offset + 1] = (byte) (value >>> 16);
        target[offset + 2] = (byte) (value >>> 8);
        target[offset + 3] = (byte) value;
    }

    // endregion

    static int intValue(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    // region server state

    public String getProductVersion() {
        return productVersion;
    }

    /** Any text: ProductVersion answers it as a JSON string, so a test can make it old ("8.0.0.1") or malformed. */
    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    // endregion

    // region knowledge base

    public static final String KB_ARTICLE_TABLE = "SPSKnowledgeBaseArticleClassBase";
    /** One row per rating: Article (the article's fragment), User (the rating user's ID), Rate (1 to 5), Comments. */
    public static final String KB_RATING_TABLE = "SPSKnowledgeBaseRatingClassBase";
    private int lastKnowledgeArticleNumber = 1000;

    private void addDefaultKnowledgeBase() {
        Fragment vpn = addKnowledgeArticle("Connect to the company VPN", "How-to", "Anna", "Berger",
                "<p>Open the <b>VPN client</b>, choose the profile <i>Company</i> and sign in with your network "
                        + "account.</p><p>See <a href=\"https://intranet.example/vpn\">the VPN page</a> for the "
                        + "installer.</p>");
        addKnowledgeRating(vpn, Fragment.newGuid(), 4, "Worked at once");
        addKnowledgeRating(vpn, Fragment.newGuid(), 5, "");
        addKnowledgeArticle("Printer shows offline", "Solution", "Jonas", "Keller",
                "<p>Switch the printer off and on, then remove it from <b>Devices and Printers</b> and add it "
                        + "again.</p>");
        addKnowledgeArticle("Reset your network password", "FAQ", "Anna", "Berger",
                "<p>Use the self-service password page or call the service desk; a new password is valid "
                        + "for 90 days.</p>");
    }

    /** An article created now, numbered 1001, 1002, ... (ArticleId); the solution is HTML. */
    public synchronized Fragment addKnowledgeArticle(String subject, String typeName, String creatorFirstName,
                                                     String creatorLastName, String solution) {
        return addFragment(KB_ARTICLE_TABLE)
                .set("ArticleId", String.valueOf(++lastKnowledgeArticleNumber))
                .set("Subject", subject)
                .set("TypeName", typeName)
                .set("CreatorFirstName", creatorFirstName)
                .set("CreatorLastName", creatorLastName)
                .set("Solution", solution)
                .set("CreatedOn", System.currentTimeMillis());
    }

    /**
     * The articles whose number is the text, then those whose subject, type or solution (without its markup)
     * holds it, ignoring case, each in the order of their numbers; every article for an empty text.
     */
    public synchronized List<Fragment> searchKnowledgeArticles(String text) {
        String phrase = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        List<Fragment> byNumber = new ArrayList<Fragment>();
        List<Fragment> byText = new ArrayList<Fragment>();
        for (Fragment article : rowsOf(KB_ARTICLE_TABLE)) {
            String words = (article.get("Subject") + " " + article.get("TypeName") + " "
                    + String.valueOf(article.get("Solution")).replaceAll("<[^>]*>", " ")).toLowerCase(Locale.ROOT);
            if (!phrase.isEmpty() && phrase.equals(article.get("ArticleId"))) {
                byNumber.add(article);
            } else if (words.contains(phrase)) {
                byText.add(article);
            }
        }
        byNumber.addAll(byText);
        return byNumber;
    }

    /** The article whose Expression-ObjectID is given, or null. */
    public synchronized Fragment getKnowledgeArticle(String objectId) {
        for (Fragment article : rowsOf(KB_ARTICLE_TABLE)) {
            if (article.getObjectId().equalsIgnoreCase(String.valueOf(objectId))) {
                return article;
            }
        }
        return null;
    }

    /** Keeps the user's rating (1 to 5 stars) of the article; a user rates an article once. */
    public synchronized Fragment addKnowledgeRating(Fragment article, String userId, int rate, String comments) {
        if (rate < 1 || rate > 5) {
            throw new IllegalArgumentException("A rating is 1 to 5 stars, not " + rate);
        }
        if (!canRateKnowledgeArticle(article, userId)) {
            throw new IllegalArgumentException("The article " + article.get("ArticleId") + " is rated already");
        }
        return addFragment(KB_RATING_TABLE)
                .set("Article", article)
                .set("User", userId)
                .set("Rate", rate)
                .set("Comments", comments);
    }

    public synchronized boolean canRateKnowledgeArticle(Fragment article, String userId) {
        for (Fragment rating : rowsOf(KB_RATING_TABLE)) {
            if (rating.get("Article") == article && userId.equalsIgnoreCase((String) rating.get("User"))) {
                return false;
            }
        }
        return true;
    }

    /** The mean of the article's ratings, 0 when it has none. */
    public synchronized double getKnowledgeRatingAverage(Fragment article) {
        int count = 0;
        int sum = 0;
        for (Fragment rating : rowsOf(KB_RATING_TABLE)) {
            if (rating.get("Article") == article) {
                count++;
                sum += intValue(rating.get("Rate"));
            }
        }
        return count == 0 ? 0 : (double) sum / count;
    }

    // endregion

    // region incidents

    /**
     * Incidents: TicketNumber, Subject, Description, DescriptionHTML, Solution, SolutionHTML, TypeID
     * (INCIDENT_TYPE_ID), State, Reason, Urgency, Impact, Priority (rows of the pick lists below), Category,
     * Initiator and Creator (who reported it), User (whom it is for), Owner, ResponsibleUser, ResponsibleRole,
     * Asset, Service, Template, CreatedDate, ClosedDate and Average (the mean rating). The [Expression-ObjectID]
     * is the id that the app keeps (ObjectId), the ID the one that GetIncidentsForMobile's Where names.
     */
    public static final String INCIDENT_TABLE = "SPSActivityClassBase";
    /** The incident type, as the app's attachment calls name it (typeId). */
    public static final String INCIDENT_TYPE_ID = "fe098714-ac94-47f1-9724-df5bac86b3fb";
    /** Journal entries: Object (the incident), CreatedDate, Header, Text (HTML), VisibleInPortal, Creator. */
    public static final String JOURNAL_TABLE = "SPSJournalClassBase";
    /** Files attached to an object: Object, FileName, Comment, Content (Base64), CreatedDate. */
    public static final String ATTACHMENT_TABLE = "SPSAttachmentClassBase";
    /** Ratings: [Expression-ObjectID] (the incident's), User, Rate (1 to 5), Comments, CreatedDate. */
    public static final String RATING_TABLE = "SPSRatingClassBase";
    /**
     * Pick lists: Value, DisplayString, Position, Hidden; a row's ID is its Value, so that an incident's State
     * compares with 204 and State.DisplayString reads the name. Reasons also have State and StateGroup (7).
     */
    public static final String STATE_TABLE = "SPSCommonPickupObjectState";
    public static final String REASON_TABLE = "SPSCommonPickupObjectStateReason";
    public static final String URGENCY_TABLE = "SVMActivityPickupUrgency";
    public static final String IMPACT_TABLE = "SVMActivityPickupImpact";
    /** Priorities, ID = Priority (1 very high to 4 low), Description. */
    public static final String PRIORITY_TABLE = "SVMPriorityClassBase";
    /** Quick call templates: Name, Summary, Description, Category, Impact, Urgency, Priority, Restricted (0/1). */
    public static final String TEMPLATE_TABLE = "SPSQuickCallClassBase";
    /** Which users see a restricted template: Users (the template), QuickCallTemplates (the user). */
    public static final String TEMPLATE_USER_TABLE = "SchemaRelation-SPSQuickCallClassBase2SPSUserClassBase";

    /** States, as the app's IncidentState numbers them. */
    public static final int INCIDENT_NEW = 200;
    public static final int INCIDENT_IN_PROGRESS = 202;
    public static final int INCIDENT_CLOSED = 204;
    public static final int REASON_SOLVED = 10000;
    /** A ticket that its user withdrew; it is not rated. */
    public static final int REASON_WITHDRAWN = 10001;

    /** The object ids of the default tickets are this followed by their ticket number (1001 to 1003). */
    public static final String SEED_INCIDENT_ID_PREFIX = "6d1f3c2a-8b4e-4f0a-9c7d-00000000";

    private long lastTicketNumber = 1000;

    private void addDefaultIncidents(ServiceStoreUser demo) {
        Fragment general = (Fragment) rowsOf(CONFIG_SERVICE_DESK).get(0).get("DefaultCategoryIncidents");
        String[] states = {"New", "Assigned", "In progress", "On hold", "Closed", "Accepted"};
        for (int i = 0; i < states.length; i++) {
            addPick(STATE_TABLE, 200 + i, states[i], i);
        }
        addPick(REASON_TABLE, REASON_SOLVED, "Solved", 0).set("State", INCIDENT_CLOSED).set("StateGroup", 7);
        addPick(REASON_TABLE, REASON_WITHDRAWN, "Withdrawn by the user", 1).set("State", INCIDENT_CLOSED).set("StateGroup", 7);
        addPick(REASON_TABLE, 20000, "Waiting for the user", 0).set("State", 203).set("StateGroup", 7);
        String[] urgencies = {"Low", "Medium", "High", "Very high"};
        String[] impacts = {"One user", "A team", "A department", "The whole company"};
        String[] priorities = {"Very high", "High", "Medium", "Low"};
        for (int i = 0; i < 4; i++) {
            addPick(URGENCY_TABLE, i, urgencies[i], i);
            addPick(IMPACT_TABLE, i, impacts[i], i);
            addFragment(PRIORITY_TABLE, String.valueOf(i + 1)).set("Priority", i + 1).set("Description", priorities[i]);
        }
        for (String table : new String[]{TEMPLATE_USER_TABLE, "SchemaRelation-SPSQuickCallClassBase2SPSOrgUnitClassBase",
                "SchemaRelation-SPSQuickCallClassBase2SPSScRoleClassBase"}) {
            rowsOf(table);
        }

        setCategoryDefaults(general, 0, 0);
        Fragment hardware = setCategoryDefaults(addFragment(INCIDENT_CATEGORY_TABLE).set("Name", "Hardware").set("Parent", general), 0, 1);
        Fragment software = setCategoryDefaults(addFragment(INCIDENT_CATEGORY_TABLE).set("Name", "Software").set("Parent", general), 0, 1);
        Fragment network = setCategoryDefaults(addFragment(INCIDENT_CATEGORY_TABLE).set("Name", "Network and access").set("Parent", general), 1, 2);

        addTemplate("Printer does not print", "The printer shows no error, but nothing comes out.", hardware, false);
        addTemplate("Reset my password", "Please reset the password of my account.", network, false);
        Fragment restricted = addTemplate("Laptop is slow", "My laptop takes minutes to start applications.", hardware, true);
        addFragment(TEMPLATE_USER_TABLE).set("Users", restricted).set("QuickCallTemplates", demo.getFragment());

        Fragment exampleTech = addFragment("SPSCompanyClassBase").set("Name", "ExampleTech");
        Fragment notebookSku = addFragment("SPSSkuClassBase").set("Name", "ProBook 14").set("Model", "PB14").set("Manufacturer", exampleTech);
        Fragment printerSku = addFragment("SPSSkuClassBase").set("Name", "LaserJet 400").set("Model", "LJ400").set("Manufacturer", exampleTech);
        addAsset("NB-0042", "INV-1042", notebookSku, demo.getFragment(), 1).set("UsedInTypeSPSComputerType", 1);
        addAsset("PC-0107", "INV-1107", notebookSku, demo.getFragment(), 1).set("UsedInTypeSPSComputerType", 1);
        addAsset("NB-0013", "INV-1013", notebookSku, demo.getFragment(), 3).set("UsedInTypeSPSComputerType", 1);
        addAsset(null, "INV-2003", printerSku, null, 1).set("UsedInTypeSPSPrinterType", 1);

        // The service desk agent of the default employees works on the demo user's tickets.
        Fragment agent = null;
        for (Fragment employee : rowsOf(USER_TABLE)) {
            if ("Service Desk Agent".equals(employee.get("Position"))) {
                agent = employee;
            }
        }
        String agentName = agent.get("FirstName") + " " + agent.get("LastName");
        // Fixed object ids, so that a link to a ticket (m42mobile://support/support?supportincident=) is the same on
        // every start.
        long now = System.currentTimeMillis();
        addIncident(demo.getFragment(), demo.getFragment(), "Printer on floor 2 does not print",
                "Jobs stay in the queue since this morning.", hardware, 1, 0).set("CreatedDate", now - 3 * DAY)
                .set(Fragment.OBJECT_ID, SEED_INCIDENT_ID_PREFIX + "1001");
        Fragment outlook = addIncident(demo.getFragment(), demo.getFragment(), "Outlook asks for my password again and again",
                "Since the update yesterday Outlook asks for the password every few minutes.", software, 2, 0)
                .set("CreatedDate", now - DAY).set(Fragment.OBJECT_ID, SEED_INCIDENT_ID_PREFIX + "1002")
                .set("State", getFragment(STATE_TABLE, String.valueOf(INCIDENT_IN_PROGRESS)))
                .set("ResponsibleUser", agent);
        addJournalEntry(outlook, agent, "Comment from " + agentName, "<p>We are checking the settings of your mailbox.</p>", true);
        addAttachment(outlook, "password-prompt.png", "The prompt", solidPng(48, 0x1E88E5));
        Fragment vpn = addIncident(demo.getFragment(), demo.getFragment(), "VPN connection drops",
                "The VPN connection drops every ten minutes at home.", network, 1, 1)
                .set("CreatedDate", now - 5 * DAY).set("ResponsibleUser", agent)
                .set(Fragment.OBJECT_ID, SEED_INCIDENT_ID_PREFIX + "1003")
                .set("Solution", "The VPN client was updated to the current version.");
        closeIncident(vpn, REASON_SOLVED);
        vpn.set("ClosedDate", now - 2 * DAY);
        addJournalEntry(vpn, agent, "Solved by " + agentName, "<p>The VPN client was updated to the current version.</p>", true);
        // Colleagues' tickets, which only the service desk and the dashboard show.
        Fragment jane = addEmployee("Jane", "Doe");
        Fragment john = addEmployee("John", "Smith");
        addIncident(jane, "Monitor flickers", INCIDENT_NEW);
        addIncident(jane, "No access to the shared drive", INCIDENT_IN_PROGRESS);
        addIncident(john, "Laptop battery drains fast", INCIDENT_NEW);
    }

    /** An employee who does not log on: a row of SPSUserClassBase with the names. */
    public synchronized Fragment addEmployee(String firstName, String lastName) {
        return addFragment(USER_TABLE).set("FirstName", firstName).set("LastName", lastName);
    }

    /**
     * An incident created now that the employee (a row of SPSUserClassBase, e.g. ServiceStoreUser.getFragment())
     * reported for himself, in the default category, of low urgency and impact, in a state (INCIDENT_*).
     */
    public synchronized Fragment addIncident(Fragment employee, String subject, int state) {
        Fragment general = (Fragment) rowsOf(CONFIG_SERVICE_DESK).get(0).get("DefaultCategoryIncidents");
        return addIncident(employee, employee, subject, subject, general, 0, 0)
                .set("State", getFragment(STATE_TABLE, String.valueOf(state)));
    }

    private Fragment addPick(String table, int value, String displayString, int position) {
        return addFragment(table, String.valueOf(value)).set("Value", value).set("DisplayString", displayString)
                .set("Position", position).set("Hidden", 0);
    }

    private static Fragment setCategoryDefaults(Fragment category, int impact, int urgency) {
        return category.set("DefaultImpact", impact).set("DefaultUrgency", urgency)
                .set("DefaultPriority", priority(urgency, impact));
    }

    /** Priority 1 (very high) to 4 (low): the higher of urgency and impact (0 low to 3 very high) decides. */
    static int priority(int urgency, int impact) {
        return 4 - Math.max(0, Math.min(3, Math.max(urgency, impact)));
    }

    /** A quick call template whose subject is its name; restricted ones show only to the users related to them. */
    public synchronized Fragment addTemplate(String name, String description, Fragment category, boolean restricted) {
        int impact = intValue(category.get("DefaultImpact"));
        int urgency = intValue(category.get("DefaultUrgency"));
        return addFragment(TEMPLATE_TABLE).set("Name", name).set("Summary", name).set("Description", description)
                .set("Category", category).set("Impact", impact).set("Urgency", urgency)
                .set("Priority", priority(urgency, impact)).set("Restricted", restricted ? 1 : 0);
    }

    /** An asset (name may be null for a device without one) in state 1 (in use) or another state, e.g. 3 (inactive). */
    public synchronized Fragment addAsset(String name, String inventoryNumber, Fragment sku, Fragment assignedUser, int state) {
        return addFragment(ASSET_TABLE).set("Name", name).set("InventoryNumber", inventoryNumber).set("SKU", sku)
                .set("AssignedUser", assignedUser).set("State", state);
    }

    /**
     * A new incident (state New, created now, the next ticket number) that initiator reported for user, in a
     * category, with urgency and impact values (0 low to 3 very high) that set its priority.
     */
    public synchronized Fragment addIncident(Fragment initiator, Fragment user, String subject, String description,
                                             Fragment category, int urgency, int impact) {
        Fragment urgencyRow = getFragment(URGENCY_TABLE, String.valueOf(urgency));
        Fragment impactRow = getFragment(IMPACT_TABLE, String.valueOf(impact));
        if (urgencyRow == null || impactRow == null) {
            throw new IllegalArgumentException("Unknown urgency or impact: " + urgency + ", " + impact);
        }
        return addFragment(INCIDENT_TABLE)
                .set("TicketNumber", String.valueOf(++lastTicketNumber))
                .set("Subject", subject).set("Description", description)
                .set("DescriptionHTML", "<p>" + escapeHtml(description) + "</p>")
                .set("Solution", null).set("SolutionHTML", null)
                .set("TypeID", INCIDENT_TYPE_ID)
                .set("State", getFragment(STATE_TABLE, String.valueOf(INCIDENT_NEW))).set("Reason", null)
                .set("Urgency", urgencyRow).set("Impact", impactRow)
                .set("Priority", getFragment(PRIORITY_TABLE, String.valueOf(priority(urgency, impact))))
                .set("Category", category).set("Initiator", initiator).set("Creator", initiator).set("User", user)
                .set("Owner", null).set("ResponsibleUser", null).set("ResponsibleRole", null)
                .set("Asset", null).set("Service", null).set("Template", null)
                .set("CreatedDate", System.currentTimeMillis()).set("ClosedDate", null).set("Average", null);
    }

    /** The object (an incident) with this [Expression-ObjectID], or null. */
    public synchronized Fragment getIncidentByObjectId(String objectId) {
        for (Fragment incident : rowsOf(INCIDENT_TABLE)) {
            if (incident.getObjectId().equalsIgnoreCase(objectId)) {
                return incident;
            }
        }
        return null;
    }

    public static int stateOf(Fragment incident) {
        return intValue(((Fragment) incident.get("State")).get("Value"));
    }

    /** Closes the incident now with a reason of state Closed. */
    public synchronized void closeIncident(Fragment incident, int reason) {
        incident.set("State", getFragment(STATE_TABLE, String.valueOf(INCIDENT_CLOSED)))
                .set("Reason", getFragment(REASON_TABLE, String.valueOf(reason)))
                .set("ClosedDate", System.currentTimeMillis());
    }

    /** Opens a closed incident again: New, or In progress when someone is responsible for it. */
    public synchronized void reopenIncident(Fragment incident) {
        int state = incident.get("ResponsibleUser") == null ? INCIDENT_NEW : INCIDENT_IN_PROGRESS;
        incident.set("State", getFragment(STATE_TABLE, String.valueOf(state))).set("Reason", null).set("ClosedDate", null);
    }

    /** Whether the user may rate the incident: closed, not withdrawn, and not rated by the user since it closed. */
    public synchronized boolean isRatingAllowed(Fragment incident, Fragment user) {
        if (stateOf(incident) != INCIDENT_CLOSED || incident.get("Reason") == getFragment(REASON_TABLE, String.valueOf(REASON_WITHDRAWN))) {
            return false;
        }
        for (Fragment rating : rowsOf(RATING_TABLE)) {
            if (rating.getObjectId().equals(incident.getObjectId()) && rating.get("User") == user
                    && ((Number) rating.get("CreatedDate")).longValue() >= ((Number) incident.get("ClosedDate")).longValue()) {
                return false;
            }
        }
        return true;
    }

    /** Adds the user's rating (1 to 5) and sets the incident's Average to the mean of its ratings. */
    public synchronized Fragment rateIncident(Fragment incident, Fragment user, int rate, String comments) {
        Fragment rating = addFragment(RATING_TABLE).set(Fragment.OBJECT_ID, incident.getObjectId()).set("User", user)
                .set("Rate", rate).set("Comments", comments).set("CreatedDate", System.currentTimeMillis());
        double sum = 0;
        int count = 0;
        for (Fragment row : rowsOf(RATING_TABLE)) {
            if (row.getObjectId().equals(incident.getObjectId())) {
                sum += intValue(row.get("Rate"));
                count++;
            }
        }
        incident.set("Average", sum / count);
        return rating;
    }

    public synchronized Fragment addJournalEntry(Fragment object, Fragment creator, String header, String html, boolean visibleInPortal) {
        return addFragment(JOURNAL_TABLE).set("Object", object).set("Creator", creator).set("Header", header)
                .set("Text", html).set("VisibleInPortal", visibleInPortal).set("CreatedDate", System.currentTimeMillis());
    }

    /** The object's journal entries, newest first. */
    public synchronized List<Fragment> getJournal(Fragment object) {
        List<Fragment> entries = rowsWhere(JOURNAL_TABLE, "Object", object);
        Collections.reverse(entries);
        return entries;
    }

    public synchronized Fragment addAttachment(Fragment object, String fileName, String comment, byte[] content) {
        return addFragment(ATTACHMENT_TABLE).set("Object", object).set("FileName", fileName).set("Comment", comment)
                .set("Content", Base64.getEncoder().encodeToString(content)).set("CreatedDate", System.currentTimeMillis());
    }

    /** The object's attachments in the order added. */
    public synchronized List<Fragment> getAttachments(Fragment object) {
        return rowsWhere(ATTACHMENT_TABLE, "Object", object);
    }

    public static byte[] getAttachmentContent(Fragment attachment) {
        return Base64.getDecoder().decode((String) attachment.get("Content"));
    }

    public synchronized boolean removeFragment(Fragment fragment) {
        return rowsOf(fragment.getTable()).remove(fragment);
    }

    private List<Fragment> rowsWhere(String table, String attribute, Object value) {
        List<Fragment> rows = new ArrayList<Fragment>();
        for (Fragment row : rowsOf(table)) {
            if (row.get(attribute) == value) {
                rows.add(row);
            }
        }
        return rows;
    }

    static String escapeHtml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
    }

    // endregion

    // region service catalog: options, technical targets, custom forms and orders

    /** A service's options (its child services in the app): Service, Option (a service), GroupName, IsPreselected, IsMandatory, IsAlternativeSet. */
    public static final String SERVICE_OPTION_TABLE = "SPSArticleClassOption";
    /** Custom form types: Name, Fields (the field names, comma-separated), RequiredFields (the same). A service's CustomFormType names one. */
    public static final String FORM_TYPE_TABLE = "SPSCustomFormTypeClassBase";
    /** Filled custom forms: FormType, Service, Recipient (a user row), and each field by its name. */
    public static final String FORM_TABLE = "SPSCustomFormClassBase";
    /** Accounts that a service can be ordered for: DisplayName, AccountName, Owner (a user row). */
    public static final String ACCOUNT_TABLE = "SPSAccountClassBase";
    /**
     * Computers and other devices: Name, AssignedUser (a user row), UsedInTypeSPSComputerType (1) or another
     * UsedInType* of the device, State; the tickets' assets also InventoryNumber and SKU (Name, Model, Manufacturer:
     * a company's Name).
     */
    public static final String ASSET_TABLE = "SPSAssetClassBase";
    /** Orders: Requester and Recipient (user rows), TicketNumber, CreatedDate, OrderType, State, Comments, Street, ZipCode, City. */
    public static final String ORDER_TABLE = "SPSOrderClassBase";
    /** The ordered lines of an order: Order, Service, Amount, ParentItem (a booking or null), AddedAsRequired, TargetId, FormObject. */
    public static final String BOOKING_TABLE = "SPSBookingClassBase";

    /** A service's TargetType: what it is ordered for (the app's SVCServicePickupTargetType*). */
    public static final int TARGET_NONE = 0;
    public static final int TARGET_ACCOUNT = 10;
    public static final int TARGET_COMPUTER = 20;
    public static final int TARGET_ACCOUNT_OR_COMPUTER = 30;
    /** A new order's OrderType (install) and State (open), as the app numbers them. */
    public static final int ORDER_TYPE_INSTALL = 10;
    public static final int ORDER_STATE_OPEN = 1040;

    private long lastOrderNumber;

    /** The demo user's options, targets and form: run by the constructor after the default catalog. */
    private void addDefaultCatalogDetails(ServiceStoreUser demo) {
        Fragment laptop = getServiceByName("Standard Laptop");
        addServiceOption(laptop, getServiceByName("Wireless Mouse"), "Accessories", true, false, false);
        addServiceOption(laptop, getServiceByName("Office 365 License"), "Software", false, false, false);
        getServiceByName("VPN Access").set("TargetType", TARGET_ACCOUNT_OR_COMPUTER);
        getServiceByName("Shared Mailbox").set("CustomFormType",
                addFormType("Mailbox request", "Mailbox name, Members", "Mailbox name"));
        addAccount(demo, "demo", "Demo User (M42\\demo)");
        addAccount(demo, "demo-admin", "Demo User, administration (M42\\demo-admin)");
        addComputer(demo, "PC-DEMO-01");
    }

    /** The first service of that name, or null. */
    public synchronized Fragment getServiceByName(String name) {
        for (Fragment service : rowsOf(SERVICE_TABLE)) {
            if (name.equals(service.get("Name"))) {
                return service;
            }
        }
        return null;
    }

    /** Offers option (a service) with the service, in a group; an alternative set lets the user pick one of its group. */
    public synchronized Fragment addServiceOption(Fragment service, Fragment option, String groupName,
                                                  boolean preselected, boolean mandatory, boolean alternativeSet) {
        return addFragment(SERVICE_OPTION_TABLE).set("Service", service).set("Option", option)
                .set("GroupName", groupName).set("IsPreselected", preselected).set("IsMandatory", mandatory)
                .set("IsAlternativeSet", alternativeSet);
    }

    /** The option rows of the service, in the order added. */
    public synchronized List<Fragment> getServiceOptions(Fragment service) {
        List<Fragment> options = new ArrayList<Fragment>();
        for (Fragment row : rowsOf(SERVICE_OPTION_TABLE)) {
            if (row.get("Service") == service) {
                options.add(row);
            }
        }
        return options;
    }

    /** A custom form type with its fields and the fields that must be filled (comma-separated names). */
    public synchronized Fragment addFormType(String name, String fields, String requiredFields) {
        return addFragment(FORM_TYPE_TABLE).set("Name", name).set("Fields", fields).set("RequiredFields", requiredFields);
    }

    /** The names in a comma-separated list, trimmed, empty ones left out. */
    public static List<String> names(Object list) {
        List<String> names = new ArrayList<String>();
        for (String name : String.valueOf(list == null ? "" : list).split(",")) {
            if (!name.trim().isEmpty()) {
                names.add(name.trim());
            }
        }
        return names;
    }

    public synchronized Fragment addAccount(ServiceStoreUser owner, String accountName, String displayName) {
        return addFragment(ACCOUNT_TABLE).set("AccountName", accountName).set("DisplayName", displayName)
                .set("Owner", owner.getFragment());
    }

    public synchronized Fragment addComputer(ServiceStoreUser user, String name) {
        return addFragment(ASSET_TABLE).set("Name", name).set("AssignedUser", user.getFragment())
                .set("UsedInTypeSPSComputerType", 1).set("State", null);
    }

    /** The rows of the table whose attribute refers to the user's row, in the order added. */
    public synchronized List<Fragment> getRowsOf(String table, String attribute, ServiceStoreUser user) {
        List<Fragment> rows = new ArrayList<Fragment>();
        for (Fragment row : rowsOf(table)) {
            if (row.get(attribute) == user.getFragment()) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Removes the user's cart line and the lines below it (ParentItem); false when the user has no such line. */
    public synchronized boolean removeCartItem(ServiceStoreUser user, String id) {
        Fragment line = getFragment(CART_ITEM_TABLE, id);
        if (line == null || line.get("User") != user.getFragment()) {
            return false;
        }
        for (Fragment child : getCartItems(user)) {
            if (child.get("ParentItem") == line) {
                removeCartItem(user, child.getId());
            }
        }
        rowsOf(CART_ITEM_TABLE).remove(line);
        return true;
    }

    /**
     * Orders the requester's cart for the recipient: a new open install order (ORD-00001, ...) whose bookings are
     * the cart lines, which leave the cart. An empty cart is refused.
     */
    public synchronized Fragment placeOrder(ServiceStoreUser requester, ServiceStoreUser recipient, String comments,
                                            String street, String zipCode, String city) {
        List<Fragment> lines = getCartItems(requester);
        if (lines.isEmpty()) {
            throw new IllegalArgumentException("The shopping cart is empty");
        }
        Fragment order = addFragment(ORDER_TABLE).set("Requester", requester.getFragment())
                .set("Recipient", recipient.getFragment())
                .set("TicketNumber", String.format(Locale.ROOT, "ORD-%05d", ++lastOrderNumber))
                .set("CreatedDate", System.currentTimeMillis()).set("OrderType", ORDER_TYPE_INSTALL)
                .set("State", ORDER_STATE_OPEN).set("Comments", comments)
                .set("Street", street).set("ZipCode", zipCode).set("City", city);
        Map<Fragment, Fragment> bookings = new java.util.HashMap<Fragment, Fragment>();
        for (Fragment line : lines) {
            bookings.put(line, addFragment(BOOKING_TABLE).set("Order", order).set("Service", line.get("Service"))
                    .set("Amount", line.get("Amount")).set("AddedAsRequired", line.get("AddedAsRequired"))
                    .set("TargetId", line.get("TargetId")).set("FormObject", line.get("FormObject")));
        }
        for (Fragment line : lines) {
            bookings.get(line).set("ParentItem", bookings.get(line.get("ParentItem")));
            rowsOf(CART_ITEM_TABLE).remove(line);
        }
        return order;
    }

    /** The orders that the user requested, newest first. */
    public synchronized List<Fragment> getOrders(ServiceStoreUser requester) {
        List<Fragment> orders = getRowsOf(ORDER_TABLE, "Requester", requester);
        Collections.reverse(orders);
        return orders;
    }

    /** The order's bookings, in the order of its cart. */
    public synchronized List<Fragment> getBookings(Fragment order) {
        List<Fragment> bookings = new ArrayList<Fragment>();
        for (Fragment booking : rowsOf(BOOKING_TABLE)) {
            if (booking.get("Order") == order) {
                bookings.add(booking);
            }
        }
        return bookings;
    }

    // endregion

    // region employees

    /** An employee's State that the default configuration's ExcludeUsersWhereStatusIn leaves out of the app's lists. */
    public static final int STATE_INACTIVE = 3;

    /**
     * Colleagues for the contacts list besides the demo user (whose office is in Frankfurt) and the employees of the
     * incidents: five active employees
     * (three with an address that the geocoding replacement knows, one with an address that it does not know, one
     * without an address) and an inactive one.
     */
    private void addDefaultEmployees() {
        addEmployee("Anna", "Becker", "Service Desk Agent", "anna.becker@m42.example", "+49 69 5050 120", "+49 171 2345678")
                .set("Gender", 2);
        setAddress(addEmployee("Jonas", "Fischer", "Network Administrator", "jonas.fischer@m42.example",
                "+49 89 2180 334", null), "Leopoldstrasse 12", "80802", "Munich", "Germany");
        setAddress(addEmployee("Maria", "Nowak", "HR Manager", "maria.nowak@m42.example", "+48 22 555 0142",
                "+48 601 234 567").set("Gender", 2), "Marszalkowska 100", "00-026", "Warsaw", "Poland");
        setAddress(addEmployee("Thomas", "Schulz", "IT Purchaser", "thomas.schulz@m42.example", "+49 30 4400 210",
                "+49 160 9988776"), "Hauptstrasse 5", "10827", "Berlin", "Germany");
        setAddress(addEmployee("Laura", "Weber", "Office Assistant", "laura.weber@m42.example", null, null)
                .set("Gender", 2), "Am Muehlbach 3", "99999", "Nowhere", "Germany");
        setAddress(addEmployee("Peter", "Klein", "Former Consultant", "peter.klein@m42.example", "+49 69 5050 999",
                null), "Bockenheimer Landstrasse 51", "60325", "Frankfurt am Main", "Germany")
                .set("State", STATE_INACTIVE);
        setAddress(getUser(DEFAULT_DOMAIN, DEFAULT_USER).getFragment(), "Bockenheimer Landstrasse 51", "60325",
                "Frankfurt am Main", "Germany").set("DisplayString", "User, Demo");
    }

    /**
     * An employee (addEmployee) with DisplayString ("Last, First"), position, mail, business and mobile phone (may
     * be null), gender GENDER_MALE, State 0 and no address (setAddress).
     */
    public synchronized Fragment addEmployee(String firstName, String lastName, String position, String mailAddress,
                                             String businessPhone, String mobilePhone) {
        return addEmployee(firstName, lastName)
                .set("DisplayString", lastName + ", " + firstName)
                .set("Position", position)
                .set("MailAddress", mailAddress)
                .set("BusinessPhone", businessPhone)
                .set("MobilePhone", mobilePhone)
                .set("Gender", ServiceStoreUser.GENDER_MALE)
                .set("Photo", null)
                .set("CostCenter", null)
                .set("Location", null)
                .set("State", 0);
    }

    /** The address of a user directory row (the SPSAddressClassBase attributes). */
    public synchronized Fragment setAddress(Fragment user, String street, String zip, String city, String country) {
        return user.set("Street", street).set("ZIP", zip).set("City", city).set("Country", country);
    }

    // endregion

    // region push notifications

    /** The notification hub tags of each user, by UserFragmentId, in the order added. */
    private final Map<String, java.util.Set<String>> pushTags = new TreeMap<String, java.util.Set<String>>();

    public synchronized void addPushTags(String userId, String... tags) {
        if (!pushTags.containsKey(userId)) {
            pushTags.put(userId, new java.util.LinkedHashSet<String>());
        }
        pushTags.get(userId).addAll(java.util.Arrays.asList(tags));
    }

    public synchronized List<String> getPushTags(String userId) {
        return pushTags.containsKey(userId) ? new ArrayList<String>(pushTags.get(userId)) : new ArrayList<String>();
    }

    // endregion

    // region orders, bookings and approvals

    /** Order states after ORDER_STATE_OPEN, and order types besides ORDER_TYPE_INSTALL, as the app numbers them. */
    public static final int ORDER_STATE_APPROVED = 1042;
    public static final int ORDER_STATE_DECLINED = 1043;
    public static final int ORDER_STATE_PROVISIONED = 1045;
    public static final int ORDER_STATE_WITHDRAWN = 1048;
    public static final int ORDER_STATE_FULFILLED = 1049;
    public static final int ORDER_STATE_ACCEPTANCE_DENIED = 1051;
    public static final int ORDER_TYPE_UNINSTALL = 20;
    public static final int ORDER_TYPE_REPAIR = 30;
    /** A booking's ApprovalStatus (the decider's) and AcceptanceStatus (the recipient's): none yet, yes, no. */
    public static final int DECISION_NONE = 0;
    public static final int DECISION_YES = 1;
    public static final int DECISION_NO = 2;
    /** A booking's ProvisioningStatus: null until delivered, then delivered, or cancelled (withdrawn, declined). */
    public static final int PROVISIONING_DELIVERED = 1;
    public static final int PROVISIONING_CANCELLED = 2;

    /**
     * The demo user's orders in each state (decided by Thomas Schulz, the demo user's Manager), and orders of Jane
     * Doe and John Smith, whose Manager the demo user is: two to decide on, one approved, one declined.
     */
    private void addDefaultOrders(ServiceStoreUser demo) {
        Fragment me = demo.getFragment();
        Fragment jane = null;
        Fragment john = null;
        Fragment thomas = null;
        for (Fragment row : rowsOf(USER_TABLE)) {
            jane = "Jane".equals(row.get("FirstName")) ? row : jane;
            john = "John".equals(row.get("FirstName")) ? row : john;
            thomas = "Thomas".equals(row.get("FirstName")) ? row : thomas;
        }
        me.set("Manager", thomas);
        // An accessory may be declined on its own when ordered as a service of its own (not as an option).
        getServiceByName("Wireless Mouse").set("IsMandatory", Boolean.FALSE);
        jane.set("Manager", me);
        john.set("Manager", me);

        Fragment vpn = addOrder(me, me, ORDER_TYPE_INSTALL, 30, "Working from home");
        addBooking(vpn, getServiceByName("VPN Access"), null);
        setOrderState(vpn, ORDER_STATE_FULFILLED);
        Fragment dock = addOrder(me, me, ORDER_TYPE_INSTALL, 12, "For the second monitor");
        addBooking(dock, getServiceByName("Docking Station"), null);
        setOrderState(dock, ORDER_STATE_PROVISIONED);
        Fragment laptop = addOrder(me, me, ORDER_TYPE_INSTALL, 5, "My old laptop is slow");
        addBooking(laptop, getServiceByName("Wireless Mouse"), addBooking(laptop, getServiceByName("Standard Laptop"), null));
        setOrderState(laptop, ORDER_STATE_APPROVED);
        Fragment mailbox = addOrder(me, me, ORDER_TYPE_INSTALL, 4, "For the project team");
        addBooking(mailbox, getServiceByName("Shared Mailbox"), null);
        setOrderState(mailbox, ORDER_STATE_DECLINED);
        mailbox.set("DecisionComments", "Please use the team site instead");
        Fragment office = addOrder(me, me, ORDER_TYPE_INSTALL, 1, "Excel for the reports");
        addBooking(office, getServiceByName("Office 365 License"), null);

        Fragment shared = addOrder(john, john, ORDER_TYPE_INSTALL, 6, "Mailbox for the help desk");
        addBooking(shared, getServiceByName("Shared Mailbox"), null);
        setOrderState(shared, ORDER_STATE_APPROVED);
        Fragment monitor = addOrder(jane, jane, ORDER_TYPE_INSTALL, 3, "Second screen");
        addBooking(monitor, getServiceByName("27 inch Monitor"), null);
        setOrderState(monitor, ORDER_STATE_DECLINED);
        monitor.set("DecisionComments", "Not in this year's budget");
        Fragment newcomer = addOrder(jane, jane, ORDER_TYPE_INSTALL, 2, "New colleague in sales");
        addBooking(newcomer, getServiceByName("Wireless Mouse"), addBooking(newcomer, getServiceByName("Standard Laptop"), null));
        addBooking(newcomer, getServiceByName("Office 365 License"), null);
        Fragment remote = addOrder(john, john, ORDER_TYPE_INSTALL, 1, "Travelling next month");
        addBooking(remote, getServiceByName("VPN Access"), null);
        addBooking(remote, getServiceByName("Wireless Mouse"), null);
    }

    /** An open order (ORD-00001, ...) created daysAgo days ago by the requester for the recipient (user rows). */
    public synchronized Fragment addOrder(Fragment requester, Fragment recipient, int type, int daysAgo, String comments) {
        return addFragment(ORDER_TABLE).set("Requester", requester).set("Recipient", recipient)
                .set("TicketNumber", String.format(Locale.ROOT, "ORD-%05d", ++lastOrderNumber))
                .set("CreatedDate", System.currentTimeMillis() - daysAgo * DAY).set("OrderType", type)
                .set("State", ORDER_STATE_OPEN).set("Comments", comments);
    }

    /** One piece of the service in the order, below the parent booking (an option of its service) or not. */
    public synchronized Fragment addBooking(Fragment order, Fragment service, Fragment parent) {
        return addFragment(BOOKING_TABLE).set("Order", order).set("Service", service).set("Amount", 1)
                .set("ParentItem", parent);
    }

    /**
     * Moves an order on as its decider and the service desk would: approved or declined (every booking so
     * decided, declined ones cancelled), provisioned (approved bookings delivered) or fulfilled (delivered
     * bookings accepted), passing through the states before.
     */
    public synchronized void setOrderState(Fragment order, int state) {
        boolean declined = state == ORDER_STATE_DECLINED;
        for (Fragment booking : getBookings(order)) {
            booking.set("ApprovalStatus", declined ? DECISION_NO : DECISION_YES);
            booking.set("ProvisioningStatus", declined ? (Object) PROVISIONING_CANCELLED
                    : state == ORDER_STATE_APPROVED ? null : (Object) PROVISIONING_DELIVERED);
            booking.set("AcceptanceStatus", state == ORDER_STATE_FULFILLED ? DECISION_YES : DECISION_NONE);
        }
        order.set("State", state).set("DecidedDate", ((Number) order.get("CreatedDate")).longValue() + DAY);
    }

    /** The user row that decides the order: the Manager of its requester, or null. */
    public synchronized Fragment getDecider(Fragment order) {
        Object manager = ((Fragment) order.get("Requester")).get("Manager");
        return manager instanceof Fragment ? (Fragment) manager : null;
    }

    /** The orders that the user decides on, newest first. */
    public synchronized List<Fragment> getDeciderOrders(ServiceStoreUser decider) {
        List<Fragment> orders = new ArrayList<Fragment>();
        for (Fragment order : rowsOf(ORDER_TABLE)) {
            if (getDecider(order) == decider.getFragment()) {
                orders.add(0, order);
            }
        }
        return orders;
    }

    /** Whether the user may decide on the booking now: the decider of its open order, the booking undecided. */
    public synchronized boolean canDecide(ServiceStoreUser user, Fragment booking) {
        Fragment order = (Fragment) booking.get("Order");
        return getDecider(order) == user.getFragment() && intValue(order.get("State")) == ORDER_STATE_OPEN
                && intValue(booking.get("ApprovalStatus")) == DECISION_NONE;
    }

    /**
     * Whether the decider decides on the booking itself: a service unless it is marked IsMandatory false (an
     * accessory that may be left out), an option when its option row says IsMandatory.
     */
    public synchronized boolean isMandatory(Fragment booking) {
        Fragment service = (Fragment) booking.get("Service");
        if (!(booking.get("ParentItem") instanceof Fragment)) {
            return !Boolean.FALSE.equals(service.get("IsMandatory"));
        }
        for (Fragment option : getServiceOptions((Fragment) ((Fragment) booking.get("ParentItem")).get("Service"))) {
            if (option.get("Option") == service) {
                return Boolean.TRUE.equals(option.get("IsMandatory"));
            }
        }
        return false;
    }

    /**
     * The decider approves (DECISION_YES) or declines (DECISION_NO) bookings of an open order; a booking so
     * decided already is passed over. A decline needs a reason unless part of the order is approved (an optional
     * service left out of an approval). Once no mandatory service is undecided, each undecided option follows its
     * service (a declined service declines its options), undecided optional services are declined, declined
     * bookings are cancelled, and the order is approved, or declined when nothing of it is approved.
     */
    public synchronized void decide(ServiceStoreUser decider, Fragment order, List<Fragment> bookings, int decision,
                                    String reason) {
        if (bookings.isEmpty()) {
            throw new IllegalArgumentException("No booking to decide on");
        }
        List<Fragment> open = new ArrayList<Fragment>();
        for (Fragment booking : bookings) {
            boolean done = getDecider(order) == decider.getFragment()
                    && intValue(booking.get("ApprovalStatus")) == decision;
            if (booking.get("Order") != order || !done && !canDecide(decider, booking)) {
                throw new IllegalArgumentException("Not a booking that you can decide on: " + booking.getId());
            }
            if (!done) {
                open.add(booking);
            }
        }
        if (open.isEmpty()) {
            return;
        }
        List<Fragment> all = getBookings(order);
        boolean approvedBefore = false;
        for (Fragment booking : all) {
            approvedBefore |= intValue(booking.get("ApprovalStatus")) == DECISION_YES;
        }
        if (decision == DECISION_NO && !approvedBefore && (reason == null || reason.trim().isEmpty())) {
            throw new IllegalArgumentException("A decline needs a reason");
        }
        for (Fragment booking : open) {
            booking.set("ApprovalStatus", decision);
        }
        if (reason != null && !reason.trim().isEmpty()) {
            order.set("DecisionComments", reason.trim());
        }
        for (Fragment booking : all) {
            if (booking.get("ParentItem") == null && isMandatory(booking)
                    && intValue(booking.get("ApprovalStatus")) == DECISION_NONE) {
                return;
            }
        }
        int[] decisions = new int[all.size()];
        for (int i = 0; i < all.size(); i++) {
            decisions[i] = decisionOf(all.get(i));
        }
        boolean approved = false;
        for (int i = 0; i < all.size(); i++) {
            all.get(i).set("ApprovalStatus", decisions[i])
                    .set("ProvisioningStatus", decisions[i] == DECISION_NO ? PROVISIONING_CANCELLED : null);
            approved |= decisions[i] == DECISION_YES;
        }
        order.set("State", approved ? ORDER_STATE_APPROVED : ORDER_STATE_DECLINED)
                .set("DecidedDate", System.currentTimeMillis());
    }

    private int decisionOf(Fragment booking) {
        int own = intValue(booking.get("ApprovalStatus"));
        if (!(booking.get("ParentItem") instanceof Fragment)) {
            return own == DECISION_NONE ? DECISION_NO : own;
        }
        int parent = decisionOf((Fragment) booking.get("ParentItem"));
        return own == DECISION_NONE || parent == DECISION_NO ? parent : own;
    }

    /** The requester reminds the deciders of an open order; the order counts the reminders. */
    public synchronized void remindDeciders(ServiceStoreUser user, Fragment order, String comments) {
        requireOwner(user, order, ORDER_STATE_OPEN);
        order.set("Reminders", intValue(order.get("Reminders")) + 1).set("RemindedDate", System.currentTimeMillis())
                .set("ReminderComments", comments);
    }

    /** Withdraws an open or approved order: its bookings are cancelled. */
    public synchronized void withdrawOrder(ServiceStoreUser user, Fragment order, String comments) {
        requireOwner(user, order, ORDER_STATE_OPEN, ORDER_STATE_APPROVED);
        for (Fragment booking : getBookings(order)) {
            booking.set("ProvisioningStatus", PROVISIONING_CANCELLED);
        }
        order.set("State", ORDER_STATE_WITHDRAWN).set("ClosingComments", comments);
    }

    /**
     * The requester or recipient accepts (DECISION_YES) or denies (DECISION_NO, with a reason) the delivered
     * bookings of a provisioned order: the order is fulfilled, or its acceptance denied. Rate 0 to 5 stars.
     */
    public synchronized void acceptOrder(ServiceStoreUser user, Fragment order, int decision, int rate, String comments) {
        requireOwner(user, order, ORDER_STATE_PROVISIONED);
        checkAcceptance(decision, rate, comments);
        for (Fragment booking : getBookings(order)) {
            if (intValue(booking.get("ProvisioningStatus")) == PROVISIONING_DELIVERED
                    && intValue(booking.get("AcceptanceStatus")) == DECISION_NONE) {
                booking.set("AcceptanceStatus", decision);
            }
        }
        closeAcceptance(order, decision, rate, comments);
    }

    /** Accepts or denies one delivered booking (and its options); the order closes once none waits. */
    public synchronized void acceptBooking(ServiceStoreUser user, Fragment booking, int decision, int rate,
                                           String comments) {
        Fragment order = (Fragment) booking.get("Order");
        requireOwner(user, order, ORDER_STATE_PROVISIONED);
        if (intValue(booking.get("ProvisioningStatus")) != PROVISIONING_DELIVERED
                || intValue(booking.get("AcceptanceStatus")) != DECISION_NONE) {
            throw new IllegalArgumentException("The booking waits for no acceptance");
        }
        checkAcceptance(decision, rate, comments);
        for (Fragment other : getBookings(order)) {
            if (other == booking || other.get("ParentItem") == booking) {
                other.set("AcceptanceStatus", decision);
            }
        }
        boolean denied = false;
        for (Fragment other : getBookings(order)) {
            if (intValue(other.get("ProvisioningStatus")) == PROVISIONING_DELIVERED) {
                int acceptance = intValue(other.get("AcceptanceStatus"));
                if (acceptance == DECISION_NONE) {
                    return;
                }
                denied |= acceptance == DECISION_NO;
            }
        }
        closeAcceptance(order, denied ? DECISION_NO : DECISION_YES, rate, comments);
    }

    private static void checkAcceptance(int decision, int rate, String comments) {
        if (rate < 0 || rate > 5) {
            throw new IllegalArgumentException("A rating is 0 to 5 stars, not " + rate);
        }
        if (decision == DECISION_NO && (comments == null || comments.trim().isEmpty())) {
            throw new IllegalArgumentException("A denial needs a reason");
        }
    }

    private void closeAcceptance(Fragment order, int decision, int rate, String comments) {
        order.set("State", decision == DECISION_YES ? ORDER_STATE_FULFILLED : ORDER_STATE_ACCEPTANCE_DENIED)
                .set("Rate", rate).set("ClosingComments", comments);
    }

    /** Withdraws a booking of an open order (and its options); an order left without bookings is withdrawn. */
    public synchronized void withdrawBooking(ServiceStoreUser user, Fragment booking) {
        Fragment order = (Fragment) booking.get("Order");
        requireOwner(user, order, ORDER_STATE_OPEN);
        boolean left = false;
        for (Fragment other : getBookings(order)) {
            if (other == booking || other.get("ParentItem") == booking) {
                other.set("ProvisioningStatus", PROVISIONING_CANCELLED);
            }
            left |= intValue(other.get("ProvisioningStatus")) != PROVISIONING_CANCELLED;
        }
        if (!left) {
            order.set("State", ORDER_STATE_WITHDRAWN);
        }
    }

    /** Whether a repair (ORDER_TYPE_REPAIR) or return (ORDER_TYPE_UNINSTALL) of the booking may be ordered. */
    public synchronized boolean canOrderFor(Fragment booking, int type) {
        Fragment order = (Fragment) booking.get("Order");
        if (intValue(order.get("State")) != ORDER_STATE_FULFILLED || booking.get("ParentItem") != null
                || intValue(booking.get("AcceptanceStatus")) != DECISION_YES) {
            return false;
        }
        for (Fragment other : rowsOf(ORDER_TABLE)) {
            int state = intValue(other.get("State"));
            if (other.get("ForBooking") == booking && (state == ORDER_STATE_OPEN || state == ORDER_STATE_APPROVED
                    || state == ORDER_STATE_PROVISIONED) && (type == intValue(other.get("OrderType"))
                    || intValue(other.get("OrderType")) == ORDER_TYPE_UNINSTALL)) {
                return false;
            }
        }
        return true;
    }

    /** Orders a repair or the return of the user's accepted bookings: one new open order each. */
    public synchronized List<Fragment> orderFor(ServiceStoreUser user, List<Fragment> bookings, int type) {
        for (Fragment booking : bookings) {
            requireOwner(user, (Fragment) booking.get("Order"), ORDER_STATE_FULFILLED);
            if (!canOrderFor(booking, type)) {
                throw new IllegalArgumentException("This cannot be ordered for " + booking.getId());
            }
        }
        List<Fragment> orders = new ArrayList<Fragment>();
        for (Fragment booking : bookings) {
            Fragment of = (Fragment) booking.get("Order");
            Fragment order = addOrder(user.getFragment(), (Fragment) of.get("Recipient"), type, 0,
                    (type == ORDER_TYPE_REPAIR ? "Repair of " : "Return of ") + of.get("TicketNumber"));
            addBooking(order, (Fragment) booking.get("Service"), null).set("Amount", booking.get("Amount"));
            orders.add(order.set("ForBooking", booking));
        }
        return orders;
    }

    /** Refuses a user who neither requested nor receives the order, or an order in none of the states. */
    private static void requireOwner(ServiceStoreUser user, Fragment order, int... states) {
        if (order.get("Requester") != user.getFragment() && order.get("Recipient") != user.getFragment()) {
            throw new IllegalArgumentException("Not your order: " + order.get("TicketNumber"));
        }
        for (int state : states) {
            if (intValue(order.get("State")) == state) {
                return;
            }
        }
        throw new IllegalArgumentException("The order " + order.get("TicketNumber") + " is in state "
                + order.get("State"));
    }

    /** The row of the table whose Expression-ObjectID is given, or null. */
    public synchronized Fragment getFragmentByObjectId(String table, String objectId) {
        for (Fragment row : rowsOf(table)) {
            if (row.getObjectId().equalsIgnoreCase(String.valueOf(objectId))) {
                return row;
            }
        }
        return null;
    }

    // endregion

    // region announcements of the service desk

    /** Removes the announcement whose ObjectId is given; false when there is none. */
    public synchronized boolean removeAnnouncement(String objectId) {
        return rowsOf(ANNOUNCEMENT_TABLE).remove(getFragmentByObjectId(ANNOUNCEMENT_TABLE, objectId));
    }

    public static final String AGENT_USER = "anna";

    /**
     * The service desk agent Anna Becker (an employee of the seed) logs on too, as M42\anna with password anna, and
     * may use every tab but the announcements (TAB_ID_INC_ANNOUNCEMENT).
     */
    private void addDefaultAgent() {
        for (Fragment row : rowsOf(USER_TABLE)) {
            if ("Anna".equals(row.get("FirstName")) && "Becker".equals(row.get("LastName"))) {
                users.add(new ServiceStoreUser(DEFAULT_DOMAIN, AGENT_USER, AGENT_USER, row)
                        .setCurrency("\u20ac", "EUR").denyTabs(TAB_ID_INC_ANNOUNCEMENT));
            }
        }
    }

    // endregion

    // region incident management: the agents' pick lists, roles, SLAs and time tracks

    /** Pick lists of the agents' dialogs (Value, DisplayString, Position, Hidden; a row's ID is its Value). */
    public static final String REPORTED_PER_TABLE = "SVMActivityPickupReportedPer";
    public static final String NOTIFICATION_MODE_TABLE = "SVMActivityPickupNotificationMode";
    public static final String ERROR_TYPE_TABLE = "SVMActivityPickupErrorType";
    public static final String AVAILABILITY_TABLE = "SVMActivityPickupAvailability";
    public static final String ACTIVITY_TYPE_TABLE = "SVMActivityPickupActivityType";
    /** Service level agreements: Name. */
    public static final String SLA_TABLE = "SVMServiceLevelAgreementClassBase";
    /** Service desk roles that an incident can be given to: Name. */
    public static final String ROLE_TABLE = "SPSScRoleClassBase";
    /** The services that an incident affects: the catalog's services (SERVICE_TABLE) under the service desk's name. */
    public static final String SERVICE_DESK_SERVICE_TABLE = "SVCServiceClassBase";
    /** Time booked on an incident: Object (the incident), User, Begin and End (epoch ms), Minutes, ActivityType (a Value), Description. */
    public static final String TIME_TRACK_TABLE = "SVMTimeTrackingClassBase";

    private void addDefaultIncidentManagement() {
        String[][] picks = {{REPORTED_PER_TABLE, "Phone", "E-mail", "Portal"},
                {NOTIFICATION_MODE_TABLE, "E-mail", "Phone", "No notification"},
                {ERROR_TYPE_TABLE, "User error", "Hardware fault", "Software fault"},
                {AVAILABILITY_TABLE, "Available", "Limited", "Not available"},
                {ACTIVITY_TYPE_TABLE, "Phone call", "Remote session", "On site"}};
        for (String[] pick : picks) {
            for (int i = 1; i < pick.length; i++) {
                addPick(pick[0], i - 1, pick[i], i - 1);
            }
        }
        addFragment(SLA_TABLE).set("Name", "Standard (3 days)");
        addFragment(SLA_TABLE).set("Name", "Premium (8 hours)");
        addFragment(ROLE_TABLE).set("Name", "1st Level Support");
        addFragment(ROLE_TABLE).set("Name", "Network Team");
        tables.put(SERVICE_DESK_SERVICE_TABLE, rowsOf(SERVICE_TABLE));

        // The colleagues' tickets: the monitor is urgent and waits for the first level, the network team works on the drive.
        Fragment monitor = getIncidentByNumber("1004");
        monitor.set("Urgency", getFragment(URGENCY_TABLE, "2")).set("Priority", getFragment(PRIORITY_TABLE, String.valueOf(priority(2, 0))))
                .set("ResponsibleRole", rowsOf(ROLE_TABLE).get(0));
        getIncidentByNumber("1005").set("ResponsibleRole", rowsOf(ROLE_TABLE).get(1));
        Fragment outlook = getIncidentByNumber("1002");
        long begin = ((Number) outlook.get("CreatedDate")).longValue() + 2 * 60 * 60 * 1000;
        addTimeTrack(outlook, (Fragment) outlook.get("ResponsibleUser"), begin, begin + 30 * 60 * 1000, 1,
                "Checked the mailbox settings with the user");
    }

    /** The incident with this ticket number, or null. */
    public synchronized Fragment getIncidentByNumber(String ticketNumber) {
        for (Fragment incident : rowsOf(INCIDENT_TABLE)) {
            if (ticketNumber.equals(incident.get("TicketNumber"))) {
                return incident;
            }
        }
        return null;
    }

    /** Books time on the incident: begin and end in epoch ms, the activity type's Value. */
    public synchronized Fragment addTimeTrack(Fragment incident, Fragment user, long begin, long end, int activityType,
                                              String description) {
        return addFragment(TIME_TRACK_TABLE).set("Object", incident).set("User", user).set("Begin", begin).set("End", end)
                .set("Minutes", (int) ((end - begin) / 60000)).set("ActivityType", activityType)
                .set("Description", description);
    }

    /** The incident's time tracks in the order booked. */
    public synchronized List<Fragment> getTimeTracks(Fragment incident) {
        return rowsWhere(TIME_TRACK_TABLE, "Object", incident);
    }

    // endregion

    // region maintenance mode

    /** While on, every authenticated call is answered 503 with the Details code ApplicationInMaintenanceMode. */
    private volatile boolean inMaintenance;

    public void setInMaintenance(boolean inMaintenance) {
        this.inMaintenance = inMaintenance;
    }

    public boolean isInMaintenance() {
        return inMaintenance;
    }

    // endregion

    // region incident actions: state changes and merges of the agents' actions

    /** Sets the incident's state and its reason (a row of REASON_TABLE, or null). */
    public synchronized void setIncidentState(Fragment incident, int state, Fragment reason) {
        incident.set("State", getFragment(STATE_TABLE, String.valueOf(state))).set("Reason", reason);
    }

    /** Notes the merge in both incidents and copies the journal entries and attachments into the target if asked. */
    public synchronized void mergeIncident(Fragment incident, Fragment target, boolean copyJournal, boolean copyAttachments) {
        incident.set("MergedInto", target);
        if (copyJournal) {
            for (Fragment entry : rowsWhere(JOURNAL_TABLE, "Object", incident)) {
                addJournalEntry(target, (Fragment) entry.get("Creator"), (String) entry.get("Header"), (String) entry.get("Text"),
                        Boolean.TRUE.equals(entry.get("VisibleInPortal")));
            }
        }
        if (copyAttachments) {
            for (Fragment attachment : getAttachments(incident)) {
                addAttachment(target, (String) attachment.get("FileName"), (String) attachment.get("Comment"),
                        getAttachmentContent(attachment));
            }
        }
    }

    private void addDefaultIncidentActions() {
        addPick(REASON_TABLE, 20001, "Waiting for a supplier", 1).set("State", 203).set("StateGroup", 7);
        addPick(REASON_TABLE, 10002, "Duplicate", 2).set("State", INCIDENT_CLOSED).set("StateGroup", 7);
    }

    // endregion
}
