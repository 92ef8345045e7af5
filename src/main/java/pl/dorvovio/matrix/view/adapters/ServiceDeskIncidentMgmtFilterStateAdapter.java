/*
 * Feeds incident states to a list as one-line rows, each labelled through the state-name lookup in
 * IncidentFilterStateFragment.
 */
package pl.dorvovio.matrix.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.supportArea.IncidentState;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.filter.IncidentFilterStateFragment;

public class ServiceDeskIncidentMgmtFilterStateAdapter extends ArrayAdapter<IncidentState> {

	LayoutInflater infalter = null;
	/**
	 * Replaced by the constructor argument; this initial empty list never backs any rows.
	 */
	List<IncidentState> incidentStates = new ArrayList<IncidentState>();
	

	public ServiceDeskIncidentMgmtFilterStateAdapter(Context context, int resource, List<IncidentState> incidentStates) {
		// The superclass gets no data, so getCount and getItem are overridden to read the list
		// passed in; a null list would fail on the first count.
		super(context, resource);
		infalter = LayoutInflater.from(context);
		this.incidentStates = incidentStates;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call; convertView is not reused.
		View view = infalter.inflate(R.layout.service_desk_inc_mgmt_list_item_one_line, parent, false);
		TextView stateName = (TextView) view.findViewById(R.id.item_text);
		
		IncidentState incidentState = getItem(position);
		
		stateName.setText(IncidentFilterStateFragment.getStateName(getContext(),incidentState));
		
		return view;
	}

	@Override
	public int getCount() {
		return incidentStates.size();
	}

	@Override
	public IncidentState getItem(int position) {
		return incidentStates.get(position);
	}

}
