/*
 * Saves and loads the dashboard's widget list as one serialized collection in the dashboard
 * section's data directory, with no extra directory name. Loading also resets both ticket periods
 * to a month, whatever was saved.
 */
package pl.dorvovio.matrix.dataManagement.fileDataManagement;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.interfaces.SectionSaveableService;
import pl.dorvovio.matrix.io.files.DataType;
import pl.dorvovio.matrix.model.SectionModel;
import pl.dorvovio.matrix.model.SectionType;
import pl.dorvovio.matrix.model.dashboard.ViewModel.DashboardSectionModel;
import pl.dorvovio.matrix.model.dashboard.Widget;
import pl.dorvovio.matrix.services.support.SupportService;

public class DashboardFileService implements SectionSaveableService{


    @Override
    public void save(SectionModel sectionModel, Context context) {
        DashboardSectionModel presentationModel = (DashboardSectionModel) sectionModel;
        saveWidgetList(presentationModel,context);
    }

    @Override
    public void load(SectionModel sectionModel, Context context) {
        DashboardSectionModel presentationModel = (DashboardSectionModel) sectionModel;
        readWidgetList(presentationModel,context);
    }

    private void readWidgetList(DashboardSectionModel sectionModel, Context context) {
        // These resets happen on every load, even when no widget file exists, so the period
        // choices are not persisted by this service.
        sectionModel.setOpenTicketsPeriod(SupportService.TicketPeriod.MONTH);
        sectionModel.setCloseTicketsPeriod(SupportService.TicketPeriod.MONTH);
        FileSerializer<Widget> widgetListSerializer= new FileSerializer<Widget>(SectionType.dashboard,DataType.data);
        // readFromFile returns null when no widget list has been saved yet
        Collection<Widget> read=widgetListSerializer.readFromFile(context);
        List<Widget> result=read==null ? null : new ArrayList<>(read);

        // A null or empty read keeps the widgets already in the model, so an empty saved list
        // never clears the dashboard.
        if(!(result==null || result.isEmpty())) {
            sectionModel.setWidgetMap(result);
        }

    }

    /**
     * Also reachable directly, not only through save. writeToFile deletes the files already in the
     * directory before writing the list.
     */
    public void saveWidgetList(DashboardSectionModel sectionModel, Context context) {
        FileSerializer<Widget> widgetListSerializer= new FileSerializer<Widget>(SectionType.dashboard,DataType.data);
        widgetListSerializer.writeToFile(context, sectionModel.getWidgetMap());
    }
}
