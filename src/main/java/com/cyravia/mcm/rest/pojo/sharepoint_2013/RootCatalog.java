/*
 * Simple XML reads each library entry through content into Properties. Callers walk getEntries,
 * which can be null, and read the public fields of each list. All values stay as the text
 * SharePoint sends, and the dates are not parsed.
 */
package com.cyravia.mcm.rest.pojo.sharepoint_2013;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * Atom feed of the document libraries of a site (SP.List entries), from
 * GET /_api/web/Lists?$filter=BaseTemplate eq 101.
 */
@Root(name = "feed", strict = false)
public class RootCatalog {

    /**
     * Null, not empty, when the site has no libraries.
     */
    @ElementList(entry = "entry", inline = true, required = false)
    public List<EntryElement> entries;

    public List<EntryElement> getEntries() {
        return entries;
    }

    /**
     * One SP.List entry; its fields are two levels down, under content and then properties.
     */
    @Root(name = "entry", strict = false)
    public static class EntryElement {
        @Element(name = "content", required = false)
        public ContentElement contentElement;
    }

    @Root(name = "content", strict = false)
    public static class ContentElement {
        @Element(name = "properties", required = false)
        private Properties properties;

        public Properties getProperties() {
            return properties;
        }
    }

    /**
     * The m:properties of an SP.List.
     */
    @Root(name = "properties", strict = false)
    public static class Properties {
        /**
         * The list's GUID.
         */
        @Element(name = "Id", required = false)
        public String id;

        @Element(name = "Title", required = false)
        public String title;

        /**
         * Name used in URLs, e.g. "Shared_x0020_Documents".
         */
        @Element(name = "EntityTypeName", required = false)
        public String entityTypeName;

        /**
         * Full OData type name of the library's items, e.g. "SP.Data.Shared_x0020_DocumentsItem".
         */
        @Element(name = "ListItemEntityTypeFullName", required = false)
        public String listItemEntityTypeFullName;

        /**
         * Created and the two LastItem dates are kept as text, e.g. "2016-03-01T10:15:30Z".
         */
        @Element(name = "Created", required = false)
        public String created;

        /**
         * Server-relative URL of the list's icon.
         */
        @Element(name = "ImageUrl", required = false)
        public String imageUrl;

        @Element(name = "LastItemDeletedDate", required = false)
        public String lastItemDeleted;

        @Element(name = "LastItemModifiedDate", required = false)
        public String lastItemModified;

        /**
         * URL of the site that holds the library.
         */
        @Element(name = "ParentWebUrl", required = false)
        public String parentWebUrl;
    }
}
