/*
 * Stand-in for RemoteFile of the ownCloud-style client library (com.brivivel.android.lib), which no registry
 * serves: one file or folder as a PROPFIND answer describes it. Folders have the MIME type "DIR" and a remote
 * path that ends with '/'. The remote id is the server's oc:id (or oc:fileid); a server that sends neither gets
 * an id made from the path, without '/' like the server's own.
 */
package com.brivivel.android.lib.resources.files;

import android.net.Uri;

import com.brivivel.android.lib.common.network.WebdavUtils;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.jackrabbit.webdav.MultiStatusResponse;
import org.apache.jackrabbit.webdav.property.DavProperty;
import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.property.DavPropertySet;
import org.w3c.dom.Node;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Date;

public class RemoteFile {

    private static final String MIME_TYPE_DIR = "DIR";
    private static final String DEFAULT_MIME_TYPE = "application/octet-stream";

    private final String mRemotePath;
    private String mMimeType = DEFAULT_MIME_TYPE;
    private long mLength;
    private long mCreationTimestamp;
    private String mRemoteId;

    /**
     * The constructor is private in this stub, so a RemoteFile comes only from fromResponse,
     * unlike the library's class, which has a public constructor and setters.
     */
    private RemoteFile(String remotePath) {
        mRemotePath = remotePath;
    }

    public String getRemotePath() {
        return mRemotePath;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public long getLength() {
        return mLength;
    }

    public long getCreationTimestamp() {
        return mCreationTimestamp;
    }

    public String getRemoteId() {
        return mRemoteId;
    }

    /**
     * Builds a RemoteFile from one response of a PROPFIND multistatus. webdavPath is the path of the WebDAV root
     * on the server (such as "/remote.php/webdav"), which the href starts with.
     */
    static RemoteFile fromResponse(MultiStatusResponse response, String webdavPath) {
        String href = response.getHref();
        if (href.startsWith("http://") || href.startsWith("https://")) {
            String encodedPath = Uri.parse(href).getEncodedPath();
            href = encodedPath != null ? encodedPath : "/";
        }
        String path = Uri.decode(href);
        if (webdavPath != null && webdavPath.length() > 0) {
            int at = path.indexOf(webdavPath);
            if (at >= 0) {
                path = path.substring(at + webdavPath.length());
            }
        }
        path = path.replaceAll("/{2,}", "/");
        if (!path.startsWith("/")) {
            path = "/" + path;
        }

        DavPropertySet props = response.getProperties(HttpStatus.SC_OK);
        boolean folder = isCollection(props.get(DavPropertyName.RESOURCETYPE));
        if (folder && !path.endsWith("/")) {
            path = path + "/";
        }
        RemoteFile file = new RemoteFile(path);

        if (folder) {
            file.mMimeType = MIME_TYPE_DIR;
        } else {
            String contentType = textOf(props.get(DavPropertyName.GETCONTENTTYPE));
            if (contentType != null && contentType.indexOf(';') >= 0) {
                contentType = contentType.substring(0, contentType.indexOf(';')).trim();
            }
            if (contentType != null && contentType.length() > 0) {
                file.mMimeType = contentType;
            }
            String length = textOf(props.get(DavPropertyName.GETCONTENTLENGTH));
            if (length != null) {
                try {
                    file.mLength = Long.parseLong(length.trim());
                } catch (NumberFormatException e) {
                    file.mLength = 0;
                }
            }
        }

        Date created = WebdavUtils.parseResponseDate(textOf(props.get(DavPropertyName.CREATIONDATE)));
        if (created != null) {
            file.mCreationTimestamp = created.getTime();
        }

        String remoteId = textOf(props.get(DavPropertyName.create(WebdavUtils.EXTENDED_PROPERTY_NAME_REMOTE_ID, WebdavUtils.NAMESPACE_OC)));
        if (remoteId == null || remoteId.length() == 0) {
            remoteId = textOf(props.get(DavPropertyName.create(WebdavUtils.EXTENDED_PROPERTY_NAME_FILE_ID, WebdavUtils.NAMESPACE_OC)));
        }
        if (remoteId == null || remoteId.length() == 0) {
            remoteId = idFromPath(path);
        }
        file.mRemoteId = remoteId.trim();
        return file;
    }

    private static boolean isCollection(DavProperty<?> resourceType) {
        if (resourceType == null) {
            return false;
        }
        Object value = resourceType.getValue();
        if (value instanceof Node) {
            return "collection".equals(localName((Node) value));
        }
        if (value instanceof Collection) {
            for (Object o : (Collection<?>) value) {
                if (o instanceof Node && "collection".equals(localName((Node) o))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String localName(Node node) {
        String name = node.getLocalName();
        if (name == null) {
            name = node.getNodeName();
            if (name != null && name.indexOf(':') >= 0) {
                name = name.substring(name.indexOf(':') + 1);
            }
        }
        return name;
    }

    private static String textOf(DavProperty<?> property) {
        if (property == null || property.getValue() == null) {
            return null;
        }
        Object value = property.getValue();
        if (value instanceof Node) {
            return ((Node) value).getTextContent();
        }
        return value.toString();
    }

    /** A stable id for servers that send no oc:id: hex digits of the SHA-1 of the path without its last '/'. */
    private static String idFromPath(String path) {
        String key = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 10; i++) {
                sb.append(String.format("%02x", digest[i] & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.format("%08x", key.hashCode());
        }
    }
}
