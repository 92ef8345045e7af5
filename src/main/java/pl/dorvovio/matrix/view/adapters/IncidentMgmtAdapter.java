/*
 * Shows service-desk incidents from the default Realm in a list. prepareData(Filter) or
 * searchFilter builds a query limited to the current account's userId, stores the result in
 * incidentsList and calls notifyDataSetChanged. After that, getCount and getItem read from that
 * result set instead of ArrayAdapter's own storage. getView binds each incident into a recycled
 * row holder: an escalation-coloured circle, a text pair that depends on whether the incident is
 * open, a status bar offset by a state-derived percentage, a contact photo and a popup menu of
 * actions. initListener wires each menu entry either to a background task or to a dialog fragment,
 * and every entry first runs a network check. A map from position to incident records selected
 * rows; while it is non-empty, rows show a selector badge and hide their menu.
 */
package pl.dorvovio.matrix.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.squareup.picasso.Picasso;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.model.service_desk.Filter;
import pl.dorvovio.matrix.model.supportArea.IncidentState;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.services.service_desk.IncidentAccept;
import pl.dorvovio.matrix.services.service_desk.IncidentEdit;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.pictureDownloader.PictureDownloader;
import pl.dorvovio.matrix.utils.search.SearchServiceDesk;
import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.controls.ripplelinearlayout.RippleLinearLayout;
import pl.dorvovio.matrix.view.fragments.service_desk.IncidentManagementFragment;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.IncidentCloseDialogFragment;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.IncidentForwardDialogFragment;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.IncidentMergeDialogFragment;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.IncidentPauseDialogFragment;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.IncidentReopenDialogFragment;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.IncidentReturnDialogFragment;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.IncidentTrackTimeDialogFragment;

/**
 * Array adapter whose data come from a Realm result set rather than the superclass's array. The
 * superclass and the context field both use the ActivityMediator activity, while the inflater uses
 * the constructor's context argument.
 */
public class IncidentMgmtAdapter extends ArrayAdapter<Incident> {
    /**
     * Layout resource inflated for each new row in getView.
     */
    private int resourceId;
    private Context context;
    private LayoutInflater inflater = null;
    private IncidentManagementFragment fragment;
    /**
     * Selected rows keyed by list position. The map is exposed through getSelectedItemsMap and
     * emptied by clearSelection, and any entry in it changes how every row is drawn.
     */
    private HashMap<Integer, Incident> selectedItemPosition = new HashMap<Integer, Incident>();
    /**
     * Result set that getCount and getItem read. It is null only until the constructor's
     * prepareData call, and each prepareData or searchFilter call replaces it as a whole.
     */
    private RealmResults<Incident> incidentsList;
    /**
     * Reset to null by clearSearchFilter.
     */
    public SearchServiceDesk searcher = null;
    List<Incident> searchFilteredListOfIncident;
    /**
     * Default Realm instance opened in the constructor and used for every query in this adapter.
     */
    private Realm realm;

