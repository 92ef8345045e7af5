/*
 * Shows the roles passed in as a searchable list inside a parent fragment. The picked role is
 * reported through the static IncidentForwardDialogFragment.responsibleRole, and the page then
 * returns to the previous entry of the parent's child back stack. It borrows the parent's toolbar:
 * the back, done and search-toggle views are looked up in the parent's view and rewired here. The
 * done button is relabelled to remove in onResume and clears the choice. Typing in the search
 * field filters the adapter, and every way out hides the search toggle, pops the parent's child
 * back stack and hides the keyboard.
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

import pl.dorvovio.matrix.model.supportArea.Role;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.adapters.SupportIncidentManagementForwardResponsibleRoleAdapter;

/**
 * {@link Fragment} used to choose new responsible role 
 */
@SuppressLint("ValidFragment")
public class IncidentForwardResponsibleRoleFragment extends Fragment {
    
    private ListView listOfRole = null;
    private LinearLayout back = null;
    private TextView cancel = null;
    private ImageView searchToggle = null;
       
    private MaterialEditText searchET = null;
    private View searchBar;
    
    private SupportIncidentManagementForwardResponsibleRoleAdapter adapter = null;
    private List<Role> responsibleRoleList = null;
            
    /**
     * Used when the system recreates the fragment; the role list then stays null, which onCreate
     * handles.
     */
    public IncidentForwardResponsibleRoleFragment() { }

    /**
     * Keeps only a reference to the given list and does not put it in the arguments bundle, so the
     * list lives only as long as this instance.
     */
    public IncidentForwardResponsibleRoleFragment(List<Role> responsibleRoleList) {
        this.responsibleRoleList = responsibleRoleList;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore) the list has lost its entries, which are
        // not kept in its saved state: it closes back to the page that opened it.
        if (responsibleRoleList == null) {
            getParentFragment().getChildFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.service_desk_inc_mgmt_list, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //Initialize toolbar
        final View parent = getParentFragment().getView();
        final TextView backButtonTv = (TextView) parent.findViewById(R.id.back_button_text);
        backButtonTv.setText(getResources().getString(R.string.back));
        back = (LinearLayout) parent.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The search toggle belongs to the parent's toolbar and is made visible during
                // setup here, so each exit hides it before the previous page shows.
                searchToggle.setVisibility(View.GONE);
                backAction();
            }
        });
        cancel = (TextView) parent.findViewById(R.id.done_button);
        cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Clearing the static field tells the forward dialog that no responsible role is
                // chosen.
                IncidentForwardDialogFragment.responsibleRole = null;
                searchToggle.setVisibility(View.GONE);
                backAction();
            }
        });

        listOfRole = (ListView) view.findViewById(R.id.list);
        listOfRole.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                searchToggle.setVisibility(View.GONE);
                // Reads the item at the clicked position from the adapter backing the list.
                IncidentForwardDialogFragment.responsibleRole = adapter.getItem(position);
                backAction();
            }
        });
        
        searchBar = view.findViewById(R.id.searchbar);
        searchToggle = (ImageView) parent.findViewById(R.id.search_toggle);
        searchToggle.setVisibility(View.VISIBLE);
        searchToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // searchET is assigned further down in this method, but it is already set by the
                // time a click can arrive. Opening the bar also shows the keyboard for it, and
                // closing the bar hides the keyboard.
                if(searchBar.getVisibility() == View.GONE) {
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
                // The adapter is only created at the end of onViewCreated, so text events that
                // arrive before then are ignored instead of failing.
                if(adapter != null){
                    adapter.getFilter().filter(s);
                }
            }
            
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void afterTextChanged(Editable s) {}
        });
        
        RelativeLayout cancelSearch = (RelativeLayout) view.findViewById(R.id.cancel_search);
        cancelSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which passes an empty string to the
                // filter before the bar is hidden.
                searchET.setText("");
                searchBar.setVisibility(View.GONE);
                Tools.hideKeyboard(getView());
            }
        });
        
        //Create List Of Roles
        adapter = new SupportIncidentManagementForwardResponsibleRoleAdapter(getActivity(), -1, responsibleRoleList);
        listOfRole.setAdapter(adapter);
    }
    
    /**
     * Method that is handling back click
     */
    private void backAction() {
        // Pops only when the parent's child back stack has an entry, so calling this with nothing
        // to go back to just hides the keyboard.
        if(getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0){
            getParentFragment().getChildFragmentManager().popBackStack();
        }
        Tools.hideKeyboard(getView());
    }
    
    @Override
    public void onResume() {
        // The done button is shared with the parent's toolbar; while this page is shown it reads
        // as remove, which matches its action of clearing the chosen role.
        cancel.setText(getResources().getString(R.string.remove));
        super.onResume();
    }
}
