/*
 * Lists service level agreements for selection and narrows them as the user types. Each row shows
 * an agreement's trimmed display string in a one-line layout. The full list is kept for searching,
 * and a separate filtered reference is what getCount, getItem and getView read. The inner filter
 * builds a list of matches from the full list, and publishResults swaps it in and triggers a
 * redraw. Clearing the constraint puts the full list back.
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

import pl.dorvovio.matrix.model.service_desk.ServiceLevelAgreement;

public class SupportIncidentManagementSLAAdapter extends ArrayAdapter<ServiceLevelAgreement> implements Filterable {

	LayoutInflater infalter=null;
	List<ServiceLevelAgreement> fullListOfServiceLevelAgreements = new ArrayList<ServiceLevelAgreement>();
	List<ServiceLevelAgreement> filtredListOfServiceLevelAgreements = new ArrayList<ServiceLevelAgreement>();
	private PersonTicketCreationFilter filter;

	public SupportIncidentManagementSLAAdapter(Context context, int resource, List<ServiceLevelAgreement> listOfServiceLevelAgreements) {
		
		// The superclass is given no items, so the count and item overrides below are the only
		// source of rows.
		super(context, resource);
		this.infalter = LayoutInflater.from(context);
		this.fullListOfServiceLevelAgreements = listOfServiceLevelAgreements;
		// The caller's list is held, not copied, under both fields; until a filter publishes, any
		// change to that list shows up in the adapter directly.
		this.filtredListOfServiceLevelAgreements = listOfServiceLevelAgreements;


	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view  = infalter.inflate(R.layout.service_desk_inc_mgmt_list_item_one_line, parent, false);
		TextView itemName = (TextView) view.findViewById(R.id.item_text);

		ServiceLevelAgreement serviceLevelAgreement  = getItem(position);

		// The row text is the display string with its outer whitespace removed; the filter
		// compares the untrimmed string.
		itemName.setText((serviceLevelAgreement.getDisplayString()).trim());

		return view;
	}

	@Override
	public int getCount() {

		return  this.filtredListOfServiceLevelAgreements.size();
	}

	@Override
	public ServiceLevelAgreement getItem(int position) {

		return filtredListOfServiceLevelAgreements.get(position);
	}

	@Override
	public Filter getFilter() {
		// The filter is created lazily once, so repeated getFilter calls return the same object.
		if(filter == null)
			filter = new PersonTicketCreationFilter();
		return filter;
	}
	
	private class PersonTicketCreationFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();
			// A null or zero-length constraint skips the scan and republishes the whole list.
			if (constraint != null && constraint.length() != 0) {
				List<ServiceLevelAgreement> tempList=new ArrayList<ServiceLevelAgreement>();

				for (ServiceLevelAgreement s: fullListOfServiceLevelAgreements) {
					
					// The test ignores case on both sides: "PREM" keeps an agreement shown as
					// "Premium support", because "prem" occurs in "premium support".
					if ((s.getDisplayString().toLowerCase().contains(constraint.toString().toLowerCase()))) {
						tempList.add(s);
					}

				}

				results.values = tempList;
				// The count mirrors the size of the match list; publishResults here reads only
				// values.
				results.count = tempList.size();
			}
			else {
				results.values = fullListOfServiceLevelAgreements;
				results.count = fullListOfServiceLevelAgreements.size();
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			// Replacing the filtered reference, and never the full list, lets each new constraint
			// search every agreement again; notifyDataSetChanged then refreshes the rows.
			filtredListOfServiceLevelAgreements = (ArrayList<ServiceLevelAgreement>) results.values;
			notifyDataSetChanged();

		}

	}

	
}
