/*
 * Builds dashboard widgets: each is a WidgetFragment shell holding a content fragment chosen by
 * numeric widget id, which also serves as the shell's WidgetInterface listener. The shell also
 * gets the widget's title and the service-desk flag fixed when the factory was created.
 */
package pl.dorvovio.matrix.view.fragments.dashboard;

import android.support.v4.app.Fragment;

import pl.dorvovio.matrix.model.dashboard.Widget;

class WidgetFactory {

    private static final int WIDGET_TICKETS_BY_STATUS = 0;
    private static final int WIDGET_TOP_5_EMPLOYEES = 1;
    private static final int WIDGET_OPEN_TICKET_COUNT = 2;
    private static final int WIDGET_TICKETS_IN_7_DAYS = 3;
    private static final int WIDGET_NEW_INCIDENTS_DAYS = 4;
    private static final int WIDGET_CLOSED_INCIDENTS_DAYS = 5;
    private static final int WIDGET_TICKETS_URGENCY = 6;


    /**
     * Set once per factory and copied into every shell it builds.
     */
    final private boolean isServiceDesk;

    WidgetFactory(boolean serviceDesk) {
        this.isServiceDesk = serviceDesk;
    }

    WidgetFragment getWidget(Widget widget) {

        WidgetFragment baseFragment = new WidgetFragment();

        Fragment fragment = getFragment(widget.getId());
        baseFragment.setFragment(fragment);
        // Every content fragment must implement WidgetInterface for this cast; for an unknown id
        // fragment is null, the cast passes, and the shell receives null for both content and
        // listener.
        baseFragment.setWidgetListener((WidgetFragment.WidgetInterface) fragment);
        baseFragment.setTitle(widget.getTitle());
        baseFragment.setIsServiceDesk(isServiceDesk);

        return baseFragment;
    }


    /**
     * Maps ids 0 to 12 to content fragments; ids 7 to 12 have no named constant, and any other id
     * returns null.
     */
    private Fragment getFragment(int id) {
        Fragment fragment;
        switch (id) {
            case WIDGET_TICKETS_BY_STATUS:
                fragment = new TicketsByStatusFragment();
                break;
            case WIDGET_TOP_5_EMPLOYEES:
                fragment = new Top5EmployeesFragment();
                break;
            case WIDGET_OPEN_TICKET_COUNT:
                fragment = new OpenTicketCountFragment();
                break;
            case WIDGET_TICKETS_IN_7_DAYS:
                fragment = new OpenIncidentsOn7DayFragment();
                break;
            case WIDGET_NEW_INCIDENTS_DAYS:
                fragment = new NewTicketsForDaysFragment();
                break;
            case WIDGET_CLOSED_INCIDENTS_DAYS:
                fragment = new CloseTicketsForDaysFragment();
                break;
            case WIDGET_TICKETS_URGENCY:
                fragment = new IncidentsByUrgencyFragment();
                break;
            case 7:
                fragment = new ContactsWidgetFragment();
                break;
            case 8:
                fragment = new NewsWidgetFragment();
                break;
            case 9:
                fragment = new MyOpenTicketsWidgetFragment();
                break;
            case 10:
                fragment = new ServicesWidgetFragment();
                break;
            case 11:
                fragment = new OpenApprovalsFragment();
                break;
            case 12:
                fragment = new MyWorkspaceFavoriteApplicationsWidgetFragment();
                break;
            default:
                fragment = null;
                break;
        }

        return fragment;
    }
}
