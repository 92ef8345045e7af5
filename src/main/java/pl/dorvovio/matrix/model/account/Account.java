/*
 * Base account shared by the per-type subclasses: plain fields with getters and setters, and no
 * logic. ServiceStoreAccount and WorkspaceAccount set accountType in their constructors, and
 * AccountMapper copies every field here to and from a Realm row, choosing the subclass from the
 * stored type.
 */
package pl.dorvovio.matrix.model.account;

import com.google.gson.annotations.Expose;

import java.util.List;

import pl.dorvovio.matrix.model.account.realmModel.Tab;

/**
 * One account of the logged-on user (Service Store, MyWorkspace or Silverback). Only the fields
 * marked with Expose survive the JSON round trip of DataMigration.
 */
public class Account {

    /**
     * Null on a plain Account; AccountMapper then falls back to the object's class to pick the
     * stored type value.
     */
    @Expose
    private AccountType accountType;

    @Expose
    private String userId;

    /**
     * Account (login) name; for a Silverback account the server address.
     */
    @Expose
    private String name;

    @Expose
    private String accountDescription;

    /**
     * Primitive flags default to false. AccountMapper.mergeAccountSettings always copies both from
     * the incoming row, so a false here overwrites a stored true.
     */
    @Expose
    private boolean demo;

    @Expose
    private boolean active;

    /**
     * Tabs this account opens in the navigation drawer. Null until set.
     */
    private List<Tab> tabs;

    /**
     * The profile fields below have no Expose mark, yet AccountMapper stores them in the Realm
     * row, so they persist there. In mergeAccountSettings a null value leaves the stored one in
     * place, but an empty string replaces it.
     */
    private String firstName;

    private String lastName;

    private String gender;

    private String eMail;

    private String countryId;

    public AccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccountDescription() {
        return accountDescription;
    }

    public void setAccountDescription(String accountDescription) {
        this.accountDescription = accountDescription;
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

    public List<Tab> getTabs() {
        return tabs;
    }

    public void setTabs(List<Tab> tabs) {
        this.tabs = tabs;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * The accessors keep the eMail spelling (geteMail, seteMail), and AccountMapper calls them by
     * these names, so renaming them means changing the mapper too.
     */
    public String geteMail() {
        return eMail;
    }

    public void seteMail(String eMail) {
        this.eMail = eMail;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }
}
