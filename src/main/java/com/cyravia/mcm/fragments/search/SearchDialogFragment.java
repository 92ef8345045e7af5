/*
 * Shows a search dialog for one source, named by the site id kept in its arguments, and wires
 * three result pages into a ViewPager with sliding tabs. A search starts from the button or from
 * the keyboard's search, done or Enter key. It looks up the Site again, asks SiteServiceFactory
 * for that source's service, and registers this fragment as the listener before calling search.
 * The answer comes back through onSuccess or onError, which stop the progress bar and show any
 * message. onSuccess also passes the list to every page, and each page keeps only its own kind of
 * item.
 */
package com.cyravia.mcm.fragments.search;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyravia.mcm.R;
import com.cyravia.mcm.adapters.SearchViewerAdapter;
import com.cyravia.mcm.controls.SlidingTabLayout;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.rest.ServiceInterface;
import com.cyravia.mcm.rest.SiteServiceFactory;
import com.cyravia.mcm.utils.Tools;
import com.cyravia.mcm.utils.realm.RealmConfig;

import io.realm.Realm;

import java.util.List;

/**
 * Search in one source: a field for the text and the results on three pages (all, files, folders,
 * each a SearchListFragment). The source's service searches the server; its results are stored in
 * Realm (SyncTool.syncSearchItems), so a result opens in the preview sheet like any listed item.
 */
public class SearchDialogFragment extends DialogFragment implements ServiceInterface.searchResultListener {
    /**
     * Argument keys; siteId and the dialog flag live in the Bundle, so they are still there when
     * the fragment is recreated.
     */
    private static final String PARAM_SITE_ID = "SITE_ID";
    private static final String PARAM_AS_DIALOG = "asDialog";

    private int siteId;
    private EditText searchField;
    private ProgressBar progress;
    private TextView message;
    private SearchViewerAdapter adapter;
    private SearchListFragment[] pages;

    public static SearchDialogFragment newInstance(int siteId, boolean asDialog) {
        SearchDialogFragment fragment = new SearchDialogFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM_SITE_ID, siteId);
        args.putBoolean(PARAM_AS_DIALOG, asDialog);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Silversync, ownCloud and WebDAV sources offer no search.
     */
    public static boolean isSearchSupported(Site site) {
        // Any value of getType other than these three counts as supported.
        int type = site.getType();
        return type != Site.Type.SILVERSYNC.getValue() && type != Site.Type.OWNCLOUD.getValue() && type != Site.Type.WEBDAV.getValue();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the id is -1 and the dialog flag is false.
        siteId = getArguments() != null ? getArguments().getInt(PARAM_SITE_ID, -1) : -1;
        boolean asDialog = getArguments() != null && getArguments().getBoolean(PARAM_AS_DIALOG, false);
        // True gives STYLE_NO_TITLE with M42_DialogFragment; false gives STYLE_NORMAL with the
        // NoTitleBar theme.
        setStyle(asDialog ? DialogFragment.STYLE_NO_TITLE : DialogFragment.STYLE_NORMAL,
                asDialog ? R.style.M42_DialogFragment : R.style.M42_DialogFragment_NoTitleBar);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().getAttributes().windowAnimations = R.style.M42_DialogFragment_animation;
        // The soft keyboard is shown as the window opens, so the search field can be typed into at
        // once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_dialog_fragment, container, false);
        searchField = (EditText) view.findViewById(R.id.search_field);
        progress = (ProgressBar) view.findViewById(R.id.search_progress);
        message = (TextView) view.findViewById(R.id.search_message);
        ViewPager pager = (ViewPager) view.findViewById(R.id.search_viewpager);
        SlidingTabLayout tabs = (SlidingTabLayout) view.findViewById(R.id.search_sliding_tabs);

        Site site = getSite();
        TextView title = (TextView) view.findViewById(R.id.search_title);
        // With no matching Site the title is left empty instead of failing.
        title.setText(site != null ? getString(R.string.mcm_search_in, site.getName()) : "");

        String[] titles = {getString(R.string.all), getString(R.string.files), getString(R.string.folders)};
        adapter = new SearchViewerAdapter(getChildFragmentManager(), titles);
        // The three page objects are kept in pages, so onSuccess can reach them directly instead
        // of going through the adapter.
        pages = new SearchListFragment[]{
                SearchListFragment.newInstance(SearchListFragment.FILTER_ALL),
                SearchListFragment.newInstance(SearchListFragment.FILTER_FILES),
                SearchListFragment.newInstance(SearchListFragment.FILTER_FOLDERS)};
        for (SearchListFragment page : pages) {
            // Each page passes the dialog on to its adapter, which closes it when a result is
            // tapped.
            page.setDialog(getDialog());
            adapter.addFragment(page);
        }
        adapter.notifyDataSetChanged();
        pager.setAdapter(adapter);
        tabs.setDistributeEvenly(true);
        tabs.setViewPager(pager);
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // The tab indicator gets the same theme color at every position.
                return Tools.getThemeColor(getActivity(), 100);
            }
        });

        // Both start hidden; search() shows the progress bar, and onSuccess or onError hide it
        // again.
        progress.setVisibility(View.GONE);
        message.setVisibility(View.GONE);
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard opened by SOFT_INPUT_STATE_VISIBLE is hidden before the dialog
                // closes.
                Tools.hideKeyboard(searchField);
                dismiss();
            }
        });
        view.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Besides the IME search and done actions, a hardware Enter key also starts a
                // search; returning true consumes the event so the editor does nothing further
                // with it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search();
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    private Site getSite() {
        // The Site is read fresh from Realm on each call; findFirst yields null when no Site has
        // the id, for example -1 when there were no arguments.
        Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
        return realm.where(Site.class).equalTo("id", siteId).findFirst();
    }

    private void search() {
        // The query is trimmed, so one made only of spaces counts as empty and gets the
        // required-field error with no request.
        String query = searchField.getText().toString().trim();
        if (query.isEmpty()) {
            searchField.setError(getString(R.string.mcm_field_required));
            return;
        }
        Site site = getSite();
        // A missing Site, or a site with no service, ends the search silently, with no progress
        // bar and no message.
        if (site == null) {
            return;
        }
        Tools.hideKeyboard(searchField);
        ServiceInterface service = SiteServiceFactory.getService(site);
        if (service == null) {
            return;
        }
        progress.setVisibility(View.VISIBLE);
        // A message left over from an earlier search is hidden while the new one runs.
        message.setVisibility(View.GONE);
        service.setContext(getActivity());
        // The listener is set before search() so the answer reaches onSuccess or onError.
        service.setSearchListener(this);
        service.search(site, query);
    }

    @Override
    public void onSuccess(List<Item> list) {
        // The answer can arrive after the dialog was closed; a detached fragment can no longer use
        // its views or getString, so the result is dropped.
        if (!isAdded()) {
            return;
        }
        progress.setVisibility(View.GONE);
        // A null or empty list shows the no-results message, but the pages still receive it so
        // earlier results are cleared.
        if (list == null || list.isEmpty()) {
            message.setText(R.string.mcm_no_search_results);
            message.setVisibility(View.VISIBLE);
        }
        for (SearchListFragment page : pages) {
            // Every page gets the full list and filters it itself.
            page.setItems(list);
        }
    }

    @Override
    public void onError(String error) {
        if (!isAdded()) {
            return;
        }
        progress.setVisibility(View.GONE);
        // A null or empty error falls back to the generic server error text.
        message.setText(error == null || error.isEmpty() ? getString(R.string.unexprected_server_error) : error);
        message.setVisibility(View.VISIBLE);
    }
}
