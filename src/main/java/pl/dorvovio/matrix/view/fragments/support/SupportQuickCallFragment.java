/*
 * Lists incident templates inside a child fragment and, on a tap, copies the chosen template into
 * SupportNewTicket's static template. It then fills in the category, impact and urgency from
 * SupportNewTicket's static lists. The back, done and search toggle controls belong to the parent
 * fragment's view; done is relabelled as remove and clears only lastQuickCallName. Back, remove
 * and a tap all end in backAction, which pops the parent's child back stack and hides the
 * keyboard.
 */
package pl.dorvovio.matrix.view.fragments.support;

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

@SuppressLint("ValidFragment")
public class SupportQuickCallFragment extends Fragment {
    private ListView quickCallListView = null;
    private LinearLayout back = null;
    private TextView remove = null;
    private ImageView searchToggle = null;
    private QuickCallAdapter adapter = null;
    /**
     * Defaults to the static list on SupportFragment. Only the one-argument constructor replaces
     * it, and the system recreates fragments through the no-argument one.
     */
    private List<IncidentTemplate> incidentTemplates = SupportFragment.incidentTemplates;

    public SupportQuickCallFragment(){}
    public SupportQuickCallFragment(List<IncidentTemplate> models){ incidentTemplates = models; }
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.service_desk_inc_mgmt_list, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // The parent fragment's view must already exist, because the toolbar controls are looked
        // up there rather than in this fragment's view.
        final View parent = getParentFragment().getView();
        back = (LinearLayout)parent.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backAction();
            }
        });
        remove = (TextView)parent.findViewById(R.id.done_button);
        remove.setText(getResources().getString(R.string.remove));
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SupportNewTicket.lastQuickCallName = "";
                backAction();
            }
        });
        quickCallListView = (ListView)view.findViewById(R.id.list);
        quickCallListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if(position >= 0||
                            ((SupportNewTicket.template.getDisplayName() == null || SupportNewTicket.template.getDisplayName().isEmpty()) && (SupportNewTicket.template.getBody() == null || SupportNewTicket.template.getBody().isEmpty()))){
                        IncidentTemplate tmp = adapter.getItem(position);
                        // The item is cloned so that later edits to SupportNewTicket.template
                        // leave the adapter's item untouched. If cloning throws, the previous
                        // template stays and the steps below run on it.
                        SupportNewTicket.template = (IncidentTemplate)tmp.clone();
                        SupportNewTicket.lastQuickCallName= SupportNewTicket.template.getDisplayName();
                    }
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                // A template whose ID is not "0" gets its category from the list by matching item
                // IDs. For ID "0" the defaults are applied further down.
                if(!SupportNewTicket.template.getID().equals("0")) {
                    if(SupportNewTicket.categoryList!= null){
                        // There is no break, so when several categories share the item ID, the
                        // last one wins.
                        for(Category incidentCategory : SupportNewTicket.categoryList){
                            if(incidentCategory.getcATitemID().equals(SupportNewTicket.template.getCategoryItemID())){
                                SupportNewTicket.template.setCategory(incidentCategory);
                            }
                        }
                    }
                    // Impact and urgency are filled in only when a category matched. The impact is
                    // the one whose item number equals the category's default impact, and the
                    // urgency the one whose position equals its default urgency; the last match
                    // wins in each case.
                    if(SupportNewTicket.template.getCategory() != null) {
                        for (Impact incidentImpact : SupportNewTicket.impactList) {
                            if (incidentImpact.getiMPitemNumber().equals(SupportNewTicket.template.getCategory().getcATdefaultImpact())) {
                                SupportNewTicket.template.setImpact(incidentImpact);
                            }
                        }
                        for (Urgency incidentUrgency : SupportNewTicket.urgencyList) {
                            if (incidentUrgency.getuRposition().equals(SupportNewTicket.template.getCategory().getcATdefaultUrgency())) {
                                SupportNewTicket.template.setUrgenty(incidentUrgency);
                            }
                        }
                    }
                } else {
                    // Only an empty template, with no display name and no body, gets the first
                    // category, impact and urgency. An empty list throws, and the exception is
                    // caught, leaving the fields set so far.
                    if((SupportNewTicket.template.getDisplayName() == null || SupportNewTicket.template.getDisplayName().isEmpty()) && (SupportNewTicket.template.getBody() == null || SupportNewTicket.template.getBody().isEmpty())){
                        try {
                            SupportNewTicket.template.setCategory(SupportNewTicket.categoryList.get(0));
                            SupportNewTicket.template.setImpact(SupportNewTicket.impactList.get(0));
                            SupportNewTicket.template.setUrgenty(SupportNewTicket.urgencyList.get(0));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            backAction();

            }
        });
        searchToggle = (ImageView)parent.findViewById(R.id.search_toggle);
        searchToggle.setVisibility(View.GONE);
        // The adapter is attached after the listeners are set and shows incidentTemplates.
        adapter= new QuickCallAdapter(getActivity(),-1,incidentTemplates);
        quickCallListView.setAdapter(adapter);
    }

    private void backAction(){
        // Pops only when the parent's child back stack has an entry; the keyboard is hidden either
        // way.
        if(getParentFragment().getChildFragmentManager().getBackStackEntryCount()>0){
            getParentFragment().getChildFragmentManager().popBackStack();
        }
        Tools.hideKeyboard(getView());
    }
}
