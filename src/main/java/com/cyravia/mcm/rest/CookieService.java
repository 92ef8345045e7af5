/*
 * Acts as the java.net cookie store for a site's HTTP client, keeping session cookies on the
 * site's Realm record rather than in memory. add filters incoming cookies by the site's SharePoint
 * authentication mode and rewrites the stored list. get rebuilds HttpCookie objects from whatever
 * the record holds. Each call opens its own Realm instance and closes it before returning, and add
 * expects the record and its SharePoint part to exist.
 */
package com.cyravia.mcm.rest;

import android.content.Context;

import com.cyravia.mcm.fragments.wizard_new_source.SourceFragment;
import com.cyravia.mcm.model.Cookie;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.utils.realm.RealmConfig;

import io.realm.Realm;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class CookieService implements CookieStore {
    private Context context;
    /**
     * Office 365 cookies are gathered here across add calls until both names are present; the list
     * lives as long as this store.
     */
    private List<Cookie> cookies;
    /**
     * Only the id is kept, so each call re-reads the current record rather than a copy taken at
     * construction.
     */
    private int siteId;

    public CookieService(Context context, Site site) {
        this.context = context;
        siteId = site.getId();
        cookies = new ArrayList<>();
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        Realm r = Realm.getInstance(RealmConfig.getConfig(context));
        r.beginTransaction();
        Site s = r.where(Site.class).equalTo("id", siteId).findFirst();
        if (!cookie.hasExpired()) {
            if (s.getSharepointSite().getAuthenticationMode() == SourceFragment.AuthenticationType.OFFICE_365.getId()) {
                if (cookie.getName().equals("FedAuth") || cookie.getName().equals("rtFa")) {
                    // Walks backwards so that removing an entry does not shift the indices still
                    // to be checked.
                    for (int i = cookies.size() - 1; i >= 0; i--)
                        if (cookies.get(i).getKey().equals(cookie.getName()))
                            cookies.remove(i);
                    cookies.add(new Cookie(cookie.getName(), cookie.getValue()));
                }
                // Stored cookies are replaced only once both names have been gathered; a newer
                // cookie of the same name takes the place of the older one in the pair.
                if (cookies.size() == 2) {
                    s.getCookies().clear();
                    s.getCookies().addAll(cookies);
                }
            } else {
                if (cookie.getName().equals("FedAuth")) {
                    s.getCookies().clear();
                    s.getCookies().add(new Cookie(cookie.getName(), cookie.getValue()));
                }
            }
        }
        // Commits even when nothing was written, so the transaction is ended whichever branch ran.
        r.commitTransaction();
        r.close();
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        List<HttpCookie> ret = new ArrayList<>();
        Realm r = Realm.getInstance(RealmConfig.getConfig(context));
        Site s = r.where(Site.class).equalTo("id", siteId).findFirst();
        // With nothing stored, an empty list is returned and no cookie is sent.
        if (!s.getCookies().isEmpty())
            for (Cookie c : s.getCookies()) {
                HttpCookie cc = new HttpCookie(c.getKey(), c.getValue());
                cc.setVersion(0);
                // The session cookies hold for every path of the site; CookieManager sends none whose
                // path is unset on the JVM.
                cc.setPath("/");
                ret.add(cc);
            }
        r.close();
        return ret;
    }

    @Override
    public List<HttpCookie> getCookies() {
        return null;
    }

    @Override
    public List<URI> getURIs() {
        return null;
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        return false;
    }

    @Override
    public boolean removeAll() {
        return false;
    }

}
