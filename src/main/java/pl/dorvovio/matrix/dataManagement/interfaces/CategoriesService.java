/*
 * Marker contract for category persistence, adding nothing to section save and load.
 */
package pl.dorvovio.matrix.dataManagement.interfaces;

public interface CategoriesService extends SectionSaveableService {
}
