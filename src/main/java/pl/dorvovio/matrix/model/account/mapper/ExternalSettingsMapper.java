/*
 * Converts external setting entries between the domain class and its Realm record, storing the
 * source enum as a string and parsing it back on the way out.
 */
package pl.dorvovio.matrix.model.account.mapper;

import pl.dorvovio.matrix.model.account.realmModel.ExternalSettingEntryRealm;
import pl.dorvovio.matrix.model.externalSettings.ExternalSettingEntry;
import pl.dorvovio.matrix.model.externalSettings.SettingSource;

public class ExternalSettingsMapper {

    /**
     * A null record maps to null; valueOf throws IllegalArgumentException if the stored source
     * string matches no SettingSource constant.
     */
    public static ExternalSettingEntry getSettings(ExternalSettingEntryRealm externalSettings){
        return (externalSettings != null) ?
                new ExternalSettingEntry(
                externalSettings.getName(),
                externalSettings.getValue(),
                SettingSource.valueOf(externalSettings.getSource())) : null;
    }

    /**
     * Expects a non-null entry and source; a round trip through getSettings works only when
     * getName() returns the constant's own name.
     */
    public static ExternalSettingEntryRealm getSettingsRealm(ExternalSettingEntry entry){
        ExternalSettingEntryRealm settings = new ExternalSettingEntryRealm();
        settings.setName(entry.getName());
        settings.setSource(entry.getSource().getName());
        settings.setValue(entry.getValue());

        return settings;
    }
}
