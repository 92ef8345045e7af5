/*
 * Shows a searchable list of services inside a parent fragment and stores the pick in a static
 * service field of a dialog fragment, chosen by the service type and the newIncident flag. As with
 * the reason list, it takes over the parent's back, done and search-toggle views. Done is
 * relabelled as remove and clears the affected or reported selection. Each exit hides the search
 * toggle and pops the parent's child back stack.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.incident_management;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.List;

import pl.dorvovio.matrix.model.service_desk.AffectedAndReportedService;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.adapters.SupportIncidentManagementServicesAdapter;

/**
 * The mode and the list arrive only through the argument constructor, so a system rebuild through
 * the empty constructor leaves both unset; the matching lint warning is silenced.
 */
@SuppressLint("ValidFragment")
public class IncidentServicesFragment extends Fragment {
    /**
     * The type picks the target field: AFFECTED and REPORTED each have their own field, while
     * ACTUALLY writes an affected-service field.
     */
    public enum ServiceType{
        AFFECTED, REPORTED, ACTUALLY
    }
    private ListView servicesList = null;
    private LinearLayout back = null;
    private TextView cancel = null;
    private ImageView searchToggle = null;
    private View searchBar;
    private MaterialEditText searchET = null;
    private SupportIncidentManagementServicesAdapter adapter = null;
    /**
     * Stays null when the no-argument constructor is used.
     */
    List<AffectedAndReportedService> serviceList = null;

    /**
     * Read inside the click listeners at tap time, so setNewIncident only has to be called before
     * the user taps.
     */
    private boolean newIncident = false;

    private ServiceType serviceType;

    public IncidentServicesFragment() { }

    public IncidentServicesFragment(ServiceType serviceType, List<AffectedAndReportedService> services){
        this.serviceType = serviceType;
        this.serviceList = services;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore) the list has lost its mode, which is
        // not kept in its saved state: it closes back to the page that opened it.
        if (serviceType == null) {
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
        back = (LinearLayout) parent.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchToggle.setVisibility(View.GONE);
                backAction();
            }
        });
        cancel = (TextView) parent.findViewById(R.id.done_button);
        // The label is set once, when the view is created.
        cancel.setText(getResources().getString(R.string.remove));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, with newIncident true and AFFECTED, only
                // NewIncidentDialogFragment.affectedService is nulled; ACTUALLY matches no branch,
                // so done just closes the list.
                if(newIncident){
                    if(serviceType == ServiceType.AFFECTED) {
                        NewIncidentDialogFragment.affectedService = null;
                    }
                    if(serviceType == ServiceType.REPORTED){
                        NewIncidentDialogFragment.reportedService = null;
                    }
                } else {
                    if(serviceType == ServiceType.AFFECTED) {
                        IncidentModifyUserDataDialogFragment.affectedService = null;
                    }
                    if(serviceType == ServiceType.REPORTED){
                        IncidentModifyUserDataDialogFragment.reportedService = null;
                    }
                }
                searchToggle.setVisibility(View.GONE);
                backAction();
            }
        });
        servicesList = (ListView) view.findViewById(R.id.list);
        servicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchToggle.setVisibility(View.GONE);
                // Using == on the enum means a null type matches no branch, and the list simply
                // closes.
                if(newIncident){
                    if(serviceType == ServiceType.AFFECTED) {
                        NewIncidentDialogFragment.affectedService = adapter.getItem(position);
                    }
                    if(serviceType == ServiceType.REPORTED){
                        NewIncidentDialogFragment.reportedService = adapter.getItem(position);
                    }
                    // For a new incident, ACTUALLY fills the same field that AFFECTED does.
                    if(serviceType == ServiceType.ACTUALLY){
                        NewIncidentDialogFragment.affectedService = adapter.getItem(position);
                    }
                } else {
                    if(serviceType == ServiceType.AFFECTED) {
                        IncidentModifyUserDataDialogFragment.affectedService = adapter.getItem(position);
                    }
                    if(serviceType == ServiceType.REPORTED){
                        IncidentModifyUserDataDialogFragment.reportedService = adapter.getItem(position);
                    }
                    // Otherwise, ACTUALLY goes to the close dialog rather than the user-data
                    // dialog.
                    if(serviceType == ServiceType.ACTUALLY){
                        IncidentCloseDialogFragment.affectedService = adapter.getItem(position);
                    }
                }
                backAction();
            }
        });

        searchBar = view.findViewById(R.id.searchbar);
        searchToggle = (ImageView) parent.findViewById(R.id.search_toggle);
        searchToggle.setVisibility(View.VISIBLE);
        searchToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the search bar with the keyboard, or hides both; searchET is assigned
                // below, before any click can arrive.
                if (searchBar.getVisibility() == View.GONE) {
                    searchBar.setVisibility(View.VISIBLE);
                    Tools.showKeyboard(getActivity(), searchET);
                } else {
                    searchBar.setVisibility(View.GONE);
                    Tools.hideKeyboard(getView());
                }
            }
        });

        searchET = (MaterialEditText) view.findViewById(R.id.service_search_et);
        searchET.setPrimaryColor(Tools.getThemeColor(getActivity(), 100));
        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter is only created at the end of this method, so text changes before
                // then are ignored.
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        RelativeLayout cancelSearch = (RelativeLayout) view.findViewById(R.id.cancel_search);
        cancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty text reaches the watcher and refilters the adapter with an empty
                // constraint.
                searchET.setText("");
                searchBar.setVisibility(View.GONE);
                Tools.hideKeyboard(getView());
            }
        });
        adapter = new SupportIncidentManagementServicesAdapter(getActivity(), -1, serviceList);
        servicesList.setAdapter(adapter);
    }

    /**
     * If the parent's child back stack is empty, nothing is popped; the keyboard is hidden either
     * way.
     */
    private void backAction() {
        if (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragment().getChildFragmentManager().popBackStack();
        }
        Tools.hideKeyboard(getView());
    }

    public boolean isNewIncident() {
        return newIncident;
    }

    public void setNewIncident(boolean newIncident) {
        this.newIncident = newIncident;
    }
}
