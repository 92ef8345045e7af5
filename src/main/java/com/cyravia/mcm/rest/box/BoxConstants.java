/*
 * Fixed endpoints and values for the Box backend; the API and upload bases live on separate hosts.
 */
package com.cyravia.mcm.rest.box;

public class BoxConstants {

    public static final String REDIRECT_URL = "https://localhost";

    public static final String CLIENT_ID = "YOUR_BOX_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_BOX_CLIENT_SECRET";

    public static final String API_BOX = "https://api.box.com";
    /**
     * API_BOX with the /2.0 version segment appended.
     */
    public static final String API_URL = "https://api.box.com/2.0";
    public static final String UPLOAD_URL = "https://upload.box.com/api/2.0";

    public static final String TYPE_FILE = "file";

    public static final String NON_TRASHED_ONLY = "non_trashed_only";
}
