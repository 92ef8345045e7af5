/*
 * Lists the app's tabs. Each tab carries a string id, a menu position, a string resource and an
 * external-setting label. Every static lookup scans values() in declaration order and returns the
 * first match; a miss gives null, -1 or an empty string. SERVICE_DESK_KB and
 * SERVICE_DESK_ANNOUNCEMENT have menuId -1, resource -1 and an empty label, so they collide with
 * the miss values and with each other.
 */
package pl.dorvovio.matrix.model.settings;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.dataManagement.databaseManagement.GlobalSettings;

public enum Tabs {
    DASHBOARD        ("dashboard",                           0, R.string.dashboard_title,                                "Dashboard"),
    NEWS             ("news",                                1, R.string.fragment_title_news,                            "News"),
    SUPPORT          (GlobalSettings.TAB_ID_HELPDESK,        2, R.string.fragment_title_support,                         "Support"),
    SUPPORT_KB       (GlobalSettings.TAB_ID_HELPDESK_KB,     3, R.string.fragment_title_knowledge_base,                  "Knowledge Base"),
    SERVICE_DESK     (GlobalSettings.TAB_ID_INC_MGMT,        4, R.string.service_desk_title,                             "Service Desk"),
    /**
     * Because this tab is declared before SERVICE_DESK_ANNOUNCEMENT, it wins any lookup by menuId
     * -1 or by an empty label.
     */
    SERVICE_DESK_KB  (GlobalSettings.TAB_ID_INC_MGMT_KB,     -1, -1,                                                     ""),
    SERVICE_DESK_ANNOUNCEMENT(GlobalSettings.TAB_ID_INC_ANNOUNCEMENT, -1, -1,                                            ""),
    CATALOG          (GlobalSettings.TAB_ID_CATALOG,         5, R.string.fragment_title_service_catalog,                 "Service Catalog"),
    CONTACT          ("contact",                             6, R.string.fragment_title_contacts,                        "Contacts"),
    DOCUMENTS        ("documents",                           7, R.string.fragment_title_documents,                       "Documents"),
    APPLICATION      ("application",                         8, R.string.fragment_title_applications,                    "Applications"),
    SETTINGS         ("settings",                            9, R.string.fragment_title_settings,                        "Settings");

    String id;
    int menuId;
    int recourceText;
    String afwRestrictionvalue;

    Tabs(String id, int menuId, int resource, String afw) {
        this.id = id;
        this.menuId = menuId;
        this.recourceText = resource;
        this.afwRestrictionvalue = afw;
    }

    public String getId() {
        return id;
    }

    public int getMenuId() {
        return menuId;
    }

    /**
     * Returns the first tab whose id equals the argument, or null when none matches; for example,
     * "news" gives NEWS.
     */
    public static Tabs getEnumById(String id) {
        for (Tabs item : Tabs.values()) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * An id of 4 gives SERVICE_DESK; -1 gives SERVICE_DESK_KB, not null, since that tab has menuId
     * -1.
     */
    public static Tabs getEnumByMenuId(int id) {
        for (Tabs item : Tabs.values()) {
            if (item.getMenuId() == (id)) {
                return item;
            }
        }
        return null;
    }

    public int getResourceId() {
        return recourceText;
    }

    /**
     * "Contacts" gives 6, and an unknown label gives -1. An empty label matches SERVICE_DESK_KB,
     * whose menuId is also -1, so the result cannot tell a hidden tab from a miss.
     */
    public static int getMenuIdByExternalSettingsText(String externalSettingTabName) {
        for (Tabs item : Tabs.values()) {
            if (item.afwRestrictionvalue.equals(externalSettingTabName)) {
                return item.menuId;
            }
        }
        return -1;
    }

    /**
     * A miss returns an empty string, while an empty key returns SERVICE_DESK_KB's id, because
     * that tab's label is empty.
     */
    public static String getIdByExternalSettingKey(String afwKey) {
        for (Tabs item : Tabs.values()) {
            if (item.afwRestrictionvalue.equals(afwKey)) {
                return item.id;
            }
        }
        return "";
    }

    /**
     * Returns -1 both for an unknown id and for the two hidden service desk tabs, whose resource
     * is -1.
     */
    public static int getResourceById(String id) {
        for (Tabs item : Tabs.values()) {
            if (item.id.equals(id)) {
                return item.recourceText;
            }
        }
        return -1;
    }
}
