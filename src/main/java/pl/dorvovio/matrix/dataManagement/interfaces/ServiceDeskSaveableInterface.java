/*
 * Section persistence contract that can also save a section model's filter list and announcement
 * list apart from a full save.
 */
package pl.dorvovio.matrix.dataManagement.interfaces;

import android.content.Context;

import pl.dorvovio.matrix.model.SectionModel;

public interface ServiceDeskSaveableInterface extends SectionSaveableService{
    void saveFilterList(SectionModel model, Context context);
    void saveAnnouncementList(SectionModel model, Context context);

}
