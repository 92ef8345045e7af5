/*
 * Shows the contacts to be informed further when an incident is closed, as a dialog fragment
 * nested in a parent fragment whose header controls it borrows. The back, search toggle and done
 * buttons live in the parent's view: onViewCreated wires them up, turning done into a remove-all
 * action, and onDestroyView detaches them again. The selection lives in static state of the
 * contacts adapter and of IncidentCloseDialogFragment. The adapter is therefore built without a
 * list, and remove-all and back reach that state through static calls. Typing in the search bar
 * refilters the adapter on each change.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.incident_management;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.List;

import pl.dorvovio.matrix.model.contacts.ContactsModel;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.adapters.SupportIncidentManagementCloseContactsAdapter;

/**
 * Built through its non-default constructor, so a framework recreation lacks the users and closes;
 * the lint check is suppressed for that.
 */
@SuppressLint("ValidFragment")
public class IncidentCloseInformFurtherUsers extends DialogFragment {
    /**
     * Shared by all instances. When it is non-null on resume, its display name is shown in a
     * snackbar.
     */
    public static ContactsModel contact = null;
    private ListView listOfInContact = null;
    private LinearLayout back = null;
    private View searchBar;
    private ImageView searchToggle = null;
    private MaterialEditText searchText;
    private SupportIncidentManagementCloseContactsAdapter adapter = null;
    private TextView removeAll = null;
    /**
     * The constructor sets this list, and onCreateView replaces it with
     * IncidentCloseDialogFragment's static list. The constructor's value only matters to the null
     * check in onCreate.
     */
    private List<ContactsModel> informFurtherUsers = null;

    public IncidentCloseInformFurtherUsers() { }

    public IncidentCloseInformFurtherUsers(List<ContactsModel> informFurtherUsers) {
        this.informFurtherUsers = informFurtherUsers;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore) the list has lost its entries, which are
        // not kept in its saved state: it closes back to the page that opened it.
        if (informFurtherUsers == null) {
            getParentFragment().getChildFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.support_recipient_choicer_view, container, false);
        // Runs after onCreate, so a fragment that survived the null check now shows the list held
        // by IncidentCloseDialogFragment.
        informFurtherUsers = IncidentCloseDialogFragment.informFurtherUsers;
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Applies the ticket dialog's enter and exit animations when this fragment is shown as a
        // dialog.
        dialog.getWindow().getAttributes().windowAnimations = R.style.new_ticket_dialog_animation;
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Most controls come from the parent fragment's view. This fragment must be a child of a
        // fragment whose layout has the back, done_button and search_toggle ids, or the lookups in
        // initControls return null.
        View parent = getParentFragment().getView();
        initControls(view, parent);
        adapter = new SupportIncidentManagementCloseContactsAdapter(getActivity(),
                R.layout.contacts_child_item_with_checker);
        listOfInContact.setAdapter(adapter);
        removeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is static in the adapter class, so clearing it there empties it
                // for every adapter instance. notifyDataSetChanged then redraws this list.
                SupportIncidentManagementCloseContactsAdapter.removeAllUsers();
                searchToggle.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                searchToggle.setVisibility(View.VISIBLE);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchToggle.setVisibility(View.GONE);
                // The dialog is dismissed and the back stack popped first. Only then does the
                // adapter rebuild its static user list and redraw.
                closeDialogAndGoBack();
                SupportIncidentManagementCloseContactsAdapter.prepareUsersList();
                adapter.notifyDataSetChanged();
            }
        });
        searchToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A hidden bar is shown with the keyboard focused on the search field. A visible
                // bar is hidden and the keyboard closed.
                if (searchBar.getVisibility() == View.GONE) {
                    searchBar.setVisibility(View.VISIBLE);
                    Tools.showKeyboard(getActivity(), searchText);
                } else {
                    searchBar.setVisibility(View.GONE);
                    Tools.hideKeyboard(getView());
                }
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("Text [" + s + "]");
                // The whole current text is passed to the adapter's filter on every keystroke, so
                // deleting characters widens the list again.
                adapter.getFilter().filter(s.toString());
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
                // list before the bar is hidden.
                searchText.setText("");
                searchBar.setVisibility(View.GONE);
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    private void closeDialogAndGoBack() {
        dismiss();
        FragmentManager fm = getParentFragment().getChildFragmentManager();
        // Pops only when an entry exists. With an empty back stack, closing just dismisses the
        // dialog.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    /**
     * Relabels the parent's shared header. Its back text reads back, and its done button reads
     * remove all in the theme colour. The list, search field and search bar come from this
     * fragment's own view.
     */
    private void initControls(View view, View parent) {
        ((TextView) parent.findViewById(R.id.back_button_text)).setText(R.string.back);
        removeAll = (TextView) parent.findViewById(R.id.done_button);
        removeAll.setText(getResources().getString(R.string.remove_all));
        removeAll.setTextColor(Tools.getThemeColor(getActivity(), 100));
        listOfInContact = (ListView) view.findViewById(R.id.contact_list);
        back = (LinearLayout) parent.findViewById(R.id.back);
        searchText = (MaterialEditText) view.findViewById(R.id.service_search_et);
        searchText.setPrimaryColor(Tools.getThemeColor(getActivity(), 100));
        searchToggle = (ImageView) parent.findViewById(R.id.search_toggle);
        searchToggle.setVisibility(View.VISIBLE);
        searchBar = view.findViewById(R.id.searchbar);
    }

    @Override
    public void onDestroyView() {
        // The parent's header views outlive this fragment's view. Clearing their listeners stops
        // them calling into a destroyed fragment.
        removeAll.setOnClickListener(null);
        back.setOnClickListener(null);
        searchToggle.setOnClickListener(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // getView is non-null here because the view exists by the time the fragment resumes.
        if (contact != null) {
            Snackbar.make(getView(), contact.getDisplayName(), Snackbar.LENGTH_LONG).show();
        }
    }
}
