/*
 * Holds one external setting with its origin. Name, value and source are fixed at construction,
 * and only the accountAdded flag can change afterwards.
 */
package pl.dorvovio.matrix.model.externalSettings;

/**
 * One external setting: its key (an ExternalSettingsKeys name), its value as text and its source.
 * accountAdded marks an account setting whose account has already been offered to the user.
 */
public class ExternalSettingEntry {

    private String name;
    private String value;
    private SettingSource source;
    /**
     * This flag starts false for every entry, because the constructor does not take it, and it is
     * the only field with a setter.
     */
    private boolean accountAdded;

    public ExternalSettingEntry(String name, String value, SettingSource source) {
        this.name = name;
        this.value = value;
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public SettingSource getSource() {
        return source;
    }

    public boolean getAccountAdded() {
        return accountAdded;
    }

    public void setAccountAdded(boolean accountAdded) {
        this.accountAdded = accountAdded;
    }
}
