/*
 * Gson model of the app-settings JSON: one object holding a list of sites, one shared password and
 * a Content block. Each nested SharepointSite carries what is needed to reach one site: its
 * address, version text, sign-in type, user name, password choice and certificate id. Gson fills
 * the private fields by reflection through the SerializedName keys. Both classes expose only
 * getters, so nothing in them changes after parsing except through the list that getSites hands
 * out.
 */
package com.cyravia.mcm.rest.pojo.silverback;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The document part of the Silverback DeviceAppSettings JSON that the main app hands over: the
 * SharePoint sites, the password they share and the other predefined sources. The serialized
 * names are the JSON keys and must match the server payload exactly.
 */
public class DeviceAppSettings {

    /**
     * Empty, never null, when the payload has no sites.
     */
    @SerializedName("Sites")
    private List<SharepointSite> sites = new ArrayList<>();
    /**
     * Password for every site whose UsePassword is false.
     */
    @SerializedName("Password")
    private String password;
    /**
     * Stays null when the payload has no Content key, because unlike sites it has no initial
     * value.
     */
    @SerializedName("Content")
    private Content content;

    /**
     * Returns the field itself, not a copy, so a caller that adds to or removes from this list
     * changes this object.
     */
    public List<SharepointSite> getSites() {
        return sites;
    }

    public String getPassword() {
        return password;
    }

    public Content getContent() {
        return content;
    }

    /**
     * One SharePoint site defined in the MDM console.
     */
    public static class SharepointSite {
        /**
         * 0 when the key is missing, since Gson leaves primitive fields at their defaults.
         */
        @SerializedName("Id")
        private int id;
        @SerializedName("Label")
        private String label;
        @SerializedName("Url")
        private String url;
        /**
         * The SharePoint version, e.g. "SharePoint 2013"; any text with "2013" means 2013.
         */
        @SerializedName("Type")
        private String type;
        /**
         * E.g. "Basic Authentication", "Form Authentication", "Office 365", "Web Forms"; anything
         * else means client certificate.
         */
        @SerializedName("AuthenticationType")
        private String authenticationType;
        /**
         * Null when the key is absent; the boolean and int fields below fall back to false and 0
         * instead.
         */
        @SerializedName("Username")
        private String username;
        /**
         * True when the user types a password of his own instead of the shared one.
         */
        @SerializedName("UsePassword")
        private boolean usePassword;
        /**
         * Id of the client certificate to fetch; 0 or less when the site uses none.
         */
        @SerializedName("CertId")
        private int certId;

        public int getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public String getUrl() {
            return url;
        }

        public String getType() {
            return type;
        }

        public String getAuthenticationType() {
            return authenticationType;
        }

        public String getUsername() {
            return username;
        }

        public boolean isUsePassword() {
            return usePassword;
        }

        public int getCertId() {
            return certId;
        }
    }
}
