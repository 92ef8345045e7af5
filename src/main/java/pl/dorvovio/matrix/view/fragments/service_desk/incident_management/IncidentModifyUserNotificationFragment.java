/*
 * Lets the user pick one notification setting from a searchable list shown in a parent dialog's
 * container, then returns to the previous page. The list arrives through the constructor and feeds
 * a filtering adapter. Picking an item writes it to the static notification field of either
 * IncidentModifyUserDataDialogFragment or NewIncidentDialogFragment, as chosen through
 * setSupportIncident. Back, done and item clicks all go through backAction, and each first hides
 * the parent's search toggle that this page made visible.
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

import pl.dorvovio.matrix.model.service_desk.Notification;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.adapters.SupportIncidentManagementNotificationAdapter;

@SuppressLint("ValidFragment")
public class IncidentModifyUserNotificationFragment  extends Fragment {

    private ListView notificationList = null;
    private LinearLayout back = null;
    private TextView done = null;
    private View searchBar = null;
    private ImageView searchToggle = null;
    private MaterialEditText searchET = null;
    private SupportIncidentManagementNotificationAdapter adapter = null;



    /**
     * Read at click time: true, the default, sends the pick to the incident edit dialog, and false
     * sends it to the new incident dialog; it must be set before an item is clicked.
     */
    private boolean supportIncident = true;

    /**
     * Stays null when the no-argument constructor is used.
     */
    List<Notification> notifications = null;


    public IncidentModifyUserNotificationFragment() { }

    public IncidentModifyUserNotificationFragment(List<Notification> notifications)
    {
        super();
        this.notifications = notifications;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore) the list has lost its entries, which are
        // not kept in its saved state: it closes back to the page that opened it.
        if (notifications == null) {
            getParentFragment().getChildFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.service_desk_inc_mgmt_list,container,false);
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Back and done are the parent's header buttons, which the previous page also uses. This
        // page takes them over with listeners that only go back, so done here does not confirm
        // anything further.
        View parent = getParentFragment().getView();
        back = (LinearLayout)parent.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchToggle.setVisibility(View.GONE);
                backAction();
            }
        });
        done = (TextView)parent.findViewById(R.id.done_button);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchToggle.setVisibility(View.GONE);
                backAction();
            }
        });


        notificationList = (ListView) view.findViewById(R.id.list);
        // set listener
        notificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The toggle is hidden before leaving, because it sits in the shared header and
                // the previous page does not use it.
                searchToggle.setVisibility(View.GONE);
                if (supportIncident) {
                    IncidentModifyUserDataDialogFragment.notification = adapter.getItem(position);
                }
                else{
                    NewIncidentDialogFragment.notification = adapter.getItem(position);
                }
                backAction();
            }
        });

        searchBar = view.findViewById(R.id.searchbar);
        // Made visible only while this page is shown; every exit path in this class hides it
        // again.
        searchToggle = (ImageView)parent.findViewById(R.id.search_toggle);
        searchToggle.setVisibility(View.VISIBLE);
        searchToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the bar also shows the keyboard on the search field, and closing it
                // hides the keyboard.
                if (searchBar.getVisibility() == View.GONE) {
                    searchBar.setVisibility(View.VISIBLE);
                Tools.showKeyboard(getActivity(),searchET);
                }else {
                    searchBar.setVisibility(View.GONE);
                    Tools.hideKeyboard(getView());
                }
            }
        });


        searchET = (MaterialEditText) view.findViewById(R.id.service_search_et);
        searchET.setPrimaryColor(Tools.getThemeColor(getActivity(), 100));
        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // The adapter is created only at the end of onViewCreated, so the null check
                // covers text changes that happen before then.
                if (adapter != null) {
                    adapter.getFilter().filter(cs);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        RelativeLayout cancelSearch = (RelativeLayout)view.findViewById(R.id.cancel_search);
        cancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, so the adapter is filtered again with
                // empty text before the bar closes.
                searchET.setText("");
                searchBar.setVisibility(View.GONE);
                Tools.hideKeyboard(getView());
            }
        });
        // Built last, from the list given to the constructor; the item click listener above reads
        // its entries through adapter.getItem.
        adapter = new SupportIncidentManagementNotificationAdapter(getActivity(), -1, notifications);
        notificationList.setAdapter(adapter);
    }


    /**
     * Pops only when the parent's child back stack has an entry, so on an empty stack it just
     * hides the keyboard. popBackStack is asynchronous and takes effect after the click returns.
     */
    private void backAction(){
        if (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0)
        {
            getParentFragment().getChildFragmentManager().popBackStack();
        }
        Tools.hideKeyboard(getView());
    }

    public boolean isSupportIncident() {
        return supportIncident;
    }

    public void setSupportIncident(boolean newSupportIncident) {
        supportIncident = newSupportIncident;
    }

}
