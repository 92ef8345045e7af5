/*
 * Holds one read-only flag; no annotation renames the field, so its own name read_only is the
 * mapped key.
 */
package com.cyravia.mcm.rest.pojo.dropbox;

public class SharingInfo {
    boolean read_only;

    public boolean isRead_only() {
        return read_only;
    }

    public void setRead_only(boolean read_only) {
        this.read_only = read_only;
    }
}
