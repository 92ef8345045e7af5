/*
 * Groups eight settings, each held as an ExternalSettingEntry, behind plain getters and setters
 * with no checks or logic. Every field starts null and stays null until its setter is called, so
 * callers must handle a missing entry. Only some of the names listed in ExternalSettingsKeys have
 * a field here.
 */
package pl.dorvovio.matrix.model.externalSettings;

public class ExternalSetting {

    /**
     * General app settings; each getter returns the same entry object that was last passed to its
     * setter, not a copy.
     */
    private ExternalSettingEntry pin;
    private ExternalSettingEntry pattern;
    private ExternalSettingEntry logging;
    private ExternalSettingEntry logoUrl;

    /**
     * Connection details for the service store, kept as four separate entries that callers read
     * one by one.
     */
    private ExternalSettingEntry serviceStoreName;
    private ExternalSettingEntry serviceStorePassword;
    private ExternalSettingEntry serviceStoreDomain;
    private ExternalSettingEntry serviceStoreServer;

    public ExternalSettingEntry getPin() {
        return pin;
    }

    public void setPin(ExternalSettingEntry pin) {
        this.pin = pin;
    }

    public ExternalSettingEntry getPattern() {
        return pattern;
    }

    public void setPattern(ExternalSettingEntry pattern) {
        this.pattern = pattern;
    }

    public ExternalSettingEntry getLogging() {
        return logging;
    }

    public void setLogging(ExternalSettingEntry logging) {
        this.logging = logging;
    }

    public ExternalSettingEntry getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(ExternalSettingEntry logoUrl) {
        this.logoUrl = logoUrl;
    }

    public ExternalSettingEntry getServiceStoreName() {
        return serviceStoreName;
    }

    public void setServiceStoreName(ExternalSettingEntry serviceStoreName) {
        this.serviceStoreName = serviceStoreName;
    }

    public ExternalSettingEntry getServiceStorePassword() {
        return serviceStorePassword;
    }

    public void setServiceStorePassword(ExternalSettingEntry serviceStorePassword) {
        this.serviceStorePassword = serviceStorePassword;
    }

    public ExternalSettingEntry getServiceStoreDomain() {
        return serviceStoreDomain;
    }

    public void setServiceStoreDomain(ExternalSettingEntry serviceStoreDomain) {
        this.serviceStoreDomain = serviceStoreDomain;
    }

    public ExternalSettingEntry getServiceStoreServer() {
        return serviceStoreServer;
    }

    public void setServiceStoreServer(ExternalSettingEntry serviceStoreServer) {
        this.serviceStoreServer = serviceStoreServer;
    }
}
