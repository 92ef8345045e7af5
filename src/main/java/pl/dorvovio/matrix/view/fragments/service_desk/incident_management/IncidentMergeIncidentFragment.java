/*
 * Lets the user pick the incident that the others are merged into, as a child page of the merge
 * dialog. onViewCreated wires the dialog's shared header controls (back, done, search toggle) and
 * this page's list and search bar. It then builds the adapter and drops from it the incidents
 * already being merged. Picking a row stores it in the static
 * IncidentMergeDialogFragment.incidentWithMerge and pops the dialog's child back stack. The done
 * button, relabelled remove on each resume, clears that static instead. Typing in the search field
 * filters the adapter.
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

import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.adapters.SimpleSupportAdapter;

@SuppressLint("ValidFragment")
public class IncidentMergeIncidentFragment extends Fragment {
    /**
     *          DATA
     */
    private View viewFragment                   = null;
    /**
     *          UI
     */
    private ListView listOfIncidents            = null;
    private LinearLayout back                   = null;
    private TextView cancel                     = null;
    private View searchBar;
    private ImageView searchToggle              = null;
    private MaterialEditText searchET           = null;

    private SimpleSupportAdapter adapter        = null;

    /**
     * Object ids of the incidents being merged. They are left out of the candidate list so none
     * can be picked as its own target. Recreated by the system through the no-argument
     * constructor, the list takes them from the parent dialog's arguments.
     */
    private String[] tmp                        = null;

    public IncidentMergeIncidentFragment()
    {    }


    /**
     * Used when the dialog opens this page with the ids directly; onCreate falls back to the
     * parent's arguments only when this constructor was not used.
     */
    public IncidentMergeIncidentFragment(String[] incidents)
    {
        tmp = incidents;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore) the list takes the incidents from the
        // parent dialog's arguments.
        if (tmp == null) {
            // The parent's arguments must hold a String[] under SUPPORT_MODEL; missing arguments
            // or another type make this line throw.
            tmp = (String[]) getParentFragment().getArguments().getSerializable(IncidentMergeDialogFragment.SUPPORT_MODEL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.service_desk_inc_mgmt_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // The header controls live in the parent dialog's view, not in this page's layout, so they
        // are looked up there. The parent's view must already exist. Other pages, such as the
        // second merge page, rebind the same buttons.
        View parent = getParentFragment().getView();
        TextView backButtonTv = (TextView) parent.findViewById(R.id.back_button_text);
        backButtonTv.setText(getResources().getString(R.string.back));

        back = (LinearLayout) parent.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search toggle belongs to the shared header, so it is hidden before leaving;
                // otherwise it would stay visible on the page below.
                searchToggle.setVisibility(View.GONE);
                backAction();
            }
        });

        cancel = (TextView) parent.findViewById(R.id.done_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Set to NULL; ==> IMPORTANT!!!
                IncidentMergeDialogFragment.incidentWithMerge = null;
                // Clearing it before popping leaves the returned-to page with no target; the
                // second merge page only fills its target label when this static is non-null.
                searchToggle.setVisibility(View.GONE);
                backAction();
            }
        });

        listOfIncidents         = (ListView) view.findViewById(R.id.list);
        listOfIncidents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchToggle.setVisibility(View.GONE);
                // adapter is assigned later in this method, but row clicks can only arrive after
                // the method has finished, so it is set by then.
                IncidentMergeDialogFragment.incidentWithMerge = adapter.getItem(position);
                backAction();
            }
        });

        searchBar               = view.findViewById(R.id.searchbar);
        searchToggle            = (ImageView) parent.findViewById(R.id.search_toggle);
        searchToggle.setVisibility(View.VISIBLE);
        searchToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles by current visibility: from GONE it opens the bar and the keyboard, from
                // any other state it hides both.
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke reruns the adapter's filter with the whole text so far; the null
                // check covers text events before the adapter exists.
                if (adapter != null)
                    adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        RelativeLayout cancelSearch = (RelativeLayout) view.findViewById(R.id.cancel_search);
        cancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string, which refilters the
                // adapter with an empty query before the bar is hidden.
                searchET.setText("");
                searchBar.setVisibility(View.GONE);
                Tools.hideKeyboard(getView());
            }
        });

        adapter = new SimpleSupportAdapter(getActivity(),R.id.list,false);

        // For each id, the adapter is scanned and the first row with that object id is removed.
        // The scan then stops, because indexes shift after a remove. Example: ids [A, B] over rows
        // [A, C, B] leave [C]. An id with no row removes nothing, and only one row is removed per
        // occurrence of an id.
        for (String s:tmp) {
            for (int i = 0; i < adapter.getCount(); i++) {
                Incident item = adapter.getItem(i);
                if(item.getObjectId().equals(s)) {
                    adapter.remove(item);
                    break;
                }
            }
        }

        listOfIncidents.setAdapter(adapter);
    }

    private void backAction()
    {
        // Pops only when the dialog's child back stack has an entry, so with an empty stack
        // nothing changes; the keyboard is hidden either way.
        if (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0)
        {
            getParentFragment().getChildFragmentManager().popBackStack();
        }
        Tools.hideKeyboard(getView());
    }

    @Override
    public void onResume() {
        // The dialog's done button is shared with other pages that relabel it, so the remove label
        // is reapplied every time this page resumes.
        cancel.setText(getResources().getString(R.string.remove));
        super.onResume();
    }
}
