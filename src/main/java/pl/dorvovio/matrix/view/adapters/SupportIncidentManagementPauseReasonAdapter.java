/*
 * Adapts a list of pause reasons for a filterable list view, showing each reason's display name,
 * trimmed, on one row. The adapter keeps two references to the caller's list: the full list, which
 * the inner filter searches, and the filtered list, which getCount, getItem and getView read. A
 * filter pass builds a new list of matches from the full one. publishResults swaps that list in
 * and asks attached views to redraw.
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

import pl.dorvovio.matrix.model.supportArea.Reason;

public class SupportIncidentManagementPauseReasonAdapter extends ArrayAdapter<Reason> implements Filterable{
	
	LayoutInflater infalter=null;
	List<Reason> fullListOfReasons = new ArrayList<Reason>();
	List<Reason> filtredListOfReasons = new ArrayList<Reason>();
	private PersonTicketCreationFilter filter;
	
	public SupportIncidentManagementPauseReasonAdapter(Context context, int resource, List<Reason> listOfReasons) {
		
		
		// ArrayAdapter itself receives no items, which is why getCount and getItem are overridden
		// to read the filtered list.
		super(context, resource);
		this.infalter = LayoutInflater.from(context);
		this.fullListOfReasons = listOfReasons;
		// Until the first filter result is published, the filtered list is the very same object as
		// the full list.
		this.filtredListOfReasons = listOfReasons;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view  = infalter.inflate(R.layout.service_desk_inc_mgmt_list_item_one_line, parent, false);
		TextView reasonName = (TextView) view.findViewById(R.id.item_text);
		
		Reason reason  = getItem(position);

		reasonName.setText((reason.getrEdisplayName()).trim());
		
		return view;
	}

	@Override
	public int getCount() {
		
		// This counts only the rows that passed the last filter, and getItem indexes that same
		// list, so every position below this count is valid for getItem.
		return  this.filtredListOfReasons.size();
	}
	
	@Override
	public Reason getItem(int position) {
		
		return filtredListOfReasons.get(position);
	}
	
	@Override
	public Filter getFilter() {
		if(filter == null)
			filter = new PersonTicketCreationFilter();
		return filter;
	}
	
	private class PersonTicketCreationFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			
			FilterResults results = new FilterResults();
			// A null or empty constraint returns the full list instead of testing every reason
			// against an empty string.
			if (constraint != null && constraint.length() != 0) {
				List<Reason> tempList=new ArrayList<Reason>();
				
				for (Reason r: fullListOfReasons) {
					// Both sides are lowercased before the substring test, so typing "CUS" keeps a
					// reason named "Customer feedback".
					if ((r.getrEdisplayName().toLowerCase().contains(constraint.toString().toLowerCase()))) {
						tempList.add(r);
					}
					
				}
				
				results.values = tempList;
				results.count = tempList.size();
			}
			else {
				results.values = fullListOfReasons;
				results.count = fullListOfReasons.size();
			}
			
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			
			// Replacing just the reference leaves the full list untouched, so a later, broader
			// constraint can still find every reason.
			filtredListOfReasons = (ArrayList<Reason>) results.values;
			notifyDataSetChanged();
			
		}
		
	}
	
   
	

}
