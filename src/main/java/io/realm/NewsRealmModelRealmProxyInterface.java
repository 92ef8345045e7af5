/*
 * Declares the accessor pairs through which a news item's persisted fields are read and written,
 * following Realm's proxy naming with realmGet$ and realmSet$. There is exactly one getter and one
 * setter per field, with matching types, so a new field needs both.
 */
package io.realm;

import java.util.Date;

/**
 * Field accessors for the NewsRealmModel model.
 */
public interface NewsRealmModelRealmProxyInterface {
    public String realmGet$objectId();
    public void realmSet$objectId(String value);
    public String realmGet$imagePath();
    public void realmSet$imagePath(String value);
    /**
     * width and height are primitive ints and cannot hold null. Among the numeric fields, only
     * sizeType can be null.
     */
    public int realmGet$width();
    public void realmSet$width(int value);
    public int realmGet$height();
    public void realmSet$height(int value);
    public boolean realmGet$photoExist();
    public void realmSet$photoExist(boolean value);
    /**
     * id is the primary key and is @Required, so it never holds null.
     */
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$content();
    public void realmSet$content(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$caption();
    public void realmSet$caption(String value);
    public String realmGet$link();
    public void realmSet$link(String value);
    /**
     * Boxed Integer, so null stands for "no size".
     */
    public Integer realmGet$sizeType();
    public void realmSet$sizeType(Integer value);
    /**
     * The date is stored as a java.util.Date object, not as text or a number.
     */
    public Date realmGet$date();
    public void realmSet$date(Date value);
    public String realmGet$sourceDataType();
    public void realmSet$sourceDataType(String value);
    public String realmGet$html();
    public void realmSet$html(String value);
}
