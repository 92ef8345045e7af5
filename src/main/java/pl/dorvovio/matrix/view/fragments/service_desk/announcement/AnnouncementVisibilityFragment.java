/*
 * Shows the visibility names as a list in the parent dialog's container, in place of the
 * announcement form. Tapping a row stores its position as the shared visibility in
 * AnnouncementDialogFragment and pops the back stack. The announcement form then comes back and
 * applies the choice in onResume. While the list is shown, the parent's back button is rebound to
 * pop back instead of closing the dialog.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.announcement;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cyravia.m42mobile.R;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.view.adapters.AnnouncementVisibilityAdapter;

@SuppressLint("ValidFragment")
public class AnnouncementVisibilityFragment extends Fragment{
	
	private ListView visibilityListView = null;
	private LinearLayout back = null;
	private AnnouncementVisibilityAdapter adapter = null;
	/**
	 * Names in display order; a row's position is the value it stands for.
	 */
	List<String> visibilityList = null;
	private static final String VISIBILITY_LIST = "visibilityList";
	
	public AnnouncementVisibilityFragment() {
	}

	public AnnouncementVisibilityFragment(List<String> visibilities){
		this.visibilityList = visibilities;
		// Kept in the arguments too, so the fragment that the system recreates (rotation, process
		// restore) through the empty constructor has its list.
		Bundle args = new Bundle();
		args.putStringArrayList(VISIBILITY_LIST, new ArrayList<String>(visibilities));
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (visibilityList == null)
			visibilityList = getArguments().getStringArrayList(VISIBILITY_LIST);
		return inflater.inflate(R.layout.service_desk_inc_mgmt_list, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The back button lives in the parent's view and is shared with the form, which binds it
		// again when it returns.
		back = (LinearLayout)getParentFragment().getView().findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backAction();
			}
		});
		visibilityListView = (ListView) view.findViewById(R.id.list);
		visibilityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position is stored as the visibility value as it stands, so it depends
				// on the list keeping the enum's order.
				AnnouncementDialogFragment.visibility = position;
				backAction();
			}
		});
		
		adapter = new AnnouncementVisibilityAdapter(getActivity() , visibilityList);
		visibilityListView.setAdapter(adapter);
	}
	
	private void backAction() {
		// Popping only when an entry exists means nothing happens on an empty back stack.
		if (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
			getParentFragment().getChildFragmentManager().popBackStack();
		}
	}
}
