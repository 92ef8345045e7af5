/*
 * Shows error types as one-line rows and filters them by a search text. The constructor stores the
 * given list as both the full and the shown list. getCount, getItem and getView read the shown
 * list. The inner filter replaces that reference with a match list built from the full list, then
 * has the view redraw.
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

import pl.dorvovio.matrix.model.service_desk.ErrorType;

public class SupportIncidentManagementErrorTypeAdapter extends ArrayAdapter<ErrorType> implements Filterable {
    LayoutInflater infalter = null;
    List<ErrorType> fullListOfErrorTypes = new ArrayList<>();
    List<ErrorType> filtredListOfErrorTypes = new ArrayList<>();
    private PersonTicketCreationFilter filter;

    public SupportIncidentManagementErrorTypeAdapter(Context context, int resource, List<ErrorType> listOfErrorTypes) {
        super(context, resource);
        infalter = LayoutInflater.from(context);
        fullListOfErrorTypes = listOfErrorTypes;
        // Both fields refer to the caller's list object, so the adapter starts unfiltered.
        filtredListOfErrorTypes = listOfErrorTypes;
    }

    public View getView(int position, View convertView, ViewGroup parent){
        // Each call inflates a fresh one-line row; position indexes the current filtered list.
        View view = infalter.inflate(R.layout.service_desk_inc_mgmt_list_item_one_line, parent, false);

        TextView itemName = (TextView) view.findViewById(R.id.item_text);

        ErrorType errorType = getItem(position);
        itemName.setText(errorType.getDisplayString().trim());

        return view;
    }

    @Override
    public int getCount() {
        return filtredListOfErrorTypes.size();
    }

    @Override
    public ErrorType getItem(int position) {
        return filtredListOfErrorTypes.get(position);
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
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            if(constraint != null && constraint.length() != 0){
                List<ErrorType> tempList = new ArrayList<>();

                for(ErrorType e : fullListOfErrorTypes){
                    // Case-insensitive substring test on the display string; "time" keeps both
                    // "Timeout" and "Runtime error".
                    if(e.getDisplayString().toLowerCase().contains(constraint.toString().toLowerCase())){
                        tempList.add(e);
                    }
                }
                results.values = tempList;
                results.count = tempList.size();

            } else{
                // A null or empty search restores the full list object.
                results.values = fullListOfErrorTypes;
                results.count = fullListOfErrorTypes.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread with the list from performFiltering; getCount and getItem use
            // it from now on.
            filtredListOfErrorTypes = (ArrayList) results.values;
            notifyDataSetChanged();
        }
    }
}
