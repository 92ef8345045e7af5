package pl.dorvovio.matrix.model.settings;

/**
 * A row of the settings and device info lists; the view type tells headers from items.
 */
public interface SettingsItem {

    /**
     * Must return an ordinal of the adapter's row type enum.
     */
    int getViewType();
}
