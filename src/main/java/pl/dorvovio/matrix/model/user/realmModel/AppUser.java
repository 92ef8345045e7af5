/*
 * Realm model class for an app user, keyed by userId, with a name, two flags, an account
 * description, a pin and patternSha1, each exposed by a plain getter and setter.
 */
package pl.dorvovio.matrix.model.user.realmModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class AppUser extends RealmObject {
    @PrimaryKey
    @Required
    private String userId = "";
    private String name;
    private boolean demo;
    private boolean active;
    private String accountDescription;
    private String pin;
    private String patternSha1;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userID) {
        this.userId = userID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDemo() {
        return demo;
    }

    public void setDemo(boolean demo) {
        this.demo = demo;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getAccountDescription() {
        return accountDescription;
    }

    public void setAccountDescription(String accountDescription) {
        this.accountDescription = accountDescription;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getPatternSha1() {
        return patternSha1;
    }

    public void setPatternSha1(String patternSha1) {
        this.patternSha1 = patternSha1;
    }
}
