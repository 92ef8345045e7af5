/*
 * Stand-in for WebdavUtils of the ownCloud-style client library (com.brivivel.android.lib), which no registry
 * serves: path encoding, the properties asked for in a PROPFIND and the date formats that WebDAV servers answer.
 */
package com.brivivel.android.lib.common.network;

import android.net.Uri;

import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.property.DavPropertyNameSet;
import org.apache.jackrabbit.webdav.xml.Namespace;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class WebdavUtils {

    public static final Namespace NAMESPACE_OC = Namespace.getNamespace("oc", "http://owncloud.org/ns");
    public static final String EXTENDED_PROPERTY_NAME_REMOTE_ID = "id";
    public static final String EXTENDED_PROPERTY_NAME_FILE_ID = "fileid";

    private static final String[] DATETIME_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "EEE, dd MMM yyyy HH:mm:ss zzz",
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "EEE MMM dd HH:mm:ss zzz yyyy",
            "EEEEE, dd-MMM-yy HH:mm:ss zzz",
            "yyyy-MM-dd HH:mm:ss"
    };

    /**
     * Percent-encodes every segment of a remote path, keeping the slashes; a missing leading slash is added
     * and repeated slashes are folded into one.
     */
    public static String encodePath(String remoteFilePath) {
        String path = remoteFilePath == null ? "" : remoteFilePath.replaceAll("/{2,}", "/");
        String encodedPath = Uri.encode(path, "/");
        if (!encodedPath.startsWith("/")) {
            encodedPath = "/" + encodedPath;
        }
        return encodedPath;
    }

    /** The properties that a folder or file read asks for. */
    public static DavPropertyNameSet getFilePropSet() {
        DavPropertyNameSet propSet = new DavPropertyNameSet();
        propSet.add(DavPropertyName.RESOURCETYPE);
        propSet.add(DavPropertyName.GETCONTENTTYPE);
        propSet.add(DavPropertyName.GETCONTENTLENGTH);
        propSet.add(DavPropertyName.CREATIONDATE);
        propSet.add(DavPropertyName.GETLASTMODIFIED);
        propSet.add(DavPropertyName.GETETAG);
        propSet.add(DavPropertyName.create(EXTENDED_PROPERTY_NAME_REMOTE_ID, NAMESPACE_OC));
        propSet.add(DavPropertyName.create(EXTENDED_PROPERTY_NAME_FILE_ID, NAMESPACE_OC));
        return propSet;
    }

    /** Parses a date as WebDAV servers write it (ISO 8601 or RFC 1123); null if no format fits. */
    public static Date parseResponseDate(String date) {
        if (date == null) {
            return null;
        }
        String value = date.trim();
        for (String format : DATETIME_FORMATS) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            dateFormat.setLenient(false);
            try {
                return dateFormat.parse(value);
            } catch (ParseException e) {
                // try the next format
            }
        }
        return null;
    }
}
