/*
 * Shows the available urgencies as one-line rows that can be filtered by typed text, using each
 * urgency's trimmed display name. The caller's list is stored as both the full list and the
 * filtered list. getCount, getItem and getView read only the filtered one, so the rows reflect the
 * last published filter result. The inner filter scans the full list for case-insensitive matches,
 * and publishResults replaces the filtered reference and notifies observers.
 */
package pl.dorvovio.matrix.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.supportArea.Urgency;

public class SupportIncidentManagementUrgencyAdapter extends ArrayAdapter<Urgency> implements Filterable{

	LayoutInflater infalter=null;
	List<Urgency> fullListOfUrgencies = new ArrayList<Urgency>();
	List<Urgency> filteredListOfUrgencies = new ArrayList<Urgency>();
	private PersonTicketCreationFilter filter;
	public SupportIncidentManagementUrgencyAdapter(Context context, int resource, List<Urgency> listOfUrgencies) {
		
		// ArrayAdapter is constructed without items, so the overrides below supply all counts and
		// items.
		super(context, resource);
		this.infalter = LayoutInflater.from(context);
		this.fullListOfUrgencies = listOfUrgencies;
		// Both references point at the caller's list until the first filter result replaces this
		// one.
		this.filteredListOfUrgencies = listOfUrgencies;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view  = infalter.inflate(R.layout.service_desk_inc_mgmt_list_item_one_line, parent, false);
		TextView itemName = (TextView) view.findViewById(R.id.item_text);
		
		Urgency urgency = getItem(position);
		
		// The display name is trimmed only for the row; matching uses the raw name.
		itemName.setText((urgency.getuRdisplayName()).trim());
		
		return view;
	}
	
	
	@Override
	public int getCount() {
		
	
		// This reports the size of the last published result, which is the whole list before any
		// filtering.
		return  this.filteredListOfUrgencies.size();
	}
	
	@Override
	public Urgency getItem(int position) {
		
		return filteredListOfUrgencies.get(position);
	}
	
	@Override
	public Filter getFilter() {
		// The filter is created on the first call and then shared by later callers.
		if(filter == null)
			filter = new PersonTicketCreationFilter();
		return filter;
	}
	
	private class PersonTicketCreationFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			
			FilterResults results = new FilterResults();
			// A null or empty constraint sends back the full list instead of filtering.
			if (constraint != null && constraint.length() != 0) {
				List<Urgency> tempList=new ArrayList<Urgency>();
				
				for (Urgency u: fullListOfUrgencies) {
					// Lowercasing both strings makes "HIGH" keep an urgency named "High", since
					// "high" contains "high".
					if ((u.getuRdisplayName().toLowerCase().contains(constraint.toString().toLowerCase()))) {
						tempList.add(u);
					}
					
				}
				
				results.values = tempList;
				results.count = tempList.size();
			}
			else {
				results.values = fullListOfUrgencies;
				results.count = fullListOfUrgencies.size();
			}
			
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			
			// Replacing the reference keeps the full list unchanged for later searches, and
			// notifyDataSetChanged makes the view re-query the rows.
			filteredListOfUrgencies = (ArrayList<Urgency>) results.values;
			notifyDataSetChanged();
			
		}
		
	}
}
