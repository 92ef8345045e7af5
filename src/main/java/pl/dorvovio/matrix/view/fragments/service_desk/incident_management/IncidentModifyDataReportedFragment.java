/*
 * Shows a searchable list of Reported values as a child page of a parent fragment and stores the
 * tapped entry in a static field. The newIncident flag picks the target:
 * NewIncidentDialogFragment.reported when true, IncidentModifyDataDialogFragment.reported when
 * false. Like the other list pages, it takes over the parent's back, done and search-toggle views,
 * hides the toggle on every exit and leaves through backAction. The flag is read only inside click
 * handlers, so setNewIncident has to be called before the user taps anything.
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

import pl.dorvovio.matrix.model.service_desk.Reported;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.adapters.SupportIncidentManagementReportedAdapter;

/**
 * This fragment contains the list with all reported for an incident. The selection is stored in
 * {@link NewIncidentDialogFragment} or {@link IncidentModifyDataDialogFragment}.
 */

@SuppressLint("ValidFragment")
public class IncidentModifyDataReportedFragment extends Fragment {
    private View searchBar = null;
    private ListView reportedList = null;
    private LinearLayout back = null;
    private TextView cancel = null;
    private ImageView searchToggle = null;
    private MaterialEditText searchET = null;
    private SupportIncidentManagementReportedAdapter adapter = null;
    /**
     * Set only by the one-argument constructor. A null value makes onCreate pop this page.
     */
    private List<Reported> reporteds = null;
    /**
     * The default of false routes a selection to IncidentModifyDataDialogFragment.
     */
    private boolean newIncident = false;

    /**
     * The framework uses this constructor when it recreates the fragment. Such an instance has no
     * list.
     */
    public IncidentModifyDataReportedFragment() { }

    /**
     * This is the constructor of the class.
     *
     * @param reporteds The list with all reported objects.
     */
    @SuppressLint("ValidFragment")
    public IncidentModifyDataReportedFragment(List<Reported> reporteds) {
        this.reporteds = reporteds;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore) the list has lost its entries, which are
        // not kept in its saved state: it closes back to the page that opened it.
        if (reporteds == null) {
            getParentFragment().getChildFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.service_desk_inc_mgmt_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The back, remove and toggle views belong to the parent's layout, which must already be
        // inflated.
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
        // The parent's done button is relabelled to remove here; its click clears the stored
        // reported value of a new incident and leaves the list.
        cancel.setText(getResources().getString(R.string.remove));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchToggle.setVisibility(View.GONE);
                // With newIncident false, tapping remove only closes the list, and
                // IncidentModifyDataDialogFragment.reported keeps its value.
                if (newIncident) {
                    NewIncidentDialogFragment.reported = null;
                }
                backAction();
            }
        });

        reportedList = (ListView) view.findViewById(R.id.list);
        reportedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchToggle.setVisibility(View.GONE);
                // The item comes from the adapter, so the position counts filtered rows. If a
                // filter leaves 3 of 10 entries, position 0 is the first match, not
                // reporteds.get(0).
                if (newIncident) {
                    NewIncidentDialogFragment.reported = adapter.getItem(position);
                } else {
                    IncidentModifyDataDialogFragment.reported = adapter.getItem(position);
                }

                // Called after the static field is written, so the parent reads the new value once
                // this page is popped.
                backAction();
            }
        });

        searchBar = view.findViewById(R.id.searchbar);
        searchToggle = (ImageView) parent.findViewById(R.id.search_toggle);
        // Shown while this page is up. Every exit path sets it back to GONE.
        searchToggle.setVisibility(View.VISIBLE);
        searchToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchBar.getVisibility() == View.GONE) {
                    searchBar.setVisibility(View.VISIBLE);
                    // searchET is assigned a few statements below, before the user can tap the
                    // toggle.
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
                // Guards against text changes that arrive before the adapter is built at the end
                // of this method.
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
                // Setting empty text fires onTextChanged, so the filter gets an empty string
                // before the bar is hidden.
                searchET.setText("");
                searchBar.setVisibility(View.GONE);
                Tools.hideKeyboard(getView());
            }
        });

        // Built after all listeners are wired, from the list passed to the constructor.
        adapter = new SupportIncidentManagementReportedAdapter(getActivity(), -1, reporteds);
        reportedList.setAdapter(adapter);
    }

    /**
     * This method pops the top entry from the parent's back stack and hides the keyboard.
     */
    private void backAction() {
        // Pops only when the parent's child stack holds an entry. If it is empty, the page stays
        // and only the keyboard hides.
        if (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragment().getChildFragmentManager().popBackStack();
        }
        Tools.hideKeyboard(getView());
    }

    /**
     * Reports which dialog's static field a selection is written to.
     */
    public boolean isNewIncident() {
        return newIncident;
    }

    /**
     * Must be set before a row or the remove button is tapped, because the click handlers read the
     * flag at tap time.
     */
    public void setNewIncident(boolean newIncident) {
        this.newIncident = newIncident;
    }
}
