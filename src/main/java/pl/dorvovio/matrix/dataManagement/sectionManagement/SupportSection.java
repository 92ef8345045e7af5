/*
 * Meets SectionSaveable with empty save and load methods. Its only instance state is the loading
 * flag, which is stored and returned as given.
 */
package pl.dorvovio.matrix.dataManagement.sectionManagement;

import android.content.Context;

import pl.dorvovio.matrix.dataManagement.interfaces.SectionSaveable;

/**
 * The Class SupportSection.
 */
public class SupportSection implements SectionSaveable {

    /**
     * Static, so one value is shared by all instances; it starts false.
     */
    public static boolean isChanged;
    private boolean loadingOnProgress;


    @Override
    public void save(Context context) {

    }

    @Override
    public void load(Context context) {

    }

    @Override
    public boolean isLoadingOnProgress() {
        return loadingOnProgress;
    }

    @Override
    public void setLoadingOnProgress(boolean loadingOnProgress) {
        this.loadingOnProgress = loadingOnProgress;
    }
}
