/*
 * Backs a filterable list of service-desk notifications, showing each one's display string,
 * trimmed, on its own row. The constructor points both the full list and the filtered list at the
 * caller's list. getCount, getItem and getView read only the filtered list, so the list shows
 * whatever the inner filter last published. A filter run scans the full list for matches, and
 * publishResults swaps them in and tells attached views to redraw.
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

import pl.dorvovio.matrix.model.service_desk.Notification;

public class SupportIncidentManagementNotificationAdapter extends ArrayAdapter<Notification> implements Filterable {

	LayoutInflater infalter=null;
	List<Notification> fullListOfNotifications = new ArrayList<Notification>();
	List<Notification> filtredListOfNotifications = new ArrayList<Notification>();
	private PersonTicketCreationFilter filter;

	public SupportIncidentManagementNotificationAdapter(Context context, int resource, List<Notification> listOfNotifications) {
		

		// ArrayAdapter is given no items here, so its own storage stays empty and all sizing and
		// lookup must go through the overridden getCount and getItem below.
		super(context, resource);
		this.infalter = LayoutInflater.from(context);
		this.fullListOfNotifications = listOfNotifications;
		// Both fields hold the same list object until a filter result is published; only the
		// filtered reference is ever replaced afterwards.
		this.filtredListOfNotifications = listOfNotifications;


	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view  = infalter.inflate(R.layout.service_desk_inc_mgmt_list_item_one_line, parent, false);
		TextView itemName = (TextView) view.findViewById(R.id.item_text);
		
		Notification notification  = getItem(position);

		itemName.setText((notification.getDisplayString()).trim());
		
		return view;
	}

	@Override
	public int getCount() {

		return  this.filtredListOfNotifications.size();
	}

	@Override
	public Notification getItem(int position) {

		return filtredListOfNotifications.get(position);
	}

	@Override
	public Filter getFilter() {
		// The filter is built on first request and then reused, so every caller of getFilter
		// shares one instance.
		if(filter == null)
			filter = new PersonTicketCreationFilter();
		return filter;
	}
	
	private class PersonTicketCreationFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();
			// A null or empty constraint takes the else branch and republishes the full list,
			// which brings back every row.
			if (constraint != null && constraint.length() != 0) {
				List<Notification> tempList=new ArrayList<Notification>();

				for (Notification n: fullListOfNotifications) {
					
					// The match is a substring test with both sides lowercased: the constraint
					// "Net" keeps a notification shown as "Network down", because "net" occurs in
					// "network down".
					if ((n.getDisplayString().toLowerCase().contains(constraint.toString().toLowerCase()))) {
						tempList.add(n);
					}

				}

				results.values = tempList;
				results.count = tempList.size();
			}
			else {
				results.values = fullListOfNotifications;
				results.count = fullListOfNotifications.size();
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			// Only the reference is replaced, so the full list stays intact for the next pass;
			// notifyDataSetChanged makes the view query getCount and getItem again.
			filtredListOfNotifications = (ArrayList<Notification>) results.values;
			notifyDataSetChanged();

		}

	}

}
