/*
 * Holds the dashboard's state in a DashboardSectionModel and builds the list of widgets shown on
 * it. getWidgetMap builds the list once, picking widget ids 0 to 12 from tab permissions and
 * account presence in AccountsService, and on later calls only refreshes the titles from string
 * resources. The two ticket period setters change a period and retitle the one widget that shows
 * it. Persistence goes through a replaceable SectionSaveableService, a database service by
 * default, and clear empties the widgets so the next getWidgetMap call rebuilds them.
 */
package pl.dorvovio.matrix.dataManagement.sectionManagement;

import android.content.Context;

import com.cyravia.m42mobile.R;
import com.brivivel.android.lib.common.utils.Log_OC;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.databaseManagement.DashboardDatabaseService;
import pl.dorvovio.matrix.dataManagement.interfaces.SectionSaveable;
import pl.dorvovio.matrix.dataManagement.interfaces.SectionSaveableService;
import pl.dorvovio.matrix.model.account.realmModel.Tab;
import pl.dorvovio.matrix.model.contacts.ContactsModel;
import pl.dorvovio.matrix.model.dashboard.ViewModel.DashboardSectionModel;
import pl.dorvovio.matrix.model.dashboard.Widget;
import pl.dorvovio.matrix.model.settings.Tabs;
import pl.dorvovio.matrix.services.support.SupportService;
import pl.dorvovio.matrix.view.activities.ActivityMediator;

public class DashboardSection implements SectionSaveable{

    /**
     * Accessors read through getSectionModel, so setSectionModel redirects them; save and load
     * pass this field directly.
     */
    private DashboardSectionModel sectionModel = new DashboardSectionModel();
    /**
     * Default persistence target. setSaveableService swaps it, and save and load use whichever
     * service is set when they are called.
     */
    private SectionSaveableService currentService = new DashboardDatabaseService();



    /**
     * An empty list counts as not built. Both ticket periods are reset to MONTH
     * and the full list is built. Otherwise only
     * the titles are refreshed, for example after a language change. Uses the activity from
     * ActivityMediator as the Context.
     */
    public List<Widget> getWidgetMap(){
        // The Context comes from the mediator, not from the caller, so the mediator must already
        // hold an activity; every title is resolved against that activity's resources.
        Context context = ActivityMediator.getInstance().getActivity();

        if(getSectionModel().getWidgetMap().isEmpty()){

            getSectionModel().setOpenTicketsPeriod(SupportService.TicketPeriod.MONTH);
            getSectionModel().setCloseTicketsPeriod(SupportService.TicketPeriod.MONTH);

            setupWidgetMap(context);
        }else{
            // No rebuild happens here, so permission or account changes take effect only after
            // clear empties the list.
            setTitles(context);
        }
        return getSectionModel().getWidgetMap();
    }

    /**
     * Overwrites each widget's title from its id and keeps the ids, the order and the boolean set
     * when the widget was built.
     */
    private void setTitles(Context context) {

        for(Widget widget:getSectionModel().getWidgetMap()){
            widget.setTitle(getTitle(widget.getId(),context));
        }
    }

