/*
 * Gson reads the session URL and the list of missing ranges. The start of the first range is the
 * byte offset where the next part begins: "7208960-" means bytes from 7208960 up to the end are
 * still needed.
 */
package com.cyravia.mcm.rest.pojo.one_drive;

import com.google.gson.annotations.SerializedName;

/**
 * An upload session, as returned when it is created (POST ...:/upload.createSession) and when its
 * status is asked for (GET on the session URL). nextExpectedRanges lists the byte ranges still
 * missing, e.g. ["0-"] for a new session or ["7208960-"] after the first part.
 */
public class UploadFileResponse {

    /**
     * Absent from a status reply, which is sent to the session URL itself.
     */
    @SerializedName("uploadUrl")
    private String uploadUrl;
    /**
     * Empty, not null, when the reply has no "nextExpectedRanges" key.
     */
    @SerializedName("nextExpectedRanges")
    private String[] ranges = new String[0];

    public String getUploadUrl() {
        return uploadUrl;
    }

    public String[] getRanges() {
        return ranges;
    }
}
