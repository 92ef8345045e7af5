/*
 * Holds the view state of a service desk section, which extends SectionModel. The state covers
 * loading and refresh flags, a widget list, the ticket periods for open and closed tickets, the
 * active filter with a list of favourite filters, and the announcement list. Every member is a
 * plain getter or setter with no checks, so callers must keep the flags consistent, for example
 * clearing a flag once a load ends. The list and filter fields start as new objects, so their
 * getters return non-null values until a setter stores null.
 */
package pl.dorvovio.matrix.model.service_desk.viewModel;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.SectionModel;
import pl.dorvovio.matrix.model.dashboard.Widget;
import pl.dorvovio.matrix.model.service_desk.Announcement;
import pl.dorvovio.matrix.model.service_desk.Filter;
import pl.dorvovio.matrix.services.support.SupportService;

public class ServiceDeskSectionModel extends SectionModel {

    /**
     * Starts false by Java default and changes only through setIsLoadingInProgressAnnouncements.
     */
    private boolean isLoadingInProgressAnnouncements;
    /**
     * Despite its name this is a List, not a map, so it keeps widgets in insertion order and
     * allows duplicates.
     */
    private List<Widget> widgetMap = new ArrayList<Widget>();


    /*
    * new incident variables
    * */
    private SupportService.TicketPeriod openTicketsPeriod;

    /**
     * Neither ticket period has an initializer, so both getters return null until a setter runs.
     */
    private SupportService.TicketPeriod closeTicketsPeriod;

    private boolean isIncidentRefreshing = false;

    /**
     * Starts as a fresh Filter, so getCurrentFilterSettings is non-null before any filter is
     * chosen.
     */
    private Filter currentFilterSettings = new Filter();
    private List<Filter> favoritesFilterSettings = new ArrayList<>();

    private List<Announcement> announcementList = new ArrayList<Announcement>();


    public ServiceDeskSectionModel() {
    }

    public boolean isLoadingInProgressAnnouncements() {
        return isLoadingInProgressAnnouncements;
    }

    public void setIsLoadingInProgressAnnouncements(boolean isLoadingInProgressAnnouncements) {
        this.isLoadingInProgressAnnouncements = isLoadingInProgressAnnouncements;
    }

    public List<Widget> getWidgetMap() {
        return widgetMap;
    }

    /**
     * Stores the caller's list reference as is, so later changes the caller makes to that list
     * show up here; the same holds for the other list setters.
     */
    public void setWidgetMap(List<Widget> widgetMap) {
        this.widgetMap = widgetMap;
    }

    public SupportService.TicketPeriod getOpenTicketsPeriod() {
        return openTicketsPeriod;
    }

    public void setOpenTicketsPeriod(SupportService.TicketPeriod openTicketsPeriod) {
        this.openTicketsPeriod = openTicketsPeriod;
    }

    public SupportService.TicketPeriod getCloseTicketsPeriod() {
        return closeTicketsPeriod;
    }

    public void setCloseTicketsPeriod(SupportService.TicketPeriod closeTicketsPeriod) {
        this.closeTicketsPeriod = closeTicketsPeriod;
    }

    public boolean isIncidentRefreshing() {
        return isIncidentRefreshing;
    }

    public void setIsIncidentRefreshing(boolean isIncidentRefreshing) {
        this.isIncidentRefreshing = isIncidentRefreshing;
    }

    public Filter getCurrentFilterSettings() {
        return currentFilterSettings;
    }

    public void setCurrentFilterSettings(Filter currentFilterSettings) {
        this.currentFilterSettings = currentFilterSettings;
    }

    public List<Filter> getFavoritesFilterSettings() {
        return favoritesFilterSettings;
    }

    public void setFavoritesFilterSettings(List<Filter> favoritesFilterSettings) {
        this.favoritesFilterSettings = favoritesFilterSettings;
    }

    public List<Announcement> getAnnouncementList() {
        return announcementList;
    }

    public void setAnnouncementList(List<Announcement> announcementList) {
        this.announcementList = announcementList;
    }
}
