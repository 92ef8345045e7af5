/*
 * A full-screen dialog fragment that lists contacts so the user can pick a recipient. It must be
 * hosted as a child of a parent fragment whose view supplies the title, back, done and
 * search-toggle controls. Tapping a contact stores it in a static field, either
 * SupportAboutDialog.contact or NewIncidentDialogFragment.contact depending on supportIncident. It
 * then redraws the parent's child fragment tagged "About" or "SupportNewTicket" and pops the
 * parent's back stack. The search toggle opens a search bar whose text filters the adapter on
 * every keystroke.
 */
package pl.dorvovio.matrix.view.fragments.support;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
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

import pl.dorvovio.matrix.model.contacts.ContactsModel;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.adapters.FilterableContactsAdapter;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.NewIncidentDialogFragment;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.NewIncidentStepFirstFragment;

public class SupportContactChoicer extends DialogFragment {

    private ListView listOfInContact = null;
    private LinearLayout back = null;
    private ImageView searchToggle = null;
    private FilterableContactsAdapter adapter = null;
    private View searchBar;
    private MaterialEditText searchText;

    /**
     * Read only inside the click handlers, so setSupportIncident takes effect as long as it is
     * called before the user taps a contact or done.
     */
    private boolean supportIncident = true;

    public SupportContactChoicer() {
        setStyle(android.R.style.Theme_Black_NoTitleBar_Fullscreen, -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.support_recipient_choicer_view, container, false);

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        //hack to set window animations for dialog
        dialog.getWindow().getAttributes().windowAnimations = R.style.new_ticket_dialog_animation;

        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Uses the parent fragment's view, so showing this fragment without a parent fragment
        // fails here with a NullPointerException.
        View parent = getParentFragment().getView();
        TextView title = (TextView)parent.findViewById(R.id.back_button_text);
        title.setText(R.string.create_incident);

        TextView done = (TextView)view.findViewById(R.id.done_button);
        searchText = (MaterialEditText)view.findViewById(R.id.service_search_et);

        listOfInContact = (ListView)view.findViewById(R.id.contact_list);
        back = (LinearLayout)parent.findViewById(R.id.back);
        done = (TextView)parent.findViewById(R.id.done_button);
        searchToggle = (ImageView)parent.findViewById(R.id.search_toggle);
        searchToggle.setVisibility(View.VISIBLE);
        searchBar = view.findViewById(R.id.searchbar);

        listOfInContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactsModel contact;
                // Example: with supportIncident true, the chosen contact goes to
                // SupportAboutDialog and the fragment tagged "About" is redrawn; with false, it
                // goes to NewIncidentDialogFragment and "SupportNewTicket" is redrawn. The tagged
                // fragment must already be in the parent's child manager, or the redraw call
                // throws.
                if(supportIncident) {
                    contact= (ContactsModel) adapter.getItem(position);

                    SupportAboutDialog.contact = contact;
                    SupportAboutDialog about = (SupportAboutDialog)getParentFragment().getChildFragmentManager().findFragmentByTag("About");
                    about.redraw();
                } else {
                    NewIncidentDialogFragment.contact= (ContactsModel) adapter.getItem(position);

                    NewIncidentStepFirstFragment newTicket= (NewIncidentStepFirstFragment)getParentFragment().getChildFragmentManager().findFragmentByTag("SupportNewTicket");
                    newTicket.redraw();
                }
                // The pop runs only when the parent's child back stack has an entry. It is done
                // synchronously here, while the back button uses the asynchronous popBackStack.
                if (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0){
                    getParentFragment().getChildFragmentManager().popBackStackImmediate();

                }
                searchToggle.setVisibility(View.GONE);
            }
        });

        adapter = new FilterableContactsAdapter(getActivity(), R.layout.contacts_child_item);
        listOfInContact.setAdapter(adapter);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchToggle.setVisibility(View.GONE);
                // The keyboard is hidden before dismiss, while getView still returns the attached
                // view.
                Tools.hideKeyboard(getView());
                dismiss();

                if (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0){
                    getParentFragment().getChildFragmentManager().popBackStack();
                }
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchToggle.setVisibility(View.GONE);
                dismiss();
                // Done does not read the list selection. It replaces the parent's container view
                // with a fresh SupportAboutDialog or NewIncidentStepFirstFragment, which sees
                // whatever contact was stored earlier.
                FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
                if(supportIncident){
                    SupportAboutDialog fragment = new SupportAboutDialog();
                    View container = getParentFragment().getView().findViewById(android.support.design.R.id.container);
                    ft.replace(container.getId(),fragment);
                } else {
                    NewIncidentStepFirstFragment fragment = new NewIncidentStepFirstFragment();
                    View container = getParentFragment().getView().findViewById(android.support.design.R.id.container);
                    ft.replace(container.getId(),fragment);
                }
                ft.commit();
            }
        });

        searchToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle alternates the search bar between gone and visible, showing the
                // keyboard when the bar opens and hiding it when the bar closes.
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
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("Text ["+s+"]");
                // Filtering goes through the adapter's Filter, which works asynchronously and
                // publishes its results back on the UI thread.
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchText.setPrimaryColor(Tools.getThemeColor(getActivity(), 100));

        RelativeLayout cancelSearch = (RelativeLayout) view.findViewById(R.id.cancel_search);
        cancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text triggers the watcher with an empty string, so the list is
                // refiltered with no search term before the bar is hidden.
                searchText.setText("");
                searchBar.setVisibility(View.GONE);
            }
        });

        super.onViewCreated(view, savedInstanceState);
    }

    public boolean isSupportIncident() {
        return supportIncident;
    }

    public void setSupportIncident(boolean supportIncident) {
        this.supportIncident = supportIncident;
    }
}
