/*
 * Simple XML reads the feed into EntryElement objects, each holding a ContentElement that holds
 * the SP.File Properties. Callers go from getEntries to contentElement to getProperties, and any
 * step can be null. fileName and serverPath carry no annotation, so the parser never fills them;
 * only the setters do.
 */
package com.cyravia.mcm.rest.pojo.sharepoint_2013;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * Atom feed of SP.File entries, from GET /_api/web/GetFolderByServerRelativeUrl('...')/Files.
 */
@Root(name = "feed", strict = false)
public class File {

    /**
     * Null, not empty, when the folder holds no files.
     */
    @ElementList(entry = "entry", inline = true, required = false)
    public List<EntryElement> entries;

    /**
     * Name and path of the folder the feed lists. Not part of the reply: the service stamps them
     * on so merged listings can be told apart.
     */
    private String fileName;
    /**
     * Set with setServerPath together with fileName; nothing in the reply fills it.
     */
    private String serverPath;

    public List<EntryElement> getEntries() {
        return entries;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getServerPath() {
        return serverPath;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    /**
     * One Atom entry; the file's fields are two levels down, under content and then properties,
     * and the entry maps nothing else.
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
     * The m:properties of an SP.File.
     */
    @Root(name = "properties", strict = false)
    public static class Properties {
        /**
         * Name is the file name with its extension, e.g. "a.docx"; Title is the document's title
         * property and can be empty.
         */
        @Element(name = "Name", required = false)
        public String name;

        @Element(name = "Title", required = false)
        public String title;

        /**
         * E.g. "/Shared Documents/a.docx".
         */
        @Element(name = "ServerRelativeUrl", required = false)
        public String serverRelativeUrl;

        /**
         * Size in bytes.
         */
        @Element(name = "Length", required = false)
        public long length;

        /**
         * Comment given at the last check-in.
         */
        @Element(name = "CheckInComment", required = false)
        public String checkInComment;

        /**
         * Both times stay as text, e.g. "2016-03-01T10:15:30Z"; nothing here parses them.
         */
        @Element(name = "TimeCreated", required = false)
        public String timeCreated;

        @Element(name = "TimeLastModified", required = false)
        public String timeLastModified;

        /**
         * Internal version number, e.g. "512" for 1.0.
         */
        @Element(name = "UIVersion", required = false)
        public String uIVersion;

        /**
         * Displayed version, e.g. "1.0".
         */
        @Element(name = "UIVersionLabel", required = false)
        public String uIVersionLabel;
    }
}
