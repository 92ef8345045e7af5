/*
 * Contract for filtering a section model's data, either with no search value or with a given one,
 * plus hooks to start and cancel filtering.
 */
package pl.dorvovio.matrix.dataManagement.interfaces;

import android.content.Context;

import pl.dorvovio.matrix.model.SectionModel;

public interface FilterService {
    void filter(SectionModel sectionModel, Context context);
    void filter(SectionModel sectionModel, String value, Context context);

    void startFilter(SectionModel sectionModel);
    void cancelFilter(SectionModel sectionModel);
}
