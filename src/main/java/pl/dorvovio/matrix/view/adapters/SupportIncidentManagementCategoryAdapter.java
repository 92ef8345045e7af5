/*
 * Shows incident categories as two-line rows and narrows them by a search text. getCount, getItem
 * and getView all read the shown list. The inner filter builds a match list from the full list off
 * the UI thread. publishResults then swaps the shown reference and asks the list to redraw.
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

import pl.dorvovio.matrix.model.supportArea.Category;
import pl.dorvovio.matrix.view.fragments.service_desk.IncidentManagementFragment;

public class SupportIncidentManagementCategoryAdapter extends ArrayAdapter<Category> implements Filterable {
    LayoutInflater infalter = null;
    List<Category> fullListOfCategories = new ArrayList<>();
    List<Category> filteredListOfCategories = new ArrayList<>();
    private PersonTicketCreationFilter filter;

    public SupportIncidentManagementCategoryAdapter(Context context, int resource) {
        super(context, resource);
        infalter = LayoutInflater.from(context);
        // Both fields refer to the one list object the fragment holds statically, so the adapter
        // starts unfiltered and sees any later change made to that object.
        fullListOfCategories = IncidentManagementFragment.categoryList;
        filteredListOfCategories = IncidentManagementFragment.categoryList;
    }

    public View getView(int position, View convertView, ViewGroup parent){
        // A new row is inflated on every call rather than reusing convertView; position counts
        // within the current search result, because getItem reads the filtered list.
        View view = infalter.inflate(R.layout.service_desk_inc_mgmt_list_item_two_lines, parent, false);

        TextView categoryItem = (TextView) view.findViewById(R.id.item_text);
        TextView categoryParentItem = (TextView) view.findViewById(R.id.item_parent_text);

        Category category = getItem(position);
        categoryItem.setText(category.getcATdisplayName().trim());

        // The parent line appears only for a non-null, non-empty parent name; otherwise its
        // visibility stays as the layout declares it.
        if(category.getcATparentDisplayName() != null){
            if(!category.getcATparentDisplayName().isEmpty()) {
                categoryParentItem.setText(category.getcATparentDisplayName().trim());
                categoryParentItem.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }

    @Override
    public int getCount() {
        return filteredListOfCategories.size();
    }

    @Override
    public Category getItem(int position) {
        return filteredListOfCategories.get(position);
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so every search goes through the same filter instance.
        if(filter == null){
            filter = new PersonTicketCreationFilter();
        }
        return filter;
    }

    private class PersonTicketCreationFilter extends Filter{
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // Matching is a case-insensitive substring test on the display name, so "net" keeps
            // both "Network" and "Intranet".
            if(constraint != null && constraint.length() != 0){
                List<Category> tempList = new ArrayList<>();

                for(Category c : fullListOfCategories){
                    if(c.getcATdisplayName().toLowerCase().contains(constraint.toString().toLowerCase())){
                        tempList.add(c);
                    }
                }
                results.values = tempList;
                results.count = tempList.size();

            } else{
                // A null or empty search returns the full list object itself, which restores the
                // unfiltered view.
                results.values = fullListOfCategories;
                results.count = fullListOfCategories.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after performFiltering; from here getCount and getItem report
            // the new result.
            filteredListOfCategories = (ArrayList) results.values;
            notifyDataSetChanged();
        }
    }
}
