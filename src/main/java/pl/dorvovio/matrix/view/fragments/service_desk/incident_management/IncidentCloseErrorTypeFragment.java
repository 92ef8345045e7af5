/*
 * Shows the error types as a searchable list inside the close dialog's container and hands the
 * chosen one back through IncidentCloseDialogFragment.errorType. While it is shown it takes over
 * the parent dialog's back button, done button and search toggle by setting new listeners on them.
 * Every exit hides the toggle, then pops the parent's child back stack and hides the keyboard.
 * Typing in the search field filters the adapter, and the toggle opens or closes the search bar
 * along with the keyboard.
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

import pl.dorvovio.matrix.model.service_desk.ErrorType;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.adapters.SupportIncidentManagementErrorTypeAdapter;

/**
 * Uses a constructor with arguments, which is why the ValidFragment lint is suppressed. If the
 * framework recreates this fragment, errorTypes will not be restored, and it closes.
 */
@SuppressLint("ValidFragment")
public class IncidentCloseErrorTypeFragment extends Fragment {

    private View viewFragment = null;
    private ListView errorList = null;
    private LinearLayout back = null;
    private TextView cancel = null;
    private ImageView searchToggle = null;
    private MaterialEditText searchET = null;
    private View searchBar;

    private SupportIncidentManagementErrorTypeAdapter adapter = null;


    /**
     * Set only through the argument constructor; it is null when the framework uses the empty
     * constructor.
     */
    private List<ErrorType> errorTypes = null;

    public IncidentCloseErrorTypeFragment() { }

    public IncidentCloseErrorTypeFragment(List<ErrorType> errorTypes) {
        this.errorTypes = errorTypes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore) the list has lost its entries, which are
        // not kept in its saved state: it closes back to the page that opened it.
        if (errorTypes == null) {
            getParentFragment().getChildFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.service_desk_inc_mgmt_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // These controls belong to the parent's view and are shared by every page, so the
        // listeners set here replace whatever the previous page had set on them.
        View parent = getParentFragment().getView();
        back = (LinearLayout) parent.findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchToggle.setVisibility(View.GONE);
                backAction();
            }
        });

        // The done button serves as a cancel here: it clears any chosen error type, while the back
        // button leaves and keeps the current choice.
        cancel = (TextView) parent.findViewById(R.id.done_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IncidentCloseDialogFragment.errorType = null;
                searchToggle.setVisibility(View.GONE);
                backAction();
            }
        });

        errorList = (ListView) view.findViewById(R.id.list);
        errorList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchToggle.setVisibility(View.GONE);
                // The item comes from the adapter, so the clicked position refers to the rows as
                // currently shown, filtered or not.
                IncidentCloseDialogFragment.errorType = adapter.getItem(position);
                backAction();
            }
        });

        searchBar = view.findViewById(R.id.searchbar);
        searchToggle = (ImageView) parent.findViewById(R.id.search_toggle);
        // Each exit path hides the toggle again, so it does not stay on the next page, which may
        // not offer search.
        searchToggle.setVisibility(View.VISIBLE);
        searchToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // The adapter is assigned only at the end of onViewCreated, after this watcher is
                // attached, so the check covers text changes before that point.
                if (adapter != null)
                    adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        RelativeLayout cancelSearch =(RelativeLayout) view.findViewById(R.id.cancel_search);
        cancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also runs the watcher, filtering the adapter with an empty
                // query.
                searchET.setText("");
                searchBar.setVisibility(View.GONE);
            }
        });

        adapter = new SupportIncidentManagementErrorTypeAdapter(getActivity(), -1, errorTypes);
        errorList.setAdapter(adapter);
    }

    private void backAction() {
        // Pops only when the parent's child back stack has an entry; the keyboard is hidden either
        // way.
        if (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragment().getChildFragmentManager().popBackStack();
        }
        Tools.hideKeyboard(getView());
    }
}
