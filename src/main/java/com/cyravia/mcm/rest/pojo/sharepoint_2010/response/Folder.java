/*
 * Has the same layout as the files feed: Simple XML reads each entry's title and, through
 * @Path("content"), its properties. Callers walk getEntries, which can be null. It maps
 * content-type columns instead of size and version, and it has no stamped folder fields.
 */
package com.cyravia.mcm.rest.pojo.sharepoint_2010.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * Atom feed of the folders of a SharePoint 2010 list, from GET /_vti_bin/ListData.svc/{list}
 * filtered on the folder content type.
 */
@Root(name = "feed", strict = false)
public class Folder {

    /**
     * Null, not empty, when the feed has no entries.
     */
    @ElementList(entry = "entry", inline = true, required = false)
    public List<EntryElement> entries;

    public List<EntryElement> getEntries() {
        return entries;
    }

    /**
     * One Atom entry: title is the Atom title, and the folder's fields sit under content and then
     * properties.
     */
    @Root(name = "entry", strict = false)
    public static class EntryElement {
        @Element(name = "title", required = false)
        public String title;

        @Element(name = "properties", required = false)
        @Path("content")
        private Properties properties;

        public Properties getProperties() {
            return properties;
        }
    }

    /**
     * The m:properties of a folder item.
     */
    @Root(name = "properties", strict = false)
    public static class Properties {
        /**
         * A primitive int, so a missing Id reads as 0.
         */
        @Element(name = "Id", required = false)
        public int id;

        @Element(name = "Name", required = false)
        public String name;

        /**
         * Folder that holds this one, e.g. "/Shared Documents".
         */
        @Element(name = "Path", required = false)
        public String path;

        @Element(name = "Modified", required = false)
        public String modified;

        /**
         * ContentType holds the name and ContentTypeID the id string of the item's content type,
         * both as sent.
         */
        @Element(name = "ContentType", required = false)
        public String contentType;

        @Element(name = "ContentTypeID", required = false)
        public String contentTypeID;
    }
}
