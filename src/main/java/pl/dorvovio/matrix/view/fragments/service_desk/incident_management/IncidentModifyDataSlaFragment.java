/*
 * Shows a searchable list of ServiceLevelAgreement values as a child page of a parent fragment and
 * writes the chosen SLA into a static field of one of two dialogs. The newIncident flag picks
 * NewIncidentDialogFragment.sla when true and IncidentModifyDataDialogFragment.sla when false,
 * both for row taps and for the remove button, which sets the chosen field to null. It takes over
 * the parent's back, done and search-toggle views, shows the toggle while open and hides it on
 * every exit. Leaving goes through backAction, which pops the parent's child back stack and hides
 * the keyboard.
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

import pl.dorvovio.matrix.model.service_desk.ServiceLevelAgreement;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.adapters.SupportIncidentManagementSLAAdapter;

/**
 * This fragment contains the SLA list. The selection is stored in {@link NewIncidentDialogFragment}
 * or {@link IncidentModifyDataDialogFragment}.
 */

@SuppressLint("ValidFragment")
public class IncidentModifyDataSlaFragment extends Fragment {
    private View searchBar = null;
    private ListView slaList = null;
    private LinearLayout back = null;
    private TextView cancel = null;
    private ImageView searchToggle = null;
    private MaterialEditText searchET = null;
    private SupportIncidentManagementSLAAdapter adapter = null;
    /**
     * Set only by the one-argument constructor. When it is null, onCreate pops this page.
     */
    private List<ServiceLevelAgreement> serviceLevelAgreements = null;
    /**
     * False by default, so an untouched instance writes to IncidentModifyDataDialogFragment.
     */
    private boolean newIncident = false;

    /**
     * The framework uses this constructor when it recreates the fragment. Such an instance has no
     * SLA list.
     */
    public IncidentModifyDataSlaFragment() { }

    /**
     * This is the constructor method.
     * @param serviceLevelAgreements The list from parent fragment that need to be displayed.
     */
    public IncidentModifyDataSlaFragment(List<ServiceLevelAgreement> serviceLevelAgreements) {
        this.serviceLevelAgreements = serviceLevelAgreements;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore) the list has lost its entries, which are
        // not kept in its saved state: it closes back to the page that opened it.
        if (serviceLevelAgreements == null) {
            getParentFragment().getChildFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.service_desk_inc_mgmt_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // These controls live in the parent's view, so that view must exist before this page's
        // view is created.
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
        // The parent's done button is relabelled to remove for as long as this page is shown.
        cancel.setText(getResources().getString(R.string.remove));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike a back tap, remove clears the SLA in whichever dialog the flag selects,
                // in both modes.
                if (newIncident) {
                    NewIncidentDialogFragment.sla = null;
                } else {
                    IncidentModifyDataDialogFragment.sla = null;
                }
                searchToggle.setVisibility(View.GONE);
                backAction();
            }
        });

        slaList = (ListView) view.findViewById(R.id.list);
        slaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchToggle.setVisibility(View.GONE);
                // The flag decides which dialog receives the pick. The adapter item at the tapped
                // position is a filtered row; if 2 of 6 entries match, position 1 is the second
                // match.
                if (newIncident) {
                    NewIncidentDialogFragment.sla = adapter.getItem(position);
                } else {
                    IncidentModifyDataDialogFragment.sla = adapter.getItem(position);
                }

                // Runs after the static field is set, so the parent sees the new SLA once this
                // page is popped.
                backAction();
            }
        });

        searchBar = view.findViewById(R.id.searchbar);
        searchToggle = (ImageView) parent.findViewById(R.id.search_toggle);
        // Made visible while this page is shown. Every exit path sets it back to GONE.
        searchToggle.setVisibility(View.VISIBLE);
        searchToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchBar.getVisibility() == View.GONE) {
                    searchBar.setVisibility(View.VISIBLE);
                    // searchET is assigned below, before any click on the toggle can run.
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
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // The adapter is built at the end of this method, so earlier text changes are
                // skipped.
                if (null != adapter) {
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
                // Setting empty text fires onTextChanged, giving the filter an empty string.
                searchET.setText("");
                searchBar.setVisibility(View.GONE);
                Tools.hideKeyboard(getView());
            }
        });
        // Created last, once every listener is in place, from the list given to the constructor.
        adapter = new SupportIncidentManagementSLAAdapter(getActivity(), -1, serviceLevelAgreements);
        slaList.setAdapter(adapter);
    }

    /**
     * This method pops the top entry from the parent's back stack and hides the keyboard.
     */
    private void backAction() {
        // Pops only when the parent's child stack has an entry. Otherwise only the keyboard is
        // hidden.
        if (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragment().getChildFragmentManager().popBackStack();
        }
        Tools.hideKeyboard(getView());
    }

    public boolean isNewIncident() {
        return newIncident;
    }

    /**
     * Read at tap time, so it has to be set before the user picks a row or taps remove.
     */
    public void setNewIncident(boolean newIncident) {
        this.newIncident = newIncident;
    }
}
