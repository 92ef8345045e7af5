/*
 * Holds device app settings that Gson maps to and from JSON, each field bound to a capitalized key
 * such as TintColor or Port by @SerializedName. Tint color, logo URL and a nested Content object
 * sit beside optional connection values (username, password, server, domain, port), which carry
 * @Nullable because a payload may leave them out. Each accessor pair reads or writes its field
 * directly, with no checks or conversions, so callers get whatever the JSON held, null included.
 * The inner SilverSync type maps one more flag, AllowFileSync.
 */
package pl.dorvovio.matrix.services.silverback.pojo;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class DeviceAppSettings {
    @SerializedName("TintColor")
    private String tintColor;
    @SerializedName("LogoUrl")
    private String logoUrl;
    @SerializedName("Username")
    @Nullable
    private String username;
    @SerializedName("Password")
    @Nullable
    private String password;
    @SerializedName("Server")
    @Nullable
    private String server;
    @SerializedName("Domain")
    @Nullable
    private String domain;
    /**
     * Kept as the string received; nothing here parses it as a number or checks its range.
     */
    @SerializedName("Port")
    @Nullable
    private String port;
    /**
     * Typed with a fully qualified class from another package; Gson fills it from the object under
     * the Content key.
     */
    @SerializedName("Content")
    private com.cyravia.mcm.rest.pojo.silverback.Content content;

    public String getTintColor() {
        return tintColor;
    }

    public void setTintColor(String tintColor) {
        this.tintColor = tintColor;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    @Nullable
    public String getUsername() {
        return username;
    }

    public void setUsername(@Nullable String username) {
        this.username = username;
    }

    @Nullable
    public String getPassword() {
        return password;
    }

    public void setPassword(@Nullable String password) {
        this.password = password;
    }

    @Nullable
    public String getServer() {
        return server;
    }

    public void setServer(@Nullable String server) {
        this.server = server;
    }

    @Nullable
    public String getDomain() {
        return domain;
    }

    public void setDomain(@Nullable String domain) {
        this.domain = domain;
    }

    @Nullable
    public String getPort() {
        return port;
    }

    public void setPort(@Nullable String port) {
        this.port = port;
    }

    public com.cyravia.mcm.rest.pojo.silverback.Content getContent() {
        return content;
    }

    public void setContent(com.cyravia.mcm.rest.pojo.silverback.Content content) {
        this.content = content;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing DeviceAppSettings; its
     * boolean flag reads false whenever it was never set.
     */
    public class SilverSync {
        @SerializedName("AllowFileSync")
        private boolean allowFileSync;

        public boolean isAllowFileSync() {
            return allowFileSync;
        }

        public void setAllowFileSync(boolean allowFileSync) {
            this.allowFileSync = allowFileSync;
        }
    }

}
