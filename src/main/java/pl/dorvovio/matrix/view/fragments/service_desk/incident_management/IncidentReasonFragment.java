/*
 * Shows a searchable list of reasons inside a parent fragment and hands the chosen one to the
 * dialog that the mode names. While shown, it takes over the parent's back, done and search-toggle
 * views by setting their click listeners. A tap on a row writes that reason into the static reason
 * field of the pause, merge or close dialog fragment, and done clears that field instead. Each
 * exit hides the search toggle and calls backAction, so the result passes through shared static
 * state rather than a callback.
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

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.supportArea.Reason;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.adapters.SupportIncidentManagementPauseReasonAdapter;

/**
 * Built through its argument constructor, so the reason list and origin live in fields rather
 * than in arguments; the system re-creates it without that state (rotation, process death), and
 * it then closes, which is what the lint suppression hides.
 */
@SuppressLint("ValidFragment")
public class IncidentReasonFragment extends Fragment {

    private ListView reasonList = null;
    private LinearLayout back = null;
    private TextView cancel = null;
    private ImageView searchToggle = null;
    private View searchBar;
    private MaterialEditText searchET = null;
    private SupportIncidentManagementPauseReasonAdapter adapter = null;
    /**
     * Starts as an empty list and is replaced by the constructor argument; it is the list handed
     * to the adapter at the end of onViewCreated.
     */
    List<Reason> reasonsList = new ArrayList<>();
    /**
     * Null only after the no-argument constructor; onCreate treats that as the recreated case.
     */
    private ExecutedFrom executedFrom;

    public IncidentReasonFragment() { }

    public IncidentReasonFragment(ExecutedFrom executedFrom, List<Reason> reasonsList) {
        this.reasonsList = reasonsList;
        this.executedFrom = executedFrom;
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
        // The back, done and search-toggle views belong to the parent fragment's layout, so a
        // parent fragment with a created view is required here; setOnClickListener replaces
        // whatever listener the parent had on them.
        View parent = getParentFragment().getView();
        back = (LinearLayout) parent.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle lives in the parent's view and was made visible below, so it must be
                // hidden again on the way out.
                searchToggle.setVisibility(View.GONE);
                backAction();
            }
        });
        cancel = (TextView) parent.findViewById(R.id.done_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enum holds one value, so at most one of these three ifs matches; for
                // example, MERGE nulls only IncidentMergeDialogFragment.reason and leaves the
                // other two fields alone.
                if(executedFrom.equals(ExecutedFrom.PAUSE)){
                    IncidentPauseDialogFragment.reason = null;
                }
                if(executedFrom.equals(ExecutedFrom.MERGE)){
                    IncidentMergeDialogFragment.reason = null;
                }
                if(executedFrom.equals(ExecutedFrom.CLOSE)){
                    IncidentCloseDialogFragment.reason = null;
                }
                searchToggle.setVisibility(View.GONE);
                backAction();
            }
        });
        reasonList = (ListView) view.findViewById(R.id.list);
        reasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchToggle.setVisibility(View.GONE);
                if(executedFrom.equals(ExecutedFrom.PAUSE)){
                    // The reason is taken from the adapter at the tapped row's position, so it
                    // matches the row the user sees.
                    IncidentPauseDialogFragment.reason =  adapter.getItem(position);
                }
                if(executedFrom.equals(ExecutedFrom.MERGE)){
                    IncidentMergeDialogFragment.reason = adapter.getItem(position);
                }
                if(executedFrom.equals(ExecutedFrom.CLOSE)){
                    IncidentCloseDialogFragment.reason = adapter.getItem(position);
                }
                backAction();
            }
        });

        searchBar = view.findViewById(R.id.searchbar);
        // The toggle was found in the parent view, while searchBar is in this fragment's own
        // layout.
        searchToggle = (ImageView) parent.findViewById(R.id.search_toggle);
        searchToggle.setVisibility(View.VISIBLE);
        searchToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // searchET is assigned further down, but a click can only arrive after
                // onViewCreated has returned, so it is set by then.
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
                // The watcher is attached before the adapter is created at the end of this method;
                // the guard covers any text change in that gap.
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
                // Clearing the text fires the watcher above, which filters the adapter with an
                // empty constraint.
                searchET.setText("");
                searchBar.setVisibility(View.GONE);
                Tools.hideKeyboard(getView());
            }
        });
        adapter = new SupportIncidentManagementPauseReasonAdapter(getActivity(), -1, reasonsList);
        reasonList.setAdapter(adapter);
    }

    /**
     * With an empty child back stack nothing is popped and the list stays on screen; the keyboard
     * is hidden either way.
     */
    private void backAction() {
        if (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragment().getChildFragmentManager().popBackStack();
        }
        Tools.hideKeyboard(getView());
    }

    @Override
    public void onResume() {
        // The done button is shared with the parent, so its label is set again on each resume to
        // show that it removes the selection.
        cancel.setText(getResources().getString(R.string.remove));
        super.onResume();
    }

    /**
     * The mode decides which dialog fragment's static reason field receives or loses the
     * selection.
     */
    public enum ExecutedFrom{
        MERGE, CLOSE, PAUSE
    }

}
