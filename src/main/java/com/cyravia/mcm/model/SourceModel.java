/*
 * Plain, unpersisted row of the source wizard; the Drawable icon makes it an in-memory object
 * only. Its id is a SourceType id, and these are numbered apart from Site.Type: SHAREPOINT2013 is
 * 0 here but 2 there, and Silversync has no entry. A wizard choice must therefore be mapped by
 * type, not by number, before it is stored as Site.type.
 */
package com.cyravia.mcm.model;

import android.graphics.drawable.Drawable;

/**
 * One row of the "new source" list in the wizard: the kind of source with its name and logo.
 */
public class SourceModel {

    /**
     * Kinds of source the wizard offers. The id is what SourceModel.id holds.
     */
    public enum SourceType {
        SHAREPOINT2013(0),
        SHAREPOINT2010(1),
        GOOGLE_DRIVE(2),
        BOX(3),
        ONE_DRIVE(4),
        DROPBOX(5),
        OWNCLOUD(6),
        WEBDAV(7);

        private int id;

        SourceType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Returns null for an id no type has.
         */
        public static SourceType findById(int id) {
            // Linear scan over the eight constants; the ids are distinct, so at most one matches.
            for (SourceType type : values()) {
                if (type.getId() == id) {
                    return type;
                }
            }
            return null;
        }
    }

    private int id;
    private String sourceName;
    private Drawable sourceIcon;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public Drawable getSourceIcon() {
        return sourceIcon;
    }

    public void setSourceIcon(Drawable sourceIcon) {
        this.sourceIcon = sourceIcon;
    }
}
