/*
 * Shows a full-screen dialog where the user picks a service from the shared service catalog for a
 * new incident, and passes the chosen item to SupportAboutDialog. Most of its controls come from
 * the parent fragment's view: the back and done buttons, the search toggle and the search field.
 * The list, loading frame and search bar come from its own layout. A catalog download starts only
 * when the device is connected, the catalog is empty and no load is already running. From
 * onViewCreated until onDestroyView the dialog observes the catalog list, and each notification
 * refreshes the adapter and hides the loading frame. Picking an item, back and done all dismiss
 * the dialog and pop the parent's child back stack when it has entries.
 */
package pl.dorvovio.matrix.view.fragments.support;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.util.Observable;
import java.util.Observer;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.dataManagement.sectionManagement.ServiceSection;
import pl.dorvovio.matrix.services.catalog.product_catalog.ServiceCatalogProductsTask;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.adapters.SupportTicketCreationServiceAdapter;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;

@SuppressLint("ValidFragment")
public class SupportUserServicesDialog extends DialogFragment implements Observer {
    private ListView listOfService = null;
    private LinearLayout back = null;
    private ImageView searchToggle = null;
    private TextView done = null;
    private EditText searchText = null;
    private View searchBar;
    /**
     * Built in onAttach, which runs before onViewCreated attaches it to the list. It is filtered
     * by the search text, and item clicks read the selection from it.
     */
    private SupportTicketCreationServiceAdapter adapter = null;
    /**
     * Assigned in onViewCreated, so showLoading and hideLoading need the view to exist first.
     */
    private View loadingFrame = null;

    public SupportUserServicesDialog() {
        super();
        // Called in the constructor so the style is already set when onCreateDialog builds the
        // dialog.
        setStyle(android.R.style.Theme_Black_NoTitleBar_Fullscreen, -1);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.support_creation_service_view, container, false);

        return view;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The animation style is set on the dialog's own window, so it applies to this dialog's
        // enter and exit only.
        dialog.getWindow().getAttributes().windowAnimations = R.style.new_ticket_dialog_animation;
        return dialog;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        final Activity context = activity;
        // A new adapter is created on each attach, with the activity as its context.
        adapter = new SupportTicketCreationServiceAdapter(context, R.layout.contacts_child_item);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // The dialog must be shown as a child of a fragment whose view holds the back, done,
        // search toggle and search field ids. A null parent fragment or a missing id fails in the
        // lookups below.
        final View parent = getParentFragment().getView();

        final TextView backButton = (TextView) parent.findViewById(R.id.back_button_text);
        backButton.setText(R.string.create_incident);

        searchText = (EditText) parent.findViewById(R.id.service_search_et);
        loadingFrame = view.findViewById(R.id.loading_frame);
        final ProgressBar circleProgress = (ProgressBar) view.findViewById(R.id.circle_progress_frame);
        circleProgress.getIndeterminateDrawable().setColorFilter(Tools.getThemeColor(getActivity(), 75),
                PorterDuff.Mode.SRC_IN);

        // Download the catalog only when it is empty and no download is running yet
        if (NetworkConnectionHelper.checkConnection(getActivity(), true)
                && DataContext.serviceCatalog.getListWithChildren().size() == 0) {
            final ServiceSection serviceCatalog = DataContext.serviceCatalog;
            serviceCatalog.getSectionModel();
            if (serviceCatalog.isLoadingOnProgress(0)) {
                hideLoading();
            } else {
                final ServiceCatalogProductsTask productDownloader = new ServiceCatalogProductsTask(getActivity());
                productDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                showLoading();
            }
        } else {
            hideLoading();
        }

        // Registered on every view creation and removed in onDestroyView, so each change to the
        // catalog list while the view exists calls update on this instance.
        DataContext.serviceCatalog.getListWithChildren().addObserver(this);

        listOfService = (ListView) view.findViewById(R.id.service_list);
        back = (LinearLayout) parent.findViewById(R.id.back);
        done = (TextView) parent.findViewById(R.id.done_button);
        searchToggle = (ImageView) parent.findViewById(R.id.search_toggle);

        listOfService.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parentView, final View view, final int position, final long id) {

                // The selection goes into a static field on SupportAboutDialog. If that dialog is
                // already in the fragment manager under the about tag, redraw refreshes it with
                // the new value.
                SupportAboutDialog.product = adapter.getItem(position);

                final FragmentManager manager = getFragmentManager();
                final SupportAboutDialog about = (SupportAboutDialog) manager
                        .findFragmentByTag(getString(R.string.myAccount_title_about));

                if (about != null) {
                    about.redraw();

                }
                SupportUserServicesDialog.this.dismiss();

                if (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
                    // This pop runs synchronously, whereas back and done use the asynchronous
                    // popBackStack.
                    getParentFragment().getChildFragmentManager().popBackStackImmediate();
                }
                // Hides the parent's search toggle once a service has been chosen.
                searchToggle.setVisibility(View.GONE);
            }
        });


        searchBar = view.findViewById(R.id.searchbar);

        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Each edit refilters the adapter with the whole current text. Clearing the field
                // passes "", which the adapter's filter receives like any other query.
                adapter.getFilter().filter(s.toString());

            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });

        listOfService.setAdapter(adapter);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                SupportUserServicesDialog.this.dismiss();
                if (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
                    getParentFragment().getChildFragmentManager().popBackStack();
                }
            }
        });

        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                SupportUserServicesDialog.this.dismiss();
                if (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
                    getParentFragment().getChildFragmentManager().popBackStack();
                }
            }
        });

        searchToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Works as a toggle. Showing the bar also opens the keyboard on the search field,
                // and hiding it closes the keyboard from this dialog's view.
                if (searchBar.getVisibility() == View.GONE) {
                    searchBar.setVisibility(View.VISIBLE);

                    Tools.showKeyboard(getActivity(), searchText);
                } else {
                    searchBar.setVisibility(View.GONE);
                    Tools.hideKeyboard(getView());
                }
            }
        });


        final Button cancelSearch = (Button) view.findViewById(R.id.cancel_search);
        cancelSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Clearing the text fires onTextChanged, which refilters with an empty query
                // before the bar is hidden.
                searchText.setText("");
                searchBar.setVisibility(View.GONE);
            }
        });


        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Called from update after each catalog change. It redraws the list from the adapter's data
     * and removes the loading frame.
     */
    public void redrawList() {
        adapter.notifyDataSetChanged();
        hideLoading();

    }

    public void showLoading() {
        loadingFrame.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingFrame.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        // Balances the addObserver in onViewCreated. Without it, later catalog changes would still
        // call update on this instance after its view is gone.
        DataContext.serviceCatalog.getListWithChildren().deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    public void update(final Observable observable, final Object data) {
        redrawList();
    }

}
