/*
 * Gson reads the Content part into three things: a token service URL and a refresh token shared by
 * the Silversync servers, a list of those servers, and a list of other sources. Callers loop over
 * getSilversyncSources and getSources and read each entry through its getters. The list
 * initializers survive a missing key, but an explicit JSON null replaces them with null.
 */
package com.cyravia.mcm.rest.pojo.silverback;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The "Content" part of the Silverback DeviceAppSettings JSON: the Silversync servers with the
 * token service they share, and the other predefined cloud sources.
 */
public class Content {

    @SerializedName("SilversyncStsUrl")
    private String silversyncStsUrl;
    @SerializedName("SilversyncRefreshToken")
    private String silversyncRefreshToken;
    /**
     * Both lists are empty, never null, when the payload leaves them out.
     */
    @SerializedName("SilversyncSources")
    private List<Silversync> silversyncSources = new ArrayList<>();
    @SerializedName("Sources")
    private List<Source> sources = new ArrayList<>();

    public String getSilversyncStsUrl() {
        return silversyncStsUrl;
    }

    public String getSilversyncRefreshToken() {
        return silversyncRefreshToken;
    }

    public List<Silversync> getSilversyncSources() {
        return silversyncSources;
    }

    public List<Source> getSources() {
        return sources;
    }

    /**
     * One Silversync server with the OAuth client it is reached through.
     */
    public static class Silversync {
        /**
         * A primitive int, so a missing Id reads as 0.
         */
        @SerializedName("Id")
        private int id;
        @SerializedName("Name")
        private String name;
        @SerializedName("ServerURL")
        private String serverURL;
        /**
         * The field names copy the JSON keys, so the getters keep the underscore, e.g.
         * getClient_id.
         */
        @SerializedName("client_id")
        private String client_id;
        @SerializedName("client_secret")
        private String client_secret;
        @SerializedName("scope")
        private String scope;
        /**
         * Whether offline copies from this source are stored encrypted.
         */
        @SerializedName("Encrypt")
        private boolean encrypt;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getServerURL() {
            return serverURL;
        }

        public String getClient_id() {
            return client_id;
        }

        public String getClient_secret() {
            return client_secret;
        }

        public String getScope() {
            return scope;
        }

        /**
         * False when the key is missing, because Gson leaves a primitive boolean at its default.
         */
        public boolean isEncrypt() {
            return encrypt;
        }
    }

    /**
     * One other predefined source (Box, Dropbox, OneDrive, GoogleDrive, Owncloud or SharePoint).
     */
    public static class Source {
        /**
         * A primitive int, so a missing Id reads as 0.
         */
        @SerializedName("Id")
        private int id;
        @SerializedName("Name")
        private String name;
        /**
         * "Box", "Dropbox", "OneDrive", "GoogleDrive", "Owncloud" or "SharePoint".
         */
        @SerializedName("Type")
        private String type;
        /**
         * SharePoint version, "2010" or "2013"; appended to the type to tell them apart.
         */
        @SerializedName("AccessModel")
        private String accessModel;
        /**
         * Kept as the string sent; nothing here checks its value.
         */
        @SerializedName("AuthenticationMode")
        private String authenticationMode;
        @SerializedName("ServerURL")
        private String serverURL;
        /**
         * Username and Password are null when their keys are missing.
         */
        @SerializedName("Username")
        private String username;
        /**
         * Encrypted; SilverbackCipher decrypts it with the package name.
         */
        @SerializedName("Password")
        private String password;
        /**
         * Both flags are primitive booleans, so a missing key reads as false; a source with no
         * Validated key therefore counts as not validated.
         */
        @SerializedName("Encrypt")
        private boolean encrypt;
        /**
         * Only validated sources are stored.
         */
        @SerializedName("Validated")
        private boolean validated;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getAccessModel() {
            return accessModel;
        }

        public String getAuthenticationMode() {
            return authenticationMode;
        }

        public String getServerURL() {
            return serverURL;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }

        public boolean isEncrypt() {
            return encrypt;
        }

        public boolean isValidated() {
            return validated;
        }
    }
}
