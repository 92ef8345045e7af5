/*
 * Declares the accessor contract for a stored announcement, with one realmGet$/realmSet$ pair per
 * field. Dates such as createDate, visibleFrom and visibleTo are strings, and nothing here parses
 * or orders them.
 */
package io.realm;

public interface AnnouncementRealmRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$objectId();
    public void realmSet$objectId(String value);
    public boolean realmGet$restricted();
    public void realmSet$restricted(boolean value);
    public String realmGet$subject();
    public void realmSet$subject(String value);
    public String realmGet$message();
    public void realmSet$message(String value);
    public String realmGet$createDate();
    public void realmSet$createDate(String value);
    public String realmGet$visibleFrom();
    public void realmSet$visibleFrom(String value);
    public String realmGet$visibleTo();
    public void realmSet$visibleTo(String value);
    public boolean realmGet$photoExist();
    public void realmSet$photoExist(boolean value);
    /**
     * visibility, width and height are primitive ints, so an unset value reads as 0 rather than
     * null.
     */
    public int realmGet$visibility();
    public void realmSet$visibility(int value);
    public String realmGet$imagePath();
    public void realmSet$imagePath(String value);
    public int realmGet$width();
    public void realmSet$width(int value);
    public int realmGet$height();
    public void realmSet$height(int value);
}
