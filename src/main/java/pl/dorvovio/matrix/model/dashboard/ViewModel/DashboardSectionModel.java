/*
 * Holds dashboard state in plain fields with getters and setters and no logic of its own. It keeps
 * a widget list, one overall loading flag that overrides the supertype's, and four more loading
 * flags whose names match four of the text fields. It also holds two period selections, a text
 * field for top employees and a list of newest employees. Nothing here clears a flag when its
 * matching text is set, so callers must set and clear each flag in the order their views expect.
 */
package pl.dorvovio.matrix.model.dashboard.ViewModel;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.SectionModel;
import pl.dorvovio.matrix.model.contacts.ContactsModel;
import pl.dorvovio.matrix.model.dashboard.Widget;
import pl.dorvovio.matrix.services.support.SupportService;

public class DashboardSectionModel extends SectionModel {

    /**
     * Starts as an empty list, so a getter called before any setter returns an empty list rather
     * than null. The setter stores whatever reference it is given, null included.
     */
    private List<Widget> widgetMap = new ArrayList<>();



    /**
     * All five flags default to false, so until a caller sets one the model reports nothing
     * loading.
     */
    private boolean loadingOnProgress;
    private boolean loadingOnProgressTicketsByStatus;
    private boolean loadingOnProgressTicketsAll;
    private boolean loadingOnProgressTicketsOpen;
    private boolean loadingOnProgressTicketsClose;

    /**
     * Both periods stay null until set, unlike the text and list fields, so readers must handle a
     * null period.
     */
    private SupportService.TicketPeriod openTicketsPeriod;
    private SupportService.TicketPeriod closeTicketsPeriod;

    /**
     * Text fields start as empty strings so they can be read before any data arrives. Setters
     * accept any value, including null.
     */
    private String ticketByStatus = "";
    private String ticketsAll = "";
    private String ticketsOpen = "";
    private String ticketsClose = "";
    private String top5Employees = "";

    /**
     * Stores the list given to the setter by reference, not a copy, so later changes to that list
     * show through the getter.
     */
    private List<ContactsModel> newestEmployees = new ArrayList<>();

    public List<Widget> getWidgetMap() {
        return widgetMap;
    }

    public void setWidgetMap(List<Widget> widgetMap) {
        this.widgetMap = widgetMap;
    }

    /**
     * Overrides the supertype's flag accessors with this class's own field, so the overall flag
     * reads the same through either type.
     */
    @Override
    public boolean isLoadingOnProgress() {
        return loadingOnProgress;
    }

    @Override
    public void setLoadingOnProgress(boolean loadingOnProgress) {
        this.loadingOnProgress = loadingOnProgress;
    }

    public boolean isLoadingOnProgressTicketsByStatus() {
        return loadingOnProgressTicketsByStatus;
    }

    public void setLoadingOnProgressTicketsByStatus(boolean loadingOnProgressTicketsByStatus) {
        this.loadingOnProgressTicketsByStatus = loadingOnProgressTicketsByStatus;
    }

    public boolean isLoadingOnProgressTicketsAll() {
        return loadingOnProgressTicketsAll;
    }

    public void setLoadingOnProgressTicketsAll(boolean loadingOnProgressTicketsAll) {
        this.loadingOnProgressTicketsAll = loadingOnProgressTicketsAll;
    }

    public boolean isLoadingOnProgressTicketsOpen() {
        return loadingOnProgressTicketsOpen;
    }

    public void setLoadingOnProgressTicketsOpen(boolean loadingOnProgressTicketsOpen) {
        this.loadingOnProgressTicketsOpen = loadingOnProgressTicketsOpen;
    }

    public boolean isLoadingOnProgressTicketsClose() {
        return loadingOnProgressTicketsClose;
    }

    public void setLoadingOnProgressTicketsClose(boolean loadingOnProgressTicketsClose) {
        this.loadingOnProgressTicketsClose = loadingOnProgressTicketsClose;
    }

    public String getTicketByStatus() {
        return ticketByStatus;
    }

    public void setTicketByStatus(String ticketByStatus) {
        this.ticketByStatus = ticketByStatus;
    }

    public String getTicketsAll() {
        return ticketsAll;
    }

    public void setTicketsAll(String ticketsAll) {
        this.ticketsAll = ticketsAll;
    }

    public String getTicketsOpen() {
        return ticketsOpen;
    }

    public void setTicketsOpen(String ticketsOpen) {
        this.ticketsOpen = ticketsOpen;
    }

    public String getTicketsClose() {
        return ticketsClose;
    }

    public void setTicketsClose(String ticketsClose) {
        this.ticketsClose = ticketsClose;
    }

    public String getTop5Employees() {
        return top5Employees;
    }

    public void setTop5Employees(String top5Employees) {
        this.top5Employees = top5Employees;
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

    public List<ContactsModel> getNewestEmployees() {
        return newestEmployees;
    }

    public void setNewestEmployees(List<ContactsModel> newestEmployees) {
        this.newestEmployees = newestEmployees;
    }
}
