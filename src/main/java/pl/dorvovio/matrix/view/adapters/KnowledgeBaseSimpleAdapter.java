/*
 * Lists articles as one-line rows of "id - subject" and narrows them by a case-insensitive search
 * on the subject. The Filter returned by getFilter builds a new list from the full list and swaps
 * it into filteredListOfArticles, which getCount, getItem and getView all read. The superclass is
 * given no objects. A null or empty query restores the full list.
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

import pl.dorvovio.matrix.model.knowledge.Article;

public class KnowledgeBaseSimpleAdapter extends ArrayAdapter<Article> implements Filterable {

	private PersonTicketCreationFilter filter;

	LayoutInflater infalter = null;

	List<Article> fullListOfArticles = new ArrayList<Article>();
	List<Article> filteredListOfArticles = new ArrayList<Article>();
	
	public KnowledgeBaseSimpleAdapter(Context context, int resource, List<Article> listOfArticles) {
		super(context, resource);
		this.infalter = LayoutInflater.from(context);
		this.fullListOfArticles = listOfArticles;
		// Both fields start as the same list object. Filtering later replaces only the filtered
		// reference, so the full list stays the source for every query.
		this.filteredListOfArticles = listOfArticles;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = infalter.inflate(R.layout.service_desk_inc_mgmt_list_item_one_line, parent, false);
		TextView itemName = (TextView) view.findViewById(R.id.item_text);
		Article article = getItem(position);
		// For article id 12 with subject "VPN" the row reads "12 - VPN"; trim removes any
		// whitespace around the whole text.
		itemName.setText((article.getArticleId() + " - " + article.getSubject()).trim());

		return view;
	}

	@Override
	public int getCount() {
		return filteredListOfArticles.size();
	}

	@Override
	public Article getItem(int position) {
		return filteredListOfArticles.get(position);
	}

	@Override
	public Filter getFilter() {
		// One filter is created on first use and reused for every later query.
		if (filter == null) {
			filter = new PersonTicketCreationFilter();
		}
		return filter;
	}

	private class PersonTicketCreationFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new Filter.FilterResults();
			if (constraint != null && constraint.length() != 0) {
				ArrayList<Article> tempList = new ArrayList<Article>();
				for (Article a : fullListOfArticles){
					// Both sides are lower-cased, so the query "print" matches the subject
					// "Printer offline".
					if (a.getSubject().toLowerCase().contains(constraint.toString().toLowerCase())){
						tempList.add(a);
					}
				}
				results.values = tempList;
				results.count = tempList.size();
			} else {
				results.values = fullListOfArticles;
				results.count = fullListOfArticles.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Android's Filter runs performFiltering on a worker thread and this method on the UI
			// thread, so the list swap and the notification happen on the thread the list view
			// reads from.
			filteredListOfArticles = (ArrayList<Article>) results.values;
			notifyDataSetChanged();
		}
	}

}