    /**
     * Appends to the model's list without clearing it first. getWidgetMap calls this only when the
     * list is empty, so ids are not added twice.
     */
    private void setupWidgetMap(Context context) {

        // Tab permissions keyed by menu id.
        HashMap<Integer,Tab> permissions = AccountsService.getTabs();

        // When no tabs are stored, they are migrated for the service store account and read again
        // once.
        if(permissions==null) {
            AccountsService.migrateTabsForServiceStoreAccount(context);
            permissions = AccountsService.getTabs();
        }

        // A tab counts only if its entry exists and is allowed; a missing entry means no widgets
        // for that area. Example: a CATALOG entry that is present but not allowed makes
        // serviceCatalogFlag false, so ids 10 and 11 are skipped.
        boolean serviceDeskFlag = permissions.get(Tabs.SERVICE_DESK.getMenuId())!=null && permissions.get(Tabs.SERVICE_DESK.getMenuId()).isAllowed();
        boolean serviceCatalogFlag = permissions.get(Tabs.CATALOG.getMenuId())!=null && permissions.get(Tabs.CATALOG.getMenuId()).isAllowed();
        // Support and workplace widgets depend on whether the account exists, not on a tab
        // permission.
        boolean hasServiceStoreAccount = AccountsService.getServiceStoreAccount()!=null;
        boolean hasWorkspaceAccount = AccountsService.getWorkspaceAccount()!=null;
        Log_OC.i("DashboardSection","hasServiceStoreAccount: "+hasServiceStoreAccount + ", hasMyWorkspaceAccount: "+hasWorkspaceAccount);

        // add service desk widgets if serviceDeskFlag is set
        if(serviceDeskFlag) {
            // Service desk widgets use ids 0 to 6. Titles for ids 4 and 5 come from the ticket
            // periods, which getWidgetMap sets to MONTH before calling this method.
            getSectionModel().getWidgetMap().add(new Widget(0, false, getTitle(0,context)));
            getSectionModel().getWidgetMap().add(new Widget(1, false, getTitle(1,context)));
            getSectionModel().getWidgetMap().add(new Widget(2, false, getTitle(2,context)));
            getSectionModel().getWidgetMap().add(new Widget(3, false, getTitle(3,context)));
            getSectionModel().getWidgetMap().add(new Widget(4, false, getTitle(4,context)));
            getSectionModel().getWidgetMap().add(new Widget(5, false, getTitle(5,context)));
            getSectionModel().getWidgetMap().add(new Widget(6, false, getTitle(6,context)));
        }

        // add support widgets if hasServiceStoreAccount is set
        if(hasServiceStoreAccount) {
            // Support widgets use ids 7 to 9; only id 7 gets true as its second constructor
            // argument.
            getSectionModel().getWidgetMap().add(new Widget(7, true, getTitle(7,context)));
            getSectionModel().getWidgetMap().add(new Widget(8, false, getTitle(8,context)));
            getSectionModel().getWidgetMap().add(new Widget(9, false, getTitle(9,context)));
        }
        // add service catalog widgets if serviceCatalogFlag is set
        if(serviceCatalogFlag) {
            // Of the two catalog widgets, only id 11 gets true.
            getSectionModel().getWidgetMap().add(new Widget(10, false, getTitle(10,context)));
            getSectionModel().getWidgetMap().add(new Widget(11, true, getTitle(11,context)));
        }
        // add my workplace widgets if hasMyWorkspaceAccount is set
        if(hasWorkspaceAccount) {
            // The workplace area has one widget, id 12.
            getSectionModel().getWidgetMap().add(new Widget(12, true, getTitle(12,context)));
        }

        // Orders the list by Widget's own compareTo, so the display order is decided there and not
        // by the order of the add calls above.
        Collections.sort(getSectionModel().getWidgetMap());
    }

    /**
     * Changes only the period and the title of widget 4; data already fetched is left alone. If no
     * widget has id 4, nothing is retitled.
     */
    public void setOpenTicketsPeriod(SupportService.TicketPeriod openTicketsPeriod,Context context) {
        getSectionModel().setOpenTicketsPeriod(openTicketsPeriod);

        for(Widget w:getSectionModel().getWidgetMap()){
            if(w.getId() ==4)
                w.setTitle(getTitle(4,context));
        }
    }

    /**
     * Works like setOpenTicketsPeriod, but for the closed period and widget 5.
     */
    public void setCloseTicketsPeriod(SupportService.TicketPeriod closeTicketsPeriod,Context context) {
        getSectionModel().setCloseTicketsPeriod(closeTicketsPeriod);

        for(Widget w:getSectionModel().getWidgetMap()){
            if(w.getId() ==5)
                w.setTitle(getTitle(5,context));
        }
    }

