/*
 * Declares the accessor contract for a stored account-settings object. Each realmGet$/realmSet$
 * pair reads or writes one persisted field. Most fields are strings, including port and the
 * credential-like values, which are kept as plain text values here with no parsing or checks.
 * accountType is an int and active and demo are booleans, so these three can never be null.
 * applications and tabs are RealmList collections that link to other stored objects.
 */
package io.realm;

import pl.dorvovio.matrix.model.account.realmModel.Application;
import pl.dorvovio.matrix.model.account.realmModel.Tab;

public interface AccountsSettingsRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$accountName();
    public void realmSet$accountName(String value);
    public String realmGet$firstName();
    public void realmSet$firstName(String value);
    public String realmGet$lastName();
    public void realmSet$lastName(String value);
    public String realmGet$server();
    public void realmSet$server(String value);
    public String realmGet$domain();
    public void realmSet$domain(String value);
    /**
     * The port is kept as a String, so a caller that needs a number must parse it.
     */
    public String realmGet$port();
    public void realmSet$port(String value);
    public String realmGet$password();
    public void realmSet$password(String value);
    public String realmGet$userId();
    public void realmSet$userId(String value);
    public String realmGet$token();
    public void realmSet$token(String value);
    public String realmGet$countryId();
    public void realmSet$countryId(String value);
    public String realmGet$eMail();
    public void realmSet$eMail(String value);
    public String realmGet$gender();
    public void realmSet$gender(String value);
    public int realmGet$accountType();
    public void realmSet$accountType(int value);
    public String realmGet$deviceToken();
    public void realmSet$deviceToken(String value);
    /**
     * These RealmList fields hold links to many stored Application and Tab objects rather than
     * copies of them.
     */
    public RealmList<Application> realmGet$applications();
    public void realmSet$applications(RealmList<Application> value);
    public RealmList<Tab> realmGet$tabs();
    public void realmSet$tabs(RealmList<Tab> value);
    public boolean realmGet$active();
    public void realmSet$active(boolean value);
    public boolean realmGet$demo();
    public void realmSet$demo(boolean value);
    public String realmGet$description();
    public void realmSet$description(String value);
}
