/*
 * Has the same layout as the files feed, with entry, content and properties read by Simple XML and
 * unknown elements skipped. Callers walk getEntries, which can be null, and each nested level can
 * be null too. The entry also maps the Atom updated time, because the folder properties carry only
 * the name and the server-relative URL.
 */
package com.cyravia.mcm.rest.pojo.sharepoint_2013;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * Atom feed of SP.Folder entries, from GET /_api/web/GetFolderByServerRelativeUrl('...')/Folders.
 */
@Root(name = "feed", strict = false)
public class Folder {

    /**
     * Null, not empty, when the folder holds no subfolders.
     */
    @ElementList(entry = "entry", inline = true, required = false)
    public List<EntryElement> entries;

    public List<EntryElement> getEntries() {
        return entries;
    }

    @Root(name = "entry", strict = false)
    public static class EntryElement {
        @Element(name = "content", required = false)
        public ContentElement contentElement;

        /**
         * The Atom "updated" time of the entry; SP.Folder has no modification date of its own.
         */
        @Element(name = "updated", required = false)
        public String timeLastModified;
    }

    /**
     * Holds m:properties inside the Atom content element.
     */
    @Root(name = "content", strict = false)
    public static class ContentElement {
        @Element(name = "properties", required = false)
        private Properties properties;

        public Properties getProperties() {
            return properties;
        }
    }

    /**
     * The m:properties of an SP.Folder.
     */
    @Root(name = "properties", strict = false)
    public static class Properties {
        @Element(name = "Name", required = false)
        public String name;

        /**
         * E.g. "/Shared Documents/Reports".
         */
        @Element(name = "ServerRelativeUrl", required = false)
        public String serverRelativeUrl;
    }
}
