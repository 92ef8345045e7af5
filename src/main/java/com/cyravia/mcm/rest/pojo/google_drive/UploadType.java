/*
 * Three upload modes, each carrying the lowercase text that getItem returns; for example,
 * MULTIPART yields multipart.
 */
package com.cyravia.mcm.rest.pojo.google_drive;

public enum UploadType {
    MEDIA("media"), MULTIPART("multipart"), RESUMABLE("resumable");
    private String item;

    UploadType(String item) {
        this.item = item;
    }

    public String getItem() {
        return item;
    }
}
