/*
 * Item row for the security list: two int title and description values, an int setting id and an
 * active flag, plus the item view type. Setters change these in place.
 */
package pl.dorvovio.matrix.model;

import pl.dorvovio.matrix.view.adapters.SecurityAdapter;

/**
 * Model of settings cell in list for single item
 */
public class Security extends Model implements SecurityItem {

    private int mSettingTitle;
    private int mSettingDescription;
    /**
     * Separate from the title and description; identifies which setting the row stands for.
     */
    private int settingId;
    /**
     * Plain flag, read and written only through the accessors shown.
     */
    private boolean active;

    public Security(int settingTitle, int settingDescription, int settingId, boolean active) {
        this.mSettingTitle = settingTitle;
        this.mSettingDescription = settingDescription;
        this.settingId = settingId;
        this.active = active;
    }

    public int getmSettingTitle() {
        return mSettingTitle;
    }

    public void setmSettingTitle(int mSettingTitle) {
        this.mSettingTitle = mSettingTitle;
    }

    public int getmSettingDescription() {
        return mSettingDescription;
    }

    public void setmSettingDescription(int mSettingDescription) {
        this.mSettingDescription = mSettingDescription;
    }

    public int getSettingId() {
        return settingId;
    }

    public void setSettingId(int settingId) {
        this.settingId = settingId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Ordinal of SETTINGS_ITEM, distinguishing this row from ListHeader rows.
     */
    @Override
    public int getViewType() {
        return SecurityAdapter.RowSettingsType.SETTINGS_ITEM.ordinal();
    }
}
