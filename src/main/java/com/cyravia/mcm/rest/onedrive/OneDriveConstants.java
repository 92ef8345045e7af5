/*
 * Fixed endpoints for the personal and business OneDrive sign-in flows, and the API base URL for
 * personal accounts.
 */
package com.cyravia.mcm.rest.onedrive;

/**
 * Hosts and OAuth settings of OneDrive. The personal account's application id and secret are read
 * from the manifest meta-data ("one_drive.application_id", "one_drive.secret_key").
 */
public class OneDriveConstants {

    /**
     * Base of the personal-account item calls; business item calls use the account's own endpoint
     * instead.
     */
    public static final String API_URL = "https://api.onedrive.com/v1.0";

    public static final String LOGIN_URL = "https://login.live.com";
    /**
     * Has to match the redirect_uri of both the sign-in page and the code exchange, or the token
     * endpoint rejects the code.
     */
    public static final String REDIRECT_URL = "https://login.live.com/oauth20_desktop.srf";

    public static final String LOGIN_URL_BUSINESS = "https://login.microsoftonline.com";
    /**
     * Business redirect address, passed again as redirect_uri in the business token calls.
     */
    public static final String REDIRECT_URL_BUSINESS = "https://localhost";
    public static final String ONEDRIVE_BUSINESS_CLIENT_ID = "YOUR_ONEDRIVE_BUSINESS_CLIENT_ID";
    public static final String ONEDRIVE_BUSINESS_CLIENT_SECRET = "YOUR_ONEDRIVE_BUSINESS_CLIENT_SECRET";
}
