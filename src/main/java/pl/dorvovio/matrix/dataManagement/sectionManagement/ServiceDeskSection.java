package pl.dorvovio.matrix.dataManagement.sectionManagement;

import android.content.Context;

import com.cyravia.m42mobile.R;

import java.util.Collections;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.databaseManagement.ServiceDeskDatabaseService;
import pl.dorvovio.matrix.dataManagement.interfaces.SectionSaveable;
import pl.dorvovio.matrix.dataManagement.interfaces.ServiceDeskSaveableInterface;
import pl.dorvovio.matrix.model.dashboard.Widget;
import pl.dorvovio.matrix.model.service_desk.Filter;
import pl.dorvovio.matrix.model.service_desk.viewModel.ServiceDeskSectionModel;
import pl.dorvovio.matrix.services.support.SupportService;
import pl.dorvovio.matrix.view.activities.ActivityMediator;

/**
 * Klaa ServiceDeskSection - odpowiada za zrządzanie danymi w sekcji Service Desk oraz przechowywaniem
 * oraz zaladowywaniem danych o stanie obiektu ServiceDeskSectionModel.
 */
public class ServiceDeskSection implements SectionSaveable {
    private ServiceDeskSectionModel sectionModel;
    private ServiceDeskSaveableInterface currentService;

    /**
     * Instantiates a new service desk section.
     */
    public ServiceDeskSection() {
        sectionModel = new ServiceDeskSectionModel();
        currentService = new ServiceDeskDatabaseService();
    }

    /**
     * Gets the widget map.
     *
     * @return the widget map
     */
    public List<Widget> getWidgetMap() {
        // The titles are resolved against the current activity, so this must run while
        // ActivityMediator holds one.
        Context context = ActivityMediator.getInstance().getActivity();
        // An empty map is treated as a first start: both periods are reset to MONTH before the
        // titles that depend on them are built.
        if (getSectionModel().getWidgetMap().isEmpty()) {
            getSectionModel().setOpenTicketsPeriod(SupportService.TicketPeriod.MONTH);
            getSectionModel().setCloseTicketsPeriod(SupportService.TicketPeriod.MONTH);
            setupWidgetMap(context);
        } else {
            // An existing map only has its titles rebuilt, so the text follows the current locale
            // and periods.
            setTitles(context); // zmieniamy tytuly na odpowiednio przetlumaczone
        }
        return getSectionModel().getWidgetMap();
    }

    /**
     * Sets titles of widgets.
     * @param context
     */
    private void setTitles(Context context) {
        for (Widget widget : getSectionModel().getWidgetMap()) {
            widget.setTitle(getTitle(widget.getId(), context));
        }
    }

    /**
     * Set widget map.
     *
     * @param widgetMap list with widgets
     */
    public void setWidgetMap(List<Widget> widgetMap) {
        getSectionModel().setWidgetMap(widgetMap);
    }


    /**
     * Setup widget map.
     *
     * @param context
     */
    private void setupWidgetMap(Context context) {
        // The widgets are always created with ids 0 through 6 and are added at the matching
        // positions, so the map must be empty at this point. Only widgets 4 and 5 start with the
        // flag set to true.
        getSectionModel().getWidgetMap().add(0, new Widget(0, false, getTitle(0, context)));
        getSectionModel().getWidgetMap().add(1, new Widget(1, false, getTitle(1, context)));
        getSectionModel().getWidgetMap().add(2, new Widget(2, false, getTitle(2, context)));
        getSectionModel().getWidgetMap().add(3, new Widget(3, false, getTitle(3, context)));
        getSectionModel().getWidgetMap().add(4, new Widget(4, true, getTitle(4, context)));
        getSectionModel().getWidgetMap().add(5, new Widget(5, true, getTitle(5, context)));
        getSectionModel().getWidgetMap().add(6, new Widget(6, false, getTitle(6, context)));
        // The sort uses Widget's natural ordering, which is not shown here.
        Collections.sort(getSectionModel().getWidgetMap());
    }

    /**
     * Gets title.
     *
     * @param id
     * @param context
     * @return title
     */
    private String getTitle(int id, Context context) {
        // Any id other than 0 through 6 leaves this null, so the widget gets a null title.
        String string = null;
        switch (id) {
            case 0: {
                string = context.getResources().getString(R.string.tickets_by_status);
                break;
            }
            case 1: {
                string = context.getResources().getString(R.string.top_5_employees_with_open);
                break;
            }
            case 2: {
                string = context.getResources().getString(R.string.open_ticket_count);
                break;
            }
            case 3: {
                string = context.getResources().getString(R.string.tickets_in_the_last_7);
                break;
            }
            case 4: {
                // Titles 4 and 5 include the period value, so they must be rebuilt whenever that
                // period changes.
                string = context.getResources().getString(R.string.new_incidents_in_the_last_days, Integer.valueOf(getOpenTicketsPeriod().getValue()));
                break;
            }
            case 5: {
                string = context.getResources().getString(R.string.closed_incidents_in_the_last_days, getCloseTicketsPeriod().getValue());
                break;
            }
            case 6: {
                string = context.getResources().getString(R.string.tickets_sorted_by_urgency);
                break;
            }
        }

        return string;
    }