    /**
     * Maps a widget id to its localized title. Ids outside 0 to 12 match no case and return null.
     */
    private String getTitle(int id,Context context){
        String title=null;
        switch (id){
            case 0:
                title=context.getResources().getString(R.string.tickets_by_status);
                break;
            case 1:
                title=context.getResources().getString(R.string.top_5_employees_with_open);
                break;
            case 2:
                title=context.getResources().getString(R.string.open_ticket_count);
                break;
            case 3:
                title=context.getResources().getString(R.string.tickets_in_the_last_7);
                break;
            case 4:
                // Uses the singular string when the period value is 1, otherwise the plural string
                // formatted with the value. Example: a period whose getValue() returns 7 gives the
                // plural string with 7 filled in, while a value of 1 gives the fixed one-day
                // string.
                title=getSectionModel().getOpenTicketsPeriod().getValue()==1 ? context.getResources().getString(R.string.new_incidents_in_the_last_day):context.getResources().getString(R.string.new_incidents_in_the_last_days,getSectionModel().getOpenTicketsPeriod().getValue());
                break;
            case 5:
                // Same rule as case 4, reading the closed tickets period.
                title=getSectionModel().getCloseTicketsPeriod().getValue()==1 ?context.getResources().getString(R.string.closed_incidents_in_the_last_day) :context.getResources().getString(R.string.closed_incidents_in_the_last_days,getSectionModel().getCloseTicketsPeriod().getValue());
                break;
            case 6:
                title=context.getResources().getString(R.string.tickets_sorted_by_urgency);
                break;
            case 7:
                title=context.getResources().getString(R.string.new_employees);
                break;
            case 8:
                title=context.getResources().getString(R.string.latest_news);
                break;
            case 9:
                title=context.getResources().getString(R.string.my_open_tickets);
                break;
            case 10:
                title=context.getResources().getString(R.string.last_added_services);
                break;
            case 11:
                title=context.getResources().getString(R.string.open_approvals);
                break;
            case 12:
                title=context.getResources().getString(R.string.mws_favorite_applications_title);
                break;
        }
        return title;
    }



    /**
     * With the widget list empty, the next getWidgetMap call rebuilds it. The text fields are
     * reset to empty strings, not null.
     */
    public void clear() {
        getSectionModel().getNewestEmployees().clear();
        getSectionModel().getWidgetMap().clear();
        getSectionModel().setTicketByStatus("");
        getSectionModel().setTicketsClose("");
        getSectionModel().setTicketsOpen("");
        getSectionModel().setTop5Employees("");
    }

    /**
     * save and load hand the whole model to the current service, which does the reading or
     * writing.
     */
    @Override
    public void save(Context context) {
        currentService.save(sectionModel,context);
    }

    @Override
    public void load(Context context) {
        currentService.load(sectionModel,context);
    }

    public DashboardSectionModel getSectionModel() {
        return sectionModel;
    }

    public void setSectionModel(DashboardSectionModel sectionModel) {
        this.sectionModel = sectionModel;
    }

    public List<ContactsModel> getNewestEmployees() {
        return sectionModel.getNewestEmployees();
    }

    public SectionSaveableService getSaveableService() {
        return currentService;
    }

    public void setSaveableService(SectionSaveableService currentService) {
        this.currentService = currentService;
    }

    /**
     * Replaces the model's widget list. getWidgetMap builds a new list only when the model's list
     * is empty.
     */
    public void setWidgetMap(List widgetMap) {
        getSectionModel().setWidgetMap(widgetMap);
    }

    @Override
    public boolean isLoadingOnProgress() {
        return getSectionModel().isLoadingOnProgress();
    }

    /**
     * Separate in-progress flags exist for the whole section and for each ticket query (all, open,
     * closed, by status), each stored on the model.
     */
    public boolean isLoadingOnProgressTicketsAll() {
        return getSectionModel().isLoadingOnProgressTicketsAll();
    }

    public void setLoadingOnProgressTicketsAll(boolean loadingOnProgressTicketsAll) {
        getSectionModel().setLoadingOnProgressTicketsAll(loadingOnProgressTicketsAll);
    }

    public void setLoadingOnProgressTicketsClose(boolean loadingOnProgressTicketsClose) {
        getSectionModel().setLoadingOnProgressTicketsClose(loadingOnProgressTicketsClose);
    }

    public void setLoadingOnProgressTicketsOpen(boolean loadingOnProgressTicketsOpen) {
        getSectionModel().setLoadingOnProgressTicketsOpen(loadingOnProgressTicketsOpen);
    }

    public boolean isLoadingOnProgressTicketsOpen() {
        return getSectionModel().isLoadingOnProgressTicketsOpen();
    }

    public boolean isLoadingOnProgressTicketsClose() {
        return getSectionModel().isLoadingOnProgressTicketsClose();
    }

    @Override
    public void setLoadingOnProgress(boolean loadingOnProgress) {
        getSectionModel().setLoadingOnProgress(loadingOnProgress);
    }

    public boolean isLoadingOnProgressTicketsByStatus() {
        return getSectionModel().isLoadingOnProgressTicketsByStatus();
    }

    public void setLoadingOnProgressTicketsByStatus(boolean loadingOnProgressTicketsByStatus) {
        getSectionModel().setLoadingOnProgressTicketsByStatus(loadingOnProgressTicketsByStatus);
    }
}
