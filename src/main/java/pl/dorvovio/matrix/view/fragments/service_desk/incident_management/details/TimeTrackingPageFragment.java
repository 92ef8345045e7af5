/*
 * Lists the time-tracking entries of the incident held by the details activity. onCreateView reads
 * the incident, binds the views, gives the adapter an empty list and starts a
 * GetTimeTrackForIncident task on the thread pool, passing it this fragment. updateTimetrack is
 * the public entry that swaps a new list into the adapter. A refresh broadcast re-reads the
 * incident and starts a new load. The receiver lives from onCreateView to onDestroyView, and a
 * touch listener keeps the activity's NestedScrollView from taking gestures that start on the
 * list.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.incident_management.details;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.service_desk.TimeTrack;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.services.service_desk.GetTimeTrackForIncident;
import pl.dorvovio.matrix.view.activities.service_desk.IncidentManagementOverviewDetailsActivity;
import pl.dorvovio.matrix.view.adapters.ServiceDeskTimeTrackAdapter;

public class TimeTrackingPageFragment extends Fragment {

    private Incident model;

    private View view = null;
    private TextView noData = null;

    private ServiceDeskTimeTrackAdapter adapter;
    private ListView timetrackList;

    private BroadcastReceiver receiver = null;

    private NestedScrollView scroll = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.service_desk_inc_mgmt_details_other_timetracking_fragment, container, false);

        // The model must be set before update(), which reads its object id.
        model = ((IncidentManagementOverviewDetailsActivity) getActivity()).getModel();

        // Inflate views
        inflate();

        // Fill controls
        fillControls();

        // The load starts only after fillControls has created the adapter, so updateTimetrack
        // always has an adapter to fill.
        update();
        registerReceiver();
        return view;
    }

    private void inflate() {
        timetrackList = (ListView) view.findViewById(R.id.timetrack_list);
        noData = (TextView) view.findViewById(R.id.empty_timetrack);

        // The scroll view is looked up in the activity's layout, not in this fragment's view.
        scroll = (NestedScrollView) getActivity().findViewById(R.id.scroll_view);
    }

    private void fillControls() {
        // prepareData(null) returns an empty list and shows the no-data text until the first load
        // replaces it.
        adapter = new ServiceDeskTimeTrackAdapter(getActivity(), R.layout.service_desk_timetrack_list_item, prepareData(null));
        timetrackList.setAdapter(adapter);

        // Prevent scrolling in NestedScrollView, when touch down over the ListView
        timetrackList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // ACTION_DOWN stops the scroll view from intercepting the gesture, and ACTION_UP
                // lets it intercept again.
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        scroll.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        scroll.requestDisallowInterceptTouchEvent(false);
                }

                // The event is passed on to the list's own handling, and returning true marks it
                // consumed.
                v.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Copies the entries into a new list. Null input shows the no-data text, and a non-empty list
     * hides it. A non-null empty list leaves the text as it was, so after a load of 3 entries, a
     * later empty load keeps the text hidden.
     */
    private List<TimeTrack> prepareData(List<TimeTrack> data){
        List<TimeTrack> lists = new ArrayList<>();
        if(data != null){
            if(data.size() != 0){
                for(int i = 0; i<data.size(); i++){
                    lists.add(data.get(i));
                }
                if(lists.size() == 0){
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

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(IncidentManagementOverviewDetailsActivity.REFRESH_OTHER_SECTION_DATA);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The intent filter holds only this action, so every delivered broadcast replaces
                // the model, and update() then reloads for it.
                if (intent.getAction().equals(IncidentManagementOverviewDetailsActivity.REFRESH_OTHER_SECTION_DATA)) {
                    Incident model = ((IncidentManagementOverviewDetailsActivity) getActivity()).getModel();
                    TimeTrackingPageFragment.this.model = model;
                }
                update();
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }

    public void update() {
        // Each call creates a new task. THREAD_POOL_EXECUTOR lets it run alongside other
        // AsyncTasks instead of queuing on the default serial executor.
        GetTimeTrackForIncident getTimeTrackForIncident = new GetTimeTrackForIncident(this, model.getObjectId());
        getTimeTrackForIncident.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void updateTimetrack(List<TimeTrack> timeTracks) {
        // The adapter's list is replaced first, then notifyDataSetChanged redraws the rows.
        adapter.setJournalList(prepareData(timeTracks));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        // This pairs with the registration made in onCreateView. It runs before super while the
        // activity is still reachable.
        getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }
}
