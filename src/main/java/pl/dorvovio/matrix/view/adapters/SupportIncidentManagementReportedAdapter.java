/*
 * Feeds a filterable list of reported entries, with each row showing the entry's trimmed display
 * string. Two list references drive it: the full list, which the inner filter searches, and the
 * filtered list, which every count, lookup and row build reads. A filter run collects matches from
 * the full list. publishResults then installs them as the filtered list and notifies observers, so
 * the list redraws with only those entries.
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

import pl.dorvovio.matrix.model.service_desk.Reported;

public class SupportIncidentManagementReportedAdapter extends ArrayAdapter<Reported> implements Filterable {

	LayoutInflater infalter=null;
	List<Reported> fullListOfReporteds = new ArrayList<Reported>();
	List<Reported> filtredListOfReporteds = new ArrayList<Reported>();
	private PersonTicketCreationFilter filter;

	public SupportIncidentManagementReportedAdapter(Context context, int resource, List<Reported> listOfReporteds) {
		

		// ArrayAdapter is built without data of its own; all sizing and lookup comes from the
		// overrides below.
		super(context, resource);
		this.infalter = LayoutInflater.from(context);
		this.fullListOfReporteds = listOfReporteds;
		// Both lists start as one object; filtering never edits either list and only ever replaces
		// the filtered reference.
		this.filtredListOfReporteds = listOfReporteds;



	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view  = infalter.inflate(R.layout.service_desk_inc_mgmt_list_item_one_line, parent, false);
		TextView itemName = (TextView) view.findViewById(R.id.item_text);

		Reported reported  = getItem(position);

		// Trimming affects only what is displayed; the filter matches against the untrimmed
		// display string.
		itemName.setText((reported.getDisplayString()).trim());

		return view;
	}

	@Override
	public int getCount() {

		return  this.filtredListOfReporteds.size();
	}

	@Override
	public Reported getItem(int position) {

		return filtredListOfReporteds.get(position);
	}

	@Override
	public Filter getFilter() {
		// One filter per adapter, made on first request and reused after that.
		if(filter == null)
			filter = new PersonTicketCreationFilter();
		return filter;
	}
	
	private class PersonTicketCreationFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();
			// With no text to match, the else branch hands back the full list, so clearing the
			// search shows every entry again.
			if (constraint != null && constraint.length() != 0) {
				List<Reported> tempList=new ArrayList<Reported>();

				for (Reported r: fullListOfReporteds) {
					
					// For example, the constraint "DESK" keeps an entry displayed as "Helpdesk
					// team", since "desk" is contained in "helpdesk team".
					if ((r.getDisplayString().toLowerCase().contains(constraint.toString().toLowerCase()))) {
						tempList.add(r);
					}

				}

				results.values = tempList;
				results.count = tempList.size();
			}
			else {
				results.values = fullListOfReporteds;
				results.count = fullListOfReporteds.size();
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			// This runs after performFiltering. Swapping the reference and then calling
			// notifyDataSetChanged makes getCount and getItem report the new matches.
			filtredListOfReporteds = (ArrayList<Reported>) results.values;
			notifyDataSetChanged();

		}

	}

}
