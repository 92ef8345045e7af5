/*
 * Shows a searchable list of incident categories as a page inside a parent fragment and uses the
 * parent's back, done and search controls in its header. A tap on a category writes it into the
 * static category field of either the modify-data dialog or the close dialog, chosen by the
 * ExecutedFrom value given to the constructor, and then pops the page. Back and Done only close
 * the list and leave any earlier choice as it was. The adapter gets no list from here, only the
 * context and -1.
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

import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.adapters.SupportIncidentManagementCategoryAdapter;

/**
 * SD Incident Category Fragment class
 */
@SuppressLint("ValidFragment")
public class IncidentCategoryFragment extends Fragment {

    private ListView categoriesList = null;
    private LinearLayout back = null;
    private TextView done = null;
    private ImageView searchToggle = null;
    private View searchBar;
    private MaterialEditText searchET = null;
    private SupportIncidentManagementCategoryAdapter adapter = null;
    /**
     * Null only after recreation through the no-arg constructor; onCreate closes the page in that
     * case, before the click handler can dereference it.
     */
    private ExecutedFrom executedFrom;

    /**
     * The system uses this constructor when it recreates the fragment, which leaves executedFrom
     * null.
     */
    public IncidentCategoryFragment() { }

    /**
     * Builds with an argument instead of a Bundle, so the fragment recreated by the system lacks
     * it and closes; the ValidFragment warning is suppressed for this reason.
     */
    public IncidentCategoryFragment(ExecutedFrom executedFrom) {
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

        // The back, done and search controls belong to the parent fragment's header, so the
        // parent's view must already exist when this page is created.
        View parent = getParentFragment().getView();

        back = (LinearLayout) parent.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchToggle.setVisibility(View.GONE);
                backAction();
            }
        });

        // Unlike the asset list, Done keeps the header's own label and clears nothing; it behaves
        // like Back.
        done = (TextView) parent.findViewById(R.id.done_button);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchToggle.setVisibility(View.GONE);
                backAction();
            }
        });

        categoriesList = (ListView) view.findViewById(R.id.list);
        categoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchToggle.setVisibility(View.GONE);

                // The two checks exclude each other, so a tap fills exactly one dialog's category
                // field before the page is popped.
                if (executedFrom.equals(ExecutedFrom.MODIFY_DATA)) {
                    IncidentModifyDataDialogFragment.category = adapter.getItem(position);
                }
                if (executedFrom.equals(ExecutedFrom.CLOSE)) {
                    IncidentCloseDialogFragment.category = adapter.getItem(position);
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
                // The current visibility of the bar decides the action: GONE opens it with the
                // keyboard, anything else closes it and hides the keyboard.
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
        // primary color of search bar from theme
        searchET.setPrimaryColor(Tools.getThemeColor(getActivity(), 100));
        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text watcher exists before the adapter is assigned at the end of this
                // method, so the null check skips any text event that comes first.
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
                // Clearing the text fires the watcher, which filters the adapter with empty text.
                // This handler hides only the bar, not the keyboard.
                searchET.setText("");
                searchBar.setVisibility(View.GONE);
            }
        });

        // init list
        adapter = new SupportIncidentManagementCategoryAdapter(getActivity(), -1);
        categoriesList.setAdapter(adapter);
    }

    private void backAction() {
        // popBackStack is only queued, so hiding the keyboard through getView() still uses this
        // fragment's view.
        if (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragment().getChildFragmentManager().popBackStack();
        }
        Tools.hideKeyboard(getView());
    }

    /**
     * Names the dialog that opened the list and so receives the chosen category.
     */
    public enum ExecutedFrom {
        MODIFY_DATA,
        CLOSE
    }
}
