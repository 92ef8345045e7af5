/*
 * Shows a searchable contact list, styled as a full-screen dialog, inside a parent fragment whose
 * back, done, save and search-toggle views it takes over. A tap stores the contact according to
 * the mode: in IncidentModifyUserDataDialogFragment.userForIncident, as the contact id and name in
 * the shared filter settings, or in IncidentForwardDialogFragment.responsiblePerson, and then
 * leaves through backAction. The done button is relabelled "remove" on resume and clears the
 * stored choice in modify and filter modes. Forward mode gives the adapter
 * IncidentManagementFragment.responsiblePersonList; the other modes use the adapter constructor
 * that takes no list.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.incident_management;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.contacts.ContactsModel;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.adapters.FilterableContactsAdapter;
import pl.dorvovio.matrix.view.fragments.service_desk.IncidentManagementFragment;

@SuppressLint("ValidFragment")
public class IncidentUsersFragment extends DialogFragment {

    /**
     * Chooses where a tapped contact is written; each value maps to one branch in the item click
     * handler and in the remove handler.
     */
    public enum ExecutedFrom {
        MODIFY_USER,
        FILTER,
        FORWARD_RESPONSIBLE_PERSON
    }
    /**
     * Tag other classes can use to find this fragment in a fragment manager.
     */
    public static String FRAGMENT_TAG = "UsersFragment";
    private ListView listOfInContact = null;
    private LinearLayout back = null;
    private TextView cancel = null;
    private ImageView searchToggle = null;
    private View searchBar;
    private FilterableContactsAdapter adapter = null;
    private MaterialEditText searchText;
    private ExecutedFrom executedFrom;

    public IncidentUsersFragment() { }

    /**
     * The mode is kept only in this field; a system recreation goes through the empty constructor,
     * and onCreate then pops back.
     */
    public IncidentUsersFragment(ExecutedFrom executedFrom) {
        super();
        setStyle(android.R.style.Theme_Black_NoTitleBar_Fullscreen, -1);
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
        return inflater.inflate(R.layout.support_recipient_choicer_view, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The enter and exit animation is set on the dialog's window, so it applies only when the
        // fragment is shown as a dialog.
        dialog.getWindow().getAttributes().windowAnimations = R.style.new_ticket_dialog_animation;
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        View parent = getParentFragment().getView();
        cancel = (TextView) parent.findViewById(R.id.done_button);
        back = (LinearLayout) parent.findViewById(R.id.back);
        listOfInContact = (ListView) view.findViewById(R.id.contact_list);
        searchToggle = (ImageView) parent.findViewById(R.id.search_toggle);
        searchToggle.setVisibility(View.VISIBLE);
        searchBar = view.findViewById(R.id.searchbar);

        listOfInContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // These are separate ifs, but executedFrom holds one value, so exactly one store
                // happens per tap.
                if (executedFrom.equals(ExecutedFrom.MODIFY_USER)) {
                    IncidentModifyUserDataDialogFragment.userForIncident = (ContactsModel) adapter.getItem(position);
                } if(executedFrom.equals(ExecutedFrom.FILTER)) {
                    // Id and display name are stored as a pair, so the filter holds both the value
                    // and the text to show for it.
                    DataContext.serviceDesk.getCurrentFilterSettings().setFilterByContact(((ContactsModel) adapter.getItem(position)).getId());
                    DataContext.serviceDesk.getCurrentFilterSettings().setFilterByContactName(((ContactsModel) adapter.getItem(position)).getDisplayName());
                } if (executedFrom.equals(ExecutedFrom.FORWARD_RESPONSIBLE_PERSON)) {
                    IncidentForwardDialogFragment.responsiblePerson = (ContactsModel) adapter.getItem(position);
                }
                backAction();
                searchToggle.setVisibility(View.GONE);
            }
        });
        // Forward mode limits the choice to the responsible-person list kept on
        // IncidentManagementFragment.
        if (executedFrom.equals(ExecutedFrom.FORWARD_RESPONSIBLE_PERSON)) {
            adapter = new FilterableContactsAdapter(getActivity(), R.layout.contacts_child_item, IncidentManagementFragment.responsiblePersonList);
        } else {
            adapter = new FilterableContactsAdapter(getActivity(), R.layout.contacts_child_item);
        }
        listOfInContact.setAdapter(adapter);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchToggle.setVisibility(View.GONE);
                backAction();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In FORWARD_RESPONSIBLE_PERSON mode neither branch runs, so remove leaves the
                // stored responsible person as it is and only closes the list.
                if (executedFrom.equals(ExecutedFrom.MODIFY_USER)) {
                    IncidentModifyUserDataDialogFragment.userForIncident = null;
                }  if(executedFrom.equals(ExecutedFrom.FILTER)) {
                    DataContext.serviceDesk.getCurrentFilterSettings().setFilterByContact(null);
                    DataContext.serviceDesk.getCurrentFilterSettings().setFilterByContactName(null);
                }
                searchToggle.setVisibility(View.GONE);
                backAction();
            }
        });
        searchToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler reads searchText when it is clicked, so assigning that field a few
                // lines later is enough for it to be set in time.
                if (searchBar.getVisibility() == View.GONE) {
                    searchBar.setVisibility(View.VISIBLE);
                    Tools.showKeyboard(getActivity(), searchText);
                } else {
                    searchBar.setVisibility(View.GONE);
                    Tools.hideKeyboard(getView());
                }
            }
        });
        searchText = (MaterialEditText) view.findViewById(R.id.service_search_et);
        searchText.setPrimaryColor(Tools.getThemeColor(getActivity(), 100));
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Writes each new search text to standard output.
                System.out.println("Text [" + s + "]");
                // No null check is needed here, because the adapter is assigned above, before this
                // watcher is registered.
                adapter.getFilter().filter(s.toString());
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
                // Setting empty text triggers onTextChanged, which refilters the adapter with an
                // empty string before the bar is hidden.
                searchText.setText("");
                searchBar.setVisibility(View.GONE);
                Tools.hideKeyboard(getView());
            }
        });

        // In filter mode a tap applies the choice at once, so the parent's save button is hidden.
        if (executedFrom.equals(ExecutedFrom.FILTER)) {
            ((TextView) parent.findViewById(R.id.save_button)).setVisibility(View.GONE);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    private void backAction() {
        if (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) getParentFragment().getChildFragmentManager().popBackStack();
        Tools.hideKeyboard(getView());
    }

    @Override
    public void onResume() {
        // This runs on every resume, so in all three modes the parent's done button reads "remove"
        // while the list is showing.
        cancel.setText(getResources().getString(R.string.remove));
        super.onResume();
    }

    /**
     * The adapter is created in onViewCreated, so this may be called only after the view exists.
     */
    public void notifyAdapterToUpdate() {
        adapter.notifyDataSetChanged();
    }
}
