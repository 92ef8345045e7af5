/*
 * Simple XML reads one row of the result table, and the getters fill gaps in it: the title and
 * format come from the path when their columns are missing, and the creation date falls back to
 * the write time.
 */
package com.cyravia.mcm.rest.pojo.sharepoint_2010.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One row of a search.asmx QueryEx result set (the RelevantResults table of the diffgram). Only
 * the columns the app shows are mapped; the rest are skipped.
 */
@Root(name = "RelevantResults", strict = false)
public class RelevantResults {

    @Element(name = "Title", required = false)
    private String title;

    /**
     * Full URL of the document, e.g. "https://server/Shared Documents/a.docx".
     */
    @Element(name = "Path", required = false)
    private String path;

    /**
     * A primitive long, so a missing Size reads as 0.
     */
    @Element(name = "Size", required = false)
    private long size;

    /**
     * Last modification time, e.g. "2016-03-01T10:15:30+01:00".
     */
    @Element(name = "Write", required = false)
    private String write;

    /**
     * Only present when the query asks for the Created column.
     */
    @Element(name = "Created", required = false)
    private String created;

    /**
     * Only present when the query asks for the FileExtension column.
     */
    @Element(name = "FileExtension", required = false)
    private String fileExtension;

    /**
     * Falls back to the last part of the path when the row has no title.
     */
    public String getTitle() {
        // An empty title also counts as missing; if the path is null too, the null or empty title
        // is returned as it is.
        if ((title == null || title.isEmpty()) && path != null) {
            return path.substring(path.lastIndexOf('/') + 1);
        }
        return title;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public String getLastModifiedDate() {
        return write;
    }

    /**
     * The creation time, or the last modification time when the row does not carry one.
     */
    public String getCreatedDate() {
        // Null only when both Created and Write are missing.
        return created != null ? created : write;
    }

    /**
     * The file extension in lower case without the dot, as Tools.getFileFormat gives it for
     * listed files. It is taken from the path when the row has no FileExtension column; "" when
     * the name has none.
     */
    public String getFormat() {
        if (fileExtension != null) {
            // Only lower-cased: e.g. "DOCX" gives "docx".
            return fileExtension.toLowerCase();
        }
        if (path == null) {
            return "";
        }
        // Only the last path part is searched, so a dot in a folder name, as in "/v1.2/readme", is
        // not taken as the extension.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // E.g. "a.tar.gz" gives "gz"; "notes." gives "", since the dot is the last character and
        // the text after it is empty.
        return dot >= 0 ? name.substring(dot + 1).toLowerCase() : "";
    }
}
