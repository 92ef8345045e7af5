/*
 * Section persistence contract with extra methods that save the products catalog, workplace and
 * approvals parts of a section model, each on its own.
 */
package pl.dorvovio.matrix.dataManagement.interfaces;

import android.content.Context;

import pl.dorvovio.matrix.model.SectionModel;

public interface ServiceSaveableInterface extends SectionSaveableService{
    void saveProductsCatalog(SectionModel model, Context context);
    void saveWorkplace(SectionModel model, Context context);
    void saveApprovals(SectionModel model, Context context);
}
