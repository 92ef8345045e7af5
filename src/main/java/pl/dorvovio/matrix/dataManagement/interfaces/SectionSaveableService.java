/*
 * Persistence contract that loads into or saves from a SectionModel through an Android Context;
 * Action names the save, load and filter operations.
 */
package pl.dorvovio.matrix.dataManagement.interfaces;

import android.content.Context;

import pl.dorvovio.matrix.model.SectionModel;

public interface SectionSaveableService {

    enum Action { SAVE,LOAD,FILTER};

    void load(SectionModel sectionModel, Context context);
    void save(SectionModel sectionModel, Context context);
}
