/*
 * Declares the accessor contract for a stored app user, with one getter and setter per field.
 */
package io.realm;

public interface AppUserRealmProxyInterface {
    public String realmGet$userId();
    public void realmSet$userId(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$accountDescription();
    public void realmSet$accountDescription(String value);
    /**
     * pin and patternSha1 are plain Strings; no hashing or checking happens in these accessors.
     */
    public String realmGet$pin();
    public void realmSet$pin(String value);
    public String realmGet$patternSha1();
    public void realmSet$patternSha1(String value);
    public boolean realmGet$active();
    public void realmSet$active(boolean value);
    public boolean realmGet$demo();
    public void realmSet$demo(boolean value);
}
