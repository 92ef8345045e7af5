/*
 * Process-wide static state shared across the app: fixed name strings, flags, the current catalog
 * id, one instance of each section holder, the shopping cart and a list of running AsyncTasks. Any
 * code can read or change these fields directly, with no locking. clear cancels each registered
 * task, empties the contacts, service catalog, news, categories and knowledge base sections, and
 * drops the cart. The other four section holders and the flags keep their values.
 */
package pl.dorvovio.matrix.dataManagement.sectionManagement;

import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.catalog.ShoppingCart;

public class DataContext {
    public static final String SERVICE_ORDERS_FILE_NAME = "serviceOpenOrders";
    public static final String SERVICE_CATALOG_LIST = "productAvailable";
    public static final String ANNOUNCEMENT_LIST = "announcementList";
    public static final String USER_INTERFACE_SERVICE_DESK_TABULATOR = "userInterfaceServiceDeskTabulator";
    public static final String SERVICE_DESK_WIDGET_LIST = "serviceDeskWidgetList";
    public static final String USER_INTERFACE_START_TABULATOR = "userInterfaceStartTabulator";
    public static final String SERVICE_WORKPLACE = "Workplace";
    public static final String CONTACT_FILE_NAME = "contactData";
    public static final String CATEGORIES_FILE_NAME = "categorieData";
    public static final String CATEGORIES_PRODUCTS_FILE_NAME = "categorieProductsData";
    public static final String SERVICE_APPROVALS_FILE_NAME = "serviceApprovalsOrders";
    public static final String SERVICE_DESK_FAVOURITE_FILTER_LIST = "serviceDeskFavouriteFilterList";

    public static Uri directLink = null;
    /**
     * Tasks added here are cancelled by clear; cancel(true) also interrupts a task's thread if it
     * is running.
     */
    public static List<AsyncTask> listOfAsyncTasks = new ArrayList<AsyncTask>();

    public static String ThemeColor;
    public static boolean KNOWLEDGE_CHANGE = false;
    public static boolean SERVICE_CHANGE = false;
    public static boolean SUPPORT_CHANGE = false;
    public static boolean ORDER_CREATED = false;
    public static String catalogId;
    public static boolean SUPPORT_UPDATE = false;
    public static boolean ASK_PIN = false;
    public static boolean AUTO_LOGIN = false;
    /**
     * Created once when the class loads; clear empties them but keeps the same instances.
     */
    public static ContactSection contacts = new ContactSection();
    public static SupportSection support = new SupportSection();
    public static SettingsSection settings = new SettingsSection();
    public static ServiceSection serviceCatalog = new ServiceSection();
    public static NewsSection news = new NewsSection();
    public static DashboardSection dashboard = new DashboardSection();
    public static CategoriesSection categories = new CategoriesSection();
    public static KnowledgeBaseSection knowledgeBase = new KnowledgeBaseSection();
    public static ServiceDeskSection serviceDesk = new ServiceDeskSection();

    public static int shoppingCartSize = 0;

    public static int syncCategoryId = 0;
    public static boolean syncMerge = false;

    public static ShoppingCart cart = new ShoppingCart();

    public static boolean isInApp = false;

    public static boolean needApprovalsRefresh = false;

    public static void clear(){

        for(AsyncTask task: listOfAsyncTasks){
            task.cancel(true);
        }
        // Emptied after cancelling, so the next clear does not cancel the same tasks again.
        listOfAsyncTasks.clear();

        contacts.clear();
        serviceCatalog.clear();
        news.clear();
        categories.clear();
        knowledgeBase.clear();
        shoppingCartSize = 0;
        // Leaves cart null rather than empty, so code that uses cart after clear must assign a new
        // one first.
        cart = null;
    }
}
