/*
 * Chooses the storage backend for a site: the numeric type is mapped to a Site.Type constant, and
 * a switch on that constant builds a new matching service. Both getService overloads follow this
 * path, one reading the number from Site.getType() and the other taking it directly. Each call
 * returns a fresh instance, so listeners or context set on one service never reach another.
 */
package com.cyravia.mcm.rest;

import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.rest.box.BoxService;
import com.cyravia.mcm.rest.dropbox.DropboxService;
import com.cyravia.mcm.rest.googledrive.GoogleDriveService;
import com.cyravia.mcm.rest.onedrive.OneDriveService;
import com.cyravia.mcm.rest.owncloud.OwnCloudService;
import com.cyravia.mcm.rest.sharepoint.Sharepoint2010Service;
import com.cyravia.mcm.rest.sharepoint.Sharepoint2013Service;
import com.cyravia.mcm.rest.silversync.SilversyncService;
import com.cyravia.mcm.rest.webdav.WebDavService;

public class SiteServiceFactory {

    // factory methods
    //---------------------------------------------------------------------------------------------

    public static ServiceInterface getService(Site site) {

        // Stays null when the type falls to the default branch, so callers receive null for any
        // Site.Type constant that has no case below.
        ServiceInterface service = null;

        // service factory
        switch (getTypeEnumByInt(site.getType())) {
            // For example, a Site whose getType() equals SHAREPOINT2013.getValue() lands here and
            // gets a new Sharepoint2013Service.
            case SHAREPOINT2013:
                service = new Sharepoint2013Service();
                break;
            case SHAREPOINT2010:
                service = new Sharepoint2010Service();
                break;
            case GOOGLEDRIVE:
                service = new GoogleDriveService();
                break;
            case SILVERSYNC:
                service = new SilversyncService();
                break;
            case BOX:
                service = new BoxService();
                break;
            case DROPBOX:
                service = new DropboxService();
                break;
            case ONEDRIVE:
                service = new OneDriveService();
                break;
            case OWNCLOUD:
                service = new OwnCloudService();
                break;
            case WEBDAV:
                service = new WebDavService();
                break;
            default:
                break;
        }

        return service;
    }

    /**
     * Same mapping as getService(Site), for callers that hold only the stored type number.
     */
    public static ServiceInterface getService(int type) {

        ServiceInterface service = null;

        // service factory
        switch (getTypeEnumByInt(type)) {
            case SHAREPOINT2013:
                service = new Sharepoint2013Service();
                break;
            case SHAREPOINT2010:
                service = new Sharepoint2010Service();
                break;
            case GOOGLEDRIVE:
                service = new GoogleDriveService();
                break;
            case SILVERSYNC:
                service = new SilversyncService();
                break;
            case BOX:
                service = new BoxService();
                break;
            case DROPBOX:
                service = new DropboxService();
                break;
            case ONEDRIVE:
                service = new OneDriveService();
                break;
            case OWNCLOUD:
                service = new OwnCloudService();
                break;
            case WEBDAV:
                service = new WebDavService();
                break;
            default:
                break;
        }

        return service;
    }

    /**
     * Scans every Site.Type constant in turn, comparing getValue() with id. The first match in
     * declaration order wins, so a duplicated value always resolves to the earlier constant, and
     * null is returned when nothing matches.
     */
    private static Site.Type getTypeEnumByInt(int id) {
        for (Site.Type t : Site.Type.values())
            if (t.getValue() == id) return t;
        return null;
    }


}
