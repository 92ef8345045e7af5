/*
 * Contract for each section holder: load and save through a Context, plus a loading-in-progress
 * flag.
 */
package pl.dorvovio.matrix.dataManagement.interfaces;

import android.content.Context;

public interface SectionSaveable {
    void setLoadingOnProgress(boolean loadingOnProgress);
    boolean isLoadingOnProgress();
    void load(Context context);
    void save(Context context);
}
