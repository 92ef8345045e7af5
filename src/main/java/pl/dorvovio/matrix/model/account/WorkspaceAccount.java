/*
 * Account subtype holding two tokens and a list of applications. AccountMapper fills them from the
 * Realm row and writes them back, and getFavoriteApplications filters the list on demand.
 */
package pl.dorvovio.matrix.model.account;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.account.workspace.Application;

/**
 * MyWorkspace (cloud) account: the one-time-password token, the device token that is exchanged
 * for access tokens, and the applications last read from the cloud.
 */
public class WorkspaceAccount extends Account {

    private String token;

    private String deviceToken;

    /**
     * Null until set. AccountMapper leaves it null when the stored row has no application list,
     * and keeps an empty list as empty.
     */
    private List<Application> applications;

    public WorkspaceAccount() {
        // Fixing the type here lets AccountMapper store the value 1 without further checks.
        setAccountType(AccountType.Workspace);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public List<Application> getApplications() {
        return applications;
    }

    public void setApplications(List<Application> applications) {
        this.applications = applications;
    }

    /**
     * The applications marked as favourite, in list order; empty (never null) when there are none.
     */
    public List<Application> getFavoriteApplications() {
        // Builds a new list on every call, so adding or removing here does not change
        // applications; null entries are skipped. For applications [A favourite, B not, null, C
        // favourite] the result is [A, C].
        List<Application> favorites = new ArrayList<>();
        if (applications != null) {
            for (Application application : applications) {
                if (application != null && application.isFavorite()) {
                    favorites.add(application);
                }
            }
        }
        return favorites;
    }
}
