/*
 * Holds the current user, their Settings and an account list in one object. The user passed to
 * setCurrentUser is stored as a separate AppUser copy, while the settings and the account list are
 * kept as the references given.
 */
package pl.dorvovio.matrix.model.user;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.account.Account;
import pl.dorvovio.matrix.model.user.realmModel.AppUser;
import pl.dorvovio.matrix.model.user.realmModel.Settings;

public class UserSettings {


    private AppUser currentUser;
    private Settings userSettings;
    private List<Account> accountList;

    /**
     * Never returns null. When no user is set, a new empty AppUser is returned on each call, and
     * changes made to it are not kept here.
     */
    public AppUser getCurrentUser() {
        return currentUser != null ? currentUser : new AppUser();
    }

    /**
     * Copies all seven AppUser fields into a new instance, so later changes to the argument do not
     * reach the stored user. Passing null clears the stored user.
     */
    public void setCurrentUser(AppUser currentUser) {
        if (currentUser != null) {
            AppUser actualLoggedIn = new AppUser();
            actualLoggedIn.setUserId(currentUser.getUserId());
            actualLoggedIn.setName(currentUser.getName());
            actualLoggedIn.setDemo(currentUser.isDemo());
            actualLoggedIn.setAccountDescription(currentUser.getAccountDescription());
            actualLoggedIn.setActive(currentUser.isActive());
            actualLoggedIn.setPin(currentUser.getPin());
            actualLoggedIn.setPatternSha1(currentUser.getPatternSha1());
            this.currentUser = actualLoggedIn;
        } else {
            this.currentUser = null;
        }
    }

    public Settings getUserSettings() {
        return userSettings;
    }

    public void setUserSettings(Settings userSettings) {
        this.userSettings = userSettings;
    }

    public List<Account> getAccountList() {
        return accountList;
    }

    public void setAccountList(ArrayList<Account> accountList) {
        this.accountList = accountList;
    }
}
