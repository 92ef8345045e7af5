/*
 * Shows a searchable list of urgencies inside a parent fragment and stores the tapped one, either
 * in IncidentModifyDataDialogFragment.urgency or in the shared service desk filter settings,
 * depending on the mode given to the constructor. The back, done and search-toggle views belong to
 * the parent fragment's view, so onViewCreated puts its own listeners on them and hides the toggle
 * again before leaving. Every exit goes through backAction, which pops the parent's child back
 * stack and hides the keyboard. The mode and the list arrive only through the two-argument
 * constructor.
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

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.supportArea.Urgency;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.adapters.SupportIncidentManagementUrgencyAdapter;

/**
 * Lint is silenced because the mode and list are passed through a non-default constructor instead
 * of fragment arguments.
 */
@SuppressLint("ValidFragment")
public class IncidentUrgencyFragment extends Fragment {

    /**
     * Decides what a tap does: MODIFY_DATA hands the urgency to the modify dialog, while FILTER
     * writes its number and name into the filter settings and turns the done button into a button
     * that removes the filter.
     */
    public enum ExecutedFrom {
        MODIFY_DATA,
        FILTER
    }

    private View viewFragment = null;
    private ListView urgencyList = null;
    private LinearLayout back = null;
    private TextView done = null;
    private ImageView searchToggle = null;
    private MaterialEditText searchET = null;
    private SupportIncidentManagementUrgencyAdapter adapter = null;
    /**
     * Handed to the adapter as is; only the two-argument constructor sets it.
     */
    List<Urgency> urgencies = null;
    private View searchBar;
    private ExecutedFrom executedFrom;

    /**
     * Used when the system recreates the fragment; it leaves executedFrom null, which onCreate
     * answers by popping back.
     */
    public IncidentUrgencyFragment() { }

    public IncidentUrgencyFragment(ExecutedFrom executedFrom, List<Urgency> urgencies) {
        this.executedFrom = executedFrom;
        this.urgencies = urgencies;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore) the list has lost its mode, which is
        // not kept in its saved state: it closes back to the page that opened it.
        if (executedFrom == null) {
            getParentFragment().getChildFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.service_desk_inc_mgmt_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The parent must already have its view here, since the back, done and toggle views are
        // looked up in it; setting listeners on them replaces whatever the parent had attached.
        View parent = getParentFragment().getView();
        back = (LinearLayout) parent.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchToggle.setVisibility(View.GONE);
                backAction();
            }
        });
        done = (TextView) parent.findViewById(R.id.done_button);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchToggle.setVisibility(View.GONE);
                backAction();
            }
        });

        urgencyList = (ListView) view.findViewById(R.id.list);
        urgencyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchToggle.setVisibility(View.GONE);
                // These are two separate ifs rather than else-if, but executedFrom holds a single
                // value, so exactly one branch runs.
                if (executedFrom.equals(ExecutedFrom.MODIFY_DATA)) {
                    IncidentModifyDataDialogFragment.urgency = adapter.getItem(position);
                } if (executedFrom.equals(ExecutedFrom.FILTER)) {
                    // The item number must be a decimal integer string, so "3" becomes filter
                    // value 3; any other text makes parseInt throw before backAction runs.
                    DataContext.serviceDesk.getCurrentFilterSettings().setFilterByUrgency(
                            Integer.parseInt(adapter.getItem(position).getuRitemNumber())
                    );
                    DataContext.serviceDesk.getCurrentFilterSettings().setFilterByUrgencyName(adapter.getItem(position).getuRdisplayName());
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
                // The toggle flips the search bar and moves the keyboard with it: it shows the
                // keyboard on the search field when opening and hides it when closing.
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
                // The null check is needed because this watcher is registered before the adapter
                // is created further down.
                if (adapter != null)
                    adapter.getFilter().filter(s);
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
                // Clearing the text fires onTextChanged with an empty string, so the adapter's
                // filter runs again on empty input before the bar hides.
                searchET.setText("");
                searchBar.setVisibility(View.GONE);
                Tools.hideKeyboard(getView());
            }
        });

        adapter = new SupportIncidentManagementUrgencyAdapter(getActivity(), -1, urgencies);
        urgencyList.setAdapter(adapter);

        // In filter mode the done button clears both the urgency number and name, and the search
        // toggle is hidden, so the list cannot be searched in this mode.
        if (executedFrom.equals(ExecutedFrom.FILTER)) {
            done.setText(getResources().getString(R.string.remove));
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DataContext.serviceDesk.getCurrentFilterSettings().setFilterByUrgency(null);
                    DataContext.serviceDesk.getCurrentFilterSettings().setFilterByUrgencyName(null);
                    searchToggle.setVisibility(View.GONE);
                    backAction();
                }
            });
            searchToggle.setVisibility(View.GONE);
        }
    }

    /**
     * The pop happens only when the back stack has an entry; on an empty stack the call just hides
     * the keyboard.
     */
    private void backAction() {
        if (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) getParentFragment().getChildFragmentManager().popBackStack();
        Tools.hideKeyboard(getView());
    }
}
