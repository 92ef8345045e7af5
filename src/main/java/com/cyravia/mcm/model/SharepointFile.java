/*
 * Holds per-file check-out and version state as a Realm record. The accessors store and return
 * each field unchanged, with no validation.
 */
package com.cyravia.mcm.model;

import io.realm.RealmObject;

/**
 * "checkedOut":false,
 * "checkInComment":"Check in Comment",
 * "uiVersion":"768",
 * "uiVersionLabel":"4.0.0"
 */

public class SharepointFile extends RealmObject {

    private boolean checkedOut;
    private String checkedOutUser;
    private String checkInComment;
    /**
     * Both version values are kept as strings, matching the quoted values in the sample above, so
     * nothing here parses or compares them.
     */
    private String uiVersion;
    private String uiVersionLabel;
    /**
     * Changes only through setUploading, so it stays true until a caller sets it back to false.
     */
    private boolean uploading;

    /**
     * Realm builds instances through a public no-argument constructor, so this must stay even
     * though it does nothing.
     */
    public SharepointFile() {
    }

    public boolean isCheckedOut() {
        return checkedOut;
    }

    public void setCheckedOut(boolean checkedOut) {
        this.checkedOut = checkedOut;
    }

    public String getCheckedOutUser() {
        return checkedOutUser;
    }

    public void setCheckedOutUser(String checkedOutUser) {
        this.checkedOutUser = checkedOutUser;
    }

    public String getCheckInComment() {
        return checkInComment;
    }

    public void setCheckInComment(String checkInComment) {
        this.checkInComment = checkInComment;
    }

    public String getUiVersion() {
        return uiVersion;
    }

    public void setUiVersion(String uiVersion) {
        this.uiVersion = uiVersion;
    }

    public String getUiVersionLabel() {
        return uiVersionLabel;
    }

    public void setUiVersionLabel(String uiVersionLabel) {
        this.uiVersionLabel = uiVersionLabel;
    }

    public boolean isUploading() {
        return uploading;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }
}
