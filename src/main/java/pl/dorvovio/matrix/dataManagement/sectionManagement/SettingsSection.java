/*
 * Satisfies SectionSaveable without any persistence. save and load do nothing, isLoadingOnProgress
 * always returns false, and the setter ignores its value. The only state is a settings list that
 * the constructor creates empty.
 */
package pl.dorvovio.matrix.dataManagement.sectionManagement;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.interfaces.SectionSaveable;
import pl.dorvovio.matrix.model.settings.Setting;

/**
 * The Class SettingsSection.
 */
public class SettingsSection implements SectionSaveable {

    private List<Setting> listOfSettings;


    /**
     * Instantiates a new settings section.
     */
    public SettingsSection() {
        listOfSettings = new ArrayList<Setting>();
    }

    @Override
    public void save(Context context) {
    }


    @Override
    public void load(Context context) {
    }

    /**
     * Gets the settings list.
     *
     * @return the settings list
     */
    public List<Setting> getSettingsList() {
        // Returns the field itself, so callers fill and change this same list.
        return this.listOfSettings;
    }

    @Override
    public boolean isLoadingOnProgress() {
        return false;
    }

    @Override
    public void setLoadingOnProgress(boolean value) {

    }
}
