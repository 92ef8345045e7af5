/*
 * Declares the accessor contract for a stored article, with one realmGet$/realmSet$ pair per
 * field. Dates such as createOn are strings, and image size is held in width and height.
 */
package io.realm;

public interface ArticleRealmRealmProxyInterface {
    public String realmGet$articleId();
    public void realmSet$articleId(String value);
    public String realmGet$objectId();
    public void realmSet$objectId(String value);
    public String realmGet$solution();
    public void realmSet$solution(String value);
    public String realmGet$subject();
    public void realmSet$subject(String value);
    /**
     * rate is an int, while ratingAvarage below is a double, so fractional averages keep their
     * precision.
     */
    public int realmGet$rate();
    public void realmSet$rate(int value);
    public String realmGet$createOn();
    public void realmSet$createOn(String value);
    public String realmGet$creator();
    public void realmSet$creator(String value);
    public boolean realmGet$allowRating();
    public void realmSet$allowRating(boolean value);
    public double realmGet$ratingAvarage();
    public void realmSet$ratingAvarage(double value);
    public boolean realmGet$photoExist();
    public void realmSet$photoExist(boolean value);
    public String realmGet$imagePath();
    public void realmSet$imagePath(String value);
    /**
     * width and height are primitive ints, so an unset size reads as 0 rather than null.
     */
    public int realmGet$width();
    public void realmSet$width(int value);
    public int realmGet$height();
    public void realmSet$height(int value);
    public String realmGet$typeName();
    public void realmSet$typeName(String value);
    public String realmGet$createdInFull();
    public void realmSet$createdInFull(String value);
}
