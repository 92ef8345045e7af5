/*
 * Persists one externally supplied setting as a Realm row keyed by its name, with its value and
 * the name of its origin kept beside it as plain strings.
 */
package pl.dorvovio.matrix.model.account.realmModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * Stored form of one external (MDM / Android for Work) setting: its key name, its value and the
 * name of the SettingSource it came from. One row per key.
 */
public class ExternalSettingEntryRealm extends RealmObject {

    /**
     * Primary key: saving another entry with the same name replaces the stored one. Realm rejects
     * null here, and a new object starts as the empty string.
     */
    @PrimaryKey
    @Required
    private String name = "";

    /**
     * May be null; nothing here requires a value.
     */
    private String value;

    private String source;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
