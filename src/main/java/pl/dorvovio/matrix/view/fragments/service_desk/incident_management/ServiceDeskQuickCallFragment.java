/*
 * Shows incident templates in a list inside a parent fragment, and when one is tapped, stores a
 * clone of it as NewIncidentDialogFragment's static template. It then resolves the clone's
 * category, impact and urgency against NewIncidentDialogFragment's static lists. The parent's
 * header views are reused: back only leaves, the done button is relabelled to remove and clears
 * lastQuickCallName before leaving, and the search toggle is hidden. Every path ends in
 * backAction, which pops the parent's child back stack and hides the keyboard.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.incident_management;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.util.List;

import pl.dorvovio.matrix.model.supportArea.Category;
import pl.dorvovio.matrix.model.supportArea.Impact;
import pl.dorvovio.matrix.model.supportArea.IncidentTemplate;
import pl.dorvovio.matrix.model.supportArea.Urgency;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.adapters.QuickCallAdapter;
import pl.dorvovio.matrix.view.fragments.service_desk.IncidentManagementFragment;

@SuppressLint("ValidFragment")
public class ServiceDeskQuickCallFragment extends Fragment {

    private ListView quickCallListView = null;
    private LinearLayout back = null;
    private TextView remove = null;
    private ImageView searchToggle = null;
    private QuickCallAdapter adapter = null;
    /**
     * The initializer reads the static list when the fragment is constructed; the one-argument
     * constructor then replaces it.
     */
    private List<IncidentTemplate> incidentTemplates = IncidentManagementFragment.incidentTemplates;

    public ServiceDeskQuickCallFragment() {
    }

    public ServiceDeskQuickCallFragment(List<IncidentTemplate> incidentTemplates) {
        this.incidentTemplates = incidentTemplates;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.service_desk_inc_mgmt_list, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        View parent = getParentFragment().getView();
        back = (LinearLayout) parent.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backAction();
            }
        });
        remove = (TextView) parent.findViewById(R.id.done_button);
        remove.setText(getResources().getString(R.string.remove));
        remove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the remembered name is cleared; the current template is left as it is.
                NewIncidentDialogFragment.lastQuickCallName = "";
                backAction();
            }
        });
        quickCallListView = (ListView) view.findViewById(R.id.list);
        quickCallListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // A tapped row has a non-negative position, so the first operand decides here
                    // and the tapped template replaces the current one.
                    if (position >= 0 || (NewIncidentDialogFragment.template.getDisplayName() == null || NewIncidentDialogFragment.template.getDisplayName().isEmpty()) &&
                            (NewIncidentDialogFragment.template.getBody() == null || NewIncidentDialogFragment.template.getBody().isEmpty())) {
                        IncidentTemplate tmp = adapter.getItem(position);
                        // A clone is stored rather than the adapter's item; if cloning throws, the
                        // trace is printed and the previous template stays.
                        NewIncidentDialogFragment.template = (IncidentTemplate) tmp.clone();
                        NewIncidentDialogFragment.lastQuickCallName = NewIncidentDialogFragment.template.getDisplayName();
                    }
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                // Templates whose ID is not "0" get their category matched by item ID, then impact
                // and urgency taken from that category's defaults. In each loop the last match
                // wins, and with no match the clone keeps the value it already had.
                if (!NewIncidentDialogFragment.template.getID().equals("0")) {
                    if (NewIncidentDialogFragment.categoryList != null) {
                        for (Category incidentCategory : NewIncidentDialogFragment.categoryList) {
                            if (incidentCategory.getcATitemID().equals(NewIncidentDialogFragment.template.getCategoryItemID())) {
                                NewIncidentDialogFragment.template.setCategory(incidentCategory);
                            }
                        }
                    }

                    if (NewIncidentDialogFragment.template.getCategory() != null) {
                        for (Impact incidentImpact : NewIncidentDialogFragment.impactList) {
                            if (incidentImpact.getiMPitemNumber().equals(NewIncidentDialogFragment.template.getCategory().getcATdefaultImpact())) {
                                NewIncidentDialogFragment.template.setImpact(incidentImpact);
                            }
                        }

                        for (Urgency incidentUrgency : NewIncidentDialogFragment.urgencyList) {
                            if (incidentUrgency.getuRposition().equals(NewIncidentDialogFragment.template.getCategory().getcATdefaultUrgency())) {
                                NewIncidentDialogFragment.template.setUrgenty(incidentUrgency);
                            }
                        }
                    }
                } else {
                    // Templates with ID "0" get the first category, impact and urgency only when
                    // both name and body are empty; a null or empty list is caught and its trace
                    // printed.
                    if ((NewIncidentDialogFragment.template.getDisplayName() == null || NewIncidentDialogFragment.template.getDisplayName().isEmpty()) &&
                            (NewIncidentDialogFragment.template.getBody() == null || NewIncidentDialogFragment.template.getBody().isEmpty())) {
                        try {
                            NewIncidentDialogFragment.template.setCategory(NewIncidentDialogFragment.categoryList.get(0));
                            NewIncidentDialogFragment.template.setImpact(NewIncidentDialogFragment.impactList.get(0));
                            NewIncidentDialogFragment.template.setUrgenty(NewIncidentDialogFragment.urgencyList.get(0));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Every tap, whether or not it resolved anything, ends by leaving the list.
                backAction();
            }
        });
        searchToggle = (ImageView) parent.findViewById(R.id.search_toggle);
        // This screen has no search, so the parent's search toggle is hidden.
        searchToggle.setVisibility(View.GONE);
        adapter = new QuickCallAdapter(getActivity(), -1, incidentTemplates);
        quickCallListView.setAdapter(adapter);
    }

    /**
     * The pop happens only when the parent's child back stack has an entry; the keyboard is hidden
     * using this fragment's view.
     */
    private void backAction() {
        if (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragment().getChildFragmentManager().popBackStack();
        }
        Tools.hideKeyboard(getView());
    }
}