    /**
     * Sets the open tickets period.
     *
     * @param period value
     */
    public void setOpenTicketsPeriod(SupportService.TicketPeriod period, Context context) {
        // The period is stored before the loop, because getTitle reads the new period from the
        // model.
        getSectionModel().setOpenTicketsPeriod(period);
        for (Widget w : getSectionModel().getWidgetMap()) {
            //sprawdzamy kafelek o ządanym id i zmieniamy jego tytul
            //na tytul odpowiedni dla ustawionego okresu
            if (w.getId() == 4) {
                w.setTitle(getTitle(4, context));
            }
        }
    }

    /**
     * Sets the close tickets period.
     *
     * @param period value
     */

    public void setCloseTicketsPeriod(SupportService.TicketPeriod period, Context context) {
        // The period is stored before the loop, because getTitle reads the new period from the
        // model.
        getSectionModel().setCloseTicketsPeriod(period);
        for (Widget w : getSectionModel().getWidgetMap()) {
            if (w.getId() == 5) {
                w.setTitle(getTitle(5, context));
            }
        }

    }

    @Override
    public void save(Context context) {
        currentService.save(sectionModel, context);
    }

    @Override
    public void load(Context context) {
        currentService.load(sectionModel, context);
    }

    /**
     * Saves filter.
     *
     * @param context the context
     */
    public void saveFilterList(Context context) {
        currentService.saveFilterList(sectionModel, context);
    }

    /**
     * Checks if is incident refreshing.
     *
     * @return true, if is incident refreshing
     */
    public boolean isIncidentRefreshing() {
        return getSectionModel().isIncidentRefreshing();
    }

    /**
     * Sets the flag of refreshing incidents to given value.
     *
     * @param isIncidentRefreshing the new checks if is incident refreshing
     */
    public void setIsIncidentRefreshing(boolean isIncidentRefreshing) {
        getSectionModel().setIsIncidentRefreshing(isIncidentRefreshing);
    }


    /**
     * Removes specific announcement from announcements list.
     *
     * @param index
     * @param context
     */
    public void removeAnnouncement(int index, Context context) {
        // Throws if the index is out of range. Otherwise the shortened list is saved straight
        // away, so the stored list matches the one in memory.
        getSectionModel().getAnnouncementList().remove(index);
        currentService.saveAnnouncementList(getSectionModel(), context);
    }

    /**
     * Gets the section model.
     *
     * @return the section model
     */
    public ServiceDeskSectionModel getSectionModel() {
        return this.sectionModel;
    }

    /**
     * Sets the section model.
     *
     * @param model the new section model
     */
    public void setSectionModel(ServiceDeskSectionModel model) {
        // Replaces the whole model; later calls to save and load use this new instance.
        this.sectionModel = model;
    }

    /**
     * Gets the current filter settings.
     *
     * @return the current filter settings
     */
    public Filter getCurrentFilterSettings() {
        return this.sectionModel.getCurrentFilterSettings();
    }

    /**
     * Sets the current filter settings.
     *
     * @param currentFilterSettings the new current filter settings
     */
    public void setCurrentFilterSettings(Filter currentFilterSettings) {
        this.sectionModel.setCurrentFilterSettings(currentFilterSettings);
    }

    /**
     * Gets the favorites filter settings.
     *
     * @return the favorites filter settings
     */
    public List<Filter> getFavoritesFilterSettings() {
        return this.sectionModel.getFavoritesFilterSettings();
    }

    /**
     * Sets the favorites filter settings.
     *
     * @param favoritesFilterSettings the new favorites filter settings
     */
    public void setFavoritesFilterSettings(List<Filter> favoritesFilterSettings) {
        this.sectionModel.setFavoritesFilterSettings(favoritesFilterSettings);
    }

    public SupportService.TicketPeriod getOpenTicketsPeriod() {
        return this.sectionModel.getOpenTicketsPeriod();
    }

    public void setOpenTicketsPeriod(SupportService.TicketPeriod openTicketsPeriod) {
        this.sectionModel.setOpenTicketsPeriod(openTicketsPeriod);
    }

    public SupportService.TicketPeriod getCloseTicketsPeriod() {
        return this.sectionModel.getCloseTicketsPeriod();
    }

    public void setCloseTicketsPeriod(SupportService.TicketPeriod closeTicketsPeriod) {
        this.sectionModel.setCloseTicketsPeriod(closeTicketsPeriod);
    }

    @Override
    public boolean isLoadingOnProgress() {
        return getSectionModel().isLoadingOnProgress();
    }

    @Override
    public void setLoadingOnProgress(boolean value) {
        getSectionModel().setLoadingOnProgress(value);
    }

    public boolean isLoadingOnProgressAnnouncements() {
        return getSectionModel().isLoadingInProgressAnnouncements();
    }

    public void setLoadingOnProgressAnnouncements(boolean value) {
        getSectionModel().setIsLoadingInProgressAnnouncements(value);
    }
}
