/*
 * Base URLs for the Dropbox API: version 1 and version 2 content hosts, a separate host for
 * version 2 metadata calls, and the authorize path.
 */
package com.cyravia.mcm.rest.dropbox;

public class DropboxConstants {

    static final String API_v1_CONTENT = "https://content.dropboxapi.com/1";
    static final String API_v2_CONTENT = "https://content.dropboxapi.com/2";
    static final String API_v2_METADATA_URL = "https://api.dropboxapi.com/2";

    public static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    public static final String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
    public static final String API_AUTH = "/oauth2/authorize";

    public static final String API_LINK = "https://api.dropbox.com/1";

}
