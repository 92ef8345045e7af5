/*
 * Section persistence contract that can also report whether a saved file exists.
 */
package pl.dorvovio.matrix.dataManagement.interfaces;

public interface NewsSaveableInterface extends SectionSaveableService{
    boolean hasSavedFile();
}