    public IncidentMgmtAdapter(Context context, int incidentManagementItem,
                               Filter filter, IncidentManagementFragment fragment) {
        // The superclass receives the mediator's activity, not the context argument, so
        // getContext() returns that activity. The menu listeners rely on this when they cast it to
        // Activity and FragmentActivity.
        super(ActivityMediator.getInstance().getActivity(), incidentManagementItem);
        resourceId = incidentManagementItem;
        inflater = LayoutInflater.from(context);
        this.context = ActivityMediator.getInstance().getActivity();
        this.fragment = fragment;
        incidentsList = null;
        searchFilteredListOfIncident = new ArrayList<Incident>();
        // The Realm must be open before prepareData queries it. prepareData fills incidentsList,
        // so getCount works from the first layout pass.
        realm = Realm.getDefaultInstance();
        prepareData(filter);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Comes from incidentsList through the overridden getItem.
        final Incident incidentItem = getItem(position);
        IncidentMgmtHolder holder;
        final int currentPosition = position;
        // Row recycling. A new row is inflated once, and its views are looked up and kept in a
        // holder stored as the view's tag; a recycled row reuses that holder instead of searching
        // again.
        if (convertView == null) {
            holder = new IncidentMgmtHolder();
            convertView = inflater.inflate(resourceId, null);
            holder.ripple = (RippleLinearLayout) convertView.findViewById(R.id.ripple);
            holder.escalationIcon = (ImageView) convertView.findViewById(R.id.escalation_icon);
            holder.title = (TextView) convertView.findViewById(R.id.ticket_number);
            holder.priorityOrReason = (TextView) convertView.findViewById(R.id.priority_or_reason);
            holder.priorityOrReasonLabel = (TextView) convertView.findViewById(
                    R.id.priority_or_reason_label);
            holder.responsible = (TextView) convertView.findViewById(R.id.responsible);
            holder.createdOrClosed = (TextView) convertView.findViewById(R.id.created_or_closed);
            holder.createdOrClosedLabel = (TextView) convertView
                    .findViewById(R.id.created_or_closed_label);
            holder.user = (TextView) convertView.findViewById(R.id.user);
            // The status view is only looked up on tablets, so the field stays null elsewhere. The
            // same check guards its setText call further down.
            if (Tools.isTablet(fragment.getActivity()))
                holder.status = (TextView) convertView.findViewById(R.id.status);
            holder.contactImage = (ImageView) convertView.findViewById(R.id.contact_image);
            holder.contactSelector = (ImageView) convertView.findViewById(R.id.selector);
            holder.statusProgress = (ImageView) convertView.findViewById(R.id.status_value);
            holder.statusProgressBackground = (ImageView) convertView
                    .findViewById(R.id.status_background);
            holder.popupMenu = (RelativeLayout) convertView.findViewById(R.id.popup_menu);
            convertView.setTag(holder);
        } else {
            holder = (IncidentMgmtHolder) convertView.getTag();
        }

        // The circle colour follows the escalation priority; see getColouredCircle.
        holder.escalationIcon.setBackground(getColouredCircle(incidentItem));

        // Every field is set on each bind, because a recycled row still holds the previous
        // incident's values.
        holder.title.setText("[" + incidentItem.getTicketNumber() + "] " + incidentItem.getSubject());
        holder.ripple.setEffectColor(Tools.getThemeColor(context, 50));

        // Open incidents show priority and creation date; any other incident shows the reason and
        // closing date in the same two label/value pairs.
        if (incidentItem.isOpen()) {
            holder.priorityOrReasonLabel.setText(getContext().getResources().getString(
                    R.string.priority_with_colon));
            holder.priorityOrReason.setText(incidentItem.getPriorityString());
            holder.createdOrClosedLabel.setText(getContext().getResources().getString(
                    R.string.created));
            holder.createdOrClosed.setText(Tools.getDateFromTimeStamp(incidentItem
                    .getCreatedDateString()));
        } else {
            holder.priorityOrReasonLabel.setText(getContext().getResources().getString(
                    R.string.reason));
            holder.priorityOrReason.setText(incidentItem.getReasonString());
            holder.createdOrClosedLabel.setText(getContext().getResources().getString(
                    R.string.closed));
            holder.createdOrClosed.setText(Tools.getDateFromTimeStamp(incidentItem
                    .getClosedDataString()));
        }

        // An empty responsible user name falls back to the responsible role. getResponsibleUser
        // must not return null, since isEmpty is called on its result.
        if (!incidentItem.getResponsibleUser().isEmpty())
            holder.responsible.setText(incidentItem.getResponsibleUser());
        else
            holder.responsible.setText(incidentItem.getResponsibleRole());
        holder.user.setText(incidentItem.getUserFullName());
        if(Tools.isTablet(fragment.getActivity()))
            holder.status.setText(incidentItem.getStateString());

        // The status marker is a copy of its current params with a left margin set to a percentage
        // of its own width. For example, state 202 gives 80, so a width of 200 px gives a margin
        // of 80 * 200 / 100 = 160. Multiplying before dividing keeps integer precision.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(holder.statusProgress
                .getLayoutParams());
        int margin = getStatusProgress(incidentItem.getState()) * layoutParams.width / 100;
        layoutParams.setMargins(margin, 0, 0, 0);
        holder.statusProgress.setLayoutParams(layoutParams);
        holder.statusProgressBackground
                .setBackground(new ColorDrawable(Tools.getThemeColor(context, 100)));

