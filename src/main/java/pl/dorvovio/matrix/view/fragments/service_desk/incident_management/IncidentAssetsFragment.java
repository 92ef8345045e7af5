/*
 * Shows a searchable list of assets as a page inside a parent fragment and uses the parent's
 * header buttons for back, remove and search. It returns the chosen asset by writing it into a
 * static field of one of three dialog fragments. The assetsType from the constructor and the
 * newIncident flag together pick that field, so setNewIncident must be called before the user taps
 * an item. A tap on an item, Back or Remove hides the parent's search toggle and then leaves
 * through backAction.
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

import pl.dorvovio.matrix.model.service_desk.AffectedAndReportedAssets;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.adapters.SupportIncidentManagementAssetsAdapter;

/**
 * SD Incident Assets Fragment class <br> <br>
 * Incident has three types of assets:
 * - affected
 * - reported
 * - actually
 */
@SuppressLint("ValidFragment")
public class IncidentAssetsFragment extends Fragment {

    private ListView assetsList = null;
    private LinearLayout back = null;
    private TextView cancel = null;
    private ImageView searchToggle = null;
    private View searchBar;
    private MaterialEditText searchET = null;
    private SupportIncidentManagementAssetsAdapter adapter = null;
    /**
     * The list handed to the constructor; it reaches the screen only through the adapter built at
     * the end of onViewCreated.
     */
    List<AffectedAndReportedAssets> assetList = null;
    private AssetsType assetsType;
    /**
     * False by default, which sends a choice to the modify or close dialogs; true sends it to the
     * new-incident dialog.
     */
    private boolean newIncident = false;

    /**
     * The system uses this constructor when it recreates the fragment, which leaves assetsType
     * null for onCreate to catch.
     */
    public IncidentAssetsFragment() { }

    /**
     * Builds with a type and a list handed in, so the fragment cannot be recreated from arguments;
     * the ValidFragment lint check is suppressed for this reason; recreated by the system, it closes.
     */
    public IncidentAssetsFragment(AssetsType assetsType, List<AffectedAndReportedAssets> assets) {
        this.assetsType = assetsType;
        this.assetList = assets;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore) the list has lost its mode, which is
        // not kept in its saved state: it closes back to the page that opened it.
        if (assetsType == null) {
            getParentFragment().getChildFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.service_desk_inc_mgmt_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The header views are looked up in the parent fragment's view, so this fragment must sit
        // in that parent's child fragment manager after the parent's view exists.
        View parent = getParentFragment().getView();

        back = (LinearLayout) parent.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search toggle belongs to the parent's header, so it is hidden here;
                // otherwise it would stay visible on the page the user returns to.
                searchToggle.setVisibility(View.GONE);
                backAction();
            }
        });

        cancel = (TextView) parent.findViewById(R.id.done_button);
        // The header's done button is relabelled Remove here: it clears the current choice instead
        // of confirming one.
        cancel.setText(getResources().getString(R.string.remove));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag picks the dialog whose slot is cleared. Only the AFFECTED and REPORTED
                // types have a branch, so in ACTUALLY mode Remove only closes the list.
                if (newIncident) {
                    if (assetsType == AssetsType.AFFECTED) {
                        NewIncidentDialogFragment.affectedAssets = null;
                    }
                    if (assetsType == AssetsType.REPORTED) {
                        NewIncidentDialogFragment.reportedAssets = null;
                    }
                } else {
                    if (assetsType == AssetsType.AFFECTED) {
                        IncidentModifyUserDataDialogFragment.affectedAssets = null;
                    }
                    if (assetsType == AssetsType.REPORTED) {
                        IncidentModifyUserDataDialogFragment.reportedAssets = null;
                    }
                }

                searchToggle.setVisibility(View.GONE);
                backAction();
            }
        });

        assetsList = (ListView) view.findViewById(R.id.list);
        assetsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchToggle.setVisibility(View.GONE);

                // The value is stored before backAction pops the page. In new-incident mode an
                // ACTUALLY choice goes into the same affectedAssets slot as AFFECTED.
                if (newIncident) {
                    if (assetsType == AssetsType.AFFECTED) {
                        NewIncidentDialogFragment.affectedAssets = adapter.getItem(position);
                    }
                    if (assetsType == AssetsType.REPORTED) {
                        NewIncidentDialogFragment.reportedAssets = adapter.getItem(position);
                    }
                    if (assetsType == AssetsType.ACTUALLY) {
                        NewIncidentDialogFragment.affectedAssets = adapter.getItem(position);
                    }
                } else {
                    if (assetsType == AssetsType.AFFECTED) {
                        IncidentModifyUserDataDialogFragment.affectedAssets = adapter.getItem(position);
                    }
                    if (assetsType == AssetsType.REPORTED) {
                        IncidentModifyUserDataDialogFragment.reportedAssets = adapter.getItem(position);
                    }
                    if (assetsType == AssetsType.ACTUALLY) {
                        // Outside new-incident mode an ACTUALLY choice fills the close dialog's
                        // single affectedAsset field, not a modify-dialog slot.
                        IncidentCloseDialogFragment.affectedAsset = adapter.getItem(position);
                    }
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
                // The bar's own visibility is the toggle state. From GONE it opens with the
                // keyboard; from any other state it closes and the keyboard is hidden.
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
                // The watcher is attached before the adapter is built at the end of this method,
                // so early text events are skipped.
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
                // setText fires the watcher above, so the adapter is filtered again with empty
                // text before the bar is hidden.
                searchET.setText("");
                searchBar.setVisibility(View.GONE);
                Tools.hideKeyboard(getView());
            }

        });

        // init list
        adapter = new SupportIncidentManagementAssetsAdapter(getActivity(), -1, assetList);
        // The adapter is built last. Item clicks and the search filter read the adapter field and
        // reach it only through later user input.
        assetsList.setAdapter(adapter);
    }

    private void backAction() {
        // The guard keeps an empty back stack from being popped. popBackStack only queues the pop,
        // so getView() is still this fragment's view when the keyboard is hidden.
        if (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragment().getChildFragmentManager().popBackStack();
        }
        Tools.hideKeyboard(getView());
    }

    /**
     * Selects the target slot. ACTUALLY is handled only in the item-click branches.
     */
    public enum AssetsType {
        AFFECTED,
        REPORTED,
        ACTUALLY
    }

    /**
     * Reports which set of dialog fields this list writes to.
     */
    public boolean isNewIncident() {
        return newIncident;
    }

    /**
     * Must be called before the list is used; a later change affects only taps made after it.
     */
    public void setNewIncident(boolean newIncident) {
        this.newIncident = newIncident;
    }
}
