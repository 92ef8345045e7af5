/*
 * Account subtype that adds connection settings as plain fields. AccountMapper copies all four to
 * and from the Realm row and, when merging, keeps a stored server, domain or port if the incoming
 * one is null or empty.
 */
package pl.dorvovio.matrix.model.account;

import com.google.gson.annotations.Expose;

/**
 * Account on a Service Store server. The server is a host name (optionally with an "http://" or
 * "https://" prefix); ServiceFactory builds the service addresses from it and the port. The
 * password is sent with every request (Basic, or NTLM for the demo).
 */
public class ServiceStoreAccount extends Account {

    @Expose
    private String server;

    @Expose
    private String domain;

    @Expose
    private String password;

    /**
     * The port is text, not a number, so nothing here checks its range or format.
     */
    @Expose
    private String port;

    public ServiceStoreAccount() {
        // Fixing the type here means AccountType.getValue gives 0 for these accounts without the
        // caller setting it.
        setAccountType(AccountType.ServiceStore);
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }
}
