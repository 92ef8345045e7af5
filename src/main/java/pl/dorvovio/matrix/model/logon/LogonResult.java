/*
 * Carries the outcome of a silent re-logon as four values, each set on its own through a setter,
 * with no check or link between them.
 */
package pl.dorvovio.matrix.model.logon;

/**
 * Outcome of a silent re-logon: the user's fragment id, account name and domain as the server
 * reported them, and whether the logon (including the server version check) succeeded.
 */
public class LogonResult {

    /**
     * This defaults to false, so a result whose success was never set counts as a failed logon.
     */
    private boolean success;
    private String userID;
    private String name;
    private String domain;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
