/*
 * Shows the journal entries of one incident in a list on a details page, reading the incident from
 * the default Realm database. The fragment takes the incident id from its arguments, maps the
 * stored incident, builds an adapter and starts a GetJournals task; updateJournal then re-reads
 * the incident and refills the adapter. A broadcast receiver, registered in onCreateView and
 * removed in onDestroyView, starts the same reload when a comment is added or the host activity
 * asks for a section refresh. The showAll flag selects a simpler layout that lists every entry,
 * with no swipe refresh and no comment button.
 */
package pl.dorvovio.matrix.view.fragments.support.details_pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.model.supportArea.mapper.IncidentMapper;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.model.supportArea.realmModel.Journal;
import pl.dorvovio.matrix.services.support.GetJournals;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.service_desk.IncidentManagementOverviewDetailsActivity;
import pl.dorvovio.matrix.view.adapters.SupportJournalAdapter;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.controls.SpinnerRefreshHelper;
import pl.dorvovio.matrix.view.controls.floatingactionbutton.FloatingActionButton;
import pl.dorvovio.matrix.view.fragments.support.SupportCommentDialog;

public class JournalPageFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Argument key for the incident id; SHOW_ALL below is the key for the show-all flag.
     */
    private static final String JOURNAL_PAGE ="JOURNAL_PAGE";
    private String incidentId;
    private Incident model;
    private View view=null;
    private ListView journalList=null;
    private SupportJournalAdapter adapter=null;
    private TextView noData=null;
    private SwipeRefreshLayout swipeLayout=null;
    private Realm realm;
    private FloatingActionButton addCommentButton=null;
    public static final String ADDED_NEW_COMMENT ="ADDED_NEW_COMMENT";
    private BroadcastReceiver receiver=null;
    private NestedScrollView scroll = null;

    private static final String SHOW_ALL = "SHOW_ALL";

    private boolean showAllJournals = false;

    /**
     * No SHOW_ALL entry is stored here, so onCreate's getBoolean falls back to false and only
     * visible entries are shown.
     */
    public static JournalPageFragment newInstance(String id){
        Bundle args = new Bundle();
        args.putSerializable(JOURNAL_PAGE, id);
        JournalPageFragment fragment = new JournalPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static JournalPageFragment newInstance(String id, boolean showAll){
        Bundle args = new Bundle();
        args.putSerializable(JOURNAL_PAGE, id);
        args.putBoolean(SHOW_ALL, showAll);
        JournalPageFragment fragment = new JournalPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is dereferenced directly, so the fragment must be built through one of the
        // newInstance factories.
        incidentId = (String)  getArguments().getSerializable(JOURNAL_PAGE);
        realm = Realm.getDefaultInstance();
        model= IncidentMapper.mapIncident(realm.where(Incident.class).equalTo("objectId", incidentId).findFirst());
        showAllJournals = getArguments().getBoolean(SHOW_ALL, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        if(!showAllJournals){
            view=inflater.inflate(R.layout.support_detail_journal_page, container, false);
        } else {
            view=inflater.inflate(R.layout.support_detail_journal_page_simple, container, false);
        }
        // The order matters: fillControls uses the views found by inflate, and update is started
        // only after fillControls has created the adapter that updateJournal refills.
        inflate(view);
        fillControls();
        update();
        registerReceiver();
        return view;
    }

    private void inflate(View view){
        // Looked up in the activity rather than in this fragment's view; it is used only by the
        // touch listener in show-all mode.
        scroll = (NestedScrollView) getActivity().findViewById(R.id.scroll_view);
        swipeLayout=(SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        addCommentButton= (FloatingActionButton) view.findViewById(R.id.add_comment);
        journalList = (ListView) view.findViewById(R.id.journal_list);
        noData= (TextView) view.findViewById(R.id.empty_journal);
    }

    private void fillControls(){
        if(!showAllJournals){
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(Tools.getThemeColor(getActivity(),50), Tools.getThemeColor(getActivity(),100));
        } else {
            // Keep the outer scroll view from intercepting touches while the list is being pressed
            journalList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // A press blocks the outer scroll view from taking the gesture, and a
                            // release lets it intercept again.
                            scroll.requestDisallowInterceptTouchEvent(true);
                            break;
                        case MotionEvent.ACTION_UP:
                            scroll.requestDisallowInterceptTouchEvent(false);
                            break;

                    }
                    v.onTouchEvent(event);
                    return true;
                }
            });
        }
        if(!showAllJournals) {
            // prepareData(null) returns an empty list and makes the empty-journal text visible
            // until the first download completes.
            adapter = new SupportJournalAdapter( getActivity(), R.layout.support_ticket_journal_list_item, prepareData(null), showAllJournals);
        } else {
            adapter = new SupportJournalAdapter( getActivity(), R.layout.support_ticket_journal_list_item_with_switch, prepareData(null), showAllJournals);
        }
        journalList.setAdapter(adapter);

        // The button is shown only on the normal page, for an open incident whose user equals the
        // current user's id. For example, if another user's id is stored on the incident, the
        // button is hidden.
        if(model.isOpen() && !showAllJournals) {
            if(model.isOpen() && !AccountsService.setCurrentUser().getUserId().equals(model.getUser())){
                addCommentButton.setVisibility(View.GONE);
            } else {
                addCommentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog opens only when checkConnection returns true.
                        if (NetworkConnectionHelper.checkConnection(getActivity(),true)) {
                            SupportCommentDialog dialog = new SupportCommentDialog(getActivity(), R.layout.support_comment_dialog, incidentId, com.cyravia.mcm.R.style.MyDialogTheme);
                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            dialog.show();
                        }
                    }
                });
            }
        } else {
            addCommentButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the list the adapter shows and sets the empty-journal text. If data is null, it
     * returns an empty list and shows the text. If data is an empty list, it returns an empty list
     * and leaves the text's visibility as it was. Otherwise it keeps visible entries, or every
     * entry when showAll is set. For example, three entries with one visible give a one-item list
     * and hide the text.
     */
    private List<Journal> prepareData(List<Journal> data){
        List<Journal> lists = new ArrayList<>();
        if(data!=null) {
            if (data.size() != 0 ) {
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).isVisible() || showAllJournals) {
                        lists.add(data.get(i));
                    }
                }
                if (lists.size() == 0) {
                    noData.setVisibility(View.VISIBLE);
                }else{
                    noData.setVisibility(View.GONE);
                }
            }
        }else{
            noData.setVisibility(View.VISIBLE);
        }

        return lists;
    }

    private void registerReceiver(){
        IntentFilter filter= new IntentFilter();
        filter.addAction(ADDED_NEW_COMMENT);
        filter.addAction(IncidentManagementOverviewDetailsActivity.REFRESH_OTHER_SECTION_DATA);
        receiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A section refresh switches incidentId to the host activity's current model
                // before reloading. The cast requires the host to be
                // IncidentManagementOverviewDetailsActivity. ADDED_NEW_COMMENT only triggers the
                // reload.
                if(intent.getAction().equals(IncidentManagementOverviewDetailsActivity.REFRESH_OTHER_SECTION_DATA)){
                    Incident i = ((IncidentManagementOverviewDetailsActivity)getActivity()).getModel();
                    incidentId = i.getObjectId();
                }
                update();
            }
        };
        // From API 33, the receiver is marked not exported. Older versions instead require senders
        // to hold the app's dynamic-receiver permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
        // Starts with the refresh spinner hidden.
        SpinnerRefreshHelper.setProgressVisibility(swipeLayout,false);

    }

    @Override
    public void onRefresh() {
        // When offline, the spinner started by the swipe gesture is stopped, because no download
        // will run.
        if(NetworkConnectionHelper.checkConnection(getActivity(),true)) {
            update();
        }else{
            SpinnerRefreshHelper.setProgressVisibility(swipeLayout,false);
        }
    }

    /**
     * Each call starts a new task on the shared thread pool, so repeated refreshes can overlap.
     */
    public void update(){
        GetJournals journalDownloader=new GetJournals(this, incidentId);
        journalDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void updateJournal(){
        setRefresh(false);
        // Re-queries Realm by the current incidentId, so a section refresh that changed the id
        // shows the new incident's journals.
        model= IncidentMapper.mapIncident(realm.where(Incident.class).equalTo("objectId", incidentId).findFirst());
        adapter.setJournalList(prepareData(model.getJournals()));
        adapter.notifyDataSetChanged();

    }

    /**
     * The null check covers calls made while no view has been created.
     */
    public void setRefresh(boolean value){

        if(swipeLayout != null){
        SpinnerRefreshHelper.setProgressVisibility(swipeLayout,value);
        }

    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so each created view registers exactly one
        // receiver.
        getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the Realm instance opened in onCreate; the mapped model stays in use only through
        // this fragment's lifetime.
        realm.close();
    }
}
