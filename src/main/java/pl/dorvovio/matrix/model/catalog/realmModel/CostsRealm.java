/*
 * Keeps the cost figures of one order in Realm under an int id. Every amount is stored as the
 * string it arrived as, with no parsing, rounding or currency handling, so the getters return
 * exactly what was set, null included. The id stays -1 until a stored row is assigned, and the
 * picture fields default to no picture with zero size.
 */
package pl.dorvovio.matrix.model.catalog.realmModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm form of Costs: the cost figures of an order kept as the server's strings, plus the
 * picture fields every model carries.
 */
@SuppressWarnings("ALL")
public class CostsRealm extends RealmObject {
    /**
     * -1 marks a cost that has no stored row yet; CatalogDatabaseServiceHelper gives it the next
     * free id before it is copied in.
     */
    @PrimaryKey
    private int id = -1;
    /**
     * Amounts are strings, so summing or comparing them needs parsing by the caller. An empty or
     * null value passes through unchanged.
     */
    private String annualRecurringCosts;
    private String monthlyRecurringCosts;
    private String totalRecurringYearCosts;
    private String quarterlyRecurringCosts;
    private String semiAnnualRecurringCosts;
    private String totalInstallationCosts;
    /**
     * One-off amounts, kept independently of the recurring ones; no totals are derived here.
     */
    private String totalPurchase;
    private String objectId;
    private String imagePath;
    /**
     * Width and height are 0 until set.
     */
    private int width;
    private int height;
    /**
     * False by default, so a new cost row reports no picture.
     */
    private boolean photoExist = false;

    /**
     * Realm requires a public no-argument constructor; it leaves id at -1.
     */
    public CostsRealm() {
    }

    public int getId() {
        return id;
    }

    /**
     * Two rows with the same id collide on the primary key, so each cost needs its own id before
     * it is stored.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getAnnualRecurringCosts() {
        return annualRecurringCosts;
    }

    public void setAnnualRecurringCosts(String annualRecurringCosts) {
        this.annualRecurringCosts = annualRecurringCosts;
    }

    public String getMonthlyRecurringCosts() {
        return monthlyRecurringCosts;
    }

    public void setMonthlyRecurringCosts(String monthlyRecurringCosts) {
        this.monthlyRecurringCosts = monthlyRecurringCosts;
    }

    public String getTotalRecurringYearCosts() {
        return totalRecurringYearCosts;
    }

    public void setTotalRecurringYearCosts(String totalRecurringYearCosts) {
        this.totalRecurringYearCosts = totalRecurringYearCosts;
    }

    public String getQuarterlyRecurringCosts() {
        return quarterlyRecurringCosts;
    }

    public void setQuarterlyRecurringCosts(String quarterlyRecurringCosts) {
        this.quarterlyRecurringCosts = quarterlyRecurringCosts;
    }

    public String getSemiAnnualRecurringCosts() {
        return semiAnnualRecurringCosts;
    }

    public void setSemiAnnualRecurringCosts(String semiAnnualRecurringCosts) {
        this.semiAnnualRecurringCosts = semiAnnualRecurringCosts;
    }

    public String getTotalInstallationCosts() {
        return totalInstallationCosts;
    }

    public void setTotalInstallationCosts(String totalInstallationCosts) {
        this.totalInstallationCosts = totalInstallationCosts;
    }

    public String getTotalPurchase() {
        return totalPurchase;
    }

    public void setTotalPurchase(String totalPurchase) {
        this.totalPurchase = totalPurchase;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isPhotoExist() {
        return photoExist;
    }

    public void setPhotoExist(boolean photoExist) {
        this.photoExist = photoExist;
    }
}