        // Fallback avatar, used both for selected rows and when no photo is available.
        int placeHolder = R.drawable.contacts_empty_usermale_rounded;
        // A selected row gets the placeholder avatar and the checked badge. Any other row has a
        // transparent colour loaded into the selector, so a recycled row loses its badge. The
        // photo step below runs in both cases and may replace the avatar again.
        if (selectedItemPosition.containsKey(currentPosition)) {
            Picasso.with(context).load(placeHolder).fit().centerInside().into(holder.contactImage);
            holder.contactSelector.setImageDrawable(getSelectorIcon());
        } else {
            Picasso.with(context).load(android.R.color.transparent).fit().centerInside().into(holder.contactSelector);
        }

        // A non-null, non-empty photo reference is fetched as a round thumbnail, with the
        // placeholder passed along. Otherwise Picasso draws the placeholder directly.
        if (incidentItem.getUserPhoto() != null && !incidentItem.getUserPhoto().isEmpty())
            new PictureDownloader.Builder(incidentItem.getUserPhoto(),
                holder.contactImage, placeHolder).thumb(true).round(true).buildAndStart();
        else
            Picasso.with(context).load(placeHolder).fit().centerInside()
                    .into(holder.contactImage);

        RelativeLayout popup = holder.popupMenu;
        // A new PopupMenu is built and its listeners attached on each bind, anchored to the row's
        // menu area. This way the actions always refer to the incident this row currently shows,
        // not the one it showed before recycling.
        final PopupMenu menu = new PopupMenu(getContext(), popup);
        menu.inflate(R.menu.service_desk_inc_mgmt_detail_menu);
        initListener(menu.getMenu(), incidentItem);
        // While any row is selected, every row hides its menu. When the selection is empty, the
        // click listener is attached again.
        if (selectedItemPosition.size() > 0) {
            holder.popupMenu.setVisibility(View.GONE);
        } else {
            holder.popupMenu.setVisibility(View.VISIBLE);
            holder.popupMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.show();
                }
            });
        }
        return convertView;
    }

    /**
     * Turns a raw state code into a status-bar percentage: 201 gives 40, 202 gives 80, 203 gives
     * 0, 204 gives 100, 205 gives 50, and any other code gives 20.
     */
    private int getStatusProgress(int state) {
        int value = 0;
        switch (state) {
            case 201:
                value = 40;
                break;
            case 202:
                value = 80;
                break;
            case 203:
                value = 0;
                break;
            case 204:
                value = 100;
                break;
            case 205:
                value = 50;
                break;
            default:
                value = 20;
                break;
        }
        return value;
    }

    /**
     * The count comes from incidentsList, so ArrayAdapter's internal array is never consulted.
     * incidentsList must be set before the list view asks for the count.
     */
    @Override
    public int getCount() {
        return incidentsList.size();
    }

    /**
     * Rebuilds incidentsList from a Filter. All conditions go onto one query, so they combine with
     * AND, starting from the current account's userId. Numeric filters equal to 0 and object
     * filters that are null are skipped. filterByState and filterByUrgency must not be null,
     * because intValue is called on them.
     */
    public void prepareData(Filter filter) {
        String userId = AccountsService.setCurrentUser().getUserId();
        RealmQuery<Incident> query = realm.where(Incident.class).equalTo("userId", userId);

        // Open-only removes incidents whose state equals the closed state value.
        if (filter.isShowOnlyOpenIncidents()) {
            query.notEqualTo("state", IncidentState.CLOSED.getValue());
        }

        // Compares the user field with the account id. A contact filter on the same field can be
        // added as well, and then both must match.
        if (filter.isShowOnlyMyIncidents()) {
            query.equalTo("user", userId);
        }

        if (filter.getFilterByState().intValue() != 0) {
            query.equalTo("state", filter.getFilterByState());
        }

        if (filter.getFilterByContact() != null) {
            query.equalTo("user", filter.getFilterByContact());
        }

        if (filter.getFilterByContactName() != null) {
            query.equalTo("userFullName", filter.getFilterByContactName());
        }

        if (filter.getFilterByUrgency().intValue() != 0) {
            query.equalTo("urgency", filter.getFilterByUrgency());
        }

        // A strict comparison, so an incident created exactly at the given timestamp is left out.
        if (filter.getCreateDateAfter() != null) {
            query.greaterThan("createdDate", filter.getCreateDateAfter().longValue());
        }

        // Date sorting shows the newest first. The escalation and contact sorts use createdDate
        // descending to break ties. With no sort set, the result is also newest first.
        if (filter.getSortBy() != null)
            switch (filter.getSortBy()) {
                case DATE:
                    incidentsList = query.findAllSorted("createdDate", Sort.DESCENDING);
                    break;
                case ESCALATION:
                    incidentsList = query.findAllSorted("escalationState", Sort.DESCENDING,
                            "createdDate", Sort.DESCENDING);
                    break;
                case CONTACT_PERSON:
                    incidentsList = query.findAllSorted("userFullName", Sort.ASCENDING,
                            "createdDate", Sort.DESCENDING);
                    break;
            }
        else
            incidentsList = query.findAllSorted("createdDate", Sort.DESCENDING);

        // Makes the list rebind its rows from the new result set.
        notifyDataSetChanged();
    }

    /**
     * The string overload only delegates to searchFilter, which replaces any Filter-based result.
     */
    public void prepareData(String searchFilter) {
        searchFilter(searchFilter);
    }

    /**
     * Reads directly from the Realm results, so position must be below getCount.
     */
    @Override
    public Incident getItem(int position) {
        return incidentsList.get(position);
    }

    /**
     * Sets visibility and click handlers on the detail menu for one incident. Every menu id looked
     * up here must exist in the menu resource, because each result is used without a null check.
     * Refresh and attachments are always hidden. Open incidents hide reopen, and other incidents
     * keep only reopen and track time among the support actions.
     */
    private void initListener(Menu menu, final Incident incident) {
        MenuItem reload = menu.findItem(R.id.refresh_incident);
        MenuItem attachments = menu.findItem(R.id.attachments_icon);
        final MenuItem accept = menu.findItem(R.id.support_accept);
        final MenuItem forward = menu.findItem(R.id.support_forward);
        final MenuItem pause = menu.findItem(R.id.support_pause);
        final MenuItem edit = menu.findItem(R.id.support_edit);
        final MenuItem merge = menu.findItem(R.id.support_merge);
        final MenuItem reopen = menu.findItem(R.id.support_reopen);
        final MenuItem tracktime = menu.findItem(R.id.support_tracktime);
        final MenuItem close = menu.findItem(R.id.support_close);
        final MenuItem returnItem = menu.findItem(R.id.support_return);

        reload.setVisible(false);
        attachments.setVisible(false);

        if (incident.isOpen())
            reopen.setVisible(false);
        else {
            accept.setVisible(false);
            forward.setVisible(false);
            pause.setVisible(false);
            edit.setVisible(false);
            merge.setVisible(false);
            close.setVisible(false);
            returnItem.setVisible(false);
        }

        // This check runs after the open/closed branch, so for the on-hold state it hides pause
        // whether the incident is open or closed.
        if (incident.getState() == IncidentState.ONHOLD.getValue())
            pause.setVisible(false);

        // Accept runs IncidentAccept on the shared thread-pool executor instead of AsyncTask's
        // default serial queue. Its single parameter is a one-element array holding the object id.
        accept.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each action runs only when checkConnection returns true; otherwise the click
                // does nothing.
                if (NetworkConnectionHelper.checkConnection(fragment.getActivity(), true)) {
                    IncidentAccept incidentAccept = new IncidentAccept((Activity) getContext());
                    incidentAccept.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new String[][]{
                                    {incident.getObjectId()}
                            });
                }
                // Returning false leaves the click unconsumed under the MenuItem listener
                // contract, and every handler here does the same.
                return false;
            }
        });

        // The dialog actions share one pattern: take the support fragment manager, build the
        // dialog from a one-element id array and a tablet flag, then show it under a fixed tag.
        forward.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (NetworkConnectionHelper.checkConnection(fragment.getActivity(), true)) {
                    FragmentManager fm = ((FragmentActivity) getContext())
                            .getSupportFragmentManager();
                    IncidentForwardDialogFragment dialogFragment;
                    // The two branches differ only in the boolean, which is the result of
                    // Tools.isTablet.
                    if (Tools.isTablet((Activity) getContext())) {
                        dialogFragment = IncidentForwardDialogFragment.getInstance(
                                new String[] {
                                        incident.getObjectId()
                                }, true);
                    } else {
                        dialogFragment = IncidentForwardDialogFragment.getInstance(
                                new String[] {
                                        incident.getObjectId()
                                }, false);
                    }
                    dialogFragment.show(fm, "Forward");
                }
                return false;
            }
        });

        // Pause opens its dialog under the tag "Pause". The entry is already hidden for closed
        // incidents and for the on-hold state.
        pause.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (NetworkConnectionHelper.checkConnection(fragment.getActivity(), true)) {
                    FragmentManager fm = ((FragmentActivity) getContext())
                            .getSupportFragmentManager();
                    IncidentPauseDialogFragment dialogFragment;
                    if (Tools.isTablet((Activity) getContext())) {
                        dialogFragment = IncidentPauseDialogFragment.getInstance(new String[] {
                                incident.getObjectId()
                        }, true);
                    } else {
                        dialogFragment = IncidentPauseDialogFragment.getInstance(new String[] {
                                incident.getObjectId()
                        }, false);
                    }
                    dialogFragment.show(fm, "Pause");
                }
                return false;
            }
        });

        // Edit, like accept, starts a background task on the thread pool instead of opening a
        // dialog.
        edit.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (NetworkConnectionHelper.checkConnection(fragment.getActivity(), true)) {
                    IncidentEdit incidentEdit = new IncidentEdit((Activity) getContext());
                    incidentEdit.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][]{
                            {incident.getObjectId()}
                    });
                }
                return false;
            }
        });

        // Merge dialog for this single incident id, shown under the tag "Merge".
        merge.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (NetworkConnectionHelper.checkConnection(fragment.getActivity(), true)) {
                    FragmentManager fm = ((FragmentActivity) getContext())
                            .getSupportFragmentManager();
                    IncidentMergeDialogFragment dialogFragment;
                    if (Tools.isTablet((Activity) getContext())) {
                        dialogFragment = IncidentMergeDialogFragment.getInstance(new String[] {
                                incident.getObjectId()
                        }, true);
                    } else {
                        dialogFragment = IncidentMergeDialogFragment.getInstance(new String[] {
                                incident.getObjectId()
                        }, false);
                    }
                    dialogFragment.show(fm, "Merge");
                }
                return false;
            }
        });

        // Reopen is the only action visible solely for incidents that are not open.
        reopen.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (NetworkConnectionHelper.checkConnection(fragment.getActivity(), true)) {
                    FragmentManager fm = ((FragmentActivity) getContext())
                            .getSupportFragmentManager();
                    IncidentReopenDialogFragment dialogFragment;
                    if (Tools.isTablet((Activity) getContext())) {
                        dialogFragment = IncidentReopenDialogFragment.getInstance(new String[] {
                                incident.getObjectId()
                        }, true);
                    } else {
                        dialogFragment = IncidentReopenDialogFragment.getInstance(new String[] {
                                incident.getObjectId()
                        }, false);
                    }
                    dialogFragment.show(fm, "Reopen");
                }
                return false;
            }
        });

        // Track time is not hidden by either branch of the open/closed check, so it is offered for
        // every incident.
        tracktime.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (NetworkConnectionHelper.checkConnection(fragment.getActivity(), true)) {
                    FragmentManager fm = ((FragmentActivity) getContext())
                            .getSupportFragmentManager();
                    IncidentTrackTimeDialogFragment dialogFragment;
                    if (Tools.isTablet((Activity) getContext())) {
                        dialogFragment = IncidentTrackTimeDialogFragment.getInstance(
                                new String[] {
                                        incident.getObjectId()
                                }, true);
                    } else {
                        dialogFragment = IncidentTrackTimeDialogFragment.getInstance(
                                new String[] {
                                        incident.getObjectId()
                                }, false);
                    }
                    dialogFragment.show(fm, "TrackTime");
                }
                return false;
            }
        });

        // Close dialog, offered only while the incident is open.
        close.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (NetworkConnectionHelper.checkConnection(fragment.getActivity(), true)) {
                    FragmentManager fm = ((FragmentActivity) getContext())
                            .getSupportFragmentManager();
                    IncidentCloseDialogFragment dialogFragment;
                    if (Tools.isTablet((Activity) getContext())) {
                        dialogFragment = IncidentCloseDialogFragment.getInstance(new String[] {
                                incident.getObjectId()
                        }, true);
                    } else {
                        dialogFragment = IncidentCloseDialogFragment.getInstance(new String[] {
                                incident.getObjectId()
                        }, false);
                    }
                    dialogFragment.show(fm, "Close");
                }
                return false;
            }
        });

        returnItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (NetworkConnectionHelper.checkConnection(fragment.getActivity(), true)) {
                    // Unlike the other handlers, this one takes the fragment manager from the
                    // fragment's context instead of the adapter's.
                    FragmentManager fm = ((FragmentActivity) fragment.getContext())
                            .getSupportFragmentManager();
                    IncidentReturnDialogFragment dialogFragment;
                    if (Tools.isTablet((Activity) getContext())) {
                        dialogFragment = IncidentReturnDialogFragment.getInstance(new String[] {
                                incident.getObjectId()
                        }, true);
                    } else {
                        dialogFragment = IncidentReturnDialogFragment.getInstance(new String[] {
                                incident.getObjectId()
                        }, false);
                    }
                    dialogFragment.show(fm, "Return");
                }
                return false;
            }
        });

    }

    /**
     * Replaces incidentsList with a text search and ignores every Filter setting. A row matches if
     * its subject contains the text, ignoring case, or if its ticket number contains it with
     * Realm's default case-sensitive match. userId is repeated on both sides of or() so that each
     * alternative is limited to the current account. Results are newest first.
     */
    public synchronized void searchFilter(String filter) {
        String userId = AccountsService.setCurrentUser().getUserId();

        incidentsList = realm.where(Incident.class)
                .equalTo("userId", userId)
                .contains("subject", filter, Case.INSENSITIVE)
                .or()
                .equalTo("userId", userId)
                .contains("ticketNumber", filter)
                .findAllSorted("createdDate", Sort.DESCENDING);
        notifyDataSetChanged();
    }

    /**
     * Drops the searcher reference and reloads with a newly constructed Filter, so that Filter's
     * default settings decide what is shown.
     */
    public synchronized void clearSearchFilter() {
        searcher = null;
        prepareData(new Filter());
    }

    /**
     * Escalation NORMAL, MEDIUM and HIGH map to green, yellow and red colour resources; any other
     * value gets light gray. The resource is read as a string and parsed, so it must be in a form
     * Color.parseColor accepts, such as #RRGGBB. Each call creates a new drawable, so rows do not
     * share paint state.
     */
    public ShapeDrawable getColouredCircle(Incident incidentItem) {
        ShapeDrawable oval = new ShapeDrawable(new OvalShape());
        String color;
        switch (incidentItem.getEscalationPriority()) {
            case NORMAL:
                color = context.getResources().getString(R.color.m42_green);
                break;
            case MEDIUM:
                color = context.getResources().getString(R.color.m42_yellow);
                break;
            case HIGH:
                color = context.getResources().getString(R.color.m42_red);
                break;
            default:
                color = context.getResources().getString(R.color.m42_light_gray);
                break;
        }
        oval.getPaint().setColor(Color.parseColor(color));
        return oval;
    }

    /**
     * LayerDrawable draws layers in array order: the theme-coloured oval goes underneath and the
     * checkbox image on top.
     */
    private Drawable getSelectorIcon() {
        int color = Tools.getThemeColor(context, 100);
        ShapeDrawable oval = new ShapeDrawable(new OvalShape());
        oval.getPaint().setColor(color);
        Drawable[] layers = new Drawable[2];
        layers[0] = oval;
        layers[1] = context.getResources().getDrawable(R.drawable.checkbox_selected);
        return new LayerDrawable(layers);
    }

    /**
     * Notifies only when something was actually selected, so an empty clear causes no redraw.
     * After a clear, rows show their menus again.
     */
    public void clearSelection() {
        if (!selectedItemPosition.isEmpty()) {
            selectedItemPosition.clear();
            notifyDataSetChanged();
        }
    }

    public int getSelectedCount() {
        return selectedItemPosition.size();
    }

    /**
     * Returns the field itself, not a copy. A caller's changes affect later binds, but the rows
     * only redraw after notifyDataSetChanged.
     */
    public HashMap<Integer, Incident> getSelectedItemsMap() {
        return selectedItemPosition;
    }

    /**
     * Per-row cache of view lookups kept in the row's tag. status stays null on devices that are
     * not tablets.
     */
    class IncidentMgmtHolder {
        RippleLinearLayout ripple = null;
        ImageView escalationIcon = null;
        TextView title = null;
        TextView priorityOrReasonLabel = null;
        TextView priorityOrReason = null;
        TextView responsible = null;
        TextView createdOrClosedLabel = null;
        TextView createdOrClosed = null;
        TextView user = null;
        TextView status = null;
        ImageView contactImage = null;
        ImageView contactSelector = null;
        ImageView statusProgress = null;
        ImageView statusProgressBackground = null;
        RelativeLayout popupMenu = null;
    }

}
