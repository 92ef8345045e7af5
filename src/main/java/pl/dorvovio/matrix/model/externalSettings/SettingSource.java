/*
 * Lists the origins a setting can come from, each with a fixed int priority used to decide which
 * of two settings with the same key is kept.
 */
package pl.dorvovio.matrix.model.externalSettings;

/**
 * Where an external setting came from. A setting from a source of higher priority replaces one of
 * the same key from a source of lower or equal priority, never the other way round.
 */
public enum SettingSource {
    /**
     * Settings and predefined account pushed by the Silverback MDM server.
     */
    SilverBack(1),
    /**
     * Android for Work application restrictions set by the device administrator.
     */
    AFWRestriction(2);

    /**
     * A higher number wins, so an AFWRestriction value (2) replaces a SilverBack value (1) of the
     * same key.
     */
    private final int priority;

    SettingSource(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * The constant's name, as stored with an ExternalSettingEntryRealm and read back by valueOf.
     */
    public String getName() {
        // This returns name(), not a display text, so renaming a constant stops valueOf from
        // reading back entries stored under the old name.
        return name();
    }
}
