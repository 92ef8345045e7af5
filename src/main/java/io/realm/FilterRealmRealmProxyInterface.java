/*
 * Declares realmGet$ and realmSet$ pairs for sixteen fields of a filter model, each setter taking
 * exactly the type its getter returns, so implementations store and return values without
 * conversion.
 */
package io.realm;

public interface FilterRealmRealmProxyInterface {
    public String realmGet$objectId();
    public void realmSet$objectId(String value);
    public String realmGet$filterName();
    public void realmSet$filterName(String value);
    /**
     * filterByState, filterByUrgency and createDateAfter use the boxed Integer and Long types, so
     * they can hold null; sortBy, width, height and the three boolean fields are primitives and
     * always carry a value.
     */
    public Integer realmGet$filterByState();
    public void realmSet$filterByState(Integer value);
    public String realmGet$filterByStateName();
    public void realmSet$filterByStateName(String value);
    public Integer realmGet$filterByUrgency();
    public void realmSet$filterByUrgency(Integer value);
    public String realmGet$filterByUrgencyName();
    public void realmSet$filterByUrgencyName(String value);
    public Long realmGet$createDateAfter();
    public void realmSet$createDateAfter(Long value);
    public boolean realmGet$photoExist();
    public void realmSet$photoExist(boolean value);
    public String realmGet$imagePath();
    public void realmSet$imagePath(String value);
    public boolean realmGet$showOnlyOpenIncidents();
    public void realmSet$showOnlyOpenIncidents(boolean value);
    public boolean realmGet$showOnlyMyIncidents();
    public void realmSet$showOnlyMyIncidents(boolean value);
    public String realmGet$filterByContact();
    public void realmSet$filterByContact(String value);
    public String realmGet$filterByContactName();
    public void realmSet$filterByContactName(String value);
    public int realmGet$sortBy();
    public void realmSet$sortBy(int value);
    public int realmGet$width();
    public void realmSet$width(int value);
    public int realmGet$height();
    public void realmSet$height(int value);
}
