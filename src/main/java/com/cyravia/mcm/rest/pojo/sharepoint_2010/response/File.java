/*
 * Simple XML reads the feed into EntryElement objects, each reaching its Properties through the
 * content element; strict = false skips every Atom element not mapped here. Callers walk
 * getEntries, which can be null, and read each entry's public fields. fileServerPath and fileName
 * carry no annotation, so the parser never fills them; only the setters do.
 */
package com.cyravia.mcm.rest.pojo.sharepoint_2010.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * Atom feed of the files of a SharePoint 2010 list, from GET /_vti_bin/ListData.svc/{list}. A
 * single entry (GET .../{list}({id})) is read as EntryElement.
 */
@Root(name = "feed", strict = false)
public class File {

    /**
     * Null, not empty, when the feed has no entries.
     */
    @ElementList(entry = "entry", inline = true, required = false)
    public List<EntryElement> entries;

    /**
     * Path and name of the folder the feed lists. Not part of the reply: the service stamps them
     * on so merged listings can be told apart.
     */
    private String fileServerPath;
    /**
     * Set with setFileName alongside fileServerPath; nothing in the reply fills it.
     */
    private String fileName;

    public List<EntryElement> getEntries() {
        return entries;
    }

    public String getFileServerPath() {
        return fileServerPath;
    }

    public void setFileServerPath(String fileServerPath) {
        this.fileServerPath = fileServerPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * One Atom entry: the title sits at the top level, and the item's fields sit under content and
     * then properties.
     */
    @Root(name = "entry", strict = false)
    public static class EntryElement {
        /**
         * The Atom title of the entry, which ListData sets to the item's title or file name.
         */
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
     * The m:properties of a document library item.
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

        @Element(name = "Title", required = false)
        public String title;

        /**
         * Folder the file sits in, e.g. "/Shared Documents/Reports".
         */
        @Element(name = "Path", required = false)
        public String path;

        /**
         * Created and Modified stay as the text ListData sends; nothing here parses them.
         */
        @Element(name = "Created", required = false)
        public String created;

        @Element(name = "Modified", required = false)
        public String modified;

        /**
         * Version label, e.g. "2.0".
         */
        @Element(name = "Version", required = false)
        public String version;

        /**
         * ListData reports the file size in bytes under VirusStatus.
         */
        @Element(name = "VirusStatus", required = false)
        public long virusStatus;
    }
}
