/*
 * Header row for the security list, holding one int title and reporting the header view type.
 */
package pl.dorvovio.matrix.model;

import pl.dorvovio.matrix.view.adapters.SecurityAdapter;

public class ListHeader implements SecurityItem {

    public int getmHeaderTitle() {
        return mHeaderTitle;
    }

    public void setmHeaderTitle(int mHeaderTitle) {
        this.mHeaderTitle = mHeaderTitle;
    }

    private int mHeaderTitle;


    public ListHeader(int headerTitle) {
        this.mHeaderTitle = headerTitle;
    }


    /**
     * Ordinal of SETTINGS_HEADER, so the adapter can tell headers from items.
     */
    @Override
    public int getViewType() {
        return SecurityAdapter.RowSettingsType.SETTINGS_HEADER.ordinal();
    }
}
