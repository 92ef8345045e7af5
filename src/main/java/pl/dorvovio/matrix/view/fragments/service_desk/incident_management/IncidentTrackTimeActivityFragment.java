/*
 * Lets the user pick an ActivityType from a filterable list, shown as a child page inside a parent
 * fragment whose header it borrows: the back button, the done button and the search toggle.
 * Picking an entry stores it in the static IncidentTrackTimeDialogFragment.activityType, and the
 * done button clears that field. Both actions then pop the parent's child back stack and hide the
 * keyboard. The list only arrives through the constructor, so a copy recreated by the system has
 * none and closes itself in onCreate.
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

import pl.dorvovio.matrix.model.service_desk.ActivityType;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.adapters.SupportIncidentManagementActivityTypeAdapter;

/**
 * The lint check is silenced because the list goes in through a constructor with arguments; on
 * recreation the system calls only the empty constructor.
 */
@SuppressLint("ValidFragment")
public class IncidentTrackTimeActivityFragment extends Fragment{
	
	private ListView activityList = null;	
	private LinearLayout back = null;
	private TextView cancel = null;
	private View searchBar;
	private ImageView searchToggle = null;
	private MaterialEditText searchET = null;
	
	private SupportIncidentManagementActivityTypeAdapter adapter = null;
	/**
	 * This list is null whenever the empty constructor was used, which is what the check in
	 * onCreate tests.
	 */
	List<ActivityType> activityTypes = null;
	
	public IncidentTrackTimeActivityFragment() { }

	public IncidentTrackTimeActivityFragment(List<ActivityType> activityTypes) {
		this.activityTypes = activityTypes;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated by the system (rotation, process restore) the list has lost its entries, which are
		// not kept in its saved state: it closes back to the page that opened it.
		if (activityTypes == null) {
			getParentFragment().getChildFragmentManager().popBackStack();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.service_desk_inc_mgmt_list, container, false);
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
		// The header views belong to the parent fragment's layout, so this page must be hosted as
		// a child of a fragment that has back, done_button and search_toggle. These listeners
		// replace whatever the parent had set on them.
		View parent = getParentFragment().getView();
		back = (LinearLayout) parent.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The search toggle lives in the shared header and outlives this page, so it is
				// hidden on every way out.
				searchToggle.setVisibility(View.GONE);
				backAction();
			}
		});
		
		cancel = (TextView) parent.findViewById(R.id.done_button);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The done button removes the choice rather than confirming it, which is why
				// onResume relabels it.
				IncidentTrackTimeDialogFragment.activityType = null;
				searchToggle.setVisibility(View.GONE);
				backAction();
			}
		});
		
		activityList = (ListView) view.findViewById(R.id.list);
		activityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				searchToggle.setVisibility(View.GONE);
				// The chosen item reaches the dialog through its static field, and the page then
				// closes.
				IncidentTrackTimeDialogFragment.activityType = adapter.getItem(position);
				backAction();
			}
		});
		
		searchBar = view.findViewById(R.id.searchbar);
		searchToggle = (ImageView) parent.findViewById(R.id.search_toggle);
		searchToggle.setVisibility(View.VISIBLE);
		searchToggle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap flips the search bar and the keyboard together. Hiding the bar keeps
				// the typed text, so the list stays filtered.
				if(searchBar.getVisibility() == View.GONE){
					searchBar.setVisibility(View.VISIBLE);
					Tools.showKeyboard(getActivity(), searchET);
				} else{
					searchBar.setVisibility(View.GONE);
					Tools.hideKeyboard(getView());
				}
			}
		});
		
		searchET = (MaterialEditText) view.findViewById(R.id.service_search_et);
		searchET.setPrimaryColor(Tools.getThemeColor(getActivity(), 100));
		searchET.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The adapter is only built at the end of onViewCreated, after this listener is
				// attached, so a text change before then is ignored. Each change refilters with
				// the whole current text.
				if (adapter != null)
					adapter.getFilter().filter(s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		RelativeLayout cancelSearch = (RelativeLayout) view.findViewById(R.id.cancel_search);
		cancelSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Emptying the text fires onTextChanged, which refilters with an empty string
				// before the bar is hidden.
				searchET.setText("");
				searchBar.setVisibility(View.GONE);
				Tools.hideKeyboard(getView());
			}
		});
		
		adapter = new SupportIncidentManagementActivityTypeAdapter(getActivity(), -1, activityTypes);
		activityList.setAdapter(adapter);
    }
	
	private void backAction(){
		// The page pops itself only if the parent's child stack holds an entry; the keyboard is
		// hidden either way.
		if(getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0)
			getParentFragment().getChildFragmentManager().popBackStack();
		Tools.hideKeyboard(getView());
		
	}
	
	@Override
	public void onResume() {
		// The shared done button is relabelled each time this page resumes, since the parent page
		// may use it for something else.
		cancel.setText(getResources().getString(R.string.remove));
		super.onResume();
	}
}
