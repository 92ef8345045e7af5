/*
 * Lists service-catalog products by name and filters them with a case-insensitive substring match.
 * serviceList starts as the full catalog. The filter computes a new collection in
 * performFiltering, which Android runs on a worker thread, and publishResults then swaps it in and
 * refreshes the list. getItem and getCount read serviceList directly, so the base adapter's own
 * storage is not used.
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

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.utils.ObservableCollection;

public class SupportTicketCreationServiceAdapter extends ArrayAdapter<Product> implements Filterable {

	LayoutInflater inflater = null;
	ServiceTicketCreationFilter serviceFilter = null;
	/**
	 * Taken from the catalog when the adapter is constructed, so the unfiltered list reflects the
	 * catalog at that moment.
	 */
	private ObservableCollection<Product> serviceList = DataContext.serviceCatalog.getListWithChildren();
	
	public SupportTicketCreationServiceAdapter(Context context, int resource) {
		super(context, resource);
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is ignored, so rows are never
		// recycled.
		View row = inflater.inflate(R.layout.support_creation_service_list_item, parent, false);
		
		TextView label = (TextView) row.findViewById(R.id.content);
		
		Product product = getItem(position);
		
		label.setText(product.getName());
		
		return row;
	}
	
	@Override
	public Product getItem(int position) {
		return serviceList.get(position);
	}

	@Override
	public int getCount() {
		return serviceList.size();
	}
	
	@Override
	public Filter getFilter() {
		if (serviceFilter == null ){
			serviceFilter = new ServiceTicketCreationFilter();
		}
		return serviceFilter;
	}
	
	private class ServiceTicketCreationFilter extends Filter{
		@Override
		protected Filter.FilterResults performFiltering(CharSequence constraint) {
			Filter.FilterResults results = new Filter.FilterResults();
			
			// A null or empty query restores the full catalog, re-read from DataContext instead of
			// using a cached copy.
			if (constraint == null || constraint.length() == 0){
				results.values = DataContext.serviceCatalog.getListWithChildren();
				results.count = DataContext.serviceCatalog.getListWithChildren().size();
			} else {
				ObservableCollection<Product> productList = new ObservableCollection<Product>();
				for (Product p : DataContext.serviceCatalog.getListWithChildren()) {
					// Both sides are lowercased, so the query "mail" matches a product named
					// "E-Mail Service".
					if (p.getName().toLowerCase().contains(constraint.toString().toLowerCase())){
						productList.add(p);
					}
				}
				results.values = productList;
				results.count = productList.size();
			}
			
			return results;
		}
		
		@Override
		protected void publishResults(CharSequence constraint, Filter.FilterResults filterResults) {
			// Runs on the UI thread, replacing the list getItem and getCount read before the
			// redraw.
			serviceList = (ObservableCollection<Product>) filterResults.values;
            notifyDataSetChanged();
		}
	}

}
