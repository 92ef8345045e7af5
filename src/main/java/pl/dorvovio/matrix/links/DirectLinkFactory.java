/*
 * Routes deep-link URIs to handlers and turns section keys back into link templates. getLink looks
 * up the first path segment of the URI in a static map of DirectLink handlers. getLinkPath looks
 * up a key in a second static map of Link values. Both maps are static, so every factory instance
 * shares them. Both are filled with the same eleven keys.
 */
package pl.dorvovio.matrix.links;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;

public class DirectLinkFactory {

    /**
     * Each value is the URI prefix for one section. Nine of them end in "=", so an id can be
     * appended as the query value. SETTINGS takes no parameter, and APPLICATION ends in "/" so a
     * path can follow it.
     */
    public enum Link {
        NEWS("m42mobile://news/news?news="),
        CONTACT("m42mobile://contact/contact?contact="),
        SUPPORT("m42mobile://support/support?supportincident="),
        KNWOLEDGEBASE("m42mobile://support/kbarticle?SearchKB="),
        ORDER("m42mobile://catalog/openorders?openorder="),
        APPROVAL("m42mobile://catalog/approvals?approval="),
        SERVICE("m42mobile://catalog/workplace?workplace="),
        CATALOG("m42mobile://catalog/services?catalogservice="),
        INCMGMT("m42mobile://incmgmt/mgmtincidents?incmgmtincident="),
        SETTINGS("m42mobile://settings/settings"),
        APPLICATION("m42mobile://application/application/");


        String value;

        Link(String val) {
            value = val;
        }

        public String getValue() { return value; }
        }

    static HashMap<String, DirectLink> pathMap = new HashMap<>();
    static HashMap<String, Link> urlMap = new HashMap<>();

    public DirectLink getLinkSection(Uri uri, Context context) {
        initMap(context);

        String scheme = uri.getScheme();
        String section = uri.getHost();
        String category = uri.getPathSegments().get(0);

        return pathMap.get(category);
    }

    public DirectLink getLink(Uri uri, Context context) {
        return getLinkSection(uri, context);
    }

    private void initMap(Context context) {

        // Every handler keeps the context it was built with, so a different context rebuilds all
        // eleven. "news" is checked on behalf of the rest because they are always put together.
        // With the same context the existing instances are reused, and their stored data stays
        // until init runs again.
        if(pathMap.size() == 0 || pathMap.get("news").getContext() != context) {
            pathMap.put("news", new NewsDirectLink(context));
            pathMap.put("contact", new ContactsDirectLink(context));
            pathMap.put("support", new SupportDirectLink(context));
            pathMap.put("kbarticle", new KBDirectLink(context));
            pathMap.put("services", new ServiceDirectLink(context));
            pathMap.put("openorders", new OpenOrderDirectLink(context));
            pathMap.put("approvals", new ApprovalsDirectLink(context));
            pathMap.put("workplace", new WorkplaceDirectLink(context));
            pathMap.put("mgmtincidents", new IncMgmtDirectLink(context));
            pathMap.put("settings", new SettingsDirectLink(context));
            pathMap.put("application", new ApplicationDirectLink(context));
        }
    }

    /**
     * Returns null for any path key not in the map.
     */
    public Link getLinkPath(String path, Context context) {
        initUrlMap(context);
        return urlMap.get(path);
    }

    public void initUrlMap(Context context) {

        // Filled only on the first call. After that the map is only read.
        if(urlMap.size() == 0) {

            urlMap.put("news", Link.NEWS);
            urlMap.put("contact", Link.CONTACT);
            urlMap.put("support", Link.SUPPORT);
            urlMap.put("kbarticle", Link.KNWOLEDGEBASE);
            // The section names differ from the keys: "services" maps to CATALOG and "workplace"
            // to SERVICE. This matches the paths inside those Link prefixes.
            urlMap.put("services", Link.CATALOG);
            urlMap.put("openorders", Link.ORDER);
            urlMap.put("approvals", Link.APPROVAL);
            urlMap.put("workplace", Link.SERVICE);
            urlMap.put("mgmtincidents", Link.INCMGMT);
            urlMap.put("settings", Link.SETTINGS);
            urlMap.put("application", Link.APPLICATION);
        }
    }
}
