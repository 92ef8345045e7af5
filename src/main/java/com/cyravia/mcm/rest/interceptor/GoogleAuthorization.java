/*
 * Looks up the site's access token at request time and sends it as a Bearer header. intercept
 * opens a Realm, finds the Site by id and lets getToken pick the token that matches the site's
 * type. It then closes the Realm before touching the request. A missing site, an unmatched type or
 * a missing linked record adds no header.
 */
package com.cyravia.mcm.rest.interceptor;

import android.content.Context;

import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.utils.realm.RealmConfig;

import io.realm.Realm;

import retrofit.RequestInterceptor;

/**
 * Adds the OAuth bearer token of a token-based site (Google Drive, OneDrive, Box, Dropbox,
 * Silversync). The token is read from Realm on every request, so a refreshed token is used
 * without building the service again.
 */
public class GoogleAuthorization implements RequestInterceptor {
    /**
     * Used only to get the Realm configuration for each request.
     */
    private Context context;
    /**
     * Id of the Site row to read; no header is added unless a row with this id exists.
     */
    private int siteId;

    public GoogleAuthorization(Context context, int siteId) {
        this.context = context;
        this.siteId = siteId;
    }

    @Override
    public void intercept(RequestFacade request) {
        String token = null;
        // A fresh instance is opened per request and closed in finally, because Realm instances
        // are tied to their thread and Retrofit may run calls on any thread.
        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        try {
            Site site = realm.where(Site.class).equalTo("id", siteId).findFirst();
            if (site != null) {
                // The token is read as a String before the Realm closes, since managed Realm
                // objects cannot be read after their instance is closed.
                token = getToken(site);
            }
        } finally {
            realm.close();
        }
        // A site without a token yet (e.g. during its first sign-in) sends no header.
        if (token != null && !token.isEmpty()) {
            request.addHeader("Authorization", "Bearer " + token);
        }
    }

    /**
     * The type code picks which linked record holds the token; if that record is null, or the type
     * matches none of the branches, the result is null.
     */
    private String getToken(Site site) {
        int type = site.getType();
        if (type == Site.Type.GOOGLEDRIVE.getValue() && site.getGoogleSite() != null) {
            return site.getGoogleSite().getAccessToken();
        } else if (type == Site.Type.ONEDRIVE.getValue() && site.getOneDriveSite() != null) {
            return site.getOneDriveSite().getAccessToken();
        } else if (type == Site.Type.BOX.getValue() && site.getBoxSite() != null) {
            return site.getBoxSite().getAccessToken();
        } else if (type == Site.Type.DROPBOX.getValue() && site.getDropboxSite() != null) {
            return site.getDropboxSite().getAccessToken();
        } else if (type == Site.Type.SILVERSYNC.getValue() && site.getSilversyncSite() != null) {
            return site.getSilversyncSite().getToken();
        }
        return null;
    }
}
