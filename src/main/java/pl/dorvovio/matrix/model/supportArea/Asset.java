/*
 * Data holder for an asset, filled one field at a time through setters. Ordering goes through the
 * private getSortName, which picks the label to compare. compareTo then compares that label
 * without regard to case.
 */
package pl.dorvovio.matrix.model.supportArea;

import pl.dorvovio.matrix.model.Model;

/**
 * An asset (computer, phone, monitor, ...) a ticket can be raised for. Assets sort by the name
 * shown for them: the display name, or the SKU name when there is none, ignoring case.
 */
public class Asset extends Model implements Comparable<Asset> {

    private String ID;
    private String displayName;
    private String inventoryNumber;
    private String model;
    private String skuName;
    private String skuManufacturerName;
    /**
     * Id of the asset as a technical target of catalog services.
     */
    private String targerId;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setInventoryNumber(String inventoryNumber) {
        this.inventoryNumber = inventoryNumber;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSkuName() {
        return skuName;
    }

    public void setSkuName(String skuName) {
        this.skuName = skuName;
    }

    public String getSkuManufacturerName() {
        return skuManufacturerName;
    }

    public void setSkuManufacturerName(String skuManufacturerName) {
        this.skuManufacturerName = skuManufacturerName;
    }

    public void setTargerId(String targerId) {
        this.targerId = targerId;
    }

    /**
     * The SKU name is used only when the display name is null or empty, and "" is used when both
     * are missing, so compareTo never sees null. For example, displayName "" with skuName "Desk"
     * sorts as "Desk".
     */
    private String getSortName() {
        if (displayName != null && !displayName.isEmpty()) {
            return displayName;
        }
        return skuName == null ? "" : skuName;
    }

    @Override
    public int compareTo(Asset another) {
        // Two assets with the same sort name compare as 0 even when their IDs differ, so a sorted
        // set such as a TreeSet would keep only one of them.
        return getSortName().compareToIgnoreCase(another.getSortName());
    }
}
