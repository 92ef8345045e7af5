/*
 * Holds one loading flag that callers set and read for a section.
 */
package pl.dorvovio.matrix.model;

public class SectionModel {

    private boolean loadingOnProgress;

    public boolean isLoadingOnProgress() {
        return loadingOnProgress;
    }

    public void setLoadingOnProgress(boolean loadingOnProgress) {
        this.loadingOnProgress = loadingOnProgress;
    }
}
