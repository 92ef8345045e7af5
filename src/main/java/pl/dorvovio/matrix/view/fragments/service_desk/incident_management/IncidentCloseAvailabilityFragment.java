/*
 * Shows a searchable list of availability values, for either assets or services, as a page inside
 * a parent fragment, using the parent's header controls. A tap on a value writes it into the close
 * dialog's static availabilityOfAsset or availabilityOfService field, chosen by the AvailabilityOf
 * value given to the constructor, and then pops the page. The done button clears the close
 * dialog's errorType field instead of an availability field. All exits hide the shared search
 * toggle and then go through backAction.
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

import pl.dorvovio.matrix.model.service_desk.Availability;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.adapters.SupportIncidentManagementAvailabilityAdapter;

/**
 * SD Incident Close Availability Fragment class for choosing asset and service availability
 */
@SuppressLint("ValidFragment")
public class IncidentCloseAvailabilityFragment extends Fragment {

    private ListView availabilitiesList = null;
    private LinearLayout back = null;
    private TextView cancel = null;
    private ImageView searchToggle = null;
    private View searchBar;
    private MaterialEditText searchET = null;
    private SupportIncidentManagementAvailabilityAdapter adapter = null;
    /**
     * The list handed to the constructor; it is used only as the adapter's data.
     */
    List<Availability> availabilities = null;
    /**
     * Null after recreation through the no-arg constructor, which makes onCreate pop the page.
     */
    private AvailabilityOf availabilityOf;

    /**
     * Used by the system when it recreates the fragment; the mode and list are then both null.
     */
    public IncidentCloseAvailabilityFragment() { }

    /**
     * Takes its data through the constructor rather than through arguments, so the system recreates
     * it without them, and it then closes; the ValidFragment lint check is suppressed for this reason.
     */
    public IncidentCloseAvailabilityFragment(AvailabilityOf availabilityOf, List<Availability> availabilities) {
        this.availabilityOf = availabilityOf;
        this.availabilities = availabilities;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore) the list has lost its mode, which is
        // not kept in its saved state: it closes back to the page that opened it.
        if (availabilityOf == null) {
            getParentFragment().getChildFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.service_desk_inc_mgmt_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The header controls are looked up in the parent fragment's view, which must already be
        // created.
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
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In both modes this clears IncidentCloseDialogFragment.errorType, not the
                // availability field the list would fill, and then closes the list.
                IncidentCloseDialogFragment.errorType = null;
                searchToggle.setVisibility(View.GONE);
                backAction();
            }
        });

        availabilitiesList = (ListView) view.findViewById(R.id.list);
        availabilitiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchToggle.setVisibility(View.GONE);

                // Exactly one branch matches a non-null mode, so each tap fills one close-dialog
                // field before backAction runs.
                if (availabilityOf.equals(AvailabilityOf.ASSETS)) {
                    IncidentCloseDialogFragment.availabilityOfAsset = adapter.getItem(position);
                }
                if (availabilityOf.equals(AvailabilityOf.SERVICES)) {
                    IncidentCloseDialogFragment.availabilityOfService = adapter.getItem(position);
                }
                backAction();
            }
        });

        // SearchBar
        searchBar = view.findViewById(R.id.searchbar);
        // search toggle shows and hides the searchbar
        searchToggle = (ImageView) parent.findViewById(R.id.search_toggle);
        searchToggle.setVisibility(View.VISIBLE);
        searchToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar's visibility is the toggle state: GONE opens it and shows the keyboard;
                // any other state hides it and the keyboard.
                if (searchBar.getVisibility() == View.GONE) {
                    searchBar.setVisibility(View.VISIBLE);
                    Tools.showKeyboard(getActivity(), searchET);
                } else {
                    searchBar.setVisibility(View.GONE);
                    Tools.hideKeyboard(getView());
                }
            }
        });

        // Unlike the other two lists, this one does not set a theme colour on the search field.
        searchET = (MaterialEditText) view.findViewById(R.id.service_search_et);
        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The null check covers text events that arrive before the adapter is created at
                // the end of this method.
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        RelativeLayout cancelSearch = (RelativeLayout) view.findViewById(R.id.cancel_search);
        cancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emptied text goes through the watcher, so the list is filtered with empty
                // text. The keyboard stays as it is.
                searchET.setText("");
                searchBar.setVisibility(View.GONE);
            }
        });

        // init list
        adapter = new SupportIncidentManagementAvailabilityAdapter(getActivity(), -1, availabilities);
        availabilitiesList.setAdapter(adapter);
    }

    private void backAction() {
        // Popping only when an entry exists avoids popping an empty stack. The pop is queued, so
        // getView() below still returns this page's view.
        if (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragment().getChildFragmentManager().popBackStack();
        }
        Tools.hideKeyboard(getView());
    }

    /**
     * Chooses whether a tapped value goes into the close dialog's asset or service availability
     * field.
     */
    public enum AvailabilityOf {
        ASSETS,
        SERVICES
    }
}
