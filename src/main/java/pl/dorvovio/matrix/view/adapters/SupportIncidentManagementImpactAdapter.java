/*
 * Shows impact levels as one-line rows and narrows them by a search text. The given list starts as
 * both the full and the shown list. getCount, getItem and getView read the shown one. The inner
 * filter builds a match list from the full list off the UI thread, then publishResults swaps the
 * shown reference and redraws.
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

import pl.dorvovio.matrix.model.supportArea.Impact;

public class SupportIncidentManagementImpactAdapter extends ArrayAdapter<Impact> implements Filterable {
    LayoutInflater infalter = null;
    List<Impact> fullListOfImpacts = new ArrayList<>();
    List<Impact> filteredListOfImpacts = new ArrayList<>();
    private PersonTicketCreationFilter filter;

    public SupportIncidentManagementImpactAdapter(Context context, int resource, List<Impact> listOfImpacts) {
        super(context, resource);
        infalter = LayoutInflater.from(context);
        fullListOfImpacts = listOfImpacts;
        // Both fields refer to the caller's list object, so the adapter starts unfiltered.
        filteredListOfImpacts = listOfImpacts;
    }

    public View getView(int position, View convertView, ViewGroup parent){
        // A new row is inflated per call; position indexes the current filtered list.
        View view = infalter.inflate(R.layout.service_desk_inc_mgmt_list_item_one_line, parent, false);

        TextView itemName = (TextView) view.findViewById(R.id.item_text);

        Impact impact = getItem(position);
        itemName.setText(impact.getiMPdisplayName().trim());

        return view;
    }

    @Override
    public int getCount() {
        return filteredListOfImpacts.size();
    }

    @Override
    public Impact getItem(int position) {
        return filteredListOfImpacts.get(position);
    }

    @Override
    public Filter getFilter() {
        if(filter == null){
            filter = new PersonTicketCreationFilter();
        }
        return filter;
    }

    private class PersonTicketCreationFilter extends Filter{
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults results = new Filter.FilterResults();

            if(constraint != null && constraint.length() != 0){
                List<Impact> tempList = new ArrayList<>();

                for(Impact i : fullListOfImpacts){
                    // Case-insensitive substring test on the display name; "high" keeps both
                    // "High" and "Very high".
                    if(i.getiMPdisplayName().toLowerCase().contains(constraint.toString().toLowerCase())){
                        tempList.add(i);
                    }
                }
                results.values = tempList;
                results.count = tempList.size();

            } else{
                // A null or empty search restores the full list object.
                results.values = fullListOfImpacts;
                results.count = fullListOfImpacts.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // Runs on the UI thread; getCount and getItem read the new list once it is assigned.
            filteredListOfImpacts = (ArrayList) results.values;
            notifyDataSetChanged();
        }
    }
}
