/*
 * Child page of a filter screen for choosing the incident state in the current filter settings.
 * The states arrive through a constructor argument. If the system recreates the page through the
 * no-argument constructor, that list is null and the page pops itself. It takes over the parent's
 * header: back closes the page, save and search are hidden, and the done button becomes Remove,
 * which clears the state filter. Tapping a state stores its value and localized name, and choosing
 * CLOSED also turns off the open-only setting. The static getStateName overloads map an
 * IncidentState, or a numeric id from 200 to 205, to a string resource.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.incident_management.filter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.supportArea.IncidentState;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.adapters.ServiceDeskIncidentMgmtFilterStateAdapter;

/**
 * The lint check is suppressed because the page is normally built through the constructor that
 * takes the state list.
 */
@SuppressLint("ValidFragment")
public class IncidentFilterStateFragment extends Fragment {

    private ListView stateList = null;

    /* Controls on parent fragment */
    private LinearLayout back = null;
    private TextView remove = null;
    private ImageView searchToggle = null;

    private ServiceDeskIncidentMgmtFilterStateAdapter adapter = null;

    private List<IncidentState> incidentStates = null;

    /**
     * The system uses the no-argument constructor when it recreates the fragment, which leaves
     * incidentStates null.
     */
    public IncidentFilterStateFragment() { }

    public IncidentFilterStateFragment(List<IncidentState> incidentStates)
    {
        this.incidentStates = incidentStates;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore) the list has lost its entries, which are
        // not kept in its saved state: it closes back to the page that opened it.
        if (incidentStates == null) {
            // Unlike backAction, this pops without first checking the back stack count.
            getParentFragment().getChildFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.service_desk_inc_mgmt_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        View parent = getParentFragment().getView();

        // Back button
        back = (LinearLayout) parent.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backAction();
            }
        });

        // Hidden save button
        TextView save = (TextView) parent.findViewById(R.id.save_button);
        save.setVisibility(View.GONE);

        // Remove button
        remove = (TextView) parent.findViewById(R.id.done_button);
        // The parent's done button is reused as Remove for this page.
        remove.setText(getResources().getString(R.string.remove));
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TODO: odstranit přiřazený stav v kolekci výběrových stavů
                DataContext.serviceDesk.getCurrentFilterSettings().setFilterByState(null);
                // The state value and its name are cleared together, so the filter never keeps a
                // name without a state.
                DataContext.serviceDesk.getCurrentFilterSettings().setFilterByStateName(null);
                backAction();
            }
        });

        // Fill list
        stateList = (ListView) view.findViewById(R.id.list);
        stateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // TODO: přidat stav do kolekci výběrových stavů
                DataContext.serviceDesk.getCurrentFilterSettings().setFilterByState(adapter.getItem(i).getValue());
                // The shown name comes from the enum overload of getStateName, using the activity
                // as context.
                DataContext.serviceDesk.getCurrentFilterSettings().setFilterByStateName(getStateName(getActivity(), adapter.getItem(i)));
                // Closed incidents are outside the open-only view, so the flag is cleared to keep
                // the two settings consistent.
                if(adapter.getItem(i).equals(IncidentState.CLOSED)) {
                    DataContext.serviceDesk.getCurrentFilterSettings().setShowOnlyOpenIncidents(false);
                }
                // Every pick, like Remove, closes the page right away.
                backAction();
            }
        });

        // Hide search button
        searchToggle = (ImageView) parent.findViewById(R.id.search_toggle);
        searchToggle.setVisibility(View.GONE);

        adapter = new ServiceDeskIncidentMgmtFilterStateAdapter(getActivity(), -1, incidentStates);

        stateList.setAdapter(adapter);
    }

    /**
     * Pops only when the parent's child back stack has entries. With none, only the keyboard is
     * hidden.
     */
    private void backAction() {
        if(getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragment().getChildFragmentManager().popBackStack();
        }

        Tools.hideKeyboard(getView());
    }

    /**
     * Returns null for any value without a case. A null argument throws NullPointerException, as
     * switch does on a null enum.
     */
    public static String getStateName(Context context, IncidentState incidentState) {
        String stateName = null;

        switch (incidentState) {
            case ACCEPTED:
                stateName = context.getResources().getString(R.string.state_accepted);
                break;
            case ASSIGNED:
                stateName = context.getResources().getString(R.string.state_assigned);
                break;
            case CLOSED:
                stateName = context.getResources().getString(R.string.state_closed);
                break;
            case INPROGRESS:
                stateName = context.getResources().getString(R.string.state_inprogress);
                break;
            case NEW:
                stateName = context.getResources().getString(R.string.state_new);
                break;
            case ONHOLD:
                stateName = context.getResources().getString(R.string.state_onhold);
                break;
        }

        return stateName;
    }

    /**
     * Maps 200 to new, 201 to assigned, 202 to in progress, 203 to on hold, 204 to closed and 205
     * to accepted, so 204 gives state_closed. Any other id gives null, and a null Integer throws
     * NullPointerException when it is unboxed for the switch.
     */
    public static String getStateName(Context context, Integer incidentStateId) {
        String stateName = null;

        switch (incidentStateId) {
            case 200:
                stateName = context.getResources().getString(R.string.state_new);
                break;
            case 201:
                stateName = context.getResources().getString(R.string.state_assigned);
                break;
            case 202:
                stateName = context.getResources().getString(R.string.state_inprogress);
                break;
            case 203:
                stateName = context.getResources().getString(R.string.state_onhold);
                break;
            case 204:
                stateName = context.getResources().getString(R.string.state_closed);
                break;
            case 205:
                stateName = context.getResources().getString(R.string.state_accepted);
                break;
        }

        return stateName;
    }
}
