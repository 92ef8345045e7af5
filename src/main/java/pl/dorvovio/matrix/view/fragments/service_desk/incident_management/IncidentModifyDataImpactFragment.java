/*
 * Shows a searchable list of Impact values as a child page of a parent fragment and writes the
 * tapped entry into the static IncidentModifyDataDialogFragment.impact. It borrows controls from
 * the parent's view (back, done and the search toggle) and replaces their click listeners each
 * time its own view is created. Each way out hides the search toggle and calls backAction, which
 * pops the parent's child back stack and hides the keyboard. Text typed in the search field goes
 * to the adapter's filter, so the rows shown can be a subset of the list.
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

import pl.dorvovio.matrix.model.supportArea.Impact;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.adapters.SupportIncidentManagementImpactAdapter;

/**
 * This fragment contains the impact list. The selected impact is stored in {@link IncidentModifyDataDialogFragment}.
 */

@SuppressLint("ValidFragment")
public class IncidentModifyDataImpactFragment extends Fragment {
    private View searchBar = null;
    private ListView impactsList = null;
    private LinearLayout back = null;
    private TextView done = null;
    private ImageView searchToggle = null;
    private MaterialEditText searchET = null;
    private SupportIncidentManagementImpactAdapter adapter = null;
    /**
     * Set only by the one-argument constructor. The no-argument constructor leaves it null, and
     * onCreate treats null as the cue to close.
     */
    private List<Impact> impacts = null;

    /**
     * The framework uses this constructor when it recreates the fragment. An instance built this
     * way has no impacts.
     */
    public IncidentModifyDataImpactFragment() { }

    /**
     * This is the constructor of the class.
     * @param impacts The list with impacts to be displayed.
     */
    @SuppressLint("ValidFragment")
    public IncidentModifyDataImpactFragment(List<Impact> impacts) {
        this.impacts = impacts;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore) the list has lost its entries, which are
        // not kept in its saved state: it closes back to the page that opened it.
        if (impacts == null) {
            getParentFragment().getChildFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.service_desk_inc_mgmt_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Back, done and the search toggle are found in the parent's view, not in this layout, so
        // the parent's view must already exist when this runs.
        View parent = getParentFragment().getView();
        back = (LinearLayout) parent.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is shown only while a list page is on screen, so each exit hides it
                // again before leaving.
                searchToggle.setVisibility(View.GONE);
                backAction();
            }
        });
        // Done keeps whatever label the parent gave it. Tapping it leaves the stored impact
        // unchanged; only a row tap sets it.
        done = (TextView) parent.findViewById(R.id.done_button);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchToggle.setVisibility(View.GONE);
                backAction();
            }
        });

        impactsList = (ListView) view.findViewById(R.id.list);
        impactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchToggle.setVisibility(View.GONE);
                // The item comes from the adapter, not from impacts, so the position refers to the
                // filtered rows. For example, if a filter leaves 2 of 5 entries, position 1 is the
                // second match.
                IncidentModifyDataDialogFragment.impact = adapter.getItem(position);

                backAction();
            }
        });

        searchBar = view.findViewById(R.id.searchbar);
        searchToggle = (ImageView) parent.findViewById(R.id.search_toggle);
        // Made visible here to pair with the GONE set on every exit path.
        searchToggle.setVisibility(View.VISIBLE);
        searchToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchBar.getVisibility() == View.GONE) {
                    searchBar.setVisibility(View.VISIBLE);
                    // searchET is assigned further down in this method, before any click can reach
                    // this handler.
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
                // The adapter is created at the end of onViewCreated, so text changes fired before
                // then are ignored.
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
                // Clearing the text fires onTextChanged with an empty string, which gives the
                // filter empty text.
                searchET.setText("");
                searchBar.setVisibility(View.GONE);
                Tools.hideKeyboard(getView());
            }
        });

        // Built last, after every listener is wired, from the list handed to the constructor.
        adapter = new SupportIncidentManagementImpactAdapter(getActivity(), -1, impacts);
        impactsList.setAdapter(adapter);
    }

    /**
     * This method pops the top entry from the parent's back stack and hides the keyboard.
     */
    private void backAction() {
        // Pops only when the parent's child stack has an entry. With none, the list stays on
        // screen and only the keyboard is hidden.
        if (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragment().getChildFragmentManager().popBackStack();
        }
        Tools.hideKeyboard(getView());
    }
}
