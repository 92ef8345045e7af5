/*
 * Holds a settings list header with an int title and an optional int headerId, and reports the
 * SETTINGS_HEADER view type.
 */
package pl.dorvovio.matrix.model.settings;

import pl.dorvovio.matrix.view.adapters.SettingsAdapter;

public class ListHeader implements SettingsItem {

    private int mHeaderTitle;
    private int headerId;


    public int getHeaderId() {
        return headerId;
    }

    public int getmHeaderTitle() {
        return mHeaderTitle;
    }

    public void setmHeaderTitle(int mHeaderTitle) {
        this.mHeaderTitle = mHeaderTitle;
    }

    /**
     * This constructor leaves headerId at its default of 0.
     */
    public ListHeader(int headerTitle) {
        this.mHeaderTitle = headerTitle;
    }

    public ListHeader(int headerTitle, int numberOfItemInHeader) {
        this.mHeaderTitle = headerTitle;
        this.headerId = numberOfItemInHeader;
    }

    /**
     * Returns an ordinal, so the value depends on the order of constants in RowSettingsType.
     */
    @Override
    public int getViewType() {
        return SettingsAdapter.RowSettingsType.SETTINGS_HEADER.ordinal();
    }
}
