/*
 * Presents affected or reported services in a filterable list, each row showing the service name
 * followed by its article ID in parentheses. The constructor sorts the caller's list once, and
 * both the full and filtered references share that list. getCount, getItem and getView read the
 * filtered reference. The inner filter keeps services whose name or article ID contains the typed
 * text, and publishResults swaps those matches in and redraws.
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
import java.util.Collections;
import java.util.List;

import pl.dorvovio.matrix.model.service_desk.AffectedAndReportedService;

public class SupportIncidentManagementServicesAdapter extends ArrayAdapter<AffectedAndReportedService> implements Filterable{

	LayoutInflater infalter=null;
	List<AffectedAndReportedService> fullListOfServices = new ArrayList<AffectedAndReportedService>();
	List<AffectedAndReportedService> filtredListOfServices = new ArrayList<AffectedAndReportedService>();
	private PersonTicketCreationFilter filter;

	public SupportIncidentManagementServicesAdapter(Context context, int resource, List<AffectedAndReportedService> listOfServices) {


		// ArrayAdapter receives no items, so rows come only from the overridden getCount and
		// getItem.
		super(context, resource);
		this.infalter = LayoutInflater.from(context);
		this.fullListOfServices = listOfServices;
		this.filtredListOfServices = listOfServices;

		// Sorting uses the element type's natural ordering and works in place on the caller's own
		// list, since this field holds that same object.
		Collections.sort(fullListOfServices);
		Collections.sort(filtredListOfServices);
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view  = infalter.inflate(R.layout.service_desk_inc_mgmt_list_item_one_line, parent, false);
		TextView itemName = (TextView) view.findViewById(R.id.item_text);

		AffectedAndReportedService service  = getItem(position);

		// For example, a service named "Mail" with article ID "S-12" shows as "Mail (S-12)"; trim
		// removes only outer whitespace, not the space before the parenthesis.
		itemName.setText((service.getName()+" ("+service.getArticleID()+")").trim());

		return view;
	}

	@Override
	public int getCount() {

		return  this.filtredListOfServices.size();
	}

	@Override
	public AffectedAndReportedService getItem(int position) {

		return filtredListOfServices.get(position);
	}

	@Override
	public Filter getFilter() {
		// The filter is made once on first request and reused after that.
		if(filter == null)
			filter = new PersonTicketCreationFilter();
		return filter;
	}

	private class PersonTicketCreationFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();
			// An empty or null constraint falls to the else branch and restores the full sorted
			// list.
			if (constraint != null && constraint.length() != 0) {
				List<AffectedAndReportedService> tempList=new ArrayList<AffectedAndReportedService>();

				// Because the loop walks the sorted full list, the matches keep that sorted order.
				for (AffectedAndReportedService n: fullListOfServices) {

					// A service is kept if either its name or its article ID contains the
					// constraint, ignoring case; "s-1" keeps "Mail (S-12)" through its ID alone.
					if ((n.getName().toLowerCase().contains(constraint.toString().toLowerCase()))||(n.getArticleID().toLowerCase().contains(constraint.toString().toLowerCase()))) {
						tempList.add(n);
					}

				}

				results.values = tempList;
				results.count = tempList.size();
			}
			else {
				results.values = fullListOfServices;
				results.count = fullListOfServices.size();
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			// Only the filtered reference changes; the full sorted list stays available for the
			// next pass, and notifyDataSetChanged prompts the view to re-read the rows.
			filtredListOfServices = (ArrayList<AffectedAndReportedService>) results.values;
			notifyDataSetChanged();

		}

	}
}
