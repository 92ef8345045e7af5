/*
 * Saves and restores the service desk section's widget list, favourite filter list and
 * announcement list, each to its own named file in the service_desk data area via FileSerializer.
 * save and load call per-list helpers in a fixed order. The incident helpers are empty, so
 * incidents are neither written nor read. load also resets the open and closed ticket periods to
 * MONTH before reading. Each save helper and its matching read helper must use the same file name
 * string, since that name is the only link between them.
 */
package pl.dorvovio.matrix.dataManagement.fileDataManagement;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.interfaces.ServiceDeskSaveableInterface;
import pl.dorvovio.matrix.io.files.DataType;
import pl.dorvovio.matrix.model.SectionModel;
import pl.dorvovio.matrix.model.SectionType;
import pl.dorvovio.matrix.model.dashboard.Widget;
import pl.dorvovio.matrix.model.service_desk.Announcement;
import pl.dorvovio.matrix.model.service_desk.Filter;
import pl.dorvovio.matrix.model.service_desk.viewModel.ServiceDeskSectionModel;
import pl.dorvovio.matrix.services.support.SupportService;

public class ServiceDeskFileService implements ServiceDeskSaveableInterface {


    @Override
    public void save(SectionModel categoriesSectionModel,  Context context) {
        // saveIncidentsList does nothing. The other three helpers each cast the model to
        // ServiceDeskSectionModel, so a different SectionModel subtype fails at saveWidgetList.
        saveIncidentsList(context);
        saveWidgetList(categoriesSectionModel, context);
        saveFilterList(categoriesSectionModel, context);
        saveAnnouncementList(categoriesSectionModel, context);

    }

    @Override
    public void load(SectionModel categoriesSectionModel, Context context) {
        ServiceDeskSectionModel serviceDeskSectionModel = (ServiceDeskSectionModel) categoriesSectionModel;
        // The ticket periods are not stored in any file; every load sets both to MONTH, so a
        // previously chosen period is not restored.
        serviceDeskSectionModel.setOpenTicketsPeriod(SupportService.TicketPeriod.MONTH);
        serviceDeskSectionModel.setCloseTicketsPeriod(SupportService.TicketPeriod.MONTH);
        readIncidentsList(categoriesSectionModel, context);
        readWidgetList(categoriesSectionModel, context);
        readFilterList(categoriesSectionModel, context);
        readAnnouncementList(categoriesSectionModel, context);
    }

    private void saveWidgetList(SectionModel categoriesSectionModel, Context context) {
        ServiceDeskSectionModel serviceDeskSectionModel = (ServiceDeskSectionModel) categoriesSectionModel;
        // The file name "serviceDeskWidgetList" must match the one used in readWidgetList.
        FileSerializer<Widget> serializer = new FileSerializer(SectionType.service_desk, DataType.data, "serviceDeskWidgetList");
        serializer.writeToFile(context, serviceDeskSectionModel.getWidgetMap());
    }

    private void saveIncidentsList(Context context) {
    }

    @Override
    public void saveAnnouncementList(SectionModel categoriesSectionModel, Context context) {
        ServiceDeskSectionModel serviceDeskSectionModel = (ServiceDeskSectionModel) categoriesSectionModel;
        // Public through the interface, so a caller can rewrite just the announcements without
        // touching the other lists. The name "announcementList" must match the one in
        // readAnnouncementList.
        FileSerializer<Announcement> serializer = new FileSerializer(SectionType.service_desk, DataType.data, "announcementList");
        serializer.writeToFile(context, serviceDeskSectionModel.getAnnouncementList());
    }

    @Override
    public void saveFilterList(SectionModel categoriesSectionModel, Context context) {
        ServiceDeskSectionModel serviceDeskSectionModel = (ServiceDeskSectionModel) categoriesSectionModel;
        // Public through the interface, so favourites can be saved on their own. The name must
        // match the one in readFilterList.
        FileSerializer<Filter> serializer = new FileSerializer(SectionType.service_desk, DataType.data, "serviceDeskFavouriteFilterList");
        serializer.writeToFile(context, serviceDeskSectionModel.getFavoritesFilterSettings());
    }

    private void readWidgetList(SectionModel categoriesSectionModel, Context context) {
        ServiceDeskSectionModel serviceDeskSectionModel = (ServiceDeskSectionModel) categoriesSectionModel;
        FileSerializer<Widget> serializer = new FileSerializer(SectionType.service_desk, DataType.data, "serviceDeskWidgetList");
        List<Widget> result = new ArrayList(serializer.readFromFile(context));
        // Only a non-empty read replaces the model's widgets. An empty read keeps whatever widgets
        // the model already holds.
        if(result != null && !result.isEmpty())
            serviceDeskSectionModel.setWidgetMap(result);
    }

    private void readFilterList(SectionModel categoriesSectionModel, Context context) {
        ServiceDeskSectionModel serviceDeskSectionModel = (ServiceDeskSectionModel) categoriesSectionModel;
        FileSerializer<Filter> serializer = new FileSerializer(SectionType.service_desk, DataType.data, "serviceDeskFavouriteFilterList");
        List<Filter> result = new ArrayList(serializer.readFromFile(context));
        // Unlike the widget list, this is replaced even when the read is empty, so an empty file
        // clears the favourites in the model.
        serviceDeskSectionModel.setFavoritesFilterSettings(result);
    }

    private void readIncidentsList(SectionModel categoriesSectionModel, Context context) {
    }

    private void readAnnouncementList(SectionModel categoriesSectionModel, Context context) {
        ServiceDeskSectionModel serviceDeskSectionModel = (ServiceDeskSectionModel) categoriesSectionModel;
        FileSerializer<Announcement> serializer = new FileSerializer(SectionType.service_desk, DataType.data, "announcementList");
        List<Announcement> result = new ArrayList(serializer.readFromFile(context));
        // Also replaced unconditionally, so an empty read leaves the model with no announcements.
        serviceDeskSectionModel.setAnnouncementList(result);
    }
}
